package com.brinorix.nuggetsfinder;

import com.brinorix.nuggetsfinder.models.ObjectChainFx;
import com.brinorix.nuggetsfinder.models.StartingPointFx;
import com.brinorix.nuggetsfinder.models.StartingPointList;
import com.brinorix.nuggetsfinder.models.StartingPoints;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.testfx.api.FxRobot;
import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program as MainApp does, headless, on the sample with the starting point T_ORDERS,
 * and drives it as a user would.
 */
public abstract class FxTest extends FxRobot {
    protected MainApp app;

    @BeforeAll
    static void sample() throws Exception {
        SampleDb.load();
        StartingPointList.getInstance().getList()
                .add(new StartingPointFx(StartingPoints.Type.stpShortName, "T_ORDERS", "T_ORDERS"));
    }

    @AfterAll
    static void dropSample() throws Exception {
        SampleDb.drop();
    }

    @BeforeEach
    void startApp() throws Exception {
        FxToolkit.registerPrimaryStage();
        app = (MainApp) FxToolkit.setupApplication(MainApp.class);
    }

    @AfterEach
    void closeWindows() throws Exception {
        FxToolkit.cleanupStages();
    }

    protected <T extends Node> T node(String query) {
        return lookup(query).query();
    }

    protected String text(String query) {
        return this.<Label>node(query).getText();
    }

    protected void waitUntil(BooleanSupplier condition) throws Exception {
        WaitForAsyncUtils.waitFor(30, TimeUnit.SECONDS, () -> condition.getAsBoolean());
        WaitForAsyncUtils.waitForFxEvents();
    }

    protected TableView<ObjectChainFx> table() {
        return node("#tvNuggets");
    }

    /** Go with the options in the Go dialog, then OK in the Progress view once all jobs are done. */
    protected void search() throws Exception {
        clickOn("#bGo");
        goAndStoreChains();
    }

    /** Go in the open Go dialog, then OK in the Progress view once all jobs are done. */
    protected void goAndStoreChains() throws Exception {
        clickOn("#bSearch");
        waitUntil(() -> !this.<Button>node("#bOk").isDisabled());
        clickOn("#bOk");
        waitUntil(() -> text("#lFilterStatus").startsWith("Showing"));
    }
}
