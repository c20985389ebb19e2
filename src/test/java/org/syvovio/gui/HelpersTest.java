/*
 * Exercises the helpers: document and URL lookup across the design, dev and jar sources; text
 * helpers; colour, anchor, layout and property parsing; font derivation; rounded-border painting;
 * and the image store. Tests that change XMLGuiConfig reset the design folder, jar source and
 * fonts they set in finally blocks, so later tests see no leftover values. Temporary folders come
 * from the JUnit rule and are removed after each test.
 */
package org.syvovio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.JPanel;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.syvovio.gui.swing.RoundedBorder;
import org.syvovio.gui.util.ColorFactory;
import org.syvovio.gui.util.FontFactory;
import org.syvovio.gui.util.XmlguiImageStore;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class HelpersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void documentsAndUrlsAreFoundInDesignThenDevThenJarFolders() throws Exception {
		File design = folder.newFolder("design");
		File dev = folder.newFolder("dev");
		// Both folders hold a file with the same name, so only the lookup order decides which
		// version is read.
		WidgetFactoryTest.write(new File(design, "both.xml"), "<gui version='design'/>");
		WidgetFactoryTest.write(new File(dev, "both.xml"), "<gui version='dev'/>");
		WidgetFactoryTest.write(new File(dev, "devonly.xml"), "<gui version='dev'/>");
		XMLGuiConfig.setDevDesignSourceFolder(design.getPath() + "/");
		XMLGuiConfig.setDevSourceFolder(dev.getPath() + "/");
		XMLGuiConfig.setJarSource("/jar/");
		try {
			assertEquals("design", XMLUtils.getDocument("Both.xml").getDocumentElement().getAttribute("version"));
			assertEquals("dev", XMLUtils.getDocument("devonly.xml").getDocumentElement().getAttribute("version"));
			// jarred.xml exists in neither folder, so it must come from the jar source.
			assertEquals("1.0", XMLUtils.getDocument("jarred.xml").getDocumentElement().getAttribute("version"));
			// A missing document yields null rather than an exception.
			assertNull(XMLUtils.getDocument("missing.xml"));
			assertTrue(XMLUtils.getUrl("both.xml").getPath().contains("/design/"));
			assertTrue(XMLUtils.getUrl("devonly.xml").getPath().contains("/dev/"));
			assertTrue(XMLUtils.getUrl("jarred.xml").getPath().endsWith("/jar/jarred.xml"));
			// An image in no configured folder is expected under org/syvovio/gui on the classpath.
			assertTrue(XMLUtils.getUrl("ok.png").getPath().endsWith("org/syvovio/gui/ok.png"));
		} finally {
			XMLGuiConfig.setDevDesignSourceFolder(null);
			XMLGuiConfig.setJarSource(null);
		}
	}

	@Test
	public void textHelpers() throws Exception {
		// Every occurrence is replaced; a pattern that is absent leaves the text unchanged.
		assertEquals("a+b+c", XMLUtils.replace("a-b-c", "-", "+"));
		assertEquals("a.b", XMLUtils.replace("a.b", "-", "+"));
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = document.createElement("color");
		Element key = document.createElement("key");
		key.appendChild(document.createTextNode("accent"));
		root.appendChild(key);
		assertEquals("accent", XMLUtils.getStringFromChild(root, "key"));
		// A child element that does not exist yields null.
		assertNull(XMLUtils.getStringFromChild(root, "value"));
	}

	@Test
	public void coloursAndFactoryForms() throws Exception {
		// Six hex digits give an opaque colour; eight put the alpha first, so 0x80 here is the
		// alpha; a decimal list is trimmed around its commas.
		assertEquals(new Color(0x12, 0x34, 0x56), ColorFactory.getColor("#123456"));
		assertEquals(new Color(0x12, 0x34, 0x56, 0x80), ColorFactory.getColor("#80123456"));
		assertEquals(new Color(1, 2, 3, 4), ColorFactory.getColor("1, 2, 3, 4"));
		assertNull(ColorFactory.getColor(null));

		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element anchor = document.createElement("anchor");
		anchor.setAttribute("type", "box");
		anchor.setAttribute("x", "0.5");
		AnchorFactory.BoxAnchor box = (AnchorFactory.BoxAnchor) AnchorFactory.getInstance().constructAnchor(anchor);
		assertEquals(0.5f, box.getAlignmentX(), 0);
		// "y" was never set, so its empty attribute gives alignment 0.
		assertEquals(0.0f, box.getAlignmentY(), 0);

		Element layout = document.createElement("layout");
		layout.setAttribute("type", "box");
		layout.setAttribute("axis", "y");
		Widget widget = new org.syvovio.gui.widgets.Panel(null, "p");
		javax.swing.BoxLayout boxLayout = (javax.swing.BoxLayout) LayoutFactory.getInstance().constructLayout(widget, layout);
		assertEquals(javax.swing.BoxLayout.Y_AXIS, boxLayout.getAxis());
		// A box layout is tied to the widget's own container.
		assertEquals(widget.getWidget(), boxLayout.getTarget());

		Element property = document.createElement("property");
		property.setAttribute("name", "size");
		property.setAttribute("type", "Dimension");
		property.appendChild(document.createTextNode("12"));
		try {
			PropertyFactory.getInstance().constructProperty(property);
			fail();
		} catch (GUIException e) {
			// Dimension text with one number lacks a height and is reported wrapped.
			assertEquals("Bad value [12] of property [size]", e.getMessage());
		}
		property.setAttribute("type", "Colour");
		try {
			PropertyFactory.getInstance().constructProperty(property);
			fail();
		} catch (GUIException e) {
			// An unknown type is reported directly, not as a bad value.
			assertEquals("Unknown property type [Colour]", e.getMessage());
		}
		property.setAttribute("type", "Map");
		property.setTextContent("a=1;b=x=y");
		java.util.Map<?, ?> map = (java.util.Map<?, ?>) PropertyFactory.getInstance().constructProperty(property);
		assertEquals("1", map.get("a"));
		// Only the first '=' splits an entry.
		assertEquals("x=y", map.get("b"));
	}

	@Test
	public void fontsDeriveFromTheBaseFontsOrFallBack() {
		// With no semibold font configured, a TimesRoman bold font of the requested size is
		// expected.
		assertEquals(new Font("TimesRoman", Font.BOLD, 15), FontFactory.getInstance().createSemiBoldFont(15));
		XMLGuiConfig.setBaseRegularFont(new Font("Dialog", Font.ITALIC, 10));
		XMLGuiConfig.setSemiboldFont(new Font("Serif", Font.BOLD, 10));
		try {
			Font regular = FontFactory.getInstance().createFont(14);
			assertEquals("Dialog", regular.getName());
			// The derived font keeps the base font's name and style and takes the requested size.
			assertEquals(Font.ITALIC, regular.getStyle());
			// A headless screen is the 1280-wide design screen: the scale is 1.
			assertEquals(14f, regular.getSize2D(), 0);
			assertEquals("Serif", FontFactory.getInstance().createSemiBoldFont(16).getName());
		} finally {
			XMLGuiConfig.setBaseRegularFont(null);
			XMLGuiConfig.setSemiboldFont(null);
		}
	}

	private static BufferedImage paint(RoundedBorder border) {
		// A new RGB image starts black, so any pixel the border leaves unpainted reads BLACK.
		BufferedImage image = new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		border.paintBorder(new JPanel(), g, 0, 0, 40, 40);
		g.dispose();
		return image;
	}

	@Test
	public void roundedBorderPaintsItsRingsAndFill() {
		// Thickness 3 with no gradient: rows 0 to 2 at column 20 are the red ring, while row 3 and
		// the centre stay unfilled.
		BufferedImage ring = paint(new RoundedBorder(Color.RED, null, 3, 10));
		for (int y = 0; y < 3; y++) {
			assertEquals(Color.RED.getRGB(), ring.getRGB(20, y));
		}
		assertEquals(Color.BLACK.getRGB(), ring.getRGB(20, 3));
		assertEquals(Color.BLACK.getRGB(), ring.getRGB(20, 20));
		// The insets equal the thickness.
		assertEquals(3, new RoundedBorder(Color.RED, null, 3, 10).getBorderInsets(null).left);

		assertEquals(Color.RED.getRGB(), paint(new RoundedBorder(Color.RED, Color.RED, 3, 10)).getRGB(20, 20));
		BufferedImage filled = paint(new RoundedBorder(Color.RED, Color.BLUE, 3, 10));
		// A gradient colour fills the inside while the outer edge keeps the wall colour.
		assertEquals(Color.BLUE.getRGB(), filled.getRGB(20, 20));
		assertEquals(Color.RED.getRGB(), filled.getRGB(20, 0));
	}

	@Test
	public void imageStoreKeepsTheLastFolder() {
		XmlguiImageStore.createInstance("first/");
		// The second createInstance replaces the first, so the last folder given is the one kept.
		XmlguiImageStore.createInstance("images/");
		assertEquals("images/", XmlguiImageStore.getInstance().getMenuDesignPath());
	}
}
