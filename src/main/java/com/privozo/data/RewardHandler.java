/*
 * Applies one reward at once to the shared Game.progress values or to the hero's HP. Kinds other
 * than 0, 1 and 2 do nothing, and only healing is capped.
 */
package com.privozo.data;

import com.privozo.game.Game;
import com.privozo.util.ByteUtil;

/**
 * One reward: kind 0 adds coins (progress.values[4]), kind 1 adds to the balance (values[9]) and
 * kind 2 heals the hero up to its MAX_HP.
 */
public final class RewardHandler {
    public byte kind;
    public int amount;

    public RewardHandler(byte kind, int amount) {
        this.kind = kind;
        this.amount = amount;
    }

    public static void apply(RewardHandler reward, DataRecord hero) {
        switch (reward.kind) {
            case 0:
                Game.progress.values[4] += reward.amount;
                break;
            case 1:
                Game.progress.values[9] += reward.amount;
                break;
            case 2:
                // HP 40 healed by 30 with MAX_HP 60 ends at 60, not 70.
                int hp = ByteUtil.getInt(hero.intAttrs, DataRecord.HP) + reward.amount;
                ByteUtil.setInt(hero.intAttrs, DataRecord.HP, Math.min(hp, ByteUtil.getInt(hero.intAttrs, DataRecord.MAX_HP)));
                break;
        }
    }
}
