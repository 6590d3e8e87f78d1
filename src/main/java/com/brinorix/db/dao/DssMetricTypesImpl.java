/*
 * Reads metric names from dss_metric_types, either alone or joined with dss_metric_results,
 * without closing the caller's connection. Errors are logged and give null or the list gathered so
 * far.
 */
package com.brinorix.db.dao;

import com.brinorix.db.ConnectionFactory;
import com.brinorix.nuggetsfinder.models.MetricFx;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class DssMetricTypesImpl implements DssMetricTypes {
    private static final Logger LOGGER = Logger.getLogger(DssMetricTypesImpl.class);

    /**
     * Returns null when the id has no row and also when the query fails.
     */
    @Override
    public String getMetricName(Connection c, int metricId) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement("select metric_name from dss_metric_types\n" + " where metric_id = ?");
            stmt.setInt(1, metricId);
            rs = stmt.executeQuery();
            if (!rs.next()) {
                return null;
            } else {
                return rs.getString("METRIC_NAME");
            }

        } catch (SQLException e) {
            LOGGER.error(e);
            return null;
        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);

        }

    }

    /**
     * Lists only metrics of metric_type 2 that have at least one result row, sorted by name.
     * DISTINCT collapses the many result rows of one metric into a single pair, so a metric with
     * 500 results appears once.
     */
    @Override
    public List<MetricFx> getMetricNames(Connection c) {
        List<MetricFx> list = new ArrayList<>();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = c.prepareStatement(
                    "select distinct mr.metric_id, mt.metric_name\n" + "  from dss_metric_results mr, dss_metric_types mt\n"
                            + " where mr.metric_id = mt.metric_id\n" + "   and mt.metric_type = 2\n" + " order by 2");

            rs = stmt.executeQuery();
            while (rs.next()) {
                list.add(new MetricFx(rs.getInt("METRIC_ID"), rs.getString("METRIC_NAME")));
            }

        } catch (SQLException e) {
            LOGGER.error(e);

        } finally {
            ConnectionFactory.closeConnection(null, stmt, rs);
        }
        return list;
    }

}
