package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.data.EShutterPosition;
import com.alvozo.jdd.selv5.data.ETransportPosition;
import com.alvozo.jdd.selv5.data.PortStatus;
import com.alvozo.jdd.selv5.data.SheetTransportStatus;
import com.alvozo.jdd.selv5.data.ShutterStatus;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISelPort;
import com.alvozo.jdd.selv5.interfaces.ISheetTransport;
import com.alvozo.jdd.selv5.interfaces.IShutter;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.ResponseMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

/**
 * This class represents a sheet transport consisting of a sheet transport motor which drives the transport mechanism to move a
 * banknote into and out of the device and a shutter which provides a controlled entry/exit slot.
 */

public class SheetTransport extends SelPort implements ISheetTransport
{
   /**
    * The digital outputs controlling any illumination in the transport path will all be stored in this list. They are controlled
    * by the <code>switchIllumination()</code> method.
    */
   private List<IDigitalOutput> illuminations = new ArrayList<>();
   /** The status of the shutter within the sheet transport. */
   private volatile EShutterPosition shutterPos = EShutterPosition.NOT_INITIALIZED;
   /** The status of the transport within the sheet transport. */
   private volatile ETransportPosition transportPos = ETransportPosition.UNDEFINED;
   /** If <i>true</i> a running <code>moveIn()</code> command will terminate. It will be set by cancelMoveIn(). */
   private volatile boolean fCancelPending = false;
   /** Reference to the <code>IShutter</code> port. */
   private volatile IShutter shutter;
   /**
    * Keep information if last move command was "moveIn" (1), "moveOut" (3) or "clear"(4). This information is needed to interpret
    * the transport position!
    */
   private volatile byte lastMoveCmd = 3;

   /**
    * Construct the class.
    *
    * @param subSel
    *           The reference to the sub SEL object.
    * @param objectId
    *           Object ID of this specific sheet transport instance.
    */
   public SheetTransport(com.alvozo.jdd.selv5.transport.SubSel subSel, int objectId)
   {
      // Registered as a TRANSPORT port class, while the port type below is SHUTTER_CONTROL.
      super(subSel, 15, objectId, ESelPortClass.TRANSPORT);
      logicalPortName = "SHEET_TRANSPORT_" + objectId;

      selPortType = ESelPortType.SHUTTER_CONTROL;
   }

   @Override
   protected void initializeStatus() throws JddIoException
   {
      setConnectionState(true);
      setEventStatus(true);

      // Uses the first SHUTTER port of this sub SEL. If there is none, shutterPos and transportPos
      // keep their initial values. The default-position check below then always calls clear().
      shutter = getShutter();
      if (shutter != null)
      {
         // The listener copies each new shutter position into shutterPos and then calls
         // refreshStatus().
         shutter.addEventListener(new ShutterListener());

         // Get the intial statuses
         shutterPos = getShutterPosition();
         transportPos = getTransportPosition();
      }

      // Look for Illumination ports
      illuminations.clear();
      // illuminations belongs to this instance. The clear() above only drops LEDs collected by an
      // earlier init of this instance.
      List<ISelPort> leds = subSel.getPorts(ESelPortClass.DIGITAL_OUTPUT);
      if (!leds.isEmpty())
      {
         for (ISelPort port : leds)
         {
            IDigitalOutput iLed = (IDigitalOutput) port;
            if (iLed.getLogicalPortName().startsWith("SHUTTER_ILLUMINATION"))
            {
               illuminations.add(iLed);
            }
         }
      }

      // Clear SheetTransport if it's not at the default position
      if ((shutterPos != EShutterPosition.CLOSED) || (transportPos != ETransportPosition.FREE))
         this.clear();

      lastMoveCmd = 3; // Set last move to "move out" to prevent a false
                       // START-Position event
      logger.fine(toString() + ": inited sheetTransport #" + this.objectId);

   }

   @Override
   public void addEventListener(IPortChangedListener listener)
   {
      // A listener that is already registered is ignored. A new one immediately receives a
      // snapshot of the cached positions. Exceptions it throws are logged and not passed on.
      if (!this.statusChangedListener.contains(listener))
      {
         statusChangedListener.add(listener);

         try
         {
            PortStatus event = new SheetTransportStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
                  getLogicalPortName(), getPhysicalPortName(), getSubSelName(), shutterPos, transportPos);
            listener.portStatusChanged(event);
         }
         catch (Exception ex)
         {
            logger.log(Level.WARNING, this.toString() + ": error in addEventListener for SheetTransport! ", ex);
         }
      }
   }

   @Override
   protected void processEventMessage(EventMessage event) throws JddIoException
   {
      // The event carries one unsigned byte with the transport code. The conversion also
      // overwrites the cached transportPos.
      ETransportPosition tmpTransportPos = convertTransportPosition(event.readUChar());

      if (tmpTransportPos == ETransportPosition.START_POSITION && lastMoveCmd == 3)
         tmpTransportPos = ETransportPosition.PRESENT_POSITION; // If last move command was "move out", it must be
      // PRESENT_POSITION!

      queuePortStatusEvent(new SheetTransportStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
            getLogicalPortName(), getPhysicalPortName(), getSubSelName(), shutterPos, tmpTransportPos));
   }

   @Override
   public void refreshStatus() throws JddIoException
   {
      // Both positions are read fresh. The transport value has the same mapping as
      // getTransportPosition, so START may come back as PRESENT and MID as JAM.
      shutterPos = getShutterPosition();
      ETransportPosition tmpTransportPos = getTransportPosition();
      queuePortStatusEvent(new SheetTransportStatus(getSelType(), getDeviceNumber(), getPortClass(), getPortType(),
            getLogicalPortName(), getPhysicalPortName(), getSubSelName(), shutterPos, tmpTransportPos));
   }

   /**
    * Enable/Disable events for this class.<br>
    * This command enables/disables the events on firmware level.
    *
    * @param enable
    *           If <i>true</i> events are enabled.
    *
    * @throws JddIoException
    */
   @Override
   public void setEventStatus(boolean enable) throws JddIoException
   {
      // Function entry handling ...
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((this.toString() + ": setEventStatus(" + enable + ") entry."));
      }

      // Build request ...
      Request req = createRequest((byte) 0);
      // Command 0 carries one boolean that switches firmware events on or off.
      req.writeBoolean(enable);

      // Invoke message ...
      this.subSel.invoke(req);

      // Function exit handling ...
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((this.toString() + ": setEventStatus() exit."));
      }
   } // setEventStatus

   /**
    * Open the shutter of this specific sheet transport instance.
    *
    * @return <i>true</i> if shutter became opened.
    *
    *
    */
   @Override
   public boolean openShutter() throws JddIoException
   {
      boolean result = false;

      logger.log(Level.FINE, (this.toString() + ": openShutter() entry."));

      // The shutter is looked up on demand when none was found earlier. If there is still none,
      // false is returned and shutterPos is left unchanged.
      if (shutter == null)
         shutter = getShutter();

      if (shutter != null)
      {
         result = shutter.open();
         shutterPos = shutter.getPosition();
      }

      logger.log(Level.FINE, (this.toString() + ": open() exit: " + result + "."));

      return result;
   } // openShutter

   /**
    * Close the shutter of this specific sheet transport instance.
    *
    * @return <i>true</i> if shutter became closed.
    *
    *
    */
   @Override
   public boolean closeShutter() throws JddIoException
   {
      boolean result = false;

      logger.log(Level.FINE, (this.toString() + ": closeShutter() entry."));

      if (shutter == null)
         shutter = getShutter();

      if (shutter != null)
      {
         result = shutter.close();
         shutterPos = shutter.getPosition();
      }

      logger.log(Level.FINE, (this.toString() + ": close() exit: " + result + "."));

      return result;
   } // closeShutter

   /**
    * Read shutter position for this specific sheet transport instance.
    *
    * @return Returns the actual shutter position as a value from enum {EShutterPosition}.
    *
    *
    */
   @Override
   public EShutterPosition getShutterPosition() throws JddIoException
   {
      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((this.toString() + ": getShutterPosition() entry."));
      }

      if (shutter == null)
         shutter = getShutter();

      // Without a shutter, the cached shutterPos is returned unchanged.
      if (shutter != null)
         shutterPos = shutter.getPosition();

      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((this.toString() + ": getShutterPosition() exit: " + shutterPos + "."));
      }

      return shutterPos;
   } // getShutterPosition

   /**
    * Read the transport position.
    *
    * @return Returns the actual transport position as a value from enum {ETransportPosition}.
    *
    *
    */
   @Override
   public ETransportPosition getTransportPosition() throws JddIoException
   {
      if (logger.isLoggable(Level.FINEST))
      {
         logger.fine((this.toString() + ": getTransportPosition() entry."));
      }

      // Build request ...
      Request req = createRequest((byte) 2);

      // Invoke message ...
      ResponseMessage resp = this.subSel.invoke(req);

      // convertTransportPosition stores the raw mapped value in transportPos. The value returned
      // below can differ from that field: START after a move-out is returned as PRESENT, and MID
      // as JAM. moveIn tests the field, not this return value.
      ETransportPosition currentPosition = convertTransportPosition(resp.readUChar());
      transportPos = currentPosition; // For internal reference...

      if (logger.isLoggable(Level.FINEST))
      {
         logger.fine((this.toString() + ": getTransportPosition() exit: " + transportPos + "."));
      }

      // If transport is free, it could be used in moveIn. But maybe it wasn't set... So set member.
      if (transportPos == ETransportPosition.FREE)
         lastMoveCmd = 1;

      // If last move command was "move out", it must be PRESENT_POSITION!
      if (transportPos == ETransportPosition.START_POSITION && lastMoveCmd == 3)
         return ETransportPosition.PRESENT_POSITION;

      if (transportPos == ETransportPosition.MID_POSITION)
         return ETransportPosition.JAM;

      return transportPos;
   } // getTransportPosition

   /**
    * Move bills into drive.<br>
    * <br>
    * Opens the shutter if necessary and moves the bill in until the end position is reached. On cancel or timeout the shutter is
    * closed.
    *
    * @param timeOut
    *           Timeout value in [ms], -1 for no timeout.
    *
    *
    * @return <i>true</i> if bills were transported to drive.
    */
   @Override
   public boolean moveIn(long timeOut) throws JddIoException
   {
      boolean success = false;
      ResponseMessage resp;
      long startTime = System.currentTimeMillis();
      // The deadline allows 100 ms on top of timeOut. For example, 5000 gives a limit of 5100 ms
      // after start. With -1 the deadline check is skipped entirely.
      long endTime = startTime + timeOut + 100;

      if (logger.isLoggable(Level.FINE))
      {
         logger.fine((this.toString() + ": moveIn() entry."));
      }
      // The decision uses the cached shutterPos, not a fresh read.
      if (shutterPos != EShutterPosition.OPENED)
         openShutter();

      while (true)
      {
         // Command 1 is sent only while the cached position is START_POSITION. In every other
         // state the loop just polls.
         if (transportPos == ETransportPosition.START_POSITION)
         {
            resp = subSel.invoke(createRequest((byte) 1));
            success = resp.readBoolean();
            if (!success)
            {
               // transportPos can change during the invoke, because processEventMessage writes the
               // field. continue restarts the loop without sleeping and without the timeout check.
               if (transportPos == ETransportPosition.FREE)
                  continue;
               // A rejected move-in moves the sheet back out, which also sets lastMoveCmd to 3.
               moveOut();
               logger.log(Level.FINE, "moveIn(" + timeOut + ") failed!");
               success = false;
               break;
            }
         }

         // Set before polling, so a START reading is not remapped to PRESENT while moving in.
         lastMoveCmd = 1;

         // The return value is ignored. The tests below read the field, so MID stays MID here
         // instead of becoming JAM.
         getTransportPosition();
         if (transportPos == ETransportPosition.END_POSITION)
         {
            switchIllumination(true);
            logger.log(Level.FINE, "moveIn(" + timeOut + ") returned successful.");
            success = true;
            break;
         }
         else if (transportPos == ETransportPosition.TO_SHORT)
         {
            logger.log(Level.FINE, "moveIn(" + timeOut + ") returned with TO_SHORT!");
            success = false;
            fCancelPending = false;
            // The cancel flag is reset before throwing. The shutter is left as it is.
            throw new JddIoException("Sheet to short!", logger);
         }
         else if (fCancelPending)
         {
            logger.log(Level.FINE, "moveIn(" + timeOut + ") canceled!");
            this.closeShutter();
            success = false;
            break;
         }
         else if (fCancelPending)
         {
            logger.log(Level.FINE, "moveIn(" + timeOut + ") canceled!");
            this.closeShutter();
            success = false;
            break;
         }
         else if (timeOut != -1 && System.currentTimeMillis() > endTime)
         {
            logger.log(Level.FINE, "moveIn(" + timeOut + ") timeOut!");
            this.closeShutter();
            success = false;
            break;
         }
         try
         {
            // Polls every 250 ms. An interrupt ends the loop and keeps the interrupt status.
            Thread.sleep(250);
         }
         catch (InterruptedException ex)
         {
            Thread.currentThread().interrupt();
            success = false;
            break;
         }
      } // while

      // A cancelMoveIn issued while no moveIn runs stays set. It then stops the next moveIn at its
      // first poll that is neither END_POSITION nor TO_SHORT.
      fCancelPending = false;
      return success;
   } // moveIn()

   /**
    * Move bills out of drive.<br>
    * Switches the illumination off if the move succeeded.
    *
    * @return <i>true</i> if bills were moved out of drive.
    *
    *
    */
   @Override
   public boolean moveOut() throws JddIoException
   {
      logger.log(Level.FINER, "moveOut() entry.");
      // Set before the command is sent, so START events that arrive during the move are reported
      // as PRESENT_POSITION.
      lastMoveCmd = 3;

      ResponseMessage resp = subSel.invoke(createRequest((byte) 3));
      boolean result = resp.readBoolean();
      if (result)
         switchIllumination(false);
      logger.log(Level.FINER, "moveOut() exit. result=" + result);
      // Update transport position
      transportPos = getTransportPosition();
      // If transport is free, it could be used in moveIn. But maybe it wasn't set... So set member
      if (transportPos == ETransportPosition.FREE)
         lastMoveCmd = 1;
      return result;
   }

   /**
    * Clear the transport.<br>
    * <br>
    * Switches the illumination off. If the transport is not free, the shutter is opened and the clear command is sent; if it
    * succeeds, the shutter is closed again.
    *
    * @return true if operation was successfull.
    *
    *
    */
   @Override
   public boolean clear() throws JddIoException
   {
      boolean result = false;
      ResponseMessage resp;

      logger.log(Level.FINER, "clear() entry.");

      // Turn off illuminations
      switchIllumination(false);

      // Do CLEAR if the transport is not free...
      if (transportPos != ETransportPosition.FREE)
      {
         // The decision above uses the cached transportPos. The shutter is opened before clearing.
         this.openShutter();

         resp = subSel.invoke(createRequest((byte) 4));
         result = resp.readBoolean();
         // After a clear, a START reading is reported as START and not remapped to PRESENT.
         lastMoveCmd = 4;

         if (result)
         {
            // The shutter is closed only when the clear succeeded. On failure it stays open.
            this.closeShutter();
            // Update transport position
            transportPos = getTransportPosition();
         }
      }

      // Update transport position
      transportPos = getTransportPosition();

      // If transport is free, it could be used in moveIn. But maybe it wasn't set... So set member
      if (transportPos == ETransportPosition.FREE)
         lastMoveCmd = 1;

      logger.log(Level.FINER, "clear() exit. result=" + result);
      return result;
   }

   /** {@inheritDoc} */
   @Override
   public void switchIllumination(boolean on) throws JddIoException
   {
      logger.log(Level.FINER, "SheetTransportControl.switchIllumination(" + on + ") entry!");
      // Iterates the list of this instance, so it switches the LEDs collected by its own init.
      for (IDigitalOutput led : illuminations)
      {
         if (on)
            led.setHigh();
         else
            led.setLow();
      }
      logger.log(Level.FINER, "SheetTransportControl.switchIllumination(" + on + ") exit!");
   }

   /**
    * Private method that is used to convert a firmware based sheet transport status into a JDD enumerated sheet transport status.
    *
    * @param fwPosition
    *           Firmware based sheet transport status
    *
    * @return JDD enumerated sheet transport status.
    *
    */
   private ETransportPosition convertTransportPosition(int fwPosition)
   {
      ETransportPosition pos;
      switch (fwPosition)
      {
         case 1:
            pos = ETransportPosition.START_POSITION;
            break;
         case 2:
            pos = ETransportPosition.MID_POSITION;
            break;
         case 3:
            pos = ETransportPosition.END_POSITION;
            break;
         case 4:
            pos = ETransportPosition.FREE;
            break;
         case 5:
            pos = ETransportPosition.TO_SHORT;
            break;
         case 7:
            pos = ETransportPosition.BAD_ANGLE;
            break;
         default:
            pos = ETransportPosition.UNDEFINED;
            break;
      }
      // Every conversion updates the cached field as a side effect, including conversions from
      // events.
      transportPos = pos;
      return pos;
   }


   /**
    * Private method that is used to find the reference to an <code>IShutter</code> instance in this <code>ISubSel</code> instance.
    *
    * @return The specific <code>IShutter</code> instance.
    */
   private IShutter getShutter()
   {
      IShutter iShutt = null;
      ISelPort port;
      List<ISelPort> shutters = this.subSel.getPorts(ESelPortClass.SHUTTER);
      // Returns the first SHUTTER port of this sub SEL, or null if there is none. With several
      // shutters, the first one is always used.
      for (Iterator iterator = shutters.iterator(); iterator.hasNext();)
      {
         port = (ISelPort) iterator.next();
         iShutt = (IShutter) port;
         return iShutt;
      }
      return null;
   }

   @Override
   public void cancelMoveIn()
   {
      // Only sets the flag. moveIn reacts at its next poll, up to 250 ms later.
      fCancelPending = true;
   }

   // Handle changes reported by the shutter
   private class ShutterListener implements IPortChangedListener
   {

      @Override
      public void portStatusChanged(IPortStatus status)
      {
         // The cast assumes the shutter always reports a ShutterStatus. Any other type throws
         // ClassCastException here.
         ShutterStatus iostatus = (ShutterStatus) status;
         shutterPos = iostatus.getShutterPosition();
         try
         {
            // A failed refresh is ignored, but shutterPos has already been updated.
            refreshStatus();
         }
         catch (JddIoException ioEx)
         {
            // Nothing to be done here
         }
      }

   }

} // class SheetTransport
