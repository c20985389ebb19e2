// Stand-in for the maker's ru.softlogic.gui.Rendering, which is served by no registry.
package ru.softlogic.gui;

public enum Rendering {
	Quality
}
