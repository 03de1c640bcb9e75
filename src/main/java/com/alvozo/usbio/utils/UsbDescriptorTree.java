/*
 * Turns a device's USB descriptors into a tree of UsbTreeNode objects and renders nodes as text.
 * buildDeviceTree fetches each configuration through UsbDeviceInfo and passes it to
 * buildConfigurationTree, which splits the configuration's flat sub-descriptor array at each
 * interface descriptor. parseInterfaceDescriptor then adds endpoint nodes and hands everything
 * else to parseClassSpecificDescriptor, which decodes audio descriptors by the parent interface's
 * class and subclass. Nodes join their parent as they are constructed, so the builders only create
 * them. getSubDescriptorTreeString and getShortDescriptorString read a finished tree, dispatching
 * on each node's descriptor class.
 */
package com.alvozo.usbio.utils;

import com.alvozo.usbio.UsbDeviceInfo;
import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.descriptor.UsbConfigurationDescriptor;
import com.alvozo.usbio.descriptor.UsbDescriptor;
import com.alvozo.usbio.descriptor.UsbDeviceDescriptor;
import com.alvozo.usbio.descriptor.UsbEndpointDescriptor;
import com.alvozo.usbio.descriptor.UsbInterfaceDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlExtensionUnitDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlFeatureUnitDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlInputTerminalDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlInterfaceHeaderDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlMixerUnitDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlOutputTerminalDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlProcessingUnitDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioControlSelectorUnitDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioStreamingFormatType1Descriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioStreamingFormatType2Descriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioStreamingFormatType3Descriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioStreamingInterfaceDescriptor;
import com.alvozo.usbio.descriptor.cs.audio.UsbAudioStreamingIsoDataEndpointDescriptor;
import com.alvozo.usbio.descriptor.cs.hid.UsbHIDDescriptor;

import java.util.Iterator;
import java.util.Vector;

public class UsbDescriptorTree
{
  /**
   * Private constructor: only static helpers, no instances.
   */
  private UsbDescriptorTree()
  {
  }


  /**
   * Renders the node's descriptor through its own toString() and, when includeChilds is set,
   * appends every descendant depth-first in child order, each block followed by a newline. The
   * node's value must be a UsbDescriptor, since the fallback casts to it.
   */
  public static String getSubDescriptorTreeString(UsbTreeNode node, boolean includeChilds)
  {
    String descriptorTreeString = "";
    Object value = node.getValue();
    if(value instanceof UsbDeviceDescriptor)
    {
      descriptorTreeString += ((UsbDeviceDescriptor)value).toString();
    }
    if(value instanceof UsbConfigurationDescriptor)
    {
      descriptorTreeString += ((UsbConfigurationDescriptor)value).toString();
    }

    if(value instanceof UsbInterfaceDescriptor)
    {
      descriptorTreeString += ((UsbInterfaceDescriptor)value).toString();
    }
    if(value instanceof UsbEndpointDescriptor)
    {
      descriptorTreeString += ((UsbEndpointDescriptor)value).toString();
    }
    if(value instanceof UsbAudioControlInterfaceHeaderDescriptor)
    {
      descriptorTreeString += ((UsbAudioControlInterfaceHeaderDescriptor)value).toString();
    }
    if(value instanceof UsbAudioControlInputTerminalDescriptor)
    {
      descriptorTreeString += ((UsbAudioControlInputTerminalDescriptor)value).toString();
    }
    if(value instanceof UsbAudioControlOutputTerminalDescriptor)
    {
      descriptorTreeString += ((UsbAudioControlOutputTerminalDescriptor)value).toString();
    }
    if(value instanceof UsbAudioControlMixerUnitDescriptor)
    {
      descriptorTreeString += ((UsbAudioControlMixerUnitDescriptor)value).toString();
    }
    if(value instanceof UsbAudioControlFeatureUnitDescriptor)
    {
      descriptorTreeString += ((UsbAudioControlFeatureUnitDescriptor)value).toString();
    }
    if(value instanceof UsbAudioControlSelectorUnitDescriptor)
    {
      descriptorTreeString += ((UsbAudioControlSelectorUnitDescriptor)value).toString();
    }
    if(value instanceof UsbAudioControlProcessingUnitDescriptor)
    {
      descriptorTreeString += ((UsbAudioControlProcessingUnitDescriptor)value).toString();
    }
    if(value instanceof UsbAudioControlExtensionUnitDescriptor)
    {
      descriptorTreeString += ((UsbAudioControlExtensionUnitDescriptor)value).toString();
    }

    if(value instanceof UsbAudioStreamingInterfaceDescriptor)
    {
      descriptorTreeString += ((UsbAudioStreamingInterfaceDescriptor)value).toString();
    }
    if(value instanceof UsbAudioStreamingFormatType1Descriptor)
    {
      descriptorTreeString += ((UsbAudioStreamingFormatType1Descriptor)value).toString();
    }
    if(value instanceof UsbAudioStreamingFormatType2Descriptor)
    {
      descriptorTreeString += ((UsbAudioStreamingFormatType2Descriptor)value).toString();
    }
    if(value instanceof UsbAudioStreamingFormatType3Descriptor)
    {
      descriptorTreeString += ((UsbAudioStreamingFormatType3Descriptor)value).toString();
    }
    if(value instanceof UsbAudioStreamingIsoDataEndpointDescriptor)
    {
      descriptorTreeString += ((UsbAudioStreamingIsoDataEndpointDescriptor)value).toString();
    }

    if(value instanceof UsbHIDDescriptor)
    {
      descriptorTreeString += ((UsbHIDDescriptor)value).toString();
    }

    // unknown descriptor
    if(descriptorTreeString.equals(""))
    {
      // Reached when nothing above added text, so the base class's generic rendering is used.
      descriptorTreeString += ((UsbDescriptor)value).toString();
    }

    descriptorTreeString += "\n";

    if(includeChilds)
    {
      // Each call handles one node and then its children in list order, giving a pre-order
      // listing.
      Iterator iterator = node.getChilds().iterator();
      while(iterator.hasNext())
      {
        UsbTreeNode childNode = (UsbTreeNode)iterator.next();
        // includeChilds stays true on every recursive call, so the whole subtree is rendered, not
        // just one level.
        descriptorTreeString += getSubDescriptorTreeString(childNode, includeChilds);
      }
    }

    return descriptorTreeString;
  }


  /**
   * Builds a one-line label. Device, configuration and interface nodes use their string
   * descriptors when one is referenced and numeric identifiers otherwise, while class-specific
   * nodes get fixed labels. If a string read throws UsbException, the label stays empty and the
   * generic 'Desc (0x..)' fallback at the end applies instead.
   */
  public static String getShortDescriptorString(UsbTreeNode node)
  {
    String shortDescriptorString = "";
    Object value = node.getValue();
    if(value instanceof UsbDeviceDescriptor)
    {
      UsbDeviceDescriptor deviceDescriptor = (UsbDeviceDescriptor)value;
      // A string index of 0 means no string is given, so both must be nonzero to use the names;
      // otherwise the IDs are shown.
      if((deviceDescriptor.getProductStringId() > 0x00) && (deviceDescriptor.getManufacturerStringId() > 0x00))
      {
        try
        {
          // Both strings are read before either is appended, so a failure on the product string
          // leaves the label empty rather than half-filled.
          String manufacturer = deviceDescriptor.getDefaultManufacturer();
          String product = deviceDescriptor.getDefaultProduct();
          shortDescriptorString += manufacturer + "/" + product;
        }
        catch(UsbException e)
        {
          // strings not available: leave empty
        }
      }
      else
      {
        // IDs print in unpadded lowercase hex: vendor 0x0abc and product 0x0012 give 'Device 0xabc
        // / 0x12'.
        shortDescriptorString += "Device" + " " + "0x" + Integer.toHexString(deviceDescriptor.getVendorID());
        shortDescriptorString += " / " +  "0x" + Integer.toHexString(deviceDescriptor.getProductID());
      }
    }

    if(value instanceof UsbConfigurationDescriptor)
    {
      UsbConfigurationDescriptor configurationDescriptor = (UsbConfigurationDescriptor)value;
      if(configurationDescriptor.getConfigurationStringID() > 0x00)
      {
        try
        {
          String configurationString = configurationDescriptor.getDefaultConfigurationString();
          shortDescriptorString += configurationString;
        }
        catch(UsbException e)
        {
          // string not available: leave empty
        }
      }
      else
      {
        // No separator: configuration value 1 gives 'Configuration1'.
        shortDescriptorString += "Configuration" + configurationDescriptor.getConfigurationValue();
      }
    }

    if(value instanceof UsbInterfaceDescriptor)
    {
      UsbInterfaceDescriptor interfaceDescriptor = (UsbInterfaceDescriptor)value;
      if(interfaceDescriptor.getInterfaceStringID() > 0x00)
      {
        try
        {
          String interfaceString = interfaceDescriptor.getDefaultInterfaceString();
          shortDescriptorString += interfaceString;
        }
        catch(UsbException e)
        {
          // string not available: leave empty
        }
      }
      else
      {
        // Likewise, interface number 0 gives 'Interface0'.
        shortDescriptorString += "Interface" + interfaceDescriptor.getInterfaceNumber();
      }
    }

    if(value instanceof UsbEndpointDescriptor)
    {
      UsbEndpointDescriptor endpointDescriptor = (UsbEndpointDescriptor)value;
      // The address prints in bare hex, e.g. 0x81, followed by the direction text from the
      // descriptor.
      shortDescriptorString += "Enpoint" + " " + "0x" + Integer.toHexString(endpointDescriptor.getEndpointAddress()) + " (" + endpointDescriptor.getDirectionString() + ")";
    }

    if(value instanceof UsbAudioControlInterfaceHeaderDescriptor)
    {
      shortDescriptorString += "Audio CS Control (Header)";
    }
    if(value instanceof UsbAudioControlInputTerminalDescriptor)
    {
      shortDescriptorString += "Audio CS Control (Input Terminal)";
    }
    if(value instanceof UsbAudioControlOutputTerminalDescriptor)
    {
      shortDescriptorString += "Audio CS Control (Output Terminal)";
    }
    if(value instanceof UsbAudioControlMixerUnitDescriptor)
    {
      shortDescriptorString += "Audio CS Control (Mixer Unit)";
    }
    if(value instanceof UsbAudioControlFeatureUnitDescriptor)
    {
      shortDescriptorString += "Audio CS Control (Feature Unit)";
    }
    if(value instanceof UsbAudioControlSelectorUnitDescriptor)
    {
      shortDescriptorString += "Audio CS Control (Selector Unit)";
    }
    if(value instanceof UsbAudioControlProcessingUnitDescriptor)
    {
      shortDescriptorString += "Audio CS Control (Processing Unit)";
    }
    if(value instanceof UsbAudioControlExtensionUnitDescriptor)
    {
      shortDescriptorString += "Audio CS Control (Extension Unit)";
    }

    if(value instanceof UsbAudioStreamingInterfaceDescriptor)
    {
      shortDescriptorString += "Audio CS Streaming (Interface)";
    }
    if(value instanceof UsbAudioStreamingFormatType1Descriptor)
    {
      shortDescriptorString += "Audio CS Streaming (Format Type 1)";
    }
    if(value instanceof UsbAudioStreamingFormatType2Descriptor)
    {
      shortDescriptorString += "Audio CS Streaming (Format Type 2)";
    }
    if(value instanceof UsbAudioStreamingFormatType3Descriptor)
    {
      shortDescriptorString += "Audio CS Streaming (Format Type 3)";
    }
    if(value instanceof UsbAudioStreamingIsoDataEndpointDescriptor)
    {
      shortDescriptorString += "Audio CS Streaming (Iso Data Endpoint)";
    }

    if(value instanceof UsbHIDDescriptor)
    {
      shortDescriptorString += "HID";
    }

    // unknown descriptor
    if(shortDescriptorString.equals(""))
    {
      // Reached when no class matched or a string lookup failed; it shows the raw descriptor type,
      // so type 0x21 gives 'Desc (0x21)'.
      shortDescriptorString = "Desc" + " (0x" + Integer.toHexString(((UsbDescriptor)value).getDescriptorType()) + ")";
    }
    
    return shortDescriptorString;
  }


  /**
   * Returns null without building anything when deviceDescriptor is null. Otherwise it creates the
   * device node under parent (null for a root) and one configuration subtree for each index from 0
   * to getNumConfigurations() - 1. A UsbException from reading a configuration stops the build and
   * propagates.
   */
  public static UsbTreeNode buildDeviceTree(UsbTreeNode parent, UsbDeviceDescriptor deviceDescriptor) throws UsbException
  {
    if(deviceDescriptor==null)
    {
      return null;
    }
    
    // Created before the loop so each configuration subtree attaches beneath it.
    UsbTreeNode deviceNode = new UsbTreeNode(parent, deviceDescriptor);

    for(int i=0; i<deviceDescriptor.getNumConfigurations(); i++)
    {
      // A fresh UsbDeviceInfo is made for each index, reading from the device returned by the
      // descriptor's getDevice().
      UsbDeviceInfo deviceInfo = new UsbDeviceInfo(deviceDescriptor.getDevice());
      UsbConfigurationDescriptor configurationDescriptor = deviceInfo.getConfigurationDescriptor(i);
      // A null configuration descriptor yields no node, since buildConfigurationTree returns
      // early.
      buildConfigurationTree(deviceNode, configurationDescriptor);
    }

    return deviceNode;
  }


  /**
   * Creates the configuration node and groups its sub-descriptors by interface. For example,
   * sub-descriptors [IF, EP, EP, IF, EP] give two interface nodes, the first with two endpoint
   * children and the second with one. Descriptors ahead of the first interface descriptor are
   * passed over by the outer loop.
   */
  public static UsbTreeNode buildConfigurationTree(UsbTreeNode parent, UsbConfigurationDescriptor configurationDescriptor) throws UsbException
  {
    if(configurationDescriptor==null)
    {
      return null;
    }

    UsbTreeNode configurationNode = new UsbTreeNode(parent, configurationDescriptor);

    UsbDescriptor descriptors[] = configurationDescriptor.getSubDescriptors();

    // walk the sub descriptor array by index; each interface descriptor (type 0x04)
    // collects the following descriptors up to the next interface descriptor
    for(int i=0; i<descriptors.length; i++)
    {
      if(descriptors[i].getDescriptorType()==0x04)
      {
        // Every type 0x04 descriptor makes a separate node, including repeats of the same
        // interface number.
        UsbInterfaceDescriptor interfaceDescriptor = new UsbInterfaceDescriptor(descriptors[i]);

        UsbTreeNode interfaceNode = new UsbTreeNode(configurationNode, interfaceDescriptor);
        // Collects this interface's following descriptors, in order, for parseInterfaceDescriptor.
        Vector interfaceDescriptors = new Vector();

        // Pre-increment moves past the interface descriptor itself. The loop stops at the next
        // interface descriptor or the array end, leaving i on that position.
        while(++i<descriptors.length)
        {
          if((i>=descriptors.length) || (descriptors[i].getDescriptorType()==0x04))
          {
            break;
          }
          interfaceDescriptors.add(descriptors[i]);
        }

        // Called even when the group is empty, in which case nothing is added beyond the interface
        // node.
        parseInterfaceDescriptor(interfaceDescriptors, interfaceNode);
        // Trace with [IF, EP, EP, IF, EP]: the first group ends with i = 3 on the second IF, the
        // decrement sets i to 2, and the for loop's increment brings it back to 3. The second
        // group runs i to 5, which ends the walk here.
        if(i>=descriptors.length)
        {
          break; // all sub descriptors within interface done, go out of for loop
        }
        i--; // need to decrement by one again, because we are at the start of the next interface now
      }
    }

    return configurationNode;
  }


  /**
   * Walks one interface's descriptors in order, sharing the iterator with
   * parseClassSpecificDescriptor so that descriptors it consumes are skipped here. Endpoint
   * descriptors (type 0x05) become children of the interface node; all other types go to the
   * class-specific parser.
   */
  private static void parseInterfaceDescriptor(Vector interfaceDescriptors, UsbTreeNode parent)
  {
    Iterator iterator = interfaceDescriptors.iterator();
    while(iterator.hasNext())
    {
      UsbDescriptor descriptor = (UsbDescriptor)iterator.next();
      switch(descriptor.getDescriptorType())
      {
        case 0x05: // endpoint descriptor
        {
          UsbEndpointDescriptor endpointDescriptor = new UsbEndpointDescriptor(descriptor);
          UsbTreeNode endpointNode = new UsbTreeNode(parent, endpointDescriptor);
          // descriptor already added to tree
          break;
        }

        default:
        {
          // May consume further descriptors from the same iterator; for example, an audio control
          // header takes the units and terminals it spans.
          parseClassSpecificDescriptor(iterator, descriptor, parent);
          break;
        }
      }
    }
  }


  /**
   * Decodes a non-endpoint descriptor according to the class and subclass of the interface that
   * owns it. parent must hold a UsbInterfaceDescriptor, which holds for every node
   * buildConfigurationTree passes down. Byte 2 of a class-specific descriptor selects its subtype.
   * Only audio control descriptors produce nodes here; other classes, subclasses and types add
   * nothing.
   */
  private static void parseClassSpecificDescriptor(Iterator iterator, UsbDescriptor descriptor, UsbTreeNode parent)
  {
    UsbInterfaceDescriptor interfaceDescriptor = (UsbInterfaceDescriptor)parent.getValue();
    switch(interfaceDescriptor.getInterfaceClass())
    {
      case 0x01: // audio interface class
      {
        switch(interfaceDescriptor.getInterfaceSubClass())
        {
          case 0x01: // audio control subclass
          {
            switch(descriptor.getDescriptorType())
            {
              case 0x24: // class specific interface descriptor
              {
                // Only the header subtype opens the unit/terminal walk; a unit or terminal met
                // outside a header's span is ignored.
                switch(descriptor.getUnsignedByte(0x02))
                {
                  case 0x01: // header
                  {
                    // Units and terminals that follow are attached as children of the header node
                    // rather than of the interface.
                    UsbAudioControlInterfaceHeaderDescriptor headerDescriptor = new UsbAudioControlInterfaceHeaderDescriptor(descriptor);
                    UsbTreeNode headerNode = new UsbTreeNode(parent, headerDescriptor);
                    // Bytes still to consume after the header itself. For example, a total length
                    // of 52 with a 9-byte header leaves 43, and a 12-byte input terminal then
                    // drops it to 31, and so on until it reaches 0 or below, or the descriptors
                    // run out.
                    int totalLengthTmp = headerDescriptor.getTotalLength() - headerDescriptor.getLength();
                    // Stopping on an exhausted iterator keeps a header that overstates its total
                    // length from causing NoSuchElementException.
                    while((totalLengthTmp > 0) && iterator.hasNext())
                    {
                      UsbDescriptor csDescriptor = (UsbDescriptor)iterator.next();
                      // Subtracted before the subtype check, so every consumed descriptor counts,
                      // and subtypes outside 2 to 8 use up length but create no node.
                      totalLengthTmp-=csDescriptor.getLength();
                      switch(csDescriptor.getUnsignedByte(0x02))
                      {
                        case 0x02: // input terminal
                        {
                          UsbAudioControlInputTerminalDescriptor inputTerminalDescriptor = new UsbAudioControlInputTerminalDescriptor(csDescriptor);
                          UsbTreeNode inputTerminalNode = new UsbTreeNode(headerNode, inputTerminalDescriptor);
                          break;
                        }

                        case 0x03: // output terminal
                        {
                          UsbAudioControlOutputTerminalDescriptor outputTerminalDescriptor = new UsbAudioControlOutputTerminalDescriptor(csDescriptor);
                          UsbTreeNode outputTerminalNode =  new UsbTreeNode(headerNode, outputTerminalDescriptor);
                          break;
                        }

                        case 0x04: // mixer unit
                        {
                          UsbAudioControlMixerUnitDescriptor mixerUnitDescriptor = new UsbAudioControlMixerUnitDescriptor(csDescriptor);
                          UsbTreeNode mixerUnitNode = new UsbTreeNode(headerNode, mixerUnitDescriptor);
                          break;
                        }

                        case 0x05: // selector unit
                        {
                          UsbAudioControlSelectorUnitDescriptor selectorUnitDescriptor = new UsbAudioControlSelectorUnitDescriptor(csDescriptor);
                          UsbTreeNode selectorUnitNode = new UsbTreeNode(headerNode, selectorUnitDescriptor);
                          break;
                        }

                        case 0x06: // feature unit
                        {
                          UsbAudioControlFeatureUnitDescriptor featureUnitDescriptor = new UsbAudioControlFeatureUnitDescriptor(csDescriptor);
                          UsbTreeNode featureUnitNode = new UsbTreeNode(headerNode, featureUnitDescriptor);
                          break;
                        }

                        case 0x07: // processing unit
                        {
                          UsbAudioControlProcessingUnitDescriptor processingUnitDescriptor = new UsbAudioControlProcessingUnitDescriptor(csDescriptor);
                          UsbTreeNode processingUnitNode = new UsbTreeNode(headerNode, processingUnitDescriptor);
                          break;
                        }

                        case 0x08: // extension unit
                        {
                          UsbAudioControlExtensionUnitDescriptor extensionUnitDescriptor = new UsbAudioControlExtensionUnitDescriptor(csDescriptor);
                          UsbTreeNode extensionUnitNode = new UsbTreeNode(headerNode, extensionUnitDescriptor);
                          break;
                        }

                        default:
                        {
                          break;
                        }
                      }
                    }
                    break;
                  }

                  default:
                  {
                    // just omit
                    break;
                  }
                }
                break;
              }

              default:
              {
                // just omit
                break;
              }
            }
            break;
          }

          case 0x02: // audio streaming subclass
          {
            switch(descriptor.getDescriptorType())
            {
              case 0x24: // class specific interface descriptor
              {
                switch(descriptor.getUnsignedByte(0x02))
                {
                  case 0x01: // general
                  {
                    if(iterator.hasNext())
                    {
                      UsbDescriptor csDescriptor = (UsbDescriptor)iterator.next();
                      switch(csDescriptor.getUnsignedByte(0x03))
                      {
                      }
                    }
                    break;
                  }

                  default:
                  {
                    break; // unknown/unexpected descriptor
                  }
                }
                break;
              }

              case 0x25: // class specific endpoint descriptor
              {
                switch(descriptor.getUnsignedByte(0x02))
                {
                  default:
                  {
                    break; // unknown/unexpected descriptor
                  }
                }
                break;
              }

              default:
              {
                break; // unknown/unexpected descriptor
              }
            }
            break;
          }

          default:
          {
            break;
          }
        }
        break;
      }

      // Interfaces of any other class add no node for their class-specific descriptors.
      default:
      {
        break;
      }
    }
  }
}
