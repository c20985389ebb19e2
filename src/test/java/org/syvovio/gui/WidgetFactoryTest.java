/*
 * Builds GUIs end to end: the tests write GUI description XML into a JUnit temporary folder, point
 * XMLGuiConfig at that folder, and check the Swing components that WidgetFactory returns. The
 * static write and gui helpers are reused by the model and widget tests to create their own files.
 * Each test that reads files calls dev() first, because constructWidget and the constants and
 * bundle loaders look names up in the folder set there. Several tests change static settings in
 * XMLGuiConfig and CustomClassStorage, and every later test in the same run sees those settings.
 */
package org.syvovio.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.MatteBorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.util.CustomClassStorage;
import org.syvovio.gui.widgets.Button;
import org.syvovio.gui.widgets.Label;
import org.syvovio.gui.widgets.Panel;

import ru.softlogic.gui.bundle.FileControl;
import ru.softlogic.gui.components.button.ClickButton;

public class WidgetFactoryTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Missing parent directories are created first, because some tests write into subfolders such
	 * as style/. The text is stored as UTF-8 bytes, so the Cyrillic value in the bundle test is
	 * written in that encoding.
	 */
	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Wraps widget markup in the version 1.0 root element. The failure test shows that a file with
	 * version 0.9 is rejected.
	 */
	static String gui(String widgets) {
		return "<gui version=\"1.0\">" + widgets + "</gui>";
	}

	/**
	 * Returns the path, ending in a slash, so that callers write their XML into the same directory
	 * the factory reads from.
	 */
	private String dev() {
		String path = folder.getRoot().getPath() + "/";
		XMLGuiConfig.setDevDesignSourceFolder(null);
		XMLGuiConfig.setDevSourceFolder(path);
		return path;
	}

	@Test
	public void buildsTheNamedWidgetWithPropertiesLayoutAnchorsIncludesAndCustomClasses() throws Exception {
		String dev = dev();
		// Registers custom class names so that widget elements with class='ClickButton', 'Gauge'
		// or 'Meter' become these Swing types. The map belongs to a singleton, so these entries
		// remain for later tests.
		CustomClassStorage.getInstance().classMap.put("ClickButton", ClickButton.class);
		CustomClassStorage.getInstance().classMap.put("Gauge", javax.swing.JSlider.class);
		CustomClassStorage.getInstance().classMap.put("Meter", javax.swing.JProgressBar.class);
		// The file holds two top-level widgets. constructWidget picks 'main' by name; 'other' is
		// reached only through the include='this' child, which pulls a widget from the same file.
		write(new File(dev, "screen.xml"), gui("<widget class='Panel' name='other'/>"
				+ "<widget class='Panel' name='main'>"
				+ "<layout type='table' columns='-1,10,100' rows='-2,-1'/>"
				+ "<property name='prefsize' type='Dimension'>300,200</property>"
				+ "<property name='border' type='Border'>matte:1,2,3,4:#FF0000</property>"
				+ "<widget class='Label' name='title'><anchor>0,0</anchor><property name='text'>Hello there</property></widget>"
				+ "<widget class='ClickButton' name='key'><anchor>2,1</anchor><property name='symbol'>7</property></widget>"
				+ "<widget name='other' include='this'><anchor>0,1</anchor></widget>"
				+ "<widget name='footer' include='parts.xml'><anchor>2,0</anchor></widget>"
				+ "<widget class='Gauge' name='gauge'><anchor>1,0</anchor><property name='prefsize' type='Dimension'>55,21</property>"
				+ "<property name='tooltip'>fuel level</property></widget>"
				+ "<widget class='Meter' name='meter'><anchor>1,1</anchor><property name='visible' type='Boolean'>false</property></widget>"
				+ "</widget>"));
		// The 'footer' child is included by name from this second file and must keep its border
		// layout.
		write(new File(dev, "parts.xml"), gui("<widget class='Panel' name='footer'><layout type='border'/></widget>"));

		MapDataModel model = new MapDataModel();
		// The file argument is given without the .xml suffix. The model passed here reaches
		// included children too, as the check on 'other' below confirms.
		Panel main = (Panel) WidgetFactory.getInstance().constructWidget("Screen", "main", model, null);

		JPanel panel = main.getPanel();
		assertTrue(panel.getLayout() instanceof TableLayout);
		assertEquals(new Dimension(300, 200), panel.getPreferredSize());
		assertEquals(Color.RED, ((MatteBorder) panel.getBorder()).getMatteColor());
		// There are six children: title, key, other, footer, gauge and meter, each placed by its
		// anchor.
		assertEquals(6, main.getChildCount());
		assertEquals("Hello there", ((JLabel) main.getChildWidgetByName("title").getWidget()).getText());
		// The anchor text is kept as the TableLayout constraint string: "0,0" is column 0, row 0.
		assertEquals("0,0", main.getAddedConstrainsts().get(main.getChildWidgetByName("title")));
		ClickButton key = (ClickButton) main.getChildWidgetByName("key").getWidget();
		// The 'symbol' property of a ClickButton becomes its action command.
		assertEquals("7", key.getActionCommand());
		assertSame(panel, key.getParent());
		assertTrue(((JPanel) main.getChildWidgetByName("footer").getWidget()).getLayout() instanceof BorderLayout);
		assertSame(model, main.getChildWidgetByName("other").getDataModel());
		// A custom-class widget is added straight to the main panel, and prefsize and tooltip are
		// applied to it as generic properties.
		javax.swing.JSlider gauge = (javax.swing.JSlider) Widget.findOptionWidgetInParent("gauge", main).getWidget();
		assertSame(panel, gauge.getParent());
		assertEquals(new Dimension(55, 21), gauge.getPreferredSize());
		assertEquals("fuel level", gauge.getToolTipText());
		java.awt.Component meter = main.getChildWidgetByName("meter").getWidget();
		assertSame(panel, meter.getParent());
		// The Boolean-typed text 'false' is converted before it is applied, so the meter starts
		// hidden.
		assertFalse(meter.isVisible());
	}

	@Test
	public void wrongVersionUnknownClassAndMissingNameSayWhich() throws Exception {
		String dev = dev();
		write(new File(dev, "old.xml"), "<gui version='0.9'><widget class='Panel' name='main'/></gui>");
		write(new File(dev, "bad.xml"), gui("<widget class='Gadget' name='main'/>"));
		// Each broken case has its own message that names the cause: the version, the unknown
		// class, the missing widget name and the absent file.
		assertFailure("old", "main", "Invalid XML description file version [0.9]");
		assertFailure("bad", "main", "Unknown widget class [Gadget]");
		assertFailure("bad", "absent", "Widget [absent] could not be found");
		// No none.xml is written, so the missing file is reported with both the widget name and
		// the file name.
		assertFailure("none", "main", "Could not parse widget [main] file [none]");
	}

	/**
	 * Walks down the cause chain until it reaches the expected message or runs out of causes, then
	 * compares. The expected text may therefore sit on the thrown GUIException or on any wrapped
	 * cause; when no cause matches, the innermost message is the one reported.
	 */
	private void assertFailure(String file, String widget, String message) {
		try {
			WidgetFactory.getInstance().constructWidget(file, widget, null, null);
			// Reaching this line means constructWidget returned normally, which counts as a
			// failure.
			fail();
		} catch (GUIException e) {
			Throwable t = e;
			while (t.getCause() != null && !t.getMessage().equals(message)) {
				t = t.getCause();
			}
			assertEquals(message, t.getMessage());
		}
	}

	@Test
	public void constantsGiveFontsAndColoursToWidgets() throws Exception {
		String dev = dev();
		// Defines the font key 'big' through fontBoldSize 30, and the colour key 'accent' as an
		// R,G,B triple.
		write(new File(dev, "constants.xml"), "<constants><fonts><font><key>big</key>"
				+ "<property name='fontBoldSize'>30</property></font></fonts>"
				+ "<colors><color><key>accent</key><value>10,20,30</value></color></colors></constants>");
		// The lookups below read what loadConstantsXML stored from the dev folder, so it is called
		// first.
		XMLGuiConfig.loadConstantsXML();
		Font big = XMLGuiConfig.getFont("big");
		assertEquals(30, big.getSize());
		assertTrue(big.isBold());
		assertEquals(new Color(10, 20, 30), XMLGuiConfig.getColor("accent"));

		Label label = new Label(null, "l");
		// custom-font and foregraund take constant keys, not literal values. assertSame shows that
		// the label receives the very Font instance held by the config.
		label.setProperty("custom-font", "big");
		label.setProperty("foregraund", "accent");
		assertSame(big, label.getWidget().getFont());
		assertEquals(new Color(10, 20, 30), label.getWidget().getForeground());
	}

	@Test
	public void localizedKeysComeFromTheBundlesInOrder() throws Exception {
		String dev = dev();
		// The same key exists in the style bundle under style/ and in the plain bundle. The style
		// value wins, while keys found only in the plain bundle still resolve from it.
		write(new File(dev, "style/messages.properties"), "greeting=Styled hello\n");
		write(new File(dev, "messages.properties"), "greeting=Plain hello\nbuy=Купить\n");
		XMLGuiConfig.styleControl = new FileControl(dev);
		XMLGuiConfig.control = new FileControl(dev);
		XMLGuiConfig.setLocale(Locale.GERMAN);

		Label label = new Label(null, "l");
		label.setProperty("text", "greeting");
		assertEquals("Styled hello", ((JLabel) label.getWidget()).getText());
		// The label keeps the key it was given, separately from the translated text it shows.
		assertEquals("greeting", label.getLocalizationKey());
		Button button = new Button(null, "b");
		button.setProperty("label", "buy");
		assertEquals("Купить", ((JButton) button.getWidget()).getText());
		// A key found in neither bundle is shown as the key text itself, and no error is raised.
		label.setProperty("text", "unknown.key");
		assertEquals("unknown.key", ((JLabel) label.getWidget()).getText());
		// The bundles are static, so they are cleared here; otherwise later tests would see this
		// folder's messages.
		XMLGuiConfig.setStyleBundle(null);
		XMLGuiConfig.setBundle(null);
	}

	@Test
	public void presetsTakeTextMnemonicAndIconFromTheLibrary() throws Exception {
		// The three-argument constructor takes a preset name. 'ok' and 'cancel' take their text,
		// mnemonic and icon from the library, with no XML involved.
		JButton ok = (JButton) new Button(null, "ok", "ok").getWidget();
		assertEquals("OK", ok.getText());
		assertEquals('O', ok.getMnemonic());
		assertTrue(ok.getIcon().getIconWidth() > 0);
		JButton cancel = (JButton) new Button(null, "cancel", "cancel").getWidget();
		assertEquals("Cancel", cancel.getText());
		assertEquals('C', cancel.getMnemonic());
		assertTrue(cancel.getIcon() != null);
	}

	@Test
	public void defaultButtonIsHandedToTheWindowAndNeedsOne() throws Exception {
		// The parent widget's component is a JInternalFrame, which supplies a root pane for the
		// default button.
		final javax.swing.JInternalFrame frame = new javax.swing.JInternalFrame();
		Widget window = new Widget(null, "window") {
			public java.awt.Component getWidget() {
				return frame;
			}
		};
		Button button = new Button(window, "b");
		// 'default' on the window takes a Button widget and makes its JButton the root pane's
		// default button; null clears it.
		window.setProperty("default", button);
		assertSame(button.getWidget(), frame.getRootPane().getDefaultButton());
		window.setProperty("default", null);
		assertNull(frame.getRootPane().getDefaultButton());
		// Setting 'default' on the button itself throws a GUIException that says no root window
		// was found.
		try {
			button.setProperty("default", true);
			fail();
		} catch (GUIException e) {
			assertEquals("Could not find root window", e.getMessage());
		}
	}
}
