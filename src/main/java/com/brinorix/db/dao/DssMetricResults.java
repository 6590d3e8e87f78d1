/*
 * Declares the lookup of which objects have results for a given metric.
 */
package com.brinorix.db.dao;

import java.sql.Connection;
import java.util.List;

public interface DssMetricResults {
    List<Integer> getObjectsViolatingMetric(Connection c, int metricId);
}
