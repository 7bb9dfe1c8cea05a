/*
 * Feeds codes to the title menu through the GameTestBase helpers (press, send, start, host, top,
 * topType) and checks the dialog or game state each code leads to. The billing and platform
 * objects record what the menu asked of them, which the tests read back.
 */
package com.privozo;

import static org.junit.jupiter.api.Assertions.*;

import com.privozo.data.DataLoader;
import com.privozo.game.Game;
import com.privozo.game.RankingBoard;
import com.privozo.game.com.GameState;
import com.privozo.sdk.Sdk;
import com.privozo.ui.DealGame;
import com.privozo.ui.DealMenu;
import com.privozo.ui.dialog.MessageDialog;
import com.privozo.ui.dialog.NoticeDialog;
import org.junit.jupiter.api.Test;

/** The title's entries, as DealMenu deals them. */
class TitleMenuTest extends GameTestBase {

    @Test
    void startEntersPlayAtTheFirstStage() {
        assertTrue(host().dealer instanceof DealMenu);
        assertEquals(1, topType());
        press(110);
        // The code alone does not enter play; Game.active and stats[2] are checked only after a
        // frame has run.
        game.frame();
        assertTrue(Game.active);
        assertEquals(0, Game.progress.stats[2]);
        assertTrue(host().dealer instanceof DealGame);
        assertTrue(host().isEmpty());
    }

    @Test
    void exitAsksThenCloses() {
        press(107);
        assertEquals(16, topType());
        assertEquals(DataLoader.configs[0].texts[2], ((MessageDialog) top()).page.lines.elementAt(0));
        assertTrue(game.running);
        // Confirming the prompt stops the game, so game.running turns false.
        press(112);
        assertFalse(game.running);
    }

    @Test
    void aboutShowsTheChannelsText() {
        press(105);
        assertEquals(15, topType());
        assertEquals("关于我们", ((MessageDialog) top()).page.lines.elementAt(0));
    }

    @Test
    void rankingShowsThePlayersOwnBest() {
        // After the submit, the board's second line is expected to end with the best value.
        RankingBoard.submit(5);
        press(101);
        MessageDialog board = (MessageDialog) top();
        assertTrue(board.page.lines.elementAt(1).toString().endsWith(String.valueOf(RankingBoard.best())));
    }

    @Test
    void challengeStageNeedsTheExtraBought() {
        press(102);
        assertEquals(16, topType());
        press(117);
        assertTrue(top() instanceof NoticeDialog);
        host().closeAll();
        // Setting flags[1] by hand lets the same code through, after which stats[2] becomes 11.
        GameState.flags[1] = 2;
        send(102);
        game.frame();
        assertEquals(11, Game.progress.stats[2]);
    }

    @Test
    void theTitlePagesTextsAndAsksBillingAsPlayDoes() {
        press(115);
        press(1053);
        // The billing request for item 10 is recorded but left unpaid, so flags[0] stays 0 and a
        // notice is shown.
        assertEquals("[10]", GameState.payment.requests.toString());
        assertEquals(0, GameState.flags[0]);
        assertTrue(top() instanceof NoticeDialog);
        MessageDialog about = new MessageDialog(15);
        // Twenty lines are more than the page shows, so the scroll code 1017 can move it past 0.
        about.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16\n17\n18\n19\n20");
        host().push(about);
        press(1017);
        assertTrue(about.page.scroll > 0);
    }

    @Test
    void moreGamesOpensThePlatformsPage() {
        // The test relies on start(0, true) leaving an Sdk in GameState.platform.
        start(0, true);
        press(104);
        assertEquals("more games", ((Sdk) GameState.platform).shown.lastElement());
    }

    @Test
    void helpTriesRankingPlatformNoticeThenPrompt() {
        GameState.useRanking = true;
        // Help is expected to open in order: a type 15 dialog while useRanking is set, then a
        // notice, then the type 16 prompt once flags[1] is 2, and finally the platform's help
        // page.
        send(115);
        assertEquals(15, topType());
        GameState.useRanking = false;
        host().closeAll();
        send(115);
        assertTrue(top() instanceof NoticeDialog);
        GameState.flags[1] = 2;
        send(115);
        assertEquals(16, topType());
        start(0, true);
        send(115);
        assertEquals("help", ((Sdk) GameState.platform).shown.lastElement());
    }

    @Test
    void anOptionMenusChoiceReachesStartAsTheSelection() {
        host().showAlert("Privozo", "?", new String[]{"1", "2"}, new short[]{110, 110});
        // Three frames run before any key, as in the other option-menu test. The keys then choose
        // the second item, whose code 110 gives stats[2] = 1.
        for (int i = 0; i < 3; i++) {
            game.frame();
        }
        host().onKey(15);
        host().onKey(18);
        game.frame();
        assertEquals(1, Game.progress.stats[2]);
    }
}
