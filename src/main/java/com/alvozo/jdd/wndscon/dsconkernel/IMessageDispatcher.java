package com.alvozo.jdd.wndscon.dsconkernel;

import com.alvozo.jdd.wndscon.message.Message;

/*
 * This interface defines the interface which listener clients have to your implementation of a IMessageDispatcher
 * (Listener pattern)
 */
public interface IMessageDispatcher
{
    /**
     * Register a IMessageListener for messagesId
     * @param messageId
     * @param messageListener
     */
    public void register( int messageId, IMessageListener messageListener );

    /**
     * Dispatch message to all registered messageListeners
     * @param message
     */
    public void newMessage( Message message );
}
