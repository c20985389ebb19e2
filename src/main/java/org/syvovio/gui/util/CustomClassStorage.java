package org.syvovio.gui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The component classes a host registers by name, for example "ClickButton" or "ImagePanel",
 * which the factory creates for a widget whose class attribute gives that name.
 */
public class CustomClassStorage {
	private static CustomClassStorage instance = new CustomClassStorage();

	public Map<String, Class> classMap = new HashMap<String, Class>();

	public static CustomClassStorage getInstance() {
		return instance;
	}
}
