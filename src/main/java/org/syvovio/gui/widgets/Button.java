/*
 * Wraps a Swing JButton as a Widget that is configured through named properties, keeping the
 * normal, click and disabled colors and borders in fields so that listeners can swap between them.
 * The constructors chain from two to four arguments: a centered JButton with no filled content
 * area is built, an "ok" or "cancel" preset may fill in text, mnemonic and icon, and a class
 * registered in CustomClassStorage may then replace the component while keeping those settings.
 * initButton attaches the press/release and "enabled" listeners to whichever component is current.
 * setProperty records every value in the inherited properties map, then handles the keys known to
 * the button and passes the rest to Widget. The press, release, disable and setSelected handlers
 * use only colors and borders already set through setProperty.
 */
package org.syvovio.gui.widgets;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.plaf.metal.MetalButtonUI;

import org.apache.log4j.Logger;
import org.syvovio.gui.GUIException;
import org.syvovio.gui.ImageIconFactory;
import org.syvovio.gui.InternationalizationManager;
import org.syvovio.gui.Widget;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.XMLUtils;
import org.syvovio.gui.util.ColorFactory;
import org.syvovio.gui.util.CustomClassStorage;
import org.syvovio.gui.util.FontFactory;

import ru.softlogic.gui.components.button.ClickButton;
import ru.softlogic.gui.utils.Scaler;

/**
 * The button widget model.<br>
 * Allow to create/associate all type of button in XML configuration.<br>
 */
public class Button extends Widget {
    /**
     * Key into CustomClassStorage's class map. Only the four-argument constructor sets it, and
     * setProperty reads it to decide whether the ClickButton keys apply.
     */
    private String className = null;
    /**
     * Set by "label" only when the value was looked up through XMLGuiConfig.getString and gave
     * non-empty text.
     */
    private String localizationKey = null;
    /**
     * The wrapped component. The four-argument constructor can replace it, so the listeners read
     * this field rather than a captured local.
     */
    private JButton button;
    /**
     * Mirrors the last setSelected call. "size" also copies it into contentAreaFilled.
     */
    private boolean selected = false;
    /**
     * Shown on mouse press or when selected. It stays null unless "clickbackground" is set.
     */
    private Color clickbackground = null;
    /**
     * Normal background, restored on release, on re-enable and on deselect.
     */
    private Color background = null;

    /**
     * Stays -1 until "textHPositionNoImage" is set. It is only stored here and returned by its
     * getter.
     */
    private int textHPositionNoImage = -1;
    /**
     * When true, mouseReleased keeps the pressed look while the component is selected.
     */
    private boolean mouseEventCheckSelection = false;
    /**
     * An empty string means no text-only padding is configured; reloadContentPadding then falls
     * back to "contentPadding".
     */
    private String contentPaddingOnlyText = "";
    private Color foregraund;
    private Color clickForegraund;
    /**
     * Starts as a mid gray, so a disabled button gets its own text color even when
     * "disabledforegraund" is never set.
     */
    private Color disabledForegraund = new Color(99, 99, 99);
    /**
     * Applied only by the enabled listener when the component becomes disabled.
     */
    private Color disabledBackground;

    /**
     * Border restored on release and deselect. "border" sets it, and "clickborder" also fills it
     * with the current border when it is still null.
     */
    private Border border;
    private Border clickBorder;

    /**
     * Only stored from "momentclick" and exposed through isMomentclick.
     */
    private boolean momentclick = false;

    /**
     * Attaches this wrapper's listeners to the current component. Every call adds new listeners,
     * so it must run once per component instance: once in the base constructor and once more for a
     * replacement component.
     */
    private void initButton() {
        if (button != null) {
            // Stores this wrapper on the Swing component under the client property "widget".
            button.putClientProperty("widget", this);
            // Keeps the button from taking keyboard focus, so clicking it leaves focus where it
            // was.
            button.setRequestFocusEnabled(false);
            button.setFocusable(false);
            button.addMouseListener(new MouseAdapter() {

                /**
                 * При нажатии на элемент.
                 *
                 * {@inheritDoc}
                 */
                @Override
                public void mousePressed(final MouseEvent e) {
                    super.mousePressed(e);

                    // Press styling applies only to enabled buttons. Each click value falls back
                    // to its normal value, and when neither is set that attribute is left alone.
                    if (button.isEnabled()) {

                        if (clickbackground != null) {
                            button.setBackground(clickbackground);
                        } else {
                            if (background != null) {
                                button.setBackground(background);
                            }
                        }

                        if (clickForegraund != null) {
                            button.setForeground(clickForegraund);
                        } else {
                            if (foregraund != null) {
                                button.setForeground(foregraund);
                            }
                        }

                        // A click border replaces the whole border, inner padding included, so
                        // reloadContentPadding rebuilds the padding inside it. The normal border
                        // is set as stored, without rebuilding.
                        if (clickBorder != null) {
                            button.setBorder(clickBorder);
                            reloadContentPadding();
                        } else if (border != null) {
                            button.setBorder(border);
                        }

                        button.revalidate();
                        button.repaint();
                    }
                }

                /**
                 * После нажатия на элемент.
                 *
                 * {@inheritDoc}
                 */
                @Override
                public void mouseReleased(final MouseEvent e) {
                    super.mouseReleased(e);

                    // The normal look is restored unless selection checking is on and the button
                    // is selected. In that case a toggled button keeps its click look until
                    // setSelected(false).
                    if ((!mouseEventCheckSelection) || (!button.isSelected())) {
                        if (button.isEnabled()) {
                            if (background != null) {
                                button.setBackground(background);
                            }
                            if (foregraund != null) {
                                button.setForeground(foregraund);
                            }
                            // Restoring the border is followed by reloadContentPadding. Padding
                            // added by "contentPadding" after "border" is not part of the stored
                            // border, so without this step it would be lost on the first release.
                            if (border != null) {
                                button.setBorder(border);
                                reloadContentPadding();
                            }
                        }
                        button.revalidate();
                        button.repaint();
                    }
                }

            });

            // Reacts only to changes of the "enabled" bound property, whose new value is a
            // Boolean.
            button.addPropertyChangeListener("enabled", new PropertyChangeListener() {

                /**
                 * Установка дизейбл свойств для кнопки.
                 *
                 * {@inheritDoc}
                 */
                @Override
                public void propertyChange(final PropertyChangeEvent evt) {
                    // Re-enabling restores the normal colors but not the border. Disabling
                    // switches to the disabled colors where they are set.
                    if ((Boolean) evt.getNewValue()) {
                        if (background != null) {
                            button.setBackground(background);
                        }
                        if (foregraund != null) {
                            button.setForeground(foregraund);
                        }
                    } else {
                        if (disabledBackground != null) {
                            button.setBackground(disabledBackground);
                        }
                        // Disabling installs a new UI delegate every time, because
                        // setDisabledFontColor does the replacement.
                        if (disabledForegraund != null) {
                            setDisabledFontColor();
                        }
                    }

                    button.revalidate();
                    button.repaint();
                }

            });
            // Looks for a mouse listener whose class name contains "ClickButtonMouseListener" and
            // removes the first one found, so only the handlers above manage the press look. A
            // component without such a listener is left unchanged.
            MouseListener cbl = null;
            for (MouseListener ml : button.getMouseListeners()) {
                if (ml.getClass().toString().contains("ClickButtonMouseListener")) {
                    cbl = ml;
                    break;
                }
            }

            if (cbl != null) {
                button.removeMouseListener(cbl);
            }
        }
    }

    /**
     * @see Button#Button(Widget, String, String)
     * @throws GUIException
     *             на случай если не получилось
     *             создать виджет
     */
    public Button(final Widget parent, final String name,
            final String preset, final String nameOfClass) throws GUIException {
        // The three-argument constructor first builds and configures a plain JButton. That
        // component is kept whenever the class lookup or instantiation fails.
        this(parent, name, preset);

        className = nameOfClass;
        // A name with no registered class keeps the plain JButton.
        Class wClass = CustomClassStorage.getInstance().classMap.get(className);
        if (wClass != null) {
            // Takes the first public constructor as a fallback but prefers a no-argument one.
            // newInstance is called without arguments, so a fallback that needs arguments throws
            // IllegalArgumentException, which is logged while the plain button stays in place.
            Constructor<?> currentConstr = wClass.getConstructors()[0];
            for (final Constructor<?> ctor : wClass.getConstructors()) {
                if (ctor.getParameterTypes().length == 0) {
                    currentConstr = ctor;
                    break;
                }
            }
            try {
                // The replaced component keeps its own listeners and is no longer referenced by
                // this widget. initButton then attaches fresh listeners to the new one.
                JButton chained = button;
                button = (JButton) currentConstr.newInstance();
                // The preset and the base settings made on the chained button carry over.
                button.setText(chained.getText());
                button.setMnemonic(chained.getMnemonic());
                button.setIcon(chained.getIcon());
                button.setContentAreaFilled(chained.isContentAreaFilled());
                button.setVerticalAlignment(chained.getVerticalAlignment());
                button.setVerticalTextPosition(chained.getVerticalTextPosition());
                button.setHorizontalAlignment(chained.getHorizontalAlignment());
                button.setHorizontalTextPosition(chained.getHorizontalTextPosition());
                initButton();
            } catch (final InstantiationException ex) {
                Logger.getLogger("gui").error(ex, ex);
            } catch (final IllegalAccessException ex) {
                Logger.getLogger("gui").error(ex, ex);
            } catch (final IllegalArgumentException ex) {
                Logger.getLogger("gui").error(ex, ex);
            } catch (final InvocationTargetException ex) {
                Logger.getLogger("gui").error(ex, ex);
            }
        }

    }

    /**
     * @see Button#Button(Widget, String)
     *
     * @param preset
     *            preset type
     */
    public Button(final Widget parent, final String name, final String preset)
            throws GUIException {
        this(parent, name);

        // Presets set localized text, a mnemonic taken from the first character of the localized
        // mnemonic string, and an icon. Any other preset name leaves the button empty.
        switch (preset) {
            case "cancel":
                button.setText(InternationalizationManager
                        .getString("xmlgui.button.cancel"));
                button.setMnemonic(InternationalizationManager
                        .getString("xmlgui.button.cancel.mnemonic").charAt(0));
                button.setIcon(ImageIconFactory.getIcon("close"));

                break;

            case "ok":
                button.setText(InternationalizationManager
                        .getString("xmlgui.button.ok"));
                button.setMnemonic(InternationalizationManager
                        .getString("xmlgui.button.ok.mnemonic").charAt(0));
                button.setIcon(ImageIconFactory.getIcon("ok"));
                break;

            default:
                break;
        }
    }

    /**
     * @see Widget#Widget(Widget, String)
     */
    public Button(final Widget parent, final String name) throws GUIException {
        super(parent, name);

        // Default component: no filled content area, with the icon and text centered both ways.
        button = new JButton();
        button.setContentAreaFilled(false);
        button.setVerticalAlignment(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.CENTER);
        button.setHorizontalAlignment(SwingConstants.CENTER);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        initButton();
    }

    /**
     * setProperty stores every key before handling it, so this is true once any text-affecting
     * property has been set, even if applying it had no visible effect.
     */
    public boolean isTextEnable() {
        return (properties.keySet().contains("foregraund")
                || properties.keySet().contains("fontSize")
                || properties.keySet().contains("fontBoldSize")
                || properties.keySet().contains("fontSemiBoldSize")
                || properties.keySet().contains("fontSemiBoldCapSize")
                || properties.keySet().contains("label"));
    }

    public Color getClickbackground() {
        return clickbackground;
    }

    public String getClassName() {
        return className;
    }

    public String getLocalizationKey() {
        return localizationKey;
    }

    public void setSelected(final boolean nSelected) {
        selected = nSelected;

        // With no click color, the normal color is used even if it is null. A null background
        // makes Swing use the parent's background. The border is left alone when neither border
        // was configured.
        button.setBackground(selected && clickbackground != null ? clickbackground
                : background);
        button.setForeground(selected && clickForegraund != null ? clickForegraund
                : foregraund);
        if (clickBorder != null || border != null) {
            button.setBorder(selected && clickBorder != null ? clickBorder : border);
        }
        // Syncs Swing's own selected state, so the icon set by "clickicon" (which is also the
        // selected icon) is painted while selected.
        button.setSelected(selected);

        button.repaint();

    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Устанавливает локализованное значения заголовка кнопки.
     *
     * @param titleValue
     *            свойство
     */
    public void setTitle(final String titleValue) throws GUIException {
        // Routes the title through "label", so the same literal/localization rules and
        // newline-to-HTML conversion apply.
        setProperty("label", titleValue);
    }

    public int getTextHPositionNoImage() {
        return textHPositionNoImage;
    }

    /**
     * @see Widget#getWidget()
     */
    @Override
    public Component getWidget() {
        return button;
    }

    /**
     * Returns the value last passed to setProperty, not the live state of the component.
     */
    @Override
    public Object getProperty(String key) {
        return properties.get(key);
    }

    /**
     * Sets an option by name.<br>
     * Options not handled by the button are passed to the parent widget.
     *
     * @param name
     *            the name of the option to set
     *
     * @param value
     *            the value to set the property to.
     */
    @Override
    public void setProperty(final String name, final Object value) throws GUIException {
        // Recorded before any handling, including the ClickButton keys that return early, so
        // getProperty and isTextEnable see them all.
        properties.put(name, value);

        // "default" needs a Boolean value and an enclosing Frame or Dialog widget. true registers
        // this button as the window default; false clears the default only when this button is the
        // current one. Since "default" has no case in the switch below, it also reaches
        // Widget.setProperty.
        if (name.equals("default")) {
            Widget widget = getParentWidgetByClass(Frame.class);

            if (widget == null) {
                widget = getParentWidgetByClass(Dialog.class);
            }
            if (widget == null) {
                throw new GUIException("Could not find root window");
            }

            if ((Boolean) value) {
                widget.setProperty("default", this);
            } else {
                if (widget.getProperty("default") == this) {
                    widget.setProperty("default", null);
                }
            }
        }

        // Only when the class registered for className is exactly ClickButton do "symbol" and
        // "pressTime" go to the component. They then return without reaching Widget.setProperty.
        Class customClass = CustomClassStorage.getInstance().classMap.
        		get(className);
        if (customClass == ClickButton.class) {
            ClickButton clickButton = (ClickButton) button;
            switch (name) {
                case "symbol":
                    clickButton.setSymbol((String) value);
                    return;
                case "pressTime":
                    clickButton.setPressTime((Integer) value);
                    return;
                default:
                    break;
            }
        }

        switch (name) {
            case "attributes":
                // Each entry of the map becomes a client property on the component. Existing keys
                // are overwritten.
                Map<String, String> map = (Map<String, String>) value;
                for (String key : map.keySet()) {
                    button.putClientProperty(key, map.get(key));
                }
                break;
            case "mnemonic":
                // An empty string clears the mnemonic with the null character; otherwise only the
                // first character counts.
                if (((String) value).length() > 0) {
                    button.setMnemonic(((String) value).charAt(0));
                } else {
                    button.setMnemonic('\0');
                }
                break;
            case "rolloverIcon":
                button.setRolloverIcon((Icon) value);
                // Setting a rollover icon also turns border painting off. "border" and a
                // "clickborder" on an IconLabelButton turn it back on.
                button.setBorderPainted(false);
                break;
            case "icon":
                // The target size is the preferred size when one is set with both dimensions
                // positive, otherwise the current size. Icons are shrunk only when the target is
                // positive.
                Dimension nSize = button.getSize();
                if (button.isPreferredSizeSet()
                        && ((button.getPreferredSize().height > 0)
                                && (button.getPreferredSize().width > 0))) {
                    nSize = button.getPreferredSize();
                }
                final ImageIcon icon = ImageIconFactory.getIcon((String) value);

                button.setIcon(icon);
                // Example: with a preferred size of 40x30, a 64x64 icon is scaled to exactly 40x30
                // without keeping its aspect ratio. The other icons already set are checked
                // against the same size too.
                if ((nSize != null) && (nSize.height > 0) && (nSize.getWidth() > 0)) {
                    resizeImageButton(button, nSize);
                }
                break;
            case "clickicon":
                Dimension bSize = button.getSize();
                if (button.isPreferredSizeSet()
                        && ((button.getPreferredSize().height > 0)
                                && (button.getPreferredSize().width > 0))) {
                    bSize = button.getPreferredSize();
                }
                final ImageIcon clickIcon = ImageIconFactory.getIcon((String) value);

                // One image serves as both the pressed and the selected icon. A button selected
                // through setSelected therefore keeps showing it.
                button.setPressedIcon(clickIcon);
                button.setSelectedIcon(clickIcon);
                if ((bSize != null) && (bSize.height > 0) && (bSize.getWidth() > 0)) {
                    resizeImageButton(button, bSize);
                }
                break;
            case "disabledicon":
                Dimension dSize = button.getSize();
                if (button.isPreferredSizeSet()
                        && ((button.getPreferredSize().height > 0)
                                && (button.getPreferredSize().width > 0))) {
                    dSize = button.getPreferredSize();
                }
                final ImageIcon disabledIcon = ImageIconFactory.getIcon((String) value);

                // Used for both the disabled and the disabled-selected states. Only the disabled
                // one is shrunk by resizeImageButton.
                button.setDisabledIcon(disabledIcon);
                button.setDisabledSelectedIcon(disabledIcon);
                if ((dSize != null) && (dSize.height > 0) && (dSize.getWidth() > 0)) {
                    resizeImageButton(button, dSize);
                }
                break;
            case "textVPosition":
                button.setVerticalTextPosition(parsePosition(value));
                break;
            case "textHPosition":
                button.setHorizontalTextPosition(parsePosition(value));
                break;
            case "contentVAlignment":
                button.setVerticalAlignment(parsePosition(value));
                break;
            case "contentHAlignment":
                button.setHorizontalAlignment(parsePosition(value));
                break;
            case "textHPositionNoImage":
                // Only stored here; it does not change the component's text position.
                textHPositionNoImage = parsePosition(value);
                break;
            case "iconTextGap":
                // The value must be a decimal string. It is scaled with the horizontal Scaler
                // factor.
                button.setIconTextGap(Scaler.x(Integer.parseInt((String) value)));
                break;
            case "background":
                // A color is first resolved through XMLGuiConfig; if that gives null, the value is
                // treated as a string for ColorFactory. The same two-step lookup is used for every
                // color key below.
                background = XMLGuiConfig.getColor(value);
                if (background == null) {
                    background = ColorFactory.getColor((String) value);
                }
                // Both branches set the background. Only non-IconLabelButton components are also
                // made opaque, which Swing needs to paint a background.
                if (button instanceof IconLabelButton) {
                    button.setBackground(background);
                } else {
                    button.setBackground(background);
                    button.setOpaque(true);
                }
                break;
            case "opaque":
                button.setOpaque((Boolean) value);
                break;
            case "clickbackground":
                clickbackground = XMLGuiConfig.getColor(value);

                if (clickbackground == null) {
                    clickbackground = ColorFactory.getColor((String) value);
                }

                // For other button types the click background takes effect only through the press
                // listener and setSelected.
                if (button instanceof IconLabelButton) {
                    ((IconLabelButton) button).setClickbackground(clickbackground);
                }

                break;
            case "disabledbackground":
                disabledBackground = XMLGuiConfig.getColor(value);
                if (disabledBackground == null) {
                    disabledBackground = ColorFactory.getColor((String) value);
                }
                break;
            case "label":
                // Examples: "Save file" contains a space and is used literally, while "save.title"
                // is looked up and, if that gives non-empty text, remembered as localizationKey.
                // Empty, HTML or all-digit values skip the lookup. A lookup that gives an empty
                // string leaves the button with empty text rather than the raw value.
                String text = null;
                if (value != null && !((String) value).isEmpty() && !((String) value).contains("<html>")
                        && !((String) value).matches("\\d+")) {
                    if (((String) value).contains(" ")) {
                        text = (String) value;
                    } else {
                        text = XMLGuiConfig.getString((String) value);
                        if (text != null && !text.isEmpty()) {
                            this.localizationKey = (String) value;
                        }
                    }
                }
                // Only raw text is converted: "a\nb" becomes "<html>a<br>b</html>" so Swing shows
                // two lines. Looked-up text is used as returned.
                if (text == null) {
                    text = (String) value;
                    if (text != null && text.contains("\n") && !text.contains("<html>")) {
                        text = "<html>" + XMLUtils.replace(text, "\n", "<br>") + "</html>";
                    }
                }
                button.setText(text);
                break;
            case "clickforegraund":
                clickForegraund = XMLGuiConfig.getColor(value);
                if (this.clickForegraund == null) {
                    clickForegraund = ColorFactory.getColor((String) value);
                }

                // Unlike "foregraund", this is not applied right away; it shows on press or when
                // selected.
                if (button instanceof IconLabelButton) {
                    ((IconLabelButton) button).setSelectedForeground(clickForegraund);
                }
                break;
            case "foregraund":
                foregraund = XMLGuiConfig.getColor(value);
                if (foregraund == null) {
                    foregraund = (ColorFactory.getColor((String) value));
                }
                button.setForeground(foregraund);
                break;
            case "disabledforegraund":
                // Only stored. The enabled listener's UI delegate reads the field whenever
                // disabled text is painted, so a later change takes effect without re-disabling.
                Color resultColor = XMLGuiConfig.getColor(value);
                if (resultColor != null) {
                    this.disabledForegraund = resultColor;
                } else {
                    this.disabledForegraund = ColorFactory.getColor((String) value);
                }
                break;
            case "custom-font":
                // A font that does not resolve leaves the current font in place.
                if (XMLGuiConfig.getFont(value) != null) {
                    button.setFont(XMLGuiConfig.getFont(value));
                }
                break;
            case "fontSize":
                // Each font-size key expects a decimal string and replaces the whole font, so the
                // last such key set wins.
                button.setFont(FontFactory.getInstance().
                		createFont(Integer.parseInt((String) value)));
                break;
            case "fontBoldSize":
                button.setFont(FontFactory.getInstance().
                		createBoldFont(Integer.parseInt((String) value)));
                break;
            case "fontSemiBoldSize":
                button.setFont(FontFactory.getInstance().
                		createSemiBoldFont(Integer.parseInt(
                				(String) value)));
                break;
            case "fontSemiBoldCapSize":
                button.setFont(
                        FontFactory.getInstance().
                        createSemiBoldCapFont(
                                Integer.parseInt((String) value)));
                break;
            case "size":
                // This also sets contentAreaFilled to the current selection flag, so sizing an
                // unselected button turns filling off. Icons are then shrunk to the new size, or
                // to the preferred size when the new size is empty.
                button.setSize((Dimension) value);
                button.setContentAreaFilled(selected);
                if ((button.getSize() != null) && (button.getSize().height > 0)
                        && (button.getSize().width > 0)) {
                    resizeImageButton(button, button.getSize());
                } else if ((button.getPreferredSize() != null)
                        && ((button.getPreferredSize().height > 0)
                            && (button.getPreferredSize().width > 0))) {
                    resizeImageButton(button, button.getPreferredSize());
                }
                break;
            case "prefsize":
                button.setPreferredSize((Dimension) value);
                // Icons are shrunk against the new preferred size straight away, even when the
                // component has no size yet.
                resizeImageButton(button, button.getPreferredSize());
                break;
            case "contentPadding":
                // Format "top,left,bottom,right", with top and bottom scaled by Scaler.y and left
                // and right by Scaler.x. For example, "4,8,4,8" becomes an empty border inside the
                // current outer border. A compound border keeps only its outer part, so repeated
                // calls replace the padding instead of nesting it.
                String[] paddings = ((String) value).split(",");
                Border currentBorder = button.getBorder();
                Border emptyBorder = BorderFactory.
                		createEmptyBorder(Scaler.y(Integer.parseInt(paddings[0])), 
                				Scaler.x(Integer.parseInt(paddings[1])), 
                				Scaler.y(Integer.parseInt(paddings[2])), 
                				Scaler.x(Integer.parseInt(paddings[3])));
                if (currentBorder == null) {
                    currentBorder = BorderFactory.createEmptyBorder();
                }

                Border resultBorder;
                if (!(currentBorder instanceof CompoundBorder)) {
                    resultBorder = BorderFactory.createCompoundBorder(currentBorder, emptyBorder);
                } else {
                    CompoundBorder compoundBorder = (CompoundBorder) currentBorder;
                    Border outSideBorder = compoundBorder.getOutsideBorder();
                    resultBorder = BorderFactory.createCompoundBorder(outSideBorder, emptyBorder);
                }
                button.setBorder(resultBorder);
                break;
            case "contentPaddingEmpty":
                // Only stored. It becomes padding only when reloadContentPadding runs and the
                // button has no icon.
                contentPaddingOnlyText = (String) value;
                break;
            case "border":
                // If the current border is compound, its inner part (the padding from
                // "contentPadding") is kept inside the new outer border; otherwise the new border
                // replaces it. The result is remembered so release and deselect can restore it.
                Border outsideBorder = (Border) value;
                currentBorder = button.getBorder();

                if (currentBorder == null) {
                    resultBorder = outsideBorder;
                } else if (currentBorder instanceof CompoundBorder) {
                    Border outSideBorder = (Border) value;
                    CompoundBorder compoundBorder = (CompoundBorder) currentBorder;
                    Border insideBorder = compoundBorder.getInsideBorder();
                    resultBorder = BorderFactory.createCompoundBorder(outSideBorder, insideBorder);
                } else {
                    resultBorder = outsideBorder;
                }
                this.border = resultBorder;
                button.setBorder(this.border);
                button.setBorderPainted(true);
                break;
            case "clickborder":
                outsideBorder = (Border) value;
                currentBorder = button.getBorder();

                // The click border is only stored here and is not shown. It appears on mouse press
                // or on setSelected(true), and an IconLabelButton also gets it as its selected
                // border. Without a "border", the current one is what release and deselect restore.
                if (this.border == null) {
                    this.border = currentBorder;
                }
                // Built like "border": the padding inside a compound current border is kept around
                // the new outer border.
                if (currentBorder == null) {
                    resultBorder = outsideBorder;
                } else if (currentBorder instanceof CompoundBorder) {
                    Border outSideBorder = (Border) value;
                    CompoundBorder compoundBorder = (CompoundBorder) currentBorder;
                    Border insideBorder = compoundBorder.getInsideBorder();
                    resultBorder = BorderFactory.createCompoundBorder(outSideBorder, insideBorder);
                } else {
                    resultBorder = outsideBorder;
                }
                this.clickBorder = resultBorder;

                if (button instanceof IconLabelButton) {
                    ((IconLabelButton) button).setSelectedBorder(this.clickBorder);
                    button.setBorderPainted(true);
                }
                break;
            case "contentAreaFilled":
                button.setContentAreaFilled((Boolean) value);
                break;
            case "layout":
                // "layout", "iconConstrainst" and "labelConstrainst" apply only to an
                // IconLabelButton and are ignored for other components.
                if (button instanceof IconLabelButton) {
                    ((IconLabelButton) button).setContentLayout((TableLayout) value);
                }
                break;
            case "iconConstrainst":
                if (button instanceof IconLabelButton) {
                    ((IconLabelButton) button).setIconPosition((String) value);
                }
                break;
            case "labelConstrainst":
                if (button instanceof IconLabelButton) {
                    ((IconLabelButton) button).setLabelPosition((String) value);
                }
                break;
            case "momentclick":
                // The value must be a Boolean. It is only stored here.
                momentclick = (boolean) value;
                break;
            default:
                // Every key without its own case, "default" included, is handled by Widget.
                super.setProperty(name, value);
        }
    }

    /**
     * Does the same as "contentPadding" but does not record the value in properties.
     * reloadContentPadding uses it so the text-only padding never replaces the stored
     * "contentPadding".
     */
    public void setInsideContentPadding(String value) {
        String[] paddings = value.split(",");
        Border currentBorder = button.getBorder();
        Border emptyBorder = BorderFactory.
        		createEmptyBorder(Scaler.y(Integer.parseInt(paddings[0])), 
        				Scaler.x(Integer.parseInt(paddings[1])), 
        				Scaler.y(Integer.parseInt(paddings[2])), 
        				Scaler.x(Integer.parseInt(paddings[3])));
        if (currentBorder == null) {
            currentBorder = BorderFactory.createEmptyBorder();
        }

        Border resultBorder;
        if (!(currentBorder instanceof CompoundBorder)) {
            resultBorder = BorderFactory.createCompoundBorder(currentBorder, emptyBorder);
        } else {
            CompoundBorder compoundBorder = (CompoundBorder) currentBorder;
            Border outSideBorder = compoundBorder.getOutsideBorder();
            resultBorder = BorderFactory.createCompoundBorder(outSideBorder, emptyBorder);
        }
        button.setBorder(resultBorder);
    }

    /**
     * The icon, selected, pressed and disabled icons are each checked separately and must be
     * ImageIcons. Only one wider or taller than the target is scaled, to exactly the target size.
     * Example: target 32x32 leaves a 24x24 icon alone but turns a 48x24 icon into 32x32.
     */
    public static void resizeImageButton(JButton button, Dimension nSize) {
        if (nSize != null) {
            if (button.getIcon() != null && (button.getIcon().getIconHeight() > nSize.getHeight()
        			|| button.getIcon().getIconWidth() > nSize.width)) {
                Image image = ((ImageIcon) button.getIcon()).getImage();
                Image newimg = image.getScaledInstance(nSize.width, nSize.height, java.awt.Image.SCALE_AREA_AVERAGING);
                button.setIcon(new ImageIcon(newimg));
            }
            if (button.getSelectedIcon() != null && (button.getSelectedIcon().getIconHeight() > nSize.getHeight()
        			|| button.getSelectedIcon().getIconWidth() > nSize.width)) {
                Image image = ((ImageIcon) button.getSelectedIcon()).getImage();
                Image newimg = image.getScaledInstance(nSize.width, nSize.height, java.awt.Image.SCALE_AREA_AVERAGING);
                button.setSelectedIcon(new ImageIcon(newimg));
            }
            if (button.getPressedIcon() != null && (button.getPressedIcon().getIconHeight() > nSize.getHeight()
        			|| button.getPressedIcon().getIconWidth() > nSize.width)) {
                Image image = ((ImageIcon) button.getPressedIcon()).getImage();
                Image newimg = image.getScaledInstance(nSize.width, nSize.height, java.awt.Image.SCALE_AREA_AVERAGING);
                button.setPressedIcon(new ImageIcon(newimg));
            }
            if (button.getDisabledIcon() != null && (button.getDisabledIcon().getIconHeight() > nSize.getHeight()
        			|| button.getDisabledIcon().getIconWidth() > nSize.width)) {
                Image image = ((ImageIcon) button.getDisabledIcon()).getImage();
                Image newimg = image.getScaledInstance(nSize.width, nSize.height, java.awt.Image.SCALE_AREA_AVERAGING);
                button.setDisabledIcon(new ImageIcon(newimg));
            }
        }
    }

    /**
     * Looks up the named widget through Widget's search and casts it to Button. A miss gives null.
     */
    public static Button findOptionWidgetInParent(String widgetName, Widget parent) {
        Widget widget = Widget.findOptionWidgetInParent(widgetName, parent);

        return (widget != null ? (Button) widget : null);
    }

    /**
     * Returns the named Button's component as a ClickButton, or null when no widget is found.
     */
    public static ClickButton findOptionComponentInParent(String widgetName, Widget parent) {
        Button widget = findOptionWidgetInParent(widgetName, parent);

        return (widget != null ? (ClickButton) widget.getWidget() : null);
    }

    /**
     * Only affects mouseReleased; setSelected and the press handler ignore it.
     */
    public void setMouseEventCheckSelection(boolean mouseEventCheckSelection) {
        this.mouseEventCheckSelection = mouseEventCheckSelection;
    }

    public String getContentPaddingOnlyText() {
        return contentPaddingOnlyText;
    }

    public boolean isMomentclick() {
        return momentclick;
    }

    /**
     * Replaces the component's UI delegate with a Metal one that takes its disabled text color
     * from the field at paint time. Any UI installed before is discarded.
     */
    private void setDisabledFontColor() {
        button.setUI(new MetalButtonUI() {
 
            @Override
            protected Color getDisabledTextColor () {
                return disabledForegraund;
            }
        });
    }

    /**
     * Text-only padding is used when it is set and the button has no icon; otherwise a stored
     * "contentPadding" is applied again. With neither set, nothing changes. A GUIException from
     * setProperty is swallowed, so the mouse handlers never see it.
     */
    private void reloadContentPadding() {
        try {
            if (!this.contentPaddingOnlyText.isEmpty() && button.getIcon() == null) {

                setInsideContentPadding(this.contentPaddingOnlyText);
            } else if (this.properties.containsKey("contentPadding")) {

                setProperty("contentPadding", properties.get("contentPadding"));
            }
        } catch (GUIException ex) {
        }

    }
}
