/*
 * Holds the jobs of one run, hands out pending jobs one at a time, and gathers chains and trees
 * from jobs that found results. Jobs are never removed, so completion and counts are judged from
 * the states of all jobs ever added.
 */
package com.brinorix.nuggetsfinder.jobs;

import com.brinorix.nuggetsfinder.models.ObjectChainFx;
import com.brinorix.tools.tasks.JobList;
import com.brinorix.tools.tasks.JobState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class NuggetsJobList implements JobList {
	protected static final Logger LOGGER = Logger.getLogger(NuggetsJobList.class);

	private List<NuggetsJob> jobs = new ArrayList<>();

	@Override
	public NuggetsJob getNextJob() {
		// sorted() uses the jobs' natural ordering, so the job returned is the least pending one
		// in that order, not the first one added.
		Optional<NuggetsJob> nextJob = jobs.stream().filter(job -> job.getJobState() == JobState.jsPending).sorted()
				.findFirst();
		return (nextJob.isPresent()) ? nextJob.get() : null;
	}

	public void addJob(NuggetsJob newJob) {
		jobs.add(newJob);
	}

	public void addAllJob(Collection<NuggetsJob> newJobs) {
		// Duplicates are judged by object id: a new job whose id is already listed is counted and
		// dropped. removeIf changes the caller's collection, and ids repeated within newJobs are
		// all kept.
		List<Integer> existingJobs = jobs.stream().map(NuggetsJob::getObjectId).collect(Collectors.toList());
		long count = newJobs.stream().filter(j -> existingJobs.contains(j.getObjectId())).count();
		if (count > 0) {
			LOGGER.info(String.format("%d entry point(s) were already defined", count));
		}

		newJobs.removeIf(j -> existingJobs.contains(j.getObjectId()));
		jobs.addAll(newJobs);
	}

	public boolean isCompleted() {
		// Complete when no job is pending, posted or processing; an empty list counts as complete.
		if (this.jobs
				.stream().filter(job -> EnumSet.of(JobState.jsPending, JobState.jsPosted, JobState.jsProcessing)
						.contains(job.getJobState()))
				.count() == 0) {
			return true;
		}
		return false;
	}

	public long countJobsByState(JobState state) {
		return this.jobs.stream().filter(job -> job.getJobState() == state).count();
	}

	public int getCount() {
		return this.jobs.size();
	}

	public List<ObjectChainFx> getChains() {
		List<ObjectChainFx> objectChainList = new ArrayList<>();
		// Collects the chains of every job that has results, in the order the jobs were added.
		jobs.stream().filter(j -> j.hasResults()).forEach(j -> objectChainList.addAll(j.getObjectChains()));
		return objectChainList;
	}

	public List<ObjectTree> getTrees() {
		return jobs.stream().filter(j -> j.hasResults()).map(j -> new ObjectTree(j.getBaseObject()))
				.collect(Collectors.toList());
	}
}
