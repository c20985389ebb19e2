/*
 * Shows tabular data in a scrollable Swing table whose rows come from a TableDataModel and whose
 * selection is mirrored into the widget's MapDataModel. Rows pass from the TableDataModel through
 * TableDataModelAdapter, which maps column indexes to the keys in columnKeys, into a TableSorter
 * that the JTable uses as its model, so view rows and data rows are converted through the sorter
 * wherever they meet. Selection travels both ways: the selection listener and synchronizeDataModel
 * write row indexes and TableRow objects under indexkey and valuekey, while modelChanged and
 * reload apply values coming back, and the sendEvents and processEvents flags keep these two paths
 * from feeding each other. Appearance comes from setProperty, which fills per-column and
 * all-column property maps and borders that the header renderer and the cell renderer override
 * read at paint time. A message can replace all rows with one text cell until setMessage(null)
 * restores the data.
 */
package org.syvovio.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;
import org.syvovio.gui.GUIException;
import org.syvovio.gui.Widget;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.model.MapChangeEvent;
import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.model.ModelChangeEvent;
import org.syvovio.gui.model.ModelChangeListener;
import org.syvovio.gui.model.TableChangeEvent;
import org.syvovio.gui.model.TableDataModel;
import org.syvovio.gui.model.TableRow;
import org.syvovio.gui.table.TableSorter;
import org.syvovio.gui.util.ColorFactory;

import ru.softlogic.gui.screen.menu.MenuButtonHelper;
import ru.softlogic.gui.utils.Scaler;

/**
 * The scroll pane is the component placed in layouts and the JTable is the real widget; columnKeys
 * and columnLabels are parallel lists indexed by column, and columnSizes is matched to them by
 * position in relaodWidths.
 */
public class Table extends Widget {

    /**
     * Key of the column appended by setCheckBoxSlectionVisible; its cells render as check boxes
     * when row selection is allowed. The field is public, static and mutable, so a change applies
     * to every Table.
     */
    public static String selectedRowCheckBoxKeyColumn = "checkboxkey";

    private JTable table = null;

    private JScrollPane scrollPane = null;

    /**
     * One UI instance serves both scroll bars, so thumb and track settings from setProperty reach
     * both at once.
     */
    private KsScrollBarUI scrollPaneUI;

    /**
     * The code calls getRowForSortedRow to turn a JTable view row into a TableDataModel row, and
     * getSortedRowForRow for the reverse.
     */
    private TableSorter sorter = null;

    /**
     * Installed on the JTable in place of the sorter while a message is shown.
     */
    private TableModel messageModel = null;

    private TableDataModel tableDataModel = null;

    /**
     * While false the selection listener does not push the JTable selection into the MapDataModel;
     * it is cleared around model swaps and incoming updates so that selection changes made by code
     * are not echoed back.
     */
    private boolean sendEvents = true;

    /**
     * While false modelChanged returns at once; it is cleared while this class writes selection
     * keys into the MapDataModel so those writes do not come back as new events.
     */
    private boolean processEvents = true;

    /**
     * Passed unchanged to every TableRow.getRenderer call.
     */
    private boolean preferedColumn = false;

    private ArrayList<String> columnKeys = null;

    private ArrayList<String> columnLabels = null;

    /**
     * Raw width per column position, null for none; relaodWidths reads values up to 1.0 as
     * fractions and larger ones as absolute widths.
     */
    private ArrayList columnSizes = null;

    /**
     * Indexed by JTable view row; an entry holds a one-based column number that the cell renderer
     * compares with column + 1.
     */
    private Integer[] maxColumnIndexes = null;

    /**
     * Optional column classes indexed by column; when null every column reports Object.
     */
    private Class[] columnClasses = null;

    /**
     * MapDataModel key under which the selection is stored as an int array of TableDataModel row
     * indexes.
     */
    private String indexKey = null;

    /**
     * MapDataModel key under which the selection is stored as an array of TableRow objects.
     */
    private String valueKey = null;

    /**
     * Non-null while the table shows one message cell instead of data; the cell renderer override
     * and the adapter's change handling both check it.
     */
    private String message = null;

    /**
     * The header created with the JTable, kept so setMessage(null) can put it back after message
     * mode removes it.
     */
    private JTableHeader tableHeader = null;

    /**
     * Header label properties per column key, with the key all as fallback; HeaderRenderer applies
     * them to each header label on every paint.
     */
    private Map<String, Map<String, Object>> headerProperties = new HashMap<String, Map<String, Object>>();

    /**
     * Cell properties per column key, with all as fallback, handed to TableRow renderers for cells
     * of unselected rows.
     */
    private Map<String, Map<String, Object>> cellProperties = new HashMap<String, Map<String, Object>>();

    /**
     * Same layout as cellProperties, used for cells of a selected row.
     */
    private Map<String, Map<String, Object>> cellSelectedProperties = new HashMap<String, Map<String, Object>>();

    /**
     * Base properties for the check box renderer; each paint works on a copy, so per-cell border
     * and background additions do not stay here.
     */
    private Map<String, Object> checkBoxProperties = new HashMap<String, Object>();

    /**
     * Header panels keyed as row_col, reused across paints and cleared by reload.
     */
    private Map<String, Panel> panelHeaderCache = new HashMap<String, Panel>();

    /**
     * Passed to TableRow.getRenderer with each custom cell; cleared by reload so cells are rebuilt
     * with current properties.
     */
    private Map<String, Panel> panelCache = new HashMap<String, Panel>();

    /**
     * Passed to TableRow.getCheckBoxRenderer; cleared by reload like the other caches.
     */
    private Map<String, Panel> panelCheckBoxCache = new HashMap<String, Panel>();

    /**
     * When true and row selection is allowed, the last column draws check boxes and gets a fixed
     * width in initColumns.
     */
    private boolean checkBoxSelectionVisible = false;

    /**
     * Border meant to surround a whole row; createBorderForRowColumn splits it across the row's
     * cells.
     */
    private Border rowBorder = null;

    /**
     * Replaces rowBorder for cells of a selected row when set.
     */
    private Border rowSelectedBorder = null;

    /**
     * Header border, split across header cells the same way as the row border.
     */
    private Border headerBorder = null;

    /**
     * Used as is when never set; the row-checkbox-width property passes its value through Scaler.x
     * first.
     */
    private int checkBoxColumnWidth = 50;

    /**
     * Scrolls back to the top before handing the coordinates to the scroll bar UI, then repaints
     * the scroll pane. The cast holds only while the vertical bar keeps the KsScrollBarUI set in
     * the constructor.
     */
    public void repaintVerticalScrollBar(int x, int y) {
        ((JScrollPane) getWidget()).getVerticalScrollBar().setValue(0);
        ((KsScrollBarUI) ((JScrollPane) getWidget()).getVerticalScrollBar().getUI()).updateButtons(x, y);
        getWidget().repaint();
    }

    public void setPrefferedTrackWidth(int nWidth) {
        // Only the width changes; the current preferred height is kept.
        Dimension oldSize = ((JScrollPane) getWidget()).getVerticalScrollBar().getPreferredSize();
        ((JScrollPane) getWidget()).getVerticalScrollBar().setPreferredSize(new Dimension(nWidth, oldSize.height));
    }

    public Object getProperty(String key) {
        // Returns the stored value for any name given to setProperty, including names it applies
        // itself, because setProperty always stores the value before handling it.
        return properties.get(key);
    }

    /**
     * One-row, one-column model with an empty header name, so the whole table shows message as its
     * only cell.
     */
    private class MessageModel extends AbstractTableModel {
        private static final long serialVersionUID = -6115590710259488665L;

        public int getColumnCount() {
            return 1;
        }

        public int getRowCount() {
            return 1;
        }

        public String getColumnName(int column) {
            return "";
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            return message;
        }
    }

    /**
     * Adapts a Widget to a Swing renderer: the widget's real component is returned for the cell
     * after being set up for it.
     */
    private class CustomCellRenderer implements TableCellRenderer {
        private Widget widget;

        public CustomCellRenderer(Widget widget) {
            this.widget = widget;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            try {
                // For a JLabel the text is replaced with the cell value, which must be a String or
                // null; any other type fails the cast and surfaces as a RuntimeException.
                Component component = widget.getRealWidget();
                if (component instanceof JLabel) {
                    JLabel label = (JLabel) component;
                    label.setHorizontalAlignment(SwingConstants.CENTER);

                    // Only the last row gets a one pixel bottom line in the grid color; other rows
                    // get a zero-width matte, so a label never keeps a bottom line from an earlier
                    // call.
                    if ((table.getRowCount() - 1) == row) {
                        label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, table.getGridColor()));
                    } else {
                        label.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, table.getGridColor()));
                    }

                    label.setText((String) value);
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return widget.getRealWidget();
        }
    }

    /**
     * Presents a TableDataModel as a Swing TableModel, mapping column indexes to keys through the
     * enclosing Table's columnKeys and columnLabels, so adding a key there changes the column
     * count the JTable sees. It registers itself with the data model on construction and forwards
     * each change to the Swing listeners registered on it.
     */
    private class TableDataModelAdapter implements TableModel, ModelChangeListener {
        private TableDataModel model;

        private ArrayList<TableModelListener> listeners;

        public TableDataModelAdapter(TableDataModel model) {
            this.model = model;
            model.addModelChangeListener(this);

            listeners = new ArrayList<TableModelListener>();
        }

        public int getColumnCount() {
            return columnKeys.size();
        }

        public int getRowCount() {
            return model.getRowCount();
        }

        public Object getValueAt(int row, int column) {
            return model.getValue(row, columnKeys.get(column));
        }

        /**
         * GUIException from the model is rethrown unchecked because TableModel.setValueAt cannot
         * declare it.
         */
        public void setValueAt(Object value, int row, int column) {
            try {
                model.setValue(row, columnKeys.get(column), value);
            } catch (GUIException e) {
                throw new RuntimeException(e);
            }
        }

        public boolean isCellEditable(int row, int column) {
            return model.isEditable(row, columnKeys.get(column));
        }

        public Class getColumnClass(int column) {
            // When set, the array is indexed by column and must be at least as long as columnKeys.
            if (columnClasses != null) return columnClasses[column];
            return Object.class;
        }

        public String getColumnName(int column) {
            return columnLabels.get(column);
        }

        public void addTableModelListener(TableModelListener listener) {
            listeners.add(listener);
        }

        public void removeTableModelListener(TableModelListener listener) {
            listeners.remove(listener);
        }

        /**
         * Ignored while a message is shown, since the JTable is then bound to MessageModel; the
         * event must be a TableChangeEvent or the cast throws. A null or unknown key gives column
         * -1, which TableModelEvent reads as all columns. Both flags are off while listeners
         * react, so selection changes caused by the update neither push to nor read from the
         * MapDataModel, and the resulting selection is written once by synchronizeDataModel before
         * the flags return to true.
         */
        public void modelChanged(ModelChangeEvent e) {
            if (message != null) return;
            TableChangeEvent tce = (TableChangeEvent) e;

            TableModelEvent event = new TableModelEvent(this, tce.getFirstIndex(), tce.getLastIndex(), columnKeys.indexOf(tce.getKey()), tce.getType());
            try {
                sendEvents = false;
                processEvents = false;

                for (TableModelListener listener : listeners)
                    listener.tableChanged(event);

                synchronizeDataModel();
            } catch (GUIException ex) {
                throw new RuntimeException(ex);
            } finally {
                sendEvents = true;
                processEvents = true;
            }
        }
    }

    /**
     * Turning it on appends the check box key and an empty label once; repeated calls add nothing,
     * and no width entry is added. Turning it off leaves the column in place and only changes
     * rendering and width handling. setColumns clears the lists, so it must run before this method
     * or the column is lost.
     */
    public void setCheckBoxSlectionVisible(boolean nCheckBoxSlectionVisible) {
        this.checkBoxSelectionVisible = nCheckBoxSlectionVisible;
        if (checkBoxSelectionVisible) {
            if (!columnKeys.contains(selectedRowCheckBoxKeyColumn)) {
                columnKeys.add(selectedRowCheckBoxKeyColumn);
            }
            if (columnLabels.size() < columnKeys.size()) {
                columnLabels.add("");
            }
        }
    }

    /**
     * Splits one row border across cells: the first column keeps the left side, middle columns
     * keep only top and bottom, and the last column keeps the right side. For insets top 1, left
     * 2, bottom 1, right 2 over three columns, column 0 gets (1,2,1,0), column 1 gets (1,0,1,0)
     * and column 2 gets (1,0,1,2). With one column, column 0 takes the first branch and keeps no
     * right side. Borders other than MatteBorder and EmptyBorder come back unchanged.
     */
    private Border createBorderForRowColumn(int column, Border oldBorder) {
        if (oldBorder instanceof MatteBorder) {
            MatteBorder mBorder = (MatteBorder) oldBorder;
            if (column == 0) {
                return BorderFactory.createMatteBorder(mBorder.getBorderInsets().top, mBorder.getBorderInsets().left, mBorder.getBorderInsets().bottom, 0, mBorder.getMatteColor());
            } else if (column != (table.getColumnCount() - 1)) {
                return BorderFactory.createMatteBorder(mBorder.getBorderInsets().top, 0, mBorder.getBorderInsets().bottom, 0, mBorder.getMatteColor());
            } else if (table.getRowSelectionAllowed() && checkBoxSelectionVisible && column == (table.getColumnCount() - 1)) {
                return BorderFactory.createMatteBorder(mBorder.getBorderInsets().top, 0, mBorder.getBorderInsets().bottom, mBorder.getBorderInsets().right, mBorder.getMatteColor());
            } else {
                return BorderFactory.createMatteBorder(mBorder.getBorderInsets().top, 0, mBorder.getBorderInsets().bottom, mBorder.getBorderInsets().right, mBorder.getMatteColor());
            }
        } else if (oldBorder instanceof EmptyBorder) {
            EmptyBorder mBorder = (EmptyBorder) oldBorder;
            if (column == 0) {
                return BorderFactory.createEmptyBorder(mBorder.getBorderInsets().top, mBorder.getBorderInsets().left, mBorder.getBorderInsets().bottom, 0);
            } else if (column != (table.getColumnCount() - 1)) {
                return BorderFactory.createEmptyBorder(mBorder.getBorderInsets().top, 0, mBorder.getBorderInsets().bottom, 0);
            } else if (table.getRowSelectionAllowed() && checkBoxSelectionVisible && column == (table.getColumnCount() - 1)) {
                return BorderFactory.createEmptyBorder(mBorder.getBorderInsets().top, 0, mBorder.getBorderInsets().bottom, mBorder.getBorderInsets().right);
            } else {
                return BorderFactory.createEmptyBorder(mBorder.getBorderInsets().top, 0, mBorder.getBorderInsets().bottom, mBorder.getBorderInsets().right);
            }
        }
        return oldBorder;
    }

    /**
     * Builds each header cell from a cached Panel holding one Label and applies header properties
     * on every call. Inside the method, table is the JTable parameter, while this.table is the
     * owning Table used as the panel's parent.
     */
    private class HeaderRenderer extends JComponent implements TableCellRenderer {
        Table table;

        public HeaderRenderer(Table nTable) {
            this.table = nTable;
        }

        @Override
        public Component getTableCellRendererComponent(
                JTable table, Object value,
                boolean isSelected, boolean hasFocus,
                int row, int col) {
            try {
                String key = columnKeys.get(col);
                // A column's own map is used only when it is non-empty; otherwise the all map
                // applies, and with neither the label keeps its current settings.
                Map<String, Object> rowProperties = headerProperties.get(key) != null && !headerProperties.get(key).isEmpty() ? headerProperties.get(key) : headerProperties.get("all");
                // Cached by row and column, so the label is created once and later found again by
                // its name, the key followed by label.
                Panel panel = panelHeaderCache.get(row + "_" + col);
                Label label = null;
                if (panel == null) {
                    panel = new Panel(this.table, key);
                    panelHeaderCache.put(row + "_" + col, panel);

                    label = new Label(panel, key + "label");
                    label.finalizeConstruction();
                    panel.addChild(label, null);
                } else {
                    label = (Label) panel.getChildWidgetByName(key + "label");
                }

                // lineCount is not passed to the label: it sets the line limit for setTextOnLabel
                // and defaults to 4, while every other entry goes straight to the label.
                Integer count = 4;
                if (rowProperties != null) {
                    for (String str : rowProperties.keySet()) {
                        if ("lineCount".equals(str)) {
                            count = (Integer) rowProperties.get(str);
                        } else
                            label.setProperty(str, rowProperties.get(str));
                    }

                }

                String text = null;
                if (value instanceof String) {
                    text = (String) value;
                }
                label.setProperty("text", text);

                JLabel labelRW = (JLabel) label.getRealWidget();
                // The text is fitted to 95% of the column width and to the row height; a 200 pixel
                // column gives a limit of 190.
                MenuButtonHelper.setTextOnLabel(labelRW, text, (int) (table.getColumnModel().getColumn(col).getWidth() * 0.95), table.getRowHeight(), labelRW.getFont()
                        , count, label.getProperties().containsKey("contentHAlignment") ? (String) label.getProperty("contentHAlignment") : null);

                // Text that is not already HTML is wrapped so the label renders it as an HTML
                // paragraph.
                if (!labelRW.getText().contains("<html>"))
                    labelRW.setText("<html><p style='vertical-align = 'center'; align='left';'>" + labelRW.getText());

                if (headerBorder != null) {
                    Border nBorder = createBorderForRowColumn(col, headerBorder);
                    panel.setProperty("border", nBorder);
                }
                // The panel, its Swing component and the scroll pane's header viewport are made
                // transparent on every paint.
                panel.setProperty("opaque", false);
                ((JPanel) panel.getWidget()).setOpaque(false);
                scrollPane.getColumnHeader().setOpaque(false);
                return panel.getWidget();
            } catch (Exception ex) {
                // Failures are logged and an empty panel is returned, so the header still gets a
                // component for this cell.
                Logger.getLogger("gui").warn(ex, ex);

                return new JPanel();
            }
        }
    }


    /**
     * Builds the JTable with its overrides, the scroll pane, the scroll bar UI and the selection
     * listener. Any exception here is logged and swallowed, leaving the widget partly built.
     */
    public Table(Widget parent, String name) throws GUIException {
        super(parent, name);

        try {
            table = new JTable() {

                @Override
                public void doLayout() {
                    // Widths are computed once per loaded data set, on the first layout with a
                    // real width. setTableDataModel, initModelFromData and setMessage(null) clear
                    // the flag so the next layout recomputes.
                    if (!columnWidthIsUpdated && table.getWidth() > 0) {
                        relaodWidths();
                        columnWidthIsUpdated = true;
                    }
                    super.doLayout();
                }


                // Chooses a renderer per cell. When the row's TableRow has a custom renderer for
                // the column, a Widget from the row is wrapped in CustomCellRenderer; other cells
                // use the default Swing renderer for the class of the stored value, or JTable's
                // usual choice when the value is null. The view row is first turned into a
                // TableDataModel row because the JTable row order comes from the sorter.
                @Override
                public TableCellRenderer getCellRenderer(int row, int column) {
                    // In message mode there is no TableDataModel row to consult.
                    if (message != null) return super.getCellRenderer(row, column);
                    int sortedRow = sorter.getRowForSortedRow(row);

                    try {
                        TableRow tableRow = tableDataModel.getTableRow(sortedRow);
                        String key = columnKeys.get(column);
                        if (tableRow.hasCustomRenderer(key)) {
                            boolean isSelectedRow = isCellSelected(row, column);
                            // Selected rows switch to cellSelectedProperties; in both states a
                            // column's own map wins over all.
                            Map<String, Object> rowProperties = cellProperties.get(key) != null ? cellProperties.get(key) : cellProperties.get("all");
                            if (isSelectedRow) {
                                rowProperties = cellSelectedProperties.get(key) != null ? cellSelectedProperties.get(key) : cellSelectedProperties.get("all");
                            }

                            Object value = getValueAt(row, column);

                            Border nBorder = null;
                            // The selected border is used for selected rows when set; otherwise
                            // rowBorder applies to every row, selected or not.
                            if (isSelectedRow && rowSelectedBorder != null) {
                                nBorder = createBorderForRowColumn(column, rowSelectedBorder);
                            } else if (rowBorder != null) {
                                nBorder = createBorderForRowColumn(column, rowBorder);
                            }

                            // A fresh copy per cell, so the border and background added below do
                            // not build up in checkBoxProperties.
                            Map<String, Object> localCheckBoxProperties = new HashMap<String, Object>(checkBoxProperties);

                            if (nBorder != null) {
                                // The check box column takes the border through its copy; other
                                // cells write it into the stored property map itself, where it
                                // stays until a later paint overwrites it.
                                if (table.getRowSelectionAllowed() && checkBoxSelectionVisible && column == (table.getColumnCount() - 1))
                                    localCheckBoxProperties.put("border", nBorder);
                                else
                                    rowProperties.put("border", nBorder);

                            }

                            Widget renderer = null;

                            // A cell becomes a check box either because it is the check box column
                            // under row selection or because its value is a Boolean, in any
                            // column.
                            if ((table.getRowSelectionAllowed() && checkBoxSelectionVisible && selectedRowCheckBoxKeyColumn.equals(key)) || value instanceof Boolean) {
                                // Without an explicit check box background, the all background of
                                // the matching state is borrowed and the box is made opaque.
                                if ((localCheckBoxProperties != null && !localCheckBoxProperties.containsKey("background"))) {
                                    if (!isSelectedRow) {
                                        localCheckBoxProperties.put("background", cellProperties.get("all").get("background"));
                                    } else {
                                        localCheckBoxProperties.put("background", cellSelectedProperties.get("all").get("background"));
                                    }
                                    localCheckBoxProperties.put("opaque", true);
                                }
                                renderer = tableRow.getCheckBoxRenderer(Table.this, isSelectedRow, isSelectedRow, hasFocus(), row, column, localCheckBoxProperties, key, panelCheckBoxCache);
                            } else {
                                // True only when this view row has an entry in maxColumnIndexes
                                // equal to column + 1; an entry of 3 marks column index 2.
                                boolean maxColumnIndexIs = maxColumnIndexes != null && maxColumnIndexes.length > row && maxColumnIndexes[row] != null && maxColumnIndexes[row] == (column + 1);
                                renderer = tableRow.getRenderer(Table.this, value, row, column, rowProperties, key, maxColumnIndexIs, preferedColumn, panelCache);
                            }
                            if (renderer != null) {
                                return new CustomCellRenderer(renderer);
                            }
                        }
                    } catch (Exception ex) {
                        // The failure is logged, then rethrown unchecked to the painting code.
                        Logger.getLogger("gui").warn(ex, ex);
                        throw new RuntimeException(ex);
                    }

                    // tableDataModel stays null until the first setTableDataModel.
                    if (tableDataModel != null) {
                        Object object = tableDataModel.getValue(sortedRow, columnKeys.get(column));

                        if (object != null) {
                            return getDefaultRenderer(object.getClass());
                        }
                    }
                    return super.getCellRenderer(row, column);
                }
            };

            // Header kept for later restore; reordering and resizing are off, so view column
            // positions always match columnKeys indexes.
            tableHeader = table.getTableHeader();
            tableHeader.setReorderingAllowed(false);
            tableHeader.setResizingAllowed(false);
            tableHeader.setOpaque(false);

            tableHeader.setEnabled(false);
            table.setOpaque(false);
            // Black at 0.6 alpha, so the header is semi-transparent.
            table.getTableHeader().setBackground(new Color(0.0f, 0.0f, 0.0f, 0.6f));
            table.getTableHeader().setForeground(Color.white);

            sorter = new TableSorter();
            messageModel = new MessageModel();
            scrollPane = new JScrollPane(table);
            scrollPaneUI = new KsScrollBarUI();
            scrollPane.getHorizontalScrollBar().setUI(scrollPaneUI);
            scrollPane.getVerticalScrollBar().setUI(scrollPaneUI);

            scrollPane.setOpaque(false);
            scrollPane.getViewport().setOpaque(false);

            columnKeys = new ArrayList<String>();
            columnLabels = new ArrayList<String>();
            columnSizes = new ArrayList();

            table.setShowVerticalLines(false);
            table.setShowHorizontalLines(false);
            table.setBorder(BorderFactory.createEmptyBorder());
            table.setRowMargin(0);

            table.getColumnModel().setColumnMargin(0);
            table.setIntercellSpacing(new Dimension(0, 0));

            table.setRequestFocusEnabled(false);
            table.setFocusable(false);
            // A column selection model that never reports a lead index, so no cell is treated as
            // the lead cell.
            table.getColumnModel().setSelectionModel(new DefaultListSelectionModel() {
                public int getLeadSelectionIndex() {
                    return -1;
                }
            });

            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

            // Pushes each finished selection into the MapDataModel; adjusting events and changes
            // made while sendEvents is false are skipped.
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    try {
                        if (sendEvents && !e.getValueIsAdjusting()) {
                            synchronizeDataModel();
                        }
                    } catch (GUIException ex) {
                        throw new RuntimeException(ex);
                    }
                }
            });
            // Single selection with row selection off by default; setSelectionEnable turns row
            // selection on.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            table.setRowSelectionAllowed(false);
            table.setColumnSelectionAllowed(false);
        } catch (Exception ex) {
            Logger.getLogger("gui").error(ex, ex);
        }
    }

    /**
     * Replaces all columns in the map's iteration order; each width is looked up by the same key,
     * and a missing one stores null, which relaodWidths skips.
     */
    public void setColumns(LinkedHashMap<String, String> columns, Map<String, Object> columnWidths) {
        columnKeys.clear();
        columnLabels.clear();
        columnSizes.clear();
        for (String key : columns.keySet()) {
            columnKeys.add(key);
            columnLabels.add(columns.get(key));
            columnSizes.add(columnWidths.get(key));
        }
    }

    /**
     * Widths are stored by the map's iteration position, not matched to column keys, so the map
     * must iterate in column order, as a LinkedHashMap does. Columns past the map's size get no
     * stored width.
     */
    public void setColumnWidths(Map<String, Object> columnWidths) {
        try {
            columnSizes.clear();
            for (String key : columnWidths.keySet()) {
                columnSizes.add(columnWidths.get(key));
            }
        } catch (Exception ex) {
            Logger.getLogger("gui").info(ex, ex);
        }
    }

    /**
     * Row selection is off after construction; check box cells also need it on.
     */
    public void setSelectionEnable(boolean isEnable) {
        table.setRowSelectionAllowed(isEnable);
    }

    public void setMessage(String message) {
        this.message = message;

        // Restoring data also clears the width flag so the next layout recomputes column widths.
        if (message == null) {
            table.setTableHeader(tableHeader);

            table.setModel(sorter);
            columnWidthIsUpdated = false;
            initColumns();
        } else {
            table.setTableHeader(null);

            table.setModel(messageModel);
        }
    }

    /**
     * Writes the current JTable selection into the MapDataModel, converted from view rows to
     * TableDataModel rows: as an int array under indexKey and as TableRow objects under valueKey,
     * each only when its key is set. An empty selection writes empty arrays. With view row 2
     * selected and the sorter mapping it to data row 5, indexKey receives [5].
     */
    private void synchronizeDataModel()
            throws GUIException {
        MapDataModel model = getDataModel();

        if (model == null) return;

        if (indexKey != null) {
            int indices[] = table.getSelectedRows();
            for (int i = 0; i < indices.length; i++) {
                indices[i] = sorter.getRowForSortedRow(indices[i]);
            }
            model.setValue(this, indexKey, indices);
        }
        if (valueKey != null) {
            int indices[] = table.getSelectedRows();
            TableRow rows[] = new TableRow[indices.length];
            for (int i = 0; i < indices.length; i++) {
                rows[i] = tableDataModel.getTableRow(sorter.getRowForSortedRow(indices[i]));
            }
            model.setValue(this, valueKey, rows);
        }
    }

    public void stopEditors() {
        // JTable.editingStopped commits any active cell edit and removes the editor; with no
        // editor it does nothing.
        table.editingStopped(null);
    }

    /**
     * Order matters: editing stops before the old model goes, the new adapter registers with the
     * data model, and sendEvents is off while the JTable switches models so the selection it
     * clears is not pushed as empty. modelChanged then runs with an event built with this Table as
     * its first argument, which it handles as a reload when that is the event's source.
     */
    public void setTableDataModel(TableDataModel tableDataModel)
            throws GUIException {
        columnWidthIsUpdated = false;
        ModelChangeEvent event = new ModelChangeEvent(this, tableDataModel);
        this.tableDataModel = tableDataModel;
        try {
            sendEvents = false;

            stopEditors();
            TableDataModelAdapter adapter = new TableDataModelAdapter(tableDataModel);
            sorter.setModel(adapter);
            table.setModel(sorter);

        } finally {
            sendEvents = true;
        }
        modelChanged(event);
    }

    /**
     * Builds a new TableDataModel from a set of maps, using each column's label as a recipe: a
     * label with # is a template in which #name# becomes that row's value for name, otherwise the
     * label names the row entry to copy. For a label #first# #last# and a row first=A, last=B the
     * cell is A B; for a label price it is the row's price value.
     */
    public void initModelFromData(Set modelSet) {
        try {
            columnWidthIsUpdated = false;
            // The width flag is reset even for an empty or null set, but then no model is built
            // and the current data stays.
            if (modelSet == null || modelSet.isEmpty()) return;
            TableDataModel model = new TableDataModel();
            Set<Map<String, Object>> nSet = new LinkedHashSet<Map<String, Object>>();
            for (Object objMap : modelSet) {
                // Elements that are not maps are skipped.
                if (!(objMap instanceof Map)) continue;
                Map<String, Object> valueKeys = (Map<String, Object>) objMap;
                Map<String, Object> nMap = new HashMap<String, Object>();
                for (Object obj : columnKeys) {
                    if (!(obj instanceof String)) continue;
                    String key = (String) obj;
                    if (!(columnLabels.get(columnKeys.indexOf(key)) instanceof String))
                        continue;
                    String valueFormate = columnLabels.get(columnKeys.indexOf(key));
                    if (valueFormate.contains("#")) {
                        String resStrValue = valueFormate;
                        for (String vKey : valueKeys.keySet()) {
                            Object value = valueKeys.get(vKey);
                            // Null values are skipped, so their placeholders stay in the text.
                            if (value == null) continue;
                            String replacedKey = "#" + vKey + "#";
                            if (value instanceof String) {
                                resStrValue = resStrValue.replace(replacedKey, (String) value);
                            } else {
                                resStrValue = resStrValue.replace(replacedKey, value.toString());
                            }
                        }
                        nMap.put(key, resStrValue);
                    } else {
                        if (valueKeys.get(valueFormate) != null) {
                            nMap.put(key, valueKeys.get(valueFormate));
                        }
                    }
                }
                // Rows where no column produced a value are dropped.
                if (!nMap.isEmpty()) {
                    nSet.add(nMap);
                }
            }

            // When no row produced any value, the original set is loaded unchanged, with a single
            // key column added if none exist.
            if (nSet.isEmpty() && !modelSet.isEmpty()) {
                if (columnKeys != null && columnKeys.isEmpty()) {
                    columnKeys.add("key");
                    columnLabels.add("key");
                }
                model.addValueObjects(modelSet);
                setTableDataModel(model);

            } else {
                model.addValueObjects(nSet);
                setTableDataModel(model);
            }
            initColumns();
        } catch (Exception ex) {
            // Failures are logged, not thrown.
            Logger.getLogger("gui").error(ex, ex);
        }
    }

    /**
     * Header renderers are installed after setTableDataModel, and again when setMessage(null)
     * brings the rows back, because setting a model rebuilds the table's column objects. Errors
     * are logged, not thrown.
     */
    private void initColumns() {
        try {
            // Assumes the column model holds at least as many columns as columnKeys; otherwise the
            // lookup throws and the rest of this setup is skipped after logging.
            for (int i = 0; i < columnKeys.size(); i++) {
                table.getColumnModel().getColumn(i).setHeaderRenderer(new HeaderRenderer(this));
            }

            if (scrollPane != null && scrollPane.getColumnHeader() != null) {
                scrollPane.getColumnHeader().setOpaque(false);
            }
            if (table.getTableHeader() != null) {
                table.getTableHeader().setOpaque(false);
            }


            if (table.getColumnModel() != null) {
                // With check boxes visible the last column is fixed to checkBoxColumnWidth; the
                // max width keeps automatic resizing from widening it.
                TableColumn tc = table.getColumnModel().getColumn(table.getColumnCount() - 1);
                if (tc != null && checkBoxSelectionVisible) {
                    tc.setPreferredWidth(checkBoxColumnWidth);
                    tc.setWidth(checkBoxColumnWidth);
                    tc.setMaxWidth(checkBoxColumnWidth);
                    tc.setResizable(false);
                }
            }
        } catch (Exception ex) {
            Logger.getLogger("gui").error(ex, ex);
        }
    }

    public void layoutScrollBar() {
        // Delegates to the shared scroll bar UI for the vertical bar.
        scrollPaneUI.layoutScrollBar(scrollPane.getVerticalScrollBar(), true);
    }

    /**
     * Stores every value in properties first, then applies it when the name is known and passes
     * unknown names to Widget. Prefix checks follow the exact names sharing the prefix:
     * row-checkbox-width before row-checkbox-, and header-visible and header-border before
     * header-, so reordering branches changes which one wins. Exceptions, including bad casts and
     * the GUIException thrown for an unknown column, are caught and logged here and never reach
     * the caller.
     */
    public void setProperty(String name, Object value)
            throws GUIException {
        try {
            properties.put(name, value);
            // column.<key> renames an existing column or appends a new one with no width; later
            // width and template settings refer to it by key.
            if (name.startsWith("column.")) {
                String key = name.substring("column.".length());
                if (columnKeys.contains(key)) {
                    columnLabels.set(columnKeys.indexOf(key), (String) value);
                } else {
                    columnKeys.add(key);
                    columnLabels.add((String) value);
                    columnSizes.add(null);
                }
            } else if (name.startsWith("columnsize.")) {
                // columnsize.<key> needs the column to exist, so it must follow the matching
                // column.<key>.
                int column = columnKeys.indexOf(name.substring("columnsize.".length()));
                if (column == -1)
                    throw new GUIException("Invalid column name while trying to set column size");
                columnSizes.set(column, value);
            } else if ("verticalScrollBar".equals(name)) {
                // true forces the bar to show; false means as needed, so these two names never
                // hide a bar outright.
                scrollPane.setVerticalScrollBarPolicy((Boolean) value ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            } else if ("horizontalScrollBar".equals(name)) {
                scrollPane.setHorizontalScrollBarPolicy((Boolean) value ? JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            } else if ("VScrollBP".equals(name)) {
                // VScrollBP and HScrollBP take never, as-needed or always; any other value leaves
                // the policy unchanged.
                if ("never".equals(value)) {
                    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                } else if ("as-needed".equals(value))
                    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                else if ("always".equals(value)) {
                    scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                }
            } else if ("HScrollBP".equals(name)) {
                if ("never".equals(value)) {
                    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                } else if ("as-needed".equals(value))
                    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                else if ("always".equals(value)) {
                    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                }
            } else if ("indexkey".equals(name)) {
                indexKey = (String) value;
            } else if ("valuekey".equals(name)) {
                valueKey = (String) value;
            } else if ("prefered-column".equals(name)) {
                preferedColumn = (Boolean) value;
            } else if ("opaque".equals(name)) {
                table.setOpaque((Boolean) value);
                scrollPane.setOpaque((Boolean) value);
                scrollPane.getViewport().setOpaque((Boolean) value);
            } else if ("header-visible".equals(name)) {
                // false removes the header from the JTable; true only makes the current header
                // visible.
                if (!(Boolean) value) {
                    table.setTableHeader(null);
                } else {
                    table.getTableHeader().setVisible(true);
                }
            } else if ("background".equals(name)) {
                // The color comes from XMLGuiConfig first and from ColorFactory, using the string
                // form, only when that gives null; it goes to the table, scroll pane, viewport and
                // viewport view.
                Color color = XMLGuiConfig.getColor(value);
                if (color == null) {
                    color = ColorFactory.getColor((String) value);
                }
                table.setBackground(color);
                scrollPane.setBackground(color);
                scrollPane.getViewport().setBackground(color);
                if (scrollPane.getViewport().getView() != null) {
                    scrollPane.getViewport().getView().setBackground(color);
                }
            } else if ("grid-color".equals(name)) {
                table.setGridColor(ColorFactory.getColor((String) value));
            } else if ("header-border".equals(name)) {
                headerBorder = (Border) value;
            } else if ("row-height".equals(name)) {
                // Row height passes through Scaler.y and the check box width through Scaler.x.
                table.setRowHeight(Scaler.y((Integer) value));
            } else if ("row-checkbox-width".equals(name)) {
                checkBoxColumnWidth = Scaler.x((Integer) value);
            } else if (name.startsWith("row-checkbox-")) {
                // The rest of the name after the prefix becomes a check box property, so
                // row-checkbox-background sets background.
                String key = name.replace("row-checkbox-", "");
                checkBoxProperties.put(key, value);
            } else if (name.startsWith("row-label-")) {
                String key = name.replace("row-label-", "");
                // row-label-all-<prop> writes the property into every existing column's map and
                // into the all map; columns added later rely on the all fallback. When a selected
                // all map already exists without that property, the value is copied there too, so
                // selected cells inherit unselected values they do not set; this needs an earlier
                // row-selected-label-all- setting.
                if (key.startsWith("all-")) {
                    key = key.replace("all-", "");

                    for (String str : columnKeys) {
                        Map<String, Object> map = cellProperties.get(str);
                        if (map == null) {
                            map = new HashMap<String, Object>();
                            cellProperties.put(str, map);
                        }
                        cellProperties.get(str).put(key, value);
                    }
                    Map<String, Object> map = cellProperties.get("all");
                    if (map == null) {
                        map = new HashMap<String, Object>();
                        cellProperties.put("all", map);
                    }
                    map.put(key, value);
                    if (cellSelectedProperties.get("all") != null && !cellSelectedProperties.get("all").containsKey(key)) {
                        cellSelectedProperties.get("all").put(key, value);
                    }
                } else {
                    // row-label-<column>-<prop> takes the text before the first hyphen as the
                    // column key, so a key containing a hyphen cannot be addressed, and a name
                    // with no second part is ignored. For row-label-price-foreground, column price
                    // gets foreground.
                    String[] strs = key.split("-");
                    if (strs.length > 1) {
                        String cellKey = strs[0];
                        key = key.replace(cellKey + "-", "");
                        Map<String, Object> map = cellProperties.get(cellKey);
                        if (map == null) {
                            map = new HashMap<String, Object>();
                            cellProperties.put(cellKey, map);
                        }
                        cellProperties.get(cellKey).put(key, value);
                    }
                }
            } else if (name.startsWith("row-selected-label-")) {
                // Same scheme as row-label- but filling cellSelectedProperties; the all form
                // copies nothing back to unselected cells.
                String key = name.replace("row-selected-label-", "");
                if (key.startsWith("all-")) {
                    key = key.replace("all-", "");

                    for (String str : columnKeys) {
                        Map<String, Object> map = cellSelectedProperties.get(str);
                        if (map == null) {
                            map = new HashMap<String, Object>();
                            cellSelectedProperties.put(str, map);
                        }
                        cellSelectedProperties.get(str).put(key, value);
                    }
                    Map<String, Object> map = cellSelectedProperties.get("all");
                    if (map == null) {
                        map = new HashMap<String, Object>();
                        cellSelectedProperties.put("all", map);
                    }
                    map.put(key, value);
                } else {
                    String[] strs = key.split("-");
                    if (strs.length > 1) {
                        String cellKey = strs[0];
                        key = key.replace(cellKey + "-", "");
                        Map<String, Object> map = cellSelectedProperties.get(cellKey);
                        if (map == null) {
                            map = new HashMap<String, Object>();
                            cellSelectedProperties.put(cellKey, map);
                        }
                        cellSelectedProperties.get(cellKey).put(key, value);
                    }
                }
            } else if (name.startsWith("header-")) {
                // Same scheme for header labels, except that HeaderRenderer falls back to all only
                // when a column's map is empty; header-all-lineCount sets the header line limit.
                String key = name.replace("header-", "");
                if (key.startsWith("all-")) {
                    key = key.replace("all-", "");

                    for (String str : columnKeys) {
                        Map<String, Object> map = headerProperties.get(str);
                        if (map == null) {
                            map = new HashMap<String, Object>();
                            headerProperties.put(str, map);
                        }
                        headerProperties.get(str).put(key, value);
                    }
                    Map<String, Object> map = headerProperties.get("all");
                    if (map == null) {
                        map = new HashMap<String, Object>();
                        headerProperties.put("all", map);
                    }
                    map.put(key, value);
                } else {
                    String[] strs = key.split("-");
                    if (strs.length > 1) {
                        String cellKey = strs[0];
                        key = key.replace(cellKey + "-", "");
                        Map<String, Object> map = headerProperties.get(cellKey);
                        if (map == null) {
                            map = new HashMap<String, Object>();
                            headerProperties.put(cellKey, map);
                        }
                        headerProperties.get(cellKey).put(key, value);
                    }
                }
            } else if ("row-selected-border".equals(name)) {
                rowSelectedBorder = (Border) value;
            } else if ("row-border".equals(name)) {
                rowBorder = (Border) value;
            } else if ("border".equals(name)) {
                // The border goes on the viewport, not on the table or the scroll pane.
                scrollPane.setViewportBorder((Border) value);
            } else if ("maxsize".equals(name)) {
                scrollPane.setMaximumSize((Dimension) value);
            } else if ("prefsize".equals(name)) {
                scrollPane.setPreferredSize((Dimension) value);
            } else if ("scroll-foregraund".equals(name)) {
                // scroll-foregraund, scroll-thumb, scroll-track and scroll-background resolve
                // colors the same way as background.
                Color scrollForegraundColor = XMLGuiConfig.getColor(value);
                if (scrollForegraundColor == null) {
                    scrollForegraundColor = ColorFactory.getColor((String) value);
                }
                scrollPane.setForeground(scrollForegraundColor);
                scrollPane.getVerticalScrollBar().setForeground(scrollForegraundColor);
                scrollPane.getHorizontalScrollBar().setForeground(scrollForegraundColor);
            } else if ("scroll-thumb".equals(name)) {
                Color scrollForegraundColor = XMLGuiConfig.getColor(value);
                if (scrollForegraundColor == null) {
                    scrollForegraundColor = ColorFactory.getColor((String) value);
                }
                // Thumb and track settings live in the shared UI, so both bars are repainted.
                scrollPaneUI.setThumbColor(scrollForegraundColor);
                scrollPane.getVerticalScrollBar().repaint();
                scrollPane.getHorizontalScrollBar().repaint();
            } else if ("scroll-thumb-size".equals(name)) {
                scrollPaneUI.setThumbSize((Dimension) value);

                scrollPane.getVerticalScrollBar().repaint();
                scrollPane.getHorizontalScrollBar().repaint();
            } else if ("scroll-track".equals(name)) {
                Color scrollForegraundColor = XMLGuiConfig.getColor(value);
                if (scrollForegraundColor == null) {
                    scrollForegraundColor = ColorFactory.getColor((String) value);
                }
                scrollPaneUI.setTrackColor(scrollForegraundColor);
                scrollPane.getVerticalScrollBar().repaint();
                scrollPane.getHorizontalScrollBar().repaint();
            } else if ("scroll-background".equals(name)) {
                Color scrollColor = XMLGuiConfig.getColor(value);
                if (scrollColor == null) {
                    scrollColor = ColorFactory.getColor((String) value);
                }
                scrollPane.setBackground(scrollColor);
                scrollPane.getVerticalScrollBar().setBackground(scrollColor);
                scrollPane.getHorizontalScrollBar().setBackground(scrollColor);
            } else {
                super.setProperty(name, value);
            }
        } catch (Exception ex) {
            Logger.getLogger("gui").error(ex, ex);
        }
    }

    /**
     * Selects the view rows of the given TableRow objects, found with indexOf in the
     * TableDataModel and mapped through the sorter; null clears. Under the single-selection mode
     * set in the constructor each added interval replaces the previous one, so only the last row
     * stays selected.
     */
    private void setSelectionValues(TableRow values[]) {
        if (values == null) {
            table.clearSelection();
        } else {
            table.clearSelection();
            for (TableRow value : values) {
                int index = sorter.getSortedRowForRow(tableDataModel.indexOf(value));
                table.addRowSelectionInterval(index, index);
            }
        }
    }

    /**
     * Same as setSelectionValues but taking TableDataModel row indexes, the form stored under
     * indexKey.
     */
    private void setSelectionIndices(int indices[]) {
        if (indices == null) {
            table.clearSelection();
        } else {
            table.clearSelection();
            for (int row : indices) {
                int index = sorter.getSortedRowForRow(row);
                table.addRowSelectionInterval(index, index);
            }
        }
    }

    /**
     * Set once doLayout has applied widths for the current data.
     */
    private boolean columnWidthIsUpdated = false;

    /**
     * Clears the render caches so cells and headers are rebuilt with current properties, then
     * reapplies the stored selection, with the index array taking precedence when both keys hold a
     * value. Each configured key that held null is then rewritten from the selection now showing:
     * with only indexes stored, valueKey gets the matching rows; with neither stored, both get the
     * current selection. processEvents stays false so these writes do not trigger another reload.
     */
    public void reload()
            throws GUIException {
        panelHeaderCache.clear();
        panelCache.clear();
        panelCheckBoxCache.clear();
        // Same default key column that initModelFromData adds.
        if (columnKeys != null && columnKeys.isEmpty()) {
            columnLabels.add("key");
            columnKeys.add("key");
        }
        MapDataModel model = getDataModel();
        if (model != null)
            try {
                processEvents = false;

                int indices[] = indexKey == null ? null : (int[]) model.getValue(indexKey);
                TableRow values[] = valueKey == null ? null : (TableRow[]) model.getValue(valueKey);

                if (indices != null) {
                    setSelectionIndices(indices);
                } else if (values != null) {
                    setSelectionValues(values);
                }

                // The condition reduces to indices == null: indexKey is rewritten whenever no
                // index array was stored.
                if (((values != null && indices == null) || (values == null && indices == null)) && indexKey != null) {
                    int indices2[] = table.getSelectedRows();
                    for (int i = 0; i < indices2.length; i++) {
                        indices2[i] = sorter.getRowForSortedRow(indices2[i]);
                    }
                    model.setValue(this, indexKey, indices2);
                }
                // Likewise reduces to values == null.
                if (((indices != null && values == null) || (indices == null && values == null)) && valueKey != null) {
                    int indices2[] = table.getSelectedRows();
                    TableRow rows[] = new TableRow[indices2.length];
                    for (int i = 0; i < indices2.length; i++) {
                        rows[i] = tableDataModel.getTableRow(sorter.getRowForSortedRow(indices2[i]));
                    }
                    model.setValue(this, valueKey, rows);
                }
            } finally {
                processEvents = true;
            }
    }

    /**
     * Handles MapDataModel changes with sendEvents off, so selection changes made here do not
     * bounce back through the selection listener. An event from this Table reloads; a map event
     * with no key means the whole map changed and reloads; a change to indexKey or valueKey
     * applies that selection and writes the other key from the result. Changes to other keys are
     * ignored.
     */
    public void modelChanged(ModelChangeEvent e)
            throws GUIException {
        if (!processEvents) return;
        try {
            sendEvents = false;

            if (e.getSource() == this) {
                try {
                    reload();
                } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException ex) {
                    // a stored selection that does not fit the new data is ignored
                }
            } else if (e instanceof MapChangeEvent) {
                MapChangeEvent event = (MapChangeEvent) e;


                if (event.getKey() == null) {
                    reload();
                } else if (event.getKey().equals(indexKey)) {
                    // Setting indexKey to [4] selects the view row of data row 4, and valueKey
                    // then receives that row's TableRow; the partner write runs with processEvents
                    // off so it does not re-enter here.
                    setSelectionIndices((int[]) event.getNewValue());
                    try {
                        processEvents = false;

                        if (valueKey != null) {
                            int indices[] = table.getSelectedRows();
                            TableRow rows[] = new TableRow[indices.length];
                            for (int i = 0; i < indices.length; i++) {
                                rows[i] = tableDataModel.getTableRow(sorter.getRowForSortedRow(indices[i]));
                            }
                            ((MapDataModel) event.getModel()).setValue(this, valueKey, rows);
                        }
                    } finally {
                        processEvents = true;
                    }
                } else if (event.getKey().equals(valueKey)) {
                    // Mirror of the index case: the rows are selected, then their data indexes go
                    // to indexKey.
                    setSelectionValues((TableRow[]) event.getNewValue());
                    try {
                        processEvents = false;

                        if (indexKey != null) {
                            int indices[] = table.getSelectedRows();
                            for (int i = 0; i < indices.length; i++) {
                                indices[i] = sorter.getRowForSortedRow(indices[i]);
                            }
                            ((MapDataModel) event.getModel()).setValue(this, indexKey, indices);
                        }
                    } finally {
                        processEvents = true;
                    }
                }
            }
        } finally {
            sendEvents = true;
        }
    }

    /**
     * The scroll pane is the component placed in layouts; getRealWidget returns the JTable inside
     * it.
     */
    public Component getWidget() {
        return scrollPane;
    }

    public Component getRealWidget() {
        return table;
    }

    private int getTableWidth() {
        // Takes the viewport width when the table is narrower and resizes the table to match, so
        // widths are computed against the visible width. A table 0 wide in a 600 wide viewport is
        // set to 600 and 600 is returned.
        int tableWidth = table.getWidth();
        if (tableWidth < scrollPane.getViewport().getWidth()) {
            tableWidth = scrollPane.getViewport().getWidth();
            table.setSize(tableWidth, table.getHeight());
        }
        return tableWidth;
    }

    /**
     * Column sizes up to 1.0 are fractions of the table width; larger ones are absolute widths.
     * Both pass through Scaler.x. With an 800 wide table, 0.25 gives Scaler.x(200) and 120.0 gives
     * Scaler.x(120). A null size leaves that column's width alone. Sizes must be numbers, such as
     * Double or Integer; any other type throws and is logged.
     */
    public void relaodWidths() {
        try {
            // The table is hidden while widths change and shown again once they are set.
            table.setVisible(false);
            int tableWidth = getTableWidth();

            if (columnSizes != null && table.getColumnModel().getColumnCount() > 0 && tableWidth > 0) {
                // With no sizes and a single column, that column takes the whole width.
                if (columnSizes.isEmpty() && table.getColumnModel().getColumnCount() == 1)
                    table.getColumnModel().getColumn(0).setPreferredWidth(tableWidth);
                else {
                    // Sizes are matched by position: entry i of columnSizes sets column i.
                    for (int i = 0; i < columnSizes.size(); i++) {
                        if (columnSizes.get(i) != null) {
                            Double size = ((Number) columnSizes.get(i)).doubleValue() * tableWidth;
                            if (((Number) columnSizes.get(i)).doubleValue() > 1.0) size = ((Number) columnSizes.get(i)).doubleValue();
                            table.getColumnModel().getColumn(i).setPreferredWidth(Scaler.x(size.intValue()));
                        }
                    }
                }
                table.setVisible(true);
            }
        } catch (Exception ex) {
            Logger.getLogger("gui").error(ex, ex);
        }
    }

    public static Table findOptionWidgetInParent(String widgetName, Widget parent) {
        // A widget found under the name that is not a Table makes the cast throw
        // ClassCastException; no widget gives null.
        Widget widget = Widget.findOptionWidgetInParent(widgetName, parent);
        return widget != null ? ((Table) widget) : null;
    }
}
