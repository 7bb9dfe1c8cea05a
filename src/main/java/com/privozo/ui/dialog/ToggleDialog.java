/*
 * Filters rows by page through isShown, so MessageDialog's selection, drawing and touch tests all
 * follow the page. A kind-4 row flips second here and never reaches the dealer.
 */
package com.privozo.ui.dialog;

import com.privozo.game.Game;
import com.privozo.game.MyGame;

/**
 * The skills panel (id 50), in two pages: rows whose [0] is 0 show on the first, 1 on the
 * second, -1 on both; a row of kind 4 turns the page. Rows 0..4 are the skills, labelled with
 * their level and the price of the next.
 */
public final class ToggleDialog extends MessageDialog {
    public boolean second;

    public ToggleDialog(boolean second) {
        super(50);
        this.second = second;
    }

    public final boolean isShown(int i) {
        return super.isShown(i) && (buttons[i][0] == -1 || buttons[i][0] == (second ? 1 : 0));
    }

    public final String label(int i) {
        if (i < 5) {
            // The level is items[10 + i] modulo 10000, so skill 0 reads items[10].
            return super.label(i) + " Lv" + Game.progress.items[i + 10] % 10000 + " $" + MyGame.getSkillCost(i);
        }
        return super.label(i);
    }

    public final void choose(int i) {
        if (buttons[i][1] == 4) {
            // The page turn sends no command, so it never leaves the dialog pending.
            second = !second;
        } else {
            super.choose(i);
        }
    }
}
