/*
 * Delivers each Message to the listener group whose message id equals the message's id. Groups are
 * created the first time an id is registered and are kept in a CopyOnWriteArrayList, so newMessage
 * iterates over a snapshot without locking while register appends. Finding a group is a linear
 * scan over all groups.
 */
package com.alvozo.jdd.wndscon.dsconkernel;

import com.alvozo.jdd.wndscon.message.Message;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MessageDispatcher
                             implements
                             IMessageDispatcher
{
    private static final Logger              logger                = Logger.getLogger( MessageDispatcher.class
                                                                           .getName() );

    /**
     * Holds one group per registered message id. A dispatch iterates over a snapshot, so a group
     * added during that dispatch is not seen until the next message.
     */
    private final List<MessageListenerList>  messageListenerLists  =
                                                                           new CopyOnWriteArrayList<MessageListenerList>();

    /**
     * Private method to get a MessageListenerList for a certain messageId
     * @param messageId
     * @return MessageListenerList: the list of messageListeners for a specific messageId
     */
    private MessageListenerList getMessageListenerList( int messageId )
    {
        // Returns the existing group for the id, or appends a new empty one, so register always
        // has a group to add to.
        for( Iterator<MessageListenerList> i = messageListenerLists.iterator(); i.hasNext(); )
        {
            MessageListenerList iMessageListenerList = i.next();
            if( iMessageListenerList.getMessageId() == messageId )
                return iMessageListenerList;
        }
        MessageListenerList newMessageListenerList = new MessageListenerList( messageId );
        messageListenerLists.add( newMessageListenerList );
        return newMessageListenerList;
    }

    /**
     * add messageListener
     * @param messageId
     * @param messageListener
     */
    public void register( int messageId, IMessageListener messageListener )
    {
        if( logger.isLoggable( Level.FINEST ) )
        {
            logger.finest( messageListener.toString() +" ("+MessageId.toString( messageId ) +")"  );
        }
        // The listener is added to the group for this id, creating the group on first use.
        MessageListenerList messageListenerList = getMessageListenerList( messageId );
        messageListenerList.addMessageListener( messageListener );
    }

    /**
     * dispatch message to all registered listeners
     * @param message
     */
    public void newMessage( Message message )
    {
        if( logger.isLoggable( Level.FINEST ) )
        {
            logger.finest( message.toString() );
        }
        // Stops at the first group whose id matches. A message whose id has no registered group is
        // dropped and only logged at FINEST.
        for( Iterator<MessageListenerList> i = messageListenerLists.iterator(); i.hasNext(); )
        {
            MessageListenerList iMessageListenerList = i.next();
            if( iMessageListenerList.getMessageId() == message.getId() )
            {
                iMessageListenerList.newMessage( message );
                return ;
            }
        }
        if( logger.isLoggable( Level.FINEST  ) )
        {
            logger.finest( "Undispatched message: " + message.toString() );
        }
    }

}
