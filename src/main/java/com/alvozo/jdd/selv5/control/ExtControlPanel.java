/*
 * Binds the CTM control panel ports of the station device and reacts to its buttons: the LCD
 * button toggles the always-on backlight output together with its LED, and the speaker button
 * raises the speaker volume and beeps. setDeviceReady looks up each missing port by logical name
 * and registers a listener on it. It then sets two flags: ready for the backlight group and
 * readyAudio for the speaker group. The inner listeners read those flags and the shared port
 * fields on every port change, so a group does nothing until all of its ports are bound.
 */
package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.ESelType;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.data.DigitalIOStatus;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.interfaces.IAudio;
import com.alvozo.jdd.selv5.interfaces.IDigitalInput;
import com.alvozo.jdd.selv5.interfaces.IDigitalOutput;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelPort;

import java.util.List;

/*! \brief Interface to SelStation Control
 *  To detect actions from the SelStation control panel such as pushing the
 * loudspeaker or the lcd backlight button
 */
public class ExtControlPanel extends ASelControl {

  private static final String EXT_CNTRL_PANEL = "ExtControlPanel";

  private IDigitalInput speakerButton = null;

  private IAudio audio = null;

  private IDigitalInput lcdLightButton = null;

  private IDigitalOutput lcdOneTimeOn = null;

  private IDigitalOutput lcdAlwaysOn = null;

  private IDigitalOutput lcdLightLed = null;

  /**
   * Kept apart from the inherited ready flag and true once both the speaker button and an audio
   * port are bound; volatile, so a new value is seen by any thread that reads it.
   */
  private volatile boolean readyAudio = false;

  /*! \brief Constructor
   */
  public ExtControlPanel(ISel owner, String logOrigin) {
    // The owner must be a SelWrapper, or the cast throws ClassCastException.
    super((SelWrapper) owner, logOrigin, EXT_CNTRL_PANEL,
        new ESelType[] { ESelType.SEL_CTM });
  }

  @Override
  protected boolean setDeviceReady() {
    logger.finer("setDeviceReady() entry");
    List<ISelPort> portList;
    // Each lookup runs only while its field is still null, so a repeated setDeviceReady keeps
    // ports found earlier and never adds a second listener to them.
    if (audio == null) {
      portList = device.getPorts(ESelPortClass.AUDIO);
      if (!portList.isEmpty()) {
        audio = (IAudio) portList.get(0);
      }
    }
    if (lcdLightButton == null) {
      // Only the first port of this name with type SEL_CTM is taken; ports of other types are
      // skipped.
      portList = device.getPorts("LCD_STATUS");
      for (ISelPort port : portList) {
        if (port.getSelType() == ESelType.SEL_CTM) {
          lcdLightButton = (IDigitalInput) port;
          lcdLightButton.addEventListener(new InputPortListener());
          break;
        }
      }
    }
    if (speakerButton == null) {
      portList = device.getPorts("SPEAKER_STATUS");
      for (ISelPort port : portList) {
        if (port.getSelType() == ESelType.SEL_CTM) {
          speakerButton = (IDigitalInput) port;
          speakerButton.addEventListener(new InputPortListener());
          break;
        }
      }
    }
    if (lcdLightLed == null) {
      portList = device.getPorts("LED_LCD_LIGHT");
      for (ISelPort port : portList) {
        if (port.getSelType() == ESelType.SEL_CTM) {
          lcdLightLed = (IDigitalOutput) port;
          // The LED shares InputPortListener, whose name checks match only LCD_STATUS and
          // SPEAKER_STATUS, so changes on this port fall through without action.
          lcdLightLed.addEventListener(new InputPortListener());
          break;
        }
      }
    }
    if (lcdAlwaysOn == null) {
      portList = device.getPorts("LCD_ALWAYS_ON");
      for (ISelPort port : portList) {
        // Both LCD outputs are matched on CEL_CTM, not the SEL_CTM used for the inputs and the
        // LED.
        if (port.getSelType() == ESelType.CEL_CTM) {
          lcdAlwaysOn = (IDigitalOutput) port;
          lcdAlwaysOn.addEventListener(new OutPortListener());
          break;
        }
      }
    }
    if (lcdOneTimeOn == null) {
      portList = device.getPorts("LCD_ONE_TIME_ON");
      for (ISelPort port : portList) {
        if (port.getSelType() == ESelType.CEL_CTM) {
          lcdOneTimeOn = (IDigitalOutput) port;
          lcdOneTimeOn.addEventListener(new OutPortListener());
          break;
        }
      }
    }
    // lcdOneTimeOn is not required; the backlight group needs the button, the always-on output and
    // the LED.
    ready = (lcdLightButton != null) && (lcdAlwaysOn != null) && (lcdLightLed != null);
    readyAudio = (speakerButton != null) && (audio != null);

    // Aligns the LED with the always-on output so the later toggle starts from matching states; an
    // I/O error here or from the volume read clears ready but leaves readyAudio as computed.
    if (ready) {
      try {
        if (lcdAlwaysOn.isHigh()) {
          lcdLightLed.setHigh();
        } else {
          lcdLightLed.setLow();
        }
        if (readyAudio) {
          audio.getVolumeSpeaker();
        }
      } catch (JddIoException jio) {
        ready = false;
      }
    }
    logger.finer("setDeviceReady() exit, result=" + ready);
    return ready;
  }

  @Override
  protected void setDeviceFailure() {
    logger.finer("setDeviceFailure() entry");
    // Only ready is cleared; readyAudio keeps its value, so the speaker button still acts until
    // setDeviceReady recomputes it.
    if (ready) {
      // Device not ready anymore:
      ready = false;
    }
    logger.finer("setDeviceFailure() exit");
  }

  @Override
  protected boolean isDeviceReady() {
    return ready;
  }

  private class InputPortListener implements IPortChangedListener {
    @Override
    public void portStatusChanged(IPortStatus status) {
      // Names are compared ignoring case; each branch returns, and any other name does nothing.
      if (status.getLogicalPortName()
          .equalsIgnoreCase("LCD_STATUS")) {
        if (ready) {
          try {
            // For example, a high output drives both the output and the LED low. If the first set
            // works and the second throws, the error is only logged.
            if (lcdAlwaysOn.isHigh()) {
              lcdAlwaysOn.setLow();
              lcdLightLed.setLow();
            } else {
              lcdAlwaysOn.setHigh();
              lcdLightLed.setHigh();
            }
          } catch (JddIoException ioEx) {
            logger.fine("can not set CEL_CTM port LCD_ALWAYS_ON. ");
          }
        }
        return;
      }

      if (status.getLogicalPortName()
          .equalsIgnoreCase("SPEAKER_STATUS")) {
        if (readyAudio) {
          try {
            // I/O errors from the volume change or the beep are dropped.
            audio.increaseVolumeSpeaker(10);
            audio.beep(468, 1, 0, 1);
          } catch (JddIoException ioEx) {
            // empty
          }
        }
        return;
      }

    }
  }

  private class OutPortListener implements IPortChangedListener {
    @Override
    public void portStatusChanged(IPortStatus status) {
      DigitalIOStatus iostatus = (DigitalIOStatus) status;
      if (ready) {
      }
    }
  }
}
