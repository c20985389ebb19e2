/*
 * Wraps a Swing panel as a Widget whose look and layout are set through named properties passed to
 * setProperty, and whose children are tracked together with their layout constraints in
 * addedConstrainsts. The component is a JPanel with BorderLayout unless a class registered in
 * CustomClassStorage is instantiated instead, and getPanel decides which JPanel callers work on.
 * Children named in the cell-template map act as templates: updateLayout builds a TableLayout grid
 * and fills its cells with copies of them, reusing Panel copies cached by name. A background icon
 * is fitted to the panel size by updateBGImageSize, which the layout, resize and icon paths all
 * call.
 */
package org.syvovio.gui.widgets;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.LayoutManager;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

import org.apache.log4j.Logger;
import org.syvovio.gui.GUIException;
import org.syvovio.gui.ImageIconFactory;
import org.syvovio.gui.Widget;
import org.syvovio.gui.XMLGuiConfig;
import org.syvovio.gui.util.ColorFactory;
import org.syvovio.gui.util.CustomClassStorage;

import ru.softlogic.gui.component.ImagePanel;
import ru.softlogic.gui.utils.Scaler;

public class Panel extends Widget {
    
    /**
     * Builds a Panel with the same parent and name, sets the layout first and then every other
     * stored property, then copies each child found in addedConstrainsts under the same
     * constraint. Panel children are copied recursively; Button, Label, CheckBox and ComboBox
     * children are rebuilt from their property maps, and children of any other type are not
     * copied. The copyProperties flag is only passed on to nested Panel copies, and rebuilt
     * children get this panel's parent as their parent.
     */
    @Override
    public Panel getCopy(boolean copyProperties) throws GUIException {
        Panel nCopyItem = new Panel(this.getParentWidget(), this.getName());
        // A layout holds its own components, so the copy gets a new one of the same kind and sizes.
        LayoutManager layout = ((JPanel) getWidget()).getLayout();
        if (layout instanceof TableLayout) {
            TableLayout table = (TableLayout) layout;
            layout = new TableLayout(table.getColumn(), table.getRow());
            ((TableLayout) layout).setHGap(table.getHGap());
            ((TableLayout) layout).setVGap(table.getVGap());
        } else if (layout instanceof BorderLayout) {
            layout = new BorderLayout(((BorderLayout) layout).getHgap(), ((BorderLayout) layout).getVgap());
        } else if (layout instanceof BoxLayout) {
            // A BoxLayout is bound to its target container, so the new one is made for the copy's
            // panel rather than this one; any layout kind not listed here is passed on as the same
            // instance.
            layout = new BoxLayout(nCopyItem.getPanel(), ((BoxLayout) layout).getAxis());
        }
        // Setting "layout" before the loop, and skipping it inside, keeps the original's layout
        // instance from the property map out of the copy.
        nCopyItem.setProperty("layout", layout);
        for(String property : this.getProperties().keySet()) {
            if (!"layout".equals(property)) {
                nCopyItem.setProperty(property, this.getProperties().get(property));
            }
        }
        for(Object child : getAddedConstrainsts().keySet()) {
            // Constraints are read as Strings here; a constraint of another type throws
            // ClassCastException.
            String contrainst = (String)getAddedConstrainsts().get(child);
            if (child instanceof Panel) {
                Panel templateWidget = (Panel)child;
                nCopyItem.addChild(templateWidget.getCopy(copyProperties), contrainst);
            } else if (child instanceof Button) {
                Button templateWidget = (Button)child;
                Button bCopyItem = new Button(this.getParentWidget(), templateWidget.getName(), "", templateWidget.getClassName());
                for(String wkey : templateWidget.getProperties().keySet()) {
                    bCopyItem.setProperty(wkey, templateWidget.getProperties().get(wkey));
                }
                nCopyItem.addChild(bCopyItem, contrainst);
            } else if (child instanceof Label) {
                Label templateWidget = (Label)child;
                Label bCopyItem = new Label(this.getParentWidget(), templateWidget.getName());
                for(String wkey : templateWidget.getProperties().keySet()) {
                    bCopyItem.setProperty(wkey, templateWidget.getProperties().get(wkey));
                }
                nCopyItem.addChild(bCopyItem, contrainst);
            } else if (child instanceof CheckBox){
                CheckBox templateWidget = (CheckBox)child;
                CheckBox bCopyItem = new CheckBox(this.getParentWidget(), templateWidget.getName());
                for(String wkey : templateWidget.getProperties().keySet()) {
                    bCopyItem.setProperty(wkey, templateWidget.getProperties().get(wkey));
                }
                nCopyItem.addChild(bCopyItem, contrainst);
            } else if (child instanceof ComboBox){
                ComboBox templateWidget = (ComboBox)child;
                ComboBox bCopyItem = new ComboBox(this.getParentWidget(), templateWidget.getName());
                for(String wkey : templateWidget.getProperties().keySet()) {
                    bCopyItem.setProperty(wkey, templateWidget.getProperties().get(wkey));
                }
                nCopyItem.addChild(bCopyItem, contrainst);
            }
        }
        
        return nCopyItem;
    }
    
    /**
     * The Swing component behind this widget: a JPanel by default, or an instance of a registered
     * custom class created by the three-argument constructor.
     */
    protected Component panel;
    /**
     * Maps each child widget to the constraint it was added with, or null for children added
     * without one; used when copying, rebuilding and removing children.
     */
    protected Map <Object, Object> addedConstrainsts;
    /**
     * Template child names mapped to how many copies updateLayout places, where 0 means every
     * cell; null until "celltemplates" or "celltemplate" is set.
     */
    protected Map<String, Integer> cellTemplatesMap;
    /**
     * Configured grid height, which updateLayout also uses as the upper bound for its computed row
     * count.
     */
    protected int cellRowCount;
    protected int cellColumnCount;
    /**
     * Gap between grid columns in scaled pixels, used for the odd entries of the widths in
     * updateLayout.
     */
    public int HGap = 0;
    public int VGap = 0;
    /**
     * Compared against "ImagePanel" and "JPanel" in getPanel.
     */
    protected String className = "JPanel";
    private ImageIcon bgImageIcon = null;
    
    /**
     * Border shown by setFocused(true), set through "clickborder".
     */
    private Border selectedBorder;
    private Border unselectedBorder;
    
    /**
     * Panel copies made by updateLayout, keyed by template name plus column and row, so later
     * layouts reuse the same copy for a cell instead of copying again.
     */
    private Map<String, Panel> panelCache = new HashMap<String, Panel>();
    
    /**
     * Starts with a JPanel in BorderLayout and an empty constraint map; cellTemplatesMap stays
     * null until a template property is set.
     */
    public Panel(Widget parent, String name) throws GUIException {
        super(parent, name);
        this.panel = new JPanel(new BorderLayout());
        addedConstrainsts = new HashMap <Object, Object>();
    }
    
    /**
     * When nameOfClass is registered in CustomClassStorage, the panel is replaced by a new
     * instance of that class, made through a no-argument constructor if one exists, otherwise the
     * first public constructor is called with no arguments. Reflection errors are logged and the
     * JPanel from the two-argument constructor is kept; className is stored even for unregistered
     * names.
     */
    public Panel(Widget parent, String name, String nameOfClass) throws GUIException {
        this(parent, name);
        try {
            this.className = nameOfClass;
            if (CustomClassStorage.getInstance().classMap.get(className) != null) {
                Class wClass = CustomClassStorage.getInstance().classMap.get(className);
                Constructor<?> currentConstr = wClass.getConstructors()[0];
                for (Constructor<?> ctor : wClass.getConstructors()) {
                    if (ctor.getParameterTypes().length == 0) {
                        currentConstr = ctor;
                        break;
                    }
                }            
                this.panel = (Component) currentConstr.newInstance();
            }
        } catch (SecurityException ex) {
            Logger.getLogger("gui").error(ex, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger("gui").error(ex, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger("gui").error(ex, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger("gui").error(ex, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger("gui").error(ex, ex);
        }
    }
    
    /**
     * @return the addedConstrainsts
     */
    public Map <Object, Object> getAddedConstrainsts() {
        return addedConstrainsts;
    }
    
    public Map<String, Integer> getCellTemplatesMap() {
        return cellTemplatesMap;
    }
    
    /**
     * Returns true only when the template map is non-null, non-empty and does not contain keyName;
     * a null or empty map gives false.
     */
    public boolean isCellTemplatesMapContainsKey(String keyName) {
        return !(this.cellTemplatesMap == null || this.cellTemplatesMap.isEmpty() || this.cellTemplatesMap.containsKey(keyName));
    }
    
    public int getCellRowCount() {
        return cellRowCount;
    }
    
    public int getCellColumnCount() {
        return cellColumnCount;
    }
    
    @Override
    public Component getWidget() {
        return getPanel();
    }
    
    /**
     * Returns the panel itself when className is "ImagePanel" or "JPanel" or the panel is of that
     * type. Any other component yields a fresh empty JPanel on every call, so changes made through
     * it do not reach the displayed component.
     */
    public JPanel getPanel() {
        if (this.className.equals("ImagePanel") || (this.panel instanceof ImagePanel)) {
            return (ImagePanel)panel;
        } else if (this.className.equals("JPanel") || (this.panel instanceof JPanel)) {
            return (JPanel)panel;
        } else {
            return new JPanel();
        }
    }
    
    @Override
    public void addChild(Widget widget, Object constraint) throws GUIException {
        this.addChild(widget);
        addedConstrainsts.put(widget, constraint);
        
        Component component = widget.getWidget();
        if (constraint == null && this.cellTemplatesMap != null
                && this.cellTemplatesMap.size() > 0) {
            return;
        } else if (constraint == null) {
            if (this.getPanel().getLayout() instanceof TableLayout) {
                return;
            }
            // redefine constrait value
            constraint = "Center";
            addedConstrainsts.put(widget, constraint);
        }
        
        this.getPanel().add(component, constraint);
    }
    
    @Override
    public void setProperty(String name, Object value) throws GUIException {
        properties.put(name, value);
        if (null == name) {
        } else {
            switch (name) {
                case "spacing":
                    // Replaces any earlier border with empty insets of the given size, scaled with
                    // Scaler.y for top and bottom and Scaler.x for left and right.
                    int border = (Integer)value;
                    this.getPanel().setBorder(BorderFactory.createEmptyBorder(Scaler.y(border), Scaler.x(border), Scaler.y(border), Scaler.x(border)));
                    break;
                case "background":
                    // An XMLGuiConfig color is used when the lookup finds one; otherwise the value
                    // is read as a color string for ColorFactory.
                    if (XMLGuiConfig.getColor(value) != null)
                        this.panel.setBackground(XMLGuiConfig.getColor(value));
                    else
                        panel.setBackground(ColorFactory.getColor((String)value));
                    break;
                case "opaque":
                    ((JPanel)this.panel).setOpaque((Boolean)value);
                    break;
                case "celltemplates":
                    // Parses "name:count;name:count" into a new map, e.g. "btn:3;pan:" gives btn=3
                    // and pan=0. An empty count means 0, an empty name is skipped, and each entry
                    // must contain a colon. A null or empty string leaves the previous map in
                    // place.
                    String tempsStr = (String)value;
                    if ((tempsStr != null) && (!tempsStr.isEmpty())) {
                        String[] temps = tempsStr.split(";");
                        if (temps.length > 0) {
                            cellTemplatesMap = new HashMap <String, Integer>();
                            for (String temp : temps) {
                                int index = temp.indexOf(":");
                                String key = temp.substring(0, index);
                                String v = temp.substring(index + 1);
                                if (!key.isEmpty()) {
                                    if (v.isEmpty()) {
                                        this.cellTemplatesMap.put(key, 0);
                                    } else {
                                        this.cellTemplatesMap.put(key, Integer.parseInt(v));
                                    }
                                }
                            }
                        }
                    }
                    break;
                case "celltemplate":
                    String templateName = (String) value;
                    // Replaces the whole map with one template that fills every cell.
                    cellTemplatesMap = new HashMap <String, Integer>();
                    cellTemplatesMap.put(templateName, 0);
                    break;
                case "cellRowCount":
                    cellRowCount = (Integer)value;
                    
                    break;
                case "border":
                    this.getPanel().setBorder((Border)value);
                    // This border is also what setFocused restores when unfocused.
                    unselectedBorder = (Border) value;
                    break;
                case "clickborder":
                    // Without a "border", the current one (from "spacing") is what setFocused
                    // restores.
                    if (unselectedBorder == null) {
                        unselectedBorder = this.getPanel().getBorder();
                    }
                    selectedBorder = (Border) value;
                    break;
                case "cellColumnCount":
                    cellColumnCount = (Integer)value;
                    
                    break;
                case "size":
                    // After resizing, an ImagePanel's image is shrunk to the new size, or to the
                    // preferred size when the set size has a zero side.
                    this.getPanel().setSize((Dimension)value);
                    if (this.getPanel() instanceof ImagePanel) {
                        ImagePanel ip = (ImagePanel)this.getPanel();
                        if ((this.getPanel().getSize() != null) & (this.getPanel().getSize().height > 0) && this.getPanel().getSize().width > 0) {
                            this.resizeImagePanel(ip, this.getPanel().getSize());
                        } else if ((this.getPanel().getPreferredSize() != null) & (this.getPanel().getPreferredSize().height > 0) && this.getPanel().getPreferredSize().width > 0) {
                            this.resizeImagePanel(ip, this.getPanel().getPreferredSize());
                        }
                    }
                    
                    break;
                case "prefsize":
                    this.getPanel().setPreferredSize((Dimension)value);
                    if (this.getPanel() instanceof ImagePanel) {
                        ImagePanel ip = (ImagePanel)this.getPanel();
                        this.resizeImagePanel(ip, this.getPanel().getPreferredSize());
                    }
                    break;
                case "icon":
                    // A failed lookup stores null, which clears the icon without changing the
                    // image already shown.
                    bgImageIcon = ImageIconFactory.getIcon((String) value);
                    if (bgImageIcon != null) {
                        updateBGImageSize();
                    }
                    break;
                case "HGap":
                    // Scaled once here; the gaps take effect at the next updateLayout.
                    HGap = Scaler.x((Integer)value);
                    
                    break;
                case "VGap":
                    VGap = Scaler.y((Integer)value);
                    
                    break;
                default:
                    super.setProperty(name, value);
                    break;
            }
            // "layout" is applied by super; the repaint draws the new arrangement.
            if (name.equals("layout")) {
                this.getPanel().repaint();
            }
        }
    }
    
    /**
     * Only shrinks: when the image is taller or wider than nSize it is replaced by a copy scaled
     * to exactly nSize, which may change its aspect ratio, e.g. 400x300 into 200x200 gives
     * 200x200. A smaller image, a null size or no image leaves the panel unchanged; the panel is
     * hidden during the swap.
     */
    public static void resizeImagePanel(ImagePanel panel, Dimension nSize) {
        if ((nSize != null) && (panel.getImage() != null)) {
            if (panel.getImage().getHeight(null) > nSize.getHeight()
                    || panel.getImage().getWidth(null) > nSize.width) {
                panel.setVisible(false);
                Image image = panel.getImage();
                Image newimg = image.getScaledInstance(nSize.width, nSize.height, java.awt.Image.SCALE_AREA_AVERAGING);
                panel.setImage(newimg, false);
                panel.setVisible(true);
            }
        }
    }
    
    /**
     * Removes every component and re-adds each child with its recorded constraint, leaving out
     * children whose constraint is null, in HashMap order. A child that names another component
     * through getConstraintByComponent takes that component's constraint while it is hidden. With
     * no components nothing is rebuilt, but the background is still refitted.
     */
    public void rebaseComponents() {
        if (getPanel().getComponents().length > 0) {
            Map<Widget, Object> wConstrMap = new HashMap<Widget, Object>();
            for (Object item : children) {
                Widget wItem = (Widget)item;
                wConstrMap.put(wItem, addedConstrainsts.get(wItem));
                if ((wItem.getConstraintByComponent() != null) && (!wItem.getConstraintByComponent().isEmpty())) {
                    Widget widget = this.getChildWidgetByName(wItem.getConstraintByComponent());
                    if (widget != null && widget.getWidget() != null && !widget.getWidget().isVisible()) {
                        Object obj = addedConstrainsts.get(widget);
                        if (obj != null) {
                            wConstrMap.put(wItem, obj);
                        }
                    }
                }
            }
            getPanel().removeAll();
            for (Object item : wConstrMap.keySet()) {
                Widget wItem = (Widget)item;
                if (wConstrMap.get(wItem) != null) {
                    getPanel().add(wItem.getWidget(), wConstrMap.get(wItem));
                }
            }
        }
        updateBGImageSize();
    }
    
    public void recreateLayout() throws GUIException {
        // Refits the background before revalidating so the layout pass uses the new image.
        updateBGImageSize();
        this.revalidate();
    }
    
    @Override
    public void removeChildWidget(Widget widget) throws GUIException {
        this.addedConstrainsts.remove(widget);
        getPanel().remove(widget.getWidget());
        super.removeChildWidget(widget);
    }
    
    /**
     * Targets the actual size when both sides are positive, otherwise the preferred size. A taller
     * icon is first scaled to the target height with width Scaler.x of its own; a result still
     * wider than the target is then scaled to that width, keeping its ratio. E.g. an 800x600 icon
     * into 400x300, if Scaler.x leaves 800 unchanged, gives 800x300 and then 400x150. A set icon
     * requires getPanel to return an ImagePanel.
     */
    public void updateBGImageSize() {
        Dimension currentSize = (getPanel().getSize() != null) && (getPanel().getSize().height > 0) && getPanel().getSize().width > 0
                ? getPanel().getSize()
                : getPanel().getPreferredSize();
        Dimension pSize = getPanel().getSize();
        Dimension prefSize = getPanel().getPreferredSize();
        Dimension maxSize = getPanel().getMaximumSize();
        if (bgImageIcon != null) {
            Image bg = bgImageIcon.getImage();
            if ((currentSize.height > 0) && (currentSize.width > 0)) {
                if (currentSize.height < bgImageIcon.getIconHeight()) {
                    // Loaded through an ImageIcon so that the width step below can read its width.
                    bg = new ImageIcon(bgImageIcon.getImage().getScaledInstance(
                            Scaler.x(bgImageIcon.getImage().getWidth(null)),
                            currentSize.height, Image.SCALE_AREA_AVERAGING)).getImage();

                }
            }
            // Height -1 lets getScaledInstance keep the aspect ratio.
            if (bg.getWidth(null) > currentSize.width && currentSize.width > 0) {
                bg = bg.getScaledInstance(currentSize.width, -1, Image.SCALE_DEFAULT);
            }
            
            if (bg != null) {
                ((ImagePanel)getPanel()).setImage(bg, false);
                // The sizes read before the image swap are put back afterwards.
                getPanel().setSize(pSize);
                getPanel().setPreferredSize(prefSize);
                getPanel().setMaximumSize(maxSize);
            }
        }
    }
    
    /**
     * Hides the panel while working, removes the children selected by
     * isCellTemplatesMapContainsKey, computes the grid, then installs a TableLayout and places
     * template copies row by row. Panel templates give cached copies, Button templates give new
     * Buttons each call, and any other template still uses up its cells. Copies are named template
     * plus column plus row, e.g. "btn21" for column 2, row 1. Copy errors are logged and that cell
     * stays empty.
     */
    public void updateLayout(Integer componentCount, boolean isVerticalFilling) throws GUIException {
        updateBGImageSize();
        
        // Iterates over a copy because removeChildWidget changes children.
        ArrayList childrens = new ArrayList<Object>(this.children);
        this.getPanel().setVisible(false);
        // remove the children generated from cell templates by the previous layout
        for (Object child : childrens) {
            if (child instanceof Widget) {
                Widget widgetChild = (Widget) child;
                if (isCellTemplatesMapContainsKey(widgetChild.getName())) {
                    removeChildWidget(widgetChild);
                }
            }
        }
        
        // Without componentCount the configured counts are used unchanged.
        int rowCount = cellRowCount;
        int columnCount = cellColumnCount;
        
        if (componentCount != null) {
            
            // For horizontal filling with cellRowCount 3 and 7 components: columns = ceil(7/3) = 3
            // and rows = 7, clamped below to 3; with 2 components, 1 column and 2 rows.
            if (!isVerticalFilling) {
                columnCount = (int)Math.ceil(componentCount.doubleValue() / cellRowCount);
                rowCount = componentCount;
            } else {
                rowCount = (int)Math.ceil(componentCount.doubleValue() / cellColumnCount);
                columnCount = componentCount;
            }
            
            // Both counts are clamped to 1..the configured count. A count of 0 becomes 1.
            if (rowCount == 0) {
                rowCount = 1;
            } else if (rowCount > cellRowCount) {
                rowCount = cellRowCount; // количество ячеечек структуры
            }
            
            if (columnCount == 0) {
                columnCount = 1;
            } else if (columnCount > cellColumnCount) {
                columnCount = cellColumnCount;
            }
        }
        
        // The grid is built only with templates and two positive counts; otherwise the current
        // layout stays and only the removals take effect.
        if (!(cellTemplatesMap == null || cellTemplatesMap.isEmpty())
                && rowCount > 0 && columnCount > 0) {
            // A grid of n cells needs 2n-1 entries: cells at even indexes use TableLayout.PREFERRED,
            // and gaps at odd indexes use VGap/HGap. For example, 3 columns give {P,
            // HGap, P, HGap, P}.
            double heights[] = new double[rowCount * 2 - 1];
            for (int i = 0; i < heights.length; i++) {
                heights[i] = i % 2 == 1 ? VGap : TableLayout.PREFERRED;
                
            }
            double widths[] = new double[columnCount * 2 - 1];
            for (int i = 0; i < widths.length; i++) {
                widths[i] = i % 2 == 1 ? HGap : TableLayout.PREFERRED;
            }
            
            TableLayout tl = new TableLayout(widths, heights);
            ((JPanel)this.getWidget()).setLayout(tl);
            
            int i = 0;
            int j = 0;
            for (String cellTemplate : cellTemplatesMap.keySet()) {
                // Templates share one cursor (i, j), so each starts where the previous one
                // stopped, in HashMap order; a count of 0 fills the rest of the grid.
                int count = cellTemplatesMap.get(cellTemplate);
                if (count == 0)
                    count = rowCount * columnCount;
                // A missing template yields null, which places nothing but still uses up the
                // cells.
                Widget templateWidget = getChildWidgetByName(cellTemplate);
                for (int copyIndex = 0; copyIndex < count; copyIndex++) {
                    // Wraps to the next row after columnCount cells; past the last row the panel
                    // is shown again and the remaining copies are dropped.
                    if (j >= columnCount) {
                        i++;
                        j = 0;
                        if (i >= rowCount) {
                            this.getPanel().setVisible(true);
                            return;
                        }
                    }
                    try {
                        if (templateWidget instanceof Panel) {
                            Panel panelTemplateWidget = (Panel)templateWidget;
                            String panelName = cellTemplate + j + i;
                            Panel nCopyItem = panelCache.get(panelName);
                            if (nCopyItem == null) {
                                nCopyItem = panelTemplateWidget.getCopy(true);
                                nCopyItem.setName(panelName);
                                panelCache.put(panelName, nCopyItem);
                            }
                            // Cell indexes are doubled to step over the gap entries, e.g. column
                            // 1, row 2 becomes "2,4".
                            this.addChild(nCopyItem, (j * 2) + "," + (i * 2));
                        } else if (templateWidget instanceof Button) {
                            Button buttonTemplateWidget = (Button)templateWidget;
                            Button nCopyItem;
                            nCopyItem = new Button(this, cellTemplate + j + i, "", buttonTemplateWidget.getClassName());
                            for (String key : buttonTemplateWidget.getProperties().keySet()) {
                                nCopyItem.setProperty(key, buttonTemplateWidget.getProperties().get(key));
                            }
                            this.addChild(nCopyItem, (j * 2) + "," + (i * 2));
                        }
                    } catch (Exception ex) {
                        Logger.getLogger("gui").warn(ex, ex);
                    }
                    j++;
                }
            }
        }
        this.getPanel().setVisible(true);
    }
    
    public void updateLayout() throws GUIException {
        // Uses the configured row and column counts.
        updateLayout(null, true);
    }
    
    public void setBgImageIcon(ImageIcon bgImageIcon) {
        // A null icon clears it without changing the image already shown.
        this.bgImageIcon = bgImageIcon;
        if (bgImageIcon != null) {
            updateBGImageSize();
        }
    }
    
    /**
     * The click border is used only when one was set. Otherwise the "border" value, or the border
     * the panel had when "clickborder" was set, is used, which may be null.
     */
    public void setFocused(boolean flag) {
        // Revalidates afterwards because the new border's insets can change the panel's size.
        if (flag && selectedBorder != null) {
            getPanel().setBorder(selectedBorder);
        } else {
            getPanel().setBorder(unselectedBorder);
        }
        getPanel().revalidate();
    }
    
    /**
     * Returns, in child order, the children whose names are not template names; with no template
     * map the list is empty.
     */
    public ArrayList<Widget> getRealChildWidgets() {
        ArrayList<Widget> result = new ArrayList<Widget>();
        for (int i = 0; i < getChildCount(); i++) {
            Widget w = getChild(i);
            if (cellTemplatesMap != null && !cellTemplatesMap.keySet().contains(w.getName())) {
                result.add(w);
            }
        }
        return result;
    }
    
    /**
     * Uses Widget's name search; a found widget that is not a Panel throws ClassCastException.
     */
    public static Panel findOptionWidgetInParent(String widgetName, Widget parent) {
        Widget widget = Widget.findOptionWidgetInParent(widgetName, parent);
        return widget != null ? (Panel) widget : null;
    }
    
    /**
     * Gives the found Panel's component as a JPanel, or null when no widget is found.
     */
    public static JPanel findOptionComponentInParent(String widgetName, Widget parent) {
        Panel widget = findOptionWidgetInParent(widgetName, parent);
        return widget != null ? ((JPanel) widget.getWidget()) : null;
    }
}
