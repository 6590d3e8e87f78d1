package com.brinorix.tools.tasks;

/**
 * A job starts as jsPending. The monitor sets jsPosted on submit, and the runnable sets
 * jsCompleted when it ends.
 */
public enum JobState
{
	jsPending,
	jsPosted,
	jsProcessing,
	jsCompleted,
}
