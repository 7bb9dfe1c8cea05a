/*
 * Base of everything a ScreenHost stacks. The host fills host and phase on push, orders events by
 * zOrder and counts frameCount after each render. It removes an event once active turns false, or
 * when pending is set after an input hook. Each input hook returns whether the event consumed the
 * input, and the host hands that result back to its own caller.
 */
package com.privozo.ui;

import com.privozo.util.Graphics;

/**
 * What a ScreenHost shows: a dialog or widget. The host draws it, gives it the keys and touches
 * while it is on top, and closes it once it is no longer active, or once it is pending after a
 * command it sent.
 */
public abstract class GameEvent {
    public short id = 0;
    public int dialogType = -1;
    public boolean active = true;
    public ScreenHost host = null;
    /** GameState.phase when it was shown. */
    public byte phase = 0;
    /**
     * The host checks this right after each input hook returns; MessageDialog sets it when a modal
     * dialog sends a command.
     */
    public boolean pending = false;
    public int zOrder = 0;
    /** Frames drawn since it was shown. */
    public int frameCount = 0;
    public short originX, originY, originWidth, originHeight;

    public abstract void render(Graphics g);

    /** Hooks for the subclasses; by default an event does not handle the input. */
    public boolean onKey(int keyCode, int param) {
        return false;
    }

    public boolean onTouch(int x, int y) {
        return false;
    }

    public boolean onDrag(int x, int y) {
        return false;
    }

    public boolean onRelease(int x, int y) {
        return false;
    }

    /** The scroll offset of its text; -1 when it has none. */
    public int getOffset() {
        return -1;
    }

    public Object getTag() {
        return null;
    }

    /** The entry chosen in it, -1 for none. */
    public int getSelection() {
        return -1;
    }

    public Object getData() {
        return null;
    }
}
