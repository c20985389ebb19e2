// Stand-in for the maker's ru.softlogic.gui.component.ImagePanel, which is served by no registry.
package ru.softlogic.gui.component;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

/**
 * A panel that paints an image over its background, at the image's own size or stretched to
 * the panel.
 */
public class ImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private Image image;

	private boolean stretch;

	public void setImage(Image image, boolean stretch) {
		this.image = image;
		this.stretch = stretch;
		repaint();
	}

	public Image getImage() {
		return image;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image != null) {
			if (stretch) {
				g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
			} else {
				g.drawImage(image, 0, 0, this);
			}
		}
	}
}
