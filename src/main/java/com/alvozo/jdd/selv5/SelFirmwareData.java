/*
 * Reads and writes the identity data that a SEL board's firmware stores: electronics and mechanics
 * release, FRU and system serial numbers, position code, and a raw storage area. Every method runs
 * the same way. It builds a request from one command byte with createRequest, appends any
 * parameters, sends it synchronously through subSel.invoke, and decodes the reply. Reads use
 * command bytes 2 to 5, the matching writes use 7 to 10, storage uses 11 and 12, and the position
 * code uses 13 and 14. The calls share no state of their own and can be made in any order once the
 * object is constructed.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.eeprom.IEepromAccess;
import com.alvozo.jdd.eeprom.ReleaseInfo;
import com.alvozo.jdd.eeprom.SerialNumber;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

/**
 * This class is the JDD class representation of the SEL message class "Firmware Data" for a generic SEL board
 * which can be used to read the firmware and serial numbers of any SEL device.
 */
public class SelFirmwareData extends SelPort implements IEepromAccess
{
   /** Construct the class. */
   public SelFirmwareData(SubSel subSelInst, int objectId)
   {
      // Registers this port with the sub SEL under the SEL_BOARD port class; the second argument
      // is passed on as it stands.
      super(subSelInst, 5, objectId, ESelPortClass.SEL_BOARD);
      // The port is marked connected here because initializeStatus below is empty and never does
      // it.
      setConnectionState(true);
   }

   /**
    * Returns the subSelName field inherited from SelPort.
    */
   public String getSelName()
   {
      return subSelName;
   }

   /** See {@link IEepromAccess#setElectronicsRelease(ReleaseInfo)}. */
   @Override
   public void setElectronicsRelease(ReleaseInfo electRelease) throws JddIoException
   {

      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": setElectronicKey(" + electRelease + ") entry."));

      }

      Request req = createRequest((byte) 9);
      // Packs the release into one 32-bit word: family in the top byte, release in the next byte,
      // build in the low 16 bits. For example, family 2, release 3 and build 0x0105 give
      // 0x02030105. Larger values are cut by the masks, so family 0x102 is sent as 0x02.
      int rel = (electRelease.getFamily() & 0xFF) << 24;
      rel |= (electRelease.getRelease() & 0xFF) << 16;
      rel |= electRelease.getBuild() & 0xFFFF;

      // The packed int is sent as the only parameter of command 9; no reply is read.
      req.writeULong(rel);
      this.subSel.invoke(req);

      if (logger.isLoggable(Level.FINE))
      {
         logger.finer((toString() + ": setElectronicKey() exit."));
      }
   }

   /** See {@link IEepromAccess#getElectronicsRelease()}. */
   @Override
   public ReleaseInfo getElectronicsRelease() throws JddIoException
   {
      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": getElectronicsRelease() entry."));
      }

      // Command 4 returns the electronics release packed in the same layout that
      // setElectronicsRelease writes.
      Request req = createRequest((byte) 4);
      ResponseMessage resp = subSel.invoke(req);

      int mk = resp.readULong();
      // The & 0xFF masks remove the sign bits that >> copies in. For example, 0x82030105 gives
      // family 0x82 (130), not a negative number.
      int family = (mk >> 24) & 0xFF;
      int release = (mk >> 16) & 0xFF;
      int build = mk & 0xFFFF;
      // The ReleaseInfo constructor takes build, release and family in that order, which is the
      // reverse of the packing order.
      ReleaseInfo eRel = new ReleaseInfo(build, release, family);

      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": getElectronicsRelease() exit: (Rel:" + eRel + ")"));
      }

      return eRel;
   }

   /** See {@link IEepromAccess#setMechanicsRelease(ReleaseInfo)}. */
   @Override
   public void setMechanicsRelease(ReleaseInfo mechanicsRelease) throws JddIoException
   {
      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": setMechanicsRelease(" + mechanicsRelease + ") entry."));
      }

      Request req = createRequest((byte) 10);
      // Uses the same 8/8/16-bit packing as setElectronicsRelease, sent with command 10.
      int rel = (mechanicsRelease.getFamily() & 0xFF) << 24;
      rel |= (mechanicsRelease.getRelease() & 0xFF) << 16;
      rel |= mechanicsRelease.getBuild() & 0xFFFF;

      req.writeULong(rel);
      subSel.invoke(req);

      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": setMechanicsRelease() exit."));
      }
   }

   /** See {@link IEepromAccess#getMechanicsRelease()}. */
   @Override
   public ReleaseInfo getMechanicsRelease() throws JddIoException
   {
      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": getMechanicsRelease() entry."));
      }

      Request req = createRequest((byte) 5);
      ResponseMessage resp = subSel.invoke(req);

      // Unpacked exactly as in getElectronicsRelease, so a value written by setMechanicsRelease
      // reads back unchanged as long as every field fits its width.
      int mk = resp.readULong();
      int family = (mk >> 24) & 0xFF;
      int release = (mk >> 16) & 0xFF;
      int build = mk & 0xFFFF;

      ReleaseInfo mRel = new ReleaseInfo(build, release, family);

      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": getMechanicsRelease() exit: (Rel:" + mRel + ")"));
      }

      return mRel;
   }

   /** See {@link IEepromAccess#setSerialNumberFru(SerialNumber)}. */
   @Override
   public void setSerialNumberFru(SerialNumber serialNumber) throws JddIoException
   {
      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": setSerialNumber(" + serialNumber + ") entry."));
      }

      Request req = createRequest((byte) 7);
      // The serial number goes to the board as the byte array from SerialNumber.toBytes, with
      // command 7; getSerialNumberFru reads it back with command 2.
      req.writeCharArray(serialNumber.toBytes());
      subSel.invoke(req);

      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": setSerialNumber() exit."));
      }
   }



   /**
    * Read serial number stored in the selv5.
    * 
    * @return serial number stored in the selv5.
    *
    */
   @Override
   public SerialNumber getSerialNumberFru() throws JddIoException
   {
      if (logger.isLoggable(Level.FINER))
      {
         logger.finer(toString() + ": getSerialNumber() entry.");
      }

      Request req = createRequest((byte) 2);
      ResponseMessage resp = subSel.invoke(req);

      byte[] sn = resp.readCharArray();
      // The raw bytes from the reply are turned back into a SerialNumber with fromBytes, the
      // counterpart of the toBytes encoding used by the setters.
      SerialNumber serNum = SerialNumber.fromBytes(sn);

      if (logger.isLoggable(Level.FINER))
      {
         logger.finer(toString() + ": getSerialNumber() exit: " + serNum.getSerialNumberAsString() + ".");
      }

      return serNum;
   }

   /** See {@link IEepromAccess#setSystemSerialNumber(SerialNumber)}. */
   @Override
   public void setSystemSerialNumber(SerialNumber serialNumber) throws JddIoException
   {
      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": setSystemSerialNumber(" + serialNumber + ") entry."));
      }

      Request req = createRequest((byte) 8);
      // Same encoding as setSerialNumberFru, but command 8 stores the system serial number, which
      // is read back with command 3.
      req.writeCharArray(serialNumber.toBytes());
      subSel.invoke(req);

      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": setSystemSerialNumber() exit."));
      }
   }

   /**
    * Read system serial number stored in the device.
    * 
    * @return system serial number stored in the device.
    *
    */
   @Override
   public SerialNumber getSystemSerialNumber() throws JddIoException
   {
      if (logger.isLoggable(Level.FINER))
      {
         logger.finer(toString() + ": getSystemSerialNumber() entry.");
      }

      Request req = createRequest((byte) 3);
      ResponseMessage resp = subSel.invoke(req);

      byte[] sn = resp.readCharArray();
      SerialNumber serNum = SerialNumber.fromBytes(sn);

      if (logger.isLoggable(Level.FINER))
      {
         logger.finer(toString() + ": getSystemSerialNumber() exit: " + serNum + ".");
      }

      return serNum;
   }

   /** See {@link IEepromAccess#setPositionCode(int)}. */
   @Override
   public void setPositionCode(int positionCode) throws JddIoException
   {
      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": setPositionCode(" + positionCode + ") entry."));
      }

      Request req = createRequest((byte) 14);
      // Only the low byte is sent, so 300 becomes 44.
      req.writeUChar((byte) (positionCode & 0xFF));
      subSel.invoke(req);

      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": setPositionCode() exit."));
      }
   }

   /** See {@link IEepromAccess#getPositionCode()}. */
   @Override
   public int getPositionCode() throws JddIoException
   {
      if (logger.isLoggable(Level.FINER))
      {
         logger.finer((toString() + ": getPositionCode() entry."));
      }

      Request req = createRequest((byte) 13);
      ResponseMessage resp = subSel.invoke(req);

      // The position code comes back as a single unsigned byte, matching the one byte that
      // setPositionCode writes.
      int positionNumber = resp.readUChar();

      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((toString() + ": getPositionCode() exit: " + positionNumber + "."));
      }

      return positionNumber;
   }

   /**
    * Reads length bytes starting at offset with command 11. Both values are cast to short, so only
    * their low 16 bits reach the board; offset 70000 is sent as 4464. The returned array is
    * whatever the reply holds, and its length is only logged, never checked against length.
    */
   @Override
   public byte[] readStorage(int offset, int length) throws JddIoException
   {
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((toString() + ": readGenericData(" + offset + "," + length + ") entry."));
      }

      Request req = createRequest((byte) 11);
      req.writeUShort((short) offset);
      req.writeUShort((short) length);
      ResponseMessage resp = subSel.invoke(req);

      byte[] data = resp.readCharArray();

      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((toString() + ": readGenericData() exit: " + data.length + " bytes read"));
      }

      return data;
   }

   /**
    * Writes values at offset with command 12. The offset is cut to 16 bits as in readStorage, and
    * no reply data is read.
    */
   @Override
   public void writeStorage(int offset, byte[] values) throws JddIoException
   {
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((toString() + ": writeGenericData(" + offset + "," + values.length + " bytes) entry."));
      }

      Request req = createRequest((byte) 12);
      req.writeUShort((short) offset);
      req.writeCharArray(values);
      subSel.invoke(req);

      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((toString() + ": writeGenericData() exit."));
      }
   }

   /**
    * Empty: this port reads nothing at start-up, and its connection state is already set in the
    * constructor.
    */
   @Override
   protected void initializeStatus() throws JddIoException
   {
   }

   /**
    * Empty: event messages for this port are accepted and ignored.
    */
   @Override
   protected void processEventMessage(EventMessage event) throws JddIoException
   {
   }
}
