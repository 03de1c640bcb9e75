package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.exceptions.JddIoException;

import java.util.logging.Logger;

/**
 * Objects of this type represent SEL messages, which are raw byte arrays
 * received from or sent to the SEL component. This makes it easier to read
 * values from such SEL messages.
 */
abstract class Message
{

    protected final Logger logger;

    /**
     * The SEL message buffer.
     */
    protected final byte[] dataBuffer;

    /**
     * The offset of the next byte of data.
     */
    protected int dataPos = -1;

    /**
     * Creates a new SEL message instance.
     *
     * @param data   A byte array which includes the SEL message (plus possibly
     *               other trailing data).
     * @param offset Determines the offset in <code>data</code> where the SEL
     *               message starts.
     * @param length Specifies the length of the SEL message in <code>data</code>.
     * @throws IllegalArgumentException The SEL message is invalid (buffer too
     *                                  small or too large).
     */
    protected Message(byte[] data, int offset, int length, Logger logger)
    {
        // Five bytes is the minimum, so the header getters reading indexes 1..4 stay in bounds. A
        // range running past the end of data is rejected here rather than in arraycopy.
        if(length < 5 || offset + length > data.length)
        {
            throw new IllegalArgumentException("inv SEL message");
        }
        this.logger = logger;
        this.dataBuffer = new byte[length];
        // The message keeps its own copy, so later changes to data do not affect it.
        System.arraycopy(data, offset, dataBuffer, 0, length);
    }

    private void check(int size, byte type) throws JddIoException
    {
        // Each value is a type tag followed by its bytes, and size counts the tag. dataPos stays
        // -1 when no payload was parsed, so every read fails. Example: with a 10-byte buffer and
        // dataPos 8, a 3-byte ushort fails because 8 > 10 - 3.
        if(dataPos < 0 || dataBuffer == null)
        {
            throw new JddIoException("end of message", logger);
        }
        else if(dataPos > dataBuffer.length - size)
        {
            throw new JddIoException("end of message", logger);
        }
        else if(dataBuffer[dataPos++] != type)
        {
            // The tag byte has already been consumed, so after this failure dataPos is one past
            // where it was.
            throw new JddIoException("invalid response", logger);
        }
    }

    /**
     * Returns a boolean value indicating if more data is contained in the
     * message after the data which has been read so far.
     *
     * @return <code>true</code> if more data is available, <code>false</code>
     * otherwise.
     */
    public boolean hasMoreData()
    {
        return dataPos >= 0 && dataBuffer != null && dataPos < dataBuffer.length;
    }

    /**
     * Reads a signed character value (8 bit) from the message and adances the
     * buffer position.
     *
     * @return A signed char value.
     * @throws JddIoException An I/O error occurred.
     */
    public int readChar() throws JddIoException
    {
        check(2, (byte) 2);
        return dataBuffer[dataPos++];
    }

    /**
     * Reads a unsigned character value (8 bit) from the message and adances the
     * buffer position.
     *
     * @return A unsigned char value.
     * @throws JddIoException An I/O error occurred.
     */
    public int readUChar() throws JddIoException
    {
        check(2, (byte) 1);
        return dataBuffer[dataPos++] & 0xFF;
    }

    /**
     * Reads a signed short value (16 bit) from the message and adances the
     * buffer position.
     *
     * @return A signed short value.
     * @throws JddIoException An I/O error occurred.
     */
    public int readShort() throws JddIoException
    {
        check(3, (byte) 4);
        int byte0 = dataBuffer[dataPos++] & 0xFF;
        // byte1 is left unmasked so the high byte sign-extends: FF FF reads as -1 here but as
        // 65535 in readUShort.
        int byte1 = dataBuffer[dataPos++];
        return (byte1 << 8) | byte0;
    }

    /**
     * Reads a unsigned short value (16 bit) from the message and adances the
     * buffer position.
     *
     * @return A unsigned short value.
     * @throws JddIoException An I/O error occurred.
     */
    public int readUShort() throws JddIoException
    {
        check(3, (byte) 3);
        int byte0 = dataBuffer[dataPos++] & 0xFF;
        int byte1 = dataBuffer[dataPos++] & 0xFF;
        return (byte1 << 8) | byte0;
    }

    /**
     * Reads a signed long value (32 bit) from the message and adances the buffer
     * position.
     *
     * @return A signed long value.
     * @throws JddIoException An I/O error occurred.
     */
    public int readLong() throws JddIoException
    {
        check(5, (byte) 6);
        int byte0 = dataBuffer[dataPos++] & 0xFF;
        int byte1 = dataBuffer[dataPos++] & 0xFF;
        int byte2 = dataBuffer[dataPos++] & 0xFF;
        int byte3 = dataBuffer[dataPos++] & 0xFF;
        return (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
    }

    /**
     * Reads a unsigned long value (32 bit) from the message and adances the
     * buffer position.
     *
     * @return A unsigned long value.
     * @throws JddIoException An I/O error occurred.
     */
    public int readULong() throws JddIoException
    {
        // Same layout as readLong with a different tag. The int result turns negative from
        // 0x80000000 up, so callers wanting the unsigned value widen it with & 0xFFFFFFFFL.
        check(5, (byte) 5);
        int byte0 = dataBuffer[dataPos++] & 0xFF;
        int byte1 = dataBuffer[dataPos++] & 0xFF;
        int byte2 = dataBuffer[dataPos++] & 0xFF;
        int byte3 = dataBuffer[dataPos++] & 0xFF;
        return (byte3 << 24) | (byte2 << 16) | (byte1 << 8) | byte0;
    }

    /**
     * Reads a boolean value from the message and adances the buffer position.
     *
     * @return A boolean value.
     * @throws JddIoException An I/O error occurred.
     */
    public boolean readBoolean() throws JddIoException
    {
        check(2, (byte) 7);
        return dataBuffer[dataPos++] != 0;
    }

    /**
     * Reads a character array value from the message and adances the buffer
     * position.
     *
     * @return A character array.
     * @throws JddIoException An I/O error occurred.
     */
    public byte[] readCharArray() throws JddIoException
    {
        check(2, (byte) 8);
        // The length is one unsigned byte, 0..255, and zero yields an empty array. The check below
        // covers these bytes, which check(2) does not.
        int len = dataBuffer[dataPos++] & 0xFF;
        if(dataPos > dataBuffer.length - len)
        {
            throw new JddIoException("end of message", logger);
        }
        else
        {
            byte[] result = new byte[len];
            System.arraycopy(dataBuffer, dataPos, result, 0, len);
            dataPos += len;
            return result;
        }
    }

}
