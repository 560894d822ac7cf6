/*
 * Edits one line or paragraph of text with phone-keypad input. Digit keys change the text at once
 * in handleKey: numeric mode inserts the digit, and otherwise the same key pressed again within a
 * second cycles through its letters. Left, right and the soft key only record a pending move or
 * delete in cursorMove. handleKeyReleased applies it once, and while the key stays down paint or
 * paintWrapped repeat it every 400 ms against lastKeyTime, which every press resets.
 * handleKeyReleased is the only place cursorMove returns to 0, so every press needs a matching
 * release call or the move keeps repeating.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextEditor {
    // Multi-tap characters for keys 0..9
    private final String[] keyChars = new String[]{" 0", ".,'?!\"1-()@/:_;", "abc2ABC", "def3DEF", "ghi4GHI", "jkl5JKL", "mno6MNO", "pqrs7PQRS", "tuv8TUV", "wxyz9WXYZ"};
    private BitmapFont font;
    private StringBuffer text;
    private int maxLength;
    /**
     * 1 selects numeric entry; any other value uses the multi-tap table.
     */
    private byte mode;
    /**
     * Key and time of the last press of any key. A different key, or a pause of 1000 ms or more,
     * starts a new character instead of cycling.
     */
    private int lastKey;
    private long lastKeyTime;
    /**
     * Insertion point, from 0 to text.length(). Characters are inserted before it, and delete
     * removes the one just before it.
     */
    private short cursorPos;
    /**
     * Index into the current key's keyChars string; it wraps to 0 past the string's end.
     */
    private byte keyIndex;
    /**
     * 0 draws the cursor and 1 hides it; drawCursor flips between them every 200 ms.
     */
    private byte cursorState;
    /**
     * Start of the current blink phase, or 0 when the phase has not started.
     */
    private long cursorBlinkTime;
    // Pending edit: 1 = delete, 2 = move left, 3 = move right
    private byte cursorMove;

    public TextEditor(BitmapFont font, String text, int maxLength, byte mode) {
        this.mode = 0;
        this.font = font;
        this.maxLength = maxLength;
        this.mode = mode;
        this.setText(text);
    }

    public final boolean handleKey(int keyCode) {
        boolean handled = false;
        if (FontRegistry.isLeftKey(keyCode, true)) {
            if (this.cursorPos > 0) {
                this.cursorMove = 2;
                handled = true;
            }
        } else if (FontRegistry.isRightKey(keyCode, true)) {
            if (this.cursorPos < this.text.length()) {
                this.cursorMove = 3;
                handled = true;
            }
        } else if (FontRegistry.isSoftKey(keyCode)) {
            // At position 0 the soft key still counts as handled when text exists, but no delete
            // is queued.
            if (this.cursorPos > 0) {
                this.cursorMove = 1;
                handled = true;
            } else if (this.text.length() > 0) {
                handled = true;
            }
        } else {
            byte digit;
            if ((digit = FontRegistry.charToDigit(keyCode)) != -1) {
                // Text shorter than maxLength accepts new characters at the cursor. At maxLength
                // only the last character can still be cycled.
                if (this.text.length() < this.maxLength) {
                    switch (this.mode) {
                        case 1:
                            // Numeric mode: the digit itself is inserted
                            if (this.cursorPos == this.text.length()) {
                                this.text.append(digit);
                            } else {
                                this.text.insert(this.cursorPos, digit);
                            }

                            ++this.cursorPos;
                            break;
                        default:
                            // Multi-tap: repeated presses within a second cycle through the key's characters
                            boolean appendNew = false;
                            // Pressing 2 three times within a second gives a, then b, then c in
                            // the same place. A fourth press gives 2, and after ABC it wraps back
                            // to a.
                            if (this.lastKey == keyCode && System.currentTimeMillis() - this.lastKeyTime < 1000L) {
                                ++this.keyIndex;
                                if (this.keyIndex >= this.keyChars[digit].length()) {
                                    this.keyIndex = 0;
                                }
                            } else {
                                this.keyIndex = 0;
                                appendNew = true;
                            }

                            if (appendNew) {
                                if (this.cursorPos == this.text.length()) {
                                    this.text.append(this.keyChars[digit].toCharArray()[this.keyIndex]);
                                } else {
                                    this.text.insert(this.cursorPos, this.keyChars[digit].toCharArray()[this.keyIndex]);
                                }

                                ++this.cursorPos;
                            } else if (this.cursorPos > 0) {
                                this.text.setCharAt(this.cursorPos - 1, this.keyChars[digit].toCharArray()[this.keyIndex]);
                            }
                            break;
                    }
                } else if (this.text.length() == this.maxLength && this.cursorPos == this.text.length() && this.mode != 1) {
                    boolean appendNew = false;
                    if (this.lastKey == keyCode) {
                        if (System.currentTimeMillis() - this.lastKeyTime < 1000L) {
                            ++this.keyIndex;
                            if (this.keyIndex >= this.keyChars[digit].length()) {
                                this.keyIndex = 0;
                            }
                        }

                        if (this.cursorPos > 0) {
                            this.text.setCharAt(this.cursorPos - 1, this.keyChars[digit].toCharArray()[this.keyIndex]);
                        }
                    }
                }

                // Any digit key counts as handled, even when nothing changed.
                handled = true;
            }
        }
        // Recorded for every key, so an arrow or soft key between two presses of the same digit
        // starts a new character.
        this.lastKeyTime = System.currentTimeMillis();
        this.lastKey = keyCode;
        return handled;
    }

    /**
     * Applies the pending move once when its key is released, under the same bounds checks as the
     * press. It then clears cursorMove so paint stops repeating it.
     */
    public final boolean handleKeyReleased(int keyCode) {
        boolean handled = false;
        if (FontRegistry.isLeftKey(keyCode, true)) {
            if (this.cursorPos > 0) {
                this.moveCursor();
                handled = true;
            }
        } else if (FontRegistry.isRightKey(keyCode, true)) {
            if (this.cursorPos < this.text.length()) {
                this.moveCursor();
                handled = true;
            }
        } else if (FontRegistry.isSoftKey(keyCode) && (this.cursorPos > 0 || this.text.length() > 0)) {
            this.moveCursor();
            handled = true;
        }

        this.cursorMove = 0;
        return handled;
    }

    /**
     * The cursor starts after the given text, or at 0 when StringUtil.isBlank reports it blank.
     */
    private void setText(String value) {
        this.text = new StringBuffer(StringUtil.orDefault(value, ""));
        if (StringUtil.isBlank(value)) {
            this.cursorPos = 0;
        } else {
            this.cursorPos = (short)value.length();
        }

    }

    public final String getText() {
        return this.text.toString();
    }

    /**
     * anchor 1 centres the text on x, 4 starts it at x and 8 ends it at x. Text wider than width
     * is drawn right-aligned inside a clip, so its end stays visible.
     */
    public final void paint(Graphics g, int x, int y, int width, int anchor) {
        int cursorX = x;
        int textWidth = this.font.measureText(this.text.toString().toCharArray());
        switch(anchor) {
            case 1:
                if (textWidth > width) {
                    this.font.drawTextClipped(g, this.text.toString(), x + width / 2, y, x - width / 2, width, 8);
                    // cursorX is first set to the left edge of the drawn text. With anchor 4, x
                    // 20, width 100 and text 130 wide, it is 20 + 100 - 130 = -10.
                    cursorX += width / 2 - textWidth;
                } else {
                    this.font.drawText(g, this.text.toString(), x, y, anchor);
                    cursorX -= textWidth / 2;
                }
                break;
            case 4:
                if (textWidth > width) {
                    this.font.drawTextClipped(g, this.text.toString(), x + width, y, x, width, 8);
                    cursorX += width - textWidth;
                } else {
                    this.font.drawText(g, this.text.toString(), x, y, anchor);
                }
                break;
            case 8:
                this.font.drawTextClipped(g, this.text.toString(), x, y, x - width, width, anchor);
                cursorX -= textWidth;
        }

        // Adds the width of the text before the cursor, minus 2. In the example above, a cursor at
        // the end gives -10 + 130 - 2 = 118.
        cursorX = cursorX + this.font.measureText(this.text.toString().substring(0, this.cursorPos).toCharArray()) - 2;
        this.drawCursor(g, cursorX, y);
        // Repeats a held arrow or delete every 400 ms after the last press or repeat.
        if (System.currentTimeMillis() - this.lastKeyTime >= 400L && this.moveCursor()) {
            this.lastKeyTime = System.currentTimeMillis();
        }

    }

    public final void paintWrapped(Graphics g, int x, int y, int width, int height) {
        int lineCount = this.font.getWrappedLineIndices(this.text.toString(), width).length;
        // When the wrapped text has more lines than fit, it shifts up by the excess. For example,
        // 7 lines in a box that fits 5, with 12 pixel lines, give a 24 pixel offset that keeps the
        // last lines in view.
        int visibleLines = height / (this.font.ascent + this.font.descent);
        int scrollOffset = 0;
        if (lineCount > visibleLines) {
            scrollOffset = (lineCount - visibleLines) * (this.font.ascent + this.font.descent);
        }

        this.font.drawParagraphClipped(g, this.text.toString(), x, y - scrollOffset, y, width, height, 4);
        short[][] lines;
        // The cursor line is found by wrapping only the text before the cursor. An empty prefix
        // puts the cursor at the box origin; otherwise it goes on the prefix's last line, with x
        // offset by element 2 of that line's entry.
        if ((lines = this.font.getWrappedLineIndices(this.text.toString().substring(0, this.cursorPos), width)).length == 0) {
            this.drawCursor(g, x, y);
        } else {
            this.drawCursor(g, x + lines[lines.length - 1][2] - 2, y + (this.font.ascent + this.font.descent) * (lines.length - 1) - scrollOffset);
        }

        if (System.currentTimeMillis() - this.lastKeyTime >= 400L && this.moveCursor()) {
            this.lastKeyTime = System.currentTimeMillis();
        }

    }

    // Draws the blinking cursor and returns the x position after it
    private int drawCursor(Graphics g, int x, int y) {
        // Each state lasts 200 ms from the first draw made in it; nothing is drawn in state 1.
        switch(this.cursorState) {
            case 0:
                FontRegistry.fontDim.drawText(g, "|", x, y, 4);
                if (this.cursorBlinkTime == 0L) {
                    this.cursorBlinkTime = System.currentTimeMillis();
                }

                if (System.currentTimeMillis() - this.cursorBlinkTime >= 200L) {
                    this.cursorBlinkTime = 0L;
                    this.cursorState = 1;
                }
                break;
            case 1:
                if (this.cursorBlinkTime == 0L) {
                    this.cursorBlinkTime = System.currentTimeMillis();
                }

                if (System.currentTimeMillis() - this.cursorBlinkTime >= 200L) {
                    this.cursorBlinkTime = 0L;
                    this.cursorState = 0;
                }
        }

        // Returns x advanced by the width of the bar, whether or not the bar was drawn.
        x += FontRegistry.fontDim.charWidth('|');
        return x;
    }

    /**
     * Returns false only when no move is pending. A pending move blocked at either end still
     * returns true, which resets the repeat timer in paint.
     */
    private boolean moveCursor() {
        switch(this.cursorMove) {
            case 1:
                if (this.cursorPos > 0) {
                    this.text.deleteCharAt(this.cursorPos - 1);
                    --this.cursorPos;
                }
                break;
            case 2:
                if (this.cursorPos > 0) {
                    --this.cursorPos;
                }
                break;
            case 3:
                if (this.cursorPos < this.text.length()) {
                    ++this.cursorPos;
                }
                break;
            default:
                return false;
        }

        return true;
    }
}
