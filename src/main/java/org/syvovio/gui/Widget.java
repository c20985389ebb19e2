package org.syvovio.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;

import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.model.ModelChangeEvent;
import org.syvovio.gui.model.ModelChangeListener;

/**
 * Base of every widget: a named node in the widget tree wrapping one Swing component, with
 * properties set by name and state bound to a MapDataModel.
 */
public abstract class Widget implements ModelChangeListener {
	protected Map<String, Object> properties = new HashMap<String, Object>();

	protected ArrayList<Widget> children = new ArrayList<Widget>();

	private Widget parent;

	private String name;

	private MapDataModel dataModel;

	public Widget(Widget parent, String name) throws GUIException {
		this.parent = parent;
		this.name = name;
	}

	public abstract Component getWidget();

	public Component getRealWidget() {
		return getWidget();
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	public Object getProperty(String key) {
		return properties.get(key);
	}

	/**
	 * Stores the value and applies the properties common to every component. "default" acts only
	 * on a widget whose component is a Frame or Dialog: the value is the Button widget whose
	 * JButton becomes the window's default button, or null to clear it.
	 */
	public void setProperty(String name, Object value) throws GUIException {
		properties.put(name, value);
		Component component = getWidget();
		switch (name) {
			case "layout":
				((Container) component).setLayout((LayoutManager) value);
				break;
			case "enabled":
				setEnabled((Boolean) value);
				break;
			case "visible":
				component.setVisible((Boolean) value);
				break;
			case "tooltip":
				((JComponent) component).setToolTipText((String) value);
				break;
			case "font":
				component.setFont((Font) value);
				break;
			case "size":
				component.setSize((Dimension) value);
				break;
			case "prefsize":
				component.setPreferredSize((Dimension) value);
				break;
			case "minsize":
				component.setMinimumSize((Dimension) value);
				break;
			case "maxsize":
				component.setMaximumSize((Dimension) value);
				break;
			case "default":
				if (component instanceof RootPaneContainer) {
					JButton button = value == null ? null : (JButton) ((Widget) value).getWidget();
					((RootPaneContainer) component).getRootPane().setDefaultButton(button);
				}
				break;
			default:
				break;
		}
	}

	public String getConstraintByComponent() {
		return (String) properties.get("constraintByComponent");
	}

	/**
	 * Registers the child only; its component is not added anywhere.
	 */
	public void addChild(Widget widget) throws GUIException {
		children.add(widget);
	}

	public void addChild(Widget widget, Object constraint) throws GUIException {
		addChild(widget);
		((Container) getWidget()).add(widget.getWidget(), constraint);
	}

	public void removeChildWidget(Widget widget) throws GUIException {
		children.remove(widget);
	}

	public int getChildCount() {
		return children.size();
	}

	public Widget getChild(int index) {
		return children.get(index);
	}

	public Widget getChildWidgetByName(String name) {
		for (Widget child : children) {
			if (name.equals(child.getName())) {
				return child;
			}
		}
		return null;
	}

	public Widget getParentWidget() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The nearest ancestor whose component is an instance of the class, or null.
	 */
	public Widget getParentWidgetByClass(Class componentClass) {
		for (Widget widget = parent; widget != null; widget = widget.getParentWidget()) {
			if (componentClass.isInstance(widget.getWidget())) {
				return widget;
			}
		}
		return null;
	}

	/**
	 * The widget of that name anywhere below parent, depth first, or null.
	 */
	public static Widget findOptionWidgetInParent(String name, Widget parent) {
		if (parent == null) {
			return null;
		}
		for (Widget child : parent.children) {
			if (name.equals(child.getName())) {
				return child;
			}
			Widget widget = findOptionWidgetInParent(name, child);
			if (widget != null) {
				return widget;
			}
		}
		return null;
	}

	protected int parsePosition(Object value) {
		switch ((String) value) {
			case "left":
				return SwingConstants.LEFT;
			case "center":
				return SwingConstants.CENTER;
			case "right":
				return SwingConstants.RIGHT;
			case "top":
				return SwingConstants.TOP;
			case "bottom":
				return SwingConstants.BOTTOM;
			case "leading":
				return SwingConstants.LEADING;
			case "trailing":
				return SwingConstants.TRAILING;
			default:
				throw new IllegalArgumentException("Unknown position [" + value + "]");
		}
	}

	public MapDataModel getDataModel() {
		return dataModel;
	}

	/**
	 * Registers this widget on the model, then lets it reload through an event whose source is
	 * the widget itself.
	 */
	public void setDataModel(MapDataModel dataModel) throws GUIException {
		if (this.dataModel != null) {
			this.dataModel.removeModelChangeListener(this);
		}
		this.dataModel = dataModel;
		if (dataModel != null) {
			dataModel.addModelChangeListener(this);
			modelChanged(new ModelChangeEvent(this, dataModel));
		}
	}

	public void recursiveSetDataModel(MapDataModel dataModel) throws GUIException {
		setDataModel(dataModel);
		for (Widget child : children) {
			child.recursiveSetDataModel(dataModel);
		}
	}

	@Override
	public void modelChanged(ModelChangeEvent e) throws GUIException {
	}

	public void finalizeConstruction() throws GUIException {
	}

	public void revalidate() throws GUIException {
		getWidget().revalidate();
		getWidget().repaint();
	}

	public void setEnabled(boolean enabled) throws GUIException {
		getWidget().setEnabled(enabled);
	}

	public void cleanListeners() {
	}

	public Widget getCopy(boolean copyProperties) throws GUIException {
		throw new GUIException("Widget [" + getName() + "] can not be copied");
	}
}
