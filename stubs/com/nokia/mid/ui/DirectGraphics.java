// Stand-in for the phone's built-in Nokia UI API, which no registry serves: only what the game calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Draws through a MIDP Graphics, mirroring images on request. */
public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 1;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /** Draws img at (x, y); with FLIP_HORIZONTAL it is mirrored left to right. */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        // Any manipulation other than exactly FLIP_HORIZONTAL, such as a rotation or a vertical
        // flip, draws unchanged here. Nokia's DirectGraphics applies it.
        int transform = manipulation == FLIP_HORIZONTAL ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
