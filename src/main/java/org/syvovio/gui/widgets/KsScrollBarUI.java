/*
 * A Swing scroll bar look that paints a flat track and thumb, each in one color, and can pin the
 * thumb to a fixed size scaled by Scaler. Once setThumbSize has a size, setThumbBounds,
 * getThumbBounds and getMaximumThumbSize all report that scaled width and height. Layout, hit
 * testing and painting therefore agree, and only the thumb's position comes from the base class.
 * updateButtons replays a press at a point to the scroll bar's mouse listeners. layoutScrollBar
 * runs the base vertical or horizontal layout when called.
 */
package org.syvovio.gui.widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;
import javax.swing.plaf.basic.BasicScrollBarUI;

import ru.softlogic.gui.components.button.ClickButton;
import ru.softlogic.gui.utils.Scaler;

public class KsScrollBarUI extends BasicScrollBarUI {

    /**
     * Unscaled thumb size; while null, the base class sizes the thumb from the model.
     */
    private Dimension thumbSize;

    public void setThumbSize(Dimension nThumbSize){
        thumbSize = nThumbSize;
    }

    public void setThumbColor(Color nThumbColor){
        // Giving the shadow and highlight fields the same color as the body makes the base
        // painting draw the thumb without a bevel.
        thumbColor = nThumbColor;
        thumbDarkShadowColor = thumbColor;
        thumbLightShadowColor = thumbColor;
        thumbHighlightColor = thumbColor;
    }

    public void setTrackColor(Color nTrackColor){
        trackColor = nTrackColor;
        trackHighlightColor = trackColor;
    }

    public void updateButtons(int x, int y) {
        if (scrollbar != null && scrollbar.getMouseListeners()!=null) {
            // The event has id 0, time 0, no modifiers, one click and no popup trigger; listeners
            // see a press at (x, y) on the scroll bar.
            MouseEvent me = new MouseEvent(scrollbar, 0, 0, 0, x, y, 1, false);
            for (MouseListener ml : scrollbar.getMouseListeners()) {
                ml.mousePressed(me);
            }
        }
    }

    @Override
    protected ClickButton createDecreaseButton(int orientation) {
        return new ClickButton();
    }

    @Override
    protected ClickButton createIncreaseButton(int orientation) {
        return new ClickButton();
    }

    @Override
    public void paint(Graphics g, JComponent c) {
        paintTrack(g, c, getTrackBounds());

        Rectangle thumbBounds = getThumbBounds();
        // Only the track is always repainted; the thumb is drawn only when it overlaps the area
        // being repainted.
        if (thumbBounds.intersects(g.getClipBounds())) {
            paintThumb(g, c, thumbBounds);
        }
    }

    @Override
    protected void setThumbBounds(int x, int y, int width, int height) {
        if (thumbSize != null) {
            super.setThumbBounds(x, y, Scaler.x(thumbSize.width), Scaler.y(thumbSize.height));
        } else {
            super.setThumbBounds(x, y, width, height);
        }
    }

    @Override
    protected Dimension getMinimumThumbSize() {
        // A zero minimum lets the base layout shrink the thumb to any length.
        return new Dimension(0, 0);
    }

    @Override
    protected Dimension getMaximumThumbSize() {
        // The layout places the thumb by this size, so it is scaled as the painted thumb is.
        if (thumbSize != null) {
            return new Dimension(Scaler.x(thumbSize.width), Scaler.y(thumbSize.height));
        }
        return super.getMaximumThumbSize();
    }

    @Override
    protected Rectangle getThumbBounds() {
        if (thumbSize != null) {
            return new Rectangle(super.getThumbBounds().x, super.getThumbBounds().y, Scaler.x(thumbSize.width), Scaler.y(thumbSize.height));
        }
        return super.getThumbBounds();
    }


    public void layoutScrollBar(JScrollBar sb, boolean isV){
        if(isV){
            layoutVScrollbar(sb);
        } else {
            layoutHScrollbar(sb);
        }
    }
}
