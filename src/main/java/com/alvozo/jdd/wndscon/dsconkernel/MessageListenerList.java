/*
 * Holds the listeners for one message id and hands each message to all of them. A listener gets
 * messages only once added, and delivery follows HashSet order, which is undefined.
 */
package com.alvozo.jdd.wndscon.dsconkernel;

import com.alvozo.jdd.wndscon.message.Message;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MessageListenerList {

  private final Set<IMessageListener> messageListenerSet = new HashSet<IMessageListener>();
  private final int messageId;

  public MessageListenerList(int messageId) {
    this.messageId = messageId;
  }

  public int getMessageId() {
    return messageId;
  }

  public void addMessageListener(IMessageListener messageListener) {
    Iterator<IMessageListener> i = messageListenerSet.iterator();

    // only one listener per listener class is registered
    while (i.hasNext()) {
      Object o = i.next();

      // Compares exact runtime classes, so a subclass instance is still added. A second instance
      // of a class already present is dropped silently, and the first one stays.
      if (o.getClass() == messageListener.getClass()) {
        return;
      }
    }

    messageListenerSet.add(messageListener);
  }

  public void newMessage(final Message message) {
    Iterator<IMessageListener> i = messageListenerSet.iterator();

    while (i.hasNext()) {
      IMessageListener iMessageListener = i.next();
      iMessageListener.newMessage(message);
    }
  }

}
