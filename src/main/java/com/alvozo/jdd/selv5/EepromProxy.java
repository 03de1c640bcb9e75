package com.alvozo.jdd.selv5;

import com.alvozo.jdd.eeprom.IEepromAccess;
import com.alvozo.jdd.eeprom.IWnInventory;
import com.alvozo.jdd.eeprom.ReleaseInfo;
import com.alvozo.jdd.eeprom.SerialNumber;
import com.alvozo.jdd.eeprom.WnEeprom;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.Selv5HardwareOptions;
import com.alvozo.jdd.selv5.interfaces.IBoardInterface;
import com.alvozo.jdd.selv5.interfaces.ISelBoard;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Access to the generic board EEPROM.
 * 
 */
public class EepromProxy extends SelPort implements ISelBoard {

	private final WnEeprom eepromContents;
	
	private final IEepromAccess eepromInterface;

	
	/**
	 * The EEPROM access object is built before the WnEeprom that wraps it, because WnEeprom
	 * receives it in its constructor. The logical port name is also set first, because it is
	 * passed in.
	 */
	public EepromProxy(SubSel subSelInst, int objectId) {
		super(subSelInst, 5, objectId, ESelPortClass.SEL_BOARD);
		logicalPortName = "Electronic_" + subSelInst.getSelType().name();
		// EepromAccess is an inner class, so every request it builds goes through this port's
		// createRequest and subSel.
		eepromInterface = new EepromAccess();
		eepromContents = new WnEeprom(eepromInterface, subSelInst.getDeviceName(), logicalPortName);
	}
	
	
	@Override
	protected void initializeStatus() throws JddIoException {
		// overwrite do nothing, but mandatory because of abstract concrete method
	}
 
	
    @Override
	protected void processEventMessage(EventMessage event) {
		// No event method id is handled here, so every incoming event is only logged as a warning
		// and dropped.
		switch (event.getMethodId()) {
			default:
				logger.warning( "Ignoring unknown EEPROM event. mid = " +
								event.getMethodId() );
				break;
		}
	}
	
	
	/**
	 * Enables or disables sending of asynchronous EEPROM events. At the moment there are no defined
	 * trigger events. This method exists to fulfill the hardware protocol specifications.
	 * 
	 * @param enable
	 *            Set <code>true</code> to enable events.
	 */
	@Override
	public void setEventStatus(boolean enable) throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": setEventStatus(" + enable + ") entry.");
		}

		Request req = createRequest((byte) 0); // set event status
		req.writeBoolean(enable);

		subSel.invoke(req);
		
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": setEventStatus() exit.");
		}
	}


	@Override
	public String  getSelName() {
		return subSelName;
	}


	@Override
	public List<ISelPort>  getPorts() {
		return subSel.getPorts();
	}

	
	/**
	 * Returns all board contents, EEPROMs, flags, etc. as an JDD inventory object. The returned
	 * inventory is read-only. See {@link #setHardwareOptions(Selv5HardwareOptions)} where to set 
	 * new hardware options.
	 * 
	 * @return The complete board content as a inventory object.
	 */
	public IWnInventory getBoardContents() {
		// The inventory is derived from eepromContents on each call. Hardware options are changed
		// through setHardwareOptions, not through this object.
		return this.eepromContents.createAccessFilter(false);
	}


	/**
	 * Delivers the hardware options as instances from Selv5HardwareOptions for convenient
	 * use in the Selv5 drivers.
	 * 
	 * @return The hardware options set in the hardware.
	 * @see #setHardwareOptions(Selv5HardwareOptions)
	 */
	public Selv5HardwareOptions getHardwareOptions() throws JddIoException {
		logger.fine("getHardwareOptions() entry.");
		// Exactly one byte is read at the hardware-option offset on every call. Nothing is cached,
		// so each call costs one device round trip.
		byte[] dat = eepromInterface.readStorage(eepromContents.getOffsetHwOptions(), 1);
		Selv5HardwareOptions options = Selv5HardwareOptions.fromBytes(dat);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("getHardwareOptions() exit: " + options);
		}
		return options;
	}


	/**
	 * Set the given hardware options as fresh ones into the hardware.
	 * 
	 * @param hwoptions The new hardware options.
	 * @see #getHardwareOptions()
	 */
	public void setHardwareOptions(Selv5HardwareOptions hwoptions) throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("setHardwareOptions() entry: " + hwoptions);
		}
		byte[] dat = hwoptions.toBytes();
		// Everything toBytes returns is written starting at the hardware-option offset.
		// getHardwareOptions reads back only the first byte.
		eepromInterface.writeStorage(eepromContents.getOffsetHwOptions(), dat);
		logger.fine("setHardwareOptions() exit.");
	}


	/**
	 * Reset the electronics controller via the board interface, if one is available.
	 */
	public void resetController() throws JddIoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(toString() + ": resetController() entry: ");
		}

		// Without a board interface the call returns quietly and nothing is reset.
		IBoardInterface iHwBoard = subSel.getBoardInterface();
		if (iHwBoard != null) {
			iHwBoard.resetController();
		}
	}



	/**
	 * Access the contents of the EEPROM connected to the board.
	 *
	 */
	public class EepromAccess implements IEepromAccess {

		/** Bytes of storage per request. */
		private static final int STORAGE_PART = 64;


		/**
		 * Set the electronic key release information.
		 * 
		 * @param electRelease
		 *            Release information of the electronic key.
		 */
		@Override
		public void setElectronicsRelease(ReleaseInfo electRelease) throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": setElectronicKey(" + electRelease + ") entry.");
			}

			Request req = createRequest((byte) 9); // set electronics release
			// Packing layout: family in bits 31..24, release in bits 23..16, build in bits 15..0.
			// Family 2, release 3, build 0x0105 becomes 0x02030105. Out-of-range parts are cut by
			// the masks, so build 0x12345 is sent as 0x2345.
			int rel = (electRelease.getFamily() & 0xFF) << 24;
			rel |= (electRelease.getRelease() & 0xFF) << 16;
			rel |= (electRelease.getBuild() & 0xFFFF);
			// A family of 0x80 or more makes rel negative as a Java int. The bit pattern is still
			// the one meant for the unsigned field.
			req.writeULong(rel);

			subSel.invoke(req);

			if (logger.isLoggable(Level.FINE)) {
				logger.finer(toString() + ": setElectronicKey() exit.");
			}
		}

		/**
		 * Get the electronic key release information.
		 * 
		 * @return The stored electronic key.
		 */
		@Override
		public ReleaseInfo getElectronicsRelease() throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": getElectronicsRelease() entry.");
			}

			Request req = createRequest((byte) 4); // get electronics release

			ResponseMessage resp = subSel.invoke(req);
			int mk = resp.readULong();
			// The masks undo sign extension from the arithmetic shift, so 0x80030105 yields family
			// 128, release 3, build 0x0105.
			int family = (mk >> 24) & 0xFF;
			int release = (mk >> 16) & 0xFF;
			int build = mk & 0xFFFF;

			// ReleaseInfo takes its arguments as build, release, family, which is the reverse of
			// the bit order.
			ReleaseInfo eRel = new ReleaseInfo(build, release, family);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": getElectronicsRelease() exit: (Rel:" + eRel + ")");
			}
			return eRel;
		}

		/**
		 * Set the mechanic key release information.
		 * 
		 * @param mechanicsRelease
		 *            Release information of the mechanic key.
		 */
		@Override
		public void setMechanicsRelease(ReleaseInfo mechanicsRelease) throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": setMechanicsRelease(" + mechanicsRelease + ") entry.");
			}

			Request req = createRequest((byte) 10); // set mechanics release
			// Same layout as setElectronicsRelease: family 31..24, release 23..16, build 15..0,
			// each part truncated by its mask.
			int rel = (mechanicsRelease.getFamily() & 0xFF) << 24;
			rel |= (mechanicsRelease.getRelease() & 0xFF) << 16;
			rel |= (mechanicsRelease.getBuild() & 0xFFFF);
			req.writeULong(rel);

			subSel.invoke(req);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": setMechanicsRelease() exit.");
			}
		}

		/**
		 * Get the mechanic key release information.
		 * 
		 * @return The stored mechanic key.
		 */
		@Override
		public ReleaseInfo getMechanicsRelease() throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": getMechanicsRelease() entry.");
			}

			Request req = createRequest((byte) 5); // get mechanics release

			ResponseMessage resp = subSel.invoke(req);
			int mk = resp.readULong();
			// Unpacks with the same layout as getElectronicsRelease. The masks remove sign
			// extension from the shift.
			int family = (mk >> 24) & 0xFF;
			int release = (mk >> 16) & 0xFF;
			int build = mk & 0xFFFF;

			ReleaseInfo mRel = new ReleaseInfo(build, release, family);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": getMechanicsRelease() exit: (Rel:" + mRel
						+ ")");
			}
			return mRel;
		}

		/**
		 * Set the FRU serial number for this board.
		 * 
		 * @param serialNumber
		 *            Serial number of the FRU.
		 */
		@Override
		public void setSerialNumberFru(SerialNumber serialNumber) throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": setSerialNumber(" + serialNumber + ") entry.");
			}

			Request req = createRequest((byte) 7); // set FRU serial number
			// The serial number goes out as a length-carrying char array, in whatever byte form
			// SerialNumber.toBytes produces.
			req.writeCharArray(serialNumber.toBytes());

			subSel.invoke(req);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": setSerialNumber() exit.");
			}
		}

		/**
		 * Get the FRU serial number from this board.
		 * 
		 * @return Serial number of this FRU.
		 */
		@Override
		public SerialNumber getSerialNumberFru() throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": getSerialNumber() entry.");
			}

			Request req = createRequest((byte) 2); // get FRU serial number

			ResponseMessage resp = subSel.invoke(req);
			byte[] sn = resp.readCharArray();
			// The array is passed on at the length the device returned. No length check is made
			// here.
			SerialNumber serNum = SerialNumber.fromBytes(sn);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": getSerialNumber() exit: "
						+ serNum.getSerialNumberAsString() + ".");
			}
			return serNum;
		}

		/**
		 * Set the serial number from the whole machine in which this FRU is installed.
		 *
		 * @param serialNumber
		 *            Serial number of the machine.
		 */
		@Override
		public void setSystemSerialNumber(SerialNumber serialNumber) throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": setSystemSerialNumber(" + serialNumber + ") entry.");
			}

			Request req = createRequest((byte) 8); // set system serial number
			req.writeCharArray(serialNumber.toBytes());

			subSel.invoke(req);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": setSystemSerialNumber() exit.");
			}
		}

		/**
		 * Get the serial number of the whole machine in which this FRU is installed.
		 * 
		 * @return Serial number of the machine.
		 */
		@Override
		public SerialNumber getSystemSerialNumber() throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": getSystemSerialNumber() entry.");
			}

			Request req = createRequest((byte) 3); // get system serial number

			ResponseMessage resp = subSel.invoke(req);
			byte[] sn = resp.readCharArray();
			SerialNumber serNum = SerialNumber.fromBytes(sn);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": getSystemSerialNumber() exit: "
						+ serNum + ".");
			}

			return serNum;
		}

		/**
		 * Store a position code number for the FRU.
		 * 
		 * @param positionCode
		 *            New position code number for the FRU.
		 */
		@Override
		public void setPositionCode(int positionCode) throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": setPositionCode(" + positionCode + ") entry.");
			}

			Request req = createRequest((byte) 14); // set position code
			// Only the low 8 bits are sent, so 300 is stored as 44 (300 & 0xFF).
			req.writeUChar((byte) (positionCode & 0xFF));

			subSel.invoke(req);

			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": setPositionCode() exit.");
			}
		}

		/**
		 * Get the stored position code number for the FRU.
		 * 
		 * @return The position code number for the FRU.
		 */
		@Override
		public int getPositionCode() throws JddIoException {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(toString() + ": getPositionCode() entry.");
			}

			Request req = createRequest((byte) 13); // get position code
			ResponseMessage resp = subSel.invoke(req);
			int positionNumber = resp.readUChar();

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(toString() + ": getPositionCode() exit: "
						+ positionNumber + ".");
			}

			return positionNumber;
		}

		/**
		 * Read content from EEPROM.
		 *
		 * @param offset
		 *            Start offset to read. Address depends on the physical
		 *            devices.
		 *
		 * @param length
		 *            Number of bytes to read.
		 *
		 * @return Returns the read content.
		 */
		@Override
		public byte[] readStorage(int offset, int length) throws JddIoException {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(toString() + ": readGenericData(" + offset + "," + length + ") entry.");
			}

			// A SEL message holds at most 127 bytes, so the data comes in parts.
			byte[] data = new byte[0];
			while (data.length < length) {
				Request req = createRequest((byte) 11); // read EEPROM data
				// Offset and length are cut to 16 bits, so an offset of 0x10010 is sent as 0x0010.
				req.writeUShort((short) (offset + data.length));
				req.writeUShort((short) Math.min(STORAGE_PART, length - data.length));

				ResponseMessage resp = subSel.invoke(req);
				// The result is whatever the device returns. The exit log reports its actual
				// length, not the requested one.
				byte[] part = resp.readCharArray();
				data = Arrays.copyOf(data, data.length + part.length);
				System.arraycopy(part, 0, data, data.length - part.length, part.length);
				if (part.length == 0) {
					break;
				}
			}
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(toString() + ": readGenericData() exit: " +
							data.length + " bytes read");
			}

			return data;
		}

		/**
		 * Write content to EEPROM.
		 *
		 * @param offset
		 *            Start offset to write. Address depends on the physical
		 *            devices.
		 *
		 * @param values
		 *            Data to write to EEPROM.
		 */
		@Override
		public void writeStorage(int offset, byte[] values) throws JddIoException {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(toString() + ": writeGenericData(" + offset + "," + values.length + " bytes) entry.");
			}

			// A SEL message holds at most 127 bytes, so the data goes in parts.
			for (int done = 0; done < values.length; done += STORAGE_PART) {
				Request req = createRequest((byte) 12); // write EEPROM data
				// The offset is cut to 16 bits as in readStorage. The data length travels with the
				// char array.
				req.writeUShort((short) (offset + done));
				req.writeCharArray(values, done, Math.min(STORAGE_PART, values.length - done));

				subSel.invoke(req);
			}

			if (logger.isLoggable(Level.FINE)) {
				logger.fine(toString() + ": writeGenericData() exit.");
			}
		}
	}
}
