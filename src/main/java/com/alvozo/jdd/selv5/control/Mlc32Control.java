/*
 * Controls the multilights of an MLC32 controller through one of two backends: the inherited cPort
 * from CscW32Handler when it can be obtained, or otherwise the first MULTILIGHT_CONTROLLER port of
 * the device. The constructor picks the backend, and setDeviceReady binds the port and switches
 * every light off. getMultiLights, switchMultiLight and getMode each check readiness, then use
 * cPort if it is set and the port if not. multiLightList caches names and modes between calls.
 */
package com.alvozo.jdd.selv5.control;

import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.SelWrapper;
import com.alvozo.jdd.selv5.cscw.AsyncOpenThread;
import com.alvozo.jdd.selv5.cscw.CscW32Handler;
import com.alvozo.jdd.selv5.data.EMultiLightMode;
import com.alvozo.jdd.selv5.data.EMultiLightName;
import com.alvozo.jdd.selv5.data.EMultiLightType;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.interfaces.IMlc32;
import com.alvozo.jdd.selv5.interfaces.IPortChangedListener;
import com.alvozo.jdd.selv5.interfaces.IPortStatus;
import com.alvozo.jdd.selv5.interfaces.ISel;
import com.alvozo.jdd.selv5.interfaces.ISelPort;

import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class Mlc32Control extends ASelControl{
  

  private IMlc32 mlc32;

  /**
   * Name-sorted cache; getMultiLights returns this same object, so callers see later updates to
   * it.
   */
  private TreeMap<EMultiLightName, EMultiLightMode> multiLightList = new TreeMap<EMultiLightName, EMultiLightMode>();
  
  private boolean currentStatus = false;

  /**
   * constructor
   */
  public Mlc32Control(ISel owner, String logOrigin) {
    super((SelWrapper) owner, logOrigin, "Mlc32Cntrl", null);
    // cPort is tried only when the base class found a device; class-loading errors and any
    // exception leave cPort null, which selects the port backend. When cPort is obtained, an
    // AsyncOpenThread is executed.
    if (device != null) {
      try {
        cPort = CscW32Handler.getInstance();
        if (cPort != null) {
          new AsyncOpenThread().execute();
        }
      } catch (ExceptionInInitializerError initEx) {
        cPort = null;
        logger.fine("Can not initialize jniwrap.dll!");
      } catch(NoClassDefFoundError noClass) {
        cPort = null;
        logger.fine("Can not initialize jniwrap.dll!");
      } catch (Exception ioEx) {
        cPort = null;
      }
    }
    logger.finer("Mlc32Control is using " + ((cPort == null) ? "SEV5-JDD" : "CSCWSEL.Dll"));
  }

  @Override
  protected boolean setDeviceReady() {
    logger.finer("setDeviceReady() entry");
    // The port is bound and reset only when the list is non-empty. ready also holds with no port
    // when cPort exists; mlc32 may then stay null, and the cPort path is always taken.
    List<ISelPort> mlc32List = device.getPorts(ESelPortType.MULTILIGHT_CONTROLLER);
    if (!mlc32List.isEmpty()) {
      mlc32 = (IMlc32) mlc32List.get(0);
    }
    if (!mlc32List.isEmpty()) {
      initMlc(mlc32);
    }
    ready = (!mlc32List.isEmpty()) || (cPort != null);
    logger.finer("setDeviceReady() exit, result=" + ready);
    return ready;
  }

  @Override
  protected void setDeviceFailure() {
    logger.finer("setDeviceFailure() entry");
    ready = false;
    logger.finer("setDeviceFailure() exit");
  }

  /**
   *  inits multilights by swtiching them off
   * @param mlc32Instance
   */
  private void initMlc(IMlc32 mlc32Instance) {
    try {
      // The cast expects a TreeMap; a ClassCastException, like an I/O failure, reaches the
      // Throwable handler and is logged, while lights already switched stay off.
      multiLightList = (TreeMap<EMultiLightName, EMultiLightMode>) mlc32Instance.getMultiLights();
      for (EMultiLightName mlName : multiLightList.keySet()) {
        mlc32Instance.switchMultiLight(mlName, EMultiLightMode.CONSTANT_OFF);
      }
    } catch(Throwable e) {
      logger.severe("Initialization of MLC32Control failed!" + e);
      e.printStackTrace();
    }
  }
  
  /**
   *  compares names of ports 
   */
  private static class PortComparator implements Comparator<ISelPort> {
    @Override
    public int compare(final ISelPort i1, final ISelPort i2) {
      return (i1.getLogicalPortName().compareTo(i2.getLogicalPortName()));
    }
  }

  /**
   *  listens on mlc32 state changes
   */
  private class Mlc32OutListener implements IPortChangedListener {
    private final int indx;
    public Mlc32OutListener(int indx) {
      this.indx = indx;
    }
    @Override
    public void portStatusChanged(IPortStatus status) {
    }
  }

  /**
   * @return  available multilight list as TreeMap
   * @throws JddIoException
   */
  public TreeMap<EMultiLightName, EMultiLightMode> getMultiLights() throws JddIoException {
    if (isDeviceReady()) {
      // Each byte id is mapped to a name and its status is read into the cache. The map is never
      // cleared, so names reported earlier but not now stay in it. Exceptions on this path
      // propagate.
      if (cPort != null) {
        List<Byte> multiLights = cPort.getMultiLights();
       for (Byte mlDefinition : multiLights) {
          EMultiLightName mlName = EMultiLightName.getNameOfId(mlDefinition.byteValue());
          EMultiLightMode mlMode = cPort.getMultiLightStatus(mlName);
          multiLightList.remove(mlName);
          multiLightList.put(mlName, mlMode);
        }
        currentStatus = true;
      } else {
        try {
          // Replaces the whole cache with the port's map, then refreshes each mode; on failure the
          // error is logged and the map last assigned is returned.
          multiLightList = (TreeMap<EMultiLightName, EMultiLightMode>)mlc32.getMultiLights();
          for (EMultiLightName mlName : multiLightList.keySet()) {
            EMultiLightMode mlMode = mlc32.getMode(mlName);
            // replacing the value of an existing key keeps the key set iteration valid
            multiLightList.put(mlName, mlMode);
          }
        } catch(Throwable e) {
          logger.severe("GetMutliLights(); failed!" + e);
        }
      }
    } else {
      logger.fine("Mlc32 not ready!");
    }
    return multiLightList;
  }
  
  /**
   * @param multiLightName
   * @param mode
   * @throws JddIoException
   */
  public void switchMultiLight(EMultiLightName multiLightName, EMultiLightMode mode) throws JddIoException, JddConfigurationException {
    boolean found = false;
    if (isDeviceReady()) {
      if (cPort != null) {
        // The id comes from the requested name, so the first pass decides: a non-zero id switches
        // once and stops, while a zero id or an empty list switches nothing and leaves found
        // false.
        List<Byte> multiLights = cPort.getMultiLights();
        for (Byte mlDefinition : multiLights) {
          int id = EMultiLightName.getIdOfName(multiLightName);
          if ( id == 0)
            continue;
          cPort.switchMultiLight(multiLightName, mode);
          found = true;
          break;
        }
      } else {
        try {
          // Reloads the cache and walks the names in sorted order, reading each mode, until the
          // requested name is reached.
          multiLightList = (TreeMap<EMultiLightName, EMultiLightMode>) mlc32.getMultiLights();
          for (EMultiLightName mlName : multiLightList.keySet()) {
            EMultiLightMode mlMode = mlc32.getMode(mlName);
            if (mlName.equals(multiLightName)) {
              mlc32.switchMultiLight(multiLightName, mode);
              found = true;
              break;
            }
          }
        } catch(Throwable e) {
          logger.severe("GetMutliLights(); failed!" + e);
          // Only JddIoException is rethrown; any other Throwable is logged and swallowed.
          if (e instanceof JddIoException) {
            throw (JddIoException) e;
          }
        }
      }
      if (!found) {
        logger.fine("Mlc32-Port " + multiLightName.name() + " not exististing!");
      }
     
    } else {
      logger.fine("Mlc32 not ready!");
    }
  }

  /**
   * @param multiLightName
   * @throws JddIoException
   */
  public EMultiLightMode getMode(EMultiLightName multiLightName) throws JddIoException {
    boolean found = false;
    // Returned unchanged when the device is not ready, the name is not found, or the port path
    // fails.
    EMultiLightMode mlMode = EMultiLightMode.NOT_INITIALIZED;
    if (isDeviceReady()) {
      if (cPort != null) {
        // Same first-pass rule as in switchMultiLight: a zero id or an empty list leaves
        // NOT_INITIALIZED, and cPort errors propagate.
        List<Byte> multiLights = cPort.getMultiLights();
        for (Byte mlDefinition : multiLights) {
          int id = EMultiLightName.getIdOfName(multiLightName);
          if ( id == 0)
            continue;
          mlMode = cPort.getMultiLightStatus(multiLightName);
          found = true;
          break;
        }
      } else {
        try {
          multiLightList = (TreeMap<EMultiLightName, EMultiLightMode>) mlc32.getMultiLights();
          for (EMultiLightName mlName : multiLightList.keySet()) {
            if (mlName.equals(multiLightName)) {
              mlMode = mlc32.getMode(mlName);
              found = true;
              break;
            }
          }
        } catch(Throwable e) {
          logger.severe("getMode() failed!" + e);
        }
      }
      if (!found) {
        logger.fine("Mlc32-Port " + multiLightName.name() + " not exististing!");
      }
    } else {
      logger.fine("Mlc32 not ready!");
    }
    return mlMode;
  }
  
  public EMultiLightType getType(EMultiLightName lightName) throws JddConfigurationException {
    return null;
  }
}
