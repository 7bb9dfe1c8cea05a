package com.privozo.engine;

/**
 * Insertion-ordered doubly linked list of key/value pairs. Every lookup is linear.
 */
public final class ObjectMap {

	MapNode head = new MapNode();
	public int size = 0;

	public final Object get(Object key0) {
		MapNode mi;
		Object sectorMatchedElement;
		// Keys compare by string form, so 1 and "1" match, and null matches "null".
		for (mi = head.next; (mi != null)
				&& !(((MapNode) mi.entry).key + "").equals(key0 + "");
		mi = mi.next);
		if (mi == null || mi.entry == null) {
			sectorMatchedElement = null;
		} else {
			sectorMatchedElement = ((MapNode) mi.entry).value;
		}
		return sectorMatchedElement;
	}

	/**
	 * put always appends without replacing an existing key. get and remove act on the earliest
	 * match.
	 */
	public final void put(Object key, Object value) {
		MapNode entry = new MapNode(key, value);
		MapNode myHead = head;
		MapNode lstData = new MapNode();
		lstData.entry = entry;
		if (myHead.prev != null) {
			lstData.prev = myHead.prev;
			myHead.prev.next = lstData;
			myHead.prev = lstData;
		} else {
			myHead.prev = lstData;
			myHead.next = lstData;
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
					// A null prev marks the first node, so head.next moves on.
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
