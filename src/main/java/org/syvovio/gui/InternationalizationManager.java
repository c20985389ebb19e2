package org.syvovio.gui;

import java.util.ResourceBundle;

/**
 * The library's own strings, from the bundle org/syvovio/gui/xmlgui.properties.
 */
public class InternationalizationManager {

	public static String getString(String key) {
		return ResourceBundle.getBundle("org.syvovio.gui.xmlgui").getString(key);
	}
}
