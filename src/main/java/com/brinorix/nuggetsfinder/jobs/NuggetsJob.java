/*
 * Searches from one base object along caller or called links read from the database, down to a
 * depth limit, and keeps only branches that hold violations or loops. execute opens a connection
 * and, for a job built from a full name, looks up the id. It then loads the base object's details
 * and runs recursiveSearch, which prunes the link tree in place. fillObjectChainList expands the
 * remaining tree into chains, one per path from the base to a leaf. Depth, health factor and link
 * direction are read from RunOptions when the job is created. The job shares violations through
 * ObjectsViolations and dead-end ids through DeadEnds, and uses objectIds to stop cycles within
 * itself.
 */
package com.brinorix.nuggetsfinder.jobs;

import com.brinorix.db.ConnectionFactory;
import com.brinorix.db.dao.CdtObjects;
import com.brinorix.db.dao.CdtObjectsImpl;
import com.brinorix.db.dao.CtvLinks;
import com.brinorix.db.dao.CtvLinksImpl;
import com.brinorix.db.dao.ObjectProperties;
import com.brinorix.db.dao.ObjectPropertiesImpl;
import com.brinorix.nuggetsfinder.models.CastObjectFx;
import com.brinorix.nuggetsfinder.models.ObjectChainFx;
import com.brinorix.tools.tasks.Job;
import com.brinorix.tools.tasks.JobState;
import com.brinorix.util.GlobalProperties;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NuggetsJob extends Job {

	private static String COMPLEXITY = "Integration Complexity";

	/**
	 * Null only for a job built from a full name, until execute looks the id up.
	 */
	private Integer objectId = null;
	private String objectFullName = null;
	private int maxDepth = RunOptions.getInstance().getDepth();
	private int healthFactorId = RunOptions.getInstance().getHealthFactor();
	private boolean lookForCallers = RunOptions.getInstance().getLookForCallers();
	private Connection connection;
	private CtvLinks ctvLinks;
	private CdtObjects cdtObjects;
	private ObjectProperties objectProperties;
	private CastObjectFx baseObject;
	private List<ObjectChainFx> objectChainList = new ArrayList<>();
	/**
	 * Ids reached so far in this job, starting with the base object; a linked object whose id is
	 * already here is cut off as circular.
	 */
	private Set<Integer> objectIds = new HashSet<>();
	/**
	 * Objects whose branch was cut short, by maxDepth or by a link already visited in this job, and
	 * the objects above them. None of them is recorded as a dead end: another job may reach more.
	 */
	private Set<Integer> unexploredIds = new HashSet<>();

	public NuggetsJob(CastObjectFx baseObject) {
		this(baseObject.getObjectId());
		// The given object becomes the root, so the pruned tree is built on the caller's own
		// object.
		this.baseObject = baseObject;
	}

	public NuggetsJob(int objectId) {
		this.objectId = objectId;
	}

	public NuggetsJob(String objectFullName) {
		this.objectFullName = objectFullName;
	}

	public Integer getObjectId() {
		return objectId;
	}

	public CastObjectFx getBaseObject() {
		return baseObject;
	}

	/**
	 * Replaces objectChain with one clone per linked object, extends each clone with that object
	 * and recurses, so a leaf leaves its chain in the list. Example: base A links to B and C, and
	 * B links to D. The chain [A] is removed and [A,B] is added. [A,B] is then replaced by
	 * [A,B,D], and [A,C] stays, which leaves [A,B,D] and [A,C].
	 */
	private void fillObjectChainList(CastObjectFx object, ObjectChainFx objectChain) {
		if (object.getLinkedObjects().size() == 0) {
			return;
		}
		// Without this removal the partial chain would stay in the list next to its longer
		// versions.
		objectChainList.remove(objectChain);

		for (CastObjectFx caller : object.getLinkedObjects()) {
			ObjectChainFx newChain = objectChain.clone();
			objectChainList.add(newChain);
			newChain.addCastObject(caller);
			fillObjectChainList(caller, newChain);
		}
	}
	
	/**
	 * Created on first use and reused for the rest of the job; the same applies to the properties
	 * DAO below.
	 */
	private CdtObjects getCdtObjects() {
		if (cdtObjects == null) {
			cdtObjects = new CdtObjectsImpl();
		}
		return cdtObjects;
		
	}

	private ObjectProperties getObjectProperties() {
		if (objectProperties == null) {
			objectProperties = new ObjectPropertiesImpl();
		}
		return objectProperties;
	}

	private void findObjectId() {
		objectId = getCdtObjects().getObjectId(connection, objectFullName);
	}

	private void recursiveSearch(CastObjectFx object, int depth) {
		// Depth is 0 at the base, so with maxDepth 3 the objects at depths 0, 1 and 2 are
		// expanded. Objects at depth 3 get neither violations nor links loaded, and are marked
		// unexplored.
		if (depth == maxDepth) {
			unexploredIds.add(object.getObjectId());
			return;
		}
		// Loads this object's violations into the shared cache; an object already cached with
		// violations is skipped.
		ObjectsViolations.getInstance().addViolations(connection, object.getObjectId(), this.healthFactorId);

		if (lookForCallers) {
			// Either call fills the object's linked objects, which the loops below read and prune.
			ctvLinks.getCallerObjects(connection, object);
		} else {
			ctvLinks.getCalledObjects(connection, object);
		}

		// Remove the circular branches
		List<CastObjectFx> circularBranches = new ArrayList<>();
		// An id seen anywhere earlier in this job counts as circular, not only one on the current
		// path, so each object is expanded at most once per job.
		for (CastObjectFx linkedObject : object.getLinkedObjects()) {
			if (objectIds.contains(linkedObject.getObjectId())) {
				circularBranches.add(linkedObject);
			} else {
				objectIds.add(linkedObject.getObjectId());
			}
		}
		object.getLinkedObjects().removeAll(circularBranches);
		// A cut branch makes this object's result incomplete, so this object must not become a
		// dead end.
		if (!circularBranches.isEmpty()) {
			unexploredIds.add(object.getObjectId());
		}

		List<CastObjectFx> emptyBranches = new ArrayList<>();
		// First remove from caller list objects with no violations and no objects in their forward branch
		for (CastObjectFx caller : object.getLinkedObjects()) {

			if (DeadEnds.getInstance().isDeadEnd(caller.getObjectId())) {
				emptyBranches.add(caller);
				continue;
			}
			recursiveSearch(caller, depth + 1);
			// Incompleteness passes upward, so no ancestor of a cut branch is recorded as a dead
			// end.
			if (unexploredIds.contains(caller.getObjectId())) {
				unexploredIds.add(object.getObjectId());
			}
			// A child is kept when hasAnyViolations(true) holds or getLinksInLoop(true) is
			// nonzero. Only kept children get their details and complexity loaded from the
			// database.
			if (caller.hasAnyViolations(true) || caller.getLinksInLoop(true) != 0) {
				// Found valid branch ...
				getCdtObjects().fillObjectDetail(connection, caller);
				caller.setComplexity(
						getObjectProperties().getPropertyForObject(connection, caller.getObjectId(), COMPLEXITY));
			} else {
				emptyBranches.add(caller);
				// Recorded in the shared set, so later searches in any job skip this id, but only
				// when its whole branch was searched.
				if (!unexploredIds.contains(caller.getObjectId())) {
					DeadEnds.getInstance().addDeadEnd(caller.getObjectId());
				}
			}
		}
		if (emptyBranches.size() > 0 && LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("[%d] %d Empty branche(s) removed ", object.getObjectId(), emptyBranches.size()));
		}
		// Removal happens after the loop, because removing from the list while the for-each walks
		// it would break the iteration.
		object.getLinkedObjects().removeAll(emptyBranches);
	}

	@Override
	public void execute() {
		changeState(JobState.jsProcessing);
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(String.format("Starting Job for %s", (objectId == null) ? objectFullName
					: "object " + objectId));
		}

		try {
			// Connection settings come from global properties; the port defaults to 2280 when none
			// is set.
			connection = ConnectionFactory.getConnection(GlobalProperties.getInstance().getPropertyValue("db.url"),
					GlobalProperties.getInstance().getPropertyValueAsInteger("db.port", 2280),
					GlobalProperties.getInstance().getPropertyValue("db.database"),
					GlobalProperties.getInstance().getPropertyValue("db.login"),
					GlobalProperties.getInstance().getPropertyValue("db.password"));

			ConnectionFactory.setSearchPath(connection, GlobalProperties.getInstance().getPropertyValue("db.schema"));

			if (objectId == null) {
				// A job created from a full name looks its id up once its connection is open.
				findObjectId();
			}
			// The lookup can still give null. The job then ends with only a log entry, and the
			// finally block still closes the connection.
			if (objectId == null) {
				LOGGER.error(String.format("Unable to find object %s!", objectFullName));
				return;
			}
			// Jobs built from an id or a full name create their root here.
			if (baseObject == null) {
				baseObject = new CastObjectFx(objectId, false);
			}
			getCdtObjects().fillObjectDetail(connection, baseObject);
			baseObject.setComplexity(
					getObjectProperties().getPropertyForObject(connection, baseObject.getObjectId(), COMPLEXITY));
			if (objectFullName == null) {
				objectFullName = baseObject.getObjectFullName();
			}

			ctvLinks = new CtvLinksImpl();
			// The base id is marked as reached first, so a link back to the base is treated as
			// circular.
			objectIds.add(baseObject.getObjectId());
			recursiveSearch(baseObject, 0);

			// The chain starts with the base object alone. When no branch survives, it stays as
			// [base], and hasResults returns false, so the job list ignores it.
			ObjectChainFx objectChain = new ObjectChainFx();
			objectChain.addCastObject(baseObject);
			objectChainList.add(objectChain);
			fillObjectChainList(baseObject, objectChain);

		} catch (ClassNotFoundException | SQLException | InterruptedException | IOException e) {
			LOGGER.error(e);
		} finally {
			// Runs on every exit, including the early return and any caught exception.
			ConnectionFactory.closeConnection(connection, null, null);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug(String.format("Completed Job for %s", (objectId == null) ? objectFullName
						: "object " + objectId));
			}
		}
	}

	public List<ObjectChainFx> getObjectChains() {
		return objectChainList;
	}

	public boolean hasResults() {
		// True only when at least one linked object of the base survived the pruning.
		if (baseObject != null && baseObject.getLinkedObjects().size() > 0) {
			return true;
		}
		return false;
	}
}
