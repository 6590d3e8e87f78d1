package com.brinorix.nuggetsfinder.controls;

import java.util.function.Function;

import javafx.scene.control.TableRow;
import javafx.scene.control.Tooltip;

/**
 * A table row whose tooltip text comes from its item. Empty rows have no tooltip.
 */
public class TooltipTableRow<T> extends TableRow<T> {
    private final Function<T, String> toolTipText;

    public TooltipTableRow(Function<T, String> toolTipText) {
        this.toolTipText = toolTipText;
    }

    @Override
    protected void updateItem(T item, boolean empty) {
        super.updateItem(item, empty);
        setTooltip(empty || item == null ? null : new Tooltip(toolTipText.apply(item)));
    }
}
