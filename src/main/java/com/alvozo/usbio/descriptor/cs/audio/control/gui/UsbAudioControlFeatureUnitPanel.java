/*
 * Builds a Swing panel of vertical sliders, one for each control the feature unit reports on each
 * channel, and writes slider changes back to the device. The constructor reads each control's
 * range and current value over USB, so it throws UsbException if any read fails. Sliders and their
 * name labels are kept in two parallel vectors in the same order, then laid out with names in row
 * 0 and sliders in row 1, one column per control. Each slider's listener sends the matching set
 * request and reverts the slider when that request fails.
 */
package com.alvozo.usbio.descriptor.cs.audio.control.gui;

import com.alvozo.usbio.UsbException;
import com.alvozo.usbio.descriptor.cs.audio.control.UsbAudioControlFeatureUnit;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UsbAudioControlFeatureUnitPanel extends JPanel {
  private static final long serialVersionUID = -4815074992591053062L;
  protected UsbAudioControlFeatureUnit mFeatureUnit = null;
  protected Vector mSliderList = null;
  protected Vector mSliderLabelList = null;
  /**
   * Field initializers run after super(new GridBagLayout()), so this cast sees that layout.
   */
  protected GridBagLayout mLayout = (GridBagLayout) this.getLayout();

  public UsbAudioControlFeatureUnitPanel(UsbAudioControlFeatureUnit featureUnit) throws UsbException {
    super(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    int ctrls = 0;
    int i = 0;

    mFeatureUnit = featureUnit;
   
    mSliderList = new Vector();
    mSliderLabelList = new Vector();
    
    // The loop runs from 0 to getChannels() inclusive, so it covers index 0 plus one index per
    // channel.
    for ( i = 0; i <= mFeatureUnit.getFeatureUnitDescriptor().getChannels(); ++i) {
      // Joins the two bitmap bytes for channel i, low byte first. Bits 0x1 to 0x10 enable mute,
      // volume, bass, mid and treble.
      ctrls = mFeatureUnit.getFeatureUnitDescriptor().getmaControls(i, 0) | (mFeatureUnit.getFeatureUnitDescriptor().getmaControls(i, 1) << 8);

      // Mute
      if ((ctrls & 0x1) != 0) {
        int muteVal = 0;
        
        if (mFeatureUnit.getMute(i))
          muteVal = 1;
        // Mute is a 0 to 1 slider where 1 means muted, and it starts at the device's current
        // state.
        addSlider("Mute(" + i + ")", "on", "off", 0, 1, muteVal, 0x1, i);
      }
      
      // Volume
      if ((ctrls & 0x2) != 0)
        addSlider("Vol(" + i + ")", "min", "max", mFeatureUnit.getMinVolume(i), mFeatureUnit.getMaxVolume(i), mFeatureUnit.getVolume(i), 0x2, i);

      // Bass
      if ((ctrls & 0x4) != 0)
        addSlider("Bass(" + i + ")", "min", "max", mFeatureUnit.getMinBass(i), mFeatureUnit.getMaxBass(i), mFeatureUnit.getBass(i), 0x4, i);

      // Mid
      if ((ctrls & 0x8) != 0)
        addSlider("Mid(" + i + ")", "min", "max", mFeatureUnit.getMinMid(i), mFeatureUnit.getMaxMid(i), mFeatureUnit.getMid(i), 0x8, i);

      // Treble
      if ((ctrls & 0x10) != 0)
        addSlider("Treble(" + i + ")", "min", "max", mFeatureUnit.getMinTreble(i), mFeatureUnit.getMaxTreble(i), mFeatureUnit.getTreble(i), 0x10, i);
    }

    // GridBagLayout copies the constraints on each add, so one object can be reused with only
    // gridx and gridy changed.
    gbc.weightx = gbc.weighty = 0;
    gbc.gridwidth = 1;
    gbc.gridheight = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    gbc.fill = GridBagConstraints.NONE;
    gbc.insets = new Insets(10, 10, 10, 10);
    
    for (i = 0; i < mSliderList.size(); ++i) {
      gbc.gridx = i;
      gbc.gridy = 0;
      add((JLabel) mSliderLabelList.elementAt(i), gbc);
      gbc.gridy = 1;
      add((JSlider) mSliderList.elementAt(i), gbc);
    }
  }

  protected void addSlider(String name, String minLabel, String maxLabel, int min, int max, int value, int type, int channelNum) {
    // JSlider throws IllegalArgumentException if the device reports a current value outside its
    // own min to max range.
    JSlider slider = new JSlider(JSlider.VERTICAL, min, max, value);
    Hashtable<Integer, JLabel> labelTable = new Hashtable<Integer, JLabel>();
    // If min equals max, the second put replaces this label.
    labelTable.put(Integer.valueOf(min), new JLabel(minLabel+"("+min+")"));
    labelTable.put(Integer.valueOf(max), new JLabel(maxLabel+"("+max+")"));
    slider.setLabelTable(labelTable);
    slider.setPaintLabels(true);
    mSliderList.add(slider);
    mSliderLabelList.add(new JLabel(name));
    SLChangeListener listener = new SLChangeListener(type, channelNum);
    // Seeded with the initial value so a failed first write can put the slider back.
    listener.mLastValue = value;
    slider.addChangeListener(listener);
  }

  /**
   * One listener per slider; mType and mChannel pick the set call, and mLastValue holds the last
   * value that was written without error.
   */
  protected class SLChangeListener implements ChangeListener {
    protected int mType = 0;
    protected int mChannel = 0;
    protected int mLastValue = 0;
    
    public SLChangeListener(int type, int channel) {
      super();
      mType = type;
      mChannel = channel;
    }
    
    public void stateChanged(ChangeEvent e) {
      JSlider source = (JSlider) e.getSource();
      // Acts only once the user releases the slider, so a drag sends one request instead of one
      // per step.
      if (!source.getValueIsAdjusting()) {
        int value = source.getValue();
        try {
          // mType is the control's bit in the feature unit's controls bitmap
          switch(mType) {
          case 0x4:
            // The byte cast keeps the value intact because the slider range came from signed
            // one-byte reads.
            mFeatureUnit.setBass((byte)value, mChannel);
            break;
          case 0x8:
            mFeatureUnit.setMid((byte)value, mChannel);
            break;
          case 0x10:
            mFeatureUnit.setTreble((byte)value, mChannel);
            break;
          case 0x2:
            // Volume's range came from 16-bit reads, so the short cast keeps the value intact.
            mFeatureUnit.setVolume((short)value, mChannel);
            break;
          case 0x1:
            if (value == 0)
              mFeatureUnit.setMute(false, mChannel);
            else
              mFeatureUnit.setMute(true, mChannel);
          }
          mLastValue = value;
        } catch (UsbException ex) {
          JOptionPane.showMessageDialog(UsbAudioControlFeatureUnitPanel.this, ex.toString(), "Set request failed", JOptionPane.ERROR_MESSAGE);
          // The programmatic setValue fires this listener again while not adjusting, so the old
          // value is sent back to the device.
          source.setValue(mLastValue);
        }
      }
    }
    
  }

}
