package org.syvovio.gui.model;

/**
 * A change of a range of rows of a TableDataModel, typed as javax.swing.event.TableModelEvent.
 * The key is the column that changed, or null for every column.
 */
public class TableChangeEvent extends ListChangeEvent {
	private String key;

	public TableChangeEvent(Object source, Object model, int type, int firstIndex, int lastIndex, String key) {
		super(source, model, type, firstIndex, lastIndex);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
