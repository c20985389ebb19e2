/*
 * Wraps a Swing JList in a scroll pane as a configurable widget and keeps its selection in step
 * with a map data model. Items come either from Item children, which fill a ListDataModel shown
 * through ListDataModelAdapter and drawn by CustomListCellRenderer, or from "item." properties,
 * which fill a DefaultListModel. setProperty sends each styling key to the list, the scroll pane
 * or the shared item-property maps. The selection is mirrored under two keys: indexKey holds an
 * int[] of row indices and valueKey an Object[] of values. modelChanged and reload read one key,
 * write the other, and clear processEvents while writing so their own write-back is ignored.
 */
package org.syvovio.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.syvovio.gui.GUIException;
import org.syvovio.gui.Widget;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.model.ListChangeEvent;
import org.syvovio.gui.model.ListDataModel;
import org.syvovio.gui.model.MapChangeEvent;
import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.model.ModelChangeEvent;
import org.syvovio.gui.model.ModelChangeListener;
import org.syvovio.gui.util.ColorFactory;

import ru.softlogic.gui.utils.Scaler;

public class List
extends Widget {

  /**
   * The Swing list that holds the rows and the selection; getRealWidget returns it, while
   * getWidget returns the scroll pane that contains it.
   */
  private JList list;

  private JScrollPane scrollPane;
  
  /**
   * Stays null until the first Item child is added or setListDataModel binds a model;
   * removeChildWidget and setSelectionValues branch on this null.
   */
  private ListDataModel listDataModel = null;
  
  /**
   * Key in the map data model whose value is an int[] of selected row indices; a null key means
   * indices are neither read nor written.
   */
  private String indexKey;
  
  /**
   * Key in the map data model whose value is an Object[] of selected values; a null key means
   * values are neither read nor written.
   */
  private String valueKey = null;
  
  /**
   * Re-entry guard: while false, modelChanged ignores every event, so writing the selection back
   * to the map model cannot restart a reload.
   */
  private boolean processEvents = true;
  
  /**
   * One UI instance is installed on both scroll bars, so each thumb or track setting below
   * repaints both bars.
   */
  private final KsScrollBarUI scrollPaneUI;
  
  /**
   * Presents a ListDataModel to Swing as a ListModel and turns each model change into a
   * contentsChanged call on the registered Swing listeners.
   */
  public static class ListDataModelAdapter implements ListModel, ModelChangeListener {
    
    private ListDataModel model;
    
    private ArrayList<ListDataListener> listeners;
    
    public ListDataModelAdapter(ListDataModel model) {
      this.model = model;
      // The adapter registers itself with the model here, so each later model change reaches
      // modelChanged below.
      model.addModelChangeListener(this);
      listeners = new ArrayList<ListDataListener>();
    }

    @Override
    public int getSize() {
      return model.getSize();
    }

    @Override
    public Object getElementAt(int index) {
      return model.getValue(index);
    }

    @Override
    public void addListDataListener(ListDataListener l) {
      listeners.add(l);
    }

    @Override
    public void removeListDataListener(ListDataListener l) {
      listeners.remove(l);
    }

    @Override
    public void modelChanged(ModelChangeEvent e) {
      // Expects each event from the model to be a ListChangeEvent; any other event type throws
      // ClassCastException.
      ListChangeEvent lce = (ListChangeEvent) e;
      // The change type and index range are copied as they are, but every listener receives
      // contentsChanged, whatever the type.
      ListDataEvent event = new ListDataEvent(e.getSource(), lce.getType(), lce.getFirstIndex(), lce.getLastIndex());
      for (ListDataListener listener: listeners)
        listener.contentsChanged(event);
    }
  }
  /**
   * Defaults given to each rendered Item that has no properties of its own; filled from "item-"
   * keys with that prefix removed, so "item-fontSize" is stored as "fontSize".
   */
  private Map<String,Object> itemProperties = new HashMap<String,Object>();
  /**
   * Same as itemProperties but for the selected state; "item-selected-font" is stored as "font".
   */
  private Map<String,Object> itemSelectedProperties = new HashMap<String,Object>();
  
  /**
   * Expects every cell value to be an Item whose widget is a JLabel. Any other value, or any
   * exception during rendering, is drawn by a default renderer.
   */
  public class CustomListCellRenderer implements ListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index,
        boolean sel, boolean hasFocus) {
      try {
      Item node=(Item)value;
      JLabel jlabel=(JLabel)node.getWidget();

      // Items with no property maps of their own receive the list's maps, so list-level "item-"
      // settings apply to them.
      if (node.getItemProperties()==null)
        node.setItemProperties(itemProperties);
      if (node.getItemSelectedProperties()==null)
        node.setItemSelectedProperties(itemSelectedProperties);
      
      // The JList selected flag is pushed into the item before the label is read, so the item can
      // switch to its selected properties.
      node.setSelected(sel);
      
      // A null icon leaves the label's current icon in place rather than clearing it.
      if(node.getIcon() != null)
        jlabel.setIcon(node.getIcon());
      
      jlabel.setText(node.getText());
      
      return jlabel;
      } catch(Exception e) {
        return new DefaultListCellRenderer().getListCellRendererComponent(list, value, index, sel, hasFocus);
      }
    }

  }
  
  /**
   * Names matched here never reach the Swing setters in setProperty; only the ones that start with
   * "item" are also placed into an item-property map.
   */
  private boolean isItemProperty(String key) {
    if ("font".equals(key) ||
        "fontSize".equals(key) ||
        "icon".equals(key) ||
        "textVPosition".equals(key)||
        "textHPosition".equals(key)||
        "contentVAlignment".equals(key)||
        "contentHAlignment".equals(key)||
        "iconTextGap".equals(key) ||
        "foregraund".equals(key) ||
        "font".equals(key) ||
        "fontSize".equals(key) ||
        "fontBoldSize".equals(key) ||
        "contentPadding".equals(key) ||
        key.startsWith("item-") ||
        key.startsWith("item-selected"))
      return true;
    else
      return false;
  }
  
  public List(Widget parent, String name)
    throws GUIException {
    super(parent, name);
    list = new JList();
    // The list cannot take keyboard focus, either on request or through focus traversal.
    list.setRequestFocusEnabled(false);
    list.setFocusable(false);
    scrollPane = new JScrollPane(list);
    scrollPaneUI = new KsScrollBarUI();
    scrollPane.getHorizontalScrollBar().setUI(scrollPaneUI);
    scrollPane.getVerticalScrollBar().setUI(scrollPaneUI);
    // A non-opaque scroll pane with an empty border shows only the list and the scroll bars.
    scrollPane.setOpaque(false);
    scrollPane.setBorder(BorderFactory.createEmptyBorder());
  }

  /**
   * The first Item child creates the data model and installs its adapter and the item renderer,
   * replacing any model already on the list. Any other child type is rejected.
   */
  public void addChild(Widget widget, Object constraint) throws GUIException {
    if (widget instanceof Item) {
      if (listDataModel == null) {
        listDataModel = new ListDataModel();
        list.setModel(new ListDataModelAdapter(listDataModel));
        list.setCellRenderer(new CustomListCellRenderer());
      }
      // The item is added to the data model with this list as the source, then registered as a
      // child widget.
      listDataModel.addValue(this, widget);
      addChild(widget);
    } else
      throw new GUIException("Only Item children are allowed inside a List");
  }
  
  public void removeChildWidget(Widget widget) throws GUIException {
    // Without a list data model there is no Item to remove, so the call fails.
    if (listDataModel != null) {
      listDataModel.removeValue(this, widget);
      super.removeChildWidget(widget);
    } else
      throw new GUIException("There are no static items to remove");
  }
  
  public void setProperty(String name, Object value) throws GUIException {
    // Every property is recorded in the inherited map before dispatch, including names handled
    // here and names passed on to the superclass.
    properties.put(name, value);
    if(!isItemProperty(name)) {
      // Each "item.*" property appends its value as one static row; the first one replaces a
      // non-default model with a fresh DefaultListModel.
      if (name.startsWith("item.")) {
        ListModel model = list.getModel();
        if (!(model instanceof DefaultListModel)) {
          model = new DefaultListModel();
          list.setModel(model);
        }
        ((DefaultListModel)model).addElement(value);
      } else if ("indexkey".equals(name)) {
        indexKey = (String)value;
      } else if ("valuekey".equals(name)) {
        valueKey = (String)value;
      } else if ("verticalScrollBar".equals(name)) {
        // true gives an always-visible bar, false a bar shown only when needed; VScrollBP below
        // can also choose never.
        scrollPane.setVerticalScrollBarPolicy(
            ((Boolean)value) ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      } else if ("horizontalScrollBar".equals(name)) {
        scrollPane.setHorizontalScrollBarPolicy(
            ((Boolean)value) ? JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      } else if ("opaque".equals(name)) {
        list.setOpaque((Boolean)value);
        scrollPane.getViewport().setOpaque((Boolean)value);
      } else if ("background".equals(name)){
        // The color is looked up through the config first; only when that returns null is the
        // value parsed as a string by ColorFactory.
        Color color = XMLGuiConfig.getColor(value);
        if (color == null)
          color = ColorFactory.getColor((String)value);
        list.setBackground(color);
        scrollPane.getViewport().setBackground(color);
        // The viewport view is the list built in the constructor, unless it has been replaced.
        if (scrollPane.getViewport().getView() != null)
          scrollPane.getViewport().getView().setBackground(color);
      } else if ("row-height".equals(name)) {
        // The height passes through Scaler.y before it becomes the fixed height of every row.
        list.setFixedCellHeight(Scaler.y((Integer)value));
        list.repaint();
      } else if ("vp-opaque".equals(name)) {
        scrollPane.getViewport().setOpaque((Boolean)value);
        scrollPane.repaint();
      } else if ("scroll-opaque".equals(name)) {
        scrollPane.setOpaque((Boolean)value);
        scrollPane.repaint();
      } else if ("content-opaque".equals(name)) {
        scrollPane.getViewport().setOpaque((Boolean)value);
        scrollPane.repaint();
      } else if ("VScrollBP".equals(name)) {
        // Only "never", "as-needed" and "always" change the policy; any other value leaves it
        // unchanged.
        if ("never".equals(value))
          scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
        else if ("as-needed".equals(value))
          scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        else if ("always".equals(value))
          scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      } else if ("HScrollBP".equals(name)) {
        if ("never".equals(value))
          scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        else if ("as-needed".equals(value))
          scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        else if ("always".equals(value))
          scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
      } else if ("scroll-foregraund".equals(name)) {
        Color scrollForegraundColor = XMLGuiConfig.getColor(value);
        if (scrollForegraundColor == null)
          scrollForegraundColor = ColorFactory.getColor((String)value);
        scrollPane.setForeground(scrollForegraundColor);
        scrollPane.getVerticalScrollBar().setForeground(scrollForegraundColor);        
        scrollPane.getHorizontalScrollBar().setForeground(scrollForegraundColor);        
      } else if ("scroll-thumb".equals(name)) {
        Color scrollForegraundColor = XMLGuiConfig.getColor(value);
        if (scrollForegraundColor == null)
          scrollForegraundColor = ColorFactory.getColor((String)value);
        scrollPaneUI.setThumbColor(scrollForegraundColor);
        scrollPane.getVerticalScrollBar().repaint();        
        scrollPane.getHorizontalScrollBar().repaint();        
      } else if ("scroll-thumb-size".equals(name)) {
        // Expects a Dimension value; the scroll bars are repainted so the new thumb size shows at
        // once.
        scrollPaneUI.setThumbSize((Dimension)value);
        scrollPane.getVerticalScrollBar().repaint();        
        scrollPane.getHorizontalScrollBar().repaint();        
      } else if ("scroll-track".equals(name)) {
        Color scrollForegraundColor = XMLGuiConfig.getColor(value);
        if (scrollForegraundColor == null)
          scrollForegraundColor = ColorFactory.getColor((String)value);        
        scrollPaneUI.setTrackColor(scrollForegraundColor);        
        scrollPane.getVerticalScrollBar().repaint();        
        scrollPane.getHorizontalScrollBar().repaint();        
      } else if ("scroll-background".equals(name)) {
        Color scrollColor = XMLGuiConfig.getColor(value);
        if (scrollColor == null) {
          scrollColor = ColorFactory.getColor((String)value);
        }
        scrollPane.setBackground(scrollColor);
        scrollPane.getVerticalScrollBar().setBackground(scrollColor);
        scrollPane.getHorizontalScrollBar().setBackground(scrollColor);
      } else
        super.setProperty(name, value);
    } else {
      // "item-selected-" is checked first, because those names also start with "item".
      if (name.startsWith("item-selected-")) { 
        itemSelectedProperties.put(name.replace("item-selected-", ""), value);
      } else if (name.startsWith("item")) {
        itemProperties.put(name.replace("item-", ""), value);
      }
    }
    
  }
  
  /**
   * Binds the given list data model to this list and reloads the selection
   * from the bound data model.
   */
  public void setListDataModel(ListDataModel listDataModel) throws GUIException {
    // Installs the item renderer, replaces the Swing model with an adapter over the new data
    // model, then raises an event with this list as its source, so modelChanged runs reload.
    list.setCellRenderer(new CustomListCellRenderer());
    ModelChangeEvent event = new ModelChangeEvent(this, listDataModel);
    this.listDataModel = listDataModel;
    list.setModel(new ListDataModelAdapter(listDataModel));
    modelChanged(event);
  }
  
  /** Resets the List selection model to the specified array of integers */
  private void setSelectionIndices(int[] indices) {
    if (indices == null) 
      list.clearSelection();
    else {
      list.clearSelection();
      // Each index is added to the selection and scrolled into view in turn, so with {2, 5} rows 2
      // and 5 are selected and row 5 is scrolled to last.
      for (int index: indices) {
        list.addSelectionInterval(index, index);
        list.ensureIndexIsVisible(index);
      }
    }
  }
  
  private void setSelectionValues(Object[] values) {
    if (values == null) 
      list.clearSelection();
    else {
      list.clearSelection();
      for (Object value: values) {
        // Static "item." elements live in a DefaultListModel, with no list data model.
        int index = listDataModel != null ? listDataModel.indexOf(value)
            : ((DefaultListModel) list.getModel()).indexOf(value);
        list.addSelectionInterval(index, index);
        list.ensureIndexIsVisible(index);
      }
    }
  }
  
  /**
   * Applies the selection stored in the map model and then fills in whichever key was missing from
   * the resulting selection.
   */
  private void reload() throws GUIException {
    MapDataModel model = getDataModel();
    if (model != null) {
      try {
        processEvents = false;
        int[] indices = indexKey == null ? null : (int[])model.getValue(indexKey);
        Object[] values = valueKey == null ? null : (Object[])model.getValue(valueKey);
        // Indices win when both keys hold data; values are used only when there are no indices.
        if (indices != null)
          setSelectionIndices(indices);
        else if (values != null)
          setSelectionValues(values);
        // Both conditions reduce to indices == null, so the index key is rewritten from the
        // selection whenever no indices were stored.
        if ((values != null && indices == null) || (values == null && indices == null))
          if (indexKey != null)
            model.setValue(this, indexKey, list.getSelectedIndices());
        // Likewise, this reduces to values == null, so the value key is rewritten whenever no
        // values were stored.
        if ((indices != null && values == null) || (indices == null && values == null))
          if (valueKey != null)
            model.setValue(this, valueKey, list.getSelectedValues());
      } finally {
        // Restored in finally, so an exception thrown during reload cannot leave the list ignoring
        // events.
        processEvents = true;
      }
    }
  }

  /**
   * A ModelChangeEvent triggers the loading of the new selection state from the data model
   */
  public void modelChanged(ModelChangeEvent e) throws GUIException {
    if (processEvents) {
      // Events raised by this list, such as the one from setListDataModel, reload the whole
      // selection and drop selection data that fails to apply.
      if (e.getSource() == this) {
        try {
          reload();
        } catch (IllegalArgumentException iae) {
        // Ignore both illegal argument and index out of range exceptions -
        // if the selection could not be set because of incompatible selection indices or values,
        // simply do not make a selection.
        }  catch (ArrayIndexOutOfBoundsException iae) {
        }
      } else if (e instanceof MapChangeEvent) {
        MapChangeEvent event = (MapChangeEvent)e;
        // A null key is treated as a change to the whole map, so both keys are read again;
        // exceptions here are not caught.
        if (event.getKey() == null) {
          reload();
        } else if (event.getKey().equals(indexKey)) {
          // The new indices are applied, then the matching values are written under valueKey with
          // events suppressed.
          setSelectionIndices((int[])event.getNewValue());
          try {
            processEvents = false;
            if (valueKey != null)
              ((MapDataModel)event.getModel()).setValue(this, valueKey, list.getSelectedValues());
          } finally {
            processEvents = true;
          }
        } else if (event.getKey().equals(valueKey)) {
          // The new values are applied, then the matching indices are written under indexKey with
          // events suppressed.
          setSelectionValues((Object[])event.getNewValue());
          try {
            processEvents = false;
            if (indexKey != null)
              ((MapDataModel)event.getModel()).setValue(this, indexKey, list.getSelectedIndices());
          } finally {
            processEvents = true;
          }
        }
      }
    }
  }

  /**
   * Returns the scroll pane, the component that is placed in the parent layout.
   */
  public Component getWidget() {
    return scrollPane;
  }
  
  public Component getRealWidget() {
    return list;
  }
  
  /**
   * Asks the shared scroll bar UI to lay out the vertical bar only.
   */
  public void layoutScrollBar() {
    scrollPaneUI.layoutScrollBar(scrollPane.getVerticalScrollBar(), true);
  }

}
