/*
 * Shows one month as a seven-column grid of day cells, Monday first, and lets one cell be picked
 * as a date. reLoadCalendarData builds four to six week rows of DayItem values, padding the first
 * and last week with empty days, and hands them to initModelFromData, which loads them into a
 * TableDataModel; setTableDataModel then connects that model to the JTable through
 * CalendarDataModelAdapter and TableSorter. At paint time the table's overridden getCellRenderer
 * picks a style map by day type and selection state and builds a fresh Panel and Label per cell
 * through getRenderer, while HeaderRenderer does the same for the day-name headers. Style maps,
 * grid colour, gaps and scroll behaviour come in through setProperty, and getSelectedValue maps
 * the selected cell back to its date through the shared daysSet. The processEvents flag mutes
 * modelChanged while the widget is itself pushing changes to its models.
 */
package org.syvovio.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import javax.swing.BorderFactory;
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
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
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

import ru.softlogic.gui.utils.Scaler;

/**
 * Виджет для выбора даты на основе таблицы.
 */
public class CalendarWidget extends Widget {
    private JTable table = null;                                               // Таблица
    private JScrollPane scrollPane = null;                                     // Панель прокрутки
    private TableSorter sorter = null;                                         // Сортировщик
    private TableDataModel tableDataModel = null;                              // Модель данных таблицы
    /**
     * Cleared while the widget writes to its own data model or forwards table events, so that
     * modelChanged ignores the echo; both places that clear it restore it in a finally block.
     */
    private boolean processEvents = true;                                      // Обрабатывать изменения модели
    /**
     * Every DayItem type string; the row-label-all- and row-selected-label-all- properties copy a
     * value into the style map of each of these.
     */
    private ArrayList<String> dayTypeKeys = null;                              // Ключи дат в календаре
    /**
     * Calendar DAY_OF_WEEK numbers as strings in Monday-to-Sunday order, "2" through "7" and then
     * "1"; table column i shows the key at index i.
     */
    private ArrayList<String> columnKeys = null;                               // Ключи колонок
    /**
     * Parallel to columnKeys; initModelFromData uses each label to find the cell value, and the
     * adapter reports it as the column name.
     */
    private ArrayList<String> columnLabels = null;                             // Наименования колонок
    /**
     * Widths read by relaodWidths: values up to 1 are fractions of the table width, larger values
     * are pixel counts; while null, no widths are set.
     */
    private ArrayList<Double> columnSizes = null;                              // Размеры колонок
    private Class[] columnClasses = null;                                      // Классы колонок
    /**
     * Keyed by column key, plus an "all" entry that HeaderRenderer uses when a column has no
     * settings of its own.
     */
    private Map<String, Map<String, Object>> headerProperties = new HashMap<>();           // Свойства заголовков
    /**
     * Label properties keyed by DayItem type string, plus an "all" entry used when a type has no
     * map.
     */
    private Map<String, Map<String, Object>> cellProperties = new HashMap<>();             // Свойства ячеек
    /**
     * Same layout as cellProperties, applied instead of it when a cell is drawn as selected.
     */
    private Map<String, Map<String, Object>> cellSelectedProperties = new HashMap<>();     // Свойства выбранных ячеек
    private Border headerBorder = null;                                                    // Граница у заголовков
    private Calendar calendar;                                                 // Календарь
    private SimpleDateFormat dayFormat;                                        // Формат даты для отображения дней
    /**
     * Week rows built by reLoadCalendarData, each a map from day key to DayItem in column order;
     * getSelectedValue indexes it by table row and column, so its order must match the rows shown.
     */
    private LinkedHashSet<LinkedHashMap<String, Object>> daysSet;                         // Массив с днями
    private Color gridColor = null;                                             // Цвет границы таблицы
    private Date maxDate;                                                       // Максимальная дата
    private Date minDate;                                                       // Минимальная дата
    private Date selectedDate;                                                  // Выбранная дата
    private Locale currentLocale;                                               // Текущая локаль
    /**
     * Pixels of padding between neighbouring cells; getRenderer gives half of each gap to each of
     * the two cells, and only inner edges get padding.
     */
    private int cellGapY = 0;                                                   // Расширение сетки по высоте
    private int cellGapX = 0;                                                   // Расширение сетки по ширине
    /**
     * While true, the day matching selectedDate is drawn with the selected style as long as no
     * cell is selected in the table.
     */
    private boolean firstLoad = true;

    /**
     * Turning this off stops the selectedDate highlight in getCellRenderer; a real cell selection
     * is still drawn as selected.
     */
    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    // Хранит константы дат
    private class DayItem {
        /**
         * The type strings double as keys into the cell style maps, so a property name such as
         * row-label-dayoff-foreground targets cells of type DAY_OFF.
         */
        static final String DAY_EMPTY = "empty";
        static final String DAY_OFF = "dayoff";
        static final String DAY_COMMON = "daycommon";
        static final String DAY_UN_ACTIVE = "dayunactive";
        static final String DAY_CURRENT = "daycurrent";
        static final String DAY_SELECTED = "dayselected";

        /**
         * Empty days pad the first and last week; they have a null date, show no text and are
         * never returned by getSelectedValue.
         */
        public boolean isEmpty;
        public Date date;
        boolean isEnabled;          // Доступность даты
        /**
         * Set by reLoadCalendarData to weekend, common or out-of-range, then replaced by
         * DAY_CURRENT for today; it chooses the style map when the cell is drawn.
         */
        String dateType = DAY_COMMON; // Значение ключа

        /**
         * Starts as an enabled day stamped with the current time; reLoadCalendarData and
         * createEmptyDay overwrite the date.
         */
        DayItem() {
            isEnabled = true;
            date = new Date();
        }

        /**
         * Formats the day of month with pattern "d", so the fifth gives "5" without a leading
         * zero; returns an empty string when the date or format is missing. The result is both the
         * cell text and part of the cell widgets' names.
         */
        String getDay() {
            if (dayFormat != null && date != null) {
                return dayFormat.format(date);
            }
            return "";
        }

    }

    // Создает пустой день и присваивает ему наименование дня недели
    private DayItem createEmptyDay(String weekDayName ) {
        // The name is a Calendar DAY_OF_WEEK number as a string, where "1" is Sunday and "7" is
        // Saturday, so padding cells in the weekend columns get the day-off style; the name must
        // not be null.
        DayItem dayItem = new DayItem();
        dayItem.isEmpty = true;
        dayItem.date = null;
        if (weekDayName.equals("1") || weekDayName.equals("7")) {
            dayItem.dateType = DayItem.DAY_OFF;
        } else {
            dayItem.dateType = DayItem.DAY_COMMON;
        }
        return dayItem;
    }

    // Заполняет список ключей для календаря (какой день на какой позиции будет)
    private void loadBaseCalendarData() {
        // Keys use Calendar DAY_OF_WEEK numbers, where Sunday is 1, reordered so Monday comes
        // first; the labels start equal to the keys, which initModelFromData relies on to find
        // values, and reLoadCalendarData swaps them for locale day names when a locale is set.
        columnLabels = new ArrayList<String>();
        columnLabels.add("2");
        columnLabels.add("3");
        columnLabels.add("4");
        columnLabels.add("5");
        columnLabels.add("6");
        columnLabels.add("7");
        columnLabels.add("1");

        columnKeys = new ArrayList<String>();
        columnKeys.add("2");
        columnKeys.add("3");
        columnKeys.add("4");
        columnKeys.add("5");
        columnKeys.add("6");
        columnKeys.add("7");
        columnKeys.add("1");
    }


    // Загружает данные для календаря
    // По переданной дате определяет наименования дней недели
    public void reLoadCalendarData(Date date) {
        // The date must not be null; any exception is logged, and because the table is only
        // rebuilt in the last step, a failure part way leaves the table as it was.
        try {
            // With a locale, the labels become long day names: starting from a Monday and stepping
            // one day seven times gives Monday to Sunday, matching columnKeys.
            if (currentLocale != null) {
                columnLabels.clear();
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                for (int i = 0; i < 7; i++) {
                    columnLabels.add(calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, currentLocale));
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            // The argument's time of day is kept, so every generated date carries it into the
            // range check.
            calendar.setTime(date);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            // Turns Calendar's Sunday=1 numbering into a Monday-based column index: Monday (2)
            // gives 0, Saturday (7) gives 5, and Sunday (1) gives -1, which wraps to 6.
            int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 2;
            if (weekday < 0) {
                weekday = 6;
            }
            int countAdd = 0;
            int maxDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);

            // A new set is made on each call, so getSelectedValue reads the new month from here on
            // even if the rest of the build fails.
            daysSet = new LinkedHashSet<LinkedHashMap<String, Object>>();
            LinkedHashMap<String, Object> valueMap = new LinkedHashMap<String, Object>();

            // Проходим по всем элементам и создаем для них описатели
            for (int i = 0; i < 42; i++) {
                if (i >= weekday && countAdd < maxDays) {
                    DayItem item = new DayItem();
                    // Out-of-range days get DAY_UN_ACTIVE and cannot be returned by
                    // getSelectedValue; the weekend check applies only to days in range.
                    item.isEnabled = isInInerval(calendar.getTime());
                    item.date = calendar.getTime();
                    if (item.isEnabled) {
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ||
                                calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                            item.dateType = DayItem.DAY_OFF;
                        } else {
                            item.dateType = DayItem.DAY_COMMON;
                        }
                    } else {
                        item.dateType = DayItem.DAY_UN_ACTIVE;
                    }

                    // Проверка текущей даты
                    calendar = Calendar.getInstance();
                    calendar.setTime(item.date);
                    int itemYear = calendar.get(Calendar.YEAR);
                    int itemMonth = calendar.get(Calendar.MONTH);
                    int itemDay = calendar.get(Calendar.DAY_OF_MONTH);
                    final Date currentDate = new Date();
                    calendar.setTime(currentDate);
                    int curYear = calendar.get(Calendar.YEAR);
                    int curMonth = calendar.get(Calendar.MONTH);
                    int curDay = calendar.get(Calendar.DAY_OF_MONTH);
                    if (itemDay == curDay && itemMonth == curMonth && itemYear == curYear) {
                        item.dateType = DayItem.DAY_CURRENT;
                    }

                    // Repositions on the item's date, so its DAY_OF_WEEK names the column and the
                    // add below steps one day on from it.
                    calendar = Calendar.getInstance();
                    calendar.setTime(item.date);
                    String curWeekDayName = "" + calendar.get(Calendar.DAY_OF_WEEK);

                    // Если расчет дня начат - заполняем пустыми днями дни, которых нет в календаре
                    if (daysSet.isEmpty() && valueMap.isEmpty()) {
                        for (int index = 0; index < 7; index++) {
                            if (curWeekDayName.equals(columnKeys.get(index))) {
                                break;
                            }
                            valueMap.put(columnKeys.get(index), createEmptyDay(columnKeys.get(index)));
                        }

                    } else if (countAdd + 1 >= maxDays && valueMap.size() < 7) {
                        // Если заполнили все дни, проверяем, их хватает или нет. Если нет - набиваем пустыми.
                        for (int index = valueMap.size(); index < 7; index++) {
                            // Last day: the rest of the row from the current size on is filled
                            // with empty days before the real item is put. A month ending on
                            // Wednesday has Monday and Tuesday in the map (size 2), so keys "4" to
                            // "1" get empty days and the put below replaces the "4" entry.
                            valueMap.put(columnKeys.get(index), createEmptyDay(columnKeys.get(index)));
                        }
                    }

                    // A LinkedHashMap keeps a key's original position when it is put again, so
                    // replacing a padding entry does not reorder the row.
                    valueMap.put(curWeekDayName, item);
                    // A full row of seven is stored and a new map started; a stored map is not
                    // changed afterwards, which matters because the set hashes it by its contents.
                    if (valueMap.size() > 6) {
                        daysSet.add(valueMap);
                        valueMap = new LinkedHashMap<String, Object>();
                    }

                    countAdd++;
                    // The calendar stays on the last day of the month instead of moving into the
                    // next one.
                    if (countAdd < maxDays) {
                        calendar.add(Calendar.DATE, 1);
                    }

                }
            }

            // Loads the rows into a new table model; nothing changes when no rows were built.
            initModelFromData(daysSet);

        } catch (Exception ex) {
            Logger.getLogger("gui").error("loadFont: ex: " + ex.getMessage());
        }

    }

    // Проверяет попадает ли дата в переданный интервал
    private boolean isInInerval(Date d) {
        // Both bounds are inclusive and compared to the millisecond, so a day whose inherited time
        // of day falls before minDate's time on the same date counts as out of range; a null bound
        // is open.
        if (minDate != null) {
            if (d.compareTo(minDate) < 0) {
                return false;
            }
        }
        if (maxDate != null) {
            return (d.compareTo(maxDate) <= 0);
        }
        return true;
    }

    /**
     * Builds a Panel holding one Label with the day number and binds the DayItem under "value" in
     * the panel's data model. Any exception is logged and the panel built so far, possibly null,
     * is returned.
     */
    public Widget getRenderer(DayItem value, boolean isSelected,TableRow row,
                              int rowIndex, int columnIndex, Map<String, Object> cellProperties) throws GUIException {

        Panel panel = null;
        try {
            MapDataModel dataModel = new MapDataModel();
            dataModel.setValue("value", value);

            panel = new Panel(this, value.getDay());
            Label textField = null;

            // Наименование
            textField = new Label(panel, value.getDay() + "label");
            textField.setProperty("text", value.getDay());

            // Граница
            if (getRealWidget() != null && gridColor != null) {
                JTable jtable = ((JTable) getRealWidget());
                if (jtable.getRowCount() - 1 != rowIndex) {
                    ((JPanel) panel.getWidget()).setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, gridColor));
                } else {
                    ((JPanel) panel.getWidget()).setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, gridColor));
                }
            }

            // Padding goes on inner edges only: with cellGapX 10 a first-column cell gets left 0
            // and right 5 and middle cells 5 and 5, so neighbours add up to the full gap; an odd
            // gap such as 7 gives 3 and 3.
            int top = 0, left = 0, bottom = 0, right = 0;
            if (columnIndex != 0) {
                left = cellGapX / 2;
            }
            if (columnIndex != table.getColumnCount() - 1) {
                right = cellGapX / 2;
            }
            if (rowIndex != 0) {
                top = cellGapY / 2;
            }
            if (rowIndex != table.getRowCount() - 1) {
                bottom = cellGapY / 2;
            }
            panel.setProperty("border", BorderFactory.createEmptyBorder(top, left, bottom, right));


            // The style map is applied after the text, so a "text" entry in it is applied last.
            textField.finalizeConstruction();
            if (cellProperties != null) {
                for (String str : cellProperties.keySet()) {
                    textField.setProperty(str, cellProperties.get(str));
                }
            }

            // The panel is transparent so the table background, set through the background
            // property, shows behind each day.
            panel.setProperty("opaque", false);
            panel.addChild(textField, null);
            panel.recursiveSetDataModel(dataModel);

        } catch (Exception ex) {
            Logger.getLogger("gui").warn(ex, ex);
        }

        return panel;
    }

    /**
     * Wraps a built widget so JTable can use it as a renderer; getCellRenderer makes a new one for
     * each call, so it serves only that cell.
     */
    private class CustomCellRenderer implements TableCellRenderer {
        private Widget widget;                                 //Виджет для рендеринга

        public CustomCellRenderer(Widget widget) {
            this.widget = widget;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            try {

                // Only a JLabel component gets centred text, the grid border and the cell value;
                // other components are returned as built. In this branch only the last row gets
                // the bottom line.
                Component component = widget.getRealWidget();
                if (component instanceof JLabel) {
                    JLabel label = (JLabel) component;
                    label.setHorizontalAlignment(SwingConstants.CENTER);

                    // Границы
                    if (gridColor != null) {
                        if (table.getRowCount() - 1 == row) {
                            label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, gridColor));
                        } else {
                            label.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 0, gridColor));
                        }
                    }

                    label.setText((String) value);
                }
            } catch (Exception ex) {
                // Failures reach the painting code as unchecked exceptions instead of being
                // logged.
                throw new RuntimeException(ex);
            }

            return widget.getRealWidget();
        }
    }

    /**
     * Presents the TableDataModel to Swing, turning column indexes into day keys through
     * columnKeys; it registers itself on the model when built and passes model changes on to its
     * Swing listeners.
     */
    private class CalendarDataModelAdapter implements TableModel, ModelChangeListener {
        private TableDataModel model;                                // Модель данных виджета
        private ArrayList<TableModelListener> listeners;             // Слушатели

        public CalendarDataModelAdapter(TableDataModel model) {
            this.model = model;
            model.addModelChangeListener(this);
            listeners = new ArrayList<TableModelListener>();
        }

        public int getColumnCount() {
            // Columns come from columnKeys rather than the model, so the key list and the model's
            // row keys must agree.
            return columnKeys.size();
        }

        public int getRowCount() {
            return model.getRowCount();
        }

        public Object getValueAt(int row, int column) {
            return model.getValue(row, columnKeys.get(column));
        }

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
            // When set, columnClasses needs an entry for every column; without it every column
            // reports Object.
            if (columnClasses != null) {
                return columnClasses[column];
            } else {
                return Object.class;
            }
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

        public void modelChanged(ModelChangeEvent e) {
            // Only TableChangeEvent is handled; any other event type fails the cast. A key not in
            // columnKeys gives index -1, which TableModelEvent reads as all columns.
            TableChangeEvent tce = (TableChangeEvent) e;
            TableModelEvent event = new TableModelEvent(this,
                    tce.getFirstIndex(),
                    tce.getLastIndex(),
                    columnKeys.indexOf(tce.getKey()),
                    tce.getType());
            try {
                // Muted so that updates the listeners cause in the widget are not fed back into
                // reload; restored in finally even when a listener throws.
                processEvents = false;

                for (TableModelListener listener : listeners) {
                    listener.tableChanged(event);
                }
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            } finally {
                processEvents = true;
            }
            // Repaints after every forwarded change, so the per-paint renderers pick up new
            // values.
            table.repaint();

        }

    }

    /**
     * Создает границу для ячейки, которая расположена в первой или последней колонке
     */
    private Border createBorderForRowColumn(int column, Border oldBorder) {
        // Keeps the outer left inset only on the first column and the outer right inset only on
        // the last, zeroing the sides between headers. A matte border with insets 1, 2, 1, 2
        // becomes 1, 2, 1, 0 for column 0, 1, 0, 1, 0 in the middle and 1, 0, 1, 2 for the last
        // column. With a single column the first branch wins and the right inset is dropped; other
        // border types are returned unchanged.
        if (oldBorder instanceof MatteBorder) {
            MatteBorder matteBorder = (MatteBorder) oldBorder;
            if (column == 0) {
                return BorderFactory.createMatteBorder(matteBorder.getBorderInsets().top, matteBorder.getBorderInsets().left, matteBorder.getBorderInsets().bottom, 0, matteBorder.getMatteColor());
            } else if (column != table.getColumnCount() - 1) {
                return BorderFactory.createMatteBorder(matteBorder.getBorderInsets().top, 0, matteBorder.getBorderInsets().bottom, 0, matteBorder.getMatteColor());
            } else {
                return BorderFactory.createMatteBorder(matteBorder.getBorderInsets().top,
                        0,
                        matteBorder.getBorderInsets().bottom,
                        matteBorder.getBorderInsets().right,
                        matteBorder.getMatteColor());
            }

        } else if (oldBorder instanceof EmptyBorder) {
            EmptyBorder emptyBorder = (EmptyBorder) oldBorder;
            if (column == 0) {
                return BorderFactory.createEmptyBorder(emptyBorder.getBorderInsets().top, emptyBorder.getBorderInsets().left, emptyBorder.getBorderInsets().bottom, 0);
            } else if (column != table.getColumnCount() - 1) {
                return BorderFactory.createEmptyBorder(emptyBorder.getBorderInsets().top, 0, emptyBorder.getBorderInsets().bottom, 0);
            } else {
                return BorderFactory.createEmptyBorder(emptyBorder.getBorderInsets().top,
                        0,
                        emptyBorder.getBorderInsets().bottom,
                        emptyBorder.getBorderInsets().right);
            }
        }

        return oldBorder;
    }

    /**
     * Builds a new Panel and Label for each header cell on every call, styled from
     * headerProperties for the column key.
     */
    private class HeaderRenderer extends JComponent implements TableCellRenderer {
        CalendarWidget calendarWidget;

        public HeaderRenderer(CalendarWidget calendarWidget) {
            this.calendarWidget = calendarWidget;

        }

        public Component getTableCellRendererComponent(JTable table,
                                                       Object value, boolean isSelected, boolean hasFocus, int row, int col) {

            try {
                final String key = columnKeys.get(col);

                Map<String, Object> rowProperties;
                // A missing or empty per-key map falls back to "all", so a column with no settings
                // of its own still gets the shared style.
                rowProperties = (headerProperties.get(key) == null || headerProperties.get(key).isEmpty()) ?
                        headerProperties.get("all") : headerProperties.get(key);


                Panel panel = new Panel(calendarWidget, key);
                {
                    Label label = new Label(panel, key);
                     {
                        if (rowProperties != null) {
                            for (String str : rowProperties.keySet()) {
                                label.setProperty(str, rowProperties.get(str));
                            }
                        }
                    }
                    // The text is set after the properties, so the header shows the column label
                    // even when a text property was given.
                    label.setProperty("text", value);

                    if (headerBorder != null) {
                        Border newBorder = createBorderForRowColumn(col, headerBorder);
                        panel.setProperty("border", newBorder);
                    }

                    panel.setProperty("opaque", false);
                    panel.addChild(label, null);

                    // The label is finalized before the panel that holds it.
                    label.finalizeConstruction();
                    panel.finalizeConstruction();

                    ((JPanel) panel.getWidget()).setOpaque(false);
                    scrollPane.getColumnHeader().setOpaque(false);

                    return panel.getWidget();
                }

            } catch (Exception ex) {
                Logger.getLogger("gui").warn(ex, ex);
            }
            // After a logged failure an empty JPanel is drawn in the header cell.
            return new JPanel();
        }
    }


    /**
     * Takes effect on the next reLoadCalendarData, which then replaces the column labels with day
     * names in this locale.
     */
    public void setCurrentLocale(Locale currentLocale) {
        this.currentLocale = currentLocale;
    }

    /**
     * Inclusive bounds checked by isInInerval on the next reLoadCalendarData; null removes the
     * bound.
     */
    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    /**
     * Moves the calendar to the selected date, or to now when null; the date also drives the
     * firstLoad highlight in getCellRenderer.
     */
    public void setSelectedDate(Date selectDate) {
        selectedDate = selectDate;
        calendar.setTime(selectedDate != null ? selectedDate : new Date());
    }

    /**
     * Sets up the keys and Swing parts; a failure is logged rather than thrown, so the widget can
     * be left partly built.
     */
    public CalendarWidget(Widget parent, String name) throws GUIException {
        super(parent, name);

        try {

            // Данные для календаря
            calendar = Calendar.getInstance();
            // Weeks on this calendar start on Monday, matching the column order.
            calendar.setFirstDayOfWeek(Calendar.MONDAY);
            dayFormat = new SimpleDateFormat("d");
            loadBaseCalendarData();
            dayTypeKeys = new ArrayList<String>();
            dayTypeKeys.add(DayItem.DAY_EMPTY);
            dayTypeKeys.add(DayItem.DAY_COMMON);
            dayTypeKeys.add(DayItem.DAY_CURRENT);
            dayTypeKeys.add(DayItem.DAY_OFF);
            dayTypeKeys.add(DayItem.DAY_SELECTED);
            dayTypeKeys.add(DayItem.DAY_UN_ACTIVE);


            // Overrides renderer lookup so every DayItem cell is drawn by a newly built widget;
            // sorter is assigned further down, so no rendering may happen before the constructor
            // finishes.
            table = new JTable() {
                @Override
                public TableCellRenderer getCellRenderer(int row, int column) {
                    // The sorter maps the view row back to the model row, used for the TableRow
                    // given to getRenderer and for the fallback lookup.
                    int sortedRow = sorter.getRowForSortedRow(row);
                    try {
                        Object value = getValueAt(row, column);

                        if (value instanceof DayItem) {
                            DayItem di = (DayItem) value;
                            boolean isSelectedRow = isCellSelected(row, column);

                            String diKey = di.dateType;

                            Map<String, Object> rowProperties;
                            // Style map by the day's type, falling back to "all"; when both are
                            // missing the cell gets no extra properties.
                            rowProperties = cellProperties.get(diKey) != null ? cellProperties.get(diKey) : cellProperties.get("all");

                            // The selected style applies to a selected, non-empty, enabled day,
                            // or, while firstLoad is true and nothing is selected, to the day
                            // matching selectedDate. The yyyyMMdd strings compare calendar days
                            // only and ignore time of day.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                            if ((isSelectedRow && !di.isEmpty && di.isEnabled) ||
                                    (getSelectedValue() == null && di.date != null && selectedDate != null && sdf.format(di.date).equals(sdf.format(selectedDate)) && firstLoad)) {
                                rowProperties = cellSelectedProperties.get(diKey) != null ? cellSelectedProperties.get(diKey) : cellSelectedProperties.get("all");
                            }

                            Widget renderer = getRenderer(di, isSelectedRow, tableDataModel.getTableRow(sortedRow), row, column, rowProperties);
                            if (renderer != null) {
                                return new CustomCellRenderer(renderer);
                            }
                        }

                    } catch (Exception ex) {
                        Logger.getLogger("gui").warn(ex, ex);
                    }
                    // Non-DayItem values, and DayItems whose renderer came back null or failed,
                    // use the default renderer for the value's class, or JTable's own lookup when
                    // the value is null.
                    if (tableDataModel != null) {
                        final Object object = tableDataModel.getValue(sortedRow, columnKeys.get(column));
                        if (object != null) {
                            return getDefaultRenderer(object.getClass());
                        }
                    }
                    return super.getCellRenderer(row, column);
                }
            };
            /*
            * Задаем шапку для таблицы
            */
            JTableHeader tableHeader = table.getTableHeader();
            // The header is fixed: columns cannot be moved or resized, and it is disabled.
            tableHeader.setReorderingAllowed(false);
            tableHeader.setResizingAllowed(false);
            tableHeader.setOpaque(false);
            tableHeader.setEnabled(false);
            table.setOpaque(false);
            // Header colours are black at 60% opacity behind white text.
            table.getTableHeader().setBackground(new Color(0.0f, 0.0f, 0.0f, 0.6f));
            table.getTableHeader().setForeground(Color.white);

            // Single selection with both row and column selection allowed makes exactly one cell
            // selectable, which getSelectedValue reads as the chosen day.
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            sorter = new TableSorter();
            scrollPane = new JScrollPane(table);
            scrollPane.setOpaque(false);
            scrollPane.getViewport().setOpaque(false);
            //Отключаем вертикальные линии
            table.setShowVerticalLines(false);
            //Отключаем горизонтальные линии
            table.setShowHorizontalLines(false);
            //Отключаем расстояния ячеек
            table.setIntercellSpacing(new Dimension(0, 0));

            // Grid lines, spacing and margins are all zero, so the only separators are the borders
            // the renderers draw and the cellGapX and cellGapY padding.
            table.setBorder(BorderFactory.createEmptyBorder());
            table.setRowMargin(0);
            table.getColumnModel().setColumnMargin(0);

            // Задаем выделение ячейки и строки
            table.setColumnSelectionAllowed(true);
            table.setRowSelectionAllowed(true);

            scrollPane.setBorder(BorderFactory.createEmptyBorder());
            scrollPane.setViewportBorder(BorderFactory.createEmptyBorder());

        } catch (Exception ex) {
            Logger.getLogger("gui").warn(ex, ex);
        }

    }

    public void stopEditors() {
        // Passing null tells the table to end any edit in progress and write its value back before
        // the model is swapped.
        table.editingStopped(null);
    }

    /**
     * Order matters: the field is set and editing stopped before the new adapter and sorter go
     * into the table, and modelChanged comes last with this widget as source, which runs reload on
     * the new model.
     */
    public void setTableDataModel(TableDataModel tableDataModel) throws GUIException {
        ModelChangeEvent event = new ModelChangeEvent(this, tableDataModel);
        this.tableDataModel = tableDataModel;
        this.stopEditors();

        // Each call builds a new adapter, which registers itself as a listener on the given model.
        CalendarDataModelAdapter adapter = new CalendarDataModelAdapter(tableDataModel);

        sorter.setModel(adapter);
        table.setModel(sorter);

        modelChanged(event);
        relaodWidths();

    }


    /**
     * Создает модель на основе данных
     */
    public void initModelFromData(LinkedHashSet<LinkedHashMap<String, Object>> modelSet) {
        // Turns each week map into a row keyed by column key, loads the rows into a new
        // TableDataModel and then installs header renderers; null or empty input changes nothing,
        // and errors are logged.
        try {
            if (modelSet == null || modelSet.isEmpty()) {
                return;
            }
            TableDataModel model = new TableDataModel();
            LinkedHashSet<Map<String, Object>> nonEmptySet = new LinkedHashSet<>();
            for (Object objMap : modelSet) {
                if (!(objMap instanceof Map)) {
                    continue;
                }
                final Map<String, Object> valueKeys = (Map<String, Object>) objMap;
                Map<String, Object> rowValues = new HashMap<String, Object>();
                for (Object obj : columnKeys) {
                    if (obj instanceof String) {
                        String key = (String) obj;

                        // The value is looked up by the column's label, not its key; with the
                        // default labels, equal to the keys, this finds the DayItem for that day.
                        // A label containing # is a template where each #name# is replaced by the
                        // row value of that name, e.g. "Day #2#" takes the text of the entry under
                        // "2".
                        String labelFormat = columnLabels.get(columnKeys.indexOf(key));
                        if (labelFormat.contains("#")) {
                            String resStrValue = labelFormat;
                            for (String vKey : valueKeys.keySet()) {
                                final Object value = valueKeys.get(vKey);
                                if (value == null) {
                                    continue;
                                }
                                String replacedKey = "#" + vKey + "#";
                                if (value instanceof String) {
                                    resStrValue = resStrValue.replace(replacedKey, (String) value);
                                } else {
                                    resStrValue = resStrValue.replace(replacedKey, value.toString());
                                }
                            }
                            rowValues.put(key, resStrValue);
                        } else {
                            // Without a template a missing value leaves the cell out of the row
                            // instead of storing null.
                            if (valueKeys.get(labelFormat) != null) {
                                rowValues.put(key, valueKeys.get(labelFormat));
                            }
                        }
                    }
                }
                // Rows with no matching value are skipped, and rows with equal contents collapse
                // in the set.
                if (!rowValues.isEmpty()) {
                    nonEmptySet.add(rowValues);
                }
            }

            // When no row matched, as happens once the labels hold locale day names rather than
            // keys, the raw week maps go to the model unchanged, still keyed by day numbers; an
            // empty key list first gets a single "key" column.
            if (nonEmptySet.isEmpty() && !modelSet.isEmpty()) {
                if( columnKeys != null  && columnKeys.isEmpty() ) {
                    columnKeys.add("key");
                    columnLabels.add("key");
                }
                model.addValueObjects(modelSet);
                setTableDataModel(model);
                reload();
            } else {
                model.addValueObjects(nonEmptySet);
                setTableDataModel(model);
                reload();
            }

            // Header renderers are set after the model, because installing a model makes JTable
            // build new columns, dropping renderers set earlier.
            for (int i = 0; i < columnKeys.size(); i++) {
                table.getColumnModel().getColumn(i).setHeaderRenderer(new HeaderRenderer(this));
            }

            if (scrollPane != null && scrollPane.getColumnHeader() != null) {
                scrollPane.getColumnHeader().setOpaque(false);
            }
            table.getTableHeader().setOpaque(false);
        } catch (Exception ex) {
            Logger.getLogger("gui").warn(ex, ex);
        }
    }

    /**
     * Every name is first stored in properties, then handled by the first matching branch; the
     * order matters because header-visible and header-border would otherwise fall into the header-
     * prefix branch. Values are cast to the type each branch needs, and a wrong type is logged,
     * not thrown.
     */
    public void setProperty(String name, Object value) throws GUIException {
        try {
            properties.put(name, value);
            if ("verticalScrollBar".equals(name)) {
                scrollPane.setVerticalScrollBarPolicy((Boolean) value ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);

            } else if ("horizontalScrollBar".equals(name)) {
                scrollPane.setHorizontalScrollBarPolicy((Boolean) value ? JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            } else if ("opaque".equals(name)) {
                table.setOpaque((Boolean) value);
                scrollPane.setOpaque((Boolean) value);
                scrollPane.getViewport().setOpaque((Boolean) value);
            } else if ("header-visible".equals(name)) {
                // false removes the header component; true only makes the current header visible.
                if (!(Boolean) value) {
                    table.setTableHeader(null);
                } else {
                    table.getTableHeader().setVisible(true);
                }
            } else if ("background".equals(name)) {
                // A value XMLGuiConfig cannot read is parsed as a colour string by ColorFactory;
                // the same colour goes to the table, scroll pane, viewport and view.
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
                // Read by the cell and header renderers when they draw row lines, so it affects
                // cells drawn afterwards.
                gridColor = ColorFactory.getColor((String) value);
            } else if ("header-border".equals(name)) {
                // createBorderForRowColumn trims this border's sides per column for each header
                // cell.
                headerBorder = (Border) value;
            } else if ("row-height".equals(name)) {
                // The height is passed through Scaler.y before the table uses it.
                table.setRowHeight(Scaler.y((Integer) value));
            } else if (name != null && name.startsWith("row-label-")) {
                // row-label-all-X sets X for every day type that lacks it and always for "all", so
                // a per-type value wins whichever is set first. row-label-TYPE-X, e.g.
                // row-label-dayoff-foreground, sets X for that type only; a name with no dash
                // after the prefix is ignored.
                String key = name.replace("row-label-", "");
                if (key.startsWith("all-")) {
                    String keyName = key.replace("all-", "");
                    for (String str : dayTypeKeys) {
                        Map<String, Object> map = cellProperties.get(str);
                        if (map == null) {
                            map = new HashMap<>();
                            cellProperties.put(str, map);
                        }
                        if (!cellProperties.get(str).containsKey(keyName)) {
                            cellProperties.get(str).put(keyName, value);
                        }
                    }
                    Map<String, Object> map = cellProperties.get("all");
                    if (map == null) {
                        map = new HashMap<>();
                        cellProperties.put("all", map);
                    }
                    map.put(keyName, value);

                    // Задаем такие же свойства для выделенных ячеек, если они еще не заданы
                    if (cellSelectedProperties.get("all") != null && !cellSelectedProperties.get("all").containsKey(keyName)) {
                        // Copied only when a selected "all" map already exists and lacks the key,
                        // so explicit selected-style values are kept.
                        cellSelectedProperties.get("all").put(keyName, value);
                    }
                } else {
                    String[] strs = key.split("-");
                    if (strs.length > 1) {
                        String cellKey = strs[0];
                        String keyName = key.replace(cellKey + "-", "");
                        Map<String, Object> map = cellProperties.get(cellKey);
                        if (map == null) {
                            map = new HashMap<>();
                            cellProperties.put(cellKey, map);
                        }
                        cellProperties.get(cellKey).put(keyName, value);
                    }
                }
            } else if (name != null && name.startsWith("row-selected-label-")) {
                // Label when cell is selected
                String key = name.replace("row-selected-label-", "");
                // Same scheme as row-label- but for selected cells; the all- form here writes only
                // to the selected maps.
                if (key.startsWith("all-")) {
                    String keyName = key.replace("all-", "");
                    for (String str : dayTypeKeys) {
                        Map<String, Object> map = cellSelectedProperties.get(str);
                        if (map == null) {
                            map = new HashMap<>();
                            cellSelectedProperties.put(str, map);
                        }
                        if (!cellSelectedProperties.get(str).containsKey(keyName)) {
                            cellSelectedProperties.get(str).put(keyName, value);
                        }
                    }
                    Map<String, Object> map = cellSelectedProperties.get("all");
                    if (map == null) {
                        map = new HashMap<>();
                        cellSelectedProperties.put("all", map);
                    }
                    map.put(keyName, value);
                } else {
                    String[] strs = key.split("-");
                    if (strs.length > 1) {
                        String cellKey = strs[0];
                        String keyName = key.replace(cellKey + "-", "");
                        Map<String, Object> map = cellSelectedProperties.get(cellKey);
                        if (map == null) {
                            map = new HashMap<>();
                            cellSelectedProperties.put(cellKey, map);
                        }
                        cellSelectedProperties.get(cellKey).put(keyName, value);
                    }
                }

            } else if (name != null && name.startsWith("header-")) {
                // header-all-X overwrites X for every current column key and for "all", unlike the
                // row-label form, so it replaces per-column values set before it.
                String key = name.replace("header-", "");
                if (key.startsWith("all-")) {
                    String keyName = key.replace("all-", "");
                    for (String str : columnKeys) {
                        Map<String, Object> map = headerProperties.get(str);
                        if (map == null) {
                            map = new HashMap<>();
                            headerProperties.put(str, map);
                        }
                        headerProperties.get(str).put(keyName, value);
                    }
                    Map<String, Object> map = headerProperties.get("all");
                    if (map == null) {
                        map = new HashMap<>();
                        headerProperties.put("all", map);
                    }
                    map.put(keyName, value);
                } else {
                    String[] strs = key.split("-");
                    if (strs.length > 1) {
                        String cellKey = strs[0];
                        String keyName = key.replace(cellKey + "-", "");
                        Map<String, Object> map = headerProperties.get(cellKey);
                        if (map == null) {
                            map = new HashMap<>();
                            headerProperties.put(cellKey, map);
                        }
                        headerProperties.get(cellKey).put(keyName, value);
                    }
                }
            } else if ("border".equals(name)) {
                // Sets the viewport's border, not the scroll pane's own border.
                scrollPane.setViewportBorder((Border) value);
            } else if ("cellGapY".equals(name)) {
                // Gaps are raw pixels without scaling and apply to cells drawn afterwards.
                cellGapY = (Integer) value;
            } else if ("cellGapX".equals(name)) {
                cellGapX = (Integer) value;
            } else {
                super.setProperty(name, value);
            }
        } catch (Exception ex) {
            Logger.getLogger("gui").warn(ex, ex);
        }
    }


    /**
     * Sizes the viewport to show every row and writes the selected rows into the widget's data
     * model. With 6 rows of height 40 the preferred viewport height becomes 240, keeping the
     * table's current width.
     */
    public void reload() throws GUIException {
        if( columnKeys != null && columnKeys.isEmpty() ) {
            columnLabels.add("key");
            columnKeys.add("key");
        }
        MapDataModel model = getDataModel();
        if (table.getRowCount() > 0) {
            final Dimension currentSize = table.getSize() != null ? table.getSize() : table.getPreferredSize();
            table.setPreferredScrollableViewportSize(new Dimension(currentSize.width, table.getRowHeight() * table.getRowCount()));
        }
        if (model != null) {
            try {
                processEvents = false;
                // Selected view rows are mapped through the sorter to model rows; with single
                // selection there is at most one.
                int[] indices = table.getSelectedRows();
                TableRow[] rows = new TableRow[indices.length];

                for (int i = 0; i < indices.length; i++) {
                    rows[i] = tableDataModel.getTableRow(sorter.getRowForSortedRow(indices[i]));
                }
                // Stored under the empty key with this widget as source while processEvents is
                // false, so the change does not trigger another reload.
                model.setValue(this, "", rows);
            } finally {
                processEvents = true;
            }
        }
    }

    /**
     * Ignored while processEvents is false. An event from this widget reloads, dropping index and
     * argument errors from that reload; a MapChangeEvent with a null key also reloads, and other
     * events do nothing.
     */
    public void modelChanged(ModelChangeEvent e) throws GUIException {
        if (processEvents) {
            if (e.getSource() == this) {
                try {
                    reload();
                } catch (IllegalArgumentException iae) {
                } catch (ArrayIndexOutOfBoundsException aiae) {
                }
            } else if (e instanceof MapChangeEvent) {
                MapChangeEvent event = (MapChangeEvent) e;
                if (event.getKey() == null) {
                    reload();
                }
            }
        }
    }

    /**
     * The scroll pane is the component placed in layouts; getRealWidget returns the table inside
     * it.
     */
    public Component getWidget() {
        return scrollPane;
    }

    public Component getRealWidget() {
        return table;
    }

    /**
     * Values up to 1 are fractions of the current table width, larger ones pixel widths: 0.2 on a
     * 700-pixel table gives 140, while 150 stays 150. The result passes through Scaler.x, null
     * entries are skipped, and before layout the width is 0, so fractions give 0.
     */
    public void relaodWidths() {
        if( columnSizes != null ) {
            for (int i = 0; i < columnSizes.size(); i++) {
                if (columnSizes.get(i) != null) {
                    Double size = columnSizes.get(i) * (double) table.getWidth();
                    if (columnSizes.get(i) > 1) {
                        size = columnSizes.get(i);
                    }
                    table.getColumnModel().getColumn(i).setPreferredWidth(Scaler.x(size.intValue()));
                }
            }
            table.repaint();
        }
    }

    /**
     * Maps the selected cell to a date through daysSet rather than the table model, so it relies
     * on rows and columns keeping the order reLoadCalendarData built. Returns null when nothing is
     * selected or the cell is empty or out of range.
     */
    public Date getSelectedValue() {
        int column = table.getSelectedColumn();
        int row = table.getSelectedRow();
        if (column >= 0 && row >= 0 && row <= table.getRowCount() && column <= table.getColumnCount()) {
            if ( daysSet.size() < row ) {
                return null;
            }
            // Set order is row order; within a row the values follow columnKeys because rows fill
            // Monday to Sunday and padding entries are replaced in place.
            LinkedHashMap<String, Object> valueMap = (LinkedHashMap<String, Object>) daysSet.toArray()[row];
            DayItem di = (DayItem) valueMap.values().toArray()[column];
            if (di != null && !di.isEmpty && di.isEnabled) {
                return di.date;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

}
