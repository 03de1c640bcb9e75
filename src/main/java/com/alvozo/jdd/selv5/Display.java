/*
 * Drives a 128x64 monochrome display of a SubSel device. Callers draw into the image from
 * getBitmap, and loadBitmap packs it into a framed byte array that is sent with sendDisplayData.
 * Flow control rests on currentFrameStatus, guarded by imgSyncObj: events 7 and 8 from the device
 * update it, and loadBitmap waits for the free state and then marks the buffer full before it
 * sends, so each frame waits up to 5 s for the device to free the buffer. A disconnect resets the
 * state and wakes any waiters. Contrast, clear, reset and on/off are single requests through
 * subSel.invoke.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.DbgOut;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.interfaces.IDisplay;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.util.logging.Level;

public class Display extends SelPort implements IDisplay {

    /**
     * A 1-bit image: TYPE_BYTE_BINARY packs 8 pixels per byte, 16 bytes per row, 1024 bytes in
     * total.
     */
    private final BufferedImage bi;
    private final Graphics2D g2D;
    /**
     * Holds 50 until initializeStatus reads the device value.
     */
    private volatile int currentContrast = 50;
    /**
     * Holds one of the IMG_ constants; it is read and written only inside imgSyncObj blocks.
     */
    private int currentFrameStatus = 0;
    /**
     * A byte that wraps: after 127 the next frame carries -128, sent as 0x80; resetDisplay sets it
     * back to 0.
     */
    private byte imageNumber = 0;
    private final Object imgSyncObj = new Object();
    
    private static final int IMG_FREE = 0;
    private static final int IMG_FULL = 2;
    private static final int IMG_TRANSMITTED = 1;
    /**
     * Total wait in milliseconds for a free image buffer.
     */
    private static final int TIMEOUT_IMG_BUFFER = 5000;

    public Display(final SubSel subSel, final int objectId) {

        super(subSel, 4, objectId, ESelPortClass.DISPLAY);

        logger.log(Level.FINEST, "Display(" + subSel.getDeviceName() + "," + objectId + ") -->");

        // Only object id 1 receives a logical name here; other ids keep whatever the superclass
        // set.
        if (objectId == 1) {
            logicalPortName = "POS_DISPLAY";
        }
        selPortType = ESelPortType.INTERNAL;

        bi = new BufferedImage(128, 64, BufferedImage.TYPE_BYTE_BINARY);
        if (bi != null) {
            g2D = bi.createGraphics();
        } else {
            g2D = null;
            logger.log(Level.SEVERE, "Display " + objectId + " : Could not create Graphics2D object!!");
        }
        logger.log(Level.FINEST, "Display(" + subSel.getDeviceName() + "," + objectId + "): bi=" + bi + ", g2D=" + g2D + "<--");
    }

    @Override
    protected void initializeStatus() throws JddIoException {

        // Reads the contrast (method 2) first, then clears the local image and resets the device.
        getContrastInternal();
        resetDisplay();
        logger.finest(toString() + ": initialized.");
    }

    @Override
    protected void processEventMessage(final EventMessage event) throws JddIoException {

        switch (event.getMethodId()) {

            // Transmitted is not the free state, so a thread in waitImageBufferFree keeps waiting
            // until event 8 reports the buffer free.
            case 7:
                synchronized (imgSyncObj) {
                    currentFrameStatus = IMG_TRANSMITTED;
                }
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest(toString() + ": Image transmitted at " + event.getEventTime());
                }
                break;

            case 8:
                final boolean bufferFull = event.readBoolean();
                synchronized (imgSyncObj) {
                    // Only the free case wakes waiters; a full report just records the state.
                    if (bufferFull) {
                        currentFrameStatus = IMG_FULL;
                    } else {
                        currentFrameStatus = IMG_FREE;
                        imgSyncObj.notifyAll();
                    }
                }
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest(toString() + ": Image buffer state set at " + event.getEventTime() + " to " + bufferFull);
                }
                break;

            default:
                logger.warning(toString() + ": unknown display event ignored. id = " + event.getMethodId());
                break;
        }
    }

    public void setEventStatus(final boolean enable) throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setEventStatus(" + enable + ") entry.");
        }
        final Request req = createRequest((byte) 0);
        req.writeBoolean(enable);
        subSel.invoke(req);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setEventStatus() exit.");
        }
    }

    public BufferedImage getBitmap() {

        return bi;
    }

    @Override
    protected void setConnectionState(final boolean connected) {

        super.setConnectionState(connected);
        // On disconnect the buffer is forced free and waiters are woken, so loadBitmap stops
        // waiting at once and then fails its connection check instead of waiting the full 5 s.
        if (!connected) {
            synchronized (imgSyncObj) {
                currentFrameStatus = IMG_FREE;
                imgSyncObj.notifyAll();
            }
        }
    }

    /**
     * Waits until the device reports the buffer free or 5000 ms pass in total. The remaining time
     * is recomputed after each wake-up, so early wake-ups do not extend the deadline. An interrupt
     * ends the wait and the flag is restored. With markFull the buffer is marked full even
     * after a timeout, so the next frame waits for the device again.
     */
    private boolean waitImageBufferFree(final boolean markFull) {

        boolean success;
        synchronized (imgSyncObj) {
            try {
                long limit = System.currentTimeMillis() + TIMEOUT_IMG_BUFFER;
                long wtime = TIMEOUT_IMG_BUFFER;
                while (currentFrameStatus != IMG_FREE && wtime > 0) {
                    imgSyncObj.wait(wtime);
                    wtime = limit - System.currentTimeMillis();
                }
            } catch (InterruptedException ie) {
                logger.fine(toString() + ": unexpected interrupt while waiting on free image buffer.");
                Thread.currentThread().interrupt();
            }
            success = (currentFrameStatus == IMG_FREE);
            // While disconnected the state is left free, matching what setConnectionState set.
            if (markFull && isConnected()) {
                currentFrameStatus = IMG_FULL;
            }
        }
        return success;
    }

    public void loadBitmap() throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": loadBitmap() entry.");
        }
        // getData returns a copy of the raster, so drawing during the send does not change the
        // frame.
        final Raster rast = bi.getData();
        final DataBuffer dataBuff = rast.getDataBuffer();
        final int dataSize = dataBuff.getSize();

        final byte[] dataBuffer = new byte[dataSize];
        // getElem returns each packed byte as an int; the cast restores the raw 8 bits.
        for (int i = 0; i < dataSize; i++) {
            dataBuffer[i] = (byte) dataBuff.getElem(i);

        }

        final String endPoint = subSel.getDeviceDescriptor().getDeviceAddress();

        // frame header: "SOF", image number, "SOF"
        byte[] dataBufferFrame = new byte[7 + dataBuffer.length];
        dataBufferFrame[0] = 'S';
        dataBufferFrame[1] = 'O';
        dataBufferFrame[2] = 'F';
        dataBufferFrame[4] = 'S';
        dataBufferFrame[5] = 'O';
        dataBufferFrame[6] = 'F';

        // Post-increment: the first frame after a reset carries image number 0.
        dataBufferFrame[3] = imageNumber++;
        // Endpoints whose address starts with usb get the column layout from convertBitMap; others
        // receive the row-wise bytes unchanged.
        if (endPoint.startsWith("usb")) {
            byte[] dataBufferConv = convertBitMap(dataBuffer, 128, 64);
            System.arraycopy(dataBufferConv, 0, dataBufferFrame, 7, dataBufferConv.length);
        } else {

            System.arraycopy(dataBuffer, 0, dataBufferFrame, 7, dataBuffer.length);
        }

        boolean fTestFlg = false;
        if (fTestFlg) {
            int num = 1;
            int i;
            for (i = 64; i < dataBufferFrame.length; i += (64)) {

                dataBufferFrame[i] = (byte) num;
                num++;
            }
        }
        DbgOut.println(">>Display: wait for free imagebuffer");
        // A timeout is only logged and the frame is sent anyway; with markFull the buffer has
        // already been marked full, so the next frame waits for the device again.
        if (!waitImageBufferFree(true)) {
            int no = dataBufferFrame[3] & 0xff;
            logger.warning(toString() + ": timeout for image buffer exceeded (" + no + ")! Write anyway...");
        }
        DbgOut.println("<<Display: woke up");
        // A disconnect during the wait surfaces here as an exception rather than a send.
        if (!isConnected()) {
            throw new JddIoException("display port disconnected", logger);
        }

        subSel.sendDisplayData(dataBufferFrame);
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": loadBitmap() exit.");
        }
    }

    public void setContrast(final int contrast) throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setContrast(" + contrast + ") entry.");
        }
        final Request req = createRequest((byte) 5);
        // Only the low 8 bits are sent, so 300 goes out as 44, and the cache stores the same 44.
        req.writeUChar((byte) contrast);

        subSel.invoke(req);
        currentContrast = contrast & 0xff;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setContrast() exit.");
        }
    }

    public int getContrast() throws JddIoException {

        // Returns the cached value without asking the device.
        return currentContrast;
    }

    private int getContrastInternal() throws JddIoException {

        final Request req = createRequest((byte) 2);

        final ResponseMessage resp = subSel.invoke(req);

        currentContrast = resp.readUChar();
        return currentContrast;
    }

    public void clearDisplay() throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": clearDisplay() entry.");
        }

        // Waits without marking the buffer full and ignores a timeout, then clears the local image
        // and sends method 1.
        waitImageBufferFree(false);
        clearBitmap();
        subSel.invoke(createRequest((byte) 1));
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": clearDisplay() exit.");
        }
    }

    public void clearBitmap() {

        g2D.clearRect(0, 0, bi.getWidth(), bi.getHeight());
    }

    public void resetDisplay() throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": resetDisplay() entry.");
        }
        clearBitmap();
        subSel.invoke(createRequest((byte) 6));

        // Frame numbering restarts at 0 after the device reset.
        imageNumber = 0;

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": resetDisplay() exit.");
        }
    }

    public void on() throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": on() entry.");
        }

        // Method 4 switches the display on; off uses method 3.
        subSel.invoke(createRequest((byte) 4));
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": on() exit.");
        }
    }

    public void off() throws JddIoException {

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": off() entry.");
        }

        subSel.invoke(createRequest((byte) 3));
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": off() exit.");
        }
    }


    // rearranges the row-wise bitmap into pages of column bytes for USB displays
    private byte[] convertBitMap(byte[] bmSource, int width, int height) {

        // The new array starts zeroed, so the bits can simply be OR-ed in.
        byte[] bmDest = new byte[bmSource.length];

        // The index arithmetic below fixes 8 pages, 16 bytes per row and 128 bytes per page, so it
        // only fits a 128x64 image.
        int bHoriz = width / 8;
        int bVert = height / 8;

        for (int page = 0; page < 8; page++) {
            for (int pageLine = 0; pageLine < bVert; pageLine++) {
                for (int yByte = 0; yByte < bHoriz; yByte++) {

                    // Source row page*8+pageLine, byte yByte; the pixel at x=10, y=19 is in page
                    // 2, pageLine 3, byte 2*128+3*16+1 = 305, under mask 0x20.
                    int bSrc = page * 128 + pageLine * 16 + yByte;
                    int yBit = 128;
                    int ySrc = 0;
                    while (yBit > 0) {

                        // Column x = yByte*8+ySrc within the page, so that pixel lands in byte
                        // 2*128+8+2 = 266.
                        int bDest = page * 128 + yByte * 8 + ySrc;

                        byte bbSrc = (byte) (bmSource[bSrc] & (byte) yBit);
                        // The row within the page selects the bit: pageLine 3 sets 0x08, so each
                        // destination byte holds 8 vertically stacked pixels.
                        byte bbDest = (byte) ((bbSrc == 0) ? 0x00 : (0x01 << pageLine));

                        bmDest[bDest] |= bbDest;

                        yBit >>= 1;
                        ySrc++;
                    }

                }
            }

        }
        return bmDest;
    }
}
