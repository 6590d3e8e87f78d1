package com.brinorix.nuggetsfinder;

import com.brinorix.db.ConnectionFactory;
import com.brinorix.nuggetsfinder.controllers.KnowStage;
import com.brinorix.nuggetsfinder.jobs.RunOptions;
import com.brinorix.tools.tasks.Engine;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.stage.Stage;

/**
 * Starts the program: loads the saved settings and opens the main window.
 */
public class MainApp extends Application {

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage stage) throws Exception {
        DisplayOptions.load();
        RunOptions.load();

        FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("/fxml/Main.fxml"));
        Scene scene = new Scene(loader.load());
        KnowStage controller = loader.getController();
        controller.setStage(stage);

        stage.setTitle("Nuggets Finder");
        stage.setScene(scene);
        stage.show();
    }

    /**
     * The Engine's monitor thread is not a daemon, so the process only ends once it is stopped.
     */
    @Override
    public void stop() {
        Engine.getInstance().stop();
        ConnectionFactory.shutdown();
    }
}
