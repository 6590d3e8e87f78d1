package com.brinorix.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Opens PostgreSQL connections and keeps every one it hands out, so shutdown can commit and close
 * them together.
 */
public class ConnectionFactory {

    private static final Logger          LOGGER      = Logger.getLogger(ConnectionFactory.class);
    /**
     * Holds each connection from getConnection until closeConnection removes it. Shutdown reads
     * this list but does not empty it. Jobs open and close connections on several threads at once,
     * so the list is synchronized.
     */
    private static List<Connection> connections = Collections.synchronizedList(new ArrayList<>());

    public static void            shutdown() {
        // Each connection gets its own try, so a failed commit or close is logged and the
        // remaining connections are still closed.
        for (Connection c : connections) {
            try {
                // Committing is not allowed while auto-commit is enabled
                if (!c.getAutoCommit()) {
                    c.commit();
                }
                c.close();
            } catch (SQLException e) {
                LOGGER.error(e);
            }
        }
    }

    public static Connection getConnection(String serverName, int port, String database,
                                           String username, String password)
            throws SQLException, ClassNotFoundException {

        Connection connection;

        // Loading the driver class first lets DriverManager find a driver for the jdbc:postgresql
        // URL.
        try {
            // Ensuring that the driver has been registered
            Class.forName("org.postgresql.Driver");
        } catch (ClassNotFoundException e) {
            LOGGER.error(e);
            throw e;
        }

        try {
            connection = DriverManager.getConnection(
                    String.format("jdbc:postgresql://%s:%d/%s",
                            serverName, port, database),
                    username, password);
            // With auto-commit on, each statement commits itself, and shutdown skips the commit
            // for this connection.
            connection.setAutoCommit(true);
            // The connection is tracked only after opening and configuring succeed, so a failed
            // open leaves nothing for shutdown.
            connections.add(connection);
            return connection;
        } catch (SQLException e) {
            LOGGER.error(e);
            throw e;
        }

    }

    /**
     * Sets the search path to the provided schema name, taken as it is written: quoted, so case and
     * any other character are kept. A null name fails with an SQLException.
     *
     * @param c
     *            Connection object
     * @param schemaName
     *            Schema name
     * @throws SQLException
     *             Thrown when an SQL error occurs.
     */
    public static void setSearchPath(Connection c, String schemaName) throws SQLException {

        PreparedStatement stmt = null;
        try {
            stmt = c.prepareStatement("select set_config('search_path', format('%I', ?), false)");
            stmt.setString(1, schemaName);
            stmt.execute();

        } finally {
            // Only the statement is closed. The caller's connection stays open and keeps the new
            // search path.
            closeConnection(null, stmt, null);
        }
    }

    /**
     * Closes the connection, statement and resultset.
     *
     * @param c
     *            A {@link Connection} object
     * @param stmt
     *            A {@link Statement} object
     * @param rs
     *            A {@link ResultSet} object
     */
    public static void closeConnection(Connection c, Statement stmt, ResultSet rs) {

        // Closes in order: result set, statement, connection. Any of them may be null. Each close
        // has its own try, so one failure does not stop the next.
        try {
            if (rs != null)
                rs.close();
        } catch (SQLException e) {
            LOGGER.error(e);
        }

        try {
            if (stmt != null)
                stmt.close();
        } catch (SQLException e) {
            LOGGER.error(e);
        }

        try {
            if (c != null) {
                c.close();
                // Removal happens only after a successful close. If close throws, the connection
                // stays listed for shutdown.
                connections.remove(c);
            }
        } catch (SQLException e) {
            LOGGER.error(e);
        }
    }

}
