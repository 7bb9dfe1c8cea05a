/*
 * Single-method callback that receives each Element event passed to accept.
 */
package com.privozo.data.com;

import com.privozo.engine.Element;

public interface Listener {
  public void accept(Element evt);
}
