package com.alvozo.jdd.selv5.interfaces;

import com.alvozo.jdd.exceptions.JddConfigurationException;
import com.alvozo.jdd.selv5.control.ASelControl;
import com.alvozo.jdd.selv5.control.EObjectName;

/**
 * A SEL v5 system: all SEL/CEL boards of one machine, with their control objects and hw_conf.ini
 * configuration.
 */
public interface ISel
{
    ASelControl provideControlObject(EObjectName type);

    void setDefaultConfiguration(String deviceId, String propertyFile) throws JddConfigurationException;

    boolean setHwConfDir(String directoryName);

    String getHwConfDir();

    void checkHwConf(String directoryName) throws Exception;
}
