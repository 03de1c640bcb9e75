/*
 * Ties each constant to a fixed integer product id, which getProductId returns.
 */
package com.alvozo.jdd;

public enum ESelType {
	SEL_PS(0x4530),
	CEL_POS(0x4531),
	SEL_CTM(0x4532),
	CEL_CTM(0x4533),
	SEL_TERMINAL(0x4534),
	CEL_ATS(0x4535),
	/**
	 * These three constants share 0x4536, so an id does not map back to a single constant.
	 */
	SEL_SHUTTER(0x4536),
	SEL_SHEET_TRANSPORT(0x4536),
	SEL_COIN_TRANSPORT(0x4536),
	SEL_CDL(0x4537),
	SEL_CCB(0x4520),
	SEL_MLC32(0x4538),
	SEL_ACO(0x0B03);

	private final int prodId;

	private ESelType(final int prodId) {
		this.prodId = prodId;
	}

	public int getProductId() {
		return prodId;
	}


}
