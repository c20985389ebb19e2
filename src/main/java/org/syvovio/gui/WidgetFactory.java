/*
 * Builds trees of Widget objects from XML description documents. A public constructWidget call
 * first finds a document, either by file name through XMLUtils or by URL with a per-URL parse
 * cache. It then checks the root version, finds the top-level widget element by name and builds it
 * recursively: the instance first, then its property and layout settings, then its child widgets
 * (inline or included from a document), and last the data model and finalizeConstruction.
 * Instances come from createCustomWidget when CustomClassStorage maps the class attribute,
 * otherwise from a cached reflective constructor. The one shared instance keeps both caches across
 * all calls.
 */
package org.syvovio.gui;

import java.awt.Component;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.syvovio.gui.model.MapDataModel;
import org.syvovio.gui.util.CustomClassStorage;
import org.syvovio.gui.widgets.Button;
import org.syvovio.gui.widgets.IconLabelButton;
import org.syvovio.gui.widgets.Panel;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.softlogic.gui.component.ImagePanel;
import ru.softlogic.gui.components.button.ClickButton;

public class WidgetFactory {
	/**
	 * Prepended only to class attributes that contain no dot.
	 */
	public static final String DEFAULT_PREFIX = "org.syvovio.gui.widgets.";
	/**
	 * Created eagerly and the constructor is private, so getInstance returns this same object to
	 * every caller and all callers share its caches.
	 */
	private static WidgetFactory factoryInstance = new WidgetFactory();

	private DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

	/**
	 * Maps a class attribute, plus "_P" when the element has a preset, to its reflective
	 * constructor. For example "Button" without a preset maps to (Widget, String), and "Button"
	 * with one maps under "Button_P" to (Widget, String, String). Keeping the keys apart stops one
	 * signature being reused for the other.
	 */
	private HashMap constructorCache;

	/**
	 * Parsed documents keyed by URL string; a document parsed once is reused for every later
	 * request of that URL, so later edits to the file are not seen while this instance lives.
	 */
	private HashMap documentCache;

	private Logger log = Logger.getLogger("gui");

	private PropertyFactory pf = PropertyFactory.getInstance();

	private LayoutFactory lf = LayoutFactory.getInstance();

	private AnchorFactory af = AnchorFactory.getInstance();

	private WidgetFactory() {
		constructorCache = new HashMap();
		documentCache = new HashMap();
	}

	public static WidgetFactory getInstance() {
		return factoryInstance;
	}

	/**
	 * Loads fileName + ".xml" through XMLUtils.getDocument. Any failure, including the
	 * missing-file exception thrown inside, is rethrown as a parse error with it as the cause.
	 */
	public Widget constructWidget(String fileName, String widgetName, MapDataModel dataModel, Widget parentWidget)
			throws GUIException {
		Document document;

		try {
			document = XMLUtils.getDocument(fileName + ".xml");
			if (document == null) {
				throw new GUIException("Class [" + fileName + "] has no gui description file");
			}
		} catch (Exception e) {
			throw new GUIException("Could not parse widget [" + widgetName + "] file [" + fileName + "]", e);
		}

		return constructWidget(document, widgetName, dataModel, parentWidget);
	}

	/**
	 * Parses the URL's stream only on the first request for that URL string and stores the result
	 * before building; any open or parse failure becomes a GUIException.
	 */
	public Widget constructWidget(URL url, String widgetName, MapDataModel dataModel, Widget parentWidget)
			throws GUIException {
		Document document;

		try {
			document = (Document) documentCache.get(url.toString());

			if (document == null) {
				// Parse the document
				document = dbf.newDocumentBuilder().parse(url.openStream());
				// Put it in the cache
				documentCache.put(url.toString(), document);
			}
		} catch (Exception e) {
			throw new GUIException("Could not parse widget file", e);
		}

		return constructWidget(document, widgetName, dataModel, parentWidget);
	}

	/**
	 * Only direct children of the root named "widget" are searched, and the first whose name
	 * attribute matches wins. A root without version="1.0" is rejected before the search; a
	 * missing attribute reads as "" and fails too.
	 */
	private Widget constructWidget(Document document, String widgetName, MapDataModel dataModel, Widget parentWidget)
			throws GUIException {

		Element root = document.getDocumentElement();
		String version = root.getAttribute("version");
		NodeList widgets = root.getChildNodes();

		if (!version.equals("1.0")) {
			throw new GUIException("Invalid XML description file version [" + version + "]");
		}

		for (int i = 0; i < widgets.getLength(); i++) {
			Node node = widgets.item(i);

			if ((node.getNodeType() == Node.ELEMENT_NODE) && node.getNodeName().equals("widget")
					&& ((Element) node).getAttribute("name").equals(widgetName)) {
				return constructWidget(document, (Element) node, dataModel, parentWidget);
			}
		}

		throw new GUIException("Widget [" + widgetName + "] could not be found");
	}

	/**
	 * Builds one widget element. The order is fixed: properties and layout are applied before any
	 * child is added, and the data model and finalizeConstruction come only after all children
	 * exist.
	 */
	private Widget constructWidget(Document descriptionFile, Element widgetNode, MapDataModel dataModel,
			Widget parentWidget) throws GUIException {
		String widgetClass = widgetNode.getAttribute("class");
		String widgetName = widgetNode.getAttribute("name");
		String widgetPreset = widgetNode.getAttribute("preset");
		// An absent preset attribute reads as "", so hasPreset is false and the two-argument
		// constructor is used.
		boolean hasPreset = !"".equals(widgetPreset);
		Constructor widgetConstructor = (Constructor) constructorCache.get(widgetClass + (hasPreset ? "_P" : ""));
		NodeList childNodes = widgetNode.getChildNodes();
		// A non-null result skips the reflective path, but properties, layout and children are
		// still applied to it.
		Widget widget = createCustomWidget(parentWidget, widgetClass, widgetName, widgetPreset);
		try {
			try {

				if (widget == null) {
					if (widgetConstructor == null) {
						String classAttribute = widgetNode.getAttribute("class");
						String className = DEFAULT_PREFIX + classAttribute;

						// A class attribute containing a dot is taken as fully qualified; "Button"
						// becomes "org.syvovio.gui.widgets.Button".
						if (classAttribute.indexOf('.') != -1) {
							className = classAttribute;
						}

						Class wClass = Class.forName(className);

						if (hasPreset) {
							widgetConstructor = wClass.getConstructor(Widget.class, String.class, String.class);
						} else
							widgetConstructor = wClass.getConstructor(Widget.class, String.class);

						// Stored under the same key read above, so each class and preset
						// combination is resolved by reflection once.
						constructorCache.put(widgetClass + (hasPreset ? "_P" : ""), widgetConstructor);
					}

					if (hasPreset) {
						// An empty name attribute is passed to the constructor as null.
						widget = (Widget) widgetConstructor.newInstance(parentWidget,
								"".equals(widgetName) ? null : widgetName, widgetPreset);
					} else
						widget = (Widget) widgetConstructor.newInstance(parentWidget,
								"".equals(widgetName) ? null : widgetName);
				}
			} catch (ClassNotFoundException e) {
				// These GUIExceptions are caught again by the outer GUIException handler and
				// wrapped once more with class, name and preset.
				throw new GUIException("Unknown widget class [" + widgetNode.getAttribute("class") + "]", e);
			} catch (NoSuchMethodException e) {
				throw new GUIException("Widget constructor not found", e);
			} catch (IllegalAccessException e) {
				throw new GUIException("Widget constructor could not be called", e);
			} catch (InstantiationException e) {
				throw new GUIException("Widget is abstract; message = ", e);
			} catch (InvocationTargetException e) {
				throw new GUIException("Widget constructor threw an exception", e);
			}

			// Construct the widget's properties

			for (int i = 0; i < childNodes.getLength(); i++) {
				// Text and comment nodes report names such as "#text", so only property and layout
				// elements reach the casts.
				if (childNodes.item(i).getNodeName().equals("property")) {
					Element propertyNode = (Element) childNodes.item(i);
					// Properties are set in document order, so a repeated name is set again by the
					// later element.
					widget.setProperty(propertyNode.getAttribute("name"), pf.constructProperty(propertyNode));
				} else if (childNodes.item(i).getNodeName().equals("layout")) {
					Element layoutNode = (Element) childNodes.item(i);
					// The layout is stored as the property "layout"; constructLayout gets the
					// widget being built.
					widget.setProperty("layout", lf.constructLayout(widget, layoutNode));
				}
			}
		} catch (IllegalArgumentException e) {
			throw new GUIException("Error while creating a widget of class [" + widgetClass + "], name [" + widgetName
					+ "] and preset [" + widgetPreset + "]", e);
		} catch (SecurityException e) {
			throw new GUIException("Error while creating a widget of class [" + widgetClass + "], name [" + widgetName
					+ "] and preset [" + widgetPreset + "]", e);
		} catch (GUIException e) {
			// Also catches GUIExceptions from the inner try and from the property and layout
			// factories, adding class, name and preset to the message.
			throw new GUIException("Error while creating a widget of class [" + widgetClass + "], name [" + widgetName
					+ "] and preset [" + widgetPreset + "]", e);
		}

		// Contruct the widget's children widgets

		for (int i = 0; i < childNodes.getLength(); i++) {
			// A second pass over the same children, run only after every property and the layout
			// are set.
			if (childNodes.item(i).getNodeName().equals("widget")) {
				Element childNode = (Element) childNodes.item(i);
				Widget childWidget = null;
				Object anchor = null;
				// Looked up before the child is built but applied only after the child exists.
				Element anchorNode = XMLUtils.getChild(childNode, "anchor");
				// Construct the child widget

				if (!"".equals(childNode.getAttribute("include"))) {
					String includeName = childNode.getAttribute("name");
					String includeFile = childNode.getAttribute("include");

					// The name is required because it selects the widget element inside the
					// included document.
					if ("".equals(includeName)) {
						throw new GUIException("The name attribute needs to be specified for includes");
					}

					// "this" searches the current document; any other value is resolved by
					// XMLUtils.getUrl and loaded through the URL cache.
					if (!includeFile.equals("this")) {
						URL url = XMLUtils.getUrl(includeFile);

						if (url == null) {
							throw new GUIException("Include file [" + includeFile + "] does not exist");
						}

						// The included widget gets the widget being built as its parent and the
						// same data model.
						childWidget = constructWidget(url, includeName, dataModel, widget);
					} else {
						childWidget = constructWidget(descriptionFile, includeName, dataModel, widget);
					}

					if (childWidget == null) {
						throw new GUIException(
								"Widget [" + includeName + "] not found in include file [" + includeFile + "]");
					}
				} else {
					// An inline child recurses on the element itself, with the widget being built
					// as parent.
					childWidget = constructWidget(descriptionFile, childNode, dataModel, widget);
				}

				if (anchorNode != null) {
					anchor = af.constructAnchor(anchorNode);

					// A BoxAnchor is applied as the child component's alignment and then cleared,
					// so addChild receives null for it; any other anchor object is passed on to
					// addChild.
					if (anchor instanceof AnchorFactory.BoxAnchor) {
						AnchorFactory.BoxAnchor ba = (AnchorFactory.BoxAnchor) anchor;
						JComponent component = (JComponent) childWidget.getWidget();

						component.setAlignmentX(ba.getAlignmentX());
						component.setAlignmentY(ba.getAlignmentY());
						anchor = null;
					}
				} else {
					// Default the alignment
					Component comp = childWidget.getWidget();

					// With no anchor element, a JComponent is aligned at 0.0 on both axes; other
					// components keep their alignment.
					if (comp instanceof JComponent) {
						JComponent component = (JComponent) comp;

						component.setAlignmentX(0.0f);
						component.setAlignmentY(0.0f);
					}
				}

				// Children are added in document order.
				widget.addChild(childWidget, anchor);
			}
		}

		try {
			// A null data model leaves the widget's model as it is.
			if (dataModel != null) {
				widget.setDataModel(dataModel);
			}

			// Called after every child has been added, so it sees the whole subtree.
			widget.finalizeConstruction();

			return widget;
		} catch (GUIException e) {
			throw new GUIException("Error while finalizing a widget of class [" + widgetClass + "], name [" + widgetName
					+ "] and preset [" + widgetPreset + "]", e);
		}
	}

	/**
	 * Returns null when CustomClassStorage has no class for the class attribute, which sends the
	 * caller to the reflective path. Otherwise it makes a probe instance, preferring a public
	 * no-arg constructor, and picks the Widget by its type: Button for ClickButton or
	 * IconLabelButton, Panel without the preset for ImagePanel, or else a generic Widget.
	 */
	@SuppressWarnings("unchecked")
	public Widget createCustomWidget(Widget parentWidget, String className, String widgetName, String preset)
			throws GUIException {

		Component nComp = null;
		final Class wClass = CustomClassStorage.getInstance().classMap.get(className);
		if (wClass == null) {
			return null;
		} else {

			// IconLabelButton is matched by class alone, so no instance is created for it.
			if (wClass == IconLabelButton.class) {
				return new Button(parentWidget, widgetName, preset, className);
			}

			// The first public constructor is used when no no-arg one exists.
			Constructor<?> currentConstr = wClass.getConstructors()[0];

			for (Constructor<?> ctor : wClass.getConstructors()) {
				if (ctor.getParameterTypes().length == 0) {
					currentConstr = ctor;
					break;
				}
			}
			try {
				// This instance decides the type below and is the generic widget's component. A
				// failure is logged, nComp stays null and the generic widget is returned.
				nComp = (Component) currentConstr.newInstance();
			} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
					| InvocationTargetException ex) {
				log.error("Error on create custom widget", ex);
			}

			if (nComp instanceof ClickButton || nComp instanceof IconLabelButton) {
				// For Button and Panel the probe instance is dropped; only className is passed on.
				return new Button(parentWidget, widgetName, preset, className);
			} else if (nComp instanceof ImagePanel) {
				return new Panel(parentWidget, widgetName, className);
			} else {
				// getWidget returns that one instance, null if construction failed.
				final Component component = nComp;
				Widget widget = new Widget(parentWidget, widgetName) {
					public Component getWidget() {
						return component;
					}
				};
				return widget;
			}
		}
	}
}
