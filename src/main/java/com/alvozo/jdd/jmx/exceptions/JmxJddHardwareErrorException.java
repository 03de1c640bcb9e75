/*
 * Adds a hardware error object to the common device fields of JmxJddException. The field is
 * transient, so serialization writes it by hand after a version int, and deserialization reads the
 * two back in that order. Enum and non-Serializable values are replaced by null on the way out.
 */
package com.alvozo.jdd.jmx.exceptions;

import com.alvozo.jdd.exceptions.IJddHardwareError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JmxJddHardwareErrorException extends JmxJddException
{
  private static final long serialVersionUID = -5984193668546864679L;
  private static final int CLASS_VERSION = 1;
	
  /**
   * Transient, so default serialization ignores it; the custom writeObject/readObject pair is the
   * only way it crosses a stream.
   */
  protected transient IJddHardwareError hardwareError;
  
   public JmxJddHardwareErrorException( String message,
		                                 Throwable cause,
		                                 int deviceError,
		                                 String deviceErrorMessage,
		                                 Object data,
		                                 IJddHardwareError hardwareError )
   {
     super( message, cause, deviceError, deviceErrorMessage, data );
     this.hardwareError = hardwareError;
   }
    
   public IJddHardwareError getHardwareError()
   {
     return( hardwareError );
   }
   
	  public String toString()
	  {
	    StringBuffer sb = new StringBuffer();
	    sb.append(this.getClass().getSimpleName());
	    // Example: JmxJddHardwareErrorException[hardwareError=null message=m data=null
	    // deviceError=0 deviceErrorMessage=x], with the specific error listed before the common
	    // fields.
	    sb.append( "[hardwareError=" ).append(hardwareError);
	    sb.append(" message=").append(super.getMessage());
	    sb.append(" data=").append(data);
	    sb.append(" deviceError=").append(deviceError);
	    sb.append(" deviceErrorMessage=").append(deviceErrorMessage);
	    sb.append("]");
	    return( sb.toString() );
	  }
	  
	  private void readObject( ObjectInputStream oin ) throws IOException, ClassNotFoundException
	  {
	    oin.defaultReadObject();
	    // Skips the version int so the following readObject reads the hardware error slot.
	    oin.readInt();
	    hardwareError = ( IJddHardwareError )oin.readObject();
	  }

    
	  private void writeObject( ObjectOutputStream oout ) throws IOException
	  {
	    oout.defaultWriteObject();
	    oout.writeInt( CLASS_VERSION );

	    // A null, enum or non-Serializable hardware error is written as null, so the deserialized
	    // getHardwareError returns null for any of those.
	    if( hardwareError instanceof Serializable && ! (hardwareError instanceof Enum<?>) )
	        oout.writeObject( hardwareError );
	      else
	    	  oout.writeObject( null );
	  }
	  

}
