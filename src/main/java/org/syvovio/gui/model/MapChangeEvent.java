package org.syvovio.gui.model;

/**
 * A change of one key of a MapDataModel; a null key means the whole map changed.
 */
public class MapChangeEvent extends ModelChangeEvent {
	private String key;

	private Object newValue;

	public MapChangeEvent(Object source, Object model, String key, Object newValue) {
		super(source, model);
		this.key = key;
		this.newValue = newValue;
	}

	public String getKey() {
		return key;
	}

	public Object getNewValue() {
		return newValue;
	}
}
