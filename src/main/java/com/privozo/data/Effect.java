package com.privozo.data;

/**
 * Type of the effect slots a MessageBox carries.
 */
public final class Effect {
}
