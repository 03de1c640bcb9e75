package com.alvozo.jdd.eeprom;

import com.alvozo.jdd.exceptions.JddIoException;

/**
 * This is just an extension of IEepromAccessV2 for delete etc.
 *
 */
public interface IEepromAccessV3 extends IEepromAccessV2 {

	
	/**
	 * deletes all individual data
	 * @throws JddIoException
	 */
	public void clearAllIndividualData() throws JddIoException;
	
	
}
