/*
 * Treats rows of kinds 1 to 3 as pickers: each stores the row's value in slot, tier or
 * MyGame.storeItem and rebuilds the text. Other rows go to MessageDialog.choose, and the text is
 * rebuilt afterwards to show any change their command made.
 */
package com.privozo.ui.dialog;

import com.privozo.data.DataLoader;
import com.privozo.game.Game;
import com.privozo.game.MyGame;

/**
 * The store (id 51). Its items are its rows: kind 1 picks the chapter (slot: table 150 + slot
 * lists that chapter's tiers), kind 2 the tier, kind 3 an entry of table 145 for MyGame's
 * selected purchase; the rest are buttons. The text shows what is picked.
 */
public final class StoreDialog extends MessageDialog {
    public short[][] items;
    public int slot = 0;
    public int tier = 0;

    public StoreDialog() {
        super(51);
        // items is the same array as buttons, under a second name.
        items = buttons;
    }

    public final void init() {
        // Opening the store clears any purchase picked before.
        MyGame.storeItem = -1;
        refresh();
    }

    /** Rewrites the text from the chapter, tier and item picked and what is owned. */
    public final void refresh() {
        // slot picks table 150 + slot and tier indexes its rows, so a tier picked in one chapter
        // must also exist in the next chapter picked. Columns 1, 3 and 4 give the name string and
        // two numbers.
        short[] entry = DataLoader.getTable(slot + 150).rows[tier];
        StringBuffer text = new StringBuffer(DataLoader.getTable(51).text);
        text.append(DataLoader.getString(entry[1])).append(' ').append(DataLoader.getString(100)).append(entry[3])
                .append(' ').append(DataLoader.getString(101)).append(entry[4])
                .append(' ').append(DataLoader.getString(102)).append(Game.progress.stats[slot + 9]);
        if (MyGame.storeItem != -1) {
            short[] item = DataLoader.getTable(145).rows[MyGame.storeItem];
            text.append('\n').append(DataLoader.getString(item[1])).append(' ').append(DataLoader.getString(100)).append(item[3]);
        }
        // values[9] is shown modulo 100000000, so at most eight digits appear.
        text.append('\n').append(DataLoader.getString(103)).append(Game.progress.values[9] % 100000000)
                .append(' ').append(DataLoader.getString(104)).append(Game.progress.values[4]);
        setText(text.toString());
    }

    public final void choose(int i) {
        switch (items[i][1]) {
            case 1:
                slot = items[i][0];
                refresh();
                break;
            case 2:
                tier = items[i][0];
                refresh();
                break;
            case 3:
                MyGame.storeItem = items[i][0];
                refresh();
                break;
            default:
                super.choose(i);
                refresh();
                break;
        }
    }
}
