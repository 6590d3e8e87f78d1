/*
 * Reads metric violations for an object from the dss metric tables and scores each metric by
 * multiplying the aggregate weights of two tree levels under a health factor. getViolations
 * returns one MetricFx per distinct metric for one object. getMaxWeight returns the largest such
 * score across all results for the health factor. Both skip metrics of type 3 and names containing
 * Complexity or Depth of Code, and both log SQL errors instead of throwing.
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
import java.util.Set;

import org.apache.log4j.Logger;

public class ViolationsImpl implements Violations {

	private static final Logger LOGGER = Logger.getLogger(ViolationsImpl.class);

	@Override
	public List<MetricFx> getViolations(Connection c, int objectId, int healthFactorId,
			Set<Integer> excludedMetrics) {
		
		List<MetricFx> list = new ArrayList<MetricFx>();
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// mtt is matched on the result's metric_id minus 1, and mtt2 is mtt's parent, whose
			// own parent must be the health factor; weight is the product of their aggregate
			// weights, so 3 and 4 give 12. Rows come highest weight first, then by metric_critical
			// descending, then by name.
			stmt = c.prepareStatement("SELECT mt.metric_id, mt.metric_name, mtt.aggregate_weight * mtt2.aggregate_weight weight, mtt.metric_critical, count(*) cnt\n" + 
					"  FROM dss_metric_results mr, dss_metric_types mt, dss_metric_type_trees mtt, dss_metric_type_trees mtt2\n" + 
					" WHERE mr.object_id = ?\n" + 
					"   AND mr.metric_id = mt.metric_id\n" + 
					"   AND mt.metric_type <> 3\n" + 
					"   AND mr.metric_id - 1 = mtt.metric_id\n" + 
					"   AND metric_name not like '%Complexity%'\n" + 
					"   AND metric_name not like '%Depth of Code%'\n" + 
					"   AND mtt.metric_parent_id = mtt2.metric_id\n" + 
					"   AND mtt2.metric_parent_id = ?\n" + 
					" GROUP BY mt.metric_id, mt.metric_name, weight, mtt.metric_critical\n" + 
					" ORDER BY weight desc, metric_critical desc, metric_name");
			stmt.setInt(1, objectId);
			stmt.setInt(2, healthFactorId);
			rs = stmt.executeQuery();

			while (rs.next()) {

				int metricId = rs.getInt("METRIC_ID");

				// A metric can appear on several rows with different weights; because rows are
				// sorted by weight descending, the first and heaviest row is kept and later ones
				// are skipped, and excluded ids are skipped entirely.
				if (!excludedMetrics.contains(metricId)
						&& list.stream().filter(m -> m.getId().intValue() == metricId).count() == 0) {
					list.add(new MetricFx(rs.getInt("METRIC_ID"), rs.getString("METRIC_NAME"), rs.getInt("WEIGHT"),
							rs.getInt("METRIC_CRITICAL") == 1, rs.getInt("CNT")));
				}
			}
		} catch (SQLException e) {
			// On error the metrics read so far are still returned.
			LOGGER.error(e);
		} finally {
			ConnectionFactory.closeConnection(null, stmt, rs);
		}

		return list;
	}

	@Override
	public int getMaxWeight(Connection c, int healthFactorId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// Uses the same joins and filters as getViolations, but without the object filter, so
			// it covers every object's results.
			stmt = c.prepareStatement("SELECT max(mtt.aggregate_weight * mtt2.aggregate_weight) max_weight\n" + 
					"  FROM dss_metric_results mr, dss_metric_types mt, dss_metric_type_trees mtt, dss_metric_type_trees mtt2\n" + 
					" WHERE mr.metric_id = mt.metric_id\n" + 
					"   AND mt.metric_type <> 3\n" + 
					"   AND mr.metric_id - 1 = mtt.metric_id\n" + 
					"   AND metric_name not like '%Complexity%'\n" + 
					"   AND metric_name not like '%Depth of Code%'\n" + 
					"   AND mtt.metric_parent_id = mtt2.metric_id\n" + 
					"   AND mtt2.metric_parent_id = ?");
			stmt.setInt(1, healthFactorId);
			rs = stmt.executeQuery();

			if (rs.next()) {
				// max over no matching rows still yields one row holding NULL, which getInt reads
				// as 0.
				return rs.getInt("MAX_WEIGHT");
			}
		} catch (SQLException e) {
			LOGGER.error(e);
		} finally {
			ConnectionFactory.closeConnection(null, stmt, rs);
		}

		return 0;
	}
}
