/*
 * Base of a running screen. The constructor gives one ScreenHost to both dealers, and setMode
 * picks which dealer that host routes to. Subclasses supply reset, end, update, drawing and input.
 * Game2 calls update and render each frame and passes on only the keys and touches the host
 * declines. Sound is a system beep gated by soundOn, and the number of the last effect is kept.
 */
package com.privozo.game;

import com.privozo.ui.DealGame;
import com.privozo.ui.DealMenu;
import com.privozo.ui.ScreenHost;
import com.privozo.util.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * A running screen: what it draws and updates each frame, the events shown over it (host) and
 * its mode (2 the title, whose dealer is a DealMenu; any other is play, dealt by a DealGame).
 */
public abstract class Effects {
    public ScreenHost host = new ScreenHost();
    public int mode = 0;
    public boolean soundOn = true;
    /** The last sound effect played, -1 for none. */
    public int lastEffect = -1;
    private DealMenu menu = new DealMenu();
    /** Play's dealer; the title's hands it the commands that page a text or buy. */
    public DealGame play = new DealGame();

    public Effects() {
        // Both dealers work on the same host, so switching modes changes only who handles
        // commands, not the stack of shown events.
        menu.host = host;
        play.host = host;
    }

    /** Plays sound effect n, while sound is on. */
    public final void playEffect(int n) {
        if (soundOn) {
            lastEffect = n;
            // Without a display no beep is made, but lastEffect is still recorded.
            if (!GraphicsEnvironment.isHeadless()) {
                Toolkit.getDefaultToolkit().beep();
            }
        }
    }

    public final void setMode(int mode) {
        this.mode = mode;
        // Only mode 2 routes to the menu dealer; every other value routes to play.
        host.dealer = mode == 2 ? menu : play;
    }

    /** Asks the window to show the frame again now. */
    public final void refresh() {
        // Goes through the static Game2 instance, so Game2.start must already have run.
        Game2.getInstance().repaint();
    }

    /** Back to a fresh start, nothing played. */
    public abstract void resetAll();

    /** The running part is over. */
    public abstract void end();

    public abstract void update();

    public abstract void render(Graphics g);

    /** Keys and touches that no shown event takes. */
    public abstract void onKey(int keyCode);

    public abstract void onTouch(int x, int y);
}
