/*
 * Drives Table and CalendarWidget directly, without XML, and inspects what their JTable renders.
 * Each rendered cell is a JPanel that wraps a JLabel or JCheckBox, so the cell and label helpers
 * call prepareRenderer the way JTable painting does and then unwrap the first child. The table
 * helper sets columns, sizes, selection keys and row and header styles, attaches a MapDataModel,
 * and only then loads two rows with initModelFromData. The tests then check that selection flows
 * both ways between the JTable and the model's index and value keys.
 */
package org.syvovio.gui.widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;

import org.junit.Test;
import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.model.TableRow;

public class TableTest {

	/**
	 * Each row maps field names to values; column definitions refer to these names.
	 */
	private static Map<String, Object> person(String first, String last, int amount) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("first", first);
		row.put("last", last);
		row.put("amount", amount);
		return row;
	}

	/**
	 * prepareRenderer applies the renderer as painting would, so the returned component carries
	 * the selection state and row styles.
	 */
	private static Component cell(JTable table, int row, int column) {
		return table.prepareRenderer(table.getCellRenderer(row, column), row, column);
	}

	/**
	 * These renderers return a JPanel whose first component is the label that carries the text,
	 * colours and border.
	 */
	private static JLabel label(Component cell) {
		return (JLabel) ((JPanel) cell).getComponent(0);
	}

	private Table table(MapDataModel model) throws Exception {
		Table table = new Table(null, "t");
		// A column value can be a template with #field# placeholders, so 'name' joins first and
		// last with a space. A bare field name shows that field.
		table.setProperty("column.name", "#first# #last#");
		table.setProperty("column.amount", "amount");
		// A size below 1 is a fraction of the table width, and a larger one is a pixel width. In
		// the check-box test, 0.5 of an 800-pixel table gives 400.
		table.setProperty("columnsize.name", 0.25);
		table.setProperty("columnsize.amount", 300);
		table.setProperty("indexkey", "i");
		table.setProperty("valuekey", "v");
		table.setProperty("row-label-all-background", "#FFFFFF");
		table.setProperty("row-selected-label-all-background", "#0000FF");
		table.setProperty("row-border", new MatteBorder(1, 1, 1, 1, Color.GRAY));
		table.setProperty("row-selected-border", new MatteBorder(2, 2, 2, 2, Color.RED));
		table.setProperty("header-all-foregraund", "#00FF00");
		table.setDataModel(model);
		table.setSelectionEnable(true);
		// A LinkedHashSet keeps insertion order, so the first person added becomes row 0.
		Set<Map<String, Object>> rows = new LinkedHashSet<Map<String, Object>>();
		rows.add(person("Anna", "Ivanova", 120));
		rows.add(person("Boris", "Petrov", 75));
		table.initModelFromData(rows);
		return table;
	}

	@Test
	public void tableShowsStyledRowsAndKeepsTheSelectionInTheModel() throws Exception {
		MapDataModel model = new MapDataModel();
		Table table = table(model);
		JTable jtable = (JTable) table.getRealWidget();
		assertEquals(2, jtable.getRowCount());
		assertEquals(2, jtable.getColumnCount());

		JLabel name = label(cell(jtable, 0, 0));
		assertEquals("Anna Ivanova", name.getText());
		assertEquals(Color.WHITE, name.getBackground());
		assertEquals(Color.GRAY, ((MatteBorder) name.getBorder()).getMatteColor());
		assertEquals("75", label(cell(jtable, 1, 1)).getText());
		// Widths are applied during layout, so the table needs a size and a doLayout call before
		// the fixed 300-pixel amount column is checked.
		jtable.setSize(800, 100);
		jtable.doLayout();
		assertEquals(300, jtable.getColumnModel().getColumn(1).getPreferredWidth());
		assertTrue(jtable.isVisible());

		// Selecting row 1 in the JTable writes int[]{1} to the index key and a TableRow[] to the
		// value key. getValue("name") on that row gives the joined template text.
		jtable.setRowSelectionInterval(1, 1);
		assertArrayEquals(new int[] { 1 }, (int[]) model.getValue("i"));
		TableRow[] rows = (TableRow[]) model.getValue("v");
		assertEquals("Boris Petrov", rows[0].getValue("name"));
		JLabel selected = label(cell(jtable, 1, 0));
		assertEquals(Color.BLUE, selected.getBackground());
		assertEquals(Color.RED, ((MatteBorder) selected.getBorder()).getMatteColor());

		// Writing either key moves the JTable selection and rewrites the other key. The saved rows
		// array still holds the second row, so setting it selects row 1 again.
		model.setValue("i", new int[] { 0 });
		assertEquals(0, jtable.getSelectedRow());
		assertEquals("Anna Ivanova", ((TableRow[]) model.getValue("v"))[0].getValue("name"));
		model.setValue("v", rows);
		assertEquals(1, jtable.getSelectedRow());
		assertArrayEquals(new int[] { 1 }, (int[]) model.getValue("i"));

		// A table shown in a window has its header in the scroll pane.
		((javax.swing.JScrollPane) table.getWidget()).setColumnHeaderView(jtable.getTableHeader());
		// The header renderer is read from the column and also returns a label wrapped in a
		// JPanel, painted with header-all-foregraund. Only the presence of the caption within the
		// label text is checked.
		Component header = jtable.getColumnModel().getColumn(0).getHeaderRenderer()
				.getTableCellRendererComponent(jtable, "Full name", false, false, -1, 0);
		JLabel headerLabel = label(header);
		assertTrue(headerLabel.getText().contains("Full name"));
		assertEquals(Color.GREEN, headerLabel.getForeground());
	}

	@Test
	public void checkBoxColumnMessageAndWidths() throws Exception {
		Table table = new Table(null, "t");
		LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
		columns.put("name", "first");
		Map<String, Object> widths = new HashMap<String, Object>();
		widths.put("name", 0.5);
		// setColumns maps each display name to a field name, and its widths are keyed by display
		// name.
		table.setColumns(columns, widths);
		table.setProperty("row-label-all-background", "#FFFFFF");
		table.setProperty("row-selected-label-all-background", "#0000FF");
		table.setSelectionEnable(true);
		// With check-box selection visible, a check-box column follows the single data column,
		// giving 2 columns. Its check box mirrors the row selection.
		table.setCheckBoxSlectionVisible(true);
		table.setProperty("header-all-foregraund", "#00FF00");
		Set<Map<String, Object>> rows = new LinkedHashSet<Map<String, Object>>();
		rows.add(person("Anna", "Ivanova", 1));
		rows.add(person("Boris", "Petrov", 2));
		table.initModelFromData(rows);
		JTable jtable = (JTable) table.getRealWidget();
		assertEquals(2, jtable.getColumnCount());
		jtable.setRowSelectionInterval(0, 0);
		assertTrue(((JCheckBox) ((JPanel) cell(jtable, 0, 1)).getComponent(0)).isSelected());
		assertFalse(((JCheckBox) ((JPanel) cell(jtable, 1, 1)).getComponent(0)).isSelected());

		jtable.setSize(800, 100);
		jtable.doLayout();
		assertEquals(400, jtable.getColumnModel().getColumn(0).getPreferredWidth());

		// A message replaces the rows with a single row that holds the text. Clearing it with null
		// brings the data rows back, and the widths still apply after layout.
		table.setMessage("Nothing found");
		assertEquals(1, jtable.getRowCount());
		assertEquals("Nothing found", jtable.getValueAt(0, 0));
		table.setMessage(null);
		assertEquals(2, jtable.getRowCount());
		jtable.doLayout();
		assertEquals(400, jtable.getColumnModel().getColumn(0).getPreferredWidth());
		// The check-box column is capped at 50 pixels wide.
		assertEquals(50, jtable.getColumnModel().getColumn(1).getMaxWidth());
		((javax.swing.JScrollPane) table.getWidget()).setColumnHeaderView(jtable.getTableHeader());
		Component header = jtable.getColumnModel().getColumn(0).getHeaderRenderer()
				.getTableCellRendererComponent(jtable, "first", false, false, -1, 0);
		assertEquals(Color.GREEN, label(header).getForeground());
	}

	@Test
	public void calendarLaysOutTheMonthAndGivesTheSelectedDate() throws Exception {
		// Row styles are set per day category: all, dayoff, dayunactive and daycurrent, each with
		// its own foreground.
		CalendarWidget calendar = new CalendarWidget(null, "c");
		calendar.setProperty("row-label-all-foregraund", "#000000");
		calendar.setProperty("row-label-dayoff-foregraund", "#FF0000");
		calendar.setProperty("row-label-dayunactive-foregraund", "#808080");
		calendar.setProperty("row-label-daycurrent-foregraund", "#00FF00");
		// With the English locale, the columns carry English day names and start on Monday.
		calendar.setCurrentLocale(Locale.ENGLISH);
		Calendar day = Calendar.getInstance();
		day.set(2026, Calendar.DECEMBER, 10, 12, 0, 0);
		// The minimum date is the same day that is loaded. Earlier days of the month are drawn in
		// the dayunactive colour and give no selected value.
		calendar.setMinDate(day.getTime());
		calendar.reLoadCalendarData(day.getTime());
		JTable table = (JTable) calendar.getRealWidget();
		assertEquals("Monday", table.getColumnName(0));
		assertEquals("Sunday", table.getColumnName(6));
		assertEquals(5, table.getRowCount());

		// 1 December 2026 is a Tuesday: the first Monday is empty.
		assertEquals("", label(cell(table, 0, 0)).getText());
		assertEquals("1", label(cell(table, 0, 1)).getText());
		assertEquals(Color.GRAY, label(cell(table, 0, 1)).getForeground());
		// Column 5 is Saturday, so its day is drawn in the dayoff colour.
		assertEquals("12", label(cell(table, 1, 5)).getText());
		assertEquals(Color.RED, label(cell(table, 1, 5)).getForeground());
		// Row 2, column 0 is a Monday after the minimum date, so it gets the plain 'all' colour.
		assertEquals(Color.BLACK, label(cell(table, 2, 0)).getForeground());

		// Selecting a day cell makes getSelectedValue return that day's date; row 2, column 2
		// holds 16.
		table.changeSelection(2, 2, false, false);
		day.setTime(calendar.getSelectedValue());
		assertEquals(16, day.get(Calendar.DAY_OF_MONTH));
		// The empty leading cell and a day before the minimum both give null.
		table.changeSelection(0, 0, false, false);
		assertNull(calendar.getSelectedValue());
		table.changeSelection(0, 3, false, false);
		assertNull(calendar.getSelectedValue());

		// Reloading with the current date checks the daycurrent colour wherever today's day number
		// appears. The loop returns at the first match.
		calendar.reLoadCalendarData(new Date());
		day.setTime(new Date());
		int today = day.get(Calendar.DAY_OF_MONTH);
		for (int row = 0; row < table.getRowCount(); row++) {
			for (int column = 0; column < 7; column++) {
				if (label(cell(table, row, column)).getText().equals("" + today)) {
					assertEquals(Color.GREEN, label(cell(table, row, column)).getForeground());
					return;
				}
			}
		}
		// Reached only if no cell showed today's number. assertSame of null against a string
		// always fails, so the test fails with this message.
		assertSame("today is shown", null, "today");
	}
}
