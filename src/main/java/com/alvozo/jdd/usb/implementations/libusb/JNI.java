/*
 * Maps each physical USB device, keyed by its native device pointer, to one USBDevice per
 * interface (alternate setting 0) of its active configuration. It opens, claims, resets and runs
 * control, string-descriptor and bulk or interrupt transfers on that device through usb4java. init
 * creates the libusb context and starts a daemon thread that services libusb events in 250 ms
 * slices. Where libusb supports hot-plug, arrivals go to the registered listener and removals to
 * each USBDevice's disconnected(). Entries are built lazily by getConnectedDevices or a hot-plug
 * arrival, and every later call but close fails with "device gone" once its entry was removed.
 * init must come before every other call, and shutdown closes all handles and ends the context.
 */
package com.alvozo.jdd.usb.implementations.libusb;

import com.alvozo.jdd.usb.descriptors.USBDFUFunctionalDescriptor;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.usb4java.BufferUtils;
import org.usb4java.Context;
import org.usb4java.Device;
import org.usb4java.DeviceHandle;
import org.usb4java.DeviceList;
import org.usb4java.HotplugCallbackHandle;
import org.usb4java.LibUsb;
import org.usb4java.Version;

/**
 * The libusb layer's access to libusb, handing on to usb4java. A device handle, as the layer's
 * classes hold it, is the key of one physical device in the table below; one USBDevice per
 * interface of its active configuration is created once and handed out on every lookup. Hot-plug
 * arrivals go to the IConnectedListener given to init, removals to the devices' disconnected().
 */
final class JNI {

    private static final Logger LOGGER = Logger.getLogger("com.alvozo.jdd.static.usb." + USBImplementation.LOGGER_POSTFIX_2 + ".JNI");

    /** A transfer without timeout waits in slices of this length, so that it can be cancelled. */
    private static final long SLICE_MS = 250;

    /**
     * The only descriptor type getDescriptor serves; any other type is refused with a
     * JNIException.
     */
    private static final int STRING_DESCRIPTOR = 0x03;
    /**
     * Descriptor type byte that getDfuDescriptor looks for at offset 1 of each descriptor in an
     * interface's extra bytes.
     */
    private static final int DFU_FUNCTIONAL_DESCRIPTOR = 0x21;

    /**
     * Keyed by Device.getPointer(), the same long that callers pass as deviceHandle. It is read
     * and written only under the class lock, so a device seen again by enumeration or hot-plug
     * reuses its entry and its USBDevice objects.
     */
    private static final Map<Long, Entry> DEVICES = new HashMap<>();

    private static Context context;
    private static IConnectedListener listener;
    private static HotplugCallbackHandle hotplugHandle;
    private static Thread eventThread;
    /**
     * Volatile because the event thread reads it in its loop while shutdown clears it from another
     * thread; clearing it ends the loop after the current slice.
     */
    private static volatile boolean running;

    /** One physical device. */
    private static final class Entry {
        /**
         * Holds its own libusb reference, taken in entry(Device) and dropped on removal or
         * shutdown, so the device outlives the freed device list.
         */
        final Device device;
        final USBDevice[] interfaces;
        /**
         * Interface numbers claimed through open and guarded by the class lock; when close empties
         * the set, the handle is closed.
         */
        final Set<Integer> claimed = new HashSet<>();
        /**
         * Endpoint addresses, masked to 0-255, that have a pending cancel request; the set is
         * concurrent because cancelTransfer adds and transfer removes without holding the class
         * lock.
         */
        final Set<Integer> cancelled = ConcurrentHashMap.newKeySet();
        /**
         * Null until handle() opens the device, and null again after the last claimed interface is
         * closed; changed only under the class lock.
         */
        DeviceHandle handle;

        Entry(Device device, USBDevice[] interfaces) {
            this.device = device;
            this.interfaces = interfaces;
        }
    }

    private JNI() {
    }

    /**
     * Turns a negative libusb result into a JNIException named after the libusb error and passes a
     * result of zero or more through, so callers also use it for byte counts.
     */
    private static int check(int result, String what) throws JNIException {
        if (result < 0) {
            throw new JNIException(what + " failed: " + LibUsb.errorName(result));
        }
        return result;
    }

    static synchronized String init(IConnectedListener connectedListener, int logLevel, String logFile) throws JNIException {
        final Context newContext = new Context();
        check(LibUsb.init(newContext), "libusb init");
        // kept only once init succeeded
        context = newContext;
        LibUsb.setOption(context, LibUsb.OPTION_LOG_LEVEL, logLevel);
        listener = connectedListener;
        running = true;
        // handleEventsTimeout takes microseconds, so the 250 ms slice is passed as 250000; the
        // short wait lets the loop notice running turning false within about one slice.
        eventThread = new Thread(() -> {
            while (running) {
                LibUsb.handleEventsTimeout(context, SLICE_MS * 1000);
            }
        }, "libusb events");
        // Daemon, so this thread alone does not keep the JVM running.
        eventThread.setDaemon(true);
        eventThread.start();
        // Without hot-plug support, devices are found only through getConnectedDevices.
        // Registration uses no flags, so devices already attached are not reported as arrivals
        // here.
        if (LibUsb.hasCapability(LibUsb.CAP_HAS_HOTPLUG)) {
            hotplugHandle = new HotplugCallbackHandle();
            check(LibUsb.hotplugRegisterCallback(context,
                    LibUsb.HOTPLUG_EVENT_DEVICE_ARRIVED | LibUsb.HOTPLUG_EVENT_DEVICE_LEFT, LibUsb.HOTPLUG_NO_FLAGS,
                    LibUsb.HOTPLUG_MATCH_ANY, LibUsb.HOTPLUG_MATCH_ANY, LibUsb.HOTPLUG_MATCH_ANY,
                    (ctx, device, event, userData) -> {
                        // Runs on the event thread; returning 0 keeps the callback registered for
                        // later events.
                        hotplug(device, event == LibUsb.HOTPLUG_EVENT_DEVICE_ARRIVED);
                        return 0;
                    }, null, hotplugHandle), "hotplug registration");
        }
        final Version v = LibUsb.getVersion();
        return "libusb " + v.major() + "." + v.minor() + "." + v.micro() + "." + v.nano() + " (usb4java)";
    }

    static void shutdown() throws JNIException {
        // Cleared before taking the lock so the event thread starts winding down at once; a null
        // context means nothing is initialised and the method returns.
        running = false;
        synchronized (JNI.class) {
            if (context == null) {
                return;
            }
            // Deregistered first so no arrival can add entries while the table is torn down.
            if (hotplugHandle != null) {
                LibUsb.hotplugDeregisterCallback(context, hotplugHandle);
                hotplugHandle = null;
            }
        }
        try {
            // Joined outside the lock because a hot-plug callback on the event thread takes that
            // lock; holding it here would keep such a callback waiting until the join gave up
            // after 500 ms.
            eventThread.join(2 * SLICE_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (JNI.class) {
            // Every open handle is closed and every entry's reference released before LibUsb.exit
            // ends the context; the USBDevices get no disconnected() call here.
            for (Entry e : DEVICES.values()) {
                if (e.handle != null) {
                    LibUsb.close(e.handle);
                }
                LibUsb.unrefDevice(e.device);
            }
            DEVICES.clear();
            LibUsb.exit(context);
            context = null;
        }
    }

    /**
     * The table is changed under the lock, but the listener and disconnected() run after the lock
     * is released, so their work does not hold up other callers of this class.
     */
    private static void hotplug(Device device, boolean arrived) {
        final USBDevice[] devices;
        synchronized (JNI.class) {
            if (arrived) {
                devices = entry(device).interfaces;
            } else {
                // A device that entry() never saw has no entry, and its removal is ignored.
                final Entry e = DEVICES.remove(device.getPointer());
                if (e == null) {
                    return;
                }
                if (e.handle != null) {
                    LibUsb.close(e.handle);
                }
                LibUsb.unrefDevice(e.device);
                devices = e.interfaces;
            }
        }
        // An arrival of a device already in the table reports its existing USBDevice objects
        // again.
        if (arrived) {
            listener.deviceConnected(devices);
        } else {
            for (USBDevice d : devices) {
                d.disconnected();
            }
        }
    }

    /** The entry of a device, created with its USBDevices on first sight. */
    private static Entry entry(Device device) {
        // The native pointer serves as identity: a device found by enumeration and later by
        // hot-plug maps to the same entry while its libusb device stays referenced.
        final long key = device.getPointer();
        Entry e = DEVICES.get(key);
        if (e == null) {
            final org.usb4java.DeviceDescriptor dd = new org.usb4java.DeviceDescriptor();
            LibUsb.getDeviceDescriptor(device, dd);
            // usb4java returns the ids as signed shorts, so they are masked: a vendor id of 0x8000
            // arrives as -32768 and becomes 32768 again.
            final DeviceDescriptor devDescr = new DeviceDescriptor(dd.bcdUSB(), dd.bDeviceClass(), dd.bDeviceSubClass(),
                    dd.bDeviceProtocol(), dd.bMaxPacketSize0(), dd.idVendor() & 0xFFFF, dd.idProduct() & 0xFFFF,
                    dd.bcdDevice(), dd.iManufacturer(), dd.iProduct(), (short) (dd.iSerialNumber() & 0xFF),
                    dd.bNumConfigurations());
            final List<USBDevice> interfaces = new ArrayList<>();
            final org.usb4java.ConfigDescriptor cd = new org.usb4java.ConfigDescriptor();
            // If the active configuration cannot be read, the entry is still created but with no
            // USBDevices, so the device adds nothing to lists and reports an empty array on
            // arrival.
            if (LibUsb.getActiveConfigDescriptor(device, cd) == LibUsb.SUCCESS) {
                for (org.usb4java.Interface iface : cd.iface()) {
                    // Only alternate setting 0 of each interface is described.
                    final org.usb4java.InterfaceDescriptor id = iface.altsetting()[0];
                    final org.usb4java.EndpointDescriptor[] eps = id.endpoint();
                    final EndpointDescriptor[] endpoints = new EndpointDescriptor[eps.length];
                    for (int i = 0; i < eps.length; i++) {
                        // The address is masked so IN endpoints keep their direction bit as a
                        // positive int: 0x81 stays 129 instead of -127.
                        endpoints[i] = new EndpointDescriptor(eps[i].bEndpointAddress() & 0xFF, eps[i].bmAttributes(),
                                eps[i].wMaxPacketSize(), eps[i].bInterval(), eps[i].bRefresh(), eps[i].bSynchAddress());
                    }
                    interfaces.add(new USBDevice(new InterfaceDescriptor(id.bInterfaceNumber(), id.bAlternateSetting(),
                            id.bNumEndpoints(), id.bInterfaceClass(), id.bInterfaceSubClass(), id.bInterfaceProtocol(),
                            endpoints), devDescr, key));
                }
                // Freed only on this path, the one case in which libusb filled the descriptor.
                LibUsb.freeConfigDescriptor(cd);
            }
            // refDevice adds the reference the entry keeps; getConnectedDevices frees its list
            // with unref, which would otherwise release the device.
            e = new Entry(LibUsb.refDevice(device), interfaces.toArray(new USBDevice[0]));
            DEVICES.put(key, e);
        }
        return e;
    }

    private static synchronized Entry entry(long deviceHandle) throws JNIException {
        final Entry e = DEVICES.get(deviceHandle);
        if (e == null) {
            // The key is absent after a hot-plug removal or shutdown, or if the device was never
            // listed.
            throw new JNIException("device gone");
        }
        return e;
    }

    /** The entry's open handle; the device is opened on first use. */
    private static synchronized DeviceHandle handle(Entry e) throws JNIException {
        // Opened lazily under the lock, so concurrent first users of one device share a single
        // handle.
        if (e.handle == null) {
            final DeviceHandle h = new DeviceHandle();
            check(LibUsb.open(e.device, h), "open");
            // Lets claimInterface detach a kernel driver bound to the interface, where the
            // platform supports it, rather than fail because the interface is busy.
            LibUsb.setAutoDetachKernelDriver(h, true);
            e.handle = h;
        }
        return e.handle;
    }

    static USBDevice[] getConnectedDevices() throws JNIException {
        return getConnectedDevices(-1, -1);
    }

    /** The devices with this vendor and product id; -1 for both lists all. */
    static synchronized USBDevice[] getConnectedDevices(int vendorId, int productId) throws JNIException {
        // Every listed device is entered into the table, matched or not, so later lookups by key
        // succeed. A filter of (-1, -1) returns all interfaces; otherwise both ids must match.
        if (context == null) {
            throw new JNIException("libusb not initialised");
        }
        final DeviceList list = new DeviceList();
        check(LibUsb.getDeviceList(context, list), "device list");
        final List<USBDevice> result = new ArrayList<>();
        try {
            for (Device device : list) {
                for (USBDevice d : entry(device).interfaces) {
                    if ((vendorId == -1 && productId == -1) || (d.getVendorId() == vendorId && d.getProductId() == productId)) {
                        result.add(d);
                    }
                }
            }
        } finally {
            // true unreferences every listed device; entries keep the reference taken in
            // entry(Device).
            LibUsb.freeDeviceList(list, true);
        }
        return result.toArray(new USBDevice[0]);
    }

    static void open(long deviceHandle, byte interfaceNumber) throws JNIException {
        final Entry e = entry(deviceHandle);
        synchronized (JNI.class) {
            // Claiming and recording happen together under the lock, so close sees a consistent
            // claimed set; the interface is recorded only after libusb accepted the claim.
            check(LibUsb.claimInterface(handle(e), interfaceNumber), "claim interface");
            e.claimed.add((int) interfaceNumber);
        }
    }

    static synchronized void close(long deviceHandle, byte interfaceNumber) {
        final Entry e = DEVICES.get(deviceHandle);
        // A device that is gone or not open is ignored. The handle stays open while any interface
        // is claimed; releasing the last one closes it, and the next open reopens the device.
        if (e == null || e.handle == null) {
            return;
        }
        LibUsb.releaseInterface(e.handle, interfaceNumber);
        e.claimed.remove((int) interfaceNumber);
        if (e.claimed.isEmpty()) {
            LibUsb.close(e.handle);
            e.handle = null;
        }
    }

    static void reset(long deviceHandle) throws JNIException {
        // Opens the device first if no handle is open yet.
        check(LibUsb.resetDevice(handle(entry(deviceHandle))), "reset");
    }

    static void resetEp(long deviceHandle, int endpointAddress) throws JNIException {
        // Clears a halt on the endpoint, whose address is cut to its low byte.
        check(LibUsb.clearHalt(handle(entry(deviceHandle)), (byte) endpointAddress), "clear halt");
    }

    static int controlTransfer(long deviceHandle, byte bmRequestType, byte bRequest, short wValue, short wIndex,
            byte[] buffer, int length, int timeout) throws JNIException {
        // usb4java needs a native buffer. Bit 7 of bmRequestType set means device to host; for OUT
        // requests the caller's bytes are copied in and the position reset to 0 so libusb sends
        // from the start.
        final ByteBuffer data = BufferUtils.allocateByteBuffer(length);
        final boolean in = (bmRequestType & 0x80) != 0;
        if (!in) {
            data.put(buffer, 0, length);
            data.rewind();
        }
        final int n = check(LibUsb.controlTransfer(handle(entry(deviceHandle)), bmRequestType, bRequest, wValue, wIndex,
                data, timeout), "control transfer");
        // For IN requests only the n bytes actually received are copied back; the rest of the
        // caller's buffer keeps its old contents.
        if (in) {
            data.get(buffer, 0, n);
        }
        return n;
    }

    /** @return the raw string descriptor, with its two header bytes */
    static byte[] getDescriptor(short descriptorType, short index, long deviceHandle) throws JNIException {
        if (descriptorType != STRING_DESCRIPTOR) {
            throw new JNIException("descriptor type " + descriptorType + " not supported");
        }
        final ByteBuffer data = BufferUtils.allocateByteBuffer(255);
        // Index 0 is requested with language 0, which by the USB standard yields the table of
        // supported language ids; other indexes use the fixed language id 0x0409. A 255-byte
        // buffer covers the largest string descriptor, whose length fits in one byte.
        final int n = check(LibUsb.getStringDescriptor(handle(entry(deviceHandle)), (byte) index,
                (short) (index == 0 ? 0 : 0x0409), data), "string descriptor " + index);
        // The result holds exactly the n bytes libusb reported.
        final byte[] result = new byte[n];
        data.get(result);
        return result;
    }

    /** Looks for the DFU functional descriptor among the extra bytes of the interface. */
    static USBDFUFunctionalDescriptor getDfuDescriptor(byte interfaceNumber, long deviceHandle) throws JNIException {
        final org.usb4java.ConfigDescriptor cd = new org.usb4java.ConfigDescriptor();
        // Reads the active configuration afresh on each call and frees it in finally, also when
        // the descriptor is found and returned.
        check(LibUsb.getActiveConfigDescriptor(entry(deviceHandle).device, cd), "config descriptor");
        try {
            for (org.usb4java.Interface iface : cd.iface()) {
                final org.usb4java.InterfaceDescriptor id = iface.altsetting()[0];
                if (id.bInterfaceNumber() != interfaceNumber) {
                    continue;
                }
                final ByteBuffer extra = id.extra();
                // Walks the extra bytes as a chain of descriptors, each starting with its length,
                // and stops once fewer than 7 bytes remain, the size the reads below need. With a
                // 9-byte descriptor first, pos goes 0 then 9, and a 7-byte DFU descriptor there
                // needs an extraLength of at least 16.
                for (int pos = 0; pos + 7 <= id.extraLength(); pos += extra.get(pos) & 0xFF) {
                    if (extra.get(pos + 1) == DFU_FUNCTIONAL_DESCRIPTOR) {
                        // Detach timeout and transfer size are little-endian 16-bit fields at
                        // offsets 3-4 and 5-6: bytes 0x00, 0x10 give 0x1000, that is 4096.
                        final int detach = (extra.get(pos + 3) & 0xFF) | ((extra.get(pos + 4) & 0xFF) << 8);
                        final int transfer = (extra.get(pos + 5) & 0xFF) | ((extra.get(pos + 6) & 0xFF) << 8);
                        // The transfer size passed on is capped at
                        // USBDFUFunctionalDescriptor.MAX_TRANSFER_SIZE.
                        return new USBDFUFunctionalDescriptor(extra.get(pos), extra.get(pos + 1), extra.get(pos + 2), detach,
                                Math.min(transfer, USBDFUFunctionalDescriptor.MAX_TRANSFER_SIZE));
                    }
                    // A zero length would keep pos in place forever, so the walk ends there.
                    if ((extra.get(pos) & 0xFF) == 0) {
                        break;
                    }
                }
            }
        } finally {
            LibUsb.freeConfigDescriptor(cd);
        }
        throw new JNIException("no DFU functional descriptor on interface " + interfaceNumber);
    }

    static void cancelTransfer(int endpointAddress, long deviceHandle) throws JNIException {
        // Only flags the endpoint; a transfer waiting without timeout notices the flag when its
        // current 250 ms slice ends.
        entry(deviceHandle).cancelled.add(endpointAddress & 0xFF);
    }

    static int receiveBulkData(byte[] data, int offset, int length, int timeout, int endpointAddress, long deviceHandle) throws JNIException {
        // Direction comes from the endpoint address, not from the method, so the send and receive
        // variants differ only in bulk versus interrupt.
        return transfer(true, data, offset, length, timeout, endpointAddress, deviceHandle);
    }

    static int receiveInterruptData(byte[] data, int offset, int length, int timeout, int endpointAddress, long deviceHandle) throws JNIException {
        return transfer(false, data, offset, length, timeout, endpointAddress, deviceHandle);
    }

    static int sendBulkData(byte[] data, int offset, int length, int timeout, int endpointAddress, long deviceHandle) throws JNIException {
        return transfer(true, data, offset, length, timeout, endpointAddress, deviceHandle);
    }

    static int sendInterruptData(byte[] data, int offset, int length, int timeout, int endpointAddress, long deviceHandle) throws JNIException {
        return transfer(false, data, offset, length, timeout, endpointAddress, deviceHandle);
    }

    /**
     * One bulk or interrupt transfer; the direction is bit 7 of the endpoint address. A timeout of 0
     * waits until data comes or cancelTransfer is called for the endpoint.
     */
    private static int transfer(boolean bulk, byte[] data, int offset, int length, int timeout, int endpointAddress,
            long deviceHandle) throws JNIException {
        final Entry e = entry(deviceHandle);
        final DeviceHandle h = handle(e);
        final int ep = endpointAddress & 0xFF;
        final boolean in = (ep & 0x80) != 0;
        // Native buffer of length bytes; for OUT endpoints the caller's bytes from offset are
        // copied in and the buffer rewound.
        final ByteBuffer buffer = BufferUtils.allocateByteBuffer(length);
        if (!in) {
            buffer.put(data, offset, length);
            buffer.rewind();
        }
        final IntBuffer transferred = BufferUtils.allocateIntBuffer();
        // A cancel flag left from before this transfer is dropped, so only cancelTransfer calls
        // made during the wait count.
        e.cancelled.remove(ep);
        for (;;) {
            // With timeout 0, each call waits one slice; otherwise a single call waits the given
            // number of milliseconds.
            final long slice = (timeout == 0) ? SLICE_MS : timeout;
            final int r = bulk ? LibUsb.bulkTransfer(h, (byte) ep, buffer, transferred, slice)
                    : LibUsb.interruptTransfer(h, (byte) ep, buffer, transferred, slice);
            final int n = transferred.get(0);
            // Example: timeout 0 and a cancel at 600 ms. The slices ending at 250 and 500 ms find
            // no flag and repeat, and the one ending at 750 ms finds it and throws. A timeout with
            // some bytes moved falls through and returns them.
            if (r == LibUsb.ERROR_TIMEOUT && timeout == 0 && n == 0) {
                if (e.cancelled.remove(ep)) {
                    throw new JNIException("transfer on endpoint 0x" + Integer.toHexString(ep) + " cancelled");
                }
                continue;
            }
            // Errors throw only when nothing moved; a failure after a partial transfer returns the
            // partial count. With a nonzero timeout, a timeout with no data throws here.
            if (r < 0 && n == 0) {
                LOGGER.log(Level.FINE, "transfer on endpoint 0x" + Integer.toHexString(ep) + " failed: " + r);
                check(r, "transfer on endpoint 0x" + Integer.toHexString(ep));
            }
            if (in) {
                // Only the n received bytes are copied into data, starting at offset.
                buffer.get(data, offset, n);
            }
            return n;
        }
    }
}
