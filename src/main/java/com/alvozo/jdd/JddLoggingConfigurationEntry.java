/*
 * Holds one logger name's java.util.logging settings. load reads them from Properties, and
 * configure applies them to the real loggers. A plain name configures that single logger. A name
 * containing LOG_ORIGIN is expanded once per registered origin. Names containing the ORB package
 * string instead set a diagnostics level by reflection. configureInternal reuses FileHandler and
 * ConsoleHandler instances already attached before it creates new ones, so the repeated configure
 * calls made by the setters adjust existing handlers. load must run before configure, because
 * configure reads the fields load fills. A nested stream turns buffered text into one log record
 * per flush.
 */
package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddIoException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JddLoggingConfigurationEntry
{
  /**
   * Placeholder searched for in loggerName; each registered origin replaces it to give a concrete
   * logger name, e.g. "app.LOG_ORIGIN" with origin "x" gives "app.x".
   */
  static final String LOG_ORIGIN_WILDCARD = "LOG_ORIGIN";
  private final String loggerName;

  /**
   * Directory prefix joined to every file handler pattern; set by load and read only when a new
   * FileHandler is created.
   */
  private volatile String persistenceDir;

  /**
   * Null until load runs; load falls back to OFF when the level property is missing.
   */
  private Level level = null;

  private String fileHandlerPattern = null;

  private int fileHandlerLimit = 0;

  private int fileHandlerCount = 0;

  private Level fileHandlerLevel = null;

  private Formatter fileHandlerFormatter = null;

  /**
   * Slots 2 and 3 mirror slot 1: a null pattern disables the slot, and configureInternal neither
   * reuses nor creates a FileHandler for it.
   */
  private String fileHandlerPattern2 = null;

  private int fileHandlerLimit2 = 0;

  private int fileHandlerCount2 = 0;

  private Level fileHandlerLevel2 = null;

  private Formatter fileHandlerFormatter2 = null;

  private String fileHandlerPattern3 = null;

  private int fileHandlerLimit3 = 0;

  private int fileHandlerCount3 = 0;

  private Level fileHandlerLevel3 = null;

  private Formatter fileHandlerFormatter3 = null;

  /**
   * OFF disables the console slot entirely, so no ConsoleHandler is adjusted or created.
   */
  private Level consoleHandlerLevel = null;

  private Formatter consoleHandlerFormatter = null;

  private final Logger myLogger = Logger.getLogger("com.alvozo.jdd.static.LoggingConfigurationEntry");

  private final boolean wildcardEntry;

  /**
   * The caller's list reference is kept and read on every configure call, so origins added to it
   * later are covered by the next configure.
   */
  private final List<String> registeredLogOrigins;

  /**
   * Every distinct Logger this entry has configured; a wildcard entry collects one per origin, and
   * the contains check skips repeats.
   */
  private List<Logger> relatedLoggers = new ArrayList<Logger>();

  /**
   * wildcardEntry is derived once here from loggerName and does not change afterwards.
   */
  JddLoggingConfigurationEntry(final String loggerName, final List<String> registeredLogOrigins)
  {
    super();
    this.loggerName = loggerName;
    wildcardEntry = loggerName.contains(LOG_ORIGIN_WILDCARD);
    this.registeredLogOrigins = registeredLogOrigins;
  }

  /**
   * Reads each setting under loggerName plus a suffix, e.g. "app.FileHandler.limit", with defaults
   * of 5000000 bytes, 5 rotated files, level ALL for file handlers and OFF for the logger and
   * console. Each formatter is built from a class name through its public no-argument constructor.
   * A missing class or constructor aborts load with JddIoException, and the settings after it are
   * not read.
   */
  void load(final String logDir, final Properties props) throws JddIoException
  {
    persistenceDir = logDir;
    level = Level.parse(props.getProperty(loggerName + ".level", "OFF"));
    fileHandlerPattern = props.getProperty(loggerName + ".FileHandler.pattern", null);
    // A non-numeric value throws NumberFormatException straight out of load, not wrapped in
    // JddIoException; a bad level name does likewise via Level.parse.
    fileHandlerLimit = Integer.parseInt(props.getProperty(loggerName + ".FileHandler.limit", "5000000"));
    fileHandlerCount = Integer.parseInt(props.getProperty(loggerName + ".FileHandler.count", "5"));
    fileHandlerLevel = Level.parse(props.getProperty(loggerName + ".FileHandler.level", "ALL"));
    final String fileHandlerFormatterStr = props.getProperty(loggerName + ".FileHandler.formatter", "com.alvozo.jdd.JddLogFormatter");
    try
    {
      final Class<?> formatterClass = Class.forName(fileHandlerFormatterStr);
      final Constructor<?> constructor = formatterClass.getConstructor();
      fileHandlerFormatter = (Formatter)constructor.newInstance();
    }
    catch (final Exception e)
    {
      throw new JddIoException(e, "Cannot create formatter " + fileHandlerFormatterStr, myLogger);
    }

    fileHandlerPattern2 = props.getProperty(loggerName + ".FileHandler2.pattern", null);
    fileHandlerLimit2 = Integer.parseInt(props.getProperty(loggerName + ".FileHandler2.limit", "5000000"));
    fileHandlerCount2 = Integer.parseInt(props.getProperty(loggerName + ".FileHandler2.count", "5"));
    fileHandlerLevel2 = Level.parse(props.getProperty(loggerName + ".FileHandler2.level", "ALL"));
    final String fileHandlerFormatterStr2 = props.getProperty(loggerName + ".FileHandler2.formatter", "com.alvozo.jdd.JddLogFormatter");
    try
    {
      final Class<?> formatterClass = Class.forName(fileHandlerFormatterStr2);
      final Constructor<?> constructor = formatterClass.getConstructor();
      fileHandlerFormatter2 = (Formatter)constructor.newInstance();
    }
    catch (final Exception e)
    {
      throw new JddIoException(e, "Cannot create formatter2 " + fileHandlerFormatterStr2, myLogger);
    }

    fileHandlerPattern3 = props.getProperty(loggerName + ".FileHandler3.pattern", null);
    fileHandlerLimit3 = Integer.parseInt(props.getProperty(loggerName + ".FileHandler3.limit", "5000000"));
    fileHandlerCount3 = Integer.parseInt(props.getProperty(loggerName + ".FileHandler3.count", "5"));
    fileHandlerLevel3 = Level.parse(props.getProperty(loggerName + ".FileHandler3.level", "ALL"));
    final String fileHandlerFormatterStr3 = props.getProperty(loggerName + ".FileHandler3.formatter", "com.alvozo.jdd.JddLogFormatter");
    try
    {
      final Class<?> formatterClass = Class.forName(fileHandlerFormatterStr3);
      final Constructor<?> constructor = formatterClass.getConstructor();
      fileHandlerFormatter3 = (Formatter)constructor.newInstance();
    }
    catch (final Exception e)
    {
      throw new JddIoException(e, "Cannot create formatter3 " + fileHandlerFormatterStr3, myLogger);
    }

    // Console output stays off unless a console level is configured.
    consoleHandlerLevel = Level.parse(props.getProperty(loggerName + ".ConsoleHandler.level", "OFF"));
    final String consoleHandlerFormatterStr = props.getProperty(loggerName + ".ConsoleHandler.formatter", "com.alvozo.jdd.JddLogFormatter");
    try
    {
      final Class<?> formatterClass = Class.forName(consoleHandlerFormatterStr);
      final Constructor<?> constructor = formatterClass.getConstructor();
      consoleHandlerFormatter = (Formatter)constructor.newInstance();
    }
    catch (final Exception e)
    {
      throw new JddIoException(e, "Cannot create formatter " + consoleHandlerFormatterStr, myLogger);
    }
  }

  /**
   * The ORB check runs first, so an ORB name is never expanded as a wildcard; a wildcard entry
   * with no registered origins configures nothing.
   */
  void configure() throws JddIoException
  {
    if (loggerName.indexOf("com.ois.ORBexpress") != -1)
    {
      configureOrb();
    }
    else if (!wildcardEntry)
    {
      configureInternal(loggerName);
    }
    else
    {
      for (String actRegisteredLogorigin : registeredLogOrigins)
      {
        configureInternal(loggerName.replace(LOG_ORIGIN_WILDCARD, actRegisteredLogorigin));
      }
    }
  }

  /**
   * Sets the logger level, then walks its current handlers. Each FileHandler goes to the first
   * unfilled slot (1, 2, then 3) whose pattern is set, and the first ConsoleHandler takes the
   * console slot unless its level is OFF. Slots still unfilled afterwards get a new handler.
   * Example: with one existing FileHandler and patterns 1 and 2 set, the existing handler takes
   * slot 1 and only slot 2 gets a new handler. A reused FileHandler keeps the file it was opened
   * on; only its formatter and level change.
   */
  private void configureInternal(final String myLoggerName) throws JddIoException
  {
    try
    {
      final Logger actRelatedLogger = Logger.getLogger(myLoggerName);

      if (!relatedLoggers.contains(actRelatedLogger))
      {
        relatedLoggers.add(actRelatedLogger);
      }

      actRelatedLogger.setLevel(level);

      boolean fileHandler1Ready = false;
      boolean fileHandler2Ready = false;
      boolean fileHandler3Ready = false;
      boolean consoleHandlerReady = false;
      final Handler[] actualHandlers = actRelatedLogger.getHandlers();
      for (final Handler act : actualHandlers)
      {
        // With pattern 1 unset, the first existing FileHandler is given slot 2's settings instead.
        if (act instanceof FileHandler)
        {
          if (!fileHandler1Ready && (fileHandlerPattern != null))
          {
            fileHandler1Ready = true;
            act.setFormatter(fileHandlerFormatter);
            act.setLevel(fileHandlerLevel);
          }
          else if (!fileHandler2Ready && (fileHandlerPattern2 != null))
          {
            fileHandler2Ready = true;
            act.setFormatter(fileHandlerFormatter2);
            act.setLevel(fileHandlerLevel2);
          }
          else if (!fileHandler3Ready && (fileHandlerPattern3 != null))
          {
            fileHandler3Ready = true;
            act.setFormatter(fileHandlerFormatter3);
            act.setLevel(fileHandlerLevel3);
          }
        }
        if (act instanceof ConsoleHandler)
        {
          if (!consoleHandlerReady && (consoleHandlerLevel != Level.OFF))
          {
            consoleHandlerReady = true;
            act.setFormatter(consoleHandlerFormatter);
            act.setLevel(consoleHandlerLevel);
          }
        }
      }
      if (!fileHandler1Ready && (fileHandlerPattern != null))
      {
        // The path is persistenceDir joined directly to the pattern, so persistenceDir needs its
        // own trailing separator; an IOException from opening the file is wrapped below.
        final FileHandler actFileHandler = new FileHandler(persistenceDir + fileHandlerPattern, fileHandlerLimit, fileHandlerCount);
        actFileHandler.setFormatter(fileHandlerFormatter);
        actFileHandler.setLevel(fileHandlerLevel);
        actRelatedLogger.addHandler(actFileHandler);
      }
      if (!fileHandler2Ready && (fileHandlerPattern2 != null))
      {
        final FileHandler actFileHandler = new FileHandler(persistenceDir + fileHandlerPattern2, fileHandlerLimit2, fileHandlerCount2);
        actFileHandler.setFormatter(fileHandlerFormatter2);
        actFileHandler.setLevel(fileHandlerLevel2);
        actRelatedLogger.addHandler(actFileHandler);
      }
      if (!fileHandler3Ready && (fileHandlerPattern3 != null))
      {
        final FileHandler actFileHandler = new FileHandler(persistenceDir + fileHandlerPattern3, fileHandlerLimit3, fileHandlerCount3);
        actFileHandler.setFormatter(fileHandlerFormatter3);
        actFileHandler.setLevel(fileHandlerLevel3);
        actRelatedLogger.addHandler(actFileHandler);
      }
      if (!consoleHandlerReady && (consoleHandlerLevel != Level.OFF))
      {
        final ConsoleHandler actConsoleHandler = new ConsoleHandler();
        actConsoleHandler.setFormatter(consoleHandlerFormatter);
        actConsoleHandler.setLevel(consoleHandlerLevel);
        actRelatedLogger.addHandler(actConsoleHandler);
      }
    }
    catch (final RuntimeException e1)
    {
      // Runtime failures are wrapped too, e.g. the IllegalArgumentException FileHandler throws for
      // a negative limit or a count below 1, so callers see only JddIoException.
      throw new JddIoException(e1, "Logging configuration failed", myLogger);
    }
    catch (final IOException e)
    {
      throw new JddIoException(e, "Logging configuration failed", myLogger);
    }
  }

  /**
   * Maps the entry level to a diagnostics constant fetched by name: ALL gives FULL, INFO gives
   * SIMPLE, and any other level, including FINE, gives NONE. The identity comparisons hold for the
   * standard constants that Level.parse returns for known names. setDiagnosticLevel is invoked
   * with a null target, so it must be static. The two access classes are tried in turn, and each
   * block ignores its own failure, so a missing class does not stop the other call.
   */
  private void configureOrb()
  {
    try
    {
      final Class<?> param = Class.forName("com.ois.ORBexpress.DiagnosticsLevel");
      final Class<?> orbAccess = Class.forName("com.alvozo.jdd.rm3.CorbaAccess");
      final Method method = orbAccess.getMethod("setDiagnosticLevel", param);
      if (level == Level.ALL)
      {
        method.invoke(null, param.getField("FULL").get(null));
      }
      else if (level == Level.INFO)
      {
        method.invoke(null, param.getField("SIMPLE").get(null));
      }
      else
      {
        method.invoke(null, param.getField("NONE").get(null));
      }
    }
    catch (final Exception e)
    {
      ;
    }
    try
    {
      final Class<?> param = Class.forName("com.ois.ORBexpress.DiagnosticsLevel");
      final Class<?> orbAccess = Class.forName("com.alvozo.jdd.eepromprogrammer.CorbaAccess");
      final Method method = orbAccess.getMethod("setDiagnosticLevel", param);
      if (level == Level.ALL)
      {
        method.invoke(null, param.getField("FULL").get(null));
      }
      else if (level == Level.INFO)
      {
        method.invoke(null, param.getField("SIMPLE").get(null));
      }
      else
      {
        method.invoke(null, param.getField("NONE").get(null));
      }
    }
    catch (final Exception e)
    {
      ;
    }
  }

  public String getLoggerName()
  {
    return loggerName;
  }

  public String getFileHandlerPattern()
  {
    return fileHandlerPattern;
  }

  /**
   * Each setter stores its value and reapplies the whole entry through configure, so a
   * JddIoException from configure reaches the setter's caller.
   */
  public void setFileHandlerPattern(final String fileHandlerPattern) throws JddIoException
  {
    this.fileHandlerPattern = fileHandlerPattern;
    configure();
  }

  public int getFileHandlerLimit()
  {
    return fileHandlerLimit;
  }

  public void setFileHandlerLimit(final int fileHandlerLimit) throws JddIoException
  {
    this.fileHandlerLimit = fileHandlerLimit;
    configure();
  }

  public int getFileHandlerCount()
  {
    return fileHandlerCount;
  }

  public void setFileHandlerCount(final int fileHandlerCount) throws JddIoException
  {
    this.fileHandlerCount = fileHandlerCount;
    configure();
  }

  public Level getFileHandlerLevel()
  {
    return fileHandlerLevel;
  }

  public void setFileHandlerLevel(final Level fileHandlerLevel) throws JddIoException
  {
    this.fileHandlerLevel = fileHandlerLevel;
    configure();
  }

  public Formatter getFileHandlerFormatter()
  {
    return fileHandlerFormatter;
  }

  /**
   * The same formatter instance is set on every logger of a wildcard entry.
   */
  public void setFileHandlerFormatter(final Formatter fileHandlerFormatter) throws JddIoException
  {
    this.fileHandlerFormatter = fileHandlerFormatter;
    configure();
  }

  public Level getLevel()
  {
    return level;
  }

  public void setLevel(final Level level) throws JddIoException
  {
    this.level = level;
    configure();
  }

  public Level getConsoleHandlerLevel()
  {
    return consoleHandlerLevel;
  }

  public void setConsoleHandlerLevel(final Level consoleHandlerLevel) throws JddIoException
  {
    this.consoleHandlerLevel = consoleHandlerLevel;
    configure();
  }

  public Formatter getConsoleHandlerFormatter()
  {
    return consoleHandlerFormatter;
  }

  public void setConsoleHandlerFormatter(final Formatter consoleHandlerFormatter) throws JddIoException
  {
    this.consoleHandlerFormatter = consoleHandlerFormatter;
    configure();
  }

  public boolean isWildcardEntry()
  {
    return wildcardEntry;
  }

  /**
   * Only loggerName is hashed, matching equals, so two entries with the same name are equal
   * whatever their settings.
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((loggerName == null) ? 0 : loggerName.hashCode());
    return result;
  }

  @Override
  public boolean equals(final Object obj)
  {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    final JddLoggingConfigurationEntry other = (JddLoggingConfigurationEntry)obj;
    if (loggerName == null)
    {
      if (other.loggerName != null)
        return false;
    }
    else if (!loggerName.equals(other.loggerName))
      return false;
    return true;
  }

  @Override
  public String toString()
  {
    // Shows only slot 1 of the file handlers plus the console and logger settings.
    final StringBuffer buffer = new StringBuffer();
    buffer.append("LoggingConfigurationEntry[");
    buffer.append("loggerName = ").append(loggerName);
    buffer.append(" level = ").append(level);
    buffer.append(" consoleHandlerFormatter = ").append(consoleHandlerFormatter);
    buffer.append(" consoleHandlerLevel = ").append(consoleHandlerLevel);
    buffer.append(" fileHandlerCount = ").append(fileHandlerCount);
    buffer.append(" fileHandlerFormatter = ").append(fileHandlerFormatter);
    buffer.append(" fileHandlerLevel = ").append(fileHandlerLevel);
    buffer.append(" fileHandlerLimit = ").append(fileHandlerLimit);
    buffer.append(" fileHandlerPattern = ").append(fileHandlerPattern);
    buffer.append("]");
    return buffer.toString();
  }

  /**
   * Collects the bytes written to it and emits them as one log record at the given level on each
   * flush.
   */
  static class LoggingOutputStream extends ByteArrayOutputStream
  {
    private final String lineSeparator;

    private final Logger logger;

    private final Level level;

    public LoggingOutputStream(final Logger logger, final Level level)
    {
      super();
      this.lineSeparator = System.getProperty("line.separator");
      this.logger = logger;
      this.level = level;
    }

    @Override
    public void flush() throws IOException
    {
      // Locking this matches the lock of ByteArrayOutputStream's synchronized writes, so no write
      // lands between toString and reset.
      synchronized (this)
      {
        super.flush();
        // toString decodes the bytes with the platform default charset.
        final String record = this.toString();
        super.reset();

        // A trailing separator is kept: "abc" followed by a separator is logged with the separator
        // included.
        if ((record.length() == 0) || (record.equals(lineSeparator)))
        {
          // avoid empty records
          return;
        }

        logger.log(level, record);
      }
    }
  }
}
