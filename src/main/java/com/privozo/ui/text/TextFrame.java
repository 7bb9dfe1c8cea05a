/*
 * Draws an optional frame and a scrollable laid-out text page for a game event, and forwards key,
 * touch, drag and release input to that page. setText() lays the text out, sets both the inherited
 * origin box and this frame's own box, and sets style 4, which drawFrame() leaves undrawn.
 * render() draws only while active, and a non-negative timer closes the frame when it reaches
 * zero.
 */
package com.privozo.ui.text;

import com.privozo.game.Game2;
import com.privozo.ui.GameEvent;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;

public class TextFrame extends GameEvent {

    public short x, y, width, height;
    public byte variant = 0;
    public byte style = 0;
    public AppInfo textPage = null;
    /**
     * -1 means no time limit; a positive value counts down once per rendered frame.
     */
    public short timer = -1;
    public boolean flagged = false;
    public byte focusIndex = -1;
    public int padX;
    public int padY = 0;

    @Override
    public void render(Graphics g) {
        if (active) {
            if (timer >= 0) {
                // The timer is checked before it is decremented, so a timer of 3 shows the text
                // for 3 frames.
                if (timer <= 0) {
                    active = false;
                    return;
                }
                timer--;
            }
            drawFrame(g);
            if (textPage != null) {
                textPage.draw(g);
            }
        }
    }

    public final void setText(String text, int x, int y, int width, int height) {
        if (textPage == null) {
            textPage = new AppInfo();
        }
        originX = (short) x;
        originY = (short) y;
        originWidth = (short) width;
        originHeight = (short) height;
        style = 4;
        padX = 0;
        padY = 0;
        // A height of -1 lays the text out with no height limit, and the frame takes its height
        // from the laid-out page, size[3].
        if (height == -1) {
            textPage.layout(text, width - padX * 2, -1);
        } else {
            textPage.layout(text, width - padX * 2, height - padY * 2);
        }
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        if (height == -1) {
            this.height = (short) (textPage.size[3] + padY * 2);
        } else {
            this.height = (short) height;
        }
        // The page is placed at the frame origin plus padding, using the size the layout produced.
        textPage.setBounds(new short[]{(short) (padX + x), (short) (padY + y),
                (short) (textPage.size[2]), (short) (textPage.size[3])});
    }

    @Override
    public boolean onKey(int keyCode, int i) {
        if (textPage != null) {
            textPage.onKey(keyCode);
        }
        return true;
    }

    @Override
    public final int getOffset() {
        return -1;
    }

    @Override
    public boolean onTouch(int x, int y) {
        // The text page sees the touch only when the base event has not handled it, and only when
        // it lands inside the page.
        if (!super.onTouch(x, y)) {
            if (textPage != null) {
                if (textPage.contains(x, y)) {
                    textPage.press(y);
                }
            }
        }
        return true;
    }

    @Override
    public final Object getTag() {
        return null;
    }

    public final void drawFrame(Graphics g) {
        if (style == 0) {
            // Style 0 draws a panel 4 px larger on every side, extended at the bottom by the
            // shared shadow offset.
            Drawing.drawPanel(g, x - 4, y - 4, width + 8, height + 8 + Game2.shadowOffset);
        } else if (style == 1) {
            Drawing.fillRect(g, x + 2, y + 2, width, height, 0x222222);
            Drawing.fillRect(g, x, y, width, height, 0xffffff);
        } else if (style == 2 || style == 3 || style == 5 || style == 4) {
            // these styles draw no frame
        }
    }

    @Override
    public boolean onDrag(int x, int y) {
        if (textPage != null) {
            if (textPage.contains(x, y)) {
                textPage.drag(y);
            }
        }
        return true;
    }

    @Override
    public final boolean onRelease(int x, int y) {
        if (textPage != null) {
            if (textPage.contains(x, y)) {
                textPage.release(y);
            }
        }
        return true;
    }

}
