/*
 * Reads and writes the 16-byte transfer header inside a shared byte array as four little-endian
 * ints at mOffset: packet count, flags, start frame and error count. UsbIsoBuffer places one at
 * offset 0 and fills in its packet count.
 */
package com.alvozo.usbio;

public class UsbIsoTransferHeader {
	
	protected byte[] mBuffer;
	protected int mOffset;
	
	public UsbIsoTransferHeader(byte[] buffer, int offset) {
		
		this.mBuffer = buffer;
		this.mOffset = offset ;
	
    }
	 
	/**
	 * Writes the four fields at byte offsets 0, 4, 8 and 12 from mOffset, in that order.
	 */
	public void init(int numberOfIsoPackets, int flags, int startFrame, int errorCount) {
		
		setNumberOfIsoPackets(numberOfIsoPackets);
		setFlags(flags);
		setStartFrame(startFrame);
		setErrorCount(errorCount);
	}
	
    public void setNumberOfIsoPackets(int numberOfIsoPackets) {
       
    	UsbIsoBuffer.intToByteArray(mBuffer, mOffset,  numberOfIsoPackets);
    }
    
    public void setFlags(int flags) {
       
    	UsbIsoBuffer.intToByteArray(mBuffer, mOffset + 4, flags);
    }
    
    public void setStartFrame(int startFrame) {
       
    	UsbIsoBuffer.intToByteArray(mBuffer, mOffset + 8,  startFrame);
    }
    
    public void setErrorCount(int errorCount) {
       
    	UsbIsoBuffer.intToByteArray(mBuffer, mOffset + 12,  errorCount);
    }
    
    /**
     * Reads the first int, the field setNumberOfIsoPackets writes, not any packet offset.
     */
    public int getOffset() {
       
    	return UsbIsoBuffer.byteArrayToInt(mBuffer, mOffset);
    }
    
    public int getFlags() {
       
    	return UsbIsoBuffer.byteArrayToInt(mBuffer, mOffset + 4);
    }
    
    public int getStartFrame() {
       
    	return UsbIsoBuffer.byteArrayToInt(mBuffer, mOffset + 8);
    }
    
    public int getErrorCount() {
       
    	return UsbIsoBuffer.byteArrayToInt(mBuffer, mOffset + 12);
    }
 
}
