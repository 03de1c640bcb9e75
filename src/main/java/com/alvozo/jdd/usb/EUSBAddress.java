package com.alvozo.jdd.usb;

/**
 * Enumeration of vendor IDs (VID) and product IDs (PID) of devices
 * that can be connected via Universal Serial Bus.
 */
public enum EUSBAddress {

    /** RM3 ATM. */ RM3_ATM(0x0AA7, 0x4101),
    /** RM3 ATS. */ RM3_ATS(0x0AA7, 0x4130),
    /** RM3 CCDM. */ RM3_CCDM(0x0AA7, 0x4109),
    /** RM3 CRS. */ RM3_CRS(0x0AA7, 0x4120),
    /** RM3 POS. */ RM3_POS(0x0AA7, 0x4140),
    /** RM3 RDS. */ RM3_RDS(0x0AA7, 0x4128),
    /** RM2. */ RM2(0x0590, 0x004a),
    /** CMDV4. */ CMDV4(0x0AA7, 0x4100),
    /** MOVE ATS. */ MOVE_ATS(0x1154, 0x0002),
    /** MOVE CRS. */ MOVE_CRS(0x1154, 0x0003),
    /** MOVE POS. */ MOVE_POS(0x1154, 0x0004),
    /** MOVE CCDM. */ MOVE_CCDM(0x1154, 0x0008),
    /** MOVE CCDM cheque pack. */ MOVE_CCDM_CHEQUE(0x1154, 0x0009),
    /** electra. */ BNR_LINE_XLA(0x1154, 0xBEB1),
    /** electra. */ CEL_ATS(0x0AA7, 0x4535),
    /** electra. */ CEL_CTM(0x0AA7, 0x4533),
    /** electra. */ CEL_POS(0x0AA7, 0x4531),
    /** electra. */ SEL_CTM(0x0AA7, 0x4532),
    /** electra. */ SEL_PS(0x0AA7, 0x4530),
    /** electra. */ SEL_SHUTTER(0x0AA7, 0x4536),
    /** electra. */ SEL_TERMINAL(0x0AA7, 0x4534),
    /** electra. */ SEL_CSEV4(0x0AA7, 0x4500),
    /** electra. */ SEL_CCB(0x0AA7, 0x4520),
    /** electra. */ SEL_CDL(0x0AA7, 0x4537),
    /** electra. */ SEL_MLC32(0x0AA7, 0x4538),
    /** electra. */ SEL_ACO(0x0AA7, 0x0B03),
    
    /** electra. */ TLU(0x0AA7, 0x4507),
    
    /** Weptech V2CU. */ CHD_V2CU(0x04A4, 0x008B),
    /** Card Reader version 1. */ CHD_V2XU(0x0590, 0x0035),
    /** Card Reader version 2. */ CHD_ICM330(0x077A, 0x1016),
    /** Vendor request */ CMDV7(0x0AA7, 0x4107),
    /** VivoPay Card Reader */ CHD_VIVOPAY(0x1D5F, 0x0100),
    
    /** NP06 printer. */ PRT_NP06(0x0AA7, 0x4301),
    /** NP07 printer. */ PRT_NP07(0x0AA7, 0x4302),
    /** TP06 printer. */ PRT_TP06(0x0AA7, 0x4303),
    /** TP07 printer. */ PRT_TP07(0x0AA7, 0x4304),
    /** TP07C printer. */ PRT_TP07C(0x0AA7, 0x4305),
    /** TP07A printer. */ PRT_TP07A(0x0AA7, 0x4307),
    /** TP07U2 printer. */ PRT_TP07_2(0x0AA7, 0x430B),
    /** TP10 printer. */ PRT_NP07A(0x0AA7, 0x4308),
    /** TP20 printer. */ PRT_TP20(0x0AA7, 0x4310),
    /** TP22 printer. */ PRT_TP22(0x0AA7, 0x4311),
    /** CitizenSystemsEuropeGmbH TH23 printer. */ PRT_TH23(0x0DD4, 0x0159),
    /** WeitroneBV printer. */ PRT_TP12(0x0619, 0x0112),
    /** OKNationalCo.,Ltd printer 1. */ PRT_TP13(0x154F, 0x1300),
    /** OKNationalCo.,Ltd printer 2. */ PRT_TP14(0x154F, 0x1301),
    /** CitizenSystemsEuropeGmbH TH60 printer. */ PRT_TH60(0x0DD4, 0x0176),
    /** CitizenSystemsEuropeGmbH TP24 printer. */ PRT_TP24(0x0DD4, 0x0202),
    /** CitizenSystemsEuropeGmbH TP25 printer. */ PRT_TP25(0x0DD4, 0x0207),
    /** TP27 printer. */ PRT_TP27(0x0AA7, 0x430C),
    /** TP28 printer. */ PRT_TP28(0x0AA7, 0x430D),
	/** TP32 printer. **/
	PU01(0x0AA7, 0x4320),

    /** electra. */ SEL_SSE2(0x0AA7, 0x4502),
    /** electra. */ DSC(0x0AA7, 0x4508),
    
    /** ELECTRA. */ OPL(0x0AA7, 0x4200),
    /** ELECTRA. */ DEU(0x0AA7, 0x4110),
    /** ELECTRA. */ DEU2(0x0AA7, 0x4111),
    /** ELECTRA. */ EDU281(0x0AA7, 0x4112),
	/** ELECTRA. */ ASKIM(0x0AA7, 0x4F00),
	
    /** ELECTRA. */ CPK(0x0B8B, 0x07D8),
    /** Scanner THOR. */ SCN_THOR(0x1154, 0x2100),
    /** ELECTRA MSRU. */ CHD_MSRU(0x0AA7, 0x0402),
	/** ELECTRA CCDM. */ CCDM(0x0AA7, 0x4108),  
	/** ELECTRA Encryptionpin pad. */ EPP(0x0AA7, 0x4600),
	/** Scanner TSC. */ SCN_TSC(0x0525, 0x2888),
	/** Scanner TSC3. */ SCN_TSC3(0x118A, 0x03E8),
	/** LM EasyBoot  */ LMEB(0x1154, 0x0001),
	/** Movea smartchip reader  */ CHD_ICT3S5(0x077A, 0x1069),
	/** electra. */ SEL_SSE(0x0AA7, 0x4501),
	/** DocuMove scanner. */ CMOxH(0x0AA7, 0x4700),
	/** DocuMove 2 scanner. */ CM2OxH(0x14D4, 0x0100),
	/** Scanner iS4920. */ SCN_IS4920(0x0C2E, 0x730),
	/** Scanner iS4920. */ SCN_IS4920_1(0x0C2E, 0x720),
	/** Epson TH230 printer. */ PRT_TH230(0x0AA7, 0x0304),
	/** SigmaPad. */ SCN_SIGPAD_SIGMA(0x2133, 0x01),
	/** OmegaPad. */ SCN_SIGPAD_OMEGA(0x2133, 0x0B),
    /** HPR 4915 XE */ SCN_HPR4915XE(0x0AA7, 0x4300),
    /** Metrologic EL47 */ SCN_EL47(0x05e0, 0x1200),
    /** Metrologic 3000 */ SCN_MCI3000(0x053a, 0x0B01),
    
	/**
	 * Returned by lookup when nothing matches; lookup(0, 0) also resolves to this constant.
	 */
	UNKNOWN(0, 0);
    
    private final int vendorId;
    private final int productId;

    
    private EUSBAddress(final int vendorId, final int productId) {
		this.vendorId = vendorId;
		this.productId = productId;
	}
   
    
    /**
     * Returns the vendor ID of the device
     * @return The vendor ID of the device
     */
    public int getVendorId() {
    	return this.vendorId;
    }

    /**
     * Returns the product ID of the device
     * @return The product ID of the device
     */
    public int getProductId() {
    	return this.productId;
    }
    

    /**
     * Lookup a device by vendor- and product id.
     *
     * @param vendorId The vendor id of the device
     * @param productId The product id of the device
     * @return The device found by the given vendor and productId, {@link #UNKNOWN} if none matches
     */
    public static EUSBAddress lookup(final int vendorId, final int productId) {
    	// This is a linear scan in declaration order; if two constants share a VID/PID pair, the
    	// earlier one is returned.
    	EUSBAddress[] addresses = EUSBAddress.values();
    	int index = 0;
    	// The comparison is on exact int values, so ids must be passed unsigned. For example
    	// 0xBEB1 matches, while a sign-extended short (-16719) does not.
    	while((index < addresses.length) && !(
    			(addresses[index].vendorId == vendorId) && (addresses[index].productId == productId))) {
    		index++;
    	}
    	// Reaching the end of the array means no match; this method never returns null.
    	if(index == addresses.length) {
    		return UNKNOWN;
    	}
    	return addresses[index];
    }
    
}
