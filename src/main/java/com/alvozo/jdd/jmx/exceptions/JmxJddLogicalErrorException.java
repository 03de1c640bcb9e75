/*
 * Attaches a logical error object to the common device fields of JmxJddException. Serialization
 * writes a version int and then that transient object, substituting null for enum constants and
 * non-Serializable values. readObject consumes both in the same order.
 */
package com.alvozo.jdd.jmx.exceptions;

import com.alvozo.jdd.exceptions.IJddLogicalError;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JmxJddLogicalErrorException extends JmxJddException
{
  private static final long serialVersionUID = 1700486642726974327L;
  private static final int CLASS_VERSION = 1;
    
  /**
   * Transient, so default serialization drops it; writeObject and readObject carry it explicitly.
   */
  protected transient IJddLogicalError logicalError;
  
  public JmxJddLogicalErrorException( String message, Throwable cause, int deviceError, String deviceErrorMessage, Object data, IJddLogicalError logicalError )
  {
    super( message, cause, deviceError, deviceErrorMessage, data );
    this.logicalError = logicalError;
  }
    
  public IJddLogicalError getLogicalError()
  {
    return( logicalError );
  }
  
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(this.getClass().getSimpleName());
    // Example: JmxJddLogicalErrorException[logicalError=null message=m data=null deviceError=0
    // deviceErrorMessage=x].
    sb.append("[logicalError=").append(logicalError);
    sb.append(" message=").append(super.getMessage());
    sb.append(" data=").append(super.data);
    sb.append(" deviceError=").append(super.deviceError);
    sb.append(" deviceErrorMessage=").append(super.deviceErrorMessage);
    sb.append("]");
    return  ( sb.toString() );
  }
    
  private void readObject( ObjectInputStream oin ) throws IOException, ClassNotFoundException
  {
    oin.defaultReadObject();
    // Reads and ignores the version int so the next read picks up the logical error slot written
    // by writeObject.
    oin.readInt();
    logicalError = (IJddLogicalError) oin.readObject();
  }
      
  private void writeObject( ObjectOutputStream oout ) throws IOException
  {
    oout.defaultWriteObject();
    oout.writeInt( CLASS_VERSION );
    
    // Null, enum constants and non-Serializable values all take the else branch, so
    // getLogicalError after deserialization returns null for them.
    if(logicalError instanceof Serializable && !(logicalError instanceof Enum))
        oout.writeObject( logicalError );
      else
        oout.writeObject(null);
  }
}
