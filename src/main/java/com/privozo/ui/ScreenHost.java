/*
 * Keeps the shown events in a Vector ordered by zOrder, with the last element on top. paint
 * renders all of them bottom up and then drops any whose active flag went false, so an event that
 * clears active vanishes after the frame it was drawn in. Input goes only to the top event, and
 * done removes that event if its handler marked it pending. dealer must be set before any event
 * sends a command.
 */
package com.privozo.ui;

import com.privozo.data.DataLoader;
import com.privozo.game.Game2;
import com.privozo.game.com.GameState;
import com.privozo.ui.text.OptionMenu;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;
import java.util.Vector;

/**
 * The stack of shown events, drawn bottom up in zOrder. The top one gets the keys and touches;
 * every command an event sends goes to the dealer of the moment.
 */
public final class ScreenHost {
    public static int MODAL_Z = 20000;
    public Vector events = new Vector();
    public Screen dealer = null;
    public Painter painter = new Painter();

    /** Plays sprites first..last in turn, a frame each tick, at the centre of the view. */
    public static final class Painter {
        public int first, last;
        public Graphics g;

        public final void select(int first, int last) {
            this.first = first;
            this.last = last;
        }

        public final void paint() {
            // Picks the frame from the global tick: with first 3, last 5 and tick 7, 7 % 3 = 1
            // gives sprite 4. first may not exceed last, or the modulus is zero or negative.
            int id = first + Game2.tick % (last - first + 1);
            short[] info = DataLoader.spriteInfo(id);
            if (info != null) {
                // info[2] and info[3] serve as the sprite's width and height for centring; a
                // sprite without info is not drawn.
                Drawing.drawSprite(g, id, (Game2.viewWidth - info[2]) / 2, (Game2.viewHeight - info[3]) / 2);
            }
        }
    }

    /** Shown above every event of a lower or equal zOrder. */
    public final void push(GameEvent event) {
        event.host = this;
        event.phase = GameState.phase;
        int i = events.size();
        // Walks down only past events with a strictly higher zOrder, so an equal zOrder goes above
        // the existing ones: pushing z 5 into [0, 5, 20000] inserts at index 2.
        while (i > 0 && ((GameEvent) events.elementAt(i - 1)).zOrder > event.zOrder) {
            i--;
        }
        events.insertElementAt(event, i);
    }

    /** Above everything, not to be covered by a later push; it closes once it sends a command. */
    public final void showModal(GameEvent event) {
        event.zOrder = MODAL_Z;
        push(event);
    }

    /** An OptionMenu with a title, a text and a button per label sending its command. */
    public final void showAlert(String title, String text, String[] labels, short[] commands) {
        OptionMenu menu = new OptionMenu();
        menu.setTitle(title);
        menu.setOptions(text, labels, commands);
        push(menu);
    }

    public final void closeTop() {
        if (!events.isEmpty()) {
            events.removeElementAt(events.size() - 1);
        }
    }

    public final void closeAll() {
        events.removeAllElements();
    }

    public final GameEvent find(short id) {
        // Searches from the top, so the most recent event with that id wins.
        for (int i = events.size() - 1; i >= 0; i--) {
            GameEvent event = (GameEvent) events.elementAt(i);
            if (event.id == id) {
                return event;
            }
        }
        return null;
    }

    public final boolean isEmpty() {
        return events.isEmpty();
    }

    public final GameEvent top() {
        return events.isEmpty() ? null : (GameEvent) events.lastElement();
    }

    public final void paint(Graphics g) {
        painter.g = g;
        for (int i = 0; i < events.size(); i++) {
            GameEvent event = (GameEvent) events.elementAt(i);
            event.render(g);
            Drawing.flush(g);
            // Counted after the draw, so frameCount is 0 during an event's first render.
            event.frameCount++;
        }
        // Runs top down so that removing one index does not shift the entries still to visit.
        for (int i = events.size() - 1; i >= 0; i--) {
            if (!((GameEvent) events.elementAt(i)).active) {
                events.removeElementAt(i);
            }
        }
    }

    public final boolean onKey(int keyCode) {
        GameEvent event = top();
        return event != null && done(event, event.onKey(keyCode, 0));
    }

    public final boolean onTouch(int x, int y) {
        GameEvent event = top();
        return event != null && done(event, event.onTouch(x, y));
    }

    public final boolean onDrag(int x, int y) {
        GameEvent event = top();
        return event != null && done(event, event.onDrag(x, y));
    }

    public final boolean onRelease(int x, int y) {
        GameEvent event = top();
        return event != null && done(event, event.onRelease(x, y));
    }

    /** An event left pending by the command it sent is taken down. */
    private boolean done(GameEvent event, boolean handled) {
        // Removes this event by identity rather than calling closeTop, since the command may have
        // pushed another event above it.
        if (event.pending) {
            events.removeElement(event);
        }
        return handled;
    }
}
