/*
 * Collects log4j events in memory as LogEvent records so a caller can later filter them by level
 * or count them. A thread id of -1 accepts events from every thread; any other id keeps only that
 * thread's events.
 */
package com.brinorix.tools.log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class LogAppender extends AppenderSkeleton
{
	private List<LogEvent> events = new ArrayList<LogEvent>();
	private long threadId = -1;

	public LogAppender(final long threadId)
	{
		this.threadId = threadId;
	}
	
	@Override
	public void close()
	{
	}

	@Override
	public boolean requiresLayout()
	{
		return false;
	}

	@Override
	protected void append(final LoggingEvent event)
	{
		// The thread check keeps events raised on other threads out of this list when the appender
		// is attached to a shared logger.
		if (threadId == Thread.currentThread().getId() || threadId == -1)
		{
			events.add
			(
				new LogEvent(event.getLevel(), new Date(event.getTimeStamp()), event.getMessage().toString())
			);
		}
	}
	
	public void addEvent(final LogEvent newValue)
	{
		events.add(newValue);
	}
	
	public void clear()
	{
		this.events.clear();
	}
	
	/**
	 * Returns the events which level is greater or equal to the given level
	 * 
	 * @param level
	 * @return
	 */
	public List<LogEvent> getEvents(final Level level)
	{
		List<LogEvent> list = new ArrayList<>();
		
		for (LogEvent e : events)
		{
			// Uses log4j level ordering, so WARN returns WARN, ERROR and FATAL events.
			if (e.getLevel().isGreaterOrEqual(level))
			{
				list.add(e);
			}
		}
		
		return list;
	}
		
	public int count(final Level level)
	{
		int count = 0;
		
		for (LogEvent e : events)
		{
			// Unlike getEvents, counts only the exact level, so ERROR excludes FATAL.
			if (e.getLevel().equals(level))
			{
				count++;
			}
		}
		
		return count;
	}
	
	@Override
	public String toString()
	{
		return String.format("Errors: %d Warnings: %d Info: %d", count(Level.ERROR), count(Level.WARN), count(Level.INFO));
	}
}
