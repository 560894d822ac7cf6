/*
 * Drawing helpers for a 240 by 320 screen: flipped or rotated images through Nokia's
 * DirectGraphics, single frames cut from a sprite sheet by clipping, coloured fills and lines,
 * text centering and bordered panels. The panel routines draw one corner image plain, mirrored and
 * rotated into the corners, and each borderColors entry draws one line per side at a growing
 * inset. Without a corner image they stack filled rectangles instead. Clipped draws reset the clip
 * to the full screen afterwards, so any clip a caller set before is lost.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DrawUtils {
    /**
     * Manipulation values passed to DirectGraphics.drawImage. They are mutable statics, so every
     * caller sees any change made to them.
     */
    public static int FLIP_HORIZONTAL = 8192;
    public static int FLIP_VERTICAL = 16384;
    public static int ROTATE_90 = 90;
    public static int ROTATE_180 = 180;
    public static int ROTATE_270 = 270;
    /**
     * Fetched again from the Graphics on every drawImage call; the field only keeps the last one
     * used.
     */
    private static DirectGraphics directGraphics = null;

    public static void drawImage(Graphics g, Image image, int x, int y, int manipulation) {
        directGraphics = DirectUtils.getDirectGraphics(g);
        directGraphics.drawImage(image, x, y, 0, manipulation);
    }

    // Draws one frame of a sprite sheet laid out in rows of the given number of columns
    public static void drawImageTile(Graphics g, Image image, int x, int y, int columns, int frameWidth, int frameHeight, int frame) {
        int tileX = 0;
        int tileY = 0;
        int tileWidth = 0;
        int tileHeight = 0;
        int drawX;
        int drawY;
        // frame becomes 1-based, rows is its 1-based row (frame divided by columns, rounded up)
        // and the column is what remains. With columns 4 and frame 5, frame 6 gives row 2 and
        // column 1, so the sheet shifts left one frameWidth and up one frameHeight. A frame of 0
        // or less draws the sheet unshifted, which shows its first tile.
        if (frame > 0) {
            ++frame;
            int rows;
            if (frame % columns == 0) {
                rows = frame / columns;
            } else {
                rows = frame / columns + 1;
            }

            drawX = x - (frame - (rows - 1) * columns - 1) * frameWidth;
            drawY = y - (rows - 1) * frameHeight;
        } else {
            drawX = x;
            drawY = y;
        }

        // The clip is the frame cell at x, y, so only the selected tile of the shifted sheet
        // shows. The full 240 by 320 clip is restored afterwards.
        g.setClip(x, y, frameWidth, frameHeight);
        g.drawImage(image, drawX, drawY, 0);
        g.setClip(0, 0, 240, 320);
    }

    public static void fillRect(Graphics g, int color, int x, int y, int width, int height) {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static void drawLine(Graphics g, int color, int x1, int y1, int x2, int y2) {
        g.setColor(color);
        g.drawLine(x1, y1, x2, y2);
    }

    public static int centerX(BitmapFont font, String text) {
        int x;
        // 120 is half the 240 pixel screen width, so the text is centred on the screen, not on any
        // panel.
        x = 120 - font.measureText(text.toCharArray()) / 2;
        return x;
    }

    public static int textWidth(BitmapFont font, String text) {
        // Null text measures 0 instead of failing.
        if (text == null) {
            return 0;
        } else {
            int width = 0;
            width += font.measureText(text.toCharArray());
            return width;
        }
    }

    public static void drawFrame(Graphics g, Image corner, int[] borderColors, int x, int y, int width, int height) {
        // When alphaImage is loaded, the interior inset 4 pixels is tiled with it. Tile counts
        // round up, so width 60 with a 16 pixel tile needs 4 columns, and the clip cuts the last
        // one.
        if (ResourceLoader.alphaImage != null) {
            g.setClip(x + 4, y + 4, width - 8, height - 8);
            int columns = width % ResourceLoader.alphaImage.getWidth() == 0 ? width / ResourceLoader.alphaImage.getWidth() : width / ResourceLoader.alphaImage.getWidth() + 1;
            int rows = height % ResourceLoader.alphaImage.getHeight() == 0 ? height / ResourceLoader.alphaImage.getHeight() : height / ResourceLoader.alphaImage.getHeight() + 1;

            for(int column = 0; column < columns; ++column) {
                for(int row = 0; row < rows; ++row) {
                    g.drawImage(ResourceLoader.alphaImage, x + column * ResourceLoader.alphaImage.getWidth(), y + row * ResourceLoader.alphaImage.getHeight(), 0);
                }
            }

            g.setClip(0, 0, 240, 320);
        }

        // The top-left corner is drawn plain, top-right mirrored horizontally, bottom-left
        // mirrored vertically and bottom-right rotated 180 degrees.
        if (corner != null) {
            g.drawImage(corner, x, y, 0);
            drawImage(g, corner, x + width - corner.getWidth(), y, FLIP_HORIZONTAL);
            drawImage(g, corner, x, y + height - corner.getHeight(), FLIP_VERTICAL);
            drawImage(g, corner, x + width - corner.getWidth(), y + height - corner.getHeight(), ROTATE_180);

            // Colour i draws the lines i pixels in from each edge, between the corners; an entry
            // of -1 skips that ring.
            for(int i = 0; i < borderColors.length; ++i) {
                if (borderColors[i] != -1) {
                    g.setColor(borderColors[i]);
                    g.drawLine(x + corner.getWidth(), y + i, x + width - corner.getWidth(), y + i);
                    g.drawLine(x + corner.getWidth(), y + height - i - 1, x + width - corner.getWidth(), y + height - i - 1);
                    g.drawLine(x + i, y + corner.getHeight(), x + i, y + height - corner.getHeight());
                    g.drawLine(x + width - (i + 1), y + corner.getHeight(), x + width - (i + 1), y + height - corner.getHeight());
                }
            }
        } else {
            // Each rectangle is inset one more pixel, so every colour but the last leaves a 1
            // pixel ring and the last fills the whole interior.
            for(int i = 0; i < borderColors.length; ++i) {
                fillRect(g, borderColors[i], x + i, y + i, width - i * 2, height - i * 2);
            }
        }

    }

    public static void drawPanel(Graphics g, Image corner, int[] borderColors, int fillColor, int x, int y, int width, int height) {
        int i;
        if (corner != null) {
            // The fill goes first, inset 3 pixels, so the corners and border lines are drawn over
            // its edge.
            fillRect(g, fillColor, x + 3, y + 3, width - 6, height - 6);
            g.drawImage(corner, x, y, 0);
            drawImage(g, corner, x + width - corner.getWidth(), y, FLIP_HORIZONTAL);
            drawImage(g, corner, x, y + height - corner.getHeight(), FLIP_VERTICAL);
            drawImage(g, corner, x + width - corner.getWidth(), y + height - corner.getHeight(), ROTATE_180);

            for(i = 0; i < borderColors.length; ++i) {
                if (borderColors[i] != -1) {
                    g.setColor(borderColors[i]);
                    g.drawLine(x + corner.getWidth(), y + i, x + width - corner.getWidth(), y + i);
                    g.drawLine(x + corner.getWidth(), y + height - i - 1, x + width - corner.getWidth(), y + height - i - 1);
                    g.drawLine(x + i, y + corner.getHeight(), x + i, y + height - corner.getHeight());
                    g.drawLine(x + width - (i + 1), y + corner.getHeight(), x + width - (i + 1), y + height - corner.getHeight());
                }
            }
        } else {
            for(i = 0; i < borderColors.length; ++i) {
                fillRect(g, borderColors[i], x + i, y + i, width - i * 2, height - i * 2);
            }

            // The fill covers the area inside the last ring, inset by the number of border
            // colours.
            fillRect(g, fillColor, x + borderColors.length, y + borderColors.length, width - borderColors.length * 2, height - borderColors.length * 2);
        }

    }

    /**
     * Works like drawPanel, but with a corner image only the top corners and the top and bottom
     * lines are drawn, so the sides and bottom corners stay open.
     */
    public static void drawOpenPanel(Graphics g, Image corner, int[] borderColors, int fillColor, int x, int y, int width, int height) {
        int i;
        if (corner == null) {
            for(i = 0; i < borderColors.length; ++i) {
                fillRect(g, borderColors[i], x + i, y + i, width - i * 2, height - i * 2);
            }

            fillRect(g, fillColor, x + borderColors.length, y + borderColors.length, width - borderColors.length * 2, height - borderColors.length * 2);
        } else {
            // The fill spans between the corner images horizontally and inside the border rings
            // vertically.
            fillRect(g, fillColor, x + corner.getWidth(), y + borderColors.length, width - corner.getWidth() * 2, height - borderColors.length * 2);
            g.drawImage(corner, x, y, 0);
            drawImage(g, corner, x + width - corner.getWidth(), y, FLIP_HORIZONTAL);

            for(i = 0; i < borderColors.length; ++i) {
                // Any negative colour is skipped here, not only -1.
                if (borderColors[i] >= 0) {
                    g.setColor(borderColors[i]);
                    g.drawLine(x + corner.getWidth(), y + i, x + width - corner.getWidth(), y + i);
                    g.drawLine(x + corner.getWidth(), y + height - i - 1, x + width - corner.getWidth(), y + height - i - 1);
                }
            }
        }

    }
}
