/*
 * Reads and writes one 12-byte packet header inside a shared byte array as three little-endian
 * ints at mOffset, holding offset, length and status, using the conversion helpers of
 * UsbIsoBuffer.
 */
package com.alvozo.usbio;

public class UsbIsoPacketHeader {

	protected byte[] mBuffer;
	protected int mOffset;
	
	public UsbIsoPacketHeader(byte[] buffer, int offset) {
		// Holds a reference to the array, so every setter changes the caller's buffer directly and
		// getters see its current contents.
		this.mBuffer = buffer;
		this.mOffset = offset ;
	}
	
	public void init(int offset, int length, int status) {
		
		setOffset(offset);
		setLength(length);
		setStatus(status);
	}
	
    public void setOffset(int offset) {
       
    	UsbIsoBuffer.intToByteArray(mBuffer, mOffset,  offset);
    }
    
    public void setLength(int length) {
       
    	UsbIsoBuffer.intToByteArray(mBuffer, mOffset + 4,  length);
    }
    
    public void setStatus(int status) {
       
    	UsbIsoBuffer.intToByteArray(mBuffer, mOffset + 8, status);
    }
    
    public int getOffset() {
       
    	return UsbIsoBuffer.byteArrayToInt(mBuffer, mOffset);
    }
    
    public int getLength() {
       
    	return UsbIsoBuffer.byteArrayToInt(mBuffer, mOffset + 4);
    }
    
    public int getStatus() {
       
    	return UsbIsoBuffer.byteArrayToInt(mBuffer, mOffset + 8);
    }
 
}
