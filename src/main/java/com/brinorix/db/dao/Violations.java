package com.brinorix.db.dao;

import com.brinorix.nuggetsfinder.models.MetricFx;

import java.sql.Connection;
import java.util.List;
import java.util.Set;

/**
 * Read access to violations, scoped by a health factor id that each caller passes in along with
 * its own connection.
 */
public interface Violations {

	/**
	 * Returns a list of violations for a certain object.
	 * 
	 * @param c
	 * @param objectId
	 * @param healthFactorId
	 * @param excludedMetrics
	 * @return
	 */
	List<MetricFx> getViolations(Connection c, int objectId, int healthFactorId, Set<Integer> excludedMetrics);

	/**
	 * Returns the maximum possible weight for a certain health factor.
	 * 
	 * @param c
	 * @param healthFactorId
	 * @return
	 */
	int getMaxWeight(Connection c, int healthFactorId);
}
