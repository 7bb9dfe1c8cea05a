/*
 * Exercises the quest flow against the loaded quest records. Each test clears the static state
 * that DataLoader, QuestProgress and Game keep, then builds a scene with three NPC records. It
 * drives QuestProgress's static methods on Game.control and on those NPCs. The checks are on which
 * list of a record (available, unfinished, done, ready) holds each QuestProgress. The tests rely
 * on record ids 100 to 103 and NPC ids 5 to 7 agreeing with the loaded data.
 */
package com.privozo;

import static org.junit.jupiter.api.Assertions.*;

import com.privozo.data.DataLoader;
import com.privozo.data.DataRecord;
import com.privozo.data.GameRecord;
import com.privozo.data.QuestProgress;
import com.privozo.data.ScriptStep;
import com.privozo.engine.ObjectMap;
import com.privozo.engine.Scene;
import com.privozo.game.Game;
import com.privozo.util.ByteUtil;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The quest records as they load, and the task flow between the player and the NPCs. */
class QuestTest {
    /**
     * These are reassigned by every newScene call, so any reference taken before a newScene still
     * points at the previous scene's records.
     */
    private DataRecord giver, smith, elder;

    /**
     * Game.control is not replaced here, so the player's accepted and finished tasks carry over
     * into the new scene. The refreshTasks call at the end hands out offers to the freshly added
     * NPCs.
     */
    private void newScene() {
        Game.scene = new Scene(800, 320, 254);
        giver = npc(5);
        smith = npc(6);
        elder = npc(7);
        QuestProgress.refreshTasks(Game.control);
    }

    /**
     * The ID is id * 1000 + 1, so npc(5) gets 5001. Game.scene must already be set, because the
     * record is appended to its records.
     */
    private DataRecord npc(int id) {
        DataRecord npc = new DataRecord();
        ByteUtil.setByte(npc.byteAttrs, DataRecord.UNIT_TYPE, (byte) 2);
        ByteUtil.setInt(npc.intAttrs, DataRecord.ID, id * 1000 + 1);
        Game.scene.records.addElement(npc);
        return npc;
    }

    /**
     * This fails the test with an AssertionError rather than returning null, so a missing offer is
     * reported at the lookup itself.
     */
    private QuestProgress task(DataRecord holder, int id) {
        for (int i = 0; i < holder.available.size(); i++) {
            QuestProgress task = (QuestProgress) holder.available.elementAt(i);
            if (task.getId() == id) {
                return task;
            }
        }
        throw new AssertionError("no task " + id);
    }

    /**
     * It reads element 0 only, so it throws ArrayIndexOutOfBoundsException when no step has been
     * queued since the reset.
     */
    private String nextStep() {
        return ((ScriptStep) Game.scriptSteps.elementAt(0)).text;
    }

    /**
     * The reset must come before newScene, because newScene already calls refreshTasks and would
     * otherwise see the previous test's quests, indexes and script steps.
     */
    @BeforeEach
    void scene() {
        DataLoader.quests.removeAllElements();
        QuestProgress.npcsById = new ObjectMap();
        QuestProgress.itemTasks = new ObjectMap();
        QuestProgress.plotTasks = new ObjectMap();
        Game.control = new DataRecord();
        Game.scriptSteps.removeAllElements();
        newScene();
    }

    /**
     * The record with record id 102 is expected at table index 2, and a record id that is not
     * loaded gives null.
     */
    @Test
    void recordsLoadThroughLoadFields() {
        assertEquals(4, DataLoader.records.size());
        GameRecord record = GameRecord.findByRecordId(102);
        assertSame(GameRecord.getRecord(2), record);
        assertEquals(4, record.getValue(GameRecord.TYPE));
        assertEquals(6, record.getValue(GameRecord.NPC_2));
        assertEquals("传话", record.getName(GameRecord.NAME));
        assertArrayEquals(new short[]{1, 2, 3}, record.arrays[0]);
        assertEquals("101接受: 传话", record.eventSteps[GameRecord.EVENT_START][0].text);
        assertArrayEquals(new short[]{3, 50}, record.eventSteps[5][0].args);
        assertNull(GameRecord.findByRecordId(999));
    }

    @Test
    void refreshOffersTasksToTheirGivers() {
        assertEquals(2, giver.available.size());
        assertEquals(101, ((QuestProgress) smith.done.elementAt(0)).getId());
        assertEquals(103, task(elder, 103).getId());
        // With offers pending, giver's stage is expected to be 43; once its available list is
        // emptied, the same call gives 0.
        QuestProgress.updateNpcState(giver);
        assertEquals(43, giver.stage);
        giver.available.removeAllElements();
        QuestProgress.updateNpcState(giver);
        assertEquals(0, giver.stage);
        // A second refresh must not add task 101 to smith.done again.
        QuestProgress.refreshTasks(Game.control);
        assertEquals(1, smith.done.size());
    }

    @Test
    void aTaskRunsFromAcceptToCompleteAndUnlocksTheNext() {
        // Together with the copy placed there by the refresh in newScene, smith.done now holds two
        // entries for 101. After the letter is completed, both are expected to leave done, leaving
        // two offers at smith.
        smith.done.addElement(QuestProgress.fromRecord(GameRecord.findByRecordId(101)));
        QuestProgress letter = task(giver, 100);
        QuestProgress.addTask(Game.control, letter);
        assertTrue(giver.unfinished.contains(letter));
        QuestProgress.startEvents(letter);
        assertEquals("101接受: 送信", nextStep());
        // The task is expected on smith.ready rather than on the giver's lists, so it is handed in
        // at a different NPC from the one that offered it.
        QuestProgress.moveToDone(Game.control, letter);
        assertTrue(smith.ready.contains(letter));
        QuestProgress.updateNpcState(smith);
        assertEquals(44, smith.stage);
        // Completion is expected to move the task to control.ready, set flags byte 3 to 1 and
        // queue the completion step.
        QuestProgress.completeTasks(smith, Game.control);
        assertTrue(Game.control.ready.contains(letter));
        assertEquals(1, ByteUtil.getByte(letter.flags, 3));
        assertEquals("201完成: 送信", nextStep());
        assertEquals(0, smith.done.size());
        assertEquals(2, smith.available.size());
        QuestProgress ore = task(smith, 101);
        QuestProgress.addTask(Game.control, ore);
        QuestProgress.moveToDone(Game.control, ore);
        QuestProgress.completeTasks(smith, Game.control);
        assertEquals(1, Game.scene.state[5]);
    }

    @Test
    void aTaskOfPartsIsDoneOnceEveryNpcIsSpoken() {
        // flags holds one byte per part. Accepting leaves only byte 2 set; talking to smith sets
        // byte 1 while the task stays in control.available. Talking to giver then sets byte 0 and
        // moves the task to control.done and giver.ready.
        QuestProgress message = QuestProgress.fromRecord(GameRecord.findByRecordId(102));
        QuestProgress.addTask(Game.control, message);
        assertEquals(1, giver.unfinished.size());
        assertArrayEquals(new byte[]{0, 0, 1, 0}, message.flags);
        QuestProgress.updateNpcState(smith);
        // A negative stage is expected while smith still has a part of an accepted task to finish.
        assertEquals(-45, smith.stage);
        QuestProgress.transferTasks(smith, Game.control);
        assertArrayEquals(new byte[]{0, 1, 1, 0}, message.flags);
        assertTrue(Game.control.available.contains(message));
        QuestProgress.transferTasks(giver, Game.control);
        assertTrue(Game.control.done.contains(message));
        assertTrue(giver.ready.contains(message));
        QuestProgress.updateNpcState(giver);
        assertEquals(44, giver.stage);
        QuestProgress.completeTasks(giver, Game.control);
        assertTrue(Game.control.ready.contains(message));
        // Once task 102 is done, the refresh leaves giver with one offer.
        QuestProgress.refreshTasks(Game.control);
        assertEquals(1, giver.available.size());
    }

    @Test
    void oneTalkFinishesThePartOfEveryTaskAtThatNpc() {
        QuestProgress.addTask(Game.control, task(giver, 100));
        QuestProgress message = task(giver, 102);
        QuestProgress.addTask(Game.control, message);
        // A single transferTasks call at giver is expected to handle both accepted tasks: it sets
        // byte 0 of the message and empties giver.unfinished.
        QuestProgress.transferTasks(giver, Game.control);
        assertEquals(1, ByteUtil.getByte(message.flags, 0));
        assertEquals(0, giver.unfinished.size());
    }

    @Test
    void aNewSceneOffersWhatIsDueOnceAndTheChainRunsOn() {
        // A refresh repeated on the same scene must not double giver's two offers.
        QuestProgress.refreshTasks(Game.control);
        assertEquals(2, giver.available.size());
        QuestProgress letter = task(giver, 100);
        QuestProgress.addTask(Game.control, letter);
        QuestProgress.moveToDone(Game.control, letter);
        QuestProgress.completeTasks(smith, Game.control);
        newScene();
        QuestProgress.refreshTasks(Game.control);
        assertEquals(1, giver.available.size());
        assertEquals(1, elder.available.size());
        QuestProgress ore = task(smith, 101);
        assertEquals(1, smith.available.size());
        QuestProgress.addTask(Game.control, ore);
        // Accepting 101 and refreshing removes it from smith's offers, so an accepted task is not
        // offered again.
        QuestProgress.refreshTasks(Game.control);
        assertEquals(0, smith.available.size());
        QuestProgress.moveToDone(Game.control, ore);
        QuestProgress.completeTasks(smith, Game.control);
        assertTrue(Game.control.ready.contains(ore));
    }

    @Test
    void tasksAreKeptOncePerIdAndIndexed() {
        QuestProgress.addTask(Game.control, QuestProgress.fromRecord(GameRecord.findByRecordId(101)));
        // A second, separate QuestProgress for record 101 is ignored, and the kept one is indexed
        // in itemTasks under Integer 7.
        QuestProgress.addTask(Game.control, QuestProgress.fromRecord(GameRecord.findByRecordId(101)));
        assertEquals(1, Game.control.available.size());
        assertSame(Game.control.available.elementAt(0), QuestProgress.itemTasks.get(Integer.valueOf(7)));
        QuestProgress plot = task(elder, 103);
        QuestProgress.addTask(Game.control, plot);
        assertSame(plot, QuestProgress.plotTasks.get("9"));
        // removeTask returns the index the task was removed from, or -1 when it is absent.
        assertEquals(0, QuestProgress.removeTask(Game.control.available, plot));
        assertEquals(-1, QuestProgress.removeTask(Game.control.available, plot));
    }
}
