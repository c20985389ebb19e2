/*
 * Holds process-wide GUI settings in static fields. These are the folders and classpath prefix
 * that XMLUtils searches for description files, the three resource bundles used for text, and the
 * font and color tables read from constants.xml. Text lookup tries the style bundle, then the
 * messages bundle, then the jar bundle. setLocale needs control and styleControl set first,
 * because ResourceBundle.getBundle rejects a null Control. loadConstantsXML reads through
 * XMLUtils.getDocument, so the source folders must be set before it for them to be searched.
 */
package org.syvovio.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;
import org.syvovio.gui.util.ColorFactory;
import org.syvovio.gui.util.FontFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.softlogic.gui.bundle.FileControl;

public class XMLGuiConfig {
	public static final String SOURCE = "javabuilders.dev.src";
	private static final Logger LOG = Logger.getLogger("gui");
	static {
		// Null when the system property is unset, which XMLUtils.getDocument treats as no folder.
		devSourceFolder = System.getProperty(SOURCE);
	}

	/**
	 * Declared after the static block but without an initializer, so the value read there
	 * survives; an initializer here would overwrite it, since static initializers run in textual
	 * order.
	 */
	private static String devSourceFolder;
	private static String devDesignSourceFolder = null;
	private static String jarSource = null;
	/**
	 * Control for the "messages" bundle; must be set before setLocale.
	 */
	public static FileControl control;
	/**
	 * Control for the "style.messages" bundle; must be set before setLocale.
	 */
	public static FileControl styleControl;

	private static Locale locale;
	private static ResourceBundle styleBundle;
	private static ResourceBundle bundle;
	private static ResourceBundle jarBundle;

	private static Map<String, Font> fontsMap = new HashMap<String, Font>();
	private static Map<String, Color> colorsMap = new HashMap<String, Color>();

	public static synchronized void setLocale(Locale nLocale) {
		// Any failure, including a null nLocale, ends the call silently; bundles loaded before the
		// failure stay set.
		try {
			// A null locale becomes the default first; the first call with the default locale
			// still loads, because the bundles are null.
			if (locale == null)
				locale = Locale.getDefault();

			if (!nLocale.equals(locale) || styleBundle == null) {
				styleBundle = ResourceBundle.getBundle("style.messages", nLocale, styleControl);
			}

			if (!nLocale.equals(locale) || bundle == null) {
				bundle = ResourceBundle.getBundle("messages", nLocale, control);
			}

			// locale changes only here, so the two checks above compare against the old value.
			// Moving the assignment earlier would make them see no change. For example, going from
			// English to German reloads all three bundles, and a repeat German call reloads none.
			// If this load throws, locale stays old and the next call retries.
			if (!nLocale.equals(locale) || jarBundle == null) {
				locale = nLocale;
				jarBundle = ResourceBundle.getBundle("ru.softlogic.skin.smoke.bundle.messages", locale);
			}
		} catch (Throwable e) {
		}
	}

	/**
	 * Replaces the bundle directly; the next setLocale with a different locale replaces it again.
	 */
	public static void setStyleBundle(ResourceBundle nBundle) {
		styleBundle = nBundle;
	}

	public static void setBundle(ResourceBundle nBundle) {
		bundle = nBundle;
	}

	public static void setJarBundle(ResourceBundle nBundle) {
		jarBundle = nBundle;
	}

	/**
	 * Only String keys can match; the result is null before loadConstantsXML or for an unknown
	 * key.
	 */
	public static Font getFont(Object obj) {
		try {
			if (!(obj instanceof String))
				return null;

			return fontsMap.get(obj);

		} catch (Exception e) {
			return null;
		}
	}

	public static Color getColor(Object obj) {
		try {
			if (!(obj instanceof String))
				return null;

			return colorsMap.get(obj);

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A missing key or a null bundle both throw and fall through to the next bundle; null only
	 * when none of the three has the id.
	 */
	public static String getString(String id) {
		try {
			return styleBundle.getString(id);
		} catch (Throwable exe) {
			try {
				return bundle.getString(id);
			} catch (Throwable ex) {
				try {
					return jarBundle.getString(id);
				} catch (Throwable e) {
					return null;
				}
			}
		}
	}

	public static String getDevSourceFolder() {
		return devSourceFolder;
	}

	public static String getDevDesignSourceFolder() {
		return devDesignSourceFolder;
	}

	public static String getJarSource() {
		return jarSource;
	}

	public static void setDevSourceFolder(String devSourceFolder) {
		XMLGuiConfig.devSourceFolder = devSourceFolder;
	}

	public static void setDevDesignSourceFolder(String devDesignSourceFolder) {
		XMLGuiConfig.devDesignSourceFolder = devDesignSourceFolder;
	}

	public static void setJarSource(String jarSource) {
		XMLGuiConfig.jarSource = jarSource;
	}

	/**
	 * Both maps are replaced before parsing, so a reload drops old entries even when constants.xml
	 * is not found.
	 */
	public static void loadConstantsXML() {
		Document document = XMLUtils.getDocument("constants.xml");
		fontsMap = new HashMap<String, Font>();
		colorsMap = new HashMap<String, Color>();
		try {
			if (document == null) {
				LOG.info("Not found constants.xml");
			} else {
				Element root = document.getDocumentElement();
				NodeList nodes = root.getChildNodes();
				for (int i = 0; i < nodes.getLength(); i++) {
					Node node = nodes.item(i);

					// Only root children that have children are inspected, which skips the text
					// between elements.
					if (node.getChildNodes() != null && node.getChildNodes().getLength() > 0) {
						if ("fonts".equals(node.getNodeName())) {
							for (int j = 0; j < node.getChildNodes().getLength(); j++) {
								Node fontNode = node.getChildNodes().item(j);
								if (fontNode != null && "font".equals(fontNode.getNodeName())) {
									// The key child gives the map key; the property element's name
									// attribute picks the style and its text gives the size. For
									// example name="fontBoldSize" with text "14" stores
									// createBoldFont(14) under that key.
									String key = XMLUtils.getStringFromChild((Element) fontNode, "key");

									Element fontElement = XMLUtils.getChild((Element) fontNode, "property");
									String fontNameStr = fontElement.getAttribute("name");
									String fontSizeStr = fontElement.getFirstChild() != null ? fontElement
											.getFirstChild().getNodeValue() : "";

									if (fontSizeStr != null) {
										// An empty or non-numeric size throws
										// NumberFormatException, which logs and ends the whole
										// load; entries read so far are kept.
										int fontSize = Integer.parseInt(fontSizeStr);

										// A property name other than these four adds nothing.
										if ("fontSize".equals(fontNameStr)) {
											fontsMap.put(key, FontFactory.getInstance().createFont(fontSize));
										} else if ("fontBoldSize".equals(fontNameStr)) {
											fontsMap.put(key, FontFactory.getInstance().createBoldFont(fontSize));
										} else if ("fontSemiBoldCapSize".equals(fontNameStr)) {
											fontsMap
													.put(key, FontFactory.getInstance().createSemiBoldCapFont(fontSize));
										} else if ("fontSemiBoldSize".equals(fontNameStr)) {
											fontsMap.put(key, FontFactory.getInstance().createSemiBoldFont(fontSize));
										}

									}
								}
							}
						} else if ("colors".equals(node.getNodeName())) {
							for (int j = 0; j < node.getChildNodes().getLength(); j++) {
								Node fontNode = node.getChildNodes().item(j);
								if (fontNode != null && "color".equals(fontNode.getNodeName())) {
									String key = XMLUtils.getStringFromChild((Element) fontNode, "key");
									String colorName = XMLUtils.getStringFromChild((Element) fontNode, "value");

									// A missing or empty value adds nothing, so getColor returns
									// null for that key.
									if (colorName != null && !colorName.isEmpty()) {
										Color color = ColorFactory.getColor(colorName);
										colorsMap.put(key, color);
									}
								}
							}
						}
					}
				}
			}
		} catch (DOMException e) {
			LOG.error("Could not parse constants.xml", e);
		} catch (NumberFormatException e) {
			LOG.error("Could not parse constants.xml", e);
		}
	}

	/**
	 * These setters pass the font straight to the shared FontFactory instance.
	 */
	public static void setBaseRegularFont(Font nFont) {
		FontFactory.getInstance().setOpenSansRegularFont(nFont);
	}

	public static void setBaseBoldFont(Font nFont) {
		FontFactory.getInstance().setOpenSansBoldFont(nFont);
	}

	public static void setSemiboldFont(Font nFont) {
		FontFactory.getInstance().setOpenSansSemiboldFont(nFont);
	}

	public static void setSemiboldCapFont(Font nFont) {
		FontFactory.getInstance().setOpenSansSemiboldCapFont(nFont);
	}

}
