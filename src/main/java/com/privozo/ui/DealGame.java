/*
 * Dispatches the in-game command ids that dialogs and the game loop send to this screen. Each id
 * becomes one or more of these: dialogs pushed on host, balances in Game.progress spent or
 * credited, events posted through GameState.events, or calls to the payment and platform hooks.
 * handleCommand is the single entry point, and several cases re-enter it with another id, such as
 * 1043 or 1033 when a balance is too low, so those two cases act as shared shortage prompts.
 * GameState.mode picks texts and payment routes in many cases. rollRandomBonus yields the 0 to 7
 * values that case 1032 maps to rewards.
 */
package com.privozo.ui;

import com.privozo.data.DataLoader;
import com.privozo.data.LevelInfo;
import com.privozo.data.DataRecord;
import com.privozo.data.RewardHandler;
import com.privozo.game.Game;
import com.privozo.game.Game2;
import com.privozo.game.MyGame;
import com.privozo.game.com.GameState;
import com.privozo.sdk.Sdk;
import com.privozo.ui.dialog.ChoiceDialog;
import com.privozo.ui.dialog.MessageDialog;
import com.privozo.ui.dialog.StoreDialog;
import com.privozo.ui.dialog.ToggleDialog;
import com.privozo.util.ByteUtil;

/** 处理游戏中玩家触发的操作 */

public class DealGame extends Screen{
	public Sdk sdk = null;
	
	/**
	 * Wraps the value in a ChoiceDialog and hands it to host; cases 1028, 1030 and 1031 call it
	 * with either a fixed value or a rolled bonus.
	 */
	private void showNumberDialog(int i){
		ChoiceDialog choice = new ChoiceDialog();
		choice.setValue(i);
		host.push(choice);
	}

	// 显示提示消息
	private void showMessage(String help) {
		MessageDialog message = new MessageDialog(19);
		message.setText(help);
		host.push(message);
	}

	// 骰子投掷
	private static int rollRandomBonus() {
		int random = 0;// 骰子产生的随机数
		
		// Maps a draw from ByteUtil.random(100) onto 0 to 7 with unequal weights: 0, 2, 4 and 6
		// each take a band 20 wide, while 1, 3, 5 and 7 take bands of 12, 5, 2 and 1. For example
		// a draw of 95 falls in the 92 to 96 band and returns 3, and the last else returns 0 for
		// any draw of 100 or more.
		random = ByteUtil.random(100);
		if (random < 20)
			random = 0;
		else if (random < 40)
			random = 2;
		else if (random < 60)
			random = 4;
		else if (random < 80)
			random = 6;
		else if (random < 92)
			random = 1;
		else if (random < 97)
			random = 3;
		else if (random < 99)
			random = 5;
		else if (random < 100)
			random = 7;
		else
			random = 0;

		return random;
	}
	
	@Override
	public final void handleCommand(int index, GameEvent dialog){
		// Base handling runs for every index before the switch, including ids this switch ignores.
		super.handleCommand(index, dialog);
		switch(index) {
		case 1001: {
			Game2.getInstance().current.playEffect(109);
			MessageDialog msg = new MessageDialog(10);
			msg.init();
			host.push(msg);
		}
			break;
		case 1002: {
			MessageDialog msg = new MessageDialog(20);
			msg.init();
			host.push(msg);
		}
			break;
		case 1003: {
			host.closeTop();
			MessageDialog msg = new MessageDialog(11);
			msg.init();
			host.push(msg);
		}
			break;
		case 1004: {
			host.closeTop();
			MessageDialog msg = new MessageDialog(21);
			msg.init();
			host.push(msg);
		}
			break;
		case 1005: {
			MessageDialog msg = new MessageDialog(13);
			msg.init();
			host.push(msg);
		}
			break;
		case 1007: {
			host.closeTop();
			String tip = "\u662f\u5426\u9000\u51fa\u6e38\u620f?";
			// The configured text replaces the literal default only when configs is loaded and
			// mode indexes into it.
			if(DataLoader.configs != null  && (GameState.mode < DataLoader.configs.length)){
				tip = DataLoader.configs[GameState.mode].texts[4];
			}
			MessageDialog confirm = new MessageDialog(16);
			confirm.setText(tip);
			// Column 7 of the first button row is set to 1008, so confirming leads to the reset
			// case below.
			confirm.buttons[0][7] = 1008;
			host.push(confirm);
		}
			break;
		case 1008:
			// Leaving a game closes all dialogs, resets the current game, switches it to mode 2
			// and posts event 4; DealTwo.onStartGame runs the same steps in a slightly different
			// order.
			host.closeAll();
			Game2.getInstance().current.resetAll();
			Game2.getInstance().current.setMode(2);
			GameState.events.post(4, (byte) 1, null);
			break;
		case 1009: {
			MessageDialog msg = new MessageDialog(18);
			msg.init();
			host.push(msg);
		}
			break;
		case 1010: {
			MessageDialog msg = new MessageDialog(17);
			msg.init();
			host.push(msg);
		}
			break;
		case 1011: {
			// A selection of -1 skips the whole case.
			int skill = dialog.getSelection();
			if (skill != -1) {
				// Dialog type 24 lists four entries before the skills, so picks 0 to 3 are refused
				// with string 39 and later picks shift down by four; a pick of 6 becomes skill 2.
				if (dialog.dialogType == 24) {
					if (skill < 4) {
						showMessage(DataLoader.getString(39));
						return;
					}
					skill -= 4;
				}
				int skillId = MyGame.getSkillId(skill);
				DataLoader.preload(skillId);
				// items[skill + 10] is the counter raised by the upgrade below, and the lookup
				// uses its value modulo 10000 plus one; a null record, or one whose values[2] is
				// not the skill id, is reported with string 19.
				LevelInfo info = DataLoader.findInfo(Game.progress.items[skill + 10] % 10000 + 1, skillId);
				if (info == null) {
					showMessage(DataLoader.getString(19));
				} else if (info.values[2] != skillId) {
					showMessage(DataLoader.getString(19));
				} else {
					int cost = MyGame.getSkillCost(skill);
					int level = ByteUtil.getValue(Game.player.shortAttrs, DataRecord.LEVEL) + 1;
					short required = info.values[4];
					System.out.println(level + "  " + required);
					// The player's level plus one is compared modulo 10000 against required modulo
					// 100; a level attribute of 24 and required 130 give 25 < 30, so string 70 is
					// shown and nothing is spent.
					if (level % 10000 < required % 100) {
						showMessage(DataLoader.getString(70));
					} else {
						// Only values[9] modulo 100000000 counts as the balance, so a stored
						// 100000050 reads as 50.
						if (Game.progress.values[9] % 100000000 < cost) {
							// 按 1043 重新处理本事件
							handleCommand(1043, dialog);
							return;
						}
						// The skill level is raised and paid for only while dialog 50 is on the host.
						if (host.find((short) 50) != null) {
							Game.progress.items[skill + 10]++;
							MyGame.updateSkills();
							Game.progress.values[9] -= cost;
						}
						// The effect plays whenever the balance suffices, even when dialog 50 is
						// absent and no upgrade took place.
						Game2.getInstance().current.playEffect(101);
					}
				}
			}
		}
			break;
		case 1013: {
			int effect = dialog.getSelection();
			GameState.events.post(5, (byte) 1, new int[]{effect});
		}
			break;
		case 1014: {
			int buy = dialog.getSelection();
			GameState.events.post(6, (byte) 1, new int[]{buy});
		}
			break;
		case 1017:
			((MessageDialog) dialog).nextPage();
			break;
		case 1018:
			// From stage index 8 on, the host's dealer gets command 30023 instead; below that the
			// top dialog closes and MyGame.nextStage runs.
			if (Game.progress.stats[2] >= 8) {
				host.dealer.handleCommand(30023, null);
			} else {
				host.closeTop();
				MyGame.nextStage();
			}
			break;
		case 1020: {
			int skill = dialog.getSelection();
			if (skill != -1) {
				DataRecord record = (DataRecord) dialog.getData();
				// Skill 4 is capped outside mode 5 at stats[2] + 4: with stats[2] at 2 the cap is
				// 6, so a level attribute of 5 (6 after the increment) shows strings 62 and 63
				// around the cap, and the break leaves the switch.
				if(skill == 4){
					int level = ByteUtil.getValue(Game.player.shortAttrs, DataRecord.LEVEL);
					level++;
					if(GameState.mode != 5){
						if(level >= Game.progress.stats[2] + 4){
							showMessage(DataLoader.getString(62) + (Game.progress.stats[2]+4) + DataLoader.getString(63));
							break;
						}
					}
				}
				// State 0 casts, state 2 goes to a shortage prompt (1043 for skill 4, 1033 for the
				// rest), state 1 shows a message that depends on mode, and any other state does
				// nothing.
				int state = MyGame.checkSkill(skill);
				if (state == 0) {
					((MyGame) Game.gameInstance).castSkill(dialog.getSelection(), record);
				} 
				else if (state == 2) {
					if(skill == 4){
						host.dealer.handleCommand(1043, null);
					} else {
						host.dealer.handleCommand(1033, null);
					}
				} else if (state == 1) {
					if(GameState.mode == 5){
						showMessage(DataLoader.getString(42));
					} else {
						showMessage(DataLoader.getString(19));
					}
				}
			}
		}
			break;
		case 1022:
			if (GameState.mode == 2) {
				GameState.payment.pay(1);
			} else {
				// Outside mode 2 the unlock price is column 3 of the stage table row for stats[2];
				// if the balance falls short, nothing happens and the dialog stays.
				short[] row = DataLoader.getTable(MyGame.TABLE_STAGES).rows[Game.progress.stats[2]];
				if (Game.progress.values[9] % 100000000 >= row[3]) {
					host.closeTop();
					Game.progress.values[9] -= row[3];
					Game.progress.stats[5] = 2;
					ByteUtil.setByte(MyGame.hero.byteAttrs, DataRecord.UNLOCK, (byte) 1);
					ByteUtil.setFlag(MyGame.scene.state, 4, false);
				}
			}
			break;
		case 1023:
			host.closeTop();
			// The payment route depends on mode: mode 5 shows dialog 20, mode 4 calls pay(100),
			// other modes call pay(0), and a null payment skips the call.
			if (GameState.mode == 5) {
				MessageDialog msg = new MessageDialog(20);
				msg.init();
				host.push(msg);
			} else if (GameState.mode == 4) {
				if (GameState.payment != null) {
					GameState.payment.pay(100);
				}
			} else if (GameState.payment != null) {
				GameState.payment.pay(0);
			}
			break;
		case 1024:
			host.closeAll();
			Game.active = false;
			GameState.events.post(6, (byte) 1, new int[]{11});
			break;
		case 1025: {
			host.closeTop();
			MessageDialog msg = new MessageDialog(28);
			msg.init();
			host.push(msg);
		}
			break;
		case 1026:
			((MessageDialog) dialog).prevPage();
			break;
		case 1027:
			// Modes 3 and 6 stop at stages 3 and 9 while flags[0] is below 2, with a message whose
			// first button leads to 1053 or 1059 and whose second leads to 30011.
			if (GameState.mode == 3 && Game.progress.stats[2] == 3 && GameState.flags[0] < 2) {
				MessageDialog msg = new MessageDialog(27);
				msg.setText(DataLoader.getString(76));
				msg.buttons[0][7] = 1053;
				msg.buttons[1][7] = 30011;
				host.push(msg);
			} else if (GameState.mode == 6 && Game.progress.stats[2] == 9 && GameState.flags[0] < 2) {
				MessageDialog msg = new MessageDialog(27);
				msg.setText("The free version of star wars:superhero return ended,if you want to play more ,download the paid version.Thanks for  your suport!");
				msg.buttons[0][7] = 1059;
				msg.buttons[1][7] = 30011;
				host.push(msg);
			} else {
				// The rating prompt is offered once past stage 1: flags[3] is set and saved before
				// the platform is asked, so later clears skip it even when platform is null.
				if (Game.progress.stats[2] > 1 && GameState.flags[3] == 0) {
					GameState.flags[3] = 1;
					GameState.save();
					System.out.println("sdk " + GameState.platform);
					if (GameState.platform != null) {
						System.out.println("openSetStar 0");
						GameState.platform.openRating();
					}
				}
				host.closeTop();
				// values[8] is added into values[4] before the stage advances, the same step case
				// 1052 takes.
				Game.progress.values[4] += Game.progress.values[8];
				MyGame.nextStage();
			}
			break;
		case 1028:
			// Below stage 5 the number is fixed at twice the stage, so stage 3 gives 6. Stages 5
			// to 10 roll for free while stats[8] is 0. Otherwise each roll costs 300 from
			// values[4], and 1033 is shown when values[4] holds less.
			if(Game.progress.stats[2] < 5){
				showNumberDialog(Game.progress.stats[2]*2);
			} else { 
				if(Game.progress.stats[2] < 11 && Game.progress.stats[8] == 0){
					showNumberDialog(rollRandomBonus());
				} else {
					if(Game.progress.values[4] < 300){
						handleCommand(1033, dialog);
					} else {
						showNumberDialog(rollRandomBonus());
						Game.progress.values[4] -= 300;
					}
				}
			}
			break;
		case 1029: {
			MessageDialog confirm = new MessageDialog(27);
			confirm.setText(DataLoader.getString(14));
			// Confirming leads to 1031, which charges 1000 for each roll.
			confirm.buttons[0][7] = 1031;
			host.push(confirm);
		}
			break;
		case 1030:
			showNumberDialog(rollRandomBonus());
			break;
		case 1031:
			// The check uses values[4] modulo 100000000, and the top dialog closes only when the
			// roll is paid.
			if((Game.progress.values[4] % 100000000) < 1000){
				handleCommand(1033, dialog);
			} else {
				host.closeTop();
				showNumberDialog(rollRandomBonus());
				Game.progress.values[4] -= 1000;
				
			}
			break;
		case 1032: {
			// The dialog with id 100 is looked up, rewards are prepared and its selection is read,
			// all before the two closeTop calls.
			ChoiceDialog award = (ChoiceDialog) host
					.find((short) 100);

			MyGame.prepareRewards();
			int select = award.getSelection();
			host.closeTop();
			host.closeTop();

			// Even selections 0, 2, 4 and 6 apply drops 0 to 3, so drops needs four entries for a
			// pick of 6. Odd selections 1, 3, 5 and 7 add 100, 500, 1000 or 2000 to values[4], and
			// any other value grants nothing.
			if (select == 0) {
				RewardHandler.apply((RewardHandler) MyGame.hero.drops
						.elementAt(0), MyGame.hero);
			} else if (select == 2) {
				RewardHandler.apply((RewardHandler) MyGame.hero.drops
						.elementAt(1), MyGame.hero);
			} else if (select == 4) {
				RewardHandler.apply((RewardHandler) MyGame.hero.drops
						.elementAt(2), MyGame.hero);
			} else if (select == 6) {
				RewardHandler.apply((RewardHandler) MyGame.hero.drops
						.elementAt(3), MyGame.hero);
			} else if (select == 1) {
				Game.progress.values[4] += 100;
			} else if (select == 3) {
				Game.progress.values[4] += 500;
			} else if (select == 5) {
				Game.progress.values[4] += 1000;
			} else if (select == 7) {
				Game.progress.values[4] += 2000;
			}

		}
			break;
		case 1033: {
			// In mode 2 this shortage prompt shows string 11 with no follow-up; other modes pick
			// string 80, 11 or 77 and link the first button to 1023.
			if (GameState.mode == 2) {
				MessageDialog msg = new MessageDialog(19);
				msg.setText(DataLoader.getString(11));
				msg.init();
				host.push(msg);
			}	else {
				MessageDialog msg = new MessageDialog(27);
				if (GameState.mode == 5) {
					msg.setText(DataLoader.getString(80));
				}else if(GameState.mode == 3) {
					msg.setText(DataLoader.getString(11));
				}else{
					msg.setText(DataLoader.getString(77));
				}
				msg.buttons[0][7] = 1023;
				host.push(msg);
			}
		}
			break;
		case 1034: {
			host.closeTop();
			
			Game2.getInstance().current.end();

			// Stage 1 earns no clear reward; any other stage adds column 2 of its stage table row
			// to values[4].
			if (Game.progress.stats[2] != 1) {
				short[] row = DataLoader.getTable(MyGame.TABLE_STAGES).rows[Game.progress.stats[2]];
				Game.progress.values[4] += row[2];
			}
			if(GameState.platform != null){
				GameState.platform.showOffer();
			}
		}
			break;
			
		case 1035: {
			host.closeTop();
			MessageDialog msgteach = new MessageDialog(24);
			msgteach.init();
			host.push(msgteach);
		}
			break;
			
		case 1036: {
			int price = MyGame.getSelectedPrice();
			// A price of -1 skips the purchase, and a short balance goes to 1043.
			if(price != -1){
				int balance = (Game.progress.values[9] % 100000000);
				if (balance < price) {
					handleCommand(1043, dialog);
				} else {
					MyGame.buySelected();
				}
			}
		}
			break;
			
		case 1037: {
			ToggleDialog skills = new ToggleDialog(false);
			skills.init();
			host.push(skills);
		}
			break;
		case 1038:
			// In mode 2 the revive goes through pay(0); elsewhere it costs 2 from the balance and
			// sets the REVIVE attribute to 1 before the dialog closes.
			if(GameState.mode == 2){
				GameState.payment.pay(0);
			} else {
				if((Game.progress.values[9] % 100000000) < 2){
					handleCommand(1043, dialog);
				} else {
					Game.progress.values[9] -= 2;
					ByteUtil.setShort(Game.player.shortAttrs, DataRecord.REVIVE, (short) 1);
					host.closeTop();
				}
			}
			break;
			
		case 1039: {
			StoreDialog store = new StoreDialog();
			store.init();
			if(GameState.mode == 4 || GameState.mode == 6){
				// Modes 4 and 6 set column 2 of store entry 18 to -1 before the store is pushed.
				store.items[18][2] = -1;
			}
			host.push(store);
		}
			break;
		case 1041:
			host.closeTop();
			break;
		case 1042: {
			// The store with id 51 supplies the chapter slot and the tier. Row tier of table
			// chapter + 150 gives the level need in column 4, the price in column 3 and the amount
			// in column 5.
			StoreDialog store = (StoreDialog) host.find((short) 51);
			int chapter = store.slot;
			int tier = store.tier; 
			short[] entry = DataLoader.getTable(chapter + 150).rows[tier];
			if (Game.player.shortAttrs[DataRecord.LEVEL] < entry[4]){
				MessageDialog msg = new MessageDialog(19);
				msg.setText(DataLoader.getString(69));
				host.push(msg);
				break;
			} else {
				if ((Game.progress.values[9] % 100000000) < entry[3]) {
					handleCommand(1043, dialog);
				} else {
					Game.progress.values[9] -= entry[3];
					
					// stats[chapter + 9] holds the owned tier plus one, with 0 meaning none, so
					// only the difference in column 5 is added: owning 2 (row 1, amount 30) and
					// buying tier 2 (amount 50) adds 20.
					int owned = Game.progress.stats[chapter+9];
					int add;
					if(owned == 0){
						add = entry[5];
					} else {
						short[] ownedEntry = DataLoader.getTable(chapter + 150).rows[owned-1];
						add = entry[5] - ownedEntry[5];
					}
					Game.progress.stats[chapter + 9] = (byte)(tier+1);
					
					store.refresh();
					MyGame.addItem(chapter, add);
				}
			}
		}
			break;
		case 1043:
			// In mode 2 this shortage prompt shows string 68 with no follow-up. Other modes use
			// string 68 or 78; mode 4 sets the first button's column 2 to -1 and its command to 0,
			// while the rest link it to 1044.
			if (GameState.mode == 2) {
				MessageDialog msg = new MessageDialog(19);
				msg.setText(DataLoader.getString(68));
				msg.init();
				host.push(msg);
			} else {
				MessageDialog msg = new MessageDialog(27);
				if (GameState.mode != 5 && GameState.mode != 4) {
					if (GameState.mode == 3) {
						msg.setText(DataLoader.getString(68));
					} else {
						msg.setText(DataLoader.getString(78));
					}
				} else {
					msg.setText(DataLoader.getString(68));
				}
				if (GameState.mode == 4) {
					msg.buttons[0][2] = -1;
					msg.buttons[0][7] = 0;
				} else {
					msg.buttons[0][7] = 1044;
				}
				host.push(msg);
			}
			break;
		case 1044:
			host.closeTop();
			if (GameState.mode == 5) {
				MessageDialog msg = new MessageDialog(20);
				msg.init();
				host.push(msg);
			} else if (GameState.payment != null) {
				GameState.payment.pay(1);
			}
			break;
		case 1045: {
			host.closeTop();
			MessageDialog msg = new MessageDialog(37);
			msg.init();
			host.push(msg);
		}
			break;
		case 1046: {
			host.closeTop();
			MessageDialog msg = new MessageDialog(38);
			msg.init();
			host.push(msg);
		}
			break;
		case 1047:
			// 1047 clears stats[19] and zeroes values[10] only when stats[19] was set; 1048 sets
			// it again.
			if (Game.progress.stats[19] != 0) {
				Game.progress.values[10] = 0;
			}
			Game.progress.stats[19] = 0;
			break;
		case 1048:
			Game.progress.stats[19] = 1;
			break;
		case 1049: {
			MessageDialog msg = new MessageDialog(39);
			msg.init();
			host.push(msg);
		}
			break;
		case 1050: {
			host.closeTop();
			MessageDialog msg = new MessageDialog(39);
			msg.init();
			host.push(msg);
		}
			break;
		case 1051:
			// A balance of 0 or less goes to 1043; otherwise one unit adds 120000 to values[6] and
			// clears MyGame.timeOut.
			if (Game.progress.values[9] % 100000000 <= 0) {
				handleCommand(1043, dialog);
			} else {
				Game.progress.values[9]--;
				Game.progress.values[6] += 120000;
				host.closeTop();
				MyGame.timeOut = false;
			}
			break;
		case 1052:
			host.closeTop();
			Game.progress.values[4] += Game.progress.values[8];
			MyGame.nextStage();
			break;
		case 1053:
			if (GameState.payment != null) {
				GameState.payment.pay(10);
			}
			break;
		case 1054:
			host.closeAll();
			MyGame.nextStage();
			break;
		case 1055:
			if (GameState.payment != null) {
				GameState.payment.pay(dialog.getSelection());
			}
			break;
		case 1056:
			host.closeTop();
			if(GameState.platform != null){
				GameState.platform.showOffer();
			}
			break;
		case 1057:
			if (GameState.payment != null) {
				GameState.payment.pay(100);
			}
			break;
		case 1058:
			// Outside modes 4 and 6 a banner and dialog 20 appear, with the fifth button leading
			// to 1056; modes 4 and 6 go straight to pay(100).
			if (GameState.mode != 4 && GameState.mode != 6) {
				if (GameState.platform != null) {
					GameState.platform.showBanner();
				}
				MessageDialog msg = new MessageDialog(20);
				msg.init();
				msg.buttons[4][7] = 1056;
				host.push(msg);
			} else if (GameState.payment != null) {
				GameState.payment.pay(100);
			}
			break;
		case 1059:
			GameState.app.openUrl("");
			break;
		}
	}
}
