package com.alvozo.jdd.usb;

/**
 * Enumeration of supported Operating Systems
 */
public enum EUSBOperatingSystems
{
	/** Linux operating system.*/
	LINUX("Linux", EUSBLayer.LIBUSB),
	/** Windows operating system.*/
	WINDOWS("Windows", EUSBLayer.USBIONATIVE),
	;

	private final String name;
	private final EUSBLayer usbLayer;

	private EUSBOperatingSystems(final String name, final EUSBLayer usbLayer) {
		this.name = name;
		this.usbLayer = usbLayer;
	}

	final EUSBLayer getUSBLayer() {
		return this.usbLayer;
	}

	/**
	 * Finds and returns the operating system enumeration whose name is a prefix of the given
	 * operating system name
	 *
	 * @param osName The name of the operating system, e.g. as given by the system property
	 *            <code>os.name</code>.
	 * @return The representation of the given operating system name
	 * @throws IllegalArgumentException
	 *             When the given operating system name is not configured
	 */
	static final EUSBOperatingSystems getOperatingSystem(final String osName) throws IllegalArgumentException
	{
		EUSBOperatingSystems[] oses = EUSBOperatingSystems.values();
		for (EUSBOperatingSystems os : oses) {
			// This is a case-sensitive prefix match, e.g. "Windows 10" maps to WINDOWS, while "Mac
			// OS X" throws; a null osName throws NullPointerException.
			if (osName.startsWith(os.name)) {
				return os;
			}
		}
		throw new IllegalArgumentException("Unsupported operating system: " + osName);
	}
}
