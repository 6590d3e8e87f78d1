/*
 * Finds the schemas on a server that count as local. It lists the schemas holding a
 * sys_package_version table, then, for each one, switches the connection's search path to that
 * schema and looks up a version row for the ADG_LOCAL_APPW package. The search path is changed for
 * the whole session on the shared connection, so after the scan it points at the last schema
 * checked. getTargetSchemas also closes the connection it was given.
 */
package com.brinorix.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Utility class for server-level DB queries.
 *
 */
public class ServerUtil {

    protected static final Logger LOGGER = Logger.getLogger(ServerUtil.class);

    /**
     * Returns a list of target Schemas
     *
     * @param connection
     *            A {@link Connection} object
     * @return A list of String Objects
     */
    public static List<String> getTargetSchemas(Connection connection) {
        List<String> locals = new ArrayList<String>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // LIKE is case-sensitive here, so a schema named with 'Test' or ending in 'old' is
            // kept; only names containing schemacopy or test, or ending in OLD, are dropped.
            stmt = connection.prepareStatement("SELECT schemaname " + " FROM pg_tables"
                    + " WHERE tablename = 'sys_package_version' " + "  AND schemaname not like '%schemacopy%' "
                    + "  AND schemaname not like '%test%' " + "  AND schemaname not like '%OLD'" + " ORDER BY 1");
            rs = stmt.executeQuery();
            while (rs.next()) {
                if (isSchemaLocal(connection, rs.getString("schemaname"))) {
                    locals.add(rs.getString("schemaname"));
                }
            }

        } catch (SQLException e) {
            LOGGER.error(e);
        } finally {
            // This also closes the caller's connection and drops it from the factory's tracked
            // list, so it cannot be reused after this call.
            ConnectionFactory.closeConnection(connection, stmt, rs);
        }
        return locals;
    }

    private static boolean isSchemaLocal(Connection c, String schemaName) {
        if (getSchemaVersion(c, schemaName, "ADG_LOCAL_APPW") != null) {
            return true;
        } else {
            return false;
        }

    }

    private static String getSchemaVersion(Connection c, String schemaName, String packageName) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // This must come before the query so that the unqualified sys_package_version resolves
            // to this schema's table; a failure here returns null and the schema counts as not
            // local.
            ConnectionFactory.setSearchPath(c, schemaName);
            stmt = c.prepareStatement("SELECT version FROM sys_package_version WHERE package_name = ? "
                    + "  AND NOT EXISTS(SELECT 1 FROM sys_package_version                   WHERE package_name = 'CWP_SERVICE')");
            stmt.setString(1, packageName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getString("VERSION");
            } else {
                return null;
            }
        } catch (SQLException e) {
            LOGGER.error(e);
            return null;
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }
    }

}
