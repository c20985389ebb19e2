/*
 * Wraps a JProgressBar as a Widget configured through named properties. setProperty sets colors
 * and preferred size, and handles two border properties that build on each other: "contentPadding"
 * adds inner padding and "border" sets the outer border, each keeping the other by wrapping them
 * in a CompoundBorder or, when both parts are plain EmptyBorders, merging them into one
 * EmptyBorder with summed insets. Unknown names go to Widget.setProperty, and static helpers find
 * a ProgressBar by name.
 */
package org.syvovio.gui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JProgressBar;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.syvovio.gui.GUIException;
import org.syvovio.gui.Widget;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.util.ColorFactory;

import ru.softlogic.gui.utils.Scaler;

public class ProgressBar extends Widget {
    
    private JProgressBar progressBar;
    
    /**
     * The text is painted on the bar. The look-and-feel border is not painted; a border set
     * through the "border" property is.
     */
    public ProgressBar (Widget parent, String name) throws GUIException {
        super(parent, name);
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setBorderPainted(false);
    }
    
    @Override
    public Component getWidget() {
        return progressBar;
    }
    
    @Override
    public void setProperty(String name, Object value) throws GUIException {
        // A null name throws NullPointerException from the switch, and the names handled here are
        // not put into a property map by this method.
        switch (name) {
            case "opaque":
                progressBar.setOpaque((Boolean)value);
                break;
            case "background":
                Color color;
                if (XMLGuiConfig.getColor(value) != null) {
                    color = XMLGuiConfig.getColor(value);
                } else {
                    color = ColorFactory.getColor((String)value);
                }
                progressBar.setBackground(color);
                // A background also makes the bar opaque so the color is painted; a later "opaque"
                // false undoes that.
                progressBar.setOpaque(true);
                break;
            case "foregraund":
                // Same lookup order as "background": XMLGuiConfig first, then ColorFactory.
                if (XMLGuiConfig.getColor(value) != null) {
                    progressBar.setForeground(XMLGuiConfig.getColor(value));
                } else {
                    progressBar.setForeground(ColorFactory.getColor((String)value));
                }
                break;
            case "prefsize":
                progressBar.setPreferredSize((Dimension)value);
                // Revalidates so the container lays out again with the new preferred size.
                progressBar.revalidate();
                break;
            case "contentPadding":
                // Reads "top,left,bottom,right" scaled per axis; fewer than four parts throw
                // ArrayIndexOutOfBoundsException and non-numbers NumberFormatException.
                String[] paddings = ((String)value).split(",");
                Border currentBorder = progressBar.getBorder();
                EmptyBorder emptyBorder = (EmptyBorder) BorderFactory.createEmptyBorder(Scaler.y(Integer.parseInt(paddings[0])),
                                     Scaler.x(Integer.parseInt(paddings[1])),
                                     Scaler.y(Integer.parseInt(paddings[2])),
                                     Scaler.x(Integer.parseInt(paddings[3])));
                if (currentBorder == null) {
                    currentBorder = BorderFactory.createEmptyBorder();
                }
                // The compound's inside border is replaced by the new padding. An outside of
                // exactly EmptyBorder, not a subclass such as MatteBorder, is merged into one
                // border, e.g. outside 2,2,2,2 and padding 5,5,5,5 give 7,7,7,7; later padding is
                // then wrapped around that merged border and adds to it.
                if (currentBorder instanceof CompoundBorder) {
                    CompoundBorder compoundBorder = (CompoundBorder)currentBorder;
                    Border outSideBorder = compoundBorder.getOutsideBorder();
                    if (outSideBorder.getClass() == EmptyBorder.class) {
                        EmptyBorder outB = (EmptyBorder)outSideBorder;
                        EmptyBorder resultBorder = (EmptyBorder) BorderFactory.createEmptyBorder(emptyBorder.getBorderInsets().top + outB.getBorderInsets().top,
                                emptyBorder.getBorderInsets().left + outB.getBorderInsets().left,
                                emptyBorder.getBorderInsets().bottom + outB.getBorderInsets().bottom,
                                emptyBorder.getBorderInsets().right + outB.getBorderInsets().right);
                        progressBar.setBorder(resultBorder);
                    } else {
                        progressBar.setBorder(BorderFactory.createCompoundBorder(outSideBorder, emptyBorder));
                    }
                } else {
                    // Any non-compound border, including the look-and-feel default, becomes the
                    // outside with the padding inside.
                    CompoundBorder compoundBorder = BorderFactory.createCompoundBorder(currentBorder, emptyBorder);
                    progressBar.setBorder(compoundBorder);
                }
                break;
            case "border":
                // Turns painting back on, since the constructor turned it off.
                progressBar.setBorderPainted(true);
                Border outsideBorder = (Border)value;
                currentBorder = progressBar.getBorder();
                if (currentBorder == null) {
                    progressBar.setBorder(outsideBorder);
                } else {
                    // A plain current border is replaced outright, so padding survives only when
                    // it is the inside of a compound border.
                    if (!(currentBorder instanceof CompoundBorder)) {
                        progressBar.setBorder(outsideBorder);
                    } else {
                        Border outSideBorder = (Border) value;
                        CompoundBorder compoundBorder = (CompoundBorder) currentBorder;
                        Border insideBorder = compoundBorder.getInsideBorder();
                        // Two exact EmptyBorders are merged by summing insets; otherwise the new
                        // border wraps the kept padding.
                        if (outSideBorder.getClass() == EmptyBorder.class && insideBorder.getClass() == EmptyBorder.class) {
                            EmptyBorder outB = (EmptyBorder)outSideBorder;
                            EmptyBorder insideB = (EmptyBorder)insideBorder;
                            EmptyBorder resultBorder = (EmptyBorder) BorderFactory.createEmptyBorder(insideB.getBorderInsets().top + outB.getBorderInsets().top,
                                    insideB.getBorderInsets().left + outB.getBorderInsets().left,
                                    insideB.getBorderInsets().bottom + outB.getBorderInsets().bottom,
                                    insideB.getBorderInsets().right + outB.getBorderInsets().right);
                            progressBar.setBorder(resultBorder);
                        } else {
                            progressBar.setBorder(BorderFactory.createCompoundBorder(outSideBorder, insideBorder));
                        }
                    }
                }
                break;
            default:
                super.setProperty(name, value);
        }
    }
    
    public static ProgressBar findOptionWidgetInParent(String widgetName, Widget parent) {
        Widget widget = Widget.findOptionWidgetInParent(widgetName, parent);
        // A found widget that is not a ProgressBar throws ClassCastException.
        return widget != null ? (ProgressBar)widget : null;
    }
    
    public static JProgressBar findOptionComponentInParent(String widgetName, Widget parent) {
        ProgressBar widget = findOptionWidgetInParent(widgetName, parent);
        // Gives the widget's JProgressBar, or null when none is found.
        return widget != null ? (JProgressBar)widget.getWidget() : null;
    }
}
