/*
 * Shows one server page of the named player's shop items as a 6-column by 4-row grid of slots,
 * taken from the main entity's creature. The selected slot's details are drawn below the grid by
 * an ItemDetailView. Keys 1 and 3 step GameState.playerState within 1..GameState.playerLevel and
 * send 2001, and onEvent either accepts the new page or rolls it back. Arrow keys move
 * selectedIndex over the grid, star and hash scroll the detail text, fire marks the slot and opens
 * the buy action, and clear leaves through onExit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShopBrowseScreen extends Screen {
    /**
     * Source of the grid. Slots come from getMonster(i) for each i below monsterCount().
     */
    private BattleState battle;
    /**
     * Linear slot index, equal to row * 6 + col. For example, row 2, col 3 is 15.
     */
    private byte selectedIndex;
    private ItemDetailView detailView = null;
    /**
     * Top edge for the detail view, just below the line under the grid at y 210.
     */
    private int detailTop;
    /**
     * Bottom edge for the detail view. It sits above the button bar, 2 pixels and one line of
     * fontDim.
     */
    private int listBottom;
    /**
     * This is the page number from the last reply that succeeded. A 2001 failure puts
     * GameState.playerState back to this value, so the page shown stays in step with the server.
     */
    private byte savedQty = GameState.playerState;

    public ShopBrowseScreen(GameScreen host) {
        super(host);
        detailView = new ItemDetailView();
        battle = game.session.getMainEntity().creature;
        detailTop = 210 + ResourceLoader.bgLine.getHeight();
        listBottom = 320 - ResourceLoader.bgButton.getHeight() - 2 - (FontRegistry.fontDim.height + FontRegistry.fontDim.descent);
        refreshSelectedItem();
    }

    public final void paint(Graphics g) {
        GameScreen.paintBackground(g, (byte) 2);
        DrawUtils.fillRect(g, 3813155, 0, ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight(), 240, 162);
        g.drawImage(ResourceLoader.bgLine, 0, ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 162, 0);
        DrawUtils.fillRect(g, 2366742, 0, 320 - ResourceLoader.bgButton.getHeight() - 84, 240, 84);
        // The title shows the page as playerState/playerLevel, and keys 1 and 3 are drawn on the
        // arrows at either side.
        FontRegistry.fontTitle.drawText(g, new StringBuffer().append(battle.playerName).append("'s shop items(").append(GameState.playerState).append("/").append(GameState.playerLevel).append(")").toString(), 120, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 1);
        g.drawImage(ResourceLoader.arrowLabel, 2, 11 + (23 - ResourceLoader.arrowLabel.getHeight()) / 2, 0);
        DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getWidth(), 11 + (23 - ResourceLoader.arrowLabel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        FontRegistry.fontWhite.draw(g, "1", ResourceLoader.arrowLabel.getWidth() - DrawUtils.textWidth(FontRegistry.fontWhite, "1"), 11 + (23 - FontRegistry.fontWhite.height) / 2, 4);
        FontRegistry.fontWhite.draw(g, "3", 240 - ResourceLoader.arrowLabel.getWidth(), 11 + (23 - FontRegistry.fontWhite.height) / 2, 4);
        int snapY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight();
        g.drawImage(ResourceLoader.bgLine, 0, snapY + 18, 0);
        GameScreen.drawCoinsRight(g, 235, snapY + (18 - ResourceLoader.moneyIcons[0].getHeight()) / 2, GameState.gameLoop.hero.gold);

        // BUY is drawn only while game.panel2 is null.
        if (game.panel2 == null) {
            game.paintSoftKeys(g, "BUY", "BACK", false);
        }
        int gridY = snapY + (ResourceLoader.bgLine.getHeight() + 19);
        // 4 rows of 6 item slots
        for (byte row = 0; row < 4; row = (byte) (row + 1)) {
            for (byte col = 0; col < 6; col = (byte) (col + 1)) {
                // Slots at or past monsterCount() stay blank, so a short page leaves part of the
                // grid empty. Only indexes 0 to 23 have a cell.
                if ((row * 6) + col < battle.monsterCount()) {
                    if ((row * 6) + col == selectedIndex) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 6 + (col * (ResourceLoader.bgBag.getWidth() / 2)), gridY + (row * ResourceLoader.bgBag.getHeight()), 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 6 + (col * (ResourceLoader.bgBag.getWidth() / 2)), gridY + (row * ResourceLoader.bgBag.getHeight()), 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
                    }
                    if ((row * 6) + col < battle.monsterCount()) {
                        ItemSlot item = battle.getMonster((row * 6) + col);
                        if (item.icon != null) {
                            g.drawImage(item.icon, 6 + (col * (ResourceLoader.bgBag.getWidth() / 2)) + (((ResourceLoader.bgBag.getWidth() / 2) - item.icon.getWidth()) / 2), gridY + (row * ResourceLoader.bgBag.getHeight()) + ((ResourceLoader.bgBag.getHeight() - item.icon.getHeight()) / 2), 0);
                        }
                    }
                }
            }
        }
        // The detail arrows and text appear only when getMonster returns a slot for selectedIndex.
        ItemSlot item2 = battle.getMonster(selectedIndex);
        if (item2 != null) {
            int arrowTop = 210 + ResourceLoader.bgLine.getHeight();
            DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(), arrowTop, DrawUtils.ROTATE_270);
            DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(), 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth(), DrawUtils.ROTATE_90);
            FontRegistry.fontWhite.draw(g, "*", 238 - ResourceLoader.arrowLabel.getHeight() / 2, arrowTop + 3, 1);
            FontRegistry.fontWhite.draw(g, "#", 238 - ResourceLoader.arrowLabel.getHeight() / 2, 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth() - 2, 1);
            detailView.drawItem(game, g, item2, 10, detailTop, listBottom);
        }
    }

    public final void handleKey(int keyCode) {
        if (FontRegistry.isKey1(keyCode)) {
            // Key 1 does nothing on page 1. Otherwise the page number drops before 2001 is sent,
            // and a failure restores it from savedQty.
            if (GameState.playerState <= 1) {
                return;
            }
            GameState.playerState = (byte) (GameState.playerState - 1);
            game.requestServer((byte) 0, true, true, (short) 2001, GameState.pendingText);
        } else if (FontRegistry.isKey3(keyCode)) {
            // playerLevel is the page count here (the title shows playerState/playerLevel), so
            // pressing 3 on the last page does nothing.
            if (GameState.playerState >= GameState.playerLevel) {
                return;
            }
            GameState.playerState = (byte) (GameState.playerState + 1);
            game.requestServer((byte) 0, true, true, (short) 2001, GameState.pendingText);
        } else if (FontRegistry.isLeftKey(keyCode, false)) {
            if (selectedIndex > 0) {
                // Each move resets the detail view before the index changes, so the view starts
                // again for the new slot.
                detailView.reset();
                selectedIndex = (byte) (selectedIndex - 1);
                refreshSelectedItem();
            }
        } else if (FontRegistry.isRightKey(keyCode, false)) {
            // Left and right follow the linear index and wrap across rows. For example, right from
            // 5 goes to 6, the start of the next row.
            if (selectedIndex < battle.monsterCount() - 1) {
                detailView.reset();
                selectedIndex = (byte) (selectedIndex + 1);
                refreshSelectedItem();
            }
        } else if (FontRegistry.isUpKey(keyCode, false)) {
            // Up and down jump 6 slots and only land on a slot that exists. For example, with 10
            // slots, down from 5 to 11 is refused, and up from 4 to -2 is refused.
            if (selectedIndex - 6 >= 0) {
                detailView.reset();
                selectedIndex = (byte) (selectedIndex - 6);
                refreshSelectedItem();
            }
        } else if (FontRegistry.isDownKey(keyCode, false)) {
            if (selectedIndex + 6 < battle.monsterCount()) {
                detailView.reset();
                selectedIndex = (byte) (selectedIndex + 6);
                refreshSelectedItem();
            }
        } else if (FontRegistry.isFireKey(keyCode, false)) {
            // The selected slot becomes GameState.currentEntry with armor set to 1 before
            // ItemActionScreen opens with 4. An empty slot does nothing.
            GameState.currentEntry = battle.getMonster(selectedIndex);
            if (GameState.currentEntry != null) {
                GameState.currentEntry.armor = (byte) 1;
                game.panel2 = new ItemActionScreen(game, (byte) 4);
            } else {
                return;
            }
        } else if (FontRegistry.isClearKey(keyCode)) {
            onExit();
        } else if (FontRegistry.isStarKey(keyCode)) {
            detailView.scroll(true);
        } else if (FontRegistry.isHashKey(keyCode)) {
            detailView.scroll(false);
        }
    }

    public final void handleKeyRelease(int keyCode) {
    }

    public final void onCommand(byte idx) {
    }

    /**
     * Sets paging back to 1/1, clears the creature's slots and sets battle and detailView to null.
     * paint and handleKey use both without a null check, so neither may run after this call.
     */
    public final void onExit() {
        GameState.playerState = (byte) 1;
        GameState.playerLevel = (byte) 1;
        if (game.popup != null) {
            game.popup.resetState();
        }
        battle.clearMonsters();
        game.panel = null;
        battle = null;
        detailView.reset();
        detailView = null;
        game.resetState();
    }

    public final void onFocusChanged(boolean confirmed) {
    }

    public final void onEvent(HttpRequestTask task, byte status) {
        if (task == null) {
            return;
        }
        switch (task.version) {
            case 2001:
                switch (status) {
                    case 1:
                        // On success the new page starts at slot 0, and savedQty records its
                        // number.
                        selectedIndex = (byte) 0;
                        savedQty = GameState.playerState;
                        refreshSelectedItem();
                        return;
                    case 2:
                        GameState.playerState = savedQty;
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    default:
                        return;
                }
            default:
        }
    }

    private void refreshSelectedItem() {
        // Only a non-null slot at selectedIndex gets a ScrollingText, built from its stage's font
        // and its title at 240 by 320.
        ItemSlot slot = battle.getMonster(selectedIndex);
        if (slot != null) {
            new ScrollingText(FontRegistry.fontForLevel(slot.stage), slot.title, 240, 320);
        }
    }
}
