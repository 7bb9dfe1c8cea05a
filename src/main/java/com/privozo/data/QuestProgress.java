/*
 * Tracks quest progress by moving task objects between the four lists kept on NPC DataRecords:
 * available, unfinished, ready and done. A task stores its record ID in shorts[0], its record's
 * position in DataLoader.records in shorts[3], visit flags for up to three NPCs in flags[0..2] and
 * a status in flags[3]. refreshTasks rebuilds DataLoader.quests from Game.control, fills npcsById
 * and re-derives the NPC lists; the other methods find givers, targets and visited NPCs only
 * through npcsById. addTask, transferTasks, moveToDone and completeTasks then step a task through
 * the lists and queue its script events into Game.scriptSteps. updateNpcState turns the list
 * contents into a stage value.
 */
package com.privozo.data;

import com.privozo.engine.ObjectMap;
import com.privozo.engine.Scene;
import com.privozo.game.Game;
import com.privozo.util.ByteUtil;
import java.util.Vector;

public final class QuestProgress {
    /**
     * Keyed by Integer of DataRecord key / 1000, so keys 12000 through 12999 share entry 12; each
     * refreshTasks call that has a scene replaces the map.
     */
    public static ObjectMap npcsById = new ObjectMap();
    /**
     * itemTasks uses Integer keys and plotTasks uses String keys, so a lookup must build the same
     * key type that addTask used.
     */
    public static ObjectMap itemTasks = new ObjectMap();
    public static ObjectMap plotTasks = new ObjectMap();
    /**
     * Keyed by the String form of an NPC ID; refreshTasks moves an entry into that NPC's ready
     * list and drops it from the cache.
     */
    public static ObjectMap npcTaskCache = new ObjectMap();

    public static byte BYTE_COUNT = 4;
    public static byte SHORT_COUNT = 4;
    public static byte INT_COUNT = 0;
    public byte[] flags = new byte[BYTE_COUNT];
    public short[] shorts = new short[SHORT_COUNT];
    public int[] ints = new int[INT_COUNT];
    public LevelInfo buffer;

    /**
     * The slot arrays are shared with the buffer by reference, and syncFromBuffer re-adopts them
     * if the buffer's arrays are swapped.
     */
    public QuestProgress() {
        buffer = new LevelInfo();
        buffer.bytes = flags;
        buffer.ints = ints;
        buffer.shorts = shorts;
    }

    /**
     * Matches by ID, not by object identity. It removes only the first match and returns 0, or
     * returns -1 after logging when no element has that ID.
     */
    public static int removeTask(Vector vector, QuestProgress task) {
        for (int index = 0; index < vector.size(); index++) {
            QuestProgress other = (QuestProgress) vector.elementAt(index);
            if (other.getId() == task.getId()) {
                vector.removeElement(other);
                return 0;
            }
        }
        System.out.println("更新数据失败");
        return -1;
    }

    /**
     * Only the ID and record position are copied, so the status and all three visit flags start at
     * zero.
     */
    public static QuestProgress fromRecord(GameRecord gameRecord) {
        QuestProgress quest = new QuestProgress();
        ByteUtil.setShort(quest.shorts, 0, gameRecord.getValue(GameRecord.ID));
        ByteUtil.setShort(quest.shorts, 3, gameRecord.getValue(GameRecord.INDEX));
        return quest;
    }

    public static void refreshTasks(DataRecord holder) {
        DataRecord npc;
        QuestProgress task;
        GameRecord gameRecord;
        // When control is null, DataLoader.quests is left as it is. Otherwise the status code
        // comes from the control list that held the task: available 0, done 1, ready 3. The record
        // pass below reads these codes.
        if (Game.control != null) {
            DataLoader.quests.removeAllElements();
            for (int i = 0; i < Game.control.available.size(); i++) {
                task = (QuestProgress) Game.control.available.elementAt(i);
                ByteUtil.setByte(task.flags, 3, (byte) 0);
                DataLoader.quests.addElement(task);
            }
            for (int i = 0; i < Game.control.done.size(); i++) {
                task = (QuestProgress) Game.control.done.elementAt(i);
                ByteUtil.setByte(task.flags, 3, (byte) 1);
                DataLoader.quests.addElement(task);
            }
            for (int i = 0; i < Game.control.ready.size(); i++) {
                task = (QuestProgress) Game.control.ready.elementAt(i);
                ByteUtil.setByte(task.flags, 3, (byte) 3);
                DataLoader.quests.addElement(task);
            }
        }
        Scene sceneRef = Game.scene;
        boolean found = false;
        if (sceneRef != null) {
            // Only scene records of type 2 become NPC entries. found stays false when the scene
            // has none, and the record pass is then skipped.
            npcsById = new ObjectMap();
            for (int i = 0; i < sceneRef.records.size(); i++) {
                npc = (DataRecord) sceneRef.records.elementAt(i);
                if (npc.getType() == 2) {
                    // A key of 12034, for example, gives NPC ID 12.
                    int npcKey = npc.getKey() / 1000;
                    npcsById.put(new Integer(npcKey), npc);
                    QuestProgress cached = (QuestProgress) npcTaskCache.get(String.valueOf(npcKey));
                    // A cached task moves only if the NPC's ready list lacks its ID; otherwise it
                    // stays in the cache.
                    if (!(cached == null || containsTask(npc.ready, cached))) {
                        npcTaskCache.remove(String.valueOf(npcKey));
                        npc.ready.addElement(cached);
                    }
                    found = true;
                }
            }
        }
        if (found) {
            for (int i = 0; i < DataLoader.records.size(); i++) {
                gameRecord = (GameRecord) DataLoader.records.elementAt(i);
                short recordKey = gameRecord.getValue(GameRecord.ID);
                short parentKey = gameRecord.getValue(GameRecord.PREREQUISITE);
                short npcValue = gameRecord.getValue(GameRecord.GIVER);
                npc = (DataRecord) npcsById.get(new Integer(npcValue));
                QuestProgress recordTask = fromRecord(gameRecord);
                // Records whose giver is not in the current scene are skipped.
                if (npc != null) {
                    int k;
                    // A record with no prerequisite is offered to its giver unless a task with its
                    // ID is already tracked or offered.
                    if (parentKey <= 0) {
                        boolean present = false;
                        k = 0;
                        while (true) {
                            if (k >= DataLoader.quests.size()) {
                                break;
                            }
                            if (recordKey == ((QuestProgress) DataLoader.quests.elementAt(k)).getId()) {
                                present = true;
                                break;
                            } else {
                                k++;
                            }
                        }
                        if (!present && !containsTask(npc.available, recordTask)) {
                            npc.available.addElement(fromRecord(gameRecord));
                        }
                    } else {
                        // With a prerequisite, the record becomes available only when the
                        // prerequisite task has status 3 (ready) and the record's own ID is not
                        // yet tracked. Otherwise it is parked in the giver's done list, which
                        // unlockDependents later drains.
                        boolean matched = false;
                        k = 0;
                        while (k < DataLoader.quests.size()) {
                            QuestProgress other = (QuestProgress) DataLoader.quests.elementAt(k);
                            byte kind = ByteUtil.getByte(other.flags, 3);
                            GameRecord otherRecord = GameRecord.getRecord(ByteUtil.getShort(other.shorts, 3));
                            // Tracked tasks matching this record's ID, or its ready prerequisite,
                            // only decide matched. Every other tracked task is routed by its
                            // status below, to this record's giver or, for type 4, to its listed
                            // NPCs.
                            if (other.getId() == recordTask.getId() || other.getId() == parentKey && kind == 3) {
                                switch (kind) {
                                    case 0:
                                        break;
                                    case 1:
                                    case 2:
                                        break;
                                    case 3:
                                        if (parentKey == other.getId() && !containsTask(DataLoader.quests, recordTask)) {
                                            matched = true;
                                            break;
                                        }
                                }
                            } else {
                                switch (kind) {
                                    case 0:
                                        // Status 0 tasks that are not type 4 are added to this
                                        // giver's unfinished list if their ID is absent.
                                        if (ByteUtil.getShort(otherRecord.values, GameRecord.TYPE) != 4) {
                                            if (!containsTask(npc.unfinished, other)) {
                                                npc.unfinished.addElement(other);
                                                System.out.println("更新NPC 的unfinsh表");
                                            }
                                            break;
                                        } else {
                                            // For type 4, each listed NPC whose visit flag is
                                            // still 0 gets the task in its unfinished list,
                                            // checked in the order NPC_1, NPC_2, NPC_3.
                                            DataRecord owner;
                                            if (ByteUtil.getByte(other.flags, 0) == 0) {
                                                short giverId = ByteUtil.getShort(otherRecord.values, GameRecord.NPC_1);
                                                owner = (DataRecord) npcsById.get(new Integer(giverId));
                                                if (!(owner == null || containsTask(owner.unfinished, other))) {
                                                    owner.unfinished.addElement(other);
                                                    System.out.println("更新任务");
                                                }
                                            }
                                            if (ByteUtil.getByte(other.flags, 1) == 0) {
                                                short finisherId = ByteUtil.getShort(otherRecord.values, GameRecord.NPC_2);
                                                owner = (DataRecord) npcsById.get(new Integer(finisherId));
                                                if (!(owner == null || containsTask(owner.unfinished, other))) {
                                                    owner.unfinished.addElement(other);
                                                }
                                            }
                                            if (ByteUtil.getByte(other.flags, 2) == 0) {
                                                short helperId = ByteUtil.getShort(otherRecord.values, GameRecord.NPC_3);
                                                owner = (DataRecord) npcsById.get(new Integer(helperId));
                                                if (!(owner == null || containsTask(owner.unfinished, other))) {
                                                    owner.unfinished.addElement(other);
                                                }
                                            }
                                            break;
                                        }
                                    // Status 1 tasks join the giver's ready list and leave its
                                    // unfinished list; if the ID is already in ready, nothing
                                    // changes.
                                    case 1:
                                        String name = ByteUtil.getString(GameRecord.getRecord(ByteUtil.getShort(other.shorts, 3)).names, GameRecord.NAME);
                                        if (!containsTask(npc.ready, other)) {
                                            System.out.println("name=" + name);
                                            npc.ready.addElement(other);
                                            removeTask(npc.unfinished, other);
                                            break;
                                        }
                                        break;
                                    case 2:
                                        break;
                                }
                            }
                            k++;
                        }
                        if (matched) {
                            if (!containsTask(npc.available, recordTask)) {
                                npc.available.addElement(fromRecord(gameRecord));
                            }
                        } else if (!containsTask(npc.done, recordTask)) {
                            npc.done.addElement(fromRecord(gameRecord));
                        }
                    }
                }
            }
        }
    }

    /**
     * Credits a visit by NPC from to each of its unfinished tasks that to also lists as available,
     * matching by ID.
     */
    public static void transferTasks(DataRecord from, DataRecord to) {
        if (from != null && to != null) {
            // from's NPC ID is compared with the record's NPC_1 to NPC_3 slots to decide which
            // visit flags to set.
            int npcKey = from.getKey() / 1000;
            for (int i = 0; i < from.unfinished.size(); i++) {
                QuestProgress task = (QuestProgress) from.unfinished.elementAt(i);
                GameRecord gameRecord = GameRecord.getRecord(ByteUtil.getShort(task.shorts, 3));
                for (int j = 0; j < to.available.size(); j++) {
                    QuestProgress other = (QuestProgress) to.available.elementAt(j);
                    if (task.getId() == other.getId()) {
                        from.unfinished.removeElement(task);
                        // Removal shifts later elements left, so the index steps back to
                        // re-examine the element that moved into this slot.
                        i--;
                        // Each matching slot sets its flag and queues the matching EVENT_NPC_
                        // steps ahead of the already queued script steps.
                        if (ByteUtil.getShort(gameRecord.values, GameRecord.NPC_1) == npcKey) {
                            ByteUtil.setByte(task.flags, 0, (byte) 1);
                            addEvents(gameRecord, GameRecord.EVENT_NPC_1);
                        }
                        if (ByteUtil.getShort(gameRecord.values, GameRecord.NPC_2) == npcKey) {
                            ByteUtil.setByte(task.flags, 1, (byte) 1);
                            addEvents(gameRecord, GameRecord.EVENT_NPC_2);
                        }
                        if (ByteUtil.getShort(gameRecord.values, GameRecord.NPC_3) == npcKey) {
                            ByteUtil.setByte(task.flags, 2, (byte) 1);
                            addEvents(gameRecord, GameRecord.EVENT_NPC_3);
                        }
                        byte[] states = {ByteUtil.getByte(task.flags, 0), ByteUtil.getByte(task.flags, 1), ByteUtil.getByte(task.flags, 2)};
                        int sum = states[0] + states[1];
                        // Completion needs all three flags at 1. Slots that were -1 in addTask are
                        // pre-set, so with NPC_3 = -1, visits from NPC_1 and NPC_2 give 1 + 1 + 1
                        // = 3.
                        if (!(states[2] + sum != 3)) {
                            to.available.removeElement(other);
                            to.done.addElement(other);
                            // The finished task then goes to its giver's ready list and is dropped
                            // from the giver's unfinished list.
                            short npcId = ByteUtil.getShort(gameRecord.values, GameRecord.GIVER);
                            DataRecord owner = (DataRecord) npcsById.get(new Integer(npcId));
                            if (owner != null) {
                                owner.ready.addElement(task);
                                removeTask(owner.unfinished, task);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The early return compares IDs, so a task the holder already has is not added again.
     */
    public static void addTask(DataRecord holder, QuestProgress task) {
        int i = 0;
        while (i < holder.available.size()) {
            if (((QuestProgress) holder.available.elementAt(i)).getId() != task.getId()) {
                i++;
            } else {
                return;
            }
        }
        // shorts[3] is the record position stored by fromRecord.
        GameRecord record = GameRecord.getRecord(task.shorts[3]);
        short npcId = ByteUtil.getShort(record.values, GameRecord.GIVER);
        DataRecord npc = (DataRecord) npcsById.get(new Integer(npcId));
        short giverId;
        DataRecord owner;
        // The giver, if present in the scene, now lists the task as unfinished instead of
        // available.
        if (npc != null) {
            removeTask(npc.available, task);
            npc.unfinished.addElement(task);
        }
        // Type 0 tasks are indexed by item ID and type 1 by plot ID so their events can find them.
        switch (record.getValue(GameRecord.TYPE)) {
            case 0:
                itemTasks.put(new Integer(ByteUtil.getShort(record.values, GameRecord.ITEM_ID)), task);
                break;
            case 1:
                plotTasks.put(String.valueOf(ByteUtil.getShort(record.values, GameRecord.PLOT_ID)), task);
                break;
            // Type 4 names up to three NPCs. A slot of -1 needs no visit, so its flag is set here,
            // which lets transferTasks reach its sum of 3.
            case 4:
                giverId = ByteUtil.getShort(record.values, GameRecord.NPC_1);
                if (giverId != -1) {
                    owner = (DataRecord) npcsById.get(new Integer(giverId));
                    if (!(owner == null || containsTask(owner.unfinished, task))) {
                        owner.unfinished.addElement(task);
                    }
                } else {
                    ByteUtil.setByte(task.flags, 0, (byte) 1);
                }
                short finisherId = ByteUtil.getShort(record.values, GameRecord.NPC_2);
                if (finisherId != -1) {
                    owner = (DataRecord) npcsById.get(new Integer(finisherId));
                    if (!(owner == null || containsTask(owner.unfinished, task))) {
                        owner.unfinished.addElement(task);
                    }
                } else {
                    ByteUtil.setByte(task.flags, 1, (byte) 1);
                }
                short helperId = ByteUtil.getShort(record.values, GameRecord.NPC_3);
                if (helperId != -1) {
                    owner = (DataRecord) npcsById.get(new Integer(helperId));
                    if (!(owner == null || containsTask(owner.unfinished, task))) {
                        owner.unfinished.addElement(task);
                    }
                } else {
                    ByteUtil.setByte(task.flags, 2, (byte) 1);
                }
                break;
        }
        // The task is appended to both the holder's list and DataLoader.quests; refreshTasks
        // checks the IDs in DataLoader.quests before offering a record again.
        holder.available.addElement(task);
        DataLoader.quests.addElement(task);
    }

    /**
     * Steps are inserted at positions 0, 1 and onward, so they run ahead of queued steps in their
     * own order: queue [X] plus steps [A, B] becomes [A, B, X]. The slot must have been loaded,
     * since a null array is dereferenced.
     */
    public static void addEvents(GameRecord gameRecord, int index) {
        System.out.println("addEventToPlot!!!");
        ScriptStep[] steps = gameRecord.eventSteps[index];
        for (int i = 0; i < steps.length; i++) {
            Game.scriptSteps.insertElementAt(steps[i], i);
        }
    }

    /**
     * Queues the EVENT_START steps of the task's record.
     */
    public static void startEvents(QuestProgress task) {
        addEvents(GameRecord.getRecord(task.shorts[3]), GameRecord.EVENT_START);
    }

    /**
     * Chooses the stage by priority: any ready task beats any available task, which beats
     * unfinished tasks. With only unfinished tasks, one of type 4 switches the stage to its
     * negative form. Empty lists give 0.
     */
    public static void updateNpcState(DataRecord holder) {
        if (holder.ready.size() > 0) {
            holder.stage = 44;
        } else if (holder.available.size() > 0) {
            holder.stage = 43;
        } else if (holder.unfinished.size() > 0) {
            holder.stage = 45;
            for (int i = 0; i < holder.unfinished.size(); i++) {
                if (ByteUtil.getShort(GameRecord.getRecord(ByteUtil.getShort(((QuestProgress) holder.unfinished.elementAt(i)).shorts, 3)).values, GameRecord.TYPE) == 4) {
                    holder.stage = -45;
                }
            }
        } else {
            holder.stage = 0;
        }
    }

    /**
     * Completes at most one task per call, because each branch returns right after its first
     * completion.
     */
    public static void completeTasks(DataRecord from, DataRecord to) {
        if (from != null && to != null) {
            int i = 0;
            while (i < from.ready.size()) {
                System.out.println(from.ready.size());
                QuestProgress task = (QuestProgress) from.ready.elementAt(i);
                GameRecord gameRecord = GameRecord.getRecord(ByteUtil.getShort(task.shorts, 3));
                int targetNpcId;
                // Tasks that are not type 4 are matched against to.done by object identity, not by
                // ID.
                if (gameRecord.getValue(GameRecord.TYPE) != 4) {
                    int j = 0;
                    while (j < Game.control.done.size()) {
                        QuestProgress other = (QuestProgress) to.done.elementAt(j);
                        if (task != other) {
                            j++;
                        } else {
                            // The status becomes 1, the task leaves from.ready and to.done and
                            // joins to.ready, and from's locked dependents become available before
                            // the completion events are queued.
                            ByteUtil.setByte(other.flags, 3, (byte) 1);
                            from.ready.removeElement(other);
                            GameRecord.getRecord(ByteUtil.getShort(other.shorts, 3));
                            removeTask(to.done, other);
                            to.ready.addElement(other);
                            unlockDependents(from, task);
                            GameRecord otherRecord = GameRecord.getRecord(other.shorts[3]);
                            addEvents(otherRecord, GameRecord.EVENT_COMPLETE);
                            short value = otherRecord.getValue(GameRecord.TRIGGER);
                            // A trigger value of -1 means none; any other value is passed to
                            // QuestTrigger.fire.
                            if (value != -1) {
                                QuestTrigger.fire(value);
                                return;
                            }
                            return;
                        }
                    }
                    i++;
                } else {
                    // A type 4 task completes only when from is the NPC named in its TARGET slot.
                    targetNpcId = ByteUtil.getShort(gameRecord.values, GameRecord.TARGET);
                    if (from.getKey() / 1000 == targetNpcId) {
                        System.out.println("Game.control.close.size()=" + Game.control.done.size());
                        for (int j = 0; j < Game.control.done.size(); j++) {
                            QuestProgress other = (QuestProgress) to.done.elementAt(j);
                            if (task == other) {
                                ByteUtil.setByte(other.flags, 3, (byte) 1);
                                to.done.removeElement(other);
                                to.ready.addElement(other);
                                from.ready.removeElement(task);
                                unlockDependents(from, task);
                                addEvents(gameRecord, GameRecord.EVENT_COMPLETE);
                                short value = gameRecord.getValue(GameRecord.TRIGGER);
                                if (value != -1) {
                                    QuestTrigger.fire(value);
                                    return;
                                }
                                return;
                            }
                        }
                    }
                    i++;
                }
            }
        }
    }

    /**
     * After the move, every task in holder.done that has a TARGET NPC, not only the new one, is
     * added to that NPC's ready list if its ID is absent and removed from its unfinished list.
     */
    public static void moveToDone(DataRecord holder, QuestProgress task) {
        if (holder != null) {
            holder.available.removeElement(task);
            holder.done.addElement(task);
            for (int i = 0; i < holder.done.size(); i++) {
                QuestProgress other = (QuestProgress) holder.done.elementAt(i);
                short targetNpcId = ByteUtil.getShort(GameRecord.getRecord(ByteUtil.getShort(other.shorts, 3)).values, GameRecord.TARGET);
                if (targetNpcId != -1) {
                    DataRecord execTarget = (DataRecord) npcsById.get(new Integer(targetNpcId));
                    if (execTarget != null) {
                        if (!containsTask(execTarget.ready, other)) {
                            execTarget.ready.addElement(other);
                        }
                        // removeElement uses equals, which QuestProgress does not override, so
                        // only this same instance is removed.
                        execTarget.unfinished.removeElement(other);
                    } else {
                        System.out.println("no found npc");
                    }
                }
            }
        }
    }

    /**
     * Compares IDs, so two distinct instances for the same record count as the same task.
     */
    private static boolean containsTask(Vector vector, QuestProgress task) {
        boolean found = false;
        for (int i = 0; i < vector.size(); i++) {
            if (((QuestProgress) vector.elementAt(i)).getId() == task.getId()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Moves each task in holder.done whose record names task's ID as PREREQUISITE to
     * holder.available. If done holds B and C and only B depends on task, B becomes available and
     * C stays.
     */
    private static void unlockDependents(DataRecord holder, QuestProgress task) {
        if (holder.done.size() != 0) {
            for (int i = 0; i < holder.done.size(); i++) {
                QuestProgress other = (QuestProgress) holder.done.elementAt(i);
                GameRecord gameRecord = GameRecord.getRecord(other.shorts[3]);
                if (task.getId() == ByteUtil.getShort(gameRecord.values, GameRecord.PREREQUISITE)) {
                    holder.done.removeElement(other);
                    holder.available.addElement(other);
                    // Removal shifts the next element into this slot, so the index steps back.
                    i--;
                }
            }
        }
    }

    /**
     * Needed after the buffer's arrays are replaced, since the fields would otherwise keep
     * pointing at the old arrays.
     */
    public final void syncFromBuffer() {
        this.flags = this.buffer.bytes;
        this.ints = this.buffer.ints;
        this.shorts = this.buffer.shorts;
    }

    /**
     * The record ID lives in shorts slot 0, set by fromRecord.
     */
    public final short getId() {
        return ByteUtil.getShort(this.shorts, 0);
    }
}
