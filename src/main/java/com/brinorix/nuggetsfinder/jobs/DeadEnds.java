/*
 * Keeps a process-wide set of object ids whose branches held nothing worth keeping, so searches
 * can skip them. Lookups take the read lock and additions take the write lock. Each lookup that
 * finds its id adds one to a counter of skipped searches.
 */
package com.brinorix.nuggetsfinder.jobs;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DeadEnds {
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private Set<Integer> list = new HashSet<>();
	private AtomicLong optimizationCount = new AtomicLong(0);
	private static DeadEnds deadEnds = new DeadEnds();

	public static DeadEnds getInstance() {
		return deadEnds;
	}

	public void reset() {
		list.clear();
	}

	public long getOptimizationCount() {
		return optimizationCount.get();
	}

	
	public boolean isDeadEnd(int id) {
		lock.readLock().lock();
		try {
			// A miss adds zero, so the counter counts only hits; both contains checks run under
			// the same read lock, so a writer cannot change the answer between them.
			optimizationCount.addAndGet(list.contains(id) ? 1 : 0);
			return list.contains(id);
		} finally {
			lock.readLock().unlock();
		}
	}

	public void addDeadEnd(int id) {
		lock.writeLock().lock();
		try {
			list.add(id);
		} finally {
			lock.writeLock().unlock();
		}
	}
}
