/*
 * Swing border that paints a rounded outline a given number of pixels thick in the wall colour,
 * then may fill it. The constructor stores the colours, thickness and corner radius. paintBorder
 * uses all of them, and the insets report the thickness on every side so content sits inside the
 * drawn walls.
 */
package org.syvovio.gui.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

import ru.softlogic.gui.GuiOptions;
import ru.softlogic.gui.Rendering;

public class RoundedBorder extends AbstractBorder {

	private static final long serialVersionUID = -4864658684105288686L;

	/**
	 * Stays white when the constructor gets a null wall colour, so getWallColor never returns
	 * null.
	 */
	private Color wallColor = Color.WHITE;
	private Color gradientColor;

	private int thick;

	private int radius;

	public RoundedBorder(Color wall, Color gradientColor, int thick, int nRadius) {
		if (wall != null) {
			wallColor = wall;
		}
		this.gradientColor = gradientColor;
		this.thick = thick;
		radius = nRadius;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int w, int h) {
		g.setColor(getWallColor());

		// Ring i is inset i pixels per side; for thick 3 and w 100, ring 2 starts at x+2 with
		// width 95. The shrunken arcs and one-axis insets add overlapping outlines at the corners
		// and edges.
		for (int i = 0; i < thick; i++) {
			g.drawRoundRect(x + i, y + i, w - i * 2 - 1, h - i * 2 - 1, radius - i, radius);
			g.drawRoundRect(x + i, y + i, w - i * 2 - 1, h - i * 2 - 1, radius - (i * 2), radius);
			g.drawRoundRect(x + i, y + i, w - i * 2 - 1, h - i * 2 - 1, radius, radius - i);
			g.drawRoundRect(x + i, y + i, w - i * 2 - 1, h - i * 2 - 1, radius, radius - (i * 2));
			g.drawRoundRect(x + i, y, w - i * 2 - 1, h - 1, radius, radius);
			g.drawRoundRect(x, y + i, w - 1, h - i * 2 - 1, radius, radius);
		}

		// Equal wall and gradient colours fill the whole bounds solid. A distinct gradient colour
		// fills only the area inside the walls, only under Quality rendering, with half the corner
		// arc.
		if (wallColor != null && wallColor.equals(gradientColor)) {
			g.fillRoundRect(x, y, w - 1, h - 1, radius, radius);
		} else if (gradientColor != null && !gradientColor.equals(wallColor) && GuiOptions.getRendering() == Rendering.Quality) {
			g.setColor(gradientColor);
			g.fillRoundRect(x + thick - 1, y + thick - 1, w - 2 * thick
					+ 1, h - 2 * thick + 1, radius / 2, radius / 2);
		}
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return new Insets(thick, thick, thick, thick);
	}

	@Override
	public Insets getBorderInsets(Component c, Insets i) {
		// Writes into the caller's Insets object and returns it, rather than allocating a new one
		// like the other overload.
		int thick = this.thick;
		i.top = thick;
		i.bottom = thick;
		i.right = thick;
		i.left = thick;
		return i;
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}

	public Color getWallColor() {
		return wallColor;
	}

	public int getRadius() {
		return radius;
	}
}
