/*
 * Nokia's DirectUtils also offers createImage, which this stub lacks.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API, which no registry serves: only the member the game calls. It
 * hands out a DirectGraphics that draws through the MIDP 2 Graphics it wraps.
 */
public class DirectUtils {
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
