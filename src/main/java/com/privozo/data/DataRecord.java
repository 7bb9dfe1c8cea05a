/*
 * Holds a unit's numbers in three fixed-size slot arrays, reached through ByteUtil by the index
 * constants, plus references used at run time. DataLoader.load fills the slots from a species row.
 * init then builds the sprite from SPRITE and sets INIT_FLAG, and initStats copies MAX_HP into HP.
 * That order matters, since init needs SPRITE set and initStats needs MAX_HP set. The getters read
 * the slots on every call instead of caching them.
 */
package com.privozo.data;

import com.privozo.engine.Element;
import com.privozo.util.ByteUtil;
import java.util.Vector;

/**
 * A unit or NPC. Its values live in three slot arrays named by the constants below; the four
 * vectors are the task lists QuestProgress keeps for an NPC (or, on Game.control, for the player).
 */
public class DataRecord {
    // indices into byteAttrs
    public static byte INIT_FLAG = 0;
    public static byte UNIT_TYPE = 1;
    public static byte TEAM = 2;
    public static byte MOVE_FLAG = 3;
    public static byte ACTION_FLAG = 4;
    public static byte CRIT_RATE = 5;
    public static byte CRIT_STREAK = 6;
    public static byte UNLOCK = 7;
    // indices into shortAttrs
    public static byte LEVEL = 0;
    public static byte STAGE_ID = 1;
    public static byte OWNER = 2;
    public static byte ATTACK_RANGE = 3;
    public static byte WAIT_COUNT = 4;
    public static byte SIGHT_RANGE = 5;
    public static byte REVIVE = 6;
    public static byte SPECIES = 7;
    public static byte SPRITE = 8;
    // indices into intAttrs
    public static byte ID = 0;
    public static byte STATUS = 1;
    public static byte SPEED = 2;
    public static byte TARGET_X = 3;
    public static byte TARGET_Y = 4;
    public static byte ATTACK = 5;
    public static byte DEFENSE = 6;
    public static byte SPAWN_X = 7;
    public static byte SPAWN_Y = 8;
    public static byte X = 9;
    public static byte Y = 10;
    public static byte HP = 11;
    public static byte MAX_HP = 12;
    public static byte REWARD = 13;

    /**
     * Each length is the highest index of its group plus one: 8 bytes up to UNLOCK 7, 9 shorts up
     * to SPRITE 8, and 14 ints up to REWARD 13.
     */
    public byte[] byteAttrs = new byte[8];
    public short[] shortAttrs = new short[9];
    public int[] intAttrs = new int[14];
    public Vector available = new Vector();
    public Vector done = new Vector();
    public Vector ready = new Vector();
    public Vector unfinished = new Vector();
    public Vector elementQueue = new Vector();
    public Vector drops = new Vector();
    /** The task mark shown over an NPC: 44 ready, 43 available, 45 / -45 unfinished, 0 none. */
    public int stage = 0;
    /** The unit's sprite; its direction 1 faces right. */
    public Element facing = null;
    public DataRecord target = null;
    public int state = 0;
    public Object stateArg = null;

    public final byte getType() {
        return ByteUtil.getByte(byteAttrs, UNIT_TYPE);
    }

    public final byte getTeam() {
        return ByteUtil.getByte(byteAttrs, TEAM);
    }

    public final int getKey() {
        return ByteUtil.getInt(intAttrs, ID);
    }

    public final int getX() {
        return ByteUtil.getInt(intAttrs, X);
    }

    public final int getY() {
        return ByteUtil.getInt(intAttrs, Y);
    }

    public final void setX(int x) {
        ByteUtil.setInt(intAttrs, X, x);
    }

    public final void setY(int y) {
        ByteUtil.setInt(intAttrs, Y, y);
    }

    /** The spot the unit was placed on; the player reaches from there. */
    public final int getBaseX() {
        return ByteUtil.getInt(intAttrs, SPAWN_X);
    }

    public final int getReach() {
        // Reach is the ATTACK_RANGE short slot widened to int.
        return ByteUtil.getShort(shortAttrs, ATTACK_RANGE);
    }

    public final int getWidth() {
        // Returns 0 until init has built the sprite.
        return facing == null ? 0 : facing.getWidth();
    }

    public final boolean isDead() {
        // A fresh record has HP 0, so it counts as dead until initStats runs.
        return ByteUtil.getInt(intAttrs, HP) <= 0;
    }

    public final int[] getAimPoint() {
        // A new array is made on each call, so callers may keep or change it.
        return new int[]{getX(), getY()};
    }

    /** Heads for point; mode goes into MOVE_FLAG. */
    public final void setTarget(DataRecord target, int[] point, int mode) {
        this.target = target;
        // point needs two entries, x then y.
        ByteUtil.setInt(intAttrs, TARGET_X, point[0]);
        ByteUtil.setInt(intAttrs, TARGET_Y, point[1]);
        ByteUtil.setByte(byteAttrs, MOVE_FLAG, (byte) mode);
    }

    public final void setState(int state, Object arg) {
        this.state = state;
        this.stateArg = arg;
    }

    /** Builds the sprite from the SPRITE slot. */
    public final void init() {
        // The SPRITE slot must be set first, as DataLoader.load does. The sprite keeps this record
        // as its owner.
        facing = Element.create(ByteUtil.getShort(shortAttrs, SPRITE));
        facing.attach(this, (short) 0);
        // team 0 (the player's side) faces right, towards the enemy
        ByteUtil.setByte(facing.data, 7, (byte) (getTeam() == 0 ? 1 : 0));
        ByteUtil.setByte(byteAttrs, INIT_FLAG, (byte) 1);
    }

    /** Full health, no crit streak, no waiting. */
    public final void initStats() {
        // This must follow DataLoader.load; otherwise MAX_HP is 0 and the unit starts dead.
        ByteUtil.setInt(intAttrs, HP, ByteUtil.getInt(intAttrs, MAX_HP));
        ByteUtil.setByte(byteAttrs, CRIT_STREAK, (byte) 0);
        ByteUtil.setShort(shortAttrs, WAIT_COUNT, (short) 0);
    }
}
