/*
 * Shows the friend entries held in GameState.listB as a paged, scrollable list with a per-friend
 * action menu, and handles the server replies to the requests it sends. The constructor and the
 * 3023 reply size the list, and they create a ProgressBar only when the rows overflow the visible
 * area. paint draws rows starting at firstVisible, while handleKey moves selectedIndex,
 * firstVisible and scrollOffset together and calls rebuildMenu after each move. Fire stores the
 * chosen entry in GameState.nextSlot and opens a ChoiceMenu; onCommand turns the picked MenuItem
 * into a dialog, screen, notice or request, and onEvent handles each reply by request.version. The
 * page number lives in GameState.playerState and is bounded by GameState.playerLevel;
 * clearFriendData resets both and drops the list.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class FriendListScreen extends Screen
{
    /**
     * Commands for the selected friend, refilled by rebuildMenu; null until the first rebuild and
     * after clearFriendData, and empty when there is no valid selection, which hides the MENU soft
     * key.
     */
    private Vector menuItems;
    private ProgressBar scrollBar;
    /**
     * Index of the top drawn row; the key and reply handlers keep selectedIndex between
     * firstVisible and firstVisible + visibleRows - 1.
     */
    private byte firstVisible;
    private byte friendCount;
    private byte visibleRows;
    private byte rowHeight;
    /**
     * Changed only in step with firstVisible, by one rowHeight per row or reset to 0, so it equals
     * firstVisible * rowHeight.
     */
    private int scrollOffset;
    private byte selectedIndex = 0;
    /**
     * Page of the last list that loaded; the star and hash keys change GameState.playerState
     * before the 3023 reply arrives, so a failed reply restores it from here.
     */
    private byte savedPage = GameState.playerState;

    public FriendListScreen(GameScreen gameScreen)
    {
        super(gameScreen);

        // With a null or empty list every count stays 0, and paint then shows NO FRIEND without
        // using rowHeight or visibleRows.
        if (GameState.listB != null && !GameState.listB.isEmpty())
        {
            friendCount = (byte)GameState.listB.size();
            // Each row holds two ascents and three line heights of font 0 plus 4 px of padding.
            rowHeight = (byte)(FontRegistry.fontForFlag((byte)0, true).ascent * 2 + FontRegistry.fontForFlag((byte)0, true).height * 3 + 4);
            visibleRows = (byte)((320 - ResourceLoader.bgLabel.getHeight() - ResourceLoader.bgButton.getHeight() * 2 - ResourceLoader.bgLine.getHeight() - 4) / rowHeight);

            // The scroll bar exists only when the list is taller than the visible area;
            // paint checks it for null.
            if (friendCount > visibleRows)
            {
                int maxTrack = friendCount * rowHeight;
                // The bar gets the visible height and the full content height; e.g. 10 friends at
                // 40 px with 6 rows give 240 of 400.
                scrollBar = new ProgressBar(visibleRows * rowHeight, maxTrack);
            }

            // Builds the menu for the initial selection, index 0.
            rebuildMenu();
        }
    }

    public final void paint(Graphics graphics)
    {
        game.paintSelector(graphics, (byte)3, (byte)0);
        DrawUtils.fillRect(graphics, 2366742, 0, 72, 240, 214);

        int rowY = 0;
        // The arrows and page text sit 10 px below the label image.
        int headerY = ResourceLoader.bgLabel.getHeight() + 10;
        graphics.drawImage(ResourceLoader.arrowLabel, 60, headerY, 0);
        DrawUtils.drawImage(graphics, ResourceLoader.arrowLabel, 120, headerY, DrawUtils.FLIP_HORIZONTAL);
        // The star and hash labels mark the keys that handleKey uses to step the page down and up.
        FontRegistry.fontGold.drawText(graphics, "*", 60 + ResourceLoader.arrowLabel.getWidth() - 2 - DrawUtils.textWidth(FontRegistry.fontWhite, "*"), headerY + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, 4);
        FontRegistry.fontGold.drawText(graphics, "#", 122, headerY + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, 4);
        // Page indicator, e.g. "2/5" for playerState 2 and playerLevel 5.
        FontRegistry.fontDim.drawText(graphics, new StringBuffer().append(GameState.playerState).append("/").append(GameState.playerLevel).toString(), 95, headerY + (23 - FontRegistry.fontDim.ascent) / 2, 1);

        if (friendCount == 0)
        {
            FontRegistry.fontBody.drawText(graphics, "NO FRIEND", 120, 160, 1);
            game.paintSoftKeys(graphics, null, "BACK", false);
        }
        else
        {
            // The first row starts below the label, button and line images plus 4 px; the scroll
            // bar uses the same top.
            rowY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;

            // Draws at most visibleRows rows, e.g. firstVisible 4, 6 rows and 8 friends stop at
            // index 7.
            for (byte index = firstVisible; index < (firstVisible + visibleRows < friendCount ? firstVisible + visibleRows : (int)friendCount); index++)
            {
                HighScoreEntry friend = (HighScoreEntry)GameState.listB.elementAt(index);

                if (selectedIndex == index)
                    DrawUtils.fillRect(graphics, 4608894, 5, rowY - FontRegistry.fontDim.height, 230, rowHeight);

                // The tile width is half the flag image, and the last argument is 0 for unlocked
                // friends and 1 otherwise.
                if (friend.unlocked)
                    DrawUtils.drawImageTile(graphics, ResourceLoader.flagOl, 14, rowY + (rowHeight - ResourceLoader.flagOl.getHeight()) / 2, 2, ResourceLoader.flagOl.getWidth() / 2, ResourceLoader.flagOl.getHeight(), 0);
                else
                    DrawUtils.drawImageTile(graphics, ResourceLoader.flagOl, 14, rowY + (rowHeight - ResourceLoader.flagOl.getHeight()) / 2, 2, ResourceLoader.flagOl.getWidth() / 2, ResourceLoader.flagOl.getHeight(), 1);

                int textX;
                // The name and the second text line start just right of the flag.
                FontRegistry.fontForFlag((byte)0, friend.unlocked).drawText(graphics, friend.playerName, textX = 14 + ResourceLoader.flagOl.getWidth(), rowY, 4);
                // The level and comment line sits one font-0 line below the name and is clipped to
                // 240 - textX - 8 px so it stays clear of the scroll bar.
                FontRegistry.fontForFlag((byte)1, friend.unlocked).drawTextClipped(graphics, new StringBuffer().append("LV").append(friend.rank).append(" - ").append(friend.comment).toString(), textX, rowY + FontRegistry.fontForFlag((byte)0, friend.unlocked).ascent + FontRegistry.fontForFlag((byte)0, friend.unlocked).descent, textX, 240 - textX - 8, 4);
                // difficulty is 1-based here: difficulty 1 reads className[0]; the text is
                // right-anchored beside the scroll bar.
                FontRegistry.fontForFlag((byte)2, friend.unlocked).drawText(graphics, GameText.className[friend.difficulty - 1], 236 - ResourceLoader.scrollImage.getWidth(), rowY, 8);
                rowY += rowHeight;
            }

            int scrollY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
            if (scrollBar != null)
                scrollBar.draw(graphics, 238 - ResourceLoader.scrollImage.getWidth(), scrollY, scrollOffset);

            if (menuItems != null && !menuItems.isEmpty())
                game.paintSoftKeys(graphics, "MENU", "BACK", false);
            else
                game.paintSoftKeys(graphics, null, "BACK", false);
        }
    }

    public final void handleKey(int keyCode)
    {
        // Key 3 sends 3018 in every state; its reply clears this list and opens MailListScreen.
        if (FontRegistry.isKey3(keyCode))
        {
            game.requestServer((byte)0, true, true, (short)3018, GameState.pendingText);
            return;
        }

        if (FontRegistry.isStarKey(keyCode))
        {
            // The page can't go below 1; playerState changes before the request, and savedPage
            // undoes it if the reply fails.
            if (GameState.playerState > 1)
            {
                GameState.playerState--;
                game.requestServer((byte)0, true, true, (short)3023, GameState.pendingText);
            }
        }
        else if (FontRegistry.isHashKey(keyCode))
        {
            // The page can't pass playerLevel, the upper number shown in the header.
            if (GameState.playerState < GameState.playerLevel)
            {
                GameState.playerState++;
                game.requestServer((byte)0, true, true, (short)3023, GameState.pendingText);
            }
        }
        else if (FontRegistry.isUpKey(keyCode, false))
        {
            if (selectedIndex > 0)
            {
                selectedIndex--;

                // Scrolls up one row when the selection leaves the top, keeping scrollOffset in
                // step.
                if (selectedIndex < firstVisible)
                {
                    firstVisible--;
                    scrollOffset -= rowHeight;
                }

                rebuildMenu();
            }
        }
        else if (FontRegistry.isDownKey(keyCode, false))
        {
            if (selectedIndex < friendCount - 1)
            {
                selectedIndex++;

                // Scrolls down one row when the selection passes the last visible row; e.g. 6
                // rows, selection 5 to 6 gives firstVisible 1 and scrollOffset one rowHeight.
                if (selectedIndex >= firstVisible + visibleRows)
                {
                    firstVisible++;
                    scrollOffset += rowHeight;
                }

                rebuildMenu();
            }
        }
        else if (FontRegistry.isFireKey(keyCode, false))
        {
            if (menuItems != null && !menuItems.isEmpty())
            {
                // The chosen friend is kept in GameState.nextSlot, because the menu action runs
                // later through onCommand.
                GameState.nextSlot = (HighScoreEntry)GameState.listB.elementAt(selectedIndex);
                // The menu offers the items built by rebuildMenu; the chosen index returns through
                // onCommand.
                game.menu = new ChoiceMenu(game, FontRegistry.fontWhite, null, menuItems, true, true);
            }
        }
        else if (FontRegistry.isClearKey(keyCode))
            clearFriendData();
    }

    /**
     * Key releases need no handling on this screen.
     */
    public final void handleKeyRelease(int keyCode)
    {
    }

    public final void onCommand(byte itemIndex)
    {
        // Nothing runs unless fire has stored a friend in nextSlot first.
        if (GameState.nextSlot == null)
            return;

        // An index outside menuItems skips the switch and reaches the line that clears nextSlot.
        if (menuItems != null && itemIndex < menuItems.size())
        {
            MenuItem item;

            switch ((item = (MenuItem)menuItems.elementAt(itemIndex)).command)
            {
                // REMOVE only opens a confirmation; onFocusChanged sends 3025 when it is
                // confirmed.
                case -126:
                    game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte)18), (byte)2);
                    break;

                case -120:
                    // The MAIL entry opens DetailScreen with the friend's score and name.
                    game.panel2 = new DetailScreen(game, GameState.nextSlot.score, GameState.nextSlot.playerName);
                    break;

                // TALK prepares a ChatMessage from the player to the friend in currentSettings and
                // opens a Notice prefilled with the private tag; the 3050 reply queues that
                // message and clears it.
                case -118:
                    if (GameState.nextSlot != null)
                    {
                        (GameState.currentSettings = new ChatMessage()).senderId = GameState.profile.score;
                        GameState.currentSettings.senderName = GameState.profile.name;
                        GameState.currentSettings.channel = GameState.nextSlot.score;
                        GameState.currentSettings.targetName = GameState.nextSlot.playerName;
                        game.overlay = new Notice(game, (byte)1, new StringBuffer().append("[PRIVATE:").append(GameState.currentSettings.targetName).append("] ").toString(), (byte)0);
                    }
                    break;

                // TRADE discards any unfinished currentTask before creating a new SlotList that
                // carries the friend's score and name, then sends 3030.
                case 3:
                    GameState.saveVersion = 1;

                    if (GameState.currentTask != null)
                    {
                        System.out.println("-----Alert: you forget to clear last trade data.-----");
                        GameState.currentTask.clearAll();
                        GameState.currentTask = null;
                    }

                    (GameState.currentTask = new SlotList()).active = true;
                    GameState.currentTask.count = GameState.nextSlot.score;
                    GameState.currentTask.label = GameState.nextSlot.playerName;
                    game.requestServer((byte)0, true, true, (short)3030, GameState.pendingText);
                    break;

                case 4:
                    game.requestServer((byte)0, true, true, (short)3039, GameState.pendingText);
                    break;

                case 10:
                    // saveVersion is set to 1 here and by TRADE; the 3030 reply sets it back to 0.
                    GameState.saveVersion = 1;
                    game.requestServer((byte)0, true, true, (short)3054, GameState.pendingText);
                    break;
            }

            return;
        }

        GameState.nextSlot = null;
    }

    public final void onExit() {
        // Leaving the screen clears the page numbers, the list and the menu.
        this.clearFriendData();
    }

    /**
     * The page returns to 1 of 1, listB is emptied and dropped, game.panel is cleared, and then
     * game.resetState runs.
     */
    public final void clearFriendData()
    {
        GameState.playerState = 1;
        GameState.playerLevel = 1;

        if (GameState.listB != null)
            GameState.listB.removeAllElements();

        GameState.listB = null;
        game.panel = null;
        scrollBar = null;

        if (menuItems != null)
            menuItems.removeAllElements();

        menuItems = null;
        game.resetState();
    }

    /**
     * When confirmed, sends 3025, whose reply removes the entry at selectedIndex; when not
     * confirmed, the chosen friend is forgotten.
     */
    public final void onFocusChanged(boolean confirmed)
    {
        if (confirmed)
            game.requestServer((byte)0, true, true, (short)3025, GameState.pendingText);
        else
            GameState.nextSlot = null;
    }

    public final void onEvent(HttpRequestTask request, byte result)
    {
        if (request == null)
            return;

        // Replies are matched by request.version; result 1 applies the reply, 2 shows generic
        // message -1, and other results map to specific messages.
        switch (request.version)
        {
            case 3018:
                switch (result)
                {
                    // Repeats clearFriendData's reset without calling game.resetState, then shows
                    // MailListScreen in its place.
                    case 1:
                        GameState.playerState = 1;
                        GameState.playerLevel = 1;

                        if (GameState.listB != null)
                            GameState.listB.removeAllElements();

                        GameState.listB = null;
                        game.panel = null;
                        scrollBar = null;

                        if (menuItems != null)
                            menuItems.removeAllElements();

                        menuItems = null;
                        game.panel = new MailListScreen(game);
                        break;

                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                }

                return;

            case 3023:
                switch (result)
                {
                    case 1:
                        // A new page starts at the top, with selection, first row and scroll
                        // offset all reset.
                        selectedIndex = 0;
                        firstVisible = 0;
                        scrollOffset = 0;
                        // The bar is rebuilt or dropped because the new page may hold a different
                        // number of friends.
                        friendCount = (byte)GameState.listB.size();

                        if (friendCount > visibleRows)
                            scrollBar = new ProgressBar(visibleRows * rowHeight, friendCount * rowHeight);
                        else
                            scrollBar = null;

                        rebuildMenu();
                        // The loaded page becomes the value that a later failed reply restores.
                        savedPage = GameState.playerState;
                        break;

                    case 2:
                        // Undoes the page step made by the star or hash key.
                        GameState.playerState = savedPage;
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                }

                return;

            case 3025:
                switch (result)
                {
                    case 1:
                        // Deletes the entry still selected when the removal was confirmed.
                        GameState.listB.removeElementAt(selectedIndex);
                        int contentH = (friendCount = (byte)GameState.listB.size()) * rowHeight;
                        ResourceLoader.bgLabel.getHeight();
                        ResourceLoader.bgButton.getHeight();
                        ResourceLoader.bgLine.getHeight();
                        if (friendCount > visibleRows)
                            scrollBar = new ProgressBar(visibleRows * rowHeight, contentH);
                        else
                            scrollBar = null;

                        // Keeps the selection in range; e.g. deleting index 4 of 5 leaves 4
                        // friends and moves the selection to 3, scrolling up if that row is above
                        // firstVisible.
                        if (selectedIndex >= friendCount && selectedIndex > 0)
                        {
                            selectedIndex--;
                            if (selectedIndex < firstVisible)
                            {
                                firstVisible--;
                                scrollOffset -= rowHeight;
                            }
                        }

                        rebuildMenu();
                        break;

                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                }

                return;

            case 3030:
                switch (result)
                {
                    case 1:
                        // On this reply the trade state and listE are reset and the friend list is
                        // cleared before a WaitingAlert shows and 3032 is sent with other flags.
                        GameState.saveVersion = 0;
                        GameState.timer = 0;

                        if (GameState.listE != null)
                            GameState.listE.removeAllElements();

                        clearFriendData();
                        game.dialog = new WaitingAlert(game, (byte)1);
                        game.requestServer((byte)2, false, false, (short)3032, GameState.pendingText);
                        break;

                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                        break;

                    case 3:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)43), (byte)0);
                        break;

                    case 4:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)44), (byte)0);
                        break;
                }

                return;

            case 3039:
                switch (result)
                {
                    case 1:
                        // The chosen friend is forgotten only on result 1; on error results it
                        // stays in nextSlot.
                        GameState.nextSlot = null;
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)60), (byte)0);
                        break;

                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                        break;

                    case 3:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)43), (byte)0);
                        break;

                    case 4:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)57), (byte)0);
                        break;

                    case 5:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)56), (byte)0);
                        break;

                    case 6:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)27), (byte)0);
                        break;

                    case 7:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)58), (byte)0);
                        break;

                    case 8:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)59), (byte)0);
                        break;
                }

                return;

            case 3050:
                switch (result)
                {
                    case 1:
                        // Queues the chat message built by TALK and then releases it.
                        ChatMessageQueue.addMessage((byte)1, GameState.currentSettings);
                        GameState.currentSettings = null;
                        break;

                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                }

                return;

            case 3054:
                switch (result)
                {
                    case 1:
                        GameState.nextSlot = null;
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)60), (byte)0);
                        break;

                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                        break;

                    case 3:
                        game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte)36), (byte)0);
                        break;

                    case 4:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)73), (byte)0);
                        break;

                    case 5:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)75), (byte)0);
                        break;

                    case 6:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)74), (byte)0);
                        break;

                    case 7:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)78), (byte)0);
                        break;
                }

                return;
        }
    }

    /**
     * Menu entries depend on the selected friend: TALK, TEAM and TRADE need unlocked, and GUILD
     * needs a guild id (profile.count) other than 0 and a guild role (kind) other than 3.
     */
    private void rebuildMenu()
    {
        // Without a valid selection the vector is emptied but kept, so paint shows no MENU key and
        // fire opens nothing.
        if (GameState.listB == null || GameState.listB.isEmpty() || selectedIndex >= GameState.listB.size())
        {
            if (menuItems != null)
                menuItems.removeAllElements();

            return;
        }

        HighScoreEntry friend = (HighScoreEntry)GameState.listB.elementAt(selectedIndex);

        if (menuItems == null)
            menuItems = new Vector();
        else
            menuItems.removeAllElements();

        // Items are added in the order TALK, MAIL, TEAM, GUILD, TRADE, REMOVE; MAIL and REMOVE are
        // added for every friend.
        if (friend.unlocked)
            menuItems.addElement(new MenuItem("TALK", (byte)-118, true));

        menuItems.addElement(new MenuItem("MAIL", (byte)-120, true));

        if (friend.unlocked)
            menuItems.addElement(new MenuItem("TEAM", (byte)4, true));

        if (GameState.profile.count != 0 && GameState.profile.kind != 3)
            menuItems.addElement(new MenuItem("GUILD", (byte)10, true));

        if (friend.unlocked)
            menuItems.addElement(new MenuItem("TRADE", (byte)3, true));

        menuItems.addElement(new MenuItem("REMOVE", (byte)-126, true));
    }
}
