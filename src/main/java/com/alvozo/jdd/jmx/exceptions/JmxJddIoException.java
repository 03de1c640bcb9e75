/*
 * Adds an I/O error object to the common device fields of JmxJddException. After a version int,
 * writeObject writes that transient object, or null when it is an enum constant or not
 * Serializable. readObject restores it in the same order.
 */
package com.alvozo.jdd.jmx.exceptions;

import com.alvozo.jdd.exceptions.IJddIoError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JmxJddIoException extends JmxJddException
{
  private static final long serialVersionUID = 3173637583622684509L;
  private static final int CLASS_VERSION = 1;
	  
   /**
    * Transient, so only the custom serialization methods below preserve it.
    */
   protected transient IJddIoError ioError;
   public JmxJddIoException(
       String message,
       Throwable cause,
       int deviceError,
       String deviceErrorMessage,
       Object data,
       IJddIoError ioError)
   {
     super( message, cause, deviceError, deviceErrorMessage, data);
     this.ioError = ioError;
   }

   public IJddIoError getIoError()
   {
     return ioError;
   }

    
   public String toString()
   {
     StringBuffer s = new StringBuffer();
     s.append(this.getClass().getSimpleName());
     // Example: JmxJddIoException[ioError=null message=m data=null deviceError=0
     // deviceErrorMessage=x].
     s.append("[ioError=").append(ioError);
     s.append(" message=").append(super.getMessage());
     s.append(" data=").append(super.data);
     s.append(" deviceError=").append(super.deviceError);
     s.append(" deviceErrorMessage=").append(super.deviceErrorMessage);
     s.append("]");
     return  ( s.toString() );
   }
    
   private void readObject( ObjectInputStream oin ) throws IOException, ClassNotFoundException
   {
     oin.defaultReadObject();
     // Skips the version int; removing this read would make the cast below read the int's bytes as
     // an object.
     oin.readInt();
     ioError = (IJddIoError) oin.readObject();
   }   
   
   private void writeObject( ObjectOutputStream oout ) throws IOException
   {
      oout.defaultWriteObject();
      oout.writeInt( CLASS_VERSION );
      
      // The raw Enum type matches any enum constant, so those, along with null and
      // non-Serializable values, are written as null.
      if(ioError instanceof Serializable && ! (ioError instanceof Enum ))
         oout.writeObject( ioError );
      else
         oout.writeObject(null);
          
   }
}
