/*
 * Loads a bitmap font from one binary stream and measures, wraps and draws text with it on an MIDP
 * Graphics. A character is found by binary search in glyphChars, which leads to its list of metric
 * rows. Drawing a character draws every one of those rows as a clipped window onto atlasImage,
 * while measuring uses only the first row's width. Paragraph drawing first wraps the text into
 * {first, last, width} line records with getWrappedLineIndices, then draws each record with
 * drawLine. Glyph drawing narrows the Graphics clip, so every public draw path sets the clip back
 * to 0, 0, 240, 320 before it returns.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont
{
    /**
     * Added to a top-anchored y to reach the baseline that drawGlyph measures glyph offsets from.
     */
    public int ascent;
    /**
     * Read as a signed byte, so it can be negative. It is added after every character when
     * advancing, and measured widths do not count it after the last character.
     */
    public int letterSpacing;
    /**
     * Added to ascent to give the line pitch used by the paragraph methods. Those methods divide
     * by ascent + descent, so that sum must not be zero.
     */
    public int descent;
    // The screens read the same metrics under other names: height and lineHeight are the ascent;
    // leading, lineGap and spacing the descent.
    public int height;
    public int lineHeight;
    public int leading;
    public int lineGap;
    public int spacing;
    /**
     * Advance for ' ' in drawChar, and for a space with no glyph of its own in charWidth.
     * getWrappedLineIndices also adds it once for each space.
     */
    public int spaceWidth;
    /**
     * Row count of glyphMetrics, read as an unsigned byte, so it is at most 255.
     */
    public int glyphRowCount;
    public int glyphCount;
    // per glyph row: atlas x, atlas y, width, height, x offset, y offset
    public short[][] glyphMetrics;
    // sorted, searched by binary search
    public char[] glyphChars;
    /**
     * Parallel to glyphChars: for glyph i, the glyphMetrics rows that are drawn on top of each
     * other. The indices are stored as bytes but were read unsigned, so every use masks them with
     * 0xFF to get back 0 to 255.
     */
    public byte[][] glyphRowIndex;
    public Image atlasImage;
    /**
     * When true, drawGlyph skips any glyph cell that does not lie wholly inside clipX, clipY,
     * clipWidth and clipHeight, and a skipped glyph advances by 0.
     */
    public boolean clipEnabled;
    public int clipX;
    public int clipY;
    public int clipWidth;
    public int clipHeight;
    
    /**
     * Leaves the arrays and atlasImage null, so they must be set before anything is measured or
     * drawn.
     */
    public BitmapFont() {
    }
    
    /**
     * Reads in this order: one skipped byte, the metric rows, ascent, letterSpacing, descent,
     * spaceWidth, the glyph table, and finally the atlas image from whatever bytes remain. The
     * stream is closed at the end.
     */
    public BitmapFont(final DataInputStream ds) {
        try {
            ds.readByte();
            this.glyphRowCount = ds.readUnsignedByte();
            this.glyphMetrics = new short[this.glyphRowCount][6];
            for (int i = 0; i < this.glyphRowCount; ++i) {
                this.glyphMetrics[i][0] = (short)ds.readUnsignedByte();
                this.glyphMetrics[i][1] = (short)ds.readUnsignedByte();
                this.glyphMetrics[i][2] = (short)ds.readUnsignedByte();
                this.glyphMetrics[i][3] = (short)ds.readUnsignedByte();
                // Both offsets are signed. drawGlyph subtracts them from the pen position, so a
                // positive value moves the cell left or up.
                this.glyphMetrics[i][4] = (short)ds.readByte();
                this.glyphMetrics[i][5] = (short)ds.readByte();
            }
            this.ascent = ds.readUnsignedByte();
            this.letterSpacing = ds.readByte();
            this.descent = ds.readUnsignedByte();
            // Each group of names holds the same value at load time. They are separate fields, so
            // changing one of them later does not update the others.
            this.height = this.lineHeight = this.ascent;
            this.leading = this.lineGap = this.spacing = this.descent;
            this.spaceWidth = ds.readUnsignedByte();
            this.glyphCount = ds.readUnsignedByte();
            this.glyphChars = new char[this.glyphCount];
            // Glyph characters must arrive in ascending order, because idx binary-searches
            // glyphChars exactly as it was read.
            this.glyphRowIndex = new byte[this.glyphCount][];
            for (int i = 0; i < this.glyphCount; ++i) {
                this.glyphChars[i] = ds.readChar();
                final int len = ds.readUnsignedByte();
                this.glyphRowIndex[i] = new byte[len];
                for (int j = 0; j < len; ++j) {
                    this.glyphRowIndex[i][j] = (byte)ds.readUnsignedByte();
                }
            }
            // the rest of the stream is the atlas image
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // available() sets the buffer size, and only the count that read returns is copied
            // into bos before Image.createImage decodes it.
            final byte[] imgBuf = new byte[ds.available()];
            bos.write(imgBuf, 0, ds.read(imgBuf));
            final byte[] imgData = bos.toByteArray();
            this.atlasImage = Image.createImage(imgData, 0, imgData.length);
            bos.close();
            ds.close();
        }
        catch (Exception e) {
            // Any exception is printed and swallowed. The font keeps whatever fields were set
            // before the failure, and the stream is not closed on this path.
            e.printStackTrace();
        }
    }
    
    // Each line is {first char index, last char index, line width}; an all-zero entry is an empty line.
    public final short[][] getWrappedLineIndices(final String text, final int width) {
        // Greedy wrap in one pass. curWidth is the running width, with letterSpacing after each
        // character. endIndex and endWidth mark the end of the last word before a space or
        // newline. lastBreak is the first character of the latest word that follows one. Example
        // with 3-wide glyphs, spacing 1, spaceWidth 2 and width 10: "ab cd" gives {0,1,7} at the
        // space (curWidth 11) and {3,4,10} at the end.
        final char[] line = text.toCharArray();
        int startIndex = 0;
        int endIndex = 0;
        int endWidth = 0;
        // True while no character of the next line has been seen. The next glyph character then
        // becomes startIndex, and a line emitted while this is true is all zeros.
        boolean tags = true;
        int lastBreak = 0;
        int curWidth = 0;
        // Class of the previous character: 'C' glyph, 'S' space, 'N' newline or end of text, and
        // '0' before any character.
        char type = '0';
        final Vector v = new Vector();
        for (int i = 0; i < line.length; ++i) {
            final char curChar = line[i];
            switch (curChar) {
                // After a word, a space fixes the line end at the previous character, with a width
                // that leaves out the trailing letterSpacing.
                case 32: {
                    if (type == 'C') {
                        endIndex = i - 1;
                        endWidth = curWidth - this.letterSpacing;
                    }
                    curWidth += this.spaceWidth + this.letterSpacing;
                    type = 'S';
                    break;
                }
                // A newline always puts the line end at the previous character and forces an emit
                // below.
                case 10: {
                    endIndex = i - 1;
                    endWidth = curWidth - this.letterSpacing;
                    type = 'N';
                    break;
                }
                default: {
                    if (tags) {
                        startIndex = i;
                        tags = false;
                    }
                    // The first glyph after a space or newline starts a word, and a carried-over
                    // line begins there.
                    if (type == 'S') {
                        lastBreak = i;
                    }
                    else if (type == 'N') {
                        lastBreak = i;
                    }
                    curWidth += this.charWidth(curChar) + this.letterSpacing;
                    type = 'C';
                    break;
                }
            }
            // The final character closes the last line whatever it is, so text without a trailing
            // newline still emits its tail.
            if (i == line.length - 1) {
                endIndex = i;
                endWidth = curWidth - this.letterSpacing;
                type = 'N';
            }
            // Reaching width exactly counts as full. The recorded width is endWidth, so whatever
            // lies past the last break is left for the next line.
            if (curWidth >= width || type == 'N') {
                final short[] si = new short[3];
                if (!tags) {
                    si[0] = (short)startIndex;
                    si[1] = (short)endIndex;
                    si[2] = (short)endWidth;
                }
                v.addElement(si);
                // If the latest word began at or before the line end, nothing carries over and the
                // next glyph starts a fresh line. Otherwise the unfinished word moves to the next
                // line, starting at lastBreak.
                if (lastBreak <= endIndex) {
                    tags = true;
                }
                else {
                    startIndex = lastBreak;
                    final int diff = lastBreak - endIndex;
                    curWidth -= diff * this.spaceWidth - 2;
                }
                // Removes the emitted line's width and its trailing spacing, leaving what was
                // added after the break; in the example curWidth drops from 11 to 3, the space's
                // share.
                curWidth -= endWidth + this.letterSpacing;
            }
        }
        final short[][] wrapped = new short[v.size()][];
        final Enumeration e = v.elements();
        for (int j = 0; j < wrapped.length; ++j) {
            wrapped[j] = (short[])e.nextElement();
        }
        return wrapped;
    }
    
    /**
     * Uses only the glyph's first metric row. A space with no glyph of its own falls back to
     * spaceWidth, and any other unknown character is 0 wide.
     */
    public final int charWidth(final char c) {
        final short[] idx = this.getGlyph(c, 0);
        if (idx == null) {
            if (c == ' ') {
                return this.spaceWidth;
            }
            return 0;
        }
        else {
            return idx[2];
        }
    }
    
    /**
     * Returns null for an unknown character. row must be within the glyph's row list.
     */
    private short[] getGlyph(final char chin, final int row) {
        final int index = this.idx(chin, 0, this.glyphChars.length - 1);
        if (index == -1) {
            return null;
        }
        return this.glyphMetrics[this.glyphRowIndex[index][row] & 0xFF];
    }
    
    /**
     * Recursive binary search over glyphChars[start..end], which must be in ascending order; it
     * returns -1 when the character is not found. Example with {'A','B','C'} and 'C': mid 1 holds
     * 'B', so it searches 2..2 and returns 2.
     */
    private int idx(final char chin, final int start, final int end) {
        if (end < start) {
            return -1;
        }
        final int mid = (start + end) / 2;
        if (this.glyphChars[mid] == chin) {
            return mid;
        }
        if (chin < this.glyphChars[mid]) {
            return this.idx(chin, start, mid - 1);
        }
        return this.idx(chin, mid + 1, end);
    }
    
    /**
     * A space always advances by spaceWidth without drawing, even if the font has a glyph for it.
     * Any other character draws each of its rows at the same pen position and advances by the
     * widest row actually drawn, so a row skipped by clipping counts as 0.
     */
    private int drawChar(final Graphics dst, final char chin, final int x, final int y) {
        if (chin == ' ') {
            return this.spaceWidth;
        }
        final int index = this.idx(chin, 0, this.glyphChars.length - 1);
        if (index == -1) {
            return 0;
        }
        final byte[] rows = this.glyphRowIndex[index];
        int width = this.drawGlyph(dst, this.glyphMetrics[rows[0] & 0xFF], x, y);
        for (int i = 1; i < rows.length; ++i) {
            width = Math.max(width, this.drawGlyph(dst, this.glyphMetrics[rows[i] & 0xFF], x, y));
        }
        return width;
    }
    
    /**
     * Adds letterSpacing only between characters, not after the last one; widths 5, 6 and 4 with
     * spacing 1 give 17.
     */
    public final int measureText(final char[] line) {
        if (line.length < 1) {
            return 0;
        }
        int width = 0;
        width += this.charWidth(line[0]);
        for (int i = 1; i < line.length; ++i) {
            width += this.charWidth(line[i]) + this.letterSpacing;
        }
        return width;
    }
    
    /**
     * d is one glyphMetrics row, and the cell's top-left is the pen position minus its offsets.
     * The clip is set to that cell and the whole atlas is drawn shifted by the cell's atlas x and
     * y, so only the cell shows; anchor 20 is TOP|LEFT. The clip stays narrowed afterwards, which
     * is why callers reset it.
     */
    private int drawGlyph(final Graphics dst, final short[] d, final int x, final int y) {
        final int nx = x - d[4];
        final int ny = y - d[5];
        if (this.clipEnabled) {
            if (nx < this.clipX) {
                return 0;
            }
            if (nx + d[2] > this.clipX + this.clipWidth) {
                return 0;
            }
            if (ny < this.clipY) {
                return 0;
            }
            if (ny + d[3] > this.clipY + this.clipHeight) {
                return 0;
            }
        }
        dst.setClip(nx, ny, d[2], d[3]);
        dst.drawImage(this.atlasImage, nx - d[0], ny - d[1], 20);
        return d[2];
    }
    
    /**
     * align uses Graphics anchor bits. For y, 0x20 BOTTOM lifts it by descent, 0x2 VCENTER lowers
     * it by half the ascent, and anything else is treated as TOP and lowered by the ascent, giving
     * the baseline. For x, 0x8 RIGHT and 0x1 HCENTER shift it left by the measured width or by
     * half of it.
     */
    public final int drawText(final Graphics g, final String line, int x, int y, final int align) {
        final char[] cLine = line.toCharArray();
        if ((align & 0x20) != 0x0) {
            y -= this.descent;
        }
        else if ((align & 0x2) != 0x0) {
            y += this.ascent / 2;
        }
        else {
            y += this.ascent;
        }
        int totalWidth = 0;
        if ((align & 0x8) != 0x0) {
            totalWidth = this.measureText(cLine);
            x -= totalWidth;
        }
        else if ((align & 0x1) != 0x0) {
            totalWidth = this.measureText(cLine);
            x -= totalWidth / 2;
        }
        // A zero measured width, as for left alignment or an empty line, takes the accumulating
        // loop. Its result includes the trailing letterSpacing: with nothing clipped, "AB" with
        // widths 5 and 6 and spacing 1 returns 13, where measureText gives 12. Right-aligned or
        // centred text returns the measured width instead.
        if (totalWidth == 0) {
            for (int i = 0; i < cLine.length; ++i) {
                totalWidth += this.drawChar(g, cLine[i], x + totalWidth, y) + this.letterSpacing;
            }
        }
        else {
            for (int i = 0; i < cLine.length; ++i) {
                x += this.drawChar(g, cLine[i], x, y) + this.letterSpacing;
            }
        }
        g.setClip(0, 0, 240, 320);
        return totalWidth;
    }
    
    /**
     * Draws only characters whose pen position falls in [anchorX, anchorX + clipW). Earlier
     * characters advance by charWidth without being drawn, and the loop stops at the first
     * character that starts at or beyond the right edge. A character straddling anchorX is skipped
     * whole.
     */
    public final int drawTextClipped(final Graphics g, final String line, int x, int y, final int anchorX, final int clipW, final int align) {
        final char[] cLine = line.toCharArray();
        if ((align & 0x20) != 0x0) {
            y -= this.descent;
        }
        else if ((align & 0x2) != 0x0) {
            y += this.ascent / 2;
        }
        else {
            y += this.ascent;
        }
        int totalWidth = 0;
        if ((align & 0x8) != 0x0) {
            totalWidth = this.measureText(cLine);
            x -= totalWidth;
        }
        else if ((align & 0x1) != 0x0) {
            totalWidth = this.measureText(cLine);
            x -= totalWidth / 2;
        }
        if (totalWidth == 0) {
            // With x 0, anchorX 10, widths 6 and spacing 1, the characters at 0 and 7 are only
            // counted, and the third, at 14, is the first one drawn.
            for (int i = 0, start = 0; i < cLine.length; ++i) {
                start = x + totalWidth;
                if (start < anchorX) {
                    totalWidth += this.charWidth(cLine[i]) + this.letterSpacing;
                }
                else {
                    if (start >= anchorX + clipW) {
                        break;
                    }
                    totalWidth += this.drawChar(g, cLine[i], start, y) + this.letterSpacing;
                }
            }
        }
        else {
            for (int i = 0; i < cLine.length; ++i) {
                if (x < anchorX) {
                    x += this.charWidth(cLine[i]) + this.letterSpacing;
                }
                else {
                    if (x >= anchorX + clipW) {
                        break;
                    }
                    x += this.drawChar(g, cLine[i], x, y) + this.letterSpacing;
                }
            }
        }
        g.setClip(0, 0, 240, 320);
        return totalWidth;
    }
    
    /**
     * Returns the wrapped line records so the caller can reuse them.
     */
    public final short[][] drawParagraph(final Graphics g, final String text, final int x, final int y, final int width, final int desiredHeight, final int align) {
        final short[][] wrapped = this.getWrappedLineIndices(text, width);
        this.drawLines(g, text, wrapped, x, y, desiredHeight, align);
        g.setClip(0, 0, 240, 320);
        return wrapped;
    }
    
    /**
     * Returns the original y plus one line pitch per wrapped line, including lines that
     * desiredHeight kept from being drawn.
     */
    public final int paragraphBottom(final Graphics g, final String text, final int x, final int y, final int width, final int desiredHeight, final int align) {
        final short[][] wrapped = this.getWrappedLineIndices(text, width);
        this.drawLines(g, text, wrapped, x, y, desiredHeight, align);
        g.setClip(0, 0, 240, 320);
        return y + (this.ascent + this.descent) * wrapped.length;
    }
    
    /**
     * Draws at most desiredHeight / (ascent + descent) lines, at least one unless there are no
     * records, and no more than there are. One line counts as just ascent tall, more as that many
     * pitches. Example: ascent 10, descent 2 and desiredHeight 40 give 3 lines and totalH 36, and
     * VCENTER puts the first baseline at y + 10 + 2. Lines of width 0 are not drawn but still take
     * their pitch.
     */
    private short[][] drawLines(final Graphics g, final String text, final short[][] indices, final int x, int y, final int desiredHeight, final int align) {
        int visibleLinesNum = desiredHeight / (this.ascent + this.descent);
        if (visibleLinesNum < 1) {
            visibleLinesNum = 1;
        }
        if (indices.length < visibleLinesNum) {
            visibleLinesNum = indices.length;
        }
        final int totalH = (visibleLinesNum != 1) ? (visibleLinesNum * (this.descent + this.ascent)) : (visibleLinesNum * this.ascent);
        if ((align & 0x20) != 0x0) {
            y -= totalH;
        }
        else if ((align & 0x2) != 0x0) {
            y += this.ascent + (desiredHeight - totalH >> 1);
        }
        else {
            y += this.ascent;
        }
        for (int i = 0; i < visibleLinesNum; ++i) {
            if (indices[i][2] != 0) {
                this.drawLine(g, text.toCharArray(), x, y, align, indices[i]);
            }
            y += this.descent + this.ascent;
        }
        return indices;
    }
    
    /**
     * Returns the original y plus one pitch per wrapped line, whether or not each line was drawn.
     */
    public final int drawParagraphClipped(final Graphics g, final String text, final int x, final int y, final int anchorY, final int width, final int desiredHeight, final int align) {
        final short[][] wrapped = this.getWrappedLineIndices(text, width);
        this.drawLinesClipped(g, text, wrapped, x, y, anchorY, desiredHeight, align);
        g.setClip(0, 0, 240, 320);
        return y + (this.ascent + this.descent) * wrapped.length;
    }
    
    // Skips lines whose baseline is not at least one ascent below anchorY.
    private short[][] drawLinesClipped(final Graphics g, final String text, final short[][] indices, final int x, int y, final int anchorY, final int desiredHeight, final int align) {
        int visibleLinesNum = desiredHeight / (this.ascent + this.descent);
        if (visibleLinesNum < 1) {
            visibleLinesNum = 1;
        }
        if (indices.length < visibleLinesNum) {
            visibleLinesNum = indices.length;
        }
        final int totalH = (visibleLinesNum != 1) ? (visibleLinesNum * (this.descent + this.ascent)) : (visibleLinesNum * this.ascent);
        if ((align & 0x20) != 0x0) {
            y -= totalH;
        }
        else if ((align & 0x2) != 0x0) {
            y += this.ascent + (desiredHeight - totalH >> 1);
        }
        else {
            y += this.ascent;
        }
        // limb counts only drawn lines, so lines above anchorY do not use up the visible count.
        // The loop ends when that count is reached or the records run out. Example with anchorY 50
        // and ascent 10: a baseline at 59 is skipped and one at 60 is drawn.
        for (int i = 0, limb = 0; limb < visibleLinesNum && i < indices.length; ++i) {
            if (indices[i][2] != 0 && y > anchorY && y - anchorY >= this.ascent) {
                this.drawLine(g, text.toCharArray(), x, y, align, indices[i]);
                ++limb;
            }
            y += this.descent + this.ascent;
        }
        return indices;
    }
    
    /**
     * Draws every wrapped line with no height limit.
     */
    public final int drawParagraphTop(final Graphics g, final String text, final int x, final int y, final int width, final int align) {
        final short[][] wrapped = this.getWrappedLineIndices(text, width);
        this.drawLinesTop(g, text, wrapped, x, y, align);
        g.setClip(0, 0, 240, 320);
        return y + (this.ascent + this.descent) * wrapped.length;
    }
    
    private short[][] drawLinesTop(final Graphics g, final String text, final short[][] indices, final int x, int y, final int align) {
        final int visibleLinesNum = indices.length;
        final int totalH = (visibleLinesNum != 1) ? (visibleLinesNum * (this.descent + this.ascent)) : (visibleLinesNum * this.ascent);
        if ((align & 0x20) != 0x0) {
            y -= totalH;
        }
        else if ((align & 0x2) != 0x0) {
            // VCENTER here moves down by half the block's own height, since there is no
            // desiredHeight to centre within.
            y += this.ascent + (totalH >> 1);
        }
        else {
            y += this.ascent;
        }
        for (int i = 0; i < visibleLinesNum; ++i) {
            if (indices[i][2] != 0) {
                this.drawLine(g, text.toCharArray(), x, y, align, indices[i]);
            }
            y += this.descent + this.ascent;
        }
        return indices;
    }
    
    /**
     * Draws characters lndx[0] to lndx[1] inclusive. RIGHT and HCENTER use the stored line width
     * lndx[2] rather than measuring again.
     */
    private void drawLine(final Graphics g, final char[] line, int x, final int y, final int align, final short[] lndx) {
        if ((align & 0x8) != 0x0) {
            x -= lndx[2];
        }
        else if ((align & 0x1) != 0x0) {
            x -= lndx[2] / 2;
        }
        for (int i = lndx[0]; i < lndx[1] + 1; ++i) {
            x += this.drawChar(g, line[i], x, y) + this.letterSpacing;
        }
    }

    // The screens call the drawing and measuring methods under other names as well.
    public final int draw(final Graphics g, final String line, final int x, final int y, final int align) {
        return this.drawText(g, line, x, y, align);
    }

    public final int drawString(final Graphics g, final String line, final int x, final int y, final int align) {
        return this.drawText(g, line, x, y, align);
    }

    /**
     * Overloads resolve by parameter count. draw with five arguments goes to drawText, six to
     * drawParagraphTop and seven to drawTextClipped. drawWrapped with six goes to drawParagraphTop
     * and with eight to drawParagraphClipped.
     */
    public final int draw(final Graphics g, final String text, final int x, final int y, final int width, final int align) {
        return this.drawParagraphTop(g, text, x, y, width, align);
    }

    public final int drawWrapped(final Graphics g, final String text, final int x, final int y, final int width, final int align) {
        return this.drawParagraphTop(g, text, x, y, width, align);
    }

    public final int drawWrapped(final Graphics g, final String text, final int x, final int y, final int anchorY, final int width, final int desiredHeight, final int align) {
        return this.drawParagraphClipped(g, text, x, y, anchorY, width, desiredHeight, align);
    }

    public final int draw(final Graphics g, final String line, final int x, final int y, final int anchorX, final int clipW, final int align) {
        return this.drawTextClipped(g, line, x, y, anchorX, clipW, align);
    }

    public final int drawText(final Graphics g, final String line, final int x, final int y, final int anchorX, final int clipW, final int align) {
        return this.drawTextClipped(g, line, x, y, anchorX, clipW, align);
    }

    /**
     * wrap, wrapText and wrapLines all return getWrappedLineIndices' result unchanged.
     */
    public final short[][] wrap(final String text, final int width) {
        return this.getWrappedLineIndices(text, width);
    }

    public final short[][] wrapText(final String text, final int width) {
        return this.getWrappedLineIndices(text, width);
    }

    public final short[][] wrapLines(final String text, final int width) {
        return this.getWrappedLineIndices(text, width);
    }

    /**
     * measure, stringWidth, charsWidth and measureWidth all return measureText's result.
     */
    public final int measure(final char[] line) {
        return this.measureText(line);
    }

    public final int stringWidth(final char[] line) {
        return this.measureText(line);
    }

    public final int charsWidth(final char[] line) {
        return this.measureText(line);
    }

    public final int measureWidth(final char[] line) {
        return this.measureText(line);
    }
}
