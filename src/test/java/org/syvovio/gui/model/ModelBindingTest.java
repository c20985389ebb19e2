/*
 * Checks the two-way binding between widgets built from XML and a MapDataModel: a widget reads its
 * key's value when built, follows later setValue calls, and writes user changes back. Most tests
 * use build, which writes bound.xml into a temporary folder, points XMLGuiConfig at it, and
 * constructs the widget named 'w' with the given model. items produces Item children for combo and
 * list widgets. Combo boxes and lists keep an index key and a value key, and the tests check that
 * setting either one updates the other and the selection.
 */
package org.syvovio.gui.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextPane;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.syvovio.gui.Widget;
import org.syvovio.gui.WidgetFactory;
import org.syvovio.gui.WidgetFactoryTest;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.widgets.Item;
import org.syvovio.gui.widgets.List;
import org.syvovio.gui.widgets.TextPane;

public class ModelBindingTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call overwrites bound.xml, so one test can build several widgets in turn. The widget to
	 * build must always be named 'w'.
	 */
	private Widget build(String xml, MapDataModel model) throws Exception {
		XMLGuiConfig.setDevSourceFolder(folder.getRoot().getPath() + "/");
		WidgetFactoryTest.write(new File(folder.getRoot(), "bound.xml"), "<gui version='1.0'>" + xml + "</gui>");
		return WidgetFactory.getInstance().constructWidget("bound", "w", model, null);
	}

	/**
	 * Emits one Item widget per text, using the text as both its name and its displayed text, so
	 * tests can pick items by position and compare them by text.
	 */
	private static String items(String... texts) {
		StringBuilder xml = new StringBuilder();
		for (String text : texts) {
			xml.append("<widget class='Item' name='").append(text).append("'><property name='text'>").append(text)
					.append("</property></widget>");
		}
		return xml.toString();
	}

	@Test
	public void checkBoxFollowsItsKeyAndWritesItWhenAbsent() throws Exception {
		MapDataModel model = new MapDataModel();
		// The value is set before the box is built, so the checkbox must read it during
		// construction.
		model.setValue("agree", true);
		JCheckBox box = (JCheckBox) build("<widget class='CheckBox' name='w'><property name='key'>agree</property></widget>",
				model).getWidget();
		assertTrue(box.isSelected());
		// Later model changes reach the box with no call on the widget.
		model.setValue("agree", false);
		assertFalse(box.isSelected());

		MapDataModel empty = new MapDataModel();
		// When the key is missing, building writes the box's unselected state into the model as
		// Boolean.FALSE.
		build("<widget class='CheckBox' name='w'><property name='key'>agree</property></widget>", empty);
		assertEquals(Boolean.FALSE, empty.getValue("agree"));
	}

	@Test
	public void comboBoxKeepsIndexAndValueKeysInStep() throws Exception {
		MapDataModel model = new MapDataModel();
		Widget combo = build("<widget class='ComboBox' name='w'><property name='indexkey'>i</property>"
				+ "<property name='valuekey'>v</property>" + items("Moscow", "Kazan", "Omsk") + "</widget>", model);
		JComboBox box = (JComboBox) combo.getWidget();
		// With no earlier value, the index key starts at -1, meaning no selection.
		assertEquals(-1, model.getValue("i"));

		model.setValue("i", 2);
		assertEquals("Omsk", box.getSelectedItem().toString());
		// The value key holds the Item widget itself, not its text, so it is compared by identity
		// with child 2.
		assertSame(combo.getChild(2), model.getValue("v"));
		// Writing the value key moves the selection and rewrites the index key. Kazan is child 1,
		// so both the selected index and the index key become 1.
		model.setValue("v", combo.getChild(1));
		assertEquals(1, box.getSelectedIndex());
		assertEquals(1, model.getValue("i"));
	}

	@Test
	public void listKeepsIndicesAndValuesInStepAndStylesItsItems() throws Exception {
		MapDataModel model = new MapDataModel();
		// List keys hold arrays: int[] for the selected indices and Object[] for the selected
		// items.
		model.setValue("i", new int[] { 1 });
		List list = (List) build("<widget class='List' name='w'><property name='indexkey'>i</property>"
				+ "<property name='valuekey'>v</property><property name='item-foregraund'>#00FF00</property>"
				+ "<property name='item-selected-foregraund'>#FF0000</property>" + items("a", "b", "c") + "</widget>", model);
		JList jlist = (JList) list.getRealWidget();
		assertArrayEquals(new int[] { 1 }, jlist.getSelectedIndices());
		// The preset index {1} is applied at build time, and the value key is filled with the
		// matching Item, child 1 ('b').
		assertArrayEquals(new Object[] { list.getChild(1) }, (Object[]) model.getValue("v"));

		model.setValue("v", new Object[] { list.getChild(2) });
		assertArrayEquals(new int[] { 2 }, (int[]) model.getValue("i"));
		model.setValue("i", new int[] { 0 });
		assertArrayEquals(new Object[] { list.getChild(0) }, (Object[]) model.getValue("v"));

		// Asking the renderer directly shows the item-foregraund colour when isSelected is false
		// and item-selected-foregraund when it is true, with the item text as the label text.
		JLabel drawn = (JLabel) jlist.getCellRenderer().getListCellRendererComponent(jlist, list.getChild(1), 1, false, false);
		assertEquals(Color.GREEN, drawn.getForeground());
		assertEquals("b", drawn.getText());
		drawn = (JLabel) jlist.getCellRenderer().getListCellRendererComponent(jlist, list.getChild(1), 1, true, false);
		assertEquals(Color.RED, drawn.getForeground());

		MapDataModel fruits = new MapDataModel();
		// item.N properties give plain string entries instead of Item children, so the value key
		// holds strings. Setting {"Pear"} selects index 1 because Pear is the second entry.
		JList plain = (JList) build("<widget class='List' name='w'><property name='valuekey'>v</property>"
				+ "<property name='background'>#0000FF</property><property name='item.1'>Apple</property>"
				+ "<property name='item.2'>Pear</property></widget>", fruits).getRealWidget();
		assertEquals(Color.BLUE, plain.getBackground());
		fruits.setValue("v", new Object[] { "Pear" });
		assertEquals(1, plain.getSelectedIndex());
	}

	@Test
	public void listShowsAGivenListDataModel() throws Exception {
		List list = new List(null, "l");
		list.setProperty("indexkey", "i");
		list.setProperty("valuekey", "v");
		// A ListDataModel can supply the list contents directly instead of XML children.
		ListDataModel items = new ListDataModel();
		items.addValue(null, new Item(list, "first"));
		Item second = new Item(list, "second");
		items.addValue(null, second);
		MapDataModel model = new MapDataModel();
		model.setValue("v", new Object[] { second });
		// The items are set first and the MapDataModel attached afterwards, so the existing value
		// {second} is resolved to index 1 and written to the index key.
		list.setListDataModel(items);
		list.setDataModel(model);
		assertArrayEquals(new int[] { 1 }, (int[]) model.getValue("i"));
		assertEquals(2, ((JList) list.getRealWidget()).getModel().getSize());
	}

	@Test
	public void textPaneShowsItsKeyAndWritesWhatIsTyped() throws Exception {
		MapDataModel model = new MapDataModel();
		model.setValue("note", "hello");
		TextPane pane = (TextPane) build("<widget class='TextPane' name='w'><property name='key'>note</property></widget>", model);
		JTextPane text = (JTextPane) pane.getRealWidget();
		assertEquals("hello", text.getText());
		// A model change replaces the pane's whole text.
		model.setValue("note", "changed");
		assertEquals("changed", text.getText());
		// Inserting into the document, as typing would, writes the full new text back under the
		// key.
		text.getDocument().insertString(0, "typed ", null);
		assertEquals("typed changed", model.getValue("note"));
	}

	@Test
	public void revalidatedItemIsWrittenBackAndShown() throws Exception {
		// A combo box built from XML is kept so the test can check that revalidating an item also
		// reaches combo boxes.
		Widget combo = build("<widget class='ComboBox' name='w'>" + items("old") + "</widget>", new MapDataModel());
		List list = new List(null, "l");
		Item item = new Item(list, "i");
		// With a null anchor, the item becomes the list's only model element, at index 0.
		list.addChild(item, null);
		// A one-element array lets the anonymous listener increase a counter declared in the
		// enclosing method.
		final int[] changes = new int[1];
		((JList) list.getRealWidget()).getModel().addListDataListener(new javax.swing.event.ListDataListener() {
			public void intervalAdded(javax.swing.event.ListDataEvent e) {
			}

			public void intervalRemoved(javax.swing.event.ListDataEvent e) {
			}

			public void contentsChanged(javax.swing.event.ListDataEvent e) {
				changes[0]++;
			}
		});
		item.setText("new text");
		// revalidate after setText must fire exactly one contentsChanged event on the list model,
		// and the renderer then shows the new text.
		item.revalidate();
		assertEquals(1, changes[0]);
		JList jlist = (JList) list.getRealWidget();
		assertEquals("new text", ((JLabel) jlist.getCellRenderer().getListCellRendererComponent(jlist,
				jlist.getModel().getElementAt(0), 0, false, false)).getText());

		Item comboItem = (Item) combo.getChild(0);
		comboItem.setText("renamed");
		comboItem.revalidate();
		// In the combo box, the element's toString gives the new text after revalidate.
		assertEquals("renamed", ((JComboBox) combo.getWidget()).getModel().getElementAt(0).toString());
	}
}
