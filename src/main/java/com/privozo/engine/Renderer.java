/*
 * Template whose default render asks the scene to draw itself at x, y; subclasses may override it.
 */
package com.privozo.engine;

import com.privozo.util.Graphics;

/*
 * 场景绘制的模板方法，子类可改写
 */
public abstract class Renderer {

  public void render(Scene scene, Graphics g, int x, int y) {
    scene.draw(g, x, y);
  }
}
