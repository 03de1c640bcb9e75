package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.exceptions.JddIoException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * This class creates SEL requests. The request parameters can be added to the
 * <code>Request</code> object by calling the <code>writeXxx</code> methods of the
 * class.
 */
public class Request
{

    /**
     * The buffer containing the request bytes to be sent.
     */
    private final byte[] data;
    private final Logger logger;

    /**
     * The current length of the SEL request to be sent.
     */
    private int dataLen;

    /**
     * Creates a new SEL request without any parameters.
     *
     * @param classId  Specifies the class ID of inter SEL-communication
     *                 component.
     * @param objectId Specifies the object ID of inter SEL-communication
     *                 component.
     * @param methodId Specifies the method ID of the SEL interface.
     */
    public Request(byte classId, byte objectId, byte methodId, Logger logger)
    {
        this.logger = logger;
        // Fixed 128-byte frame. Header: byte 0 = 1, byte 1 = sequence number, byte 2 = class, byte
        // 3 = object, byte 4 = method, byte 5 = length. The length stays 0 until send() or
        // getBytes(), and check() uses that zero to recognise an unsent request.
        data = new byte[128];
        data[0] = 1;
        data[1] = 0;
        data[2] = classId;
        data[3] = objectId;
        data[4] = methodId;
        data[5] = 0;
        dataLen = 6;
    }


    /**
     * Checks if further parameters can be added to the request.
     *
     * @param size Specifies the minimum number of bytes required by the request
     *             header.
     * @throws JddIoException The max. request size has been exceeded.
     */
    private void check(int size) throws JddIoException
    {
        // Once send() or getBytes() has filled byte 5, every further write fails here. The size
        // test refuses whenever dataLen + size would reach 128, so at most 127 bytes are used. For
        // example, at dataLen 125 a 3-byte ushort is refused.
        if(data[5] != 0)
        {
            throw new JddIoException("request already sent", logger);
        }
        else if(dataLen >= data.length - size)
        {
            throw new JddIoException("max. request message size exceeded", logger);
        }
    }

    /**
     * Specifies a single 8 bit integer without any sign.
     *
     * @param value Specifies the integer to be written.
     * @throws JddIoException The max. request size has been exceeded.
     */
    public void writeUChar(byte value) throws JddIoException
    {
        check(2);
        // Each parameter is a type tag followed by its value bytes. Tags: 1 uchar, 2 char, 3
        // ushort, 4 short, 5 ulong, 6 long, 7 boolean, 8 byte array.
        data[dataLen++] = 1;
        data[dataLen++] = value;
    }

    /**
     * Specifies a single 8 bit integer with a signed bit.
     *
     * @param value Specifies the integer to be written.
     * @throws JddIoException The max. request size has been exceeded.
     */
    public void writeChar(byte value) throws JddIoException
    {
        check(2);
        data[dataLen++] = 2;
        data[dataLen++] = value;
    }

    /**
     * Specifies a single 16 bit integer without any sign.
     *
     * @param value Specifies the integer to be written.
     * @throws JddIoException The max. request size has been exceeded.
     */
    public void writeUShort(short value) throws JddIoException
    {
        check(3);
        data[dataLen++] = 3;
        // Little-endian: 0x1234 is written as 03 34 12.
        data[dataLen++] = (byte) (value);
        data[dataLen++] = (byte) (value >> 8);
    }

    /**
     * Specifies a single 16 bit integer with a signed bit.
     *
     * @param value Specifies the integer to be written.
     * @throws JddIoException The max. request size has been exceeded.
     */
    public void writeShort(short value) throws JddIoException
    {
        check(3);
        data[dataLen++] = 4;
        data[dataLen++] = (byte) (value);
        data[dataLen++] = (byte) (value >> 8);
    }

    /**
     * Specifies a single 32 bit integer without any sign.
     *
     * @param value Specifies the integer to be written.
     * @throws JddIoException The max. request size has been exceeded.
     */
    public void writeULong(int value) throws JddIoException
    {
        check(5);
        data[dataLen++] = 5;
        data[dataLen++] = (byte) (value);
        data[dataLen++] = (byte) (value >> 8);
        data[dataLen++] = (byte) (value >> 16);
        data[dataLen++] = (byte) (value >> 24);
    }

    /**
     * Specifies a single 32 bit integer with a signed bit.
     *
     * @param value Specifies the integer to be written.
     * @throws JddIoException The max. request size has been exceeded.
     */
    public void writeLong(int value) throws JddIoException
    {
        check(5);
        data[dataLen++] = 6;
        data[dataLen++] = (byte) (value);
        data[dataLen++] = (byte) (value >> 8);
        data[dataLen++] = (byte) (value >> 16);
        data[dataLen++] = (byte) (value >> 24);
    }

    /**
     * Specifies a boolean value.
     *
     * @param value Specifies the value to be written.
     * @throws JddIoException The max. request size has been exceeded.
     */
    public void writeBoolean(boolean value) throws JddIoException
    {
        check(2);
        data[dataLen++] = 7;
        data[dataLen++] = (byte) (value ? 1 : 0);
    }

    /**
     * Specifies a character (byte) array value.
     *
     * @param val    Specifies the value to be written.
     * @param offset Specifies the offset at which to start reading the bytes to
     *               write to the <code>val</code> array.
     * @param size   Specifies the number of characters to write.
     * @throws JddIoException The max. request size has been exceeded or an
     *                        invalid character array size has been specified.
     */
    public void writeCharArray(byte[] val, int offset, int size) throws JddIoException
    {
        // size is stored in a single byte. check(size + 2) already refuses sizes of 120 or more
        // (128 minus the 6-byte header), so it never wraps.
        check(size + 2);
        data[dataLen++] = 8;
        data[dataLen++] = (byte) size;
        System.arraycopy(val, offset, data, dataLen, size);
        dataLen += size;
    }

    /**
     * Specifies a character (byte) array value.
     *
     * @param val Specifies the value to be written.
     * @throws JddIoException The max. request size has been exceeded or an
     *                        invalid character array size has been specified.
     */
    public void writeCharArray(byte[] val) throws JddIoException
    {
        writeCharArray(val, 0, val.length);
    }

    /**
     * Sends the request to the SEL.
     *
     * @param stream         Specifies the output stream to write to.
     * @param sequenceNumber Specifies the sequence number of the request.
     * @throws JddIoException An I/O error occurred.
     */
    public void send(OutputStream stream, int sequenceNumber) throws JddIoException
    {
        // Only the low byte of sequenceNumber is kept.
        data[1] = (byte) sequenceNumber;
        // The length counts from byte 5 itself to the end. A request with one uchar has dataLen 8
        // and sends 3.
        data[5] = (byte) (dataLen - 5);
        try
        {
            stream.write(data, 0, dataLen);
        }
        catch(IOException ioEx)
        {
            throw new JddIoException(ioEx, "cannot send SEL request", logger);
        }
    }

    final byte getSequenceNumber()
    {
        return data[1];
    }

    /**
     * send() overwrites this byte with its own argument.
     */
    final void setSequenceNumber(byte sno)
    {
        data[1] = sno;
    }

    final byte getClassId()
    {
        return data[2];
    }

    final byte getObjectId()
    {
        return data[3];
    }

    final byte getMethodId()
    {
        return data[4];
    }

    /**
     * Returns the bytes from the SEL message buffer.
     *
     * @return An array filled with the bytes from the SEL message buffer.
     */
    public byte[] getBytes()
    {
        // Fills the length byte as send() does, which also blocks any further writes.
        data[5] = (byte) (dataLen - 5);
        byte[] result = new byte[dataLen];
        System.arraycopy(data, 0, result, 0, dataLen);
        return result;
    }

}
