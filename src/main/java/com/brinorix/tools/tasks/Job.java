package com.brinorix.tools.tasks;

import com.brinorix.tools.log.LogAppender;

import java.util.Date;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Jobs sort by submission time, so older jobs come first.
 */
public abstract class Job implements Comparable<Job>
{
	protected static final Logger LOGGER = Logger.getLogger(Job.class);
	
	private Date submitted;
	private JobState jobState = JobState.jsPending;
	/**
	 * Used as the appender threshold in startLogging, so events below DEBUG are not collected.
	 */
	private Level level = Level.DEBUG; 
	private LogAppender log;
	
	public Job()
	{
		this.submitted = new Date();
	}
	
	protected void changeState(final JobState newState)
	{
		synchronized(this)
		{
			this.jobState = newState;
		}
	}
	
	public abstract void execute();
	
	/**
	 * Return the runnable that will be started by the Job List Executor.
	 * 
	 * This step does not create a thread. The runnable object is available to be executed by a thread when the Job List
	 * Executor is started by the consumer of the JobList instance.
	 * 
	 * Example :
	 * 		ExecutorService executor = Executors.newFixedThreadPool(5);
	 * 			...
	 * 		executor.submit(newJob.getRunnable());
	 * 
	 * When the Job List Executor submits the previous Runnable to be processed, the job state is changed to jsPosted.
	 * 
	 * @return
	 * 		The Runnable that will be started by the Job List Executor
	 */
	protected Runnable getRunnable()
	{
		Runnable runnable = () ->
		{
			try
			{
				// Bound to the pool thread's id, so events logged by other threads are not
				// recorded for this job.
				this.log = new LogAppender(Thread.currentThread().getId());
					
				this.startLogging(this.log);
				this.execute();
			}
			catch (Exception e)
			{
				LOGGER.error(e);
				e.printStackTrace();
			}
			finally
			{
				// Runs whether execute returned or threw. Exceptions are logged here and not
				// rethrown.
				changeState(JobState.jsCompleted);
				this.stopLogging(this.log);
			}
		};
		
		return runnable;
	}
	
	public JobState getJobState()
	{
		return jobState;
	}

	@Override
	public int compareTo(final Job o)
	{
		return this.submitted.compareTo(o.submitted);
	}
	
	protected void startLogging(LogAppender log)
	{
		log.clear();
		Logger.getRootLogger().addAppender(log);
		log.setThreshold(this.level);
	}
	
	/**
	 * Must get the same appender instance passed to startLogging, or the root logger keeps feeding
	 * it.
	 */
	protected void stopLogging(LogAppender log)
	{
		Logger.getRootLogger().removeAppender(log);
	}
}
