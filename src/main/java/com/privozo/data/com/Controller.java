/*
 * Abstract controller contract: return a Game view, advance one tick, and answer isBlocked for an
 * int.
 */
package com.privozo.data.com;

import com.privozo.game.Game;

public abstract class Controller {
	public abstract Game getView();

	public abstract void tick();

	public abstract boolean isBlocked(int x);
}
