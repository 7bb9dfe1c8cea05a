/*
 * Tests the screen handler's hooks through Screen.handler and the dealers, reached the way the
 * start and play flow reach them: resuming, going back to the title, help, rules, about, the
 * platform action, the replay prompt and trial time. Each test begins on the title in channel 0
 * without the platform, and calls start again to switch channel.
 */
package com.privozo;

import static org.junit.jupiter.api.Assertions.*;

import com.privozo.game.Game;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameState;
import com.privozo.sdk.Sdk;
import com.privozo.ui.Screen;
import com.privozo.ui.dialog.MessageDialog;
import com.privozo.ui.text.OptionMenu;
import org.junit.jupiter.api.Test;

/** The hooks of the registered DealTwo, reached the way the start and the dealers reach them. */
class DealTwoTest extends GameTestBase {

    @Test
    void comingBackToTheFrontInPlayPauses() {
        play(0);
        Screen.handler.resumeGame();
        // Resuming during play opens dialog 10 and records effect 109. A second resume adds no
        // second dialog.
        assertEquals(10, topType());
        assertEquals(109, game.current.lastEffect);
        Screen.handler.resumeGame();
        assertEquals(1, host().events.size());
    }

    @Test
    void startGameGoesBackToTheTitleFromPlay() {
        play(2);
        // 30011 sent from play ends the stage. After one frame the title shows, and the current
        // mode is 2.
        send(30011);
        game.frame();
        assertFalse(Game.active);
        assertNull(Game.stage);
        assertEquals(2, game.current.mode);
        assertEquals(1, topType());
    }

    @Test
    void helpIsAnAlertInUiStyleOneElseADialog() {
        Screen.handler.showHelp(host(), Screen.helpText());
        assertEquals(14, topType());
        // In channel 1, help comes up as an OptionMenu. After three frames, the select key returns
        // to the title.
        start(1, false);
        Screen.handler.showHelp(host(), Screen.helpText());
        assertTrue(top() instanceof OptionMenu);
        for (int i = 0; i < 3; i++) {
            game.frame();
        }
        host().onKey(18);
        assertEquals(1, topType());
    }

    @Test
    void rulesLeadToHelp() {
        Screen.handler.showRules(host());
        assertEquals(22, topType());
        press(30025);
        assertEquals(14, topType());
    }

    @Test
    void aboutShowsItsOwnText() {
        Screen.handler.showAbout(host());
        assertEquals("Privozo", ((MessageDialog) top()).page.lines.elementAt(0));
    }

    @Test
    void moreGamesWithoutPlatformAsksToExit() {
        // Without the platform, the action asks through dialog 16, and its 30010 button stops the
        // game. With the platform, the platform records the request instead.
        Screen.handler.onSdkAction();
        assertEquals(16, topType());
        press(30010);
        assertFalse(game.running);
        start(0, true);
        Screen.handler.onSdkAction();
        assertEquals("more games", ((Sdk) GameState.platform).shown.lastElement());
    }

    @Test
    void secondTryPromptTakesTheVariantInModeFive() {
        play(8);
        send(1018);
        assertEquals("恭喜通关! 返回主菜单再玩一次?", ((MessageDialog) top()).page.lines.elementAt(0));
        // Channel 5 replaces the end prompt with a shorter variant. Its 30011 button leads to the
        // title after one frame.
        start(5, false);
        play(8);
        send(1018);
        assertEquals("再试一次?", ((MessageDialog) top()).page.lines.elementAt(0));
        press(30011);
        game.frame();
        assertEquals(1, topType());
    }

    @Test
    void trialTimeRunsOutOnlyInAChannelWithOne() {
        play(0);
        // values[6] is counted down by FRAME_MS each frame. Channel 0 never runs out of it, while
        // channel 6 runs out within two frames and opens dialog 31.
        Game.progress.values[6] = 60;
        game.frame();
        assertFalse(MyGame.timeOut);
        start(6, false);
        play(0);
        Game.progress.values[6] = 60;
        game.frame();
        game.frame();
        assertTrue(MyGame.timeOut);
        assertEquals(31, topType());
        // Button 1050 leads to a dialog whose button 0 returns to dialog 31 after one frame.
        press(1050);
        press(0);
        game.frame();
        assertEquals(31, topType());
        press(1050);
        Game.progress.values[9] = 1;
        // With values[9] at 1, button 1051 adds 120000 to the time that was left after two frames:
        // 60 - 2 * FRAME_MS + 120000.
        press(1051);
        assertFalse(MyGame.timeOut);
        assertEquals(60 - 2 * MyGame.FRAME_MS + 120000, Game.progress.values[6]);
        // With flags[0] at 2 the time is no longer checked, even when only 10 is left.
        GameState.flags[0] = 2;
        Game.progress.values[6] = 10;
        game.frame();
        assertFalse(MyGame.timeOut);
    }
}
