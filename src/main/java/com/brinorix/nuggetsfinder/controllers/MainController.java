/*
 * JavaFX controller for the main window, which lists filtered object chains in a table and opens
 * the dialogs that feed that table. Two boolean properties, one for connectivity and one for
 * starting points, are set by the check methods and bound to the buttons' disabled states. The
 * same checks start or stop a pulsing glow that points the user to the next step. Modal dialogs
 * open through showView, and once they close the controller re-checks its state or reloads the
 * table. loadList filters chains on a worker thread and fills the table back on the FX thread,
 * while a double-click opens a reusable, non-modal detail window.
 */
package com.brinorix.nuggetsfinder.controllers;

import com.brinorix.db.dao.EnlightenDaoImpl;
import com.brinorix.nuggetsfinder.DisplayOptions;
import com.brinorix.nuggetsfinder.MainApp;
import com.brinorix.nuggetsfinder.controls.TooltipTableRow;
import com.brinorix.nuggetsfinder.jobs.ChainList;
import com.brinorix.nuggetsfinder.models.ObjectChainFx;
import com.brinorix.nuggetsfinder.models.StartingPointList;
import com.brinorix.util.ConnectionUtil;
import com.brinorix.util.TooltipUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.Tooltip;
import javafx.scene.effect.Glow;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Duration;

import org.apache.log4j.Logger;

/**
 * Implements KnowStage so the loader that builds this view can hand it its window, which must be
 * set before any action that changes the cursor or opens an owned dialog.
 */
public class MainController implements KnowStage {
    private static final Logger LOGGER = Logger.getLogger(MainController.class);

    /**
     * The main window: it owns every dialog opened here, and its scene's cursor is switched while
     * a list loads.
     */
    private Stage stage;

    @FXML
    private Button bConnection;

    @FXML
    private Button bStartingPoints;

    @FXML
    private Button bGo;

    @FXML
    private Button bExport;

    @FXML
    private Button bViewingOptions;

    @FXML
    private TableView<ObjectChainFx> tvNuggets;

    @FXML
    private TableColumn<ObjectChainFx, String> tcName;

    @FXML
    private TableColumn<ObjectChainFx, String> tcType;

    @FXML
    private TableColumn<ObjectChainFx, Integer> tcChainLength;

    @FXML
    private TableColumn<ObjectChainFx, Long> tcLanguage;

    @FXML
    private TableColumn<ObjectChainFx, Integer> tcLinksInLoop;

    @FXML
    private TableColumn<ObjectChainFx, Long> tcViolationIndex;

    @FXML
    private TableColumn<ObjectChainFx, Number> tcViolationIndexDensity;

    @FXML
    private TableColumn<ObjectChainFx, Integer> tcComplexity;

    @FXML
    private TableColumn<ObjectChainFx, Integer> tcTotalViolations;

    @FXML
    private TableColumn<ObjectChainFx, Integer> tcDistinctViolations;

    @FXML
    private TableColumn<ObjectChainFx, Number> tcPctOfObjectsWithViolations;

    @FXML
    private Label lStatus;

    @FXML
    private Label lFilterStatus;

    /**
     * A boolean flag indicating if connectivity is OK.
     */
    private BooleanProperty connectivityOk = new SimpleBooleanProperty();

    /**
     * A boolean flag indicating if the list of starting point is not empty.
     */
    private BooleanProperty startingPointsOk = new SimpleBooleanProperty();

    /**
     * To keep track of which graphical glow effects runs on which button.
     */
    private Map<Button, Timeline> timelines = new HashMap<>();


    /**
     * The ChainDetail controller.
     */
    private ChainDetailController chainDetailController;

    /**
     * The ChainDetail stage.
     */
    final private Stage chainDetailStage = new Stage();

    /**
     * The Starting points stage. Created on demand.
     */
    private Stage startingPointsStage;

    /**
     * The observable list of chainsFx.
     */
    private ObservableList<ObjectChainFx> nuggetFxList = FXCollections.observableArrayList();

    /**
     * Initialize a few buttons etc.
     */
    @FXML
    private void initialize() {
        bConnection.setTooltip(new Tooltip("Connectivity"));
        bStartingPoints.setTooltip(new Tooltip("Starting points"));
        bGo.setTooltip(new Tooltip("Run"));
        bExport.setTooltip(new Tooltip("Export to Enlighten"));
        bViewingOptions.setTooltip(new Tooltip("Viewing options"));

        bStartingPoints.disableProperty().bind(connectivityOk.not());
        // Go is enabled only when both flags are true, so the user must connect and pick starting
        // points first.
        bGo.disableProperty().bind(connectivityOk.not().or(startingPointsOk.not()));
        // This listens to the effective disabled state, so it fires only when Go actually flips
        // between enabled and disabled; flashGoButton then re-reads both flags to decide whether
        // Go glows.
        bGo.disabledProperty().addListener((observable, oldValue, newValue) -> flashGoButton());
        // Export is enabled only while a row is selected, and clearing the selection disables it
        // again.
        bExport.disableProperty().bind(Bindings.isNull(tvNuggets.getSelectionModel().selectedItemProperty()));

        tvNuggets.setItems(nuggetFxList);
        tcName.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
        tcType.setCellValueFactory(cellData -> cellData.getValue().typeProperty());
        // asObject turns the primitive properties into typed object properties, matching the
        // Integer and Long column types.
        tcChainLength.setCellValueFactory(cellData -> cellData.getValue().chainLengthProperty().asObject());
        tcLanguage.setCellValueFactory(cellData -> cellData.getValue().languagesProperty().asObject());
        tcLinksInLoop.setCellValueFactory(cellData -> cellData.getValue().linksInLoopProperty().asObject());
        tcViolationIndex.setCellValueFactory(cellData -> cellData.getValue().violationIndexProperty().asObject());
        tcComplexity.setCellValueFactory(cellData -> cellData.getValue().complexityProperty().asObject());
        tcTotalViolations.setCellValueFactory(cellData -> cellData.getValue().totalViolationsProperty().asObject());
        tcDistinctViolations.setCellValueFactory(cellData -> cellData.getValue().distinctViolationsProperty().asObject());
        // Both operands are integral (long index, int length), so the quotient is truncated: an
        // index of 130 over a chain length of 40 shows 3.
        tcViolationIndexDensity.setCellValueFactory(cellData -> Bindings.divide(
                        cellData.getValue().violationIndexProperty(),
                        cellData.getValue().chainLengthProperty())
        );
        // Multiplying by 100 before dividing keeps a share such as 3 of 8 objects from truncating
        // to 0 when the operands are integral; it then shows 37.
        tcPctOfObjectsWithViolations.setCellValueFactory(cellData -> Bindings.divide(
                Bindings.multiply(100, cellData.getValue().nbrOfObjectsWithViolationsProperty()),
                cellData.getValue().chainLengthProperty()));

        TooltipUtil.addTooltipToColumn(tcName, "Object Name");
        TooltipUtil.addTooltipToColumn(tcType, "Object Type");
        TooltipUtil.addTooltipToColumn(tcChainLength, "Chain's length");
        TooltipUtil.addTooltipToColumn(tcLanguage, "Number of distinct languages");
        TooltipUtil.addTooltipToColumn(tcLinksInLoop, "Number of links in loop");
        TooltipUtil.addTooltipToColumn(tcViolationIndex, "Violation Index");
        TooltipUtil.addTooltipToColumn(tcViolationIndexDensity, "Violation Index Density");
        TooltipUtil.addTooltipToColumn(tcComplexity, "Complexity");
        TooltipUtil.addTooltipToColumn(tcTotalViolations, "Number of violations");
        TooltipUtil.addTooltipToColumn(tcDistinctViolations, "Number of distinct violations");
        TooltipUtil.addTooltipToColumn(tcPctOfObjectsWithViolations, "% of objects with violations (%)");

        // Each row gets its own tooltip, taken from the chain it displays.
        tvNuggets.setRowFactory(tableView -> new TooltipTableRow<ObjectChainFx>(objectChain -> objectChain.getTooltip()));

        // Every selection change is forwarded to the detail window, if one has been opened.
        tvNuggets.getSelectionModel().selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> loadChainDetails());

        lFilterStatus.setText("");

        // The Instructions view is the table's placeholder while the table is empty; if it fails
        // to load, the failure is only logged and the table keeps its default placeholder.
        String fxmlFile = "/fxml/Instructions.fxml";
        FXMLLoader loader = new FXMLLoader();

        try {
            tvNuggets.setPlaceholder(loader.load(getClass().getResourceAsStream(fxmlFile)));
        } catch (IOException e) {
            LOGGER.error("Failed to load Instructions.fxml", e);
        }

        // Both checks run after the bindings and listeners exist, so their results set the
        // buttons' enabled states and glows at startup.
        checkConnectivity();
        checkStartingPoints();

    }

    /**
     * Sets the connectivity flag and reports the connection string either way; a failure makes the
     * connection button glow to prompt the user.
     */
    private void checkConnectivity() {
        connectivityOk.set(ConnectionUtil.isConnectivityValid());
        if (connectivityOk.getValue()) {
            lStatus.setText(String.format("Connected to %s", ConnectionUtil.getConnectionString()));
            glowStop(bConnection);
        } else {
            lStatus.setText(String.format("Failed to connect to %s", ConnectionUtil.getConnectionString()));
            glowStart(bConnection);
        }
    }

    private void checkStartingPoints() {
        // Starting points count as ready when the shared StartingPointList is non-empty; an empty
        // list makes the starting points button glow.
        startingPointsOk.set(!(StartingPointList.getInstance().getList().isEmpty()));
        if (startingPointsOk.getValue()) {
            glowStop(bStartingPoints);
        } else {
            glowStart(bStartingPoints);
        }
    }

    /**
     * Go glows exactly when both flags are true, which is also when its binding enables it.
     */
    private void flashGoButton() {
        if (connectivityOk.getValue() && startingPointsOk.getValue()) {
            glowStart(bGo);
        } else {
            glowStop(bGo);
        }
    }

    /**
     * Pulsing glow animation.
     *
     * @param button Button to animate.
     */
    private void glowStart(Button button) {

        // The glow pulses between levels 0.8 and 0.3, taking 700 ms each way, until glowStop is
        // called. A glow already running on the button is stopped first.
        glowStop(button);
        Glow glow = new Glow();
        glow.setLevel(0.8);
        button.setEffect(glow);
        Timeline timeline = new Timeline();
        timeline.setCycleCount(Timeline.INDEFINITE);
        timeline.setAutoReverse(true);
        KeyValue kv = new KeyValue(glow.levelProperty(), 0.3);
        KeyFrame kf = new KeyFrame(Duration.millis(700), kv);
        timeline.getKeyFrames().add(kf);
        timeline.play();

        // Only the latest timeline per button is kept; any earlier one was already stopped by the
        // glowStop call at the top.
        timelines.put(button, timeline);
    }

    /**
     * Removing the effect is enough to hide the glow at once, and stopping the stored timeline
     * ends the animation; a button with no stored timeline is simply skipped.
     */
    private void glowStop(Button button) {
        button.setEffect(null);
        if (timelines.get(button) != null) {
            timelines.get(button).stop();
        }
    }

    /**
     * @param stage the stage to set
     */
    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Open a new dialog.
     *
     * @param viewName The name of the FXML file. Example: Connection
     * @param title    Dialog's title.
     * @return the dialog's stage, or null if the view could not be loaded
     */
    public Stage showView(String viewName, String title) {
        // The FXML's controller must implement KnowStage, because it receives the new dialog
        // stage. showAndWait blocks until the user closes the dialog, so the returned stage is
        // already hidden and a caller may show it again later.
        try {
            // Load the fxml file and create a new stage for the popup dialog.
            FXMLLoader loader = new FXMLLoader();
            loader.setLocation(MainApp.class.getResource("/fxml/" + viewName + ".fxml"));
            Scene scene = new Scene(loader.load());
            KnowStage controller = loader.getController();

            Stage dialog = new Stage();
            controller.setStage(dialog);

            // Modality, style and owner must be set before the stage is first shown, as JavaFX
            // rejects them after that.
            dialog.initModality(Modality.APPLICATION_MODAL);
            dialog.initStyle(StageStyle.UTILITY);
            dialog.setTitle(title);
            dialog.initOwner(stage);
            dialog.setScene(scene);
            dialog.showAndWait();
            return dialog;
        } catch (IOException e) {
            LOGGER.error(e);
            e.printStackTrace();
        }
        return null;
    }


    @FXML
    private void onConnectionAction() {
        // Runs after the modal dialog closes, so the check sees whatever the connection dialog
        // saved.
        showView("Connection", "Connection");
        startingPointsStage = null; // The starting points view is rebuilt on next use.
        checkConnectivity();
    }

    @FXML
    private void onStartingPointsAction() {
        // The starting points dialog is built once and then re-shown, so its state carries over
        // between openings; if loading fails, null is stored and the next click tries to load it
        // again.
        if (startingPointsStage == null) {
            startingPointsStage = showView("StartingPoints", "Starting Points");
        } else {
            startingPointsStage.showAndWait();
        }
        checkStartingPoints();

    }

    /**
     * Load the list of ChainFx.
     */
    private void loadList() {
        // Clearing the list before the task starts removes old rows at once, and a null
        // placeholder makes the table fall back to the default empty-table text.
        stage.getScene().setCursor(Cursor.WAIT);
        tvNuggets.setPlaceholder(null);
        nuggetFxList.clear();

        Task<List<ObjectChainFx>> task = new Task<List<ObjectChainFx>>() {
            @Override
            public List<ObjectChainFx> call() {
                // Keeps only chains that have results and meet every minimum in DisplayOptions;
                // for example, with a language minimum of 2, a chain spanning one language is
                // dropped.
                return ChainList.getInstance().getChains().stream()
                        .filter(c ->
                                c.hasResults()
                                        && c.getLanguages() >= DisplayOptions.getInstance().getLanguages()
                                        && c.getLinksInLoop() >= DisplayOptions.getInstance().getLinksInLoop()
                                        && c.getChainLength() >= DisplayOptions.getInstance().getChainLength()
                                        && c.getDistinctViolations() >= DisplayOptions.getInstance().getDistinctViolations()
                        )
                        .collect(Collectors.toList());
            }
        };
        task.setOnSucceeded(e -> {
            // The table's list is filled here, on the FX thread, and not in call.
            nuggetFxList.addAll(task.getValue());
            // The total counts every chain, including those without results, so it can read
            // "Showing 12 out of 40".
            lFilterStatus.setText(String.format("Showing %d out of %d", nuggetFxList.size(), ChainList.getInstance().getChains().size()));
            // Pre-sort by Violations index desc.
            tvNuggets.getSortOrder().clear();

            // Sorting by violation index descending puts the highest index first each time the
            // list reloads.
            tvNuggets.getSortOrder().add(tcViolationIndex);
            tcViolationIndex.setSortType(TableColumn.SortType.DESCENDING);
            tcViolationIndex.setSortable(true);
            stage.getScene().setCursor(Cursor.DEFAULT);

            // If list is empty, show an informative dialog.
            Alert alert = new Alert(Alert.AlertType.WARNING);

            // An empty table has two causes, told apart here: the search found nothing, or the
            // filters removed every chain.
            if (nuggetFxList.size() == 0) {
                if (ChainList.getInstance().getChains().size() == 0) {
                    alert.setHeaderText("No results!");
                    alert.setContentText("The search came back with no results. Check starting points and search direction.");
                } else {
                    alert.setHeaderText("All results are filtered out");
                    alert.setContentText("The filters are filtering out all results. Soften the filter conditions.");
                }
                alert.showAndWait();
            }
        });

        // On failure the table stays empty, because it was cleared before the task started; the
        // label then reads "Showing 0 out of N" and no alert is shown.
        task.setOnFailed(e -> {
            LOGGER.error(task.getException());
            lFilterStatus.setText(String.format("Showing %d out of %d", nuggetFxList.size(), ChainList.getInstance().getChains().size()));
            stage.getScene().setCursor(Cursor.DEFAULT);
        });

        // The filtering runs off the FX thread. The Task's onSucceeded and onFailed handlers run
        // back on the FX thread, which is where the table, labels and cursor are updated.
        new Thread(task).start();

    }

    @FXML
    private void onGoAction() {
        // loadList runs once the modal Go dialog closes, reading whatever ChainList holds at that
        // point.
        showView("Go", "Look for Nuggets");
        loadList();
    }

    @FXML
    private void onExportAction() {
        // Guards against a call with no row selected, even though the Export button is disabled in
        // that state.
        ObjectChainFx chain = tvNuggets.getSelectionModel().getSelectedItem();
        if (chain == null) {
            return;
        }

        // The suggested view name is built from the chain's name, and the user may edit it.
        TextInputDialog viewNameDialog = new TextInputDialog(String.format("Nugget View for %s", chain.getName()));
        viewNameDialog.setTitle("Export to Enlighten");
        viewNameDialog.setHeaderText(null);
        viewNameDialog.setContentText("Enter the view name");
        Optional<String> viewName = viewNameDialog.showAndWait();
        // Cancelling the dialog yields an empty Optional, and nothing is exported.
        if (viewName.isPresent()) {

            try {
                // The export runs on the FX thread, so the window waits for it; a false result and
                // a thrown exception both show the same error alert.
                boolean res = new EnlightenDaoImpl().newView(
                        ConnectionUtil.getConnection(),
                        viewName.get(), chain.getChain());
                if (!res) {
                    new Alert(Alert.AlertType.ERROR, "Unable to create view. Check Log!").showAndWait();
                }

            } catch (ClassNotFoundException | SQLException | InterruptedException | IOException e) {
                LOGGER.error(e);
                new Alert(Alert.AlertType.ERROR, "Unable to create view. Check Log!").showAndWait();
            }
        }
    }

    @FXML
    private void onViewingOptionsAction() {
        showView("DisplayOptions", "Display Options");
        // Calls updateProperties on the chains after the options dialog closes and before
        // reloading, so the new thresholds apply to the refreshed table.
        ChainList.getInstance().updateProperties();
        loadList();
    }

    /**
     * Pass the selected chain to the ChainDetail view, if that view has been opened.
     */
    private void loadChainDetails() {
        // The controller stays null until the first double-click opens the detail window, so until
        // then selection changes are ignored here.
        if (chainDetailController != null) {
            chainDetailController.setNugget(tvNuggets.getSelectionModel().getSelectedItem());
        }
    }

    @FXML
    private void onTableClick(MouseEvent mouseEvent) {
        // Clicks that leave nothing selected, such as clicks on empty space, are ignored.
        if (tvNuggets.getSelectionModel().getSelectedItem() == null) {
            return;
        }
        if (mouseEvent.getClickCount() == 2) {
            // Load a new view in a dialog.
            try {
                // The detail window is built only once, since its style and owner can be set only
                // before it is first shown; later double-clicks only show it again.
                if (chainDetailController == null) {
                    FXMLLoader loader = new FXMLLoader();
                    loader.setLocation(MainApp.class.getResource("/fxml/ChainDetails.fxml"));
                    Scene scene = new Scene(loader.load());
                    chainDetailController = loader.getController();
                    chainDetailController.setStage(chainDetailStage);

                    chainDetailStage.initStyle(StageStyle.UTILITY);
                    chainDetailStage.initOwner(stage);
                    chainDetailStage.setScene(scene);
                }
                // show rather than showAndWait keeps the detail window non-modal, so the table
                // stays usable and new selections keep updating it.
                chainDetailStage.show();
            } catch (IOException e) {
                LOGGER.error(e);
                e.printStackTrace();
            }
        }
        // Runs on every click that has a selection, so a single click refreshes an open detail
        // window, and a fresh window receives the current chain.
        loadChainDetails();
    }

}
