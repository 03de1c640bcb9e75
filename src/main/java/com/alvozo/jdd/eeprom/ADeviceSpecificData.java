package com.alvozo.jdd.eeprom;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * This is a helping class to create any kind of device specific data, that is 
 * stored in the individual data section of an EEPROM.
 * The content is stored as an byte array and can therefore be reused for
 * storage.
 * To preserve sorting order, the identifier shall be given as unsigned int 
 * values ranging from 0x0000 to 0xFFFF.
 * 
 *
 */
public abstract class ADeviceSpecificData implements IDeviceSpecificData, Serializable {
	private static final long serialVersionUID = -1157172056881338906L;
	
	/*
	 * The identifier shall be used to determine what kind of data is stored.
	 */
	/** Identifier for the initial cash unit configuration */
	public static final short IDENTIFIER_INITIAL_CASHUNIT_CONFIGURATION = 0x01;
	
	/** Identifier for generic device specific properties to be configured via team center */
	public static final short IDENTIFIER_GENERIC_DEVICE_PROPERTIES = 0x02;

	/** This is the identifier */
	protected transient short identifier;
	
	/** This is the data */
	protected transient byte[] content;
	
	/**
	 * This constructor takes the identifier and the content to create the
	 * specific data.
	 * 
	 * @param identifier - Identifier of this device specific data.
	 * @param contentIn - Any array of byte values could be used.
	 */
	public ADeviceSpecificData(short identifier, byte [] contentIn) {
		// The input is copied, so later changes to contentIn do not reach this object; a null
		// contentIn throws NullPointerException.
		this.identifier = identifier;
		content = new byte[contentIn.length];
		System.arraycopy(contentIn, 0, content, 0, contentIn.length);
	}
	
	/**
	 * This constructor takes the identifier to create the specific data.
	 * It is assumed, that the dataset does not contain any data.
	 * @param identifier - Identifier of this device specific data.
	 */
	public ADeviceSpecificData(short identifier) {
		this.identifier = identifier;
		content = new byte[0];
	}
	
	/**
	 * This method can be used in sub classes in order to gain
	 * access to the content data.
	 * 
	 * @return a copy of the content
	 */
	protected byte [] getContent() {
		// Returns a copy, so callers cannot alter content through the result; subclasses write to
		// the field directly.
		byte [] result = new byte[content.length];
		System.arraycopy(content, 0, result, 0, result.length);
		return result;
	}

	public short getIdentifier() {
		return this.identifier;
	}
	 
	private void readObject(ObjectInputStream oin) throws IOException, ClassNotFoundException {
    	oin.defaultReadObject();
    	
    	// Same order as writeObject: identifier, length as int, then the bytes one by one.
    	identifier = oin.readShort();
    	content = new byte[oin.readInt()];
    	for (int i=0; i<content.length; i++) {
    		content[i] = oin.readByte();
    	}
    }

    private void writeObject(ObjectOutputStream oout) throws IOException {
    	oout.defaultWriteObject();
    	oout.writeShort(identifier); 
    	oout.writeInt(content.length);
    	for (int i=0; i<content.length; i++) {
    		oout.writeByte(content[i]);
    	}
    }
    
    public byte [] getRawBytes() {
    	byte [] content = getContent();
    	// Four header bytes, high byte first: identifier in two, content length in two, then the
    	// content. Example: identifier 0x02 with 9 content bytes gives 00 02 00 09 followed by the
    	// 9 bytes.
    	byte [] data = new byte[4+content.length];
    	data[0] = (byte)(identifier / 256);
    	data[1] = (byte)(identifier % 256);
    	data[2] = (byte)(content.length / 256);
    	data[3] = (byte)(content.length % 256);
    	System.arraycopy(content, 0, data, 4, content.length);
    	return data;
    }
}
