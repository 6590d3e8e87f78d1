/*
 * Models one analysed object for a JavaFX view, with observable name, type, language and
 * complexity, and a list of linked objects that forms a tree below it. Violation data is not
 * stored here but fetched by object id from the ObjectsViolations singleton on each call. Most
 * queries take a forBranch flag: false answers for this object alone, true recurses through
 * linkedObjects and combines results for the whole subtree, summing counts or merging metric lists
 * by id.
 */
package com.brinorix.nuggetsfinder.models;

import com.brinorix.nuggetsfinder.jobs.ObjectsViolations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class CastObjectFx {
    private IntegerProperty objectId;
    private StringProperty  objectName;
    private StringProperty  objectFullName;
    private StringProperty  objectType;
    private StringProperty  objectLanguage;
    private IntegerProperty complexity;
    private BooleanProperty linkInLoop;
    /**
     * Children of this object; recursive branch queries visit each one, and an object reachable by
     * two paths is counted once per path.
     */
    private List<CastObjectFx> linkedObjects = new ArrayList<>();

    /**
     * Name, full name, type and language stay null; in both constructors complexity starts at 0
     * until setComplexity is called.
     */
    public CastObjectFx(int objectId, boolean linkInLoop) {
        this(objectId, null, null, null, null, linkInLoop);
    }

    public CastObjectFx(int objectId, String objectName, String objectFullName, String objectType,
            String objectLanguage, boolean linkInLoop) {
        this.objectId = new SimpleIntegerProperty(objectId);
        this.objectName = new SimpleStringProperty(objectName);
        this.objectFullName = new SimpleStringProperty(objectFullName);
        this.objectType = new SimpleStringProperty(objectType);
        this.objectLanguage = new SimpleStringProperty(objectLanguage);
        this.complexity = new SimpleIntegerProperty(0);
        this.linkInLoop = new SimpleBooleanProperty(linkInLoop);
    }

    @Override
    public String toString() {
        // Shows id, name, " Loop" when flagged, own complexity and full violation count, e.g.
        // "[42] foo Loop C:3 V:5"; the count shows 0 when hasAnyViolations(false) is false.
        return String.format("[%d] %s%s C:%d V:%d", getObjectId(), getObjectName(),
                isLinkInLoop() ? " Loop" : "", getComplexity(false),
                hasAnyViolations(false) ? getFullViolationCount() : 0);
    }

    public int getObjectId() {
        return objectId.get();
    }

    public String getObjectName() {
        return objectName.get();
    }

    public void setObjectName(String newValue) {
        objectName.set(newValue);
    }

    public StringProperty nameProperty() {
        return objectName;
    }

    public String getObjectFullName() {
        return objectFullName.get();
    }

    public void setObjectFullName(String newValue) {
        objectFullName.set(newValue);
    }

    public StringProperty fullNameProperty() {
        return objectFullName;
    }

    public String getObjectType() {
        return objectType.get();
    }

    public void setObjectType(String newValue) {
        objectType.set(newValue);
    }

    public StringProperty typeProperty() {
        return objectType;
    }

    public String getObjectLanguage() {
        return objectLanguage.get();
    }

    public void setObjectLanguage(String newValue) {
        objectLanguage.set(newValue);
    }

    public boolean isLinkInLoop() {
        return linkInLoop.get();
    }

    public List<CastObjectFx> getLinkedObjects() {
        return linkedObjects;
    }

    /**
     * Own violations are added only when hasViolations(false) holds; with forBranch the children's
     * lists are appended and grouped by metric id, so a metric found in several objects comes back
     * once with its counts summed.
     */
    public List<MetricFx> getViolations(Boolean forBranch) {
        List<MetricFx> list = new ArrayList<>();
        if (hasViolations(false)) {
            list.addAll(ObjectsViolations.getInstance().getViolations(objectId.get()));
        }
        if (forBranch) {
            for (CastObjectFx castObject : linkedObjects) {
                list.addAll(castObject.getViolations(true));
            }
            list = MetricFxListUtil.groupByMetricId(list);
        }
        return list;
    }

    public int getViolationCount() {
        return ObjectsViolations.getInstance().getViolationCount(objectId.get());
    }

    public List<MetricFx> getAllViolations(Boolean forBranch) {
        List<MetricFx> list = new ArrayList<>();
        if (hasAnyViolations(false)) {
            list.addAll(ObjectsViolations.getInstance().getAllViolations(objectId.get()));
        }
        if (forBranch) {
            for (CastObjectFx castObject : linkedObjects) {
                list.addAll(castObject.getAllViolations(true));
            }
            list = MetricFxListUtil.groupByMetricId(list);
        }
        return list;
    }

    public int getFullViolationCount() {
        return ObjectsViolations.getInstance().getFullViolationCount(objectId.get());
    }

    /**
     * With forBranch, true as soon as this object or any descendant has violations; otherwise the
     * answer comes straight from ObjectsViolations for this id.
     */
    public Boolean hasViolations(Boolean forBranch) {
        if (forBranch) {
            if (hasViolations(false))
                return true;

            // Call Hasviolations recursively for all linked Objects
            if (linkedObjects.stream().filter(obj -> obj.hasViolations(true)).count() > 0)
                return true;

            return false;
        }
        return ObjectsViolations.getInstance().hasViolations(objectId.get());
    }

    public Boolean hasAnyViolations(Boolean forBranch) {
        if (forBranch) {
            if (hasAnyViolations(false))
                return true;

            // Call hasAnyviolations recursively for all linked Objects
            if (linkedObjects.stream().filter(obj -> obj.hasAnyViolations(true)).count() > 0)
                return true;

            return false;
        }
        return ObjectsViolations.getInstance().hasAnyViolations(objectId.get());
    }

    /**
     * With forBranch, own complexity plus each child's branch total, e.g. 2 with children of 3 and
     * 4 gives 9.
     */
    public int getComplexity(Boolean forBranch) {
        if (forBranch) {
            int totalComplexity = getComplexity(false);
            for (CastObjectFx castObject : linkedObjects) {
                totalComplexity += castObject.getComplexity(true);
            }
            return totalComplexity;
        }
        return complexity.get();
    }

    public void setComplexity(Integer newValue) {
        complexity.set(newValue);
    }

    public void addLinkedObject(CastObjectFx castObject) {
        linkedObjects.add(castObject);
    }

    /**
     * Collects the languages of this object and every descendant; a null language from the short
     * constructor is kept as a null entry.
     */
    public Set<String> listDistinctLanguages() {
        // Add language from this object
        Set<String> list = new HashSet<>();
        list.add(getObjectLanguage());

        // Loop through linkedObjects and add their languages to this list
        for (CastObjectFx castObject : linkedObjects) {
            list.addAll(castObject.listDistinctLanguages());
        }

        return list;
    }

    /**
     * Builds one "count * name" line per own violation, joined by newlines; empty when the object
     * has none.
     */
    public String getViolationsDetails() {
        String str = "";
        if (hasViolations(false)) {
            for (MetricFx metric : getViolations(false)) {
                str = str.concat(str.length() > 0 ? "\n" : "").concat(
                        String.format("%d * %s", metric.getCount(), metric.getName()));
            }
        }
        return str;
    }

    /**
     * Counts entries from getAllViolations; only with forBranch are they grouped, giving the
     * number of distinct metric ids, while without it each entry ObjectsViolations returns counts.
     */
    public int getDistinctFullViolationCount(Boolean forBranch) {
        return getAllViolations(forBranch).size();
    }

    /**
     * Zero for an object without violations; with forBranch each child's branch count is added.
     */
    public int getViolationCount(Boolean forBranch) {
        if (forBranch) {
            int count = hasViolations(false) ? getViolationCount() : 0;
            for (CastObjectFx castObject : linkedObjects) {
                count += castObject.getViolationCount(true);
            }
            return count;
        }
        return hasViolations(false) ? getViolationCount() : 0;
    }

    public int getFullViolationCount(Boolean forBranch) {
        if (forBranch) {
            int count = hasAnyViolations(false) ? getFullViolationCount() : 0;
            for (CastObjectFx castObject : linkedObjects) {
                count += castObject.getFullViolationCount(true);
            }
            return count;
        }
        return hasAnyViolations(false) ? getFullViolationCount() : 0;
    }

    /**
     * Scales a metric's weight by how often it occurs: (3 + count) / 4, so 1 gives 1.0, 3 gives
     * 1.5 and 5 gives 2.0, fixed at 2.0 for counts above 5.
     */
    private static float getCountFactorForViolationIndex(final int count) {
        return count > 5 ? 2.0F : (3.0F + count) / 4.0F;
    }

    /**
     * Sums weight times count factor over own violations, rounded per metric, e.g. weight 10 seen
     * 3 times adds round(10 * 1.5) = 15; with forBranch each child's branch index is added.
     */
    public int getViolationIndex(Boolean forBranch) {
        int value = 0;
        if (hasViolations(false)) {
            value += getViolations(false).stream().mapToInt(
                    v -> Math.round(v.getWeight() * getCountFactorForViolationIndex(v.getCount()))).sum();
        }

        if (forBranch) {
            value += linkedObjects.stream().mapToInt(vi -> vi.getViolationIndex(true)).sum();
        }
        return value;
    }

    /**
     * Counts loop-flagged objects: 1 or 0 for this one, plus each descendant's flag with
     * forBranch.
     */
    public int getLinksInLoop(Boolean forBranch) {
        if (forBranch) {
            return linkedObjects.stream().mapToInt(obj -> obj.getLinksInLoop(true)).sum()
                    + (isLinkInLoop() ? 1 : 0);
        }
        return isLinkInLoop() ? 1 : 0;
    }
}
