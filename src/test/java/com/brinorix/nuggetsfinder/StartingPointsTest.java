/*
 * Edits the starting point list through its dialogs. Adding a point enables OK only for a type and
 * value that fit together, and a double-click edits a point. Delete all asks first. OK on the main
 * dialog keeps the list, and Cancel drops every change since the dialog was opened, including
 * deletions.
 */
package com.brinorix.nuggetsfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinorix.nuggetsfinder.models.StartingPointFx;
import com.brinorix.nuggetsfinder.models.StartingPointList;
import com.brinorix.nuggetsfinder.models.StartingPointTypeFx;
import com.brinorix.nuggetsfinder.models.StartingPoints;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Starting points: add, edit, delete all; OK keeps the list, Cancel drops the changes.
 */
class StartingPointsTest extends FxTest {

    @BeforeAll
    static void noStartingPoints() {
        StartingPointList.getInstance().getList().clear();
    }

    /**
     * The combo box holds StartingPointTypeFx items whose text is the display name, so the item is
     * found by its type.
     */
    private void selectType(StartingPoints.Type type) {
        ComboBox<StartingPointTypeFx> types = node("#cbType");
        interact(() -> types.getSelectionModel().select(
                types.getItems().stream().filter(t -> t.getType() == type).findFirst().get()));
    }

    /**
     * Entries as the list shows them, such as "Short Name: T_ORDERS".
     */
    private List<String> shown() {
        return this.<ListView<StartingPointFx>>node("#lvStartingPoints").getItems().stream()
                .map(Object::toString).collect(Collectors.toList());
    }

    @Test
    void addEditDeleteAllAndCancel() throws Exception {
        clickOn("#bStartingPoints");
        clickOn("#bAdd");
        // The lookup starts from the window that holds #cbType, so it finds that window's OK
        // button rather than one in another open window.
        Button ok = from(node("#cbType").getScene().getRoot()).lookup("#bOk").query();
        assertTrue(ok.isDisabled());
        selectType(StartingPoints.Type.stpShortName);
        assertTrue(ok.isDisabled());
        clickOn("#tfValue").write("T_ORD%");
        assertFalse(ok.isDisabled());
        // Switching to the violating rule type with the same text disables OK again, so whether
        // the input is valid depends on the type as well as the value.
        selectType(StartingPoints.Type.stpViolatingRule);
        assertTrue(ok.isDisabled());
        selectType(StartingPoints.Type.stpShortName);
        clickOn(ok);

        clickOn("#bAdd");
        selectType(StartingPoints.Type.stpType);
        ComboBox<String> objectTypes = node("#cbObjectTypes");
        // For the Type kind, the object types are offered from the sample in alphabetical order,
        // and OK stays off until one is chosen.
        assertEquals(List.of("JSP Page", "Java Method", "PL/SQL Procedure", "Table"), objectTypes.getItems());
        assertTrue(ok.isDisabled());
        interact(() -> objectTypes.getSelectionModel().select("Table"));
        assertFalse(ok.isDisabled());
        clickOn(ok);
        assertEquals(List.of("Short Name: T_ORD%", "Type: Table"), shown());

        // A double-click opens the selected point for editing, with its value in the same field.
        doubleClickOn("Short Name: T_ORD%");
        interact(() -> this.<TextField>node("#tfValue").setText("T_ORDERS"));
        clickOn(ok);
        assertEquals(List.of("Short Name: T_ORDERS", "Type: Table"), shown());
        clickOn("OK");
        assertEquals(2, StartingPointList.getInstance().getList().size());
        // Go becomes enabled once the list holds at least one point.
        assertFalse(this.<Button>node("#bGo").isDisabled());

        clickOn("#bStartingPoints");
        doubleClickOn("Short Name: T_ORDERS");
        interact(() -> this.<TextField>node("#tfValue").setText("T_CUSTOMERS"));
        clickOn(ok);
        clickOn("#bDeleteAll");
        clickOn("Yes");
        assertEquals(List.of(), shown());
        // Cancel drops both the edit to T_CUSTOMERS and the deletion, so the list from the last OK
        // is back.
        clickOn("Cancel");
        assertEquals("T_ORDERS", StartingPointList.getInstance().getList().get(0).getValue());
        assertEquals(2, StartingPointList.getInstance().getList().size());
        clickOn("#bStartingPoints");
        assertEquals(List.of("Short Name: T_ORDERS", "Type: Table"), shown());
    }
}
