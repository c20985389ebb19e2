package org.syvovio.gui;

import java.awt.Dimension;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class ImageIconFactory {

	/**
	 * The image name + ".png", found through XMLUtils.getUrl, or null where there is none.
	 */
	public static ImageIcon getIcon(String name) {
		URL url = XMLUtils.getUrl(name + ".png");
		return url == null ? null : new ImageIcon(url);
	}

	/**
	 * An icon larger than the size in either dimension is scaled to exactly that size; a smaller
	 * one is returned as it is.
	 */
	public static ImageIcon resizeImageIconBySize(Dimension size, ImageIcon icon) {
		if (icon.getIconWidth() > size.width || icon.getIconHeight() > size.height) {
			return new ImageIcon(icon.getImage().getScaledInstance(size.width, size.height, Image.SCALE_AREA_AVERAGING));
		}
		return icon;
	}
}
