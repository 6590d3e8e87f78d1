/*
 * Dialog editing the shared DisplayOptions values. initialize restricts the four numeric fields to
 * digits, copies the current option values in, and sizes the weight slider from the highest weight
 * known to ObjectsViolations. OK copies the values back, persists them through
 * DisplayOptions.save(), and closes the stage. Cancel closes without changing anything.
 */
package com.brinorix.nuggetsfinder.controllers;

import com.brinorix.nuggetsfinder.DisplayOptions;
import com.brinorix.nuggetsfinder.jobs.ObjectsViolations;

import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Slider;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class DisplayOptionsController implements KnowStage {

    @FXML
    TextField tfLanguages;
    @FXML
    TextField tfLinksInLoop;
    @FXML
    TextField tfChainLength;
    @FXML
    TextField tfDistinctViolations;
    @FXML
    Slider sWeight;
    @FXML
    CheckBox cbCritical;

    private Stage stage;

    @FXML
    private void initialize() {
       // Each numeric field reverts to its previous text on any non-digit input, including an
       // empty string, so the parseInt calls in onOkAction only receive digits; a value beyond the
       // int range would still throw.
       tfLanguages.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("[0-9]+")) {
                tfLanguages.setText(oldValue);
            }
        });

        tfLinksInLoop.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("[0-9]+")) {
                tfLinksInLoop.setText(oldValue);
            }
        });

        tfChainLength.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("[0-9]+")) {
                tfChainLength.setText(oldValue);
            }
        });

        tfDistinctViolations.textProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.matches("[0-9]+")) {
                tfDistinctViolations.setText(oldValue);
            }
        });

        tfLanguages.setText(DisplayOptions.getInstance().getLanguages().toString());
        tfLinksInLoop.setText(DisplayOptions.getInstance().getLinksInLoop().toString());
        tfChainLength.setText(DisplayOptions.getInstance().getChainLength().toString());
        tfDistinctViolations.setText(DisplayOptions.getInstance().getDistinctViolations().toString());
        int maxWeight = ObjectsViolations.getInstance().getMaxWeight();
        // A maximum of 0 falls back to 200; the maximum is set before the value because Slider
        // clamps its value to the range, e.g. a weight of 150 would drop to the default maximum of
        // 100.
        sWeight.setMax(maxWeight == 0 ? 200 : maxWeight);
        sWeight.setValue(DisplayOptions.getInstance().getWeight());
        cbCritical.setSelected(DisplayOptions.getInstance().getCritical());
    }


    //allow to close the popup from the embedded ui
    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }

    @FXML
    private void onOkAction() {
        DisplayOptions.getInstance().setLanguages(Integer.parseInt(tfLanguages.getText()));
        DisplayOptions.getInstance().setLinksInLoop(Integer.parseInt(tfLinksInLoop.getText()));
        DisplayOptions.getInstance().setChainLength(Integer.parseInt(tfChainLength.getText()));
        DisplayOptions.getInstance().setDistinctViolations(Integer.parseInt(tfDistinctViolations.getText()));
        // The cast truncates fractional slider positions, e.g. 79.8 becomes 79.
        DisplayOptions.getInstance().setWeight((int) sWeight.getValue());
        DisplayOptions.getInstance().setCritical(cbCritical.isSelected());

        // Persists all six values, not just the changed ones.
        DisplayOptions.save();


        // The stage comes from setStage and must be set before this handler runs.
        this.stage.close();
    }

    @FXML
    private void onCancelAction() {
        this.stage.close();
    }

}
