/*
 * Loads logging settings once from logging.properties under a root directory, or from built-in
 * defaults when that file is absent. Each ".level" key becomes a JddLoggingConfigurationEntry,
 * which is loaded with the logs directory and then configured. A daemon watcher thread polls the
 * file's modification time every five seconds and reruns the same read. activateLogging creates
 * the single instance. shutdown stops the watcher and clears the static entries and origins, so a
 * later activation starts fresh. The static methods and the watcher's reload all lock on the class
 * object.
 */
package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddIoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class JddLoggingConfiguration extends Properties {

	private static final long serialVersionUID = 8554722477856272247L;

	/**
	 * This list is static and rebuilt on each read, so it outlives any one instance until shutdown
	 * clears it.
	 */
	private final static List<JddLoggingConfigurationEntry> loggingEntries = new ArrayList<JddLoggingConfigurationEntry>();
	private final Logger logger;
	private final File loggingConfigurationFile;
	private final String rootDir;
	private final ModificationWatcher modificationWatcher;
	/**
	 * A null value means logging is not active. activateLogging sets it and shutdown resets it.
	 */
	private volatile static JddLoggingConfiguration myInstance = null;
	private static final List<String> registeredLogOrigins = new ArrayList<String>();

	private JddLoggingConfiguration(final String rootDir) throws JddIoException {
		this.logger = Logger.getLogger("com.alvozo.jdd.static.JddLoggingConfiguration");
		this.rootDir = rootDir;
		// The root directory is joined by plain concatenation, so it must end with a separator.
		// For example, "/opt/app/" gives "/opt/app/logging.properties", but "/opt/app" gives
		// "/opt/applogging.properties".
		this.loggingConfigurationFile = new File(rootDir + "logging.properties");
		// The interval is in milliseconds: 5 * 1000 = 5000, a poll every five seconds.
		this.modificationWatcher = new ModificationWatcher(this.loggingConfigurationFile, 5 * 1000);
		// The thread starts before the first read, but this constructor runs inside synchronized
		// activateLogging. A reload needs the same class lock and comes only after a five-second
		// sleep, so it cannot overlap the initial read.
		startThread();
		readAndConfigure();
	}

	/**
	 * Once an instance exists, later calls do nothing, even with a different rootDir.
	 */
	synchronized static void activateLogging(final String rootDir) throws JddIoException {
		if (myInstance == null) {
			myInstance = new JddLoggingConfiguration(rootDir);
		}
	}

	public synchronized static void activateInternal(final String rootDir, final String pw) throws JddIoException {
		if (pw.equals("666")) {
			activateLogging(rootDir);
		}
	}
	
	@Deprecated
	public synchronized static void activate(final String rootDir) throws JddIoException {
	}

	private void startThread() {
		this.modificationWatcher.start();
	}

	/**
	 * The watcher only gets its flag cleared. It notices within one sleep interval and skips any
	 * reload still pending.
	 */
	synchronized static void shutdown() {
		if (myInstance != null) {
			myInstance.clear();
			myInstance.modificationWatcher.shutdown();
			myInstance = null;
			registeredLogOrigins.clear();
			loggingEntries.clear();
		}
	}
	
	public synchronized static void shutdownInternal(String pw) {
		if (pw.equals("666")) {
			shutdown();
		}
	}

	/**
	 * Repeated origins are ignored. A new origin reconfigures only the wildcard entries; other
	 * entries are left as they are.
	 */
	public synchronized static void registerLogOrigin(final String logOrigin) throws JddIoException {
		if (!registeredLogOrigins.contains(logOrigin)) {
			registeredLogOrigins.add(logOrigin);
			for (JddLoggingConfigurationEntry actEntry : loggingEntries) {
				if (actEntry.isWildcardEntry()) {
					actEntry.configure();
				}
			}
		}
	}

	void readAndConfigure() throws JddIoException {

		boolean loggingConfigurationFileIsMissing = false;


		if (loggingConfigurationFile.exists()) {
			FileInputStream in =null;
			try {
				in = new FileInputStream(loggingConfigurationFile);
				// Clearing comes after the stream opens, so a missing or unreadable file keeps the
				// old properties, and a load that fails midway leaves whatever was read. Without
				// the clear, keys removed from the file would survive a reload.
				this.clear();
				load(in);
			} catch (IOException e) {
				throw new JddIoException(e, "Cannot not load root configuration", logger);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
						//nothing to do here...
					}
				}
			}
		} else {
			// The defaults are put without a clear, on top of any existing keys.
			loggingConfigurationFileIsMissing = true;

			this.put("com.alvozo.level", "ALL");
			this.put("com.alvozo.jdd.static.diag.jmx.server.MBeanServerForwarderDelegator", "FINER");
			this.put("com.alvozo.FileHandler.pattern", "jdd_%u_%g.log");
			this.put("com.alvozo.FileHandler.limit", "15000000");
			this.put("com.alvozo.FileHandler.count", "100");
			this.put("com.alvozo.FileHandler.level", "ALL");
			this.put("com.alvozo.FileHandler.formatter","com.alvozo.jdd.JddLogFormatter");
			this.put("com.alvozo.FileHandler2.pattern", "jdd_error_%u_%g.log");
			this.put("com.alvozo.FileHandler2.limit", "10000000");
			this.put("com.alvozo.FileHandler2.count", "100");
			this.put("com.alvozo.FileHandler2.level", "WARNING");
			this.put("com.alvozo.FileHandler2.formatter","com.alvozo.jdd.JddLogFormatter");
			this.put("com.ois.ORBexpress.level","OFF");
		}
		
		final String logDir = rootDir + "logs/";
		// Entries are rebuilt from scratch, so entries added earlier through addLoggingEntry are
		// dropped on each reload.
		loggingEntries.clear();

		// Every ".level" key except handler levels becomes a logger entry named by the text before
		// ".level", e.g. "com.alvozo.level" gives "com.alvozo".
		Enumeration e = keys();
		while (e.hasMoreElements()) {
			String actKey = (String) e.nextElement();
			// Matching uses indexOf rather than endsWith, and the name is cut at the first
			// ".level". So "a.level.b" would yield "a", while any key containing a handler level
			// is skipped.
			if (actKey.indexOf(".level") != -1 && actKey.indexOf("FileHandler.level") == -1
					&& actKey.indexOf("FileHandler2.level") == -1
					&& actKey.indexOf("FileHandler3.level") == -1
					&& actKey.indexOf("ConsoleHandler.level") == -1) {

				final String actLoggerName = actKey.substring(0, actKey.indexOf(".level"));
				JddLoggingConfigurationEntry newEntry = new JddLoggingConfigurationEntry(actLoggerName,
						registeredLogOrigins);
				newEntry.load(logDir, this);
				loggingEntries.add(newEntry);
				newEntry.configure();

			}
		}

		if (loggingConfigurationFileIsMissing) {
			logger.severe("LOGGING CONFIGURATION FILE IS MISSING ! ROOT DIR WAS " + rootDir);
			logger.severe("LOGGING CONFIGURATION FILE IS MISSING ! ROOT DIR WAS " + rootDir);
			logger.severe("LOGGING CONFIGURATION FILE IS MISSING ! ROOT DIR WAS " + rootDir);
			logger.severe("LOGGING CONFIGURATION FILE IS MISSING ! ROOT DIR WAS " + rootDir);
			logger.severe("LOGGING CONFIGURATION FILE IS MISSING ! ROOT DIR WAS " + rootDir);
		}
	}

	List<JddLoggingConfigurationEntry> getLoggingEntries() {
		return Collections.unmodifiableList(loggingEntries);
	}

	/**
	 * This returns the first entry whose name matches, or null when none does.
	 */
	JddLoggingConfigurationEntry getLoggingEntry(String loggerName) {
		for (JddLoggingConfigurationEntry act : loggingEntries) {
			if (act.getLoggerName().equals(loggerName)) {
				return act;
			}
		}
		return null;
	}

	/**
	 * When overwrite is true, nothing is removed. The new entry is appended beside any old one of
	 * the same name, and getLoggingEntry still returns the older one.
	 */
	void addLoggingEntry(final JddLoggingConfigurationEntry newEntry, final boolean overwrite) throws JddIoException {

		for (JddLoggingConfigurationEntry actEntry : loggingEntries) {
			if (!overwrite && actEntry.getLoggerName().equals(newEntry.getLoggerName())) {
				throw new JddIoException("Configuration for logger " + newEntry.getLoggerName() + " already exists",
						logger);
			}
		}

		loggingEntries.add(newEntry);
		newEntry.configure();
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("LoggingConfiguration[");

		buffer.append("loggingEntries = ").append(loggingEntries);
		buffer.append("modificationWatcher alive = ").append(this.modificationWatcher.isAlive());

		buffer.append("]");
		return buffer.toString();
	}

	class ModificationWatcher extends Thread {

		private volatile boolean running = true;
		private final File checkFile;
		private long lastModificationTime = 0;
		private final int watchInterval;

		ModificationWatcher(final File checkFile, int watchInterval) {
			super("ModiticationWatcher " + checkFile.getName());
			this.checkFile = checkFile;
			this.watchInterval = watchInterval;
			this.setDaemon(true);
			// Seeding the time keeps an unchanged file from triggering a reload on the first poll.
			// If the file is absent, the value stays 0, so a file created later differs from it
			// and is loaded.
			if (checkFile.exists()) {
				this.lastModificationTime = checkFile.lastModified();
			}
		}

		public void run() {
			logger.fine("THREAD IDENTIFIER: " + this.getId() + "#" + this.getName());
			while (running) {
				try {
					// Interrupts are swallowed, so the loop ends only when running turns false.
					sleep(watchInterval);
				} catch (InterruptedException e1) {
				}

				if (running) {
					if (checkFile.exists() && checkFile.lastModified() != lastModificationTime) {
						logger.fine("Detected logging configuration change. Reloading...");
						// The new time is recorded before reloading, so a reload that fails is not
						// retried until the file changes again.
						lastModificationTime = checkFile.lastModified();
						try {
							// The class lock is the one the static synchronized methods hold.
							// Checking running again inside it skips the reload if shutdown ran
							// while this thread was waiting.
							synchronized (JddLoggingConfiguration.class) {
								if (running) {
									readAndConfigure();
								}
							}
						} catch (JddIoException e) {
							logger.log(Level.SEVERE, "Could not configure logging configuration", e);
						}
					}
				}
			}
			logger.fine("shutdown");
		}

		void shutdown() {
			this.running = false;
		}
	}

}
