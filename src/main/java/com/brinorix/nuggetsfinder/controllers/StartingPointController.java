/*
 * Edits one starting point in a dialog. The type combo decides which single value control sits in
 * vbValue: a text field for short or full names, a combo of object types, or a combo of metrics.
 * Every value change re-evaluates whether OK is allowed. The metric and object-type choices are
 * loaded from the database once, in initialize. setStartingPoint must be given the object to edit
 * before OK is pressed, because OK writes the type and value back into that same object; Cancel
 * sets the field to null so that getStartingPoint reports the cancel.
 */
package com.brinorix.nuggetsfinder.controllers;

import com.brinorix.db.dao.CdtObjectsImpl;
import com.brinorix.db.dao.DssMetricTypesImpl;
import com.brinorix.nuggetsfinder.models.MetricFx;
import com.brinorix.nuggetsfinder.models.StartingPointFx;
import com.brinorix.nuggetsfinder.models.StartingPointTypeFx;
import com.brinorix.nuggetsfinder.models.StartingPoints;
import com.brinorix.util.ConnectionUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Optional;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class StartingPointController
  implements KnowStage
{
    private static final Logger LOGGER = Logger.getLogger(StartingPointController.class);
    @FXML
    ComboBox<StartingPointTypeFx> cbType;
    @FXML
    VBox vbValue;
    @FXML
    TextField tfValue;
    @FXML
    ComboBox<MetricFx> cbMetric;
    @FXML
    ComboBox<String> cbObjectTypes;
    @FXML
    Button bOk;

    /**
     * The object being edited; null after Cancel.
     */
    private StartingPointFx startingPoint;
    private Stage stage;
    private ObservableList<StartingPointTypeFx> typeList = FXCollections.observableArrayList();
    private ObservableList<MetricFx> metricList = FXCollections.observableArrayList();
    private ObservableList<String> objectTypeList = FXCollections.observableArrayList();

    @FXML
    private void initialize()
    {
        cbType.setItems(typeList);
        // One entry per enum constant, so any StartingPoints.Type has a matching entry in
        // typeList.
        for (StartingPoints.Type type : StartingPoints.Type.values()) {
            typeList.add(new StartingPointTypeFx(type, StartingPoints.getDisplayName(type)));
        }

        cbMetric.setItems(metricList);
        // Each list loads over its own connection. On failure the error is logged and the combo
        // stays empty, and then a violating-rule point cannot reach an enabled OK.
        try (Connection connection = ConnectionUtil.getConnection()) {
            metricList.addAll(new DssMetricTypesImpl().getMetricNames(connection));
        } catch (SQLException | ClassNotFoundException | InterruptedException | IOException e) {
            LOGGER.error(e);
        }

        cbObjectTypes.setItems(objectTypeList);
        try (Connection connection = ConnectionUtil.getConnection()) {
            objectTypeList.addAll(new CdtObjectsImpl().getObjectTypes(connection));
        } catch (SQLException | ClassNotFoundException | InterruptedException | IOException e) {
            LOGGER.error(e);
        }

        // Text, metric and object type changes re-check the OK state. A type change swaps the
        // visible value control and re-checks it too.
        tfValue.textProperty().addListener((observable, oldValue, newValue)-> {
            enableOkButton();
        });

        cbMetric.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue)-> {
            enableOkButton();
        });

        cbObjectTypes.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue)-> {
            enableOkButton();
        });

        cbType.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue)-> {
            showRelevantRows();
            enableOkButton();
        });

        // The metric combo starts outside the value box; showRelevantRows adds it back when the
        // violating-rule type is chosen.
        vbValue.getChildren().remove(cbMetric);
    }

    @Override
    public void setStage(Stage stage)
    {
        this.stage = stage;
    }

    public void setStartingPoint(StartingPointFx startingPoint)
    {
        this.startingPoint = startingPoint;

        // For a non-null type the lookup finds a match, because typeList holds every enum value.
        // Selecting the type fires the listener before the value is filled in, which is why
        // enableOkButton runs again at the end.
        cbType.getSelectionModel().select(typeList.stream().filter(t-> t.getType().equals(startingPoint.getType())).findFirst().get());
        switch (startingPoint.getType()) {
            case stpType:
                cbObjectTypes.getSelectionModel().select(startingPoint.getValue());
                break;
            case stpShortName:
            case stpFullName:
                tfValue.setText(startingPoint.getValue());
                break;
            case stpViolatingRule:
                // If no loaded metric has the stored id, nothing is selected and OK stays
                // disabled.
                Optional<MetricFx> metricFx = metricList.stream().filter(m-> m.getId().intValue() == Integer.parseInt(startingPoint.getValue())).findFirst();
                if (metricFx.isPresent()) {
                    cbMetric.getSelectionModel().select(metricFx.get());
                }
                break;
            default:
                LOGGER.error(String.format("Unexpected StartingPoints.Type: %s", startingPoint.getType()));
        }

        enableOkButton();
        showRelevantRows();
    }

    public StartingPointFx getStartingPoint()
    {
        return startingPoint;
    }

    /**
     * Returns without change while no type is selected.
     */
    private void showRelevantRows()
    {
        if (cbType.getSelectionModel().getSelectedItem() == null) {
            return;
        }
        switch (cbType.getSelectionModel().getSelectedItem().getType()) {
            case stpType:
                // Each case removes the other two controls and appends the one it needs. The
                // contains check matters because adding a node already present in the children
                // list throws IllegalArgumentException.
                vbValue.getChildren().remove(cbMetric);
                vbValue.getChildren().remove(tfValue);
                if (!vbValue.getChildren().contains(cbObjectTypes)) {
                    vbValue.getChildren().add(cbObjectTypes);
                }
                break;
            case stpShortName:
            case stpFullName:
                vbValue.getChildren().remove(cbMetric);
                vbValue.getChildren().remove(cbObjectTypes);
                if (!vbValue.getChildren().contains(tfValue)) {
                    vbValue.getChildren().add(tfValue);
                }
                break;
            case stpViolatingRule:
                vbValue.getChildren().remove(tfValue);
                vbValue.getChildren().remove(cbObjectTypes);
                if (!vbValue.getChildren().contains(cbMetric)) {
                    vbValue.getChildren().add(cbMetric);
                }
                break;
            default:
                LOGGER.error(String.format("Unexpected StartingPoints.Type: %s", startingPoint.getType()));
        }
    }

    /**
     * Disables OK unless the visible control holds a value: a non-empty object type, non-empty
     * text, or a selected metric. With no type selected, the button keeps its current state.
     */
    private void enableOkButton()
    {
        if (cbType.getSelectionModel().getSelectedItem() == null) {
            return;
        }
        switch (cbType.getSelectionModel().getSelectedItem().getType()) {
            case stpType:
                // Selecting a new starting point's empty value leaves "" as the selected item.
                bOk.setDisable(cbObjectTypes.getSelectionModel().getSelectedItem() == null
                        || cbObjectTypes.getSelectionModel().getSelectedItem().isEmpty());
                break;
            case stpShortName:
            case stpFullName:
                // Only an empty string disables OK, so text of only spaces is accepted.
                bOk.setDisable(tfValue.getText().isEmpty());
                break;
            case stpViolatingRule:
                bOk.setDisable(cbMetric.getSelectionModel().getSelectedItem() == null);
                break;
            default:
                LOGGER.error(String.format("Unexpected StartingPoints.Type: %s", startingPoint.getType()));
        }
    }

    /**
     * Depends on enableOkButton having enabled the button, so a type and its value are selected
     * when this runs.
     */
    @FXML
    private void onOkAction()
    {
        startingPoint.setType(cbType.getSelectionModel().getSelectedItem().getType());
        switch (startingPoint.getType()) {
            case stpType:
                startingPoint.setValue(cbObjectTypes.getSelectionModel().getSelectedItem());
                startingPoint.setDisplayValue(cbObjectTypes.getSelectionModel().getSelectedItem());
                break;
            case stpShortName:
            case stpFullName:
                startingPoint.setValue(tfValue.getText());
                startingPoint.setDisplayValue(tfValue.getText());
                break;
            case stpViolatingRule:
                MetricFx metricFx = cbMetric.getSelectionModel().getSelectedItem();
                // For example, a metric with id 7 is stored as value "7" and displayed by its
                // name; ProgressController parses the value back to the id.
                startingPoint.setValue(metricFx.getId().toString());
                startingPoint.setDisplayValue(metricFx.getName());
                break;
            default:
                LOGGER.error(String.format("Unexpected StartingPoints.Type: %s", startingPoint.getType()));
        }
        stage.close();
    }

    @FXML
    private void onCancelAction()
    {
        // The caller's object is left unmodified, and getStartingPoint now returns null.
        startingPoint = null;
        stage.close();
    }
}
