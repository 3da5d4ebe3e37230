/*
 * Stand-in for Nokia's com.nokia.mid.ui.DirectGraphics, which no registry serves: only the member
 * the game calls, written from its caller (MScreen.SemiTransparent).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws width x height pixels of format 4444 (one short each: 4 bits of alpha, red, green and
     * blue) at (x, y); with transparency false the alpha is ignored. Manipulation is not supported.
     */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
            int x, int y, int width, int height, int manipulation, int format) {
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col] & 0xffff;
                int a = transparency ? (p >> 12) & 0xf : 0xf;
                argb[row * width + col] = (a * 17) << 24 | ((p >> 8) & 0xf) * 17 << 16
                        | ((p >> 4) & 0xf) * 17 << 8 | (p & 0xf) * 17;
            }
        }
        g.drawRGB(argb, 0, width, x, y, width, height, transparency);
    }
}
