/*
 * Drives the trainer screen through paint, key input and server replies. Keys 1 and 3 page
 * GameState.playerState within 1..playerLevel and send request 2003, while up and down move
 * selectedIndex over the roster's particles and rebuild menuItems. Fire sends 2015 when there is
 * no trainee. Otherwise it stores the selected entry in GameState.currentDetail and sends 2016 or
 * 2014, either directly or through a ChoiceMenu whose choice comes back in onCommand. onEvent
 * applies each reply by refreshing, charging gold or removing trained entries, and onExit must be
 * the last call because it nulls roster.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Screen for training from the trainer NPC's roster; whether a trainee exists decides between a
 * per-entry list and a single profession view.
 */
public final class TrainScreen extends Screen {
   /**
    * Built by rebuildMenu. It holds TRAIN and VIEW only when the selected entry offers both, and
    * its emptiness decides whether fire opens a ChoiceMenu or acts directly.
    */
   private Vector menuItems;
   /**
    * Captured once at construction from the NPC being talked to; onExit() sets it to null, so the
    * screen is unusable after a reset.
    */
   private BattleState roster = game.session.getMainEntity().creature;
   private byte selectedIndex;
   /**
    * Twice the tier-0 font ascent, used as the highlight bar height. It is cast to byte, so a sum
    * above 127 wraps.
    */
   private byte rowHeight;
   /**
    * Set by refresh from whether gameLoop.findPathById(GameState.lastInput) returns a path.
    */
   private boolean hasTrainee;

   public TrainScreen(GameScreen gameScreen) {
      super(gameScreen);
      this.rowHeight = (byte)(FontRegistry.fontForTier((byte)0).ascent + FontRegistry.fontForTier((byte)0).ascent);
      // Field initializers, including roster, run before this body, so refresh can already read
      // the roster.
      this.refresh();
   }

   public final void paint(Graphics graphics) {
      GameScreen.paintBackground(graphics, (byte)2);
      // The header is a 23-pixel band starting at y 11, and each element is centred vertically in
      // it by (23 - height) / 2.
      FontRegistry.fontTitle.drawText(graphics, this.roster.playerName, 5, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 4);
      GameScreen.drawCoins(graphics, 100, 11 + (23 - ResourceLoader.moneyIcons[0].getHeight()) / 2, GameState.gameLoop.hero.gold);
      graphics.drawImage(ResourceLoader.arrowLabel, 205 - ResourceLoader.arrowLabel.getWidth() * 2, 11 + (23 - ResourceLoader.arrowLabel.getHeight()) / 2, 0);
      DrawUtils.drawImage(graphics, ResourceLoader.arrowLabel, 235 - ResourceLoader.arrowLabel.getWidth(), 11 + (23 - ResourceLoader.arrowLabel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
      // The "1" and "3" labels sit beside the arrows and match the keys that page playerState in
      // handleKey.
      FontRegistry.fontWhite.drawText(graphics, "1", 205 - ResourceLoader.arrowLabel.getWidth() - DrawUtils.textWidth(FontRegistry.fontWhite, "1"), 11 + (23 - FontRegistry.fontWhite.ascent) / 2, 4);
      FontRegistry.fontWhite.drawText(graphics, "3", 237 - ResourceLoader.arrowLabel.getWidth(), 11 + (23 - FontRegistry.fontWhite.ascent) / 2, 4);
      FontRegistry.fontDim.drawText(graphics, GameState.playerState + "/" + GameState.playerLevel, 220 - ResourceLoader.arrowLabel.getWidth(), 11 + (23 - FontRegistry.fontDim.ascent) / 2, 1);
      // Baseline of the first row, just below the button and line backgrounds.
      int rowY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
      int panelY;
      Menu entry;
      if (this.hasTrainee) {
         // With a trainee but an empty roster, only a prompt and BACK are shown.
         if (this.roster.particleCount() == 0) {
            FontRegistry.fontDim.drawParagraphTop(graphics, GameText.confirmPrompt((byte)42), 5, rowY + 40, 230, 4);
            this.game.paintSoftKeys(graphics, null, "BACK", false);
            return;
         }

         for(int index = 0; index < this.roster.particleCount(); ++index) {
            entry = this.roster.getParticle(index);
            if (index == this.selectedIndex) {
               // The highlight is drawn at the current rowY for the selected index, even when that
               // entry is null.
               DrawUtils.fillRect(graphics, 4082797, 2, rowY - FontRegistry.fontForTier((byte)0).ascent / 2, 234 - ResourceLoader.scrollImage.getWidth(), this.rowHeight);
            }

            // A null entry draws nothing and does not advance rowY.
            if (entry != null) {
               // Entries whose selected flag is set use the tier-2 font and others use tier 3.
               // Each row advances by twice its own font's ascent, so rows can differ in height.
               if (entry.selected) {
                  FontRegistry.fontForTier((byte)2).drawText(graphics, entry.text + "(" + entry.kind + ")", 5, rowY, 4);
                  rowY += FontRegistry.fontForTier((byte)2).ascent + FontRegistry.fontForTier((byte)2).ascent;
               } else {
                  FontRegistry.fontForTier((byte)3).drawText(graphics, entry.text + "(" + entry.kind + ")", 5, rowY, 4);
                  rowY += FontRegistry.fontForTier((byte)3).ascent + FontRegistry.fontForTier((byte)3).ascent;
               }
            }
         }

         // The detail panel has a fixed top, however many rows were drawn above it.
         panelY = 166 + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() * 2;
         // entry is reassigned here to the selected particle, and the soft-key choice further down
         // relies on it.
         if ((entry = this.roster.getParticle(this.selectedIndex)) != null) {
            DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, 5, panelY, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
            // iconSkills is a strip of professionNames.length equal frames, and frame lastInput -
            // 1 is the icon of the current profession.
            DrawUtils.drawImageTile(graphics, ResourceLoader.iconSkills, 5 + (ResourceLoader.bgBag.getWidth() / 2 - ResourceLoader.iconSkills.getWidth() / GameText.professionNames.length) / 2, panelY + (ResourceLoader.bgBag.getHeight() - ResourceLoader.iconSkills.getHeight()) / 2, GameText.professionNames.length, ResourceLoader.iconSkills.getWidth() / GameText.professionNames.length, ResourceLoader.iconSkills.getHeight(), GameState.lastInput - 1);
            FontRegistry.fontBold.drawText(graphics, entry.text, 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, panelY, 4);
            panelY += FontRegistry.fontBold.ascent + FontRegistry.fontBold.descent;
            FontRegistry.fontDim.drawText(graphics, GameText.questStatusText((byte)2) + entry.kind, 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, panelY, 4);
            panelY += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
            FontRegistry.fontDim.drawText(graphics, GameText.questStatusText((byte)1), 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, panelY, 4);
            // The coins shown here are entry.level, the amount onEvent deducts from gold after a
            // successful 2016.
            GameScreen.drawCoins(graphics, 5 + ResourceLoader.bgBag.getWidth() / 2 + 2 + FontRegistry.fontDim.measureText(GameText.questStatusText((byte)1).toCharArray()), panelY, entry.level);
            panelY += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
            FontRegistry.fontDim.drawParagraphTop(graphics, entry.title, 5, panelY, 230, 4);
         }

         // A non-empty menu means the entry offers TRAIN and VIEW together, so the left key is
         // labelled MENU.
         if (this.menuItems != null && !this.menuItems.isEmpty()) {
            this.game.paintSoftKeys(graphics, "MENU", "BACK", false);
            return;
         }

         // Without a menu the left soft key depends on the selected entry's state
         if (entry == null) {
            this.game.paintSoftKeys(graphics, null, "BACK", false);
         } else if (entry.selected && entry.count <= 0) {
            this.game.paintSoftKeys(graphics, "TRAIN", "BACK", false);
         } else if (!entry.selected && entry.count > 0) {
            this.game.paintSoftKeys(graphics, "VIEW", "BACK", false);
         } else {
            this.game.paintSoftKeys(graphics, null, "BACK", false);
         }
         return;
      }

      // Without a trainee, a positive lastInput picks a profession whose name, icon and
      // description are shown; TRAIN here leads handleKey to send 2015.
      if (GameState.lastInput > 0) {
         DrawUtils.fillRect(graphics, 4082797, 2, rowY - FontRegistry.fontBold.ascent / 2, 234 - ResourceLoader.scrollImage.getWidth(), FontRegistry.fontBold.ascent + FontRegistry.fontBold.descent);
         FontRegistry.fontBold.drawText(graphics, GameText.professionNames[GameState.lastInput - 1], 5, rowY, 4);
         panelY = 166 + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() * 2;
         DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, 5, panelY, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
         DrawUtils.drawImageTile(graphics, ResourceLoader.iconSkills, 5 + (ResourceLoader.bgBag.getWidth() / 2 - ResourceLoader.iconSkills.getWidth() / GameText.professionNames.length) / 2, panelY + (ResourceLoader.bgBag.getHeight() - ResourceLoader.iconSkills.getHeight()) / 2, GameText.professionNames.length, ResourceLoader.iconSkills.getWidth() / GameText.professionNames.length, ResourceLoader.iconSkills.getHeight(), GameState.lastInput - 1);
         FontRegistry.fontBold.drawText(graphics, GameText.professionNames[GameState.lastInput - 1], 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, panelY, 4);
         panelY += ResourceLoader.bgBag.getHeight() + 2;
         FontRegistry.fontDim.drawParagraphTop(graphics, GameText.professionDescription(GameState.lastInput), 5, panelY, 230, 4);
         this.game.paintSoftKeys(graphics, "TRAIN", "BACK", false);
      } else {
         FontRegistry.fontDim.drawParagraphTop(graphics, GameText.confirmPrompt((byte)42), 5, rowY + 40, 230, 4);
         this.game.paintSoftKeys(graphics, null, "BACK", false);
      }
   }

   public final void handleKey(int key) {
      if (FontRegistry.isKey1(key)) {
         // Paging stops at 1 below and at playerLevel above. Each step sends 2003, and onEvent
         // calls refresh when it succeeds.
         if (GameState.playerState > 1) {
            GameState.playerState--;
            this.game.requestServer((byte)0, true, true, (short)2003, GameState.pendingText);
         }

      } else if (FontRegistry.isKey3(key)) {
         if (GameState.playerState < GameState.playerLevel) {
            ++GameState.playerState;
            this.game.requestServer((byte)0, true, true, (short)2003, GameState.pendingText);
         }

      } else if (FontRegistry.isUpKey(key, false)) {
         if (this.selectedIndex > 0) {
            --this.selectedIndex;
            this.rebuildMenu();
         }

      } else if (FontRegistry.isDownKey(key, false)) {
         // With an empty roster the bound is -1, so down never moves.
         if (this.selectedIndex < this.roster.particleCount() - 1) {
            ++this.selectedIndex;
            this.rebuildMenu();
         }

      } else if (FontRegistry.isFireKey(key, false)) {
         // With no trainee, fire requests 2015 for the profession shown.
         if (!this.hasTrainee) {
            this.game.requestServer((byte)0, true, true, (short)2015, GameState.pendingText);
            return;
         }

         // Kept in GameState so that onCommand and onEvent act on the same entry once the server
         // replies.
         GameState.currentDetail = this.roster.getParticle(this.selectedIndex);
         if (GameState.currentDetail != null) {
            // A non-empty menu defers the choice to a ChoiceMenu, whose selection arrives in
            // onCommand.
            if (this.menuItems != null && !this.menuItems.isEmpty()) {
               this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null, this.menuItems, true, true);
            } else {
               // These checks mirror the soft-key labels painted for the same entry. TRAIN sends
               // 2016, and VIEW copies the entry's count into GameState.progress before sending
               // 2014. An entry that matches neither does nothing.
               if (GameState.currentDetail.selected && GameState.currentDetail.count <= 0) {
                  this.game.requestServer((byte)0, true, true, (short)2016, GameState.pendingText);
                  return;
               }

               if (!GameState.currentDetail.selected && GameState.currentDetail.count > 0) {
                  GameState.progress = GameState.currentDetail.count;
                  this.game.requestServer((byte)0, true, true, (short)2014, GameState.pendingText);
                  return;
               }
            }
         }
      } else if (FontRegistry.isSoftKey(key)) {
         this.onExit();
      }

   }

   public final void handleKeyRelease(int key) {
   }

   /**
    * index comes from the ChoiceMenu built in handleKey, and an out-of-range index drops
    * currentDetail. Command -123 (VIEW) and -122 (TRAIN) send the same requests that fire would.
    */
   public final void onCommand(byte index) {
      if (GameState.currentDetail == null) {
         return;
      }

      if (this.menuItems == null || index >= this.menuItems.size()) {
         GameState.currentDetail = null;
         return;
      }

      MenuItem item;
      switch((item = (MenuItem)this.menuItems.elementAt(index)).command) {
      case -123:
         GameState.progress = GameState.currentDetail.count;
         this.game.requestServer((byte)0, true, true, (short)2014, GameState.pendingText);
         return;
      case -122:
         this.game.requestServer((byte)0, true, true, (short)2016, GameState.pendingText);
         return;
      default:
      }
   }

   public final void onExit() {
      // Resets the paging to page 1 of 1 and sets lastInput to -1, which the non-trainee paint
      // branch treats as no profession chosen.
      GameState.playerState = GameState.playerLevel = 1;
      this.game.panel = null;
      if (this.game.popup != null) {
         this.game.popup.resetState();
      }

      this.roster.clearParticles();
      GameState.lastInput = -1;
      this.roster = null;
      if (this.menuItems != null) {
         this.menuItems.removeAllElements();
      }

      this.menuItems = null;
   }

   public final void onFocusChanged(boolean focused) {
   }

   /**
    * task.version carries the request code and result 1 means success. For every code, result 2
    * shows the generic errorMessage(-1) dialog, and results not listed are ignored.
    */
   public final void onEvent(HttpRequestTask task, byte result) {
      if (task == null) {
         return;
      }

      switch(task.version) {
      case 2003:
         switch(result) {
         case 1:
            this.refresh();
            return;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            return;
         default:
            return;
         }
      case 2014:
         switch(result) {
         case 1:
            this.game.panel2 = new ItemActionScreen(this.game, (byte)2);
            return;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            return;
         default:
            return;
         }
      case 2015:
         switch(result) {
         case 1:
            // Adds a path that starts with lastInput to the game loop. refresh then re-evaluates
            // hasTrainee through findPathById and resets the selection.
            short[] path = new short[]{(short)GameState.lastInput, 0, 375};
            GameState.gameLoop.addPath(path);
            this.refresh();
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)21), (byte)0);
            return;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            return;
         case 3:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)13), (byte)0);
            return;
         case 4:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)17), (byte)0);
            return;
         default:
            return;
         }
      case 2016:
         switch(result) {
         case 1:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)21), (byte)0);
            // Gold is charged from currentDetail.level before currentDetail is cleared on the next
            // line. Reversing the order would dereference null.
            GameState.gameLoop.hero.gold -= GameState.currentDetail.level;
            GameState.currentDetail = null;
            this.roster.removeParticle(this.selectedIndex);
            // Keeps the selection in range after removal. With 3 entries and index 2 trained, 2
            // remain and the index moves to 1; removing the only entry leaves the index at 0.
            if (this.selectedIndex >= this.roster.particleCount() && this.selectedIndex > 0) {
               --this.selectedIndex;
            }

            this.rebuildMenu();
            return;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            return;
         case 3:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)18), (byte)0);
            return;
         case 4:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)15), (byte)0);
            return;
         case 5:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)19), (byte)0);
            return;
         case 6:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)13), (byte)0);
            return;
         case 7:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)20), (byte)0);
            return;
         default:
            return;
         }
      default:
      }
   }

   /**
    * Called from the constructor and after successful 2003 and 2015 replies. It moves the
    * selection back to the first entry and discards the menu before rebuilding it.
    */
   private void refresh() {
      this.selectedIndex = 0;
      if (this.menuItems != null) {
         this.menuItems.removeAllElements();
      }

      this.menuItems = null;
      if (GameState.gameLoop.findPathById(GameState.lastInput) != null) {
         this.hasTrainee = true;
      } else {
         this.hasTrainee = false;
      }

      this.rebuildMenu();
   }

   /**
    * Reuses the existing vector when there is one. The menu stays empty if the selected particle
    * is null or the screen has no trainee.
    */
   private void rebuildMenu() {
      if (this.menuItems == null) {
         this.menuItems = new Vector();
      } else {
         this.menuItems.removeAllElements();
      }

      Menu entry;
      if ((entry = this.roster.getParticle(this.selectedIndex)) == null) {
         return;
      } else {
         if (this.hasTrainee && entry.selected && entry.count > 0) {
            this.menuItems.addElement(new MenuItem("TRAIN", (byte)-122, true));
            this.menuItems.addElement(new MenuItem("VIEW", (byte)-123, true));
         }

      }
   }
}
