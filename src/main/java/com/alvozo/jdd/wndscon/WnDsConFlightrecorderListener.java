/*
 * Passes device-service messages on to the flight recorder. initialize is guarded by a system
 * property and a class lock. It registers an inner kernel listener with the DsConKernel message
 * dispatcher and an inner CSCW listener with a WnDsCon connector. Raw CSCW data is handed to the
 * kernel through newData, and the messages the dispatcher delivers reach WnDsConKernelListener.
 * That listener maps each message ID to a device name and a status type, turns the payload into a
 * readable status value, and publishes an event only when the result differs from the last one
 * reported for that device and type. All state is static, so one registration serves the whole
 * process.
 */
package com.alvozo.jdd.wndscon;

import com.alvozo.jdd.JddFactory;
import com.alvozo.jdd.data.EIntercommComponent;
import com.alvozo.jdd.data.EIntercommMessage;
import com.alvozo.jdd.data.IntercommFlightRecorderEvent;
import com.alvozo.jdd.wndscon.cscw.WnDsCon;
import com.alvozo.jdd.wndscon.cscw.WnDsListener;
import com.alvozo.jdd.wndscon.data.chd.ChdStatusMessage;
import com.alvozo.jdd.wndscon.dsconkernel.DsConKernel;
import com.alvozo.jdd.wndscon.dsconkernel.IMessageDispatcher;
import com.alvozo.jdd.wndscon.dsconkernel.IMessageListener;
import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.message.NumericMessage;
import com.alvozo.jdd.wndscon.message.NumericPropertyMessage;
import com.alvozo.jdd.wndscon.message.StringMessage;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Catches WnDeviceServices DS messages and forwards relevant status changes to the flight recorder.
 */
public class WnDsConFlightrecorderListener
{
    /**
     * Read once when the class loads. Any value other than true, in any letter case, makes
     * initialize return at once, and changing the property later has no effect.
     */
    private static final boolean useWnDsConFlightrecorderListener = Boolean.parseBoolean(System.getProperty("useWnDsConFlightrecorderListener", "true"));

    private static final Logger logger = Logger.getLogger("com.alvozo.jdd.static.ds.FlightrecorderListener");

    /**
     * Set inside initialize under the class lock. A non-null value means initialization has
     * already been attempted. It is also the outer object that both inner listeners are created
     * from.
     */
    private static WnDsConFlightrecorderListener instance = null;

    /**
     * This field, cscwConnector, cscwListener and dsConKernel are filled by initialize. shutdown
     * uses only cscwConnector, and CscwListener checks dsConKernel for null before it forwards
     * anything.
     */
    private static WnDsConKernelListener kernelListener = null;

    private static WnDsCon cscwConnector = null;

    private static CscwListener cscwListener = null;

    private static DsConKernel dsConKernel = null;

    /**
     * Change filter used by newMessage. The key is the device name followed by the status type, so
     * CRS and DOOR give CRSDOOR. The value is the status value followed by the payload as text. It
     * is static, so it keeps entries across all messages for the life of the process.
     */
    private static final Map<String, String> lastReported = new HashMap<String, String>();

    /**
     * Status types are put second in each published event, and each one selects a branch in
     * getDefaultInterpretation.
     */
    public static final String TYPE_STATUS = "STATUS";

    public static final String TYPE_SENSOR = "SENSOR";

    public static final String TYPE_DOOR = "DOOR";

    public static final String TYPE_SWITCH = "SWITCH";

    public static final String TYPE_ALARM = "ALARM";

    public static final String TYPE_USB = "USB";

    public static final String TYPE_STATUS_TRANSPORT = "TRANSPORT_STATUS";

    /**
     * Status values come back from getDefaultInterpretation and are put third in each published
     * event.
     */
    public static final String VALUE_OK = "OK";

    public static final String VALUE_INOP = "INOP";

    public static final String VALUE_OPEN = "OPEN";

    public static final String VALUE_CLOSED = "CLOSED";

    public static final String VALUE_ON = "ON";

    public static final String VALUE_OFF = "OFF";

    public static final String VALUE_ATTACHED = "ATTACHED";

    public static final String VALUE_DETACHED = "DETACHED";

    public static final String VALUE_EMPTY = "EMPTY";

    public static final String VALUE_FILLED = "FILLED";

    public static final String VALUE_FULL = "FULL";

    /**
     * Returned when there is no payload to interpret. The SEL switch branch compares against it to
     * decide whether to substitute SOP.
     */
    public static final String VALUE_NO_DATA = "";

    public static final String VALUE_UNKNOWN = "UNKNOWN";

    /**
     * Initialize and register the listener for DS messages.
     */
    public static void initialize()
    {
        if (!useWnDsConFlightrecorderListener)
        {
            return;
        }
        synchronized (WnDsConFlightrecorderListener.class) // ensure we register only one listener
        {
            // Only the first call registers anything; later calls find instance already set and do
            // nothing.
            if (instance == null)
            {
                try
                {
                    // Created first because the inner listeners below are built with instance.new
                    // and need an enclosing object.
                    instance = new WnDsConFlightrecorderListener();

                    dsConKernel = DsConKernel.getInstance();

                    // register kernel message listener
                    kernelListener = instance.new WnDsConKernelListener();
                    // Subscribes the kernel listener to every ID listed in registerMessages.
                    kernelListener.registerMessages(dsConKernel.getMessageDispatcher());

                    // register cscw listener
                    WnDsCon.load();
                    cscwConnector = new WnDsCon();
                    cscwListener = instance.new CscwListener();
                    cscwConnector.registerListener("jdd", cscwListener);

                    logger.finer("initialized");
                }
                catch (Throwable e)
                {
                    // Catching Throwable also covers Errors, not only exceptions. Anything that
                    // fails here is logged at FINER and swallowed, and the caller goes on without
                    // the flight recorder feed.
                    logger.log(Level.FINER, "WnDsConListener not available", e);
                }
            }
        }
    }

    /**
     * Deregisters the CSCW listener only if initialize got as far as creating the connector.
     * Errors are logged at FINE and swallowed. The kernel listener, lastReported and the other
     * statics are left as they are, so a later initialize finds instance set and does nothing.
     */
    public static void shutdown()
    {
        try
        {
            if (cscwConnector != null)
            {
                cscwConnector.deregisterListener();
            }
        }
        catch (Throwable e)
        {
            logger.log(Level.FINE, "Error during shutdown", e);
        }
    }

    /**
     * Forwards data from cscw data messages to the DS kernel.
     */
    private class CscwListener implements WnDsListener
    {
        /**
         * Drops the data while no kernel is set, or when the array is null or empty. Otherwise the
         * bytes go to the kernel together with dataId.
         */
        public void newMessage(int num, int dataId, byte[] data)
        {
            if ((dsConKernel != null) && (data != null) && (data.length > 0))
            {
                // The timestamp is the time of arrival here. Each byte becomes one char, as the
                // parsers read them.
                dsConKernel.newData(new Date(), dataId, new String(data, StandardCharsets.ISO_8859_1));
            }
        }
    }

    /**
     * Reacts on device messages sent from the DS consumer application.
     */
    private class WnDsConKernelListener implements IMessageListener
    {
        /**
         * Register this listener for the relevant device messages.
         * 
         * @param localMessageDispatcher
         *            dispatches the device messages in the Device Services consumer application
         */
        public void registerMessages(IMessageDispatcher localMessageDispatcher)
        {
            // Each ID registered here is delivered to newMessage, which needs a matching branch to
            // name the device. For an ID without a branch, deviceType stays empty and the message
            // is only logged at FINEST.
            localMessageDispatcher.register(7, this); // RM2
            localMessageDispatcher.register(9, this);
            localMessageDispatcher.register(4104, this); // CRS
            localMessageDispatcher.register(4105, this);
            localMessageDispatcher.register(8194, this); // CCDM
            localMessageDispatcher.register(8196, this);
            localMessageDispatcher.register(16385, this); // SEL
            localMessageDispatcher.register(16386, this);
            localMessageDispatcher.register(20482, this); // CIN
            localMessageDispatcher.register(28674, this); // CMDV4
            localMessageDispatcher.register(32768, this); // TP05
            localMessageDispatcher.register(36864, this); // TP06
            localMessageDispatcher.register(36865, this);
            localMessageDispatcher.register(45056, this); // TP07
            localMessageDispatcher.register(45057, this);
            localMessageDispatcher.register(77824, this); // TP13
            localMessageDispatcher.register(81920, this); // TP20
            localMessageDispatcher.register(135169, this); // TP24
            localMessageDispatcher.register(40960, this); // NP06
            localMessageDispatcher.register(40961, this);
            localMessageDispatcher.register(49152, this); // NP07
            localMessageDispatcher.register(49153, this);
            localMessageDispatcher.register(53264, this); // CHDV2x
            localMessageDispatcher.register(53248, this);
            localMessageDispatcher.register(57344, this); // PMxx
            localMessageDispatcher.register(61440, this); // WNDSCON
            localMessageDispatcher.register(65536, this); // EPP
            localMessageDispatcher.register(69632, this); // R89X
            localMessageDispatcher.register(73744, this); // ASKIM
            localMessageDispatcher.register(73737, this);
            localMessageDispatcher.register(86016, this); // MS954
            localMessageDispatcher.register(90112, this); // MS804
            localMessageDispatcher.register(139264, this); // IS4920
            localMessageDispatcher.register(94208, this); // EDU
            localMessageDispatcher.register(98304, this); // DEU
            localMessageDispatcher.register(102400, this); // BSC
            localMessageDispatcher.register(131072, this); // PUxx
            localMessageDispatcher.register(147456, this); // DSC
            localMessageDispatcher.register(155648, this); // ED40
        }

        /**
         * Report a Device Services message to the jdd flight recorder if the message is a relevant event.
         * 
         * @param message
         *            the message that will be checked
         */
        public void newMessage(Message message)
        {
            // Filled in this order: device name, status type, status value, raw payload.
            List<Serializable> result = new ArrayList<Serializable>();

            int messageId = message.getId();
            String deviceType = "";
            Serializable data = null;
            String statusType = "";
            String statusValue = "";

            // Pulls the payload out of the four known message classes. For any other class, data
            // stays null, and getDefaultInterpretation reports that as VALUE_NO_DATA.
            if (message instanceof ChdStatusMessage)
            {
                data = ((ChdStatusMessage) message).getStatus().errorCode;
            }
            else if (message instanceof NumericMessage)
            {
                data = ((NumericMessage) message).getValue();
            }
            else if (message instanceof NumericPropertyMessage)
            {
                data = ((NumericPropertyMessage) message).getProperty();
            }
            else if (message instanceof StringMessage)
            {
                data = ((StringMessage) message).getValue();
            }

            // Check message ID and set device type and status type
            if (messageId == 7)
            {
                // Each branch sets the device name and status type for one ID and then interprets
                // the payload by that status type. Example: ID 9 with an Integer payload of 1
                // gives RM2, DOOR, OPEN, 1.
                deviceType = "RM2";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 9)
            {
                deviceType = "RM2";
                statusType = TYPE_DOOR;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 4104)
            {
                deviceType = "CRS";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 4105)
            {
                deviceType = "CRS";
                statusType = TYPE_DOOR;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 8194)
            {
                deviceType = "CCDM";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 8196)
            {
                deviceType = "CCDM";
                statusType = TYPE_SWITCH;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 16386)
            {
                deviceType = "SEL";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 16385)
            {
                deviceType = "SEL";
                statusType = TYPE_SWITCH;
                statusValue = getDefaultInterpretation(statusType, data);

                // without interpretable data the message is reported as SOP
                if (statusValue.equals(VALUE_NO_DATA))
                {
                    // A SEL switch message without a payload is published with SOP as its data.
                    // The filter key then holds the no-data value plus SOP, so a second message
                    // like it is suppressed as unchanged.
                    data = "SOP";
                }
            }
            else if (messageId == 16384)
            {
                statusType = TYPE_DOOR;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 20482)
            {
                deviceType = "CIN";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 28674)
            {
                deviceType = "CMDV4";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 32768)
            {
                deviceType = "TP05";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 36864)
            {
                deviceType = "TP06";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 36865)
            {
                deviceType = "TP06";
                statusType = TYPE_SENSOR;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 45056)
            {
                deviceType = "TP07";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 45057)
            {
                deviceType = "TP07";
                statusType = TYPE_SENSOR;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 77824)
            {
                deviceType = "TP13";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 81920)
            {
                deviceType = "TP20";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 135169)
            {
                deviceType = "TP24";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 40960)
            {
                deviceType = "NP06";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 40961)
            {
                deviceType = "NP06";
                statusType = TYPE_SENSOR;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 49152)
            {
                deviceType = "NP07";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 49153)
            {
                deviceType = "NP07";
                statusType = TYPE_SENSOR;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 53264)
            {
                deviceType = "CHDV2x";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 53248)
            {
                deviceType = "CHDV2x";
                statusType = TYPE_STATUS_TRANSPORT;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 57344)
            {
                deviceType = "PMxx";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 61440)
            {
                deviceType = "WNDSCON";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 65536)
            {
                deviceType = "EPP";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 69632)
            {
                deviceType = "R89X";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 73744)
            {
                deviceType = "ASKIM";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 73737)
            {
                deviceType = "ASKIM";
                statusType = TYPE_ALARM;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 86016)
            {
                deviceType = "MS954";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 90112)
            {
                deviceType = "MS804";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 139264)
            {
                deviceType = "IS4920";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 94208)
            {
                deviceType = "EDU";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 98304)
            {
                deviceType = "DEU";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 102400)
            {
                deviceType = "BSC";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 131072)
            {
                deviceType = "PUxx";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 147456)
            {
                deviceType = "DSC";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            else if (messageId == 155648)
            {
                deviceType = "ED40";
                statusType = TYPE_STATUS;
                statusValue = getDefaultInterpretation(statusType, data);
            }
            // Every message is logged here, whether it is published or not.
            logger.finest("WnDsCon: " + message.toString());

            // report only changes
            String keyIdentifier = deviceType + statusType;
            // String concatenation turns a null payload into the text null. Example: three CRS
            // door messages with payloads 1, 1 and 0 publish only the first and the third.
            String valueIdentifier = statusValue + data;
            // Messages whose ID matched no branch have an empty device name and are never
            // published.
            if ((!deviceType.equals("")) && !valueIdentifier.equals(lastReported.get(keyIdentifier)))
            {
                result.add(deviceType);
                result.add(statusType);
                result.add(statusValue);
                result.add(data);
                // Stored before publishing. So if publishMessage throws, the next identical
                // message is still treated as already reported and is not published.
                lastReported.put(keyIdentifier, valueIdentifier);
                logger.finer("publishing: " + result);
                // Publishes through the JddFactory intercommunicator, with WN_DS_CON as the
                // component and the list in the order it was built.
                JddFactory.getJddIntercommunicator().publishMessage(EIntercommComponent.WN_DS_CON,
                            EIntercommMessage.FLIGHT_RECORDER_EVENT,
                            new IntercommFlightRecorderEvent("", result));
            }
        }

        /**
         * Attempt to return an intelligible status value for some known status types.
         * 
         * @param type
         *            the status type
         * @param data
         *            the status
         * @return a String showing the interpretation
         */
        private String getDefaultInterpretation(String type, Serializable data)
        {

            // Dispatches on the status type. A type without a branch falls through to
            // VALUE_UNKNOWN at the end.
            if (type.equals(TYPE_STATUS))
            {
                // Only STATUS, DOOR and TRANSPORT_STATUS treat an empty String as no data. SWITCH,
                // ALARM and SENSOR test only for null.
                if ((data == null) || (data.equals("")))
                {
                    return VALUE_NO_DATA;
                }
                // The parsers give Strings, the numeric messages Integers: both are compared as text.
                if (data.toString().equals("0"))
                {
                    return VALUE_OK;
                }
                // Any value other than zero counts as INOP. Example: an Integer 5 gives the text
                // 5, which is not 0, so the result is INOP.
                return VALUE_INOP;
            }
            if (type.equals(TYPE_DOOR))
            {
                if ((data == null) || (data.equals("")))
                {
                    return VALUE_NO_DATA;
                }
                if (data.toString().equals("0"))
                {
                    return VALUE_CLOSED;
                }
                if (data.toString().equals("1"))
                {
                    return VALUE_OPEN;
                }
                // Any value other than 0 or 1, such as 2, gives UNKNOWN.
                return VALUE_UNKNOWN;
            }
            if (type.equals(TYPE_SWITCH))
            {
                // An empty String passes this test, matches neither 0 nor 1, and ends up as
                // UNKNOWN.
                if (data == null)
                {
                    return VALUE_NO_DATA;
                }
                if (data.toString().equals("0"))
                {
                    return VALUE_CLOSED;
                }
                if (data.toString().equals("1"))
                {
                    return VALUE_OPEN;
                }
                return VALUE_UNKNOWN;
            }
            // Same 0 and 1 test as the switch, but it yields OFF and ON.
            if (type.equals(TYPE_ALARM))
            {
                if (data == null)
                {
                    return VALUE_NO_DATA;
                }
                if (data.toString().equals("0"))
                {
                    return VALUE_OFF;
                }
                if (data.toString().equals("1"))
                {
                    return VALUE_ON;
                }
                return VALUE_UNKNOWN;
            }
            if (type.equals(TYPE_SENSOR))
            {
                if (data == null)
                {
                    return VALUE_NO_DATA;
                }
                // Values 3 to 7 mean EMPTY. Every other value means FILLED.
                if ((data.toString().equals("3")) || (data.toString().equals("4")) || (data.toString().equals("5")) || (data.toString().equals("6"))
                            || (data.toString().equals("7")))
                {
                    return VALUE_EMPTY;
                }
                // Example: 2 or 8 gives FILLED, and so does an empty String, because only null
                // counts as no data here.
                return VALUE_FILLED;
            }
            // Maps the same way as TYPE_STATUS: null or an empty String gives no data, zero gives
            // OK, and anything else gives INOP.
            if (type.equals(TYPE_STATUS_TRANSPORT))
            {
                if ((data == null) || (data.equals("")))
                {
                    return VALUE_NO_DATA;
                }
                if (data.toString().equals("0"))
                {
                    return VALUE_OK;
                }
                return VALUE_INOP;
            }
            // Reached only by a type that matches none of the branches above.
            return VALUE_UNKNOWN;
        }
    }
}
