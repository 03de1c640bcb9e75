/*
 * Lays out one isochronous transfer in a single byte array: a 16-byte transfer header, then a
 * 12-byte header per packet, then a data area of numberOfIsoPackets × maxPacketSize bytes. The
 * header objects are views that read and write little-endian ints straight into this shared array
 * through the static helpers below.
 */
package com.alvozo.usbio;

public class UsbIsoBuffer {
	
	protected int mMaxPacketSize;
	protected int mNumberOfIsoPackets; 
	protected byte [] mBuffer;

	protected UsbIsoTransferHeader mTransferHeader;
	protected UsbIsoPacketHeader [] mPacketHeaders;
	
	public static final int  ISO_TRANSFER_HEADER_SIZE = 4 * 4;
	public static final int  ISO_PACKET_HEADER_SIZE = 3 * 4;
	
	public UsbIsoBuffer(int numberOfIsoPackets, int maxPacketSize){
		
		mMaxPacketSize = maxPacketSize;
		mNumberOfIsoPackets = numberOfIsoPackets;
		// For 8 packets of 1024 bytes this is 16 + 8 × (12 + 1024) = 8304 bytes.
		mBuffer = new byte[ISO_TRANSFER_HEADER_SIZE + mNumberOfIsoPackets * (ISO_PACKET_HEADER_SIZE + mMaxPacketSize)];
		
		mTransferHeader = new UsbIsoTransferHeader(mBuffer, 0);
		mTransferHeader.setNumberOfIsoPackets(mNumberOfIsoPackets);
		mPacketHeaders = new UsbIsoPacketHeader[mNumberOfIsoPackets];
		
		for (int i = 0; i< mNumberOfIsoPackets ; i++) {
			
			// Packet i's header starts at 16 + 12i; only the packet count is written here, so
			// every other header field stays zero.
			mPacketHeaders[i] = new UsbIsoPacketHeader(mBuffer, ISO_TRANSFER_HEADER_SIZE + i * ISO_PACKET_HEADER_SIZE);
		}
	}
	
	public byte[] getBuffer() {
        
		return mBuffer;
    }

	public int getDataOffset() {
		
		// Data starts after all headers, e.g. 16 + 8 × 12 = 112 for 8 packets.
		return ISO_TRANSFER_HEADER_SIZE + mNumberOfIsoPackets * ISO_PACKET_HEADER_SIZE;
	}
	
	public int getDataLength() {
		
		int dataLength = 0;
		
		for (int i = 0; i < mNumberOfIsoPackets; i++) {
			
			// Sums each packet header's length field, so the result is 0 until those lengths are
			// filled in.
			dataLength += mPacketHeaders[i].getLength();
		}
		
		return dataLength;
	}
	
    public static void intToByteArray(byte [] outBuf, int offset, int value) {
    	
    	// Little-endian order: 0x01020304 is stored as 04 03 02 01.
    	outBuf[offset] = (byte)((value >> 0) & 0xFF);
    	outBuf[offset + 1] = (byte)((value >> 8) & 0xFF);
    	outBuf[offset + 2] = (byte)((value >> 16) & 0xFF);
    	outBuf[offset + 3] = (byte)((value >> 24) & 0xFF);
    }
    
    public static int byteArrayToInt(byte [] inBuf, int offset) {
    	
    	// Masking with 0xFF stops sign extension, so a stored byte 0xFF adds 255 rather than -1.
    	return	(0xFF & inBuf[ offset]) | 
    			(0xFF & inBuf[ offset + 1]) << 8 |
    			(0xFF & inBuf[ offset + 2]) << 16 |
    			(0xFF & inBuf[ offset + 3]) << 24;
    }

}
