/*
 * Holds the run settings shared through the static instance: a depth, a health factor, a flag for
 * looking for callers and a set of excluded metric ids. load copies them in from GlobalProperties
 * and save writes them back under the same "run.option.*" keys, so they persist between runs. The
 * three scalar settings sit in atomics, while the excluded set is guarded by a read-write lock so
 * many readers can check exclusions at once and additions or clears get exclusive access.
 */
package com.brinorix.nuggetsfinder.jobs;

import com.brinorix.util.GlobalProperties;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class RunOptions {
    private static final Logger LOGGER    = Logger.getLogger(RunOptions.class);
    /**
     * Created when the class loads, so getInstance never returns null; load and save work only on
     * this instance, not on others made with the public constructor.
     */
    private static RunOptions          instance  = new RunOptions();

    public static RunOptions getInstance() {
        return instance;
    }

    private AtomicInteger depth;
    private AtomicInteger healthFactor;
    private AtomicBoolean lookForCallers;
    private Set<Integer> excludedMetrics;
    /**
     * Guards only excludedMetrics; the atomic fields need no lock.
     */
    private ReadWriteLock lock;

    public RunOptions() {
        depth = new AtomicInteger();
        healthFactor = new AtomicInteger();
        lookForCallers = new AtomicBoolean();
        excludedMetrics = new HashSet<>();
        lock = new ReentrantReadWriteLock();
    }

    /**
     * Missing keys fall back to the given defaults, and lookForCallers is true only when its
     * stored integer equals 1. Excluded ids are added to what the set already holds, with no clear
     * first, so loading twice merges both lists. An IOException or InterruptedException is logged
     * and skips the remaining steps.
     */
    public static void load() {
        try {
            RunOptions.getInstance().setDepth(GlobalProperties.getInstance().getPropertyValueAsInteger("run.option.depth", 8));
            RunOptions.getInstance().setHealthFactor(GlobalProperties.getInstance().getPropertyValueAsInteger("run.option.healthFactor", 60017));
            RunOptions.getInstance().setLookForCallers(GlobalProperties.getInstance().getPropertyValueAsInteger("run.option.lookForCallers", 1) == 1);
            String strMetrics = GlobalProperties.getInstance().getPropertyValue("run.option.excludedMetrics");
            if (strMetrics != null && !strMetrics.isEmpty()) {
                // Semicolon-separated ids, e.g. "3;12" adds 3 and 12; a null or empty value leaves
                // the set unchanged.
                for (String metric : strMetrics.split(";")) RunOptions.getInstance().addExcludedMetrics(Integer.parseInt(metric));
            }
        } catch (InterruptedException | IOException e) {
            LOGGER.error(e);
        }
    }

    public static void save() {
        try {
            GlobalProperties.getInstance().setPropertyValue("run.option.depth", RunOptions.getInstance().getDepth().toString());
            GlobalProperties.getInstance().setPropertyValue("run.option.healthFactor", RunOptions.getInstance().getHealthFactor().toString());
            GlobalProperties.getInstance().setPropertyValue("run.option.lookForCallers", RunOptions.getInstance().getLookForCallers() ? "1" : "0");
            // Joins a copy of the set with semicolons, e.g. {3, 12} becomes "3;12" in HashSet
            // order; an empty set writes an empty string, which load reads as no exclusions.
            GlobalProperties.getInstance().setPropertyValue("run.option.excludedMetrics", RunOptions.getInstance().getExcludedMetrics().stream().map(i -> i.toString()).collect(Collectors.joining(";")));
        } catch (InterruptedException | IOException e) {
            LOGGER.error(e);
        }
    }

    public Integer getDepth() {
        return depth.get();
    }

    public void setDepth(Integer depth) {
        this.depth.set(depth);
    }

    public Integer getHealthFactor() {
        return healthFactor.get();
    }

    public void setHealthFactor(Integer healthFactor) {
        this.healthFactor.set(healthFactor);
    }

    public Boolean getLookForCallers() {
        return lookForCallers.get();
    }

    public void setLookForCallers(Boolean lookForCallers) {
        this.lookForCallers.set(lookForCallers);
    }

    /**
     * Returns a copy taken under the read lock, so callers can iterate it while other threads add
     * or clear.
     */
    public Set<Integer> getExcludedMetrics() {
        lock.readLock().lock();
        try {
            return new HashSet<>(excludedMetrics);
        } finally {
            lock.readLock().unlock();
        }
    }

    public Boolean isMetricExcluded(Integer metricId) {
        lock.readLock().lock();
        try {
            return excludedMetrics.contains(metricId);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void clearExcludedMetrics() {
        lock.writeLock().lock();
        try {
            excludedMetrics.clear();
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void addExcludedMetrics(Integer metricId) {
        lock.writeLock().lock();
        try {
            excludedMetrics.add(metricId);
        } finally {
            lock.writeLock().unlock();
        }
    }

    public void addAllExcludedMetrics(Set<Integer> metricList) {
        lock.writeLock().lock();
        try {
            excludedMetrics.addAll(metricList);
        } finally {
            lock.writeLock().unlock();
        }
    }
}
