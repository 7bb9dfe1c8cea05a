/*
 * Tests the play commands end to end. Each test enters a stage with play, then drives commands
 * either with send, straight to the dealer, or with press and select on the dialog shown. It then
 * checks the resulting dialog types, progress values and unit records. Game.progress.values[4]
 * starts at 100 in these checks, and values[9] is the second balance that commands spend and
 * award.
 */
package com.privozo;

import static org.junit.jupiter.api.Assertions.*;

import com.privozo.data.DataLoader;
import com.privozo.data.DataRecord;
import com.privozo.game.Game;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameState;
import com.privozo.sdk.Sdk;
import com.privozo.ui.dialog.ChoiceDialog;
import com.privozo.ui.dialog.MessageDialog;
import com.privozo.ui.dialog.StoreDialog;
import com.privozo.ui.dialog.ToggleDialog;
import com.privozo.util.ByteUtil;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** The commands DealGame deals in play, grouped by what they are for. */
class PlayCommandsTest extends GameTestBase {

    /**
     * Moves the selection to row and presses the select key, for rows that press cannot find by
     * command.
     */
    private void select(int row) {
        ((MessageDialog) top()).selected = row;
        host().onKey(18);
    }

    private String text() {
        return (String) ((MessageDialog) top()).page.lines.elementAt(0);
    }

    private DataRecord firstEnemy() {
        for (int i = 0; i < Game.stage.units.size(); i++) {
            DataRecord u = (DataRecord) Game.stage.units.elementAt(i);
            // Returns the first unit on team 1, in stage order, or null if there is none.
            if (u.getTeam() == 1) {
                return u;
            }
        }
        return null;
    }

    @Test
    void pauseMenuOpensInfoDialogsThatPage() {
        play(0);
        // 1001 opens dialog 10. Then 1037, row 5, 1005 and 1003 stack up to three dialogs, with
        // dialog 11 on top.
        send(1001);
        assertEquals(10, topType());
        press(1037);
        select(5);
        assertTrue(((ToggleDialog) top()).second);
        press(1005);
        press(1003);
        assertEquals(11, topType());
        assertEquals(3, host().events.size());
        MessageDialog help = new MessageDialog(14);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            text.append("行").append(i).append('\n');
        }
        help.setText(text.toString());
        host().push(help);
        // A 40-line help text spans several pages: 1017 scrolls to the last page offset, held in
        // page.size[3], and 1026 scrolls back to 0.
        press(1017);
        assertEquals(help.page.size[3], help.page.scroll);
        press(1026);
        assertEquals(0, help.page.scroll);
    }

    @Test
    void quitPromptLeadsBackToTheTitle() {
        play(1);
        // 1007 asks with the config's fifth text. 1008 leads to the title, clears the stage and
        // leaves the balance at 100.
        send(1007);
        assertEquals(DataLoader.configs[0].texts[4], text());
        press(1008);
        game.frame();
        assertEquals(1, topType());
        assertNull(Game.stage);
        assertEquals(100, Game.progress.values[4]);
    }

    @Test
    void skillUpgradeRaisesTheLevelOnTheSkillsPanel() {
        play(1);
        Game.progress.values[9] = 100;
        send(1037);
        assertTrue(top() instanceof ToggleDialog);
        // Row 0 raises items[10] to 2 at a cost of 10 from values[9]. The next level then costs
        // 15.
        select(0);
        assertEquals(2, Game.progress.items[10]);
        assertEquals(90, Game.progress.values[9]);
        assertEquals(15, MyGame.getSkillCost(0));
        assertEquals(101, game.current.lastEffect);
        Game.progress.values[9] = 14;
        ByteUtil.setShort(Game.player.shortAttrs, DataRecord.LEVEL, (short) 5);
        // With values[9] at 14, below the cost of 15, the row opens dialog 27 offering 1044 and
        // leaves the level at 2.
        select(0);
        assertEquals(27, topType());
        assertEquals(1044, ((MessageDialog) top()).buttons[0][7]);
        assertEquals(2, Game.progress.items[10]);
    }

    @Test
    void teachingOverTheSkillsPanelRaisesTheSkill() {
        play(1);
        Game.progress.values[9] = 100;
        send(1037);
        // Through row 5 of the panel, followed by 1005 and 1035, dialog 24 opens. There, row 5
        // raises items[11] to 2 for 10.
        select(5);
        press(1005);
        press(1035);
        assertEquals(24, topType());
        select(5);
        assertEquals(2, Game.progress.items[11]);
        assertEquals(90, Game.progress.values[9]);
    }

    @Test
    void skillUpgradeChecksEntryLevelAndTopLevel() {
        play(0);
        Game.progress.values[9] = 100;
        // 1035 opens dialog 24 directly. Row 0 answers with string 39 and row 4 with string 70;
        // with items[10] at 5 row 4 answers string 19. With items[10] at 1 and level 5, nothing
        // changes and the balance stays 100.
        send(1035);
        assertEquals(24, topType());
        select(0);
        assertEquals(DataLoader.getString(39), text());
        host().closeTop();
        select(4);
        assertEquals(DataLoader.getString(70), text());
        Game.progress.items[10] = 5;
        host().closeTop();
        select(4);
        assertEquals(DataLoader.getString(19), text());
        assertEquals(100, Game.progress.values[9]);
        Game.progress.items[10] = 1;
        ByteUtil.setShort(Game.player.shortAttrs, DataRecord.LEVEL, (short) 5);
        host().closeTop();
        select(4);
        assertEquals(1, Game.progress.items[10]);
        assertEquals(100, Game.progress.values[9]);
    }

    @Test
    void castingHitsTheChosenUnit() {
        play(0);
        DataRecord enemy = firstEnemy();
        // Touching 5 above an enemy opens dialog 26 holding that enemy. Row 0 takes 60 of its 80
        // HP and spends 20 of values[4].
        game.current.onTouch(enemy.getX(), enemy.getY() - 5);
        assertEquals(26, topType());
        assertSame(enemy, top().getData());
        select(0);
        assertEquals(80 - 60, ByteUtil.getInt(enemy.intAttrs, DataRecord.HP));
        assertEquals(80, Game.progress.values[4]);
    }

    @Test
    void castingShortOrUnlearntRoutesToItsPrompt() {
        play(0);
        // The select key in play opens the cast list, and each failing condition shows its own
        // string. In turn: row 4; row 0 with values[4] at 0; row 4 with items[14] set; and at
        // level 9, a string built around the number 4.
        game.current.onKey(18);
        select(4);
        assertEquals(DataLoader.getString(19), text());
        host().closeTop();
        Game.progress.values[4] = 0;
        select(0);
        assertEquals(DataLoader.getString(77), text());
        host().closeTop();
        Game.progress.items[14] = 1;
        select(4);
        assertEquals(DataLoader.getString(78), text());
        host().closeTop();
        ByteUtil.setShort(Game.player.shortAttrs, DataRecord.LEVEL, (short) 9);
        select(4);
        assertEquals(DataLoader.getString(62) + 4 + DataLoader.getString(63), text());
        // In channel 5 the same row answers with string 42 instead.
        start(5, false);
        play(0);
        game.current.onKey(18);
        select(4);
        assertEquals(DataLoader.getString(42), text());
    }

    @Test
    void summonPlacesUnitsInTheLanes() {
        play(0);
        // With items[14] set and 5 in values[9], row 4 spends all 5 on three species-3 allies at
        // the hero's 60 plus 25. Lane 2 then holds two units.
        Game.progress.items[14] = 1;
        Game.progress.values[9] = 5;
        game.current.onKey(18);
        select(4);
        assertEquals(0, Game.progress.values[9]);
        int allies = 0;
        for (int i = 0; i < Game.stage.units.size(); i++) {
            DataRecord u = (DataRecord) Game.stage.units.elementAt(i);
            if (u != MyGame.hero && u.getTeam() == 0) {
                allies++;
                assertEquals(3, ByteUtil.getShort(u.shortAttrs, DataRecord.SPECIES));
                assertEquals(60 + 15 + 10, u.getX());
            }
        }
        assertEquals(3, allies);
        assertEquals(2, MyGame.lanes[2].size());
    }

    @Test
    void diceAndAwards() {
        play(3);
        // 1028 opens a dice ChoiceDialog set to 6. Pressing 1032 closes every dialog and adds 480
        // to values[4].
        send(1028);
        ChoiceDialog dice = (ChoiceDialog) top();
        assertEquals(6, dice.getSelection());
        press(1032);
        assertTrue(host().isEmpty());
        assertEquals(100 + 120 * 4, Game.progress.values[4]);
        send(1029);
        Game.progress.values[4] = 999;
        // 1031 needs 1000 in values[4]. At 999 it shows string 77; at 1000 it spends all of it and
        // opens a new ChoiceDialog.
        press(1031);
        assertEquals(DataLoader.getString(77), text());
        Game.progress.values[4] = 1000;
        send(1031);
        assertTrue(top() instanceof ChoiceDialog);
        assertEquals(0, Game.progress.values[4]);
        play(5);
        Game.progress.values[4] = 299;
        // On stage 5, a value of 2 pays nothing. The next 1028 needs 300: at 299 it opens dialog
        // 27, and at 300 it spends the 300 and opens the dice. A value of 3 then pays 500.
        send(1028);
        ((ChoiceDialog) top()).setValue(2);
        press(1032);
        assertEquals(299, Game.progress.values[4]);
        send(1028);
        assertEquals(27, topType());
        Game.progress.values[4] = 300;
        send(1028);
        assertTrue(top() instanceof ChoiceDialog);
        assertEquals(0, Game.progress.values[4]);
        ((ChoiceDialog) top()).setValue(3);
        press(1032);
        assertEquals(500, Game.progress.values[4]);
        play(4);
        send(1028);
        assertEquals("奖励: 无", ((MessageDialog) top()).page.lines.elementAt(1));
    }

    @Test
    void collectingAddsTheStageRewardExceptOnStageOne() {
        play(2);
        // On stage 2, 1034 opens dialog 12, ends play and adds 70 to the 100. On stage 1 it adds
        // nothing.
        send(1034);
        assertEquals(12, topType());
        assertFalse(Game.active);
        assertEquals(170, Game.progress.values[4]);
        play(1);
        send(1034);
        assertEquals(170, Game.progress.values[4]);
    }

    @Test
    void advancingAddsTheWinnings() {
        play(0);
        Game.progress.values[8] = 30;
        // 1027 with values[8] at 30 moves stats[2] to 1 and adds the 30. 1052 adds values[8]
        // again. 1054, 1018 and 1024 each move stats[2] further, 1024 to 11 after a frame.
        send(1027);
        assertEquals(1, Game.progress.stats[2]);
        assertEquals(130, Game.progress.values[4]);
        Game.progress.values[8] = 20;
        send(1052);
        assertEquals(150, Game.progress.values[4]);
        send(1054);
        assertEquals(3, Game.progress.stats[2]);
        send(1018);
        assertEquals(4, Game.progress.stats[2]);
        send(1024);
        game.frame();
        assertEquals(11, Game.progress.stats[2]);
    }

    @Test
    void theCampaignEndsThroughThePlayAgainPromptWinningsAddedOnce() {
        play(10);
        // On stage 10 the 160 in values[8] is added once, next to the 150 reward. A second 1027 on
        // dialog 16 adds nothing, and stats[2] stays at 10.
        Game.progress.values[8] = 160;
        send(1034);
        press(1027);
        assertEquals(16, topType());
        assertEquals(100 + 150 + 160, Game.progress.values[4]);
        press(0);
        game.frame();
        press(1027);
        assertEquals(100 + 150 + 160, Game.progress.values[4]);
        assertEquals(10, Game.progress.stats[2]);
    }

    @Test
    void ratingIsOfferedOnceAndRemembered() {
        start(0, true);
        play(2);
        // Two advances with the platform show the rating only once and set flags[3] to 1. A
        // restart brings the flag back after it was cleared.
        send(1027);
        send(1027);
        Sdk sdk = (Sdk) GameState.platform;
        assertEquals(sdk.shown.indexOf("rating"), sdk.shown.lastIndexOf("rating"));
        assertTrue(sdk.shown.contains("rating"));
        assertEquals(1, GameState.flags[3]);
        GameState.flags[3] = 0;
        start(0, false);
        assertEquals(1, GameState.flags[3]);
    }

    @Test
    void trialChannelsStopTheStagesUntilBought() {
        start(6, false);
        play(9);
        // Channel 6 stops at stage 9 with a 1059 button, and channel 3 stops at stage 3. Its 1053
        // leaves flags[0] at 0; with flags[0] at 2, 1027 advances.
        send(1027);
        assertEquals(1059, ((MessageDialog) top()).buttons[0][7]);
        assertEquals(9, Game.progress.stats[2]);
        start(3, false);
        play(3);
        send(1027);
        assertEquals(3, Game.progress.stats[2]);
        assertEquals(30011, ((MessageDialog) top()).buttons[1][7]);
        press(1053);
        assertEquals(0, GameState.flags[0]);
        GameState.flags[0] = 2;
        send(1027);
        assertEquals(4, Game.progress.stats[2]);
    }

    @Test
    void storeBuysTheDifferenceBetweenTiers() {
        play(1);
        Game.progress.values[9] = 100;
        send(1039);
        StoreDialog store = (StoreDialog) top();
        // Row 18 is listed in this channel but not in channel 4. Row 4's 1042 raises stats[9] to 2
        // for 10 and the hero's attack to 60. Row 6 first requires level 5, then costs 40 to reach
        // 110, and at 39 it shows string 78.
        assertTrue(store.isShown(18));
        select(4);
        press(1042);
        assertEquals(2, Game.progress.stats[9]);
        assertEquals(90, Game.progress.values[9]);
        assertEquals(60, ByteUtil.getInt(MyGame.hero.intAttrs, DataRecord.ATTACK));
        select(6);
        press(1042);
        assertEquals(DataLoader.getString(69), text());
        host().closeTop();
        ByteUtil.setShort(Game.player.shortAttrs, DataRecord.LEVEL, (short) 5);
        press(1042);
        assertEquals(110, ByteUtil.getInt(MyGame.hero.intAttrs, DataRecord.ATTACK));
        assertEquals(50, Game.progress.values[9]);
        Game.progress.values[9] = 39;
        press(1042);
        assertEquals(DataLoader.getString(78), text());
        start(4, false);
        play(0);
        send(1039);
        assertFalse(((StoreDialog) top()).isShown(18));
    }

    @Test
    void theTopUpShowsOnlyWhereTheChannelHasTrialTime() {
        play(0);
        send(1001);
        // Button 5 of 1001's dialog and button 15 of the store are hidden in channel 0. In channel
        // 6, button 5 is shown.
        assertFalse(((MessageDialog) top()).isShown(5));
        send(1039);
        assertFalse(((MessageDialog) top()).isShown(15));
        start(6, false);
        play(0);
        send(1001);
        assertTrue(((MessageDialog) top()).isShown(5));
    }

    @Test
    void storeItemsNeedTheBalance() {
        play(0);
        ByteUtil.setInt(MyGame.hero.intAttrs, DataRecord.HP, 10);
        send(1039);
        // With HP at 10, 1036 opens dialog 51. There, row 9 asks for 1 from values[9]: at 0 it
        // opens dialog 27, and once paid it restores HP to 160.
        press(1036);
        assertEquals(51, topType());
        select(9);
        press(1036);
        assertEquals(27, topType());
        host().closeTop();
        Game.progress.values[9] = 1;
        press(1036);
        assertEquals(160, ByteUtil.getInt(MyGame.hero.intAttrs, DataRecord.HP));
        assertEquals(0, Game.progress.values[9]);
    }

    @Test
    void paymentsAreAnsweredUnpaid() {
        play(0);
        // Each of the five payment commands queues one request, in order. No flag is set, because
        // nothing is paid.
        send(1044);
        send(1053);
        send(1057);
        send(1002);
        select(2);
        send(1023);
        assertEquals("[1, 10, 100, 2, 0]", GameState.payment.requests.toString());
        assertTrue(Arrays.equals(new byte[4], GameState.flags));
        start(2, false);
        play(11);
        send(1022);
        send(1038);
        assertEquals("[1, 0]", GameState.payment.requests.toString());
        assertTrue(Arrays.equals(new byte[4], GameState.flags));
        // scene.state[4] stays at 1 while unpaid. 1033 and 1043 answer with strings 11 and 68.
        assertEquals(1, Game.scene.state[4]);
        send(1033);
        assertEquals(DataLoader.getString(11), text());
        send(1043);
        assertEquals(DataLoader.getString(68), text());
    }

    @Test
    void shortagePromptsFollowTheChannel() {
        start(4, false);
        play(0);
        // Channel 4 hides button 0 of 1043's dialog. In channel 5, 1033 shows string 80, 1023
        // opens dialog 20, and 1044 leaves dialog 20 on top.
        send(1043);
        assertFalse(((MessageDialog) top()).isShown(0));
        start(5, false);
        play(0);
        send(1033);
        assertEquals(DataLoader.getString(80), text());
        press(1023);
        assertEquals(20, topType());
        send(1044);
        assertEquals(20, topType());
    }

    @Test
    void offerWallAndBannerGoThroughThePlatform() {
        start(0, true);
        play(0);
        // With the platform, 1058 offers 1056 as button 4. The platform has then shown two banners
        // and the offer.
        send(1058);
        assertEquals(1056, ((MessageDialog) top()).buttons[4][7]);
        press(1056);
        Sdk sdk = (Sdk) GameState.platform;
        assertEquals("[banner, banner, offer]", sdk.shown.toString());
    }

    @Test
    void unlockingTheHeroSpendsTheStagePrice() {
        play(11);
        // Stage 11 opens dialog 29 with scene.state[4] at 1. 1022 does nothing without 50 in
        // values[9]; with it, 1022 spends the 50, unlocks the hero and sets stats[5] to 2.
        assertEquals(29, topType());
        assertEquals(1, Game.scene.state[4]);
        press(1022);
        assertEquals(1, Game.scene.state[4]);
        Game.progress.values[9] = 50;
        press(1022);
        assertEquals(0, Game.scene.state[4]);
        assertEquals(1, ByteUtil.getByte(MyGame.hero.byteAttrs, DataRecord.UNLOCK));
        assertEquals(2, Game.progress.stats[5]);
        assertEquals(0, Game.progress.values[9]);
    }

    @Test
    void reviveBringsTheHeroBack() {
        play(0);
        ByteUtil.setInt(MyGame.hero.intAttrs, DataRecord.HP, 0);
        // A frame with the hero at 0 HP opens dialog 30. 1038 needs 2 in values[9] and opens
        // dialog 27 without it; once paid, it restores 300 HP a frame later.
        game.frame();
        assertEquals(30, topType());
        press(1038);
        assertEquals(27, topType());
        host().closeTop();
        Game.progress.values[9] = 2;
        press(1038);
        game.frame();
        assertEquals(300, ByteUtil.getInt(MyGame.hero.intAttrs, DataRecord.HP));
    }

    @Test
    void autoOnCastsTheSkillsOnTheirOwn() {
        play(0);
        send(1001);
        press(1037);
        select(5);
        press(1048);
        host().closeAll();
        // Frames run until values[10] reaches AUTO_FRAMES, at most 300 of them, and the automatic
        // cast spends 30 of values[4]. After 1047, nothing is spent in 150 frames.
        for (int i = 0; i < 300 && Game.progress.values[10] < MyGame.AUTO_FRAMES; i++) {
            game.frame();
        }
        assertEquals(100 - 30, Game.progress.values[4]);
        send(1047);
        int coins = Game.progress.values[4];
        for (int i = 0; i < 150; i++) {
            game.frame();
        }
        assertEquals(coins, Game.progress.values[4]);
    }

    @Test
    void soundStageSelectAndAutoCastSettings() {
        play(0);
        send(1010);
        select(1);
        game.frame();
        // Row 1 of 1010 turns sound off, so the next dialog records no effect (-1). Row 0 turns it
        // back on, and 109 is recorded again.
        assertFalse(game.current.soundOn);
        send(1001);
        assertEquals(-1, game.current.lastEffect);
        host().closeAll();
        send(1010);
        select(0);
        game.frame();
        send(1001);
        assertEquals(109, game.current.lastEffect);
        host().closeAll();
        send(1009);
        // Row 2 of 1009 sets stats[2] to 2. 1047 sent after 1048 clears values[10], and a second
        // 1047 leaves it as it is.
        select(2);
        game.frame();
        assertEquals(2, Game.progress.stats[2]);
        send(1048);
        Game.progress.values[10] = 5;
        send(1047);
        assertEquals(0, Game.progress.values[10]);
        Game.progress.values[10] = 5;
        send(1047);
        assertEquals(5, Game.progress.values[10]);
    }
}
