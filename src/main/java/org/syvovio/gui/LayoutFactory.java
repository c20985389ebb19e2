package org.syvovio.gui;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.BoxLayout;

import org.w3c.dom.Element;

/**
 * Builds the layout of a &lt;layout&gt; element from its "type" attribute: "table" with "columns"
 * and "rows" as comma-separated TableLayout sizes (-1 fill, -2 preferred, up to 1.0 a fraction,
 * above it pixels), "border", or "box" on the widget's own container along "axis" x or y.
 */
public class LayoutFactory {
	private static LayoutFactory instance = new LayoutFactory();

	public static LayoutFactory getInstance() {
		return instance;
	}

	public LayoutManager constructLayout(Widget widget, Element layoutNode) throws GUIException {
		String type = layoutNode.getAttribute("type");
		switch (type) {
			case "table":
				return new TableLayout(parseSizes(layoutNode.getAttribute("columns")),
						parseSizes(layoutNode.getAttribute("rows")));
			case "border":
				return new BorderLayout();
			case "box":
				int axis = "y".equals(layoutNode.getAttribute("axis")) ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS;
				return new BoxLayout((Container) widget.getWidget(), axis);
			default:
				throw new GUIException("Unknown layout type [" + type + "]");
		}
	}

	private static double[] parseSizes(String text) throws GUIException {
		String[] parts = text.split(",");
		double[] sizes = new double[parts.length];
		try {
			for (int i = 0; i < parts.length; i++) {
				sizes[i] = Double.parseDouble(parts[i].trim());
			}
		} catch (NumberFormatException e) {
			throw new GUIException("Bad layout sizes [" + text + "]", e);
		}
		return sizes;
	}
}
