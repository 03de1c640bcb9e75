/*
 * Static helpers that encode a light command as "portName,mode" text and publish it through the
 * intercommunicator from JddFactory as message type SWITCH_MLC32, SWITCH_MEI or SWITCH_SEL_OUTPUT.
 * switchMlc32 maps the direction-and-speed values to their names. switchMEI and switchOutput share
 * switchPort, which sends toggle values as numbers and the two constant values by name.
 */
package com.alvozo.jdd;

public class LightControl
{
  /* Light type indicator */
  public static int LIGHT_TYPE_MEI    = 1;
  public static int LIGHT_TYPE_OUTPUT = 2;
	public static int LIGHT_TYPE_MLC32 = 3;

  /* Values for LIGHT_TYPE_MLC32: Mode of Operation */
  public static int INWARDS_SLOW   = 10;
  public static int INWARDS_MEDIUM = 11;
  public static int INWARDS_FAST   = 12;
  public static int OUTWARDS_SLOW   = 20;
  public static int OUTWARDS_MEDIUM = 21;
  public static int OUTWARDS_FAST   = 22;
  public static int SYNCHRON_SLOW   = 30;
  public static int SYNCHRON_MEDIUM = 31;
  public static int SYNCHRON_FAST   = 32;

  /* Values for LIGHT_TYPE_MEI or LIGHT_TYPE_OUTPUT: Mode of Operation	*/
  public static int CONSTANT_ON  = -1;
  public static int CONSTANT_OFF =  0;

  public static int TOGGLE_05_HZ =  5;
  public static int TOGGLE_1_HZ  = 10;
  public static int TOGGLE_2_HZ  = 20;
  public static int TOGGLE_3_HZ  = 30;
  public static int TOGGLE_4_HZ  = 40;
  
  
  
  /**
   * Appends the name of the matching constant, e.g. port "P" with 21 gives "P,OUTWARDS_MEDIUM".
   * The toggle values 10, 20 and 30 also match INWARDS_SLOW, OUTWARDS_SLOW and SYNCHRON_SLOW here,
   * since those come first. Any unmatched value falls back to CONSTANT_OFF.
   */
  public static void switchMlc32(IJddDevice jddDevice, String nameOfPort, int parameter)
  {

    String msgType = "SWITCH_MLC32";
    String mlcMode = nameOfPort + ",";
    
    if (parameter == INWARDS_SLOW)
    {
      mlcMode += "INWARDS_SLOW";
    }
    else if (parameter == INWARDS_MEDIUM)
    {
      mlcMode += "INWARDS_MEDIUM";
    }
    else if (parameter == INWARDS_FAST)
    {
      mlcMode += "INWARDS_FAST";
    }
    
    else if (parameter == OUTWARDS_SLOW)
    {
      mlcMode += "OUTWARDS_SLOW";
    }
    else if (parameter == OUTWARDS_MEDIUM)
    {
      mlcMode += "OUTWARDS_MEDIUM";
    }
    else if (parameter == OUTWARDS_FAST)
    {
      mlcMode += "OUTWARDS_FAST";
    }
    
    else if (parameter == SYNCHRON_SLOW)
    {
      mlcMode += "SYNCHRON_SLOW";
    }
    else if (parameter == SYNCHRON_MEDIUM)
    {
      mlcMode += "SYNCHRON_MEDIUM";
    }
    else if (parameter == SYNCHRON_FAST)
    {
      mlcMode += "SYNCHRON_FAST";
    }

    else if (parameter == CONSTANT_ON)
    {
      mlcMode += "CONSTANT_ON";
    }
    else if (parameter == CONSTANT_OFF)
    {
      mlcMode += "CONSTANT_OFF";
    }
    else
    {
      mlcMode += "CONSTANT_OFF";
    }
    
    JddFactory.getJddIntercommunicator().publishMessage(jddDevice, msgType, mlcMode);
  }
  public static void switchMEI(IJddDevice jddDevice, String nameOfMEI, int parameter)
  {

    String msgType = "SWITCH_MEI";
    switchPort(jddDevice, msgType, nameOfMEI, parameter);
  }
  
  public static void switchOutput(IJddDevice jddDevice, String nameOfPort, int parameter)
  {
    String msgType = "SWITCH_SEL_OUTPUT";
    switchPort(jddDevice, msgType, nameOfPort, parameter);
  }

  /**
   * Sends each toggle rate as its number and the two constants by name. Any other value, including
   * TOGGLE_3_HZ, reaches the else branch and is sent as decimal text, e.g. port "P" with 30 gives
   * "P,30".
   */
  private static void switchPort(IJddDevice jddDevice, String messageType, String nameOfPort, int parameter)
  {
    String msgType = messageType;
    String mlcMode = nameOfPort + ",";
    
    if (parameter == TOGGLE_05_HZ)
    {
      mlcMode += "5";
    }
    else if (parameter == TOGGLE_1_HZ)
    {
      mlcMode += "10";
    }
    else if (parameter == TOGGLE_2_HZ)
    {
      mlcMode += "20";
    }
    
    else if (parameter == TOGGLE_4_HZ)
    {
      mlcMode += "40";
    }
    else if (parameter == CONSTANT_ON)
    {
      mlcMode += "CONSTANT_ON";
    }
    else if (parameter == CONSTANT_OFF)
    {
      mlcMode += "CONSTANT_OFF";
    }
    else
    {
      try
      {
        mlcMode += String.format("%d", parameter);
      }
      catch(Exception e)
      {
        mlcMode += "CONSTANT_OFF";
      }

    }
    
    JddFactory.getJddIntercommunicator().publishMessage(jddDevice, msgType, mlcMode);
  }

  /**
   * Returns fixed text listing port names; it reads no state.
   */
  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("LightControl [");
    
    builder.append("Portnames:");
    builder.append("BAR, BILL, BON. BOOK, CCIN, CDM, CBACK, CIN, COUPON, COUT,");
    builder.append("DEP, DIP, EPP, ID, PR, NFC, SCAN ");
    builder.append("LOGO, CONTROLPANEL_LIGHT");
    
    builder.append("]");
    return builder.toString();
  }
}
