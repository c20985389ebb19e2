// Stand-in for the maker's ru.softlogic.gui.screen.menu.MenuButtonHelper, which is served by no
// registry.
package ru.softlogic.gui.screen.menu;

import java.awt.Font;
import java.awt.FontMetrics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class MenuButtonHelper {

	/**
	 * Puts the text on the label wrapped at word boundaries to fit the width, measured with the
	 * font, over at most lineCount lines (the words past them stay on the last line). Wrapped text
	 * becomes HTML lines joined by &lt;br&gt;, aligned as hAlignment ("left", "center", "right")
	 * says. A null text leaves an empty label.
	 */
	public static void setTextOnLabel(JLabel label, String text, int width, int height, Font font, int lineCount,
			String hAlignment) {
		FontMetrics metrics = label.getFontMetrics(font);
		List<String> lines = new ArrayList<String>();
		String line = "";
		for (String word : (text == null ? "" : text.trim()).split("\\s+")) {
			String longer = line.isEmpty() ? word : line + " " + word;
			if (!line.isEmpty() && metrics.stringWidth(longer) > width && lines.size() < lineCount - 1) {
				lines.add(line);
				line = word;
			} else {
				line = longer;
			}
		}
		lines.add(line);
		String align = hAlignment == null ? "left" : hAlignment;
		if ("center".equals(align)) {
			label.setHorizontalAlignment(SwingConstants.CENTER);
		} else if ("right".equals(align)) {
			label.setHorizontalAlignment(SwingConstants.RIGHT);
		} else {
			label.setHorizontalAlignment(SwingConstants.LEFT);
		}
		if (lines.size() == 1) {
			label.setText(line);
		} else {
			label.setText("<html><div align='" + align + "'>" + String.join("<br>", lines) + "</div></html>");
		}
	}
}
