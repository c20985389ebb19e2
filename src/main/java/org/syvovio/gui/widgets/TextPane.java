/*
 * Shows a JTextPane inside a transparent JScrollPane and keeps its text in step with one key of
 * the widget's MapDataModel. setProperty sets look and layout from named properties and hands any
 * name it does not know to Widget. modelChanged copies model values into the pane. The document
 * listener added by finalizeConstruction copies edits back into the model. The shared sendEvents
 * flag keeps each direction from echoing into the other. getWidget returns the scroll pane to be
 * placed in a layout, and getRealWidget returns the inner text pane.
 */
package org.syvovio.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.syvovio.gui.GUIException;
import org.syvovio.gui.Widget;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.model.MapChangeEvent;
import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.model.ModelChangeEvent;
import org.syvovio.gui.util.ColorFactory;
import org.syvovio.gui.util.FontFactory;

import ru.softlogic.gui.utils.Scaler;

public class TextPane extends Widget {
    private JTextPane textPane;
    private JScrollPane scrollPane;
    /**
     * The model key this pane reads and writes. While it is null, edits are never written to the
     * model.
     */
    private String key = null;
    private Document document;
    /**
     * Set to false while text is pushed in from the model, or while an edit is written out, so the
     * document listener does not send the change back again.
     */
    private boolean sendEvents = true;
    /**
     * A single UI instance serves both scroll bars, so thumb and track settings made on it apply
     * to both at once.
     */
    private KsScrollBarUI scrollPaneUI;

    public TextPane(Widget parent, final String name) throws GUIException {
        super(parent, name);
        textPane = new JTextPane();
        document = textPane.getDocument();
        scrollPane = new JScrollPane(textPane);
        // The same UI object is installed on the horizontal and the vertical bar.
        scrollPaneUI = new KsScrollBarUI();
        scrollPane.getHorizontalScrollBar().setUI(scrollPaneUI);
        scrollPane.getVerticalScrollBar().setUI(scrollPaneUI);

        // With no borders and every layer non-opaque, the parent's background shows through until
        // a "background" or opacity property turns painting back on.
        scrollPane.setBorder(null);
        scrollPane.setOpaque(false);
        scrollPane.getViewport().setOpaque(false);
        textPane.setOpaque(false);
        scrollPane.setViewportBorder(null);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setFocusable(false);
        textPane.setFocusable(false);
        // With this client property set, the pane's own font and foreground are used for text that
        // the document does not style, so the font and foreground properties take effect.
        textPane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);

    }

    /**
     * Each value is cast to the type its name expects: Boolean, String, Dimension or Border. A
     * value of another type throws ClassCastException, and a numeric string that does not parse
     * throws NumberFormatException.
     */
    public void setProperty(String name, Object value) throws GUIException {
        switch(name) {
            case "key":
                key = (String)value;
                break;
            case "verticalScrollBar":
                scrollPane.setVerticalScrollBarPolicy(((Boolean)value) ? JScrollPane.VERTICAL_SCROLLBAR_ALWAYS : JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                break;
            case "horizontalScrollBar":
                scrollPane.setHorizontalScrollBarPolicy(((Boolean)value) ? JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS : JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                break;
            case "opaque":
                textPane.setOpaque((Boolean)value);
                scrollPane.setOpaque((Boolean)value);
                break;
            case "background":
                // A color is first looked up through XMLGuiConfig.getColor. Only if that returns
                // null is the value treated as a string for ColorFactory.
                Color color;
                if(XMLGuiConfig.getColor(value) != null){
                    color = XMLGuiConfig.getColor(value);
                }else {
                    color = ColorFactory.getColor((String)value);
                }
                textPane.setBackground(color);
                scrollPane.getVerticalScrollBar().setForeground(color);
                scrollPane.getHorizontalScrollBar().setForeground(color);
                // The constructor made the pane transparent, so the new background would not paint
                // unless opacity is switched back on here.
                textPane.setOpaque(true);
                break;
            case "foregraund":
                if(XMLGuiConfig.getColor(value) != null){
                    textPane.setForeground(XMLGuiConfig.getColor(value));
                }else {
                    textPane.setForeground(ColorFactory.getColor((String)value));
                }

                break;
            case "custom-font":
                // If the font lookup returns null, the current font stays as it is.
                if(XMLGuiConfig.getFont(value) != null){
                    textPane.setFont(XMLGuiConfig.getFont(value));
                }
                break;
            case "fontSize":
                // The value is a size string such as "14", parsed into an int before FontFactory
                // builds the font.
                textPane.setFont(FontFactory.getInstance().createFont(Integer.parseInt((String)value)));
                break;
            case "fontBoldSize":
                textPane.setFont(FontFactory.getInstance().createBoldFont(Integer.parseInt((String)value)));
                break;
            case "fontSemiBoldSize":
                textPane.setFont(FontFactory.getInstance().createSemiBoldFont(Integer.parseInt((String)value)));
                break;
            case "fontSemiBoldCapSize":
                textPane.setFont(FontFactory.getInstance().createSemiBoldCapFont(Integer.parseInt((String)value)));
                break;
            case "size":
                // Both the scroll pane and the text pane are revalidated and repainted so the new
                // size shows at once.
                scrollPane.setSize((Dimension)value);
                scrollPane.revalidate();
                scrollPane.repaint();
                textPane.revalidate();
                textPane.repaint();
                break;
            case "prefsize":
                scrollPane.setPreferredSize((Dimension)value);
                textPane.revalidate();
                break;
            case "contentPadding":
                // top, left, bottom, right
                String[] paddings = ((String)value).split(",");
                Border currentBorder = textPane.getBorder();
                EmptyBorder emptyBorder = (EmptyBorder) BorderFactory.createEmptyBorder(
                        Scaler.y(Integer.parseInt(paddings[0])),
                        Scaler.x(Integer.parseInt(paddings[1])),
                        Scaler.y(Integer.parseInt(paddings[2])),
                        Scaler.x(Integer.parseInt(paddings[3])));
                // The first time, any existing border becomes the outer part of a compound border
                // and the padding becomes the inner part, so a later "border" property can swap
                // the outer part without touching the padding.
                if(currentBorder == null) currentBorder = BorderFactory.createEmptyBorder();
                if(!(currentBorder instanceof CompoundBorder)){
                    CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(currentBorder, emptyBorder);
                    textPane.setBorder(compoundBorder);
                }else {
                    // If the border is already compound, its old inner part is dropped and the new
                    // padding takes its place.
                    CompoundBorder compoundBorder = (CompoundBorder) currentBorder;
                    Border outSideBorder = compoundBorder.getOutsideBorder();
                    // If the outer part is exactly an EmptyBorder, it is merged with the padding
                    // side by side into one EmptyBorder. For example, outer 5,5,5,5 plus padding
                    // 10,0,10,0 gives 15,5,15,5.
                    if(outSideBorder.getClass() == EmptyBorder.class){
                        EmptyBorder outB = (EmptyBorder) outSideBorder;
                        EmptyBorder resultBorder = (EmptyBorder) BorderFactory.createEmptyBorder(
                                emptyBorder.getBorderInsets().top+outB.getBorderInsets().top,
                                emptyBorder.getBorderInsets().left+outB.getBorderInsets().left,
                                emptyBorder.getBorderInsets().bottom+outB.getBorderInsets().bottom,
                                emptyBorder.getBorderInsets().right+outB.getBorderInsets().right);
                        textPane.setBorder(resultBorder);
                    }else {
                        textPane.setBorder(BorderFactory.createCompoundBorder(outSideBorder, emptyBorder));
                    }
                }
                break;
            // The value must already be a Border object. A plain or absent current border is
            // simply replaced.
            case "border":
                Border outsideBorder = (Border) value;
                Border currentBorder2 = textPane.getBorder();
                if(currentBorder2 == null){
                    textPane.setBorder(outsideBorder);
                }else{
                    if(!(currentBorder2 instanceof CompoundBorder)){
                        textPane.setBorder(outsideBorder);
                    }else {

                        Border outSideBorder = (Border) value;
                        // If the current border is compound, its inner padding is kept and only
                        // the outer part is replaced.
                        CompoundBorder compoundBorder = (CompoundBorder) currentBorder2;
                        Border insideBorder = compoundBorder.getInsideBorder();
                        // When both parts are exactly EmptyBorder, their insets are summed into a
                        // single EmptyBorder instead of being nested.
                        if(outSideBorder.getClass() == EmptyBorder.class && insideBorder.getClass() == EmptyBorder.class){
                            EmptyBorder outB = (EmptyBorder) outSideBorder;
                            EmptyBorder insideB = (EmptyBorder) insideBorder;
                            EmptyBorder resultBorder = (EmptyBorder) BorderFactory.createEmptyBorder(
                                    insideB.getBorderInsets().top+outB.getBorderInsets().top,
                                    insideB.getBorderInsets().left+outB.getBorderInsets().left,
                                    insideB.getBorderInsets().bottom+outB.getBorderInsets().bottom,
                                    insideB.getBorderInsets().right+outB.getBorderInsets().right);
                            textPane.setBorder(resultBorder);
                        }else {
                            textPane.setBorder(BorderFactory.createCompoundBorder(outSideBorder, insideBorder));
                        }
                    }

                }


                break;
            // "vp-opaque" and "content-opaque" both set the viewport's opacity. "scroll-opaque"
            // affects only the scroll pane itself.
            case "vp-opaque":
                scrollPane.getViewport().setOpaque((Boolean)value);
                break;
            case "scroll-opaque":
                scrollPane.setOpaque((Boolean)value);
                break;
            case "content-opaque":
                scrollPane.getViewport().setOpaque((Boolean)(value));
                break;
            // Only "never", "as-needed" and "always" are acted on. Any other value leaves the
            // current policy unchanged.
            case "VScrollBP":
                if ("never".equals(value)) scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                else if ("as-needed".equals(value)) scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                else if ("always".equals(value)) scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
                break;
            case "HScrollBP":
                if ("never".equals(value)) scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                else if ("as-needed".equals(value)) scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                else if ("always".equals(value)) scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
                break;
            // The color goes to the scroll pane and to both bars, so all three show the same
            // foreground.
            case "scroll-foregraund":
                Color scrollForegraundColor = XMLGuiConfig.getColor(value);
                if(scrollForegraundColor != null){
                    scrollPane.setForeground(scrollForegraundColor);
                    scrollPane.getVerticalScrollBar().setForeground(scrollForegraundColor);
                    scrollPane.getHorizontalScrollBar().setForeground(scrollForegraundColor);
                }else {
                    scrollPane.setForeground(ColorFactory.getColor((String) value));
                    scrollPane.getVerticalScrollBar().setForeground(ColorFactory.getColor((String) value));
                    scrollPane.getHorizontalScrollBar().setForeground(ColorFactory.getColor((String) value));
                }
                break;
            case "scroll-background":

                Color scrollColor = XMLGuiConfig.getColor(value);
                if(scrollColor != null){
                    scrollPane.setBackground(scrollColor);
                    scrollPane.getVerticalScrollBar().setBackground(scrollColor);
                    scrollPane.getHorizontalScrollBar().setBackground(scrollColor);
                }else{
                    scrollPane.setBackground(ColorFactory.getColor((String) value));
                    scrollPane.getVerticalScrollBar().setBackground(ColorFactory.getColor((String) value));
                    scrollPane.getHorizontalScrollBar().setBackground(ColorFactory.getColor((String) value));
                }
                break;
            case "scroll-thumb":
                Color thumbColor = XMLGuiConfig.getColor(value);
                if (thumbColor == null) {
                    thumbColor = ColorFactory.getColor((String)value);
                }
                // The color is stored in the shared UI, and both bars are repainted so the new
                // color appears.
                scrollPaneUI.setThumbColor(thumbColor);
                scrollPane.getVerticalScrollBar().repaint();
                scrollPane.getHorizontalScrollBar().repaint();
                break;
            case "scroll-thumb-size":
                // The value must be a Dimension and is passed straight to the shared scroll bar
                // UI.
                scrollPaneUI.setThumbSize((Dimension)value);
                scrollPane.getVerticalScrollBar().repaint();
                scrollPane.getHorizontalScrollBar().repaint();
                break;
            case "scroll-track":
                Color trackColor = XMLGuiConfig.getColor(value);
                if (trackColor == null) {
                    trackColor = ColorFactory.getColor((String)value);
                }
                scrollPaneUI.setTrackColor(trackColor);
                scrollPane.getVerticalScrollBar().repaint();
                scrollPane.getHorizontalScrollBar().repaint();
                break;
            default:
                // Names not matched above are handled by Widget.setProperty.
                super.setProperty(name,value);
        }

    }

    /**
     * Copies the model value for key into the pane. If there is no model or the value is null, the
     * current text is kept. A value that is not a String throws ClassCastException.
     */
    private void reload() {
        MapDataModel model = getDataModel();
        if (model != null) {
            String value = (String) model.getValue(key);
            if (value != null) {
                textPane.setText(value);
            }
        }
    }

    public void modelChanged(ModelChangeEvent e) {
        // setText fires document events, so the flag is cleared first to stop those events being
        // written back. The finally block sets the flag again even if setText throws.
        sendEvents = false;
        try {
            if (e.getSource() == this) {
                // An event whose source is this widget leads to a full reload from the model.
                reload();
            } else if (e instanceof MapChangeEvent) {
                MapChangeEvent event = (MapChangeEvent) e;
                // A MapChangeEvent with a null key causes a reload. One whose key matches this
                // pane's key sets the new value directly. Events for other keys are ignored.
                if (event.getKey() == null) reload();
                else if (event.getKey().equals(key)) {
                    textPane.setText((String) event.getNewValue());
                }
            }
        } finally {
            sendEvents = true;
        }
    }

    /**
     * Must be called before user edits can reach the model. Each call adds another listener, so
     * calling it more than once would write every change more than once.
     */
    public void finalizeConstruction() {
        document.addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                // Insertions and removals go through changedUpdate, so every kind of document
                // change writes the whole text.
                changedUpdate(e);
            }

            public void removeUpdate(DocumentEvent e) {
                changedUpdate(e);
            }

            public void changedUpdate(DocumentEvent e) {
                // The flag stays false while the model is updated, so a document change that
                // happens during setValue is not written a second time.
                if (sendEvents) {
                    try {
                        sendEvents = false;
                        MapDataModel model = getDataModel();
                        if (model != null && key != null) {
                            // The full current text is written, not the changed fragment, and this
                            // widget is given as the source of the change.
                            model.setValue(TextPane.this, key, textPane.getText());
                        }
                    } catch (GUIException ex) {
                        // DocumentListener methods cannot throw checked exceptions, so the
                        // GUIException is rethrown wrapped in a RuntimeException.
                        throw new RuntimeException(ex);
                    } finally {
                        sendEvents = true;
                    }
                }
            }
        });
    }

    /**
     * The scroll pane is the component that containers lay out.
     */
    public Component getWidget() {
        return scrollPane;
    }

    /**
     * The inner JTextPane, for callers that need the text component itself.
     */
    public Component getRealWidget() {
        return textPane;
    }

    public void setEnabled(boolean enabled) throws GUIException {
        super.setEnabled(enabled);
        // The inner pane is switched as well, since Widget.setEnabled is given no reference to it.
        textPane.setEnabled(enabled);
    }

    /**
     * Returns null when no widget with that name is found. A widget of another type throws
     * ClassCastException.
     */
    public static TextPane findOptionWidgetInParent(String widgetName, Widget parent) {
        Widget widget = Widget.findOptionWidgetInParent(widgetName, parent);
        return widget != null ? (TextPane) widget : null;
    }

    /**
     * Finds the widget the same way and returns its inner JTextPane, or null when none is found.
     */
    public static JTextPane findOptionComponentInParent(String widgetName, Widget parent) {
        TextPane widget = findOptionWidgetInParent(widgetName, parent);
        return widget != null ? (JTextPane) widget.getRealWidget() : null;
    }

}
