package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddIllegalException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.wndscon.WnDsConFlightrecorderListener;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * This is the factory where you will get access to JDD devices.<br>
 * Devices are created per {@link JddDeviceDescriptor}; the class to instantiate is taken from its {@link ESystemType}.
 * Please have a look at {@link IJddDevice} to know about the functionality of these objects.
 * <p>
 * The intercommunication between devices is provided by JddIntercomm.
*/
public final class JddFactory {
	
	private final static Logger logger;

	/**
	 * Live devices keyed by the descriptor's logicalId; an entry stays until shutdown(descriptor)
	 * removes it.
	 */
	private static HashMap<String,IJddDevice> instances = new HashMap<String, IJddDevice>();

	private static volatile String jddRootDir = null;

	private static JddIntercomm jddIntercomm;

	static {
		final String logOrigin = "com.alvozo.jdd.static.JddFactory";
		logger = Logger.getLogger(logOrigin);
		jddIntercomm = new JddIntercomm();
		
		/**
		 * Set system property to disable that the teamdev library prints out the produkt information
		 */
		System.setProperty("teamdev.license.info", "false");		
	}
	
	private JddFactory() {};

	/**
	 * Sets the root directory for the device wrappers.
	 * Has to be called before any device is instantiated and may be set only once!
	 * 
	 * @param _jddRootDir a root directory where JDD may store its information (log files, persistence data etc.).
	 */
	public static synchronized void setJddRootDir(final String _jddRootDir) throws JddIllegalException, JddIoException {
		// A trailing '/' is appended, so "/opt/jdd" and "/opt/jdd/" count as the same root.
		String actJddRootDir = _jddRootDir;
		if ((actJddRootDir == null) || (actJddRootDir.length() == 0)) {
			throw new JddIllegalException("Invalid rootDir " + actJddRootDir, logger);
		} else {
			if (actJddRootDir.charAt(actJddRootDir.length() - 1) != '/') {
				actJddRootDir = actJddRootDir + '/';
			}
		}
		// Setting the same root again is allowed and only re-runs the flight recorder init; a
		// different root is rejected.
		if ((jddRootDir != null) && (!actJddRootDir.equals(jddRootDir))) {
			throw new JddIllegalException("Root directory was already set to " + jddRootDir + ". A change to " + actJddRootDir + " is not possible", logger);
		}
		if (jddRootDir == null) {
			// Directories and logging are prepared only on the first successful call.
			Persistence.prepareBasisDirectories(actJddRootDir);
			JddLoggingConfiguration.activateLogging(actJddRootDir);
			jddRootDir = actJddRootDir;
			logger.fine("Root dir is " + (new File(jddRootDir)).getAbsolutePath());
		}
		//initializes the flight recorder listener
		WnDsConFlightrecorderListener.initialize();
	}
	
	/**
	 * Gives access to the device described by the device descriptor.
	 * If an instance with the same logical id already exists, that instance is returned;
	 * otherwise a new instance of the system type's instance class is created.
	 * 
	 * @param deviceDescriptor The descriptor of the device you want to access
	 * @param logOrigin this will be used as a log identifier for this device by JDD
	 * @return Gives access to the JDD device described.
	 * @throws JddIllegalException if the root directory was not set
	 * @throws JddIoException 
	 * @throws JddConfigurationException if the instance could not be created
	 */
	public static synchronized IJddDevice createDeviceInstance(final JddDeviceDescriptor deviceDescriptor, final String logOrigin) throws JddConfigurationException, JddIoException, JddIllegalException {
		if (jddRootDir == null) {
			throw new JddIllegalException("jddRootDir has to be set first", logger);
		}

		// Descriptors with the same logicalId (system type and number) share one instance; the
		// existing one is returned even if logOrigin differs.
		if (instances.containsKey(deviceDescriptor.getLogicalId())) {
			final IJddDevice jddInstance = instances.get(deviceDescriptor.getLogicalId());
			return jddInstance;
		} else {
			logger.fine("Creating instance " + deviceDescriptor + " with logOrigin " + logOrigin);
			logger.fine("THREAD IDENTIFIER: " + Thread.currentThread().getId() + "#" + Thread.currentThread().getName());
			//prepare logging for that device
			JddLoggingConfiguration.activateLogging(jddRootDir);
			JddLoggingConfiguration.registerLogOrigin(logOrigin);

			//prepare persistence for that device and instantiate it
			PersistenceDirectoryLayout pdl = PersistenceDirectoryLayout.builder(deviceDescriptor.getSystemType()).build();
			Persistence persistence = new Persistence(pdl, jddRootDir, deviceDescriptor.getLogicalId(), logOrigin);

			//instantiate
			IJddDevice jddDevice = createJddInstance(deviceDescriptor, logOrigin, persistence);
			// Registered only after construction succeeds, so a failed instantiation leaves no
			// entry behind.
			instances.put(deviceDescriptor.getLogicalId(), jddDevice);
			return jddDevice;
		}
	}
	
	public static JddIntercomm getJddIntercommunicator() {
		return jddIntercomm;
	}

	public static synchronized void shutdown(final JddDeviceDescriptor deviceDescriptor) throws JddIllegalException, JddIoException {
		logger.fine("shutdown(" + deviceDescriptor + ")");
		IJddDevice device = instances.get(deviceDescriptor.getLogicalId());
		if (device == null) {
			throw new IllegalStateException("Instance " + deviceDescriptor + " not found. Use createDeviceInstance first!");
		}
		// Removed before device.shutdown, so the entry is gone even if that call throws.
		instances.remove(deviceDescriptor.getLogicalId());
		device.shutdown();
		// Shutting down the last device also stops logging and the flight recorder listener.
		if (instances.isEmpty()) {
			JddLoggingConfiguration.shutdown();
			WnDsConFlightrecorderListener.shutdown();
		}
	}

	/**
	 * Resets the root directory if the password matches and no device instance exists.
	 * @param pw the password
	 */
	public static synchronized void unsetJddRootDir(String pw) {
		// The root is cleared only when the password matches and no device exists; otherwise the
		// call does nothing and reports nothing.
		if ("666".equals(pw)){
			if (instances.isEmpty()){
				jddRootDir = null;
			}
		}
	}

	//--------------------------------------------------------------------------------------
	//helper stuff below

	private static IJddDevice createJddInstance(final JddDeviceDescriptor deviceDescriptor, final String logOrigin, final Persistence persistence) throws JddConfigurationException {
		// The instance class must implement IJddDevice and have a public (JddDeviceDescriptor,
		// String, Persistence) constructor. Any reflective failure, including the empty class name
		// of UNKNOWN, becomes a JddConfigurationException.
		try {
			@SuppressWarnings("rawtypes")
			Class actClass = Class.forName(deviceDescriptor.getSystemType().getInstanceClass());
			Class<?>[] parameters = new Class<?>[3];
			parameters[0] = JddDeviceDescriptor.class;
			parameters[1] = String.class;
			parameters[2] = Persistence.class;
			Object[] values = new Object[3];
			values[0] = deviceDescriptor;
			values[1] = logOrigin;
			values[2] = persistence;
			Constructor<?> actConstructor = actClass.getConstructor(parameters);
			return (IJddDevice) actConstructor.newInstance(values);
		} catch (Exception e) {
			throw new JddConfigurationException("Could not create instance: " + deviceDescriptor, e, logger);
		}		
	}


}
