package org.syvovio.gui.model;

import java.util.HashMap;
import java.util.Map;

import org.syvovio.gui.GUIException;
import org.syvovio.gui.Widget;
import org.syvovio.gui.widgets.CheckBox;
import org.syvovio.gui.widgets.Label;
import org.syvovio.gui.widgets.Panel;
import org.syvovio.gui.widgets.Table;

/**
 * One table row: its values by column key, and the widgets that draw its cells.
 */
public class TableRow {
	private Map<String, Object> values;

	public TableRow(Map<String, Object> values) {
		this.values = new HashMap<String, Object>(values);
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	/**
	 * The checkbox column and every column this row holds a value for are drawn by widgets.
	 */
	public boolean hasCustomRenderer(String key) {
		return Table.selectedRowCheckBoxKeyColumn.equals(key) || values.get(key) != null;
	}

	/**
	 * A Panel holding a Label that shows the value as text, with the cell properties applied to
	 * the Label. maxColumnIndexIs and preferedColumn change nothing in this drawing.
	 */
	public Widget getRenderer(Table table, Object value, int row, int column, Map<String, Object> cellProperties,
			String key, boolean maxColumnIndexIs, boolean preferedColumn, Map<String, Panel> panelCache)
			throws GUIException {
		Widget label = getCell(table, false, row, column, cellProperties, key, panelCache);
		label.setProperty("text", value == null ? null : value.toString());
		return label.getParentWidget();
	}

	/**
	 * A Panel holding a CheckBox with the properties applied, ticked by this row's own Boolean
	 * under key where it holds one, else as checked says.
	 */
	public Widget getCheckBoxRenderer(Table table, boolean isSelected, boolean checked, boolean hasFocus, int row,
			int column, Map<String, Object> properties, String key, Map<String, Panel> cache) throws GUIException {
		CheckBox checkBox = (CheckBox) getCell(table, true, row, column, properties, key, cache);
		Object own = values.get(key);
		checkBox.setSelected(own instanceof Boolean ? (Boolean) own : checked);
		return checkBox.getParentWidget();
	}

	/**
	 * The cell widget inside the cell's Panel, which is built on the first paint of that cell and
	 * kept in the cache for the next ones.
	 */
	private Widget getCell(Table table, boolean checkBox, int row, int column, Map<String, Object> properties,
			String key, Map<String, Panel> cache) throws GUIException {
		Panel panel = cache.get(row + "_" + column);
		if (panel == null) {
			panel = new Panel(table, key);
			Widget cell = checkBox ? new CheckBox(panel, key) : new Label(panel, key);
			cell.finalizeConstruction();
			panel.setProperty("opaque", false);
			panel.addChild(cell, null);
			cache.put(row + "_" + column, panel);
		}
		Widget cell = panel.getChild(0);
		if (properties != null) {
			for (Map.Entry<String, Object> property : properties.entrySet()) {
				cell.setProperty(property.getKey(), property.getValue());
			}
		}
		return cell;
	}
}
