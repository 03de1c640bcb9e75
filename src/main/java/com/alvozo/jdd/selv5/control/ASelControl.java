/*
 * Base class for device controls that opens a SelWrapper device and lets callers wait until it is
 * usable. init registers a listener that tracks the device's common status under stateLock and
 * calls the subclass hooks setDeviceReady or setDeviceFailure when that status turns RUNNING or
 * HARDWARE_ERROR, waking any waiters. It then blocks in awaitDevice, which polls either the cPort
 * handle or that status. The outcome is kept in the volatile ready flag, which subclasses also set
 * from their hooks and isReady reads without locking.
 */
package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.cscw.AsyncOpenThread;
import com.alvozo.jdd.selv5.cscw.CscW32Handler;
import com.alvozo.jdd.selv5.data.EDeviceStatus;
import com.alvozo.jdd.selv5.interfaces.IDeviceChangedListener;
import com.alvozo.jdd.selv5.interfaces.ISelStatus;

import java.util.logging.Logger;

public abstract class ASelControl {
  
  /**
   * Fallback wait used by awaitDevice when it is given zero or a negative value other than -1.
   */
  private static final int DEFAULT_WAIT_TIME = 10; // Sekunden
  protected final Logger logger;
  protected final SelWrapper device;
  protected final ESelType[] selTypes;
  
  private final Object stateLock = new Object();
  
  private EDeviceStatus deviceStatus = EDeviceStatus.UNKNOWN;
  protected CscW32Handler cPort = null;
  protected volatile boolean ready = false;
  
  protected ASelControl(SelWrapper device, String logOrigin, 
      String objectName, ESelType[] types) {
    this.device = device;
    this.selTypes = types;
    // The logger name joins origin and object name, e.g. origin pos with object SelControl gives
    // com.alvozo.jdd.pos.selv5.SelControl.
    this.logger = Logger.getLogger("com.alvozo.jdd." + logOrigin 
        + ".selv5." + objectName);
  }
  
  public final boolean init(boolean waitForCompletion) {
    logger.fine("init(" + waitForCompletion + ") IN");

    if (cPort == null) {
      // The hooks run while stateLock is held, so a thread waiting in awaitDevice sees the hook's
      // effect on ready before it wakes.
      this.device.addDeviceChangedListener(new IDeviceChangedListener(){
        public void deviceStatusChanged(ISelStatus ds) {
          synchronized (stateLock) {
            // Only a change of the common status acts; repeated reports of the same status do not
            // call the hooks again.
            if (deviceStatus != ds.getCommonStatus()) {
              deviceStatus = ds.getCommonStatus(); 
              if (deviceStatus == EDeviceStatus.RUNNING) {
                setDeviceReady();
                stateLock.notifyAll();
              }
              else if (deviceStatus == EDeviceStatus.HARDWARE_ERROR) {
                setDeviceFailure();
                stateLock.notifyAll();
              }
            }
          }
        }});
      this.device.open();
    }
    
    if (cPort != null) {
      synchronized (cPort) {
        // With a port whose handle is still 0, a blocking init starts an asynchronous open; a
        // non-blocking init only waits.
        if (cPort.getHSiu() == 0 && waitForCompletion) {
          new AsyncOpenThread().execute();
        }
      }
    }

    boolean success = false;
    // -1 means up to 60 seconds; the non-blocking path still waits up to one second.
    if (waitForCompletion) {
      success = awaitDevice(-1);
    } else {
      success = awaitDevice(1);
    }
    logger.fine("init() OUT (awaitDevice=" + success + ")");
    return success;
  }
  
  public boolean awaitDevice(int waitTimeInSec) {
    logger.fine("awaitDevice(" + waitTimeInSec + ") IN");
    // Wait window: positive n gives n*1000 ms, -1 gives 60000 ms, anything else 10000 ms; e.g. 3
    // gives 3000 ms.
    long wtime = DEFAULT_WAIT_TIME * 1000;
    if (waitTimeInSec > 0) wtime = waitTimeInSec * 1000;
    if (waitTimeInSec == -1) wtime = 60000;
    
    boolean success = false;
    try {
      synchronized (stateLock) {
        long endWait = System.currentTimeMillis() + wtime;
        if (cPort != null) {
          while (cPort.getHSiu() == 0 && System.currentTimeMillis() < endWait) stateLock.wait(1000);
          success = cPort.getHSiu() != 0;
        }
        else {
          while (deviceStatus != EDeviceStatus.RUNNING && System.currentTimeMillis() < endWait) stateLock.wait(1000);
          // isDeviceReady is only reached when cPort is null, so its own call back into
          // awaitDevice cannot recurse here.
          success = (deviceStatus == EDeviceStatus.RUNNING && isDeviceReady());
        }
      }
    } catch (InterruptedException ie) {
      // The interrupt flag is restored and success stays false, which also clears ready below.
      Thread.currentThread().interrupt();
    }
    this.ready = success;
    logger.fine("awaitDevice() OUT (success=" + success + ")");
    return success;
  }
  
  protected abstract boolean setDeviceReady();
  
  protected abstract void setDeviceFailure();  
  
  protected boolean isDeviceReady() {
    // With a port, a control that is not yet ready gets one extra wait of up to one second before
    // answering.
    if (cPort != null && !ready) {
      awaitDevice(1);
    }
    return this.ready;
  }
  
  public boolean isReady() {
    return this.ready;
  }

  protected final void delay(int millis) {
    // Non-positive values return at once; an interrupt ends the sleep early.
    if (millis > 0) {
      try {
        Thread.sleep(millis);
      } catch (InterruptedException ie) {
      }
    }
  }
}
