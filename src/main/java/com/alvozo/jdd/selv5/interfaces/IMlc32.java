package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.exceptions.JddIoException;
import com.alvozo.jdd.selv5.data.EMultiLightMode;
import com.alvozo.jdd.selv5.data.EMultiLightName;

import java.util.Map;

/**
 * The multi-light controller (MLC32) of a SEL board.
 */
public interface IMlc32 extends ISelPort
{
    /**
     * @return the configured lights with their current modes, as a TreeMap
     */
    Map<EMultiLightName, EMultiLightMode> getMultiLights() throws JddIoException;

    EMultiLightMode getMode(EMultiLightName name) throws JddIoException;

    /**
     * @throws JddConfigurationException if the light is not configured
     */
    void switchMultiLight(EMultiLightName name, EMultiLightMode mode) throws JddIoException, JddConfigurationException;
}
