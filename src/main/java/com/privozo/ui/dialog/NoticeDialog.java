/*
 * Adds nothing to MessageDialog; its layout and text all come from table 23.
 */
package com.privozo.ui.dialog;

/**
 * The notice of what the full version brings (dialog type 23).
 */
public final class NoticeDialog extends MessageDialog {
    public NoticeDialog() {
        super(23);
    }
}
