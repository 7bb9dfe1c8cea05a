/*
 * Implements the BaseDialogHandler hooks with dialogs and platform calls. Starting a game resets
 * the current game to mode 2 and posts event 4, while the other hooks show about, rules, help,
 * trial-end and second-try messages or open platform pages. Column 7 of the button rows gets
 * command ids 30010, 30011 or 30025. resumeGame sends 1001 to the host's dealer only when a Game
 * is current and its host is empty.
 */
package com.privozo.ui;

import com.privozo.data.DataLoader;
import com.privozo.game.Game;
import com.privozo.game.com.GameState;
import com.privozo.game.Game2;
import com.privozo.ui.dialog.MessageDialog;
import com.privozo.ui.text.AppInfo;

public class DealTwo
  extends BaseDialogHandler
{
  @Override
  public final void showSecTry()
  {
    MessageDialog mess = new MessageDialog(16);
    // In mode 5, promptVariant swaps string 36 for 79; every other mode uses 36.
    if (GameState.mode == 5)
    {
      if (GameState.promptVariant)
      {
        mess.setText(DataLoader.getString(79));
      }
      else
      {
        mess.setText(DataLoader.getString(36));
      }
    }
    else
    {
      mess.setText(DataLoader.getString(36));
    }
    mess.buttons[0][7] = 30011;
    Game2.getInstance().current.host.showModal(mess);
  }
  
  @Override
  public final void onStartGame(ScreenHost host)
  {
    // The reset and mode change happen before the dialogs close and event 4 is posted.
    Game2.getInstance().current.resetAll();
    
    Game2.getInstance().current.setMode(2);
    host.closeAll();
    GameState.events.post(4, (byte) 1, null);
    if (GameState.platform != null) {
      GameState.platform.showBanner();
    }
  }
  
  @Override
  public final void onSdkAction()
  {
    if (GameState.platform != null) {
      GameState.platform.openMoreGames();
    } else {
      // Without a platform, string 37 is shown with a button leading to 30010.
      MessageDialog mess = new MessageDialog(16);
      mess.setText(DataLoader.getString(37));
      mess.buttons[0][7] = 30010;
      Game2.getInstance().current.host.showModal(mess);
    }
  }
  
  @Override
  public final void showAbout(ScreenHost host)
  {
    MessageDialog about = new MessageDialog(22);
    about.init();
    host.push(about);
  }
  
  @Override
  public final void showHelp(ScreenHost host, String text)
  {
    // uiStyle 1 uses the host's alert with one button whose id array holds a single zero; any
    // other style pushes dialog 14 with the text.
    if (GameState.uiStyle == 1)
    {
      host.showAlert("\u5e2e\u52a9", text, new String[] { "\u8fd4\u56de" }, new short[1]);
    }
    else
    {
      MessageDialog dialog = new MessageDialog(14);
      dialog.setText(text);
      host.push(dialog);
    }
  }
  
  @Override
  public final void showRules(ScreenHost host)
  {
    MessageDialog rule = new MessageDialog(22);
    rule.init();
    rule.buttons[2][7] = 30025;
    host.push(rule);
  }
  
  @Override
  public final void resumeGame()
  {
    // Command 1001 goes out only when the current game is a Game and its host is empty, so nothing
    // is sent while a dialog is shown.
    if (((Game2.getInstance().current instanceof Game)) && (Game2.getInstance().current.host.isEmpty())) {
      Game2.getInstance().current.host.dealer.handleCommand(1001, null);
    }
  }
  
  @Override
  public final void showTrialEnded()
  {
    MessageDialog mess = new MessageDialog(31);
    // The fixed suffix is appended to AppInfo.appName, and this dialog is pushed rather than shown
    // modally.
    mess.setText(AppInfo.appName + "\u0012\u8bd5\u73a9\u65f6\u95f4\u7ed3\u675f");
    mess.buttons[0][7] = 30010;
    Game2.getInstance().current.host.push(mess);
  }
  
  @Override
  public final void onExit()
  {
    GameState.app.exit();
  }
}
