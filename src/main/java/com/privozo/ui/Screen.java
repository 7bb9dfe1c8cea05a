/*
 * Dispatches the commands a shown event sends to its ScreenHost's dealer. This base handles
 * command 0 and the four launcher commands, and any other id falls through the switch with no
 * effect. handler is static and must be set before any 300xx command arrives.
 */
package com.privozo.ui;

import com.privozo.data.DataLoader;
import com.privozo.game.com.GameState;

/**
 * Base of the command dealers. Its part of handleCommand runs first: 0 closes the top event and
 * the 300xx commands go to the registered BaseDialogHandler.
 */
public class Screen {
    public static BaseDialogHandler handler = null;
    public ScreenHost host = null;

    public void handleCommand(int id, GameEvent event) {
        switch (id) {
            case 0:
                host.closeTop();
                break;
            case 30010:
                handler.onExit();
                break;
            case 30011:
                handler.onStartGame(host);
                break;
            case 30023:
                handler.showSecTry();
                break;
            case 30025:
                handler.showHelp(host, helpText());
                break;
        }
    }

    /** texts[0] of the mode's config. */
    public static String helpText() {
        // Indexed by the current mode on every call, so it follows a change of channel.
        return DataLoader.configs[GameState.mode].texts[0];
    }

    /** The platform's more-games page. */
    public static void openPlatformPage() {
        GameState.platform.openMoreGames();
    }
}
