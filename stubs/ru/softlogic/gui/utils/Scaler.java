// Stand-in for the maker's ru.softlogic.gui.utils.Scaler, which is served by no registry.
package ru.softlogic.gui.utils;

import java.awt.Dimension;

/**
 * Scales a design pixel count, drawn for a 1280x1024 screen, to this screen.
 */
public class Scaler {

	public static int x(int value) {
		Dimension screen = ScreenUtil.getScreenSize();
		return (int) Math.round(value * screen.getWidth() / 1280);
	}

	public static int y(int value) {
		Dimension screen = ScreenUtil.getScreenSize();
		return (int) Math.round(value * screen.getHeight() / 1024);
	}
}
