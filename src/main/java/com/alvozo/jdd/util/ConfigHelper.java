package com.alvozo.jdd.util;

import com.alvozo.jdd.IConfigAccess;

import java.util.Properties;
import java.util.logging.Logger;

/**
 * A helper around Properties, which returns default values in case the key is
 * missing in the Properties.
 *
 * If the method {@link #getValueForKey(String, String)} is called, the provided
 * properties are scanned for an entry matching the key. If no corresponding
 * entry is found in the properties, the defaultValue is returned.
 *
 * On each request a log entry is created.
 *
 */
public class ConfigHelper implements IConfigAccess {
  private final Properties props;
  private final Logger logger;

  /**
   * Creates a ConfigHelper on {@link Properties} with a designated log origin.
   *
   * @param props The properties to get data from for the keys.
   * @param logOrigin The major package name in which the ConfigHelper is used.
   */
  public ConfigHelper(Properties props, String logOrigin) {
    super();
    this.props = props;
    // The logger name embeds logOrigin, e.g. "trace" gives
    // "com.alvozo.jdd.trace.util.ConfigHelper", so FINER logging can be set per package.
    this.logger = Logger.getLogger("com.alvozo.jdd." + logOrigin + ".util.ConfigHelper");
  }

  /**
   * Implementation of the Interface IConfigAccess.
   * Searches the properties for the value of the key, if not found
   * returns the input default value.
   */
  @Override
  public String getValueForKey(String key, String defaultValue) {
    logger.finer("Reading key " + key + " from properties");
    // The default applies only when the key is absent. A key present with an empty value returns
    // that value unchanged, and a missing key with a null default yields null.
    String value = props.getProperty(key, defaultValue);
    logger.finer("returns " + value);
    return value;
  }
}
