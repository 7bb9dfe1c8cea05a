/*
 * Construction throws when the sprite data has no rows, since the ID is read from the first one.
 */
package com.privozo.engine;

import com.privozo.data.SpriteData;

/**
 * An element built from sprite data: it shows the sprite its first row names.
 */
public final class ImageElement extends Element {
    public ImageElement(SpriteData source) {
        super(source.frames[0][0]);
    }
}
