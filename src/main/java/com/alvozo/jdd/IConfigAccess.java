package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddConfigurationException;

/**
 * Passed to IJddDevice2.configureYourself so a device can read its own settings, e.g. connection
 * values.
 */
public interface IConfigAccess {

	/**
	 * Method to access config values.
	 * @param section The section the config value is in
	 * @param key The key the config value is stored under.
	 * @return The config value for the requested key
	 * @throws JddConfigurationException if there was an issue requesting the config value.
	 */
	String getValueForKey(String section, String key) throws JddConfigurationException;

}
