/*
 * Wraps a Swing JComboBox as a Widget whose items come from Item children. Its selection is kept
 * in step with up to two entries of the widget's map data model: the selected index under indexKey
 * and the selected item under valueKey. Items go into a ListDataModel that is created with the
 * first Item and shown through ComboBoxDataModelAdapter. When one key changes from outside, the
 * box is updated and the other key is written from the new selection, with processEvents cleared
 * around that write. reload fills whichever key the model lacks from the box's current selection.
 */
package org.syvovio.gui.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.syvovio.gui.GUIException;
import org.syvovio.gui.Widget;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.model.ListDataModel;
import org.syvovio.gui.model.MapChangeEvent;
import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.model.ModelChangeEvent;
import org.syvovio.gui.util.ColorFactory;
import org.syvovio.gui.util.FontFactory;

public class ComboBox extends Widget {
    private JComboBox comboBox;
    /**
     * Null until the first Item child is added; until then the JComboBox keeps its default model
     * and removeChildWidget throws.
     */
    private ListDataModel listDataModel = null;
    private String indexKey = null;
    private String valueKey = null;
    /**
     * Cleared while this widget writes to the model itself, so modelChanged ignores events those
     * writes raise during the call.
     */
    private boolean processEvents = true;

    /**
     * Adds the selected-item slot that ComboBoxModel needs to the list adapter. setSelectedItem
     * only stores the object: it does not check that the object is in the list and fires no event
     * itself.
     */
    public static class ComboBoxDataModelAdapter extends List.ListDataModelAdapter implements ComboBoxModel {
        private Object selectedItem = null;

        public ComboBoxDataModelAdapter(ListDataModel model) {
            super(model);
        }

        @Override
        public void setSelectedItem(Object anItem){
            selectedItem = anItem;
        }

        @Override
        public Object getSelectedItem(){
            return selectedItem;
        }
    }

    public ComboBox(Widget parent,String name) throws GUIException {
        super(parent,name);
        comboBox = new JComboBox();
        // A Short.MAX_VALUE preferred width does not limit how wide a layout may make it. The height is fixed at 21.
        comboBox.setPreferredSize(new Dimension(Short.MAX_VALUE, 21));
    }

    @Override
    public void addChild(Widget widget,Object constraint) throws GUIException {
        // Only Item children are accepted. The item is added to the list model before it is
        // registered as a child through the one-argument addChild.
        if (widget instanceof Item) {
            if (listDataModel == null) {
                listDataModel = new ListDataModel();
                comboBox.setModel(new ComboBoxDataModelAdapter(listDataModel));
            }
            listDataModel.addValue(this, widget);
            addChild(widget);
        } else {
            throw new GUIException("Only Item children are allowed inside a ComboBox");
        }
    }

    @Override
    public void removeChildWidget(Widget widget) throws GUIException {
        // Fails when no Item was ever added, since there is then no list model to remove from.
        if (listDataModel != null) {
            listDataModel.removeValue(this, widget);
            super.removeChildWidget(widget);
        } else {
            throw new GUIException("There are no static items to remove");
        }
    }
    
    @Override
    public void setProperty(String name, Object value) throws GUIException {
        // The raw value is recorded first and each case casts it to its expected type; the
        // size-based fonts parse a decimal string.
        properties.put(name, value);
        switch (name) {
            case "indexkey":
                indexKey = (String) value;
                break;
            case "valuekey":
                valueKey = (String) value;
                break;
            case "foregraund":
                if (XMLGuiConfig.getColor(value) != null) {
                    comboBox.setForeground(XMLGuiConfig.getColor(value));
                } else {
                    comboBox.setForeground(ColorFactory.getColor((String) value));
                }
                break;
            case "background":
                if (XMLGuiConfig.getColor(value) != null) {
                    comboBox.setBackground(XMLGuiConfig.getColor(value));
                } else {
                    comboBox.setBackground(ColorFactory.getColor((String) value));
                }
                break;
            case "opaque":
                comboBox.setOpaque((Boolean)value);
                break;
            case "custom-font":
                if (XMLGuiConfig.getFont(value) != null) {
                    comboBox.setFont(XMLGuiConfig.getFont(value));
                }
                break;
            case "fontSize":
                comboBox.setFont(FontFactory.getInstance().createFont(Integer.parseInt((String) value)));
                break;
            case "fontBoldSize":
                comboBox.setFont(FontFactory.getInstance().createBoldFont(Integer.parseInt((String) value)));
                break;
            case "fontSemiBoldSize":
                comboBox.setFont(FontFactory.getInstance().createSemiBoldFont(Integer.parseInt((String) value)));
                break;
            case "fontSemiBoldCapSize":
                comboBox.setFont(FontFactory.getInstance().createSemiBoldCapFont(Integer.parseInt((String) value)));
                break;
            default:
                super.setProperty(name, value);
                break;
        }
    }
    
    /**
     * Runs with processEvents cleared throughout and restores it in finally. A stored index wins
     * over a stored value when both exist. An index outside the item range makes
     * JComboBox.setSelectedIndex throw IllegalArgumentException.
     */
    private void reload() throws GUIException {
        MapDataModel model = getDataModel();
        if (model != null) {
            try {
                processEvents = false;
                Integer index = indexKey == null ? null : (Integer) model.getValue(indexKey);
                Object value = valueKey == null ? null : model.getValue(valueKey);
                if (index != null) {
                    comboBox.setSelectedIndex(index.intValue());
                    comboBox.repaint();
                } else if (value != null) {
                    comboBox.setSelectedItem(value);
                    comboBox.repaint();
                }
                // This test reduces to index == null, and the next one to value == null, so each
                // missing key is filled from the box's selection. For items A, B, C with index 2
                // stored and no value, the box selects C and valueKey receives C. With only value
                // B stored, the box selects B and indexKey receives 1.
                if (((value != null) && (index == null)) || ((value == null) && (index == null))) {
                    if (indexKey != null) {
                        model.setValue(this, indexKey, Integer.valueOf(comboBox.getSelectedIndex()));
                    }
                }
                if (((index != null) && (value == null)) || ((index == null) && (value == null))) {
                    if (valueKey != null) {
                        model.setValue(this, valueKey, comboBox.getSelectedItem());
                    }
                }
            } finally {
                processEvents = true;
            }
        }
    }

    @Override
    public void modelChanged(ModelChangeEvent e) throws GUIException {
        if (processEvents) {
            // For an event this widget raised, reload runs and any IllegalArgumentException or
            // ArrayIndexOutOfBoundsException from it is dropped; a null-key reload caused by
            // another source lets them propagate.
            if (e.getSource() == this) {
                try {
                    reload();
                } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e1) {
                }
            } else {
                if (e instanceof MapChangeEvent) {
                    MapChangeEvent event = (MapChangeEvent) e;
                    if (event.getKey() == null) {
                        reload();
                    } else if (event.getKey().equals(indexKey)) {
                        try {
                            comboBox.setSelectedIndex((Integer) event.getNewValue());
                            comboBox.repaint();
                            try {
                                processEvents = false;
                                if (valueKey != null) {
                                    ((MapDataModel) event.getModel()).setValue(this, valueKey, comboBox.getSelectedItem());
                                }
                            } finally {
                                processEvents = true;
                            }
                        } catch (IllegalArgumentException ex) {
                            throw new GUIException("Changed data model has a bad selection index", ex);
                        }
                    } else if (event.getKey().equals(valueKey)) {
                        try {
                            comboBox.setSelectedItem(event.getNewValue());
                            comboBox.repaint();
                            try {
                                processEvents = false;
                                if (indexKey != null) {
                                    ((MapDataModel) event.getModel()).setValue(this, indexKey, Integer.valueOf(comboBox.getSelectedIndex()));
                                }
                            } finally {
                                processEvents = true;
                            }
                        } catch (IllegalArgumentException ex) {
                            throw new GUIException("Changed data model has a bad selection value", ex);
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public Component getWidget() {
        return comboBox;
    }

    @Override
    public void cleanListeners() {
        // Keeps mouse listeners whose class name contains BasicComboPopup, the handler Swing's
        // basic look and feel uses to open the popup on click, and removes all other mouse
        // listeners and every action listener.
        for (MouseListener ml : comboBox.getMouseListeners()) {
            if (!ml.getClass().toString().contains("BasicComboPopup")) {
                comboBox.removeMouseListener(ml);
            }
        }
        for (ActionListener ml : comboBox.getActionListeners()) {
            comboBox.removeActionListener(ml);
        }
    }
}
