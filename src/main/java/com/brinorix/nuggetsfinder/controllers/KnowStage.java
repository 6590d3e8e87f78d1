package com.brinorix.nuggetsfinder.controllers;

import javafx.stage.Stage;

/**
 * Implemented by controllers that need a reference to the stage.
 */
public interface KnowStage {
    /**
     * Set the stage on the controller
     * @param stage the stage
     */
    void setStage(Stage stage);
}
