/*
 * Draws the game's simple shapes on the Graphics wrapper: filled and framed boxes, panels with a
 * double border, text positioned by the top of its line, sprite placeholder boxes sized from
 * DataLoader.spriteInfo, and glyph cells that advance a pen. Text and glyph calls leave the pen in
 * Graphics.penX/penY, so the next glyph follows on the same line. The five-argument fillRect only
 * sets a clip, which stays in force until flush clears it.
 */
package com.privozo.util;

import com.privozo.data.DataLoader;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Static drawing helpers. There is no art: a sprite is drawn as a blank placeholder of the size
 * DataLoader.spriteInfo gives it.
 */
public final class Drawing {
    public static int panelColor = 0x203048;
    public static int borderColor = 0xd0d8e8;

    /**
     * Five arguments: limits the drawing that follows to the rectangle, until flush or the next
     * call. The widgets set it around each cell and box they fill in.
     */
    public static void fillRect(Graphics g, int x, int y, int w, int h) {
        g.g2.setClip(x, y, w, h);
    }

    public static void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.g2.setColor(new Color(color));
        g.g2.fillRect(x, y, w, h);
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, x, y, w, h, panelColor);
    }

    /** A box of the given fill colour with a light border. */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, int color) {
        fillRect(g, x, y, w, h, color);
        g.g2.setColor(new Color(borderColor));
        // w - 1 and h - 1 keep the outline inside the filled area, because drawRect covers one
        // pixel more than its size.
        g.g2.drawRect(x, y, w - 1, h - 1);
    }

    /** A panel: a framed box with a second, inner border. */
    public static void drawPanel(Graphics g, int x, int y, int w, int h) {
        drawFrame(g, x, y, w, h, panelColor);
        // The border colour is still set from drawFrame. The offset of 3 and the size minus 7 put
        // the inner rectangle 3 pixels inside the outer one on every side.
        g.g2.drawRect(x + 3, y + 3, w - 7, h - 7);
    }

    public static void drawText(Graphics g, String text, int x, int y, int color) {
        drawText(g, text, x, y, color, 0);
    }

    /** y is the top of the line; anchor 1 centres the text on x, any other anchor starts it at x. */
    public static void drawText(Graphics g, String text, int x, int y, int color, int anchor) {
        Graphics2D g2 = g.g2;
        if (anchor == 1) {
            // Centring shifts the start left by half the measured width: a 40-pixel text at x=100
            // starts at 80.
            x -= ByteUtil.font.measure(text) / 2;
        }
        g2.setColor(new Color(color));
        g2.setFont(ByteUtil.font.awtFont);
        // drawString takes the baseline, so the ascent is added to turn the top y into a baseline.
        g2.drawString(text, x, y + ByteUtil.font.ascent());
        // The pen ends just after the text, on the same top line, so drawGlyph continues from
        // there.
        g.penX = x + ByteUtil.font.measure(text);
        g.penY = y;
    }

    /** The blank placeholder of sprite id, top-left at x, y; an unknown sprite draws nothing. */
    public static void drawSprite(Graphics g, int id, int x, int y) {
        // info[2] and info[3] serve as the width and height of the box.
        short[] info = DataLoader.spriteInfo(id);
        if (info != null) {
            fillRect(g, x, y, info[2], info[3], 0x607090);
            g.g2.setColor(new Color(borderColor));
            g.g2.drawRect(x, y, info[2] - 1, info[3] - 1);
        }
    }

    /** One glyph cell at the pen, which then moves on by the cell. */
    public static void drawGlyph(Graphics g) {
        // A cell is half the line height wide, and it is filled one pixel narrower than the pen's
        // step, which leaves a one-pixel gap. With a height of 18, each cell fills 8 pixels and
        // the pen moves 9.
        int w = ByteUtil.lineHeight / 2;
        fillRect(g, g.penX, g.penY, w - 1, ByteUtil.lineHeight, 0xffffff);
        g.penX += w;
    }

    /** Ends the limit set by the five-argument fillRect: what follows may draw anywhere. */
    public static void flush(Graphics g) {
        g.g2.setClip(null);
    }
}
