package com.privozo.sdk;

import com.privozo.game.com.PlatformSdk;
import java.util.Vector;

/**
 * STAND-IN for the channel's ad and platform SDK (banner, offer wall, more games, rating, help),
 * which cannot be had here. It shows nothing: it logs and keeps each page the game asked for.
 */
public final class Sdk implements PlatformSdk {
    public Vector shown = new Vector();

    private void show(String page) {
        shown.addElement(page);
        System.out.println("平台 " + page);
    }

    public final void openRating() {
        show("rating");
    }

    public final void showOffer() {
        show("offer");
    }

    public final void showBanner() {
        show("banner");
    }

    public final void openHelp() {
        show("help");
    }

    public final void openMoreGames() {
        show("more games");
    }
}
