/*
 * Puts a chain length and an excluded metrics list in the settings file, then starts the app and
 * checks that they were loaded. It also checks the connection status, the default weight and
 * depth, and the table placeholder text. Finally it starts the Engine, closes the app, and checks
 * that the monitor thread has ended.
 */
package com.brinorix.nuggetsfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.nuggetsfinder.jobs.RunOptions;
import com.brinorix.tools.tasks.Engine;
import com.brinorix.tools.tasks.JobListsMonitoring;
import com.brinorix.util.GlobalProperties;

import java.util.Arrays;

import javafx.scene.Parent;
import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;

/**
 * Start: saved settings loaded, status line, instructions, and closing ends the Engine.
 */
class StartTest extends FxTest {

    @BeforeAll
    static void settings() throws Exception {
        GlobalProperties.getInstance().setPropertyValue("filter.chainLength", "4");
        GlobalProperties.getInstance().setPropertyValue("run.option.excludedMetrics", "7301;7501");
    }

    /**
     * The monitor counts as running while any live thread has a stack frame from
     * JobListsMonitoring.
     */
    private static boolean monitorRuns() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().equals(JobListsMonitoring.class.getName())));
    }

    @Test
    void startLoadsSettingsConnectsAndCloseStopsTheEngine() throws Exception {
        assertEquals("Connected to 127.0.0.1:5432/test - " + SampleDb.schema, text("#lStatus"));
        // 4 comes from the file; weight 80 and depth 8 are not in it, so they are the defaults.
        assertEquals(4, DisplayOptions.getInstance().getChainLength());
        assertEquals(80, DisplayOptions.getInstance().getWeight());
        assertEquals(8, RunOptions.getInstance().getDepth());
        // 7501 is the second id of the ";"-separated list saved above.
        assertTrue(RunOptions.getInstance().isMetricExcluded(7501));
        Parent placeholder = (Parent) table().getPlaceholder();
        assertTrue(placeholder.getChildrenUnmodifiable().stream()
                .anyMatch(n -> ((Label) n).getText().contains("(Go)")));

        // The Engine is started by hand, so that its monitor thread exists before the app is
        // closed.
        Engine.getInstance().start();
        waitUntil(StartTest::monitorRuns);
        // Closing the application calls MainApp.stop, which stops the Engine; the wait then checks
        // that the monitor thread ends.
        FxToolkit.cleanupApplication(app);
        waitUntil(() -> !monitorRuns());
        assertFalse(monitorRuns());
    }
}
