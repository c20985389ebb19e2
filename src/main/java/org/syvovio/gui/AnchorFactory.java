package org.syvovio.gui;

import org.w3c.dom.Element;

/**
 * Builds the constraint of an &lt;anchor&gt; element: its text as it is (a TableLayout cell such as
 * "0,1" or "0,0,f,f", a BorderLayout place such as "North"), or, with type="box", a BoxAnchor
 * from its "x" and "y" alignments.
 */
public class AnchorFactory {
	private static AnchorFactory instance = new AnchorFactory();

	public static AnchorFactory getInstance() {
		return instance;
	}

	public static class BoxAnchor {
		private float alignmentX;

		private float alignmentY;

		public BoxAnchor(float alignmentX, float alignmentY) {
			this.alignmentX = alignmentX;
			this.alignmentY = alignmentY;
		}

		public float getAlignmentX() {
			return alignmentX;
		}

		public float getAlignmentY() {
			return alignmentY;
		}
	}

	public Object constructAnchor(Element anchorNode) throws GUIException {
		if ("box".equals(anchorNode.getAttribute("type"))) {
			try {
				return new BoxAnchor(alignment(anchorNode.getAttribute("x")), alignment(anchorNode.getAttribute("y")));
			} catch (NumberFormatException e) {
				throw new GUIException("Bad box anchor alignment", e);
			}
		}
		return XMLUtils.extractTextChildren(anchorNode).trim();
	}

	private static float alignment(String value) {
		return value.isEmpty() ? 0.0f : Float.parseFloat(value);
	}
}
