/*
 * Shared factory that turns up to four base fonts, set from outside, into sized copies scaled to
 * the screen width. Setters write static fields, so every caller sees the same fonts. Each create
 * method falls back to an unscaled TimesRoman font while its base font is unset.
 */
package org.syvovio.gui.util;

import java.awt.Font;

import ru.softlogic.gui.utils.ScreenUtil;

public class FontFactory {

	private static FontFactory instance = new FontFactory();
	
	/**
	 * Computed once when the class loads, relative to a 1280-pixel width; a 1920-wide screen gives
	 * 1.5, so createFont(20) yields a 30-point font.
	 */
	private static double scale = ScreenUtil.getScreenSize().getWidth() / 1280;
	private static Font regularFont;
	private static Font boldFont;
	private static Font semiboldFont;
	private static Font semiboldCapFont;
	
	public static FontFactory getInstance() {
		return instance;
	}
	
	public void setOpenSansRegularFont(Font font) {
		regularFont = font;
	}
	
	public void setOpenSansBoldFont(Font font) {
		boldFont = font;
	}
	
	public void setOpenSansSemiboldFont(Font font) {
		semiboldFont = font;
	}
	
	public void setOpenSansSemiboldCapFont(Font font) {
		semiboldCapFont = font;
	}
	
	public Font createFont(int size) {
		if (regularFont != null) {
			// deriveFont keeps the base font's own style and changes only the size.
			return regularFont.deriveFont(regularFont.getStyle(), (float) (size * scale));
		}
		return new Font("TimesRoman", Font.PLAIN, size);
	}
	
	public Font createBoldFont(int size) {
		if (boldFont != null) {
			return boldFont.deriveFont(boldFont.getStyle(), (float) (size * scale));
		}
		return new Font("TimesRoman", Font.BOLD, size);
	}
	
	public Font createSemiBoldFont(int size) {
		if (semiboldFont != null) {
			return semiboldFont.deriveFont(semiboldFont.getStyle(), (float) (size * scale));
		}
		// The semibold fallbacks have no semibold weight and use plain bold.
		return new Font("TimesRoman", Font.BOLD, size);
	}
	
	public Font createSemiBoldCapFont(int size) {
		if (semiboldCapFont != null) {
			return semiboldCapFont.deriveFont(semiboldCapFont.getStyle(), (float) (size * scale));
		}
		return new Font("TimesRoman", Font.BOLD, size);
	}

}
