/*
 * Lets the game ask the channel's platform to open or show one of its pages; no call returns
 * anything, so the game learns no outcome.
 */
package com.privozo.game.com;

/**
 * The sales channel's platform: its rating page, offer wall, banner, help and more-games pages.
 * GameState.platform holds one only where the channel has a platform.
 */
public interface PlatformSdk {
    public void openRating();

    public void showOffer();

    public void showBanner();

    public void openHelp();

    public void openMoreGames();
}
