package com.alvozo.jdd.eeprom;

/**
 * This class represents the initial cash unit configuration. 
 * Information is stored in the individual data section of the electronics eeprom 
 * (characterized by the identifier which has always the value 0x01).
 * 
 *
 */
public class InitialCashUnitConfiguration extends ADeviceSpecificData {
	private static final long serialVersionUID = -8073916470970666296L;

	/*
	 * The identifier IDENTIFIER_INITIAL_CASHUNIT_CONFIGURATION shall be used to
	 * determine what kind of data is stored.
	 */
	/** Identifier for ISO code and denomination data as generic data */
	public static final short IDENTIFIER_INITIAL_CASHUNIT_CONFIGURATION = 0x01;

	/**
	 * This is the initial configuration of one cash unit.
	 * 
	 * @param isoCode
	 *            - ISO 4217 currency code
	 * @param release
	 *            - release byte
	 * @param denomination
	 *            - denomination value
	 * @param role
	 *            - role of the cash unit
	 * @param globalFlags
	 *            - global flags
	 */
	public InitialCashUnitConfiguration(short isoCode, byte release, int denomination, byte role, byte globalFlags) {
		super(IDENTIFIER_INITIAL_CASHUNIT_CONFIGURATION);
		// Content is 9 bytes: 0–1 ISO code, 2 release, 3–6 denomination high byte first, 7 role, 8
		// global flags.
		content = new byte[9];
		// Example: ISO code 978 gives 978 / 256 = 3 and 978 % 256 = 210, stored as 03 D2.
		content[0] = (byte) (isoCode / 256);
		content[1] = (byte) (isoCode % 256);
		content[2] = release;
		// Splits the denomination into four bytes, high byte first. Example: 1000000 gives 0, 15,
		// 66, 64, stored as 00 0F 42 40.
		int denominationByte_1_3 = denomination / 16777216;
		int denominationByte_2_3 = (denomination - (denominationByte_1_3 * 16777216)) / 65536;
		int denominationByte_3_3 = (denomination - (denominationByte_1_3 * 16777216) - (denominationByte_2_3 * 65536))
				/ 256;
		int denominationByte_0_3 = (denomination % 256);
		content[3] = (byte) denominationByte_1_3;
		content[4] = (byte) denominationByte_2_3;
		content[5] = (byte) denominationByte_3_3;
		content[6] = (byte) denominationByte_0_3;
		content[7] = role;
		content[8] = globalFlags;
	}

	/**
	 * This is the initial configuration of one cash unit.
	 * 
	 * @param contentIn
	 *            - Any array of byte values could be used.
	 */
	public InitialCashUnitConfiguration(byte[] contentIn) {
		super(IDENTIFIER_INITIAL_CASHUNIT_CONFIGURATION, contentIn);
		// A longer array keeps its length but is zeroed, so role reads as unknown and all flags as
		// false. A shorter one is kept as is, and getters reading past its end throw
		// ArrayIndexOutOfBoundsException.
		if (content.length > 9) {
			/* Clear all content in the faulty case */
			for (int i = 0; i < content.length; i++) {
				content[i] = 0;
			}
		}
	}

	/**
	 * The code should be binary coded using the "ISO 4217". Example: 978 for EURO.
	 * 
	 * @return the ISO code
	 */
	public short getIsoCode() {
		// Bytes are masked with 0xFF so values above 0x7F read as unsigned; 03 D2 gives 978.
		return (short) (((content[0] & 0xFF) * 256) + (content[1] & 0xFF));
	}

	/**
	 * @return the release byte
	 */
	public byte getRelease() {
		return content [2];
	}

	/**
	 * The denomination is a binary number. Example: A value of 100 would
	 * configure a cash unit holding banknotes of 1$ (or 1 EUR). However, a value of
	 * 150, denotes 1.50$ (or 1.50 EUR).
	 * 
	 * @return the denomination
	 */
	public int getDenomination() {
		// Inverse of the constructor split: 00 0F 42 40 gives 1000000.
		return ((content[3] & 0xFF) * 16777216) + ((content[4] & 0xFF) * 65536) + ((content[5] & 0xFF) * 256)
				+ (content[6] & 0xFF);
	}

	/**
	 * Only role bytes 0x01, 0x02 and 0x03 are known; any other value, 0 included, counts as
	 * unknown.
	 */
	public boolean isRoleUnknown() {
		if (isRoleDispense()) {
			return false;
		}
		if (isRoleDeposit()) {
			return false;
		}
		if (isRoleRecycle()) {
			return false;
		}
		return true;
	}

	public boolean isRoleDispense() {
		if (content[7] == (byte) 0x01) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isRoleDeposit() {
		if (content[7] == (byte) 0x02) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isRoleRecycle() {
		if (content[7] == (byte) 0x03) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each global flag is one bit of byte 8 and the flags are independent: 0x01 K2, 0x02 K3, 0x04
	 * K4, 0x08 maculated, 0x10 reject, 0x20 retract, 0x40 unfit, 0x80 voucher.
	 */
	public boolean isGlobalFlagAllK2() {
		byte globalFlags = content[8];
		if ((globalFlags & 0x01) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isGlobalFlagAllK3() {
		byte globalFlags = content[8];
		if ((globalFlags & 0x02) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isGlobalFlagAllK4() {
		byte globalFlags = content[8];
		if ((globalFlags & 0x04) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isGlobalFlagAllMaculated() {
		byte globalFlags = content[8];
		if ((globalFlags & 0x08) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isGlobalFlagAllReject() {
		byte globalFlags = content[8];
		if ((globalFlags & 0x10) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isGlobalFlagAllRetract() {
		byte globalFlags = content[8];
		if ((globalFlags & 0x20) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isGlobalFlagAllVoucher() {
		byte globalFlags = content[8];
		if ((globalFlags & 0x80) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isGlobalFlagAllUnfit() {
		byte globalFlags = content[8];
		if ((globalFlags & 0x40) != 0) {
			return true;
		} else {
			return false;
		}
	}
}
