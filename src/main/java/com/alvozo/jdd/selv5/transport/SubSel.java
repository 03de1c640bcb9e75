package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.dfux.ModSeg;
import com.alvozo.jdd.eeprom.SerialNumber;
import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.AlarmBox;
import com.alvozo.jdd.selv5.AnalogInput;
import com.alvozo.jdd.selv5.Audio;
import com.alvozo.jdd.selv5.BoardInterface;
import com.alvozo.jdd.selv5.CoinTransport;
import com.alvozo.jdd.selv5.ConnectionBox;
import com.alvozo.jdd.selv5.DigitalInput;
import com.alvozo.jdd.selv5.DigitalOutput;
import com.alvozo.jdd.selv5.Display;
import com.alvozo.jdd.selv5.EepromProxy;
import com.alvozo.jdd.selv5.ExceptionPort;
import com.alvozo.jdd.selv5.Fan;
import com.alvozo.jdd.selv5.KeyAccess;
import com.alvozo.jdd.selv5.Mlc32;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.SheetTransport;
import com.alvozo.jdd.selv5.Shutter;
import com.alvozo.jdd.selv5.SystemPower;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.ExceptionStatus;
import com.alvozo.jdd.selv5.data.SelConfig;
import com.alvozo.jdd.selv5.data.SelDeviceDescriptor;
import com.alvozo.jdd.selv5.interfaces.IAlarmBox;
import com.alvozo.jdd.selv5.interfaces.IAudio;
import com.alvozo.jdd.selv5.interfaces.IBoardInterface;
import com.alvozo.jdd.selv5.interfaces.IConnectionBox;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IDisplay;
import com.alvozo.jdd.selv5.interfaces.IFan;
import com.alvozo.jdd.selv5.interfaces.ISelBoard;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.interfaces.IShutter;
import com.alvozo.jdd.selv5.interfaces.ISystem;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.USBDeviceIdentificationAttributes;
import com.alvozo.jdd.usb.USBFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One SEL/CEL board of a SEL system. It drives the board through DeviceAccess (USB connect and
 * disconnect), AsyncSelHwReadThread (responses and events) and AsyncEventThread (event delivery),
 * creates a port object for each object the board lists, and reports its status to the
 * SelWrapper.
 * <p>
 * Object list: on each attach the board is asked for its objects with class 0, object 0, method
 * GET_OBJECTS. The response payload is a sequence of pairs <code>uchar classId, uchar objectId</code>
 * (each a tagged value 0x01 nn). A response of type 0x82 says that more pairs follow; they are asked
 * for with GET_NEXT_OBJECTS. The CCB board (product id 0x4520) has no object list: its one port is
 * the ConnectionBox, class 0x63 object 1.
 */
public class SubSel
{
    private static final int SEL_VENDOR_ID = 0x0AA7;
    private static final int CCB_PRODUCT_ID = 0x4520;
    /** How long invoke waits for the response, in ms. */
    private static final long RESPONSE_TIMEOUT = 3000;

    final String deviceName;
    final String logOrigin;

    private final Logger logger;
    private final SelWrapper wrapper;
    private final SelDeviceDescriptor deviceDescriptor;
    private final DeviceStatus deviceStatus;
    private final SelConfig selConfig;
    private final boolean isCcb;
    private final DeviceAccess deviceAccess;
    private final AsyncEventThread eventThread;

    private final List<SelPort> ports = new CopyOnWriteArrayList<SelPort>();
    private final List<ExceptionStatus> exceptionList = new ArrayList<ExceptionStatus>();
    private volatile ModSeg modSeg = new ModSeg("");
    private volatile boolean initialized = false;

    /** One request at a time is on its way to the board. */
    private final Object invokeLock = new Object();
    /** Guards the fields of the request waiting for its response. */
    private final Object responseLock = new Object();
    private int sequenceNumber = 0;
    private boolean waitingForResponse = false;
    private byte pendingSequenceNumber;
    private ResponseMessage pendingResponse;

    public SubSel(SelWrapper wrapper, SelDeviceDescriptor dd, String jddRoot, String logOrigin)
    {
        this.wrapper = wrapper;
        this.deviceDescriptor = dd;
        this.logOrigin = logOrigin;
        // CEL_CTM and SEL_SHUTTER may stand more than once in a system: their USB serial tells them apart.
        final boolean several = dd.getSelType() == ESelType.CEL_CTM || dd.getSelType() == ESelType.SEL_SHUTTER;
        this.deviceName = dd.getSelType().name() + "_" + dd.getSystemSerialNumber() + (several ? "_" + dd.getDeviceSerialNumber() : "");
        this.logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + ".selv5." + deviceName);
        this.deviceStatus = new DeviceStatus(this, logOrigin);
        // A directory set with SelWrapper.setHwConfDir takes the place of the root.
        final String hwConfDir = wrapper.getHwConfDir();
        this.selConfig = new SelConfig(dd.getSelType(), dd.getDeviceNumber(), (hwConfDir != null) ? hwConfDir : jddRoot);
        this.isCcb = dd.getProductId() == CCB_PRODUCT_ID;
        this.deviceAccess = new DeviceAccess(this, dd, logOrigin, deviceName, isCcb);
        this.eventThread = new AsyncEventThread(this, logger);
        if (isCcb)
        {
            ports.add(new ConnectionBox(this, 1));
        }
    }

    // ----------------------------- board discovery -------------------------------------

    /**
     * Lists the attached SEL boards of the given types. Unless systemNumber is "0", only boards
     * whose string descriptor 0x81 names that system serial number are listed.
     * 
     * @return a list the caller may change
     */
    public static List<IUSBDevice> getAvailableSels(String systemNumber, List<ESelType> types)
    {
        final Set<Integer> productIds = new LinkedHashSet<Integer>();
        for (ESelType type : types)
        {
            if (type != null)
            {
                productIds.add(type.getProductId());
            }
        }
        final List<IUSBDevice> result = new ArrayList<IUSBDevice>();
        for (int productId : productIds)
        {
            for (IUSBDevice dev : USBFactory.getUSBDevices(SEL_VENDOR_ID, productId, new USBDeviceIdentificationAttributes((byte) 0)))
            {
                if ("0".equals(systemNumber) || systemNumber.equalsIgnoreCase(readSystemSerialNumber(dev)))
                {
                    result.add(dev);
                }
            }
        }
        return result;
    }

    /**
     * @return the system serial number from the options token (16 hex digits) of string
     *         descriptor 0x81 "class:name:id:options", or "" when it can't be read
     */
    private static String readSystemSerialNumber(IUSBDevice dev)
    {
        try
        {
            final String options = dev.getStringDescriptor((byte) 0x81).split(":")[3];
            final byte[] bytes = new byte[8];
            for (int i = 0; i < bytes.length; i++)
            {
                bytes[i] = (byte) Integer.parseInt(options.substring(2 * i, 2 * i + 2), 16);
            }
            return SerialNumber.fromBytes(bytes).getSerialNumberAsString();
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    public static boolean compareSelDeviceType(ESelType selType, IUSBDevice dev)
    {
        return selType.getProductId() == dev.getProductId();
    }

    // ----------------------------- life cycle -------------------------------------

    /**
     * Starts the event delivery and the USB connection; the board is connected when it is found.
     */
    public void open()
    {
        if (eventThread.getState() == Thread.State.NEW)
        {
            eventThread.start();
        }
        deviceAccess.initialize();
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    public void close()
    {
        // the reader waits instead of reading from streams that shutdown closes
        deviceAccess.enableReceiver(false);
        deviceAccess.shutdown();
        eventThread.shutdown();
        for (SelPort port : ports)
        {
            port.setConnectionState(false);
        }
        cancelPendingRequest();
    }

    public void closeUsbPipes()
    {
        deviceAccess.closePipes();
    }

    /**
     * Called by DeviceAccess once the board's streams are open: lists its objects, creates and
     * initialises the ports, and reports CONNECTED.
     */
    void usbDeviceAttached()
    {
        deviceAccess.enableReceiver(true);
        if (!isCcb)
        {
            try
            {
                readObjectList();
            }
            catch (JddIoException ex)
            {
                logger.log(Level.WARNING, deviceName + ": reading the object list failed", ex);
            }
        }
        // The board EEPROM and the board interface first (a shutter reads the mechanics release
        // from the EEPROM), the sheet transport last (it looks up the shutters and outputs).
        final List<SelPort> initOrder = new ArrayList<SelPort>(ports);
        initOrder.sort(Comparator.comparingInt(SubSel::initRank));
        for (SelPort port : initOrder)
        {
            port.setConnectionState(true);
            try
            {
                port.initializeStatus();
            }
            catch (JddIoException ex)
            {
                logger.log(Level.WARNING, deviceName + ": initialising " + port + " failed", ex);
            }
        }
        deviceStatus.setConnected(true);
        wrapper.subDeviceStatusChanged(this);
        initialized = true;
    }

    private static int initRank(SelPort port)
    {
        switch (port.classId)
        {
            case Constants.Classes.EEPROM:
                return 0;
            case Constants.Classes.BOARD_INTERFACE:
                return 1;
            case Constants.Classes.TRANSPORT_INTERFACE:
                return 3;
            default:
                return 2;
        }
    }

    void usbDeviceDetached()
    {
        deviceAccess.enableReceiver(false);
        for (SelPort port : ports)
        {
            port.setConnectionState(false);
        }
        cancelPendingRequest();
        deviceStatus.setConnected(false);
        wrapper.subDeviceStatusChanged(this);
    }

    private void readObjectList() throws JddIoException
    {
        byte methodId = Constants.STATIC_MID_GET_OBJECTS;
        for (;;)
        {
            final ResponseMessage resp = invoke(new Request(Constants.CLASS_0, Constants.OID_STATIC, methodId, logger));
            while (resp.hasMoreData())
            {
                final int classId = resp.readUChar();
                final int objectId = resp.readUChar();
                if (findPort(classId, objectId) == null)
                {
                    final SelPort port = createPort(classId, objectId);
                    if (port != null)
                    {
                        ports.add(port);
                    }
                }
            }
            if (resp.isLastSegment())
            {
                return;
            }
            methodId = Constants.STATIC_MID_GET_NEXT_OBJECTS;
        }
    }

    private SelPort createPort(int classId, int objectId)
    {
        switch (classId)
        {
            case Constants.Classes.AUDIO:
                return new Audio(this, objectId);
            case Constants.Classes.DIGITAL_INPUT:
                return new DigitalInput(this, objectId);
            case Constants.Classes.DIGITAL_OUTPUT:
                return new DigitalOutput(this, objectId);
            case Constants.Classes.DISPLAY:
                return new Display(this, objectId);
            case Constants.Classes.EEPROM:
                return new EepromProxy(this, objectId);
            case Constants.Classes.FAN:
                return new Fan(this, objectId);
            case Constants.Classes.SHUTTER:
                return new Shutter(this, objectId);
            case Constants.Classes.SYSTEM:
                return new SystemPower(this, objectId);
            case Constants.Classes.ALARM:
                return new AlarmBox(this, objectId);
            case Constants.Classes.EXCEPTION:
                return new ExceptionPort(this, objectId);
            case Constants.Classes.ANALOG_INPUT:
                return new AnalogInput(this, objectId);
            case Constants.Classes.BOARD_INTERFACE:
                return new BoardInterface(this, objectId);
            case Constants.Classes.TRANSPORT_INTERFACE:
                return new SheetTransport(this, objectId);
            case Constants.Classes.KEY_ACCESS:
                return new KeyAccess(this, objectId);
            case Constants.Classes.COIN_TRANSPORT_INTERFACE:
                return new CoinTransport(this, objectId);
            case Constants.Classes.MLC32:
                return new Mlc32(this, objectId);
            default:
                logger.fine(deviceName + ": no port for class " + classId + ", object " + objectId);
                return null;
        }
    }

    private SelPort findPort(int classId, int objectId)
    {
        for (SelPort port : ports)
        {
            if (port.classId == classId && port.objectId == objectId)
            {
                return port;
            }
        }
        return null;
    }

    // ----------------------------- messages -------------------------------------

    /**
     * Sends the request and waits for the response with the same sequence number.
     * 
     * @throws JddIoException if the board is not connected, gives no response in time or answers
     *             with an error status
     */
    public ResponseMessage invoke(Request req) throws JddIoException
    {
        synchronized (invokeLock)
        {
            final OutputStream out = deviceAccess.getDefaultOutputStream();
            if (out == null)
            {
                throw new JddIoException(deviceName + ": no request channel", logger);
            }
            final byte seq;
            synchronized (responseLock)
            {
                seq = (byte) ++sequenceNumber;
                pendingSequenceNumber = seq;
                pendingResponse = null;
                waitingForResponse = true;
            }
            // registered before sending: the response may arrive before send returns
            req.send(out, seq);
            final ResponseMessage resp;
            synchronized (responseLock)
            {
                final long end = System.currentTimeMillis() + RESPONSE_TIMEOUT;
                long left = RESPONSE_TIMEOUT;
                while (waitingForResponse && pendingResponse == null && left > 0)
                {
                    try
                    {
                        responseLock.wait(left);
                    }
                    catch (InterruptedException ie)
                    {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    left = end - System.currentTimeMillis();
                }
                resp = pendingResponse;
                waitingForResponse = false;
                pendingResponse = null;
            }
            if (resp == null)
            {
                throw new JddIoException(deviceName + ": no response to request " + (seq & 0xFF), logger);
            }
            resp.checkResponseStatus();
            return resp;
        }
    }

    private void cancelPendingRequest()
    {
        synchronized (responseLock)
        {
            waitingForResponse = false;
            responseLock.notifyAll();
        }
    }

    /** Called by the reader thread for each response. */
    void processResponse(ResponseMessage resp)
    {
        synchronized (responseLock)
        {
            if (waitingForResponse && resp.getSequenceNumber() == pendingSequenceNumber)
            {
                pendingResponse = resp;
                responseLock.notifyAll();
                return;
            }
        }
        logger.fine(deviceName + ": response without request ignored, sequence number " + (resp.getSequenceNumber() & 0xFF));
    }

    /** Called by the reader thread for each event: hands it to the port it belongs to. */
    void processEvent(EventMessage evt)
    {
        final SelPort port = findPort(evt.getClassId() & 0xFF, evt.getObjectId());
        if (port == null)
        {
            logger.fine(deviceName + ": event for unknown object " + (evt.getClassId() & 0xFF) + "/" + evt.getObjectId() + " ignored");
            return;
        }
        try
        {
            port.processEventMessage(evt);
        }
        catch (JddIoException ex)
        {
            logger.log(Level.WARNING, deviceName + ": event of " + port + " failed", ex);
        }
    }

    void registerPortForEvents(SelPort port)
    {
        eventThread.registerPortForEvents(port);
    }

    /** Sends a 4-byte CCB command as class request. */
    public void sendVendorRequest(byte[] cmd) throws JddIoException
    {
        deviceAccess.sendCcbRequest(cmd);
    }

    /** Sends display data on the secondary output (endpoint 3). */
    public void sendDisplayData(byte[] frame) throws JddIoException
    {
        final OutputStream out = deviceAccess.getSecondaryOutputStream();
        if (out == null)
        {
            throw new JddIoException(deviceName + ": no display data channel", logger);
        }
        try
        {
            out.write(frame);
            out.flush();
        }
        catch (IOException ioe)
        {
            throw new JddIoException(ioe, deviceName + ": cannot send display data", logger);
        }
    }

    // ----------------------------- ports -------------------------------------

    private List<ISelPort> filterPorts(Predicate<SelPort> filter)
    {
        final List<ISelPort> result = new ArrayList<ISelPort>();
        for (SelPort port : ports)
        {
            if (filter.test(port))
            {
                result.add(port);
            }
        }
        return result;
    }

    public List<ISelPort> getPorts()
    {
        return filterPorts(port -> true);
    }

    public List<ISelPort> getPorts(ESelPortClass portClass)
    {
        return filterPorts(port -> port.getPortClass() == portClass);
    }

    public List<ISelPort> getPorts(ESelPortType portType)
    {
        return filterPorts(port -> port.getPortType() == portType);
    }

    public List<ISelPort> getPorts(String logicalPortName)
    {
        return filterPorts(port -> logicalPortName.equals(port.getLogicalPortName()));
    }

    public List<ISelPort> getPorts(String subSelName, ESelPortType portType)
    {
        return filterPorts(port -> deviceName.equals(subSelName) && port.getPortType() == portType);
    }

    public List<ISelPort> getPorts(ESelType selType, int devNo, ESelPortType portType)
    {
        return filterPorts(port -> getSelType() == selType && getDeviceNumber() == devNo && port.getPortType() == portType);
    }

    private <T> void appendPorts(List<T> list, Class<T> type)
    {
        for (SelPort port : ports)
        {
            if (type.isInstance(port))
            {
                list.add(type.cast(port));
            }
        }
    }

    public void appendDigitalInputs(List<IDigitalInput> list)
    {
        appendPorts(list, IDigitalInput.class);
    }

    public void appendDigitalOutputs(List<IDigitalOutput> list)
    {
        appendPorts(list, IDigitalOutput.class);
    }

    public void appendShutterPorts(List<IShutter> list)
    {
        appendPorts(list, IShutter.class);
    }

    public void appendDisplays(List<IDisplay> list)
    {
        appendPorts(list, IDisplay.class);
    }

    public void appendFans(List<IFan> list)
    {
        appendPorts(list, IFan.class);
    }

    public void appendAlarmPorts(List<IAlarmBox> list)
    {
        appendPorts(list, IAlarmBox.class);
    }

    public void appendAudioPorts(List<IAudio> list)
    {
        appendPorts(list, IAudio.class);
    }

    public void appendSystemPorts(List<ISystem> list)
    {
        appendPorts(list, ISystem.class);
    }

    public void appendConnectionBoxes(List<IConnectionBox> list)
    {
        appendPorts(list, IConnectionBox.class);
    }

    /** @return the board's EEPROM port, or null */
    public ISelBoard getBoard()
    {
        final List<ISelBoard> boards = new ArrayList<ISelBoard>();
        appendPorts(boards, ISelBoard.class);
        return boards.isEmpty() ? null : boards.get(0);
    }

    /** @return the board interface port, or null */
    public IBoardInterface getBoardInterface()
    {
        final List<IBoardInterface> list = new ArrayList<IBoardInterface>();
        appendPorts(list, IBoardInterface.class);
        return list.isEmpty() ? null : list.get(0);
    }

    /** @return the exceptions that are set now, one per exception port */
    public List<ExceptionStatus> getExceptionList()
    {
        synchronized (exceptionList)
        {
            return new ArrayList<ExceptionStatus>(exceptionList);
        }
    }

    /** Replaces the entry of the status's port; a cleared exception leaves the list. */
    public void addToExceptionList(ExceptionStatus status)
    {
        synchronized (exceptionList)
        {
            exceptionList.removeIf(s -> s.getPhysicalPortName().equals(status.getPhysicalPortName()));
            if (status.isExceptionSet())
            {
                exceptionList.add(status);
            }
        }
    }

    // ----------------------------- configuration -------------------------------------

    public String getDeviceConfigKey()
    {
        return deviceDescriptor.getLogicalId();
    }

    /**
     * Reads default logical port names from a properties file: a key names a port by its physical
     * name, its value is the logical name that the port gets.
     * 
     * @throws JddConfigurationException if the file can't be read or a port refuses the name
     */
    public void setDefaultConfig(String propertyFile) throws JddConfigurationException
    {
        final Properties props = new Properties();
        try (InputStream in = new FileInputStream(propertyFile))
        {
            props.load(in);
            for (SelPort port : ports)
            {
                final String name = props.getProperty(port.getPhysicalPortName());
                if (name != null)
                {
                    port.setLogicalPortName(name);
                }
            }
        }
        catch (IOException | IllegalArgumentException ex)
        {
            throw new JddConfigurationException("cannot apply " + propertyFile + " to " + deviceName, ex, logger);
        }
    }

    public void createModseg(String modIdDescriptor)
    {
        modSeg = new ModSeg(modIdDescriptor);
    }

    /** @return the board's firmware module id (string descriptor 0x82) */
    public ModSeg getModSegId()
    {
        return modSeg;
    }

    // ----------------------------- accessors -------------------------------------

    public DeviceStatus getDeviceStatus()
    {
        return deviceStatus;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public ESelType getSelType()
    {
        return deviceDescriptor.getSelType();
    }

    public SelDeviceDescriptor getDeviceDescriptor()
    {
        return deviceDescriptor;
    }

    public int getDeviceNumber()
    {
        return deviceDescriptor.getDeviceNumber();
    }

    public String getLogOrigin()
    {
        return logOrigin;
    }

    public SelConfig getSelConfig()
    {
        return selConfig;
    }

    public SelWrapper getSelV5Wrapper()
    {
        return wrapper;
    }
}
