/*
 * Shows the best ranking from RankingBoard in a type-15 dialog pushed on the current screen's
 * host, with a dash when best() is negative.
 */
package com.privozo.game;

import com.privozo.data.DataLoader;
import com.privozo.ui.dialog.MessageDialog;

/**
 * The player's ranking, as the ranking board answers it.
 */
public final class PlayerControl {
    public static void showRanking() {
        int best = RankingBoard.best();
        MessageDialog board = new MessageDialog(15);
        board.setText(DataLoader.getString(107) + "\n1. " + DataLoader.getString(108) + (best < 0 ? "-" : String.valueOf(best)));
        Game2.getInstance().current.host.push(board);
    }
}
