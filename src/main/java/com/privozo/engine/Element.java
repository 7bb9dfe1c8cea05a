/*
 * Draws a sprite as its placeholder box plus a small frame mark that steps down a quarter of the
 * height per frame. Width, height and type are looked up in DataLoader's sprite info on every
 * call, so an unknown ID gives size 0 and type -1. update advances the frame counter that drawAt
 * reads.
 */
package com.privozo.engine;

import com.privozo.data.DataLoader;
import com.privozo.util.ByteUtil;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;

/**
 * A sprite on screen, made from its ID. data[7] is its direction (1 right), flags[7] the side it
 * stands on (0 left, 1 right). Sprites have no art, so it shows as the placeholder of its size.
 */
public class Element {
    public short id;
    public byte[] data = new byte[8];
    public byte[] flags = new byte[8];
    public Object owner = null;
    public short layer = -1;
    public int frame = 0;

    public Element(short id) {
        this.id = id;
    }

    public static Element create(short id) {
        return new Element(id);
    }

    public final void attach(Object owner, short layer) {
        this.owner = owner;
        this.layer = layer;
    }

    /** [1] of the sprite's info; -1 for an unknown sprite. */
    public final int getType() {
        short[] info = DataLoader.spriteInfo(id);
        return info == null ? -1 : info[1];
    }

    public final byte getSide() {
        return ByteUtil.getByte(flags, 7);
    }

    public final byte getDirection() {
        return ByteUtil.getByte(data, 7);
    }

    public final int getWidth() {
        short[] info = DataLoader.spriteInfo(id);
        return info == null ? 0 : info[2];
    }

    public final int getHeight() {
        short[] info = DataLoader.spriteInfo(id);
        return info == null ? 0 : info[3];
    }

    /**
     * x is the sprite's centre and y its foot. grouped 1 draws the frames of a set drawn as
     * another type: the frame mark sits on the other edge.
     */
    public final void draw(Graphics g, int x, int y, byte grouped) {
        // Direction 1 with grouped 1 gives (1 + 1) % 2 = 0, which moves the mark to the left edge.
        drawAt(g, x, y, (byte) ((getDirection() + grouped) % 2));
    }

    /** Draws at x (centre) and y (foot) with its frame mark on the side given (1 right). */
    public final void drawAt(Graphics g, int x, int y, byte side) {
        int w = getWidth();
        int h = getHeight();
        Drawing.drawSprite(g, id, x - w / 2, y - h);
        if (w > 0) {
            // With height 40 at frame 5, 5 % 4 = 1, so the mark, 4 wide and 10 high, starts 10
            // below the top. A zero width draws no mark.
            int markX = side == 1 ? x + w / 2 - 4 : x - w / 2;
            Drawing.fillRect(g, markX, y - h + (frame % 4) * h / 4, 4, h / 4, 0xffcc00);
        }
    }

    public final void update() {
        frame++;
    }

    public final void reset() {
        frame = 0;
    }
}
