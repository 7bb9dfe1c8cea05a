/*
 * Draws a one-line floating text box each frame in one of three modes chosen by kind. Kind 2 walks
 * the glyph rows and advances charIndex. Kind 3 scrolls the text left until it leaves the screen,
 * then sets done. Any other kind centres the text, or scrolls it by drift when it is wider than
 * the box. The constructor sets kind 1, start() places the box at x 0, and draw() does nothing
 * once life is negative.
 */
package com.privozo.ui.text;

import com.privozo.util.ByteUtil;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;

public final class FloatingText {
	public int x, y, width, height;
	public String text = null;
	public byte kind = 0;
	public short charIndex = 0;
	public short glyphs[][] = null;
	public boolean done = false;
	public int textX, life, extra;
	private int drift = 0;

	public FloatingText() {
		this.kind = 1;
	}

	public final void start(int y, int width, int height) {
		this.x = 0;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void draw(Graphics g) {
		if (life >= 0) {
			Drawing.drawFrame(g, x, y, width, height, 0);
			Drawing.fillRect(g, x, y, width, height);
			boolean flushed = false;
			if (kind == 2) {
				for (int i = 0; i < glyphs.length; i++) {
					text.charAt(i);
					Drawing.drawGlyph(g);
				}
				charIndex++;
			} else if (kind == 3) {
				Drawing.drawText(g, text, textX, y + height / 2 - ByteUtil.lineHeight / 2, 0xffffff, 2);
				textX -= 2;
				if (textX + ByteUtil.font.measure(text) < 0) {
					done = true;
				}
				flushed = true;
			} else {
				int textWidth = ByteUtil.font.measure(text);
				// Example with width 200: scrolling stops once the text's right end, textWidth +
				// drift, falls below 200 / 4 * 3 = 150; life then becomes -1 and the box stops
				// drawing.
				if (textWidth > width) {
					drift -= 2;
					Drawing.drawText(g, text, this.x + 40 + drift, this.y + 1, 0xffffff, 2);
					if (textWidth + drift < width / 4 * 3) {
						drift = 0;
						life = -1;
					}
					// scrolling text does not use up its life
					flushed = true;
				} else {
					Drawing.drawText(g, text, x + (width - ByteUtil.font.measure(text)) / 2, y + 1, 0xffffff, 2);
				}
			}
			// Only centred and glyph text count life down one per frame, so life is a frame count
			// for them.
			if (!flushed) {
				life--;
			}
		}
	}
}
