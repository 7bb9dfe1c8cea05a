/*
 * Draws the widgets and the scene into an off-screen RGB image of the game's view size through the
 * Graphics wrapper, then checks pixels and widget state.
 */
package com.privozo;

import static org.junit.jupiter.api.Assertions.*;

import com.privozo.engine.BlankMapRenderer;
import com.privozo.engine.Renderer;
import com.privozo.engine.Scene;
import com.privozo.game.Game2;
import com.privozo.ui.text.Dialogue;
import com.privozo.ui.text.FloatingText;
import com.privozo.ui.text.MessageBox;
import com.privozo.ui.text.OptionMenu;
import com.privozo.ui.text.TextFrame;
import com.privozo.util.ByteUtil;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

/** The text widgets and the scene, drawn into a BufferedImage. */
class WidgetTest extends GameTestBase {
    private BufferedImage image = new BufferedImage(Game2.viewWidth, Game2.viewHeight, BufferedImage.TYPE_INT_RGB);
    private Graphics g = new Graphics(image.createGraphics());

    /**
     * For TYPE_INT_RGB, getRGB sets alpha to 0xff, so the mask makes black read 0 and 0xff6688aa
     * read 0x6688aa.
     */
    private int pixel(int x, int y) {
        return image.getRGB(x, y) & 0xffffff;
    }

    /**
     * Columns are scanned right to left over the top 40 rows only, so only drawing near the top is
     * seen; the result is -1 when nothing there is lit.
     */
    private int rightmostLit() {
        for (int x = image.getWidth() - 1; x >= 0; x--) {
            for (int y = 0; y < 40; y++) {
                if (pixel(x, y) != 0) {
                    return x;
                }
            }
        }
        return -1;
    }

    @Test
    void textIsDrawnAsWideAsMeasured() {
        Drawing.drawText(g, "Privozo WWW", 10, 10, 0xffffff);
        int width = ByteUtil.font.measure("Privozo WWW");
        // Text drawn at x = 10 must end inside the measured width and within its last 4 pixels.
        assertTrue(rightmostLit() < 10 + width);
        assertTrue(rightmostLit() > 10 + width - 4);
    }

    @Test
    void rendererDrawsTheSceneAndMapEngineTwoNothing() {
        new BlankMapRenderer().render(new Scene(800, 320, 254), g, 0, 0);
        assertEquals(0, pixel(5, 5));
        // An anonymous Renderer with nothing overridden paints 0x6688aa at the top and 0x556633 at
        // y = 300, whereas BlankMapRenderer leaves black.
        new Renderer() {
        }.render(new Scene(800, 320, 254), g, 0, 0);
        assertEquals(0x6688aa, pixel(5, 5));
        assertEquals(0x556633, pixel(5, 300));
    }

    @Test
    void textFrameScrollsByDragAndDraws() {
        TextFrame frame = new TextFrame();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 30; i++) {
            text.append("line ").append(i).append('\n');
        }
        frame.setText(text.toString(), 10, 10, 200, 60);
        // The pointer goes from y = 50 down to 10, a drag of 50 - 10 = 40, which becomes the
        // scroll.
        frame.onTouch(20, 50);
        frame.onDrag(20, 20);
        frame.onRelease(20, 10);
        assertEquals(40, frame.textPage.scroll);
        frame.render(g);
        assertTrue(rightmostLit() > 10);
        // The frame spans y = 10 to 70, so the black pixel at y = 75 shows that no text is drawn
        // below it.
        assertEquals(0, pixel(10, 75));
    }

    @Test
    void optionMenuMovesInItsGridAndSendsTheChoice() {
        host().showAlert("Privozo", "?", new String[]{"a", "b", "c", "d"}, new short[]{0, 105, 0, 0});
        OptionMenu menu = (OptionMenu) top();
        for (int i = 0; i < 3; i++) {
            game.frame();
        }
        host().onKey(15);
        host().onKey(15);
        host().onKey(17);
        assertEquals(3, menu.getSelection());
        host().onKey(12);
        host().onKey(13);
        assertEquals(0, menu.getSelection());
        // Touching inside the second cell of the first row picks the entry with code 105. That
        // code opens a type 15 dialog, and the menu leaves the event list.
        host().onTouch(menu.itemX + menu.cellWidth + 5, menu.itemY + 5);
        assertEquals(15, topType());
        assertFalse(host().events.contains(menu));
    }

    @Test
    void messageBoxShowsThePortraitItsTextNames() {
        MessageBox left = new MessageBox("101你好");
        assertSame(left.frames[0], left.frame);
        assertEquals("你好", left.page.lines.elementAt(0));
        // The leading 101 is taken off as the frame, while "3你好" keeps its digit as text.
        assertEquals("3你好", new MessageBox("3你好").page.lines.elementAt(0));
        for (int i = 0; i < 14; i++) {
            left.draw(g);
        }
        assertEquals(25, left.step);
        assertEquals(0x607090, pixel(2, left.top - 24));
        assertTrue(left.isFinished());
        assertTrue(left.advancePage());
        MessageBox right = new MessageBox("202再见");
        assertEquals(1, right.frame.getSide());
        assertEquals(2, right.frame.id);
    }

    @Test
    void floatingTextScrollsOffOrCentresForItsLife() {
        FloatingText banner = new FloatingText();
        banner.start(10, 200, 20);
        banner.kind = 3;
        banner.text = "abc";
        banner.textX = 20;
        banner.life = 1;
        int frames = 0;
        while (!banner.done && frames < 1000) {
            banner.draw(g);
            frames++;
        }
        // The banner finishes after (20 + width) / 2 + 1 frames; for example, a width of 18 would
        // give 20 frames.
        assertEquals((20 + ByteUtil.font.measure("abc")) / 2 + 1, frames);
        FloatingText note = new FloatingText();
        note.start(10, 200, 20);
        note.text = "abc";
        note.life = 1;
        note.draw(g);
        note.draw(g);
        // Without kind set, life is expected to drop from 1 to -1 over two draws.
        assertEquals(-1, note.life);
    }

    @Test
    void floatingGlyphsAreEachDrawnOnce() {
        FloatingText glyphs = new FloatingText();
        glyphs.kind = 2;
        glyphs.text = "abc";
        glyphs.glyphs = new short[3][4];
        glyphs.draw(g);
        // Each of the three glyphs moves the pen by lineHeight / 2.
        assertEquals(3 * (ByteUtil.lineHeight / 2), g.penX);
    }

    @Test
    void dialogueSlidesInAndOutWhenItsButtonIsTouched() {
        Dialogue dialogue = new Dialogue();
        dialogue.open("你好");
        assertSame(host(), dialogue.focus);
        // height / 14 + 1 renders are expected to bring slideStep to height / 14 and hold it
        // there.
        for (int i = 0; i <= dialogue.height / 14; i++) {
            dialogue.render(g);
        }
        assertEquals(dialogue.height / 14, dialogue.slideStep);
        // items[0] is widened to 8 entries before the button touch.
        dialogue.items[0] = java.util.Arrays.copyOf(dialogue.items[0], 8);
        dialogue.onTouch(dialogue.left + 140, dialogue.top + 230);
        assertTrue(dialogue.selected);
        assertEquals(109, game.current.lastEffect);
        for (int i = 0; i < 40; i++) {
            dialogue.render(g);
        }
        assertTrue(dialogue.closed);
        // After closing, the dialogue still returns true for any touch.
        assertTrue(dialogue.onTouch(0, 0));
    }
}
