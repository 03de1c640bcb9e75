/*
 * Handles the single id 0x00024000. It reads two dword values from the data, named swivel and
 * ultrasonic status, and emits one numeric message for each. No state is kept apart from
 * lastDataMillis.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

/**
 * Parser for DSC events.
 *
 */
public class DscParser extends AParser {

    private static final Logger logger = Logger.getLogger(DscParser.class.getName());

    @Override
    public int getHighId() {
        return 0x00024000;
    }

    @Override
    public int getLowId() {
        return 0x00024000;
    }

    @Override
    public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
        lastDataMillis = dateTime.getTime();
        ArrayList<Message> resultList = new ArrayList<Message>();
        switch (dataId) {
        case 0x00024000:
        	// The value at offset 0 is reported under the record's own id, and the one at offset 4
        	// under 0x00024001. Both are added for every record.
        	int swivelStatus = getDwordFromString(data,0);
        	Message swivelStatusMessage = new NumericMessage(dateTime,0x00024000,swivelStatus);
        	resultList.add(swivelStatusMessage);
        	
        	int ultrasonicStatus = getDwordFromString(data,4);
        	Message ultrasonicSensorStatusMessage = new NumericMessage(dateTime,0x00024001,ultrasonicStatus);
        	resultList.add(ultrasonicSensorStatusMessage);
            break;
        default:
            logger.warning("Unknown dataId: " + dataId);
            break;
        }
        return resultList;
    }
}
