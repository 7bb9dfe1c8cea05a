/*
 * DataLoader fills frames from one "[sn]" section of tables.txt.
 */
package com.privozo.data;

/**
 * Rows of numbers that belong to one sprite set; row[0] is the sprite ID each row shows.
 */
public final class SpriteData {
    public short[][] frames;
}
