/*
 * Turns property elements into values: the "type" attribute picks a parser, Border text goes to
 * constructBorder, and each border colour resolves first as a configured constant and then as
 * literal colour text. A RuntimeException from parsing, such as a missing part or a bad number, is
 * rewrapped as a GUIException that names the text and the property. An unknown type or border
 * raises its own GUIException, which passes through unchanged.
 */
package org.syvovio.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;

import org.syvovio.gui.swing.RoundedBorder;
import org.syvovio.gui.util.ColorFactory;
import org.w3c.dom.Element;

/**
 * Builds the value of a &lt;property&gt; element from its text, as its "type" attribute says:
 * String (the default), Boolean, Integer, Double, Dimension ("W,H"), Border ("empty:T,L,B,R",
 * "matte:T,L,B,R:COLOR" or "rounded:WALL:GRADIENT:THICK:RADIUS"), Icon (an image name) or Map
 * ("key=value;key=value").
 */
public class PropertyFactory {
	private static PropertyFactory instance = new PropertyFactory();

	public static PropertyFactory getInstance() {
		return instance;
	}

	public Object constructProperty(Element propertyNode) throws GUIException {
		String type = propertyNode.getAttribute("type");
		// The text is read once and left untrimmed: String keeps its whitespace, while the other
		// types trim it.
		String text = XMLUtils.extractTextChildren(propertyNode);
		try {
			switch (type) {
				case "":
				case "String":
					return text;
				case "Boolean":
					return Boolean.valueOf(text.trim());
				case "Integer":
					return Integer.valueOf(text.trim());
				case "Double":
					return Double.valueOf(text.trim());
				case "Dimension":
					// Text "12" gives one int, so size[1] throws and the result is "Bad value [12]
					// of property [size]".
					int[] size = parseInts(text);
					return new Dimension(size[0], size[1]);
				case "Border":
					// String.split drops trailing empty parts, so "matte:1,1,1,1:" has only two
					// parts, and parts[2] throws and is wrapped.
					return constructBorder(text.trim().split(":"));
				case "Icon":
					// A missing image yields a null value rather than an error.
					return ImageIconFactory.getIcon(text.trim());
				case "Map":
					Map<String, String> map = new HashMap<String, String>();
					for (String entry : text.trim().split(";")) {
						// Splits at the first '=' only, so "b=x=y" maps b to "x=y"; an entry with
						// no '=' (an empty text included) makes substring(0, -1) throw.
						int index = entry.indexOf('=');
						map.put(entry.substring(0, index), entry.substring(index + 1));
					}
					return map;
				default:
					throw new GUIException("Unknown property type [" + type + "]");
			}
		} catch (RuntimeException e) {
			throw new GUIException("Bad value [" + text + "] of property [" + propertyNode.getAttribute("name") + "]", e);
		}
	}

	private Object constructBorder(String[] parts) throws GUIException {
		switch (parts[0]) {
			case "empty":
				// The insets are in BorderFactory order: top, left, bottom, right.
				int[] insets = parseInts(parts[1]);
				return BorderFactory.createEmptyBorder(insets[0], insets[1], insets[2], insets[3]);
			case "matte":
				insets = parseInts(parts[1]);
				return BorderFactory.createMatteBorder(insets[0], insets[1], insets[2], insets[3], getColor(parts[2]));
			case "rounded":
				// The parts are wall colour, gradient colour, thickness and radius; an empty
				// gradient part becomes null.
				return new RoundedBorder(getColor(parts[1]), getColor(parts[2]), Integer.parseInt(parts[3]),
						Integer.parseInt(parts[4]));
			default:
				throw new GUIException("Unknown border [" + parts[0] + "]");
		}
	}

	private static int[] parseInts(String text) {
		String[] parts = text.split(",");
		int[] result = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			// Each part is trimmed, so "1, 2" parses.
			result[i] = Integer.parseInt(parts[i].trim());
		}
		return result;
	}

	/**
	 * A colour constant's key or a colour text; an empty text is no colour.
	 */
	private static Color getColor(String value) {
		if (value.isEmpty()) {
			return null;
		}
		// A constant key wins over literal colour text; ColorFactory may throw
		// NumberFormatException, which constructProperty wraps.
		Color color = XMLGuiConfig.getColor(value);
		return color != null ? color : ColorFactory.getColor(value);
	}
}
