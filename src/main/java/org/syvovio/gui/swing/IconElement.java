package org.syvovio.gui.swing;

import javax.swing.ImageIcon;

/**
 * An entry that shows a text and an icon.
 */
public interface IconElement {
	String getText();

	ImageIcon getIcon();
}
