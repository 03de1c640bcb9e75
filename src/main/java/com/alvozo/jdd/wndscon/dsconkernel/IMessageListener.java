package com.alvozo.jdd.wndscon.dsconkernel;

import com.alvozo.jdd.wndscon.message.Message;

/*
 * This interface defines the interface which the subclasses have to implement to get their messages -
 * (Listener pattern)
 */
public interface IMessageListener
{
    /**
     * Called by addMessageListener; messages arrive only for ids registered here.
     */
    public void registerMessages( IMessageDispatcher messageDispatcher );

    public void newMessage( Message message );
}
