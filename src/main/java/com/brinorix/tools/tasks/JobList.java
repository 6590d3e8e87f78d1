/*
 * Job source polled by the monitor; null means no job ready.
 */
package com.brinorix.tools.tasks;

public interface JobList
{
	Job getNextJob();
}
