// Stand-in for Nokia's UI API (com.nokia.mid.ui.DirectUtils), which no registry serves:
// DirectGraphics drawn through MIDP's own Graphics.drawRegion transforms.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform(manipulation), x, y,
                        anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
            }
        };
    }

    // Nokia's angles turn counter-clockwise, MIDP's clockwise.
    static int transform(int manipulation) {
        switch (manipulation) {
            case DirectGraphics.FLIP_HORIZONTAL: return Sprite.TRANS_MIRROR;
            case DirectGraphics.FLIP_VERTICAL: return Sprite.TRANS_MIRROR_ROT180;
            case DirectGraphics.ROTATE_90: return Sprite.TRANS_ROT270;
            case DirectGraphics.ROTATE_180: return Sprite.TRANS_ROT180;
            case DirectGraphics.ROTATE_270: return Sprite.TRANS_ROT90;
            // Combined manipulations such as FLIP_HORIZONTAL | ROTATE_90 fall to this default and
            // draw untransformed in this stub, unlike Nokia's API, which applies both.
            default: return Sprite.TRANS_NONE;
        }
    }
}
