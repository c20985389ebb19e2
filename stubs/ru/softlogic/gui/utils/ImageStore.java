// Stand-in for the maker's ru.softlogic.gui.utils.ImageStore, which is served by no registry.
package ru.softlogic.gui.utils;

import java.awt.Image;
import java.util.Map;

/**
 * A store of a design's images, kept in one folder.
 */
public abstract class ImageStore {
	protected String menuDesignPath;

	public ImageStore(String imageFolder) {
		menuDesignPath = imageFolder;
	}

	protected abstract Map<String, Image> createBackGround();
}
