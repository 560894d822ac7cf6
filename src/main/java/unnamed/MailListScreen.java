/*
 * Shows one page of the player's mail, held as checkpoints in GameState.gameLoop, as a scrolling
 * list with the page number GameState.playerState out of GameState.playerLevel at the top. Key
 * handlers change the selection or the page locally and send numbered server requests through
 * game.requestServer. onResult, keyed on the request's version, applies each reply to the list and
 * to the shared GameState. rebuildMenu must run whenever the selected mail changes, because it
 * rebuilds both the option list and the scrolling preview for that mail. GameState.currentMenu
 * carries the chosen mail from a menu pick to the reply that acts on it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MailListScreen extends Screen 
{

    /**
     * Index of the highlighted mail within the current page. The up and down keys keep it in
     * 0..mailCount-1, and each page load resets it to 0.
     */
    private byte selectedIndex;
    /**
     * Index of the mail drawn in the top row. The window covers firstVisible up to firstVisible +
     * visibleRows - 1 and is slid so that it contains selectedIndex.
     */
    private byte firstVisible;
    /**
     * Cached checkpoint count, stored as a byte. It is refreshed after every page load and every
     * delete.
     */
    private byte mailCount;
    /**
     * Number of whole rows that fit between the header and the soft keys. It is set once in the
     * constructor.
     */
    private byte visibleRows;
    private byte rowHeight;
    /**
     * Pixel position handed to scrollBar.draw. It moves by one scroll step each time the window
     * slides by a row.
     */
    private int scrollOffset;
    /**
     * Options for the selected mail, filled by rebuildMenu. When the list is empty, the fire key
     * opens a blank DetailScreen instead of a menu.
     */
    private Vector menuItems;
    /**
     * Scrolling copy of the selected mail's name. It is null when there is no mail to select.
     */
    private ScrollingText preview;
    /**
     * Exists only while the page holds more mails than visibleRows.
     */
    private ProgressBar scrollBar;
    /**
     * Page number of the last page that loaded. It is written back into GameState.playerState when
     * a page request fails.
     */
    private byte savedSelection;

    public MailListScreen(GameScreen game) {
        super(game);
        
        selectedIndex = 0;
        savedSelection = GameState.playerState;
        mailCount = (byte) GameState.gameLoop.checkpointCount();
        // Height of two text lines plus spacing. For example, an ascent of 12 and a leading of 2
        // give 12*2 + 2*3 + 4 = 34 pixels.
        rowHeight = (byte) (FontRegistry.fontDim.ascent * 2 + FontRegistry.fontDim.leading * 3 + 4);
        // Integer division drops any partial row. With the label, two buttons and the line
        // totalling 100 pixels and rowHeight 34, (320 - 100 - 4) / 34 gives 6 rows.
        visibleRows = (byte) ((320 - ResourceLoader.bgLabel.getHeight() - ResourceLoader.bgButton.getHeight() * 2 - ResourceLoader.bgLine.getHeight() - 4) / rowHeight);
        
        if (mailCount > visibleRows) 
        {
            // Both sizes are in pixels: the visible rows against all rows.
            scrollBar = new ProgressBar(visibleRows * rowHeight, mailCount * rowHeight);
        }
        
        // Builds the options and preview for mail 0 before the first paint.
        rebuildMenu();
    }

    public final void paint(Graphics g) 
    {
        game.paintSelector(g, (byte) 3, (byte) 1);
        DrawUtils.fillRect(g, 0x241D16, 0, 72, 240, 214);
        
        int labelHeight = ResourceLoader.bgLabel.getHeight();
        // Page indicator row: arrows for the star and hash keys surround the text page/total.
        int sp = labelHeight + 10;
        g.drawImage(ResourceLoader.arrowLabel, 60, sp, 0);
        DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 120, sp, DrawUtils.FLIP_HORIZONTAL);
        
        FontRegistry.fontGold.drawText(g, "*", 60 + ResourceLoader.arrowLabel.getWidth() - 2 - DrawUtils.textWidth(FontRegistry.fontWhite, "*"), 
                sp + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, Graphics.LEFT);
        FontRegistry.fontGold.draw(g, "#", 122, sp + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, Graphics.LEFT);
        FontRegistry.fontDim.drawText(g, new StringBuffer().append(GameState.playerState).append("/").append(GameState.playerLevel).toString(), 
                95, sp + (16 + 7 - FontRegistry.fontDim.ascent) / 2, Graphics.HCENTER);
        
        // With no mail, the soft keys offer WRITE and nothing else of the list is drawn.
        if (mailCount == 0) 
        {
            FontRegistry.fontTitle.draw(g, "NO MAIL", 240 / 2, 160, Graphics.HCENTER);
            game.paintSoftKeys(g, "WRITE", "BACK", false);
            return;
        }
        
        int yPos = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        
        // End index is exclusive and capped at mailCount, so a short final window stops at the
        // last mail.
        byte lastIdx = (byte) (this.firstVisible + this.visibleRows < mailCount ? this.firstVisible + this.visibleRows : mailCount);
        
        for (byte idx = this.firstVisible; idx < lastIdx; idx++) 
        {
            ItemRecord item = GameState.gameLoop.getCheckpoint(idx);
            
            if (selectedIndex == idx) 
            {
                // Highlight starts one leading above the text so that it covers the row's top
                // spacing.
                DrawUtils.fillRect(g, 0x46537E, 5, yPos - FontRegistry.fontDim.leading, 230, rowHeight);
            }
            int stateX = 14;
            // Mails with stackable set carry an attachment icon. A successful collection (request
            // 3020) clears the flag.
            if (item.stackable)
            {
                g.drawImage(ResourceLoader.mailAdjunct, stateX, yPos + (rowHeight - ResourceLoader.mailAdjunct.getHeight()) / 2, 0);
            }
            
            // the attachment column is always reserved, even when empty
            stateX += ResourceLoader.mailAdjunct.getWidth() + 2;
            
            // category picks the state icon: 1 draws mailUnread and 2 draws mailRead. Viewing a
            // mail (request 3019) sets it to 2.
            switch (item.category) 
            {
                case 1:
                     g.drawImage(ResourceLoader.mailUnread, stateX, yPos + (rowHeight - ResourceLoader.mailUnread.getHeight()) / 2, 0);
                    break;
                case 2:
                     g.drawImage(ResourceLoader.mailRead, stateX, yPos + (rowHeight - ResourceLoader.mailRead.getHeight()) / 2, 0);
                    break;
                default:
                    break;
            }
            
            // Advances by twice the icon width, which leaves a gap after the state column even
            // when no icon was drawn.
            stateX += ResourceLoader.mailUnread.getWidth() << 1;
            
            String timeStr = String.valueOf(item.quantity);
            // rarity chooses the unit appended to quantity. Any other value shows the bare number.
            switch (item.rarity) 
            {
                case 1:
                     timeStr = new StringBuffer().append(timeStr).append(" DAYS").toString();
                    break;
                case 2:
                     timeStr = new StringBuffer().append(timeStr).append(" HOURS").toString();
                    break;
                case 3:
                     timeStr = new StringBuffer().append(timeStr).append(" MINUTES").toString();
            }
            
            // Room left for the name: the screen width less the icons, a 20 pixel margin, the
            // scroll bar and the time text on the right.
            int wrapWidth = 240 - stateX - 20 - ResourceLoader.scrollImage.getWidth() - FontRegistry.fontDamage.measure(timeStr.toCharArray());
            
            // Only the selected row uses the scrolling preview, so a long name can be read in full
            // there while other rows are clipped to wrapWidth.
            if (selectedIndex == idx && preview != null) 
            {
                preview.drawScrolling(g, stateX, yPos, wrapWidth);
            } 
            else 
            {
                FontRegistry.fontGold.drawTextClipped(g, item.name, stateX, yPos, stateX, wrapWidth, Graphics.LEFT);
            }
            
            // Second line shows the info text one font height below the name.
            FontRegistry.fontDamage.drawText(g, item.info, stateX, yPos + FontRegistry.fontDamage.ascent + FontRegistry.fontDamage.descent, Graphics.LEFT);
            // Time is right-aligned just left of the scroll bar column.
            FontRegistry.fontGreen.draw(g, timeStr, 240 - 14 - ResourceLoader.scrollImage.getWidth(), yPos, Graphics.RIGHT);
            
            yPos += rowHeight;
        }
        
        // Same top as the first row, so the scroll bar lines up with the list.
        int tx = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        
        if (scrollBar != null) 
        {
            scrollBar.draw(g, 240 - 2 - ResourceLoader.scrollImage.getWidth(), tx, scrollOffset);
        }
        
        // Left soft key reflects what the fire key will do.
        if (menuItems != null && !menuItems.isEmpty()) 
        {
            game.paintSoftKeys(g, "MENU", "BACK", false);
        } 
        else 
        {
            game.paintSoftKeys(g, "WRITE", "BACK", false);
        }
    }

    public final void handleKey(int key) 
    {
        
        // Key 1 and key 3 ask the server to leave the mail list. onResult switches to the friend
        // list for 3023 or a new player list for 3026.
        if (FontRegistry.isKey1(key)) 
        {
            game.requestServer((byte) 0, true, true, (short) 3023, GameState.pendingText);
        } 
        else if (FontRegistry.isKey3(key)) 
        {
            game.requestServer((byte) 0, true, true, (short) 3026, GameState.pendingText);
        } 
        else if (FontRegistry.isStarKey(key)) 
        {
            // Star moves to the previous page, never below page 1. The page number changes before
            // the server answers, and onResult restores savedSelection if the request fails.
            if (GameState.playerState > 1) 
            {
                GameState.playerState--;
                game.requestServer((byte) 0, true, true, (short) 3018, GameState.pendingText);
            }
        } 
        else if (FontRegistry.isHashKey(key)) 
        {
            // Hash moves to the next page, never past playerLevel.
            if (GameState.playerState < GameState.playerLevel) 
            {
                GameState.playerState++;
                game.requestServer((byte) 0, true, true, (short) 3018, GameState.pendingText);
            }
        } 
        else if (FontRegistry.isUpKey(key, false)) 
        {
            // Moving up past the top row slides the window by one row and the scroll bar by one
            // step. For example, with 10 mails, 6 rows and rowHeight 34, the step is 34*6/10 = 20
            // pixels.
            if (selectedIndex > 0) 
            {
                selectedIndex--;
                if (selectedIndex < firstVisible) 
                {
                    firstVisible--;
                    scrollOffset -= rowHeight * visibleRows / mailCount;
                }
                rebuildMenu();
            }
        } 
        else if (FontRegistry.isDownKey(key, false)) 
        {
            // Mirror of the up key, bounded by the last mail on the page.
            if (selectedIndex < mailCount - 1) 
            {
                selectedIndex++;
                if (selectedIndex >= firstVisible + visibleRows) 
                {
                    firstVisible++;
                    scrollOffset += rowHeight * visibleRows / mailCount;
                }
                rebuildMenu();
            }
        } 
        else if (FontRegistry.isFireKey(key, false)) 
        {
            // With options available, the selected mail becomes GameState.currentMenu, so
            // onCommand and the later replies know which mail to act on.
            if (menuItems != null && !menuItems.isEmpty()) 
            {
                GameState.currentMenu = GameState.gameLoop.getCheckpoint(selectedIndex);
                game.menu = new ChoiceMenu(game, FontRegistry.fontWhite, null, menuItems, true, true);
            } 
            else 
            {
                // Without options, for example on an empty page, fire starts a new mail.
                game.panel2 = new DetailScreen(game, 0, null);
            }
        } 
        else if (FontRegistry.isClearKey(key)) 
        {
            close();
        }
       
    }
    
    /**
     * Leaving the screen by any route runs the same teardown as the clear key.
     */
    public final void onExit() {
        this.close();
    }

    /**
     * Resets the page counters to 1/1 and clears the loaded mails so the next opening starts at
     * page one. It then drops this panel and resets the game state.
     */
    public final void close() {
        GameState.playerState = 1;
        GameState.playerLevel = 1;
        GameState.gameLoop.clearCheckpoints();
        game.panel = null;
        scrollBar = null;
        if (menuItems != null) {
            menuItems.removeAllElements();
        }
        menuItems = null;
        game.resetState();
    }
    
    public final void handleKeyRelease(int key) 
    {
    }

    public final void onCommand(byte command) 
    {
        // A pick only counts while a mail is recorded in GameState.currentMenu.
        if (GameState.currentMenu == null) 
        {
            return;
        }
        
        // command is the index of the chosen option in menuItems. An index past the end abandons
        // the pick.
        if (menuItems != null && command < menuItems.size()) 
        {
            MenuItem menuItem = (MenuItem) menuItems.elementAt(command);
            
            switch (menuItem.command) 
            {
                // Deleting asks for confirmation first. onFocusChanged sends request 3021.
                case -126:
                     game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 17), (byte) 2);
                    break;
                // View sends request 3019. On success, the reply sets the mail's category to 2 and
                // opens MessageScreen.
                case -123:
                     game.requestServer((byte) 0, true, true, (short) 3019, GameState.pendingText);
                     return;
                // Reply opens DetailScreen with the mail's id and info, instead of the 0 and null
                // used for a new mail.
                case -120:
                     game.panel2 = new DetailScreen(game, GameState.currentMenu.id, GameState.currentMenu.info);
                     return;
                // Get sends request 3020 to collect the attachment and gold.
                case -119:
                     game.requestServer((byte) 0, true, true, (short) 3020, GameState.pendingText);
                     return;
                // Write opens a blank DetailScreen, the same as the fire key on an empty list.
                case -113:
                     game.panel2 = new DetailScreen(game, 0, null);
                     return;
            }
        } 
        else 
        {
            GameState.currentMenu = null;
        }
        
    }

    public final void onFocusChanged(boolean isConfirmed) 
    {
        // Answer from the delete confirmation. Declining abandons the pick.
        if (isConfirmed) 
        {
             game.requestServer((byte) 0, true, true, (short) 3021, GameState.pendingText);
        } 
        else 
        {
            GameState.currentMenu = null;
        }
        
    }

    /**
     * Events are handled exactly like results.
     */
    public final void onEvent(HttpRequestTask task, byte result) {
        this.onResult(task, result);
    }

    public final void onResult(HttpRequestTask httpTask, byte result) 
    {
        if (httpTask == null) 
        {
            return;
        }
        
        // version identifies which request this reply answers. Result 1 means success and 2 a
        // general failure.
        switch (httpTask.version) 
        {
            case 3023:
                switch (result) 
                {
                    // Leaving succeeded: this runs the same teardown as close, except
                    // game.resetState, before the friend list replaces this panel.
                    case 1:
                         GameState.playerState = 1;
                         GameState.playerLevel = 1;
                         GameState.gameLoop.clearCheckpoints();
                         game.panel = null;
                         scrollBar = null;
                         if (menuItems != null) {
                             menuItems.removeAllElements();
                         }
                         menuItems = null;
                         game.panel = new FriendListScreen(game);
                        break;
                    case 2:
                         game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    default:
                        break;
                }
                
                break;
            case 3026:
                switch (result) 
                {
                    case 1:
                         GameState.playerState = 1;
                         GameState.playerLevel = 1;
                         GameState.gameLoop.clearCheckpoints();
                         game.panel = null;
                         scrollBar = null;
                         if (menuItems != null) {
                             menuItems.removeAllElements();
                         }
                         menuItems = null;
                         game.panel = new PlayerListScreen(game);
                         return;
                    case 2:
                         game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    default:
                        break;
                }
                
                break;
            case 3018:
                // page change
                switch (result) 
                {
                    // New page loaded: start at its top and rebuild everything that depends on the
                    // count.
                    case 1:
                         selectedIndex = 0;
                         firstVisible = 0;
                         scrollOffset = 0;
                         mailCount = (byte) GameState.gameLoop.checkpointCount();
                         scrollBar = mailCount > visibleRows ? new ProgressBar(visibleRows * rowHeight, mailCount * rowHeight) : null;
                         savedSelection = GameState.playerState;
                         rebuildMenu();
                        break;
                    case 2:
                         // Failed page change: undo the page number that the star or hash key
                         // already changed.
                         GameState.playerState = savedSelection;
                         game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    default:
                        break;
                }
                
                break;
            case 3019:
                switch (result) 
                {
                    case 1:
                         // Viewed mails switch to the mailRead icon.
                         GameState.currentMenu.category = 2;
                         game.panel2 = new MessageScreen(game);
                        break;
                    case 2:
                         game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    default:
                        break;
                }
                
                break;
            case 3020:
                // collect the attachment and gold of the current mail
                switch (result) 
                {
                    case 1:
                         // The GET option disappears at once. stackable is cleared below, so
                         // rebuildMenu will not add it back.
                         removeMenuItem((byte) -119);
                        if (GameState.currentMenu.slot != null) {
                             GameState.currentMenu.slot.reset(true);
                             GameState.currentMenu.slot = null;
                        }
                         // The mail's price is moved into the hero's gold and then zeroed, so it
                         // cannot be added twice.
                         GameState.gameLoop.hero.gold = GameState.gameLoop.hero.gold + GameState.currentMenu.price;
                         GameState.currentMenu.price = 0;
                         GameState.currentMenu.stackable = false;
                        break;
                    case 2:
                         game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    // Results 3 and 4 have their own messages.
                    case 3:
                         game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 24), (byte) 0);
                        break;
                    case 4:
                         game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 10), (byte) 0);
                    default:
                        break;
                }
                 // Every reply ends the pick, whether it succeeded or not.
                 GameState.currentMenu = null;
                
                break;
            case 3021:
                // delete the selected mail
                switch (result) 
                {
                    case 1:
                         // Deletes the selected mail. When it was the last one, the selection
                         // steps back: deleting index 4 of 5 mails leaves 4 mails and selects
                         // index 3.
                         GameState.gameLoop.removeCheckpoint(selectedIndex);
                         mailCount = (byte) GameState.gameLoop.checkpointCount();
                        
                        if (selectedIndex >= mailCount && selectedIndex > 0) 
                        {
                            selectedIndex--;
                        }
                        
                        // Scroll bar is rebuilt for the new length, or dropped when every row
                        // fits.
                        if (mailCount > visibleRows) 
                        {
                             scrollBar = new ProgressBar(visibleRows * rowHeight, mailCount * rowHeight);
                        }
                         else 
                        {
                             scrollBar = null;
                        }
                        
                        // The window moves up one row after a delete only when it runs past the
                        // end of the list, so the rows above fill the gap at the end.
                        if (firstVisible > 0 && firstVisible + visibleRows > mailCount) 
                        {
                            firstVisible--;
                        }
                        
                        // Recomputed from firstVisible instead of stepped. For example,
                        // firstVisible 3, rowHeight 34, 6 rows and 9 mails give 3 * (204 / 9 = 22)
                        // = 66.
                        if (mailCount > 0 && scrollBar != null) 
                        {
                             scrollOffset = firstVisible * (rowHeight * visibleRows / mailCount);
                        }
                         else 
                        {
                             scrollOffset = 0;
                        }
                        
                         rebuildMenu();
                        break;
                    case 2:
                         GameState.playerState = savedSelection;
                         game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                    default:
                        break;
                }
                
                break;
        }
    }

    /**
     * Rebuilds the preview and options for the mail at selectedIndex. Options come in the order
     * VIEW, REPLY (tier 1 only), GET (stackable only), DELETE, WRITE, so each command's index in
     * onCommand depends on the mail. When getCheckpoint returns null, the options are emptied and
     * the fire key turns into WRITE.
     */
    private void rebuildMenu() 
    {
        ItemRecord item = GameState.gameLoop.getCheckpoint(selectedIndex);
        
        if (item != null) 
        {
            preview = new ScrollingText(FontRegistry.fontGold, item.name, 240, 320);
            
            if (menuItems == null) 
            {
                menuItems = new Vector();
            } 
            else 
            {
                menuItems.removeAllElements();
            }
            
            menuItems.addElement(new MenuItem("VIEW", (byte) -123, true));
            
            if (item.tier == 1) 
            {
                menuItems.addElement(new MenuItem("REPLY", (byte) -120, true));
            }
            
            if (item.stackable) 
            {
                menuItems.addElement(new MenuItem("GET", (byte) -119, true));
            }
            
            menuItems.addElement(new MenuItem("DELETE", (byte) -126, true));
            menuItems.addElement(new MenuItem("WRITE", (byte) -113, true));
        } 
        else 
        {
            preview = null;
            
            if (menuItems != null) 
            {
                menuItems.removeAllElements();
            }
            
        }
        
    }

    /**
     * Removes only the first option with the given command and keeps the remaining options in
     * order.
     */
    private void removeMenuItem(byte command) 
    {
        if (menuItems == null || menuItems.isEmpty()) 
        {
            return;
        }
        
        for (int idx = 0; idx < menuItems.size(); idx++) 
        {
            MenuItem menuItem = (MenuItem) menuItems.elementAt(idx);
            
            if (menuItem.command == command) 
            {
                menuItems.removeElementAt(idx);
                return;
            }
        }
    }
}
