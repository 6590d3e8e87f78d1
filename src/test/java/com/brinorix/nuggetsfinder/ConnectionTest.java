/*
 * Starts the program with a saved port of 1, so the first connection fails, then fixes the port in
 * the connection dialog. The dialog shows the saved values, its port field refuses a letter, and
 * its schema list is filled from the server. OK reconnects, and every db key is then written back
 * to the settings file.
 */
package com.brinorix.nuggetsfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.util.GlobalProperties;

import java.util.Properties;

import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Connection: a wrong port first, then the dialog fixes it.
 */
class ConnectionTest extends FxTest {

    @BeforeAll
    static void settings() throws Exception {
        GlobalProperties.getInstance().setPropertyValue("db.port", "1");
    }

    @Test
    void dialogListsLocalSchemasSavesSettingsAndReconnects() throws Exception {
        assertTrue(text("#lStatus").startsWith("Failed to connect to 127.0.0.1:1/test"));
        clickOn("#bConnection");
        TextField port = node("#tfPort");
        assertEquals("1", port.getText());
        assertEquals("postgres", this.<TextField>node("#tfLogin").getText());
        // The text is still "1" after typing x, so the field did not take the letter.
        clickOn(port).write("x");
        assertEquals("1", port.getText());
        // Text is set on the FX thread through interact, as the field belongs to the scene.
        interact(() -> port.setText("5432"));

        ComboBox<String> schemas = node("#cbSchemaList");
        clickOn(schemas);
        assertTrue(schemas.getItems().contains(SampleDb.schema));
        assertFalse(schemas.getItems().contains("nuggets_central"));
        // The popup opened by the click is closed before the run's schema is selected.
        interact(() -> {
            schemas.hide();
            schemas.getSelectionModel().select(SampleDb.schema);
        });
        clickOn("OK");

        assertEquals("Connected to 127.0.0.1:5432/test - " + SampleDb.schema, text("#lStatus"));
        // The file is read again from disk, so these checks see what the program stored rather
        // than values held in memory.
        Properties saved = SampleDb.savedSettings();
        assertEquals("5432", saved.getProperty("db.port"));
        assertEquals(SampleDb.schema, saved.getProperty("db.schema"));
        assertEquals("127.0.0.1", saved.getProperty("db.url"));
        assertEquals("test", saved.getProperty("db.database"));
        assertEquals("postgres", saved.getProperty("db.login"));
        // The empty password is stored as an empty value; a null would have removed the key.
        assertEquals("", saved.getProperty("db.password"));
    }
}
