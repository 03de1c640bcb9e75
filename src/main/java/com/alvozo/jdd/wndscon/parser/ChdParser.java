/*
 * Decodes records with ids 0xD000 to 0xD010 into status and sensor messages, reading fixed-width
 * fields with the inherited byte and dword helpers. Unlike a stateless parser, it remembers the
 * last reported status and the last sensor data, and reports only values that differ from them.
 * Once one valid new-format status arrives, old-format records are ignored for the life of the
 * instance. Calls must therefore come in arrival order on one instance.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.data.chd.ChdSensorData;
import com.alvozo.jdd.wndscon.data.chd.ChdSensorStatusMessage;
import com.alvozo.jdd.wndscon.data.chd.ChdStatusData;
import com.alvozo.jdd.wndscon.data.chd.ChdStatusMessage;
import com.alvozo.jdd.wndscon.message.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class ChdParser extends AParser {

	/**
	 * Set by the first 14-character 0xD010 record and never cleared; after that, parseChdStatusOld
	 * returns null and 0xD000 yields no messages.
	 */
	private boolean newStatusReceived = false;

	/**
	 * Shared by the old and new formats, so a status equal to the last one reported is suppressed
	 * whichever format carried it. It starts null, so the first valid status is reported.
	 */
	private ChdStatusData lastStatus = null;
	/**
	 * Sensor messages go out only when the parsed data differs from this value, which starts null.
	 */
	private ChdSensorData lastSensorStatus = null;

	private static final Logger logger = Logger.getLogger(ChdParser.class.getName());

	@Override
	public int getHighId() {
		return 0xD010;
	}

	@Override
	public int getLowId() {
		return 0xD000;
	}

	@Override
	public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
		lastDataMillis = dateTime.getTime();
		ArrayList<Message> resultList = new ArrayList<Message>();

		ChdStatusData status = null;
		ChdSensorData sensorStatus = null;
		switch (dataId) {
		case 0xD000:
			// CHD status old (Data has to be 13 characters long)
			status = parseChdStatusOld(data);
			// A wrong length, or an old record after the switch to the new format, gives null;
			// then nothing is reported and lastStatus keeps its value.
			if (status != null && !status.equals(lastStatus)) {
				resultList.add(new ChdStatusMessage(dateTime, 0xD000, status));
				lastStatus = status;
			}
			break;

		case 0xD001:
		case 0xD002:
		case 0xD003:
		case 0xD004:
		case 0xD005:
		case 0xD006:
		case 0xD007:
		case 0xD008:
		case 0xD009:
		case 0xD00A:
		case 0xD00B:
		case 0xD00C:
		case 0xD00D:
		case 0xD00E:
		case 0xD00F:
			// report the sensor event itself
			Message message = new Message(dateTime, dataId);
			// The event message is added for every id in this range, even when the sensor data
			// cannot be parsed.
			resultList.add(message);

			// parse the sensor status
			sensorStatus = parseChdSensorStatus(data);
			if (sensorStatus != null && !sensorStatus.equals(lastSensorStatus)) {
				// Sensor data is reported under 0xD00C whichever event id carried it.
				resultList.add(new ChdSensorStatusMessage(dateTime, 0xD00C, sensorStatus));
				lastSensorStatus = sensorStatus;
			}

			break;

		case 0xD010:
			// CHD status 'new' (Data has to be 14 characters long)
			status = parseChdStatusNew(data);
			// The flag is set even when this status equals lastStatus and no message follows.
			if (status != null) {
				// from now on the old format is no longer taken
				newStatusReceived = true;
			}
			if (status != null && !status.equals(lastStatus)) {
				resultList.add(new ChdStatusMessage(dateTime, 0xD010, status));
				lastStatus = status;
			}
			break;

		default:
			logger.warning("Unknown dataId: " + dataId);
			break;

		}

		return resultList;
	}

	/**
	 * Returns null once the flag is set or when the data is not exactly 13 characters long.
	 * chdType is -1 because this layout has no type field.
	 */
	private ChdStatusData parseChdStatusOld(String data) {
		if (!this.newStatusReceived) {
			// Data has to be 13 characters long:
			final int STATUS_LEN = 13;

			/*
			 * Position of the various fields within the data.
			 */
			final int CHD_API_NR_POS = 0;
			final int ERROR_CODE_POS = 4;

			if (data.length() == STATUS_LEN) {
				// There is no chdType field present in the old status
				int chdType = -1;

				// The API number is read at offset 0 and the error code at offset 4.
				int chdApiNr = getDwordFromString(data, CHD_API_NR_POS);
				int chdErrorCode = getDwordFromString(data, ERROR_CODE_POS);

				return new ChdStatusData(chdType, chdApiNr, chdErrorCode);
			}
		}
		return null;
	}

	/**
	 * Same fields as the old layout, shifted by one leading type byte: type at 0, API number at 1,
	 * error code at 5. It returns null unless the data is exactly 14 characters long.
	 */
	private ChdStatusData parseChdStatusNew(String data) {
		// Data has to be 14 characters long:
		final int STATUS_LEN = 14;

		/*
		 * Position of the various fields within the data.
		 */
		final int CHD_TYPE_POS = 0;
		final int CHD_API_NR_POS = 1;
		final int ERROR_CODE_POS = 5;

		if (data.length() == STATUS_LEN) {
			int chdType = getByteFromString(data, CHD_TYPE_POS);

			int chdApiNr = getDwordFromString(data, CHD_API_NR_POS);
			int chdErrorCode = getDwordFromString(data, ERROR_CODE_POS);

			return new ChdStatusData(chdType, chdApiNr, chdErrorCode);
		}
		return null;
	}

	/**
	 * Returns null unless the data is exactly 13 characters long. Each remaining position holds
	 * one single-byte field.
	 */
	private ChdSensorData parseChdSensorStatus(String data) {
		// Data has to be 13 characters long:
		final int STATUS_LEN = 13;

		/*
		 * Position of the various fields within the data.
		 */
		final int CHD_TYPE_POS = 0;
		final int CHD_CARDPOSITION_POS = 1;
		final int CHD_SWITCH_WIDTH_POS = 3;
		final int CHD_CC_DETECTION_POS = 4;
		final int CHD_MAGNETIC_STRIP_DETECTION_POS = 5;
		final int CHD_SHUTTER_POSITION_POS = 6;
		final int CHD_SENSOR1_POS = 7;
		final int CHD_SENSOR2_POS = 8;
		final int CHD_SENSOR3_POS = 9;
		final int CHD_SENSOR4_POS = 10;
		final int CHD_ICC_CONTACTED_POS = 11;
		final int CHD_ICC_ACTIVATED_POS = 12;

		if (data.length() == STATUS_LEN) {
			int chdType = getByteFromString(data, CHD_TYPE_POS);

			int firstByte = getByteFromString(data, CHD_CARDPOSITION_POS);
			int secondByte = getByteFromString(data, CHD_CARDPOSITION_POS + 1);

			// the card position is the decimal concatenation of both bytes
			int cardPosition = -1;
			try {
				// The two byte values are joined as decimal text. For example, 1 and 2 give "12",
				// which is 12, and 0 and 15 give "015", which is 15. If parsing fails,
				// cardPosition stays -1.
				cardPosition = Integer.parseInt(firstByte + "" + secondByte, 10);
			} catch (NumberFormatException e) {
			}

			int switchWidth = getByteFromString(data, CHD_SWITCH_WIDTH_POS);
			int chipCardDetection = getByteFromString(data, CHD_CC_DETECTION_POS);
			int magneticStripeDetection = getByteFromString(data, CHD_MAGNETIC_STRIP_DETECTION_POS);
			int shutterPosition = getByteFromString(data, CHD_SHUTTER_POSITION_POS);

			int sensor1 = getByteFromString(data, CHD_SENSOR1_POS);
			int sensor2 = getByteFromString(data, CHD_SENSOR2_POS);
			int sensor3 = getByteFromString(data, CHD_SENSOR3_POS);
			int sensor4 = getByteFromString(data, CHD_SENSOR4_POS);

			int iccContacted = getByteFromString(data, CHD_ICC_CONTACTED_POS);
			int iccActivated = getByteFromString(data, CHD_ICC_ACTIVATED_POS);

			// Magnetic stripe detection is passed before chip card detection, the reverse of the
			// order they are read in, so this argument order must match ChdSensorData's
			// constructor.
			return new ChdSensorData(chdType, cardPosition, switchWidth, magneticStripeDetection, chipCardDetection,
					shutterPosition, sensor1, sensor2, sensor3, sensor4, iccContacted, iccActivated);
		}
		return null;
	}
}
