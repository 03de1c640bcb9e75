/*
 * Base exception for the JMX layer that holds a device error code, a device error message and an
 * arbitrary data object alongside the usual message and cause. The three extra fields are
 * transient. writeObject writes them by hand after a version int, and readObject reads them back
 * in the same sequence. The subclasses in this package follow the same pattern for their own
 * fields.
 */
package com.alvozo.jdd.jmx.exceptions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class JmxJddException	extends	Exception
{
    private static final int CLASS_VERSION = 1;

	private static final long serialVersionUID = -6867221304914858958L;

	/**
	 * Transient like the two fields below, so its value crosses serialization only through the
	 * explicit writeInt/readInt pair.
	 */
	protected	transient	int			deviceError;
	protected	transient	String		deviceErrorMessage;
	protected	transient	Object		data;
	
	public	JmxJddException( String				message,
							Throwable			cause,
							int					deviceError,
							String				deviceErrorMessage,
							Object				data )
	{
		super( message, cause );
		this.deviceError			= 0;
		this.deviceErrorMessage	= "";
		this.data				= null;
		this.deviceError			= deviceError;
		this.deviceErrorMessage	= deviceErrorMessage;
		this.data				= data;
	}

	public	int		getDeviceError()
	{
		return( deviceError );
	}
	public	String	getDeviceErrorMessage()
	{
		return( deviceErrorMessage );
	}
	public	Object	getData()
	{
		return( data );
	}
	
	public	String toString()	
	{
	    StringBuffer	s	= new StringBuffer();
	    
	    s.append(this.getClass().getSimpleName());
	    s.append( "[" );
	    s.append("message=").append(super.getMessage());
	    // StringBuffer.append turns a null data or message into the text null, so toString works
	    // with any field unset.
	    s.append(" data=").append(data);
	    s.append(" deviceError=").append(deviceError);
	    s.append(" deviceErrorMessage=").append(deviceErrorMessage);
	    s.append("]");
	    return  ( s.toString() );
	}
	
	
    private void readObject( ObjectInputStream oin ) throws IOException, ClassNotFoundException
    {
      oin.defaultReadObject();
      // The version int is read and dropped; the three fields must then be read in exactly the
      // order writeObject wrote them, or the casts and ints will misalign.
      oin.readInt();
      deviceError = oin.readInt();
      deviceErrorMessage = (String) oin.readObject();
      data = oin.readObject();
    }   
   
    private void writeObject( ObjectOutputStream oout ) throws IOException
    {
       oout.defaultWriteObject();
       oout.writeInt( CLASS_VERSION );
       oout.writeInt(deviceError);
       oout.writeObject( deviceErrorMessage );
       // A non-Serializable data object is replaced by null so the exception itself can still be
       // written; after reading, getData returns null in that case, as it also does when data was
       // null to begin with.
       if(data instanceof Serializable )
          oout.writeObject( data );
       else
          oout.writeObject(null);
          
    }
}
