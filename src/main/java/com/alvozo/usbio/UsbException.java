/*
 * Wraps a numeric USB I/O status code in a checked exception and turns that code into text through
 * two parallel lookups. The constructor stores the code and a caller-supplied message; the message
 * becomes the Throwable message, while getErrorString and getErrorStringInfo ignore it and derive
 * a symbolic name and a longer explanation from the stored code alone. toString joins the results
 * of those two lookups, so anything that prints the exception through toString shows the
 * code-derived text rather than the constructor message. Both switches list the same set of codes,
 * and any other value maps to "unknown" in both.
 */
package com.alvozo.usbio;

/**
 * Extends Exception rather than RuntimeException, so callers must catch or declare it. The class
 * is public, but its only constructor is protected, so instances come from this package or from
 * subclasses.
 */
public class UsbException extends Exception {
  /**
   * A fixed serialization id, so recompiling the class does not by itself change the id checked
   * when a serialized instance is read back. The serialized form carries mErrorCode and
   * mErrorString, so renaming or retyping those fields still affects old data.
   */
  private static final long serialVersionUID = 2408352634741933533L;
  
  /**
   * errorCode picks the text the lookups return, while errorString becomes the Throwable message.
   * Nothing checks that the two agree, so getMessage() can say something different from
   * getErrorString() on the same instance. A null errorString is accepted and simply becomes a
   * null message.
   */
  protected UsbException(int errorCode, String errorString) {
    // Java requires the super call to come first. The message is fixed here, because Throwable
    // offers no setter for it later.
    super(errorString);
    mErrorString = errorString;
    // The lookups read this field each time they run rather than caching text at construction. A
    // later change to the field by a subclass therefore changes every string the object reports.
    mErrorCode = errorCode;
  }

  /**
   * Returns the raw code unchanged. Every nonzero code listed in the two tables is negative, and 0
   * is the success entry.
   */
  public int getErrorCode() {
    return mErrorCode;
  }

  /**
   * The lookup matches the stored int exactly. A value with no case, such as -536870898, gets
   * "unknown". That value lies between USBIO_ERR_NOT_ACCESSED (-536870897) and
   * USBIO_ERR_BUFFER_UNDERRUN (-536870899) but has no entry of its own.
   */
  public String getErrorString() {
    // Each case returns at once, so no break statements are needed. A new case added without a
    // return would fall through into the next case's return.
    switch (mErrorCode) {
    // Zero has a name so that an instance built with the success code still prints something other
    // than "unknown".
    case 0: return "USBIO_ERR_SUCCESS";

      // ISO and USB transfer errors
    case -536543232: return "USBIO_ERR_ISO_NOT_ACCESSED_LATE";
    case -536608768: return "USBIO_ERR_ISO_NA_LATE_USBPORT";
    case -536674304: return "USBIO_ERR_ISO_TD_ERROR";
    case -536739840: return "USBIO_ERR_ISO_NOT_ACCESSED_BY_HW";

    // From here the step shrinks. -536805376 to -536838144 is 32768, and the entries after that
    // step by 4096, down to -536862720.
    case -536805376: return "USBIO_ERR_CANCELED";
    case -536838144: return "USBIO_ERR_STATUS_NOT_MAPPED";
    case -536842240: return "USBIO_ERR_DEVICE_GONE";
    case -536846336: return "USBIO_ERR_USBD_TIMEOUT";
    case -536850432: return "USBIO_ERR_INVALID_PIPE_FLAGS";
    case -536854528: return "USBIO_ERR_USBD_INTERFACE_NOT_FOUND";
    case -536858624: return "USBIO_ERR_USBD_BUFFER_TOO_SMALL";
    case -536862720: return "USBIO_ERR_SET_CONFIG_FAILED";

      // Internal error codes
    case -536865526: return "USBIO_ERR_JNI_TIMEOUT";
    case -536865527: return "USBIO_ERR_JNI_FAILED";
    case -536865528: return "USBIO_ERR_JNI_DEVICE_ALREADY_OPENED";
    case -536865529: return "USBIO_ERR_JNI_INVALID_PARAM";
    case -536865530: return "USBIO_ERR_JNI_OUT_OF_MEMORY";
    case -536865531: return "USBIO_ERR_JNI_DEVICE_NOT_OPEN";
    case -536865532: return "USBIO_ERR_STRING_CONVERSION_FAILED";
    case -536865533: return "USBIO_ERR_INVALID_HANDLE";
    case -536865534: return "USBIO_ERR_INVALID_PIPE_TYPE";
    case -536865535: return "USBIO_ERR_TRANSFER_STOPPED";
    case -536865536: return "USBIO_ERR_NO_MORE_BUFFER";

    // -536866557 and -536866559 fall in this run but have no case, so both lookups return
    // "unknown" for them.
    case -536866553: return "USBIO_ERR_DEVICE_ALREADY_OPENED";
    case -536866554: return "USBIO_ERR_LOAD_SETUP_API_FAILED";
    case -536866555: return "USBIO_ERR_INVALID_FUNCTION_PARAM";
    case -536866556: return "USBIO_ERR_NO_SUCH_DEVICE_INSTANCE";
    case -536866558: return "USBIO_ERR_DEVICE_NOT_OPEN";
    case -536866560: return "USBIO_ERR_DEVICE_NOT_FOUND";

      // Restrictions
    case -536866681: return "USBIO_ERR_INTERRUPT_RESTRICTION";
    case -536866682: return "USBIO_ERR_CONTROL_RESTRICTION";
    case -536866683: return "USBIO_ERR_PIPE_SIZE_RESTRICTION";
    case -536866684: return "USBIO_ERR_PIPE_RESTRICTION";
    case -536866685: return "USBIO_ERR_EP0_RESTRICTION";
    case -536866686: return "USBIO_ERR_BULK_RESTRICTION";
    case -536866687: return "USBIO_ERR_ISO_RESTRICTION";
    case -536866688: return "USBIO_ERR_VID_RESTRICTION";

    // This run continues without gaps from -536866783 down to -536866816 at the end of the next
    // block, so each of those 34 values has a name.
    case -536866783: return "USBIO_ERR_DEVICE_OPENED";
    case -536866784: return "USBIO_ERR_DEVICE_ACQUIRED";
    case -536866785: return "USBIO_ERR_INVALID_PROCESS";
    case -536866786: return "USBIO_ERR_ADDITIONAL_EVENT_SIGNALLED";
    case -536866787: return "USBIO_ERR_SET_CONFIGURATION_FAILED";
    case -536866788: return "USBIO_ERR_VERSION_MISMATCH";
    case -536866789: return "USBIO_ERR_POWER_DOWN";
    case -536866790: return "USBIO_ERR_INVALID_POWER_STATE";

    // USBIO_ERR_INVALID_PARAM is a different code from USBIO_ERR_JNI_INVALID_PARAM,
    // USBIO_ERR_INVALID_FUNCTION_PARAM and USBIO_ERR_INVALID_PARAMETER. Code that branches on
    // meaning should compare getErrorCode() values, not look-alike names.
    case -536866791: return "USBIO_ERR_DEMO_EXPIRED";
    case -536866792: return "USBIO_ERR_INVALID_PARAM";
    case -536866793: return "USBIO_ERR_INVALID_DEVICE_STATE";
    case -536866794: return "USBIO_ERR_INTERFACE_NOT_FOUND";
    case -536866795: return "USBIO_ERR_OUT_OF_ADDRESS_SPACE";
    case -536866796: return "USBIO_ERR_INVALID_ISO_PACKET";
    case -536866797: return "USBIO_ERR_PIPE_NOT_FOUND";
    case -536866798: return "USBIO_ERR_POOL_EMPTY";
    case -536866799: return "USBIO_ERR_TOO_MUCH_ISO_PACKETS";
    case -536866800: return "USBIO_ERR_INVALID_DIRECTION";
    case -536866801: return "USBIO_ERR_INVALID_IOCTL";
    case -536866802: return "USBIO_ERR_INVALID_TYPE";
    case -536866803: return "USBIO_ERR_INVALID_RECIPIENT";
    // USBIO_ERR_TIMEOUT is one of three timeout codes in this table, alongside
    // USBIO_ERR_USBD_TIMEOUT and USBIO_ERR_JNI_TIMEOUT. Each keeps its own name.
    case -536866804: return "USBIO_ERR_TIMEOUT";
    case -536866805: return "USBIO_ERR_CONTROL_NOT_SUPPORTED";
    case -536866806: return "USBIO_ERR_DEVICE_NOT_PRESENT";
    case -536866807: return "USBIO_ERR_NOT_BOUND";
    case -536866808: return "USBIO_ERR_ALREADY_BOUND";
    case -536866809: return "USBIO_ERR_OPEN_PIPES";
    case -536866810: return "USBIO_ERR_NOT_CONFIGURED";
    case -536866811: return "USBIO_ERR_ALREADY_CONFIGURED";
    case -536866812: return "USBIO_ERR_PENDING_REQUESTS";
    case -536866813: return "USBIO_ERR_OUT_OF_MEMORY";
    case -536866814: return "USBIO_ERR_INVALID_OUTBUFFER";
    case -536866815: return "USBIO_ERR_INVALID_INBUFFER";
    case -536866816: return "USBIO_ERR_FAILED";

    // This group steps by 256, from -536867072 down to -536870656, with no values in between.
    case -536867072: return "USBIO_ERR_INVALID_CONFIGURATION_DESCRIPTOR";
    case -536867328: return "USBIO_ERR_NOT_SUPPORTED";
    case -536867584: return "USBIO_ERR_FRAME_CONTROL_NOT_OWNED";
    case -536867840: return "USBIO_ERR_FRAME_CONTROL_OWNED";
    case -536868096: return "USBIO_ERR_ISOCH_REQUEST_FAILED";
    case -536868352: return "USBIO_ERR_BAD_START_FRAME";
    case -536868608: return "USBIO_ERR_ERROR_SHORT_TRANSFER";
    case -536868864: return "USBIO_ERR_INTERNAL_HC_ERROR";
    case -536869120: return "USBIO_ERR_NO_BANDWIDTH";
    case -536869376: return "USBIO_ERR_INVALID_PIPE_HANDLE";
    case -536869632: return "USBIO_ERR_REQUEST_FAILED";
    case -536869888: return "USBIO_ERR_ERROR_BUSY";
    case -536870144: return "USBIO_ERR_INVALID_PARAMETER";
    case -536870400: return "USBIO_ERR_INVALID_URB_FUNCTION";
    case -536870656: return "USBIO_ERR_NO_MEMORY";

    // -536870864 stands alone between the 256-step group and the consecutive hardware codes.
    case -536870864: return "USBIO_ERR_ENDPOINT_HALTED";

      // Hardware (host controller) errors for USB transfers
    case -536870893: return "USBIO_ERR_DATA_BUFFER_ERROR";
    case -536870894: return "USBIO_ERR_BABBLE_DETECTED";
    case -536870895: return "USBIO_ERR_XACT_ERROR";
    case -536870896: return "USBIO_ERR_FIFO";
    case -536870897: return "USBIO_ERR_NOT_ACCESSED";
    case -536870899: return "USBIO_ERR_BUFFER_UNDERRUN";
    case -536870900: return "USBIO_ERR_BUFFER_OVERRUN";
    // The reserved codes still get names, so they are reported distinctly instead of as "unknown".
    case -536870901: return "USBIO_ERR_RESERVED2";
    case -536870902: return "USBIO_ERR_RESERVED1";
    case -536870903: return "USBIO_ERR_DATA_UNDERRUN";
    case -536870904: return "USBIO_ERR_DATA_OVERRUN";
    case -536870905: return "USBIO_ERR_UNEXPECTED_PID";
    case -536870906: return "USBIO_ERR_PID_CHECK_FAILURE";
    case -536870907: return "USBIO_ERR_DEV_NOT_RESPONDING";
    case -536870908: return "USBIO_ERR_STALL_PID";
    case -536870909: return "USBIO_ERR_DATA_TOGGLE_MISMATCH";
    case -536870910: return "USBIO_ERR_BTSTUFF";
    case -536870911: return "USBIO_ERR_CRC";

    // Any value not listed above comes here, including positive codes and values in the gaps.
    default: return "unknown";
    }
  }

  /**
   * This lookup is keyed by exactly the same codes as getErrorString. A code added to only one of
   * the two switches would give a real name with "unknown" info, or the reverse, in toString.
   */
  public String getErrorStringInfo() {
    // The returns go straight out of each case, as in getErrorString, so the case order has no
    // effect on the result.
    switch (mErrorCode) {
    case 0: return "The operation has been successfully completed.";

      // ISO and USB transfer errors
    case -536543232: return ("An isochronous data packet was submitted too late. This error is reported by the USB bus driver USBD.");
    case -536608768: return ("An isochronous data packet was submitted in time but failed to reach the USB host controller in time. This error is reported by the USB bus driver USBD.");
    case -536674304: return ("The USB host controller reported an error in a transfer descriptor. This error is reported by the USB bus driver USBD.");
    case -536739840: return ("The isochronous data buffer was not accessed by the USB host controller. This error is reported by the USB bus driver USBD. An isochronous data buffer was scheduled too late. The specified frame number does not match the actual frame number.");
    // Several explanations begin with the same sentence, such as the timeout and failure texts.
    // The layer they name in their final sentence is what separates them.
    case -536805376: return "The operation has been canceled. This error is reported by the USB bus driver USBD. If the data transfer requests pending on a pipe are aborted then the operations will be completed with this error code.";
    case -536838144: return "This error is reported by the USB bus driver USBD.";
    case -536842240: return "The USB device is gone. This error is reported by the USB bus driver USBD.";
    case -536846336: return "The operation has been timed out. This error is reported by the USB bus driver USBD.";
    case -536850432: return "Invalid pipe flags have been specified. This error is reported by the USB bus driver USBD.";
    case -536854528: return "The interface was not found. This error is reported by the USB bus driver USBD.";
    case -536858624: return "The buffer is too small. This error is reported by the USB bus driver USBD.";
    case -536862720: return "The set configuration request has failed. This error is reported by the USB bus driver USBD.";

      // Internal error codes
    case -536865526: return "The operation has been timed out. This error is reported by the USBIO JNI library.";
    case -536865527: return "The operation has failed. This error is reported by the USBIO JNI library.";
    case -536865528: return "The handle in this class instance was opened by an earlier call to the function open. Do not call the method open twice or close the handle before it is opened again. This error is reported by the USBIO JNI library.";
    case -536865529: return "An invalid parameter has been passed to a function. This error is reported by the USBIO JNI library.";
    case -536865530: return "There is not enough memory available to complete the operation. This error is reported by the USBIO JNI library.";
    case -536865531: return "The operation is not possible because the device is not open. This error is reported by the USBIO JNI library.";
    case -536865532: return "The operation has failed because the string conversion is not possible. This error is reported by the USBIO JNI library.";
    case -536865533: return "The operation has failed because off an invalid handle. This error is reported by the USBIO JNI library.";
    case -536865534: return "The operation is not possible on this pipe. This error is reported by the USBIO JNI library.";
    case -536865535: return "The operation has failed because no transfer has started. This error is reported by the USBIO JNI library.";
    case -536865536: return "The operation has failed because no more buffer are available. This error is reported by the USBIO JNI library.";

    // This text repeats the start of the one for -536865528 but has no trailing sentence naming
    // the reporting layer, even though the codes differ.
    case -536866553: return "The handle in this class instance was opened by an earlier call to the function open. Do not call the method open twice or close the handle before it is opened again.";
    case -536866554: return "The library setupapi.dll could not be loaded. This error is reported by the USBIO C++ class library USBIOLIB. The Setup API that is exported by the system-provided setupapi.dll is part of the Win32 API. It is available in Windows 98 and later systems.";
    case -536866555: return "An invalid parameter has been passed to a function. This error is reported by the USBIO C++ class library USBIOLIB.";
    case -536866556: return "The enumeration of the specified devices has failed. There are no devices of the specified type available. This error is reported by the USBIO C++ class library USBIOLIB.";
    case -536866558: return "No device object was opened. There is no valid handle to execute the operation. This error is reported by the USBIO C++ class library USBIOLIB.";
    case -536866560: return "The specified device object does not exist. This error is reported by the USBIO C++ class library USBIOLIB. The USB device is not connected to the system or it has been removed by the user.";

      // Restrictions
    case -536866681: return "The operation has failed due to a restriction of the USBIO LIGHT version. This error is reported by the USBIO driver. The LIGHT version does not support interrupt transfers.";
    case -536866682: return "The operation has failed due to a functional restriction of the USBIO LIGHT version. This error is reported by the USBIO driver.";
    case -536866683: return "The operation has failed due to a restriction of the USBIO LIGHT version. This error is reported by the USBIO driver. The FIFO size of an endpoint of the current configuration exceeds the limit enforced by the LIGHT version.";
    case -536866684: return "The operation has failed due to a restriction of the USBIO LIGHT version. This error is reported by the USBIO driver. The number of endpoints active in the current configuration exceeds the limit enforced by the LIGHT version.";
    case -536866685: return "The operation has failed due to a restriction of the USBIO LIGHT version. This error is reported by the USBIO driver. The LIGHT version does not support class or vendor specific SETUP requests or the data transfer length exceeds the limit.";
    case -536866686: return "The operation has failed due to a restriction of the USBIO LIGHT version. This error is reported by the USBIO driver. The LIGHT version does not support bulk transfers.";
    case -536866687: return "The operation has failed due to a restriction of the USBIO LIGHT version. This error is reported by the USBIO driver. The LIGHT version does not support isochronous transfers.";
    case -536866688: return "The operation has failed due to a restriction of the USBIO LIGHT version. This error is reported by the USBIO driver. The LIGHT version does not support the Vendor ID reported by the USB device.";

    case -536866783: return "The device is opened by a different process.";
    case -536866784: return "The device is acquired by a different process for exclusive usage.";
    case -536866785: return "This operation is not allowed for this process.";
    case -536866786: return "An additional event object that has been passed to a function, was signaled.";
    case -536866787: return "The set configuration operation has failed. This error is reported by the USBIO driver.";
    case -536866788: return "The API version reported by the USBIO driver does not match the expected version. This error is reported by the USBIO C++ class library USBIOLIB.";
    // The text tells callers they may resubmit after a power-down. This class only returns the
    // text and does no retrying itself.
    case -536866789: return "The device has entered a power down state. This error is reported by the USBIO driver. When the USB device leaves power state D0 and enters a power down state then all pending read and write requests will be canceled and completed with this error status. If an application detects this error status it can re-submit the read or write requests immediately. The requests will be queued by the USBIO driver internally.";
    case -536866790: return "An invalid power state has been specified. This error is reported by the USBIO driver. Note that it is not allowed to switch from one power down state to another. The device has to be set to D0 before it can be set to another power down state.";

    case -536866791: return "The evaluation interval of the USBIO DEMO version has expired. This error is reported by the USBIO driver. The USBIO DEMO version is limited in runtime. After the DEMO evaluation period has expired every operation will be completed with this error code. After the system is rebooted the USBIO DEMO driver can be used for another evaluation interval.";
    case -536866792: return "An invalid parameter has been specified with an IOCTL operation. This error is reported by the USBIO driver.";
    case -536866793: return "The operation cannot be executed while the USB device is in the current state. This error is reported by the USBIO driver. It is not allowed to submit requests to the device while it is in a power down state.";
    case -536866794: return "The specified interface was not found in the current configuration or in the configuration descriptor. This error is reported by the USBIO driver. Note that only interfaces that are included in the current configuration can be used.";
    case -536866795: return "There are not enough system resources to complete the operation. This error is reported by the USBIO driver.";
    case -536866796: return "An invalid isochronous data packet has been specified. This error is reported by the USBIO driver. An isochronous data buffer contains an isochronous data packet with invalid Offset and/or Length parameters.";
    case -536866797: return "The specified pipe was not found in the current configuration. This error is reported by the USBIO driver. Note that only endpoints that are included in the current configuration can be used to transfer data.";
    case -536866798: return "The memory resources are exhausted. This error is reported by the USBIO driver.";
    case -536866799: return "The number of isochronous data packets specified in an isochronous read or write request exceeds the maximum number of packets supported by the USBIO driver. This error is reported by the USBIO driver. Note that the maximum number of packets allowed per isochronous data buffer can be adjusted by means of the registry parameter MaxIsoPackets.";
    case -536866800: return "The direction of the data transfer request is not supported by that pipe. This error is reported by the USBIO driver. On IN pipes read requests are supported only. On OUT pipes write requests are supported only.";
    case -536866801: return "An invalid IOCTL code has been specified. This error is reported by the USBIO driver.";
    case -536866802: return "Either an invalid request type has been specified or the operation is not supported by that pipe type. This error is reported by the USBIO driver.";
    case -536866803: return "An invalid recipient has been specified. This error is reported by the USBIO driver.";
    case -536866804: return "The operation has been timed out. This error is reported by the USBIO driver.";
    case -536866805: return "The specified control code is not supported. This error is reported by the USBIO driver.";
    // The advice about closing handles and re-enumerating is carried as text only. Nothing in this
    // class acts on it.
    case -536866806: return "The USB device has been removed from the system. This error is reported by the USBIO driver. An application should close all handles for the device. After it receives a Plug and Play notification it should perform a re-enumeration of devices.";
    case -536866807: return "The handle is not bound to a pipe. This error is reported by the USBIO driver. The operation that has been failed with this error code is related to a pipe. Therefore, the handle has to be bound to a pipe before the operation can be executed.";
    case -536866808: return "Either the handle is already bound to a pipe or the specified pipe is already bound to another handle. This error is reported by the USBIO driver.";
    case -536866809: return "There are open pipes. This error is reported by the USBIO driver.";
    case -536866810: return "The USB device is not configured. This error is reported by the USBIO driver.";
    case -536866811: return "The USB device is already configured. This error is reported by the USBIO driver.";
    case -536866812: return "There are read or write requests pending. This error is reported by the USBIO driver.";
    case -536866813: return "There is not enough system memory available to complete the operation. This error is reported by the USBIO driver.";
    case -536866814: return "An invalid output buffer has been passed to an IOCTL operation. This error is reported by the USBIO driver. Make sure the output buffer matches the type and size requirements specified for the IOCTL operation.";
    case -536866815: return "An invalid input buffer has been passed to an IOCTL operation. This error is reported by the USBIO driver. Make sure the input buffer matches the type and size requirements specified for the IOCTL operation.";
    case -536866816: return "The operation has failed. This error is reported by the USBIO driver.";

    case -536867072: return "An invalid configuration descriptor was reported by the device. This error is reported by the USB bus driver USBD.";
    case -536867328: return "The operation is not supported. This error is reported by the USB bus driver USBD.";
    case -536867584: return "The USB frame control is currently not owned. This error is reported by the USB bus driver USBD.";
    case -536867840: return "The USB frame control is currently owned. This error is reported by the USB bus driver USBD.";
    case -536868096: return "An isochronous request has failed. This error is reported by the USB bus driver USBD.";
    case -536868352: return "A bad start frame has been specified. This error is reported by the USB bus driver USBD.";
    case -536868608: return "A short transfer has been detected. This error is reported by the USB bus driver USBD. If the pipe is not configured accordingly a short packet sent by the device causes this error. Support for short packets has to be enabled explicitly.";
    case -536868864: return "An internal host controller error has been detected. This error is reported by the USB bus driver USBD.";
    case -536869120: return "There is not enough bandwidth available. This error is reported by the USB bus driver USBD.";
    case -536869376: return "An invalid pipe handle has been passed. This error is reported by the USB bus driver USBD.";
    case -536869632: return "A request has failed. This error is reported by the USB bus driver USBD.";
    case -536869888: return "There are data transfer requests pending for the device. This error is reported by the USB bus driver USBD.";
    case -536870144: return "An invalid parameter has been passed. This error is reported by the USB bus driver USBD.";
    case -536870400: return "An invalid URB function code has been passed. This error is reported by the USB bus driver USBD.";
    case -536870656: return "A memory allocation attempt has failed. This error is reported by the USB bus driver USBD.";

    // The text says a halted pipe needs a reset pipe request. This class only reports that and
    // does not issue the request.
    case -536870864: return "The endpoint has been halted by the USB bus driver USBD. This error is reported by the USB bus driver USBD. A pipe will be halted by USBD when a data transmission error (CRC, bit stuff, DATA toggle) occurs. In order to re-enable a halted pipe a reset pipe request has to be issued on that pipe.";

      // Hardware (host controller) errors for USB transfers
    case -536870893: return "A data buffer error has been detected. This error is reported by the USB host controller driver.";
    case -536870894: return "A device is babbling. This error is reported by the USB host controller driver. The data transfer phase exceeds the USB frame length.";
    case -536870895: return "A XACT error has been detected. This error is reported by the USB host controller driver.";
    case -536870896: return "A FIFO error has been detected. This error is reported by the USB host controller driver. The PCI bus latency was too long.";
    case -536870897: return "A data buffer was not accessed. This error is reported by the USB host controller driver. An isochronous data buffer was scheduled too late. The specified frame number does not match the actual frame number.";
    case -536870899: return "A buffer underrun has been detected. This error is reported by the USB host controller driver.";
    case -536870900: return "A buffer overrun has been detected. This error is reported by the USB host controller driver.";
    // Both reserved codes share this single explanation, so only getErrorString or the code itself
    // tells them apart.
    case -536870901: return "This error code is reserved by the USB host controller driver.";
    case -536870902: return "This error code is reserved by the USB host controller driver.";
    case -536870903: return "A data underrun error has been detected. This error is reported by the USB host controller driver.";
    case -536870904: return "A data overrun error has been detected. This error is reported by the USB host controller driver.";
    case -536870905: return "An unexpected PID has been detected. This error is reported by the USB host controller driver.";
    case -536870906: return "A PID check has failed. This error is reported by the USB host controller driver.";
    case -536870907: return "The USB device is not responding. This error is reported by the USB host controller driver.";
    case -536870908: return "A STALL PID has been detected. This error is reported by the USB host controller driver.";
    case -536870909: return "A DATA toggle mismatch (DATA0/DATA1 tokens) has been detected. This error is reported by the USB host controller driver.";
    case -536870910: return "A bit stuffing error has been detected. This error is reported by the USB host controller driver.";
    case -536870911: return "A CRC error has been detected. This error is reported by the USB host controller driver.";

    // Matches the default in getErrorString, so an unlisted code prints as "unknown: unknown" from
    // toString.
    default: return "unknown";
    }
  }

  /**
   * Overrides Throwable.toString, so the first line of printStackTrace shows the name and
   * explanation in place of the class name and message. For example, code -536866804 yields
   * "USBIO_ERR_TIMEOUT: The operation has been timed out. This error is reported by the USBIO
   * driver."
   */
  public String toString() {
    // Each call runs both switches again on the current mErrorCode, with no cached result.
    return getErrorString()+": "+getErrorStringInfo();
  }

  /**
   * This field is protected and not final, so subclasses can reassign it. Every lookup and
   * toString reflect its value at the moment of the call.
   */
  protected int mErrorCode;
  /**
   * Holds the constructor's errorString, the same value handed to super and so returned by
   * getMessage(). The code-based lookups never depend on it.
   */
  protected String mErrorString;
}
