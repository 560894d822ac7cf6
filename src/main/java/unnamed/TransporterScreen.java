/*
 * Shows a centred panel listing the entries of GameState.listI five rows at a time, with a cursor
 * and, when there are more than five, a scroll bar. In mode 0 the panel also shows the selected
 * entry's required level and coin cost, and fire checks both before sending request 2019. In mode
 * 1 fire clears panels, monsters, listI and game state, then sends request 5009. onEvent handles
 * both replies, and onExit closes the panel, clears the selection and empties listI.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TransporterScreen extends Screen {

    /**
     * Built in the constructor only when listI has more than visibleRows entries.
     */
    private ProgressBar scrollBar;
    /**
     * 0 shows and checks level and cost before travelling; 1 jumps without those checks.
     */
    private byte mode;
    private byte cursor;
    private byte visibleRows;
    /**
     * listI.size() captured as a byte at construction; paint and key handling use it as the list
     * length.
     */
    private byte itemCount;
    private byte topIndex;
    private int panelHeight;
    private int rowHeight;
    /**
     * Thumb position in pixels, moved in fixed steps by the arrow keys.
     */
    private int scrollOffset;

    public TransporterScreen(GameScreen host, byte mode) {
        super(host);
        this.visibleRows = 5;
        this.mode = mode;
        this.rowHeight = FontRegistry.fontGreen.height + FontRegistry.fontGreen.spacing + 4;
        // Panel height: a border of colors.length + 4 pixels at top and bottom, the title row,
        // five list rows, and in mode 0 a divider plus two info lines. With 3 border colours the
        // border adds 14.
        this.panelHeight = (ResourceLoader.colors.length + 4) * 2;
        this.panelHeight = this.panelHeight + (FontRegistry.fontTitle.height + FontRegistry.fontTitle.spacing + 2);
        this.panelHeight = this.panelHeight + this.visibleRows * this.rowHeight;
        
        if (this.mode == 0) { // MODE_TRAVEL
            this.panelHeight = this.panelHeight + (ResourceLoader.bgLine.getHeight() + 4);
            this.panelHeight = this.panelHeight + (2 * (FontRegistry.fontDim.height + FontRegistry.fontDim.spacing) + 4);
        }
        
        // Read once here, so rows, scrolling and the cursor limit reflect the list as it was when
        // the screen opened.
        this.itemCount = (byte) GameState.listI.size();
        
        if (this.itemCount > this.visibleRows) {
            int viewHeight = this.visibleRows * this.rowHeight;
            // Scroll bar content length is every row; the view is the five visible rows.
            int trackHeight = this.itemCount * this.rowHeight;
            this.scrollBar = new ProgressBar(viewHeight, trackHeight);
        }
    }

    public final void paint(Graphics g) {
        int startX = 0;
        // Centred vertically on a 320-pixel screen; the panel spans x 40 to 200.
        int startY = (320 - this.panelHeight) / 2;
        
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, startX + 40, startY, 160, this.panelHeight);
        
        // An empty list shows only a notice and BACK, so the row loop and the mode 0 info area,
        // which read elementAt(cursor), are skipped.
        if (GameState.listI.isEmpty()) {
            FontRegistry.fontDim.drawString(g, "NO TRANSPORT", 120, (320 - FontRegistry.fontDim.height) / 2, 1);
            this.game.paintSoftKeys(g, null, "BACK", true);
            return;
        }
        
        int textY = startY + (ResourceLoader.colors.length + 4);
        FontRegistry.fontTitle.drawString(g, "TRANSPORTER", startX + 40 + ResourceLoader.colors.length + 4, textY, 4);
        textY = textY + (FontRegistry.fontTitle.height + FontRegistry.fontTitle.spacing + 2);
        
        if (this.scrollBar != null) {
            this.scrollBar.draw(g, startX + 198 - ResourceLoader.colors.length - ResourceLoader.scrollImage.getWidth(), textY, this.scrollOffset);
        }
        
        // Draws from topIndex up to topIndex + visibleRows or itemCount, whichever is smaller.
        for (int i = this.topIndex; i < (this.topIndex + this.visibleRows < this.itemCount ? this.topIndex + this.visibleRows : this.itemCount); i++) {
            FriendEntry entry = (FriendEntry) GameState.listI.elementAt(i);
            
            if (this.cursor == i) {
                DrawUtils.fillRect(g, 0x46537E, startX + 48, textY, 144 - ResourceLoader.scrollImage.getWidth(), this.rowHeight);
            }
            
            // Draws a tile one quarter of the questClass width, vertically centred in the row,
            // before the label.
            DrawUtils.drawImageTile(g, ResourceLoader.questClass, startX + 52, textY + (this.rowHeight - ResourceLoader.questClass.getHeight()) / 2, 4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);
            int labelX = startX + 52 + (ResourceLoader.questClass.getWidth() / 4 + 2);
            
            FontRegistry.fontDim.drawString(g, entry.label, labelX, textY + 2, 4);
            textY = textY + this.rowHeight;
        }
        
        // Short lists still advance past the empty rows, so the info area keeps the same place as
        // with a full list.
        if (this.itemCount < this.visibleRows) {
            textY = textY + (this.visibleRows - this.itemCount) * this.rowHeight;
        }
        
        if (this.mode == 0) { // MODE_TRAVEL
            FriendEntry selected = (FriendEntry) GameState.listI.elementAt(this.cursor);
            int centerX = startX + 40 + ResourceLoader.colors.length;
            
            // The divider image is clipped to the panel's inner width, then the clip goes back to
            // the full 240 x 320 screen.
            g.setClip(centerX, textY, 240 - 2 * centerX, ResourceLoader.bgLine.getHeight());
            g.drawImage(ResourceLoader.bgLine, centerX, textY, 0);
            g.setClip(0, 0, 240, 320);
            
            textY = textY + (ResourceLoader.bgLine.getHeight() + 4);
            // The entry's kind is shown as the required level and its amount as the coin cost;
            // fire checks the same two fields.
            FontRegistry.fontDim.drawString(g, "REQUIRED LEVEL: " + selected.kind, centerX + 4, textY, 4);
            textY = textY + (FontRegistry.fontDim.height + FontRegistry.fontDim.spacing + 4);
            FontRegistry.fontDim.drawString(g, "COST: ", centerX + 4, textY, 4);
            
            GameScreen.drawCoins(g, centerX + 6 + FontRegistry.fontBlue.stringWidth("COST: ".toCharArray()), 
                    textY + (FontRegistry.fontDim.height - ResourceLoader.moneyIcons[0].getHeight()) / 2, 
                    selected.amount);
        }
        
        this.game.paintSoftKeys(g, "OK", "BACK", true);
    }

    public final void handleKey(int keyCode) {
        if (FontRegistry.isUpKey(keyCode, false)) {
            if (this.cursor > 0) {
                this.cursor = (byte) (this.cursor - 1);
                
                if (this.cursor < this.topIndex) {
                    this.topIndex = (byte) (this.topIndex - 1);
                    // Scrolling up one row moves the thumb by rowHeight * visibleRows / itemCount
                    // pixels; with 20-pixel rows and 8 entries that is 100 / 8 = 12. The down key
                    // uses the same step, so the two cancel exactly.
                    this.scrollOffset -= this.rowHeight * this.visibleRows / this.itemCount;
                }
            }
        } else if (FontRegistry.isDownKey(keyCode, false)) {
            if (this.cursor < this.itemCount - 1) {
                this.cursor = (byte) (this.cursor + 1);
                
                // Scrolls down once the cursor passes the last visible row.
                if (this.cursor >= this.topIndex + this.visibleRows) {
                    this.topIndex = (byte) (this.topIndex + 1);
                    this.scrollOffset += this.rowHeight * this.visibleRows / this.itemCount;
                }
            }
        } else if (FontRegistry.isFireKey(keyCode, false)) {
            if (this.cursor < GameState.listI.size()) {
                FriendEntry target = (FriendEntry) GameState.listI.elementAt(this.cursor);
                // The chosen entry stays in GameState.currentCursor until onExit clears it.
                GameState.currentCursor = target;
                
                if (GameState.currentCursor != null) {
                    switch (this.mode) {
                        case 0: // MODE_TRAVEL
                            // Mode 0 requires gameLoop.turnCounter to reach the entry's kind and
                            // the hero's gold to cover its amount. A failed check shows its error
                            // and sends nothing.
                            if (GameState.gameLoop.turnCounter < GameState.currentCursor.kind) {
                                this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 14), (byte) 0);
                                break;
                            }
                            if (GameState.gameLoop.hero.gold < GameState.currentCursor.amount) {
                                this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 15), (byte) 0);
                                break;
                            }
                            this.game.requestServer((byte) 0, true, true, (short) 2019, GameState.pendingText);
                            break;
                        case 1: // MODE_JUMP
                            // Mode 1 closes both panels, clears monsters, the popup state and
                            // listI, and resets the game before sending request 5009.
                            this.game.panel2 = null;
                            this.game.panel = null;
                            GameState.gameLoop.clearMonsters();
                            
                            if (this.game.popup != null) {
                                this.game.popup.resetState();
                            }
                            if (GameState.listI != null) {
                                GameState.listI.removeAllElements();
                            }
                            this.game.resetState();
                            this.game.requestServer((byte) 0, true, true, (short) 5009, GameState.pendingText);
                            break;
                    }
                    
                    // This runs after either branch, including a failed mode 0 check.
                    this.game.session.stage = 1;
                    GameState.playerId = 0;
                }
            }
        } else if (FontRegistry.isClearKey(keyCode)) {
            this.onExit();
        }
    }

    public final void handleKeyRelease(int keyCode) {
    }

    public final void onCommand(byte command) {
    }

    public final void onExit() {
        // Closes panel2 if it is set, otherwise panel, then resets the popup, clears both
        // selections and empties listI.
        if (this.game.panel2 != null) {
            this.game.panel2 = null;
        } else {
            this.game.panel = null;
        }
        if (this.game.popup != null) {
            this.game.popup.resetState();
        }
        GameState.currentEntry = null;
        GameState.currentCursor = null;
        if (GameState.listI != null) {
            GameState.listI.removeAllElements();
        }
    }

    public final void onFocusChanged(boolean gained) {
    }

    public final void onEvent(HttpRequestTask request, byte status) {
        if (request == null) {
            return;
        }
        
        // Both requests handle status 1 the same way: if session.pendingArea is set the game is
        // reset, and the screen closes in either case. The other listed statuses show an error
        // popup and leave the screen open.
        switch (request.version) {
            case 5009:
                switch (status) {
                    case 1:
                        if (this.game.session.pendingArea != null) {
                            this.game.resetGame();
                        }
                        this.onExit();
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 97), (byte) 0);
                        break;
                }
                break;
            case 2019:
                switch (status) {
                    case 1:
                        if (this.game.session.pendingArea != null) {
                            this.game.resetGame();
                        }
                        this.onExit();
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    // Statuses 3 and 4 show the same level and gold messages as the local checks
                    // in handleKey.
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 14), (byte) 0);
                        break;
                    case 4:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 15), (byte) 0);
                        break;
                }
                break;
        }
    }
}
