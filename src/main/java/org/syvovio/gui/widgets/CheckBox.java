/*
 * Wraps a Swing JCheckBox as a Widget whose checked state follows a Boolean entry, under the
 * configured key, in the widget's map data model. setProperty turns configuration values into
 * colours, fonts, icons and alignment on the Swing component and passes unknown names on to
 * Widget. modelChanged keeps the box in step with the model. reload either copies the stored value
 * into the box or, when the model has none, seeds the model from the box. Checked and unchecked
 * icons are rescaled to the preferred size whenever either icon or the size is set, in any order.
 */
package org.syvovio.gui.widgets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.border.Border;

import org.syvovio.gui.GUIException;
import org.syvovio.gui.ImageIconFactory;
import org.syvovio.gui.Widget;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.model.MapChangeEvent;
import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.model.ModelChangeEvent;
import org.syvovio.gui.util.ColorFactory;
import org.syvovio.gui.util.FontFactory;

import ru.softlogic.gui.utils.Scaler;

public class CheckBox extends Widget {
    private JCheckBox checkBox;
    /**
     * Model key for the checked state; while it is null, reload does nothing and no keyed event
     * can match.
     */
    private String key = null;
    /**
     * Cleared while reload writes to the model, so modelChanged ignores events raised during that
     * write.
     */
    private boolean processEvents = true;
    /**
     * Icon names are kept, not just the icons, so resizeLocalImagesByPrefSize can fetch them again
     * when a preferred size arrives later.
     */
    private String checkedImageName;
    private String unCheckedImageName;

    public CheckBox(Widget parent, String name) throws GUIException {
        super(parent, name);
        checkBox = new JCheckBox();
    }

    /**
     * Changes only the Swing component; this call does not write the value into the data model.
     */
    public void setSelected(boolean value){
        checkBox.setSelected(value);
    }

    /**
     * Acts only when a preferred size was set explicitly with positive width and height. Each icon
     * is fetched again from ImageIconFactory by its stored name and scaled to that size, instead
     * of scaling the icon already on the box. A null or empty name, or a failed lookup, leaves
     * that icon as it is.
     */
    private void resizeLocalImagesByPrefSize(){
        if (checkBox.isPreferredSizeSet() && checkBox.getPreferredSize().height > 0 && checkBox.getPreferredSize().width > 0) {
            if (checkedImageName != null && !checkedImageName.isEmpty()) {
                ImageIcon ii = ImageIconFactory.getIcon(checkedImageName);
                if (ii != null) {
                    checkBox.setSelectedIcon(ImageIconFactory.resizeImageIconBySize(checkBox.getPreferredSize(), ii));
                }
            }
            if (unCheckedImageName != null && !unCheckedImageName.isEmpty()) {
                ImageIcon ii = ImageIconFactory.getIcon(unCheckedImageName);
                if (ii != null) {
                    checkBox.setIcon(ImageIconFactory.resizeImageIconBySize(checkBox.getPreferredSize(), ii));
                }
            }
        }
    }

    @Override
    public void setProperty(String name,Object value) throws GUIException {
        // The raw value is recorded first, so every name ends up in properties, including those
        // handled below. Each case casts to the type it expects, and the size-based fonts and
        // iconTextGap parse a decimal string, so a wrong type or non-numeric text throws.
        properties.put(name, value);
        switch (name) {
            case "key":
                key = (String) value;
                break;
            case "foregraund":
                // A name known to XMLGuiConfig wins; otherwise the value must be a string that
                // ColorFactory resolves.
                if (XMLGuiConfig.getColor(value) != null) {
                    checkBox.setForeground(XMLGuiConfig.getColor(value));
                } else {
                    checkBox.setForeground(ColorFactory.getColor((String) value));
                }
                break;
            case "background":
                if (XMLGuiConfig.getColor(value) != null) {
                    checkBox.setBackground(XMLGuiConfig.getColor(value));
                } else {
                    checkBox.setBackground(ColorFactory.getColor((String) value));
                }
                break;
            case "opaque":
                checkBox.setOpaque((Boolean)value);
                break;
            case "prefsize":
                checkBox.setPreferredSize((Dimension)value);
                resizeLocalImagesByPrefSize();
                break;
            case "unchecked-icon":
                unCheckedImageName = (String)value;
                ImageIcon ii = ImageIconFactory.getIcon(unCheckedImageName);
                // The icon is shown at its natural size first and then rescaled if a preferred
                // size is already known.
                checkBox.setIcon(ii);
                resizeLocalImagesByPrefSize();
                break;
            case "checked-icon":
                checkedImageName = (String)value;
                ii = ImageIconFactory.getIcon(checkedImageName);
                checkBox.setSelectedIcon(ii);
                resizeLocalImagesByPrefSize();
                break;
            case "border":
                checkBox.setBorder((Border)value);
                break;
            case "textVPosition":
                checkBox.setVerticalTextPosition(parsePosition(value));
                break;
            case "textHPosition":
                checkBox.setHorizontalTextPosition(parsePosition(value));
                break;
            case "contentVAlignment":
                checkBox.setVerticalAlignment(parsePosition(value));
                break;
            case "contentHAlignment":
                checkBox.setHorizontalAlignment(parsePosition(value));
                break;
            case "iconTextGap":
                // For "6" the gap set is Scaler.x(6), not the raw 6.
                checkBox.setIconTextGap(Scaler.x(Integer.parseInt((String) value)));
                break;
            case "custom-font":
                // A font XMLGuiConfig does not know leaves the current font unchanged.
                if (XMLGuiConfig.getFont(value) != null) {
                    checkBox.setFont(XMLGuiConfig.getFont(value));
                }
                break;
            case "fontSize":
                checkBox.setFont(FontFactory.getInstance().createFont(Integer.parseInt((String) value)));
                break;
            case "fontBoldSize":
                checkBox.setFont(FontFactory.getInstance().createBoldFont(Integer.parseInt((String) value)));
                break;
            case "fontSemiBoldSize":
                checkBox.setFont(FontFactory.getInstance().createSemiBoldFont(Integer.parseInt((String) value)));
                break;
            case "fontSemiBoldCapSize":
                checkBox.setFont(FontFactory.getInstance().createSemiBoldCapFont(Integer.parseInt((String) value)));
                break;
            default:
                super.setProperty(name, value);
                break;
        }
    }
    
    /**
     * Does nothing without both a data model and a key. A stored value must be a Boolean, and a
     * non-null one is copied into the box. When the model has no value, the box's current state is
     * written instead; for example, an unchecked box with key "agree" stores agree=false.
     * processEvents is restored in finally even if the write throws.
     */
    private void reload() throws GUIException {
        MapDataModel model = getDataModel();
        if (model != null && key != null) {
            Boolean value = (Boolean) model.getValue(key);
            if (value != null) {
                checkBox.setSelected(value);
            } else {
                try {
                    processEvents = false;
                    model.setValue(key, Boolean.valueOf(checkBox.isSelected()));
                } finally {
                    processEvents = true;
                }
            }
        }
    }
    
    @Override
    public void modelChanged(ModelChangeEvent e) throws GUIException {
        if (processEvents) {
            // An event raised by this widget triggers a full reload; from other sources only
            // MapChangeEvents matter.
            if (e.getSource() == this) {
                reload();
            } else {
                if (e instanceof MapChangeEvent) {
                    MapChangeEvent event = (MapChangeEvent) e;
                    // A null key stands for a change to the whole map, so everything is reloaded;
                    // events for other keys are ignored.
                    if (event.getKey() == null) {
                        reload();
                    } else if (event.getKey().equals(key)) {
                        // The new value is unboxed, so it must be a non-null Boolean.
                        checkBox.setSelected((Boolean) event.getNewValue());
                    }
                }
            }
        }
    }
    
    @Override
    public Component getWidget() {
        return checkBox;
    }

    @Override
    public void cleanListeners() {
        // Removes every mouse listener except those whose class name contains BasicButtonListener,
        // the handler Swing's basic look and feel installs to press and toggle the button, so the
        // box still answers clicks. Every action listener is removed.
        for (MouseListener ml : checkBox.getMouseListeners()) {
            if (!ml.getClass().toString().contains("BasicButtonListener")) {
                checkBox.removeMouseListener(ml);
            }
        }
        for (ActionListener ml : checkBox.getActionListeners()) {
            checkBox.removeActionListener(ml);
        }
    }
}
