/*
 * Declares the callbacks the shared UI code invokes without knowing the game. Screen.handler holds
 * the one instance, and Screen.handleCommand calls onExit, onStartGame, showSecTry and showHelp
 * for commands 30010, 30011, 30023 and 30025.
 */
package com.privozo.ui;

/**
 * The game's answers to the moments the start and the base command handler report: launch,
 * coming back to the front, closing, the window menu's entries and the end of the trial.
 */
public abstract class BaseDialogHandler {
    public abstract void showSecTry();

    public abstract void onStartGame(ScreenHost host);

    public abstract void onSdkAction();

    public abstract void showAbout(ScreenHost host);

    public abstract void showHelp(ScreenHost host, String text);

    public abstract void showRules(ScreenHost host);

    public abstract void resumeGame();

    public abstract void showTrialEnded();

    public abstract void onExit();
}
