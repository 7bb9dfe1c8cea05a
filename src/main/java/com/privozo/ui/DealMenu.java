/*
 * Dispatches main-menu command ids to rankings, notice and help dialogs, the platform or a
 * configured web page, the about text and the exit confirmation, and posts event 6 for menu
 * selections. Ids 1017, 1026 and 1053 go on to the current game's play handler, so they behave as
 * they do in a running game.
 */
package com.privozo.ui;

import com.privozo.data.DataLoader;
import com.privozo.game.com.GameState;
import com.privozo.game.PlayerControl;
import com.privozo.game.Game2;
import com.privozo.ui.dialog.MessageDialog;
import com.privozo.ui.dialog.NoticeDialog;

/** 菜单 */
public class DealMenu extends Screen {

	@Override
	public final void handleCommand(int index, GameEvent dialog) {
		super.handleCommand(index, dialog);
		switch (index) {
		case 101: {
			PlayerControl.showRanking();
		}
			break;
		case 102:
			// Until flags[1] reaches 2, a modal with string 66 is shown whose first button leads
			// to 117, the notice dialog; after that, event 6 with 11 is posted directly.
			if (GameState.flags[1] < 2) {
				MessageDialog msg = new MessageDialog(16);
				msg.setText(DataLoader.getString(66));
				msg.buttons[0][7] = 117;
				Game2.getInstance().current.host.showModal(msg);
			} else {
				GameState.events.post(6, (byte) 1, new int[]{11});
			}
			break;
		case 103:
			break;
		case 104:
			if(GameState.platform != null){
				Screen.openPlatformPage();
			} else {
				String uri = "www.kuguo.cn";
				// The configured page replaces the default address only when configs is loaded and
				// mode is within its length.
				if(DataLoader.configs != null  && (GameState.mode < DataLoader.configs.length)){
					uri = DataLoader.configs[GameState.mode].texts[3];
				}
				GameState.app.openUrl(uri);
			}
			break;
		case 105: {
			String text = "\u5173\u4e8e\u6211\u4eec";
			if(DataLoader.configs != null  && (GameState.mode < DataLoader.configs.length)){
				text = DataLoader.configs[GameState.mode].texts[1];
			}
			MessageDialog about = new MessageDialog(15);
			about.setText(text);
			host.push(about);
		}

			break;
			
		case 107: {
			String tip = "\u662f\u5426\u9000\u51fa\u6e38\u620f?";
			if(DataLoader.configs != null  && (GameState.mode < DataLoader.configs.length)){
				tip = DataLoader.configs[GameState.mode].texts[2];
			}
			
			MessageDialog confirm = new MessageDialog(16);
			confirm.setText(tip);
			// Confirming sends 112, which exits the app.
			confirm.buttons[0][7] = 112;
			host.push(confirm);
		}
			break;
			
		case 110: {
			GameState.events.post(6, (byte) 1, new int[]{dialog.getSelection()});
			break;
		}
		case 112: //确认退出游戏
			GameState.app.exit();
			break;
			
		case 115: {
			// Help takes the first route that applies: the ranking when it is enabled, then
			// platform help, then the notice dialog while flags[1] is under 2, and last a modal
			// with string 65 leading to 117.
			if (GameState.useRanking) {
				PlayerControl.showRanking();
			} else if (GameState.platform != null) {
				GameState.platform.openHelp();
			} else if (GameState.flags[1] < 2) {
				NoticeDialog notice = new NoticeDialog();
				notice.init();
				host.push(notice);
			} else {
				MessageDialog msg = new MessageDialog(16);
				msg.setText(DataLoader.getString(65));
				msg.buttons[0][7] = 117;
				Game2.getInstance().current.host.showModal(msg);
			}
		}
			break;
			
		case 116:
			PlayerControl.showRanking();
			break;
		case 117: {
			NoticeDialog notice = new NoticeDialog();
			notice.init();
			host.push(notice);
			break;
		}
		case 1017:
		case 1026:
		case 1053:
			// 翻页和购买正版与游戏中相同
			Game2.getInstance().current.play.handleCommand(index, dialog);
			break;
		
		}
	}
}
