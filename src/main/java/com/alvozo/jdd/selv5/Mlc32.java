/*
 * Builds one MultiLight per light named in the board's configuration and serves mode queries and
 * switches from that map. initializeStatus rebuilds the map from selConfig each time.
 * getMultiLights and getMode read it, and switchMultiLight reads it before switching. All four
 * synchronize on this object, so no query sees the map half rebuilt.
 */
package com.alvozo.jdd.selv5;

import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.EMultiLightMode;
import com.alvozo.jdd.selv5.data.EMultiLightName;
import com.alvozo.jdd.selv5.data.EMultiLightType;
import com.alvozo.jdd.selv5.data.ESelPortClass;
import com.alvozo.jdd.selv5.data.ESelPortType;
import com.alvozo.jdd.selv5.interfaces.IMlc32;
import com.alvozo.jdd.selv5.transport.Constants;
import com.alvozo.jdd.selv5.transport.EventMessage;
import com.alvozo.jdd.selv5.transport.SelPort;
import com.alvozo.jdd.selv5.transport.SubSel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Object for port class 0x13, the multi-light controller (MLC32). Its lights come from the board's
 * hw_conf.ini section: a key named like a light (EMultiLightName, e.g. BOOK) lists the light's
 * MLC32 port numbers, comma separated. Each light is its own group, numbered by its light id.
 */
public class Mlc32 extends SelPort implements IMlc32 {

    private final TreeMap<EMultiLightName, MultiLight> lights = new TreeMap<EMultiLightName, MultiLight>();

    public Mlc32(final SubSel subSel, final int objectId) {
        super(subSel, Constants.Classes.MLC32, objectId, ESelPortClass.MLC32);
        selPortType = ESelPortType.MULTILIGHT_CONTROLLER;
    }

    /**
     * Creates the configured lights on every initialisation, so a re-attached board gets its groups again.
     */
    @Override
    protected synchronized void initializeStatus() throws JddIoException {
        // The map is cleared first. Without a configuration it stays empty, so getMode answers
        // NOT_INITIALIZED and switchMultiLight throws for every name.
        lights.clear();
        if (selConfig == null) {
            return;
        }
        for (EMultiLightName name : EMultiLightName.values()) {
            final String value = selConfig.getValue(name.name());
            // UNDEFINED is skipped even when the configuration has a key of that name.
            if (value == null || name == EMultiLightName.UNDEFINED) {
                continue;
            }
            final List<Integer> ports = new ArrayList<Integer>();
            // A value of "3, 4,x" gives ports [3, 4]; "x" is logged and dropped. A blank value
            // still creates the light, with an empty port list.
            for (String port : value.split(",")) {
                try {
                    ports.add(Integer.valueOf(port.trim()));
                } catch (NumberFormatException nfe) {
                    logger.warning(toString() + ": invalid port '" + port + "' of " + name);
                }
            }
            final EMultiLightType type = name.isLabelLight() ? EMultiLightType.LABEL_LIGHT : EMultiLightType.MOTION_LIGHT;
            // The group number is the low 8 bits of the light id, so an id of -1 becomes group
            // 255.
            lights.put(name, new MultiLight(subSel, name, type, ports, name.getC_Id() & 0xFF));
        }
    }

    @Override
    protected void processEventMessage(final EventMessage event) throws JddIoException {
        // This class handles no events; every event is only logged.
        logger.warning(toString() + ": ignoring unknown event, id = " + event.getMethodId());
    }

    public synchronized Map<EMultiLightName, EMultiLightMode> getMultiLights() throws JddIoException {
        // A fresh TreeMap, sorted by enum order, is built each call, so changes by the caller
        // never reach the lights. An exception from any light's getStatus ends the whole call.
        final TreeMap<EMultiLightName, EMultiLightMode> modes = new TreeMap<EMultiLightName, EMultiLightMode>();
        for (MultiLight light : lights.values()) {
            modes.put(light.getName(), light.getStatus());
        }
        return modes;
    }

    public synchronized EMultiLightMode getMode(final EMultiLightName name) throws JddIoException {
        final MultiLight light = lights.get(name);
        // Unlike switchMultiLight, an unconfigured name gives NOT_INITIALIZED instead of an
        // exception.
        return (light == null) ? EMultiLightMode.NOT_INITIALIZED : light.getStatus();
    }

    public synchronized void switchMultiLight(final EMultiLightName name, final EMultiLightMode mode)
            throws JddIoException, JddConfigurationException {
        final MultiLight light = lights.get(name);
        if (light == null) {
            throw new JddConfigurationException("multi light " + name + " not configured", logger);
        }
        light.switchMultiLight(mode, 1);
    }
}
