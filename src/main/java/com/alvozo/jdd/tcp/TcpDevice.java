package com.alvozo.jdd.tcp;

import com.alvozo.jdd.exceptions.JddIoException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.Vector;
import java.util.logging.Logger;

/**
 *
 * This class allows separation of connection problems and 
 * connected data transfers.
 * For each tcp connection a thread will be 
 * created which supervises the state of the connected device.
 * The reading and writing to this device can be handled direct
 * from the JDD application without any restriction
 */
public class TcpDevice implements Runnable
{
	/** Socket to the Host */
	private Socket sock = null;
	/** TCP-Inputstream */
	private InputStream in = null;
	/** TCP-Outputstream */
	private OutputStream out = null;
	/** The endpoint description to the device */
	private String endPointDescriptor;
	/** Thread to handle device detection and device notification */
	private Thread thr;
	/** The name of the host */
	private String host;
	/** The listening port of the tcp/ip-server */
	private int portNumber;
	/** The list of connected ITcpDevice eventlisteners */
	private final Vector<ITcpDevice> vConnections = new Vector<ITcpDevice>();	
	/** Try to (re)establish the connection in the thread */
	private boolean fRestart = true;
	/** Stop further connection attempts of the thread */
	private boolean fEnd = false;
	/** The common logger instance */
	private Logger logger; 
    
    /**
     * Parse host and portnumber from the endpoint description and start the supervising thread
     * @param sEndPointDescriptor The physical endpoint description string like tcp:hostname:port
     * @throws IOException The string is not valid
     */
	public TcpDevice( String sEndPointDescriptor ) throws IOException
	{
	    endPointDescriptor = sEndPointDescriptor;
	    logger = Logger.getLogger( TCPConst.LOGGER_PREFIX + ".." + TCPConst.LOGGER_POSTFIX + ".TcpDevice" );
	    host = TCPEndpoint.getHostName( sEndPointDescriptor );
	    portNumber = TCPEndpoint.getPortNumber( sEndPointDescriptor );
	    // An empty host or port 0 is rejected before any thread is started.
	    if( host.length() == 0 || portNumber == 0 )
	    {
	        System.err.println( "Wrong TCP/IP-EndPoint" );
	        throw new IOException( "Wrong TCP-EndPointDescriptor" );
	    }
		
		// The connection is made asynchronously by this thread. in, out and sock stay null until
		// it succeeds.
		thr = new Thread( this );
        thr.start(); 
	}
		
   /**
    * 	The internal thread for periodically handling tcp device, detection and 
    *   device notification.
    */
    public synchronized void run()
    {
        while(!thr.isInterrupted())
        {
            try
            {
            	// A connection is attempted only while a restart is requested, no end was
            	// requested and no socket is open. Once connected, the loop only idles every 2
            	// seconds.
            	if( fRestart && !fEnd && sock == null )
                {
                	sock = new Socket( host, portNumber );
                	sock.setReuseAddress( false );
                	// These values rank latency above connection time and bandwidth.
                	sock.setPerformancePreferences( 0 /* connectionTime */, 1 /* latency */ ,0 /* bandwidth */ );       		
                    sock.setKeepAlive( true );
                    in = sock.getInputStream();
                    out = sock.getOutputStream();
                    // A timeout of 0 makes reads block until data or end of stream arrives.
                    sock.setSoTimeout( 0 );
                    // Linger is in seconds, so closing can block up to 100 seconds while unsent
                    // data remains.
                    sock.setSoLinger( true, 100 );
                    // sock is already set here, so listeners receive tcpDeviceAttached. Under the
                    // listener lock, so that a listener added meanwhile is told exactly once.
                    synchronized( vConnections )
                    {
                        fRestart = false;
                        fireConnectionEvent();
                    }
                }
            }
            catch( ConnectException conEx )
            {
            	// The connection was refused; the attempt is retried after 1 second.
            	sleep( 1000 );
                fRestart = true;
                continue;
            }
	        catch( IOException e )
	        {
	            // Other I/O errors are retried after 1 second without changing the flags.
	            sleep( 1000 );
	            continue;
	        }
            sleep( 2000 );        
        }
        thr.interrupt();
    }

    /**
     * This method implements the JDD internal interface for writing data
     * to the tcp connection.
     * @param dataBuffer
     */
    public void write( byte dataBuffer[] )
                    throws JddIoException
    {
        if( out == null )
        {
            throw new JddIoException( new IOException( "TCP device not connected" ), "TCP Write Error", logger );
        }
        try
        {
            out.write( dataBuffer );
        }
        catch( IOException e )
        {
        	try
        	{
        		in.close();
        		out.close();
        		sock.close();
        	}
        	catch( IOException ioEx )
        	{ 
        		fRestart = false;
        	}
     		fRestart = false;
        	// sock is cleared before notifying, so listeners receive tcpDeviceDetached.
        	sock = null;
        	fireConnectionEvent();
            throw new JddIoException(e, "TCP Write Error", logger);
        }
        catch( Exception ex )
        {
            // Any other exception is absorbed here without a detach event or rethrow.
            fRestart = false;
        }
    }
    
    /**
     * This method implements the JDD internal interface for reading data
     * from the tcp connection.
     * @throws IOException 
     */
    public byte[] read() 
    	throws IOException
    {
    	// At most 512 bytes are read per call. The result is trimmed to the bytes read, e.g. 3
    	// bytes give a 3-byte array.
    	byte[] response = new byte[512];
    	try
    	{
    		int numRead = in.read( response );
    		if( numRead > 0 )
    		{
    			byte[] tmp = new byte[numRead];
    			System.arraycopy( response, 0, tmp, 0, numRead );
    			response = tmp;
    		}
    		else
    		{      
    			// End of stream (-1) returns an empty array instead of throwing.
    			logger.fine( "tcp_read returnd with empty buffer, numRead = " + numRead );
    			response = new byte[0];
            } 
    		
    		return response;
    	}
    	catch( IOException e)
        {
        	try
            {    		
        		sock.close();
            }
            catch( IOException ioEx )
            { 
            	fRestart = false;
            }
            // After a read failure the socket is dropped, listeners get a detach event, and the
            // original exception is rethrown.
            fRestart = false;
        	sock = null;
            fireConnectionEvent();
        	throw e;
        }    	
    }
    
    /**
     * Free of resources, free of memory
     */
    public void close()
    {
        System.out.println( "terminating output thread..." );
        // fEnd stops the thread from reconnecting, and the interrupt ends its loop.
        fRestart = false;
        fEnd = true;
        thr.interrupt();
        try
        {
            // Only an open connection is closed: after a detach or a refused connection sock is null.
            if( sock != null )
            {
                in.close();
                out.close();
                sock.close();
            }
            sock = null;
        }
        catch( IOException e )
        {
        	System.err.println( e.toString() );
        }    
    }
    
    /**
     * Register events from ITcpDevice
     * @param obj ITcpDevice eventlisterner
     */
    public void addConnectionListener( ITcpDevice obj )
    {
    	// A listener is registered at most once. One added while the device is already connected
    	// is told so at once.
    	synchronized( vConnections )
    	{
    		if( !vConnections.contains( obj ) )
    		{
    			vConnections.add( obj );
    			if( sock != null && !fRestart )
    			{
    				obj.tcpDeviceAttached( endPointDescriptor );
    			}
    		}
    	}
    }
    
    private void fireConnectionEvent()
    {
    	
    	// The event type follows sock: non-null means attached, null means detached. A detach also
    	// sets fEnd, which stops reconnection, but only when at least one listener is registered.
    	for( int i = 0; i < vConnections.size(); i++ )
        {
        	ITcpDevice tcpClass = vConnections.get( i ); 
        	if( sock != null){
        		tcpClass.tcpDeviceAttached( endPointDescriptor );
        	}else{
        		 tcpClass.tcpDeviceDetached( endPointDescriptor );
        		 fEnd = true;
        	}
        }
        if( sock == null ){
        	// After a detach, the calling thread waits 1 second before returning.
        	sleep( 1000 );
        }
    }
    
    /**
     * get the socket inputstream
     * @return the inputstream from the socket connection
     */
    public InputStream getInStream()
    {
    	return in;
    }
    
    /**
     * get the socket ouputstream
     * @return the outputstream from the socket connection
     */
    public OutputStream getOutStream()
    {
    	return out;
    }
    
    private void sleep( long time ){
    	try{
    		Thread.sleep( time );
    	}catch( InterruptedException exTmo ){
    		// keeps the interrupt, so that close() ends the connect loop
    		Thread.currentThread().interrupt();
    	}
    }
}
