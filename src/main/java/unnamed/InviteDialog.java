/*
 * Shows a centred invitation from another player (team, trade, guild or fight) and sends the
 * player's answer to the server. handleKey records the answer in GameState.saveVersion (1 agree, 0
 * refuse) and sends a request whose code depends on the invite type. handleResult later matches
 * that code against the finished task's version and reads the same saveVersion back. When the
 * player agreed, it opens the follow-up screen. In both cases it clears the shared GameState
 * invite fields and closes the dialog. The inviter's name (GameState.hintText), and for guilds the
 * guild name (GameState.errorText), must be set before construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class InviteDialog extends Popup {
   /**
    * Selects both the message and the request code: 1 team → 3040, 2 trade → 3031, 3 guild → 3057,
    * 4 fight → 4004.
    */
   private byte inviteType;
   private String inviteText;
   /**
    * Set by either answer key; handleResult only removes the dialog once it is true.
    */
   private boolean accepted;

   /**
    * The text is built once here from the shared GameState strings. A type outside 1–4 leaves
    * inviteText null.
    */
   public InviteDialog(GameScreen screen, byte inviteType) {
      super(screen);
      this.inviteType = inviteType;
      this.accepted = false;
      switch(this.inviteType) {
      case 1:
         this.inviteText = GameState.hintText + " INVITES YOU TO JOIN HIS TEAM, DO YOU AGREE?";
      default:
         break;
      case 2:
         this.inviteText = GameState.hintText + " INVITES YOU TO TRADE, DO YOU AGREE?";
         break;
      case 3:
         // The guild name in brackets is the same GameState.errorText that handleResult copies
         // into the profile on agreement.
         this.inviteText = GameState.hintText + " INVITES YOU TO JOIN [" + GameState.errorText + "], DO YOU AGREE?";
         break;
      case 4:
         this.inviteText = GameState.hintText + " CHALLENGES YOU TO FIGHT, DO YOU AGREE?";
      }
   }

   public final void draw(Graphics graphics) {
      // Box height is a 20 px margin, plus one dim-font line per wrapped line, plus the button
      // row. For example, 3 lines at 12 px with a title ascent of 10 gives 20 + 36 + 15 = 71.
      int height = 20 + FontRegistry.fontDim.getWrappedLineIndices(this.inviteText, 180).length * (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent) + (5 + FontRegistry.fontTitle.ascent);
      // Centres the box vertically in 320 px, so a 71 px box starts at (320 − 71) / 2 = 124.
      int y = (320 - height) / 2;
      int[] colors = new int[]{3089436, 6181442, 5851704, 3089436, 3813669, 3813669};
      DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, colors, 4405290, 20, y, 200, height);
      FontRegistry.fontDim.drawWrapped(graphics, this.inviteText, 30, y + 10, 180, 4);
      // Moves y from the box top to the button row: 124 + 71 − 10 − 10 = 175 in the example.
      y += height - 10 - FontRegistry.fontTitle.ascent;
      FontRegistry.fontTitle.drawText(graphics, "AGREE", 30, y, 4);
      FontRegistry.fontTitle.drawText(graphics, "REFUSE", 210, y, 8);
   }

   /**
    * Dispatches on the finished request's code. Status 1 is success, and other statuses replace
    * this dialog with an OK popup (type 0) holding a GameText error message. A null task is
    * ignored.
    */
   public final void handleResult(HttpRequestTask task, byte status) {
      if(task == null) {
         return;
      }

      switch(task.version) {
      case 3031:
         switch(status) {
         case 1:
            // saveVersion 1 means the player pressed AGREE; after a refusal the success branch
            // only clears the shared fields.
            if(GameState.saveVersion == 1) {
               if(GameState.currentTask != null) {
                  GameState.currentTask.clearAll();
                  GameState.currentTask = null;
               }

               // Any previous trade list is cleared first, then a new one carries the coin amount
               // and the inviter's name into the TradeMenu panel.
               GameState.currentTask = new SlotList();
               GameState.currentTask.count = GameState.coins;
               GameState.currentTask.label = GameState.hintText;
               this.screen.panel = new TradeMenu(this.screen);
            }

            GameState.coins = 0;
            GameState.hintText = null;
            // Only clears the dialog if it is still an InviteDialog, so a dialog of another kind
            // that replaced it stays up.
            if(this.accepted && this.screen.dialog != null && this.screen.dialog instanceof InviteDialog) {
               this.screen.dialog = null;
            }
            break;
         case 2:
            this.screen.dialog = new PopupDialog(this.screen, GameText.errorMessage((byte)-1), (byte)0);
            break;
         case 3:
            this.screen.dialog = new PopupDialog(this.screen, GameText.errorMessage((byte)45), (byte)0);
         }

         return;
      case 3040:
         switch(status) {
         case 1:
            GameState.coins = 0;
            GameState.hintText = null;
            if(this.accepted && this.screen.dialog != null && this.screen.dialog instanceof InviteDialog) {
               this.screen.dialog = null;
            }
            break;
         case 2:
            this.screen.dialog = new PopupDialog(this.screen, GameText.errorMessage((byte)-1), (byte)0);
            break;
         case 3:
            this.screen.dialog = new PopupDialog(this.screen, GameText.errorMessage((byte)45), (byte)0);
            break;
         case 4:
            // Team requests have two extra failure statuses, 4 and 5, which show messages 55 and
            // 56.
            this.screen.dialog = new PopupDialog(this.screen, GameText.errorMessage((byte)55), (byte)0);
            break;
         case 5:
            this.screen.dialog = new PopupDialog(this.screen, GameText.errorMessage((byte)56), (byte)0);
         }

         return;
      case 3057:
         switch(status) {
         case 1:
            // When accepted, the guild name shown in the invite text becomes the profile's guild.
            if(GameState.saveVersion == 1) {
               GameState.profile.guildName = GameState.errorText;
            }

            GameState.hintText = null;
            GameState.errorText = null;
            if(this.accepted && this.screen.dialog != null && this.screen.dialog instanceof InviteDialog) {
               this.screen.dialog = null;
            }
            break;
         case 2:
            this.screen.dialog = new PopupDialog(this.screen, GameText.errorMessage((byte)-1), (byte)0);
         }

         return;
      case 4004:
         switch(status) {
         case 1:
            if(GameState.saveVersion == 1) {
               // An accepted fight builds a fresh TurnState (phase 7, turn taken from
               // GameState.coins, inactive), switches the screen to state 12 and opens
               // BattleScreen.
               GameState.inventory = new TurnState();
               GameState.inventory.phase = 7;
               GameState.inventory.turn = GameState.coins;
               GameState.inventory.active = false;
               this.screen.state = 12;
               this.screen.panel = new BattleScreen(this.screen);
            }

            GameState.coins = 0;
            GameState.hintText = null;
            if(this.accepted && this.screen.dialog != null && this.screen.dialog instanceof InviteDialog) {
               this.screen.dialog = null;
            }
            break;
         case 2:
            this.screen.dialog = new PopupDialog(this.screen, GameText.errorMessage((byte)-1), (byte)0);
            break;
         case 3:
            this.screen.dialog = new PopupDialog(this.screen, GameText.errorMessage((byte)45), (byte)0);
         }
      default:
      }
   }

   /**
    * Returns true, unlike PopupDialog, which returns false.
    */
   public final boolean isBlocking() {
      return true;
   }

   /**
    * Fire means agree and clear means refuse. Both set accepted and send the same request code
    * with GameState.pendingText, differing only in saveVersion. Other keys do nothing, and every
    * key is reported as handled.
    */
   public final boolean handleKey(int key) {
      if(FontRegistry.isFireKey(key, false)) {
         switch(this.inviteType) {
         case 1:
            this.accepted = true;
            GameState.saveVersion = 1;
            this.screen.requestServer((byte)0, false, false, (short)3040, GameState.pendingText);
            break;
         case 2:
            this.accepted = true;
            GameState.saveVersion = 1;
            this.screen.requestServer((byte)0, false, false, (short)3031, GameState.pendingText);
            break;
         case 3:
            this.accepted = true;
            GameState.saveVersion = 1;
            this.screen.requestServer((byte)0, false, false, (short)3057, GameState.pendingText);
            break;
         case 4:
            this.accepted = true;
            GameState.saveVersion = 1;
            this.screen.requestServer((byte)0, false, false, (short)4004, GameState.pendingText);
         }
      } else if(FontRegistry.isClearKey(key)) {
         switch(this.inviteType) {
         case 1:
            this.accepted = true;
            GameState.saveVersion = 0;
            this.screen.requestServer((byte)0, false, false, (short)3040, GameState.pendingText);
            break;
         case 2:
            this.accepted = true;
            GameState.saveVersion = 0;
            this.screen.requestServer((byte)0, false, false, (short)3031, GameState.pendingText);
            break;
         case 3:
            this.accepted = true;
            GameState.saveVersion = 0;
            this.screen.requestServer((byte)0, false, false, (short)3057, GameState.pendingText);
            break;
         case 4:
            this.accepted = true;
            GameState.saveVersion = 0;
            this.screen.requestServer((byte)0, false, false, (short)4004, GameState.pendingText);
         }
      }

      return true;
   }
}
