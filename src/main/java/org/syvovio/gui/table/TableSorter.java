/*
 * Wraps a TableModel and re-fires each of its events with itself as the source. The wrapper keeps
 * each event's rows, column and type. Row mapping is the identity in both directions. setModel
 * moves the listener from the old model to the new one and fires a structure change. Row and
 * column counts are zero until a model is set, and the other calls need one.
 */
package org.syvovio.gui.table;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A TableModel over another one that passes its changes on. Nothing asks for a sort, so view rows
 * and model rows are the same.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {
	private static final long serialVersionUID = 1L;

	private TableModel model;

	public void setModel(TableModel model) {
		if (this.model != null) {
			this.model.removeTableModelListener(this);
		}
		this.model = model;
		// The model must be non-null here.
		model.addTableModelListener(this);
		fireTableStructureChanged();
	}

	public int getRowForSortedRow(int sortedRow) {
		return sortedRow;
	}

	public int getSortedRowForRow(int row) {
		return row;
	}

	@Override
	public void tableChanged(TableModelEvent e) {
		// A new event is built so that listeners see this wrapper as the source.
		fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType()));
	}

	@Override
	public int getRowCount() {
		return model == null ? 0 : model.getRowCount();
	}

	@Override
	public int getColumnCount() {
		return model == null ? 0 : model.getColumnCount();
	}

	@Override
	public Object getValueAt(int row, int column) {
		return model.getValueAt(row, column);
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		model.setValueAt(value, row, column);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(row, column);
	}

	@Override
	public Class<?> getColumnClass(int column) {
		return model.getColumnClass(column);
	}

	@Override
	public String getColumnName(int column) {
		return model.getColumnName(column);
	}
}
