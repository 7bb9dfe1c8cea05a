/*
 * Holds the game-wide static state that every screen reads: the channel mode, the saved flag
 * bytes, display switches and the services set at start. It also holds one priority queue of
 * events. Events.post keeps that queue sorted, so poll hands out the highest priority first and
 * the oldest first within a priority. save writes the flag bytes raw to saveFile. load reads
 * exactly flags.length bytes back, so a shorter file falls to the catch and resets every flag.
 */
package com.privozo.game.com;

import com.privozo.game.Game2;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * What the whole game shares: the sales channel (mode, which picks DataLoader.configs[mode]),
 * the saved flags (0 and 1: the full version and the extra stage bought, 2 or more being bought;
 * 3: the rating was offered), the event queue and the services the start hands in.
 */
public final class GameState {
    public static int mode = 0;
    public static byte[] flags = new byte[4];
    public static byte phase = 0;
    public static byte uiStyle = 0;
    public static boolean useRanking = false;
    public static boolean largeLayout = false;
    public static boolean promptVariant = false;
    public static Game2 app = null;
    public static Events events = new Events();
    public static Payment payment = null;
    public static PlatformSdk platform = null;
    public static String saveFile = System.getProperty("user.home") + "/.privozo.sav";

    /** Game events waiting for the loop, each {id, priority, args...}: higher priority first. */
    public static final class Events {
        public Vector queue = new Vector();

        public final void post(int id, byte priority, int[] args) {
            // Two header slots come before the args, so a null args gives a two-int event.
            int[] event = new int[2 + (args == null ? 0 : args.length)];
            event[0] = id;
            event[1] = priority;
            if (args != null) {
                System.arraycopy(args, 0, event, 2, args.length);
            }
            int i = 0;
            // Skips every event of equal or higher priority, so equal priorities keep posting
            // order: posting priority 5 into [7, 5, 3] lands between the 5 and the 3.
            while (i < queue.size() && ((int[]) queue.elementAt(i))[1] >= priority) {
                i++;
            }
            queue.insertElementAt(event, i);
        }

        /** The next event, or null when none waits. */
        public final int[] poll() {
            if (queue.isEmpty()) {
                return null;
            }
            int[] event = (int[]) queue.elementAt(0);
            queue.removeElementAt(0);
            return event;
        }
    }

    public static void save() {
        try {
            DataOutputStream out = new DataOutputStream(new FileOutputStream(saveFile));
            out.write(flags);
            out.close();
        } catch (IOException e) {
            System.out.println("保存失败 " + e);
        }
    }

    /** Reads the flags back; a missing save leaves them at 0. */
    public static void load() {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(saveFile));
            in.readFully(flags);
            in.close();
        } catch (IOException e) {
            // A short file also ends here, after readFully may have filled part of the old array,
            // so a fresh zeroed array replaces it.
            flags = new byte[4];
        }
    }
}
