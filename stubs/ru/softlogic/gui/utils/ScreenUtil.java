// Stand-in for the maker's ru.softlogic.gui.utils.ScreenUtil, which is served by no registry.
package ru.softlogic.gui.utils;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

public class ScreenUtil {

	/**
	 * The toolkit's screen size; a headless JVM has none and gets the 1280x1024 design screen.
	 */
	public static Dimension getScreenSize() {
		if (GraphicsEnvironment.isHeadless()) {
			return new Dimension(1280, 1024);
		}
		return Toolkit.getDefaultToolkit().getScreenSize();
	}
}
