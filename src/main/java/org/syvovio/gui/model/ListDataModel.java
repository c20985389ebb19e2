/*
 * Keeps values in insertion order and reports each single-element add, remove or replace as a
 * ListChangeEvent covering one index. The caller passed as source is not told of its own change.
 */
package org.syvovio.gui.model;

import java.util.ArrayList;

import javax.swing.event.ListDataEvent;

import org.syvovio.gui.GUIException;
import org.syvovio.gui.widgets.Item;

/**
 * A list of values. Every change tells the listeners with a ListChangeEvent. An Item added here
 * is handed this model, so that Item.revalidate writes it back.
 */
public class ListDataModel extends DataModel {
	private ArrayList<Object> values = new ArrayList<Object>();

	public int getSize() {
		return values.size();
	}

	public Object getValue(int index) {
		return values.get(index);
	}

	public int indexOf(Object value) {
		return values.indexOf(value);
	}

	public void addValue(Object source, Object value) throws GUIException {
		values.add(value);
		if (value instanceof Item) {
			((Item) value).setOwningDataModel(this);
		}
		// The new element is last; for example, a third value yields the range 2..2.
		int index = values.size() - 1;
		fireModelChanged(new ListChangeEvent(source, this, ListDataEvent.INTERVAL_ADDED, index, index));
	}

	public void removeValue(Object source, Object value) throws GUIException {
		// Only the first equal occurrence is removed; an absent value fires no event.
		int index = values.indexOf(value);
		if (index != -1) {
			values.remove(index);
			fireModelChanged(new ListChangeEvent(source, this, ListDataEvent.INTERVAL_REMOVED, index, index));
		}
	}

	public void setValue(Object source, int index, Object value) throws GUIException {
		// A bad index throws here, before any listener is told.
		values.set(index, value);
		fireModelChanged(new ListChangeEvent(source, this, ListDataEvent.CONTENTS_CHANGED, index, index));
	}
}
