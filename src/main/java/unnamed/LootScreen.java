/*
 * Shows GameState's entry list as a four-row scrolling list of item slots. An info panel above it
 * shows hits and money when showMoney is set, or a finished-game value otherwise. Fire opens a
 * VIEW / PICK UP / PICK UP ALL menu for the slot under the cursor, which also becomes
 * GameState.currentEntry. onCommand sends request 2014, 3011 or 3012, and onEvent applies the
 * reply. Result 3 for a pick-up sets confirming, which overlays a message; clear then sends 3001,
 * whose reply opens a BagScreen.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LootScreen extends Screen {
    /**
     * Built once by buildMenu and reused; onCommand indexes into it with the chosen position.
     */
    private Vector menuOptions;

    /**
     * Values looked up by the last input id; element 1 is replaced by the current score, and it is
     * the only element shown.
     */
    private short[] infoValues;

    /**
     * One row is the bag background's height plus 2 pixels of spacing.
     */
    private int rowHeight;
    private boolean showMoney = false;
    private byte cursor;
    private boolean confirming;
    /**
     * Stays 0 when neither showMoney nor GameState.finished is set, and in that case no info panel
     * is drawn.
     */
    private int infoHeight;
    /**
     * List panel height: 10 pixels of padding at top and bottom plus four rows, for example
     * 20+4*30 = 140.
     */
    private int totalHeight;
    private ProgressBar scrollBar;

    private byte topIndex;
    /**
     * Fixed at four rows; a scroll bar appears only when there are more entries than this.
     */
    private byte visibleRows = 4;

    /**
     * Cached entry count, truncated to a byte; it bounds the cursor and sets the scroll step.
     */
    private byte itemCount;

    /**
     * Scroll bar offset; each window step changes it by visibleRows*rowHeight/itemCount, for
     * example 4*30/8 = 15.
     */
    private int scrollOffset;

    public LootScreen(GameScreen gameScreen, boolean z) {
        super(gameScreen);
        this.showMoney = z;
        this.rowHeight = ResourceLoader.bgBag.getHeight() + 2;
        if (this.showMoney) {
            this.infoHeight = ResourceLoader.moneyIcons[0].getHeight() + 20;
        } else if (GameState.finished) {
            this.infoHeight = FontRegistry.fontDamage.ascent + 20;
            // findPathById can return null, and then the finished line is not drawn.
            this.infoValues = GameState.gameLoop.findPathById(GameState.lastInput);
            if (this.infoValues != null) {
                this.infoValues[1] = GameState.score;
            }
        }
        this.totalHeight = 20 + (this.visibleRows * this.rowHeight);
        updateScroll();
    }

    public final void paint(Graphics graphics) {
        int i3 = 0;
        // Both panels are centred together vertically: with infoHeight 40 and totalHeight 140 the
        // top is (320-180)/2 = 90.
        int i4 = (320 - this.infoHeight - this.totalHeight) / 2;
        if (this.infoHeight > 0) {
            i4 += ResourceLoader.colors.length;
        }
        if (this.infoHeight > 0) {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, 20, i4, 200, this.infoHeight);
            if (this.showMoney) {
                FontRegistry.fontWhite.drawText(graphics, "EX:", 30, i4 + 10 + ((ResourceLoader.moneyIcons[0].getHeight() - FontRegistry.fontWhite.ascent) / 2), 4);
                int i2 = 30 + (FontRegistry.fontWhite.measureText("EX:".toCharArray()) + 2);
                FontRegistry.fontGreen.drawText(graphics, String.valueOf(GameState.hits), i2, i4 + 10 + ((ResourceLoader.moneyIcons[0].getHeight() - FontRegistry.fontWhite.ascent) / 2), 4);
                // drawCoinsRight returns the left x of the drawn coins, and the "MONEY:" label is
                // right-anchored 2 pixels left of it.
                int coinsLeft = GameScreen.drawCoinsRight(graphics, 210 - ResourceLoader.moneyIcons[0].getWidth(), i4 + 10, GameState.misses);
                FontRegistry.fontWhite.drawText(graphics, "MONEY:", coinsLeft - 2, i4 + 10 + ((ResourceLoader.moneyIcons[0].getHeight() - FontRegistry.fontWhite.ascent) / 2), 8);
            } else if (GameState.finished && this.infoValues != null) {
                FontRegistry.fontDamage.drawText(graphics, new StringBuffer().append(GameText.confirmPrompt((byte) 47)).append(this.infoValues[1]).append(".").toString(), 30, i4 + ((this.infoHeight - FontRegistry.fontDamage.ascent) / 2), 4);
            }
            // The list panel starts one border thickness above the info panel's bottom, so the two
            // panels share that border.
            i4 += this.infoHeight - ResourceLoader.colors.length;
        }
        DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, 20, i4, 200, this.totalHeight);
        // An empty list shows only a message and an OK key; fire on it then exits.
        if (GameState.entryCount() == 0) {
            FontRegistry.fontBody.drawText(graphics, GameText.confirmPrompt((byte) 8), 120, ((this.totalHeight - FontRegistry.fontBody.ascent) / 2) + i4, 1);
            this.game.paintSoftKeys(graphics, "OK", null, true);
            return;
        }
        i4 += 10;
        if (this.scrollBar != null) {
            this.scrollBar.draw(graphics, 218 - (ResourceLoader.colors.length + ResourceLoader.scrollImage.getWidth()), i4, this.scrollOffset);
        }
        // Rows run from topIndex to min(topIndex+visibleRows, itemCount).
        for (byte i6 = this.topIndex; i6 < (this.topIndex + this.visibleRows < this.itemCount ? this.topIndex + this.visibleRows : (int) this.itemCount); i6++) {
            ItemSlot itemSlot = (ItemSlot) GameState.entryList.elementAt(i6);
            if (this.cursor == i6) {
                if (this.scrollBar == null) {
                    // The highlight is narrower when a scroll bar takes the right edge.
                    DrawUtils.fillRect(graphics, 4082797, 30, i4, 180, this.rowHeight - 2);
                } else {
                    DrawUtils.fillRect(graphics, 4082797, 30, i4, 178 - ResourceLoader.scrollImage.getWidth(), this.rowHeight - 2);
                }
                // bgBag is drawn at half its width as each slot's background, whether or not the
                // row is selected.
                DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, 30, i4, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
            } else {
                DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, 30, i4, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
            }
            if (itemSlot.icon != null) {
                // The item icon is centred inside that half-width slot.
                graphics.drawImage(itemSlot.icon, 30 + ((ResourceLoader.bgBag.getWidth() / 2) - itemSlot.icon.getWidth()) / 2, i4 + ((ResourceLoader.bgBag.getHeight() - itemSlot.icon.getHeight()) / 2), 0);
            }
            // A count is drawn at the slot's lower right only when damage is above 1.
            if (itemSlot.damage > (short) 1) {
                FontRegistry.fontMono.drawText(graphics, String.valueOf(itemSlot.damage), (30 + (ResourceLoader.bgBag.getWidth() / 2)) - 4, ((i4 + ResourceLoader.bgBag.getHeight()) - 4) - FontRegistry.fontMono.ascent, 8);
            }
            int i2 = 30 + ((ResourceLoader.bgBag.getWidth() / 2) + 2);
            if (!StringUtil.isBlank(itemSlot.title)) {
                // The title wraps in the space right of the slot, with a colour chosen from the
                // slot's stage.
                FontRegistry.fontForLevel(itemSlot.stage).drawParagraphTop(graphics, itemSlot.title, i2, i4 + 4, (200 - ((ResourceLoader.bgBag.getWidth() / 2) + 4)) - 15 - ResourceLoader.scrollImage.getWidth(), 4);
            }
            i4 += this.rowHeight;
        }
        // Soft keys depend on state: only BACK while panel2 is open, OK/BAG while confirming,
        // otherwise MENU/BACK.
        if (this.game.panel2 != null) {
            this.game.paintSoftKeys(graphics, null, "BACK", true);
        } else if (this.confirming) {
            drawHeader(graphics);
            this.game.paintSoftKeys(graphics, "OK", "BAG", true);
        } else {
            this.game.paintSoftKeys(graphics, "MENU", "BACK", true);
        }
    }

    /**
     * Draws an overlay panel sized to fit error text 10 wrapped at 180 pixels plus room for a
     * title line, centred vertically, using a fixed six-colour border.
     */
    private static void drawHeader(Graphics graphics) {
        int textHeight;
        int length = (textHeight = 20 + FontRegistry.fontDim.getWrappedLineIndices(GameText.errorMessage((byte) 10), 180).length * (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent)) + (5 + FontRegistry.fontTitle.ascent);
        int i = (320 - length) / 2;
        int[] iArr = {3089436, 6181442, 5851704, 3089436, 3813669, 3813669};
        DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, iArr, 4405290, 30, i, 180, length);
        FontRegistry.fontDim.drawParagraphTop(graphics, GameText.errorMessage((byte) 10), 40, i + 10, 160, 4);
    }

    public final void handleKey(int i) {
        if (FontRegistry.isUpKey(i, false)) {
            if (this.cursor > 0) {
                this.cursor = (byte) (this.cursor - 1);
                if (this.cursor < this.topIndex) {
                    this.topIndex = (byte) (this.topIndex - 1);
                    this.scrollOffset -= (this.visibleRows * this.rowHeight) / this.itemCount;
                }
            }
        } else if (FontRegistry.isDownKey(i, false)) {
            if (this.cursor < this.itemCount - 1) {
                this.cursor = (byte) (this.cursor + 1);
                if (this.cursor >= this.topIndex + this.visibleRows) {
                    this.topIndex = (byte) (this.topIndex + 1);
                    this.scrollOffset += (this.visibleRows * this.rowHeight) / this.itemCount;
                }
            }
        } else if (FontRegistry.isFireKey(i, false)) {
            // While confirming, fire only dismisses the overlay; otherwise it opens the menu for
            // the cursor's entry, or exits if the list is empty.
            if (this.confirming) {
                this.confirming = false;
            } else if (GameState.entryCount() != 0) {
                buildMenu();
                GameState.currentEntry = GameState.getEntry(this.cursor);
                this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null, this.menuOptions, true, true);
            } else {
                onExit();
            }
        } else if (FontRegistry.isClearKey(i)) {
            // While confirming, clear sends request 3001 instead of exiting.
            if (this.confirming) {
                this.game.requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);
            } else {
                onExit();
            }
        }
    }

    public final void handleKeyRelease(int i) {
    }

    public final void onCommand(byte b) {
        // A choice outside the menu, including a cancel position, clears currentEntry and does
        // nothing else.
        if (this.menuOptions == null || b >= this.menuOptions.size()) {
            GameState.currentEntry = null;
            return;
        }
        MenuItem menuItem = (MenuItem) this.menuOptions.elementAt(b);
        switch (menuItem.command) {
            // PICK UP sends 3011 for currentEntry, which fire set from the cursor.
            case -125:
                if (GameState.currentEntry != null) {
                    this.game.requestServer((byte) 0, true, true, (short) 3011, GameState.pendingText);
                    return;
                }
                return;
            case -124:
                if (GameState.entryCount() <= 0) {
                    return;
                }
                // PICK UP ALL clears currentEntry before sending 3012 and needs at least one
                // entry.
                GameState.currentEntry = null;
                this.game.requestServer((byte) 0, true, true, (short) 3012, GameState.pendingText);
                return;
            case -123:
                if (GameState.currentEntry != null) {
                    // VIEW stores quantity and slotId in progress and lives before request 2014.
                    GameState.progress = GameState.currentEntry.quantity;
                    GameState.lives = GameState.currentEntry.slotId;
                    this.game.requestServer((byte) 0, true, true, (short) 2014, GameState.pendingText);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Leaving clears GameState's entries and resets lastInput to -1 before closing the panel; with
     * showMoney it also stamps the current time into elapsed.
     */
    public final void onExit() {
        if (this.menuOptions != null) {
            this.menuOptions.removeAllElements();
            this.menuOptions = null;
        }
        GameState.clearEntries();
        GameState.lastInput = -1;
        this.game.panel = null;
        if (this.showMoney) {
            GameState.elapsed = System.currentTimeMillis();
        }
    }

    public final void onFocusChanged(boolean z) {
    }

    public final void onEvent(HttpRequestTask httpRequestTask, byte b) {
        if (httpRequestTask == null) {
            return;
        }
        switch (httpRequestTask.version) {
            case 2014:
                switch (b) {
                    case 1:
                        this.game.panel2 = new ItemActionScreen(this.game, (byte) 1);
                        return;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    default:
                        return;
                }
            // Any reply to 3001 opens BagScreen in mode 3, whatever the result byte.
            case 3001:
                this.game.panel2 = new BagScreen(this.game, (byte) 3);
                return;
            case 3011:
                switch (b) {
                    case 1:
                        // After a single pick-up the cursor moves up one row before removal, so it
                        // stays inside the shorter list; for example, cursor 4 of 5 entries
                        // becomes 3.
                        if (this.cursor > 0) {
                            this.cursor = (byte) (this.cursor - 1);
                            if (this.cursor < this.topIndex) {
                                this.topIndex = (byte) (this.topIndex - 1);
                                this.scrollOffset -= (this.visibleRows * this.rowHeight) / this.itemCount;
                            }
                        }
                        // Removal uses currentEntry's slot id, so currentEntry must still be set
                        // when this reply arrives.
                        GameState.removeEntry(GameState.currentEntry.slotId, true);
                        GameState.currentEntry = null;
                        if (GameState.entryCount() <= 0) {
                            onExit();
                            return;
                        } else {
                            // With entries left, the entry under the new cursor is selected and
                            // itemCount is recounted.
                            GameState.currentEntry = GameState.getEntry(this.cursor);
                            updateScroll();
                            return;
                        }
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.confirming = true;
                        return;
                    default:
                        return;
                }
            case 3012:
                switch (b) {
                    case 1:
                        onExit();
                        return;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        // Result 3 for PICK UP ALL puts the cursor back on the first row and shows
                        // the confirming overlay.
                        this.cursor = (byte) 0;
                        this.confirming = true;
                        updateScroll();
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    private void updateScroll() {
        // Recounts entries; a scroll bar is created only when there are more than four, for
        // example 6 rows of 30 pixels over a 120-pixel viewport.
        this.itemCount = (byte) GameState.entryCount();
        if (this.itemCount > this.visibleRows) {
            this.scrollBar = new ProgressBar(this.visibleRows * this.rowHeight, this.itemCount * this.rowHeight);
        }
    }

    private void buildMenu() {
        // The three options are created once; their command bytes -123, -125 and -124 are what
        // onCommand switches on.
        if (this.menuOptions == null) {
            this.menuOptions = new Vector();
            this.menuOptions.addElement(new MenuItem("VIEW", (byte) -123, true));
            this.menuOptions.addElement(new MenuItem("PICK UP", (byte) -125, true));
            this.menuOptions.addElement(new MenuItem("PICK UP ALL", (byte) -124, true));
        }
    }
}
