package com.alvozo.jdd.dfux;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * This class encapsulates relevant data and methods to read a firmware file.
 * 
 */
public class FirmwareFile {
	private static final int LOWEST_PRINTABLE_CHARACTER = 0x20;
	/**
	 * A MOD string shorter than 6+1+6+1+4+1 = 19 characters, counting the leading "$MOD$", is
	 * treated as carrying no data.
	 */
	private static final int MINIMUM_MOD_STRING_LENGTH = 6 + 1 + 6 + 1 + 4 + 1;
	private static final int INITIAL_MOD_STRING_LENGTH = 0x20;

	private RandomAccessFile fwFile = null;
	private final DfuxSuffix suffix = new DfuxSuffix();
	private String modSeg;
	private String filename;

	private long startPosSuffix;

	private static final int CRC_LENGTH = 4;

	/**
	 * Opens the file specified.
	 * <p>
	 * The file will be opened in 'read only' mode.
	 * 
	 * @param filenamePar A relative or absolute path of a firmware file.
	 * @throws DfuxException When the file cannot be opened.
	 */
	public void open(final String filenamePar) throws DfuxException {
		try {
			filename = filenamePar;
			// The filename is stored before opening, so getFilename returns it even when the open
			// fails.
			fwFile = new RandomAccessFile(filename, "r");
		}
		catch (Exception e) {
			throw new DfuxException(DfuxError.OPENING_FIRMWARE_FILE, e);
		}
	}

	/**
	 * Closes the firmware file. 
	 * 
	 * <p>This method should be called if the end of the file has been reached. 
	 * 
	 * @throws DfuxException When the file cannot be closed
	 */
	public void close() throws DfuxException {
		try {
			fwFile.close();
		}
		catch (Exception e) {
			throw DfuxException.toDfuxException(e);
		}
	}

	/**
	 * @return The filename of this firmware file
	 */
	public String getFilename() {
		return filename;
	}

	/**
	 * Sets the current position of the firmware file. When the position is set outside of
	 * the file, this method succeeds!
	 * 
	 * @param position The position in bytes counted from the beginning of the file
	 * @throws DfuxException When the position cannot be set
	 */
	public void seek(final long position) throws DfuxException {
		try {
			// RandomAccessFile accepts positions past the end of the file, but a negative position
			// throws IOException, which is converted here.
			fwFile.seek(position);
		}
		catch (Exception e) {
			throw DfuxException.toDfuxException(e);
		}
	}

	/**
	 * Tries to read a buffer-full of data from the file.
	 * 
	 * @param buf The buffer for the read data
	 * @return The number of bytes read, -1 at the end of the file. The method may read less
	 *         than the buffer holds
	 * @throws DfuxException When an IO error occurred
	 */
	public int read(final byte[] buf) throws DfuxException {
		try {
			// One call may fill only part of the buffer, so callers must loop on the returned
			// count until it is -1.
			final int bytesRead = fwFile.read(buf);
			return bytesRead;
		}
		catch (Exception e) {
			throw new DfuxException(DfuxError.READING_FIRMWARE_FILE, e);
		}
	}

	/**
	 * Reads the suffix from the file. The suffix is always at the end of the file - this
	 * is not optional. This location cannot be determined without reading the file!
	 * 
	 * @throws DfuxException
	 *             Any error occurred when accessing the file. For example when the file
	 *             size is shorter than the suffix length
	 */
	public void readSuffix() throws DfuxException {
		try {
			// If the file is shorter than the suffix, this start is negative, and the seek throws
			// IOException, which is reported as READING_FIRMWARE_FILE.
			startPosSuffix = fwFile.length() - suffix.bufLength();
			fwFile.seek(startPosSuffix);
			// A short read throws EOFException rather than leaving part of the suffix buffer
			// unfilled.
			fwFile.readFully(suffix.getSuffixBuf());
		}
		catch (IOException e) {
			throw new DfuxException(DfuxError.READING_FIRMWARE_FILE, e);
		}
	}

	/**
	 * Checks if the suffix is correct, i.e. if:
	 * 
	 * <ol>
	 * <li>the specVersion is 1.0 (BCD),</li>
	 * <li>the suffix has a valid DFU signature</li>
	 * <li>the bLength matches a DFU suffix length,</li>
	 * <li>the VendorID matches or is set to 0xffff (means "DON'T CARE")</li>
	 * <li>the ProductID matches or is set to 0xffff (means "DON'T CARE")</li>
	 * </ol>
	 * 
	 * @param idVendor
	 *            The vendor id of the device
	 * @param idProduct
	 *            The product id of the device
	 * @throws DfuxException
	 *             The suffix has invalid parameters
	 */
	public void checkSuffix(final int idVendor, final int idProduct) throws DfuxException {
		// The suffix is read again on every check, and checkCRC compares against whatever suffix
		// was last loaded, so this or readSuffix must run before checkCRC.
		readSuffix();
		if (suffix.bcdDFU() != 0x0100) {
			throw new DfuxException(DfuxError.FALSE_SPEC_VERSION);
		}
		if (suffix.ucDfuSignature()[0] != 'D' || suffix.ucDfuSignature()[1] != 'F' || suffix.ucDfuSignature()[2] != 'U') {
			throw new DfuxException(DfuxError.NO_VALID_DFU_SIGNATURE);
		}
		if (suffix.bLength() != suffix.bufLength()) {
			throw new DfuxException(DfuxError.SUFFIX_HAS_NOT_RIGHT_SIZE);
		}
		// A VID of 0xffff skips the product check entirely, even when the suffix names a specific
		// PID.
		if (suffix.idVendor() != 0xffff) {
			if (suffix.idVendor() != idVendor) {
				throw new DfuxException(DfuxError.VID_DOES_NOT_MATCH);
			}
			// check product only if VID is set and PID is set
			if ((suffix.idProduct() != 0xffff) && (suffix.idProduct() != idProduct)) {
				throw new DfuxException(DfuxError.PID_DOES_NOT_MATCH);
			}
		}
	}

	/**
	 * Searches the firmware for the first "$MOD$" marker and reads the printable characters
	 * following it up to a ';' or a non-printable character.
	 * 
	 * @throws DfuxException When the MOD segment cannot be read
	 */
	public void readModSeg() throws DfuxException {
		try {
			// A '$' seen before the marker is complete restarts the scan.
			final long len = fwFile.length();
			long pos = -1;
			int modFound = 0;
			final int MOD_M1_FOUND = 2;
			final int MOD_O_FOUND = 3;
			final int MOD_M2_FOUND = 4;
			final int MOD_DOLLAR_FOUND = 5;
			StringBuffer modId = new StringBuffer(INITIAL_MOD_STRING_LENGTH);
			modId.append('$');
			// Scanning always starts at offset 0, whatever position earlier reads or seeks left
			// behind.
			fwFile.seek(0L);
			// pos starts at -1 and is incremented before each read, so bytes 0..len-1 are read and
			// readByte never hits EOF; a state of -1 means the terminator was found.
			while (modFound >= 0 && pos < len - 1) {
				byte b;
				pos++;
				b = fwFile.readByte();
				// Before the final '$' of the marker, any '$' restarts the match; in state 4 it
				// completes the marker, and in state 5 it is kept as content.
				if (b == '$' && modFound < MOD_M2_FOUND) {
					modFound = 1;// start again!
				} else {
					switch (modFound) {
					case 0:
						// idle
						break;
					case 1:
						// dollar found
						modFound = (b == 'M' ? 2 : 0);
						break;
					case 2:
						// MOD_M1 found
						modFound = (b == 'O' ? 3 : 0);
						break;
					case MOD_O_FOUND:
						// MOD_O found
						modFound = (b == 'D' ? 4 : 0);
						break;
					case MOD_M2_FOUND:
						// MOD_M2 found
						modFound = (b == '$' ? MOD_DOLLAR_FOUND : 0);
						if (modFound == MOD_DOLLAR_FOUND) {
							// because we have consumed the last character for our
							// scanning
							// still append the "$MOD" initialization string
							modId.append("MOD$");
						}
						break;
					case MOD_DOLLAR_FOUND:
						// final state: mod found
						if (b == ';' || b < LOWEST_PRINTABLE_CHARACTER) {
							modFound = -1;
						} else {
							modId.append((char) b);
						}
						break;
					}
				}
			}
			// If no marker was found, modId holds only "$" (length 1), so the placeholder is used.
			if (modId.length() >= MINIMUM_MOD_STRING_LENGTH) {
				// really contains data
				modSeg = modId.toString();
			} else {
				// dummy string...
				modSeg = "-MOD- 000000 0000 ";
			}
		}
		catch (IOException e) {
			throw new DfuxException(DfuxError.READING_FIRMWARE_FILE, e);
		}
	}

	/**
	 * Retrieves the read MOD_SEG-Information
	 * 
	 * @return The retrieved MOD_SEG, null if it has not been read yet
	 */
	public String getModSeg() {
		return modSeg;
	}

	/**
	 * Retrieves the start position of the firmware file suffix determined during the reading
	 * process. This is the measured file length - suffix length.
	 * 
	 * @return The start position of the firmware file suffix
	 */
	public long getStartPosSuffix() {
		return startPosSuffix;
	}


	/**
	 * Compares the CRC computed over the file with the CRC stored in the suffix
	 * 
	 * @throws DfuxException When the CRCs differ or the file cannot be read
	 *
	 */
	public void checkCRC() throws DfuxException {
		// computeCRC moves the file pointer, so seek before reading again.
		if (computeCRC() != suffix.dwCRC()) {
			throw new DfuxException(DfuxError.CORRUPT_FIRMWARE_FILE);
		}
	}

	/**
	 * Computes the CRC using all bytes except the 4 bytes suffix-CRC 
	 * @return The CRC of the firmware file
	 * @throws DfuxException When the end of the file has been reached
	 */
	private int computeCRC() throws DfuxException {
		try {
			// Example: for a 1000-byte file, bytes 0..995 are hashed and the 4 stored CRC bytes
			// are excluded. For a file of 4 bytes or fewer, the loop does not run and 0xffffffff
			// is returned.
			long endPosition = fwFile.length() - CRC_LENGTH;
			int crc = 0xffffffff;
			fwFile.seek(0L);
			while (endPosition > 0) {
				// Each byte is read with a separate readByte call.
				final byte firmwareByte = fwFile.readByte();
				crc = Crc.getCRC(crc, firmwareByte);
				--endPosition;
			}
			return crc;
		}
		catch (Exception e) {
			throw DfuxException.toDfuxException(e);
		}
	}

	/**
	 * Returns the vendor id in the firmware file suffix
	 *
	 * <p>This can be
	 * <ol>
	 * <li>0xffff which means "don't check for vendor id"</li>
	 * <li>a 16 bit vendor id</li>
	 * </ol>
	 * <p>
	 * The id is returned as a four byte value (top ushort is 0x0000) 
	 *
	 * @return The vendor id or 0xffff
	 */
	public int getVendorId() {
		return suffix.idVendor();
	}

	/**
	 * Returns the product id in the firmware file suffix
	 *
	 * <p>This can be
	 * <ol>
	 * <li>0xffff which means "don't check for product id"</li>
	 * <li>a 16 bit product id</li>
	 * </ol>
	 * <p>
	 * The id is returned as a four byte value (top ushort is 0x0000) 
	 *
	 * @return The product id or 0xffff
	 */
	public int getProductId() {
		return suffix.idProduct();
	}

}
