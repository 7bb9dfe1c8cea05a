/*
 * setValue stores the rolled value for getSelection and rebuilds the text: table 100's text, the
 * number, then string 90 + value on a new line, so value 3 picks string 93.
 */
package com.privozo.ui.dialog;

import com.privozo.data.DataLoader;

/**
 * The award of a roll (id 100): the value rolled is its selection, and strings 90 + value name
 * the award it brings.
 */
public final class ChoiceDialog extends MessageDialog {
    public int value = 0;

    public ChoiceDialog() {
        super(100);
    }

    public final void setValue(int value) {
        this.value = value;
        setText(DataLoader.getTable(100).text + value + "\n" + DataLoader.getString(90 + value));
    }

    public final int getSelection() {
        return value;
    }
}
