package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.exceptions.JddIoException;

import java.util.logging.Logger;

/**
 * Objects of this type represent SEL messages, which are raw byte arrays
 * received from or sent to the SEL component. This makes it easier to read
 * values from such SEL messages.
 */
public class ResponseMessage extends Message
{

    /**
     * The length of the data section of this SEL message.
     */
    private int dataLen;

    /**
     * The response status value of the SEL message.
     */
    private byte responseStatus;
    private boolean lastSegment = true;

    /**
     * Creates a new SEL response message instance.
     *
     * @throws IllegalArgumentException The SEL response message is invalid
     *                                  (buffer too small).
     */
    public ResponseMessage(Logger logger)
    {
        // Built-in frame with status 0 and no payload. dataPos stays -1, so every read call throws
        // "end of message".
        super(new byte[]
                {
                        2, 0, 0, 0, 0, 2, 0
                }, 0, 7, logger);
        responseStatus = 0;
        dataLen = 2;
    }


    /**
     * Creates a new SEL response message instance.
     *
     * @param data   A byte array which includes the SEL response message (plus
     *               possibly other trailing data).
     * @param offset Determines the offset in <code>data</code> where the SEL
     *               response message starts.
     * @param length Specifies the length of the SEL response message in
     *               <code>data</code>.
     * @throws IllegalArgumentException The SEL response message is invalid
     *                                  (buffer too small).
     */
    ResponseMessage(byte[] data, int offset, int length, Logger logger)
    {
        super(data, offset, length, logger);

        if(length > 5)
        {
            // The length byte counts itself and the status byte, so subtracting 2 below leaves the
            // payload size.
            dataLen = data[offset + 5] & 0xFF;
            if(dataLen > 1)
            {
                // The high bit of byte 0 marks that further segments follow.
                if((data[offset] & 0x80) == 128)
                {
                    lastSegment = false;
                }

                responseStatus = data[offset + 6];

                dataLen -= 2;

                dataPos = 7;
            }
            else
            {
                // A frame without a status byte gets status 4, which checkResponseStatus reports
                // as WRONG_PARAMETER.
                responseStatus = 4;
                dataLen = 0;
            }
        }
        else
        {
            responseStatus = 4;
            dataLen = 0;
        }
    }

    public boolean isLastSegment()
    {
        return lastSegment;
    }

    /**
     * Checks the response status of the responses and throws an
     * <code>JddIoException</code> if necessary.
     *
     * @throws JddIoException Thrown if the Response Status is set to a negative
     *                        value.
     */
    final void checkResponseStatus() throws JddIoException
    {
        // Only status 0 passes. Statuses 1..5 map to named negative responses; any other value,
        // including negative bytes, maps to "Invalid response".
        switch(responseStatus)
        {
            case 0:
                break;
            case 1:
                throw new JddIoException("Neg. response received (WRONG_CLASS_ID)", logger);
            case 2:
                throw new JddIoException("Neg. response received (WRONG_METHOD_ID)", logger);
            case 3:
                throw new JddIoException("Neg. response received (WRONG_OBJECT_ID)", logger);
            case 4:
                throw new JddIoException("Neg. response received (WRONG_PARAMETER)", logger);
            case 5:
                throw new JddIoException("Neg. response received (EXCEPTION)", logger);
            default:
                throw new JddIoException("Invalid response received (RespStatus=" + responseStatus + ")", logger);
        }
    }

    final byte getSequenceNumber()
    {
        return dataBuffer[1];
    }

    final byte getClassId()
    {
        return dataBuffer[2];
    }

    final byte getObjectId()
    {
        return dataBuffer[3];
    }

    final byte getMethodId()
    {
        return dataBuffer[4];
    }
}
