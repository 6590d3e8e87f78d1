/*
 * Reads rows of the cdt_objects table through a connection that the caller opened and keeps open:
 * lookups by full name or id, lists filtered by type or by a name pattern, and the distinct type
 * names. Each method closes only its own statement and result set. On an SQLException it logs the
 * error and then returns null, an unchanged object or the rows gathered so far, rather than
 * throwing.
 */
package com.brinorix.db.dao;

import com.brinorix.db.ConnectionFactory;
import com.brinorix.nuggetsfinder.models.CastObjectFx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class CdtObjectsImpl implements CdtObjects {
    private static final Logger LOGGER = Logger.getLogger(CdtObjectsImpl.class);

    /**
     * Matches object_fullname exactly; if several rows share the name, the first one the database
     * returns wins. It returns null both when no row matches and when the query fails, so callers
     * cannot tell the two apart.
     */
    @Override
    public Integer getObjectId(Connection c, String objectFullName) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement("SELECT object_id " + "FROM cdt_objects " + "WHERE object_fullname = ?");
            stmt.setString(1, objectFullName);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                 return null;
            }
            // getInt gives 0 for a SQL NULL object_id, so a matching row with a null id yields 0
            // rather than null.
            return rs.getInt("OBJECT_ID");
        } catch (SQLException e) {
            LOGGER.error(e);
            return null;
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }
    }

    /**
     * Uses the object id already set on castObject as the key and overwrites name, full name, type
     * and language from the row; when no row matches, the object is left as it was.
     */
    @Override
    public void fillObjectDetail(Connection c, CastObjectFx castObject) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement("SELECT object_name, object_fullname," + " object_type_str, object_language_name "
                    + "FROM cdt_objects " + "WHERE object_id = ?");
            stmt.setInt(1, castObject.getObjectId());
            rs = stmt.executeQuery();
            if (rs.next()) {
                castObject.setObjectName(rs.getString("OBJECT_NAME"));
                castObject.setObjectFullName(rs.getString("OBJECT_FULLNAME"));
                castObject.setObjectType(rs.getString("OBJECT_TYPE_STR"));
                castObject.setObjectLanguage(rs.getString("OBJECT_LANGUAGE_NAME"));
            }

        } catch (SQLException e) {
            LOGGER.error(e);
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }
    }

    /**
     * Matches object_type_str exactly; the type column is not read back, so the argument itself is
     * stored in each built object. Every object is built with the last flag false.
     */
    @Override
    public List<CastObjectFx> getObjectsByType(Connection c, String objectType) {
        List<CastObjectFx> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement("SELECT object_id, object_name, object_fullname, object_language_name "
                    + "FROM cdt_objects " + "WHERE object_type_str = ?");
            stmt.setString(1, objectType);
            rs = stmt.executeQuery();
            while (rs.next()) {
                list.add(new CastObjectFx(rs.getInt("OBJECT_ID"), rs.getString("OBJECT_NAME"),
                        rs.getString("OBJECT_FULLNAME"), objectType, rs.getString("OBJECT_LANGUAGE_NAME"), false));
            }

        } catch (SQLException e) {
            LOGGER.error(e);
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }
        return list;
    }

    /**
     * Binds shortName as a LIKE pattern, so % and _ in it act as wildcards: for example, 'get%'
     * matches getName and getter, while a name with no wildcard gives an exact, case-sensitive
     * match.
     */
    @Override
    public List<CastObjectFx> getObjectsByName(Connection c, String shortName) {
        List<CastObjectFx> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement(
                    "SELECT object_id, object_name, object_fullname, object_type_str, object_language_name "
                            + "FROM cdt_objects " + "WHERE object_name LIKE ?");
            stmt.setString(1, shortName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                list.add(new CastObjectFx(rs.getInt("OBJECT_ID"), rs.getString("OBJECT_NAME"),
                        rs.getString("OBJECT_FULLNAME"), rs.getString("OBJECT_TYPE_STR"),
                        rs.getString("OBJECT_LANGUAGE_NAME"), false));
            }

        } catch (SQLException e) {
            LOGGER.error(e);
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }
        return list;
    }

    /**
     * Uses the same pattern match as getObjectsByName but against object_fullname, so a caller who
     * wants every object under a prefix passes that prefix followed by %.
     */
    @Override
    public List<CastObjectFx> getObjectsByFullName(Connection c, String fullName) {
        List<CastObjectFx> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement(
                    "SELECT object_id, object_name, object_fullname, object_type_str, object_language_name "
                            + "FROM cdt_objects " + "WHERE object_fullname LIKE ?");
            stmt.setString(1, fullName);
            rs = stmt.executeQuery();
            while (rs.next()) {
                list.add(new CastObjectFx(rs.getInt("OBJECT_ID"), rs.getString("OBJECT_NAME"),
                        rs.getString("OBJECT_FULLNAME"), rs.getString("OBJECT_TYPE_STR"),
                        rs.getString("OBJECT_LANGUAGE_NAME"), false));
            }

        } catch (SQLException e) {
            LOGGER.error(e);
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }
        return list;
    }

    /**
     * Returns each type name once, sorted by the database's text ordering; an empty table or a
     * failed query yields an empty list.
     */
    @Override
    public List<String> getObjectTypes(Connection c) {
        List<String> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement("select distinct object_type_str from cdt_objects order by 1");
            rs = stmt.executeQuery();
            while (rs.next()) {
                list.add(rs.getString("OBJECT_TYPE_STR"));
            }

        } catch (SQLException e) {
            LOGGER.error(e);
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }
        return list;
    }

}
