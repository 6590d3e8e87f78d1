package com.brinorix.tools.tasks;

import java.util.concurrent.TimeUnit;

public class Engine
{
	/**
	 * The single shared instance owns one monitor thread at a time. A Java Thread cannot be started
	 * again once it has ended, so start after stop makes a new monitor and thread.
	 */
	private static final Engine engine = new Engine();
	
	public static Engine getInstance()
	{
		return engine;
	}
	
	private JobListsMonitoring jobListsMonitoring = new JobListsMonitoring();
	private Thread monitorThread = new Thread(jobListsMonitoring);
	
	private Engine()
	{
		
	}
	
	public void start()
	{
		if (!monitorThread.isAlive())
		{
			if (monitorThread.getState() == Thread.State.TERMINATED)
			{
				jobListsMonitoring = new JobListsMonitoring();
				monitorThread = new Thread(jobListsMonitoring);
			}
			monitorThread.start();
		}
	}
	
	/**
	 * Waits up to about five seconds for the monitor to end, then interrupts it. The interrupt
	 * cuts short the monitor's own wait for running jobs.
	 */
	public void stop()
	{
		jobListsMonitoring.stopMonitoring();
		
		try
		{
			for (int i = 0; i < 5; i++)
			{
				if (monitorThread.isAlive())
				{
					TimeUnit.SECONDS.sleep(1);
				}
			}
			
			if (monitorThread.isAlive())
			{
				monitorThread.interrupt();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
	}

	public void registerList(final JobList newList)
	{
		jobListsMonitoring.registerList(newList);
	}
	
	public void unregisterList(final JobList list)
	{
		jobListsMonitoring.unregisterList(list);
	}
}
