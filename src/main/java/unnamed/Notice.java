/*
 * Shows a one-prompt text box above the bottom button strip and sends what the user types as a
 * chat message. Keys go to the TextEditor first, and only keys it does not consume reach the fire
 * and clear handling. A fire press with text that is not blank fills a GameState message and
 * issues a server request. onEvent receives the result: on success it stores or queues the message
 * and closes the box through onExit, and on failure it shows an error while the box stays open.
 * For action 0 the caller must have created GameState.currentSettings beforehand, because
 * handleKey only fills in its type and text.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text box at the bottom of the screen. action 0 sends currentSettings as a chat message (3050).
 * action 1 sends a ChatMessage (3038).
 */
public final class Notice extends Screen {
   /**
    * Set to null by onExit, so paint and both key handlers check it before use.
    */
   private TextEditor input;
   private int boxHeight;
   private int boxY;
   private byte mode;
   private String prompt;
   private byte action;

   public Notice(GameScreen screen, byte mode, String prompt, byte action) {
      super(screen);
      this.mode = mode;
      this.prompt = StringUtil.orDefault(prompt, "");
      // Three lines of the yellow font plus 8 px of padding. For example, an ascent of 9 and a
      // descent of 3 give 3 * 12 + 8 = 44 px.
      this.boxHeight = 3 * (FontRegistry.fontYellow.ascent + FontRegistry.fontYellow.descent) + 8;
      // Places the box so that the bgLine strip plus the filled box end exactly where paint draws
      // bgButton. The fill ends at boxY + line height + boxHeight, which equals label + button + 2
      // * line + 217.
      this.boxY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 217 - this.boxHeight;
      this.input = new TextEditor(FontRegistry.fontYellow, "", 50, (byte)0);
      this.action = action;
   }

   public final void paint(Graphics g) {
      g.drawImage(ResourceLoader.bgLine, 0, this.boxY, 0);
      int y = this.boxY + ResourceLoader.bgLine.getHeight();
      DrawUtils.fillRect(g, 2366742, 0, y, 240, this.boxHeight);
      // The y value here equals the bottom of the filled box, so the button strip sits directly
      // under it.
      g.drawImage(ResourceLoader.bgButton, 0, ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 217 + ResourceLoader.bgLine.getHeight(), 0);
      y += 4;
      FontRegistry.fontDim.drawString(g, this.prompt, 5, y, 4);
      y += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
      if(this.input != null) {
         // The editor is given two yellow-font lines; the remaining third line of boxHeight is
         // taken by the prompt and the padding.
         this.input.paintWrapped(g, 5, y, 230, 2 * (FontRegistry.fontYellow.ascent + FontRegistry.fontYellow.descent));
         // SEND and CLEAR are only offered while there is text to send; an empty editor shows just
         // BACK.
         if(!StringUtil.isBlank(this.input.getText())) {
            this.game.paintSoftKeys(g, "SEND", "CLEAR", false);
            return;
         }
      }

      this.game.paintSoftKeys(g, null, "BACK", false);
   }

   public final void handleKey(int key) {
      // Keys the editor consumes, such as typing, never trigger send or close.
      if(this.input != null && this.input.handleKey(key)) {
         return;
      }

      if(FontRegistry.isFireKey(key, true)) {
         // A fire press with blank text does nothing, so empty messages are never sent.
         if(this.input != null && !StringUtil.isBlank(this.input.getText())) {
            switch(this.action) {
            case 0:
               // The mode given to the constructor becomes the message type. For
               // PlayerListScreen's TALK this is 1.
               GameState.currentSettings.type = this.mode;
               GameState.currentSettings.text = this.input.getText();
               // The response to request 3050 arrives in onEvent, which queues currentSettings on
               // success.
               this.game.requestServer((byte)0, true, true, (short)3050, GameState.pendingText);
               return;
            case 1:
               // Action 1 builds a new message in currentList instead, with the profile score as
               // the sender id. onEvent appends it to listE when request 3038 succeeds.
               GameState.currentList = new ChatMessage();
               GameState.currentList.senderId = GameState.profile.score;
               GameState.currentList.senderName = GameState.profile.name;
               GameState.currentList.text = this.input.getText();
               // Falls through into the default branch, which only returns.
               this.game.requestServer((byte)0, true, false, (short)3038, GameState.pendingText);
            default:
               return;
            }
         }
      } else if(FontRegistry.isClearKey(key)) {
         // Reached only when the editor did not consume the clear key, so clearing text takes
         // priority over closing.
         this.onExit();
      }

   }

   public final void handleKeyRelease(int key) {
      if(this.input != null && this.input.handleKeyReleased(key)) {
         return;
      }

   }

   public final void onCommand(byte index) {
   }

   public final void onExit() {
      // Besides resetting any popup, removes this box from the game and drops the editor and the
      // pending private message.
      if(this.game.popup != null) {
         this.game.popup.resetState();
      }

      this.game.overlay = null;
      this.input = null;
      GameState.currentSettings = null;
   }

   public final void onFocusChanged(boolean focused) {
   }

   public final void onEvent(HttpRequestTask task, byte result) {
      // Responses without a task are ignored.
      if(task == null) {
         return;
      }

      switch(task.version) {
      case 3038:
         switch(result) {
         case 1:
            if(GameState.listE == null) {
               // Created lazily on the first successful send, with room for 10 messages.
               GameState.listE = new Vector(10);
            }

            // keep at most the vector's capacity by dropping the oldest entry
            if(GameState.listE.size() == GameState.listE.capacity()) {
               GameState.listE.removeElementAt(0);
            }

            GameState.currentList.text = GameState.currentList.text;
            // The sent message is appended only after the server accepted it, and currentList is
            // released afterwards.
            GameState.listE.addElement(GameState.currentList);
            GameState.currentList = null;
            GameState.dirty = true;
            this.onExit();
            break;
         case 2:
            // On failure the box is not closed, so the text can be sent again.
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            return;
         }
         break;
      case 3050:
         switch(result) {
         case 1:
            // The message is queued under this box's mode, and onExit then clears currentSettings.
            ChatMessageQueue.addMessage(this.mode, GameState.currentSettings);
            this.onExit();
            return;
         case 2:
            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            return;
         default:
            return;
         }
      }

   }
}
