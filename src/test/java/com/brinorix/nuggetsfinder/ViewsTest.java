/*
 * Loads each FXML view directly, with no app started and no settings file, and checks which
 * controller class it gets. A view that fails to load, such as one with a missing fx:id or
 * handler, makes the test fail. The Main view is also checked for what it shows when the
 * connection fails: the status text with null values and the placeholder pointing to starting
 * points.
 */
package com.brinorix.nuggetsfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.nuggetsfinder.controllers.MainController;

import java.util.Map;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Every view loads with its controller, so a missing fx:id or handler fails here. No settings: the
 * server cannot be reached.
 */
class ViewsTest {

    /**
     * The settings file is deleted before anything reads the settings, and no sample schema is
     * loaded, so the connection cannot succeed.
     */
    @BeforeAll
    static void toolkit() throws Exception {
        SampleDb.noSettings();
        FxToolkit.registerPrimaryStage();
    }

    /**
     * The view is loaded on the FX thread; get() waits for it and passes on any load failure.
     */
    private static FXMLLoader load(String view) throws Exception {
        FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("/fxml/" + view + ".fxml"));
        WaitForAsyncUtils.asyncFx(() -> loader.load()).get();
        return loader;
    }

    @Test
    void eachViewLoadsWithItsController() throws Exception {
        // Each view name maps to the simple name of its controller class; Instructions is only
        // checked for a root.
        Map<String, String> controllers = Map.of(
                "Main", "MainController", "Connection", "ConnectionController",
                "StartingPoints", "StartingPointsController", "StartingPoint", "StartingPointController",
                "Go", "GoController", "Progress", "ProgressController",
                "DisplayOptions", "DisplayOptionsController", "ChainDetails", "ChainDetailController");
        for (Map.Entry<String, String> view : controllers.entrySet()) {
            Object controller = load(view.getKey()).getController();
            // The view name is the failure message, so a failed check names the view.
            assertEquals(view.getValue(), controller.getClass().getSimpleName(), view.getKey());
        }
        assertNotNull(load("Instructions").getRoot());
    }

    @Test
    void unreachableServerShowsFailureAndInstructions() throws Exception {
        FXMLLoader loader = load("Main");
        assertTrue(loader.getController() instanceof MainController);
        Parent root = loader.getRoot();
        Label status = (Label) root.lookup("#lStatus");
        // With no settings the status shows "null" for the host, database and schema, and 2280 for
        // the port.
        assertEquals("Failed to connect to null:2280/null - null", status.getText());
        TableView<?> table = (TableView<?>) root.lookup("#tvNuggets");
        // When the server cannot be reached, the placeholder points to Starting Points; StartTest
        // sees "(Go)" there once connected.
        assertTrue(((Parent) table.getPlaceholder()).getChildrenUnmodifiable().stream()
                .anyMatch(n -> ((Label) n).getText().contains("Starting Points")));
    }
}
