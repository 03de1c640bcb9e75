package com.alvozo.jdd;

import com.alvozo.jdd.exceptions.JddIllegalException;
import com.alvozo.jdd.exceptions.JddIoException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Wraps one embedded Derby connection in auto-commit mode. Results come back as string maps, and
 * the rows of a query are read one by one through getNextResult.
 */
public class JddDbConnection {

	/**
	 * The name of the database.
	 */
	private final String dbName;
	/**
	 * The JDBC driver used to connect to the database
	 * (Currently derby embedded).<br>
	 * STATIC MEMBER !
	 */
	private final static String driver = "org.apache.derby.jdbc.EmbeddedDriver";

	/**
	 * The protocol (database type) for the connection<br>
	 * STATIC MEMBER !
	 */
	private final static String protocol = "jdbc:derby:";

	/**
	 * Holds the connection to the database
	 */
	private volatile Connection connection;

	/** 
	 * Holds the result of a sqlQuery
	 */
	private ResultSet actResultSet = null;

	/**
	 * Set once the driver is loaded and "derby.system.home" is set (done in the constructor).<br>
	 * STATIC MEMBER !
	 */
	private static Boolean initDone = false;

	/** Set by the first shutdown of this connection. */
	private boolean shutdownDone = false;
	
	private final static Logger logger;
	static {
		final String logOrigin = "com.alvozo.jdd.static.db.JddDatabase";
		logger = Logger.getLogger(logOrigin);
	}
	
	JddDbConnection(final String dbName, final String dbDir) throws JddIoException {
		synchronized (this) {
			if (!initDone) {
				// An already set derby.system.home wins over dbDir. Derby reads this property when
				// the driver boots, so it is set before loadDriver.
				if (System.getProperty("derby.system.home") == null) {
					System.setProperty("derby.system.home", dbDir);
				}
				loadDriver();
				initDone = true;
			}
		}
		this.dbName = dbName;
		try {
			// ";create=true" creates the database under derby.system.home if it does not exist
			// yet.
			connection =  DriverManager.getConnection(protocol + dbName + ";create=true");
			connection.setAutoCommit(true);
			simpleQuery("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.jdbc.xaTransactionTimeout', '0')");
			simpleQuery("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.language.statementCacheSize', '50')");
			simpleQuery("CALL SYSCS_UTIL.SYSCS_SET_DATABASE_PROPERTY('derby.storage.rowLocking', 'false')");
		} catch (SQLException e) {
			// The partly opened connection is closed before rethrowing. A close error is only
			// logged, so the original cause is what gets reported.
			try {
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e2) {
				logger.log(Level.WARNING, "error closing db connection: " + sqlExceptionToString(e2), e2);
			}
			throw new JddIoException(e, "error while creating db connection: " + sqlExceptionToString(e), logger);
		}
	}

	public void shutdown() throws JddIoException  {
		try {
			synchronized (this) {
				// Each connection shuts down once; a later call returns at once.
				if (shutdownDone) {
					return;
				}
				shutdownDone = true;
			}
			connection.close();
			// ";shutdown=true" stops this database. Derby signals success by throwing an
			// SQLException with error code 45000 and SQL state 08006, which is handled below.
			DriverManager.getConnection(protocol + dbName + ";shutdown=true");
		} catch (SQLException se)  {
			/*
			 * the shutdown throws an exception, which you can use to check for clean shutdown
			 */
			if (se.getErrorCode() == 45000 && se.getSQLState().equals("08006")) {
				// in this case the shutdown went well
				return;
			} else {
				throw new JddIoException(se, "error during db shutdown: " + sqlExceptionToString(se), logger);
			}
		}
	}

	private static void loadDriver() throws JddIoException {
		try {
			Class.forName(driver).newInstance();
			logger.finer("loaded db connection driver");
		} catch(Exception e) {
			throw new JddIoException(e, "Cannot load jdbc driver", logger);
		}
	}

	private String sqlExceptionToString(SQLException e) {
		StringBuilder result = new StringBuilder();
		// Walks the getNextException chain so every chained error is included, one per line.
		while (e != null) {
			result.append("SQLException: " + e.getMessage());
			result.append("  SQL State:  " + e.getSQLState());
			result.append("  Error Code: " + e.getErrorCode());
			e = e.getNextException();
			if (e != null) {
				result.append("\n");
			}
		}
		return result.toString();
	}

	/**
	 * Runs any SQL statement. If it yields a result set, the returned map is empty and the rows
	 * are read through getNextResult; otherwise the map holds only "updateCount". Each call drops
	 * the previous result set.
	 */
	public Hashtable<String, String> simpleQuery(String sqlQuery) throws JddIoException {

		PreparedStatement statement = null;

		try {
			// Cleared first so that a failed execute leaves no stale result set and the finally
			// block closes the statement.
			if (actResultSet != null) {
				try {
					// closing the statement also closes its result set
					actResultSet.getStatement().close();
				} catch (SQLException e) {
					// ignored on cleanup
				}
			}
			actResultSet = null;
			Hashtable<String, String> result = new Hashtable<String, String>();
			// create statement
			statement = connection.prepareStatement(sqlQuery);

			// execute statement
			boolean resultTypeIsResultSet = statement.execute();

			if (resultTypeIsResultSet) {
				actResultSet = statement.getResultSet();
				// the rows are fetched by getNextResult()
			} else {
				result.put("updateCount", ""+statement.getUpdateCount());
			}
			return result;
		} catch (SQLException e) {
			throw new JddIoException(e, "query failed: " + sqlQuery + " - " + sqlExceptionToString(e), logger);
		} finally {
			// closing the statement would also close a result set still to be read by getNextResult()
			if (statement != null && actResultSet == null) {
				try {
					statement.close();
				} catch (SQLException e) {
					// ignored on cleanup
				}
			}
		}
	}

	/**
	 * Returns the next row as a map of column name to trimmed value, with SQL NULL mapped to "",
	 * or null once the rows are used up. Throws if the last simpleQuery produced no result set.
	 */
	public Hashtable<String, String> getNextResult() throws JddIoException, JddIllegalException {
		if (actResultSet == null) {
			throw new JddIllegalException("getNextResult must only by called after simpleQuery returned -1", logger);
		}

		//result is in the already processed result set
		try {
			if (actResultSet.next()) {
				Hashtable<String, String> result = new Hashtable<String, String>();
				ResultSetMetaData meta = actResultSet.getMetaData();
				for (int i=1; i <= meta.getColumnCount(); i++) {
					String key = meta.getColumnName(i);
					String value = actResultSet.getString(i);
					if (value == null) {
						value = "";
					} else {
						value = value.trim();
					}
					result.put(key, value);
				}
				return result;
			} else {
				return null;
			}
		} catch (SQLException e) {
			throw new JddIoException(e, "get next result failed: " + sqlExceptionToString(e), logger);
		}
	}
}
