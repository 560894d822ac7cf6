/*
 * Asks the player to confirm one of three actions, picked by the type byte: types 1 and 2 show an
 * EXIT prompt and type 3 a CHANGE CHARACTER prompt, each with YES and NO soft keys. The
 * constructor lays the prompt out once, paint draws it, and handleKey acts on the fire or clear
 * key. On YES, types 1 and 3 send request 9002 or 9003 and leave the reply to onEvent. On response
 * 1 that reply ends the application or opens character selection, and on listed failures it shows
 * an error popup. Type 2 calls notifyDestroyed at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConfirmScreen extends Screen {

   /**
    * Wrap width of the prompt text, in pixels.
    */
   private int maxWidth;
   /**
    * Height limit passed to drawParagraph: the 320-pixel screen height less two bgButton heights
    * and one bgLine height.
    */
   private int maxHeight;
   
   /**
    * 1 and 2 both confirm exit (1 through request 9002, 2 directly), and 3 confirms a character
    * change. Any other value draws only the background and soft keys, and keys do nothing.
    */
   private byte type;
   /**
    * Top of the prompt paragraph, fixed in the constructor and reused by every paint.
    */
   private int textY;

   public ConfirmScreen(GameScreen parent, byte type) {
      super(parent);
      this.type = type;
      
      this.maxWidth = 200;
      this.maxHeight = 320 - (ResourceLoader.bgButton.getHeight() << 1) - ResourceLoader.bgLine.getHeight();
      switch(this.type) {
         case 1:
         case 2: {
            short[][] tmp = FontRegistry.fontYellow.getWrappedLineIndices(GameText.confirmPrompt((byte) 5), maxWidth);
            // Centres the wrapped block vertically on the 320-pixel screen: 3 lines of height 16
            // give (320 - 48) >> 1 = 136.
            this.textY = (320 - tmp.length * FontRegistry.fontYellow.height) >> 1;
            break;
         }
         case 3: {
            short[][] tmp = FontRegistry.fontYellow.getWrappedLineIndices(GameText.confirmPrompt((byte) 49), maxWidth);
            this.textY = (320 - tmp.length * FontRegistry.fontYellow.height) >> 1;
            break;
         }
         default: break;
      }
      
      // Keeps the text below a header band of one bgButton plus one bgLine height. A long prompt
      // that would centre higher starts there instead, and so does an unknown type, whose textY is
      // still 0.
      if (this.textY < ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight()) {
         this.textY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight();
      }
   }

   public final void paint(Graphics g) {
      GameScreen.paintBackground(g, (byte) 0);
      switch(this.type) {
         case 1:
         case 2: {
            // The title is centred in a 23-pixel band starting at y 11: a font height of 15 puts
            // it at 11 + (23 - 15) / 2 = 15.
            FontRegistry.fontTitle.drawText(g, "EXIT", 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
            FontRegistry.fontYellow.drawParagraph(g, GameText.confirmPrompt((byte) 5), 120, this.textY, this.maxWidth, maxHeight, 1);
            break;
         }         
         case 3: {
            FontRegistry.fontTitle.drawText(g, "CHANGE CHARACTER", 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
            FontRegistry.fontYellow.drawParagraph(g, GameText.confirmPrompt((byte) 49), 120, this.textY, this.maxWidth, maxHeight, 1);
            break;
         }         
         default: break;
      }
      
      // YES and NO are drawn for every type, including unknown ones.
      this.game.paintSoftKeys(g, "YES", "NO", false);
   }

   public final void handleKey(int key) {
      switch(this.type) {
         // Type 1: YES plays sound 2, sets GameState.saveVersion to 1 and sends request 9002. The
         // application ends only when onEvent gets response 1. Both keys end with resetState.
         case 1: {
            if (FontRegistry.isFireKey(key, false)) {
               this.game.setSound(2, false);
               
               GameState.saveVersion = 1;
               this.game.requestServer((byte) 0, false, true, (short) 9002, GameState.pendingText);
               this.game.resetState();
            } else if (FontRegistry.isClearKey(key)) {
               this.close();
               this.game.resetState();
            }            
            
            break;
         }
         // Type 2 ends the application without a server round trip, and NO only closes, with no
         // resetState.
         case 2: {
            if (FontRegistry.isFireKey(key, false)) {
               this.game.setSound(2, false);
               this.game.game.notifyDestroyed();
            } else if (FontRegistry.isClearKey(key)) {
               this.close();
            }
            
            break;
         }         
         case 3: {
            if (FontRegistry.isFireKey(key, false)) {
               // The secondary and tertiary requests are cancelled before request 9003, so the next
               // character starts without them.
               if (GameState.secondaryScreen != null) {
                  GameState.secondaryScreen.cancel();
                  GameState.secondaryScreen = null;
               }
               
               if (GameState.tertiaryScreen != null) {
                  GameState.tertiaryScreen.cancel();
                  GameState.tertiaryScreen = null;
               }
               
               this.game.setSound(2, false);
               // The reply to 9003 is handled in onEvent, which replaces this panel with
               // CharacterSelectScreen on response 1.
               this.game.requestServer((byte) 0, false, true, (short) 9003, GameState.pendingText);
               this.game.resetState();
            } else if (FontRegistry.isClearKey(key)) {
               this.close();
               this.game.resetState();
            }
            
            break;
         }         
         default: break;
      }
   }
   
   public final void handleKeyRelease(int keyCode) {
   }
   
   public final void onCommand(byte count) {     
   }
   
   /**
    * Exiting only clears the panel and does not call resetState.
    */
   public final void onExit() {
      this.close();
   }

   /**
    * Closes by clearing game.panel. game.dialog and any other layer are left as they are.
    */
   public final void close() {
      this.game.panel = null;
   }
   
   public final void onFocusChanged(boolean visible) {
   }   
   
   /**
    * Replies are matched by task.version against the two requests this screen sends. A null task,
    * or any other version or response code, does nothing.
    */
   public final void onEvent(HttpRequestTask task, byte response) {
      if (task == null)
         return;
      
      switch(task.version) {
         case 9002: {
            // Response 1 ends the application. Responses 2 to 5 each open a type-1 error popup
            // with their own error code, and the screen stays open.
            switch(response) {
               case 1: {
                  this.game.game.notifyDestroyed();
                  break;
               }
               case 2: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 1);
                  break;
               }               
               case 3: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -4), (byte) 1);
                  break;
               }               
               case 4: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -3), (byte) 1);
                  break;
               } 
               case 5: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -2), (byte) 1);
                  break;
               }   
               default: break;
            }             
            
            break;
         } 
         case 9003: {
            switch(response) {
               case 1: {
                  // Response 1 clears the panel, calls shutdown and switches GameState to mode 1
                  // before CharacterSelectScreen is set. The new screen is therefore the panel
                  // left in place.
                  this.game.panel = null;
                  
                  this.game.shutdown();
                  GameState.setMode((byte) 1);
                  
                  this.game.panel = new CharacterSelectScreen(this.game);
                  break;
               }
               case 2: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 1);                  
                  break;
               }               
               default: break;
            }             
            
            break;
         }         
         default: break;
      }
   }

}
