/*
 * The callback a registered listener receives on each model change it did not make.
 */
package org.syvovio.gui.model;

import org.syvovio.gui.GUIException;

public interface ModelChangeListener {
	void modelChanged(ModelChangeEvent e) throws GUIException;
}
