/*
 * Routes raw data, tagged with an integer data id, to every built-in parser whose id range covers
 * that id, and passes each Message the parsers return to one shared MessageDispatcher. Message
 * listeners subscribe through that dispatcher, while connection listeners receive every raw datum
 * unchanged after parsing. Devices are bound by deviceId to a parser, so the time of a device's
 * last data can be read from that parser. The parser and device maps are guarded by the kernel's
 * own monitor, the listener set by its own monitor, and the singleton reference by the class
 * monitor.
 */
package com.alvozo.jdd.wndscon.dsconkernel;

import com.alvozo.jdd.wndscon.message.Message;
import com.alvozo.jdd.wndscon.parser.AParser;
import com.alvozo.jdd.wndscon.parser.ActParser;
import com.alvozo.jdd.wndscon.parser.AskimParser;
import com.alvozo.jdd.wndscon.parser.BscParser;
import com.alvozo.jdd.wndscon.parser.CInParser;
import com.alvozo.jdd.wndscon.parser.COutParser;
import com.alvozo.jdd.wndscon.parser.CcdmParser;
import com.alvozo.jdd.wndscon.parser.ChdParser;
import com.alvozo.jdd.wndscon.parser.CmdV4Parser;
import com.alvozo.jdd.wndscon.parser.ControlMessageParser;
import com.alvozo.jdd.wndscon.parser.CrsParser;
import com.alvozo.jdd.wndscon.parser.DEUParser;
import com.alvozo.jdd.wndscon.parser.DscParser;
import com.alvozo.jdd.wndscon.parser.EDUParser;
import com.alvozo.jdd.wndscon.parser.Ed40Parser;
import com.alvozo.jdd.wndscon.parser.EppParser;
import com.alvozo.jdd.wndscon.parser.IParser;
import com.alvozo.jdd.wndscon.parser.Is4920Parser;
import com.alvozo.jdd.wndscon.parser.JavaCInParser;
import com.alvozo.jdd.wndscon.parser.JavaCOutParser;
import com.alvozo.jdd.wndscon.parser.Ms804Parser;
import com.alvozo.jdd.wndscon.parser.Ms954Parser;
import com.alvozo.jdd.wndscon.parser.PmxxParser;
import com.alvozo.jdd.wndscon.parser.PrtParser;
import com.alvozo.jdd.wndscon.parser.PuxxParser;
import com.alvozo.jdd.wndscon.parser.R89xParser;
import com.alvozo.jdd.wndscon.parser.Rm2Parser;
import com.alvozo.jdd.wndscon.parser.Rm3Parser;
import com.alvozo.jdd.wndscon.parser.SeV4Parser;
import com.alvozo.jdd.wndscon.parser.SelParser;
import com.alvozo.jdd.wndscon.parser.Tp05Parser;
import com.alvozo.jdd.wndscon.parser.Tp13Parser;
import com.alvozo.jdd.wndscon.parser.Tp20Parser;
import com.alvozo.jdd.wndscon.parser.Tp24Parser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class DsConKernel
{
    private static final Logger                                         logger                        =
                                                                                                          Logger.getLogger( DsConKernel.class
                                                                                                                                      .getName() );

    /**
     * Format for timestamp - can be used by the subscriber for outputting the timestamp of the parsed data.
     */
    public static final SimpleDateFormat                            sdf              =
                                                                                            new SimpleDateFormat(
                                                                                                                  "yyyy-MM-dd HH:mm:ss.SSS" );

    /**
     * Created lazily by getInstance and cleared by shutDown; both read and write it only while
     * holding the DsConKernel.class monitor.
     */
    private static DsConKernel                                      singletonInstanceReference;

    /**
     * Keys are fully qualified names from Class.getName(), so getParser and
     * registerDevice(String,String) find a parser only when given that exact name. The map is
     * filled once in the constructor, and newData iterates over it in HashMap order, which is
     * unspecified.
     */
    private final Map<String,AParser>                               parserMap                =
                                                                                                       new HashMap<String,AParser>();                                                   //parserClassName - parserObjectReference

    /**
     * Maps deviceId to parser. Several deviceIds may share one parser instance taken from
     * parserMap. The first registration for an id wins, and later attempts are logged and ignored.
     */
    private final Map<String,IParser>                               registeredDevicesMap     =
                                                                                                       new HashMap<String,IParser>();

    /**
     * Single dispatcher for the kernel's lifetime: newData feeds it every parsed Message, and
     * addMessageListener hands it to listeners so they can register message ids.
     */
    private final IMessageDispatcher                                messageDispatcher        = new MessageDispatcher();

    /**
     * A HashSet, so duplicate detection depends on the listeners' equals and hashCode. It is
     * guarded by synchronizing on the set itself rather than on the kernel.
     */
    private final Set<IConnectionListener>                          connectionListeners      =
                                                                                                       new HashSet<IConnectionListener>();

    /**
     * Only getInstance calls this. Each parser is created exactly once here and keyed by its class
     * name, so a parser type not added here cannot be looked up by name and never receives data in
     * newData.
     */
    private DsConKernel()
    {
        logger.finest( "DsConKernel created" );

        //register all parsers:
        parserMap.put( ChdParser.class.getName(), new ChdParser() );
        parserMap.put( SeV4Parser.class.getName(), new SeV4Parser() );
        parserMap.put( PrtParser.class.getName(), new PrtParser() );
        parserMap.put( CmdV4Parser.class.getName(), new CmdV4Parser() );
        parserMap.put( Rm2Parser.class.getName(), new Rm2Parser() );
        parserMap.put( CrsParser.class.getName(), new CrsParser() );
        parserMap.put( CcdmParser.class.getName(), new CcdmParser() );
        parserMap.put( SelParser.class.getName(), new SelParser() );
        parserMap.put( CInParser.class.getName(), new CInParser() );
        parserMap.put( COutParser.class.getName(), new COutParser() );
        parserMap.put( Tp05Parser.class.getName(), new Tp05Parser() );
        parserMap.put( Tp20Parser.class.getName(), new Tp20Parser() );
        parserMap.put( Tp24Parser.class.getName(), new Tp24Parser() );
        parserMap.put( EDUParser.class.getName(), new EDUParser() );
        parserMap.put( DEUParser.class.getName(), new DEUParser() );
        parserMap.put( Tp13Parser.class.getName(), new Tp13Parser() );
        parserMap.put( JavaCInParser.class.getName(), new JavaCInParser() );
        parserMap.put( JavaCOutParser.class.getName(), new JavaCOutParser() );
        parserMap.put( PmxxParser.class.getName(), new PmxxParser() );
        parserMap.put( PuxxParser.class.getName(), new PuxxParser() );
        parserMap.put( EppParser.class.getName(), new EppParser() );
        parserMap.put( R89xParser.class.getName(), new R89xParser() );
        parserMap.put( AskimParser.class.getName(), new AskimParser() );
        parserMap.put( Ms954Parser.class.getName(), new Ms954Parser() );
        parserMap.put( Ms804Parser.class.getName(), new Ms804Parser() );
        parserMap.put( Is4920Parser.class.getName(), new Is4920Parser() );
        parserMap.put( Ed40Parser.class.getName(), new Ed40Parser() );
        parserMap.put( BscParser.class.getName(), new BscParser() );
        parserMap.put( ActParser.class.getName(), new ActParser() );
        parserMap.put( DscParser.class.getName(), new DscParser() );
        parserMap.put( Rm3Parser.class.getName(), new Rm3Parser() );
        parserMap.put( ControlMessageParser.class.getName(), new ControlMessageParser() );
    }

    /**
     * @return singleton instance
     */
    public static DsConKernel getInstance()
    {
        // Locking on the class makes concurrent first calls create only one kernel. shutDown uses
        // the same monitor, so the first call after shutDown builds a fresh kernel with new
        // parsers, a new dispatcher and empty registrations.
        synchronized( DsConKernel.class )
        {
            if( singletonInstanceReference == null )
            {
                singletonInstanceReference = new DsConKernel();
            }
            return singletonInstanceReference;
        }
    }

    /**
     * Builds a log-friendly copy of the data. Characters from 32 to 127 inclusive are kept, and
     * any other character becomes '#' followed by its decimal code; for example "A" followed by a
     * carriage return becomes "A#13". An empty string gives an empty result.
     */
    private String dataToQuotedString( String data )
    {
        final int LOWEST_READABLE_CHAR  = 32;
        final int HIGHEST_READABLE_CHAR = 127;
        StringBuilder result = new StringBuilder();
        for( int i = 0; i < data.length(); i++ )
        {
            if( data.charAt( i ) >= LOWEST_READABLE_CHAR
                && data.charAt( i ) <= HIGHEST_READABLE_CHAR )
                result.append( data.charAt( i ) );
            else
                result.append( "#" + (int)data.charAt( i ) );
        }
        return result.toString();
    }

    /**
     * The whole method runs under the kernel monitor. Parsing, dispatch and listener notification
     * for one datum therefore finish before the next datum starts, and registerDevice or getParser
     * cannot run at the same time. Message and connection listeners are all called while this lock
     * is held.
     */
    public void newData( Date dateTime, int dataId, String data )
    {
        synchronized( this )
        {
            // FINEST trace format: timestamp;name (hex id);readable data. For example, dataId 26
            // appears as "(1a)". The data part is omitted when the string is empty.
            if( logger.isLoggable( Level.FINEST  )  ){
                if ( ! data.equals( "" ) )
                {
                logger.finest( sdf.format( dateTime ) + ";" + DataId.toString( dataId ) + " (" + Integer.toHexString( dataId )+ ")" + ";" + dataToQuotedString( data ) );
                } else
                {
                    logger.finest( sdf.format( dateTime ) + ";" + DataId.toString( dataId ) + " (" + Integer.toHexString( dataId )+ ")"  );
                }
            }

            // Becomes true as soon as any parser's range matches, even if that parser returns null
            // or no messages. "Unparsed data" therefore means that no range covered the id.
            boolean dataParsed = false;
            for( IParser iParser : parserMap.values() )               // for all registered parsers:
            {
                // Both bounds are inclusive; a parser with low 0x100 and high 0x1FF receives both
                // 0x100 and 0x1FF. Every matching parser is called, not just the first one.
                if( ( dataId >= iParser.getLowId() )  && ( dataId <=  iParser.getHighId() )  )   //check if parser is responsible for the dataId:
                {   //more than one parser may be responsible; each of them gets the data
                    ArrayList<Message> messageList = iParser.parseData( dateTime, dataId, data );
                    dataParsed = true;
                    // A null list means the parser produced no messages. Messages are dispatched
                    // one at a time in list order, and synchronously, so listener code runs inside
                    // this call.
                    if( messageList != null )                                       //if the parser returned a list
                    {
                        for( Iterator<Message> i = messageList.iterator(); i.hasNext(); )      //iterate through the list of resulting messages:
                        {
                            Message jMessage = i.next();
                            messageDispatcher.newMessage( jMessage );                          //dispatch the resulting message
                        }
                    }
                }
            }
            // Unlike the trace above, this line logs the id in decimal. Connection listeners are
            // notified afterwards whether or not any parser took the data.
            if( ! dataParsed  )
            {
                if( logger.isLoggable( Level.FINEST ) )
                {
                    if ( ! data.equals( "" ) )
                    {
                        logger.finest( "Unparsed data: " + sdf.format( dateTime ) + ";" + dataId + ";" + dataToQuotedString( data ) );
                    } else
                    {
                        logger.finest( "Unparsed data: " + sdf.format( dateTime ) + ";" + dataId  );
                    }
                }
            }
            //give raw data to connection listeners
            notifyConnectionListeners( dateTime, dataId, data );
        }
    }

    /**
     * Not synchronized, and nothing is stored in the kernel. The listener receives the dispatcher
     * and chooses which message ids to register itself.
     */
    public void addMessageListener( IMessageListener messageListener )
    {
        logger.fine( messageListener.toString() );
        messageListener.registerMessages( messageDispatcher );
    }

    /**
     * The duplicate check runs before the parser lookup. An unknown class name only logs a warning
     * and leaves the device unregistered.
     */
    public void registerDevice( String deviceId, String parserClassName )
    {
        synchronized( this )
        {
            if( registeredDevicesMap.containsKey( deviceId ) )
            {
                logger.warning( "deviceId=" + deviceId + " already registered" );
                return ;
            }
            IParser parser = parserMap.get( parserClassName );              //get parser for parserClassName
            if( parser == null )
            {
                logger.warning( "No parser for parserClassName=" + parserClassName );
                return ;
            }
            registeredDevicesMap.put( deviceId, parser );                   // associate deviceId and parser
        }
    }

    /**
     * The supplied parser is stored only in registeredDevicesMap, not in parserMap, so newData
     * routes data to it only if it is one of the built-in instances; otherwise it serves only
     * getLastMessageMillis. A null parser still occupies the deviceId, and getLastMessageMillis
     * then treats that device as unregistered.
     */
    public void registerDevice( String deviceId, AParser parser )
    {
        synchronized (this)
        {
            if ( registeredDevicesMap.containsKey( deviceId )  ) {
                logger.warning( "deviceId=" + deviceId + " already registered" );
                return;
            }
            registeredDevicesMap.put( deviceId, parser );                   // associate deviceId and parser
        }
    }

    /**
     * @param parserClassName
     * @return parser for parserClassName, or the null parser if there is none
     */
    public AParser getParser( String parserClassName )
    {
        // Falls back to AParser.NULL_PARSER, so callers never receive null for an unknown name.
        synchronized( this )
        {
            AParser result = parserMap.get( parserClassName );
            if( result == null )
            {
                return AParser.NULL_PARSER;
            }
            return result;
        }
    }

    /**
     * @return ArrayList: List with registered deviceIds
     */
    public List<String> getRegisteredDeviceIds()
    {
        // Returns a copy, made and sorted under the lock, so the caller may change it freely.
        // Strings sort naturally, so "dev10" comes before "dev2".
        ArrayList<String> result;
        synchronized( this )
        {
            result = new ArrayList<String>( registeredDevicesMap.keySet() );
            Collections.sort( result );
        }
        return result;
    }

    /**
     * @param deviceId
     * @return long: timestamp as millis (0 if no parser is registered for deviceId)
     */
    public long getLastMessageMillis( String deviceId )
    {
        // Returns 0L with a warning for an unknown deviceId. Devices bound to the same parser
        // instance report the same value.
        synchronized( this )
        {
            IParser parser = registeredDevicesMap.get( deviceId );
            if( parser == null )
            {
                logger.warning( "No parser for deviceId=" + deviceId + " registered" );
                return 0L;
            }
            return parser.getLastDataMillis();
        }
    }

    /**
     * Only the static reference is cleared. This instance keeps its maps, listeners and
     * dispatcher, so holders of the old reference can still use it while getInstance creates a new
     * kernel.
     */
    public void shutDown()
    {
        logger.fine( "shutting down" );
        synchronized( DsConKernel.class )
        {
            singletonInstanceReference = null;
        }
    }

    /**
     * Returns the live dispatcher, the same one listeners receive in addMessageListener.
     */
    public IMessageDispatcher getMessageDispatcher()
    {
        return messageDispatcher;
    }

    /**
     * Called from newData with the kernel monitor already held, and then takes the set's monitor.
     * Listeners must not add or remove connection listeners from inside newDataArrived, because
     * the set is being iterated at that moment.
     */
    private void notifyConnectionListeners( Date dateTime, int dataId, String data )
    {
        synchronized( connectionListeners )
        {
            for( IConnectionListener iConnectionListener : connectionListeners )
            {
                iConnectionListener.newDataArrived( dateTime, dataId, data );
            }
        }
    }

    /**
     * A listener equal to one already present is only logged, and the set stays unchanged.
     */
    public void addConnectionListener( IConnectionListener connectionListener )
    {
        synchronized( connectionListeners )
        {
            if( connectionListeners.contains( connectionListener ) )
            {
                logger.warning( "connectionListener=" + connectionListener + " already registered" );
            }
            else
            {
                connectionListeners.add( connectionListener );
            }
        }
    }

    /**
     * Removing a listener that is not present is only logged.
     */
    public void removeConnectionListener( IConnectionListener connectionListener )
    {
        synchronized( connectionListeners )
        {
            if( ! connectionListeners.contains( connectionListener ) )
            {
                logger.warning( "connectionListener=" + connectionListener + " not registered" );
            }
            else
            {
                connectionListeners.remove( connectionListener );
            }
        }
    }
}
