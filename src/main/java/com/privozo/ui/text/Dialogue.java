/*
 * open sizes the panel from sprite 74 and table 19, or from the text when the sprite is missing,
 * and records the current screen's host in focus. render runs every frame and drives all the
 * motion. slideStep counts up to height / 14 on the way in and back to 0 once closed. hitDelay,
 * set by a touch on an item, counts down to the close. onTouch and onKey only set flags and
 * report; nothing in this class removes the dialog.
 */
package com.privozo.ui.text;

import com.privozo.data.DataLoader;
import com.privozo.game.Game2;
import com.privozo.game.com.GameState;
import com.privozo.ui.ScreenHost;
import com.privozo.ui.screen.Screen;
import com.privozo.util.ByteUtil;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;

/**
 * A dialog that slides down from above the screen into its place and slides back up once closed.
 * In phase 1 it is instead a static centred panel that only the select key can close.
 */
public class Dialogue extends Screen {
	public int left, top, width;
	public short items[][] = null;
	public AppInfo page = null;
	// Y=(top+height)*slideStep/(height/14)-height;
	public int slideStep = -1;
	public int height = 0;
	public ScreenHost focus = null;
	public boolean selected = false, closed = false;
	/**
	 * Frames left before a touched item closes the dialog; 0 when no touch is pending.
	 */
	public int hitDelay = 0;
	public long openedAt = 0;

	/**
	 * In phase 1 nothing is drawn here, because render draws that layout itself.
	 */
	private void drawItems(Graphics g, int x, int y) {
		if (GameState.phase == 1) {
			return;
		}
		// Item positions are offsets from the panel's corner.
		Drawing.drawSprite(g, 74, x, y);
		if (items != null) {
			for (int i = 0; i < items.length; i++) {
				// 绘制选项
				if (items[i][2] != -1) {
					// While a touch selection is counting down, options are drawn 4 px lower, as
					// if pressed.
					if (hitDelay != 0) {
						Drawing.drawSprite(g, items[i][2], items[i][3] + x, items[i][4] + y + 4);
					} else {
						Drawing.drawSprite(g, items[i][2], items[i][3] + x, items[i][4] + y);
					}
				}
			}
		}
		if (page != null) {
			// In the table-driven layout the page bounds are panel-relative, so drawAt moves the
			// text with the slide.
			page.drawAt(g, (short) x, (short) y);
		}
	}

	@Override
	public final void render(Graphics g) {
		if (GameState.phase == 1) {
			Drawing.drawPanel(g, left, top, width, height);
			if (page != null) {
				page.draw(g);
			}
			Drawing.flush(g);
			// Centres the fixed prompt horizontally, one line plus 20 px above the panel's bottom
			// edge.
			Drawing.drawText(g, ("OK\u952e\u5173\u95ed"),
					left + (width - ByteUtil.font.measure("OK\u952e\u5173\u95ed")) / 2, top + height
							- ByteUtil.lineHeight - 20, 0xfffffff);
			// Set only on the first phase-1 frame. onKey ignores keys until 500 ms after this
			// time.
			if (openedAt == 0) {
				openedAt = System.currentTimeMillis();
			}
			return;
		}
		// Closing steps the slide back one frame at a time until slideStep is 0, which is what
		// onTouch waits for.
		if (closed) {
			if (slideStep > 0) {
				slideStep--;
			}
			// y runs from -height at step 0 to top at step height/14. For example, height 140 and
			// top 50 give 10 steps, and step 5 gives -140 + 190*5/10 = -45. height must be at
			// least 14 so the step count is not zero.
			drawItems(g, left, -height + (top + height) * slideStep / (height / 14));
		} else {
			// Entering moves one step per frame, drawing at the interpolated y, and stays at top
			// once the last step is reached.
			if (slideStep < height / 14) {
				slideStep++;
				drawItems(g, left, -height + (top + height) * slideStep / (height / 14));
			} else {
				drawItems(g, left, top);
			}
		}
		// hitDelay counts frames after a touch hit. When it reaches zero the dialog starts
		// closing.
		if (hitDelay > 0) {
			hitDelay--;
			if (hitDelay == 0) {
				closed = true;
			}
		}
	}

	@Override
	public final void open(String text) {
		// Sprite 74 is the panel. info[2] and info[3] give its width and height, and the panel is
		// centred on the canvas.
		short[] info = DataLoader.spriteInfo(74);
		if (info != null) {
			left = (Game2.canvasWidth - info[2]) / 2;
			top = (Game2.canvasHeight - info[3]) / 2;
			width = info[2];
			height = info[3];
			items = DataLoader.loadTable(19);
			// If no row of table 19 has -1 in column 1, the existing page is kept. Columns 3 to 6
			// of that row give the text area's x, y, width and height.
			AppInfo page = this.page;
			for (int i = 0; i < items.length; i++) {
				if (items[i][1] == -1) {
					page = new AppInfo();
					// A null text lays out a single space, so the page still has one line.
					page.layout(text == null ? " " : text, items[i][5], items[i][6]);
					page.setBounds(new short[] { items[i][3], items[i][4], items[i][5], items[i][6] });
					// Limits keep drawing inside the view whatever the slide offset.
					page.setLimits(new short[] { 0, 0, Game2.viewWidth, Game2.viewHeight });
					break;
				}
			}
			this.page = page;
		} else {
			// Without the sprite, the panel is 3/4 of the view width. Its height fits the text
			// plus 15 px padding on each side and a line for the close prompt.
			left = Game2.viewWidth / 8;
			width = Game2.viewWidth * 3 / 4;
			page = new AppInfo();
			page.layout(text, width - 30, -1);
			// With a page height of 64 and 16 px lines the panel is 64 + 30 + 16 + 10 = 120 px
			// tall.
			height = page.size[3] + 30 + ByteUtil.lineHeight + 10;
			top = (Game2.viewHeight - height) / 2;
			// These bounds are absolute screen positions, 15 px inside the panel.
			page.setBounds(new short[] { (short) (left + 15), (short) (top + 15), (short) (width - 30), (short) height });
			page.setLimits(new short[] { 0, 0, Game2.viewWidth, Game2.viewHeight });
		}
		// Read from the game's current screen when opened; a later screen change does not update
		// it.
		this.focus = Game2.getInstance().current.host;
	}

	@Override
	public final boolean onKey(int keyCode) {
		// Every key is consumed in phase 1 once 500 ms have passed since the first draw, but only
		// key 18 closes.
		if (GameState.phase == 1 && openedAt != 0 && System.currentTimeMillis() - openedAt > 500) {
			// select key closes the dialog
			if (keyCode == 18) {
				closed = true;
			}
			return true;
		}
		return false;
	}

	@Override
	public final boolean onTouch(int x, int y) {
		// Touches are ignored until the slide has run 10 steps. Once closed, true is returned only
		// when the slide-out has finished.
		if (slideStep < 10) {
			return closed && slideStep == 0;
		}
		// Scale factors are in thousandths. For example, scaleX 1500 maps x 100 to 150.
		if (!Game2.fixedScale) {
			if (Game2.scaleX != 1) {
				x = Game2.scaleX * x / 1000;
			}
			if (Game2.scaleY != 1) {
				y = Game2.scaleY * y / 1000;
			}
		}
		for (int i = 0; i < items.length; i++) {
			// Rows shorter than 8 are skipped, and rows shorter than 10 have no no-touch flag to
			// read.
			if (items[i].length >= 8 && (items[i].length < 10 || items[i][9] != 1)) {
				// The touch is a 2 by 2 box tested against the row's rectangle at the panel's
				// resting position.
				if (ByteUtil.hitTest(x, y, 2, 2, left + items[i][3], top + items[i][4], items[i][5],
						items[i][6])) {
					// selected latches, so only the first hit starts the delay and plays effect
					// 109.
					if (items[i][2] != -1 && !selected) {
						selected = true;
						hitDelay = 20;
						Game2.getInstance().current.playEffect(109);
					}
				}
			}
		}
		// A hit only starts the delay, so the touch is reported as unhandled even then.
		return false;
	}
}
