/*
 * Builds a table-driven dialog. The constructor loads the rows for its type and centres a panel
 * sized from sprite 74 on the canvas, and setText lays a text into the row of kind -1. render
 * draws the panel, the text and the shown buttons, with a bar under the selected one. Keys and
 * touches move or pick the selection, and choose hands the row's command with this dialog to
 * host.dealer. Subclasses override isShown, label and choose to filter rows, relabel buttons and
 * treat their own row kinds.
 */
package com.privozo.ui.dialog;

import com.privozo.data.DataLoader;
import com.privozo.game.Game2;
import com.privozo.game.com.GameState;
import com.privozo.ui.GameEvent;
import com.privozo.ui.ScreenHost;
import com.privozo.ui.text.AppInfo;
import com.privozo.util.ByteUtil;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;

/**
 * A dialog of a type: a panel the size of sprite 74, centred, with the rows of data table type
 * laid on it. A row is 0 value, 1 kind (-1 the text area, 0 a button, others the subclass's own),
 * 2 sprite (-1 hidden), 3..6 x, y, w, h in the panel, 7 the command it sends, 8 its label's
 * string ID (-1 none), 9 1 when it takes no touch. Arrows move between the shown buttons; select
 * or a touch sends the button's command, with the dialog, to the host's dealer.
 */
public class MessageDialog extends GameEvent {
    public short[][] buttons;
    public AppInfo page = null;
    public int left, top, width, height;
    public int selected = -1;
    public Object data = null;

    public MessageDialog(int type) {
        dialogType = type;
        // The id equals the type, so ScreenHost.find can locate the dialog by its type.
        id = (short) type;
        buttons = DataLoader.loadTable(type);
        short[] info = DataLoader.spriteInfo(74);
        width = info[2];
        height = info[3];
        left = (Game2.canvasWidth - width) / 2;
        top = (Game2.canvasHeight - height) / 2;
    }

    /** Shows the type's own text, unless a text was set already. */
    public void init() {
        // A text placed earlier through setText is kept.
        if (page == null) {
            setText(DataLoader.getTable(dialogType).text);
        }
    }

    /** Lays text out in the text area row, paged to its height. */
    public final void setText(String text) {
        for (int i = 0; i < buttons.length; i++) {
            short[] row = buttons[i];
            // Only the first text-area row is used; a table without one leaves page as it was.
            if (row[1] == -1) {
                page = new AppInfo();
                page.layout(text, row[5], row[6]);
                page.setBounds(new short[]{(short) (left + row[3]), (short) (top + row[4]), row[5], row[6]});
                return;
            }
        }
    }

    public final void nextPage() {
        page.advance();
    }

    public final void prevPage() {
        page.back();
    }

    /** The top-up of the trial time (1049, 1051) shows only where the channel has trial time. */
    public boolean isShown(int i) {
        // A row shows when it is a button or a subclass kind and has a sprite. On a channel with
        // no trial time it must also not send either top-up command.
        return buttons[i][1] >= 0 && buttons[i][2] != -1 && (DataLoader.configs[GameState.mode].trialTime > 0
                || buttons[i][7] != 1049 && buttons[i][7] != 1051);
    }

    /** The label button i shows. */
    public String label(int i) {
        return buttons[i][8] == -1 ? "" : DataLoader.getString(buttons[i][8]);
    }

    public void render(Graphics g) {
        // Picks a selection on the first frame, or moves on when the selected row stopped showing,
        // as after a ToggleDialog page turn.
        if (selected == -1 || !isShown(selected)) {
            move(1);
        }
        Drawing.drawPanel(g, left, top, width, height);
        if (page != null) {
            page.draw(g);
        }
        for (int i = 0; i < buttons.length; i++) {
            if (isShown(i)) {
                short[] b = buttons[i];
                Drawing.drawSprite(g, b[2], left + b[3], top + b[4]);
                String label = label(i);
                Drawing.drawText(g, label, left + b[3] + (b[5] - ByteUtil.font.measure(label)) / 2,
                        top + b[4] + (b[6] - ByteUtil.lineHeight) / 2, 0xffffff);
                if (i == selected) {
                    Drawing.fillRect(g, left + b[3] - 2, top + b[4] + b[6], b[5] + 4, 3, 0xffcc00);
                }
            }
        }
    }

    /** To the next shown button in the direction step, round the end. */
    private void move(int step) {
        for (int n = 1; n <= buttons.length; n++) {
            // The double modulus keeps the index non-negative: with 6 rows, selected -1 and step 1
            // give row 0, and selected 0 with step -1 gives (-1 % 6 + 6) % 6 = 5. If no row shows,
            // selected stays as it was.
            int i = ((selected + step * n) % buttons.length + buttons.length) % buttons.length;
            if (isShown(i)) {
                selected = i;
                return;
            }
        }
    }

    public boolean onKey(int keyCode, int param) {
        if (keyCode == 12 || keyCode == 13) {
            move(-1);
        } else if (keyCode == 15 || keyCode == 17) {
            move(1);
        } else if (keyCode == 18 && selected != -1) {
            choose(selected);
        }
        // Every key counts as handled, so the host reports input as consumed whenever this dialog
        // is on top.
        return true;
    }

    public boolean onTouch(int x, int y) {
        for (int i = 0; i < buttons.length; i++) {
            short[] b = buttons[i];
            // Rows flagged 1 in column 9 are drawn but ignore touches, and the first matching row
            // wins.
            if (isShown(i) && b[9] != 1 && ByteUtil.hitTest(x, y, 1, 1, left + b[3], top + b[4], b[5], b[6])) {
                selected = i;
                choose(i);
                break;
            }
        }
        return true;
    }

    /** Button i was chosen: its command goes to the dealer, and a modal dialog is done. */
    public void choose(int i) {
        // Set before the dispatch, so ScreenHost.done removes the dialog once the input hook
        // returns, even if the command pushed a new event.
        pending = zOrder == ScreenHost.MODAL_Z;
        host.dealer.handleCommand(buttons[i][7], this);
    }

    public int getSelection() {
        return selected;
    }

    public Object getData() {
        return data;
    }
}
