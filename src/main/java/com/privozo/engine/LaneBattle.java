/*
 * Lane-based battle rules. Enemy range checks use x only, the player measures from its spawn
 * point, damage may crit with a rising chance, and only the player searches for targets. Spawns
 * are spread over five lanes in MyGame.lanes and also join Game.stage.units, the list that
 * checkState searches.
 */
package com.privozo.engine;

import com.privozo.data.DataLoader;
import com.privozo.data.DataRecord;
import com.privozo.game.Game;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameState;
import com.privozo.util.ByteUtil;

/**
 * Battle rules variant in which every override is final.
 */
public class LaneBattle extends Battle {

    @Override
    public final int computeRange(DataRecord u, int s, int t) {
        // Non-player units use only their x and reach: 15 when s lies past the right edge, 12 past
        // the left edge, -111 within reach. In this branch t is ignored.
        if (u != Game.player) {
            int len = u.getReach();
            if (u.getX() + len < s) {
                return 15;
            } else if (u.getX() - len > s) {
                return 12;
            } else {
                return -111;
            }
        } else {
            // The player measures from SPAWN_X with its current y. With reach 30 and spawn x 100,
            // s 140 gives 15 whatever its current x.
            return BattleUtil.computeRangeFrom(u, u.getBaseX(), u.getY(), s, t);
        }
    }

    @Override
    public final int computeScore(DataRecord u, DataRecord u2, int v) {
        int atk = ByteUtil.getInt(u.intAttrs, DataRecord.ATTACK);
        // Attack is scaled by v percent, so 200 attack at v=75 gives 150. Results at or below 0
        // clamp to 0.
        atk *= v;
        atk /= 100;
        int k = atk;
        if (k <= 0) {
            k = 0;
        }
        // With rate 10 and a streak of 5, the hit crits when the roll is under 15.
        int rd = ByteUtil.random(100);
        byte rate = ByteUtil.getByte(u.byteAttrs, DataRecord.CRIT_RATE);
        byte streak = ByteUtil.getByte(u.byteAttrs, DataRecord.CRIT_STREAK);
        // The crit threshold is the rate plus the current streak of non-crits, so each miss raises
        // the next chance by one point against the roll.
        if (rate + streak > rd) {
            // 暴击：伤害×1.8，并加上100000000
            k = 18 * k / 10;
            // A crit resets the streak, so the next chance falls back to the bare rate.
            ByteUtil.setByte(u.byteAttrs, DataRecord.CRIT_STREAK, (byte) 0);
            return k + 100000000;
        } else {
            // The streak is stored as a byte, so incrementing past 127 wraps to -128.
            ByteUtil.setByte(u.byteAttrs, DataRecord.CRIT_STREAK, (byte) (streak + 1));
            return k;
        }
    }

    /**
     * The target is cleared only on arrival; before that, each call leaves everything as it is.
     */
    @Override
    public final void prepareAttack(DataRecord u) {
        int x = ByteUtil.getInt(u.intAttrs, DataRecord.TARGET_X);
        int y = ByteUtil.getInt(u.intAttrs, DataRecord.TARGET_Y);
        // A zero in either coordinate means no target. The target and WAIT_COUNT are cleared only
        // once the unit has arrived, and the player's moveMode also returns to 0.
        if (x != 0 && y != 0 && BattleUtil.hasArrived(u, x, y)) {
            ByteUtil.setInt(u.intAttrs, DataRecord.TARGET_X, 0);
            ByteUtil.setInt(u.intAttrs, DataRecord.TARGET_Y, 0);
            ByteUtil.setShort(u.shortAttrs, DataRecord.WAIT_COUNT, (short) 0);
            if (u == Game.player) {
                MyGame.moveMode = 0;
            }
        }
    }

    @Override
    public final void spawnUnits(DataRecord pos, short[] units, int from) {
        // Values from index from are read in triples, and count sums every third value. Each triple
        // gives the species and owner of its own spawns, so (7,-1,3,8,2,2) spawns 3 units of
        // species 7 and 2 of species 8.
        final short[] list = new short[units.length - from];
        // list is a copy starting at from, so the indices below are relative to it.
        System.arraycopy(units, from, list, 0, list.length);
        int count = 0;
        // list.length / 3 drops a trailing incomplete triple, whose values are never read.
        for (int i = 0; i < list.length / 3; ++i) {
            count += list[i * 3 + 2];
        }
        // places holds x, y pairs, with spawn j's x at 2j and its y at 2j + 1.
        final int[] places = new int[count * 2];
        for (int j = 0; j < count; ++j) {
            // Facing 1 places spawns right of pos, otherwise left. Offset is half width plus 10
            // plus 20 per full five spawns before this one, so spawn 7 gets half width plus 30.
            if (pos.facing.getDirection() == 1) {
                // pos must have a sprite, since its direction is read on every pass. Integer
                // division makes j / 5 step once per five spawns, so spawns 0 to 4 share one
                // column and 5 to 9 the next.
                places[j * 2] = pos.getX() + pos.getWidth() / 2 + 10 + j / 5 * 20;
            } else {
                places[j * 2] = pos.getX() - pos.getWidth() / 2 - 10 - j / 5 * 20;
            }
            // The lane cycles through laneOrder every five spawns. Base row is 400 in the large
            // layout and 254 otherwise, plus 6 per lane step.
            if (GameState.largeLayout) {
                // laneOrder needs five entries, and each of its values also indexes MyGame.lanes
                // below.
                places[j * 2 + 1] = 400 + MyGame.laneOrder[j % 5] * 6;
            } else {
                places[j * 2 + 1] = MyGame.GROUND_Y + MyGame.laneOrder[j % 5] * 6;
            }
            // If hitTest reports 1 at the chosen spot, the spawn falls back to pos's own x.
            if (Game.stage.hitTest(pos, places[j * 2], places[j * 2 + 1]) == 1) {
                places[j * 2] = pos.getX();
            }
        }
        // t walks the triples, and end is the running total of their counts. The while, not an if,
        // steps past triples with count 0. For (7,-1,3,8,2,2), k 0..2 take t 0 (end 3) and k 3..4
        // take t 3 (end 5).
        for (int k = 0, t = -3, end = 0; k < count; ++k) {
            while (k >= end) {
                t += 3;
                end += list[t + 2];
            }
            final short species = list[t];
            final short owner = list[t + 1];
            final int x = places[k * 2];
            final int y = places[k * 2 + 1];
            // k % 5 matches the j % 5 used for y, so each spawn joins the lane whose row it stands
            // on.
            final byte lane = MyGame.laneOrder[k % 5];
            DataRecord dataRecord = new DataRecord();
            ByteUtil.setByte(dataRecord.byteAttrs, DataRecord.INIT_FLAG, (byte) 0);
            ByteUtil.setShort(dataRecord.shortAttrs, DataRecord.STAGE_ID, (short) Game.stage.stageId);
            ByteUtil.setByte(dataRecord.byteAttrs, DataRecord.UNIT_TYPE, (byte) 3);
            // ID is species*1000 plus the current unit count, e.g. species 7 with 12 units gives
            // 7012. These slots are set before DataLoader.load, whose returned record is used from
            // here on.
            ByteUtil.setInt(dataRecord.intAttrs, DataRecord.ID, species * 1000 + Game.stage.units.size());
            dataRecord = DataLoader.load(dataRecord, DataLoader.getTemplate(species));
            // init and initStats run on the loaded record, in the order DataRecord requires.
            dataRecord.init();
            dataRecord.initStats();
            if (owner != -1) {
                ByteUtil.setShort(dataRecord.shortAttrs, DataRecord.OWNER, (short) owner);
            } else {
                ByteUtil.setShort(dataRecord.shortAttrs, DataRecord.OWNER, (short) -1);
            }
            System.out.println("召唤 " + x + "   " + y);
            dataRecord.setX(x);
            dataRecord.setY(y);
            // The spawn point is kept in SPAWN_X and SPAWN_Y, which getBaseX reads.
            ByteUtil.setInt(dataRecord.intAttrs, DataRecord.SPAWN_X, x);
            ByteUtil.setInt(dataRecord.intAttrs, DataRecord.SPAWN_Y, y);
            // Each spawn joins its lane list and the stage unit list, with state 28 set in
            // between.
            MyGame.lanes[lane].addElement(dataRecord);
            dataRecord.setState(28, null);
            Game.stage.units.addElement(dataRecord);
        }
    }

    /**
     * ATTACK_RANGE 50 gives a window from 30 behind to 100 ahead, within 60 up or down.
     */
    @Override
    public final boolean canTarget(DataRecord u, DataRecord target) {
        // Passes -30, twice ATTACK_RANGE and 60, wider than the base rule's -11 and 11.
        return BattleUtil.inRange(u, target,
                -30, ByteUtil.getShort(u.shortAttrs, DataRecord.ATTACK_RANGE) * 2, 60);
    }

    @Override
    public final void endAttack(DataRecord u) {
        // Unlike the base rule, both flags are cleared whatever the target coordinates are.
        ByteUtil.setByte(u.byteAttrs, DataRecord.MOVE_FLAG, (byte) 0);
        // Resets MOVE_FLAG, which holds the mode given to setTarget, together with ACTION_FLAG.
        ByteUtil.setByte(u.byteAttrs, DataRecord.ACTION_FLAG, (byte) 0);
    }

    @Override
    public final boolean checkState(DataRecord u) {
        // Only the player auto-targets under these rules.
        if (u != Game.player) {
            return false;
        }
        // While facing 1 with WAIT_COUNT above 0, one unit of waiting is used up instead of
        // searching.
        if (Game.player.facing.getDirection() == 1
                && ByteUtil.getShort(u.shortAttrs, DataRecord.WAIT_COUNT) > 0) {
            // WAIT_COUNT 3 makes the next three calls return false without searching, as long as
            // facing stays 1.
            short count = ByteUtil.getShort(u.shortAttrs, DataRecord.WAIT_COUNT);
            ByteUtil.setShort(u.shortAttrs, DataRecord.WAIT_COUNT, (short) (count - 1));
            return false;
        }
        // Picks the nearest living unit of another TEAM inside the sight window by squared
        // distance. Starting at 2000000000 lets any nearer candidate win.
        int len = 2000000000;
        DataRecord s = null;//找aggro....
        for (int i = 0; i < Game.stage.units.size(); i++) {
            DataRecord enemy = (DataRecord) Game.stage.units.elementAt(i);
            if (!enemy.isDead() &&
                    ByteUtil.getByte(u.byteAttrs, DataRecord.TEAM) != ByteUtil.getByte(enemy.byteAttrs, DataRecord.TEAM)) {
                short range = ByteUtil.getShort(u.shortAttrs, DataRecord.SIGHT_RANGE);
                // Window runs from -range to twice range, so range 100 gives -100 to 200.
                if (BattleUtil.inRange(u, enemy,
                        -range, range << 1, range << 1)) {
                    // Squared distance needs no square root and keeps the same order; units 30 and
                    // 40 apart give 2500.
                    int temp = (u.getX() - enemy.getX()) * (u.getX() - enemy.getX()) +
                            (u.getY() - enemy.getY()) * (u.getY() - enemy.getY());
                    // Strict < keeps the earlier unit on a tie.
                    if (temp < len) {
                        len = temp;
                        s = enemy;
                    }
                }
            }
        }
        if (s != null) {
            // The nearest unit is targeted at its aim point with mode 1.
            u.setTarget(s, s.getAimPoint(), 1);
            return true;
        }
        return false;
    }
}
