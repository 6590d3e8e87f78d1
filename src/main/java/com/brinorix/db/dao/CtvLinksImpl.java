/*
 * Loads one object's links from ctv_links in either direction and attaches each linked object to
 * it through addLinkedObject. For each link, both queries compute a flag that is true when an
 * Objinf row with the fixed inftyp and infsubtyp codes is tied through fusacc to that link's id.
 * The linked objects are built from only the linked id and that flag.
 */
package com.brinorix.db.dao;

import com.brinorix.db.ConnectionFactory;
import com.brinorix.nuggetsfinder.models.CastObjectFx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class CtvLinksImpl implements CtvLinks {
    private static final Logger LOGGER = Logger.getLogger(CtvLinksImpl.class);

    /**
     * Reads the rows where this object is the called side. Each row adds one entry, so an object
     * that calls it through two links is added twice.
     */
    @Override
    public void getCallerObjects(Connection c, CastObjectFx object) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement("SELECT l.caller_id, "
                    + "      EXISTS(SELECT 1 FROM Objinf oi, fusacc fa "
                    + "              WHERE oi.inftyp = 110 AND oi.infsubtyp = 17 "
                    + "                AND oi.idobj = fa.idfus and fa.idacc = l.link_id) link_in_loop " + " FROM "
                    + "ctv_links l " + "WHERE called_id = ?");
            stmt.setInt(1, object.getObjectId());
            rs = stmt.executeQuery();
            while (rs.next()) {
                object.addLinkedObject(new CastObjectFx(rs.getInt("CALLER_ID"), rs.getBoolean("LINK_IN_LOOP")));
            }

        } catch (SQLException e) {
            LOGGER.error(e);
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }

    }

    /**
     * Mirrors getCallerObjects: it matches caller_id and adds the called side. If a failure occurs
     * partway, the entries already added stay on the object.
     */
    @Override
    public void getCalledObjects(Connection c, CastObjectFx object) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement("SELECT l.called_id, "
                    + "      EXISTS(SELECT 1 FROM Objinf oi, fusacc fa "
                    + "              WHERE oi.inftyp = 110 AND oi.infsubtyp = 17 "
                    + "                AND oi.idobj = fa.idfus and fa.idacc = l.link_id) link_in_loop " + " FROM "
                    + "ctv_links l " + "WHERE caller_id = ?");
            stmt.setInt(1, object.getObjectId());
            rs = stmt.executeQuery();
            while (rs.next()) {
                object.addLinkedObject(new CastObjectFx(rs.getInt("CALLED_ID"), rs.getBoolean("LINK_IN_LOOP")));
            }

        } catch (SQLException e) {
            LOGGER.error(e);
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }

    }

}
