/*
 * Tests LaneBattle's rules for range, score, spawning, targeting and arrival, using real records
 * built from DataLoader templates, and tests BattleUnit's movement. Each test starts from a fresh
 * 800-wide stage with empty lanes and the player as a species-1 unit at x 100, y 266. Every unit
 * made by unit() is added to the stage, so the rules see all of them when they search.
 */
package com.privozo;

import static org.junit.jupiter.api.Assertions.*;

import com.privozo.data.BattleUnit;
import com.privozo.data.DataLoader;
import com.privozo.data.DataRecord;
import com.privozo.engine.LaneBattle;
import com.privozo.game.Game;
import com.privozo.game.MyGame;
import com.privozo.util.ByteUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The LaneBattle rules on units made by DataLoader, and the battle effect units. */
class BattleTest extends GameTestBase {
    private LaneBattle rules = new LaneBattle();

    /**
     * Loads the species template and runs init and then initStats before placing the unit. SPAWN_X
     * records the starting x as well.
     */
    private DataRecord unit(int species, int x) {
        DataRecord u = DataLoader.load(new DataRecord(), DataLoader.getTemplate(species));
        u.init();
        u.initStats();
        u.setX(x);
        u.setY(266);
        ByteUtil.setInt(u.intAttrs, DataRecord.SPAWN_X, x);
        Game.stage.units.addElement(u);
        return u;
    }

    @BeforeEach
    void field() {
        Game.stage = new Game.Stage(0, 800);
        for (int i = 0; i < MyGame.lanes.length; i++) {
            MyGame.lanes[i].removeAllElements();
        }
        Game.player = unit(1, 100);
    }

    @Test
    void rangeAnswersTheKeyTowardsThePoint() {
        DataRecord enemy = unit(2, 300);
        // For an enemy at x 300, a point to its right gives 15, a point to its left gives 12, and
        // one with y 999 gives -111.
        assertEquals(15, rules.computeRange(enemy, 400, 0));
        assertEquals(12, rules.computeRange(enemy, 200, 0));
        assertEquals(-111, rules.computeRange(enemy, 320, 999));
        // Moved to 500, the player gets -111 for a point on its own row at x 130, and 17 when that
        // point's y is 400.
        Game.player.setX(500);
        assertEquals(-111, rules.computeRange(Game.player, 130, 266));
        assertEquals(17, rules.computeRange(Game.player, 130, 400));
    }

    @Test
    void scoreScalesTheAttackAndCritsRaiseByTheStreak() {
        DataRecord u = Game.player;
        ByteUtil.setInt(u.intAttrs, DataRecord.ATTACK, 200);
        ByteUtil.setByte(u.byteAttrs, DataRecord.CRIT_RATE, (byte) -1);
        // Attack 200 at rate 75 gives 200 * 75 / 100 = 150. Neither call crits, and each one
        // raises CRIT_STREAK, so two calls leave it at 2.
        assertEquals(150, rules.computeScore(u, u, 75));
        assertEquals(150, rules.computeScore(u, u, 75));
        assertEquals(2, ByteUtil.getByte(u.byteAttrs, DataRecord.CRIT_STREAK));
        ByteUtil.setByte(u.byteAttrs, DataRecord.CRIT_STREAK, (byte) 101);
        // With the streak at 101 the call crits: the result carries 100000000 on top of 270, and
        // the streak resets to 0.
        assertEquals(270 + 100000000, rules.computeScore(u, u, 75));
        assertEquals(0, ByteUtil.getByte(u.byteAttrs, DataRecord.CRIT_STREAK));
        ByteUtil.setInt(u.intAttrs, DataRecord.ATTACK, -5);
        // A negative attack does no damage. Only the remainder below 100000000 is checked, so any
        // crit offset is ignored.
        assertEquals(0, rules.computeScore(u, u, 100) % 100000000);
    }

    @Test
    void spawnsTakeTheirTriplesSpeciesAndStandInLanes() {
        // After the leading value, each triple reads species, owner, count: (2, -1, 3) and (4, 7,
        // 3) add three units each, six in all besides the player.
        rules.spawnUnits(Game.player, new short[]{9, 2, -1, 3, 4, 7, 3}, 1);
        assertEquals(7, Game.stage.units.size());
        int[] species = {2, 2, 2, 4, 4, 4};
        for (int k = 0; k < 6; k++) {
            DataRecord u = (DataRecord) Game.stage.units.elementAt(k + 1);
            assertEquals(species[k], ByteUtil.getShort(u.shortAttrs, DataRecord.SPECIES));
            assertEquals(k < 3 ? -1 : 7, ByteUtil.getShort(u.shortAttrs, DataRecord.OWNER));
            assertEquals(species[k] * 1000 + k + 1, u.getKey());
            // Units stand 25 ahead of the spawner, and every fifth one stands 20 further on: k = 5
            // gives 100 + 25 + 20 = 145.
            assertEquals(100 + 15 + 10 + k / 5 * 20, u.getX());
            // Lanes cycle through laneOrder by k % 5, each lane 6 pixels below the last, starting
            // from 254.
            assertEquals(254 + MyGame.laneOrder[k % 5] * 6, u.getY());
            assertTrue(MyGame.lanes[MyGame.laneOrder[k % 5]].contains(u));
            assertEquals(28, u.state);
        }
        Game.player.setX(790);
        // At x 790 the new unit stays at the spawner's x instead of 815, which lies past the
        // 800-wide stage. With a last argument of 3, the same triple adds no unit.
        rules.spawnUnits(Game.player, new short[]{2, -1, 1}, 0);
        assertEquals(790, ((DataRecord) Game.stage.units.lastElement()).getX());
        rules.spawnUnits(Game.player, new short[]{2, -1, 1}, 3);
        assertEquals(8, Game.stage.units.size());
    }

    @Test
    void onlyThePlayerTargetsTheNearestEnemyInSight() {
        DataRecord far = unit(2, 250);
        DataRecord near = unit(2, 180);
        unit(3, 150);
        ByteUtil.setInt(unit(2, 120).intAttrs, DataRecord.HP, 0);
        unit(2, 700);
        // Only the player picks targets. It passes over the species-3 unit at 150 and the dead
        // unit at 120, takes the enemy at 180 ahead of the one at 250, and ignores the one at 700.
        assertFalse(rules.checkState(near));
        assertTrue(rules.checkState(Game.player));
        assertSame(near, Game.player.target);
        assertEquals(180, ByteUtil.getInt(Game.player.intAttrs, DataRecord.TARGET_X));
        ByteUtil.setShort(Game.player.shortAttrs, DataRecord.WAIT_COUNT, (short) 2);
        Game.player.target = far;
        // While WAIT_COUNT is above zero, a call that already has a target returns false and
        // counts it down by one.
        assertFalse(rules.checkState(Game.player));
        assertEquals(1, ByteUtil.getShort(Game.player.shortAttrs, DataRecord.WAIT_COUNT));
    }

    @Test
    void targetingAndArrivalDecideFromPositions() {
        DataRecord enemy = unit(2, 170);
        // From x 100, enemies at 170 and 75 can be targeted, but not one at 190, nor one 61 off
        // the row.
        assertTrue(rules.canTarget(Game.player, enemy));
        enemy.setX(190);
        assertFalse(rules.canTarget(Game.player, enemy));
        enemy.setX(75);
        assertTrue(rules.canTarget(Game.player, enemy));
        enemy.setY(266 + 61);
        assertFalse(rules.canTarget(Game.player, enemy));
        MyGame.moveMode = 15;
        Game.player.setTarget(enemy, new int[]{160, 266}, 1);
        // The target point 160 is copied to TARGET_X. Once the player stands at 157 it counts as
        // arrived, and TARGET_X and moveMode are both cleared to 0.
        rules.prepareAttack(Game.player);
        assertEquals(160, ByteUtil.getInt(Game.player.intAttrs, DataRecord.TARGET_X));
        Game.player.setX(157);
        rules.prepareAttack(Game.player);
        assertEquals(0, ByteUtil.getInt(Game.player.intAttrs, DataRecord.TARGET_X));
        assertEquals(0, MyGame.moveMode);
    }

    @Test
    void effectUnitsMoveByTheirStepUntilTheirFramesRunOut() {
        BattleUnit left = new BattleUnit();
        // Direction 1 starts 10 left of x 100 and moves 2 left per advance. shorts[2] counts the
        // remaining frames, so after eleven advances only eight steps have been taken: 100 - 10 -
        // 16 = 74, and the count is 0.
        left.spawn(100, 50, (byte) 1, (short) 0);
        assertEquals(90, left.shorts[0]);
        left.advance();
        assertEquals(88, left.shorts[0]);
        for (int i = 0; i < 10; i++) {
            left.advance();
        }
        assertEquals(100 - 10 - 2 * 8, left.shorts[0]);
        assertEquals(0, left.shorts[2]);
        BattleUnit right = new BattleUnit();
        // Direction 0 with a last argument of 1 moves right, reaching 113 after one advance, and
        // records 108 as the last effect. Direction 2 leaves x at 0.
        right.spawn(100, 50, (byte) 0, (short) 1);
        right.advance();
        assertEquals(113, right.shorts[0]);
        assertEquals(108, game.current.lastEffect);
        BattleUnit other = new BattleUnit();
        other.spawn(100, 50, (byte) 2, (short) 0);
        assertEquals(0, other.shorts[0]);
    }
}
