/*
 * Wraps a Graphics2D together with a pen position. The constructor sets the shared font and text
 * antialiasing, so every render call starts from the same state.
 */
package com.privozo.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * The drawing surface handed to every render call: the window's back buffer, or a BufferedImage's
 * graphics when drawing off screen. penX/penY is where Drawing.drawGlyph puts the next glyph.
 */
public final class Graphics {
    public Graphics2D g2;
    public int penX = 0, penY = 0;

    public Graphics(Graphics2D g2) {
        this.g2 = g2;
        g2.setFont(ByteUtil.font.awtFont);
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }
}
