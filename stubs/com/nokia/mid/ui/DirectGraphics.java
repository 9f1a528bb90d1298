/*
 * Nokia's DirectGraphics is an interface with more drawing and pixel methods; this stub is a class
 * that has drawImage alone.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Stand-in for the Nokia UI API, which no registry serves: only the member the game calls.
 * drawImage maps a manipulation (8192 mirrors, 90, 180 and 270 rotate counter-clockwise, and a
 * mirror may be added to a rotation) to MIDP 2's Graphics.drawRegion.
 */
public class DirectGraphics {
    private static final int FLIP_HORIZONTAL = 8192;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        if (anchor == 0) {
            anchor = Graphics.TOP | Graphics.LEFT;
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y, anchor);
    }

    /**
     * MIDP rotates clockwise and Nokia counter-clockwise; the mirror comes before the rotation.
     */
    static int transform(int manipulation) {
        boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
        switch (manipulation & ~FLIP_HORIZONTAL) {
            case 90:
                return mirror ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT270;
            case 180:
                return mirror ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
            case 270:
                return mirror ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT90;
            default:
                return mirror ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        }
    }
}
