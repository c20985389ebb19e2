/*
 * Checks that the Swing widget wrappers turn string and object properties into the look of the
 * Swing components they wrap, by setting properties through setProperty and then reading back the
 * wrapped component with getWidget. Colours that can only be seen on screen are checked by
 * painting a component into an offscreen image with paint and counting exact-match pixels with
 * count. Icons come from PNG files that icon writes into a per-test temporary folder, which it
 * also sets as the source folder before widgets look the names up. Mouse presses are sent
 * synchronously with mouse so state changes can be asserted on the next line.
 */
package org.syvovio.gui.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.util.CustomClassStorage;

import ru.softlogic.gui.components.button.ClickButton;

public class WidgetsTest {
	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so icon files written
	 * by one test are not visible to another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	static BufferedImage paint(Component component, int width, int height) {
		component.setSize(width, height);
		// Sizes and lays the component out before painting, so children get real bounds even
		// though no window is ever shown.
		component.doLayout();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		component.paint(g);
		g.dispose();
		return image;
	}

	static int count(BufferedImage image, Color color) {
		int found = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Both values carry alpha in their top byte; TYPE_INT_RGB pixels read back as
				// opaque and a Color made without alpha is opaque too, so equal colours compare
				// equal.
				if (image.getRGB(x, y) == color.getRGB()) {
					found++;
				}
			}
		}
		return found;
	}

	private void icon(String name, int size) throws Exception {
		// Must run before any widget reads an icon, so that a bare name such as "star" resolves to
		// star.png in this test's folder; the trailing slash lets the folder be joined directly to
		// a file name.
		XMLGuiConfig.setDevSourceFolder(folder.getRoot().getPath() + "/");
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), name + ".png"));
	}

	private static void mouse(JButton button, int id) {
		// dispatchEvent delivers the event on the calling thread, so pressed or released state is
		// already applied when the call returns; the 1,1 point lies inside any button at least two
		// pixels wide.
		button.dispatchEvent(new MouseEvent(button, id, 0, 0, 1, 1, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void labelTextForms() throws Exception {
		Label label = new Label(null, "l");
		JLabel jlabel = (JLabel) label.getWidget();
		label.setProperty("text", "two words");
		assertEquals("two words", jlabel.getText());
		label.setProperty("text", "12345");
		assertEquals("12345", jlabel.getText());
		label.setProperty("text", "<html>a b</html>");
		assertEquals("<html>a b</html>", jlabel.getText());
		// Plain text, digits and text already wrapped in html pass through unchanged; only a
		// newline makes the label switch to HTML with a br tag.
		label.setProperty("text", "first\nsecond");
		assertEquals("<html>first<br>second</html>", jlabel.getText());
	}

	@Test
	public void labelStylesPaddingBordersAndDisabledColour() throws Exception {
		icon("star", 8);
		Label label = new Label(null, "l");
		JLabel jlabel = (JLabel) label.getWidget();
		label.setProperty("icon", "star");
		assertEquals(8, jlabel.getIcon().getIconWidth());
		label.setProperty("background", "0,0,255");
		assertEquals(Color.BLUE, jlabel.getBackground());
		assertTrue(jlabel.isOpaque());
		label.setProperty("fontBoldSize", "18");
		assertEquals(Font.BOLD, jlabel.getFont().getStyle());
		assertEquals(18, jlabel.getFont().getSize());

		// Padding 4,8,4,8 becomes the inner EmptyBorder, so its left inset is 8; the outer border
		// can then be swapped without touching the padding.
		label.setProperty("contentPadding", "4,8,4,8");
		MatteBorder matte = new MatteBorder(1, 1, 1, 1, Color.RED);
		MatteBorder click = new MatteBorder(3, 3, 3, 3, Color.GREEN);
		label.setProperty("border", matte);
		label.setProperty("clickborder", click);
		CompoundBorder border = (CompoundBorder) jlabel.getBorder();
		assertSame(matte, border.getOutsideBorder());
		assertEquals(8, ((EmptyBorder) border.getInsideBorder()).getBorderInsets().left);
		// Focus swaps only the outer border to the click border; the inner padding border is
		// expected to be the very same object before and after.
		label.setFocused(true);
		assertSame(click, ((CompoundBorder) jlabel.getBorder()).getOutsideBorder());
		assertSame(border.getInsideBorder(), ((CompoundBorder) jlabel.getBorder()).getInsideBorder());
		label.setFocused(false);
		assertSame(matte, ((CompoundBorder) jlabel.getBorder()).getOutsideBorder());

		Label padded = new Label(null, "p");
		padded.setProperty("contentPadding", "4,8,4,8");
		padded.setProperty("clickborder", click);
		padded.setFocused(true);
		padded.setFocused(false);
		// With no normal border set, a focus on and off cycle must still leave the 8 pixel left
		// padding in place.
		assertEquals(8, ((JLabel) padded.getWidget()).getBorder().getBorderInsets(padded.getWidget()).left);

		Label text = new Label(null, "t");
		text.setProperty("text", "Disabled text");
		text.setProperty("fontBoldSize", "20");
		text.setProperty("disabledforegraund", "#FF0000");
		text.setEnabled(false);
		// A 20 point bold string on a 200 by 40 image is large enough that some glyph pixels are
		// painted in the red disabled colour.
		assertTrue(count(paint(text.getWidget(), 200, 40), Color.RED) > 0);
	}

	@Test
	public void buttonLooksPressedWhileHeldAndDisabledWhenDisabled() throws Exception {
		icon("big", 40);
		Button widget = new Button(null, "b");
		JButton button = (JButton) widget.getWidget();
		widget.setProperty("prefsize", new Dimension(10, 12));
		widget.setProperty("icon", "big");
		// The 40 pixel icon is shrunk to the 10 pixel preferred width set just before it, so the
		// order of prefsize and icon matters here.
		assertEquals(10, button.getIcon().getIconWidth());
		widget.setProperty("label", "Press me");
		widget.setProperty("foregraund", "#000000");
		widget.setProperty("background", "#FFFFFF");
		widget.setProperty("clickbackground", "#FF0000");
		widget.setProperty("clickforegraund", "#00FF00");
		widget.setProperty("contentPadding", "2,3,2,3");
		MatteBorder matte = new MatteBorder(1, 1, 1, 1, Color.GRAY);
		MatteBorder click = new MatteBorder(2, 2, 2, 2, Color.BLUE);
		widget.setProperty("border", matte);
		widget.setProperty("clickborder", click);
		assertEquals("Press me", button.getText());
		assertEquals(3, ((EmptyBorder) ((CompoundBorder) button.getBorder()).getInsideBorder()).getBorderInsets().left);

		// While pressed the click colours and click border apply, and the 3 pixel padding from
		// 2,3,2,3 stays inside.
		mouse(button, MouseEvent.MOUSE_PRESSED);
		assertEquals(Color.RED, button.getBackground());
		assertEquals(Color.GREEN, button.getForeground());
		assertSame(click, ((CompoundBorder) button.getBorder()).getOutsideBorder());
		assertEquals(3, ((EmptyBorder) ((CompoundBorder) button.getBorder()).getInsideBorder()).getBorderInsets().left);
		mouse(button, MouseEvent.MOUSE_RELEASED);
		assertEquals(Color.WHITE, button.getBackground());
		assertEquals(Color.BLACK, button.getForeground());
		assertSame(matte, ((CompoundBorder) button.getBorder()).getOutsideBorder());

		// Selection gives the same red background as a press and keeps it until deselected.
		widget.setSelected(true);
		assertEquals(Color.RED, button.getBackground());
		assertTrue(button.isSelected());
		widget.setSelected(false);
		assertEquals(Color.WHITE, button.getBackground());

		Button plain = new Button(null, "p");
		JButton plainButton = (JButton) plain.getWidget();
		plain.setProperty("contentPadding", "2,3,2,3");
		// Without an explicit border the widget still has a default outer border, which must come
		// back unchanged after the release.
		Border normal = ((CompoundBorder) plainButton.getBorder()).getOutsideBorder();
		plain.setProperty("clickborder", click);
		mouse(plainButton, MouseEvent.MOUSE_PRESSED);
		assertSame(click, ((CompoundBorder) plainButton.getBorder()).getOutsideBorder());
		mouse(plainButton, MouseEvent.MOUSE_RELEASED);
		assertSame(normal, ((CompoundBorder) plainButton.getBorder()).getOutsideBorder());
		plain.setProperty("clickicon", "big");
		// The click icon has no preferred size on this button, so it keeps its full 40 pixel
		// width.
		assertEquals(40, plainButton.getPressedIcon().getIconWidth());

		widget.setProperty("disabledbackground", "#808080");
		widget.setProperty("disabledforegraund", "#FFFF00");
		// Drops the icon so the disabled label text has room to be painted and its yellow pixels
		// counted.
		widget.setProperty("icon", "none");
		widget.setProperty("fontBoldSize", "20");
		widget.setEnabled(false);
		assertEquals(Color.GRAY, button.getBackground());
		assertTrue(count(paint(button, 200, 40), Color.YELLOW) > 0);
		widget.setEnabled(true);
		assertEquals(Color.WHITE, button.getBackground());
	}

	@Test
	public void checkBoxFitsItsIconsToItsPreferredSize() throws Exception {
		icon("ticked", 40);
		icon("empty", 8);
		CheckBox widget = new CheckBox(null, "c");
		javax.swing.JCheckBox box = (javax.swing.JCheckBox) widget.getWidget();
		widget.setProperty("unchecked-icon", "empty");
		widget.setProperty("checked-icon", "ticked");
		assertEquals(40, box.getSelectedIcon().getIconWidth());
		widget.setProperty("prefsize", new Dimension(20, 20));
		// Setting prefsize after the icons rescales the 40 pixel checked icon to 20, while the 8
		// pixel unchecked icon stays at 8.
		assertEquals(20, box.getSelectedIcon().getIconWidth());
		assertEquals(8, box.getIcon().getIconWidth());
	}

	@Test
	public void registeredButtonClassesTakeTheirOwnProperties() throws Exception {
		// classMap is a shared singleton, so these registrations stay in place for any later test
		// in the same JVM.
		CustomClassStorage.getInstance().classMap.put("ClickButton", ClickButton.class);
		Button click = new Button(null, "c", "ok", "ClickButton");
		// The third constructor argument "ok" yields the text "OK" with mnemonic O, and the custom
		// class's own setters receive symbol and pressTime.
		assertEquals("OK", ((JButton) click.getWidget()).getText());
		assertEquals('O', ((JButton) click.getWidget()).getMnemonic());
		click.setProperty("symbol", "A");
		click.setProperty("pressTime", 300);
		assertEquals("A", ((ClickButton) click.getWidget()).getActionCommand());
		assertEquals(300, ((ClickButton) click.getWidget()).getMultiClickThreshhold());

		icon("pic", 16);
		CustomClassStorage.getInstance().classMap.put("IconLabelButton", IconLabelButton.class);
		Button widget = new Button(null, "i", "", "IconLabelButton");
		IconLabelButton button = (IconLabelButton) widget.getWidget();
		// A preferred column then a fill column places the icon at column 0 and the label at
		// column 1, as the constraints assert.
		widget.setProperty("layout", new TableLayout(new double[] { -2, -1 }, new double[] { -1 }));
		widget.setProperty("iconConstrainst", "0,0");
		widget.setProperty("labelConstrainst", "1,0");
		widget.setProperty("icon", "pic");
		widget.setProperty("label", "Pay now");
		widget.setProperty("foregraund", "#000000");
		widget.setProperty("clickforegraund", "#FFFFFF");
		widget.setProperty("background", "#00FF00");
		widget.setProperty("clickbackground", "#0000FF");
		MatteBorder click2 = new MatteBorder(2, 2, 2, 2, Color.RED);
		widget.setProperty("clickborder", click2);

		// The button's first child is the content panel; its JLabel holds the text and the other
		// child is taken to be the icon.
		JPanel content = (JPanel) button.getComponent(0);
		button.setSelected(true);
		JLabel label = null;
		Component icon = null;
		for (Component c : content.getComponents()) {
			if (c instanceof JLabel) {
				label = (JLabel) c;
			} else {
				icon = c;
			}
		}
		assertEquals("Pay now", label.getText());
		assertEquals(Color.WHITE, label.getForeground());
		assertEquals(Color.BLUE, content.getBackground());
		// On selection the click border goes onto the inner panel, not the button, and is replaced
		// again on deselection.
		assertSame(click2, content.getBorder());
		assertEquals(16, icon.getPreferredSize().width);
		assertEquals(0, ((TableLayout) content.getLayout()).getConstraints(icon).col1);
		assertEquals(1, ((TableLayout) content.getLayout()).getConstraints(label).col1);
		button.setSelected(false);
		assertEquals(Color.BLACK, label.getForeground());
		assertNotSame(click2, content.getBorder());
	}

	@Test
	public void progressBarColoursAndMergedBorders() throws Exception {
		ProgressBar widget = new ProgressBar(null, "p");
		JProgressBar bar = (JProgressBar) widget.getWidget();
		widget.setProperty("background", "#FFFFFF");
		widget.setProperty("foregraund", "#FF0000");
		assertEquals(Color.RED, bar.getForeground());
		assertTrue(bar.isOpaque());
		widget.setProperty("contentPadding", "4,8,4,8");
		widget.setProperty("border", new EmptyBorder(2, 2, 2, 2));
		assertEquals(EmptyBorder.class, bar.getBorder().getClass());
		// An empty border plus padding merge into one EmptyBorder: 2 + 8 gives a left inset of 10.
		assertEquals(10, bar.getBorder().getBorderInsets(bar).left);
		widget.setProperty("contentPadding", "1,1,1,1");
		widget.setProperty("border", new MatteBorder(3, 3, 3, 3, Color.BLUE));
		assertTrue(((CompoundBorder) bar.getBorder()).getOutsideBorder() instanceof MatteBorder);
		assertEquals(1, ((CompoundBorder) bar.getBorder()).getInsideBorder().getBorderInsets(bar).left);
		// Pixel 1,10 lies inside the 3 pixel blue matte edge on the bar's left side, so the outer
		// border is painted.
		assertEquals(Color.BLUE.getRGB(), paint(bar, 100, 20).getRGB(1, 10));

		ProgressBar alone = new ProgressBar(null, "alone");
		alone.setProperty("border", new MatteBorder(3, 3, 3, 3, Color.BLUE));
		// A bar given only a border, with no padding or colours, must still paint that border.
		assertEquals(Color.BLUE.getRGB(), paint(alone.getWidget(), 100, 20).getRGB(1, 10));
	}

	@Test
	public void scrollBarsPaintTheirThumbAndTrackAndTakePresses() throws Exception {
		List list = new List(null, "l");
		list.setProperty("scroll-thumb", "#FF0000");
		list.setProperty("scroll-track", "#00FF00");
		list.setProperty("scroll-thumb-size", new Dimension(10, 20));
		list.setProperty("row-height", 20);
		for (int i = 0; i < 30; i++) {
			list.addChild(new Item(list, "i" + i), null);
		}
		JScrollPane pane = (JScrollPane) list.getWidget();
		pane.setSize(100, 300);
		pane.doLayout();
		JScrollBar bar = pane.getVerticalScrollBar();
		BufferedImage image = paint(bar, bar.getWidth(), bar.getHeight());
		// Thirty 20 pixel rows overflow a 300 pixel pane, so the scroll bar shows; the red thumb
		// covers exactly 10 by 20 = 200 pixels.
		assertEquals(10 * 20, count(image, Color.RED));
		assertTrue(count(image, Color.GREEN) > 0);

		((KsScrollBarUI) bar.getUI()).updateButtons(5, 250);
		assertTrue(bar.getValue() > 0);
	}
}
