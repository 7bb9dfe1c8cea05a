/*
 * Parses every data resource once, when the class is first used, into static tables that the rest
 * of the game reads through the getters. loadAll reads the files in a fixed order and fills
 * hashtables keyed by Integer IDs. An IOException, including the one open throws for a missing
 * resource, becomes an IllegalStateException, so the class fails to initialize instead of running
 * with partial data. loadTable, loadSpriteData and load hand out fresh arrays for callers that
 * change them, while getTable, getTemplate and getEntry return the shared arrays themselves.
 * preload must run for a skill before findInfo can find its levels.
 */
package com.privozo.data;

import com.privozo.util.ByteUtil;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The game's data, loaded once from the resources under /data:
 * strings.txt (ID=text), tables.txt ("[n] text" then a row of numbers a line; "[sn]" starts
 * sprite data n), sprites.txt (ID type width height, further entries after ';'), configs.txt (a
 * line per mode: trial ms, uiStyle, ranking, prompt variant, then texts 0..4 after '|') and
 * quests.bin (a count, then each record's length and bytes, big-endian, as GameRecord.loadFields
 * reads them). "\n" in a text is a line break.
 */
public final class DataLoader {
    public static short TABLE_SKILLS = 120;
    public static short TABLE_LEVELS = 121;
    public static short TABLE_SPECIES = 130;

    public static Vector records = new Vector();
    public static Vector quests = new Vector();
    public static Config[] configs = null;
    /**
     * Keyed by Integer ID, like tables and sprites. A repeated ID in a file keeps the last line's
     * value, because Hashtable.put replaces the earlier one.
     */
    private static Hashtable strings = new Hashtable();
    private static Hashtable tables = new Hashtable();
    private static Hashtable sprites = new Hashtable();
    private static Hashtable spriteData = new Hashtable();
    private static Hashtable levels = new Hashtable();

    /** What one sales channel (GameState.mode) shows and allows. */
    public static final class Config {
        public String[] texts = new String[5];
        public int trialTime;
        public byte uiStyle;
        public boolean useRanking, promptVariant;
    }

    /** A table: its rows, and for a dialog type its own text. */
    public static final class Table {
        public String text;
        public short[][] rows;
    }

    static {
        // Only IOException is wrapped. A malformed line throws its own runtime exception, which
        // surfaces as ExceptionInInitializerError on first use of the class.
        try {
            loadAll();
        } catch (IOException e) {
            throw new IllegalStateException("数据加载失败", e);
        }
    }

    private static void loadAll() throws IOException {
        // A line without '=' makes indexOf return -1, and substring then throws. The key is
        // trimmed, but the text keeps any spaces after '='.
        Vector lines = readLines("strings.txt");
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            int eq = line.indexOf('=');
            strings.put(Integer.valueOf(line.substring(0, eq).trim()), unescape(line.substring(eq + 1)));
        }
        lines = readLines("tables.txt");
        Table table = null;
        SpriteData data = null;
        Vector rows = new Vector();
        // The loop runs one pass past the end with the sentinel "[]" so the last section's rows
        // are flushed. A literal "[]" line in the file also ends parsing there.
        for (int i = 0; i <= lines.size(); i++) {
            String line = i < lines.size() ? (String) lines.elementAt(i) : "[]";
            if (line.startsWith("[")) {
                // This flushes the section just read. Its rows become the table's array, and a
                // sprite section's frames share that same array.
                if (table != null) {
                    table.rows = new short[rows.size()][];
                    rows.copyInto(table.rows);
                    if (data != null) {
                        data.frames = table.rows;
                    }
                }
                if (line.equals("[]")) {
                    break;
                }
                int end = line.indexOf(']');
                String name = line.substring(1, end);
                table = new Table();
                table.text = unescape(line.substring(end + 1).trim());
                rows = new Vector();
                data = null;
                // For example, "[s12]" stores SpriteData under key 12, while "[121] x" stores
                // table 121 with text "x".
                if (name.startsWith("s")) {
                    data = new SpriteData();
                    spriteData.put(Integer.valueOf(name.substring(1)), data);
                } else {
                    tables.put(Integer.valueOf(name), table);
                }
            } else {
                rows.addElement(parseRow(line));
            }
        }
        lines = readLines("sprites.txt");
        for (int i = 0; i < lines.size(); i++) {
            // Each line is one sprite, and the first number of entry 0 becomes its key. For
            // example, "5 1 32 48;2" is sprite 5 with width 32, height 48 and one more entry, [2].
            String[] entries = ((String) lines.elementAt(i)).split(";");
            short[][] sprite = new short[entries.length][];
            for (int j = 0; j < entries.length; j++) {
                sprite[j] = parseRow(entries[j]);
            }
            sprites.put(Integer.valueOf(sprite[0][0]), sprite);
        }
        lines = readLines("configs.txt");
        configs = new Config[lines.size()];
        for (int i = 0; i < configs.length; i++) {
            // A line needs at least four numbers before the first '|' and five texts after it. An
            // empty last text is dropped by split, and parts[5] then throws. Trial time is given
            // in seconds, so 30 becomes 30000.
            String[] parts = ((String) lines.elementAt(i)).split("\\|");
            short[] numbers = parseRow(parts[0]);
            Config config = new Config();
            config.trialTime = numbers[0] * 1000;
            config.uiStyle = (byte) numbers[1];
            config.useRanking = numbers[2] == 1;
            config.promptVariant = numbers[3] == 1;
            for (int j = 0; j < config.texts.length; j++) {
                config.texts[j] = unescape(parts[j + 1]);
            }
            configs[i] = config;
        }
        byte[] bytes = readBytes("quests.bin");
        // pos walks the length-prefixed records. With count 2 and a first length of 10, record one
        // spans bytes 8..17 and the next length is read at 18.
        int count = ByteUtil.readInt(bytes, 0);
        int pos = 4;
        for (int i = 0; i < count; i++) {
            int length = ByteUtil.readInt(bytes, pos);
            GameRecord record = new GameRecord();
            record.loadFields(bytes, pos + 4, length);
            records.addElement(record);
            pos += 4 + length;
        }
    }

    private static InputStream open(String name) throws IOException {
        InputStream in = DataLoader.class.getResourceAsStream("/data/" + name);
        if (in == null) {
            throw new IOException("缺少数据 " + name);
        }
        return in;
    }

    /** The file's lines, less blank ones and those starting with '#'. */
    private static Vector readLines(String name) throws IOException {
        Vector lines = new Vector();
        BufferedReader reader = new BufferedReader(new InputStreamReader(open(name), "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.trim().length() > 0 && !line.startsWith("#")) {
                lines.addElement(line);
            }
        }
        reader.close();
        return lines;
    }

    private static byte[] readBytes(String name) throws IOException {
        InputStream in = open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static short[] parseRow(String line) {
        // Cells are split on runs of whitespace after trimming. A cell that is not a number, or
        // lies outside -32768..32767, throws NumberFormatException.
        String[] cells = line.trim().split("\\s+");
        short[] row = new short[cells.length];
        for (int i = 0; i < cells.length; i++) {
            row[i] = Short.parseShort(cells[i]);
        }
        return row;
    }

    private static String unescape(String text) {
        return text.replace("\\n", "\n");
    }

    public static String getString(int id) {
        return (String) strings.get(Integer.valueOf(id));
    }

    public static Table getTable(int id) {
        return (Table) tables.get(Integer.valueOf(id));
    }

    /** A copy of table id's rows, for a dialog that changes them. */
    public static short[][] loadTable(int id) {
        // An unknown id gives null from getTable and a NullPointerException here. Each row is
        // cloned, so a caller may change cells without touching the shared table.
        short[][] rows = getTable(id).rows;
        short[][] copy = new short[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            copy[i] = rows[i].clone();
        }
        return copy;
    }

    /** [0] ID, [1] type, [2] width, [3] height; null for a sprite the data does not know. */
    public static short[] spriteInfo(int id) {
        return getEntry(id, 0);
    }

    /** Entry n of sprite id (0 is its info, 1 its animation: [0] the type its frames are drawn as). */
    public static short[] getEntry(int id, int n) {
        short[][] sprite = (short[][]) sprites.get(Integer.valueOf(id));
        // n counts entries after ';'. A sprite line written without ';' has only entry 0, so
        // getEntry(id, 1) returns null for it.
        if (sprite == null || n >= sprite.length) {
            return null;
        }
        return sprite[n];
    }

    public static SpriteData getSpriteData(int id) {
        return (SpriteData) spriteData.get(Integer.valueOf(id));
    }

    /** Sprite data id with rows of its own. */
    public static SpriteData loadSpriteData(int id) {
        SpriteData data = new SpriteData();
        short[][] frames = getSpriteData(id).frames;
        data.frames = new short[frames.length][];
        for (int i = 0; i < frames.length; i++) {
            data.frames[i] = frames[i].clone();
        }
        return data;
    }

    /** Reads the levels of skill skillId from table 121 for findInfo. */
    public static void preload(int skillId) {
        // The scan runs once per skill. The stored Vector, even when empty, stops later calls from
        // rescanning table 121.
        if (levels.get(Integer.valueOf(skillId)) == null) {
            Vector infos = new Vector();
            short[][] rows = getTable(TABLE_LEVELS).rows;
            for (int i = 0; i < rows.length; i++) {
                if (rows[i][2] == skillId) {
                    LevelInfo info = new LevelInfo();
                    // The LevelInfo shares the table's row array, so changing values changes table
                    // 121 for every later reader.
                    info.values = rows[i];
                    infos.addElement(info);
                }
            }
            levels.put(Integer.valueOf(skillId), infos);
        }
    }

    /** Level level of a preloaded skill, or null when it has no such level. */
    public static LevelInfo findInfo(int level, int skillId) {
        Vector infos = (Vector) levels.get(Integer.valueOf(skillId));
        // The first matching level wins. A skill that was never preloaded has no Vector and gives
        // null, just like a missing level.
        for (int i = 0; infos != null && i < infos.size(); i++) {
            LevelInfo info = (LevelInfo) infos.elementAt(i);
            if (info.values[0] == level) {
                return info;
            }
        }
        return null;
    }

    /**
     * The species row of table 130: 0 species, 1 sprite, 2 max HP, 3 attack, 4 defense, 5 speed,
     * 6 attack range, 7 sight range, 8 crit rate, 9 team, 10 reward.
     */
    public static short[] getTemplate(int species) {
        short[][] rows = getTable(TABLE_SPECIES).rows;
        for (int i = 0; i < rows.length; i++) {
            if (rows[i][0] == species) {
                return rows[i];
            }
        }
        return null;
    }

    /** A new unit holding record's slots with its species' values on top. */
    public static DataRecord load(DataRecord record, short[] template) {
        DataRecord unit = new DataRecord();
        // Only the three slot arrays carry over, at lengths that are equal for every DataRecord.
        // The task vectors, sprite and target start fresh, so init must run afterwards to build
        // the sprite.
        System.arraycopy(record.byteAttrs, 0, unit.byteAttrs, 0, unit.byteAttrs.length);
        System.arraycopy(record.shortAttrs, 0, unit.shortAttrs, 0, unit.shortAttrs.length);
        System.arraycopy(record.intAttrs, 0, unit.intAttrs, 0, unit.intAttrs.length);
        ByteUtil.setShort(unit.shortAttrs, DataRecord.SPECIES, template[0]);
        ByteUtil.setShort(unit.shortAttrs, DataRecord.SPRITE, template[1]);
        ByteUtil.setInt(unit.intAttrs, DataRecord.MAX_HP, template[2]);
        ByteUtil.setInt(unit.intAttrs, DataRecord.ATTACK, template[3]);
        ByteUtil.setInt(unit.intAttrs, DataRecord.DEFENSE, template[4]);
        ByteUtil.setInt(unit.intAttrs, DataRecord.SPEED, template[5]);
        ByteUtil.setShort(unit.shortAttrs, DataRecord.ATTACK_RANGE, template[6]);
        ByteUtil.setShort(unit.shortAttrs, DataRecord.SIGHT_RANGE, template[7]);
        // Crit rate and team are cut to a byte, so a table value of 200 is stored as -56. The int
        // slots take the shorts widened, keeping their sign.
        ByteUtil.setByte(unit.byteAttrs, DataRecord.CRIT_RATE, (byte) template[8]);
        ByteUtil.setByte(unit.byteAttrs, DataRecord.TEAM, (byte) template[9]);
        ByteUtil.setInt(unit.intAttrs, DataRecord.REWARD, template[10]);
        return unit;
    }
}
