package com.alvozo.jdd.usb.tools;

import com.alvozo.jdd.dfux.DfuxUtil;
import com.alvozo.jdd.usb.IUSBDevice;
import com.alvozo.jdd.usb.IUSBDeviceConnectedListener;
import com.alvozo.jdd.usb.IUSBDeviceDisconnectedListener;
import com.alvozo.jdd.usb.USBFactory;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * USBLogger writes logs about attached and detached USB devices to a file. If
 * started without parameters the log file is USB.log in the running directory.
 * A different log file can be set by command line parameter.
 */
public class UsbLogger implements Runnable 
{
	/**
	 * Used when no argument is given, or when more than one is given, since only a single argument
	 * is taken as a file name.
	 */
	private static final String LOG_FILE = "./USB.log";
	
	/**
	 * At startup you can set just one parameter, the file to log to.
	 * If the file does not exist it is created. If it is not a file or
	 * cannot be created you get an exception on stderr.
	 * 
	 * @param args  Filename of log file
	 */
	public static void main(String[] args) 
	{
		try
		{
			String fileName = "";
			// need a filename?
			if (null != args && args.length == 1)
			{
				String tmp = args[0];
				File f = new File(tmp);
				// An existing path must be a regular file. A missing one is created here, so a bad
				// path fails before any logging starts.
				if (f.exists())
				{
					// file must not be a directory
					if (!f.isFile())
					{
						throw new IllegalArgumentException("Given parameter '"+tmp+"' is not a valid file name.");
					}
				}
				else
				{
					boolean created = f.createNewFile();
					// createNewFile returns false if the file already exists. Any of these
					// failures ends in the exception below.
					if (!created || !f.isFile() || !f.canWrite())
					{
						throw new IllegalArgumentException("Cannot create file '"+tmp+"'.");
					}
				}
				fileName = tmp;
			}
			else
			{
				// no filename given. then use the default log file.
				fileName = LOG_FILE;
			}
			File file = new File(fileName);
			UsbLogger usbLogger = new UsbLogger( file );
			usbLogger.start();
			// With a timeout of 0 this never returns. The heartbeat loop keeps the JVM alive,
			// because the writer thread is a daemon.
			usbLogger.waitForEnd(0);
		}
		catch(Throwable t)
		{
			// Any startup failure, such as a bad argument or the log file not opening, ends the
			// process with status -1.
			t.printStackTrace();
			System.exit(-1);
		}
	}
	
	/**
	 * Builds an id like "<vendor>-0x<product>-<serial>-MI_0<interface>". Interface 2 gives
	 * "-MI_02", 12 gives "-MI_012", and a failed lookup (-1) gives "-MI_0-1".
	 */
	private static String getDeviceString( IUSBDevice device )
	{
		int interfaceNumer = 0;
		try
		{
			interfaceNumer = device.getUSBDeviceIdentificationAttributes().getInterfaceNumber();
		}
		catch(Exception e )
		{
			interfaceNumer = -1;
		}
		String serial = device.getSerialNumber();
		// An empty serial is replaced so the serial field is never blank in the log.
		if( serial.equals("") )
		{
			serial = "NO_SERIAL";
		}
		String deviceString =
				DfuxUtil.toHexString( device.getVendorId() ) + 
				"-0x" + 
				DfuxUtil.toHexString( device.getProductId() ) + 
				"-" + 
				serial + 
				"-MI_0" +
				interfaceNumer;
		
		return deviceString;
	}

	/**
	 * A timeout of 0 or less loops forever and logs a heartbeat every 60 s. A positive timeout
	 * sleeps that many ms and then exits.
	 */
	private void waitForEnd( int timeout )
	{
		// loop forever
		if( timeout <= 0 )
		{	
			while( true )
			{	
				log("Heartbeat of UsbLogger OK.");
				try
				{	 Thread.sleep(60*1000);
				} catch (InterruptedException e)
				{ e.printStackTrace();
				}
			}
		}
		else
		{
			// sleep only some milliseconds and end
			try
			{	 Thread.sleep(timeout);
			} catch (InterruptedException e)
			{ e.printStackTrace();
			}
			// Exiting runs the shutdown hook, which drains the queue and closes the file.
			System.exit(0);
		}
	}
	
	/**
	 * Every entry starts with this day.month.year hour:minute:second.millisecond stamp.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss.SSS");

	private final FileOutputStream fos;
	private final BufferedOutputStream bos;
	private final List<String> logQueue;

	private boolean closed;
	
	private UsbLogger(File file) throws IOException 
	{
		// Append mode, so a restart adds to an existing log instead of truncating it.
		fos = new FileOutputStream(file, true);
		bos = new BufferedOutputStream(fos);
		logQueue = new ArrayList<String>();
	}

	private void start() throws IOException 
	{
		Thread logToFileThread = new Thread(this);
		// As a daemon, the writer does not keep the JVM alive on its own. waitForEnd does that.
		logToFileThread.setDaemon(true);
		logToFileThread.start();
		
		// Log that we are running now.
		log("UsbLogger started.");
		
		Runtime.getRuntime().addShutdownHook(new Thread(new ShutDownWorker(this)));
		
		// list what is currently attached to the USB system. 
		AttachedEventLogger evl = new AttachedEventLogger(this);
		USBFactory.addUSBDeviceListener(evl);
		List<IUSBDevice> initialDevices = USBFactory.getUSBDevices( -1, -1 );
		for( IUSBDevice device : initialDevices )
		{
			String deviceString = getDeviceString( device );
			log("DEVICE FOUND:    0x" + deviceString );
			// The id is captured now so the detach entry matches the entry written when the device
			// was found.
			device.addUSBDeviceDisconnectedListener(
					new DetachedEventLogger(this, deviceString) );
		}
	}

	private class AttachedEventLogger implements IUSBDeviceConnectedListener 
	{
		private UsbLogger usbLogger;
		
		AttachedEventLogger(UsbLogger usbLogger) 
		{
			this.usbLogger = usbLogger;
		}
		
		@Override
		public void deviceAttached(IUSBDevice device) 
		{
			String deviceString = getDeviceString( device );
			this.usbLogger.log("<< DEVICE ATTACHED: 0x" + deviceString);
			device.addUSBDeviceDisconnectedListener( 
					new DetachedEventLogger(this.usbLogger ,deviceString) );
		}
	}

	private class DetachedEventLogger implements IUSBDeviceDisconnectedListener 
	{
		private final String deviceString;
		private final UsbLogger usbLogger;
		
		public DetachedEventLogger(UsbLogger usbLogger, String deviceString) 
		{
			this.usbLogger = usbLogger;
			this.deviceString = deviceString;
		}

		@Override
		public void disconnected() 
		{
			this.usbLogger.log(">> DEVICE DETACHED: 0x" + this.deviceString);
		}
	}

	private class ShutDownWorker implements Runnable 
	{
		private UsbLogger usbLogger;

		ShutDownWorker(UsbLogger usbLogger) 
		{
			this.usbLogger = usbLogger;
		}

		@Override
		public void run() 
		{
			this.usbLogger.close();
		}
	}
	
	// Queue a log entry; the log thread writes it to the file.
	private synchronized void log( String string )
	{
		// Entry layout: timestamp, two spaces, text, newline.
		String logEntry = 
				timeStamp() + 
				"  " +
				string + 
				"\n"; 
		synchronized( logQueue ) // Lock short, no file access here!!!!
		{
			this.logQueue.add(logEntry);
			// Wakes the writer thread waiting in run().
			logQueue.notifyAll();
		}
	}

	/**
	 * Runs on the shutdown hook thread. It writes what is still queued itself, then sets closed so
	 * run() leaves its loop.
	 */
	public void close() 
	{
		// flush all buffered logs into the file
		synchronized( logQueue )
		{
			while( !logQueue.isEmpty() )
			{
				// get the next and write it to the file.
				String logEntry = logQueue.remove(0);
				write( logEntry );
			}
			// set it here to get out of run method.
			this.closed = true;
			logQueue.notifyAll();
		}
		// Log that we are stopping now.
		write( timeStamp() + "  UsbLogger stopped.\n" );
		
		//close file
		try 
		{   this.bos.close();
		} 
		catch(IOException e) 
		{ // ignore, we were finished with the file
		}
		// Closing bos already closes fos. This second close falls into the same ignored exception.
		try 
		{   this.fos.close();
		} 
		catch(IOException e) 
		{ // ignore, we were finished with the file
		}
	}

	// write the buffered entries into the file
	public void run()
	{
		write( timeStamp() + "  Log Thread started.\n" );
		while( !closed )
		{
			synchronized (logQueue)
			{
				// wait for new entries or until we are closed
				while( logQueue.isEmpty() && !closed )
				{
					try {
						logQueue.wait(); 
					} catch (InterruptedException ignore) { }
				}

				// File writes happen while the queue lock is held, so log() waits until this batch
				// is written.
				while( !logQueue.isEmpty() )
				{ // get the next and write it to the file.
					String logEntry = logQueue.remove(0);
					write( logEntry );
				}
			}
		}
		// no need to remove a pending entry here. We get out only if it is empty.
		write( timeStamp() + "  Log Thread finished.\n" );
	}
   
	// SimpleDateFormat is not thread-safe, so every timestamp is formatted under this lock.
	private synchronized String timeStamp()
	{
		return sdf.format( new Date() );
	}

	// here we write the logs to the file, flushing after each entry.
	private void write(String logEntry) 
	{
		// Encoded with the platform default charset.
		byte data[] = logEntry.getBytes();
		try 
		{
			this.bos.write(data, 0, data.length);
			// Flushed per entry so each line reaches the file right away. Write errors are
			// dropped.
			this.bos.flush();
		}
		catch (IOException ignore)
		{ // ignore
		}
	}
}
