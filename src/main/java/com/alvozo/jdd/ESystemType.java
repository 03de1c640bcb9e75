package com.alvozo.jdd;

/**
 * This enumeration lists the system types known to JDD.
 * <p>Each system type carries the name of the class that is instantiated for it
 * by the factory. The instance class has to implement the IJddDevice interface.
 */
public enum ESystemType {
	//RM3
	RM3_CRS("com.alvozo.jdd.rm3.CrsAtsWrapper", false),
	/**
	 * Several constants share one instance class; the wrapper receives the descriptor, so it can
	 * tell them apart by system type.
	 */
	RM3_CRS_SIMULATOR("com.alvozo.jdd.rm3.CrsAtsWrapper", true),
	RM3_POS("com.alvozo.jdd.rm3.PosWrapper", false),
	RM3_POS_SIMULATOR("com.alvozo.jdd.rm3.PosWrapper", true),
	RM3_ATS("com.alvozo.jdd.rm3.CrsAtsWrapper", false),
	RM3_RDS("com.alvozo.jdd.rm3.RDSWrapper", false),
	RM3_ATS_SIMULATOR("com.alvozo.jdd.rm3.CrsAtsWrapper", true),
	RM3_ATM("com.alvozo.jdd.rm3.AtmWrapper", false),
	RM3_CCDM("com.alvozo.jdd.rm3.CcdmWrapper", false),
	RM3_CCDM_SIMULATOR("com.alvozo.jdd.rm3.CcdmWrapper", true),
	RM3_RCT("com.alvozo.jdd.rm3.RctWrapper", false),
	RM3_RCT_SIMULATOR("com.alvozo.jdd.rm3.RctWrapper", true),
	RM3_ATM_SIMULATOR("com.alvozo.jdd.rm3.AtmWrapper", true),
	//BNR
	MEI_BNR("com.alvozo.jdd.bnr.BnrWrapper", false),
	//RM3SR
	CM3SR("com.alvozo.jdd.cm3sr.Cm3srWrapper", false),
	//EEPROM programmer
	EepromProgrammer("com.alvozo.jdd.eepromprogrammer.EepromProgrammerWrapper", false),
	EepromProgrammerCRS("com.alvozo.jdd.eepromprogrammer.EepromProgrammerWrapper", false),
	EepromProgrammerCCDM("com.alvozo.jdd.eepromprogrammer.EepromProgrammerWrapper", false),
	//SELV5
	SELV5_CRS("com.alvozo.jdd.selv5.SelWrapper", false),
	SELV5_ATM("com.alvozo.jdd.selv5.SelWrapper", false),
	SELV5_CCDM("com.alvozo.jdd.selv5.SelWrapper", false),
	SELV5_ATS("com.alvozo.jdd.selv5.SelWrapper", false),
	SELV5_POS("com.alvozo.jdd.selv5.SelWrapper", false),
	SELV5_TERM("com.alvozo.jdd.selv5.SelWrapper", false),
	SELV5_CDL("com.alvozo.jdd.selv5.SelWrapper", false),
	SELV5_ACO("com.alvozo.jdd.selv5.SelWrapper", false),
	//CMD
	CMD_V7("com.alvozo.jdd.cmdv7.CmdV7Wrapper", false),
	//CHD
	CHD_V2CU("com.alvozo.jdd.chd.ChdV2cuWrapper", false),
	CHD_ICM330("com.alvozo.jdd.chd.ChdIcm330Wrapper", false),
	CHD_V2XU("com.alvozo.jdd.chd.ChdV2xuWrapper", false),
	CHD_V2XF("com.alvozo.jdd.chd.ChdV2xfWrapper", false),
	CHD_VIVOPAY("com.alvozo.jdd.chd.ChdVivopayWrapper", false),
	//SEF
	SEF("com.alvozo.jdd.sef.SefWrapper", false),
	//BCR
	BCR_ED40("com.alvozo.jdd.bcr.BcrEd40Wrapper", false),
	//PRT
	PRT_TP07("com.alvozo.jdd.prt.PrtTp07Wrapper", false),
	PRT_TP07A("com.alvozo.jdd.prt.PrtTp07aWrapper", false),
	/**
	 * UNKNOWN and SER_UNKNOWN have an empty instance class, so Class.forName fails and the factory
	 * cannot instantiate them. SER_UNKNOWN is also the fallback when a descriptor's system type
	 * cannot be deserialized.
	 */
	UNKNOWN("", false),
	SER_UNKNOWN("", false);

	private final String instanceClass;
	private final boolean simulator;

	ESystemType(final String instanceClass, final boolean sim) {
		this.instanceClass = instanceClass;
		this.simulator = sim;
	}
	
	/**
	 * Package-private, read by JddFactory through Class.forName. It must be a fully qualified
	 * class name with a public (JddDeviceDescriptor, String, Persistence) constructor.
	 */
	String getInstanceClass() {
		return instanceClass;
	}

	/*
	 * returns true, if this system type  is a Device Simulator.
	 */
	public boolean isSimulator() {
		return simulator;
	}
}
