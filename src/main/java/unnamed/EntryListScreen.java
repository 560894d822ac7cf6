/*
 * Shows the profiles held by the main entity's creature list as a scrolling, selectable list
 * inside a panel centred on a 240x320 screen. itemIndex is the selected row, topIdx the first
 * visible row and visibleRows the window size; scrollY and the optional scroll bar move with the
 * window. onResume sizes the panel from the entry count. The fire key copies the selected profile
 * into GameState.bufferA and sends request 3004 or 3007 by its flag, and onEvent turns the reply
 * code into a QuestDetailScreen or an error PopupDialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EntryListScreen extends Screen {
    /**
     * Used as the panel's width and centred on the 240-pixel screen: with 180 the panel's left
     * edge is (240-180)/2 = 30.
     */
    private int headerHeight = 180;

    /**
     * Panel height, centred on the 320-pixel screen; the starting 160 is replaced in onResume from
     * the entry count.
     */
    private int panelHeight = 160;

    private BattleState itemList = null;

    /**
     * One row is the first quest icon's height plus 2 pixels, so ResourceLoader must have loaded
     * the icons before this screen is built.
     */
    private byte rowHeight;

    /**
     * Absolute index of the selected entry, not relative to topIdx.
     */
    private byte itemIndex = 0;
    /**
     * Scrolling text for the selected row, rebuilt whenever the selection changes; paint uses it
     * for that row in place of clipped text.
     */
    private ScrollingText question;

    /**
     * Scroll bar offset; each one-row window step moves it by rowHeight*visibleRows/count with
     * integer division, for example 14*10/20 = 7 pixels.
     */
    private int scrollY;

    private byte topIdx;
    private byte visibleRows;

    /**
     * Y of the first list row, as passed to the scroll bar; it matches the row start that paint
     * computes below the title.
     */
    private int listY;

    /**
     * Created only when there are more than 10 entries; otherwise null, and the list rows use the
     * full inner width.
     */
    private ProgressBar scrollBar;

    public EntryListScreen(GameScreen gameScreen) {
        super(gameScreen);
        this.rowHeight = (byte) (ResourceLoader.questIcons[0].getHeight() + 2);
        // The creature list becomes the data source, and onResume then computes the layout from
        // its size.
        this.itemList = this.game.session.getMainEntity().creature;
        onResume();
    }

    public final void paint(Graphics graphics) {
        // Text x is the panel's left edge plus 8, for example (240-180)/2+8 = 38.
        int i = ((240 - this.headerHeight) / 2) + 8;
        // Title y is the panel top plus the border thickness (one pixel per colour in colors) plus
        // 2.
        int i2 = ((320 - this.panelHeight) / 2) + ResourceLoader.colors.length + 2;
        DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, (240 - this.headerHeight) / 2, (320 - this.panelHeight) / 2, this.headerHeight, this.panelHeight);
        this.game.paintSoftKeys(graphics, "VIEW", "BACK", true);
        FontRegistry.fontTitle.drawText(graphics, this.itemList.playerName, i, i2, 4);
        int i3 = i2 + (FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent);
        if (this.itemList.projectileCount() > 0) {
            // Inner width is the panel width minus the border on both sides.
            int length = this.headerHeight - (ResourceLoader.colors.length * 2);
            if (this.scrollBar != null) {
                length -= 4 - ResourceLoader.scrollImage.getWidth();
            }
            if (this.scrollBar != null) {
                DrawUtils.fillRect(graphics, 4608894, ((240 - this.headerHeight) / 2) + ResourceLoader.colors.length, i3 + ((this.itemIndex - this.topIdx) * this.rowHeight), (length - 4) - ResourceLoader.scrollImage.getHeight(), this.rowHeight);
            } else {
                DrawUtils.fillRect(graphics, 4608894, ((240 - this.headerHeight) / 2) + ResourceLoader.colors.length, i3 + ((this.itemIndex - this.topIdx) * this.rowHeight), length, this.rowHeight);
            }
            // The exclusive end of the visible rows is topIdx+visibleRows, clamped to the entry
            // count.
            int min = this.topIdx + this.visibleRows < this.itemList.projectileCount() ? this.topIdx + this.visibleRows : this.itemList.projectileCount();
            for (byte b = this.topIdx; b < min; b = (byte) (b + 1)) {
                Profile projectile = this.itemList.getProjectile(b);
                String str = projectile.email;
                // The font depends on the profile's kind minus the loop's turn counter, truncated
                // to a byte.
                BitmapFont fontForRange = FontRegistry.fontForRange((byte) (projectile.kind - GameState.gameLoop.turnCounter));
                // Flags 1 to 3 pick quest icons 0 to 2; any other flag draws no icon but still
                // draws the text.
                switch (projectile.flag) {
                    case 1:
                        graphics.drawImage(ResourceLoader.questIcons[0], i, i3 + 1, 0);
                        break;
                    case 2:
                        graphics.drawImage(ResourceLoader.questIcons[1], i, i3 + 1, 0);
                        break;
                    case 3:
                        graphics.drawImage(ResourceLoader.questIcons[2], i, i3 + 1, 0);
                        break;
                }
                // Only the selected row uses the scrolling text; other rows show "n. email"
                // clipped to length-20 pixels.
                if (this.itemIndex == b) {
                    if (this.question != null) {
                        this.question.drawScrolling(graphics, i + 12, i3 + ((ResourceLoader.questIcons[0].getHeight() - fontForRange.ascent) / 2), length - 20);
                    } else {
                        fontForRange.drawTextClipped(graphics, new StringBuffer().append(b + 1).append(". ").append(str).toString(), i + 12, (ResourceLoader.questIcons[0].getHeight() - fontForRange.ascent) / 2 + i3, i + 12, length - 20, 4);
                    }
                } else {
                    fontForRange.drawTextClipped(graphics, new StringBuffer().append(b + 1).append(". ").append(str).toString(), i + 12, (ResourceLoader.questIcons[0].getHeight() - fontForRange.ascent) / 2 + i3, i + 12, length - 20, 4);
                }
                i3 += this.rowHeight;
            }
        }
        if (this.scrollBar != null) {
            this.scrollBar.draw(graphics, (((240 + this.headerHeight) / 2) - ResourceLoader.colors.length) - 4 - ResourceLoader.scrollImage.getHeight(), this.listY, this.scrollY);
        }
    }

    public final void handleKey(int i) {
        Profile projectile;
        String str;
        BitmapFont fontForRange;
        // Up and down move the selection one row and rebuild the scrolling text; fire acts on the
        // selected entry and clear leaves the screen.
        if (FontRegistry.isUpKey(i, false)) {
            if (this.itemIndex > 0) {
                this.itemIndex = (byte) (this.itemIndex - 1);
                projectile = this.itemList.getProjectile(this.itemIndex);
                str = projectile.email;
                fontForRange = FontRegistry.fontForRange((byte) (projectile.kind - GameState.gameLoop.turnCounter));
                this.question = new ScrollingText(fontForRange, new StringBuffer().append(this.itemIndex + 1).append(". ").append(str).toString(), 240, 320);
                // When the selection moves above the window, the window and scroll offset move up
                // one row.
                if (this.itemIndex < this.topIdx) {
                    this.topIdx = (byte) (this.topIdx - 1);
                    this.scrollY -= (this.rowHeight * this.visibleRows) / this.itemList.projectileCount();
                }
            }
        } else if (FontRegistry.isDownKey(i, false)) {
            if (this.itemIndex < this.itemList.projectileCount() - 1) {
                this.itemIndex = (byte) (this.itemIndex + 1);
                projectile = this.itemList.getProjectile(this.itemIndex);
                str = projectile.email;
                fontForRange = FontRegistry.fontForRange((byte) (projectile.kind - GameState.gameLoop.turnCounter));
                this.question = new ScrollingText(fontForRange, new StringBuffer().append(this.itemIndex + 1).append(". ").append(str).toString(), 240, 320);
                // When the selection passes the last visible row, the window slides down one row.
                if (this.itemIndex >= this.topIdx + this.visibleRows) {
                    this.topIdx = (byte) (this.topIdx + 1);
                    this.scrollY += (this.rowHeight * this.visibleRows) / this.itemList.projectileCount();
                }
            }
        } else if (FontRegistry.isFireKey(i, false)) {
            projectile = this.itemList.getProjectile(this.itemIndex);
            // getProjectile can return null, and in that case fire does nothing.
            if (projectile != null) {
                // The previous buffer's lists are cleared before it is replaced.
                if (GameState.bufferA != null) {
                    GameState.bufferA.clearLists();
                    GameState.bufferA = null;
                }
                // Only key, email and kind are copied into the new buffer for the request.
                GameState.bufferA = new Profile();
                GameState.bufferA.key = projectile.key;
                GameState.bufferA.email = projectile.email;
                GameState.bufferA.kind = projectile.kind;
                // Flag 1 sends request 3004 and flags 2 or 3 send 3007; any other flag fills the
                // buffer but sends nothing.
                switch (projectile.flag) {
                    case 1:
                        this.game.requestServer((byte) 0, true, true, (short) 3004, GameState.pendingText);
                        return;
                    case 2:
                    case 3:
                        this.game.requestServer((byte) 0, true, true, (short) 3007, GameState.pendingText);
                        return;
                    default:
                        return;
                }
            }
        } else if (FontRegistry.isClearKey(i)) {
            onExit();
        }
    }

    public final void handleKeyRelease(int i) {
    }

    public final void onCommand(byte b) {
    }

    public final void onExit() {
        // Drops the list reference and resets the popup, then closes panel2 if it is set and
        // otherwise panel, so this screen can sit in either layer.
        this.itemList = null;
        if (this.game.popup != null) {
            this.game.popup.resetState();
        }
        if (this.game.panel2 != null) {
            this.game.panel2 = null;
        } else {
            this.game.panel = null;
        }
    }

    public final void onResume() {
        Profile projectile;
        String str;
        BitmapFont fontForRange;
        // Fixed chrome height: two borders with 2 pixels of padding each, plus one title line.
        int length = (2 * (ResourceLoader.colors.length + 2)) + (FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent);
        // Up to 5 entries reserve room for 5 rows, 6 to 10 entries fit exactly, and more than 10
        // show 10 rows with a scroll bar. For example, 12 entries with 14-pixel rows give a
        // 140-pixel viewport over 168 pixels of content.
        if (this.itemList.projectileCount() <= 5) {
            this.panelHeight = length + (this.rowHeight * 5);
        } else if (this.itemList.projectileCount() > 10) {
            this.panelHeight = length + (this.rowHeight * 10);
            this.scrollBar = new ProgressBar(this.rowHeight * 10, this.rowHeight * this.itemList.projectileCount());
        } else {
            this.panelHeight = length + (this.rowHeight * this.itemList.projectileCount());
        }
        // visibleRows is min(count, 10), so for 0 entries the window is empty.
        if (this.itemList.projectileCount() >= 10) {
            this.visibleRows = (byte) 10;
        } else {
            this.visibleRows = (byte) this.itemList.projectileCount();
        }
        this.listY = ((((320 - this.panelHeight) / 2) + ResourceLoader.colors.length) + 2) + (FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent);
        // If the list shrank while this screen was away, the selection is clamped to the new last
        // entry, and the window moves back one row if needed.
        if (this.itemIndex >= this.itemList.projectileCount() && this.itemIndex > 0) {
            this.itemIndex = (byte) (this.itemList.projectileCount() - 1);
            if (this.itemIndex < this.topIdx) {
                this.topIdx = (byte) (this.topIdx - 1);
                this.scrollY -= (this.rowHeight * this.visibleRows) / this.itemList.projectileCount();
            }
        }
        // Rebuilds the selected row's scrolling text; with an empty list getProjectile yields
        // nothing and the old text stays.
        projectile = this.itemList.getProjectile(this.itemIndex);
        if (projectile != null) {
            str = projectile.email;
            fontForRange = FontRegistry.fontForRange((byte) (projectile.kind - GameState.gameLoop.turnCounter));
            this.question = new ScrollingText(fontForRange, new StringBuffer().append(this.itemIndex + 1).append(". ").append(str).toString(), 240, 320);
        }
    }

    public final void onFocusChanged(boolean z) {
    }

    /**
     * Replies are told apart by request code, then by result byte. Result 1 opens
     * QuestDetailScreen (mode 1 with true for 3004, mode 3 with false for 3007), result 2 shows
     * the general error text, and other results show specific error texts. Unknown results are
     * ignored.
     */
    public final void onEvent(HttpRequestTask httpRequestTask, byte b) {
        if (httpRequestTask == null) {
            return;
        }
        switch (httpRequestTask.version) {
            case 3004:
                switch (b) {
                    case 1:
                        this.game.panel2 = new QuestDetailScreen(this.game, (byte) 1, true);
                        return;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 8), (byte) 0);
                        return;
                    default:
                        return;
                }
            case 3007:
                switch (b) {
                    case 1:
                        this.game.panel2 = new QuestDetailScreen(this.game, (byte) 3, false);
                        return;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 9), (byte) 0);
                        return;
                    case 4:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 10), (byte) 0);
                        return;
                    case 5:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 11), (byte) 0);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
