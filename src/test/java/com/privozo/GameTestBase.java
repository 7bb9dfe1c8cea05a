/*
 * Base for the game tests. Before each test it points the save file at a fresh temporary path and
 * starts the game. Its helpers then drive the game as a player would: posting events, pressing
 * dialog buttons, sending commands and stepping frames.
 */
package com.privozo;

import com.privozo.game.Game2;
import com.privozo.game.com.GameState;
import com.privozo.ui.GameEvent;
import com.privozo.ui.ScreenHost;
import com.privozo.ui.dialog.MessageDialog;
import java.io.File;
import java.io.IOException;
import org.junit.jupiter.api.BeforeEach;

/** Starts the game as Game2.main does, without a window, in channel 0. */
public abstract class GameTestBase {
    protected Game2 game;

    @BeforeEach
    void startGame() throws IOException {
        // Deleting the new temp file leaves a unique path with no file on it, so no earlier save
        // lies there.
        File save = File.createTempFile("privozo", ".sav");
        save.delete();
        save.deleteOnExit();
        GameState.saveFile = save.getPath();
        start(0, false);
    }

    /** A fresh start in channel mode, with or without the platform, showing the title. */
    protected void start(int mode, boolean platform) {
        GameState.mode = mode;
        // Drops any events still queued from an earlier start before the game restarts.
        GameState.events.queue.removeAllElements();
        if (platform) {
            System.setProperty("platform", "on");
        } else {
            System.clearProperty("platform");
        }
        game = Game2.start();
        // One frame brings the title up.
        game.frame();
    }

    protected ScreenHost host() {
        return game.current.host;
    }

    protected GameEvent top() {
        return host().top();
    }

    /** Chooses, with the select key, the top dialog's button that sends command. */
    protected void press(int command) {
        MessageDialog dialog = (MessageDialog) top();
        for (int i = 0; i < dialog.buttons.length; i++) {
            // Index 7 of a button holds its command. Hidden buttons are skipped, so a command that
            // is only on a hidden button fails the test.
            if (dialog.buttons[i][7] == command && dialog.isShown(i)) {
                dialog.selected = i;
                host().onKey(18);
                return;
            }
        }
        throw new AssertionError("no button " + command + " on dialog " + dialog.dialogType);
    }

    /** The command the dealer of the moment gets from the top event. */
    protected void send(int command) {
        // Skips the dialog's buttons and hands the command straight to the current dealer,
        // together with the top event.
        host().dealer.handleCommand(command, top());
    }

    protected void play(int stage) {
        // Posts event 6 with the stage index as its argument, then runs one frame so the event is
        // handled.
        GameState.events.post(6, (byte) 1, new int[]{stage});
        game.frame();
    }

    protected int topType() {
        return top() == null ? -1 : top().dialogType;
    }
}
