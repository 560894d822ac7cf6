/*
 * Shows a help page with a wrapped intro story, keypad controls for map and battle, and a wrapped
 * note listing D-pad equivalents. The constructor counts the total rows against the rows that fit.
 * If they overflow, it builds a ProgressBar and a per-line bar step. handleKey only records a
 * pending direction, and paint applies it through updateScroll on each paint until a key release
 * clears it. paint then draws each row only when rowState reports it visible, and it stops at the
 * first row at or past the bottom edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Screen {
    private ProgressBar scroller;
    private String[] controlLines;
    private String[] battleLines;
    private String[] dpadLines;
    private String dpadNote;
    private int topY;
    private int bottomY;
    private int visibleHeight;
    private int lineHeight;
    private int scrollStep;
    /**
     * Pixel shift applied to all content: 0 at the top, and it drops by lineHeight for each line
     * scrolled down.
     */
    private int scrollOffset;
    /**
     * Scroll bar position passed to the ProgressBar; it moves by scrollStep for each line
     * scrolled.
     */
    private int scrollPos;
    /**
     * Direction armed by the held key: 1 up, 2 down, 0 none.
     */
    private byte pendingScroll;
    /**
     * Stays true while content remains below the bottom edge; paint clears it once the last D-pad
     * row is drawn without passing bottomY, and an up step sets it again.
     */
    private boolean scrollable;

    public HelpScreen(GameScreen game) {
        super(game);
        this.controlLines = new String[]{"2,8,4 6: Up/Down/Left/Right", "5: Confirm", "1: Status", "#: Detail Map", "0: Bags", "*: Mails", "Left soft key: Main Menu", "Right soft key: Chat room"};
        this.battleLines = new String[]{"2,8,4,6: Up/Down/Left/Right", "5: Confirm", "1: Normal Attack", "#: Escape", "3,7,9,*: Shortcut Key"};
        this.dpadLines = new String[]{"5 = D-PAD CENTER", "4 = D-PAD LEFT", "6 = D-PAD RIGHT", "2 = D-PAD UP", "8 = D-PAD DOWN"};
        this.dpadNote = "THE GAME CAN ALSO BE PLAYED ENTIRELY WITH THE D-PAD. CORRESPONDING CONTROLS:";
        // Content starts below the button and line images plus a 4-pixel gap, and it ends the same
        // margin above the lower button of the 320-pixel-tall layout.
        this.topY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        this.bottomY = 320 - ResourceLoader.bgButton.getHeight() - 4;
        this.lineHeight = FontRegistry.fontDim.height + FontRegistry.fontDim.spacing;
        // The visible height leaves out both bars, the line image, 8 pixels of margin and one line
        // for the title row drawn at topY.
        this.visibleHeight = 320 - (2 * ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 8) - this.lineHeight;
        int maxRows = this.visibleHeight / this.lineHeight;
        int introLines;
        // The intro and note are wrapped at 230 minus the scroll image width, only to count their
        // rows for the overflow test.
        introLines = FontRegistry.fontDim.wrap(GameText.introStory(), 230 - ResourceLoader.scrollImage.getWidth()).length;
        int introAndNote;
        introAndNote = introLines + FontRegistry.fontDim.wrap(this.dpadNote, 230 - ResourceLoader.scrollImage.getWidth()).length;
        int totalRows;
        // wrapped text rows plus the fixed lines and four headings
        totalRows = introAndNote + (this.controlLines.length + this.battleLines.length + this.dpadLines.length + 4);
        // When everything fits, scroller stays null and scrollable stays false, so down presses
        // arm nothing.
        if (totalRows > maxRows) {
            this.scrollable = true;
            this.scroller = new ProgressBar(maxRows * this.lineHeight, totalRows * this.lineHeight);
            // scrollStep is the bar travel per line; for example, 10 visible rows out of 20 total
            // with 12-pixel lines gives 10*12/20 = 6 pixels.
            this.scrollStep = maxRows * this.lineHeight / totalRows;
        }
    }

    // 2 = below the visible area, 1 = above it, 0 = visible
    private byte rowState(int y) {
        if (y >= this.bottomY) {
            return 2;
        }
        if (y <= this.topY) {
            return 1;
        }
        return 0;
    }

    /**
     * Runs once per paint, so a held key moves one line per paint; upward scrolling stops at
     * offset 0, and downward scrolling depends on paint having left scrollable true.
     */
    private void updateScroll() {
        switch (this.pendingScroll) {
            case 1:
                if (this.scrollOffset < 0) {
                    this.scrollable = true;
                    this.scrollOffset += this.lineHeight;
                    this.scrollPos -= this.scrollStep;
                    return;
                }
                return;
            case 2:
                if (this.scrollable) {
                    this.scrollOffset -= this.lineHeight;
                    this.scrollPos += this.scrollStep;
                    return;
                }
                return;
            default:
                return;
        }
    }

    public final void onEvent(HttpRequestTask event, byte code) {
    }

    public final void paint(Graphics g) {
        GameScreen.paintBackground(g, (byte) 0);
        // The title text is the fourth main menu entry, drawn at x 120 and centred vertically in
        // the 23-pixel band starting at y 11.
        FontRegistry.fontTitle.draw(g, GameText.mainMenuItems[3], 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
        this.game.paintSoftKeys(g, null, "BACK", false);
        FontRegistry.fontWhite.draw(g, "World Of Dragons", 120, this.topY, 1);
        if (this.scroller != null) {
            this.scroller.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), this.topY + this.lineHeight, this.scrollPos);
        }
        // The scroll is applied before offsetY is computed, so this paint already shows the new
        // position.
        this.updateScroll();
        int offsetY = this.topY + this.lineHeight + this.scrollOffset;
        // drawWrapped returns the y below the intro text, and each following row continues from
        // there.
        offsetY = FontRegistry.fontDim.drawWrapped(g, GameText.introStory(), 5, offsetY, this.topY + this.lineHeight, 230, this.visibleHeight, 4);
        // Every row checks rowState twice: before drawing, so only rows strictly between topY and
        // bottomY are drawn, and after advancing, so painting ends at the first row at or past
        // bottomY.
        if (this.rowState(offsetY) == 2) {
            return;
        }
        int i;
        if (this.rowState(offsetY) == 0) {
            FontRegistry.fontWhite.draw(g, "Control", 5, offsetY, 4);
        }
        offsetY += this.lineHeight;
        if (this.rowState(offsetY) == 2) {
            return;
        }
        if (this.rowState(offsetY) == 0) {
            FontRegistry.fontGreen.draw(g, "In Map", 10, offsetY, 4);
        }
        offsetY += this.lineHeight;
        if (this.rowState(offsetY) == 2) {
            return;
        }
        for (i = 0; i < this.controlLines.length; i++) {
            if (this.rowState(offsetY) == 0) {
                FontRegistry.fontDim.draw(g, this.controlLines[i], 15, offsetY, 4);
            }
            offsetY += this.lineHeight;
            if (this.rowState(offsetY) == 2) {
                return;
            }
        }
        if (this.rowState(offsetY) == 0) {
            FontRegistry.fontGreen.draw(g, "In Battle", 10, offsetY, 4);
        }
        offsetY += this.lineHeight;
        if (this.rowState(offsetY) == 2) {
            return;
        }
        for (i = 0; i < this.battleLines.length; i++) {
            if (this.rowState(offsetY) == 0) {
                FontRegistry.fontDim.draw(g, this.battleLines[i], 15, offsetY, 4);
            }
            offsetY += this.lineHeight;
            if (this.rowState(offsetY) == 2) {
                return;
            }
        }
        // The D-pad note gets the room left down to bottomY as its height limit.
        offsetY = FontRegistry.fontWhite.drawWrapped(g, this.dpadNote, 5, offsetY, this.topY + this.lineHeight, 230, this.bottomY - offsetY, 4);
        if (this.rowState(offsetY) == 2) {
            return;
        }
        for (i = 0; i < this.dpadLines.length; i++) {
            if (this.rowState(offsetY) == 0) {
                FontRegistry.fontDim.draw(g, this.dpadLines[i], 15, offsetY, 4);
            }
            offsetY += this.lineHeight;
            if (this.rowState(offsetY) == 2) {
                return;
            }
        }
        // everything fit on screen, so no further downward scrolling
        this.scrollable = false;
    }

    public final void handleKey(int code) {
        if (FontRegistry.isClearKey(code)) {
            this.onExit();
            return;
        }
        // Up arms scrolling only when the content is already shifted; otherwise it clears any
        // pending direction.
        if (FontRegistry.isUpKey(code, false)) {
            if (this.scrollOffset < 0) {
                this.pendingScroll = 1;
            } else {
                this.pendingScroll = 0;
            }
            return;
        }
        if (FontRegistry.isDownKey(code, false)) {
            if (this.scrollable) {
                this.pendingScroll = 2;
            } else {
                this.pendingScroll = 0;
            }
        }
    }

    /**
     * Releasing any key stops the held scroll.
     */
    public final void handleKeyRelease(int code) {
        this.pendingScroll = 0;
    }

    public final void onCommand(byte index) {
    }

    /**
     * Closing only clears the game's panel reference.
     */
    public final void onExit() {
        this.game.panel = null;
    }

    public final void onFocusChanged(boolean yes) {
    }
}
