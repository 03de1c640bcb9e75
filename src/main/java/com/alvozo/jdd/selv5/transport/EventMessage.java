/*
 * Wraps a received SEL event, which Message copies into dataBuffer. Byte 5 is a count that is kept
 * minus two as dataLen, byte 6 is the event status and bytes 7 to 10 are a little-endian time
 * stamp. Setting dataPos to 11 makes Message's typed readers start after that time stamp.
 */
package com.alvozo.jdd.selv5.transport;

import java.util.logging.Logger;

public class EventMessage extends Message
{

    private int dataLen = 0;
    private byte eventStatus = 0;

    /**
     * Creates a new SEL event message instance.
     *
     * @throws IllegalArgumentException The SEL event message is invalid
     *                                  (buffer too small).
     */
    EventMessage(byte[] data, int offset, int length, Logger logger)
    {
        super(data, offset, length, logger);

        // A length of 5, or a count below 2, gives status 4 and dataLen 0 and leaves dataPos at
        // -1, so Message's readers throw.
        if(length > 5)
        {
            dataLen = data[offset + 5] & 0xFF;
            if(dataLen > 1)
            {
                eventStatus = data[offset + 6];
                dataLen -= 2;
                dataPos = 11;
            }
            else
            {
                eventStatus = 4;
                dataLen = 0;
            }
        }
        else
        {
            eventStatus = 4;
            dataLen = 0;
        }
    }


    public byte getSeqNo()
    {
        return dataBuffer[1];
    }


    public byte getClassId()
    {
        return dataBuffer[2];
    }


    public int getObjectId()
    {
        return dataBuffer[3] & 0xFF;
    }


    public byte getMethodId()
    {
        return dataBuffer[4];
    }


    public int getDataLen()
    {
        return dataLen;
    }


    public byte getResponseStatus()
    {
        return eventStatus;
    }

    public long getEventTime()
    {
        long evntTime = 0;
        if(dataLen >= 4)
        {
            evntTime = dataBuffer[7] & 0xFF;
            evntTime |= (dataBuffer[8] & 0xFF) << 8;
            evntTime |= (dataBuffer[9] & 0xFF) << 16;
            // The long cast keeps byte 10 from sign-extending: bytes 01 00 00 80 give 2147483649.
            evntTime |= (long) (dataBuffer[10] & 0xFF) << 24;
        }
        return evntTime;
    }

}
