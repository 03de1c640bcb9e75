package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.eeprom.IWnInventory;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.Selv5HardwareOptions;

import java.util.List;

/**
 * Interface to SELV5 board.
 */
public interface ISelBoard
{
    /**
     * Gets the name of board
    */
	String getSelName();

    /**
     * Gets the list of ports for this board
    */
	List<ISelPort> getPorts();

	/**
	 * Gets the inventory information for the complete board containing all 
	 * BoardPieces, Cipherkey, TestProtocolNumber, Version data of the board 
	 *and Board present/not present index
	 */
	IWnInventory getBoardContents(); 

	/**
    * Returns the hardware options of the SELV5 device.
    * @throws JddIoException
    * @return hardware options
    */
     Selv5HardwareOptions getHardwareOptions() throws JddIoException;

    /**
     * Sets the hardware options of the SELV5 device.
     * @param tHwOptions new hardware options
     * @throws JddIoException
     */
    void setHardwareOptions(Selv5HardwareOptions tHwOptions) throws JddIoException;
};
