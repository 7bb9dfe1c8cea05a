/*
 * Callers open it with its text, render it each frame and offer it keys and touches; the booleans
 * say whether the input was consumed.
 */
package com.privozo.ui.screen;

import com.privozo.util.Graphics;

/**
 * A panel drawn over the game that opens with a text and takes keys and touches.
 */
public abstract class Screen {
    public abstract void render(Graphics g);

    public abstract void open(String text);

    public abstract boolean onKey(int keyCode);

    public abstract boolean onTouch(int x, int y);
}
