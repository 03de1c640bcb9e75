/*
 * Runs a worker thread that delivers status-changed events for SelPort objects queued by other
 * threads. registerPortForEvents adds a port to a locked FIFO list and wakes the thread. run takes
 * ports one at a time and calls fireStatusChangedEvents outside the lock. shutdown clears running
 * and wakes the thread so it can exit.
 */
package com.alvozo.jdd.selv5.transport;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *  asynchronous event delivery thread.
 */
class AsyncEventThread extends Thread {
  /** listener for asynch message delivery. */
  private final ArrayList<SelPort> listener = new ArrayList<SelPort>();
  
  private final Logger logger;
  
  private boolean running = true;


    AsyncEventThread(SubSel subSel, Logger logger) {
    super("AsyncEventThread: "+subSel.getDeviceDescriptor().getLogicalId());
    this.logger = logger;
  }

  private synchronized SelPort waitForWork() {
    while (running && listener.isEmpty()) {
      try {
        wait();
      }
      catch (InterruptedException ignore) {
        // just ignore...
      }
    }
    // After shutdown the list may still hold ports; one is still returned and fired before run
    // sees running is false.
    if (!listener.isEmpty()) {
      return listener.remove(0);
    } else {
      return null;
    }
  }
  
  public void run () {

    while (running) {
      SelPort port = waitForWork();
      // Null comes back only when shutdown woke the wait with an empty list.
      if (port != null) {
        port.fireStatusChangedEvents();
      }
    }
    logger.fine("Event delivery thread terminated.");
  }
    
  /**
   * shutdown event delivery thread.
   */
  public synchronized void shutdown() {
    logger.fine("Event delivery thread shutdown() entry.");
    running = false;
    notifyAll();
  }


  /**
   * register a SelPort for asyncronous event delivery.
   */
  public synchronized void registerPortForEvents(SelPort port) {
    // A port that is already waiting is not queued twice, so repeated registrations before
    // delivery give one fireStatusChangedEvents call.
    if (!listener.contains(port)) {
      if (logger.isLoggable(Level.FINEST)) {
        logger.finest("Added work for event handler '"+port+"'");
      }
      listener.add(port);
      notifyAll();
    }
  }

}
