/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves: a Canvas in
 * full-screen mode, with the Nokia soft key codes (MicroEmulator sends them for F1 and F2).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas refuses commands, but this one lets addCommand through.
 */
public abstract class FullCanvas extends Canvas {

	public static final int KEY_SOFTKEY1 = -6;
	public static final int KEY_SOFTKEY2 = -7;

	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
