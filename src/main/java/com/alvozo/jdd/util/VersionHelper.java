package com.alvozo.jdd.util;

import com.alvozo.jdd.JddDeviceDescriptor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class for version identification of jar files, platform and devices.
 *
 */
public final class VersionHelper {

	private VersionHelper() {
		// this class cannot be instantiated
	}

	// little helper to access information about this JDD
	private static final ArrayList<String> wnVersionList = new ArrayList<String>(15);
	private static final HashMap<String, ModId> wnVersionMap = new HashMap<String, ModId>(40);

	/**
	 * Provide version information found for all jar files carrying a modseg definition.
	 * @param logger logger Logger to report any failures during the version read out.
	 */
	public static String[] getWnVersionStrings(Logger logger) {
		// The list is both the lock and the "already scanned" flag. A scan that finds no valid
		// entry leaves it empty, so the next call scans again.
		synchronized (wnVersionList) {
			if (wnVersionList.isEmpty()) {
				ClassLoader cLoader = null;
				try {
					cLoader = VersionHelper.class.getClassLoader();
					if (cLoader == null) {
						cLoader = Thread.currentThread().getContextClassLoader();
					}
				} catch (java.lang.SecurityException se) {
					if (logger != null) {
						logger.warning("getWnVersionStrings: no 'getClassLoader' permission. Access denied.");
					}
				}
				if (cLoader == null) {
					if (logger != null) {
						logger.warning("getWnVersionStrings: no classloader found.");
					}
					return new String[0];
				}
				Enumeration<URL> jarUrls;
				try {
					// getResources returns one URL for every class path entry that carries this
					// file, not only the first one found.
					jarUrls = cLoader.getResources("META-INF/modseg.txt");
				} catch (java.io.IOException e) {
					if (logger != null) {
						logger.log(Level.WARNING, "getWnVersionStrings: class loader failure.", e);
					}
					return new String[0];
				}
				InputStreamReader reader = null;
				char cBuffer[] = new char[256];
				int lgth;
				while (jarUrls.hasMoreElements()) {
					URL url = jarUrls.nextElement();
					try {
						reader = new InputStreamReader(url.openStream(), "ISO-8859-1");
						// Only one read into the 256-char buffer is made per file. A full buffer
						// means the text may be cut off; this is logged at config level only and
						// parsing still goes on.
						lgth = reader.read(cBuffer);
						if ((lgth <= 0) || (lgth >= cBuffer.length)) {
							if (logger != null) {
								logger.config("getWnVersionStrings: invalid size of version string " + lgth + " for " +
									url.toString());
							}
						}
						// One file may hold several definitions. Each valid one is added to the
						// list and to the map under its file name. A later jar with the same file
						// name replaces the earlier map entry, while the list keeps both.
						ModId ids[] = ModId.parse(cBuffer, 0, lgth);
						if ((logger != null) && (ids.length == 0)) {
							logger.config("getWnVersionStrings: no version string found for " + url.toString());
						}
						for (ModId modseg : ids) {
							if (modseg.isValid()) {
								wnVersionList.add(modseg.toString());
								wnVersionMap.put(modseg.getFilename(), modseg);
							} else {
								if (logger != null) {
									logger.config("getWnVersionStrings: invalid format of version string '" + modseg.toString() +
										"' for " + url.toString());
								}
							}
						}
						// Clearing the reader after a successful close stops the finally block
						// from closing it twice. After an exception, the finally block does the
						// close.
						reader.close();
						reader = null;
					} catch (IOException e) {
						if (logger != null) {
							logger.log(Level.WARNING,
								"getWnVersionStrings: cannot read modseg definition in " + url.toString(), e);
						}
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								// intentionally ignored
							}
						}
					}
				}
			}
			return wnVersionList.toArray(new String[wnVersionList.size()]);
		}
	}

	public static ModId getWnVersionByName(String jarName, Logger logger) {
		// The map is filled together with the list, so an empty map triggers the same scan.
		// Returns null for a jar name without a valid definition.
		synchronized (wnVersionList) {
			if (wnVersionMap.isEmpty()) {
				getWnVersionStrings(logger);
			}
			return wnVersionMap.get(jarName);
		}
	}

	/**
	 * Any failure gives "<name> - no version info -" instead of an exception: class absent, method
	 * missing, method not static, or a result that is not a String. A method that returns null
	 * gives null.
	 */
	private static String checkStaticVersion(String className, String methodName, String name) {
		// call a static version method via reflection, the class may not be present
		try {
			Class<?> factoryClass = Class.forName(className);
			Method m = factoryClass.getDeclaredMethod(methodName);
			return (String) m.invoke(null);
		} catch (Exception e) {
			return name + " - no version info -";
		}
	}

	private static String checkUsbVersion() {
		return checkStaticVersion("com.alvozo.jdd.usb.USBFactory", "getUsbImplVersion", "USBIO by Thesycon GmbH");
	}

	private static String checkOrbExpressVersion() {
		return "ORB: " + checkStaticVersion("com.alvozo.jdd.rm3.CorbaAccess", "getOrbVersion",
			"ORBexpress by Objective Interface Systems");
	}

	/**
	 * Provide information about third party jar files.
	 * @return String[] Array filled with descriptive version strings of the packages found.
	 */
	public static String[] getAuxVersionStrings() {
		// Many packages of one library are listed, but each family is reported at most once. The
		// loop stops early once all four have been seen.
		boolean foundOrbExpress = false, foundBouncyCastle = false, foundUsb = false, foundJNIWrapper = false;
		ArrayList<String> result = new ArrayList<String>(3);
		Package pkgs[] = Package.getPackages();
		String name;
		for (Package pkg : pkgs) {
			name = pkg.getName();
			if (name != null) {
				if (!foundOrbExpress && name.startsWith("com.ois.ORBexpress")) {
					result.add(checkOrbExpressVersion());
					foundOrbExpress = true;
				}
				if (!foundUsb && name.startsWith("com.alvozo.jdd.usb.")) {
					String usbVersion = checkUsbVersion();
					// Only a non-null result marks USB as found; otherwise a later package of the
					// same family tries again.
					if (usbVersion != null) {
						foundUsb = true;
						result.add("USB: " + usbVersion);
					}
				}
				if (!foundBouncyCastle && name.startsWith("org.bouncycastle.")) {
					// Version and vendor come from the jar manifest and print as "null" when
					// absent there.
					result.add("Bouncy Castle version " + pkg.getImplementationVersion() + " by " + pkg.getImplementationVendor());
					foundBouncyCastle = true;
				}
				if (!foundJNIWrapper && name.startsWith("com.jniwrapper.")) {
					foundJNIWrapper = true;
					result.add("JNI Wrapper by TeamDev Ltd.");
				}
				if (foundOrbExpress && foundBouncyCastle && foundUsb && foundJNIWrapper) {
					// fine, all packages found, no need to investigate any more
					break;
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Provides information about the java platform.
	 * @return String[] Array filled with string describing the current Java platform.
	 */
	public static String[] getPlatformVersionInfo() {
		// Always five lines: Java version and vendor, runtime, VM, locale with time zone, and
		// operating system. A missing property prints as "null", except the patch level, which
		// falls back to an empty string.
		String result[] = new String[5];
		result[0] = "Java version " + System.getProperty("java.version") +
				" by " + System.getProperty("java.vendor") +
				" (" + System.getProperty("java.vendor.url") + ")";
		result[1] = System.getProperty("java.runtime.name") + " " + System.getProperty("java.runtime.version");
		result[2] = System.getProperty("java.vm.name") + " (" + System.getProperty("java.vm.info") + ")";
		result[3] = "Locale: " + Locale.getDefault().getDisplayName() +
				" Timezone: " + TimeZone.getDefault().getDisplayName();
		result[4] = System.getProperty("os.name") + " " + System.getProperty("os.version") +
				" (" + System.getProperty("os.arch") + "), " +
				System.getProperty("sun.os.patch.level", "");
		return result;
	}

	// little helper to access information about the devices
	private static final HashMap<String, ModId[]> wnFirmwareMap = new HashMap<String, ModId[]>(20);

	/**
	 * Method to register the firmware information for a device.
	 * The input data will be parsed into the a list with {@link ModId}
	 * objects. Due to format reasons the resultant array of ModId may be empty.
	 * @param deviceName JddDeviceDescriptor for device or subdevice for which the version data are given.
	 * Its logical id is the name which will be given back by the {@link #getDeviceNames} function later.
	 * @param usbDescriptor String which has been read from the USB device descriptor.
	 */
	public static void registerDeviceFirmwareVersion(JddDeviceDescriptor deviceName, String usbDescriptor) {
		if (deviceName != null) {
			registerDeviceFirmwareVersion(deviceName.getLogicalId(), usbDescriptor);
		}
	}

	/**
	 * Method to register the firmware information for a device.
	 * The input data will be parsed into the a list with {@link ModId}
	 * objects. Due to format reasons the resultant array of ModId may be empty.
	 * @param deviceName JddDeviceDescriptor for device or subdevice for which the version data are given.
	 * If there is a sub device definition then the name of the sub device is added to the device name
	 * to get the name which will be given back by the {@link #getDeviceNames} function later.
	 * @param subDeviceName Name of the sub device. this string, if not null and not empty, is appended
	 *        to the basic deviceName to allow registration of information of sub components.
	 * @param version String which might contain one or several version strings.
	 * @deprecated deviceName is expected to have the format usbDevice_subDevice right away.
	 */
	@Deprecated
	public static void registerDeviceFirmwareVersion(JddDeviceDescriptor deviceName, String subDeviceName, String version) {
		if (deviceName != null) {
			String name;
			if ((subDeviceName == null) || (subDeviceName.length() == 0)) {
				name = deviceName.getLogicalId();
			} else {
				// Example: logical id "dev" and sub device "sub" register under "dev_sub".
				name = deviceName.getLogicalId() + "_" + subDeviceName;
			}
			registerDeviceFirmwareVersion(name, version);
		}
	}

	/**
	 * Method to register the firmware information for a device.
	 * The input data will be parsed into the a list with {@link ModId}
	 * objects. Due to format reasons the resultant array of ModId may be empty.
	 * @param deviceName String identifying the device or subdevice for which the version data are given.
	 * If the device is a sub device, then this should have the format "USBdevice_subdevice".
	 * @param version String which might contain one or several version strings.
	 */
	public static void registerDeviceFirmwareVersion(String deviceName, String version) {
		// Parsing runs before the name check, so data for a null or empty name is dropped without
		// notice. Registering the same name again replaces the earlier array.
		ModId ids[] = ModId.parse(version);
		if ((deviceName != null) && (deviceName.length() > 0)) {
			synchronized (wnFirmwareMap) {
				wnFirmwareMap.put(deviceName, ids);
			}
		}
	}

	/**
	 * Read out the firmware information for a device.
	 * @param deviceName String name of the device for which the version info
	 *        should be retrieved.
	 * @return ModId[] Array of ModId objects for any information found for this
	 *        device or an empty array, if no information has been registered.
	 * @see #registerDeviceFirmwareVersion
	 */
	public static ModId[] getDeviceVersionInfo(String deviceName) {
		ModId ids[];
		synchronized (wnFirmwareMap) {
			ids = wnFirmwareMap.get(deviceName);
		}
		// Returns a copy, so callers cannot alter the registered array. An unknown name gives an
		// empty array, never null.
		ModId result[] = new ModId[0];
		if ((ids != null) && (ids.length > 0)) {
			result = new ModId[ids.length];
			System.arraycopy(ids, 0, result, 0, ids.length);
		}
		return result;
	}

	/**
	 * Provide the names of all devices for which a firmware version info has been registered.
	 * @return String[] Array filled with all names for which information has been registered.
	 *        Returns an empty array when no firmware information has registered so far.
	 */
	public static String[] getDeviceNames() {
		synchronized (wnFirmwareMap) {
			Set<String> keys = wnFirmwareMap.keySet();
			// This is a snapshot taken under the lock; later registrations do not appear in it.
			return keys.toArray(new String[keys.size()]);
		}
	}

	private static void dumpFirmwareVersions(StringBuffer sb, String sep) {
		String names[] = getDeviceNames();
		// Sorting gives the report a stable alphabetical device order whatever the map order is.
		// Devices registered with an empty array are left out below.
		Arrays.sort(names);
		ModId ids[];
		for (String name : names) {
			ids = getDeviceVersionInfo(name);
			if (ids.length > 0) {
				sb.append(sep).append(name).append(':');
				for (ModId modid : ids) {
					sb.append(sep).append('\t').append(modid.toString());
				}
			}
		}
	}

	private static void addStringArray(String[] array, StringBuffer sb, String sep) {
		for (String s : array) {
			sb.append(sep).append('\t').append(s);
		}
	}

	/**
	 * Log the version information found about the software and the hardware present.
	 * @param logger Logger Pointer to the logger currently in use.
	 * @param level Level informational level as long as everything works right.
	 * @param title String title string used to start the log information.
	 */
	public static void logVersionInfo(Logger logger, Level level, String title) {
		String modsegs[] = getWnVersionStrings(logger);
		String others[] = getAuxVersionStrings();
		String platform[] = getPlatformVersionInfo();
		String sep = System.getProperty("line.separator");

		StringBuffer tmp = new StringBuffer(1024);

		// Layout: the title, then the jar entries, then third-party entries with no heading of
		// their own, then the platform lines, then firmware per device. Each entry sits
		// tab-indented on its own line.
		tmp.append(title == null ? "Version Report:" : title);

		tmp.append(sep).append("JAR files:");
		addStringArray(modsegs, tmp, sep);

		addStringArray(others, tmp, sep);

		tmp.append(sep).append("Java platform:");
		addStringArray(platform, tmp, sep);

		dumpFirmwareVersions(tmp, sep);

		tmp.append(sep);

		// The logger must be non-null here. The whole report goes out as one record at the given
		// level.
		logger.log(level, tmp.toString());
	}
}
