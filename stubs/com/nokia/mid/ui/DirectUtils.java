/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectUtils, which no registry serves: only the member
 * the game calls, written from its caller (MScreen.SemiTransparent).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    /** Wraps g so that pixel arrays can be drawn on it. */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
