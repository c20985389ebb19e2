package org.syvovio.gui.model;

/**
 * A change of a data model. The source is whoever made the change, so a widget can tell its own
 * writes from others'; it is null for a change made without one.
 */
public class ModelChangeEvent {
	private Object source;

	private Object model;

	public ModelChangeEvent(Object source, Object model) {
		this.source = source;
		this.model = model;
	}

	public Object getSource() {
		return source;
	}

	public Object getModel() {
		return model;
	}
}
