/*
 * Builds a fixed-size window with one tab per pipe, input pipes first and then output pipes. Each
 * tab pairs a text field with a button. Pressing the button parses the field as an integer and
 * hands it to that tab's pipe through setNextSimulatedError. The frame makes itself visible at the
 * end of the constructor, so constructing it is enough to show it.
 */
package com.alvozo.jdd.usb.connection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

class UsbErrorSimulatorGUI extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Creates and shows the simulator GUI.
     *
     * @param inPipes  {@link UsbInPipe} objects to create the input tabs
     * @param outPipes {@link UsbOutPipe} objects to create the output tabs
     */
    UsbErrorSimulatorGUI(final List<UsbInPipe> inPipes, final List<UsbOutPipe> outPipes)
    {
        setResizable(false);
        setTitle("USB Error Simulator");
        final JTabbedPane tabbedPane = new JTabbedPane(SwingConstants.TOP);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);

        for (final UsbInPipe inPipe : inPipes)
        {
            // Input panel
            final JPanel tab = new JPanel();
            // One row and two equal columns: the field added first takes the left half and the
            // button the right half.
            tab.setLayout(new GridLayout(1, 2));

            // Input field
            final JTextField tfd = new JTextField("0");
            tfd.setHorizontalAlignment(SwingConstants.CENTER);
            tab.add(tfd);

            // Btn for next simulated error
            final JButton btn = new JButton("enable error");
            btn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    String text = tfd.getText();
                    int val = 0;

                    // Text that is not an integer, such as "abc" or an empty field, falls back to
                    // 0.
                    try {
                        val = Integer.parseInt(text);
                    } catch (NumberFormatException ex) {
                        val = 0;
                    }
                    // Input tabs send any non-zero value, negatives included: "-3" calls
                    // setNextSimulatedError(-3). A value of 0 only rewrites the field to "0" and
                    // sends nothing.
                    if (val != 0) {
                        inPipe.setNextSimulatedError(val);
                    } else {
                        tfd.setText("0");
                    }
                }
            });
            tab.add(btn);
            // Tab for each endpoint
            tabbedPane.addTab(inPipe.getSpecification().getLogicalName(), tab);
        }
        for (final UsbOutPipe outPipe : outPipes)
        {
            // Output panel
            final JPanel tab = new JPanel();
            tab.setLayout(new GridLayout(1, 2));

            // Input field
            final JTextField tfd = new JTextField("0");
            tfd.setHorizontalAlignment(SwingConstants.CENTER);
            tab.add(tfd);

            // Btn for next simulated error
            final JButton btn = new JButton("enable error");
            btn.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(final ActionEvent e)
                {
                    String text = tfd.getText();
                    int val = 0;

                    try {
                        val = Integer.parseInt(text);
                    } catch (NumberFormatException ex) {
                        val = 0;
                    }
                    // Output tabs accept 0, unlike input tabs. So "abc" parses to 0 and is sent,
                    // while "-1" resets the field to "0" without calling the pipe.
                    if (val >= 0) {
                        outPipe.setNextSimulatedError(val);
                    } else {
                        tfd.setText("0");
                    }
                }
            });
            tab.add(btn);
            // Tab for each endpoint
            tabbedPane.addTab(outPipe.getSpecification().getLogicalName(), tab);
        }

        // Size is set before setVisible so the window first appears at 500 by 200.
        setSize(new Dimension(500, 200));
        setPreferredSize(new Dimension(500, 200));
        setVisible(true);
    }
}
