/*
 * Draws an animated image strip loaded into ImageSlots slot -2, one frame per draw call. The frame
 * advances until the slot reports true, then starts again from frame 0. Null or unreadable data
 * leaves the overlay unloaded, and draw then reports true at once without drawing.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Overlay {
    private int frameIndex;
    private boolean loaded = false;

    public Overlay(byte[] obj, Image image) {
        try {
            if (obj == null || image == null) {
                return;
            }
            ImageSlots.loadEntry(-2, new DataInputStream(new ByteArrayInputStream(obj)), image);
            loaded = true;
        } catch (Exception e) {
            loaded = false;
        }
    }

    public final boolean draw(Graphics graphics, int i, int i2) {
        if (!loaded) {
            return true;
        }
        ImageSlots.setSlotPosition(-2, 0, frameIndex);
        boolean drawSlot;
        if (!(drawSlot = ImageSlots.drawSlot(graphics, -2, -i, -i2))) {
            frameIndex++;
        } else {
            frameIndex = 0;
        }
        // Restores the full 240x320 clip after the slot draw.
        graphics.setClip(0, 0, 240, 320);
        return drawSlot;
    }
}
