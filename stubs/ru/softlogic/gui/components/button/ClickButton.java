// Stand-in for the maker's ru.softlogic.gui.components.button.ClickButton, which is served by no
// registry.
package ru.softlogic.gui.components.button;

import javax.swing.JButton;

/**
 * A kiosk button: its symbol is the action command it sends, and a press that follows the last
 * one within the press time is ignored.
 */
public class ClickButton extends JButton {
	private static final long serialVersionUID = 1L;

	public void setSymbol(String symbol) {
		setActionCommand(symbol);
	}

	public void setPressTime(Integer pressTime) {
		setMultiClickThreshhold(pressTime);
	}
}
