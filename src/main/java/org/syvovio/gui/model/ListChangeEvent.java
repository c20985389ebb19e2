package org.syvovio.gui.model;

/**
 * A change of a range of a ListDataModel, typed as javax.swing.event.ListDataEvent.
 */
public class ListChangeEvent extends ModelChangeEvent {
	private int type;

	private int firstIndex;

	private int lastIndex;

	public ListChangeEvent(Object source, Object model, int type, int firstIndex, int lastIndex) {
		super(source, model);
		this.type = type;
		this.firstIndex = firstIndex;
		this.lastIndex = lastIndex;
	}

	public int getType() {
		return type;
	}

	public int getFirstIndex() {
		return firstIndex;
	}

	public int getLastIndex() {
		return lastIndex;
	}
}
