/*
 * Insertion-ordered map kept as a doubly linked list behind a sentinel head whose next and prev
 * mark the first and last cells. Each cell's entry is a MapNode with key and value, and get and
 * remove scan from the front.
 */
package com.privozo.engine;

public final class ObjectMap {

	MapNode head = new MapNode();
	public int size = 0;

	public final Object get(Object key) {
		MapNode node;
		Object value;
		// Keys compare by key + "", so Integer 1 matches "1" and null matches "null".
		for (node = head.next; (node != null)
				&& !(((MapNode) node.entry).key + "").equals(key + "");
		node = node.next);
		if (node == null || node.entry == null) {
			value = null;
		} else {
			value = ((MapNode) node.entry).value;
		}
		return value;
	}

	public final void put(Object key, Object value) {
		MapNode entry = new MapNode(key, value);
		MapNode myHead = head;
		MapNode node = new MapNode();
		node.entry = entry;
		// Appends at the tail with no check for an existing key, so duplicates stack up, get
		// returns the oldest and remove unlinks only the oldest.
		if (myHead.prev != null) {
			node.prev = myHead.prev;
			myHead.prev.next = node;
			myHead.prev = node;
		} else {
			myHead.prev = node;
			myHead.next = node;
		}
		++myHead.count;
		++size;
	}

	public final void remove(Object key) {
		MapNode myHead = head;
		MapNode next = myHead.next;
		while (next != null) {
			if (!(((MapNode) next.entry).key + "").equals(key + ""))
				next = next.next;
			else {
				if (next != null) {
					if (next.prev != null) {
						next.prev.next = next.next;
					} else {
						myHead.next = next.next;
					}
					if (next.next != null) {
						next.next.prev = next.prev;
					} else {
						myHead.prev = next.prev;
					}
					--myHead.count;
					--size;
				}

				return;
			}
		}
	}

}
