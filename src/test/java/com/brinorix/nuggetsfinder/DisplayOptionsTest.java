/*
 * Lowers the chain length and distinct violation filters so that all three chains from the search
 * pass. It then checks that the table is sorted by violation index from highest to lowest, that
 * the setting was saved, and what the row tooltip says. Raising the languages filter to 3 then
 * filters every chain out, and a warning dialog appears.
 */
package com.brinorix.nuggetsfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinorix.nuggetsfinder.models.ObjectChainFx;

import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.DialogPane;
import javafx.scene.control.Slider;
import javafx.scene.control.TableRow;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/**
 * Display options and results: the table is filtered again, sorted by violation index.
 */
class DisplayOptionsTest extends FxTest {

    /**
     * The id is a CSS query such as "#tfChainLength"; the text is set on the FX thread.
     */
    private void setField(String id, String value) {
        interact(() -> this.<TextField>node(id).setText(value));
    }

    @Test
    void softerFiltersShowEveryChainSortedAndHarderOnesWarn() throws Exception {
        search();
        clickOn("#bViewingOptions");
        assertEquals(90, this.<Slider>node("#sWeight").getMax());
        setField("#tfChainLength", "3");
        setField("#tfDistinctViolations", "1");
        clickOn("OK");
        // The table is filtered again after OK, so the test waits for the status text instead of
        // reading it at once.
        waitUntil(() -> text("#lFilterStatus").equals("Showing 3 out of 3"));
        List<Long> indexes = table().getItems().stream().map(ObjectChainFx::getViolationIndex)
                .collect(Collectors.toList());
        // Highest violation index first: 463, then 113, then 90.
        assertEquals(List.of(463L, 113L, 90L), indexes);
        assertEquals("3", SampleDb.savedSettings().getProperty("filter.chainLength"));
        TableRow<?> firstRow = lookup(".table-row-cell").queryAllAs(TableRow.class).stream()
                .filter(row -> row.getItem() == table().getItems().get(0)).findFirst().get();
        // TooltipTableRow builds the tooltip from the row's item; here it reads schema, name and
        // element count.
        assertEquals("SHOP.T_ORDERS (5 elements)", firstRow.getTooltip().getText());

        clickOn("#bViewingOptions");
        setField("#tfLanguages", "3");
        clickOn("OK");
        // The warning dialog is awaited, because it only appears once the new filtering has
        // finished.
        waitUntil(() -> lookup(".dialog-pane").tryQuery().isPresent());
        assertEquals("All results are filtered out", this.<DialogPane>node(".dialog-pane").getHeaderText());
        clickOn("OK");
        // The count after "out of" still includes all three chains found, even though none are
        // shown.
        assertEquals("Showing 0 out of 3", text("#lFilterStatus"));
    }
}
