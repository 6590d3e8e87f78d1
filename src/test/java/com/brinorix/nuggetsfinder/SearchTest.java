/*
 * Runs searches from a single starting point with the default run options and filters. One search
 * checks the chain that passes the filters, one finds nothing and gets a warning, and one starts a
 * second search and cancels it. The cancel case declines the first prompt, waits for the jobs to
 * finish, then confirms. It then checks that the chains from before are kept, and puts the default
 * health factor back for the other tests.
 */
package com.brinorix.nuggetsfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.nuggetsfinder.jobs.ChainList;
import com.brinorix.nuggetsfinder.jobs.RunOptions;
import com.brinorix.nuggetsfinder.models.MetricFx;
import com.brinorix.nuggetsfinder.models.ObjectChainFx;
import com.brinorix.nuggetsfinder.models.StartingPointFx;
import com.brinorix.nuggetsfinder.models.StartingPointList;
import com.brinorix.nuggetsfinder.models.StartingPoints;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Cursor;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;

import org.junit.jupiter.api.Test;

/**
 * Search (Go, Progress) and Results: from T_ORDERS with the default run options and filters.
 */
class SearchTest extends FxTest {

    /**
     * Replaces the shared starting point list, then opens the starting points dialog and presses
     * OK so the program takes up the new list.
     */
    private void startFrom(StartingPoints.Type type, String value) {
        StartingPointList.getInstance().getList().clear();
        StartingPointList.getInstance().getList().add(new StartingPointFx(type, value, value));
        clickOn("#bStartingPoints");
        clickOn("OK");
    }

    @Test
    void searchShowsTheChainThatPassesTheFilters() throws Exception {
        startFrom(StartingPoints.Type.stpShortName, "T_ORDERS");
        search();
        // The search finds three chains, and only one passes the default filters.
        assertEquals("Showing 1 out of 3", text("#lFilterStatus"));
        assertEquals(1, table().getItems().size());
        ObjectChainFx chain = table().getItems().get(0);
        assertEquals("T_ORDERS", chain.getName());
        assertEquals(5, chain.getChainLength());
        assertEquals(2, chain.getLanguages());
        assertEquals(1, chain.getLinksInLoop());
        assertEquals(463, chain.getViolationIndex());
        assertEquals(4, chain.getDistinctViolations());
        // A search saves its run options, so the default depth of 8 is then in the file.
        assertEquals("8", SampleDb.savedSettings().getProperty("run.option.depth"));
    }

    @Test
    void emptySearchWarnsNoResults() throws Exception {
        // With this pattern no object matches, so no chain is found.
        startFrom(StartingPoints.Type.stpFullName, "com.shop.none.%");
        search();
        assertEquals("No results!", this.<DialogPane>node(".dialog-pane").getHeaderText());
        clickOn("OK");
        assertEquals("Showing 0 out of 0", text("#lFilterStatus"));
    }

    @Test
    void cancelAsksThenStopsKeepingThePreviousChainsAndViolations() throws Exception {
        startFrom(StartingPoints.Type.stpShortName, "T_ORDERS");
        search();
        // Copied before the second search, so the list held after the cancel is compared with a
        // snapshot rather than the same object.
        List<ObjectChainFx> before = new ArrayList<>(ChainList.getInstance().getChains());
        clickOn("#bGo");
        ComboBox<MetricFx> healthFactors = node("#cbHealthFactor");
        // A different health factor makes the cancelled search one that would have given other
        // results.
        interact(() -> healthFactors.getSelectionModel().select(new MetricFx(60016, "Security")));
        clickOn("#bSearch");
        clickOn("#bCancel");
        // Answering No keeps the jobs running; the wait then lets them finish before the second
        // Cancel.
        clickOn("No");
        waitUntil(() -> !this.<Button>node("#bOk").isDisabled());
        clickOn("#bCancel");
        clickOn("Yes");
        // The Progress view is gone once its Cancel button can no longer be found.
        assertTrue(lookup("#bCancel").tryQuery().isEmpty());
        assertEquals(before, ChainList.getInstance().getChains());
        // The other tests search with the default health factor.
        RunOptions.getInstance().setHealthFactor(60017);
        // Stored on disk as well, since each app start in the later tests reads the run options
        // from the settings file.
        RunOptions.save();
        // Reopening the display options and pressing OK filters again; the wait ends when the
        // cursor is back to the default.
        clickOn("#bViewingOptions");
        clickOn("OK");
        waitUntil(() -> table().getScene().getCursor() == Cursor.DEFAULT);
        assertEquals("Showing 1 out of 3", text("#lFilterStatus"));
    }
}
