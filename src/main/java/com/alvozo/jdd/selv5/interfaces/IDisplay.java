package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddIoException;

import java.awt.image.BufferedImage;

/**
 * Interface to customer display service.
 */
public interface IDisplay extends ISelPort
{
   /**
    * Interface fields are implicitly public static final, so every implementing class inherits
    * this constant. Declared as char, it widens to the int 1 in arithmetic and comparisons.
    * Changing its type to byte or int would change which overload callers select when passing it.
    */
   public static final char OID_POS_DISPLAY = 0x1;
	/**
	 * Load a new background bitmap into the display controller
    * @throws JddIoException
	 */
    void loadBitmap() throws JddIoException;

    /**
	 * Get the actual background bitmap loaded in the display controller.
    * @throws JddIoException
    * @return actual loaded bitmap
	 */
    BufferedImage getBitmap() throws JddIoException;

    /**
	 * Write data into the brightness control module
    * @param nBrightness brightness value
    * @throws JddIoException
	 */
    void setContrast(int nBrightness) throws JddIoException;

    /**
	 * Read brightness of the brightness control module
    * @return brightness value
    * @throws JddIoException
	 */
    int getContrast() throws JddIoException;
   
	/**
	 * Switch the on display off and on, that means the soft reset will be performed
    * each time when the power is switched on again.
    * User defaults bitmap is still valid.
    * @throws JddIoException
	 */
    void resetDisplay() throws JddIoException;

    /**
	 * Clear the picture and text data in the display controller.
    *  User defaults bitmap is still valid.
    * @throws JddIoException
	 */
    void clearDisplay() throws JddIoException;

   /**
	 * Clear the picture in the display controller.
    * @throws JddIoException
	 */
    void clearBitmap() throws JddIoException;

    /**
	 * Switch the VFD on.
    * @throws JddIoException
	 */
    void on() throws JddIoException;

    /**
	 * Switch the VFD off.
    * @throws JddIoException
	 */
    void off() throws JddIoException;
}
