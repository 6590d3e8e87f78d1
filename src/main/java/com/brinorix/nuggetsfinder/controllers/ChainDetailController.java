/*
 * Shows the details of one object chain. setNugget fills the left table with a synthetic "Complete
 * Chain" row followed by the chain's objects and selects the first row. The selection listener
 * then calls loadDetailsFor, which fills the labels and the metrics table with chain-wide figures
 * for the synthetic row, or with one object's figures otherwise. loadDetailsFor also records in
 * violationIsVisibleList the ids of the metrics returned by the narrower violation getter. The
 * metrics row factory reads that set to switch the "unfiltered" pseudo-class, so stylesheets can
 * mark those rows.
 */
package com.brinorix.nuggetsfinder.controllers;

import com.brinorix.nuggetsfinder.models.CastObjectFx;
import com.brinorix.nuggetsfinder.models.MetricFx;
import com.brinorix.nuggetsfinder.models.ObjectChainFx;
import com.brinorix.util.TooltipUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.util.Callback;

public class ChainDetailController implements KnowStage {

    @FXML
    TableView<CastObjectFx> tvChain;
    @FXML
    TableColumn<CastObjectFx, String> tcName;
    @FXML
    Label lObjectFullName;
    @FXML
    Label lTypeAndLanguage;
    @FXML
    Label lLinkInLoop;
    @FXML
    Label lViolationIndex;
    @FXML
    Label lComplexity;
    @FXML
    Label lviolations;
    @FXML
    TableView<MetricFx> tvMetrics;
    @FXML
    TableColumn<MetricFx, String> tcCritical;
    @FXML
    TableColumn<MetricFx, Integer> tcWeight;
    @FXML
    TableColumn<MetricFx, Integer> tcCount;
    @FXML
    TableColumn<MetricFx, String> tcMetric;

    private Stage stage;
    private ObjectChainFx objectChainFx;
    private ObservableList<CastObjectFx> objectList = FXCollections.observableArrayList();
    private ObservableList<MetricFx> violationList = FXCollections.observableArrayList();
    /**
     * Metric ids whose rows get the "unfiltered" pseudo-class; it is cleared on every detail
     * reload so ids from a previous selection never leak into the new one.
     */
    private final Set<Integer> violationIsVisibleList = new HashSet<>();


    @FXML
    private void initialize() {
        tvChain.setItems(objectList);
        tvMetrics.setItems(violationList);

        // The pseudo-class name must match the one used in the stylesheet for these rows to be
        // styled.
        final PseudoClass filteredPseudoClass = PseudoClass.getPseudoClass("unfiltered");
        tvMetrics.setRowFactory(new Callback<TableView<MetricFx>, TableRow<MetricFx>>() {
            @Override
            public TableRow<MetricFx> call(TableView<MetricFx> tableView) {

                return new TableRow<MetricFx>() {

                    @Override
                    protected void updateItem(MetricFx metricFx, boolean empty) {
                        super.updateItem(metricFx, empty);
                        if (metricFx != null) {
                            // TableView reuses row objects for different items, so the state is
                            // recomputed on every update instead of being set once.
                            pseudoClassStateChanged(filteredPseudoClass, violationIsVisibleList.contains(metricFx.getId()));

                        } else {
                            // Empty rows are reset explicitly, otherwise a recycled row would keep
                            // the styling of the metric it last showed.
                            pseudoClassStateChanged(filteredPseudoClass, false);

                        }
                    }
                };
            }
        });

        tcName.setCellValueFactory(cellData -> cellData.getValue().nameProperty());
        // Every selection change reloads the details; the listener also fires with null when the
        // selection is cleared, which loadDetailsFor ignores.
        tvChain.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> loadDetailsFor(newValue));
        // Critical metrics show as "X" and others as blank text, producing a plain string column
        // rather than a boolean one.
        tcCritical.setCellValueFactory(cellData -> new ReadOnlyStringWrapper((cellData.getValue().isCritical() ? "X" : "")));
        tcWeight.setCellValueFactory(cellData -> cellData.getValue().weightProperty().asObject());
        tcCount.setCellValueFactory(cellData -> cellData.getValue().countProperty().asObject());
        tcMetric.setCellValueFactory(cellData -> cellData.getValue().nameProperty());


        //set tooltip on "critical" column
        TooltipUtil.addTooltipToColumn(tcCritical, "Is Metric Critical?");


    }

    public void setNugget(ObjectChainFx objectChainFx) {
        if (objectChainFx == null) {
            return;
        }
        this.objectChainFx = objectChainFx;

        objectList.clear();
        violationList.clear();
        violationIsVisibleList.clear();
        // The id -1 marks this row as the whole chain; loadDetailsFor tests for exactly that id to
        // choose the chain-wide branch.
        objectList.add(new CastObjectFx(-1, "Complete Chain", "All objects in chain", "N/A", "N/A", false));
        objectList.addAll(objectChainFx.getChain());
        // Selecting the first row, the synthetic one, normally fires the selection listener and so
        // loads the chain-wide details.
        tvChain.getSelectionModel().selectFirst();

    }

    /**
     * Only adds ids; callers clear the set beforehand so it reflects the current selection alone.
     */
    private void refreshViolationVisibleList(List<MetricFx> visibleViolations) {
        for (MetricFx metricFx : visibleViolations) {
            violationIsVisibleList.add(metricFx.getId());
        }

    }


    /**
     * Both branches fill the same labels, then list every violation in the table and mark the
     * subset from the second getter as unfiltered.
     */
    private void loadDetailsFor(CastObjectFx castObject) {
        if (castObject == null) {
            return;
        }
        violationList.clear();
        violationIsVisibleList.clear();
        // -1 identifies the synthetic "Complete Chain" row added by setNugget, so chain totals are
        // shown instead of one object's values.
        if (castObject.getObjectId() == -1) {
            lObjectFullName.setText(String.format("%d object(s) in chain", objectChainFx.getChain().size()));
            lTypeAndLanguage.setText("N/A");
            // The label is blank when no links are in a loop, e.g. 0 gives "" and 3 gives "3 Links
            // in Loop".
            lLinkInLoop.setText(objectChainFx.getLinksInLoop() == 0 ? "" : String.format("%d Links in Loop", objectChainFx.getLinksInLoop()));
            lViolationIndex.setText(String.format("Violation Index: %d", objectChainFx.getViolationIndex()));
            lComplexity.setText(String.format("Complexity: %d", objectChainFx.getComplexity()));
            lviolations.setText(String.format("Violations: %d", objectChainFx.getTotalViolations()));
            violationList.addAll(objectChainFx.getAllViolationsGroupedByMetric());
            refreshViolationVisibleList(objectChainFx.getViolationsGroupedByMetric());

        } else {
            lObjectFullName.setText(castObject.getObjectFullName());
            lTypeAndLanguage.setText(String.format("%s (%s)", castObject.getObjectType(), castObject.getObjectLanguage()));
            lLinkInLoop.setText(castObject.isLinkInLoop() ? "Link in Loop" : "");
            // Every per-object getter in this branch is called with the same false argument.
            lViolationIndex.setText(String.format("Violation Index: %d", castObject.getViolationIndex(false)));
            lComplexity.setText(String.format("Complexity: %d", castObject.getComplexity(false)));
            lviolations.setText(String.format("Violations: %d", castObject.getViolationCount(false)));
            violationList.addAll(castObject.getAllViolations(false));
            refreshViolationVisibleList(castObject.getViolations(false));
        }
        //force order by weight
        tvMetrics.getSortOrder().clear();
        // Clearing the sort order first makes weight the only sort key, and descending puts the
        // heaviest metrics at the top after each reload.
        tvMetrics.getSortOrder().add(tcWeight);
        tcWeight.setSortType(TableColumn.SortType.DESCENDING);
        tcWeight.setSortable(true);
    }


    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

}
