/*
 * Looks up a numeric property of one object by joining ObjInf values to ObjDscRef entries whose
 * dsc equals the given property name, and returns the smallest matching value.
 */
package com.brinorix.db.dao;

import com.brinorix.db.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class ObjectPropertiesImpl implements ObjectProperties {

	private static final Logger LOGGER = Logger.getLogger(ObjectPropertiesImpl.class);

	@Override
	public Integer getPropertyForObject(Connection c, Integer objectId, String propertyName) {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			stmt = c.prepareStatement("SELECT oi.InfVal\n" + 
					"  FROM ObjInf oi, ObjDscRef odr\n" + 
					" WHERE oi.IdObj = ?\n" + 
					"   AND oi.InfTyp = odr.InfTyp\n" + 
					"   AND oi.InfSubTyp = odr.InfSubTyp\n" + 
					"   AND odr.dsc = ?\n" + 
					" ORDER BY 1");
			stmt.setInt(1, objectId);
			stmt.setString(2, propertyName);

			rs = stmt.executeQuery();

			// Only the first row is read, which after ORDER BY 1 holds the lowest InfVal.
			if (rs.next()) {
				return rs.getInt("INFVAL");
			}
		} catch (SQLException e) {
			LOGGER.error(e);
		} finally {
			ConnectionFactory.closeConnection(null, stmt, rs);
		}

		// 0 is returned both when no property matches and when the query fails.
		return 0;
	}
}
