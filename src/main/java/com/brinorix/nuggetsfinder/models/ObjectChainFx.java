/*
 * Models one call chain as an ordered list of CastObjectFx, the first element naming the chain,
 * with observable summary values for a JavaFX table. addCastObject appends an object and updates
 * every summary at once, mostly by adding that object's own figures, while updateProperties
 * recomputes only the four violation figures over the whole chain. Violation figures use each
 * object's own data, never its linked branch, and methods reading the first element expect the
 * chain to be non-empty.
 */
package com.brinorix.nuggetsfinder.models;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.StringProperty;

public class ObjectChainFx implements Cloneable {
    private List<CastObjectFx>     chain = new ArrayList<>();
    private IntegerProperty        chainLength;
    private LongProperty           languages;
    private IntegerProperty        linksInLoop;
    private LongProperty           violationIndex;
    private IntegerProperty        complexity;
    private IntegerProperty        totalViolations;
    private IntegerProperty        distinctViolations;
    private IntegerProperty        nbrOfObjectsWithViolations;

    public ObjectChainFx() {
        this(null);
    }

    /**
     * Copies the summary values from the given chain, or zeros when it is null, but not its
     * objects; clone adds those afterwards.
     */
    public ObjectChainFx(ObjectChainFx objectChainFx) {
        chainLength = new SimpleIntegerProperty(objectChainFx == null ? 0 : objectChainFx.getChainLength());
        languages = new SimpleLongProperty(objectChainFx == null ? 0 : objectChainFx.getLanguages());
        linksInLoop = new SimpleIntegerProperty(objectChainFx == null ? 0 : objectChainFx.getLinksInLoop());
        violationIndex = new SimpleLongProperty(objectChainFx == null ? 0 : objectChainFx.getViolationIndex());
        complexity = new SimpleIntegerProperty(objectChainFx == null ? 0 : objectChainFx.getComplexity());
        totalViolations = new SimpleIntegerProperty(objectChainFx == null ? 0 : objectChainFx.getTotalViolations());
        distinctViolations = new SimpleIntegerProperty(objectChainFx == null ? 0 : objectChainFx.getDistinctViolations());
        nbrOfObjectsWithViolations = new SimpleIntegerProperty(objectChainFx == null ? 0 : objectChainFx.getNbrOfObjectsWithViolations());
    }

    @Override
    public ObjectChainFx clone() {
        // The new chain list holds the same CastObjectFx instances as this one, so objects are
        // shared, not copied.
        ObjectChainFx oc = new ObjectChainFx(this);
        oc.chain.addAll(chain);
        return oc;
    }

    @Override
    public String toString() {
        return String.format("%s\n%s", chain.get(0).getObjectFullName(), getCallChain());
    }

    /**
     * Rebuilds violation index, total, distinct count and objects with violations from all
     * members, e.g. after violation data has changed; length, languages, loops and complexity keep
     * their values.
     */
    public void updateProperties() {
        violationIndex.set(chain.stream().mapToInt(o -> o.getViolationIndex(false)).sum());
        totalViolations.set(chain.stream().mapToInt(o -> o.getViolationCount(false)).sum());
        distinctViolations.set(getViolationsGroupedByMetric().size());
        nbrOfObjectsWithViolations.set((int) chain.stream().filter(o -> o.hasViolations(false)).count());
    }

    public String getName() {
        return chain.get(0).nameProperty().get();
    }

    public StringProperty nameProperty() {
        return chain.get(0).nameProperty();
    }

    public StringProperty fullNameProperty() {
        return chain.get(0).fullNameProperty();
    }

    public StringProperty typeProperty() {
        return chain.get(0).typeProperty();
    }

    public int getChainLength() {
        return chainLength.get();
    }

    public IntegerProperty chainLengthProperty() {
        return chainLength;
    }

    public long getLanguages() {
        return languages.get();
    }

    public LongProperty languagesProperty() {
        return languages;
    }

    public Integer getLinksInLoop() {
        return linksInLoop.get();
    }

    public IntegerProperty linksInLoopProperty() {
        return linksInLoop;
    }

    public Long getViolationIndex() {
        return violationIndex.get();
    }

    public LongProperty violationIndexProperty() {
        return violationIndex;
    }

    public Integer getComplexity() {
        return complexity.get();
    }

    public IntegerProperty complexityProperty() {
        return complexity;
    }

    public Integer getTotalViolations() {
        return totalViolations.get();
    }

    public IntegerProperty totalViolationsProperty() {
        return totalViolations;
    }

    public Integer getDistinctViolations() {
        return distinctViolations.get();
    }

    public IntegerProperty distinctViolationsProperty() {
        return distinctViolations;
    }

    public Integer getNbrOfObjectsWithViolations() {
        return nbrOfObjectsWithViolations.get();
    }

    public IntegerProperty nbrOfObjectsWithViolationsProperty() {
        return nbrOfObjectsWithViolations;
    }

    public String getTooltip() {
        return String.format("%s (%d elements)", chain.get(0).getObjectFullName(),
                chain.size());
    }

    /**
     * One line per object: "+" for loop-flagged objects, "-" otherwise, then full name, type and
     * violation details in parentheses.
     */
    private String getCallChain() {
        String str = "";
        for (CastObjectFx castObject : chain) {
            str = str
                    .concat(str == "" ? "" : "\n").concat(
                            String.format(" %s %s [%s](%s)",
                                    castObject.isLinkInLoop() ? "+" : "-",
                                    castObject.getObjectFullName(),
                                    castObject.getObjectType(),
                                    castObject.getViolationsDetails()));
        }

        return str;
    }

    /**
     * Keeps every summary in step: additive values grow by the new object's own figure, e.g.
     * complexity 10 plus an object of 4 gives 14, while languages and distinct violations are
     * recounted over the whole chain because they cannot simply be summed.
     */
    public void addCastObject(CastObjectFx castObject) {
        chain.add(castObject);
        chainLength.set(chain.size());
        // A null language counts as one distinct value.
        languages.set(chain.stream().map(o -> o.getObjectLanguage()).distinct().count());
        linksInLoop.set(linksInLoop.get() + (castObject.isLinkInLoop() ? 1 : 0));
        complexity.set(complexity.get() + castObject.getComplexity(false));
        violationIndex.set(violationIndex.get() + castObject.getViolationIndex(false));
        totalViolations.set(totalViolations.get() + castObject.getViolationCount(false));
        distinctViolations.set(getViolationsGroupedByMetric().size());
        nbrOfObjectsWithViolations.set(nbrOfObjectsWithViolations.get() + (castObject.hasViolations(false) ? 1 : 0));
    }

    public List<CastObjectFx> getChain() {
        return chain;
    }

    /**
     * Groups every member's getAllViolations by metric id, whereas getViolationsGroupedByMetric
     * reads getViolations instead.
     */
    public List<MetricFx> getAllViolationsGroupedByMetric() {
        List<MetricFx> list = new ArrayList<>();
        for (CastObjectFx castObject : chain) {
            list.addAll(castObject.getAllViolations(false));
        }

        return MetricFxListUtil.groupByMetricId(list);
    }

    public List<MetricFx> getViolationsGroupedByMetric() {
        List<MetricFx> list = new ArrayList<>();
        for (CastObjectFx castObject : chain) {
            list.addAll(castObject.getViolations(false));
        }

        return MetricFxListUtil.groupByMetricId(list);
    }

    /**
     * True only when the violation index is above zero, so violations whose weights give an index
     * of zero still return false.
     */
    public Boolean hasResults() {
        if (violationIndex.get() > 0)
            return true;

        return false;
    }
}
