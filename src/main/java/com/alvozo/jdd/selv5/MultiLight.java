package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.EMultiLightMode;
import com.alvozo.jdd.selv5.data.EMultiLightName;
import com.alvozo.jdd.selv5.data.EMultiLightType;
import com.alvozo.jdd.selv5.transport.Request;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * One light built from several ports and driven on the device as a single group, identified by
 * groupNumber. Timing values come from mlc32.properties when it can be read, otherwise from the
 * defaults below.
 */
public class MultiLight {
  /** Referenz auf das SUB-SEL Device, an den der MultiLight gebunden ist */
  private final SubSel subSel;

  /** Logging der Klasse */
  private final Logger logger;

  private int groupNumber;

  /** Liste der Ports für einen MultiLight */
  private List<Integer> portList = new ArrayList<Integer>();

  /** Name des Multlights */
  private final EMultiLightName multiLightName;

  /** Kennzeichen, ob Label- oder Logo-Light */
  private final EMultiLightType multiLightType;

  /** Lampen mode */
  private EMultiLightMode currentMode = EMultiLightMode.CONSTANT_OFF;

  /**
   * Set to false when mlc32.properties cannot be loaded. Every MultiLightPort then uses fixed
   * defaults instead of reading properties.
   */
  private boolean propertyAvail = true;

  private final Properties mlconfiguration = new Properties();

  private final int DEFAULT_MOTION_FADING_TIME = 125; // in msec

  private final int DEFAULT_LABEL_FADING_TIME = 100; // in msec

  private final int DEFAULT_MOTION_ON_TIME = 200; // in msec

  private final int DEFAULT_LABEL_ON_TIME = 100; // in msec

  private final int DEFAULT_MULTILIGHT_RESTART_DEALY = 450; // in msec

  private final int DEFAULT_LABEL_RESTART_DEALY = 300; // in msec

  private final MultiLightGroup mlc32Group;

  /**
   * Speed factor last applied to the ports by createGroup or startGroup. It is used to skip
   * resending port parameters when the speed class is unchanged, and to scale the restart delay.
   */
  private int lastFactor = 1;

  /**
   * Parametrisierter Constructor
   * 
   * @param subSelInst
   *          Referenz auf das SUB-SEL Device, an den der MultiLight gebunden ist
   * @param name
   *          Name des Multlights
   * @param type
   *          Kennzeichen, ob Label- oder Logo-Light
   * @param portLst
   *          Liste der Ports für einen MultiLight
   */
  public MultiLight(SubSel subSelInst, EMultiLightName name, EMultiLightType type, List<Integer> portLst,
      int groupNumber) {
    this.subSel = subSelInst;
    this.multiLightName = name;
    this.multiLightType = type;
    this.groupNumber = groupNumber;

    // Copies the caller's entries, so later changes to portLst do not affect this light.
    portList.clear();
    portList.addAll(portLst);

    logger = Logger.getLogger("com.alvozo.jdd." + subSelInst.getLogOrigin() + "."
        + this.multiLightName.name());

    String szPorts = "";
    for (Integer iPort : portList) {
      szPorts += (" " + iPort.toString());
    }
    logger.finer("Create multilight " + this.multiLightName.name() + ", ports(" + szPorts + "), group=" + groupNumber);

    // MLC32-Mapfile mlc32.properties einlesen
    try {
      // Must run before MultiLightGroup is built, because the group and its ports read
      // mlconfiguration and propertyAvail. Any load failure only clears propertyAvail and
      // construction continues.
      try (InputStream in = subSel.getSelV5Wrapper().getPersistence().getRootInputStream("mlc32.properties")) {
        mlconfiguration.load(in);
      }
    }
    // evt. auftretende Fehler interessieren nicht ===> Dann gibt es für
    // einige Parameter keine Property
    catch (JddIoException e) {
      propertyAvail = false;
    } catch (IOException e) {
      propertyAvail = false;
    } catch (Exception ex) {
      propertyAvail = false;
    }
    // GroupObjekt anlegen
    mlc32Group = new MultiLightGroup(groupNumber);
    // A failed createGroup is only logged, not rethrown, so the MultiLight exists even when the
    // device group was not created.
    try {
      // group anlegen
      mlc32Group.createGroup();
    } catch (JddIoException ex1) {
      logger.severe("CreateGroup for multilight " + this.multiLightName.name() + " failed!");
    }
  }

  /**
   * @return Name des Multlights
   */
  public EMultiLightName getName() {
    return this.multiLightName;
  }

  /**
   * @param mode
   *          Lampen mode
   * @param repetitions
   *          Anzahl der Wiederholungsdurchläufe bei Basismode und OUTWARDS_SLOW, OUTWARDS_MEDIUM, OUTWARDS_FAST
   *          INWARDS_SLOW, INWARDS_MEDIUM, INWARDS_FAST
   * @throws JddIoException
   */
  public void switchMultiLight(EMultiLightMode mode, int repetitions) throws JddIoException {
    logger.finer("switchMultiLight(" + this.multiLightName.name() + ", " + mode.name() + ", repetitions="
        + repetitions + ") (IN)");

    EMultiLightMode internalMode = mode;
    int internalRepetitions = repetitions;

    // STOP drives the group to CONSTANT_OFF first and then stops it. currentMode is not updated in
    // this branch.
    if (mode == EMultiLightMode.STOP) {
      // Lampengruppe synchron runter fahren
      this.mlc32Group.startGroup(EMultiLightMode.CONSTANT_OFF, repetitions);
      // Lampengruppe stoppen
      this.mlc32Group.stopGroup();
    } else {
      // Label lights replace every running mode with CONSTANT_ON and a single repetition.
      // Synchronous and constant modes pass through unchanged.
      if (multiLightName.isLabelLight()) {
        // Für das Labellight ist farblich keine Zwischenbeleuchtung möglich
        // ====> Alle Lauflichter werden auf On gesetzt
        if (mode == EMultiLightMode.INWARDS_SLOW || mode == EMultiLightMode.INWARDS_MEDIUM
            || mode == EMultiLightMode.INWARDS_FAST || mode == EMultiLightMode.OUTWARDS_SLOW
            || mode == EMultiLightMode.OUTWARDS_MEDIUM || mode == EMultiLightMode.OUTWARDS_FAST) {
          internalMode = EMultiLightMode.CONSTANT_ON;
          internalRepetitions = 1;
        }
      }
      // Lampe einschalten
      this.mlc32Group.startGroup(internalMode, internalRepetitions);
      // Records the mode the caller requested, not the mapped internalMode.
      currentMode = mode;
    }
    logger.finer("switchMultiLight(" + this.multiLightName.name() + ", " + mode.name() + " (OUT)");
  }

  public EMultiLightMode getStatus() {
    return currentMode;
  }

  public EMultiLightType getType() {
    return this.multiLightType;
  }

  /**
   * Diese interne Klasse besitzt Objekte um eine Multilightgruppe anzulegen und anzusteuern
   */
  class MultiLightGroup {
    /** Liste aller Ports in der Gruppe */
    private List<MultiLightPort> groupPorts = new ArrayList<MultiLightPort>();

    private int speedFactorSlow = 4;

    private int speedFactorMedium = 2;

    private int speedFactorFast = 1;

    private int restartDelay = 300;

    private int groupNum = 0;

    /**
     * Behandelt die interne Verwaltung der Gruppennummern
     * 
     * @param iGroupNumber
     */
    public MultiLightGroup(int iGroupNumber) {
      // Speed factors are accepted only in 1..7. A missing, unparsable or out-of-range value keeps
      // the defaults 4, 2 and 1.
      groupNum = iGroupNumber;
      logger.finest("Create MLC32-group for " + multiLightName.name() + ", group=" + groupNumber);
      int posInGroup = 0;

      int iVal = convertToByte("SPEED_FACTOR_SLOW");
      if ((iVal > 0 && iVal < 8)) {
        speedFactorSlow = iVal;
      }

      iVal = convertToByte("SPEED_FACTOR_MEDIUM");
      if ((iVal > 0 && iVal < 8)) {
        speedFactorMedium = iVal;
      }

      iVal = convertToByte("SPEED_FACTOR_FAST");
      if ((iVal > 0 && iVal < 8)) {
        speedFactorFast = iVal;
      }

      // A missing or unparsable restart delay falls back to 300 ms for label lights and 450 ms
      // otherwise. Any non-negative value, including 0, is used as is.
      iVal = convertToByte(multiLightName.name() + ".RESTART_DELAY");
      if (iVal < 0) {
        if (multiLightName.isLabelLight()) {
          restartDelay = DEFAULT_LABEL_RESTART_DEALY;
        } else {
          restartDelay = DEFAULT_MULTILIGHT_RESTART_DEALY;
        }
      } else {
        restartDelay = iVal;
      }

      // Positions are assigned in portList order starting at 0. The position selects the per-light
      // property keys and the default start delay.
      for (Integer iPort : portList) {
        groupPorts.add(new MultiLightPort(iPort.intValue(), posInGroup));
        posInGroup++;
      }
    }

    /**
     * Alle Lampen der Gruppe starten
     * 
     * @param mode
     *          Betriebsmodus auf den die Lampen geschaltet werden
     * @param repetitions
     *          Anzahl der Wiederholungsdurchläufe bei Basismode und OUTWARDS_SLOW, OUTWARDS_MEDIUM, OUTWARDS_FAST
     *          INWARDS_SLOW, INWARDS_MEDIUM, INWARDS_FAST
     * @throws JddIoException
     */
    void startGroup(EMultiLightMode mode, int repetitions) throws JddIoException {
      logger.finer("startGroup " + groupNumber + ",(mode=" + mode + ", repetitions=" + repetitions + ") (IN)");

      byte frmMode = 1;

      // Geschwindigkeits-Factor einstellen
      if (lastFactor != speedFactorSlow && (mode == EMultiLightMode.INWARDS_SLOW
          || mode == EMultiLightMode.OUTWARDS_SLOW || mode == EMultiLightMode.SYNCHRON_SLOW)) {
        for (MultiLightPort port : groupPorts) {
          port.setPortParameter(speedFactorSlow);
        }
        lastFactor = speedFactorSlow;
      } else if (lastFactor != speedFactorMedium && (mode == EMultiLightMode.INWARDS_MEDIUM
          || mode == EMultiLightMode.OUTWARDS_MEDIUM || mode == EMultiLightMode.SYNCHRON_MEDIUM)) {
        for (MultiLightPort port : groupPorts) {
          port.setPortParameter(speedFactorMedium);
        }
        lastFactor = speedFactorMedium;
      } else if (lastFactor != speedFactorFast && (mode == EMultiLightMode.INWARDS_FAST
          || mode == EMultiLightMode.OUTWARDS_FAST || mode == EMultiLightMode.SYNCHRON_FAST)) {
        for (MultiLightPort port : groupPorts) {
          port.setPortParameter(speedFactorFast);
        }
        lastFactor = speedFactorFast;
      }
      // Modus-Angaben mappen
      if ((mode == EMultiLightMode.OUTWARDS_SLOW) || (mode == EMultiLightMode.OUTWARDS_MEDIUM)
          || (mode == EMultiLightMode.OUTWARDS_FAST)) {
        frmMode = 1;
      } else if ((mode == EMultiLightMode.INWARDS_SLOW) || (mode == EMultiLightMode.INWARDS_MEDIUM)
          || (mode == EMultiLightMode.INWARDS_FAST)) {
        frmMode = 2;
      } else if ((mode == EMultiLightMode.SYNCHRON_SLOW) || (mode == EMultiLightMode.SYNCHRON_MEDIUM)
          || (mode == EMultiLightMode.SYNCHRON_FAST)) {
        frmMode = 3;
      } else {
        if (mode == EMultiLightMode.CONSTANT_ON) {
          frmMode = 4;
        } else {
          if (mode == EMultiLightMode.CONSTANT_OFF) {
            frmMode = 5;
          } else {
            frmMode = 6;
          }
        }
      }

      try {
        // Payload is group, run mode, repetitions, and restart delay times lastFactor. For
        // example, 450 ms at the slow factor 4 is sent as 1800. Both numbers are cast to 16 bits.
        Request req = new Request((byte) 19, (byte) 1, (byte) 3, logger);
        // Bytes bedienen
        req.writeUChar((byte) (groupNum & 0xFF));
        /** @param ucRunMode 1=RUN_MODE_OUTWARDS (von innen nach
         *          aussen) 2=RUN_MODE_INWARDS (von aussen nach innen) 3=RUN_MODE_SYNCHRON 4=RUN_MODE_CONSTANT_ON 5
         *          =RUN_MODE_CONSTANT_OFF 6=RUN_MODE_OFF */
        req.writeUChar(frmMode);
        /** @param usRepetitions Wiederholungsdurchläufe RUN_MODE_SINGLE===> Ein Durchlauf */
        req.writeUShort((short) repetitions);
        /** @param usRestartDelay Zeit, nach der ein Modus bei einem evtl. weiteren Aufruf erneut durchlaufen werden kann */
        req.writeUShort((short) (restartDelay * lastFactor));
        // Messagebutter versenden
        subSel.invoke(req);
      } catch (JddIoException ioEx) {
        // Logged and rethrown, so switchMultiLight fails and currentMode is not updated.
        logger.severe("startGroup " + groupNumber + " failed!" + ioEx);
        throw ioEx;
      }
    }

    /**
     * Alle Lampen der Gruppe stoppen
     * 
     * @throws JddIoException
     */
    void stopGroup() throws JddIoException {
      logger.finer("stopGroup " + groupNumber + "(IN)");
      try {
        // The stop request carries only the group number.
        Request req = new Request((byte) 19, (byte) 1, (byte) 3, logger);
        // Bytes bedienen
        /** @param ucGroupNumber Gruppennummer */
        req.writeUChar((byte) (groupNum & 0xFF));
        // Messagebutter versenden
        subSel.invoke(req);
      } catch (JddIoException ioEx) {
        logger.severe("stopGroup " + groupNumber + " failed!" + ioEx);
        throw ioEx;
      }
      logger.finer("startGroup " + groupNumber + "(OUT)");
    }

    /**
     * Erzeugen der Gruppe, wird jeweils nur einmal im Konstruktor der Klasse MultiLight ausgeführt!
     * 
     * @throws JddIoException
     */
    void createGroup() throws JddIoException {
      logger.finer("createGroup " + groupNumber + " (IN)");
      try {
        Request req = new Request((byte) 19, (byte) 1, (byte) 1, logger);
        // Bytes bedienen
        /** @param ucGroupNumber Gruppennummer */
        req.writeUChar((byte) (groupNum & 0xFF));
        /** Liste der Ports, die zu dieser Gruppe gehören */
        for (Integer iPort : portList) {
          // Each port number is sent as a single byte in portList order, so only the low 8 bits
          // are kept.
          req.writeUChar(iPort.byteValue());
        }
        // Messagebutter versenden
        subSel.invoke(req);

        /** Parameter der einzelnen Ports vorbesetzen */
        for (MultiLightPort mlPort : groupPorts) {
          // After creation every port is preset with the medium speed factor.
          mlPort.setPortParameter(speedFactorMedium);
        }
        lastFactor = speedFactorMedium;
      } catch (JddIoException ioEx) {
        logger.severe("createGroup " + groupNumber + " failed!" + ioEx);
        throw ioEx;
      }
      logger.finer("createGroup " + groupNumber + " (OUT)");
    }

  }

  /**
   * Diese interne Klasse verwaltet die Parameter für einzelne Ports innerhalb einer MultiLight-Gruppe
   */
  class MultiLightPort {
    /** Welches physikalische Port gehört zu diesem Objekt ? */
    private byte portNumber;

    /** Vorlaufszeit */
    private int startDelay;

    /** Fading-Zeit, um die Lampe zum Leuchten zu bringen */
    private int fadingOnTime;

    /** Fading-Zeit, um die Lampe zum ausleuchten zu bringen */
    private int fadingOffTime;

    /** Zeit, in der die Lampe leuchtet */
    private int onTime;

    /** Äusserste Hellwert für die Lampe */
    private int startBrightness;

    /** Hellwert, den die Lampe nach Ende bekommt */
    private int endBrightness;

    /**
     * Parametisierter Konstruktor
     * 
     * @param iPort
     * @param posInGroup
     */
    public MultiLightPort(int iPort, int posInGroup) {
      logger.finest("Create MLC32-port for " + multiLightName.name() + ", port=" + iPort + ", group=" + groupNumber);
      // Only the low 8 bits of the port number are kept.
      portNumber = (byte) (iPort & 0xFF);
      int lightNum = posInGroup + 1;

      if (propertyAvail == false) {
        logger.fine("Mlc32.propertie not available!");

        // The default start delay staggers lamps by position. For example, the third port
        // (position 2) starts after 2 * 125 = 250 ms.
        startDelay = posInGroup * DEFAULT_MOTION_FADING_TIME;
        fadingOnTime = 50;
        fadingOffTime = 50;
        onTime = DEFAULT_MOTION_ON_TIME;
        startBrightness = 0;
        endBrightness = 100;
      } else {
        // Keys take the form NAME.n.START_DELAY, where n is the 1-based position in the group.
        startDelay = convertToByte(multiLightName.name() + "." + lightNum + "." + "START_DELAY");
        if (startDelay < 0) {
          startDelay = posInGroup * DEFAULT_MOTION_FADING_TIME;
        }
        fadingOnTime = convertToByte(multiLightName.name() + "." + lightNum + "." + "FADING_TIME_ON");
        if (fadingOnTime < 0) {
          if (multiLightName.isLabelLight()) {
            fadingOnTime = DEFAULT_LABEL_FADING_TIME;
          } else {
            fadingOnTime = DEFAULT_MOTION_FADING_TIME;
          }
        }
        fadingOffTime = convertToByte(multiLightName.name() + "." + lightNum + "." + "FADING_TIME_OFF");
        if (fadingOffTime < 0) {
          if (multiLightName.isLabelLight()) {
            fadingOffTime = DEFAULT_LABEL_FADING_TIME;
          } else {
            fadingOffTime = DEFAULT_MOTION_FADING_TIME;
          }
        }
        onTime = convertToByte(multiLightName.name() + "." + lightNum + "." + "ON_TIME");
        if (onTime < 0) {
          if (multiLightName.isLabelLight()) {
            onTime = DEFAULT_LABEL_ON_TIME;
          } else {
            onTime = DEFAULT_MOTION_ON_TIME;
          }
        }
        startBrightness = convertToByte(multiLightName.name() + "." + lightNum + "." + "BRIGHTNESS_MIN");
        // Brightness outside 0..100 falls back to 0 for the minimum and 100 for the maximum.
        if (startBrightness < 0 || startBrightness > 100) {
          startBrightness = 0;
        }
        endBrightness = convertToByte(multiLightName.name() + "." + lightNum + "." + "BRIGHTNESS_MAX");
        if (endBrightness < 0 || endBrightness > 100) {
          endBrightness = 100;
        }
      }
    }

    /**
     * Überträgt die Parameter dieses Ports, mit dem Faktor skaliert, an das Gerät. Fehler beim Versenden werden
     * ignoriert.
     * 
     * @param factor
     *          Geschwindigkeits-Faktor für die Zeitwerte
     */
    public void setPortParameter(int factor) {
      logger.finest("setPortPara(factor=" + factor + ") for group=" + groupNumber + ", port=" + portNumber);
      try {
        // All four times are multiplied by factor and cast to 16 bits. For example, an onTime of
        // 200 at factor 4 is sent as 800.
        Request req = new Request((byte) 19, (byte) 1, (byte) 2, logger);
        /** @param ucPortNumber Portnummer */
        // Bytes bedienen
        req.writeUChar(portNumber);
        /** @param ucStartBrightness Start-Helligkeit */
        // Bytes bedienen
        req.writeUChar((byte) (startBrightness & 0xFF));
        /** @param ucEndBrightness End-Helligkeit */
        // Bytes bedienen
        req.writeUChar((byte) (endBrightness & 0xFF));
        // Werte versenden
        req.writeUShort((short) (startDelay * factor));
        req.writeUShort((short) (fadingOnTime * factor));
        req.writeUShort((short) (onTime * factor));
        req.writeUShort((short) (fadingOffTime * factor));
        // Messagebutter versenden
        subSel.invoke(req);
      } catch (JddIoException ioEx) {
        ;
      }
    }
  }

  /**
   * Parses only the leading decimal digits of the trimmed value, so "250ms" gives 250. A missing
   * value, "abc", an empty string or any negative number gives -1. A digit run too long for an int
   * also gives -1, because parseInt throws.
   */
  int convertToByte(String szProperty) {
    int iVal = -1;
    String szErg = "";

    try {
      String szVal = mlconfiguration.getProperty(szProperty);
      if (szVal != null) {
        szVal = szVal.trim();
        int len = szVal.length();
        int pos = 0;
        while ((pos < len) && (szVal.charAt(pos) >= '0') && (szVal.charAt(pos) <= '9')) {
          szErg += szVal.charAt(pos);
          pos++;
        }
        if (szErg.length() > 0)
          iVal = Integer.parseInt(szErg);
      }
    }

    catch (Exception ex) {
      iVal = -1;
    }

    return iVal;
  }

}
