/*
 * Declares metric name lookups: a single name by metric id, and a list of metrics paired with
 * their names.
 */
package com.brinorix.db.dao;

import com.brinorix.nuggetsfinder.models.MetricFx;

import java.sql.Connection;
import java.util.List;

public interface DssMetricTypes {
    String           getMetricName(Connection c, int metricId);

    List<MetricFx> getMetricNames(Connection c);

}
