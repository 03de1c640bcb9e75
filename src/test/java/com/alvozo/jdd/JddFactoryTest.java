/*
 * Checks three things: setting the root directory starts logging into its logs folder, the same
 * root may be set again while a different one is refused, and creating a device instance then
 * fails with a configuration error.
 */
package com.alvozo.jdd;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddIllegalException;

class JddFactoryTest {

	@TempDir
	Path root;

	@Test
	void rootDirStartsLoggingAndDeviceCreationReportsMissingClasses() throws Exception {
		JddFactory.setJddRootDir(root.toString());
		Logger.getLogger("com.alvozo.jdd.test").severe("hello from the test");

		File logs = root.resolve("logs").toFile();
		assertTrue(logs.isDirectory());
		File[] files = logs.listFiles((d, n) -> n.startsWith("jdd_error_") && n.endsWith(".log"));
		assertTrue(files.length > 0);
		String text = new String(Files.readAllBytes(files[0].toPath()));
		assertTrue(text.contains("SEVERE") && text.contains("com.alvozo.jdd.test: hello from the test"), text);

		// the same root again is fine, another one is refused
		JddFactory.setJddRootDir(root.toString() + "/");
		assertThrows(JddIllegalException.class, () -> JddFactory.setJddRootDir(root.resolve("other").toString()));

		// The RM3_CRS descriptor with index 0 is expected to fail with JddConfigurationException.
		assertThrows(JddConfigurationException.class,
				() -> JddFactory.createDeviceInstance(new JddDeviceDescriptor(ESystemType.RM3_CRS, 0), "test"));
	}
}
