package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.interfaces.IBoardInterface;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.logging.Level;

/**
 * The BoardInterface port is the main handler for all board internal features
 * not covered by another port.
 * <p>
 * Use {@link IBoardInterface#setEventStatus} to enable or disable its events.
 * Status change events of this port are ignored.
 */
public class BoardInterface extends SelPort implements IBoardInterface {
	public BoardInterface(SubSel subSel, int objectId) {
		super(subSel, 0x0D, objectId, ESelPortClass.BOARD_INTERFACE);
		// The port is marked INTERNAL, and its logical name mirrors the physical name set by the
		// super constructor.
		selPortType = ESelPortType.INTERNAL;
		logicalPortName = physicalPortName;
	}

	@Override
	protected void initializeStatus() throws JddIoException {
		// Disables the events of the board interface.
		setEventStatus(false);
		logger.finest(toString() + ": initialized.");
	}

	@Override
	protected void processEventMessage(EventMessage event)
			throws JddIoException {
		// Board interface events never update state or reach listeners. They are only traced.
		logger
				.finest(toString() + ": status change at "
						+ event.getEventTime() + " ignored!");
	}

	public void setEventStatus(boolean enable) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setEventStatus(" + enable
                            + ") entry.");
        }

		Request req = createRequest((byte) 0x00);
		// The payload is a single boolean: true enables events, false disables them.
		req.writeBoolean(enable);
		subSel.invoke(req);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": setEventStatus() exit.");
        }
    }

	public void resetUsbHub(long delay, long offTime) throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": resetUsbHub(" + delay + ", "
                            + offTime + ") entry.");
        }

		Request req = createRequest((byte) 0x05);
		// Both values are narrowed to int before being written as 32-bit fields. Values outside
		// the int range lose their high bits.
		req.writeULong((int) delay);
		req.writeULong((int) offTime);
		subSel.invoke(req);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": resetUsbHub() exit.");
        }
    }

	/**
	 * Cancels a reset of a USB Hub which was initiated using
	 * {@link IBoardInterface#resetUsbHub} for this port.
	 */
	public void cancelReset() throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": cancelReset() entry.");
        }

		Request req = createRequest((byte) 0x06);
		subSel.invoke(req);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": cancelReset() exit.");
        }
    }

	/**
	 * Once this method is called, the SEL controller will undergo a complete
	 * restart. The method then waits 10 seconds before returning.
	 */
	public void resetController() throws JddIoException {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": resetController() entry.");
        }

		Request req = createRequest((byte) 0x0A);
		// The request returns before the controller has restarted. The sleep below holds the
		// caller for 10 s after it.
		subSel.invoke(req);

        if (logger.isLoggable(Level.FINE)) {
            logger.fine(toString() + ": resetController() exit.");
        }

		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
