/*
 * Opens database connections from the db.* entries in GlobalProperties, passing 2280 as the
 * fallback for db.port, and sets the search path to db.schema on each. isConnectivityValid opens
 * and closes a connection only to report whether that worked, getConnection hands an open
 * connection to the caller, who must close it, and getConnectionString only formats the settings
 * for display.
 */
package com.brinorix.util;

import com.brinorix.db.ConnectionFactory;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ConnectionUtil
{
	private static final Logger LOGGER = Logger.getLogger(ConnectionUtil.class);
	
	/**
	 * Check if the connectivity properties can connect to the database.
	 * 
	 * @return
	 * 		TRUE if a connection can be established, FALSE otherwise
	 */
	public static Boolean isConnectivityValid()
	{
		Connection connection = null;
		
		try
		{
			connection =
					ConnectionFactory.getConnection
					(
							GlobalProperties.getInstance().getPropertyValue("db.url"),
							GlobalProperties.getInstance().getPropertyValueAsInteger("db.port", 2280),
							GlobalProperties.getInstance().getPropertyValue("db.database"),
							GlobalProperties.getInstance().getPropertyValue("db.login"),
							GlobalProperties.getInstance().getPropertyValue("db.password")
					);
				
			ConnectionFactory.setSearchPath(connection, GlobalProperties.getInstance().getPropertyValue("db.schema"));
			
			// The finally block still runs after this return, so the test connection is closed on
			// success as well as on failure.
			return true;
		}
		catch (ClassNotFoundException | SQLException | InterruptedException | IOException e)
		{
			LOGGER.error(e);
		}
		finally
		{
			ConnectionFactory.closeConnection(connection, null, null);
		}
		
		// Reached only after one of the caught exceptions has been logged.
		return false;
	}
	
	public static Connection getConnection() throws
			ClassNotFoundException, SQLException, InterruptedException, IOException
	{
		Connection connection = ConnectionFactory.getConnection
				(
						GlobalProperties.getInstance().getPropertyValue("db.url"),
						GlobalProperties.getInstance().getPropertyValueAsInteger("db.port", 2280),
						GlobalProperties.getInstance().getPropertyValue("db.database"),
						GlobalProperties.getInstance().getPropertyValue("db.login"),
						GlobalProperties.getInstance().getPropertyValue("db.password")
				);
		
		try
		{
			ConnectionFactory.setSearchPath(connection, GlobalProperties.getInstance().getPropertyValue("db.schema"));
		}
		catch (SQLException e)
		{
			// The caller gets only the exception, so the connection is closed here.
			ConnectionFactory.closeConnection(connection, null, null);
			throw e;
		}
		
		return connection;
	}
	
	public static String getConnectionString()
	{
		try
		{
			// Example: db.url "localhost", a port of 2280, db.database "app" and db.schema
			// "public" give "localhost:2280/app - public"; login and password are left out.
			return String.format
			(
					"%s:%d/%s - %s",
					GlobalProperties.getInstance().getPropertyValue("db.url"),
					GlobalProperties.getInstance().getPropertyValueAsInteger("db.port", 2280),
					GlobalProperties.getInstance().getPropertyValue("db.database"),
					GlobalProperties.getInstance().getPropertyValue("db.schema")
			);
		}
		catch (InterruptedException | IOException e)
		{
			LOGGER.error(e);
		}
		
		// Returned only when reading the properties threw; the cause is logged above.
		return "Unable to get Connection String (see log for more details).";
	}
}
