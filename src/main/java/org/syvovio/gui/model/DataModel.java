package org.syvovio.gui.model;

import java.util.ArrayList;

import org.syvovio.gui.GUIException;

/**
 * The listeners of a data model, each told of every change but those it made itself: a widget
 * that writes the model is already in step with it.
 */
abstract class DataModel {
	private ArrayList<ModelChangeListener> listeners = new ArrayList<ModelChangeListener>();

	public void addModelChangeListener(ModelChangeListener listener) {
		listeners.add(listener);
	}

	public void removeModelChangeListener(ModelChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Iterates a copy, so a listener may register or leave while it is told.
	 */
	protected void fireModelChanged(ModelChangeEvent event) throws GUIException {
		for (ModelChangeListener listener : new ArrayList<ModelChangeListener>(listeners)) {
			if (listener != event.getSource()) {
				listener.modelChanged(event);
			}
		}
	}
}
