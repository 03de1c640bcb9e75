package com.alvozo.usbio.descriptor;

/** USB other speed configuration descriptor. */
public class UsbOtherSpeedConfigurationDescriptor extends UsbConfigurationDescriptor {
	/** {@inheritDoc} */
	public UsbOtherSpeedConfigurationDescriptor(UsbDescriptor descriptor) {
		// Reuses the configuration descriptor's field layout unchanged. Only the type differs.
		super(descriptor);
	}
}
