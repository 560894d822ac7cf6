/*
 * Lists the players in GameState.listB one page at a time, with a moving selection, a scroll
 * window and the page number GameState.playerState out of playerLevel. The star and hash keys
 * change the page through request 3026, and key 1 issues request 3018, whose success replaces this
 * screen with MailListScreen. The fire key stores the selected entry in GameState.nextSlot and
 * opens a ChoiceMenu built by refreshMenu. The chosen command comes back through onCommand, which
 * starts the matching screen or server request for that target. onEvent turns each response code
 * into a dialog or a state reset. The clear key and a successful trade start tear down listB,
 * labels and nextSlot.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PlayerListScreen extends Screen {
   /**
    * Rebuilt by refreshMenu on every selection change. It is empty when the own entry is selected,
    * and that emptiness decides both the MENU/SEARCH soft key and what the fire key does.
    */
   private Vector menuItems;
   /**
    * Created only when the rows do not all fit on screen; it stays null otherwise.
    */
   private ProgressBar scrollBar;
   /**
    * Index in listB of the first row drawn.
    */
   private byte scrollIndex;
   private byte playerCount;
   /**
    * Number of rows that fit between the header strips and the bottom of the screen.
    */
   private byte visibleRows;
   private byte rowHeight;
   /**
    * Pixel position handed to the scroll bar; it moves by one fixed step for each row the window
    * scrolls.
    */
   private int scrollOffset;
   /**
    * Absolute index into listB, not relative to the window.
    */
   private byte selectedIndex = 0;
   /**
    * The page last confirmed by the server. A failed 3026 request restores GameState.playerState
    * from it.
    */
   private byte lastSelected = GameState.playerState;

   public PlayerListScreen(GameScreen screen) {
      super(screen);
      // With no list, playerCount stays 0, so paint shows NO PLAYER and the menu is never built.
      if(GameState.listB != null && !GameState.listB.isEmpty()) {
         this.playerCount = (byte)GameState.listB.size();
         // Room for two text lines plus spacing. For example, an ascent of 10 and a descent of 3
         // give 20 + 9 + 4 = 33 px.
         this.rowHeight = (byte)(FontRegistry.fontForFlag((byte)0, true).ascent * 2 + FontRegistry.fontForFlag((byte)0, true).descent * 3 + 4);
         // Integer division drops any partial row. For example, header heights of 30, 20 and 10
         // leave 320 - 30 - 40 - 10 - 4 = 236 px, which gives 236 / 33 = 7 rows.
         this.visibleRows = (byte)((320 - ResourceLoader.bgLabel.getHeight() - ResourceLoader.bgButton.getHeight() * 2 - ResourceLoader.bgLine.getHeight() - 4) / this.rowHeight);
         if(this.playerCount > this.visibleRows) {
            int totalHeight = this.playerCount * this.rowHeight;
            // The bar is given the visible height and the full content height; for example, 7 * 33
            // = 231 px out of 9 * 33 = 297 px.
            this.scrollBar = new ProgressBar(this.visibleRows * this.rowHeight, totalHeight);
         }

         this.refreshMenu();
      }

   }

   public final void paint(Graphics g) {
      this.game.paintSelector(g, (byte)3, (byte)2);
      DrawUtils.fillRect(g, 2366742, 0, 72, 240, 214);
      byte anchor = 0;
      int arrowY = ResourceLoader.bgLabel.getHeight() + 10;
      // The left arrow and the mirrored right arrow carry the star and hash labels for the page
      // keys, with the current page and the page count drawn between them.
      g.drawImage(ResourceLoader.arrowLabel, 60, arrowY, anchor);
      DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 120, arrowY, DrawUtils.FLIP_HORIZONTAL);
      FontRegistry.fontGold.drawString(g, "*", 60 + ResourceLoader.arrowLabel.getWidth() - 2 - DrawUtils.textWidth(FontRegistry.fontWhite, "*"), arrowY + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, 4);
      FontRegistry.fontGold.drawString(g, "#", 122, arrowY + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, 4);
      FontRegistry.fontDim.drawString(g, (new StringBuffer()).append(GameState.playerState).append("/").append(GameState.playerLevel).toString(), 95, arrowY + (23 - FontRegistry.fontDim.ascent) / 2, 1);
      // A count of 0 still offers SEARCH, which the fire key opens because the menu is null.
      if(this.playerCount == 0) {
         FontRegistry.fontBody.drawString(g, "NO PLAYER", 120, 160, 1);
         this.game.paintSoftKeys(g, "SEARCH", "BACK", false);
      } else {
         int rowY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
         byte row = this.scrollIndex;

         // Draws from scrollIndex until either visibleRows rows are drawn or the list ends. For
         // example, scrollIndex 5, 7 visible rows and 9 players draw rows 5 to 8.
         for(int end = this.scrollIndex + this.visibleRows < this.playerCount?row + this.visibleRows:this.playerCount; row < end; rowY += this.rowHeight) {
            HighScoreEntry entry = (HighScoreEntry)GameState.listB.elementAt(row);
            if(this.selectedIndex == row) {
               // The highlight starts one descent above the row so that it covers the glyphs of
               // the first line.
               DrawUtils.fillRect(g, 4608894, 5, rowY - FontRegistry.fontDim.descent, 230, this.rowHeight);
            }

            DrawUtils.drawImageTile(g, ResourceLoader.flagOl, 14, rowY + (this.rowHeight - ResourceLoader.flagOl.getHeight()) / 2, 2, ResourceLoader.flagOl.getWidth() / 2, ResourceLoader.flagOl.getHeight(), 0);
            int textX = 14 + ResourceLoader.flagOl.getWidth();
            FontRegistry.fontForFlag((byte)0, true).drawString(g, entry.playerName, textX, rowY, 4);
            FontRegistry.fontForFlag((byte)1, true).drawString(g, (new StringBuffer()).append("LV ").append(entry.rank).append(" - ").append(entry.comment).toString(), textX, rowY + FontRegistry.fontForFlag((byte)0, entry.unlocked).ascent + FontRegistry.fontForFlag((byte)0, entry.unlocked).descent, 4);
            // Assumes difficulty is 1 or more, since it is used as a 1-based index into className.
            FontRegistry.fontForFlag((byte)2, true).drawString(g, GameText.className[entry.difficulty - 1], 226 - ResourceLoader.scrollImage.getWidth(), rowY, 8);
            ++row;
         }

         int barY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
         if(this.scrollBar != null) {
            // The bar sits at the right edge and starts at the same y as the first row.
            this.scrollBar.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), barY, this.scrollOffset);
         }

         // The soft key matches what the fire key will do: MENU opens the action menu, and SEARCH
         // opens CharacterCreateScreen.
         if(this.menuItems != null && !this.menuItems.isEmpty()) {
            this.game.paintSoftKeys(g, "MENU", "BACK", false);
         } else {
            this.game.paintSoftKeys(g, "SEARCH", "BACK", false);
         }

      }
   }

   public final void handleKey(int key) {
      if(FontRegistry.isKey1(key)) {
         this.game.requestServer((byte)0, true, true, (short)3018, GameState.pendingText);
      } else if(FontRegistry.isStarKey(key)) {
         // The page stays within 1..playerLevel. It is changed before the request, and a failed
         // response rolls it back to lastSelected.
         if(GameState.playerState > 1) {
            --GameState.playerState;
            this.game.requestServer((byte)0, true, true, (short)3026, GameState.pendingText);
         }
      } else if(FontRegistry.isHashKey(key)) {
         if(GameState.playerState < GameState.playerLevel) {
            ++GameState.playerState;
            this.game.requestServer((byte)0, true, true, (short)3026, GameState.pendingText);
         }
      } else if(FontRegistry.isUpKey(key, false)) {
         // When the selection moves above the window, the window scrolls up one row and the bar
         // moves by visibleRows * rowHeight / playerCount. For example, 7 * 33 / 9 = 25 px.
         if(this.selectedIndex > 0) {
            --this.selectedIndex;
            if(this.selectedIndex < this.scrollIndex) {
               --this.scrollIndex;
               this.scrollOffset -= this.visibleRows * this.rowHeight / this.playerCount;
            }

            this.refreshMenu();
         }
      } else if(FontRegistry.isDownKey(key, false)) {
         if(this.selectedIndex < this.playerCount - 1) {
            ++this.selectedIndex;
            // The window scrolls down once the selection passes its last visible row, using the
            // same bar step as scrolling up.
            if(this.selectedIndex >= this.scrollIndex + this.visibleRows) {
               ++this.scrollIndex;
               this.scrollOffset += this.visibleRows * this.rowHeight / this.playerCount;
            }

            this.refreshMenu();
         }
      } else if(FontRegistry.isFireKey(key, false)) {
         if(this.menuItems != null && !this.menuItems.isEmpty()) {
            // The target is stored before the menu opens, because onCommand reads
            // GameState.nextSlot and does nothing while it is null.
            GameState.nextSlot = (HighScoreEntry)GameState.listB.elementAt(this.selectedIndex);
            this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null, this.menuItems, true, true);
         } else {
            this.game.panel2 = new CharacterCreateScreen(this.game);
         }
      } else if(FontRegistry.isClearKey(key)) {
         // Besides onExit, drops the shared player list, labels and target, then resets the game
         // state.
         this.onExit();
         if(GameState.listB != null) {
            GameState.listB.removeAllElements();
         }

         GameState.listB = null;
         GameState.labels = null;
         GameState.nextSlot = null;
         this.game.resetState();
      }

   }

   public final void handleKeyRelease(int key) {
   }

   public final void onCommand(byte index) {
      if(GameState.nextSlot == null) {
         return;
      }

      // An index past the menu, for example after the menu was dismissed, clears the target and
      // runs nothing.
      if(this.menuItems == null || index >= this.menuItems.size()) {
         GameState.nextSlot = null;
         return;
      }

      // Indexes follow refreshMenu's order: SEARCH, FRIEND, TALK, MAIL, TEAM, then GUILD when
      // present, then TRADE.
      switch(((MenuItem)this.menuItems.elementAt(index)).command) {
      case -120:
         // refreshMenu compares entry.score with the own profile.score, so score is passed here as the
         // target's id.
         this.game.panel2 = new DetailScreen(this.game, GameState.nextSlot.score, GameState.nextSlot.playerName);
         break;
      case -118:
         if(GameState.nextSlot != null) {
            // TALK prepares a private message addressed to the target's score in channel. It then
            // opens a Notice with mode 1 and action 0, which fills in the text and sends it as
            // request 3050.
            GameState.currentSettings = new ChatMessage();
            GameState.currentSettings.senderId = GameState.profile.score;
            GameState.currentSettings.senderName = GameState.profile.name;
            GameState.currentSettings.channel = GameState.nextSlot.score;
            GameState.currentSettings.targetName = GameState.nextSlot.playerName;
            this.game.overlay = new Notice(this.game, (byte)1, (new StringBuffer()).append("[PRIVATE:").append(GameState.currentSettings.targetName).append("] ").toString(), (byte)0);
            break;
         }
         break;
      case -117:
         this.game.panel2 = new CharacterCreateScreen(this.game);
         break;
      case -116:
         this.game.requestServer((byte)0, true, true, (short)3024, GameState.pendingText);
         break;
      case 3:
         // TRADE replaces any leftover trade task after clearing it. The new SlotList carries the
         // target's score and name for request 3030.
         GameState.saveVersion = 1;
         if(GameState.currentTask != null) {
            System.out.println("-----Alert: you forget to clear last trade data.-----");
            GameState.currentTask.clearAll();
            GameState.currentTask = null;
         }

         GameState.currentTask = new SlotList();
         GameState.currentTask.active = true;
         GameState.currentTask.count = GameState.nextSlot.score;
         GameState.currentTask.label = GameState.nextSlot.playerName;
         // On success onEvent resets saveVersion to 0 and follows up with request 3032.
         this.game.requestServer((byte)0, true, true, (short)3030, GameState.pendingText);
         break;
      case 4:
         this.game.requestServer((byte)0, true, true, (short)3039, GameState.pendingText);
         break;
      case 10:
         GameState.saveVersion = 1;
         this.game.requestServer((byte)0, true, true, (short)3054, GameState.pendingText);
      }

   }

   public final void onExit() {
      // Puts the page back to 1 of 1 and drops the panel, scroll bar and menu. GameState.listB is
      // kept; only the clear key and the 3018 and 3030 success paths discard it.
      GameState.playerState = 1;
      GameState.playerLevel = 1;
      this.game.panel = null;
      this.scrollBar = null;
      if(this.menuItems != null) {
         this.menuItems.removeAllElements();
      }

      this.menuItems = null;
   }

   public final void onFocusChanged(boolean focused) {
   }

   public final void onEvent(HttpRequestTask task, byte result) {
      // Responses without a task are ignored.
      if(task == null) {
         return;
      }

      switch(task.version) {
      case 3018:
         switch(result) {
         case 1:
            // Request 3018 succeeded: runs the same teardown as onExit and also drops listB, then
            // opens MailListScreen in place of this screen.
            GameState.playerState = 1;
            GameState.playerLevel = 1;
            if(GameState.listB != null) {
               GameState.listB.removeAllElements();
            }

            GameState.listB = null;
            this.game.panel = null;
            this.scrollBar = null;
            if(this.menuItems != null) {
               this.menuItems.removeAllElements();
            }

            this.menuItems = null;
            this.game.panel = new MailListScreen(this.game);
            break;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
         }
         break;
      case 3024:
         switch(result) {
         case 1:
            // Result 1 is success and also clears the target; each other listed result shows its
            // own GameText message.
            GameState.nextSlot = null;
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)28), (byte)0);
            break;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            break;
         case 3:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)29), (byte)0);
            break;
         case 4:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)27), (byte)0);
            break;
         case 5:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)31), (byte)0);
         }
         break;
      case 3026:
         switch(result) {
         case 1:
            // A new page puts the selection and window back at the top, sizes them to the new
            // list and records the page as confirmed.
            this.selectedIndex = 0;
            this.scrollIndex = 0;
            this.scrollOffset = 0;
            // Assumes the successful response left a non-null listB holding the new page.
            this.playerCount = (byte)GameState.listB.size();
            this.scrollBar = null;
            if(this.playerCount > this.visibleRows) {
               // The scroll bar is rebuilt because the new page may be shorter or longer than the
               // old one.
               this.scrollBar = new ProgressBar(this.visibleRows * this.rowHeight, this.playerCount * this.rowHeight);
            }

            this.lastSelected = GameState.playerState;
            this.refreshMenu();
            break;
         case 2:
            // restore the page shown before the failed request
            GameState.playerState = this.lastSelected;
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            break;
         default:
            return;
         }
         break;
      case 3030:
         switch(result) {
         case 1:
            // On success all trade-screen state is cleared and this screen exits before the
            // waiting alert appears. The follow-up request 3032 is then sent with type 2 and both
            // flags false.
            GameState.saveVersion = 0;
            GameState.timer = 0;
            if(GameState.listE != null) {
               GameState.listE.removeAllElements();
            }

            if(GameState.listB != null) {
               GameState.listB.removeAllElements();
            }

            GameState.listB = null;
            GameState.labels = null;
            GameState.nextSlot = null;
            this.game.resetState();
            this.onExit();
            this.game.dialog = new WaitingAlert(this.game, (byte)1);
            this.game.requestServer((byte)2, false, false, (short)3032, GameState.pendingText);
            break;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            break;
         case 3:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)43), (byte)0);
            break;
         case 4:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)44), (byte)0);
         }
         break;
      case 3039:
         switch(result) {
         case 1:
            // Request 3039 (TEAM): success clears the target, and each other listed result maps to
            // its own message.
            GameState.nextSlot = null;
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)60), (byte)0);
            break;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            break;
         case 3:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)43), (byte)0);
            break;
         case 4:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)57), (byte)0);
            break;
         case 5:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)56), (byte)0);
            break;
         case 6:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)27), (byte)0);
            break;
         case 7:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)58), (byte)0);
            break;
         case 8:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)59), (byte)0);
         }
         break;
      case 3050:
         switch(result) {
         case 1:
            // A private message from TALK is queued under channel 1 once the server accepts it.
            ChatMessageQueue.addMessage((byte)1, GameState.currentSettings);
            GameState.currentSettings = null;
            break;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
         }
         break;
      case 3054:
         switch(result) {
         case 1:
            // Request 3054 (GUILD): result 3 shows a confirmPrompt text, while the others use
            // errorMessage.
            GameState.nextSlot = null;
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)60), (byte)0);
            break;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            break;
         case 3:
            this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)36), (byte)0);
            break;
         case 4:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)73), (byte)0);
            break;
         case 5:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)75), (byte)0);
            break;
         case 6:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)74), (byte)0);
            break;
         case 7:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)78), (byte)0);
         }
      }

   }

   // Rebuilds the action menu for the selected player; no actions are offered for the own entry.
   private void refreshMenu() {
      // An empty list or a selection past its end empties the menu, leaving the soft key at
      // SEARCH.
      if(GameState.listB != null && !GameState.listB.isEmpty() && this.selectedIndex < GameState.listB.size()) {
         HighScoreEntry entry = (HighScoreEntry)GameState.listB.elementAt(this.selectedIndex);
         if(this.menuItems == null) {
            this.menuItems = new Vector();
         } else {
            this.menuItems.removeAllElements();
         }

         // Entries are matched to the own profile by score, so the own row gets no actions.
         if(entry.score != GameState.profile.score) {
            this.menuItems.addElement(new MenuItem("SEARCH", (byte)-117, true));
            this.menuItems.addElement(new MenuItem("FRIEND", (byte)-116, true));
            this.menuItems.addElement(new MenuItem("TALK", (byte)-118, true));
            this.menuItems.addElement(new MenuItem("MAIL", (byte)-120, true));
            this.menuItems.addElement(new MenuItem("TEAM", (byte)4, true));
            // GUILD appears only when the own guild id (count) is nonzero and kind is not 3.
            if(GameState.profile.count != 0 && GameState.profile.kind != 3) {
               this.menuItems.addElement(new MenuItem("GUILD", (byte)10, true));
            }

            // TRADE is always last, so its index is 5 or 6 depending on whether GUILD was added.
            this.menuItems.addElement(new MenuItem("TRADE", (byte)3, true));
         }
      } else if(this.menuItems != null) {
         this.menuItems.removeAllElements();
         return;
      }

   }
}
