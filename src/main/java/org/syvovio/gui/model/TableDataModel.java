package org.syvovio.gui.model;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.swing.event.TableModelEvent;

import org.syvovio.gui.GUIException;

/**
 * Rows of values by column key. Every change tells the listeners with a TableChangeEvent.
 */
public class TableDataModel extends DataModel {
	private ArrayList<TableRow> rows = new ArrayList<TableRow>();

	/**
	 * Adds one row per map, in the set's order.
	 */
	public void addValueObjects(Set<? extends Map<String, Object>> valueObjects) throws GUIException {
		int first = rows.size();
		for (Map<String, Object> values : valueObjects) {
			rows.add(new TableRow(values));
		}
		fireModelChanged(new TableChangeEvent(null, this, TableModelEvent.INSERT, first, rows.size() - 1, null));
	}

	public int getRowCount() {
		return rows.size();
	}

	public TableRow getTableRow(int row) {
		return rows.get(row);
	}

	public int indexOf(TableRow row) {
		return rows.indexOf(row);
	}

	public Object getValue(int row, String key) {
		return rows.get(row).getValue(key);
	}

	public void setValue(int row, String key, Object value) throws GUIException {
		rows.get(row).setValue(key, value);
		fireModelChanged(new TableChangeEvent(null, this, TableModelEvent.UPDATE, row, row, key));
	}

	/**
	 * The widgets show the rows; no cell is edited in place.
	 */
	public boolean isEditable(int row, String key) {
		return false;
	}
}
