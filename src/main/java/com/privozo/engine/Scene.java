/*
 * Keeps one stage's size, its records and its byte flags, and draws the sky, the ground and the
 * living records shifted by a camera. The camera position is static, so every Scene reads the same
 * cameraX and cameraY. MyGame moves the camera each frame.
 */
package com.privozo.engine;

import com.privozo.data.DataRecord;
import com.privozo.util.Drawing;
import com.privozo.util.Graphics;
import java.util.Vector;

/**
 * The stage the camera looks at: its records (units and NPCs) and its state flags (4: the hero is
 * locked until bought free).
 */
public final class Scene {
    public static int cameraX = 0, cameraY = 0;
    public Vector records = new Vector();
    public byte[] state = new byte[8];
    public int width, height, groundY;

    public Scene(int width, int height, int groundY) {
        this.width = width;
        this.height = height;
        this.groundY = groundY;
    }

    public static int getCameraX() {
        return cameraX;
    }

    public static int getCameraY() {
        return cameraY;
    }

    /** Sky, ground and every living record, offset by x, y less the camera. */
    public final void draw(Graphics g, int x, int y) {
        // The sky band runs from 0 to groundY and the ground fills the rest of the height. For
        // example, a height of 320 with a groundY of 254 leaves a ground strip 66 pixels high.
        Drawing.fillRect(g, x - cameraX, y - cameraY, width, groundY, 0x6688aa);
        Drawing.fillRect(g, x - cameraX, y - cameraY + groundY, width, height - groundY, 0x556633);
        for (int i = 0; i < records.size(); i++) {
            DataRecord record = (DataRecord) records.elementAt(i);
            // Dead records and records without a facing element are skipped, so a dead record
            // stops being drawn even while it stays in the vector.
            if (record.facing != null && !record.isDead()) {
                record.facing.draw(g, record.getX() - cameraX + x, record.getY() - cameraY + y, (byte) 0);
            }
        }
    }
}
