package com.alvozo.jdd.selv5.data;

/**
 * Enum to get an Object of the light name and a the light name Id (String and byte) with some methods.
 */
public enum EMultiLightName {

	/**
	 * Several constants share an ID, e.g. CDM and AZM (0x02) or PR and PRT (0x05). Lookup by ID
	 * returns the one declared first, so declaration order matters.
	 */
	BOOK(false, 0x01),

	BOOK_LABEL(true, 0x15),

	CDM(false, 0x02),

	CDM_LABEL(true, 0x16),

	AZM(false, 0x02),

	AZM_LABEL(true, 0x16),

	CCIN(false, 0x03),

	CCIN_LABEL(true, 0x17),

	BAR(false, 0x04),

	BAR_LABEL(true, 0x18),

	/**
	 * PRT 
	 */
	PR(false, 0x05),

	/** 
	 * PRT 
	 */
	PRT(false, 0x05),

	/**
	 * PRT 
	 */
	PR_LABEL(true, 0x19),

	/**
	 * PRT 
	 */
	PRT_LABEL(true, 0x19),

	/**
	 * ID-Card-Unit
	 */
	IDCU(false, 0x06),

	/** 
	 * ID-Card-Unit
	 */
	ID(false, 0x06),

	/**
	 * ID-Card-Unit
	 */
	IDCU_LABEL(true, 0x1a),

	/**
	 * ID-Card-Unit
	 */
	ID_LABEL(true, 0x1a),

	/**
	 * Display 
	 */
	DIP(false, 0x07),

	/**
	 * Display 
	 */
	DIP_LABEL(true, 0x1b),

	/**
	 * Coin-In 
	 */
	CIN(false, 0x08),

	/**
	 * Coin-In 
	 */
	COININ(false, 0x08),

	/**
	 * Coin-In 
	 */
	CIN_LABEL(true, 0x1c),

	/**
	 * Coin-In 
	 */
	COININ_LABEL(true, 0x1c),

	/**
	 * Coin-Out 
	 */
	COUT(false, 0x09),

	/**
	 * Coin-Out 
	 */
	COINOUT(false, 0x09),

	/**
	 * Coin-Out 
	 */
	COUT_LABEL(true, 0x1d),

	/**
	 * Coin-Out 
	 */
	COINOUT_LABEL(true, 0x1d),

	/**
	 * Coin-Back 
	 */
	CBACK(false, 0x0a),

	/**
	 * Coin-Back 
	 */
	COINBACK(false, 0x0a),

	/**
	 * Coin-Back 
	 */
	CBACK_LABEL(true, 0x1e),

	/**
	 * Coin-Back 
	 */
	COINBACK_LABEL(true, 0x1e),

	/**
	 * DEP
	 */
	DEP(false, 0x0b),

	/**
	 * DEP
	 */
	DEP_LABEL(true, 0x1f),

	/**
	 * EPP 
	 */
	EPP(false, 0x0c),

	/**
	 * EPP 
	 */
	EPP_LABEL(true, 0x20),

	/**
	 * NFC 
	 */
	NFC(false, 0x0d),

	/**
	 * NFC 
	 */
	NFC_LABEL(true, 0x21),

	/**
	 * BON 
	 */
	BON(false, 0x0e),

	/**
	 * BON 
	 */
	BON_LABEL(true, 0x22),

	/**
	 * BILL 
	 */
	BILL(false, 0x0f),

	/**
	 * BILL 
	 */
	BILL_LABEL(true, 0x23),

	/**
	 * SCAN 
	 */
	SCAN(false, 0x10),

	/**
	 * SCAN 
	 */
	SCAN_LABEL(true, 0x24),

	/**
	 * COUPON 
	 */
	COUPON(false, 0x11),

	/**
	 * COUPON 
	 */
	COUPON_LABEL(true, 0x25),

	/**
	 * Multilight 1
	 */
	LOGO(false, 0xdc),

	/**
	 * Multilight 2
	 */
	LOGO1(false, 0xdd),

	/**
	 * Multilight 3
	 */
	LOGO2(false, 0xde),

	/**
	 * Multilight 4
	 */
	LOGO3(false, 0xdf),

	// LABEL LIGHT
	/**
	 * Multilight 1
	 */
	LOGO_LABEL(false, 0xe6),

	/**
	 * Multilight 2
	 */
	LOGO1_LABEL(false, 0xe7),

	/**
	 * Multilight 3
	 */
	LOGO2_LABEL(false, 0xe8),

	/**
	 * Multilight 4
	 */
	LOGO3_LABEL(false, 0xe9),

	/**
	 * Controlpanel light 1
	 */
	CONTROLPANEL_LIGHT(false, 0xf0),

	/**
	 * Controlpanel light 2
	 */
	CONTROLPANEL_LIGHT1(false, 0xf1),

	/**
	 * Controlpanel light 3
	 */
	CONTROLPANEL_LIGHT2(false, 0xf2),

	/**
	 * Controlpanel light 4
	 */
	CONTROLPANEL_LIGHT3(false, 0xf3),

	// LABEL LIGHT

	/**
	 * Controlpanel light 1
	 */
	CONTROLPANEL_LIGHT_LABEL(false, 0xfa),
	/**
	 * Controlpanel light 2
	 */
	CONTROLPANEL_LIGHT1_LABEL(false, 0xfb),
	/**
	 * Controlpanel light 3
	 */
	CONTROLPANEL_LIGHT2_LABEL(false, 0xfc),
	/**
	 * Controlpanel light 4
	 */
	CONTROLPANEL_LIGHT3_LABEL(true, 0xfd),

	/**
	 * Undefined 
	 */
	UNDEFINED(false, 0x00);

	/**
	 * Flag if the light is a label light.
	 */
	private final boolean isLabel;

	/**
	 * Id of the light.
	 */
	private final int c_Id;

	/**
	 * Constructor for the object.
	 * 
	 * @param isLabelLight
	 *            Flag if the light is a label light
	 * @param ID
	 *            The Id of the light
	 */
	private EMultiLightName(final boolean isLabelLight, final int ID) {
		// c_Id keeps the full int value. getC_Id narrows it, so IDs above 0x7F become negative
		// bytes.
		isLabel = isLabelLight;
		c_Id = ID;
	}

	/**
	 * Method to check if a light is a label light.
	 * 
	 * @return true / false
	 */
	public boolean isLabelLight() {
		return isLabel;
	}


	/**
	 * Returns the name Id as byte.
	 * 
	 * @return NameId as byte
	 */
	public byte getC_Id() {
		// Example: LOGO has 0xdc, which is returned as the byte -36.
		return (byte) (c_Id & 0xFF);
	}

	/**
	 * Methode to get an Object of the light name with an String.
	 * 
	 * @param szName
	 *            Name of the light
	 * @return The light name
	 */
	public static EMultiLightName getName(final String szName) {
		for (final EMultiLightName element : values()) {
			// Matching is case-sensitive, unlike EMultiLightMode.getMode. "book" gives UNDEFINED,
			// and null throws NullPointerException.
			if (element.name().compareTo(szName) == 0) {
				return element;
			}
		}
		return UNDEFINED;
	}

	/**
	 * Returns a NameId of a Multilight.
	 * 
	 * @param szName
	 *            The light name
	 * @return The NameId as byte
	 */
	public static byte getIdOfName(final EMultiLightName szName) {
		// Only szName itself matches, so this equals szName.getC_Id(). A null argument throws
		// NullPointerException.
		for (final EMultiLightName element : values()) {
			if (element.compareTo(szName) == 0) {
				return element.getC_Id();
			}
		}
		return 0x0;
	}

	/**
	 * Returns the name of a multi light by its Id.
	 * 
	 * @param id
	 *            The ID from the name to get
	 * @return The name of the light
	 */
	public static EMultiLightName getNameOfId(final int id) {
		for (final EMultiLightName element : values()) {
			// Masking with 0xFF lets a sign-extended byte match: -36 becomes 0xdc and gives LOGO.
			// For a shared ID such as 0x02, the first declared constant, CDM, wins.
			if (element.c_Id == (id & 0xFF)) {
				return element;
			}
		}
		// An ID of 0x00 also yields UNDEFINED, since that is its own ID.
		return UNDEFINED;
	}
}
