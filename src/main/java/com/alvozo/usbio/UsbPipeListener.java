/*
 * Callback that UsbPipe's notificator thread calls for read, write and write-queue-empty events.
 */
package com.alvozo.usbio;

public interface UsbPipeListener {

	public void pipeEvent(UsbPipeEvent event);

}
