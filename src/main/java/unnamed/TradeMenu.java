/*
 * Runs a two-tab trade screen: paint draws the tab strip, then either two rows of five item slots
 * with money panels or the scrolling chat log, and always the hero's gold. Keys switch tabs, move
 * a cursor whose context menu comes from buildMenu, or scroll the chat. Chosen commands and dialog
 * answers send server requests through game.requestServer, and onEvent applies the replies, mostly
 * by moving GameState.currentTask.state or opening a popup. GameState.saveVersion records which
 * action a 3036 request stands for until its reply arrives. Paint and key handling need a non-null
 * GameState.currentTask, which endTrade clears.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Trade screen with two tabs. The TRADE tab shows the partner's five item slots and money on top
 * and the player's below; the CHAT tab shows scrolling messages. Network replies arrive through
 * onEvent and move GameState.currentTask.state.
 */
public final class TradeMenu extends Screen {
   /**
    * Context-menu entries for the cursor's slot, refilled in place by buildMenu; onCommand looks
    * up the chosen entry by its position in this list.
    */
   private Vector menuItems;
   private String[] tabNames = new String[]{"TRADE", "CHAT"};
   /**
    * 0 is the TRADE tab and 1 is CHAT; handleKey keeps the value within 0..1.
    */
   private byte tabIndex;
   /**
    * 0 is the partner's row at the top and 1 is the player's row at the bottom; it starts at 1.
    */
   private byte side;
   /**
    * 0..4 select an item slot and 5 selects that side's money panel.
    */
   private byte cursorIndex;
   /**
    * Scroll indicator, created only once the chat log is taller than the visible area, and null
    * until then.
    */
   private ProgressBar chatPanel;
   private int lineHeight;
   private int chatScrollX;
   /**
    * Same top edge as the content area in paint, so chat clipping lines up with where the chat is
    * drawn.
    */
   private int chatTopY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 2;
   /**
    * Bottom edge of the chat view on the 320-pixel-high screen, leaving room for the bottom button
    * image.
    */
   private int chatBottomY = 320 - ResourceLoader.bgButton.getHeight() - 2;
   /**
    * Running y position during paintChat, which chatState compares against the view bounds.
    */
   private int chatDrawY;
   /**
    * Zero or negative; shifts the whole log upward in steps of lineHeight.
    */
   private int chatScrollOffset;
   /**
    * Set by an up-scroll or when a chat paint stops at the bottom with more lines left, and cleared
    * when a chat paint reaches the end of the log, so down only works while more lines remain.
    */
   private boolean chatScrolledToTop;
   /**
    * Set after a successful 3001 reply, so later PUT ITEM choices open the bag screen without
    * another request.
    */
   private boolean pendingDialog;

   public TradeMenu(GameScreen screen) {
      super(screen);
      this.lineHeight = FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
      // A background 3032 request is started unless GameState.tertiaryScreen already holds one
      // with that version; both branches build the same request and run it on its own thread.
      if (GameState.tertiaryScreen == null) {
         GameState.tertiaryScreen = new HttpRequestTask(this.game, (byte)2, false, (short)3032, GameState.pendingText);
         (new Thread(GameState.tertiaryScreen)).start();
      } else if (GameState.tertiaryScreen.version != 3032) {
         GameState.tertiaryScreen = new HttpRequestTask(this.game, (byte)2, false, (short)3032, GameState.pendingText);
         (new Thread(GameState.tertiaryScreen)).start();
      }

      // The cursor starts on the player's row at slot 0, and the menu is built at once so the
      // first paint shows the right soft-key label.
      this.side = 1;
      this.buildMenu();
   }

   public final void paint(Graphics g) {
      GameScreen.paintBackground(g, (byte)0);
      g.drawImage(ResourceLoader.arrowLabel, 2, 10, 0);
      DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getWidth(), 10, DrawUtils.FLIP_HORIZONTAL);
      // The gold "1" and "3" over the arrow images mark the keys that handleKey uses to switch
      // tabs.
      FontRegistry.fontGold.drawText(g, "1", ResourceLoader.arrowLabel.getWidth() - DrawUtils.textWidth(FontRegistry.fontWhite, "1"), 3 + (35 - FontRegistry.fontWhite.height) / 2, 4);
      FontRegistry.fontGold.drawText(g, "3", 240 - ResourceLoader.arrowLabel.getWidth(), 3 + (35 - FontRegistry.fontWhite.height) / 2, 4);
      int tabX = 2 + ResourceLoader.arrowLabel.getWidth() + 3;

      // Tabs run left to right; the active tab gets a fill 4 pixels wider than its text, and each
      // tab moves x on by its text width plus 8.
      for(int tab = 0; tab < this.tabNames.length; ++tab) {
         if (this.tabIndex == tab) {
            DrawUtils.fillRect(g, 4608894, tabX, 10, FontRegistry.fontTitle.charsWidth(this.tabNames[tab].toCharArray()) + 4, 24);
         }

         FontRegistry.fontTitle.drawText(g, this.tabNames[tab], tabX + 2, 10 + (24 - FontRegistry.fontTitle.height) / 2, 4);
         tabX += FontRegistry.fontTitle.charsWidth(this.tabNames[tab].toCharArray()) + 8;
      }

      int contentY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 2;
      switch(this.tabIndex) {
      case 0:
         this.paintPlayerPanel(g, 5, contentY);
         break;
      case 1:
         this.paintChat(g, 5, contentY);
      }

      // The hero's gold is drawn at the bottom on both tabs.
      GameScreen.drawCoinsCentered(g, 120, 320 - ResourceLoader.moneyIcons[0].getHeight() - 2, GameState.gameLoop.hero.gold);
   }

   /**
    * Draws the partner's slots (from getSlot) at y=65 with money from currentTask.maxSize, a
    * divider at y=160, then the player's slots (from getItem) at y=190 with money from
    * currentTask.index; side and cursorIndex choose what is highlighted.
    */
   private void paintPlayerPanel(Graphics g, int x, int y) {
      int[] panelColors = new int[]{3089436, 6181442, 5851704, 3089436};
      // Keeps the starting x for the name labels, since x is reused for the slot positions.
      int nameX = x;
      FontRegistry.fontDamage.drawText(g, GameState.currentTask.label, x, y, 4);
      x = 7 + FontRegistry.fontDamage.charsWidth("Money:".toCharArray());

      FontRegistry.fontGrey.drawText(g, "Item:", x - 2, 65 + (ResourceLoader.bgBag.getHeight() - FontRegistry.fontGrey.height) / 2, 8);

      // Each slot is drawn as one half-width frame of bgBag, frame 1 when highlighted and 0
      // otherwise, so five slots span five half-widths, the same width as the money panel below.
      for(int slot = 0; slot < 5; ++slot) {
         if (this.side == 0 && this.cursorIndex == slot) {
            DrawUtils.drawImageTile(g, ResourceLoader.bgBag, x, 65, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 1);
         } else {
            DrawUtils.drawImageTile(g, ResourceLoader.bgBag, x, 65, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
         }

         ItemSlot partnerSlot;
         // An empty slot shows only its frame; a filled one gets its icon centred and its armor
         // value near the lower-right corner.
         if ((partnerSlot = GameState.currentTask.getSlot(slot)) != null) {
            if (partnerSlot.icon != null) {
               g.drawImage(partnerSlot.icon, x + (ResourceLoader.bgBag.getWidth() / 2 - partnerSlot.icon.getWidth()) / 2, 65 + (ResourceLoader.bgBag.getHeight() - partnerSlot.icon.getHeight()) / 2, 0);
            }

            FontRegistry.fontMono.drawText(g, String.valueOf(partnerSlot.armor), x + ResourceLoader.bgBag.getWidth() / 2 - 4, 65 + ResourceLoader.bgBag.getHeight() - 4 - FontRegistry.fontMono.height, 8);
         }

         x += ResourceLoader.bgBag.getWidth() / 2;
      }

      int partnerMoneyX = 7 + FontRegistry.fontGrey.charsWidth("Money:".toCharArray());
      int partnerMoneyY = 65 + (ResourceLoader.bgBag.getHeight() + 10);
      FontRegistry.fontGrey.drawText(g, "Money:", partnerMoneyX - 2, partnerMoneyY + (24 - FontRegistry.fontGrey.height) / 2, 8);
      // The money panel counts as the cursor position 5, and a highlighted panel uses fill 4608894
      // instead of 4405290.
      if (this.side == 0 && this.cursorIndex == 5) {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 4608894, partnerMoneyX, partnerMoneyY, ResourceLoader.bgBag.getWidth() / 2 * 5, 24);
      } else {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 4405290, partnerMoneyX, partnerMoneyY, ResourceLoader.bgBag.getWidth() / 2 * 5, 24);
      }

      // Coins start 22 pixels into the panel and are centred within its 24-pixel height.
      GameScreen.drawCoins(g, partnerMoneyX + 22, partnerMoneyY + (24 - ResourceLoader.moneyIcons[0].getHeight()) / 2, GameState.currentTask.maxSize);
      g.drawImage(ResourceLoader.bgLine, 0, 160, 0);
      y = 160 + ResourceLoader.bgLine.getHeight() + 2;
      FontRegistry.fontYellow.drawText(g, "YOU", nameX, y, 4);
      x = 7 + FontRegistry.fontGrey.charsWidth("Money:".toCharArray());
      FontRegistry.fontGrey.drawText(g, "Item:", x - 2, 190 + (ResourceLoader.bgBag.getHeight() - FontRegistry.fontGrey.height) / 2, 8);

      for(int slot = 0; slot < 5; ++slot) {
         if (this.side == 1 && this.cursorIndex == slot) {
            DrawUtils.drawImageTile(g, ResourceLoader.bgBag, x, 190, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 1);
         } else {
            DrawUtils.drawImageTile(g, ResourceLoader.bgBag, x, 190, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
         }

         ItemSlot ownSlot;
         if ((ownSlot = GameState.currentTask.getItem(slot)) != null) {
            if (ownSlot.icon != null) {
               g.drawImage(ownSlot.icon, x + (ResourceLoader.bgBag.getWidth() / 2 - ownSlot.icon.getWidth()) / 2, 190 + (ResourceLoader.bgBag.getHeight() - ownSlot.icon.getHeight()) / 2, 0);
            }

            FontRegistry.fontMono.drawText(g, String.valueOf(ownSlot.armor), x + ResourceLoader.bgBag.getWidth() / 2 - 4, 190 + ResourceLoader.bgBag.getHeight() - 4 - FontRegistry.fontMono.height, 8);
         }

         x += ResourceLoader.bgBag.getWidth() / 2;
      }

      int ownMoneyX = 7 + FontRegistry.fontGrey.charsWidth("Money:".toCharArray());
      int ownMoneyY = 190 + (ResourceLoader.bgBag.getHeight() + 10);
      FontRegistry.fontGrey.drawText(g, "Money:", ownMoneyX - 2, ownMoneyY + (24 - FontRegistry.fontGrey.height) / 2, 8);
      if (this.side == 1 && this.cursorIndex == 5) {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 4608894, ownMoneyX, ownMoneyY, ResourceLoader.bgBag.getWidth() / 2 * 5, 24);
      } else {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 4405290, ownMoneyX, ownMoneyY, ResourceLoader.bgBag.getWidth() / 2 * 5, 24);
      }

      GameScreen.drawCoins(g, ownMoneyX + 22, ownMoneyY + (24 - ResourceLoader.moneyIcons[0].getHeight()) / 2, GameState.currentTask.index);
      // The prompt is painted over the trade panel, so it only appears on the TRADE tab.
      paintDialog(g);
      // The left key reads MENU when the cursor's slot has menu entries; otherwise it reads TRADE,
      // and fire then opens nothing.
      if (this.menuItems != null && !this.menuItems.isEmpty()) {
         this.game.paintSoftKeys(g, "MENU", "CANCEL", false);
      } else {
         this.game.paintSoftKeys(g, "TRADE", "CANCEL", false);
      }

   }

   /**
    * Only states 5 to 10 produce a prompt, and any other state draws nothing. States 8 and 10 also
    * reset currentTask.enabled while painting. Height is 20 plus wrapped lines times line height,
    * plus 5 and the title height: with 3 lines, height 12, leading 2 and title height 16 that
    * gives 20+42+21=83, placed at top (320-83)/2=118.
    */
   private static void paintDialog(Graphics g) {
      String text = null;
      switch(GameState.currentTask.state) {
      case 5:
         text = GameText.confirmPrompt((byte)24);
         break;
      case 6:
         if (GameState.currentTask.enabled) {
            text = GameText.confirmPrompt((byte)26);
         } else {
            text = GameText.confirmPrompt((byte)22);
         }
         break;
      case 7:
         text = GameText.confirmPrompt((byte)23);
         break;
      case 8:
         GameState.currentTask.enabled = false;
         text = GameText.confirmPrompt((byte)25);
         break;
      case 9:
         text = GameText.confirmPrompt((byte)44);
         break;
      case 10:
         GameState.currentTask.enabled = false;
         text = GameText.confirmPrompt((byte)45);
      }

      if (text == null) {
         return;
      } else {
         int height = 20 + FontRegistry.fontDim.wrapText(text, 140).length * (FontRegistry.fontDim.height + FontRegistry.fontDim.leading);
         height += 5 + FontRegistry.fontTitle.height;
         int top = (320 - height) / 2;
         int[] colors = new int[]{3089436, 6181442, 5851704, 3089436, 3813669, 3813669};
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, colors, 4405290, 40, top, 160, height);
         FontRegistry.fontDim.drawWrapped(g, text, 50, top + 10, 140, 4);
         int buttonY = top + (height - 10 - FontRegistry.fontTitle.height);
         // The buttons match handleSelectKey: in state 6 with enabled set only CANCEL appears
         // (clear key), otherwise state 6 offers YES (fire) and NO (clear); every other prompt
         // shows OK.
         switch(GameState.currentTask.state) {
         case 6:
            if (GameState.currentTask.enabled) {
               FontRegistry.fontTitle.drawText(g, "CANCEL", 190, buttonY, 8);
               return;
            }

            FontRegistry.fontTitle.drawText(g, "YES", 50, buttonY, 4);
            FontRegistry.fontTitle.drawText(g, "NO", 190, buttonY, 8);
            break;
         default:
            FontRegistry.fontTitle.drawText(g, "OK", 50, buttonY, 4);
         }

      }
   }

   /**
    * Walks every message from y plus the scroll offset, drawing a header line and then the wrapped
    * text. Parts above chatTopY are skipped but still move y down. At the first part that would
    * pass chatBottomY, it sets chatScrolledToTop and stops.
    */
   private void paintChat(Graphics g, int x, int y) {
      this.updateChatLayout();
      if (this.chatPanel != null) {
         this.chatPanel.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), y, this.chatScrollX);
      }

      this.game.paintSoftKeys(g, "CHAT", (String)null, false);
      this.chatDrawY = y + this.chatScrollOffset;
      if (GameState.listE != null) {
         for(int index = 0; index < GameState.listE.size(); ++index) {
            ChatMessage message = (ChatMessage)GameState.listE.elementAt(index);
            // The header is tested as one line, so no extra height is passed.
            if (this.chatState(0) == 2) {
               // A senderId of 0 is shown with senderName; any other id is labelled as the
               // player's own.
               if (message.senderId == 0) {
                  FontRegistry.fontYellow.drawText(g, message.senderName + " said:", x, this.chatDrawY, 4);
               } else {
                  FontRegistry.fontYellow.drawText(g, "You said:", x, this.chatDrawY, 4);
               }
            } else if (this.chatState(0) == 1) {
               this.chatScrolledToTop = true;
               return;
            }

            this.chatDrawY += this.lineHeight;
            short[][] lines = FontRegistry.fontDim.getWrappedLineIndices(message.text, 230 - ResourceLoader.arrowLabel.getHeight());
            // The body counts as fitting when the top of its last line stays within the view: 3
            // lines with a lineHeight of 14 pass 28 as the extra height.
            if (this.chatState((lines.length - 1) * this.lineHeight) == 2) {
               FontRegistry.fontDim.drawParagraphTop(g, message.text, x, this.chatDrawY, 230 - ResourceLoader.arrowLabel.getHeight(), 4);
            } else if (this.chatState((lines.length - 1) * this.lineHeight) == 1) {
               this.chatScrolledToTop = true;
               return;
            }

            // y moves past all wrapped lines even when the body was skipped as above the view, so
            // later messages stay in place.
            this.chatDrawY += lines.length * this.lineHeight;
         }
      }

      // Reaching the end of the log means nothing remains below, which turns off scrolling down.
      this.chatScrolledToTop = false;
   }

   public final void handleKey(int key) {
      // At an edge (key 1 on tab 0, key 3 on tab 1) the key is simply ignored and is not passed on
      // to the tab's handler.
      if (FontRegistry.isKey1(key)) {
         if (this.tabIndex > 0) {
            --this.tabIndex;
            return;
         }
      } else if (FontRegistry.isKey3(key)) {
         if (this.tabIndex < 1) {
            ++this.tabIndex;
            return;
         }
      } else {
         switch(this.tabIndex) {
         case 0:
            this.handleSelectKey(key);
            return;
         case 1:
            this.handleChatKey(key);
         }

      }
   }

   private void handleSelectKey(int key) {
      // Key meaning depends on currentTask.state: 4 is free navigation, 5, 7 and 9 close the trade
      // on fire, 6 answers the confirm prompt, and 8 and 10 return to state 4 on fire.
      switch(GameState.currentTask.state) {
      case 4:
         // Down moves from the partner row to player slot 0, and from the player row to the money
         // panel (5).
         if (FontRegistry.isDownKey(key, false)) {
            if (this.side == 0) {
               this.side = 1;
               this.cursorIndex = 0;
               return;
            }

            if (this.side == 1) {
               this.cursorIndex = 5;
               return;
            }
         } else if (FontRegistry.isUpKey(key, false)) {
            // Up from a player slot goes to partner slot 0, and up from the player's money panel
            // goes back to player slot 0; up on the partner row does nothing.
            if (this.side == 1) {
               if (this.cursorIndex < 5) {
                  this.side = 0;
                  this.cursorIndex = 0;
                  return;
               }

               this.cursorIndex = 0;
               return;
            }
         } else if (FontRegistry.isLeftKey(key, false)) {
            if (this.cursorIndex > 0) {
               --this.cursorIndex;
               return;
            }
         } else if (FontRegistry.isRightKey(key, false)) {
            // On the partner row, right stops at slotCount()-1, so the partner's money panel is
            // never reached by key; on the player row, right goes up to 5, so moving right from
            // slot 4 reaches the money panel.
            if (this.side == 0) {
               if (this.cursorIndex < GameState.currentTask.slotCount() - 1) {
                  ++this.cursorIndex;
                  return;
               }
            } else if (this.side == 1 && this.cursorIndex < 5) {
               ++this.cursorIndex;
               return;
            }
         } else {
            // The menu is rebuilt for the cursor and the slot is stored in GameState.currentEntry
            // before the ChoiceMenu opens; onCommand then reads both.
            if (FontRegistry.isFireKey(key, false)) {
               this.buildMenu();
               if (this.menuItems == null || this.menuItems.isEmpty()) {
                  return;
               }

               if (this.side == 0) {
                  GameState.currentEntry = GameState.currentTask.getSlot(this.cursorIndex);
               } else {
                  GameState.currentEntry = GameState.currentTask.getItem(this.cursorIndex);
               }

               this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontGold, (String)null, this.menuItems, true, true);
               return;
            }

            // A successful 3037 reply ends the trade in onEvent.
            if (FontRegistry.isClearKey(key)) {
               this.game.requestServer((byte)0, true, true, (short)3037, GameState.pendingText);
               return;
            }
         }
         break;
      case 5:
         if (FontRegistry.isFireKey(key, false)) {
            this.endTrade();
            return;
         }
         break;
      case 6:
         // With enabled set, only the clear key works, and it cancels; saveVersion 0 makes a
         // successful reply return to state 4.
         if (GameState.currentTask.enabled) {
            if (FontRegistry.isClearKey(key)) {
               GameState.saveVersion = 0;
               this.game.requestServer((byte)0, true, true, (short)3036, GameState.pendingText);
               return;
            }
            break;
         }

         if (FontRegistry.isFireKey(key, false)) {
            // saveVersion 2 means YES: a successful 3036 reply credits the money balance and ends
            // the trade.
            GameState.saveVersion = 2;
            this.game.requestServer((byte)0, true, true, (short)3036, GameState.pendingText);
            return;
         }

         if (FontRegistry.isClearKey(key)) {
            GameState.saveVersion = 0;
            this.game.requestServer((byte)0, true, true, (short)3036, GameState.pendingText);
            return;
         }
         break;
      case 7:
         if (FontRegistry.isFireKey(key, false)) {
            this.endTrade();
            return;
         }
         break;
      case 8:
      case 10:
         if (!FontRegistry.isFireKey(key, false)) {
            break;
         }

         GameState.currentTask.enabled = false;
         GameState.currentTask.state = 4;
         return;
      case 9:
         if (FontRegistry.isFireKey(key, false)) {
            this.endTrade();
            return;
         }
      }

   }

   /**
    * Scrolling up is limited by an offset of 0. Scrolling down only works while more lines remain
    * below (see chatScrolledToTop).
    */
   private void handleChatKey(int key) {
      if (FontRegistry.isUpKey(key, false)) {
         if (this.chatScrollOffset < 0) {
            // Each up press moves back one line, for example from -28 to -14 and then to 0 with a
            // lineHeight of 14, and it re-enables down; the clamp below keeps the offset from
            // going above 0.
            this.chatScrollOffset += this.lineHeight;
            this.chatScrolledToTop = true;
         }

         if (this.chatScrollOffset > 0) {
            this.chatScrollOffset = 0;
            return;
         }
      } else if (FontRegistry.isDownKey(key, false)) {
         if (this.chatScrolledToTop) {
            this.chatScrollOffset -= this.lineHeight;
            return;
         }
      } else if (FontRegistry.isFireKey(key, false)) {
         // Fire opens a Notice overlay labelled "[TRADE]" in place of scrolling.
         this.game.overlay = new Notice(this.game, (byte)-1, "[TRADE]", (byte)1);
         return;
      }

   }

   public final void handleKeyRelease(int key) {
   }

   /**
    * Runs the chosen menu entry: REMOVE sends 3033 with saveVersion 0, VIEW copies currentEntry's
    * quantity and slotId into GameState and sends 2014, TRADE sends 3036 with saveVersion 1, PUT
    * ITEM sends 3001 or opens the bag, and PUT MONEY opens a DateEntryPanel seeded with the
    * player's current money.
    */
   public final void onCommand(byte index) {
      if (this.menuItems != null) {
         // An index past the menu's end leaves the menu without running anything, and also clears
         // currentEntry.
         if (index >= this.menuItems.size()) {
            GameState.currentEntry = null;
         } else {
            MenuItem item;
            switch((item = (MenuItem)this.menuItems.elementAt(index)).command) {
            case -126:
               GameState.saveVersion = 0;
               this.game.requestServer((byte)0, true, true, (short)3033, GameState.pendingText);
               return;
            case -123:
               // VIEW is only listed for a filled slot, and handleSelectKey stores that same slot,
               // so currentEntry is non-null here.
               GameState.progress = GameState.currentEntry.quantity;
               GameState.lives = GameState.currentEntry.slotId;
               this.game.requestServer((byte)0, true, true, (short)2014, GameState.pendingText);
               return;
            case 3:
               GameState.saveVersion = 1;
               this.game.requestServer((byte)0, true, true, (short)3036, GameState.pendingText);
               return;
            case 38:
               if (this.pendingDialog) {
                  this.game.panel2 = new BagScreen(this.game, (byte)6);
                  return;
               }

               this.game.requestServer((byte)0, true, true, (short)3001, GameState.pendingText);
               return;
            case 39:
               this.game.panel2 = new DateEntryPanel(this.game, GameState.currentTask.index, (byte)1);
            }

         }
      }
   }

   public final void onExit() {
      this.endTrade();
   }

   /**
    * Sets game.panel to null, empties and drops the task and chat list, resets the timer, cancels
    * the background 3032 request and clears monsters. clearAll must run before currentTask is
    * nulled, and after this the screen must not paint or handle keys again.
    */
   public final void endTrade() {
      this.game.panel = null;
      GameState.currentTask.clearAll();
      GameState.currentTask = null;
      if (GameState.listE != null) {
         GameState.listE.removeAllElements();
      }

      GameState.listE = null;
      GameState.timer = 0;
      if (GameState.tertiaryScreen != null) {
         GameState.tertiaryScreen.cancel();
         GameState.tertiaryScreen = null;
      }

      GameState.gameLoop.clearMonsters();
   }

   public final void onFocusChanged(boolean shown) {
   }

   /**
    * Dispatches on the request version, then on the result code: 1 applies the success, 2 shows
    * the general error, and the other codes show specific messages.
    */
   public final void onEvent(HttpRequestTask task, byte result) {
      if (task == null) {
         return;
      } else {
         switch(task.version) {
         case 2014:
            switch(result) {
            case 1:
               this.game.panel2 = new ItemActionScreen(this.game, (byte)1);
               return;
            case 2:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            default:
               return;
            }
         case 3001:
            switch(result) {
            case 1:
               this.pendingDialog = true;
               this.game.panel2 = new BagScreen(this.game, (byte)6);
               return;
            case 2:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            default:
               return;
            }
         case 3033:
            switch(result) {
            case 1:
               // Only a REMOVE (saveVersion 0) removes the slot under the cursor, and the menu is
               // then rebuilt for the now-empty slot.
               if (GameState.saveVersion == 0) {
                  GameState.currentTask.removeItem(this.cursorIndex);
                  this.buildMenu();
               }
               break;
            case 2:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
               break;
            case 3:
               this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)24), (byte)0);
               break;
            case 4:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)46), (byte)0);
               break;
            case 5:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)47), (byte)0);
               break;
            case 6:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)48), (byte)0);
               break;
            case 7:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)34), (byte)0);
            }
            break;
         case 3034:
            switch(result) {
            case 1:
               // GameState.timer is copied into currentTask.index, the player's money that the
               // bottom panel shows.
               GameState.currentTask.index = GameState.timer;
               break;
            case 2:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
               break;
            case 3:
               this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)24), (byte)0);
               break;
            case 4:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)46), (byte)0);
               break;
            case 5:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)15), (byte)0);
               break;
            default:
               break;
            }
            break;
         case 3036:
            switch(result) {
            case 1:
               int balance;
               // saveVersion says what the 3036 request meant: 0 cancels back to state 4, 1 opens
               // the enabled state-6 prompt, and 2 completes the trade.
               switch(GameState.saveVersion) {
               case 0:
                  GameState.currentTask.enabled = false;
                  GameState.currentTask.state = 4;
                  return;
               case 1:
                  GameState.currentTask.enabled = true;
                  GameState.currentTask.state = 6;
                  return;
               case 2:
                  // The partner's money minus the player's offer is added to the hero's gold, for
                  // example 500 - 200 gives +300, and then the trade is torn down before the popup
                  // opens.
                  balance = GameState.currentTask.maxSize - GameState.currentTask.index;
                  GameState.gameLoop.hero.gold += balance;
                  this.endTrade();
                  this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)23), (byte)0);
               }
               break;
            case 2:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
               break;
            case 3:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)49), (byte)0);
               break;
            case 4:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)50), (byte)0);
               break;
            case 5:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)51), (byte)0);
               break;
            case 6:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)11), (byte)0);
               break;
            case 7:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)52), (byte)0);
               break;
            case 8:
               this.game.dialog = new PopupDialog(this.game, "THE TRADE DOES NOT BE FINISHED, BECAUSE THE OTHER SIDE HAS CANCELED.", (byte)0);
            }
            break;
         case 3037:
            switch(result) {
            case 1:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)53), (byte)0);
               this.endTrade();
               return;
            case 2:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
               return;
            case 3:
               this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)24), (byte)0);
               return;
            case 4:
               this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)50), (byte)0);
            }
            break;
         default:
            break;
         }
      }
   }

   /**
    * Runs only while GameState.dirty is set. Each message adds one header line plus its wrapped
    * lines: messages of 1 and 3 lines with a lineHeight of 14 give 28 + 56 = 84. A scroll bar is
    * made only when this total exceeds the visible height, and dirty is not reset here.
    */
   private void updateChatLayout() {
      if (GameState.listE != null && GameState.dirty) {
         int totalHeight = 0;

         for(int index = 0; index < GameState.listE.size(); ++index) {
            ChatMessage message = (ChatMessage)GameState.listE.elementAt(index);
            totalHeight += this.lineHeight;
            totalHeight += FontRegistry.fontDim.getWrappedLineIndices(message.text, 230 - ResourceLoader.scrollImage.getWidth()).length * this.lineHeight;
         }

         if (totalHeight > this.chatBottomY - this.chatTopY) {
            this.chatPanel = new ProgressBar(this.chatBottomY - this.chatTopY, totalHeight);
         }

      }
   }

   private void buildMenu() {
      if (this.menuItems == null) {
         this.menuItems = new Vector();
      } else {
         this.menuItems.removeAllElements();
      }

      // A filled partner slot gets TRADE and VIEW, while an empty partner slot or the partner's
      // money panel gets none. A filled player slot gets TRADE, REMOVE and VIEW, an empty one gets
      // TRADE and PUT ITEM, and the player's money panel gets TRADE and PUT MONEY; each command
      // byte matches a case in onCommand.
      switch(this.side) {
      case 0:
         if (this.cursorIndex < 5) {
            if (GameState.currentTask.getSlot(this.cursorIndex) != null) {
               this.menuItems.addElement(new MenuItem("TRADE", (byte)3, true));
               this.menuItems.addElement(new MenuItem("VIEW", (byte)-123, true));
               return;
            }

            return;
         }

         return;
      case 1:
         if (this.cursorIndex < 5) {
            if (GameState.currentTask.getItem(this.cursorIndex) != null) {
               this.menuItems.addElement(new MenuItem("TRADE", (byte)3, true));
               this.menuItems.addElement(new MenuItem("REMOVE", (byte)-126, true));
               this.menuItems.addElement(new MenuItem("VIEW", (byte)-123, true));
               return;
            }

            this.menuItems.addElement(new MenuItem("TRADE", (byte)3, true));
            this.menuItems.addElement(new MenuItem("PUT ITEM", (byte)38, true));
            return;
         } else if (this.cursorIndex == 5) {
            this.menuItems.addElement(new MenuItem("TRADE", (byte)3, true));
            this.menuItems.addElement(new MenuItem("PUT MONEY", (byte)39, true));
            return;
         }
      default:
      }
   }

   // 0: above the visible chat area, 1: past its bottom, 2: visible
   private byte chatState(int extraHeight) {
      if (this.chatDrawY < this.chatTopY) {
         return 0;
      } else {
         // For example, drawY 280, extra 28 and a bottom of 290 give 308 > 290, so the result is
         // 1.
         return this.chatDrawY + extraHeight > this.chatBottomY ? (byte)1 : (byte)2;
      }
   }
}
