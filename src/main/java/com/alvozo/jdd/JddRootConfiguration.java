/*
 * Loads jddConfiguration.properties from rootDir into this Properties object during construction.
 * The path is rootDir joined directly to the file name, so rootDir needs its trailing separator. A
 * missing file leaves the properties empty, while a read failure becomes JddIoException.
 */
package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddIoException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Logger;

public class JddRootConfiguration extends Properties
{
  private static final long serialVersionUID = 8554722477856272247L;

  private static final Logger logger = Logger.getLogger("com.alvozo.jdd.static.JddRootConfiguration");

  public JddRootConfiguration(final String rootDir) throws JddIoException
  {
    super();
    final File rootConfigFile = new File(rootDir + "jddConfiguration.properties");
    if (rootConfigFile.exists())
    {
      FileInputStream in = null;
      try
      {
        in = new FileInputStream(rootConfigFile);
        this.load(in);
      }
      catch (final IOException e)
      {
        throw new JddIoException(e, "Cannot not load root configuration", logger);
      }
      finally
      {
        if (in != null)
        {
          // Close failures are ignored, so they cannot replace the load result or the thrown
          // exception.
          try
          {
            in.close();
          }
          catch (final Exception e2)
          {
            // cannot do more
          }
        }
      }
    }
  }
}
