/*
 * Carries a configuration error object next to the common device fields of JmxJddException.
 * Because that field is transient, it is serialized by hand. Java serialization handles the
 * superclass fields through the superclass's own methods. This class then writes a version int
 * followed by the error object, or null, and readObject reads them back in that same order.
 */
package com.alvozo.jdd.jmx.exceptions;

import com.alvozo.jdd.exceptions.IJddConfigurationError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JmxJddConfigurationException extends JmxJddException
{
   private static final long serialVersionUID = -4107315051658816670L;    
   private static final int CLASS_VERSION = 1;
    
   /**
    * Transient, so defaultWriteObject skips it; writeObject and readObject carry it explicitly
    * instead.
    */
   protected transient IJddConfigurationError configurationError;
   
   public JmxJddConfigurationException(String message,
		                               Throwable cause,
		                               int deviceError,
		                               String deviceErrorMessage,
		                               Object data,
                                       IJddConfigurationError configurationError)
   {
	   super(message, cause, deviceError, deviceErrorMessage, data);
	   this.configurationError = configurationError;
	 }
   
   public IJddConfigurationError getConfigurationError()
   {
	   return (configurationError);
   }
   
   public String toString()
   {
	   StringBuffer sb = new StringBuffer();
	   
	   // Example: with no configuration error, message "m", deviceError 0 and message "x", the
	   // result is JmxJddConfigurationException[configurationError=null message=m data=null
	   // deviceError=0 deviceErrorMessage=x].
	   sb.append(getClass().getSimpleName());
	   sb.append("[configurationError=").append(this.configurationError);
	   sb.append(" message=").append(super.getMessage());
	   sb.append(" data=").append(super.data);
	   sb.append(" deviceError=").append(super.deviceError);
	   sb.append(" deviceErrorMessage=").append(super.deviceErrorMessage);
	   sb.append("]");
	   
	   return (sb.toString());
   }
   
   private void readObject( ObjectInputStream oin ) throws IOException, ClassNotFoundException
   {
     oin.defaultReadObject();
     // Consumes and ignores the version int so the next readObject lands on the error object; the
     // read order must mirror writeObject exactly.
     oin.readInt();
     configurationError = (IJddConfigurationError) oin.readObject();
   }   
   
   private void writeObject( ObjectOutputStream oout ) throws IOException
   {
      oout.defaultWriteObject();
      oout.writeInt( CLASS_VERSION );
      
      // Enum constants, non-Serializable values and null are all written as null, so a
      // deserialized copy returns null from getConfigurationError in those cases.
      if(configurationError instanceof Serializable && ! (configurationError instanceof Enum<?> ))
         oout.writeObject( configurationError );
      else
         oout.writeObject(null);
         
   }

}
