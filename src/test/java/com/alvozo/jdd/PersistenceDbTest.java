/*
 * Exercises Persistence in two ways: each device gets its own database under db/<name> of the
 * root, queried through JddDbConnection, and prepareBasisDirectories moves files from units/ into
 * a device directory.
 */
package com.alvozo.jdd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alvozo.jdd.exceptions.JddIoException;

class PersistenceDbTest {

	@TempDir
	Path root;

	@Test
	void twoDevicesDatabasesAreUsedAndBothShutDown() throws Exception {
		String rootDir = root.toString() + "/";
		// Two devices under one root must get separate databases; each starts empty, so each count
		// is 1.
		JddDbConnection[] connections = {
				new Persistence(rootDir, "DEV_A", "test").getDeviceDbConnection(),
				new Persistence(rootDir, "DEV_B", "test").getDeviceDbConnection() };
		for (JddDbConnection db : connections) {
			db.simpleQuery("CREATE TABLE EVENTS (SEEN TIMESTAMP)");
			// An update reports its row count under "updateCount", while a select is read row by
			// row through getNextResult.
			assertEquals("1", db.simpleQuery("INSERT INTO EVENTS (SEEN) VALUES (CURRENT_TIMESTAMP)").get("updateCount"));
			db.simpleQuery("SELECT COUNT(*) AS N FROM EVENTS");
			assertEquals("1", db.getNextResult().get("N"));
		}
		assertTrue(root.resolve("db/DEV_A").toFile().isDirectory());
		assertTrue(root.resolve("db/DEV_B").toFile().isDirectory());
		for (JddDbConnection db : connections) {
			db.shutdown();
			// After shutdown, every query must fail with JddIoException.
			assertThrows(JddIoException.class, () -> db.simpleQuery("SELECT COUNT(*) AS N FROM EVENTS"));
		}
	}

	@Test
	void unitFilesMoveOnceADeviceDirectoryIsThere() throws Exception {
		String rootDir = root.toString() + "/";
		Files.createDirectories(root.resolve("units"));
		Files.writeString(root.resolve("units/unit1.dat"), "counters");
		// With no device directory yet, the unit file stays in units/; once RM3_CRS_0 exists, the
		// second call moves it there and removes units/.
		Persistence.prepareBasisDirectories(rootDir);
		assertEquals("counters", Files.readString(root.resolve("units/unit1.dat")));
		Files.createDirectories(root.resolve("RM3_CRS_0"));
		Persistence.prepareBasisDirectories(rootDir);
		assertEquals("counters", Files.readString(root.resolve("RM3_CRS_0/unit1.dat")));
		assertFalse(Files.exists(root.resolve("units")));
	}
}
