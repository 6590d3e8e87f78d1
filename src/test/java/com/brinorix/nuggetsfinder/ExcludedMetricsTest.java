/*
 * Adds a metric to the excluded list in the Go dialog and searches, then checks that the chain no
 * longer counts that metric and that the setting was saved. It then removes the metric in the same
 * session, searches again, and checks that the index is back and the saved value is empty.
 */
package com.brinorix.nuggetsfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinorix.nuggetsfinder.jobs.RunOptions;
import com.brinorix.nuggetsfinder.models.MetricFx;
import com.brinorix.nuggetsfinder.models.ObjectChainFx;

import java.util.List;
import java.util.Set;

import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.Test;

/**
 * Excluded metrics edited in the Go dialog reach the search and the settings.
 */
class ExcludedMetricsTest extends FxTest {

    @Test
    void excludedMetricNoLongerCountsAndIsSaved() throws Exception {
        clickOn("#bGo");
        clickOn("Excluded Metrics");
        ChoiceBox<MetricFx> metrics = node("#cbMetricList");
        // The new MetricFx has an empty name, so this picks the listed metric only if MetricFx
        // equality matches on the id alone.
        interact(() -> metrics.getSelectionModel().select(new MetricFx(7301, "")));
        clickOn("#bAdd");
        goAndStoreChains();

        ObjectChainFx chain = table().getItems().get(0);
        assertEquals(3, chain.getDistinctViolations());
        // Excluding 7301 lowers the index from 463 by 80 and the distinct violations from 4 to 3.
        assertEquals(463 - 80, chain.getViolationIndex());
        // A single id is stored as it is; StartTest shows that several ids are separated by ";".
        assertEquals("7301", SampleDb.savedSettings().getProperty("run.option.excludedMetrics"));

        clickOn("#bGo");
        clickOn("Excluded Metrics");
        ListView<MetricFx> excluded = node("#lExcludedMetrics");
        // The excluded list shows metric names, not ids.
        assertEquals(List.of("Avoid using SELECT *"), excluded.getItems().stream().map(MetricFx::getName).toList());
        interact(() -> excluded.getSelectionModel().select(0));
        clickOn("#bDelete");
        goAndStoreChains();
        // The same session's second search counts the metric again, as a fresh start does.
        assertEquals(463, table().getItems().get(0).getViolationIndex());
        assertEquals(Set.of(), RunOptions.getInstance().getExcludedMetrics());
        // An empty exclusion set is saved as an empty value, not removed from the file.
        assertEquals("", SampleDb.savedSettings().getProperty("run.option.excludedMetrics"));
    }
}
