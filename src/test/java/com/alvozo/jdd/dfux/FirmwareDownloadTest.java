/*
 * Drives a firmware download through a SEL system's firmware loader onto a simulated CTM board.
 * The test builds DFU files in memory and writes them to a temporary directory. It checks that a
 * bad CRC, a foreign product id and a file no board claims are rejected, and that a good file
 * reaches the board with progress events. Dfux reads the module version before and after the
 * download. The JDD root and the USB simulation property are set before the wrapper is created,
 * because JddFactory reads them when it creates the instance.
 */
package com.alvozo.jdd.dfux;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.ESystemType;
import com.alvozo.jdd.JddDeviceDescriptor;
import com.alvozo.jdd.JddFactory;
import com.alvozo.jdd.data.FileDownloadEvent;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.stubs.SimulatedSelBoard;

class FirmwareDownloadTest {

	private static final int VID = 0x0AA7;
	/**
	 * The board and the DFU suffix both use this product id, so a good file matches the attached
	 * board.
	 */
	private static final int PID = ESelType.SEL_CTM.getProductId();

	@TempDir
	Path dir;

	/** A DFU file: the payload, the 16-byte suffix and its CRC (the complement of CRC-32). */
	static byte[] dfuFile(byte[] payload, int productId, boolean badCrc) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(payload);
		// Follows the DFU suffix layout, with every field little-endian: bcdDevice 0, then
		// idProduct, idVendor, bcdDFU 0x0100, the reversed signature "UFD", and the suffix length
		// 16. The four CRC bytes follow.
		out.writeBytes(new byte[] { 0, 0, (byte) productId, (byte) (productId >> 8), (byte) VID, (byte) (VID >> 8), 0, 1,
				'U', 'F', 'D', 16 });
		CRC32 crc = new CRC32();
		crc.update(out.toByteArray());
		// The DFU dwCRC is the CRC-32 of everything before it without the final XOR, which is the
		// complement of java.util.zip.CRC32. Setting badCrc flips bit 0, so the stored value is
		// off by one and the loader must report CORRUPT_FIRMWARE_FILE.
		int dwCrc = ~(int) crc.getValue() ^ (badCrc ? 1 : 0);
		out.writeBytes(new byte[] { (byte) dwCrc, (byte) (dwCrc >> 8), (byte) (dwCrc >> 16), (byte) (dwCrc >> 24) });
		return out.toByteArray();
	}

	private Path write(String name, byte[] content) throws Exception {
		Path file = dir.resolve(name);
		Files.write(file, content);
		return file;
	}

	private static DfuxError errorOf(JddIoException e) {
		// Expects the loader to wrap a DfuxException as the cause. Any other cause makes the cast
		// fail, which also fails the test.
		return ((DfuxException) e.getCause()).getError();
	}

	@Test
	void firmwareGoesToTheBoardThroughTheSelFirmwareLoader() throws Exception {
		// Selects the USB simulation layer; it must be set before any device instance is created.
		System.setProperty("com.alvozo.jdd.usb", "test");
		JddFactory.setJddRootDir(dir.resolve("root").toString());
		SimulatedSelBoard board = new SimulatedSelBoard(PID, "DFU1");
		board.attach();
		SelWrapper sel = (SelWrapper) JddFactory.createDeviceInstance(new JddDeviceDescriptor(ESystemType.SELV5_CRS, 0), "test");

		// the module version in the device's header, and the standby wait
		Dfux dfux = new Dfux(VID, PID);
		String[] versions = dfux.getFirmwareVersion();
		assertEquals(1, versions.length);
		// The simulated board starts with module version 1050. The download below must change it
		// to 1060.
		assertEquals(1050, new ModSeg(versions[0]).getVersion());
		dfux.waitForSystemStatusStandBy(VID, PID, 10);

		byte[] payload = new byte[1000];
		for (int i = 0; i < payload.length; i++) {
			payload[i] = (byte) (i * 31);
		}
		byte[] mod = "$MOD$ 201231 1060 sel_board.frm;".getBytes(StandardCharsets.US_ASCII);
		// Places a module header carrying version 1060 at offset 100 of the payload. After the
		// download, getFirmwareVersion reads this header back from the board.
		System.arraycopy(mod, 0, payload, 100, mod.length);

		JddIoException badCrc = assertThrows(JddIoException.class, () -> sel.getFirmwareLoader()
				.load(List.of(write("SEL_CTM_BAD.dfu", dfuFile(payload, PID, true)).toFile()), null));
		assertEquals(DfuxError.CORRUPT_FIRMWARE_FILE, errorOf(badCrc));
		JddIoException otherProduct = assertThrows(JddIoException.class, () -> sel.getFirmwareLoader()
				.load(List.of(write("SEL_CTM_PS.dfu", dfuFile(payload, ESelType.SEL_PS.getProductId(), false)).toFile()), null));
		assertEquals(DfuxError.PID_DOES_NOT_MATCH, errorOf(otherProduct));

		List<FileDownloadEvent> progress = new CopyOnWriteArrayList<>();
		File ctmFile = write("SEL_CTM.dfu", dfuFile(payload, PID, false)).toFile();
		// Progress events may arrive on another thread after load returns. That is why the list is
		// copy-on-write and the loop below polls up to 100 times 20 ms for the final event.
		sel.getFirmwareLoader().load(List.of(ctmFile), progress::add);
		assertArrayEquals(payload, board.getFirmware());
		for (int i = 0; i < 100 && progress.stream().noneMatch(e -> e.getTotalTransferred() == payload.length); i++) {
			Thread.sleep(20);
		}
		assertTrue(progress.stream().anyMatch(e -> e.getTotalTransferred() == payload.length), progress.toString());
		// Every event must keep its transferred count within its announced total.
		assertTrue(progress.stream().allMatch(e -> e.getTotalTransferred() <= e.getTotalNumberOfBytes()));
		// the board now reports the module of the firmware it holds
		assertEquals(1060, new ModSeg(new Dfux(VID, PID).getFirmwareVersion()[0]).getVersion());

		// a group whose name is no board's goes to no board, also after one that did
		byte[] other = payload.clone();
		// Changing the first byte makes any write of this file to the board show up in the
		// comparison below.
		other[0]++;
		// The second file carries product id 0xFFFF, which matches no attached board. The whole
		// load must throw, and the CTM board must still hold the first payload.
		assertThrows(JddIoException.class, () -> sel.getFirmwareLoader().load(List.of(ctmFile, write("OTHER.dfu", dfuFile(other, 0xFFFF, false)).toFile()), null));
		assertArrayEquals(payload, board.getFirmware());
		board.detach();
	}
}
