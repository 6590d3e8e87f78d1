/*
 * Tests that a NuggetsJob, started from an object id or a full name, walks the links of the sample
 * objects and keeps only the chains that reach violations. The sample database is loaded once for
 * the class and dropped afterwards. Before each test, RunOptions is reloaded and the shared
 * DeadEnds instance is reset, so depth, direction and dead ends set by one test do not carry into
 * the next. Chains are compared as name strings that start at the job's base object.
 */
package com.brinorix.nuggetsfinder.jobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.nuggetsfinder.DisplayOptions;
import com.brinorix.nuggetsfinder.SampleDb;
import com.brinorix.nuggetsfinder.models.CastObjectFx;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The walk of NuggetsJob over the sample: pruning, dead ends, loops, depth and direction.
 */
class NuggetsJobTest {

    @BeforeAll
    static void sample() throws Exception {
        SampleDb.load();
        DisplayOptions.load();
    }

    @AfterAll
    static void dropSample() throws Exception {
        SampleDb.drop();
    }

    @BeforeEach
    void defaults() {
        RunOptions.load();
        // Without this reset, ids marked as dead ends by an earlier test would prune branches
        // here.
        DeadEnds.getInstance().reset();
    }

    private static NuggetsJob run(int objectId) {
        NuggetsJob job = new NuggetsJob(objectId);
        job.execute();
        return job;
    }

    /**
     * Renders each chain as names joined by "<", base object first, for example
     * "T_ORDERS<INSERT_ORDER<run".
     */
    private static List<String> chains(NuggetsJob job) {
        return job.getObjectChains().stream().map(chain -> chain.getChain().stream()
                .map(CastObjectFx::getObjectName).collect(Collectors.joining("<"))).collect(Collectors.toList());
    }

    @Test
    void branchesWithoutViolationsAndCircularLinksArePruned() {
        NuggetsJob job = run(1);
        assertEquals(List.of("T_ORDERS<INSERT_ORDER<save<placeOrder<doPost", "T_ORDERS<INSERT_ORDER<run",
                "T_ORDERS<countOrders<monthly"), chains(job));
        // order.jsp calls doPost but has no violations behind it.
        assertTrue(DeadEnds.getInstance().isDeadEnd(6));
        // Index 3 of the first chain: T_ORDERS, INSERT_ORDER, save, placeOrder.
        CastObjectFx placeOrder = job.getObjectChains().get(0).getChain().get(3);
        assertTrue(placeOrder.isLinkInLoop());
        // save also calls placeOrder: that link back into the branch is dropped.
        assertEquals(List.of(5), placeOrder.getLinkedObjects().stream().map(CastObjectFx::getObjectId)
                .collect(Collectors.toList()));
        assertEquals(5, placeOrder.getComplexity(false));
        // Complexity is read from the base object of a separate job started at id 3.
        assertEquals(7, run(3).getBaseObject().getComplexity(false));
        assertTrue(job.hasResults());
        // A job started at a dead end finds no chains.
        assertFalse(run(6).hasResults());
        // Looking up by full name must yield the same chains as id 1.
        NuggetsJob byFullName = new NuggetsJob("SHOP.T_ORDERS");
        byFullName.execute();
        assertEquals(chains(job), chains(byFullName));
    }

    @Test
    void depthAndDirectionBoundTheWalk() {
        // With depth 2, every chain stops two links after T_ORDERS.
        RunOptions.getInstance().setDepth(2);
        assertEquals(List.of("T_ORDERS<INSERT_ORDER<save", "T_ORDERS<INSERT_ORDER<run",
                "T_ORDERS<countOrders<monthly"), chains(run(1)));

        RunOptions.getInstance().setDepth(8);
        // Walking the other way from id 5 yields the chain in reverse, from doPost down.
        RunOptions.getInstance().setLookForCallers(false);
        // T_ORDERS, at the end, has no violations.
        assertEquals(List.of("doPost<placeOrder<save<INSERT_ORDER"), chains(run(5)));

        // save and run, cut off at depth 2 from T_ORDERS, are no dead ends for a job closer to them.
        RunOptions.getInstance().setLookForCallers(true);
        RunOptions.getInstance().setDepth(2);
        // Both shared instances are cleared so that only the depth-2 job from T_ORDERS has run
        // before the job at id 2.
        ObjectsViolations.getInstance().reset();
        DeadEnds.getInstance().reset();
        run(1);
        assertEquals(List.of("INSERT_ORDER<save<placeOrder", "INSERT_ORDER<run"), chains(run(2)));
    }
}
