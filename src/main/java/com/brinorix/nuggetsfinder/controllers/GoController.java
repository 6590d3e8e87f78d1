/*
 * Fills the search setup form from the RunOptions singleton and from metric names read from the
 * database. The user edits the depth, the health factor, the caller or called direction and a list
 * of excluded metrics. onGoAction writes these choices back to RunOptions, saves them and swaps
 * the stage's scene for the Progress view. Three observable lists back the combo box, the choice
 * box and the list view, so any change to a list shows in its control at once. setStage must run
 * before onGoAction, because showView uses the stored stage.
 */
package com.brinorix.nuggetsfinder.controllers;

import com.brinorix.db.dao.DssMetricTypes;
import com.brinorix.db.dao.DssMetricTypesImpl;
import com.brinorix.nuggetsfinder.MainApp;
import com.brinorix.nuggetsfinder.jobs.RunOptions;
import com.brinorix.nuggetsfinder.models.MetricFx;
import com.brinorix.util.ConnectionUtil;

import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

/**
 * Controller for the interactive view that sets up the search.
 */
public class GoController implements KnowStage {

	private static final Logger LOGGER = Logger.getLogger(GoController.class);

//@formatter:off
    @FXML Accordion accordion;
    @FXML TitledPane tpRun;
    @FXML TextField tfDepth;
    @FXML ComboBox<MetricFx> cbHealthFactor;
    @FXML ToggleGroup toggleGroup;
    @FXML RadioButton rbCaller;
    @FXML RadioButton rbCalled;
    @FXML Button bAdd;
    @FXML ChoiceBox<MetricFx> cbMetricList;
    @FXML Button bDelete;
    @FXML ListView<MetricFx> lExcludedMetrics;
//@formatter:on

//--------------------[Attributes]------------------------------------------------------------------------------------

    private Stage stage;
    /**
     * Holds the six fixed health factors that initialize adds; it is the item source of
     * cbHealthFactor.
     */
    private ObservableList<MetricFx> healthFactorList = FXCollections.observableArrayList();
    private ObservableList<MetricFx> metricList = FXCollections.observableArrayList();
    /**
     * Source of truth for the exclusions: the list view only displays it, and onGoAction copies
     * its ids into RunOptions.
     */
    private ObservableList<MetricFx> excludedMetricList = FXCollections.observableArrayList();

//--------------------[Methods]---------------------------------------------------------------------------------------

    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    /**
     * Initialise the components in the view
     */
    @FXML
    private void initialize() {
        tfDepth.setText(Integer.toString(RunOptions.getInstance().getDepth()));
        // Any edit whose text is not made only of digits is reverted, including clearing the
        // field, since an empty string does not match "[0-9]+".
        tfDepth.textProperty().addListener((observable, oldValue, newValue) -> {
            // Accept numbers only.
            if (!newValue.matches("[0-9]+"))
                tfDepth.setText(oldValue);
        });
        // Health factor list management
        cbHealthFactor.setItems(healthFactorList);
        final MetricFx tqi = new MetricFx(60017, "Total Quality Index");
        healthFactorList.add(tqi);
        healthFactorList.add(new MetricFx(60013, "Robustness"));
        healthFactorList.add(new MetricFx(60014, "Efficiency"));
        healthFactorList.add(new MetricFx(60016, "Security"));
        healthFactorList.add(new MetricFx(60011, "Transferability"));
        healthFactorList.add(new MetricFx(60012, "Changeability"));
        // Compares with intValue so the check works on the numeric values rather than Integer
        // identity. For example, a stored value of 60014 selects Efficiency, while an unknown
        // 12345 logs a warning and falls back to Total Quality Index.
        Optional<MetricFx> metric = healthFactorList.stream().filter(m -> m.getId().intValue() == RunOptions.getInstance().getHealthFactor().intValue()).findFirst();
        if (!metric.isPresent()) {
            LOGGER.warn(String.format("Health Factor %d from property file not found!", RunOptions.getInstance().getHealthFactor()));
        }
        cbHealthFactor.getSelectionModel().select(metric.isPresent() ? metric.get() : tqi);

        // Both buttons are set from the same flag, so exactly one of them starts selected.
        rbCaller.setSelected(RunOptions.getInstance().getLookForCallers());
        rbCalled.setSelected(!RunOptions.getInstance().getLookForCallers());

        // Initialise metric list
        cbMetricList.setItems(metricList);

        lExcludedMetrics.setItems(excludedMetricList);


        // try-with-resources closes the connection. If a listed exception occurs, it is only
        // logged, the lists keep whatever was added before the failure, and the view still opens.
        try (Connection c = ConnectionUtil.getConnection()) {
            DssMetricTypes dssMetricTypes = new DssMetricTypesImpl();
            metricList.addAll(dssMetricTypes.getMetricNames(c));
            for(Integer metricId: RunOptions.getInstance().getExcludedMetrics()) {
                String metricName = dssMetricTypes.getMetricName(c, metricId);
                // Ids that have no name in the database still appear in the list, labelled by
                // number; for example, id 123 becomes "Metric #123".
                excludedMetricList.add(new MetricFx(metricId, metricName != null ? metricName : String.format("Metric #%d", metricId)));
            }

        } catch (ClassNotFoundException | SQLException | InterruptedException | IOException e) {
            LOGGER.error(e);
        }

        // The binding keeps Delete disabled whenever no excluded metric is selected.
        bDelete.disableProperty().bind(Bindings.isNull(lExcludedMetrics.getSelectionModel().selectedItemProperty()));
        accordion.setExpandedPane(tpRun);
    }


    /**
     * All the views are stored in the resource directory 'fxml' and loaded dynamically
     */
    public void showView(String viewName, String title) {


        try {
            final FXMLLoader loader = new FXMLLoader();
            // The view name maps to a resource path; for example, "Progress" resolves to
            // /fxml/Progress.fxml.
            final URL url = MainApp.class.getResource("/fxml/" + viewName + ".fxml");
            if (url == null) {
                LOGGER.error(String.format("Unable to get resource: /fxml/%s.fxml", viewName));
            }
            loader.setLocation(url);
            final Scene scene = new Scene(loader.load());
            // The controller of the loaded view is taken as a ProgressController, so this method
            // fits only views declared with that controller type.
            final ProgressController controller = loader.getController();
            controller.setStage(stage);
            // Change the title of the window to match the view
            stage.setTitle(title);
            // The new scene replaces the current one in the same window rather than opening a new
            // stage.
            stage.setScene(scene);

            // Call controller init
            controller.start();
        } catch (IOException e) {
            LOGGER.error(e);
        }

    }

    @FXML
    private void onAddAction() {
        MetricFx selectedMetricFx = cbMetricList.getSelectionModel().getSelectedItem();
        if (selectedMetricFx == null) {
            return;
        }
        // The duplicate check relies on how MetricFx defines equality. After each add, the list is
        // re-sorted by name so the list view stays alphabetical.
        if (!excludedMetricList.contains(selectedMetricFx)) {
            excludedMetricList.add(selectedMetricFx);
            FXCollections.sort(excludedMetricList, Comparator.comparing(MetricFx::getName));
        }
    }

    @FXML
    private void onDeleteAction() {
        // Without a selection nothing is removed, although the disabled button normally prevents
        // this call.
        if (lExcludedMetrics.getSelectionModel().getSelectedItem() != null)
            excludedMetricList.remove(lExcludedMetrics.getSelectionModel().getSelectedItem());
    }


    @FXML
    private void onGoAction() {
        RunOptions.getInstance().setDepth(Integer.parseInt(tfDepth.getText()));
        RunOptions.getInstance().setHealthFactor(cbHealthFactor.getSelectionModel().getSelectedItem().getId());
        RunOptions.getInstance().setLookForCallers(rbCaller.isSelected());
        // Clearing before adding means metrics removed in the view are also dropped from the
        // options. Collecting to a set collapses any repeated ids.
        RunOptions.getInstance().clearExcludedMetrics();
        RunOptions.getInstance().addAllExcludedMetrics(excludedMetricList.stream().map(MetricFx::getId).collect(Collectors.toSet()));

        // The options are saved before the scene changes, so the stored file matches what the
        // Progress view starts with.
        RunOptions.save();
        showView("Progress", "Looking for Nuggets...");
    }


}
