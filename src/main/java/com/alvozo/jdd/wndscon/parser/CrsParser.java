/*
 * Converts records with ids 0x0000 to 0x000E into messages. Cash-in records give one count read at
 * a fixed offset. Dispense records are summed over 11-character cassette entries. Several ids give
 * bare or constant-valued events. A key=value record yields status strings and codes, and a
 * counter record yields per-cassette and per-box note counts. Ids 0x0007 to 0x000A produce
 * nothing, and 0x000C falls through to the logged default.
 */
package com.alvozo.jdd.wndscon.parser;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;
import com.alvozo.jdd.wndscon.message.NumericPropertyMessage;
import com.alvozo.jdd.wndscon.message.StringMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Logger;

public class CrsParser extends AParser {

  private static final Logger logger = Logger.getLogger(CrsParser.class
      .getName());
  /**
   * Sets how far the B<i>NDV loop runs (boxes 1 to 7); CRS_MAX_CASSETTES does the same for the
   * <i>NDV loop (1 to 4).
   */
  public static final int CRS_MAX_BOXES = 7;
  public static final int CRS_MAX_CASSETTES = 4;

  @Override
  public int getHighId() {
    return 0x000E;
  }

  @Override
  public int getLowId() {
    return 0x0000;
  }

  /**
   * Needs at least 16 characters but reads only characters 8 to 10 (end exclusive). For example,
   * "xxxxxxxx042xxxxx" reports 42 under 0x1000; a non-numeric field reports nothing.
   */
  private void parseCngDispCashIn(ArrayList<Message> resultList, Date dateTime,
                                  String data) {
    // Length of CASH-IN-entry.
    final int MIN_CASH_IN_ENTRY_LEN = 16;

    /*
     * Positions of the various fields within the data.
     */
    final int BANKNOTES_LAST_DISPENSE_START_POS = 0x08;
    final int BANKNOTES_LAST_DISPENSE_END_POS = 0x0b;

    if (data.length() < MIN_CASH_IN_ENTRY_LEN) {
      // can't be true;
      // CNG-DISP has to have a least one cash in entry
      return;
    }

    try {
      int numberOfBanknotesOfTheLastDispense = Integer
          .parseInt(data.substring(BANKNOTES_LAST_DISPENSE_START_POS,
                                   BANKNOTES_LAST_DISPENSE_END_POS));

      Message message = new NumericMessage(dateTime,
                                           0x1000,
                                           numberOfBanknotesOfTheLastDispense);
      resultList.add(message);
    } catch (NumberFormatException e) {
      // Don't report the dispense count
    }

  }

  private void parseCngDisp(ArrayList<Message> resultList, Date dateTime,
                            String data) {
    // Length of one cassette entry
    final int CASSETTE_ENTRY_LEN = 11;

    /*
     * Position of the various fields within an entry: the collecting tray
     * count (2 digits) and the reject cassette count (3 digits).
     */
    final int COLL_TRAY_START_POS = 2;
    final int COLL_TRAY_END_POS = 4;

    final int REJECT_CASS_START_POS = 5;
    final int REJECT_CASS_END_POS = 8;

    // Length must be a positive multiple of 11. Any bad field drops the whole count, and the sum
    // is reported under 0x1003 for both 0x0003 and 0x0004.
    if (data.length() < CASSETTE_ENTRY_LEN
        || data.length() % CASSETTE_ENTRY_LEN != 0) {
      // can't be true;
      // CNG-DISP has to have a least one entry (CASSETTE_ENTRY_LEN) or
      // multipliers of that
      return;
    }

    try {
      int dispensedNotes = 0;

      // For example, 33 characters make 3 entries. For i = 2 the entry starts at 22, so the tray
      // field is 24 to 25 and the reject field 27 to 29.
      for (int i = 0; (data.length() / CASSETTE_ENTRY_LEN) > i; i++) {
        int numberOfBanknotesInTheCollectingTray = Integer
            .parseInt(data.substring(i
                * CASSETTE_ENTRY_LEN
                + COLL_TRAY_START_POS, i * CASSETTE_ENTRY_LEN
                                           + COLL_TRAY_END_POS));

        int numberOfBanknotesInTheRejectCassette = Integer
            .parseInt(data.substring(i
                * CASSETTE_ENTRY_LEN
                + REJECT_CASS_START_POS, i * CASSETTE_ENTRY_LEN
                                         + REJECT_CASS_END_POS));

        dispensedNotes = dispensedNotes
            + numberOfBanknotesInTheCollectingTray
            + numberOfBanknotesInTheRejectCassette;
      }

      Message message = new NumericMessage(
          dateTime,
          0x1003,
          dispensedNotes);
      resultList.add(message);
    } catch (NumberFormatException e) {
      // Don't report the Cassette Status update
    }

  }

  @Override
  public ArrayList<Message> parseData(Date dateTime, int dataId, String data) {
    lastDataMillis = dateTime.getTime();
    ArrayList<Message> resultList = new ArrayList<Message>();
    String s = "";
    switch (dataId) {
    case 0x0000:
      parseCngDispCashIn(resultList, dateTime, data);
      break;
    case 0x0001:
      Message cashOutMessage = new Message(dateTime,
          0x1001);
      resultList.add(cashOutMessage);
      break;
    case 0x0002:
      Message ResetMessage = new Message(dateTime,
          0x1002);
      resultList.add(ResetMessage);
      break;
    case 0x0003:
    case 0x0004:
      parseCngDisp(resultList, dateTime, data);
      break;
    case 0x0005:
      Message DetectMedia = new Message(dateTime,
          0x1005);
      resultList.add(DetectMedia);
      break;
    case 0x0006:

      // Each key is looked up on its own, and a missing key simply adds no message. Only SCOE is
      // converted to a number, and a non-numeric SCOE is skipped.
      s = getValueFromKeyEqValueLine("TER", data);
      if (!s.equals("")) {
        resultList.add(new StringMessage(dateTime,
            0x1006, s));
      }

      s = getValueFromKeyEqValueLine("C_IN", data);
      if (!s.equals("")) {
        resultList.add(new StringMessage(dateTime,
            0x1007, s));
      }

      s = getValueFromKeyEqValueLine("SCOE", data);
      if (!s.equals("")) {
        try {
          resultList.add(new NumericMessage(dateTime,
              0x1008, Integer
                  .parseInt(s)));
        } catch (NumberFormatException e) {
        }
      }

      s = getValueFromKeyEqValueLine("DOOR", data);
      if (!s.equals("")) {
        resultList.add(new StringMessage(dateTime,
            0x1009, s));
      }
      break;

    case 0x0007:
    case 0x0008:
    case 0x0009:
    case 0x000A:
      // These ids are accepted and return an empty list, without the warning that unknown ids get.
      break;

    case 0x000B:
          // parse NDV counter
          for (int i = 1; i <= CRS_MAX_CASSETTES; i++) {
             // Keys 1NDV to 4NDV are each reported with the cassette number i as property.
             s = getValueFromKeyEqValueLine(i + "NDV", data);
            if (!s.equals("")) {
              try {
                resultList.add(new NumericPropertyMessage(dateTime,
                    0x100B, Integer.parseInt(s), i));
              } catch (NumberFormatException e) {
              }
            }
          }

      // parse BxNDV counters 
      // if only one is available the result will be adopted.
      // if more are available the values will added
			for (int i = 1; i <= CRS_MAX_BOXES; i++) {
				int notesInBox = 0;
				// Every occurrence of B<i>NDV is found by searching again from one past the
				// previous hit, and the numeric values are summed. For example, B1NDV=10 and
				// B1NDV=5 give 15. If the key appears but no value parses, a message with 0 is
				// still added.
				int j = data.indexOf("B" + i + "NDV");
				if (j >= 0) {
					while (j >= 0) {
						s = getValueFromSubKeyEqValueLine("B" + i + "NDV", j, data);
						if (s != "") {
							try {
								notesInBox += Integer.parseInt(s);
							} catch (NumberFormatException e) {
							}
						}
						j = data.indexOf("B" + i + "NDV", j + 1);
					}
					resultList.add(new NumericPropertyMessage(dateTime,
							0x100C, notesInBox, i));
				}
			}

      break;
    case 0x000D:
      // No data is read; the value is always 1, as for id 0x000E.
      Message StartUp = new NumericMessage(dateTime,
          0x100D, 1);
      resultList.add(StartUp);
      break;

    case 0x000E:
      Message iniNumberOfNotes = new NumericMessage(dateTime,
          0x100E, 1);
      resultList.add(iniNumberOfNotes);
      break;
    default:
      logger.warning("Unknown dataId: " + dataId);
      break;
    }

    return resultList;

  }
}
