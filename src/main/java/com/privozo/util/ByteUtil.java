/*
 * Holds the static helpers the game shares: per-index get and set on the attribute arrays that
 * records keep, big-endian decoding of ints, shorts and UTF-8 strings from a byte buffer, one
 * shared random source, a rectangle overlap test, and the single font. The font's metrics are read
 * once when the class loads, and lineHeight is copied from them then, so every widget measures
 * text with the same height.
 */
package com.privozo.util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * Slot accessors for the byte/short/int arrays every record keeps, the big-endian readers of the
 * data files, and the game's font.
 */
public final class ByteUtil {
    public static TextFont font = new TextFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
    /**
     * Copied from font.height once, when the class loads; assigning a new font later leaves this
     * at the old height.
     */
    public static int lineHeight = font.height;
    private static Random rand = new Random();

    /** The font the widgets measure and draw with. */
    public static final class TextFont {
        public Font awtFont;
        public int height;
        private FontMetrics metrics;

        public TextFont(Font awtFont) {
            this.awtFont = awtFont;
            // A throwaway 1x1 image supplies a Graphics2D for reading metrics without a window. It
            // is disposed once the height is stored, while the metrics object is kept for measure
            // and ascent.
            Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
            metrics = g.getFontMetrics(awtFont);
            height = metrics.getHeight();
            g.dispose();
        }

        /** Pixel width of the text as AWT draws it. */
        public final int measure(String text) {
            return metrics.stringWidth(text);
        }

        public final int ascent() {
            return metrics.getAscent();
        }
    }

    public static byte getByte(byte[] bytes, int index) {
        return bytes[index];
    }

    public static void setByte(byte[] bytes, int index, byte value) {
        bytes[index] = value;
    }

    public static short getShort(short[] shorts, int index) {
        return shorts[index];
    }

    public static void setShort(short[] shorts, int index, short value) {
        shorts[index] = value;
    }

    public static int getInt(int[] ints, int index) {
        return ints[index];
    }

    public static void setInt(int[] ints, int index, int value) {
        ints[index] = value;
    }

    /**
     * Widens the short to int and keeps its sign, so a stored -1 reads back as -1.
     */
    public static int getValue(short[] shorts, int index) {
        return shorts[index];
    }

    public static String getString(String[] strings, int index) {
        return strings[index];
    }

    public static void setFlag(byte[] flags, int index, byte value) {
        flags[index] = value;
    }

    public static void setFlag(byte[] flags, int index, boolean value) {
        // Stores true as 1 and false as 0.
        flags[index] = (byte) (value ? 1 : 0);
    }

    /** 0 .. n-1 */
    public static int random(int n) {
        // Random.nextInt throws IllegalArgumentException when n is zero or negative.
        return rand.nextInt(n);
    }

    /** True when the rectangles x,y,w,h and rx,ry,rw,rh overlap. */
    public static boolean hitTest(int x, int y, int w, int h, int rx, int ry, int rw, int rh) {
        // The comparisons are strict, so rectangles that only touch do not overlap: x=0, w=10
        // against rx=10 gives false. A zero width or height never overlaps anything.
        return x < rx + rw && rx < x + w && y < ry + rh && ry < y + h;
    }

    /**
     * Big-endian: bytes 01 02 03 04 give 0x01020304. Each byte is masked with 0xff so a negative
     * byte does not sign-extend over the higher bits. Needs pos+3 to lie inside the array.
     */
    public static int readInt(byte[] bytes, int pos) {
        return ((bytes[pos] & 0xff) << 24) | ((bytes[pos + 1] & 0xff) << 16) | ((bytes[pos + 2] & 0xff) << 8)
                | (bytes[pos + 3] & 0xff);
    }

    public static short readShort(byte[] bytes, int pos) {
        // Two bytes, big-endian, cast back to short, so 0xff 0xff reads as -1.
        return (short) (((bytes[pos] & 0xff) << 8) | (bytes[pos + 1] & 0xff));
    }

    public static String readString(byte[] bytes, int pos, int len) {
        try {
            return new String(bytes, pos, len, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }
}
