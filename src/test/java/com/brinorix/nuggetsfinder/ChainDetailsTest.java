/*
 * Drives the chain details view end to end: a search fills the main table, and a double-click on
 * the T_ORDERS row opens the details for that chain. The chain table puts a "Complete Chain" entry
 * ahead of the five objects, and while it is selected the labels show totals for the whole chain.
 * Selecting an object row switches the same labels to that object's name, type, loop note and
 * complexity.
 */
package com.brinorix.nuggetsfinder;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinorix.nuggetsfinder.models.CastObjectFx;
import com.brinorix.nuggetsfinder.models.MetricFx;

import java.util.List;
import java.util.stream.Collectors;

import javafx.css.PseudoClass;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;

import org.junit.jupiter.api.Test;

/**
 * Chain details: double-click a row of the main table.
 */
class ChainDetailsTest extends FxTest {

    @Test
    void detailsListTheChainAndItsViolationsByWeight() throws Exception {
        search();
        // Double-clicking the cell text opens the details for the row that holds it.
        doubleClickOn("T_ORDERS");
        TableView<CastObjectFx> objects = node("#tvChain");
        assertEquals(List.of("Complete Chain", "T_ORDERS", "INSERT_ORDER", "save", "placeOrder", "doPost"),
                objects.getItems().stream().map(CastObjectFx::getObjectName).collect(Collectors.toList()));
        assertEquals("5 object(s) in chain", text("#lObjectFullName"));
        assertEquals("Violation Index: 463", text("#lViolationIndex"));

        TableView<MetricFx> metrics = node("#tvMetrics");
        assertEquals(List.of(90, 90, 90, 80, 30, 20),
                metrics.getItems().stream().map(MetricFx::getWeight).collect(Collectors.toList()));
        // Metric rows with the unfiltered pseudo-class are gathered by id and sorted, so the check
        // does not depend on row order; four are marked, as many as the distinct violations
        // SearchTest reports for this chain.
        PseudoClass unfiltered = PseudoClass.getPseudoClass("unfiltered");
        List<String> marked = lookup(".table-row-cell").queryAllAs(TableRow.class).stream()
                .filter(row -> row.getItem() instanceof MetricFx && row.getPseudoClassStates().contains(unfiltered))
                .map(row -> ((MetricFx) row.getItem()).getId().toString()).sorted().collect(Collectors.toList());
        assertEquals(List.of("7101", "7201", "7301", "7401"), marked);

        // Index 4 is placeOrder, the fifth entry, because index 0 is the Complete Chain row.
        interact(() -> objects.getSelectionModel().select(4));
        assertEquals("com.shop.service.OrderService.placeOrder", text("#lObjectFullName"));
        assertEquals("Java Method (Java)", text("#lTypeAndLanguage"));
        assertEquals("Link in Loop", text("#lLinkInLoop"));
        assertEquals("Complexity: 5", text("#lComplexity"));
    }
}
