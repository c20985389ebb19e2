/*
 * A JButton that paints nothing of its own and instead hosts a content panel, laid out by a
 * TableLayout, that holds an ImagePanel for the icon and a JLabel for the text, each placed by a
 * constraint string. Calls for text, font, foreground, border and opacity are redirected to the
 * label or the panel. The setters for the icon, the selected icon, the selected colours and the
 * selected border only store values. setSelected then applies either the selected or the normal
 * variant of each, so no icon is drawn until setSelected has been called.
 */
package org.syvovio.gui.widgets;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

import ru.softlogic.gui.component.ImagePanel;

public class IconLabelButton
        extends JButton {

    private JPanel contentPanel;
    private ImagePanel iconPanel;
    private JLabel textlabel;
    private Color clickbackground;
    private Color background;
    private Color fontColor;
    private Color selectedFontColor;
    /**
     * TableLayout constraint strings, kept so the icon and label can be added back at the same
     * cell after removal.
     */
    private String iconPosition;
    private String labelPosition;
    private Icon icon;
    private Icon selectedIcon;
    private Border clickborder;
    private Border border;

    public IconLabelButton(String nIconPosition, String labelPosition, TableLayout baseLayout) {
        super();
        // Any failure here is logged on the gui logger and construction continues, possibly with
        // some fields still null.
        try {
            contentPanel = new JPanel();
            contentPanel.setLayout(baseLayout);
            iconPanel = new ImagePanel();
            textlabel = new JLabel();
            // A single FILL cell, so the content panel takes the whole button.
            super.setLayout(new TableLayout(new double[]{TableLayout.FILL}, new double[]{TableLayout.FILL}));
            super.add(contentPanel, "0,0,f,f");
            contentPanel.add(iconPanel, nIconPosition);
            contentPanel.add(textlabel, labelPosition);
            iconPosition = nIconPosition;
            this.labelPosition = labelPosition;
            // These calls go straight to JButton because this class's own overrides send them to
            // the content panel; the button draws no background, border or focus ring and takes no
            // focus.
            super.setOpaque(false);
            super.setContentAreaFilled(false);
            super.setBorderPainted(false);
            super.setFocusPainted(false);
            super.setRolloverEnabled(false);
            super.setRequestFocusEnabled(false);
            super.setFocusable(false);
        } catch (Exception ex) {
            Logger.getLogger("gui").error("IconLabelButton", ex);
        }
    }

    public IconLabelButton() {
        // Defaults: one filling column and four rows (fill, fill, a 5-pixel gap, fill), with the
        // icon and label placed by the two constraint strings.
        this("0,0,0,1,", "0,3,0,0,", new TableLayout(new double[]{TableLayout.FILL}, new double[]{TableLayout.FILL, TableLayout.FILL, 5.0, TableLayout.FILL}));
    }

    public void setContentLayout(TableLayout lm) {
        contentPanel.setLayout(lm);
    }

    @Override
    public void setForeground(Color fg) {
        // JButton's own initialisation can call overridden setters such as this one before the
        // fields are assigned, hence the null check. The colour is also kept as the normal text
        // colour for setSelected.
        if (textlabel != null) {
            textlabel.setForeground(fg);
        }
        fontColor = fg;
    }

    public void setSelectedForeground(Color fg) {
        selectedFontColor = fg;
    }

    public void setLabelPosition(String labelPosition) {
        try {
            // The label is removed only if present, then re-added under the new constraint, which
            // is kept for later rebuilds.
            if (Arrays.asList(contentPanel.getComponents()).contains(textlabel)) {
                contentPanel.remove(textlabel);
            }
            this.labelPosition = labelPosition;
            contentPanel.add(textlabel, labelPosition);
            contentPanel.repaint();
        } catch (Exception ex) {
            Logger.getLogger("gui").error("IconLabelButton", ex);
        }
    }

    public void setIconPosition(String nIconPosition) {
        try {
            if (Arrays.asList(contentPanel.getComponents()).contains(iconPanel)) {
                contentPanel.remove(iconPanel);
            }
            iconPosition = nIconPosition;
            contentPanel.add(iconPanel, iconPosition);
            contentPanel.repaint();
        } catch (Exception ex) {
            Logger.getLogger("gui").error("IconLabelButton", ex);
        }
    }

    @Override
    public void setIcon(Icon icon) {
        // Only stored; the icon appears when setSelected rebuilds the icon panel.
        this.icon = icon;
    }

    @Override
    public void setSelectedIcon(Icon nIcon) {
        selectedIcon = nIcon;
    }

    /**
     * Rebuilds the icon cell while both panels are hidden. The branch depends on the normal icon
     * field, not on nIcon. When that field is set, nIcon is drawn, must be an ImageIcon, and fixes
     * the panel to its exact size, e.g. 32 by 24 for a 32x24 image. Otherwise every component is
     * removed and only the label is put back.
     */
    private void updateIconPanel(Icon nIcon) {
        if (iconPanel != null) {
            iconPanel.setVisible(false);
            contentPanel.setVisible(false);
            contentPanel.remove(iconPanel);
            if (icon != null) {
                iconPanel.setOpaque(true);
                iconPanel.setImage(((ImageIcon) nIcon).getImage(), false);
                iconPanel.setSize(new Dimension(nIcon.getIconWidth(), nIcon.getIconHeight()));
                iconPanel.setPreferredSize(new Dimension(nIcon.getIconWidth(), nIcon.getIconHeight()));
                iconPanel.setMaximumSize(new Dimension(nIcon.getIconWidth(), nIcon.getIconHeight()));
                iconPanel.setMinimumSize(new Dimension(nIcon.getIconWidth(), nIcon.getIconHeight()));
                contentPanel.add(iconPanel, iconPosition);
                iconPanel.setVisible(true);
            } else {
                if ((textlabel != null) && (labelPosition != null)) {
                    contentPanel.removeAll();
                    contentPanel.add(textlabel, labelPosition);
                }
            }
            contentPanel.revalidate();
            contentPanel.repaint();
            contentPanel.setVisible(true);
        }
    }

    @Override
    public void setText(String text) {
        if (textlabel != null) {
            textlabel.setText(text);
        }
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        textlabel.setEnabled(b);
    }

    @Override
    public void setOpaque(boolean b) {
        // The button stays transparent and only the panel's opacity changes; setSelected later
        // forces the panel opaque.
        if (contentPanel != null) {
            contentPanel.setOpaque(b);
        }
    }

    @Override
    public void setBorder(Border b) {
        // The border is remembered as the normal border only when the panel exists, so a border
        // set during JButton's own setup is not kept.
        if (contentPanel != null) {
            contentPanel.setBorder(b);
            border = b;
        }
    }

    public void setSelectedBorder(Border b) {
        clickborder = b;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        if (textlabel != null) {
            textlabel.setFont(font);
        }
    }

    public void setClickbackground(Color bg) {
        clickbackground = bg;
    }

    @Override
    public void setHorizontalTextPosition(int textPosition) {
        // The same SwingConstants value sets both the label's text position and its alignment.
        textlabel.setHorizontalTextPosition(textPosition);
        textlabel.setHorizontalAlignment(textPosition);
    }

    @Override
    public void setVerticalTextPosition(int textPosition) {
        textlabel.setVerticalTextPosition(textPosition);
        textlabel.setVerticalAlignment(textPosition);
    }

    @Override
    public void setSelected(boolean sel) {
        // Each selected variant is used only when sel is true and that variant is set; otherwise
        // the normal one is used. For example, selecting with no click background gives the panel
        // the normal background.
        super.setSelected(sel);
        if (textlabel != null) {
            textlabel.setOpaque(false);
            textlabel.setForeground((sel && selectedFontColor != null) ? selectedFontColor : fontColor);
        }
        if (contentPanel != null) {
            contentPanel.setOpaque(true);
            contentPanel.setBackground((sel && clickbackground != null) ? clickbackground : background);
            contentPanel.setBorder((sel && clickborder != null) ? clickborder : border);
        }
        updateIconPanel((sel && selectedIcon != null) ? selectedIcon : icon);
    }
}
