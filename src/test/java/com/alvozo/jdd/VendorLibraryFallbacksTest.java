/*
 * Checks what the library-backed classes do when the native vendor libraries cannot be loaded.
 * OpticalSecurityHandler.load must fail with a JddIoException. A WnDsConChannel must report itself
 * inactive and refuse to send, so sendWnDsConMessage returns false instead of throwing.
 * CscW32Handler.getInstance must return null.
 */
package com.alvozo.jdd;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.osg.OpticalSecurityHandler;
import com.alvozo.jdd.selv5.cscw.CscW32Handler;
import com.alvozo.jdd.util.WnDsConChannel;

/** Without the vendor libraries on the library path, the library paths give way to the fallbacks. */
class VendorLibraryFallbacksTest {

	@Test
	void withoutTheLibrariesTheCallsTakeTheirFallbacks() {
		assertThrows(JddIoException.class, () -> new OpticalSecurityHandler("test").load());
		WnDsConChannel channel = new WnDsConChannel("test");
		assertFalse(channel.isWnDsConActive());
		assertFalse(channel.sendWnDsConMessage(0xD010, "x"));
		assertNull(CscW32Handler.getInstance());
	}
}
