package org.syvovio.gui.util;

import java.awt.Color;

public class ColorFactory {

	/**
	 * Reads "#RRGGBB", "#AARRGGBB" or "R,G,B[,A]"; null gives null and a malformed number throws
	 * NumberFormatException.
	 */
	public static Color getColor(String value) {
		if (value == null) {
			return null;
		}
		value = value.trim();
		if (value.startsWith("#")) {
			long argb = Long.parseLong(value.substring(1), 16);
			return new Color((int) argb, value.length() > 7);
		}
		String[] parts = value.split(",");
		int alpha = parts.length > 3 ? Integer.parseInt(parts[3].trim()) : 255;
		return new Color(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
				Integer.parseInt(parts[2].trim()), alpha);
	}
}
