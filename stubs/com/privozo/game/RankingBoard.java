package com.privozo.game;

/**
 * STAND-IN for the online ranking board, which cannot be had here: it holds only this player's
 * own best stage, sent by the game as it is reached.
 */
public final class RankingBoard {
    private static int best = -1;

    public static void submit(int stage) {
        if (stage > best) {
            best = stage;
        }
    }

    public static int best() {
        return best;
    }
}
