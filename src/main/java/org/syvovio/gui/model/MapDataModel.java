package org.syvovio.gui.model;

import java.util.HashMap;
import java.util.Map;

import org.syvovio.gui.GUIException;

/**
 * Values by key. Every write tells the listeners with a MapChangeEvent carrying its source.
 */
public class MapDataModel extends DataModel {
	private Map<String, Object> values = new HashMap<String, Object>();

	public Object getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, Object value) throws GUIException {
		setValue(null, key, value);
	}

	public void setValue(Object source, String key, Object value) throws GUIException {
		values.put(key, value);
		fireModelChanged(new MapChangeEvent(source, this, key, value));
	}
}
