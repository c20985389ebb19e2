/*
 * A list entry that keeps its text, icon and a user object and shows them through an internal
 * Label, to which every other property is forwarded. Selection switches the label between two
 * property maps, one for the selected state and one for the normal state. revalidate writes the
 * item back into its owning ListDataModel at its current position.
 */
package org.syvovio.gui.widgets;

import java.awt.Component;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.log4j.Logger;
import org.syvovio.gui.GUIException;
import org.syvovio.gui.Widget;
import org.syvovio.gui.model.ListDataModel;
import org.syvovio.gui.swing.IconElement;

public class Item extends Widget implements IconElement {
    private String text;
    private ImageIcon icon = null;
    private ListDataModel owningDataModel = null;
    private Object object = null;
    private Label label;
    private Map<String,Object> itemProperties;
    private Map<String,Object> itemSelectedProperties;
    /**
     * Starts as true, so a first setSelected(true) applies nothing, while setSelected(false)
     * applies the normal map.
     */
    private boolean selected = true;
    
    public Item(Widget parent,String name) throws GUIException {
        super(parent,name);
        text = "";
        // The label is built with this item's parent and name, not with the item as its parent.
        label = new Label(parent, name);
    }

    @Override
    public void setProperty(String name, Object value) throws GUIException {
        // Icon and text also keep a local copy. Other names go only to the label, which
        // getProperty also reads.
        if ("icon".equals(name)) {
            setIcon((ImageIcon) value);
        } else if ("text".equals(name)) {
            setText((String) value);
        } else {
            label.setProperty(name, value);
        }
    }

    @Override
    public Object getProperty(String key) {
        return label.getProperty(key);
    }

    public Map<String, Object> getItemProperties() {
        return itemProperties;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean nSelected) {
        try {
            // Acts only on a real change. Selecting applies the selected map, then normal
            // properties for keys that map lacks; with no selected map, no normal property is
            // applied. Deselecting applies the whole normal map. The border is cleared first so
            // one from the other state does not remain. If any setProperty throws, a warning is
            // logged and selected keeps its old value.
            if (selected != nSelected) {
                if (itemSelectedProperties != null && nSelected) {
                    ((JLabel)label.getWidget()).setBorder(null);
                    for (String key : itemSelectedProperties.keySet()) {
                        setProperty(key, itemSelectedProperties.get(key));
                    }
                }
                if (itemProperties != null) {
                    if (!nSelected){
                        ((JLabel)label.getWidget()).setBorder(null);
                    }
                    for (String key : itemProperties.keySet()) {
                        if (nSelected && (itemSelectedProperties == null || itemSelectedProperties.containsKey(key))) {
                            continue;
                        }
                        setProperty(key, itemProperties.get(key));
                    }
                }
            }
            selected = nSelected;
        } catch (Exception ex) {
            Logger.getLogger("gui").warn(ex, ex);
        }
    }

    public void setItemProperties(Map<String, Object> itemProperties) {
        this.itemProperties = itemProperties;
    }

    public Map<String, Object> getItemSelectedProperties() {
        return itemSelectedProperties;
    }

    public void setItemSelectedProperties(Map<String, Object> itemSelectedProperties) {
        this.itemSelectedProperties = itemSelectedProperties;
    }

    public void setOwningDataModel(ListDataModel owningDataModel) {
        this.owningDataModel = owningDataModel;
    }

    public void setText(String text) {
        // A failure is logged, but the local text has already been updated.
        try {
            this.text = text;
            label.setProperty("text", text);
        } catch (GUIException ex) {
            Logger.getLogger("gui").error(ex, ex);
        }
    }

    @Override
    public String getText() {
        return text;
    }

    public void setIcon(ImageIcon icon) {
        try {
            this.icon = icon;
            label.setProperty("icon", icon);
        } catch (Exception ex) {
            Logger.getLogger("gui").error(ex, ex);
        }
    }

    @Override
    public ImageIcon getIcon() {
        return icon;
    }
    
    @Override
    public String toString() {
        // Default Swing list and combo renderers show an entry through toString, so the text is
        // what they display.
        return text;
    }

    public void setUserObject(Object object) {
        this.object = object;
    }

    public Object getUserObject() {
        return object;
    }

    @Override
    public void revalidate() throws GUIException {
        // Nothing happens unless an owning model was set and still contains the item; otherwise
        // the item replaces itself at its own index.
        if (owningDataModel != null) {
            int index = owningDataModel.indexOf(this);
            if (index != -1) {
                owningDataModel.setValue(this, index, this);
            }
        }
    }

    @Override
    public Component getWidget() {
        if (label != null){
            return label.getWidget();
        }
        return null;
    }
}
