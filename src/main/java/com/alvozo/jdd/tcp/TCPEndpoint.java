package com.alvozo.jdd.tcp;

import java.util.StringTokenizer;

/**
 * Static helpers only; this class cannot be instantiated.
 */
public final class TCPEndpoint {
	
	 
	private TCPEndpoint()
	{
	}
	
	/**
     * Create a correct endpoint decription and returns it.
     * @param hostName the hostname of the endpoint
     * @param portNumber the port number of the endpoint
     * @return the completed endpoint decription
     */
    public static String createEndpointDescription( String hostName, String portNumber )
    {
    	String retStr = "";
    	// Host and port are not checked, e.g. ("host1", "9100") gives "tcp:host1:9100".
    	retStr = TCPConst.TRANSPORT_ID + TCPConst.TRANSPORT_SEPERATOR + hostName + TCPConst.TRANSPORT_SEPERATOR + portNumber;
    	
        return retStr;
    }
    
    /**
     * Returns the transport id of the given endpoint descriptor.
     * @param endPointDescriptor The endpoint descriptor.
     * @return The transport id of the given endpoint descriptor.
     */
    static public String getTransportId( String endPointDescriptor )
    {
        int i = TCPConst.POS_TRANSPORT_ID;
    	// StringTokenizer drops empty fields between separators. With fewer tokens than the wanted
    	// position, the last token is returned, and an empty descriptor gives "".
    	StringTokenizer stok = new StringTokenizer( endPointDescriptor, TCPConst.TRANSPORT_SEPERATOR );
        String nStr = "";
        while (stok.hasMoreElements()) {
            nStr = (String)stok.nextElement();
            if( i++ == TCPConst.POS_TRANSPORT_ID ) break;
        }    
           
        return nStr;
    }
    
    /**
     * Returns the hostname of the given endpoint descriptor.
     * @param endPointDescriptor The endpoint descriptor.
     * @return The hostname of the given endpoint descriptor.
     */
    static public String getHostName( String endPointDescriptor )
    {
        int i = TCPConst.POS_TRANSPORT_ID;
    	StringTokenizer stok = new StringTokenizer( endPointDescriptor, TCPConst.TRANSPORT_SEPERATOR );
        String nStr = "";
        while (stok.hasMoreElements()) {
            nStr = (String)stok.nextElement();
            if( i++ == TCPConst.POS_HOSTNAME ) break;
        }    
           
        return nStr;
    }
    
    /**
     * Returns the port number of the given endpoint descriptor.
     * @param endPointDescriptor The endpoint descriptor.
     * @return The port number of the given endpoint descriptor.
     */
    static public int getPortNumber( String endPointDescriptor )
    {
        int i = TCPConst.POS_TRANSPORT_ID;
    	StringTokenizer stok = new StringTokenizer( endPointDescriptor, TCPConst.TRANSPORT_SEPERATOR );
        String nStr = "";
        while (stok.hasMoreElements()) {
            nStr = (String)stok.nextElement();
            if( i++ == TCPConst.POS_PORTNUMBER ) break;
        }    
           
        // Integer.decode also accepts "0x" hex and leading-zero octal, e.g. "010" gives 8. An
        // empty or non-numeric token throws NumberFormatException.
        int portNumber = Integer.decode( nStr ); 
        return portNumber;
    }    
}
