/*
 * Abstract per-record behavior: subclasses supply update, attack, drawing, hit, removal, cancel
 * and activity checks, while the enter, event, exit, death, spawn and turn-end hooks do nothing by
 * default. Static helpers edit a DataRecord's element queue and its packed int attributes through
 * ByteUtil.
 */
package com.privozo.data.com;

import com.privozo.data.DataRecord;
import com.privozo.engine.Element;
import com.privozo.util.ByteUtil;
import com.privozo.util.Graphics;

public abstract class Behavior {

  public static void removeFromQueue(DataRecord u, Element e) {
    u.elementQueue.removeElement(e);
  }

  public static void reset() {

  }

  public static int defaultDelay = 5000;

  public static int getDefaultCount() {
    return 0;
  }

  public static void applyStatus(DataRecord u) {
    // Writes 1 into the STATUS slot of the packed intAttrs array, replacing whatever value was
    // there.
    ByteUtil.setInt(u.intAttrs, DataRecord.STATUS, 1);
  }

  public abstract void update();

  public void onEnter(DataRecord u) {
  }

  public abstract void attack(DataRecord u1, DataRecord u2);

  public abstract void attackWithDamage(DataRecord u1, DataRecord u2, int i);

  public void onEvent(DataRecord u, Element e) {
  }

  public abstract void draw(Graphics g, DataRecord u);

  public abstract void drawAt(Graphics g, DataRecord u, int x, int y);

  public void onExit() {

  }

  public void onDeath(DataRecord u) {
  }

  public abstract void cancel();

  public void onSpawn(DataRecord u) {
  }

  public abstract void onHit(DataRecord u);

  public abstract boolean isActive();

  public abstract void onRemove(DataRecord u);

  public void onTurnEnd(DataRecord u) {

  }

  public int getSpeed(DataRecord u) {
    // Default speed is the SPEED slot read straight from the packed intAttrs; subclasses may
    // override it.
    return ByteUtil.getInt(u.intAttrs, DataRecord.SPEED);
  }
}
