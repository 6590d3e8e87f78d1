/*
 * Replaces a column's header text with a Label showing the same text that carries the tooltip; the
 * text is cleared so it isn't shown twice.
 */
package com.brinorix.util;

import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.Tooltip;

public class TooltipUtil
{
	public static void addTooltipToColumn(final TableColumn<?, ?> tableColumn, final String tooltip)
	{
		Label label = new Label(tableColumn.getText());

		tableColumn.setText("");
		
		label.setTooltip(new Tooltip(tooltip));
		
		tableColumn.setGraphic(label);
	}
}
