/*
 * Runs a monitor loop that polls every registered JobList about once a second and hands jobs to a
 * fixed pool of five threads. Each pass makes ten rounds; a round takes the next job from each
 * list, sorts them by submission time and submits only the oldest after marking it posted.
 * Registration, removal and polling share one lock, so lists can change from other threads while
 * the loop runs. stopMonitoring ends the loop, after which the pool gets up to fifteen seconds to
 * finish before remaining tasks are cancelled.
 */
package com.brinorix.tools.tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

public class JobListsMonitoring implements Runnable
{
	protected static final Logger LOGGER = Logger.getLogger(JobListsMonitoring.class);
	
	/**
	 * Volatile so that a flag set by stopMonitoring on another thread is seen by the loop.
	 */
	private volatile boolean continueMonitoring = true;
	private ReentrantLock lock = new ReentrantLock();
	private List<JobList> lists = new ArrayList<JobList>();
	
	private static final int MAX_THREADS = 5;
	private static final int SHUTDOWN_WAIT_TIME = 15;
	
	public JobListsMonitoring()
	{
		
	}
	
	public void stopMonitoring()
	{
		this.continueMonitoring = false;
	}
	
	public void registerList(final JobList newList)
	{
		lock.lock();
		
		try
		{
			// Duplicates are ignored, so registering the same list twice polls it only once per
			// round.
			if (!lists.contains(newList))
			{
				lists.add(newList);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * Remove a Job List from the "supervision" of the Job Lists monitoring
	 *
	 * @param list
	 * 		The Job List to remove from the monitored lists
	 */
	public void unregisterList(final JobList list)
	{
		lock.lock();
		
		try
		{
			lists.remove(list);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	@Override
	public void run()
	{
		LOGGER.info("Starting Job List monitoring...");
		
		List<Job> potentialJobs = new ArrayList<>();
		Job newJob = null;
		Job job;
		ExecutorService executor = null;
		
		try
		{
			executor = Executors.newFixedThreadPool(MAX_THREADS);
			
			while(continueMonitoring)
			{
				// Wait one second before processing the jobs
				TimeUnit.SECONDS.sleep(1);
				
				lock.lock();
				
				try
				{
					for (int i = 0; i < 10; i++)
					{
						potentialJobs.clear();
						
						for (JobList list : lists)
						{
							// Get next Job from the Job List
							job = list.getNextJob();
							
							if (job != null)
							{
								potentialJobs.add(job);
							}
						}
						
						if (potentialJobs.size() > 0)
						{
							// Processes the oldest job
							Collections.sort(potentialJobs);
							newJob = potentialJobs.get(0);
							
							newJob.changeState(JobState.jsPosted);
							executor.submit(newJob.getRunnable());
						}
					}
				}
				finally
				{
					lock.unlock();
				}
			}
			
			LOGGER.info("Stopping Job List monitoring...");
			
			// Nice way to shutdown the thread / pool
			executor.shutdown();
			executor.awaitTermination(SHUTDOWN_WAIT_TIME, TimeUnit.SECONDS);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Also reached after an interrupt, when awaitTermination was skipped.
			if (!executor.isTerminated())
			{
				LOGGER.warn("Job List monitoring - Cancelling non-finished tasks");
			}
			
			executor.shutdownNow();
			LOGGER.info("Job List monitoring shut down");
		}
	}
}
