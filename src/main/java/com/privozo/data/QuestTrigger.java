/*
 * Does nothing when no scene is loaded, so a trigger fired before Game.scene exists is lost.
 */
package com.privozo.data;

import com.privozo.game.Game;
import com.privozo.util.ByteUtil;

/**
 * A completed task's TRIGGER opens the part of the scene it names: it sets that state flag.
 */
public final class QuestTrigger {
    public static void fire(short value) {
        if (Game.scene != null) {
            ByteUtil.setFlag(Game.scene.state, value, true);
        }
    }
}
