/*
 * Lists the ids of objects that have at least one row in dss_metric_results for a metric, using
 * the caller's connection and leaving it open.
 */
package com.brinorix.db.dao;

import com.brinorix.db.ConnectionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DssMetricResultsImpl implements DssMetricResults {
    private static final Logger LOGGER = Logger.getLogger(DssMetricResultsImpl.class);

    @Override
    public List<Integer> getObjectsViolatingMetric(Connection c, int metricId) {
        List<Integer> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // DISTINCT keeps an object once even when it has several result rows for the metric;
            // on an SQLException the ids read so far are returned.
            stmt = c.prepareStatement("SELECT DISTINCT object_id FROM dss_metric_results WHERE metric_id = ?");
            stmt.setInt(1, metricId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                list.add(rs.getInt("OBJECT_ID"));
            }

        } catch (SQLException e) {
            LOGGER.error(e);
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }
        return list;

    }
}
