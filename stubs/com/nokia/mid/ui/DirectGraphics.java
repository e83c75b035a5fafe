/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: the members the
 * game calls, drawn on MIDP's Graphics (under MicroEmulator, its AWT Graphics2D for alpha).
 */
package com.nokia.mid.ui;

import java.awt.Color;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.device.j2se.J2SEDisplayGraphics;

/**
 * Here a class wrapping one Graphics; in Nokia's API DirectGraphics is an interface.
 */
public class DirectGraphics {

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	/**
	 * Format 4444 only (4 bits each of alpha, red, green, blue); manipulation is not applied.
	 */
	public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
			int x, int y, int width, int height, int manipulation, int format) {
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = pixels[offset + row * scanlength + col];
				int c = (p >> 12 & 0xF) << 24 | (p >> 8 & 0xF) << 16 | (p >> 4 & 0xF) << 8 | (p & 0xF);
				argb[row * width + col] = c * 0x11;
			}
		}
		// drawImage clips and blends, as the phone does
		g.drawImage(Image.createRGBImage(argb, width, height, transparency), x, y,
				Graphics.TOP | Graphics.LEFT);
	}

	/** The colour of the next fills, its alpha honoured. */
	public void setARGBColor(int argb) {
		g.setColor(argb);
		// Alpha is kept only on MicroEmulator's AWT graphics; on any other Graphics, setColor
		// drops it.
		if (g instanceof J2SEDisplayGraphics) {
			((J2SEDisplayGraphics) g).getGraphics().setColor(new Color(argb, true));
		}
	}
}
