/*
 * Static DOM helpers for the GUI loaders: direct-child lookup, text extraction, substring
 * replacement and lookup of description files. getDocument and getUrl search the XMLGuiConfig
 * sources in the same order: design folder, dev source folder, then classpath under the jar
 * prefix. getUrl also tries the bare name on the classpath last. Both lower-case the name first
 * and return null instead of throwing when nothing is found.
 */
package org.syvovio.gui;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XMLUtils {
	/**
	 * Joins only direct TEXT_NODE children; nested elements and CDATA sections are left out, so
	 * <key>a<b>x</b>c</key> gives "ac".
	 */
	public static String extractTextChildren(Element parentNode) {
		NodeList childNodes = parentNode.getChildNodes();
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);

			if (node.getNodeType() == Node.TEXT_NODE) {
				result.append(node.getNodeValue());
			}
		}

		return result.toString();
	}

	/**
	 * Finds only direct element children, not deeper descendants; returns the first match or null.
	 */
	public static Element getChild(Element parentNode, String nodeName) {
		NodeList childNodes = parentNode.getChildNodes();

		for (int i = 0; i < childNodes.getLength(); i++) {
			Node node = childNodes.item(i);

			if ((node.getNodeType() == Node.ELEMENT_NODE) && nodeName.equals(node.getNodeName())) {
				return (Element) node;
			}
		}

		return null;
	}

	public static String getStringFromChild(Element parentNode, String nodeName) {
		Element child = getChild(parentNode, nodeName);

		if (child == null) {
			return null;
		} else {
			return XMLUtils.extractTextChildren(child);
		}
	}

	/**
	 * Replaces every non-overlapping match from left to right, cutting the consumed prefix off on
	 * each pass; replace("a--b--", "--", "+") gives "a+b+", and the tail append is skipped when
	 * nothing follows the last match.
	 */
	public static String replace(String string, String from, String to) {
		if (string.contains(from)) {
			int ix;
			StringBuilder sb = new StringBuilder();

			while ((ix = string.indexOf(from)) >= 0) {
				sb.append(string, 0, ix).append(to);
				string = string.substring(ix + from.length());
			}

			if (string.length() > 0) {
				sb.append(string);
			}

			return sb.toString();
		} else {
			return string;
		}
	}

	public static Document getDocument(String fileName) {
		// Lower-cased first, so "MainWindow.xml" is looked up as "mainwindow.xml" in every source.
		fileName = fileName.toLowerCase();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		Document document = null;

		if (XMLGuiConfig.getDevDesignSourceFolder() != null && !XMLGuiConfig.getDevDesignSourceFolder().isEmpty()) {
			// The folder is joined to the name as-is, so it must end with a path separator.
			document = getDocumentFromFile(XMLGuiConfig.getDevDesignSourceFolder() + fileName);
		}

		if (document == null && XMLGuiConfig.getDevSourceFolder() != null && !XMLGuiConfig.getDevSourceFolder().isEmpty()) {
			document = getDocumentFromFile(XMLGuiConfig.getDevSourceFolder() + fileName);
		}

		if (document == null && XMLGuiConfig.getJarSource() != null && !XMLGuiConfig.getJarSource().isEmpty()) {
				// Get the document from a JAR file
				InputStream consts = XMLUtils.class.getResourceAsStream(XMLGuiConfig.getJarSource() + fileName);
				try {
					// A parse failure leaves document null, which is returned.
					if (consts != null) document = dbf.newDocumentBuilder().parse(consts);
				} catch (ParserConfigurationException e) {
				} catch (SAXException e) {
				} catch (IOException e) {
				} catch (DOMException e) {
				} catch (NumberFormatException e) {
				}
		}

		return document;
	}

	/**
	 * A missing file or any parse failure returns null, so getDocument moves on to the next
	 * source.
	 */
	private static Document getDocumentFromFile(String path) {
		DocumentBuilderFactory dbf;
		File file = new File(path);

		try {
			if (!file.exists()) {
				return null;
			} else {
				dbf = DocumentBuilderFactory.newInstance();

				return dbf.newDocumentBuilder().parse(path);
			}
		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		} catch (DOMException e) {
			return null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static URL getUrl(String name) {
		name = name.toLowerCase();
		URL url = getUrlFromFile(XMLGuiConfig.getDevDesignSourceFolder() + name);

		if (url == null) {
			url = getUrlFromFile(XMLGuiConfig.getDevSourceFolder() + name);
		}

		if (url == null) {
			url = XMLUtils.class.getResource(XMLGuiConfig.getJarSource() + name);
		}

		if (url == null) {
			// Last fallback: the bare lower-cased name, resolved relative to this class's package.
			url = XMLUtils.class.getResource(name);
		}

		return url;
	}

	private static URL getUrlFromFile(String path) {
		File file = new File(path);

		if (file.exists()) {
			try {
				return file.toURI().toURL();
			} catch (MalformedURLException e) {
				return null;
			}
		} else {
			return null;
		}
	}
}
