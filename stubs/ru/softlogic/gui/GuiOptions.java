// Stand-in for the maker's ru.softlogic.gui.GuiOptions, which is served by no registry.
package ru.softlogic.gui;

public class GuiOptions {

	public static Rendering getRendering() {
		return Rendering.Quality;
	}
}
