/*
 * Runs a short-lived sprite spawned from one row of DataLoader sprite data entry 23; it slides
 * horizontally and stops drawing once its step counter reaches zero. spawn creates the Element and
 * fills the slot arrays. advance moves it one step and decrements the counter. draw renders it
 * relative to the camera only while the counter is positive. The slot arrays are shared with a
 * LevelInfo buffer, so after the buffer's arrays are replaced, syncFromBuffer and then
 * restoreSprite rebuild the live sprite from the stored sprite ID.
 */
package com.privozo.data;

import com.privozo.engine.Element;
import com.privozo.engine.Scene;
import com.privozo.game.Game2;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;
import java.util.Vector;

public final class BattleUnit {
    public static byte SLOT_BYTES = 2;
    public static byte SLOT_SHORTS = 8;
    public static byte SLOT_INTS = 2;

    public Element sprite = null;
    public byte[] flags = new byte[SLOT_BYTES];
    /**
     * Slots: flags[0] is the kind; shorts 0 and 1 hold the position, 2 the remaining steps, 3 is
     * set to -1, 4 the frame row, 5 the sprite ID and 6 a copy of column 12.
     */
    public short[] shorts = new short[SLOT_SHORTS];
    public int[] ints = new int[SLOT_INTS];
    public Vector children = new Vector();
    public LevelInfo buffer;

    /**
     * The arrays are handed to the buffer by reference, so writes through either side are visible
     * to the other.
     */
    public BattleUnit() {
        buffer = new LevelInfo();
        buffer.bytes = flags;
        buffer.ints = ints;
        buffer.shorts = shorts;
    }

    public final void syncFromBuffer() {
        flags = buffer.bytes;
        ints = buffer.ints;
        shorts = buffer.shorts;
    }

    public final void spawn(int x, int y, byte kind, short spriteIndex) {
        short[] spriteData = DataLoader.getSpriteData(23).frames[spriteIndex];
        short spriteId = spriteData[0];
        sprite = Element.create(spriteId);
        sprite.attach(this, (short) -1);
        ByteUtil.setByte(flags, 0, kind);
        ByteUtil.setByte(sprite.data, 7, kind);
        ByteUtil.setShort(shorts, 4, spriteIndex);
        ByteUtil.setShort(shorts, 5, spriteId);
        ByteUtil.setShort(shorts, 6, spriteData[12]);
        ByteUtil.setShort(shorts, 3, (short) -1);
        // Kind 1 offsets the start by columns 2 and 3, kind 0 by columns 4 and 5, and any other
        // kind stores no position; kind 1 with x 100 and column 2 = 10 gives x 110.
        if (kind == 1) {
            ByteUtil.setShort(shorts, 0, (short) (spriteData[2] + x));
            ByteUtil.setShort(shorts, 1, (short) (spriteData[3] + y));
        } else if (kind == 0) {
            ByteUtil.setShort(shorts, 0, (short) (spriteData[4] + x));
            ByteUtil.setShort(shorts, 1, (short) (spriteData[5] + y));
        }
        // Column 7 is the step count, so a row with 0 there is never drawn or moved.
        ByteUtil.setShort(shorts, 2, spriteData[7]);
        if (spriteData.length > 15 && spriteData[15] > 0) {
            Game2.getInstance().current.playEffect(spriteData[15]);
        }
    }

    public final void draw(Graphics graphics) {
        int remaining = ByteUtil.getShort(shorts, 2);
        if (remaining > 0) {
            int grouped = 0;
            // grouped is 1 only for sprite types 0 or 1 whose looked-up entry starts with a
            // different type.
            if (sprite.getType() == 1 || sprite.getType() == 0) {
                short[] animData = DataLoader.getEntry(ByteUtil.getShort(shorts, 5), 1);
                if (animData != null && sprite.getType() != animData[0]) {
                    grouped = 1;
                }
            }
            sprite.draw(graphics, ByteUtil.getShort(shorts, 0) - Scene.getCameraX(), ByteUtil.getShort(shorts, 1) - Scene.getCameraY(), (byte) grouped);
        }
    }

    public final void restoreSprite() {
        short spriteId = ByteUtil.getShort(shorts, 5);
        if (spriteId > 0) {
            sprite = Element.create(spriteId);
            sprite.attach(this, (short) -1);
        }
    }

    public final int getSpriteWidth() {
        return sprite.getWidth();
    }

    public final int getSpriteHeight() {
        return sprite.getHeight();
    }

    public final void advance() {
        short remaining = ByteUtil.getShort(shorts, 2);
        if (remaining > 0) {
            short[] spriteData = DataLoader.getSpriteData(23).frames[ByteUtil.getShort(shorts, 4)];
            short x = ByteUtil.getShort(shorts, 0);
            switch (ByteUtil.getByte(flags, 0)) {
                // Kind 0 moves right by column 6 per step and kind 1 moves left; for kind 1, x 110
                // with column 6 = 3 becomes 107.
                case 0:
                    x = (short) (x + spriteData[6]);
                    break;
                case 1:
                    x = (short) (x - spriteData[6]);
                    break;
            }
            ByteUtil.setShort(shorts, 0, x);
            ByteUtil.setShort(shorts, 2, (short) (remaining - 1));
            sprite.update();
        }
    }
}
