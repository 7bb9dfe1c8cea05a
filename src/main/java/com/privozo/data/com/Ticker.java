/*
 * Abstract task whose work subclasses put in run.
 */
package com.privozo.data.com;

public abstract class Ticker {
	public abstract void run();
}
