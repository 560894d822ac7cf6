/*
 * Shows one page of the shared list GameState.listG as scrolling rows, in mode 0 or mode 1, and
 * lets the player page through it, highlight a row and act on that row through server requests.
 * Keys 1 and 3 switch the mode and request page 1 with 3045 or 3047. Star and hash step the page
 * number GameState.playerState within 1..GameState.playerLevel and repeat that mode's request.
 * Replies arrive in onEvent, which resets or repairs the scroll state and then calls
 * rebuildItemList. rebuildItemList rebuilds the row menu, itemCount and the scroll bar, and paint
 * only reads that state and the shared list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class InventoryScreen extends Screen {
    /**
     * Holds 0 or 1. It picks the paging request code (3045 or 3047), the menu that rebuildItemList
     * builds, the fire-key fallback and the soft-key labels.
     */
    private byte mode = 0;
    /**
     * Index of the first row drawn. The window shows rows from scrollIndex up to, but not
     * including, scrollIndex + visibleRows, clipped to itemCount.
     */
    private byte scrollIndex;
    /**
     * Copy of GameState.listG.size() taken in rebuildItemList, or 0 when the list is null or
     * empty. paint and the key handlers test this copy, not the list.
     */
    private byte itemCount;
    /**
     * Pixel position passed to scrollBar.draw. It moves by rowHeight * visibleRows / itemCount
     * each time scrollIndex moves by one row.
     */
    private int scrollOffset;
    /**
     * Built only while itemCount > visibleRows and null otherwise. When it is null, paint draws no
     * bar.
     */
    private ProgressBar scrollBar;
    private int listHeight;
    private byte visibleRows;
    private int rowHeight;
    /**
     * Index of the highlighted row within GameState.listG. The menu, the fire key and the
     * 3046/3048 removal all act on this element.
     */
    private byte scrollAnchor;
    /**
     * Menu entries for the highlighted row, rebuilt in place by rebuildItemList. It is left empty
     * when the list is null or empty, and then the fire key falls back to the mode action.
     */
    private Vector menuItems;
    /**
     * This is the page number from the last load that succeeded. A failed 3045 or 3047 reply puts
     * GameState.playerState back to it.
     */
    private byte savedQty;

    public InventoryScreen(GameScreen host) {
        super(host);
        savedQty = GameState.playerState;
        rowHeight = ResourceLoader.bgBag.getHeight();
        // Height left for rows: 320 minus the label, two button bars, one line and 4 pixels. For
        // example, 320 - 30 - 2*20 - 6 - 4 = 240.
        listHeight = 320 - ResourceLoader.bgLabel.getHeight() - ResourceLoader.bgButton.getHeight() * 2 - ResourceLoader.bgLine.getHeight() - 4;
        // Counts whole rows only. With 240 pixels and 44-pixel rows this gives 5, and the
        // remaining 20 pixels stay blank.
        visibleRows = (byte) (listHeight / rowHeight);
        // Builds the menu, count and bar from whatever the shared list already holds, so the first
        // paint has valid state.
        rebuildItemList();
    }

    public final void paint(Graphics g) {
        game.paintSelector(g, (byte) 11, mode);
        DrawUtils.fillRect(g, 2366742, 0, 72, 240, 214);
        int y = ResourceLoader.bgLabel.getHeight() + 10;
        // Header: the star and hash arrows, with the page shown as playerState/playerLevel between
        // them.
        g.drawImage(ResourceLoader.arrowLabel, 60, y, 0);
        DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 120, y, DrawUtils.FLIP_HORIZONTAL);
        FontRegistry.fontGold.draw(g, "*", 60 + ResourceLoader.arrowLabel.getWidth() - 1 - DrawUtils.textWidth(FontRegistry.fontWhite, "*"), y + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.height) / 2, 4);
        FontRegistry.fontGold.draw(g, "#", 122, y + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.height) / 2, 4);
        FontRegistry.fontDim.drawText(g, new StringBuffer().append(GameState.playerState).append("/").append(GameState.playerLevel).toString(), 95, y + (23 - FontRegistry.fontDim.ascent) / 2, 1);
        // On an empty list no rows or bar are drawn, and the left soft key names the action the
        // fire key takes in the current mode.
        if (itemCount == 0) {
            FontRegistry.fontBody.draw(g, "NO ITEMS", 120, 160, 1);
            if (mode == 0) {
                game.paintSoftKeys(g, "SEARCH", "BACK", false);
            } else {
                game.paintSoftKeys(g, "PUT ITEM", "BACK", false);
            }
        } else {
            int y2 = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
            // Every visible slot is first drawn as an empty frame, so slots past the last item
            // still show an outline.
            for (byte row = 0; row < visibleRows; row = (byte) (row + 1)) {
                DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 5, y2 + (row * rowHeight), 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
                DrawUtils.fillRect(g, 2958879, 5 + (ResourceLoader.bgBag.getWidth() / 2) + 2, y2 + 1 + (row * rowHeight), (230 - ResourceLoader.scrollImage.getWidth()) - (ResourceLoader.bgBag.getWidth() / 2), ResourceLoader.bgBag.getHeight() - 2);
                g.setColor(3813155);
                g.drawRect(5 + (ResourceLoader.bgBag.getWidth() / 2) + 1, y2 + (row * rowHeight), ((230 - ResourceLoader.scrollImage.getWidth()) - (ResourceLoader.bgBag.getWidth() / 2)) + 1, rowHeight - 2);
            }
            // The loop ends at min(scrollIndex + visibleRows, itemCount). For example, scrollIndex
            // 3, visibleRows 5 and itemCount 6 draws rows 3, 4 and 5.
            for (byte i = scrollIndex; i < (scrollIndex + visibleRows < itemCount ? scrollIndex + visibleRows : itemCount); i = (byte) (i + 1)) {
                ItemDefinition def = (ItemDefinition) GameState.listG.elementAt(i);
                // The highlighted row gets filled backgrounds and tile frame 1 instead of frame 0.
                if (scrollAnchor == i) {
                    DrawUtils.fillRect(g, 4608894, 6, y2 + 1, (ResourceLoader.bgBag.getWidth() / 2) - 2, ResourceLoader.bgBag.getHeight() - 2);
                    DrawUtils.fillRect(g, 4608894, 5 + (ResourceLoader.bgBag.getWidth() / 2) + 2, y2 + 1, (230 - ResourceLoader.scrollImage.getWidth()) - (ResourceLoader.bgBag.getWidth() / 2), ResourceLoader.bgBag.getHeight() - 3);
                    DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 5, y2, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 1);
                } else {
                    DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 5, y2, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
                }
                if (def.icon != null) {
                    g.drawImage(def.icon, 5 + ((ResourceLoader.bgBag.getWidth() / 2) - def.icon.getWidth()) / 2, y2 + (ResourceLoader.bgBag.getHeight() - def.icon.getHeight()) / 2, 0);
                }
                // Only itemType values above 1 are printed in the corner of the icon box.
                if (def.itemType > 1) {
                    FontRegistry.fontDim.draw(g, String.valueOf(def.itemType), 5 + (ResourceLoader.bgBag.getWidth() / 2) - 4, y2 + ResourceLoader.bgBag.getHeight() - 4 - FontRegistry.fontDim.height, 8);
                }
                if (def.description != null) {
                    FontRegistry.fontForLevel(def.subType).draw(g, def.description, 5 + (ResourceLoader.bgBag.getWidth() / 2) + 5, y2 + 2, 4);
                }
                GameScreen.drawCoins(g, 5 + (ResourceLoader.bgBag.getWidth() / 2) + 5, y2 + ResourceLoader.bgBag.getHeight() - 2 - ResourceLoader.moneyIcons[0].getHeight(), def.value);
                if (def.currentDurability > 0) {
                    FontRegistry.fontDim.draw(g, new StringBuffer().append("LV ").append(def.currentDurability).toString(), 138, y2 + ResourceLoader.bgBag.getHeight() - 2 - FontRegistry.fontDim.height, 4);
                }
                // A blank displayName is drawn as YOU.
                if (!StringUtil.isBlank(def.displayName)) {
                    FontRegistry.fontDamage.draw(g, def.displayName, 232 - ResourceLoader.scrollImage.getWidth(), y2 + 2, 8);
                } else {
                    FontRegistry.fontYellow.draw(g, "YOU", 232 - ResourceLoader.scrollImage.getWidth(), y2 + 2, 8);
                }
                String label = String.valueOf(def.maxDurability);
                // Levels 1, 2 and 3 add DAYS, HOURS or MINUTES to maxDurability. Any other level
                // shows the bare number.
                switch (def.level) {
                    case 1:
                        label = new StringBuffer().append(label).append(" DAYS").toString();
                        break;
                    case 2:
                        label = new StringBuffer().append(label).append(" HOURS").toString();
                        break;
                    case 3:
                        label = new StringBuffer().append(label).append(" MINUTES").toString();
                        break;
                }
                FontRegistry.fontGreen.draw(g, label, 232 - ResourceLoader.scrollImage.getWidth() - 1, y2 + ResourceLoader.bgBag.getHeight() - 2 - FontRegistry.fontGreen.height, 8);
                // Moves down one row per item, so item i lands in slot i - scrollIndex.
                y2 += rowHeight;
            }
            // Uses the same top as the first row, so the bar lines up with the list.
            int barY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
            if (scrollBar != null) {
                scrollBar.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), barY, scrollOffset);
            }
            if (menuItems != null && !menuItems.isEmpty()) {
                // MENU is drawn only while game.panel2 is null.
                if (game.panel2 == null) {
                    game.paintSoftKeys(g, "MENU", "BACK", false);
                }
            } else if (mode == 0) {
                game.paintSoftKeys(g, null, "BACK", false);
            } else {
                game.paintSoftKeys(g, "PUT ITEM", "BACK", false);
            }
        }
    }

    /**
     * Keys 1 and 3 act only when they change the mode. Each saves the current page in savedQty,
     * sets page 1 and requests the list for the new mode. The mode changes before the reply
     * arrives, and a failed reply in onEvent restores only the page.
     */
    public final void handleKey(int keyCode) {
        if (FontRegistry.isKey1(keyCode)) {
            if (mode == 1) {
                savedQty = GameState.playerState;
                mode = 0;
                GameState.playerState = (byte) 1;
                game.requestServer((byte) 0, true, true, (short) 3045, GameState.pendingText);
            }
        } else if (FontRegistry.isKey3(keyCode)) {
            if (mode == 0) {
                savedQty = GameState.playerState;
                mode = 1;
                GameState.playerState = (byte) 1;
                game.requestServer((byte) 0, true, true, (short) 3047, GameState.pendingText);
            }
        } else if (FontRegistry.isStarKey(keyCode)) {
            // Paging stays within 1..playerLevel, and the page number is changed before the
            // request is sent.
            if (GameState.playerState <= 1) {
                return;
            }
            GameState.playerState = (byte) (GameState.playerState - 1);
            if (mode == 0) {
                game.requestServer((byte) 0, true, true, (short) 3045, GameState.pendingText);
            } else if (mode == 1) {
                game.requestServer((byte) 0, true, true, (short) 3047, GameState.pendingText);
            }
        } else if (FontRegistry.isHashKey(keyCode)) {
            if (GameState.playerState >= GameState.playerLevel) {
                return;
            }
            GameState.playerState = (byte) (GameState.playerState + 1);
            if (mode == 0) {
                game.requestServer((byte) 0, true, true, (short) 3045, GameState.pendingText);
            } else if (mode == 1) {
                game.requestServer((byte) 0, true, true, (short) 3047, GameState.pendingText);
            }
        } else if (FontRegistry.isUpKey(keyCode, false)) {
            // Moving the highlight above the window scrolls by one row. For example, with
            // rowHeight 44, visibleRows 5 and itemCount 8, scrollOffset moves by 220 / 8 = 27.
            if (scrollAnchor <= 0) {
                return;
            }
            scrollAnchor = (byte) (scrollAnchor - 1);
            if (scrollAnchor < scrollIndex) {
                scrollIndex = (byte) (scrollIndex - 1);
                scrollOffset -= rowHeight * visibleRows / itemCount;
            }
            // The menu is rebuilt because the VIEW and BUY entries depend on the highlighted item.
            rebuildItemList();
        } else if (FontRegistry.isDownKey(keyCode, false)) {
            // itemCount - 1 is the last index. With itemCount 0 the test reads anchor >= -1, so
            // the down key does nothing on an empty list.
            if (scrollAnchor >= itemCount - 1) {
                return;
            }
            scrollAnchor = (byte) (scrollAnchor + 1);
            if (scrollAnchor >= scrollIndex + visibleRows) {
                scrollIndex = (byte) (scrollIndex + 1);
                scrollOffset += rowHeight * visibleRows / itemCount;
            }
            rebuildItemList();
        } else if (FontRegistry.isFireKey(keyCode, false)) {
            // currentNode is set before the menu opens, because onCommand returns at once when it
            // is null.
            if (menuItems != null && !menuItems.isEmpty()) {
                GameState.currentNode = (ItemDefinition) GameState.listG.elementAt(scrollAnchor);
                game.menu = new ChoiceMenu(game, FontRegistry.fontWhite, null, menuItems, true, true);
            } else {
                // Reached when the menu is empty. Mode 0 opens the search screen, and mode 1 sends
                // 3001, as PUT ITEM does.
                switch (mode) {
                    case 0:
                        game.panel2 = new ItemSearchScreen(game);
                        break;
                    case 1:
                        game.requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);
                        break;
                }
            }
        } else if (FontRegistry.isClearKey(keyCode)) {
            resetState();
        }
    }

    public final void handleKeyRelease(int keyCode) {
    }

    /**
     * Runs the command of the chosen menu entry, or clears currentNode when idx is outside
     * menuItems. Each case takes one action and returns, and the replies to requests are handled
     * in onEvent.
     */
    public final void onCommand(byte idx) {
        if (GameState.currentNode == null) {
            return;
        }
        if (menuItems == null || idx >= menuItems.size()) {
            GameState.currentNode = null;
        } else {
            MenuItem item = (MenuItem) menuItems.elementAt(idx);
            switch (item.command) {
                case 38:
                    game.requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);
                    return;
                case 124:
                    game.requestServer((byte) 0, true, true, (short) 3046, GameState.pendingText);
                    return;
                // REMOVE asks for confirmation first. onFocusChanged sends 3048 only when the
                // player says yes.
                case -126:
                    game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 32), (byte) 2);
                    return;
                // VIEW copies iconIndex and maxStack from the selected node into GameState.lives
                // and GameState.progress before sending 2014. On success onEvent opens
                // ItemActionScreen with 1.
                case -123:
                    GameState.lives = GameState.currentNode.iconIndex;
                    GameState.progress = GameState.currentNode.maxStack;
                    game.requestServer((byte) 0, true, true, (short) 2014, GameState.pendingText);
                    return;
                case -117:
                    game.panel2 = new ItemSearchScreen(game);
                    return;
                default:
            }
        }
    }

    /**
     * Leaving the screen sets paging back to 1/1, empties the shared lists, drops the search
     * filters and closes any popup.
     */
    private void resetState() {
        game.panel = null;
        GameState.playerState = (byte) 1;
        GameState.playerLevel = (byte) 1;
        if (GameState.listG != null) {
            GameState.listG.removeAllElements();
        }
        GameState.currentNode = null;
        GameState.labels = null;
        if (game.popup != null) {
            game.popup.resetState();
            game.popup = null;
        }
        game.resetState();
    }

    /**
     * Only the bar position is reset to 0 before the rebuild. scrollIndex and scrollAnchor are
     * kept.
     */
    public final void onExit() {
        scrollOffset = 0;
        rebuildItemList();
    }

    public final void onFocusChanged(boolean confirmed) {
        if (confirmed) {
            game.requestServer((byte) 0, true, true, (short) 3048, GameState.pendingText);
        }
    }

    /**
     * Dispatches a reply by its request code in task.version. Status 1 is handled as success and
     * status 2 as a general error, and any status or code without a case is ignored.
     */
    public final void onEvent(HttpRequestTask task, byte status) {
        if (task == null) {
            return;
        }
        switch (task.version) {
            case 2014:
                switch (status) {
                    case 1:
                        game.panel2 = new ItemActionScreen(game, (byte) 1);
                        return;
                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    default:
                        return;
                }
            // On success 3001 opens BagScreen with 7. Both PUT ITEM and the mode-1 fire key lead
            // here.
            case 3001:
                switch (status) {
                    case 1:
                        game.panel2 = new BagScreen(game, (byte) 7);
                        return;
                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3045:
                switch (status) {
                    case 1:
                        // A new page or mode has loaded: the view jumps back to the first row, and
                        // savedQty now records this page.
                        scrollIndex = (byte) 0;
                        scrollOffset = 0;
                        scrollAnchor = (byte) 0;
                        savedQty = GameState.playerState;
                        rebuildItemList();
                        return;
                    case 2:
                        // On failure the page number is put back, so the header matches the list
                        // still shown.
                        GameState.playerState = savedQty;
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    default:
                        return;
                }
            // Removal (3046 here, 3048 below) follows one path. It removes the highlighted
            // element, pulls the anchor back if it points past the new end, rebuilds, then scrolls
            // up one row and recomputes the bar offset.
            case 3046:
                switch (status) {
                    case 1:
                        GameState.listG.removeElementAt(scrollAnchor);
                        if (!GameState.listG.isEmpty() && scrollAnchor >= GameState.listG.size()) {
                            // For example, with 4 items and anchor 3, the size drops to 3, so the
                            // anchor becomes 2. If the list is now empty, the anchor is left alone
                            // and itemCount becomes 0.
                            scrollAnchor = (byte) (scrollAnchor - 1);
                        }
                        rebuildItemList();
                        if (scrollIndex > 0) {
                            scrollIndex = (byte) (scrollIndex - 1);
                        }
                        if (itemCount > 0) {
                            // The offset is recomputed, not decremented, so it matches the new
                            // step size. For example, scrollIndex 2, rowHeight 44, visibleRows 5
                            // and itemCount 7 give 2 * (220 / 7) = 62.
                            scrollOffset = scrollIndex * (rowHeight * visibleRows / itemCount);
                            return;
                        } else {
                            scrollOffset = 0;
                            return;
                        }
                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    // Statuses 3, 4 and 5 each show a different error text, and the numbers passed
                    // to errorMessage differ between 3046 and 3048.
                    case 3:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 10), (byte) 0);
                        return;
                    case 4:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 15), (byte) 0);
                        return;
                    case 5:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 63), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3047:
                switch (status) {
                    case 1:
                        scrollIndex = (byte) 0;
                        scrollOffset = 0;
                        scrollAnchor = (byte) 0;
                        savedQty = GameState.playerState;
                        rebuildItemList();
                        return;
                    case 2:
                        GameState.playerState = savedQty;
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3048:
                switch (status) {
                    case 1:
                        GameState.listG.removeElementAt(scrollAnchor);
                        if (!GameState.listG.isEmpty() && scrollAnchor >= GameState.listG.size()) {
                            scrollAnchor = (byte) (scrollAnchor - 1);
                        }
                        rebuildItemList();
                        if (scrollIndex > 0) {
                            scrollIndex = (byte) (scrollIndex - 1);
                        }
                        if (itemCount > 0) {
                            scrollOffset = scrollIndex * (rowHeight * visibleRows / itemCount);
                            return;
                        } else {
                            scrollOffset = 0;
                            return;
                        }
                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 10), (byte) 0);
                        return;
                    case 4:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 63), (byte) 0);
                        return;
                    case 5:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 64), (byte) 0);
                        return;
                    default:
                        return;
                }
            default:
        }
    }

    /**
     * Rebuilds menuItems in place, sets itemCount, and builds or drops scrollBar. The item under
     * scrollAnchor is read only when the anchor is inside the list, and without one mode 0 offers
     * SEARCH alone.
     */
    private void rebuildItemList() {
        if (menuItems == null) {
            menuItems = new Vector();
        } else {
            menuItems.removeAllElements();
        }
        if (GameState.listG == null || GameState.listG.isEmpty()) {
            itemCount = (byte) 0;
        } else {
            ItemDefinition item = null;
            if (scrollAnchor < GameState.listG.size()) {
                item = (ItemDefinition) GameState.listG.elementAt(scrollAnchor);
            }
            switch (mode) {
                case 0:
                    menuItems.addElement(new MenuItem("SEARCH", (byte) -117, true));
                    if (item != null) {
                        menuItems.addElement(new MenuItem("VIEW", (byte) -123, true));
                        // BUY is left out when the item's stackCount equals
                        // GameState.profile.score.
                        if (item.stackCount != GameState.profile.score) {
                            menuItems.addElement(new MenuItem("BUY", (byte) 124, true));
                        }
                    }
                    break;
                case 1:
                    if (GameState.listG != null && !GameState.listG.isEmpty()) {
                        menuItems.addElement(new MenuItem("PUT ITEM", (byte) 38, true));
                        menuItems.addElement(new MenuItem("VIEW", (byte) -123, true));
                        menuItems.addElement(new MenuItem("REMOVE", (byte) -126, true));
                    }
                    break;
            }
            itemCount = (byte) GameState.listG.size();
            if (itemCount > visibleRows) {
                // The bar compares pixel heights: visible rows times rowHeight against all items
                // times rowHeight. For example, 5 * 44 = 220 against 8 * 44 = 352.
                scrollBar = new ProgressBar(visibleRows * rowHeight, itemCount * rowHeight);
                // Returning here skips the line below, which clears the bar for lists that are
                // short or empty.
                return;
            }
        }
        scrollBar = null;
    }
}
