/*
 * Shows two fixed paragraphs of text about the virtual currency in a vertically scrolling panel,
 * with an optional scroll bar and a BACK soft key. The constructor sizes the text area from header
 * and button image heights and uses the wrapped line count to decide whether scrolling is needed.
 * handleKey and handleKeyRelease only record a scroll direction, and each paint call applies at
 * most one line of scroll through scrollText before drawing. paint also clears canScroll once the
 * end of the second paragraph fits above the bottom edge, which stops further downward scrolling.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Scrollable information screen that explains the in-game currency.
 */
public final class CurrencyInfoScreen extends Screen {
    private String description;
    private String coinsInfo;
    /**
     * Created only when the wrapped text is taller than the view, so paint draws no bar for short
     * text.
     */
    private ProgressBar scrollArea;
    private int topY;
    private int bottomY;
    private int viewHeight;
    private int lineHeight;
    private int scrollStep;
    /**
     * scrollOffset is zero or negative and changes in whole lineHeight steps; scrollPos is the
     * matching bar position and moves by scrollStep for each line.
     */
    private int scrollOffset;
    private int scrollPos;
    /**
     * 0 is idle, 1 is up and 2 is down; a key press sets it and any key release clears it.
     */
    private byte scrollDirection;
    private boolean canScroll;

    public CurrencyInfoScreen(GameScreen screen) {
        super(screen);
        
        this.description = "StarTokens are the virtual currency that can be used to pay for different items in World of Dragons and other Brightfield games. You may use your StarTokens directly in the store located in the main menu to buy special items or to buy money that you can use at regular stores you may find during play.";
        this.coinsInfo = "To add StarTokens to your account, you need to go to www.game-portal.example/startokens/ or choose StarTokens from the main menu.";
        
        this.topY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        this.bottomY = 320 - ResourceLoader.bgButton.getHeight() - 4;
        this.viewHeight = this.bottomY - this.topY;
        this.lineHeight = FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
        
        int linesPerPage = this.viewHeight / this.lineHeight;		
        // The wrap width leaves room for the scroll bar on the right and matches the width paint
        // draws with.
        int linesCount0 = FontRegistry.fontDim.wrap(this.description, 230 - ResourceLoader.scrollImage.getWidth()).length;
        int linesCount1 = FontRegistry.fontDim.wrap(this.coinsInfo, 230 - ResourceLoader.scrollImage.getWidth()).length;
        int lines = linesCount0 + linesCount1;
        // one blank line separates the two paragraphs
        lines++;
        if (lines > linesPerPage) {
            this.canScroll = true;
            this.scrollArea = new ProgressBar(linesPerPage * this.lineHeight, lines * this.lineHeight);
            // Bar pixels per scrolled line, truncated: 10 lines per page, 16-pixel lines and 20
            // text lines give a 160 by 320 bar and a step of 160 / 20 = 8.
            this.scrollStep = (linesPerPage * this.lineHeight) / lines;
        }
    }

    public final void paint(Graphics g) {
        this.game.paintSelector(g, (byte) 9, (byte) 0);
        DrawUtils.fillRect(g, 0x3A2F23, 0, this.topY - 4, 240, this.bottomY - this.topY + 14);
        if (this.scrollArea != null) {
            this.scrollArea.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), this.topY, this.scrollPos);
        }
        this.game.paintSoftKeys(g, null, "BACK", false);
        // Moves the text by one line per frame while a key is held, before the draw positions are
        // computed.
        scrollText();
        int y, x, w, h, flag = 0;
        x = 5;
        y = this.topY + this.scrollOffset;
        w = 230 - ResourceLoader.scrollImage.getWidth();
        h = this.bottomY - this.topY;
        // The returned y is treated as the position after the description, and the region checks
        // below use it.
        y = FontRegistry.fontDim.drawWrapped(g, this.description, x, y, this.topY, w, h, 4);
        flag = regionOf(y);
        if (flag == 2) {
        	return;
        }
        else {
        	// One blank line between the paragraphs, matching the extra line counted in the
        	// constructor.
        	y += this.lineHeight;
        }
        flag = regionOf(y);
        if (flag == 2) {
        	return;
        }
        y = FontRegistry.fontDim.drawWrapped(g, this.coinsInfo, x, y, this.topY, w, this.bottomY - y, 4);
        flag = regionOf(y);
        if (flag == 2) {
        	return;
        }
        // Reached only when the second paragraph ends above bottomY, so downward scrolling stops
        // once all text is visible; scrolling up sets the flag again.
        this.canScroll = false;
    }

    /**
     * Returns 2 at or below bottomY, 1 at or above topY and 0 between them; paint acts only on 2.
     */
    private byte regionOf(int currY) {
        if (currY >= this.bottomY) {
            return 2;
        }
        if (currY <= this.topY) {
            return 1;
        }
        return 0;
    }

    private void scrollText() {
        switch (this.scrollDirection) {  
            case 1:
                // Upward scrolling stops at offset 0, the unscrolled top of the text.
                if (this.scrollOffset < 0) {
                    this.canScroll = true;
                    this.scrollOffset += this.lineHeight;
                    this.scrollPos -= this.scrollStep;
                }
                break;
            case 2:
                if (this.canScroll) {
                    this.scrollOffset -= this.lineHeight;
                    this.scrollPos += this.scrollStep;
                }
                break;
        }
    }

    public final void handleKey(int keyCode) {
        if (FontRegistry.isClearKey(keyCode)) {
            onExit();
            return;
        }
        if (FontRegistry.isUpKey(keyCode, false)) {
            // The direction is set only when movement is possible, so holding a key at either end
            // does nothing.
            if (this.scrollOffset < 0) {
                this.scrollDirection = 1;
                return;
            }
            this.scrollDirection = 0;
            return;
        } else if (FontRegistry.isDownKey(keyCode, false)) {
            if (this.canScroll) {
                this.scrollDirection = 2;
                return;
            }
            this.scrollDirection = 0;
        }
    }

    public final void handleKeyRelease(int keyCode) {
        this.scrollDirection = 0;
    }

    public final void onCommand(byte pendingS) {
    }

    public final void onFocusChanged(boolean b) {
    }

    public final void onEvent(HttpRequestTask connection, byte however) {
    }

    public final void onExit() {
        this.game.panel = null;
        this.game.resetState();
    }
}
