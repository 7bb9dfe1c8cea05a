/*
 * Builds a modal choice menu on top of TextFrame: a prompt text page above a grid of option cells
 * inside a centred panel. setOptions() picks the grid shape from the option count and works out
 * every panel, text and cell coordinate. render() and the input handlers rely on those values.
 * Keys or taps move selected, which always maps to cell columns * row + col. The confirm key
 * passes ids[selected] and the menu to the current host's command dealer. age counts frames,
 * capped at 10, and input waits until it reaches 3.
 */
package com.privozo.ui.text;

import com.privozo.data.DataLoader;
import com.privozo.game.Game2;
import com.privozo.game.com.GameState;
import com.privozo.util.ByteUtil;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;

public final class OptionMenu extends TextFrame {
	public int panelX, panelY, panelWidth, itemX, cellWidth, cellHeight;
	public byte kind = 0, selected = 0;
	public boolean wrap = true;
	public byte margin = 10, gap = 5, padding = 2, border = 8;
	public String options[] = null;
	public Object title = null, items = null, extra = null;
	public int panelHeight = 0;
	public byte columns = 1, rows = 1;
	public int itemY = 0;
	public byte hover = 0, age = 0;
	public short[] ids = null;
	public Object tag = null;
	/**
	 * Read as an offset that grows and shrinks by frame tick, this table makes the highlighted
	 * cell pulse.
	 */
	public byte[] pulseTable = { 0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1 };

	@Override
	public final void render(Graphics g) {
		age++;
		if (age > 10) {
			age = 10;
		}
		if (kind == 0) {
			Drawing.drawPanel(g, panelX, panelY, panelWidth, panelHeight);
		} else if (kind == 2) {
			Drawing.drawPanel(g, panelX, panelY, panelWidth, panelHeight);
		}
		if (active) {
			// A timer of 0 closes the text; a negative timer never counts down, so the text stays.
			if (timer == 0) {
				active = false;
			} else {
				if (timer > 0) {
					timer--;
				}
				drawFrame(g);
				if (textPage != null) {
					textPage.draw(g);
				}
			}
		}
		// A short[] title is skipped here, so only a String title is drawn, centred 5 px below the
		// panel top.
		if (title != null && !(title instanceof short[])) {
			Drawing.fillRect(g, 0, 0, Game2.viewWidth, Game2.viewHeight);
			Drawing.drawText(g, (String) title,
					panelX + panelWidth / 2 - ByteUtil.font.measure((String) title) / 2, panelY + 5, 0xff00ff, 2);
		}
		// In phase 1, only the panel and text are drawn, not the items.
		if (phase == 1) {
			return;
		}
		if (kind == 1) {
			byte[] animIds = (byte[]) items;
			host.painter.select(animIds[0], animIds[0]);
			host.painter.paint();
		} else if (kind == 0) {
			String[] optionLabels = (String[]) items;
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < columns; col++) {
					Drawing.fillRect(g, panelX, panelY, panelWidth, panelHeight);
					int cellX = itemX + cellWidth * col + gap / 2;
					int cellY = itemY + cellHeight * row;
					if (columns * row + col == selected) {
						int cw = cellWidth - gap;
						int ch = cellHeight - margin;
						// Example: at tick 7 the index is 7, the offset is 2, and the highlight
						// grows 2 px on every side.
						int pulseIdx = Game2.tick % pulseTable.length;
						Drawing.fillRect(g, cellX - pulseTable[pulseIdx], cellY - pulseTable[pulseIdx], cw + 2
								* pulseTable[pulseIdx], ch + 2 * pulseTable[pulseIdx], 0xCC6600);
					} else {
						Drawing.fillRect(g, cellX, cellY, cellWidth - gap, cellHeight - margin, 0x6699FF);
					}
					Drawing.fillRect(g, panelX, panelY, panelWidth, panelHeight);
					String label = optionLabels[columns * row + col];
					Drawing.drawText(g, label, cellX
							+ (cellWidth - gap - ByteUtil.font.measure(optionLabels[columns * row + col])) / 2, cellY
							+ (cellHeight - margin - ByteUtil.lineHeight) / 2, 0xff0000, 2);
				}
			}
		} else if (kind == 2) {
			short[] iconIds = (short[]) items;
			for (int row = 0; row < rows; row++) {
				for (int col = 0; col < columns; col++) {
					Drawing.fillRect(g, panelX, panelY, panelWidth, panelHeight);
					int cellX = itemX + cellWidth * col + gap / 2;
					int cellY = itemY + cellHeight * row;
					// Entries 2 and 3 of the sprite info serve as the icon's width and height, to
					// centre it in its cell.
					short[] spriteInfo = DataLoader.spriteInfo(iconIds[columns * row + col]);
					Drawing.drawSprite(g, iconIds[columns * row + col], cellX + (cellWidth - spriteInfo[2]) / 2, cellY
							+ (cellHeight - spriteInfo[3]) / 2);
				}
			}
		}
	}

	public final void setTitle(Object title) {
		this.title = title;
	}

	/**
	 * Two options form one row of two, three form one column of three, and four form a 2x2 grid.
	 * Any other count keeps the previous rows and columns, but the height is sized for one row.
	 */
	public final void setOptions(String text, String[] options, short[] callbackIds) {
		this.kind = 0;
		this.items = options;
		this.ids = callbackIds;
		byte rowCount = 1;
		if (options.length == 2) {
			rowCount = 1;
			this.rows = 1;
			this.columns = 2;
		} else if (options.length == 3) {
			rowCount = 3;
			this.rows = 3;
			this.columns = 1;
		} else if (options.length == 4) {
			rowCount = 2;
			this.rows = 2;
			this.columns = 2;
		}
		if (!Game2.compact) {
			this.padding = 6;
			this.margin = 6;
		}
		// Example with lineHeight 16 in non-compact mode: 16 + 6 * 2 + 6 = 34 px per row.
		int cellHeight = ByteUtil.lineHeight + padding * 2 + margin;
		int menuHeight = cellHeight * rowCount;
		setText(text, Game2.viewWidth / 8 + 8, Game2.viewHeight / 16, Game2.viewWidth * 3 / 4 - 16, -1);
		// The extra 4 + lineHeight + 4 makes room for a title line; without a title, only the 16 +
		// 4 frame padding is kept.
		int frameHeight = menuHeight + 16 + 4 + ByteUtil.lineHeight + 4;
		if (title == null) {
			frameHeight = menuHeight + 16 + 4;
		}
		// The text may use whatever the panel leaves of 7/8 of the view height. Text taller than
		// that is laid out again, clipped to that height.
		int textHeight = Game2.viewHeight * 7 / 8 - frameHeight;
		if (textHeight < textPage.size[3]) {
			setText(text, Game2.viewWidth / 8 + 8, Game2.viewHeight / 16, Game2.viewWidth * 3 / 4 - 16, textHeight);
		} else {
			textHeight = textPage.size[3];
		}
		panelX = Game2.viewWidth / 8;
		panelWidth = Game2.viewWidth * 3 / 4;
		panelHeight = textHeight + frameHeight;
		// The panel is centred vertically, and the option grid starts 4 px below the text.
		panelY = (Game2.viewHeight - panelHeight) / 2;
		if (title == null) {
			textPage.setBounds(new short[] { (short) (panelX + 8), (short) (panelY + 8), (short) textPage.size[2],
					(short) textPage.size[3] });
			itemY = panelY + 8 + textPage.size[3] + 4;
		} else {
			itemY = panelY + 8 + 8 + ByteUtil.lineHeight + textPage.size[3] + 4;
			textPage.setBounds(new short[] { (short) (panelX + 8), (short) (panelY + 8 + 8 + ByteUtil.lineHeight),
					(short) textPage.size[2], (short) textPage.size[3] });
		}
		itemX = panelX + 8;
		cellWidth = (panelWidth - 16) / columns;
		this.cellHeight = cellHeight;
		// This z-order keeps the menu above ordinary frames.
		this.zOrder = 19999;
		frameCount = 0;
	}

	@Override
	public final boolean onKey(int keyCode, int param) {
		// Keys are accepted once age reaches 3, or at any time while GameState.phase is non-zero.
		if ((kind == 0 || kind == 2) && (age >= 3 || GameState.phase != 0)) {
			int col = selected % columns;
			int row = selected / columns;
			if (keyCode == 12) {
				// left
				col--;
				if (col < 0) {
					col = 0;
				}
			} else if (keyCode == 15) {
				// right
				col++;
				if (col > columns - 1) {
					col = (byte) (columns - 1);
				}
			} else if (keyCode == 13) {
				// up
				row--;
				if (row < 0) {
					row = 0;
				}
			} else if (keyCode == 17) {
				// down
				row++;
				if (row > rows - 1) {
					row = (byte) (rows - 1);
				}
			}
			// Movement clamps at the edges and does not wrap. With 2 columns and selected 3 (col
			// 1, row 1), left gives col 0, so selected becomes 2.
			this.selected = (byte) (row * columns + col);
			// select key confirms the highlighted option
			if (keyCode == 18) {
				// pending is set before dispatching, and only when wrap is true.
				if (wrap) {
					pending = true;
				}
				Game2.getInstance().current.host.dealer.handleCommand(this.ids[this.selected], this);
			}
		}
		return true;
	}

	@Override
	public final boolean onTouch(int x, int y) {
		if ((kind == 0 || kind == 2) && age >= 3) {
			if (ByteUtil.hitTest(x, y, 2, 2, itemX, itemY, cellWidth * columns, cellHeight * rows)) {
				// Example with cellWidth 100, cellHeight 34 and 2 columns: a tap 150 px right and
				// 40 px below the grid origin gives col 1, row 1, so selected becomes 3.
				this.selected = (byte) ((x - itemX) / cellWidth + ((y - itemY) / cellHeight) * columns);
				// Cells with no matching callback id do not confirm.
				if (selected < ids.length) {
					onKey(18, -1);
				}
			}
		}
		return true;
	}

	@Override
	public final boolean onDrag(int x, int y) {
		return false;
	}

	@Override
	public final int getSelection() {
		return selected;
	}

	public final void clearTag() {
		this.tag = null;
	}
}
