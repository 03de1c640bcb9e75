package com.alvozo.jdd.usb;

/**
 * Enumeration of the USB interface library implementations 
 */
public enum EUSBLayer {
	/** The native USB I/O interface.*/
	USBIONATIVE("com.alvozo.jdd.usb.implementations.usbio.USBJavaNativeImplementation", "UsbIoJavaNative", "usbio"),
	/** The SourceForge libusb library.*/
	LIBUSB("com.alvozo.jdd.usb.implementations.libusb.USBImplementation", null, "libusb"),
	/** The Android USB interface.*/
	ANDROID("com.alvozo.jdd.usb.implementations.android.USBImplementation", null, "android"),
	/** The test USB JNI interface.*/
	TEST("com.alvozo.jdd.usb.implementations.test.USBImplementation", null, "test"),
	/**
	 * This semicolon ends the constant list; new layers go above it.
	 */
	;

	/** The full qualified java class name of the implemented class */
	private final String implClass;
	/** The name of the library to load by native part of the implementation */
	private final String libName;
	/** The name of the USB layer. This name is visible for the user. */
	private final String layerName;


	private EUSBLayer(final String implClass,
			final String libName, final String layerName) {
		this.implClass = implClass;
		this.libName = libName;
		this.layerName = layerName;
	}

	/**
	 * @return The full qualified java class name of implemented class
	 */
	String getImplementationClass() {
		return this.implClass;
	}
	/**
	 * @return The name of the library to load by native part of the implementation
	 */
	String getLibraryName() {
		return this.libName;
	}
	/**
	 * @return The name of the USB layer. This name is visible for the user.
	 */
	String getLayerName() {
		return this.layerName;
	}

	/**
	 * Finds the USB layer enum instance with the given name.
	 *
	 * @param layerName the USB layer name
	 * @return The requested (existing) USB layer enum
	 * @throws IllegalArgumentException when the layer is unknown
	 */
	static final EUSBLayer getLayerForName(final String layerName) {
		EUSBLayer[] layers = values();
		for (EUSBLayer layer : layers) {
			// The match ignores case; a null name matches nothing and ends in
			// IllegalArgumentException.
			if (layer.getLayerName().equalsIgnoreCase(layerName)) {
				return layer;
			}
		}
		throw new IllegalArgumentException("Unknown layer " + layerName);
	}

	/** @return true this implementation needs a library to be loaded */
	boolean needLoadLibrary() {
		// ANDROID and TEST have no library name, so no native library is loaded for them.
		return this.libName != null;
	}
}
