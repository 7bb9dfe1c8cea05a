/*
 * Runs the lane fight one stage at a time. startStage builds the Stage, the Scene, the renderer,
 * the hero and the enemy spawns from a row of table 144. update then advances one frame: hero
 * control, unit fighting, hit effects, the camera and the win check. Nothing advances while the
 * host shows any dialog, while the hero is locked, or once the trial time has run out. Coins,
 * skill levels, gear tiers and the trial clock live in Game.progress across stages, and resetAll
 * clears them. Skills are cast through castSkill, either chosen in dialog 26 or cast on their own
 * every AUTO_FRAMES frames.
 */
package com.privozo.game;

import com.privozo.data.BattleUnit;
import com.privozo.data.DataLoader;
import com.privozo.data.DataRecord;
import com.privozo.data.LevelInfo;
import com.privozo.data.RewardHandler;
import com.privozo.engine.Battle;
import com.privozo.engine.BattleUtil;
import com.privozo.engine.BlankMapRenderer;
import com.privozo.engine.Element;
import com.privozo.engine.LaneBattle;
import com.privozo.engine.Renderer;
import com.privozo.engine.Scene;
import com.privozo.game.com.GameState;
import com.privozo.ui.Screen;
import com.privozo.ui.dialog.MessageDialog;
import com.privozo.ui.text.AppInfo;
import com.privozo.util.ByteUtil;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;
import java.util.Vector;

/**
 * The game: a stage of table 144 is a lane fight between the hero (and what it summons) and the
 * enemy, under the LaneBattle rules. The hero targets on its own, or walks while left or right
 * is held; select opens its skills on the target. A stage is won when no enemy stands.
 */
public final class MyGame extends Game {
    public static short TABLE_STAGES = 144;
    public static short TABLE_ITEMS = 145;
    public static short TABLE_REWARDS = 146;
    public static int GROUND_Y = 254;
    /** Milliseconds a frame takes. */
    public static int FRAME_MS = 50;
    /** Frames between the skills the hero casts on its own while 自动开 is on. */
    public static int AUTO_FRAMES = 40;

    public static DataRecord hero = null;
    /** The lanes spawns fill, middle first; lanes[n] holds the units standing in lane n. */
    public static byte[] laneOrder = {2, 1, 3, 0, 4};
    /**
     * Emptied at every stage start; a unit that dies is removed from all five lanes.
     */
    public static Vector[] lanes = {new Vector(), new Vector(), new Vector(), new Vector(), new Vector()};
    /** The key the hero walks by (12 left, 15 right), 0 when it moves on its own. */
    public static int moveMode = 0;
    /** Set once the trial time is spent. */
    public static boolean timeOut = false;
    /** The row of table 145 picked in the store, -1 for none. */
    public static int storeItem = -1;
    public static int[] skillCosts = new int[5];

    public Battle rules = new LaneBattle();
    public Renderer renderer = null;
    /** BattleUnits: hits and other short effects. */
    public Vector battleUnits = new Vector();

    public MyGame() {
        gameInstance = this;
        resetAll();
    }

    public final void resetAll() {
        progress = new Progress();
        // The trial time comes from the current channel's config, in milliseconds.
        progress.values[6] = DataLoader.configs[GameState.mode].trialTime;
        // a new player starts with 100 coins and skills 0..3 learnt; the balance comes only
        // from payments
        progress.values[4] = 100;
        for (int i = 0; i < 4; i++) {
            // Sets items 10 to 13 to level 1 and leaves items[14] at 0, so skill 4 starts unlearnt
            // and checkSkill returns 1 for it.
            progress.items[i + 10] = 1;
        }
        control = new DataRecord();
        stage = null;
        scene = null;
        player = hero = null;
        active = false;
        timeOut = false;
        moveMode = 0;
        storeItem = -1;
        scriptSteps.removeAllElements();
        // Runs after the levels are set, so the cached costs match the fresh levels.
        updateSkills();
    }

    /** The fight is over: the stage's menu (dialog 12) shows until the next stage starts. */
    public final void end() {
        active = false;
        show(12);
    }

    /** Shows dialog type with its own text. */
    public final MessageDialog show(int type) {
        MessageDialog dialog = new MessageDialog(type);
        dialog.init();
        host.push(dialog);
        return dialog;
    }

    public static short[] skillRow(int i) {
        return DataLoader.getTable(DataLoader.TABLE_SKILLS).rows[i];
    }

    public static int getSkillId(int i) {
        return skillRow(i)[0];
    }

    public static int getSkillLevel(int i) {
        // Only the part below 10000 counts as the level; for example, a stored 20003 reads as
        // level 3.
        return progress.items[i + 10] % 10000;
    }

    /** What raising skill i by a level costs; 0 at its top level. */
    public static int getSkillCost(int i) {
        return skillCosts[i];
    }

    public static void updateSkills() {
        for (int i = 0; i < skillCosts.length; i++) {
            // Preloads the skill's data before findInfo looks up its next level.
            DataLoader.preload(getSkillId(i));
            LevelInfo next = DataLoader.findInfo(getSkillLevel(i) + 1, getSkillId(i));
            // Costs are cached here, so updateSkills must run again after any level changes, or
            // getSkillCost returns stale prices.
            skillCosts[i] = next == null ? 0 : next.values[1];
        }
    }

    /**
     * 0 castable, 1 not available (not learnt), 2 short of its price: skill 4 is paid from the
     * balance (values[9]), the others from the coins (values[4]).
     */
    public static int checkSkill(int i) {
        if (getSkillLevel(i) == 0) {
            return 1;
        }
        // The balance counts only its part below 100000000; for example, a stored 100000250 pays
        // as 250. Column 2 of the skill row is the price of one cast.
        int funds = i == 4 ? progress.values[9] % 100000000 : progress.values[4];
        return funds < skillRow(i)[2] ? 2 : 0;
    }

    /**
     * Pays for skill i and casts it at its level's power: kind 0 hits record, 1 heals the hero,
     * 2 summons [5] units of species [4] beside the hero.
     */
    public final void castSkill(int i, DataRecord record) {
        // The funds are not checked here; the auto-cast path in update calls checkSkill first.
        short[] row = skillRow(i);
        if (i == 4) {
            progress.values[9] -= row[2];
        } else {
            progress.values[4] -= row[2];
        }
        // The power is values[3] of the info for the skill's current level.
        int power = DataLoader.findInfo(getSkillLevel(i), row[0]).values[3];
        // Each skill has its own sound, numbered 110 to 114.
        playEffect(110 + i);
        switch (row[3]) {
            case 0:
                if (record != null) {
                    hit(record, power, (short) 1);
                }
                break;
            case 1:
                RewardHandler.apply(new RewardHandler((byte) 2, power), player);
                break;
            case 2:
                // The spawn list is one group in the form {species, key, count}, with the hero's
                // key in the middle slot.
                rules.spawnUnits(player, new short[]{row[4], (short) player.getKey(), row[5]}, 0);
                break;
        }
    }

    /** hero.drops: the four rewards of table 146, larger as the stages go on. The stage's roll is used. */
    public static void prepareRewards() {
        // startStage clears this flag, so each stage gets one roll.
        progress.stats[8] = 1;
        hero.drops.removeAllElements();
        short[][] rows = DataLoader.getTable(TABLE_REWARDS).rows;
        for (int i = 0; i < 4; i++) {
            // Each amount is multiplied by the stage number plus one; for example, a row amount of
            // 50 in stage 2 gives 150.
            hero.drops.addElement(new RewardHandler((byte) rows[i][0], rows[i][1] * (progress.stats[2] + 1)));
        }
    }

    public static int getSelectedPrice() {
        // Column 3 of the picked row is its price; -1 means nothing is picked.
        return storeItem == -1 ? -1 : DataLoader.getTable(TABLE_ITEMS).rows[storeItem][3];
    }

    /** Buys the picked entry of table 145: [2] the reward kind, [3] the price, [4] the amount. */
    public static void buySelected() {
        short[] row = DataLoader.getTable(TABLE_ITEMS).rows[storeItem];
        // Needs storeItem to be a valid row. The balance is not checked here.
        progress.values[9] -= row[3];
        RewardHandler.apply(new RewardHandler((byte) row[2], row[4]), hero);
    }

    /** Gear of store chapter 0 adds attack, 1 defense, 2 health to the hero. */
    public static void addItem(int chapter, int add) {
        byte[] slots = {DataRecord.ATTACK, DataRecord.DEFENSE, DataRecord.MAX_HP};
        // Only chapters 0 to 2 map to a slot; any other chapter indexes past the slots array.
        ByteUtil.setInt(hero.intAttrs, slots[chapter], ByteUtil.getInt(hero.intAttrs, slots[chapter]) + add);
        if (chapter == 2) {
            // Health gear raises the current HP along with the maximum, so the gain is not left
            // empty.
            ByteUtil.setInt(hero.intAttrs, DataRecord.HP, ByteUtil.getInt(hero.intAttrs, DataRecord.HP) + add);
        }
    }

    /**
     * The next stage of the campaign. Its last row is the challenge stage, which the campaign does
     * not run into: past the row before it play ends through 1018, the winnings collected.
     */
    public static void nextStage() {
        // With 10 stage rows, stages 0 to 7 each lead on to the next. Finishing stage 8 gives 8+2
        // >= 10, so play ends, and row 9 is never started from here.
        if (progress.stats[2] + 2 >= DataLoader.getTable(TABLE_STAGES).rows.length) {
            // The coins won in the stage are zeroed before the dealer handles command 1018.
            progress.values[8] = 0;
            gameInstance.host.dealer.handleCommand(1018, null);
            return;
        }
        ((MyGame) gameInstance).startStage(progress.stats[2] + 1);
    }

    /**
     * Stage n of table 144: 0 number, 1 and 4 the first enemy species and count, 6 and 7 the
     * second's, 2 the reward, 3 the hero's price (0 free), 5 1 for a map not drawn, 8 the width.
     */
    public final void startStage(int n) {
        short[] row = DataLoader.getTable(TABLE_STAGES).rows[n];
        // stats[2] is a byte, so stage numbers are kept within byte range.
        progress.stats[2] = (byte) n;
        progress.stats[8] = 0;
        progress.values[8] = 0;
        RankingBoard.submit(n);
        for (int i = 0; i < lanes.length; i++) {
            lanes[i].removeAllElements();
        }
        battleUnits.removeAllElements();
        // Column 0 of the row becomes the stage ID, and column 8 sets both the stage width and the
        // scene width.
        stage = new Stage(row[0], row[8]);
        scene = new Scene(row[8], Game2.canvasHeight, GROUND_Y);
        // Column 5 equal to 1 selects the blank map renderer; any other value uses a Renderer with
        // no overrides.
        renderer = row[5] == 1 ? new BlankMapRenderer() : new Renderer() {
        };
        DataRecord unit = new DataRecord();
        ByteUtil.setByte(unit.byteAttrs, DataRecord.UNIT_TYPE, (byte) 1);
        ByteUtil.setInt(unit.intAttrs, DataRecord.ID, 1000);
        // The hero is a fresh record of unit type 1 with ID 1000, loaded from template 1. player
        // and hero point to the same record.
        player = hero = DataLoader.load(unit, DataLoader.getTemplate(1));
        hero.init();
        for (int chapter = 0; chapter < 3; chapter++) {
            // stats[9+chapter] holds the tier plus one. For example, a stored 2 in chapter 1 reads
            // column 5 of row 1 of table 151 as the defense bonus.
            int owned = progress.stats[chapter + 9];
            if (owned > 0) {
                addItem(chapter, DataLoader.getTable(chapter + 150).rows[owned - 1][5]);
            }
        }
        hero.initStats();
        // the hero's level is the stage reached
        ByteUtil.setShort(hero.shortAttrs, DataRecord.LEVEL, (short) n);
        hero.setX(60);
        // laneOrder[0] is 2, so the hero starts at y 254 + 12 = 266, in the middle lane.
        hero.setY(GROUND_Y + laneOrder[0] * 6);
        ByteUtil.setInt(hero.intAttrs, DataRecord.SPAWN_X, 60);
        stage.units.addElement(hero);
        DataRecord base = new DataRecord();
        base.facing = Element.create((short) 90);
        base.setX(row[8] - 20);
        base.setY(GROUND_Y);
        // Two enemy groups spawn at a base 20 pixels before the right end of the stage. Each group
        // is written as {species, -1, count}.
        rules.spawnUnits(base, new short[]{row[1], -1, row[4], row[6], -1, row[7]}, 0);
        Scene.cameraX = 0;
        moveMode = 0;
        active = true;
        // A stage with a price locks the hero through scene flag 4 until stats[5] is 2. While the
        // flag is set, update returns at once, and dialog 29 offers the purchase.
        if (row[3] > 0 && progress.stats[5] != 2) {
            ByteUtil.setFlag(scene.state, 4, true);
            show(29);
        }
    }

    /** Takes power from target's health, with a hit effect from sprite data 23 row kind. */
    private void hit(DataRecord target, int power, short kind) {
        ByteUtil.setInt(target.intAttrs, DataRecord.HP, ByteUtil.getInt(target.intAttrs, DataRecord.HP) - power);
        BattleUnit effect = new BattleUnit();
        effect.spawn(target.getX(), target.getY() - 30, (byte) (target.getTeam() == 1 ? 0 : 1), kind);
        battleUnits.addElement(effect);
    }

    private void attack(DataRecord u, DataRecord target) {
        // A unit strikes only on frames where tick modulo 10 equals its key modulo 10. For
        // example, a unit with key 23 strikes at ticks 3, 13, 23 and so on, so units with
        // different keys attack on different frames.
        if (Game2.tick % 10 == u.getKey() % 10) {
            int score = rules.computeScore(u, target, 100);
            // The damage is the score below 100000000. A score at or above that picks effect kind
            // 1; for example, 100000045 deals 45 with kind 1.
            hit(target, score % 100000000, (short) (score >= 100000000 ? 1 : 0));
            rules.endAttack(u);
        }
    }

    private void step(DataRecord u, int key) {
        int speed = ByteUtil.getInt(u.intAttrs, DataRecord.SPEED);
        // Key 15 moves right by the unit's speed and key 12 moves left; any other key leaves x
        // unchanged. A move that would leave the stage is refused.
        int x = u.getX() + (key == 15 ? speed : key == 12 ? -speed : 0);
        if (stage.hitTest(u, x, u.getY()) == 0) {
            u.setX(x);
        }
        if (key == 13 || key == 17) {
            // Up and down move y by one pixel per frame, with no bound.
            u.setY(u.getY() + (key == 17 ? 1 : -1));
        }
        if (key == 12 || key == 15) {
            // Byte 7 of the facing data is set to 1 when the unit faces right and 0 when it faces
            // left.
            ByteUtil.setByte(u.facing.data, 7, (byte) (key == 15 ? 1 : 0));
        }
    }

    public final void update() {
        if (!active) {
            // While play is inactive, whenever a stage exists, the mode is not the title and no
            // dialog is open, dialog 12 opens again. So closing the win dialog 25 leads to dialog
            // 12 on the next frame.
            if (stage != null && mode != 2 && host.isEmpty()) {
                end();
            }
            return;
        }
        // Any open dialog, the hero lock or a spent trial freezes the whole fight for this frame.
        if (!host.isEmpty() || scene.state[4] != 0 || timeOut) {
            // once the trial time is spent its dialog shows whenever nothing else does
            if (timeOut && host.isEmpty()) {
                Screen.handler.showTrialEnded();
            }
            return;
        }
        // the trial time runs only in a channel that has one, until the full version is bought
        if (DataLoader.configs[GameState.mode].trialTime > 0 && GameState.flags[0] < 2) {
            // Each frame takes FRAME_MS from the remaining trial time; for example, 60000 ms lasts
            // 1200 frames.
            progress.values[6] -= FRAME_MS;
            if (progress.values[6] <= 0) {
                timeOut = true;
                Screen.handler.showTrialEnded();
                return;
            }
        }
        if (hero.isDead()) {
            // A REVIVE value of 1 is used once: it is cleared and the hero's stats are set up
            // again. Otherwise dialog 30 opens.
            if (ByteUtil.getShort(hero.shortAttrs, DataRecord.REVIVE) == 1) {
                ByteUtil.setShort(hero.shortAttrs, DataRecord.REVIVE, (short) 0);
                hero.initStats();
            } else {
                show(30);
            }
            return;
        }
        if (moveMode != 0) {
            step(hero, moveMode);
        } else {
            // A missing or dead target is cleared, and the rules look for a new one.
            if (hero.target == null || hero.target.isDead()) {
                hero.target = null;
                rules.checkState(hero);
            }
            if (hero.target != null) {
                // 自动开 (stats[19]): every AUTO_FRAMES frames on a target the hero casts the next
                // of skills 0..3 it can pay for; values[10] counts those frames
                if (progress.stats[19] != 0 && ++progress.values[10] % AUTO_FRAMES == 0) {
                    int auto = progress.values[10] / AUTO_FRAMES % 4;
                    if (checkSkill(auto) == 0) {
                        castSkill(auto, hero.target);
                    }
                }
                if (rules.canTarget(hero, hero.target)) {
                    attack(hero, hero.target);
                } else {
                    // Out of range, the hero steps in the direction key that computeRange returns
                    // toward the stored target point.
                    step(hero, BattleUtil.computeRange(hero, ByteUtil.getInt(hero.intAttrs, DataRecord.TARGET_X),
                            ByteUtil.getInt(hero.intAttrs, DataRecord.TARGET_Y)));
                }
                rules.prepareAttack(hero);
            }
        }
        boolean enemyLeft = false;
        // The loop runs backwards because dead units are removed from the vector during it.
        for (int i = stage.units.size() - 1; i >= 0; i--) {
            DataRecord u = (DataRecord) stage.units.elementAt(i);
            if (u.isDead()) {
                if (u != hero) {
                    stage.units.removeElement(u);
                    for (int l = 0; l < lanes.length; l++) {
                        lanes[l].removeElement(u);
                    }
                    // A fallen unit's REWARD is added to the coins won in this stage.
                    progress.values[8] += ByteUtil.getInt(u.intAttrs, DataRecord.REWARD);
                }
                continue;
            }
            enemyLeft |= u.getTeam() != hero.getTeam();
            DataRecord foe = BattleUtil.nearestFoe(u, Integer.MAX_VALUE);
            // The hero is skipped because it moved earlier in this frame. A way of -111 means the
            // foe is in reach; any other value is a direction key to step by.
            if (u != hero && foe != null) {
                int way = rules.computeRange(u, foe.getX(), foe.getY());
                if (way == -111) {
                    attack(u, foe);
                } else {
                    step(u, way);
                }
            }
        }
        for (int i = battleUnits.size() - 1; i >= 0; i--) {
            BattleUnit effect = (BattleUnit) battleUnits.elementAt(i);
            effect.advance();
            // An effect is dropped once its shorts[2] counter reaches zero.
            if (ByteUtil.getShort(effect.shorts, 2) <= 0) {
                battleUnits.removeElementAt(i);
            }
        }
        // Keeps the hero a third of the way across the view, clamped to the stage. For example,
        // with a width of 800, a view of 480 and the hero at x 500, the result is min(320, 340) =
        // 320.
        Scene.cameraX = Math.max(0, Math.min(stage.width - Game2.viewWidth, hero.getX() - Game2.viewWidth / 3));
        if (!enemyLeft) {
            // With no enemy left, play stops and dialog 25 opens; once it closes, the inactive
            // branch at the top of update opens dialog 12.
            active = false;
            show(25);
        }
    }

    /** The skills (dialog 26) to cast on target. */
    private void openSkills(DataRecord target) {
        show(26).data = target;
    }

    public final void onKey(int keyCode) {
        if (active) {
            if (keyCode == 12 || keyCode == 15) {
                // Stays set until Game2's key listener sees this key released.
                moveMode = keyCode;
            } else if (keyCode == 18) {
                // The skills open on the current target, or else on the nearest foe, which can be
                // null when no foe is found.
                openSkills(hero.target != null ? hero.target : BattleUtil.nearestFoe(hero, Integer.MAX_VALUE));
            }
        }
    }

    /** A touch on a unit opens the skills on it. */
    public final void onTouch(int x, int y) {
        for (int i = 0; active && i < stage.units.size(); i++) {
            DataRecord u = (DataRecord) stage.units.elementAt(i);
            // Adding the camera turns the touch into stage coordinates. The box is centred on the
            // unit's x and extends up from its feet at y by the facing element's height.
            if (u != hero && ByteUtil.hitTest(x + Scene.cameraX, y + Scene.cameraY, 1, 1,
                    u.getX() - u.getWidth() / 2, u.getY() - u.facing.getHeight(), u.getWidth(), u.facing.getHeight())) {
                openSkills(u);
                return;
            }
        }
    }

    public final void render(Graphics g) {
        if (stage == null) {
            // Before any stage has started, only the title background and the app name are drawn.
            Drawing.fillRect(g, 0, 0, Game2.viewWidth, Game2.viewHeight, 0x101828);
            Drawing.drawText(g, AppInfo.appName, Game2.viewWidth / 2, 12, 0xffcc00, 1);
            return;
        }
        renderer.render(scene, g, 0, 0);
        for (int i = 0; i < stage.units.size(); i++) {
            DataRecord u = (DataRecord) stage.units.elementAt(i);
            int x = u.getX() - Scene.cameraX;
            int y = u.getY() - Scene.cameraY;
            u.facing.draw(g, x, y, (byte) 0);
            // A maximum of at least 1 avoids dividing by zero. The bar is 30 pixels at full
            // health; for example, 50 HP of 200 gives 7 pixels.
            int max = Math.max(1, ByteUtil.getInt(u.intAttrs, DataRecord.MAX_HP));
            int hp = Math.max(0, ByteUtil.getInt(u.intAttrs, DataRecord.HP));
            // Team 0 gets a green bar and every other team a red one.
            Drawing.fillRect(g, x - 15, y - u.facing.getHeight() - 6, 30 * hp / max, 3, u.getTeam() == 0 ? 0x33cc33 : 0xcc3333);
        }
        for (int i = 0; i < battleUnits.size(); i++) {
            ((BattleUnit) battleUnits.elementAt(i)).draw(g);
        }
        StringBuffer hud = new StringBuffer(DataLoader.getString(105)).append(progress.stats[2])
                .append("  ").append(DataLoader.getString(104)).append(progress.values[4])
                .append("  ").append(DataLoader.getString(103)).append(progress.values[9] % 100000000);
        if (DataLoader.configs[GameState.mode].trialTime > 0 && GameState.flags[0] < 2) {
            // The remaining trial time is shown in whole seconds, never below zero.
            hud.append("  ").append(DataLoader.getString(106)).append(Math.max(0, progress.values[6] / 1000));
        }
        Drawing.drawText(g, hud.toString(), 6, 4, 0xffffff);
    }
}
