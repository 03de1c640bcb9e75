/*
 * Watches for USB devices being added or removed and reports each change to a single listener from
 * a daemon thread. start allocates and starts the native watcher before launching the thread,
 * which blocks in jniWaitOnNotification and calls the listener with the path from
 * jniGetLastDevPath. stop reverses this: it flags the thread, calls jniStop, waits for the thread
 * to end and only then releases native state with jniDelete.
 */
package com.alvozo.usbio;

import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsbPnPNotificator {

	private static Logger logger = null;
	
	/**
	 * Volatile because the watcher thread reads it while add and remove run on other threads.
	 */
	protected volatile UsbPnPListener mPnPListener;
	
	protected UsbPnPNotificatorThread mNofificatorThread;
	
	protected int mHandle;

	public UsbPnPNotificator(){
		
		if (logger == null) {
			
			logger = Logger.getLogger(this.getClass().getName());
		}
		
		logger.entering(this.getClass().getName(), "UsbPnPNotificator"); 
		logger.exiting(this.getClass().getName(), "UsbPnPNotificator"); 
	}
	
	public void start() throws UsbException
	{
		logger.entering(this.getClass().getName(), "start"); 
		
		// If jniStart fails, jniDelete is called before rethrowing, so jniAlloc is paired with
		// jniDelete either way.
		jniAlloc();

		try {
			jniStart();
		} catch (UsbException e) {
			jniDelete();
			throw e;
		}

		mNofificatorThread = new UsbPnPNotificatorThread();
		// Daemon, so a running watcher does not keep the JVM from exiting.
		mNofificatorThread.setDaemon(true);
		mNofificatorThread.start();
		
		logger.exiting(this.getClass().getName(), "start"); 
	}

	public void stop() throws UsbException
	{
		logger.entering(this.getClass().getName(), "stop"); 
		
		// The flag is set before jniStop, so once the pending wait returns the loop ends after
		// that iteration.
		mNofificatorThread.terminate();
		
		jniStop();
		
		if( mNofificatorThread.isAlive() )
		{
			logger.log(Level.INFO, "thread is alive");
			
			boolean interrupted = false;
			// Joins until the thread has really ended, retrying after each interrupt, then
			// restores the interrupt status so the caller can still see it.
			while( mNofificatorThread.isAlive() )
			{
				try {
					
					mNofificatorThread.join();
				
				} catch (InterruptedException e) {
				
					logger.log(Level.SEVERE, "mNofificatorThread throws an InterruptedException", e);
					interrupted = true;
				}
			}
			if( interrupted )
			{
				Thread.currentThread().interrupt();
			}
		}
		
		mNofificatorThread = null;
		
		// Runs only after the thread is gone, so no native wait or path query is still in
		// progress.
		jniDelete();
		
		logger.exiting(this.getClass().getName(), "stop"); 
	}
	
	protected void finalize() throws Throwable
	{
		logger.entering(this.getClass().getName(), "finalize"); 

		stop();
		
		super.finalize();
		
		logger.exiting(this.getClass().getName(), "finalize"); 
	}
	
    public void addPnPListener(UsbPnPListener listener) throws TooManyListenersException
    {
    	logger.entering(this.getClass().getName(), "addPnPListener", listener); 
	
    	// Only one listener; a second add throws until the first is removed.
    	if( mPnPListener != null )
    	{
    		logger.log(Level.WARNING, "too many listeners");
			
    		throw new TooManyListenersException();
    	}
    	
    	mPnPListener = listener;
    	
    	logger.exiting(this.getClass().getName(), "addPnPListener"); 
    }

    public void removePnPListener(UsbPnPListener listener)
    {
    	logger.entering(this.getClass().getName(), "removePnPListener", listener); 
    	
    	// Removal is by identity; any other listener stays registered.
    	if (mPnPListener == listener) {
    		
    		mPnPListener = null;
    	}
    	
    	logger.exiting(this.getClass().getName(), "removePnPListener");
    }
	
	private native void jniAlloc() throws UsbException;
	
	private native void jniDelete() throws UsbException;
	
	private native void jniStart() throws UsbException;
	
	private native void jniStop() throws UsbException;

	private native int jniWaitOnNotification(final int timeout) throws UsbException;

	private native String jniGetLastDevPath() throws UsbException;
	
	private class UsbPnPNotificatorThread extends Thread
	{
	    private volatile boolean mTerminate;

	    public UsbPnPNotificatorThread()
	    {
			logger.entering(this.getClass().getName(), "UsbPnPNotificatorThread"); 
			
	    	mTerminate = false;
	    	
			logger.exiting(this.getClass().getName(), "UsbPnPNotificatorThread"); 
	    }
	    
	    public void terminate()
	    {
			logger.entering(this.getClass().getName(), "Terminate"); 
			
	    	mTerminate = true;
	    	
			logger.exiting(this.getClass().getName(), "Terminate"); 
	    }
	    
	    public void start()
	    {
			logger.entering(this.getClass().getName(), "start"); 
			
	    	// Cleared before super.start so an earlier terminate call cannot end the new run at
	    	// once.
	    	mTerminate = false;
	    	
	    	super.start();
			
			logger.exiting(this.getClass().getName(), "start"); 
	    }
	    
	    public void run()
	    {
			logger.entering(this.getClass().getName(), "run"); 

	    	// Runs until terminate is called, whether by stop, on a CANCELED notification or after
	    	// a native error.
	    	while( !mTerminate )
			{
	    		try {
		    		int notification = jniWaitOnNotification(-1);
		    	
		    		switch( notification ){
		    		case UsbPnPEvent.CANCELED:
		    		
		    			// terminate only sets the flag; the break leaves the switch and the while
		    			// test then ends the loop.
		    			terminate();
		    		
		    			break;
		    		
		    		case UsbPnPEvent.DEVICE_ADDED:
		    		case UsbPnPEvent.DEVICE_REMOVED:
		    		
			    		// With no listener the change is dropped; the path is fetched only when a
			    		// listener is set, right after the wait that reported the change.
			    		if( mPnPListener != null ){
			    		
			    			mPnPListener.pnpEvent(new UsbPnPEvent(notification, jniGetLastDevPath()));
			    		}
		    		
		    			break;
		    			
		    		default:
		    		
		    			// Unrecognised codes are ignored and the thread waits again.
		    			break;
		    		}
		    		
	    		} catch (UsbException e) {
				
	    			// A failed wait or path lookup ends the thread instead of retrying.
	    			logger.log(Level.SEVERE,"JniWaitOnNotification throws an UsbException", e);
	    			
	    			terminate();
				}
	    	}
	    	
	    	logger.exiting(this.getClass().getName(), "run");
	    }
	}
	
}
