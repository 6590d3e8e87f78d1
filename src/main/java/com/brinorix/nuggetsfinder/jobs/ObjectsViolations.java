/*
 * Caches each object's metric violations by id for all jobs, and answers counts and lists from the
 * cache under a read-write lock. addViolations loads an object's violations from the database only
 * when no non-empty list is cached for it. The filtered queries keep a metric when its weight
 * reaches the display weight, or when it is critical and critical display is on. reset sets the
 * current cache aside and starts an empty one, and restore brings back the cache set aside.
 */
package com.brinorix.nuggetsfinder.jobs;

import com.brinorix.db.dao.Violations;
import com.brinorix.db.dao.ViolationsImpl;
import com.brinorix.nuggetsfinder.DisplayOptions;
import com.brinorix.nuggetsfinder.models.MetricFx;

import java.sql.Connection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

public class ObjectsViolations {
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Map<Integer, List<MetricFx>> list = new HashMap<>();
	/**
	 * The cache saved by the last reset; a second reset overwrites it, so only one earlier cache
	 * is kept.
	 */
	private Map<Integer, List<MetricFx>> previousList = new HashMap<>();
	private Violations violationDao = new ViolationsImpl();
	private static ObjectsViolations instance = new ObjectsViolations();
	/**
	 * Number of addViolations calls answered from the cache rather than the database.
	 */
	private AtomicLong optimizations = new AtomicLong(0);

	public static ObjectsViolations getInstance() {
		return instance;
	}

	public void reset() {
		lock.writeLock().lock();
		try {
			previousList = list;
			list = new HashMap<>();
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void restore() {
		lock.writeLock().lock();
		try {
			list = previousList;
		} finally {
			lock.writeLock().unlock();
		}
	}

	public boolean hasAnyViolations(Integer objectId) {
		lock.readLock().lock();
		try {
			// An object cached with an empty list counts as having no violations.
			return (list.containsKey(objectId) && list.get(objectId).size() > 0);
		} finally {
			lock.readLock().unlock();
		}
	}

	public boolean hasViolations(Integer objectId) {
		lock.readLock().lock();
		try {
			return (list.containsKey(objectId)
					&& list.get(objectId).stream()
							.filter(m -> m.getWeight() >= DisplayOptions.getInstance().getWeight()
									|| (m.isCritical() && DisplayOptions.getInstance().getCritical()))
							.count() > 0);
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Sums the counts of all cached metrics with no filter; the object must already have been
	 * loaded by addViolations.
	 */
	public int getFullViolationCount(Integer objectId) {
		lock.readLock().lock();
		try {
			return list.get(objectId).stream().mapToInt(m -> m.getCount()).sum();
		} finally {
			lock.readLock().unlock();
		}
	}

	/**
	 * Example: display weight 5 with critical display on. Metrics (weight 7, count 2), (weight 3,
	 * critical, count 1) and (weight 3, count 4) sum to 3.
	 */
	public int getViolationCount(Integer objectId) {
		lock.readLock().lock();
		try {
			return list.get(objectId).stream()
					.filter(m -> m.getWeight() >= DisplayOptions.getInstance().getWeight()
							|| (m.isCritical() && DisplayOptions.getInstance().getCritical()))
					.mapToInt(m -> m.getCount()).sum();
		} finally {
			lock.readLock().unlock();
		}
	}

	public void addViolations(Connection connection, Integer objectId, Integer healthFactorId) {
		// Only a non-empty cached list ends the call early; an object cached with an empty list is
		// queried from the database again on each call.
		if (hasAnyViolations(objectId)) {
			optimizations.incrementAndGet();
			return;
		}
		lock.writeLock().lock();
		try {
			// The query also receives the metrics excluded in RunOptions.
			list.put(objectId, violationDao.getViolations(connection, objectId, 
					healthFactorId, RunOptions.getInstance().getExcludedMetrics()));
		} finally {
			lock.writeLock().unlock();
		}
	}

	public List<MetricFx> getViolations(Integer objectId) {
		lock.readLock().lock();
		try {
			return list.get(objectId)
					.stream().filter(m -> m.getWeight() >= DisplayOptions.getInstance().getWeight()
							|| (m.isCritical() && DisplayOptions.getInstance().getCritical()))
					.collect(Collectors.toList());
		} finally {
			lock.readLock().unlock();
		}
	}

	public List<MetricFx> getAllViolations(Integer objectId) {
		lock.readLock().lock();
		try {
			// Returns the cached list itself with no filter, or null when the id has not been
			// cached.
			return list.get(objectId);
		} finally {
			lock.readLock().unlock();
		}
	}

	public int getMaxWeight() {
		// Highest weight over all cached metrics, or 0 when the cache is empty or every list is
		// empty.
		int weight = 0;
		lock.readLock().lock();
		try {
			for (Map.Entry<Integer, List<MetricFx>> entry : list.entrySet()) {
				Optional<MetricFx> metric = entry.getValue().stream().max(Comparator.comparing(MetricFx::getWeight));
				if (metric.isPresent()) {
					weight = Math.max(weight, metric.get().getWeight());
				}
			}
			return weight;
		} finally {
			lock.readLock().unlock();
		}
	}

	public long getOptimizationCount() {
		return optimizations.get();
	}
}
