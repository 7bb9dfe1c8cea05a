/*
 * Loads small terrains into PathFinder's static terrain and checks findPath. Paths come
 * target-first as {x, y} byte pairs, each step moves at most one cell in each axis, and blocked or
 * zero-length requests give null. It also checks how ObjectMap matches keys.
 */
package com.privozo.engine;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Path finding on a loaded terrain, and the ObjectMap it sits beside. */
class PathFinderTest {

    /** A width x height terrain with barriers at the cells given as {x, y}. */
    private static void terrain(int width, int height, int[][] barriers) {
        // Each cell takes three bytes in row order, and the third marks a barrier; for example,
        // cell (2, 1) on width 5 is byte (1 * 5 + 2) * 3 + 2 = 23.
        byte[] bytes = new byte[width * height * 3];
        for (int[] b : barriers) {
            bytes[(b[1] * width + b[0]) * 3 + 2] = 1;
        }
        // The terrain is static, so every finder created afterwards uses the last loaded terrain.
        PathFinder.loadTerrain(bytes, width, height);
    }

    @Test
    void pathRunsFromTargetBackToStart() {
        terrain(5, 5, new int[0][]);
        byte[][] path = new PathFinder().findPath((byte) 0, (byte) 0, (byte) 2, (byte) 0);
        assertArrayEquals(new byte[][]{{2, 0}, {1, 0}, {0, 0}}, path);
    }

    @Test
    void pathGoesRoundABarrierOneStepAtATime() {
        terrain(5, 5, new int[][]{{2, 0}, {2, 1}, {2, 2}, {2, 3}});
        byte[][] path = new PathFinder().findPath((byte) 0, (byte) 0, (byte) 4, (byte) 0);
        assertArrayEquals(new byte[]{4, 0}, path[0]);
        assertArrayEquals(new byte[]{0, 0}, path[path.length - 1]);
        for (int i = 1; i < path.length; i++) {
            assertFalse(path[i][0] == 2 && path[i][1] < 4);
            assertTrue(Math.abs(path[i][0] - path[i - 1][0]) <= 1 && Math.abs(path[i][1] - path[i - 1][1]) <= 1);
        }
        terrain(5, 5, new int[][]{{3, 3}});
        path = new PathFinder().findPath((byte) 4, (byte) 2, (byte) 3, (byte) 4);
        // The step from (4, 3) to (3, 4) is diagonal, passing the corner of the barrier at (3, 3).
        assertArrayEquals(new byte[][]{{3, 4}, {4, 3}, {4, 2}}, path);
    }

    @Test
    void noPathOrNoMoveGivesNull() {
        terrain(5, 5, new int[][]{{2, 0}, {2, 1}, {2, 2}, {2, 3}, {2, 4}});
        PathFinder finder = new PathFinder();
        assertNull(finder.findPath((byte) 0, (byte) 0, (byte) 4, (byte) 0));
        assertNotNull(finder.message);
        // The finder is reset before reuse; a start equal to the target gives null.
        finder.reset();
        assertNull(finder.findPath((byte) 1, (byte) 1, (byte) 1, (byte) 1));
    }

    @Test
    void aBoxedInStartGivesNull() {
        terrain(5, 5, new int[][]{{1, 0}, {0, 1}, {1, 1}});
        PathFinder finder = new PathFinder();
        // The timeout fails the test if the search for an enclosed start does not end.
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(5), () -> assertNull(finder.findPath((byte) 0, (byte) 0, (byte) 4, (byte) 4)));
        assertNotNull(finder.message);
    }

    @Test
    void mapKeysMatchByStringFormAndTheEarliestWins() {
        ObjectMap map = new ObjectMap();
        // Integer 1 and "1" count as one key. put keeps both entries, get returns the earlier one,
        // and each remove drops one of them.
        map.put(Integer.valueOf(1), "a");
        map.put("1", "b");
        map.put("2", "c");
        assertEquals("a", map.get("1"));
        map.remove("1");
        assertEquals("b", map.get(Integer.valueOf(1)));
        map.remove("2");
        map.remove("1");
        assertNull(map.get("1"));
        assertNull(map.get("2"));
        map.put("3", "d");
        assertEquals("d", map.get("3"));
    }
}
