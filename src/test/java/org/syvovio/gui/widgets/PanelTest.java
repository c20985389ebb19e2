/*
 * Tests Panel's template grids, styling, copying and re-layout, plus ImagePanel scaling and the
 * refusal to copy widgets that are not panels. build writes panel.xml into a temporary folder and
 * constructs the widget 'p'. The GRID fragment sets a 3 by 3 cell grid with a horizontal gap of 4
 * and a vertical gap of 6. Template tests call updateLayout after building; it fills the grid with
 * copies of the named templates placed in a TableLayout. layOut then sizes components recursively,
 * so their extents can be checked without showing a window.
 */
package org.syvovio.gui.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.syvovio.gui.Widget;
import org.syvovio.gui.WidgetFactory;
import org.syvovio.gui.WidgetFactoryTest;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.util.CustomClassStorage;

import ru.softlogic.gui.component.ImagePanel;

public class PanelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Panel build(String xml) throws Exception {
		XMLGuiConfig.setDevSourceFolder(folder.getRoot().getPath() + "/");
		WidgetFactoryTest.write(new File(folder.getRoot(), "panel.xml"), "<gui version='1.0'>" + xml + "</gui>");
		return (Panel) WidgetFactory.getInstance().constructWidget("panel", "p", null, null);
	}

	/**
	 * 3 rows by 3 columns give 9 cells. HGap and VGap become the spacer columns and rows between
	 * the cells.
	 */
	private static final String GRID = "<property name='cellRowCount' type='Integer'>3</property>"
			+ "<property name='cellColumnCount' type='Integer'>3</property>"
			+ "<property name='HGap' type='Integer'>4</property><property name='VGap' type='Integer'>6</property>";

	@Test
	public void cellTemplatesFillTheGridAndShrinkToTheComponentCount() throws Exception {
		Panel grid = build("<widget class='Panel' name='p'><property name='celltemplate'>cell</property>" + GRID
				+ "<widget class='Panel' name='cell'><layout type='table' columns='-1' rows='-1'/>"
				+ "<widget class='Label' name='l'><anchor>0,0</anchor><property name='text'>x</property></widget>"
				+ "</widget></widget>");
		// updateLayout fills all 9 cells with copies of 'cell'. The template stays a child as
		// well, hence 1 + 9.
		grid.updateLayout();
		assertEquals(1 + 9, grid.getChildCount());
		TableLayout layout = (TableLayout) grid.getPanel().getLayout();
		// The columns are three preferred-size (-2) cells separated by 4-pixel gaps: cell, gap,
		// cell, gap, cell. The rows follow the same pattern with 6-pixel gaps.
		assertArrayEquals(new double[] { -2, 4, -2, 4, -2 }, layout.getColumn(), 0);
		assertArrayEquals(new double[] { -2, 6, -2, 6, -2 }, layout.getRow(), 0);
		// cell21 is the copy in grid column 2, row 1. With a gap track between cells, its
		// TableLayout column is 2*2 = 4 and its row is 2*1 = 2, which gives "4,2".
		Panel copy = (Panel) grid.getChildWidgetByName("cell21");
		assertEquals("4,2", grid.getAddedConstrainsts().get(copy));
		assertEquals("x", ((JLabel) copy.getChild(0).getWidget()).getText());

		// updateLayout(count, true) shrinks the grid to fit count components. 7 needs 3 columns
		// and 3 rows, which is 5 tracks each way once gaps are counted. 2 fits in one row: cell,
		// gap, cell across and a single row down.
		grid.updateLayout(7, true);
		assertEquals(5, ((TableLayout) grid.getPanel().getLayout()).getNumColumn());
		assertEquals(5, ((TableLayout) grid.getPanel().getLayout()).getNumRow());
		grid.updateLayout(2, true);
		assertEquals(3, ((TableLayout) grid.getPanel().getLayout()).getNumColumn());
		assertEquals(1, ((TableLayout) grid.getPanel().getLayout()).getNumRow());
		// Only the 2 remaining copies are on the JPanel; the template is a child widget but never
		// a component of the panel.
		assertEquals(1 + 2, grid.getChildCount());
		assertEquals(2, grid.getPanel().getComponentCount());

		// The check runs for a template with no layout element and for one with a y-axis box
		// layout. Both the label anchored North and the unanchored label must get a non-empty size
		// in every copy and in the template.
		for (String layoutXml : new String[] { "", "<layout type='box' axis='y'/>" }) {
			grid = build("<widget class='Panel' name='p'><property name='celltemplate'>cell</property>" + GRID
					+ "<widget class='Panel' name='cell'>" + layoutXml
					+ "<widget class='Label' name='n'><anchor>North</anchor><property name='text'>n</property></widget>"
					+ "<widget class='Label' name='c'><property name='text'>c</property></widget></widget></widget>");
			grid.updateLayout();
			// Setting the preferred size before layOut gives the components real bounds, since no
			// window is shown.
			grid.getPanel().setSize(grid.getPanel().getPreferredSize());
			layOut(grid.getPanel());
			Panel template = (Panel) grid.getChildWidgetByName("cell");
			// The template is not on the grid panel, so it is sized and laid out on its own.
			template.getPanel().setSize(template.getPanel().getPreferredSize());
			layOut(template.getPanel());
			for (Widget cell : grid.getRealChildWidgets()) {
				assertShowsItsChildren((Panel) cell);
			}
			assertShowsItsChildren(template);
		}
	}

	/**
	 * Lays out the container first and then each child recursively. The cast holds because every
	 * Swing JComponent is a Container.
	 */
	private static void layOut(java.awt.Container container) {
		container.doLayout();
		for (java.awt.Component child : container.getComponents()) {
			layOut((java.awt.Container) child);
		}
	}

	private static void assertShowsItsChildren(Panel cell) {
		assertEquals(2, cell.getPanel().getComponentCount());
		for (java.awt.Component label : cell.getPanel().getComponents()) {
			assertTrue(label.getWidth() > 0 && label.getHeight() > 0);
		}
	}

	@Test
	public void buttonTemplatesAreCopiedWithTheirPropertiesAndTheGridIsShownAgain() throws Exception {
		// celltemplates lists name:count pairs separated by semicolons. 'first' fills 2 cells, and
		// 'btn', with no count, fills the remaining 7, so the last cell, btn22, is a Key button.
		Panel grid = build("<widget class='Panel' name='p'><property name='celltemplates'>first:2;btn:</property>"
				+ GRID + "<widget class='Button' name='first'><property name='label'>First</property></widget>"
				+ "<widget class='Button' name='btn'><property name='label'>Key</property></widget></widget>");
		grid.updateLayout();
		// The grid panel must be visible again after updateLayout has rebuilt it.
		assertTrue(grid.getPanel().isVisible());
		assertEquals(2 + 9, grid.getChildCount());
		assertEquals("Key", ((JButton) grid.getChildWidgetByName("btn22").getWidget()).getText());
	}

	@Test
	public void panelPlacesStylesCopiesAndRebasesItsChildren() throws Exception {
		Panel panel = build("<widget class='Panel' name='p'><layout type='table' columns='-1' rows='-1,-1'/>"
				+ "<property name='background'>#FF0000</property><property name='spacing' type='Integer'>5</property>"
				+ "<widget class='Label' name='top'><anchor>0,0</anchor><property name='text'>t</property></widget>"
				+ "<widget class='Label' name='bottom'><anchor>0,1</anchor><property name='text'>b</property>"
				+ "<property name='constraintByComponent'>top</property></widget></widget>");
		JPanel jpanel = panel.getPanel();
		assertEquals(Color.RED, jpanel.getBackground());
		// spacing is applied as an EmptyBorder; its top inset is 5.
		assertEquals(5, ((EmptyBorder) jpanel.getBorder()).getBorderInsets().top);
		TableLayout layout = (TableLayout) jpanel.getLayout();
		java.awt.Component bottom = panel.getChildWidgetByName("bottom").getWidget();
		assertEquals(1, layout.getConstraints(bottom).row1);

		LineBorder border = new LineBorder(Color.BLUE);
		LineBorder click = new LineBorder(Color.GREEN);
		// The click border is shown while the panel is focused. With no 'border' set, losing focus
		// returns to the spacing border.
		panel.setProperty("clickborder", click);
		panel.setFocused(true);
		panel.setFocused(false);
		assertEquals(5, ((EmptyBorder) jpanel.getBorder()).getBorderInsets().top);
		// Once 'border' is set, focus switches between the click border and this exact border
		// instance.
		panel.setProperty("border", border);
		panel.setFocused(true);
		assertSame(click, jpanel.getBorder());
		panel.setFocused(false);
		assertSame(border, jpanel.getBorder());

		// getCopy(true) copies the background and both child labels into a new JPanel.
		Panel copy = panel.getCopy(true);
		assertEquals(Color.RED, copy.getPanel().getBackground());
		assertEquals(2, copy.getPanel().getComponentCount());

		// With 'top' hidden, rebaseComponents moves 'bottom' up from row 1 to row 0 in the same
		// TableLayout.
		panel.getChildWidgetByName("top").getWidget().setVisible(false);
		panel.rebaseComponents();
		assertEquals(0, layout.getConstraints(bottom).row1);
	}

	@Test
	public void imagePanelShowsItsIconFittedToItsSize() throws Exception {
		CustomClassStorage.getInstance().classMap.put("ImagePanel", ImagePanel.class);
		// The icon property 'bg' names this image file in the dev folder.
		ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(folder.getRoot(), "bg.png"));
		Panel panel = build("<widget class='ImagePanel' name='p'>"
				+ "<property name='prefsize' type='Dimension'>20,10</property><property name='icon'>bg</property></widget>");
		ImagePanel image = (ImagePanel) panel.getWidget();
		javax.swing.ImageIcon shown = new javax.swing.ImageIcon(image.getImage());
		assertEquals(20, shown.getIconWidth());
		assertEquals(5, shown.getIconHeight());
	}

	@Test(expected = org.syvovio.gui.GUIException.class)
	public void onlyPanelsCanBeCopied() throws Exception {
		Widget label = new Label(null, "l");
		label.getCopy(true);
	}
}
