/*
 * Decodes one step from its raw bytes. load overwrites kind and fills either text or args, leaving
 * the other field as it was.
 */
package com.privozo.data;

import com.privozo.util.ByteUtil;

/**
 * One step of a quest event: byte 0 is the kind, the rest its data. Kind 0 is a line of text
 * (UTF-8), any other kind carries big-endian shorts.
 */
public final class ScriptStep {
    public byte kind;
    public String text;
    public short[] args;

    public final void load(byte[] bytes) {
        kind = bytes[0];
        if (kind == 0) {
            text = ByteUtil.readString(bytes, 1, bytes.length - 1);
        } else {
            // Six bytes give two shorts, read from offsets 1 and 3, and byte 5 is ignored.
            args = new short[(bytes.length - 1) / 2];
            for (int i = 0; i < args.length; i++) {
                args[i] = ByteUtil.readShort(bytes, 1 + i * 2);
            }
        }
    }
}
