package com.alvozo.jdd.selv5.transport;

import com.alvozo.jdd.exceptions.JddIoException;

import java.io.EOFException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  asynchronous event/receive thread.
 */
class AsyncSelHwReadThread extends Thread {
  private final Logger logger ;
  
  
  /**
   * a flag indicating, if the reader thread keeps running.
   */
  private volatile boolean running = true;

  
  /** a flag indicating, if the SELV5 receive is currently enabled. */
  private volatile boolean receiveEnabled = false;
 
  /** receive offset index. */
  private int receiveOffset = 0;

  /**
   * the parent SEL instance  
   */
  private final SubSel sel; 

  /**
   * the lower software layer.  
   */
  private final DeviceAccess usbAccess;

  /** USB related: is this a CCB device?. */
  private final boolean fCcbDevice;
  
  /** USB related: fixed input block size. */
  private final int iBufferSize;  

  
  AsyncSelHwReadThread(SubSel subSel, DeviceAccess usb, Logger logger) {
    super("SelReaderThread-"+subSel.getDeviceName());
    this.logger = logger;
    
    sel = subSel;
    usbAccess = usb;
    iBufferSize = usb.getInputPackageSize();
    fCcbDevice = usb.isCcbDevice();
  }
  
    
  /**
   * wait for the lower software layer packet receive connection to be enabled.
   * @return the <code>receiveEnabled</code> flag.
   */
  private synchronized boolean waitForConnection() {
      
    // Interrupts are swallowed. Only setReceiveEnabled(true) or shutdown() ends the wait, and both
    // notify.
    while (running && !receiveEnabled) {
      logger.fine("SelReaderThread waiting for connection "+sel.getDeviceName());
      try {
        wait();
      }
      catch (InterruptedException ignored) {
        // just ignore...
      }
      logger.fine("SelReaderThread-"+sel.getDeviceName()+": connection status is "+receiveEnabled);
    }
    return receiveEnabled;
  }
  
  
  /** USB related: CCB read method, harvests data up to a response or event message.  */
  private int readCcbData(byte[] buffer) {
    // CCB USB transport wrapper
     int numRead = 0;

     // CCB USB packet header
      buffer[0] = 0x03; // ccb API request wrapper
      buffer[1] = 0x00;
      buffer[2] = 0x63;
      buffer[3] = 0x01; // USB poll SELV5 event
      buffer[4] = 0x01; // payload length low byte
      buffer[5] = 0x08; // payload length high byte
      // CCB payload: wrapping the wrapped SELV5 packet
      buffer[6] = 0x00;
      buffer[7] = 0x00;
      buffer[8] = 0x00;
      buffer[9] = 0x00;
      buffer[10] = 0x00;

      buffer[11] = 0x08; // wrapped SELV5 payload length low byte
      buffer[12] = 0x00; // wrapped SELV5 payload length high byte

      // now read the actual payload
      try {
        // The payload lands after the 13-byte header. The buffer holds 2*iBufferSize+14 bytes, so
        // a full read fits.
        numRead = usbAccess.getInputStream().read(buffer, 13, iBufferSize);
        // prepare wrapper header...
        buffer[5] = (byte)(0x08+numRead); // recalculate the length low byte
        buffer[12] = (byte)numRead; // adapt wrapped response length
        // ... and total payload length
        numRead += 13;
      }
      catch (IOException ioe) {
        logger.log(Level.WARNING, "IOException from USB read for CCB", ioe);
      } 
      
      return numRead;
  }


  /**
   * catering method for SELV5 read packets.
   * @return <code>-1</code> on EOF (stream closed, device removed)
   */
  private int readSelv5Data(byte[] buffer, int offset) {
    int numRead = 0;
    try {
      // Reads append after any partial message left at the buffer head by parseReceiveData. An
      // IOException other than EOF returns 0, which run() counts toward the disconnect threshold.
      numRead = usbAccess.getInputStream().read(buffer, offset, iBufferSize);
    } catch (EOFException eofE) {
      numRead = -1;
      logger.log(Level.FINE, "EOFException from USB read for SELV5", eofE);
    } catch (IOException ioE) {
      logger.log(Level.SEVERE, "IOException from USB read for SELV5", ioE);
    }
    return numRead;
  }

  
  /**
   * parsing the partial read receive data into SELV5 elements.
   * @param buffer  the receive data buffer
   * @param length  the number of bytes in the buffer.
   *
   * @return the remaining number of bytes to be still parsed for subsequent reads.
   */
  private int parseReceiveData(byte[] buffer, int length) {
    int indx = 0;
    // Fewer than 7 bytes are never parsed; they stay for the next read.
    while (indx < buffer.length && length > 0 && length >= 7) {
      byte msgType = buffer[indx];
      // The total message size is the byte at offset 5 plus 5, so 0x10 there means a 21-byte
      // message.
      int msgSize = (buffer[indx + 5] & 0xff) + 5;

      // Type 0x82 is handled exactly like a response of type 2.
      if (msgType == (byte) 0x82) {
        // strip the high bit, treat as a response
        msgType &= ~0x80;
      }
      
      // An incomplete message stays in the buffer starting at indx.
      if (msgSize > length) {
        // the remaining message data not yet fully received,
        // so break out of the loop for a next read.
        break;
      }

      switch (msgType) {
        case 2: { // response
          ResponseMessage resp = new ResponseMessage(buffer, indx, msgSize, logger);

          sel.processResponse(resp);
          break;
        }
        case 3: { // event
          EventMessage evt = new EventMessage(buffer, indx, msgSize, logger);
          sel.processEvent(evt);
          break;
        }
        default: {
          // ignore...
          logger.warning("unknown/invalid SEL receive message ignored (type "+msgType+", size "+msgSize+")");
          length = 0;
          msgSize = 0;
          break;
        }
      }
      length -= msgSize;
      indx += msgSize;
    }
    // Leftover bytes move to the buffer head so the next read appends behind them. The return
    // value becomes receiveOffset.
    if (length > 0) {
      logger.warning("message split across read boundaries, bytes left: "+length); 
      // well, provide for the remaining data to be flushed to the head of the buffer...
      System.arraycopy(buffer, indx, buffer, 0, length);
    }
    return length;
  }
  
  
  public void run() {

    logger.fine("SelReaderThread-"+sel.getDeviceName()+" started.");

    // room for two input packages plus the CCB header
    final byte buffer[] = new byte[2*iBufferSize+14];
    int numRead;
    int errorCount = 0;
    
    while (running) {
      // Blocks while receive is disabled, including after setDisconnected(), until
      // setReceiveEnabled(true) or shutdown().
      waitForConnection();
      if (!running) {
        // shutdown request...
        break;
      }

      logger.finest("Waiting for SEL event or response");

      // fill receiveBuffer
      if (fCcbDevice) {
        numRead = readCcbData(buffer);
      }
      else {
        numRead = readSelv5Data(buffer, receiveOffset);
      }

      // process the filled receiveBuffer...
      if (numRead == -1) {
        // EOF on the stream
        setDisconnected();
        errorCount = 0;
        // and do a retry...
      }
      if (numRead == 0) {
        receiveOffset = 0; // drop remaining partial message data...
        // Three consecutive empty reads count as a lost connection. Any non-empty read resets the
        // counter.
        if (++errorCount >= 3) {
          setDisconnected();
          errorCount = 0;
          // and do a retry...
        } 
        continue;
      }
      else {
        errorCount = 0;
      }

      // The length passed in counts the bytes carried over from the previous parse plus this read.
      receiveOffset = parseReceiveData(buffer, receiveOffset+numRead);
      
      // CCB devices get a GET_STATUS request after each read
      if (fCcbDevice) {
        // send CCB GET_STATUS one time
        byte[] cmd = new byte[4];
        cmd[0] = 0x10; // CCB GET_STATUS request
        cmd[1] = 0x00; // no payload
        cmd[2] = 0x00;
        cmd[3] = 0x00;
        try {
          sel.sendVendorRequest(cmd);
        }
        catch (JddIoException e) {
          numRead = -1;
          logger.log(Level.WARNING, "CCB GET_STATUS request failed", e);
          setDisconnected();
          errorCount = 0;
        }
        
        // Paces CCB polling to at most one read cycle per 250 ms.
        mSleep(250);
      }
    }
    logger.fine("SelReaderThread-"+sel.getDeviceName()+" terminated.");
  }
  
 
  
  /** some management of status flags. */
  private void setDisconnected() {
      if (logger.isLoggable(Level.FINER)) {
              logger.finer("SelReaderThread-"+sel.getDeviceName()+" setDisconnected() entry.");
      }
      boolean mustDetach = false;
      
      // The flag is checked and cleared under the lock, so only one caller restarts the device.
      // restartDevice runs outside the lock, so shutdown() and setReceiveEnabled() are not blocked
      // by it.
      synchronized (this) {
        if (receiveEnabled) {
          receiveEnabled = false;
          mustDetach = true;
        }
      }
     
      if (mustDetach) {
        usbAccess.restartDevice();
      }
      
      if (logger.isLoggable(Level.FINER)) {
              logger.finer("SelReaderThread-"+sel.getDeviceName()+" setDisconnected() exit.");
      }
  }


  /**
   * shutdown the USB receive thread.
   */
  synchronized void shutdown() {
    try {
      running = false;
      receiveEnabled = false;
    }
    catch (Exception ex) {
      logger.log(Level.WARNING, "SelReaderThread-"+sel.getDeviceName()+" exception in shutdown().",ex);
      receiveEnabled = false; 
    }
    // Wakes a reader blocked in waitForConnection so it sees running is false and exits.
    notifyAll();
    if (logger.isLoggable(Level.FINE)) {
      logger.fine("SelReaderThread-"+sel.getDeviceName()+" shutdown() exit.");
    }
  }


  /**
   *  enable/disable receive handling.
   * @param enable  if <code>true</code> enable the receive and send capability of the thread
   */
  synchronized void setReceiveEnabled(boolean enable) {
    // Any partial message from before is discarded, so a new connection starts parsing at the
    // buffer head.
    receiveOffset = 0;
    receiveEnabled = enable;
    notifyAll();
  }

  
  private void mSleep(long time) {
    try { Thread.sleep(time); } catch (InterruptedException e) {}
  }
}
