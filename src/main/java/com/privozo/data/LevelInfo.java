/*
 * A plain holder: only the arrays a given use needs are set, and values shares a row of table 121.
 */
package com.privozo.data;

/**
 * A row of slots: the save buffer of BattleUnit and QuestProgress (bytes, shorts, ints), or one
 * skill level of DataLoader.findInfo (values: 0 level, 1 cost, 2 skill ID, 3 power, 4 required
 * player level).
 */
public final class LevelInfo {
    public byte[] bytes;
    public short[] shorts;
    public int[] ints;
    public short[] values;
}
