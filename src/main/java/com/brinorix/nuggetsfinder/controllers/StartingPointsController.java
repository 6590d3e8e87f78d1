/*
 * Lets the user edit a working copy of the shared starting-point list in a window, then commits it
 * on OK or drops it on Cancel. initialize fills the list view with copies of the shared entries
 * and disables Edit and Delete while nothing is selected. Add, Edit and a double click all go
 * through showView. showView builds one modal dialog on first use and reuses it after that. Once
 * the dialog closes, it puts the returned entry back at its old position or at the end. OK
 * replaces the shared list's contents with copies, and Cancel reloads the working list from the
 * shared one.
 */
package com.brinorix.nuggetsfinder.controllers;

import com.brinorix.nuggetsfinder.MainApp;
import com.brinorix.nuggetsfinder.models.StartingPointFx;
import com.brinorix.nuggetsfinder.models.StartingPointList;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListView;
import javafx.scene.input.MouseEvent;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

public class StartingPointsController implements KnowStage {

	private static final Logger LOGGER = Logger.getLogger(StartingPointsController.class);

	@FXML
	private Button bAdd;
	@FXML
	private Button bEdit;
	@FXML
	private Button bDelete;
	@FXML
	private Button bDeleteAll;
	@FXML
	private ListView<StartingPointFx> lvStartingPoints;

	private Stage stage;
	/**
	 * Dialog window, built on the first showView call and kept for later calls; its title, owner,
	 * modality and style are set only at that first build.
	 */
	private Stage startingPointStage;
	/**
	 * Controller of the loaded dialog; after the dialog closes, a null getStartingPoint leaves the
	 * working list unchanged.
	 */
	StartingPointController startingPointController;
	/**
	 * Working list shown by the list view; every add, edit and delete lands here, and the shared
	 * list sees none of it until OK.
	 */
	private ObservableList<StartingPointFx> startingPointList = FXCollections.observableArrayList();

	@FXML
	private void initialize() {
		lvStartingPoints.setItems(startingPointList);
		startingPointList.addAll(copyOf(StartingPointList.getInstance().getList()));

		// Disable edit and delete button when nothing is selected.
		bEdit.disableProperty().bind(
				Bindings.isNull(lvStartingPoints.getSelectionModel().selectedItemProperty()));
		bDelete.disableProperty().bind(
				Bindings.isNull(lvStartingPoints.getSelectionModel().selectedItemProperty()));
	}

	/**
	 * Copies of the entries: the dialog edits entries in place, and the shared list must not see
	 * those edits before OK.
	 */
	private static List<StartingPointFx> copyOf(List<StartingPointFx> list) {
		return list.stream().map(s -> new StartingPointFx(s.getType(), s.getValue(), s.getDisplayValue()))
				.collect(Collectors.toList());
	}

	@Override
	public void setStage(Stage stage) {
		this.stage = stage;
	}

	public void showView(String viewName, String title, StartingPointFx startingPoint) {
		try {
			if (startingPointStage == null) {
				// load FXML file
				FXMLLoader loader = new FXMLLoader();
				// The path is built from the view name, so "StartingPoint" gives
				// /fxml/StartingPoint.fxml.
				URL url = MainApp.class.getResource("/fxml/" + viewName + ".fxml");
				if (url == null) {
					LOGGER.error(String.format("Unable to get resource: /fxml/%s.fxml", viewName));
				}
				loader.setLocation(url);
				Scene scene = new Scene(loader.load());
				// get controller and put current stage in it
				startingPointController = loader.getController();
				// and create a dialog box
				startingPointStage = new Stage();
				startingPointController.setStage(startingPointStage);
				startingPointStage.initModality(Modality.APPLICATION_MODAL);
				startingPointStage.initStyle(StageStyle.UTILITY);
				startingPointStage.setTitle(title);
				startingPointStage.initOwner(stage);
				startingPointStage.setScene(scene);
			}

			// show the dialog
			startingPointController.setStartingPoint(startingPoint);
			// Blocks until the modal dialog closes, so the code below reads the result of this
			// edit.
			startingPointStage.showAndWait();
			// add modified starting point
			if (startingPointController.getStartingPoint() != null) {
				// The default position is the end, which is where an entry created by Add ends up.
				int idx = startingPointList.size();
				// contains and indexOf use the entry's equals. For an entry already in the list
				// (Edit), the old one is removed and the result is inserted at the same index. For
				// example, editing the entry at index 2 of 5 keeps it at index 2.
				if (startingPointList.contains(startingPointController.getStartingPoint())) {
					idx = startingPointList.indexOf(startingPointController.getStartingPoint());
					startingPointList.remove(idx);
				}
				startingPointList.add(idx, startingPointController.getStartingPoint());
				// Redraws the cells so that changed text on entries already shown is displayed.
				lvStartingPoints.refresh();
			}
		} catch (IOException e) {
			LOGGER.error(e);
		}
	}

	@FXML
	private void onAddAction() {
		showView("StartingPoint", "Starting Point", new StartingPointFx());
	}

	@FXML
	private void onEditAction() {
		showView("StartingPoint", "Starting Point", lvStartingPoints.getSelectionModel().getSelectedItem());
	}

	@FXML
	private void onDeleteAction() {
		if (lvStartingPoints.getSelectionModel().getSelectedItem() != null) {
			// Removes the first entry equal to the selected one.
			startingPointList.remove(lvStartingPoints.getSelectionModel().getSelectedItem());
		}
	}

	@FXML
	private void onDeleteAllAction() {
		Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "Are you sure you want to delete all starting points?", ButtonType.YES,
				ButtonType.NO);
		alert.setTitle("Delete All");
		Optional<ButtonType> result = alert.showAndWait();
		// Only YES clears the list; choosing NO leaves it as it was.
		if (result.get() == ButtonType.YES) {
			startingPointList.clear();
		}
	}

	@FXML
	private void onOkAction() {
		// Replaces the shared list's contents with a copy of the working list, keeping its order.
		StartingPointList.getInstance().getList().clear();
		StartingPointList.getInstance().getList().addAll(copyOf(startingPointList));
		stage.close();
	}

	@FXML
	private void onCancelAction() {
		// Closes without copying the working list back into the shared list, and puts the shared
		// list back into the working list, so the next opening shows it.
		startingPointList.setAll(copyOf(StartingPointList.getInstance().getList()));
		stage.close();
	}

	@FXML
	private void onListClick(MouseEvent mouseEvent) {
		// Get the selected item
		StartingPointFx startingPointFx = lvStartingPoints.getSelectionModel().getSelectedItem();
		if (startingPointFx == null) {
			return;
		}
		// A single click only selects. A double click on a selected entry opens it in the dialog,
		// the same as Edit.
		if (mouseEvent.getClickCount() == 2) {
			showView("StartingPoint", "Starting Point", startingPointFx);
		}
	}
}
