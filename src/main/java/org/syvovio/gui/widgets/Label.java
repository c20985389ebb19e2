/*
 * Wraps a JLabel as a Widget that is set up through string-named properties. setProperty first
 * stores every value, then maps known names onto the JLabel and hands the rest to Widget. Three
 * border properties share the border's compound layout: "border" swaps the outer part,
 * "contentPadding" swaps the inner padding, and "clickborder" builds a focused border. setFocused
 * then switches between the focused and unfocused borders. A listener on "enabled" restores the
 * normal text color or installs a UI that paints disabled text in disabledForegraund.
 */
package org.syvovio.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.metal.MetalLabelUI;

import org.syvovio.gui.GUIException;
import org.syvovio.gui.Widget;

import ru.softlogic.gui.utils.Scaler;

public class Label extends Widget {
    private JLabel label;
    private String localizationKey = null;
    /**
     * Applied by setFocused(true); stays null until "clickborder" is set.
     */
    private Border selectedBorder;
    /**
     * Applied by setFocused(false), and also by setFocused(true) when there is no selectedBorder.
     */
    private Border unselectedBorder;
    /**
     * Text color restored on re-enabling; while it is null, enabling leaves the current color as
     * it is.
     */
    private java.awt.Color foregraund;
    private java.awt.Color disabledForegraund = new java.awt.Color(170,170,170);

    public Label(Widget parent, String name) throws GUIException {
        super(parent, name);
        label = new JLabel(){
            @Override
            public JToolTip createToolTip() {
                return new JToolTip();
            }
        };
        label.setForeground(Color.black);
        label.addPropertyChangeListener("enabled", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // On enable the stored color is set again. On disable a new UI is installed each
                // time, and enabling does not remove it.
                if ((Boolean) evt.getNewValue()) {
                    if (foregraund != null) {
                        label.setForeground(foregraund);
                    }
                } else {
                    if(disabledForegraund!=null){
                        setDisabledFontColor();
                    }
                }
                label.revalidate();
                label.repaint();
            }
        });
    }

    @Override
    public Component getWidget() {
        return label;
    }

    public void setIcon(ImageIcon icon) {
        label.setIcon(icon);
    }

    public String getLocalizationKey() {
        return localizationKey;
    }


    @Override
    public Object getProperty(String key) {
        // Returns the stored raw value, such as a color name string, not the JLabel's current
        // state.
        return properties.get(key);
    }

    @Override
    public void setProperty(String name, Object value) throws GUIException {
        // The value is stored before it is parsed, so names passed on to Widget and values that
        // later fail a cast or parseInt are still recorded.
        properties.put(name, value);
            switch (name) {
                case "opaque":
                    label.setOpaque((Boolean) value);
                    break;
                case "icon":
                    label.setIcon(org.syvovio.gui.ImageIconFactory.getIcon((String) value));
                    break;
                case "textVPosition":
                    label.setVerticalTextPosition(parsePosition(value));
                    break;
                case "textHPosition":
                    label.setHorizontalTextPosition(parsePosition(value));
                    break;
                case "contentVAlignment":
                    label.setVerticalAlignment(parsePosition(value));
                    break;
                case "contentHAlignment":
                    label.setHorizontalAlignment(parsePosition(value));
                    break;
                case "iconTextGap":
                    // The value must be a decimal string and is scaled as a horizontal length; "8"
                    // becomes Scaler.x(8).
                    label.setIconTextGap(Scaler.x(Integer.parseInt((String) value)));
                    break;
                case "background":
                    // A color defined in the GUI config is used first, otherwise ColorFactory
                    // parses the string. Setting opaque is needed because a non-opaque JLabel does
                    // not paint its background.
                    if (org.syvovio.gui.XMLGuiConfig.getColor(value)!=null)
                        label.setBackground(org.syvovio.gui.XMLGuiConfig.getColor(value));
                    else
                        label.setBackground(org.syvovio.gui.util.ColorFactory.getColor((String) value));
                    label.setOpaque(true);
                    break;
                case "foregraund":
                    foregraund = org.syvovio.gui.XMLGuiConfig.getColor(value);
                    if(foregraund==null) {
                        foregraund = org.syvovio.gui.util.ColorFactory.getColor((String) value);
                    }
                    label.setForeground(foregraund);
                    break;
                case "disabledforegraund":
                    // Only stored here; it takes effect the next time the label is disabled.
                    Color resultColor = org.syvovio.gui.XMLGuiConfig.getColor(value);
                    if (resultColor == null) {
                        disabledForegraund = org.syvovio.gui.util.ColorFactory.getColor((String) value);
                    } else {
                        disabledForegraund = resultColor;
                    }
                    break;
                case "custom-font":
                    // A name that the config does not resolve leaves the font unchanged.
                    if (org.syvovio.gui.XMLGuiConfig.getFont(value)!=null)
                        label.setFont(org.syvovio.gui.XMLGuiConfig.getFont(value));
                    break;
                case "fontSize":
                    // Each of the size cases replaces the whole font, so whichever font property
                    // comes last wins, including over "custom-font".
                    label.setFont(org.syvovio.gui.util.FontFactory.getInstance().createFont(Integer.parseInt((String) value)));
                    break;
                case "fontBoldSize":
                    label.setFont(org.syvovio.gui.util.FontFactory.getInstance().createBoldFont(Integer.parseInt((String) value)));
                    break;
                case "fontSemiBoldSize":
                    label.setFont(org.syvovio.gui.util.FontFactory.getInstance().createSemiBoldFont(Integer.parseInt((String) value)));
                    break;
                case "fontSemiBoldCapSize":
                    label.setFont(org.syvovio.gui.util.FontFactory.getInstance().createSemiBoldCapFont(Integer.parseInt((String) value)));
                    break;
                case "size":
                    // These three take Dimension objects, not strings, and are applied without
                    // scaling.
                    label.setSize((Dimension) value);
                    break;
                case "prefsize":
                    label.setPreferredSize((Dimension) value);
                    break;
                case "maxsize":
                    label.setMaximumSize((Dimension) value);
                    break;
                case "contentPadding":
                    // Expects "top,left,bottom,right": top and bottom go through Scaler.y, left
                    // and right through Scaler.x. Fewer than four parts throws
                    // ArrayIndexOutOfBoundsException, and spaces around numbers make parseInt
                    // throw.
                    String[] paddings = ((String) value).split(",");
                    Border currentBorder = label.getBorder();


                    EmptyBorder emptyBorder = (EmptyBorder) BorderFactory.createEmptyBorder(
                            Scaler.y(Integer.parseInt(paddings[0])),
                            Scaler.x(Integer.parseInt(paddings[1])),
                            Scaler.y(Integer.parseInt(paddings[2])),
                            Scaler.x(Integer.parseInt(paddings[3]))
                    );
                    // A missing border becomes an empty outer part, so the result is always a
                    // compound border with the padding inside.
                    if (currentBorder == null) {
                        currentBorder = BorderFactory.createEmptyBorder();
                    }
                    if (!(currentBorder instanceof CompoundBorder)) {
                        CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(currentBorder, emptyBorder);
                        label.setBorder(compoundBorder);
                        break;
                    } else {
                        // The existing outer part is kept and only the inner padding is replaced,
                        // so setting padding twice does not nest paddings.
                        CompoundBorder compoundBorder = (CompoundBorder) currentBorder;
                        Border outSideBorder = compoundBorder.getOutsideBorder();
                        label.setBorder(BorderFactory.createCompoundBorder(outSideBorder, emptyBorder));
                    }
                    break;
                case "border":

                    // The value must already be a Border object.
                    Border outSideBorder = (Border) value;

                    Border currentBorder2 = label.getBorder();
                    if (currentBorder2 == null) {
                        label.setBorder(outSideBorder);
                        unselectedBorder = outSideBorder;
                        break;
                    }
                    // A plain border is replaced whole. For a compound one the inner padding is
                    // kept and the outer part is swapped; either way the result is recorded for
                    // setFocused(false).
                    if (!(currentBorder2 instanceof CompoundBorder)) {
                        label.setBorder(outSideBorder);
                        unselectedBorder = outSideBorder;
                    } else {
                        CompoundBorder compoundBorder = (CompoundBorder) currentBorder2;
                        Border insideBorder = compoundBorder.getInsideBorder();
                        label.setBorder(BorderFactory.createCompoundBorder(outSideBorder, insideBorder));
                        unselectedBorder = BorderFactory.createCompoundBorder(outSideBorder, insideBorder);
                    }
                    break;
                case "clickborder":
                    // The focused border is built from the padding present now but is not applied
                    // here. Set contentPadding before clickborder, or the padding is missing when
                    // the label is focused. Without a "border", the current one is what setFocused
                    // restores.
                    Border outSideBorder2 = (Border) value;
                    Border currentBorder3 = label.getBorder();
                    if (unselectedBorder == null) {
                        unselectedBorder = currentBorder3;
                    }
                    if (currentBorder3 == null) {
                        selectedBorder = outSideBorder2;
                        break;
                    }
                    // The focused border keeps the current inner padding, as "border" does.
                    if (!(currentBorder3 instanceof CompoundBorder)) {
                        selectedBorder = outSideBorder2;
                    } else {
                        CompoundBorder compoundBorder = (CompoundBorder) currentBorder3;
                        Border insideBorder = compoundBorder.getInsideBorder();
                        selectedBorder = BorderFactory.createCompoundBorder(outSideBorder2, insideBorder);
                    }
                break;
                case "text":
                    // Null, empty, HTML and all-digit values leave text null, so they are shown as
                    // given below. A value containing a space is shown literally. Any other value
                    // is looked up as a key in the GUI config.
                    String text = null;
                    // Пустой
                    if (value == null || ((String) value).isEmpty()) {

                    }
                    // HTML-разметка
                    else if (((String) value).contains("<html>")) {

                    }
                    //число
                    else if (((String) value).matches("\\d+")) {

                    }
                    //пробелы
                    else if (((String) value).contains(" ")) {
                        text = (String) value;
                    }
                    //из property
                    else {
                        text = org.syvovio.gui.XMLGuiConfig.getString((String) value);
                        // The key is remembered only when the lookup gives non-empty text. A key
                        // that resolves to an empty string still shows an empty label rather than
                        // the key.
                        if (text != null && !text.isEmpty()) {
                            localizationKey = (String) value;
                        }
                    }
                    // Reached when the value is shown as given or the lookup found nothing. A
                    // newline becomes an HTML line break: "a\nb" shows as "<html>a<br>b</html>". A
                    // value with a space keeps its raw newlines, because it skips this step.
                    if (text == null) {
                        text = (String) value;
                        if (text != null) {

                            if (text.contains("\n") && !text.contains("<html>")) {
                                text = "<html>" + org.syvovio.gui.XMLUtils.replace(text, "\n", "<br>") + "</html>";
                            }
                        }
                    }
                    label.setText(text);
                    break;

                // По умолчанию
               default:
                    // Names not handled above go to Widget, which has already seen the value
                    // stored.
                    super.setProperty(name, value);
            }
    }

    public void setFocused(boolean flag) {
        // Without a click border, this falls back to unselectedBorder, the last value recorded by
        // "border", or the border the label had when "clickborder" was set.
        if (flag && selectedBorder!=null) {
            label.setBorder(selectedBorder);
        } else {
            label.setBorder(unselectedBorder);
        }
    }


    public static Label findOptionWidgetInParent(String widgetName, Widget parent){
        Widget widget = Widget.findOptionWidgetInParent(widgetName, parent);
        // A widget found under that name that is not a Label throws ClassCastException.
        return (widget != null)?(Label) widget:null;
    }

    public static JLabel findOptionComponentInParent(String widgetName, Widget parent){
        Label widget = findOptionWidgetInParent(widgetName, parent);
        return (widget != null)?(JLabel) widget.getWidget():null;
    }

    private void setDisabledFontColor(){
        label.setUI(new MetalLabelUI(){
            @Override
            protected void paintDisabledText(JLabel l, Graphics g, String s, int textX, int textY) {
                // Replaces the base disabled-text painting with one that uses disabledForegraund
                // and still underlines the mnemonic character.
                int accChar = l.getDisplayedMnemonicIndex();
                g.setColor(disabledForegraund);
                sun.swing.SwingUtilities2.drawStringUnderlineCharAt(l, g, s, accChar, textX, textY);
            }
        });
    }

    @Override
    public void cleanListeners() {
        // Removes every mouse and property change listener on the label, including the "enabled"
        // handler from the constructor. Enabling and disabling then no longer change the text
        // color.
        for(MouseListener mouseListener: label.getMouseListeners()){
            label.removeMouseListener(mouseListener);
        }
        for(PropertyChangeListener changeListener: label.getPropertyChangeListeners()){
            label.removePropertyChangeListener(changeListener);
        }
    }
}
