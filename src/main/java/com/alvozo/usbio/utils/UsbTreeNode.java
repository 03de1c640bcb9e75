/*
 * Generic tree node holding any value. The constructor links a new node into its parent's child
 * list, so children keep their creation order, and a null parent makes a root.
 */
package com.alvozo.usbio.utils;

import java.util.Vector;

public class UsbTreeNode
{
  protected UsbTreeNode(UsbTreeNode parent, Object value)
  {
    mParentNode=parent;
    mValue=value;
    if(parent!=null)
    {
      parent.addChild(this);
    }
  }


  public void addChild(UsbTreeNode child)
  {
    if(child!=null)
    {
      mChildNodes.add(child);
    }
  }


  public void removeChild(UsbTreeNode child)
  {
    if(child!=null)
    {
      mChildNodes.remove(child);
    }
  }


  /**
   * Returns the live list, not a copy, so caller edits change this node.
   */
  public Vector getChilds()
  {
    return mChildNodes;
  }


  public UsbTreeNode getParent()
  {
    return mParentNode;
  }


  public boolean hasChilds()
  {
    return mChildNodes.size()>0;
  }


  public Object getValue()
  {
    return mValue;
  }

  protected UsbTreeNode mParentNode;
  protected Vector mChildNodes = new Vector();
  protected Object mValue;
}
