/*
 * Sizes the list once, in the constructor. The visible row count comes from the screen height. A
 * scroll bar and its step exist only when there are more buffs than visible rows at that moment.
 * After that, paint and handleKey re-read the buff count on each call. handleKey moves
 * selectedIndex and firstVisible together, so the selected row always stays inside the window.
 * scrollOffset follows by one scrollStep for each row the window shifts.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Read-only list of the buffs sent by the 3060 reply (key 1 on the map). SlotSaveData fills
 * GameState.slotItems with ItemInfo2 rows (itemId, icon, slot byte, quantity int, name) and, when
 * a party member was picked (GameState.nextLoop), that member's portrait. Each row shows the icon,
 * the name, the slot byte as LV and the quantity. CLEAR closes the screen.
 */
public final class BuffScreen extends Screen {
    /**
     * Byte indexes cap the rows that can be reached at 127.
     */
    private byte selectedIndex = 0;
    private byte firstVisible = 0;
    private byte visibleRows;
    private int rowHeight;
    private ProgressBar scrollBar;
    private int scrollOffset;
    private int scrollStep;

    public BuffScreen(GameScreen game) {
        super(game);
        this.rowHeight = ResourceLoader.bgBag.getHeight();
        // Rows that fit between the title strip and the bottom button strip.
        int listHeight = 320 - ResourceLoader.bgButton.getHeight() * 2 - ResourceLoader.bgLine.getHeight() - 8;
        // Any remainder is left empty. For example, a 230 px list with 40 px rows fits 5 rows.
        this.visibleRows = (byte) (listHeight / this.rowHeight);
        int totalHeight = buffCount() * this.rowHeight;
        if (buffCount() > this.visibleRows) {
            this.scrollBar = new ProgressBar(this.visibleRows * this.rowHeight, totalHeight);
            // Pixels the scroll bar moves per row. For example, 5 rows of 40 px with 8 buffs gives
            // 200 / 8 = 25. Integer division drops any remainder.
            this.scrollStep = this.rowHeight * this.visibleRows / buffCount();
        }
    }

    private static int buffCount() {
        // A null list counts as empty, so every caller treats a missing list as no buffs.
        return GameState.slotItems == null ? 0 : GameState.slotItems.size();
    }

    public final void paint(Graphics g) {
        GameScreen.paintMenuBackground(g, (byte) 0);
        FontRegistry.fontTitle.drawText(g, "BUFF", 120, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 1);
        // A picked party member's portrait sits at the left of the title strip.
        Image portrait = GameState.nextLoop != null ? GameState.nextLoop.background : null;
        if (portrait != null) {
            g.drawImage(portrait, 5, (ResourceLoader.bgButton.getHeight() - portrait.getHeight()) / 2, 0);
        }
        int top = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        // A dark strip behind the rows, reaching 4 px above and below them.
        DrawUtils.fillRect(g, 2366742, 0, top - 4, 240, this.visibleRows * this.rowHeight + 8);
        // With no buffs only the message and BACK are drawn. Down does nothing, because the bound
        // buffCount() - 1 is -1.
        if (buffCount() == 0) {
            FontRegistry.fontBody.drawText(g, "NO BUFF", 120, 160, 1);
            this.game.paintSoftKeys(g, null, "BACK", false);
            return;
        }
        int y = top;
        // The right edge leaves room for the scroll bar. The quantity is right-aligned to it
        // (anchor 8).
        int right = 232 - ResourceLoader.scrollImage.getWidth();
        // Stops at the end of the window or at the end of the list, whichever comes first.
        for (int i = this.firstVisible; i < this.firstVisible + this.visibleRows && i < buffCount(); i++) {
            ItemInfo2 buff = (ItemInfo2) GameState.slotItems.elementAt(i);
            if (i == this.selectedIndex) {
                DrawUtils.fillRect(g, 4608894, 5, y, right - 3, this.rowHeight - 1);
            }
            DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 5, y, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
            if (buff.icon != null) {
                // Centres the icon in a cell half as wide as bgBag and as tall as it.
                g.drawImage(buff.icon, 5 + (ResourceLoader.bgBag.getWidth() / 2 - buff.icon.getWidth()) / 2, y + (ResourceLoader.bgBag.getHeight() - buff.icon.getHeight()) / 2, 0);
            }
            int textX = 5 + ResourceLoader.bgBag.getWidth() / 2 + 5;
            if (buff.name != null) {
                FontRegistry.fontWhite.drawText(g, buff.name, textX, y + 2, 4);
            }
            // The slot byte is shown after "LV".
            FontRegistry.fontDim.drawText(g, "LV " + buff.slot, textX, y + this.rowHeight - 2 - FontRegistry.fontDim.ascent, 4);
            FontRegistry.fontGreen.drawText(g, String.valueOf(buff.quantity), right, y + this.rowHeight - 2 - FontRegistry.fontGreen.ascent, 8);
            y += this.rowHeight;
        }
        if (this.scrollBar != null) {
            this.scrollBar.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), top, this.scrollOffset);
        }
        this.game.paintSoftKeys(g, null, "BACK", false);
    }

    public final void handleKey(int key) {
        if (FontRegistry.isUpKey(key, false)) {
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
                // The window scrolls up only when the selection moves above the first visible row.
                if (this.selectedIndex < this.firstVisible) {
                    this.firstVisible--;
                    this.scrollOffset -= this.scrollStep;
                }
            }
        } else if (FontRegistry.isDownKey(key, false)) {
            if (this.selectedIndex < buffCount() - 1) {
                this.selectedIndex++;
                // The window scrolls down only when the selection passes the last visible row.
                if (this.selectedIndex >= this.firstVisible + this.visibleRows) {
                    this.firstVisible++;
                    this.scrollOffset += this.scrollStep;
                }
            }
        } else if (FontRegistry.isClearKey(key)) {
            this.onExit();
        }
    }

    public final void handleKeyRelease(int key) {
    }

    public final void onCommand(byte index) {
    }

    public final void onExit() {
        this.game.panel = null;
        // The panel is cleared first, then GameScreen resets its own state.
        this.game.resetState();
    }

    public final void onFocusChanged(boolean yes) {
    }

    public final void onEvent(HttpRequestTask task, byte status) {
    }
}
