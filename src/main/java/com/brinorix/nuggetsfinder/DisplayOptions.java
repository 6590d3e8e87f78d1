/*
 * Holds the six filter thresholds used to decide which object chains are shown, in one shared
 * instance whose values sit in atomic holders. load() reads each value from GlobalProperties with
 * a default (languages 2, links in loop 0, chain length 5, distinct violations 3, weight 80,
 * critical on). save() writes them back as strings. Dialogs change values through the setters and
 * then call save() to persist them. Property-store errors are logged rather than thrown, so
 * callers never see a failure.
 */
package com.brinorix.nuggetsfinder;

import com.brinorix.util.GlobalProperties;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * Keeps track of the values filtering object chains.
 */
public class DisplayOptions {

    private static final Logger LOGGER = Logger.getLogger(DisplayOptions.class);
    /**
     * Created eagerly, so its fields read 0 and false until load() has run.
     */
    private static DisplayOptions instance = new DisplayOptions();
    private AtomicInteger languages = new AtomicInteger();
    private AtomicInteger linksInLoop = new AtomicInteger();
    private AtomicInteger chainLength = new AtomicInteger();
    private AtomicInteger distinctViolations = new AtomicInteger();
    private AtomicInteger weight = new AtomicInteger();
    private AtomicBoolean critical = new AtomicBoolean();


    public static DisplayOptions getInstance() {
        return instance;

    }


    /**
     * Keys are read in a fixed order and an exception stops the sequence, so values set before the
     * failure are kept and later ones keep their previous value.
     */
    static public void load() {
        try {
            getInstance().setLanguages(GlobalProperties.getInstance().getPropertyValueAsInteger("filter.language", 2));
            getInstance().setLinksInLoop(GlobalProperties.getInstance().getPropertyValueAsInteger("filter.linksInLoop", 0));
            getInstance().setChainLength(GlobalProperties.getInstance().getPropertyValueAsInteger("filter.chainLength", 5));
            getInstance().setDistinctViolations(GlobalProperties.getInstance().getPropertyValueAsInteger("filter.distinctViolations", 3));
            getInstance().setWeight(GlobalProperties.getInstance().getPropertyValueAsInteger("filter.weight", 80));
            // Critical is true only when the stored integer is exactly 1; a stored 0 or 2 both
            // give false.
            getInstance().setCritical(GlobalProperties.getInstance().getPropertyValueAsInteger("filter.critical", 1) == 1);

        } catch (InterruptedException | IOException e) {
            // The failure is only logged, so startup continues with whatever values were already
            // set.
            LOGGER.error(e);

        }
    }

    /**
     * Writes every value back as its decimal string; an exception part way leaves the remaining
     * keys unwritten.
     */
    static public void save() {
        try {
            GlobalProperties.getInstance().setPropertyValue("filter.language", getInstance().getLanguages().toString());
            GlobalProperties.getInstance().setPropertyValue("filter.linksInLoop", getInstance().getLinksInLoop().toString());
            GlobalProperties.getInstance().setPropertyValue("filter.chainLength", getInstance().getChainLength().toString());
            GlobalProperties.getInstance().setPropertyValue("filter.distinctViolations", getInstance().getDistinctViolations().toString());
            GlobalProperties.getInstance().setPropertyValue("filter.weight", getInstance().getWeight().toString());
            // The flag is encoded as "1"/"0" so that load() maps it back through its == 1 test.
            GlobalProperties.getInstance().setPropertyValue("filter.critical", (getInstance().getCritical() ? "1" : "0"));
        } catch (InterruptedException | IOException e) {
            LOGGER.error(e);

        }

    }

    public Integer getLanguages() {
        return languages.get();
    }

    /**
     * The Integer is unboxed by AtomicInteger.set, so passing null throws NullPointerException;
     * the other Integer and Boolean setters behave the same way.
     */
    public void setLanguages(Integer newValue) {
        languages.set(newValue);
    }

    public Integer getLinksInLoop() {
        return linksInLoop.get();
    }

    public void setLinksInLoop(Integer newValue) {
        linksInLoop.set(newValue);
    }

    public Integer getChainLength() {
        return chainLength.get();
    }

    public void setChainLength(Integer newValue) {
        chainLength.set(newValue);
    }

    public Integer getDistinctViolations() {
        return distinctViolations.get();
    }

    public void setDistinctViolations(Integer newValue) {
        distinctViolations.set(newValue);
    }

    public Integer getWeight() {
        return weight.get();
    }

    public void setWeight(Integer newValue) {
        weight.set(newValue);
    }

    public Boolean getCritical() {
        return critical.get();
    }

    public void setCritical(Boolean newValue) {
        critical.set(newValue);
    }

}
