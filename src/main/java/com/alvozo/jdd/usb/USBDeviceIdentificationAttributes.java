/*
 * Represents a USB interface match rule in which the interface number, class and subclass are each
 * either a required value or ignored, depending on which constructor built the object.
 * isAsExpected treats its argument as the pattern and compares this object's values only on the
 * fields the pattern does not ignore. The shared DFUX constant is such a pattern that checks class
 * and subclass only.
 */
package com.alvozo.jdd.usb;

public class USBDeviceIdentificationAttributes {
	private final byte interfaceNumber;
	private final boolean ignoreInterfaceNumber;
	private final byte interfaceClass;
        private final boolean ignoreInterfaceClass;
	private final byte interfaceSubClass;
        private final boolean ignoreInterfaceSubClass;
        
        /**
         * Built with the class/subclass constructor, so any interface number matches this pattern.
         */
        public static final USBDeviceIdentificationAttributes DFUX = new USBDeviceIdentificationAttributes((byte)0xFF, (byte)0x01);

	/**
	 * Matches on interface number alone; class and subclass are stored as 0 but flagged as
	 * ignored.
	 */
	public USBDeviceIdentificationAttributes(byte interfaceNumber) {
		this.interfaceNumber = interfaceNumber;
		this.ignoreInterfaceNumber = false;
		this.interfaceClass = 0;
		this.ignoreInterfaceClass = true;
		this.interfaceSubClass = 0;
		this.ignoreInterfaceSubClass = true;
	}

	public USBDeviceIdentificationAttributes(byte interfaceClass,
			byte interfaceSubClass) {
		this.interfaceNumber = 0;
		this.ignoreInterfaceNumber = true;
		this.interfaceClass = interfaceClass;
		this.ignoreInterfaceClass = false;
		this.interfaceSubClass = interfaceSubClass;
		this.ignoreInterfaceSubClass = false;
	}

	public USBDeviceIdentificationAttributes(byte interfaceNumber,
			byte interfaceClass, byte interfaceSubClass) {
		this.interfaceNumber = interfaceNumber;
		this.ignoreInterfaceNumber = false;
		this.interfaceClass = interfaceClass;
		this.ignoreInterfaceClass = false;
		this.interfaceSubClass = interfaceSubClass;
		this.ignoreInterfaceSubClass = false;
	}
        
        /**
         * number of the interface to handle.
         * 
         * @return interfaceNumber
         */
        public byte getInterfaceNumber() {
                return interfaceNumber;
        }
        
        /**
         * Only the ignore flags of the argument are read, never those of this object. Example:
         * with expected = DFUX, an object with interface 3, class 0xFF and subclass 0x01 returns
         * true because the number check is skipped.
         */
        public boolean isAsExpected(USBDeviceIdentificationAttributes expected) {
            // Starts true and each failed check sets it false without returning early, so the
            // result is true only if every non-ignored field is equal.
            boolean asExpected = true;
            if (!expected.ignoreInterfaceNumber 
                    && (interfaceNumber != expected.interfaceNumber))
                asExpected = false;
            if (!expected.ignoreInterfaceClass 
                    && (interfaceClass != expected.interfaceClass))
                asExpected = false;
            if (!expected.ignoreInterfaceSubClass 
                    && (interfaceSubClass != expected.interfaceSubClass))
                asExpected = false;
            return asExpected;
        }

	@Override
	public String toString() {
		return "USBDeviceIdentificationAttributes[interfaceNumber="
				+ this.interfaceNumber 
				+ ", ignoreInterfaceNumber="
				+ this.ignoreInterfaceNumber
                                + ", interfaceClass="
				+ this.interfaceClass
                                + ", ignoreInterfaceClass="
				+ this.ignoreInterfaceClass
                                + ", interfaceSubClass="
				+ this.interfaceSubClass
                                + ", ignoreInterfaceSubClass="
				+ this.ignoreInterfaceSubClass 
                                + "]";
	}
}
