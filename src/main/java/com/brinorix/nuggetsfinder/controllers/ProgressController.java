/*
 * Runs one processing pass behind a progress dialog. start builds a NuggetsJob for each database
 * object matched by the starting points in StartingPointList, registers the job list with the
 * Engine singleton, and starts a one-second Timeline that shows elapsed time and the
 * completed/total count. When the list reports completion, the timer stops and OK is enabled; OK
 * copies the list's chains and trees into the ChainList and TreeList singletons, and Cancel does
 * not copy them. start must run after FXML loading, because initialize adds the timer's keyframe.
 */
package com.brinorix.nuggetsfinder.controllers;

import com.brinorix.db.dao.CdtObjects;
import com.brinorix.db.dao.CdtObjectsImpl;
import com.brinorix.db.dao.DssMetricResults;
import com.brinorix.db.dao.DssMetricResultsImpl;
import com.brinorix.nuggetsfinder.jobs.ChainList;
import com.brinorix.nuggetsfinder.jobs.DeadEnds;
import com.brinorix.nuggetsfinder.jobs.NuggetsJob;
import com.brinorix.nuggetsfinder.jobs.NuggetsJobList;
import com.brinorix.nuggetsfinder.jobs.ObjectsViolations;
import com.brinorix.nuggetsfinder.jobs.TreeList;
import com.brinorix.nuggetsfinder.models.StartingPointFx;
import com.brinorix.nuggetsfinder.models.StartingPointList;
import com.brinorix.tools.tasks.Engine;
import com.brinorix.tools.tasks.JobState;
import com.brinorix.util.ConnectionUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javafx.animation.Animation;
import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.stage.Stage;
import javafx.util.Duration;

import org.apache.log4j.Logger;

public class ProgressController
  implements KnowStage
{
    private static final Logger LOGGER = Logger.getLogger(ProgressController.class);
    @FXML
    Label lTime;
    @FXML
    ProgressBar progressBar;
    @FXML
    Label lProgress;
    @FXML
    Button bOk;
    @FXML
    Button bCancel;

    private Stage stage;

    /**
     * Shared by the timer, the Engine and both handlers: the Engine processes it after
     * registration, updateUI polls its state and onOkAction reads its results.
     */
    private NuggetsJobList jobList = new NuggetsJobList();
    private long startTime;

    private Timeline backgroundTimer = new Timeline();

    @FXML
    private void initialize()
    {
        // The keyframe calls updateUI once per second on the FX application thread, and INDEFINITE
        // cycles repeat it until stop is called.
        KeyFrame keyFrame = new KeyFrame(Duration.seconds(1), event -> updateUI());
        backgroundTimer.getKeyFrames().add(keyFrame);
        backgroundTimer.setCycleCount(Animation.INDEFINITE);
    }

    private void updateUI()
    {
        long millis = System.currentTimeMillis() - startTime;
        // The UTC zone makes the epoch-based Date show elapsed minutes and seconds with no local
        // offset. For example, 3,725,000 ms gives 1 from the hour division and ":02:05" from the
        // formatter, so the label reads "Duration: 1:02:05"; hours are not zero-padded.
        DateFormat fmt = new SimpleDateFormat(":mm:ss");
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Hours are computed separately so durations above 24h are not wrapped
        lTime.setText("Duration: " + (millis / 3600000) + fmt.format(new Date(millis)));

        long completed = jobList.countJobsByState(JobState.jsCompleted);
        int total = jobList.getCount();

        // Multiplying by 1.0 forces floating-point division, so 3 of 8 completed gives 0.375
        // rather than the integer result 0.
        progressBar.setProgress(1.0 * completed / total);
        lProgress.setText(String.format("%d/%d", completed, total));

        // Stopping the timer here means the completion lines are logged once, and OK becomes
        // usable only after the list reports completion.
        if (jobList.isCompleted()) {
            LOGGER.info(String.format("Completed in %s", lTime.getText()));
            LOGGER.info(String.format("Optimizations(Violations): %d", ObjectsViolations.getInstance().getOptimizationCount()));
            LOGGER.info(String.format("Optimizations(DeadEnds): %d", DeadEnds.getInstance().getOptimizationCount()));

            bOk.setDisable(false);
            backgroundTimer.stop();
        }
    }

    /**
     * Appends each starting point's matches in list order, all over one connection. A failure is
     * logged and ends the loop, and the jobs added before it stay in the list.
     */
    private void populateJobList()
    {
        CdtObjects cdtObjects = new CdtObjectsImpl();
        DssMetricResults dssMetricResults = new DssMetricResultsImpl();
        try (Connection connection = ConnectionUtil.getConnection()) {
            for (StartingPointFx stp : StartingPointList.getInstance().getList()) {
                switch (stp.getType()) {
                    case stpType:
                        jobList.addAllJob(cdtObjects.getObjectsByType(connection, stp.getValue()).stream()
                                .map(NuggetsJob::new)
                                .collect(Collectors.toList()));
                        break;
                    case stpShortName:
                        jobList.addAllJob(cdtObjects.getObjectsByName(connection, stp.getValue()).stream()
                                .map(NuggetsJob::new)
                                .collect(Collectors.toList()));
                        break;
                    case stpFullName:
                        jobList.addAllJob(cdtObjects.getObjectsByFullName(connection, stp.getValue()).stream()
                                .map(NuggetsJob::new)
                                .collect(Collectors.toList()));
                        break;
                    case stpViolatingRule:
                        // The value holds the metric id as decimal text, as
                        // StartingPointController writes it, so it is parsed back to an int.
                        jobList.addAllJob(dssMetricResults.getObjectsViolatingMetric(connection, Integer.parseInt(stp.getValue())).stream()
                                .map(id -> new NuggetsJob(id.intValue()))
                                .collect(Collectors.toList()));
                        break;
                    default:
                        LOGGER.error(String.format("Unexpected StartingPoints.Type: %s", stp.getType()));
                }
            }
        } catch (ClassNotFoundException | SQLException | InterruptedException | IOException e) {
            LOGGER.error(e);
        }
    }

    /**
     * The start time is taken first so the timer covers the whole run. The DeadEnds and
     * ObjectsViolations counters are reset before any job is registered, so the counts logged at
     * completion cover this run. The list is fully populated before it is registered with the
     * Engine.
     */
    public void start()
    {
        startTime = System.currentTimeMillis();
        Engine.getInstance().start();
        DeadEnds.getInstance().reset();
        ObjectsViolations.getInstance().reset();
        populateJobList();

        LOGGER.info("Register List");
        Engine.getInstance().registerList(jobList);
        backgroundTimer.play();
    }

    @Override
    public void setStage(Stage stage)
    {
        this.stage = stage;
    }

    @FXML
    private void onOkAction()
    {
        // Each list is cleared before the results are added, so it holds only this run's output.
        ChainList.getInstance().clear();
        ChainList.getInstance().addAll(jobList.getChains());
        LOGGER.info(String.format("Chains: %d", jobList.getChains().size()));
        TreeList.getInstance().clear();
        TreeList.getInstance().addAll(jobList.getTrees());
        LOGGER.info(String.format("Trees: %d", jobList.getTrees().size()));
        Engine.getInstance().unregisterList(jobList);
        stage.close();
    }

    @FXML
    private void onCancelAction()
    {
        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure you want to cancel?", ButtonType.YES, ButtonType.NO);
        alert.setTitle("Cancel Processing");
        Optional<ButtonType> result = alert.showAndWait();
        // Confirming stops polling, withdraws the list from the Engine and calls restore on the
        // ObjectsViolations singleton that start reset; ChainList and TreeList keep their previous
        // contents.
        if (result.get() == ButtonType.YES) {
            backgroundTimer.stop();
            Engine.getInstance().unregisterList(jobList);
            ObjectsViolations.getInstance().restore();
            stage.close();
        }
    }
}
