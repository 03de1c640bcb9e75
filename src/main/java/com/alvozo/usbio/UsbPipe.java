/*
 * Drives one USB endpoint through native methods and tracks three flags that fix the order of
 * calls: open binds the pipe, allocateBuffers needs it bound, and startTransfer needs it bound and
 * allocated, while read, write and resetPipe only need it bound. Completion events come either
 * from polling waitForEvent or, if a listener was added before startTransfer, from a
 * UsbPipeNotificator thread that waits in native code and calls the listener. stopTransfer ends
 * that thread and the transfer, and close, also run from finalize, stops and then unbinds the
 * pipe.
 */
package com.alvozo.usbio;

import java.util.TooManyListenersException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UsbPipe extends UsbDevice {

	static {
		// Loads the native library behind every jni method; if that name fails to link, the _x64
		// variant is tried, and a second failure propagates as UnsatisfiedLinkError.
		try {
			
			System.loadLibrary("UsbIoJavaNative");
			
		} catch (UnsatisfiedLinkError e) {
			
			System.loadLibrary("UsbIoJavaNative_x64");
		}
	}

	/**
	 * Shared by all pipes and created by the first constructor call; every method, including the
	 * notificator thread, logs through it.
	 */
	private static Logger logger = null;

	protected UsbPipeListener mPipeListener;
	protected UsbPipeNotificator mPipeNotificator;
	
	protected UsbDevice mDevice;
	protected int mEndpointAddress;
	protected boolean mAllocated;
	protected boolean mIsBound;
	protected boolean mIsStarted;
	protected int mHandle;
	
	protected UsbPipe(UsbDevice parent, int endpointAddress) {
		
		super(parent.mDevicePath);
		
		if (logger == null) {
			logger = Logger.getLogger(this.getClass().getName());
		}

		logger.entering(this.getClass().getName(), "UsbPipe", new Object[] { 
				parent, new Integer(endpointAddress) });

		// A new pipe starts unbound, unallocated and stopped; open, allocateBuffers and
		// startTransfer each set one of these flags.
		mHandle = 0;
		mIsBound = false;
		mAllocated = false;
		
		mDevice = parent;
		mEndpointAddress = endpointAddress;
		mPipeListener = null;
		mPipeNotificator = null;
		mIsStarted = false;

		logger.exiting(this.getClass().getName(), "UsbPipe");
	}
	

	/**
	 * Opens pipe.
	 * 
	 * @throws UsbException
	 *             if opening the pipe fails
	 * @see #close
	 */
	public void open() throws UsbException {
		
		logger.entering(this.getClass().getName(), "Open");
	
		// Opening twice does nothing; mIsBound is set only after jniOpen returns, so a failed open
		// leaves the pipe unbound and open can be called again.
		if( !isBound() )
		{
			jniOpen(mDevice.getDevicePath(), mEndpointAddress);
			
			mIsBound = true;
		}
		
		logger.exiting(this.getClass().getName(), "Open");
	}


	/**
	 * Closes pipe. A running transfer is stopped first; errors are only logged.
	 */
	public void close() {
		logger.entering(this.getClass().getName(), "Close");

		// Stops a running transfer first, so the notificator thread is joined before the native
		// pipe is closed; failures are logged and closing goes on.
		if (mIsStarted) {
			try {
				stopTransfer(0);

			} catch (UsbException e) {
				logger.log(Level.SEVERE, "StopTransfer throws an UsbException", e);
			}
		}
		
		if (isBound()) {
			
			try {
			
				jniClose();
			
			} catch (UsbException e) {
			
				logger.log(Level.SEVERE, "JniClose throws an UsbException", e);
			}
			
			// Cleared even when jniClose throws, so the pipe counts as closed afterwards.
			mIsBound = false;
		}
		
		logger.exiting(this.getClass().getName(), "Close");

	}

	public boolean isBound() {
		logger.entering(this.getClass().getName(), "isBound");

		boolean bound = mIsBound;

		logger.exiting(this.getClass().getName(), "isBound", new Boolean(bound));

		return bound;
	}

	public boolean isAllocated() {
		logger.entering(this.getClass().getName(), "isAllocated");

		boolean allocated = mAllocated;

		logger.exiting(this.getClass().getName(), "isBound", new Boolean(allocated));

		return allocated;
	}
	
	public void addPipeListener(UsbPipeListener listener) throws TooManyListenersException {
		logger.entering(this.getClass().getName(), "addPipeListener", listener);

		// Only one listener is held; a second add throws until removePipeListener clears the
		// first.
		if (mPipeListener != null) {
			logger.log(Level.WARNING, "throw TooManyListenersException");
			throw new TooManyListenersException();
		}

		mPipeListener = listener;
		
		logger.exiting(this.getClass().getName(), "addPipeListener");
	}

	public void removePipeListener(UsbPipeListener listener) {
		logger.entering(this.getClass().getName(), "removePipeListener", listener);
		// Removal is by identity; passing any other listener leaves the current one in place.
		if (mPipeListener == listener) {
			mPipeListener = null;
		
		} 
		logger.exiting(this.getClass().getName(), "removePipeListener");
	}
	       
	public void allocateBuffers(int numberOfIsoPackets, int maxPacketSize, int numberOfIsoTransfers) throws UsbException {
		logger.entering(this.getClass().getName(),"allocateBuffers", new Object[] { 
				new Integer(numberOfIsoPackets), new Integer(maxPacketSize), new Integer(numberOfIsoTransfers)});

		if( !isBound() ){
			
			throw new UsbException(-536865531, "allocateBuffers");
		}
		
		// A repeat call while allocated is ignored, so new sizes take effect only after
		// freeBuffers.
		if( !isAllocated() ){
			
			jniAllocateBuffers(numberOfIsoPackets, maxPacketSize, numberOfIsoTransfers);
			
			mAllocated = true;
		}
		
		logger.exiting(this.getClass().getName(), "allocateBuffers");
	}
	
	public void freeBuffers() throws UsbException {
		logger.entering(this.getClass().getName(), "freeBuffers");
		
		// Does not check isBound; it only acts while buffers are marked allocated and clears the
		// mark after jniFreeBuffers returns.
		if( isAllocated() ){
			
			jniFreeBuffers();
			
			mAllocated = false;
		}
		
		logger.exiting(this.getClass().getName(), "freeBuffers");
	}
	
	public void startTransfer() throws UsbException {
		
		startTransfer(0,  131072);
	}
	
	public void startTransfer(int startFrame, int flags) throws UsbException {
		
		logger.entering(this.getClass().getName(), "startTransfer", new Object[] { 
				new Integer(startFrame), new Integer(flags)});
		
		// A second start is only logged and returns without an error.
		if (mIsStarted) {
			logger.log(Level.WARNING, "] already started");
			return;
		}

		if( !isBound() ){
			
			throw new UsbException(-536865531, "startTransfer");
		}
		
		if( !isAllocated() ){
			
			throw new UsbException(-536865530, "startTransfer");
		}
		
		// mIsStarted is set only if the native start succeeds, so a failure leaves the pipe
		// stopped.
		jniStartTransfer(startFrame, flags);
		
		mIsStarted = true;
		
		// The thread exists only if a listener was added before this call; a listener added later
		// gets no events until the next start, and meanwhile waitForEvent refuses to poll.
		if( mPipeListener != null )
		{
			mPipeNotificator = new UsbPipeNotificator(this);
			mPipeNotificator.start();
		
		} else {
			
			mPipeNotificator = null;
		}
		
		logger.exiting(this.getClass().getName(), "startTransfer");
	}
	
	public void stopTransfer(int flags) throws UsbException {
		
		logger.entering(this.getClass().getName(), "stopTransfer", new Integer(flags));
		
		if (!mIsStarted) {
			logger.log(Level.WARNING, "] not started");
			return;
		}

		if( !isBound() ){
			
			throw new UsbException(-536865531, "stopTransfer");
		}
		
		// Setting the terminate flag before the native stop makes the notificator break out as
		// soon as its pending wait returns, without passing that last event on.
		if( mPipeNotificator != null )
		{
			mPipeNotificator.terminate();
		}
		
		jniStopTransfer(flags);
		
		// Cleared only after jniStopTransfer succeeds; if it throws, the pipe stays marked as
		// started and the notificator reference is kept.
		mIsStarted = false;

		if( mPipeNotificator != null )
		{
			try {
				
				// Waits for the thread to end so that, unless interrupted, no listener call runs
				// after stopTransfer returns; an interrupt is logged and the reference dropped
				// anyway.
				if (mPipeNotificator.isAlive()) {
					
					mPipeNotificator.join();
				}
				
			} catch (InterruptedException e) {
				
				logger.log(Level.SEVERE, "mPipeNotificator throws an InterruptedException", e);
			}
			
			mPipeNotificator = null;
		}
		
		logger.exiting(this.getClass().getName(), "stopTransfer");
	}

	public void resetPipe() throws UsbException {
		
		logger.entering(this.getClass().getName(), "resetPipe");
	
		if( !isBound() ){
			
			throw new UsbException(-536865531, "resetPipe");
		}
		
		jniResetPipe();
		
		logger.exiting(this.getClass().getName(), "resetPipe");
	}

	public int write(byte [] data, int offset, int length) throws UsbException, UsbNoMoreBufferException {
		
		logger.entering(this.getClass().getName(), "writeSync", new Object[] { 
				data, new Integer(offset), new Integer(length)});

		// Only binding is checked here, not isAllocated or isStarted.
		if( !isBound() ){
			
			throw new UsbException(-536865531, "write");
		}
		
		int count = 0;
		
		try {
			count = jniWrite(data, offset, length);
			
		} catch(UsbException e) {
			
			// This native code is turned into UsbNoMoreBufferException so callers can catch the
			// case of no endpoint buffer left apart from other failures, which are rethrown
			// unchanged.
			if( e.getErrorCode() == -536865536 ){
				
				throw new UsbNoMoreBufferException();
				
			}else{
				
				throw e;
			}
		}
		
		logger.exiting(this.getClass().getName(), "writeSync", new Integer(count));
		
		return count;
	}

	public int getPendingBufferCount() throws UsbException{
		
		logger.entering(this.getClass().getName(), "getPendingBufferCount");
		
		int count = jniGetPendingBufferCount();

		logger.exiting(this.getClass().getName(), "getPendingBufferCount", new Integer(count));
		
		return count;
	}

	public int read(byte[] data, int offset, int length) throws UsbException, UsbNoMoreBufferException {
		
		logger.entering(this.getClass().getName(), "readSync", new Object[] { 
				data, new Integer(offset), new Integer(length)});

		if( !isBound() ){
			
			throw new UsbException(-536865531, "read");
		}
		
		int count = 0;

		try {
			count = jniRead(data, offset, length);
			
		} catch(UsbException e) {
			
			// Same mapping as write: this code becomes UsbNoMoreBufferException, any other failure
			// is rethrown.
			if( e.getErrorCode() == -536865536 ){
				
				throw new UsbNoMoreBufferException();
				
			}else{
				
				throw e;
			}
		}
		
		logger.exiting(this.getClass().getName(), "readSync", new Integer(count));

		return count;
	}

	public UsbPipeEvent waitForEvent(int millis) throws UsbException {
		
		logger.entering(this.getClass().getName(), "waitForEvent", new Integer(millis));
		
		// Polling is refused whenever a listener is set, whether or not a notificator thread is
		// running.
		if(mPipeListener != null ){
			
			throw new UsbException(-536865527, "waitForEvent");
		}

		// Whatever type the native wait returns is wrapped, including ERROR, TIMEOUT or values
		// matching none of the UsbPipeEvent constants.
		int type = jniWaitForEvent(millis);
		UsbPipeEvent event = new UsbPipeEvent(type, this);
		
		logger.exiting(this.getClass().getName(), "waitForEvent", event);

		return event;
	}

	public int getFirstError(boolean reset) throws UsbException {
		
		logger.entering(this.getClass().getName(), "getFirstError", new Boolean(reset));
		
		int error = jniGetFirstError(reset);

		logger.exiting(this.getClass().getName(), "getFirstError", new Integer(error));

		return error;
	}

	public UsbException getFirstErrorException(boolean reset) throws UsbException {
		
		logger.entering(this.getClass().getName(), "getFirstError", new Boolean(reset));
		
		int error = jniGetFirstError(reset);

		logger.exiting(this.getClass().getName(), "getFirstError", new Integer(error));

		// The code is wrapped in a UsbException that is returned, not thrown, whatever its value.
		return new UsbException(error, "getFirstErrorException");
	}
	
	@Override
	protected void finalize() throws Throwable {
	
		logger.entering(this.getClass().getName(), "finalize");
		
		// Stops and closes the pipe when the object is collected; close only logs its errors.
		close();
		
		super.finalize();
		
		logger.exiting(this.getClass().getName(), "finalize");
	}

	/**
	 * Background thread that startTransfer creates when a listener is set; it blocks in
	 * jniWaitForEvent and hands completion events to the current listener until stopped.
	 */
	private class UsbPipeNotificator extends Thread {
		private UsbPipe mPipe;
		/**
		 * Volatile because stopTransfer sets it from the caller's thread while run reads it after
		 * each wait.
		 */
		private volatile boolean mTerminate;

		public UsbPipeNotificator(UsbPipe pipe) {
			logger.entering(this.getClass().getName(), "UsbPipeNotificator", pipe);

			mPipe = pipe;
			mTerminate = false;

			logger.exiting(this.getClass().getName(), "UsbPipeNotificator");
		}

		public void terminate() {
			logger.entering(this.getClass().getName(), "Terminate");

			mTerminate = true;

			logger.exiting(this.getClass().getName(), "Terminate");
		}

		public void start() {
			logger.entering(this.getClass().getName(), "start");

			// Cleared before super.start so an earlier terminate request cannot stop the new run
			// at once.
			mTerminate = false;
			super.start();

			logger.exiting(this.getClass().getName(), "start");
		}

		public void run() {
			logger.entering(this.getClass().getName(), "run");
			
			if (mPipeListener != null) {
				
				// Repeats while the pipe is started; ERROR, TIMEOUT, any other type or a terminate
				// request ends it. For example a READ_COMPLETE (1) is passed on and the thread
				// waits again.
				do 
				{
					int eventType = 0;  
					
					logger.log(Level.FINER, "[jniWaitOnEvent"); 
					
					try {
						
						eventType = jniWaitForEvent(-1);
					
					} catch (UsbException e) {
					
						// An exception's error code is taken as the event type, so it ends the
						// loop unless it equals one of the three dispatched types.
						eventType = e.getErrorCode();
					}
					
					logger.log(Level.FINER, "]jniWaitOnEvent"); 
					
					// Checked right after the wait, so an event that arrives during stopTransfer
					// is not delivered.
					if( mTerminate )
					{
						break;
					}
					
					if( (eventType == UsbPipeEvent.READ_COMPLETE) ||
					    (eventType == UsbPipeEvent.WRITE_COMPLETE)||
					    (eventType == UsbPipeEvent.WRITE_QUEUE_EMPTY)
					){
						// Reads the listener once so it cannot change between the null check and
						// the call; with none the event is dropped and continue jumps to the
						// mIsStarted test.
						UsbPipeListener listener = mPipeListener;
						if( listener == null ){
							continue;
						}
						
						// A WRITE_QUEUE_EMPTY reaches the listener as two events: a WRITE_COMPLETE
						// first, then the WRITE_QUEUE_EMPTY itself.
						if( eventType == UsbPipeEvent.WRITE_QUEUE_EMPTY){
							
							listener.pipeEvent(new UsbPipeEvent(UsbPipeEvent.WRITE_COMPLETE, mPipe));
						}
						
						listener.pipeEvent(new UsbPipeEvent(eventType, mPipe));
						
					}else{
						
						// any other result (error code or unknown event) ends the notification loop
						break;
					}
					
				} while (mIsStarted);
			}

			logger.exiting(this.getClass().getName(), "run");
		}
	}

	// JNI native methods

	private native void jniOpen(String devicePath, int endpointAddress) throws UsbException;

	private native void jniClose() throws UsbException;

	private native void jniResetPipe() throws UsbException;

	private native void jniAllocateBuffers(int numberOfIsoPackets, int maxPacketSize, int numberOfIsoTransfers) throws UsbException;
	
	private native void jniFreeBuffers() throws UsbException;

	private native void jniStartTransfer(int startFrame, int flags) throws UsbException;

	private native void jniStopTransfer(int flags) throws UsbException;
	
	private native int jniWaitForEvent(int timeout) throws UsbException;
	
	private native int jniRead(byte[] data, int offset, int length) throws UsbException;
	
	private native int jniWrite(byte[] data, int offset, int length) throws UsbException;

	private native int jniGetPendingBufferCount() throws UsbException;
	
	private native int jniGetFirstError(boolean reset) throws UsbException;

}
