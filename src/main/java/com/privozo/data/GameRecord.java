/*
 * Holds one quest definition as 18 short values, one int count, two short arrays, three strings
 * and six lists of script steps, all filled by loadFields from a tagged byte stream. The static
 * lookups read DataLoader.records either by position, which quest progress keeps in its INDEX
 * slot, or by scanning for a matching ID value. The byte constants name slots in these arrays and
 * are passed to getValue, getName and the ByteUtil accessors.
 */
package com.privozo.data;

import com.privozo.util.ByteUtil;

public final class GameRecord {
    // indices into values
    public static byte ID = 0;
    public static byte ITEM_ID = 1;
    public static byte VALUE_AT_2 = 2;
    public static byte PLOT_ID = 3;
    public static byte VALUE_AT_4 = 4;
    public static byte NPC_1 = 5;
    public static byte NPC_2 = 6;
    public static byte NPC_3 = 7;
    public static byte GIVER = 8;
    public static byte TARGET = 9;
    public static byte PREREQUISITE = 10;
    public static byte TYPE = 11;
    public static byte VALUE_AT_12 = 12;
    public static byte VALUE_AT_13 = 13;
    public static byte VALUE_AT_14 = 14;
    public static byte TRIGGER = 15;
    public static byte VALUE_AT_16 = 16;
    public static byte INDEX = 17;
    // index into counts
    public static byte COUNT_AT_0 = 0;
    // indices into arrays
    public static byte ARRAY_AT_0 = 0;
    public static byte ARRAY_AT_1 = 1;
    // indices into names
    public static byte NAME = 0;
    public static byte TEXT_AT_1 = 1;
    public static byte TEXT_AT_2 = 2;
    // indices into eventSteps
    public static byte EVENT_AT_0 = 0;
    public static byte EVENT_START = 1;
    public static byte EVENT_COMPLETE = 2;
    public static byte EVENT_NPC_1 = 3;
    public static byte EVENT_NPC_2 = 4;
    public static byte EVENT_NPC_3 = 5;
    public static byte SPARE_0 = 0;
    public static byte SPARE_1 = 0;
    public short values[] = new short[18];
    public int[] counts = new int[1];
    public short[][] arrays = new short[2][];
    public String[] names = new String[3];
    /**
     * Slot order follows the EVENT_ constants, and a slot stays null unless the stream carries
     * enough tag 4 entries to reach it.
     */
    public ScriptStep[][] eventSteps = new ScriptStep[6][];

    /**
     * The index is a position in DataLoader.records, not a record ID.
     */
    public static GameRecord getRecord(int index) {
        return (GameRecord) DataLoader.records.elementAt(index);
    }

    /**
     * A linear scan that returns the first record whose ID value matches, or null when none does.
     */
    public static GameRecord findByRecordId(int id) {
        GameRecord gameRecord;
        int i = 0;
        while (i < DataLoader.records.size()) {
            gameRecord = (GameRecord) DataLoader.records.elementAt(i);
            if (gameRecord.values[ID] == id) {
                return gameRecord;
            }
            i++;
        }
        return null;
    }

    // Each entry starts with a type tag selecting the target array.
    public final void loadFields(byte[] bytes, int startOffset, int length) {
        // Per-tag write cursors: each tag fills its target array from slot 0 upward in stream
        // order, so more entries than the array holds throw ArrayIndexOutOfBoundsException.
        int[] counts = new int[5];
        int bytePos = startOffset;
        while (bytePos < startOffset + length) {
            byte typeFlag = bytes[bytePos];
            bytePos++;
            int intValue;
            // Any tag other than 0 to 4 consumes only its own tag byte.
            switch (typeFlag) {
                // Tag 0 carries a 4-byte byte length followed by length/2 shorts; a length of 6
                // gives three shorts and consumes 11 bytes counting the tag.
                case 0:
                    intValue = ByteUtil.readInt(bytes, bytePos);
                    bytePos += 4;
                    this.arrays[counts[0]] = new short[(intValue / 2)];
                    for (int i = 0; i < intValue / 2; i++) {
                        this.arrays[counts[0]][i] = ByteUtil.readShort(bytes, bytePos);
                        bytePos += 2;
                    }
                    counts[0] = counts[0] + 1;
                    break;
                case 1:
                    this.values[counts[1]] = ByteUtil.readShort(bytes, bytePos);
                    bytePos += 2;
                    counts[1] = counts[1] + 1;
                    break;
                // Tag 2 reads a short from the start of a 4-byte field.
                case 2:
                    this.counts[counts[2]] = ByteUtil.readShort(bytes, bytePos);
                    bytePos += 4;
                    counts[2] = counts[2] + 1;
                    break;
                // Tag 3 carries a 4-byte length followed by that many bytes, decoded by
                // ByteUtil.readString.
                case 3:
                    intValue = ByteUtil.readInt(bytes, bytePos);
                    bytePos += 4;
                    this.names[counts[3]] = ByteUtil.readString(bytes, bytePos, intValue);
                    bytePos += intValue;
                    counts[3] = counts[3] + 1;
                    break;
                // Tag 4 carries a step count, then for each step a 2-byte length and that many
                // bytes; the first of those bytes is skipped and the rest go to ScriptStep.load. A
                // length of 5 passes 4 bytes and advances 7 in total.
                case 4:
                    intValue = ByteUtil.readInt(bytes, bytePos);
                    this.eventSteps[counts[4]] = new ScriptStep[intValue];
                    bytePos += 4;
                    for (int i = 0; i < intValue; i++) {
                        short stepLen = ByteUtil.readShort(bytes, bytePos);
                        bytePos += 2;
                        ScriptStep step = new ScriptStep();
                        byte[] stepBytes = new byte[(stepLen - 1)];
                        System.arraycopy(bytes, bytePos + 1, stepBytes, 0, stepBytes.length);
                        step.load(stepBytes);
                        this.eventSteps[counts[4]][i] = step;
                        bytePos += stepLen;
                    }
                    counts[4] = counts[4] + 1;
                    break;
            }
        }
    }

    public final short getValue(int index) {
        return this.values[index];
    }

    public final String getName(int index) {
        return this.names[index];
    }
}
