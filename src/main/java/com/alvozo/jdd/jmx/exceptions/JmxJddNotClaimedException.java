/*
 * Exception carrying only the common device fields through its constructor. It also declares a
 * transient logicalError that the constructor never assigns, so getLogicalError returns null
 * unless a subclass sets the protected field. Serialization writes a version int and then that
 * field.
 */
package com.alvozo.jdd.jmx.exceptions;

import com.alvozo.jdd.exceptions.IJddLogicalError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JmxJddNotClaimedException extends JmxJddException
{
  private static final long serialVersionUID = -845170211606230239L;
  private static final int CLASS_VERSION = 1;
    
  /**
   * Protected and transient; it is not assigned anywhere in this class outside readObject.
   */
  protected transient IJddLogicalError logicalError;

  public JmxJddNotClaimedException( String message, Throwable cause, int deviceError, String deviceErrorMessage, Object data )
  {
    super( message, cause, deviceError, deviceErrorMessage, data );
  }
    
  public IJddLogicalError getLogicalError()
  {
    return( logicalError );
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getSimpleName());
    // Omits logicalError, so the output lists only the common fields, starting with [message=.
    sb.append("[message=").append(super.getMessage());
    sb.append(" data=").append(super.data);
    sb.append(" deviceError=").append(super.deviceError);
    sb.append(" deviceErrorMessage=").append(super.deviceErrorMessage);
    sb.append("]");
    return  ( sb.toString() );
  }
    
  private void readObject( ObjectInputStream oin ) throws IOException, ClassNotFoundException
  {
    oin.defaultReadObject();
    oin.readInt();
    // Skips the version int and restores whatever writeObject wrote for logicalError, which is
    // null whenever the field was never set.
    logicalError = (IJddLogicalError) oin.readObject();
  }
      
  private void writeObject( ObjectOutputStream oout ) throws IOException
  {
    oout.defaultWriteObject();
    oout.writeInt( CLASS_VERSION );
    
    // Only a null or non-Serializable value becomes null here. Unlike the sibling classes, an enum
    // constant that is Serializable is written as is.
    if(logicalError instanceof Serializable )
        oout.writeObject( logicalError );
      else
        oout.writeObject(null);
  }

}
