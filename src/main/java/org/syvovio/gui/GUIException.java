/*
 * A checked error raised while building the GUI, optionally carrying the parsing exception behind
 * it.
 */
package org.syvovio.gui;

public class GUIException extends Exception {
	private static final long serialVersionUID = 1L;

	public GUIException(String message) {
		super(message);
	}

	public GUIException(String message, Throwable cause) {
		super(message, cause);
	}
}
