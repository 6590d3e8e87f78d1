/*
 * Holds one captured log entry, its level, timestamp and message, set once in the constructor and
 * exposed only through getters.
 */
package com.brinorix.tools.log;

import java.util.Date;

import org.apache.log4j.Level;

public class LogEvent
{
	private Level level;
	private Date logDate;
	private String logMessage;

	public LogEvent(final Level level, final Date logDate, final String logMessage)
	{
		this.level = level;
		this.logDate = logDate;
		this.logMessage = logMessage;
	}

	public Level getLevel()
	{
		return level;
	}

	public Date getLogDate()
	{
		return logDate;
	}

	public String getLogMessage()
	{
		return logMessage;
	}
}
