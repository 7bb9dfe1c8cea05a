/*
 * Shows a dialogue box across the bottom of the view, holding one laid-out page of text and an
 * optional sprite on its left or right edge. The constructor reads the sprite prefix, sizes the
 * box from the line height and the optional icon, and queues the page in pages. draw() moves
 * through the step counter: frame only, then the sprite sliding in, then at step 25 the page, the
 * sprite and the icon. advancePage() works only at step 25, and isFinished() reports when the last
 * queued page has finished.
 */
package com.privozo.ui.text;

import com.privozo.data.DataLoader;
import com.privozo.data.Effect;
import com.privozo.engine.Element;
import com.privozo.engine.ImageElement;
import com.privozo.game.Game2;
import com.privozo.util.ByteUtil;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;

import java.util.Vector;

public final class MessageBox {

    public Vector pages = new Vector();
    public AppInfo page = null;
    public Element frames[] = null;
    public Element frame = null;
    public byte state = 0;
    public short bounds[] = null;
    public short margins[] = null, spacing = 0, gap = 0;
    public int left, top, width, height;
    public byte pageIndex = 0;
    public short step = 0;
    public Object payload = null;
    public Effect effects[] = null;
    public Effect effect = null;

    /**
     * Shared by every box; when positive, the box grows by the icon sprite's height and draws that
     * icon centred near the bottom of the canvas.
     */
    public static short iconId = 0;

    public MessageBox(String text) {
        // a leading "1nn" or "2nn" selects sprite nn, shown on the left or right side
        if (text.length() > 2 && (text.charAt(0) == '1' || text.charAt(0) == '2') && (text.charAt(1) >= 48 && text.charAt(1) <= 57) &&
                (text.charAt(2) >= 48 && text.charAt(2) <= 57)) {
            // The two digits after the side marker form the sprite number, so "107Hello" loads
            // sprite 7.
            int spriteId = Integer.parseInt(text.substring(1, 3));
            Element e = new ImageElement(DataLoader.loadSpriteData(spriteId));
            e.attach(null, (short) -1);
            if (text.charAt(0) == '1') {
                // Flag 7 holds the side: 0 for a leading '1', 1 for a leading '2'. draw() reads it
                // back through getSide().
                ByteUtil.setFlag(e.flags, 7, (byte) 0);
            } else {
                ByteUtil.setFlag(e.flags, 7, (byte) 1);
            }
            if (frames == null) {
                frames = new Element[1];
            }
            frames[0] = frame = e;
        } else {
            text.charAt(0);
        }

        // With no icon, info stays all zeros, so the icon adds no height.
        short[] info = new short[4];
        if (iconId > 0) {
            info = DataLoader.spriteInfo(iconId);
        }

        this.left = 0;
        // The box is two text lines plus 20 px padding plus the icon height tall, and sits flush
        // with the bottom of the view.
        this.top = Game2.viewHeight - ByteUtil.lineHeight * 2 - 20 - info[3];
        this.width = Game2.viewWidth;
        this.height = ByteUtil.lineHeight * 2 + 20 + info[3];
        AppInfo e = new AppInfo();
        page = e;
        // A sprite page drops its three-character prefix before layout, and the text area is inset
        // 10 px on each side.
        e.layout(text.substring(frame == null ? 0 : 3), width - 20, height - 20 - info[3]);
        e.setBounds(new short[]{(short) (this.left + 10), (short) (this.top + 10),
                (short) (width - 20), (short) (height - 20 - info[3])});
        e.priority = 7000;
        pages.addElement(e);
    }

    public final void draw(Graphics g) {
        Drawing.fillRect(g, left, top, width, height);

        Game2.getInstance().current.refresh();
        // Steps 0 to 6 draw only the frame. Steps 7 to 11 slide the sprite in. Step 25 is the
        // settled state in which text is drawn.
        if (step <= 6) {
            Drawing.drawFrame(g, left, top, width, height);
            step++;
        } else {
            Drawing.drawFrame(g, left, top, width, height);
            if (step < 12) {
                step++;
                if (frame != null) {
                    if (frame.getSide() == 0) {
                        // The sprite starts (12 - step) * 5 px outside its final spot. At step 8
                        // that is 20 px; at step 12 it is 0, and then step jumps to 25.
                        frame.drawAt(g, frame.getWidth() / 2 - (12 - step) * 5, top, frame.getSide());
                    } else {
                        frame.drawAt(g, width - frame.getWidth() / 2 + (12 - step) * 5, top, frame.getSide());
                    }

                    if (step == 12) {
                        step = 25;
                    }
                } else {
                    // With no sprite, the slide-in is skipped and the text shows straight away.
                    step = 25;
                }
            }
            if (step == 25) {
                if (page != null) {
                    page.draw(g);
                }
                if (frame != null) {
                    if (frame.getSide() == 0) {
                        frame.drawAt(g, frame.getWidth() / 2, top, frame.getSide());
                    } else {
                        frame.drawAt(g, width - frame.getWidth() / 2, top, frame.getSide());
                    }
                    frame.reset();
                }
                if (iconId > 0) {
                    short[] info = DataLoader.spriteInfo(iconId);
                    Drawing.drawSprite(g, iconId, (Game2.canvasWidth - info[2]) / 2, Game2.canvasHeight - info[3] - 10);
                }
            }
        }
    }

    public final boolean isFinished() {
        // The box counts as finished only when one page is left and that page has finished.
        if (pages.size() == 1 && page.isFinished()) {
            return true;
        }
        return false;
    }

    public final boolean advancePage() {
        // Input is ignored until the opening animation has reached step 25.
        if (step != 25) {
            return false;
        }
        if (page != null) {
            if (page.advance()) {
                pages.removeElementAt(0);
                pageIndex++;
                if (pages.size() > 0) {
                    // A following page replays the opening animation from step 0, and its sprite
                    // is looked up by the new pageIndex.
                    step = 0;
                    page = (AppInfo) pages.elementAt(0);
                    frame = frames[pageIndex];
                } else {
                    page = null;
                }
                if (page == null) {
                    return true;
                }
            }
        }
        return false;
    }
}
