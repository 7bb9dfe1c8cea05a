package com.privozo.ui;

/**
 * The game's answers to the moments the start and the base command handler report: launch,
 * coming back to the front, closing, the window menu's entries and the end of the trial.
 */
public abstract class BaseDialogHandler {
    public abstract void showSecTry();

    public abstract void onStartGame(ScreenHost ch);

    public abstract void onSdkAction();

    public abstract void showAbout(ScreenHost ch);

    public abstract void showHelp(ScreenHost ch, String c);

    public abstract void showRules(ScreenHost ch);

    public abstract void resumeGame();

    public abstract void showTrialEnded();

    public abstract void onExit();
}
