/*
 * Edits the database connection settings in a dialog. initialize fills the fields from
 * GlobalProperties, with the port defaulting to 2280. It puts only the saved schema in the
 * dropdown so it can be shown selected before any server call. Each time the dropdown opens,
 * loadSchemas queries the server using the current field values. OK writes every field back and
 * closes the stage given to setStage, which must be set before either button is used.
 */
package com.brinorix.nuggetsfinder.controllers;

import com.brinorix.db.ConnectionFactory;
import com.brinorix.db.ServerUtil;
import com.brinorix.util.GlobalProperties;

import java.io.IOException;
import java.sql.SQLException;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class ConnectionController implements KnowStage {
    private final static Logger LOGGER = Logger.getLogger(ConnectionController.class);
    @FXML
    TextField tfUrl;
    @FXML
    TextField tfPort;
    @FXML
    TextField tfDatabase;
    @FXML
    TextField tfLogin;
    @FXML
    PasswordField pfPassword;
    @FXML
    ComboBox<String> cbSchemaList;

    private Stage stage;

    private ObservableList<String> schemaList = FXCollections.observableArrayList();

    @FXML
    private void initialize() {

        //listener to only allow numbers in tfPort
        tfPort.textProperty().addListener((observable, oldValue, newValue) -> {
            // Any text that is not all digits is replaced with the previous value, e.g. typing
            // "22a" restores "22"; an empty string is also rejected, so the last digit cannot be
            // erased.
            if (!newValue.matches("[0-9]+")) {
                tfPort.setText(oldValue);
            }
        });

        cbSchemaList.setItems(schemaList);

        //load default values from the global properties
        try {
            tfUrl.setText(GlobalProperties.getInstance().getPropertyValue("db.url"));
            // The integer default is converted back to text because the field holds a string.
            tfPort.setText(Integer.toString(GlobalProperties.getInstance().getPropertyValueAsInteger("db.port", 2280)));
            tfDatabase.setText(GlobalProperties.getInstance().getPropertyValue("db.database"));
            tfLogin.setText(GlobalProperties.getInstance().getPropertyValue("db.login"));
            pfPassword.setText(GlobalProperties.getInstance().getPropertyValue("db.password"));

            //load preselected schema in case the list is empty
            schemaList.add(GlobalProperties.getInstance().getPropertyValue("db.schema"));
            // Selecting the saved schema by value works because it was just added as the only list
            // entry.
            cbSchemaList.getSelectionModel().select(GlobalProperties.getInstance().getPropertyValue("db.schema"));
            //load schema list onShowing (once attributes are up to date)
            cbSchemaList.setOnShowing(event -> loadSchemas());
        } catch (InterruptedException | IOException e) {
            LOGGER.error(e);
        }

    }

    /**
     * Runs on every opening of the dropdown, so edits made to the connection fields since the last
     * opening take effect without pressing OK.
     */
    private void loadSchemas() {
        //retrieve current selection (in case is already populated, if not should be empty)
        String selectedSchema = cbSchemaList.getSelectionModel().getSelectedItem();
        // Clearing the list can drop the selection, which is why it is captured first and restored
        // below only if the server still returns it.
        schemaList.clear();
        try {
            // Only digits can reach parseInt, but a port too large for an int, e.g. "99999999999",
            // throws NumberFormatException; on any caught error the list stays empty.
            schemaList.addAll(ServerUtil.getTargetSchemas(ConnectionFactory.getConnection(tfUrl.getText(), Integer.parseInt(tfPort.getText()), tfDatabase.getText(), tfLogin.getText(), pfPassword.getText())));
            //if previously selected value present in list, reselect that value
            if (schemaList.contains(selectedSchema)) {
                cbSchemaList.getSelectionModel().select(selectedSchema);
            }
        } catch (NumberFormatException | ClassNotFoundException | SQLException e) {
            LOGGER.error(e);
        }

    }


    @FXML
    private void onOkAction() {
        try {
            GlobalProperties.getInstance().setPropertyValue("db.url", tfUrl.getText());
            GlobalProperties.getInstance().setPropertyValue("db.port", tfPort.getText());
            GlobalProperties.getInstance().setPropertyValue("db.database", tfDatabase.getText());
            GlobalProperties.getInstance().setPropertyValue("db.login", tfLogin.getText());
            GlobalProperties.getInstance().setPropertyValue("db.password", pfPassword.getText());
            // getSelectedItem returns null when no schema is selected.
            GlobalProperties.getInstance().setPropertyValue("db.schema", cbSchemaList.getSelectionModel().getSelectedItem());
        } catch (InterruptedException | IOException e) {
            LOGGER.error(e);
        }

        // The dialog closes even if saving failed, because errors are only logged.
        this.stage.close();
    }

    @FXML
    private void onCancelAction() {
        this.stage.close();
    }

    //allow to close the popup from the embedded ui
    @Override
    public void setStage(Stage stage) {
        this.stage = stage;
    }
}
