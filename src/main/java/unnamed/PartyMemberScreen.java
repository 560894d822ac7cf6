/*
 * Lists the party members held in GameState.listB as a scrollable column of rows, each with team
 * icon, flag, name, class, level and map, two resource bars and item icons. The selected row
 * drives a context menu that rebuildMenu refills on every selection change. The fire key opens
 * that menu as a ChoiceMenu, and onCommand turns the chosen entry into a chat notice, a server
 * request, a mail screen or a confirmation dialog. onFocusChanged sends the confirmed leave,
 * dissolve or remove request, and onEvent handles the server replies by request number.
 * GameState.nextLoop carries the chosen member from the fire key through onCommand to the reply.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PartyMemberScreen extends Screen
{

    public PartyMemberScreen(GameScreen gamescreen)
    {
        super(gamescreen);
        // The size is cast to byte, so the list is expected to hold at most 127 members.
        memberCount = (byte)GameState.listB.size();
        // A row is 16 px of padding plus the name line, the level line and the bar line, each with
        // its leading.
        rowHeight = 0x10 + FontRegistry.fontDim.height;
        rowHeight += (FontRegistry.fontDim.height + FontRegistry.fontDim.leading);
        // The bar line is as tall as the taller of the dim font and the bar end cap.
        lineHeight = FontRegistry.fontDim.height >= ResourceLoader.cornerBar.getHeight() ? FontRegistry.fontDim.height : ResourceLoader.cornerBar.getHeight();
        rowHeight += (lineHeight + FontRegistry.fontDim.leading);
        // The rows that fit below the header and above the soft keys. For example, 100 px of
        // chrome and 50 px rows give (320 - 100) / 50 = 4 rows.
        visibleRows = (byte)((320 - (ResourceLoader.bgButton.getHeight() * 2 + ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgLine.getHeight() + 4)) / rowHeight);
        // A scroll bar is made only when the members overflow the visible rows. Its track is the
        // visible height and its total is the full list height.
        if(memberCount > visibleRows)
        {
            int totalHeight = memberCount * rowHeight;
            scrollBar = new ProgressBar(visibleRows * rowHeight, totalHeight);
        }
        // Fills the menu for the first member, so listB must not be empty when the screen is
        // built.
        rebuildMenu();
    }

    public final void paint(Graphics g)
    {
        // The border colours for both bar frames.
        int color[] = new int[3];
        color[0] = 0x3333;
        color[1] = 0x7a6b4c;
        color[2] = 0x3333;
        game.paintSelector(g, (byte)4, (byte)0);
        DrawUtils.fillRect(g, 0x241d16, 0, 72, 240, 214);
        int y0 = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        // Draws from firstVisibleIndex up to visibleRows rows, stopping early at the end of the
        // list.
        for(byte index = firstVisibleIndex; index < (firstVisibleIndex + visibleRows >= memberCount ? memberCount : firstVisibleIndex + visibleRows); index++)
        {
            BattleState player = (BattleState)GameState.listB.elementAt(index);
            if(selectedIndex == index)
                DrawUtils.fillRect(g, 0x46537e, 5, y0 - 2, (230 - ResourceLoader.scrollImage.getWidth()), rowHeight);
            // Draws only the left half of the team icon image.
            DrawUtils.drawImageTile(g, ResourceLoader.iconTeam, 10, y0 + 2, 2, ResourceLoader.iconTeam.getWidth() / 2, ResourceLoader.iconTeam.getHeight(), 0);
            // The flag image under the icon marks members whose finished flag is set, the same
            // flag that rebuildMenu uses to offer DISSOLVE.
            if(player.finished)
                g.drawImage(ResourceLoader.flagCaptain, 10 + ((ResourceLoader.iconTeam.getWidth() / 2 - ResourceLoader.flagCaptain.getWidth()) / 4), y0 + ResourceLoader.iconTeam.getHeight() + 2, 0);
            int x0 = 10 + ResourceLoader.iconTeam.getWidth() / 2 + 5;
            FontRegistry.fontWhite.drawText(g, player.playerName, x0, y0, 4);
            // Class names are indexed from difficulty - 1, so difficulty starts at 1. The name is
            // right-aligned against the scroll bar.
            FontRegistry.fontGreen.drawText(g, GameText.className[player.difficulty - 1], (235 - ResourceLoader.scrollImage.getWidth()), y0, 8);
            y0 += FontRegistry.fontGreen.height + 4;
            FontRegistry.fontDim.drawText(g, (new StringBuffer()).append("LV ").append(player.turnCounter).append(" - ").append(player.mapName).toString(), x0, y0, 4);
            y0 += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
            FontRegistry.fontDim.drawText(g, "HP:", x0, y0 + (lineHeight - FontRegistry.fontDim.height) / 2, 4);
            x0 += FontRegistry.fontDim.measureWidth("HP:".toCharArray());
            DrawUtils.drawPanel(g, ResourceLoader.cornerBar, color, 0x3333, x0, y0 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, 60 + ResourceLoader.cornerBar.getWidth() * 2, ResourceLoader.cornerBar.getHeight());
            int width = 0;
            // A full bar is 62 px, so 30 of 120 gives 30 * 62 / 120 = 15 px. A maximum of 0
            // leaves the bar empty instead of dividing by zero.
            if(player.hero.maxHitPoints > 0)
                width = player.hero.hitPoints * 62 / player.hero.maxHitPoints;
            // Each bar is three 1 px lines in light, mid and dark shades, starting just inside the
            // left end cap of its frame.
            DrawUtils.fillRect(g, 0xd8ab8c, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 3 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, width, 1);
            DrawUtils.fillRect(g, 0xff3300, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 4 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, width, 1);
            DrawUtils.fillRect(g, 0xcc0033, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 5 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, width, 1);
            x0 += 62 + ResourceLoader.cornerBar.getWidth() * 2;
            String s = "MP:";
            // The second bar's label depends on class: RP for difficulty 1, TP for difficulty 3
            // and MP for every other class.
            if(player.difficulty == 1)
                s = "RP:";
            else
            if(player.difficulty == 3)
                s = "TP:";
            FontRegistry.fontDim.drawText(g, s, x0, y0 + (lineHeight - FontRegistry.fontDim.height) / 2, 4);
            x0 += FontRegistry.fontDim.measureWidth(s.toCharArray());
            DrawUtils.drawPanel(g, ResourceLoader.cornerBar, color, 0x3333, x0, y0 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, 60 + ResourceLoader.cornerBar.getWidth() * 2, ResourceLoader.cornerBar.getHeight());
            // Despite its name, this holds the pixel width of the second bar.
            int height = 0;
            // Uses the same 62 px scale as the HP bar, with the same guard against a zero
            // maximum.
            if(player.hero.maxMagicPoints > 0)
                height = player.hero.magicPoints * 62 / player.hero.maxMagicPoints;
            // Classes 1 and 3 share the orange shades; the others get blue.
            if(player.difficulty == 1)
            {
                DrawUtils.fillRect(g, 0xefc88b, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 3 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, height, 1);
                DrawUtils.fillRect(g, 0xffa200, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 4 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, height, 1);
                DrawUtils.fillRect(g, 0xb67402, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 5 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, height, 1);
            } else
            if(player.difficulty == 3)
            {
                DrawUtils.fillRect(g, 0xefc88b, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 3 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, height, 1);
                DrawUtils.fillRect(g, 0xffa200, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 4 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, height, 1);
                DrawUtils.fillRect(g, 0xb67402, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 5 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, height, 1);
            } else
            {
                DrawUtils.fillRect(g, 0x8ab5da, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 3 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, height, 1);
                DrawUtils.fillRect(g, 0x3d84c1, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 4 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, height, 1);
                DrawUtils.fillRect(g, 0x316a9b, x0 + ResourceLoader.cornerBar.getWidth() - 1, y0 + 5 + (lineHeight - ResourceLoader.cornerBar.getHeight()) / 2, height, 1);
            }
            int x1 = 10 + ResourceLoader.iconTeam.getWidth() / 2 + 5;
            int y1 = y0 + (lineHeight + FontRegistry.fontDim.leading);
            g.drawImage(ResourceLoader.flagBuffe, x1, y1, 0);
            x1 += ResourceLoader.flagBuffe.getWidth() + 5;
            // Item icons follow the buff flag with 2 px gaps. Empty slots and items without an
            // icon are skipped and take no space.
            for(int counter = 0; counter < player.itemCount(); counter++)
            {
                ItemInfo2 session = player.getItem(counter);
                if(session != null && session.icon != null)
                {
                    g.drawImage(session.icon, x1, y1, 0);
                    x1 += session.icon.getWidth() + 2;
                }
            }

            // Moves down past the bar line and the buff row to the top of the next member.
            y0 += lineHeight + FontRegistry.fontDim.leading;
            y0 += ResourceLoader.flagBuffe.getHeight();
        }

        int y1 = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        // scrollOffset is in pixels along the track and is kept by handleKey.
        if(scrollBar != null)
            scrollBar.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), y1, scrollOffset);
        // The MENU soft key appears only when the selected member has actions, matching the
        // fire-key check in handleKey.
        if(menuOptions != null && !menuOptions.isEmpty())
            game.paintSoftKeys(g, "MENU", "BACK", false);
        else
            game.paintSoftKeys(g, null, "BACK", false);
    }

    public final void handleKey(int i)
    {
        if(FontRegistry.isUpKey(i, false))
        {
            // Moving above the first visible row scrolls the window up by one member. The thumb
            // moves by visibleRows * rowHeight / memberCount, for example 4 * 50 / 10 = 20 px.
            if(selectedIndex > 0)
            {
                selectedIndex--;
                if(selectedIndex < firstVisibleIndex)
                {
                    firstVisibleIndex--;
                    scrollOffset -= visibleRows * rowHeight / memberCount;
                }
                // The menu is rebuilt because the actions depend on which member is selected.
                rebuildMenu();
            }
        } else
        if(FontRegistry.isDownKey(i, false))
        {
            // Stops at the last member and scrolls once the selection passes the bottom visible
            // row.
            if(selectedIndex < memberCount - 1)
            {
                selectedIndex++;
                if(selectedIndex >= firstVisibleIndex + visibleRows)
                {
                    firstVisibleIndex++;
                    scrollOffset += visibleRows * rowHeight / memberCount;
                }
                rebuildMenu();
            }
        } else
        if(FontRegistry.isFireKey(i, false))
        {
            if(menuOptions != null && !menuOptions.isEmpty())
            {
                // Keeps the chosen member in shared state, because onCommand and the server
                // replies act on it after the menu closes.
                GameState.nextLoop = (BattleState)GameState.listB.elementAt(selectedIndex);
                game.menu = new ChoiceMenu(game, FontRegistry.fontWhite, null, menuOptions, true, true);
            }
        } else
        if(FontRegistry.isClearKey(i))
            onExit();
    }

    public final void handleKeyRelease(int i)
    {
    }

    public final void onCommand(byte byte0)
    {
        // byte0 is the index of the chosen menu entry, not a command code. An index past the menu
        // drops the pending member and does nothing.
        if(GameState.nextLoop == null)
            return;
        if(menuOptions == null || byte0 >= menuOptions.size())
        {
            GameState.nextLoop = null;
            return;
        }
        MenuItem command = (MenuItem)menuOptions.elementAt((byte)byte0);
        // The codes come from rebuildMenu: 1 TALK, 2 FRIEND, 3 TRADE, 6 LEAVE, 7 DISSOLVE, -126
        // REMOVE and -120 MAIL.
        switch(command.command)
        {
        case 1:
            if(GameState.nextLoop != null)
            {
                // Prepares a private message from the current player to the member and opens a
                // text notice prefixed "[PRIVATE:name] ".
                GameState.currentSettings = new ChatMessage();
                GameState.currentSettings.senderId = GameState.profile.score;
                GameState.currentSettings.senderName = GameState.profile.name;
                GameState.currentSettings.channel = GameState.nextLoop.stage;
                GameState.currentSettings.targetName = GameState.nextLoop.playerName;
                game.overlay = new Notice(game, (byte)1, (new StringBuffer()).append("[PRIVATE:").append(GameState.currentSettings.targetName).append("] ").toString(), (byte)0);
            }
            break;

        case 2:
            // Sends request 3024 with the member's id and name, kept in nextSlot for the reply.
            GameState.nextSlot = new HighScoreEntry();
            GameState.nextSlot.score = GameState.nextLoop.stage;
            GameState.nextSlot.playerName = GameState.nextLoop.playerName;
            game.requestServer((byte)0, true, true, (short)3024, GameState.pendingText);
            break;

        case 3:
            GameState.saveVersion = 1;
            // Any earlier trade list is cleared and replaced before a new one is made for this
            // member, then request 3030 is sent.
            if(GameState.currentTask != null)
            {
                System.out.println("-----Alert: you forget to clear last trade data.-----");
                GameState.currentTask.clearAll();
                GameState.currentTask = null;
            }
            GameState.currentTask = new SlotList();
            GameState.currentTask.active = true;
            GameState.currentTask.count = GameState.nextLoop.stage;
            GameState.currentTask.label = GameState.nextLoop.playerName;
            game.requestServer((byte)0, true, true, (short)3030, GameState.pendingText);
            break;

        default:
            break;

        case 6:
            // actionState records which confirmation is open: 2 leave, 1 dissolve, 0 remove.
            // onFocusChanged reads it when the screen gets focus back.
            actionState = 2;
            game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte)30), (byte)2);
            break;

        case 7:
            actionState = 1;
            game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte)31), (byte)2);
            break;

        case -126: 
            actionState = 0;
            game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte)29), (byte)2);
            break;

        case -120: 
            // Opens the mail screen in the second panel slot for the member's id and name.
            game.panel2 = new DetailScreen(game, GameState.nextLoop.stage, GameState.nextLoop.playerName);
            break;
        }
    }

    public final void onExit()
    {
        game.panel = null;
        // Empties the shared member list and menu and drops the pending member, so a new screen
        // starts from fresh data.
        GameState.listB.removeAllElements();
        GameState.nextLoop = null;
        scrollBar = null;
        if(menuOptions != null)
            menuOptions.removeAllElements();
        menuOptions = null;
        game.resetState();
    }

    public final void onFocusChanged(boolean flag)
    {
        // On regained focus, remove (0) sends request 3041, and leave or dissolve (1 or 2) sends
        // 3043.
        if(flag)
            switch(actionState)
            {
            case 0:
                game.requestServer((byte)0, true, true, (short)3041, GameState.pendingText);
                break;

            case 1:
            case 2:
                game.requestServer((byte)0, true, true, (short)3043, GameState.pendingText);
                break;
            }
    }

    public final void onEvent(HttpRequestTask requesttask, byte byte0)
    {
        if(requesttask == null)
            return;
        // The request number picks the reply handler, and byte0 is the outcome: 1 success, 2
        // generic error, and higher values map to specific messages.
        switch(requesttask.version)
        {
        case 3030:
            switch(byte0)
            {
            case 2:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                break;

            case 1:
                // A successful trade request closes this screen, shows a waiting alert and sends
                // the follow-up request 3032.
                GameState.saveVersion = 0;
                GameState.timer = 0;
                if(GameState.listE != null)
                    GameState.listE.removeAllElements();
                onExit();
                game.dialog = new WaitingAlert(game, (byte)1);
                game.requestServer((byte)2, false, false, (short)3032, GameState.pendingText);
                break;

            case 3:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)43), (byte)0);
                break;

            case 4:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)44), (byte)0);
                break;
            }
            break;

        case 3041:
            switch(byte0)
            {
            case 2:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                break;

            case 1:
                // A successful remove drops the selected member and recomputes the count and
                // visible rows. The scroll bar is rebuilt only if the list still overflows.
                GameState.listB.removeElementAt(selectedIndex);
                memberCount = (byte)GameState.listB.size();
                visibleRows = (byte)((320 - (ResourceLoader.bgButton.getHeight() * 2 + ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgLine.getHeight() + 4)) / rowHeight);
                if(memberCount > visibleRows)
                {
                    int totalHeight = memberCount * rowHeight;
                    scrollBar = new ProgressBar(visibleRows * rowHeight, totalHeight);
                }
                // With one member or none left, the party list is closed with a message. Otherwise
                // the selection is pulled back when it pointed past the new end, for example from
                // index 3 to 2 when four members become three.
                if(GameState.listB.size() <= 1)
                {
                    game.dialog = new PopupDialog(game, GameText.errorMessage((byte)55), (byte)0);
                    onExit();
                } else
                {
                    if(selectedIndex >= GameState.listB.size())
                        selectedIndex--;
                    rebuildMenu();
                }
                break;

            case 3:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)59), (byte)0);
                break;

            case 4:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)61), (byte)0);
                break;
            }
            // The pending member is cleared whatever the outcome of 3041.
            GameState.nextLoop = null;
            break;

        case 3024:
            switch(byte0)
            {
            case 2:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                break;

            case 1:
                // Only success clears the pending member and friend entry. The error outcomes keep
                // them and show a message.
                GameState.nextLoop = null;
                GameState.nextSlot = null;
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)28), (byte)0);
                break;

            case 3:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)29), (byte)0);
                break;

            case 4:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)27), (byte)0);
                break;

            case 5:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)31), (byte)0);
                break;
            }
            break;

        case 3043:
            switch(byte0)
            {
            case 2:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                break;

            case 3:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)61), (byte)0);
                break;

            case 1:
                onExit();
                break;
            }
            // Leave and dissolve close the screen on success, and the pending member is cleared
            // whatever the outcome.
            GameState.nextLoop = null;
            break;

        case 3050:
            switch(byte0)
            {
            case 1:
                // A delivered message is queued on chat channel 1 from currentSettings, which is
                // then cleared.
                ChatMessageQueue.addMessage((byte)1, GameState.currentSettings);
                GameState.currentSettings = null;
                break;

            case 2:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);
                break;
            }
            break;
        }
    }

    private void rebuildMenu()
    {
        // Reuses one Vector, so the menu only ever holds the current member's actions.
        if(menuOptions == null)
            menuOptions = new Vector();
        else
            menuOptions.removeAllElements();
        BattleState accountInfo;
        // Expects selectedIndex inside listB. A null entry leaves the menu empty, which hides the
        // MENU soft key and makes fire do nothing.
        if((accountInfo = (BattleState)GameState.listB.elementAt(selectedIndex)) == null)
            return;
        // For another player, the member's id differs from the profile id. For them the menu
        // offers TALK, MAIL, TRADE and FRIEND, plus REMOVE when hasOwnedEntry holds.
        if(accountInfo.stage != GameState.profile.score)
        {
            menuOptions.addElement(new MenuItem("TALK", (byte)1, true));
            menuOptions.addElement(new MenuItem("MAIL", (byte)-120, true));
            menuOptions.addElement(new MenuItem("TRADE", (byte)3, true));
            menuOptions.addElement(new MenuItem("FRIEND", (byte)2, true));
            if(hasOwnedEntry())
                menuOptions.addElement(new MenuItem("REMOVE", (byte)-126, true));
            return;
        }
        // For the current player's own entry, the finished flag chooses DISSOLVE over LEAVE.
        if(accountInfo.finished)
            menuOptions.addElement(new MenuItem("DISSOLVE", (byte)7, true));
        else
            menuOptions.addElement(new MenuItem("LEAVE", (byte)6, true));
    }

    /**
     * True when the list has an entry with the current player's id whose finished flag is set.
     * That gates REMOVE on other members.
     */
    private static boolean hasOwnedEntry()
    {
        for(int index = 0; index < GameState.listB.size(); index++)
        {
            BattleState session;
            if((session = (BattleState)GameState.listB.elementAt(index)).finished && session.stage == GameState.profile.score)
                return true;
        }

        return false;
    }

    private byte memberCount;
    private byte visibleRows;
    private byte firstVisibleIndex;
    private byte selectedIndex;
    private byte actionState;
    private int rowHeight;
    private int lineHeight;
    /**
     * Scroll thumb position in pixels, moved in steps of visibleRows * rowHeight / memberCount.
     */
    private int scrollOffset;
    private ProgressBar scrollBar;
    private Vector menuOptions;
}
