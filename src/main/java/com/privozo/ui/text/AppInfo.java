/*
 * Wraps a string into lines by measuring each candidate line with ByteUtil.font. It then keeps a
 * pixel scroll offset between 0 and the text height minus the page height. Page steps, line steps
 * and drags all clamp to that range. layout must run first, since it sets the page height that
 * drawing and scrolling use.
 */
package com.privozo.ui.text;

import com.privozo.util.ByteUtil;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;
import java.util.Vector;

/**
 * A text laid out in lines to a width, shown a page at a time in its bounds. A page is the
 * height given to layout; the text scrolls by a page (advance, back), by a line (up and down
 * keys) or by dragging. A newline or the control character 0x12 breaks a line.
 */
public final class AppInfo {
    public static String appName = "Privozo";
    /** 0, 0, width and height of the laid-out page. */
    public int[] size = new int[4];
    /** The draw priority its owner gives it (a MessageBox page takes 7000). */
    public int priority = 0;
    public int color = 0xffffff;
    public Vector lines = new Vector();
    public int scroll = 0;
    private int pageHeight, pressY;
    private short[] bounds = new short[4];
    private short[] limits = null;

    /** height -1 fits the whole text on one page. */
    public final void layout(String text, int width, int height) {
        lines.removeAllElements();
        scroll = 0;
        StringBuffer line = new StringBuffer();
        int widest = 0;
        // Runs one step past the end with a synthetic newline so the last line is flushed:
        // "ab\ncd" gives lines "ab" and "cd", and an empty text gives one empty line.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : '\n';
            // A character that would make the line wider than width flushes the line and starts
            // the next one.
            if (c != '\n' && c != '\u0012' && ByteUtil.font.measure(line.toString() + c) <= width) {
                line.append(c);
                continue;
            }
            widest = Math.max(widest, ByteUtil.font.measure(line.toString()));
            lines.addElement(line.toString());
            line.setLength(0);
            // Break characters are dropped, while an overflowing character opens the new line.
            if (c != '\n' && c != '\u0012') {
                line.append(c);
            }
        }
        int textHeight = lines.size() * ByteUtil.lineHeight;
        // A short text shrinks the page: 3 lines of 16 px under height 100 give a 48 px page.
        pageHeight = height == -1 ? textHeight : Math.min(height, textHeight);
        size[2] = widest;
        size[3] = pageHeight;
    }

    public final void setBounds(short[] bounds) {
        this.bounds = bounds;
    }

    /** The area drawing may not leave, whatever the bounds. */
    public final void setLimits(short[] limits) {
        this.limits = limits;
    }

    public final void draw(Graphics g) {
        drawAt(g, (short) 0, (short) 0);
    }

    /** Draws the page with the bounds moved by x, y. */
    public final void drawAt(Graphics g, short x, short y) {
        int left = bounds[0] + x;
        int top = bounds[1] + y;
        int right = left + bounds[2];
        int bottom = top + Math.max(bounds[3], pageHeight);
        if (limits != null) {
            left = Math.max(left, limits[0]);
            top = Math.max(top, limits[1]);
            right = Math.min(right, limits[0] + limits[2]);
            bottom = Math.min(bottom, limits[1] + limits[3]);
        }
        Drawing.fillRect(g, left, top, right - left, Math.min(bottom - top, pageHeight));
        for (int i = scroll / ByteUtil.lineHeight; i < lines.size(); i++) {
            int lineY = bounds[1] + y + i * ByteUtil.lineHeight - scroll;
            // Stops at the first line that begins a page or more below the clipped top.
            if (lineY >= top + pageHeight) {
                break;
            }
            Drawing.drawText(g, (String) lines.elementAt(i), bounds[0] + x, lineY, color);
        }
        Drawing.flush(g);
    }

    private int maxScroll() {
        // Zero when all lines fit, which makes isFinished true at once.
        return Math.max(0, lines.size() * ByteUtil.lineHeight - pageHeight);
    }

    /** On the last page. */
    public final boolean isFinished() {
        return scroll >= maxScroll();
    }

    /** Shows the next page; true when there was none left. */
    public final boolean advance() {
        if (isFinished()) {
            return true;
        }
        // Clamps the last step, so a 100 px text with a 40 px page scrolls to 0, 40, then 60.
        scroll = Math.min(scroll + pageHeight, maxScroll());
        return false;
    }

    /** Shows the page before; false when already on the first. */
    public final boolean back() {
        if (scroll == 0) {
            return false;
        }
        scroll = Math.max(0, scroll - pageHeight);
        return true;
    }

    /** Up (13) and down (17) scroll a line. */
    public final void onKey(int keyCode) {
        if (keyCode == 13) {
            scroll = Math.max(0, scroll - ByteUtil.lineHeight);
        } else if (keyCode == 17) {
            scroll = Math.min(maxScroll(), scroll + ByteUtil.lineHeight);
        }
    }

    public final boolean contains(int x, int y) {
        // Hits against the widest line and the page height, not the bounds' width.
        return ByteUtil.hitTest(x, y, 1, 1, bounds[0], bounds[1], size[2], pageHeight);
    }

    public final void press(int y) {
        pressY = y;
    }

    /** The text follows the finger. */
    public final void drag(int y) {
        // Moving the finger up scrolls forward: pressing at 200 and dragging to 180 adds 20. The
        // press point then follows, so each drag adds only the new movement.
        scroll = Math.max(0, Math.min(maxScroll(), scroll + pressY - y));
        pressY = y;
    }

    public final void release(int y) {
        drag(y);
    }
}
