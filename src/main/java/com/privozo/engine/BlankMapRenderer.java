/*
 * Renders nothing for its map; the scene, graphics and offsets passed in are ignored.
 */
package com.privozo.engine;

import com.privozo.util.Graphics;

/**
 * Overrides render to draw nothing, so scene.draw is never called for this map.
 */
public class BlankMapRenderer extends Renderer {

  @Override
  public final void render(Scene scene, Graphics g, int x, int y) {
    // 此地图不绘制
  }
}
