/*
 * Writes data to a USB pipe synchronously in chunks of at most bufferSize bytes. After each chunk
 * it waits up to ten seconds for the WriteCompleteListener to report the pipe's write queue as
 * empty. Any other reported event, a timeout or a buffer shortage ends the call with an
 * EOFException. Any other UsbException also marks the stream as failed, so every later write is
 * refused. For pipes other than INTERRUPT, a length that is a multiple of the maximum packet size
 * is followed by a zero-length packet. close stops and closes the pipe once, while resetPipe and
 * enableErrorSimulation support recovery and testing.
 */
package com.alvozo.jdd.usb.implementations.usbio;

import com.alvozo.jdd.dfux.DfuxUtil;
import com.alvozo.jdd.usb.AUSBOutputStream;
import com.alvozo.jdd.usb.USBFactory;
import com.alvozo.jdd.usb.descriptors.USBEndpointDescriptor;
import com.alvozo.jdd.usb.enums.EUSBPipeType;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.UsbNoMoreBufferException;
import com.alvozo.usbio.UsbPipe;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class USBOutputStream extends AUSBOutputStream
{
    private final Logger logger;
    private final UsbPipe sendPipe;
    private final String logicalName;
    private final USBEndpointDescriptor endpointDescriptor;
    /**
     * Numbers write calls so that all log lines of one call share the same [n] tag; countSyncher
     * makes increment and read one step, so concurrent calls get distinct numbers.
     */
    private int counter;
    private final Object countSyncher;
    private boolean closed;
    /**
     * Set when a UsbException ends a write. Nothing in this class clears it, resetPipe included,
     * so every later write throws EOFException before touching the pipe.
     */
    private boolean errorOccurred;
    private final int bufferSize;
    /**
     * Reused by write(int) to avoid allocating an array per byte.
     */
    private final byte[] singleByteWriteBuffer = new byte[1];
    private final WriteCompleteListener writeCompleteListener;
    /**
     * Milliseconds to wait for the listener after each chunk and after the zero-length packet.
     */
    private static final int WRITE_TIMEOUT = 10 * 1000;
    /**
     * volatile because enableErrorSimulation may run on another thread than the writer; the next
     * chunk written consumes the flag.
     */
    private volatile boolean simulateError;
    private static final int STOP_TRANSFER_TIMEOUT = 1 * 1000;
    
    USBOutputStream(UsbPipe sendPipe, WriteCompleteListener writeCompleteListener, String logOrigin,  String logOriginExtension, String logicalName, int bufferSize, USBEndpointDescriptor endpointDescriptor)
    {
        this.sendPipe = sendPipe;
        this.writeCompleteListener = writeCompleteListener;
        this.logicalName = logicalName;
        this.bufferSize = bufferSize;
        this.endpointDescriptor = endpointDescriptor;
        counter = 0;
        countSyncher = new Object();
        closed = false;
        errorOccurred = false;
        simulateError = false;
        // The endpoint address byte is masked with 0xFF so that a negative byte becomes 0 to 255
        // before hex conversion, giving each endpoint its own logger name.
        logger = Logger.getLogger("com.alvozo.jdd."+logOrigin+".usb."+logOriginExtension+"."+USBJavaNativeImplementation.LOGGER_POSTFIX_2+".USBOutputStream."+DfuxUtil.toHexString((int)(0xFF & this.endpointDescriptor.getEndpointAddress())));
    }
    
    @Override
    public void write(byte[] data, int offset, int length) throws IOException
    {
        final int localCounter;
        synchronized (countSyncher)
        {
            counter++;
            localCounter = counter;
        }
        logger.log(USBFactory.LOGGER_USB_API, logicalName+" ["+localCounter+"]:");
        if (logger.isLoggable(Level.FINEST))
        {
            logger.log(Level.FINEST, logMessage(data, offset, length, logicalName, localCounter));
        }
        else
        {
            // Do not log.
        }
        if (errorOccurred)
        {
            logger.log(Level.SEVERE, "Aftereffect of an already logged error: USB write for "+logicalName+" ["+localCounter+"] not executed.");
            throw new EOFException("USB write not executed.");
        }
        else
        {
            // Write the provided data.
        }
        // For a power-of-two max packet size the mask tests divisibility. With 64, a length of 128
        // gives 128 & 63 = 0, so a zero-length packet ends the transfer, while 100 & 63 = 36 needs
        // none. A length of 0 also gives 0, so an empty write sends only that packet.
        final boolean needNullPacket = (endpointDescriptor.getPipeType() != EUSBPipeType.INTERRUPT) && ((length & (endpointDescriptor.getMaxPacketSize() - 1)) == 0);
        try
        {
            int offsetTemp = offset;
            while (offsetTemp < offset + length)
            {
                // Caps the remaining bytes at bufferSize. For example, 10000 bytes with bufferSize
                // 4096 go out as 4096, 4096 and 1808, if the pipe accepts each chunk in full.
                int toWriteInThisRound = length - (offsetTemp - offset);
                if (toWriteInThisRound > bufferSize)
                {
                    toWriteInThisRound = bufferSize;
                }
                else
                {
                    // Write the remaining data.
                }
                try
                {
                    // Holding the listener's monitor across reset, write and wait means pipeEvent,
                    // which needs the same monitor to store an event, can only record one while
                    // this thread is inside wait. So the notification cannot be missed, and
                    // resetEvent has discarded the previous event.
                    synchronized (writeCompleteListener)
                    {
                        writeCompleteListener.resetEvent();
                        // One-shot simulation: the flag is cleared, the thread pauses five seconds
                        // and a UsbException subclass is thrown. The outer handler turns it into
                        // errorOccurred and an EOFException, just like a real pipe failure.
                        if ( simulateError )
                        {
                            simulateError = false;
                            try
                            {
                                Thread.sleep(5000);
                            }
                            catch (InterruptedException e)
                            {
                            }
                            final class SimulatedUsbException extends UsbException
                            {
                                /** Serial version UID. */
                                private static final long serialVersionUID = 1L;
                                
                                SimulatedUsbException( int errno, String message )
                                {
                                    super( errno, message );
                                }
                            }
                            throw new SimulatedUsbException( -536866804, "Simulated write timeout error occured!" );
                        }
                        // The pipe returns how many bytes it took; offsetTemp advances by that
                        // count rather than the requested size, so any rest is sent in the next
                        // round.
                        int writtenInThisRound = sendPipe.write(data, offsetTemp, toWriteInThisRound);
                        long currentTime = System.currentTimeMillis();
                        long endTime = currentTime + WRITE_TIMEOUT;
                        // wait may return early, so the deadline is checked against the clock
                        // after each return; an interrupt is swallowed and waiting resumes until
                        // an event or the deadline.
                        while (!writeCompleteListener.hasEventReceived() && (currentTime < endTime))
                        {
                            if (!writeCompleteListener.hasEventReceived())
                            {
                                try
                                {
                                    writeCompleteListener.wait(endTime - currentTime);
                                }
                                catch (InterruptedException e)
                                {
                                }
                            }
                            else
                            {
                                // Event received.
                            }
                            currentTime = System.currentTimeMillis();
                        }
                        if (writeCompleteListener.hasEventReceived())
                        {
                            // Only WRITE_QUEUE_EMPTY (0x10) counts the chunk as sent;
                            // WRITE_COMPLETE never arrives here because the listener does not
                            // store it.
                            int eventTpye = writeCompleteListener.getLastEvent().getType();
                            if (eventTpye == 0x10)
                            {
                                // WRITE_QUEUE_EMPTY can be ignored.
                                offsetTemp += writtenInThisRound;
                                continue;
                            }
                            // Any other stored event is named for the log, with an unknown type
                            // shown by its number, and the call fails.
                            String eventText = "";
                            switch (eventTpye)
                            {
                                case 0x01: 
                                    eventText = "READ_COMPLETE";
                                    break;
                                case 0x02: 
                                    eventText = "WRITE_COMPLETE";
                                    break;
                                case 0x04: 
                                    eventText = "ERROR";
                                    break;
                                case 0x08: 
                                    eventText = "TIMEOUT";
                                    break;
                                default:
                                    break;
                            }
                            if (eventText.equalsIgnoreCase("")) 
                            {
                                eventText = "UNKNOWN_EVENT_TYPE (" + eventTpye + ")";
                            }
                            else
                            {
                                // eventText already set
                            }
                            logger.log(Level.SEVERE, "Error during "+logicalName+" ["+localCounter+"] - USB event '"+eventText+"' received");
                            throw new EOFException("write error");
                        }
                        else
                        {
                            int milliSecondToSeconds = 1000;
                            // Reports the limit in seconds: 10000 / 1000 = 10.
                            logger.log(Level.SEVERE, "Timeout during "+logicalName+" ["+localCounter+"] - data not send after "+(WRITE_TIMEOUT / milliSecondToSeconds)+" seconds.");
                            throw new EOFException("write timeout");
                        }
                    }
                }
                catch (UsbNoMoreBufferException e)
                {
                    // Caught per chunk without setting errorOccurred, so the next write call is
                    // still attempted.
                    logger.log(Level.SEVERE, "We've got trouble sending data during "+logicalName, e);
                    throw new EOFException("write problem");
                }
            }
            if (needNullPacket)
            {
                try
                {
                    synchronized (writeCompleteListener)
                    {
                        writeCompleteListener.resetEvent();
                        // The zero-length packet uses the same reset, write and wait sequence;
                        // data only supplies a non-null array with length 0.
                        sendPipe.write(data, 0, 0);
                        long currentTime = System.currentTimeMillis();
                        long endTime = currentTime + WRITE_TIMEOUT;
                        while (!writeCompleteListener.hasEventReceived() && (currentTime < endTime))
                        {
                            if (!writeCompleteListener.hasEventReceived())
                            {
                                try
                                {
                                    writeCompleteListener.wait(endTime - currentTime);
                                }
                                catch (InterruptedException e)
                                {
                                }
                            }
                            else
                            {
                                // Event received.
                            }
                            currentTime = System.currentTimeMillis();
                        }
                        if (writeCompleteListener.hasEventReceived())
                        {
                            int eventTpye = writeCompleteListener.getLastEvent().getType();
                            // As for data chunks, only WRITE_QUEUE_EMPTY counts as success.
                            if (eventTpye != 0x10)
                            {
                                String eventText = "";
                                switch (eventTpye)
                                {
                                    case 0x01: 
                                        eventText = "READ_COMPLETE";
                                        break;
                                    case 0x02: 
                                        eventText = "WRITE_COMPLETE";
                                        break;
                                    case 0x04: 
                                        eventText = "ERROR";
                                        break;
                                    case 0x08: 
                                        eventText = "TIMEOUT";
                                        break;
                                    default:
                                        break;
                                }
                                if (eventText.equalsIgnoreCase("")) 
                                {
                                    eventText = "UNKNOWN_EVENT_TYPE (" + eventTpye + ")";
                                }
                                else
                                {
                                    // eventText already set
                                }
                                logger.log(Level.SEVERE, "Error during "+logicalName+" ["+localCounter+"] - USB event '"+eventText+"' received");
                                throw new EOFException("write error");
                            }
                            else
                            {
                                // WRITE_QUEUE_EMPTY can be ignored.
                            }
                        }
                        else
                        {
                            int milliSecondToSeconds = 1000;
                            logger.log(Level.SEVERE, "Timeout during "+logicalName+" ["+localCounter+"] - data not send after "+(WRITE_TIMEOUT / milliSecondToSeconds)+" seconds.");
                            throw new EOFException("write timeout");
                        }
                    }
                }
                catch (UsbNoMoreBufferException e)
                {
                    logger.log(Level.SEVERE, "We've got trouble sending data during "+logicalName, e);
                    throw new EOFException("write problem");
                }
            }
            else
            {
                // No zero-length packet needed.
            }
        }
        catch (UsbException e)
        {
            // Only this handler sets the sticky flag. Timeouts, error events and buffer shortages
            // throw EOFException directly and leave later writes possible. The UsbException is
            // kept as the cause.
            errorOccurred = true;
            logger.log(Level.SEVERE, "USB exception during "+logicalName+" ["+localCounter+"] ", e);
            EOFException ex = new EOFException(e.getMessage());
            ex.initCause(e);
            throw ex;
        }
        // Reached only after every chunk and any zero-length packet were confirmed.
        logger.log(USBFactory.LOGGER_USB_API, logicalName+" ["+localCounter+"] successful.");
    }
    
    @Override
    public void write(int b) throws IOException
    {
        // Sends only the low eight bits of b; for example, 0x1A5 becomes 0xA5.
        singleByteWriteBuffer[0] = (byte)(0xFF & b);
        write(singleByteWriteBuffer, 0, 1);
    }

    @Override
    public void close() throws IOException
    {
        // The closed flag turns repeated close calls into no-ops.
        if (!closed)
        {
            logger.log(USBFactory.LOGGER_USB_API, "Closing output stream for "+logicalName+".");
            closed = true;
            try
            {
                // Waits at most one second; a failure is only logged, so the pipe is closed
                // regardless.
                sendPipe.stopTransfer(STOP_TRANSFER_TIMEOUT);
            }
            catch (UsbException e)
            {
                logger.log(Level.SEVERE, "USB exception during close of output stream for "+logicalName, e);
            }
            sendPipe.close();
        }
        else
        {
            // Already closed. Nothing to do.
        }
    }

    @Override
    public void enableErrorSimulation()
    {
        simulateError = true;
    }
    
    @Override
	public void resetPipe() throws IOException
	{
		try
		{
			// A failure is rethrown as an IOException with the UsbException as its cause;
			// errorOccurred is left unchanged.
			sendPipe.resetPipe();
			logger.log(Level.FINE, "USB recovery (reset pipe) successful.");
		}
		catch (UsbException e)
		{
			logger.log(Level.WARNING, "USB recovery (reset pipe) failed with error " + e.getErrorString() + ".");
			IOException ex = new IOException(e.getMessage());
			ex.initCause(e);
			throw ex;
		}
	}
}
