/*
 * Keeps the play in progress in static fields, so dialogs and dealers can reach it without a
 * reference to the screen. MyGame clears these fields in resetAll and fills scene, stage and the
 * hero in startStage. Stage lists the units on the field, and its hitTest keeps them within its
 * width.
 */
package com.privozo.game;

import com.privozo.data.DataRecord;
import com.privozo.engine.Scene;
import java.util.Vector;

/**
 * A screen that plays stages. Its statics are the play in progress: control holds the player's
 * task lists, progress the counters (items: 10.. skill levels; values: 4 coins, 6 trial time
 * left in ms, 8 coins won in the stage, 9 balance; stats: 2 the stage, 5 2 once the hero is
 * bought, 8 1 once the stage's roll is used, 9.. the tier owned per store chapter plus one).
 */
public abstract class Game extends Effects {
    public static DataRecord control = new DataRecord();
    public static Scene scene = null;
    public static DataRecord player = null;
    public static Progress progress = new Progress();
    public static Stage stage = null;
    /**
     * Set by the MyGame constructor; static code such as nextStage uses it to reach the screen's
     * host and startStage.
     */
    public static Game gameInstance = null;
    public static boolean active = false;
    public static Vector scriptSteps = new Vector();

    public static final class Progress {
        public int[] items = new int[16];
        public int[] values = new int[12];
        public byte[] stats = new byte[20];
    }

    /** The stage being played: its ID, its units and its width. */
    public static final class Stage {
        public int stageId;
        public int width;
        public Vector units = new Vector();

        public Stage(int stageId, int width) {
            this.stageId = stageId;
            this.width = width;
        }

        /** 1 when unit, placed at x, would stand past either end of the stage, else 0. */
        public final int hitTest(DataRecord unit, int x, int y) {
            // Half of the unit's width must fit on each side of x, and y is not used. For example,
            // on a stage 800 wide a unit 40 wide may stand anywhere from x 20 to x 780.
            int half = unit.getWidth() / 2;
            return x - half < 0 || x + half > width ? 1 : 0;
        }
    }
}
