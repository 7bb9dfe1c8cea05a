/*
 * Static helpers that read unit slots through ByteUtil and the shared Game.stage.units list. The
 * range checks turn positions into the key a unit moves by, and the scoring and window tests
 * decide hits. spawnUnits builds units from species rows with DataLoader, then adds them to the
 * stage.
 */
package com.privozo.engine;

import com.privozo.data.DataLoader;
import com.privozo.data.DataRecord;
import com.privozo.game.Game;
import com.privozo.util.ByteUtil;

/**
 * The default battle rules and the checks they share. A range answer is the key a unit would
 * press to close in: 12 left, 15 right, 13 up, 17 down, or -111 when it is within reach.
 */
public final class BattleUtil {

    public static int computeRange(DataRecord u, int s, int t) {
        return computeRangeFrom(u, u.getX(), u.getY(), s, t);
    }

    /** The way from x, y to the point s, t, for a unit of u's reach. */
    public static int computeRangeFrom(DataRecord u, int x, int y, int s, int t) {
        // Horizontal is tested before vertical, so a point that is both right of and below reach
        // answers 15. For example, reach 20 at x 100 with s 130 gives 15, since 120 < 130.
        int len = u.getReach();
        if (x + len < s) {
            return 15;
        } else if (x - len > s) {
            return 12;
        } else if (y - len > t) {
            return 13;
        } else if (y + len < t) {
            return 17;
        }
        return -111;
    }

    /** Attack scaled by v percent, less the target's defense, never below 0. */
    public static int computeScore(DataRecord u, DataRecord u2, int v) {
        // Attack 50 at v 150 against defense 30 gives 75 - 30 = 45. The division truncates before
        // defense is taken off.
        int score = ByteUtil.getInt(u.intAttrs, DataRecord.ATTACK) * v / 100 - ByteUtil.getInt(u2.intAttrs, DataRecord.DEFENSE);
        return score < 0 ? 0 : score;
    }

    /**
     * units holds triples from index from: species, owner, count. Each unit stands at pos and
     * joins the stage.
     */
    public static void spawnUnits(DataRecord pos, short[] units, int from) {
        // The i + 2 bound skips a trailing incomplete triple.
        for (int i = from; i + 2 < units.length; i += 3) {
            for (int k = 0; k < units[i + 2]; k++) {
                DataRecord unit = new DataRecord();
                ByteUtil.setByte(unit.byteAttrs, DataRecord.UNIT_TYPE, (byte) 3);
                // The ID counts the units already staged, so units of one triple differ: species 7
                // with 4 staged units gets 7004, then 7005.
                ByteUtil.setInt(unit.intAttrs, DataRecord.ID, units[i] * 1000 + Game.stage.units.size());
                unit = DataLoader.load(unit, DataLoader.getTemplate(units[i]));
                unit.init();
                unit.initStats();
                ByteUtil.setShort(unit.shortAttrs, DataRecord.OWNER, units[i + 1]);
                unit.setX(pos.getX());
                unit.setY(pos.getY());
                Game.stage.units.addElement(unit);
            }
        }
    }

    /** The nearest living unit of the stage not of u's team, at most range away along x; or null. */
    public static DataRecord nearestFoe(DataRecord u, int range) {
        DataRecord nearest = null;
        int best = 0;
        for (int i = 0; i < Game.stage.units.size(); i++) {
            DataRecord other = (DataRecord) Game.stage.units.elementAt(i);
            int dx = Math.abs(other.getX() - u.getX());
            // Only x distance counts, and a tie keeps the unit found first because the test is
            // strict.
            if (!other.isDead() && other.getTeam() != u.getTeam() && dx <= range && (nearest == null || dx < best)) {
                best = dx;
                nearest = other;
            }
        }
        return nearest;
    }

    /** Targets the nearest living unit of another team within sight. */
    public static boolean checkState(DataRecord u) {
        DataRecord nearest = nearestFoe(u, ByteUtil.getShort(u.shortAttrs, DataRecord.SIGHT_RANGE));
        if (nearest != null) {
            u.setTarget(nearest, nearest.getAimPoint(), 1);
        }
        return nearest != null;
    }

    /**
     * Whether target lies in u's window: from back to front pixels along the way u faces (back
     * negative is behind it), and at most up pixels above or below.
     */
    public static boolean inRange(DataRecord u, DataRecord target, int back, int front, int up) {
        int dx = target.getX() - u.getX();
        // A unit with no sprite is measured as if it faced right.
        if (u.facing != null && u.facing.getDirection() != 1) {
            dx = -dx;
        }
        return dx >= back && dx <= front && Math.abs(target.getY() - u.getY()) <= up;
    }

    /** Within one step (SPEED, at least 1) of x, y. */
    public static boolean hasArrived(DataRecord u, int x, int y) {
        // A speed of 0 or less still counts as one pixel, so a unit at rest arrives within 1.
        int step = Math.max(1, ByteUtil.getInt(u.intAttrs, DataRecord.SPEED));
        return Math.abs(u.getX() - x) <= step && Math.abs(u.getY() - y) <= step;
    }
}
