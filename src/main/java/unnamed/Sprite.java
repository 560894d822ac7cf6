package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprite/animation data loader.
 *
 * Binary format (big-endian, via DataInputStream):
 *
 * <pre>
 *   u16  (unused)
 *   u16  (unused)
 *   u16  regionCount
 *     regionCount * (4 x u8): x, y, width, height
 *   u16  frameCount
 *     for each frame:
 *       u8  (unused)
 *       u8  partCount
 *       u8  parts[4 * partCount]
 *       u8  originX[4]
 *       u8  originY[4]
 *   u16  cellCount
 *     for each cell:
 *       u8  entrySize
 *       u8  sequenceLength
 *       u8  sequence[2 * sequenceLength]
 *       u8  cellFlags
 *       s16 entries[(entrySize - 2 - 2 * sequenceLength) / 2]
 * </pre>
 */
public final class Sprite {

    // ---- 位置数据 ----
    public short[]              regions;     // [4 * regionCount]: srcX, srcY, srcW, srcH
    /**
     * Each part is 4 bytes: region index, flip bits (bit 0 horizontal, bit 1 vertical), then
     * signed x and y offsets.
     */
    public byte[][]             frames;      // frames[i] = sub-part list; each sub-part is (4 bytes): region/flipBits/x/y
    public byte[]               originX;     // [4 * frameCount]: 每帧 4 字节
    public byte[]               originY;     // [4 * frameCount]: 每帧 4 字节
    public byte[]               cellFlags;   // [cellCount]: per-cell flags
    /**
     * Four shorts per cell, so a cell may carry at most four entries.
     */
    public short[]              cellData;    // [4 * cellCount]: 每个单元最多 4 个 short
    public byte[][]             cells;       // [cellCount][sequenceLength*2]: per-cell sequence
    public byte[]               cellLengths; // [cellCount]: per-cell sequence length
    public int                  imageId;     // 通过 ImageSlots 查找图像用的 ID

    public final void clear() {
        cells = null;
        originY = null;
        originX = null;
        frames = null;
        cellFlags = null;
        cellData = null;
        regions = null;
        cellLengths = null;
    }

    /**
     * 在 (x, y) 处使用给定的翻转模式绘制单个帧。
     *
     * @param g        目标 Graphics
     * @param x        frame X position
     * @param y        frame Y position
     * @param flipX    horizontal flip
     * @param flipY    vertical flip
     * @param frameIdx 要绘制的帧索引
     */
    public final void drawFrame(Graphics g, int x, int y, boolean flipX, boolean flipY, int frameIdx) {
        byte[] frame = frames[frameIdx];

        for (int p = 0; p < frame.length; p += 4) {
            // Multiplying by 4 turns a region number into its offset in regions; region 3 starts
            // at regions[12].
            int regionIndex = (frame[p] & 0xFF) << 2;
            int flagsByte = frame[p + 1] & 0xFF;
            short regionX = regions[regionIndex];
            short regionY = regions[regionIndex + 1];
            short regionW = regions[regionIndex + 2];
            short regionH = regions[regionIndex + 3];

            // The part's own flip bits are XORed with the frame flip, so flipping a part that is
            // already mirrored draws it unmirrored.
            boolean mirrorX = flipX ^ (flagsByte & 0x01) != 0;
            boolean mirrorY = flipY ^ (flagsByte & 0x02) != 0;

            // 计算绘制位置
            int drawX = x;
            int drawY = y;
            // Offsets are signed bytes and mirror around the anchor when the whole frame is
            // flipped.
            if (flipX)
                drawX = drawX - frame[p + 2];
            else
                drawX = drawX + frame[p + 2];
            if (flipY)
                drawY = drawY - frame[p + 3];
            else
                drawY = drawY + frame[p + 3];

            // A mirrored part is shifted back by its width or height, so the offset marks its far
            // edge.
            int clipX = drawX - (mirrorX ? regionW : 0);
            int clipY = drawY - (mirrorY ? regionH : 0);

            int transform = flipMode(mirrorX, mirrorY);

            // 屏幕裁剪
            if (clipY <= ImageSlots.screenHeight && clipY + regionH >= 0
                    && clipX <= ImageSlots.screenWidth && clipX + regionW >= 0) {

                // Only the top and bottom screen edges trim the clip; the horizontal extent stays
                // the full region width.
                if (clipY + regionH > ImageSlots.screenHeight) {
                    g.setClip(clipX, clipY, regionW, ImageSlots.screenHeight - clipY);
                } else if (clipY < 0) {
                    g.setClip(clipX, 0, regionW, regionH + clipY);
                } else {
                    g.setClip(clipX, clipY, regionW, regionH);
                }
                drawRegionAt(g, imageId, regionX, regionY, regionW, regionH, transform, clipX, clipY);
            }
        }
    }

    // ---- 单区域绘制（水平/垂直/双向翻转） ----
    private static void drawRegion(Graphics g, Image image, int sx, int sy, int w, int h,
                                   int transform, int dx, int dy) {
        // Draws nothing when the image has not been loaded.
        if (image == null || g == null)
            return;
        if (transform == 0) {
            g.setClip(dx, dy, w, h);
            g.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT);
        } else {
            // 8192, 16384 and 180 are the DirectGraphics FLIP_HORIZONTAL, FLIP_VERTICAL and
            // ROTATE_180 values. The flip applies to the whole sheet, so the source rectangle is
            // mirrored first; e.g. width 100, sx 10, w 20 gives sx 70.
            if (transform == 8192)
                sx = image.getWidth() - sx - w;
            else if (transform == 16384)
                sy = image.getHeight() - sy - h;
            else if (transform == 180) {
                sx = image.getWidth() - sx - w;
                sy = image.getHeight() - sy - h;
            }
            g.setClip(dx, dy, w, h);
            g.clipRect(dx, dy, w, h);
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            dg.drawImage(image, dx - sx, dy - sy, Graphics.TOP | Graphics.LEFT, transform);
        }
    }

    // 通过图像 ID 绘制
    private void drawRegionAt(Graphics g, int imageId, int sx, int sy, int w, int h,
                              int transform, int dx, int dy) {
        AnimationPlayer entry = ImageSlots.findEntry(imageId);
        // Assumes a slot exists for imageId; only a null image inside it is tolerated.
        drawRegion(g, entry.image, sx, sy, w, h, transform, dx, dy);
    }

    // ---- 获取帧填充单元 ----
    public final int getCell(int frameIdx, int cellIdx) {
        // Out-of-range frame or cell indices return -1 rather than throwing.
        if (frameIdx < 0 || frameIdx >= cellLengths.length)
            return -1;
        if (cellIdx < 0 || cellIdx >= cellLengths[frameIdx])
            return -1;
        // Each sequence step is a byte pair, and only the first byte is returned.
        return cells[frameIdx][(cellIdx << 1)] & 0xFF;
    }

    // ---- 加载 ----
    public final void load(DataInputStream in, int imageId) throws Exception {
        this.imageId = imageId;

        in.readUnsignedShort(); // 未使用
        in.readUnsignedShort(); // 未使用
        int regionCount = in.readUnsignedShort(); // region count
        regions = new short[regionCount * 4];
        for (int i = 0; i < regionCount; i++) {
            // Each coordinate is a single unsigned byte, so regions cover 0..255 pixels of the
            // sheet.
            regions[4 * i] = (short) (in.readByte() & 0xFF); // x
            regions[4 * i + 1] = (short) (in.readByte() & 0xFF); // y
            regions[4 * i + 2] = (short) (in.readByte() & 0xFF); // w
            regions[4 * i + 3] = (short) (in.readByte() & 0xFF); // h
        }

        // 读取帧数据
        int frameCount = in.readUnsignedShort();
        originX = new byte[frameCount * 4];
        originY = new byte[frameCount * 4];
        frames = new byte[frameCount][];
        for (int i = 0; i < frameCount; i++) {
            in.readUnsignedByte(); // skip
            int pairCount = in.readUnsignedByte() & 0xFF;
            frames[i] = new byte[pairCount * 4];
            in.read(frames[i], 0, pairCount * 4);
            // i << 2 is 4 * i, giving four origin bytes per frame.
            in.read(originX, i << 2, 4);
            in.read(originY, i << 2, 4);
        }

        // 读取填充单元数据
        int cellCount = in.readUnsignedShort();

        cellLengths = new byte[cellCount];
        cells = new byte[cellCount][];
        cellFlags = new byte[cellCount];
        cellData = new short[cellCount * 4];

        for (int i = 0; i < cellCount; i++) {
            int entrySize = in.readUnsignedByte() & 0xFF;
            int seqLength = in.readUnsignedByte() & 0xFF;
            cellLengths[i] = (byte) seqLength;
            cells[i] = new byte[seqLength * 2];
            in.read(cells[i], 0, seqLength * 2);
            cellFlags[i] = (byte) in.readUnsignedByte();
            // entrySize counts the length byte, the sequence and the flags byte; e.g. entrySize 10
            // with seqLength 2 leaves 4 bytes, which is 2 shorts. The result must stay within the
            // 4 slots per cell.
            int remaining = entrySize - 1 - seqLength * 2 - 1; // minus known fields
            remaining = remaining / 2; // each entry is a u16
            for (int j = 0; j < remaining; j++) {
                cellData[i * 4 + j] = in.readShort();
            }
        }
    }

    /**
     * 将翻转布尔值转换为 DirectGraphics 变换值。
     */
    private static int flipMode(boolean flipX, boolean flipY) {
        // Maps mirror flags to a transform: none 0, horizontal 8192, vertical 16384, both 180 (a
        // rotation equals a flip on both axes).
        if (!flipX && !flipY)
            return 0;
        if (flipX && !flipY)
            return 8192;
        if (!flipX && flipY)
            return 16384;
        return 180;
    }
}
