/*
 * Login form whose focus index runs from 0 to 4: login name, password, SUBMIT, REGISTER and forgot
 * password. One TextEditor serves the focused text field, and its text is copied into values when
 * focus leaves that field. SUBMIT and forgot password copy the fields into GameState.profile and
 * send requests 1002 and 9006. onEvent reads each result and either opens the next screen or shows
 * a popup. reset detaches the screen and drops its state; the clear key, REGISTER and exit all
 * call it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class LoginScreen extends Screen {
   /**
    * Focus 0 and 1 are the text fields, 2 to 4 the actions; comparing with values.length (2) tells
    * them apart.
    */
   private byte focus = 0;
   private TextEditor input = null;
   /**
    * Index 0 holds the login name and 1 the password, pre-filled from the saved profile when there
    * is one.
    */
   private String[] values = null;

   public LoginScreen(GameScreen gameScreen) {
      super(gameScreen);
      this.values = new String[2];
      if (GameState.profile != null) {
         this.values[0] = StringUtil.orDefault(GameState.profile.name, "");
         this.values[1] = StringUtil.orDefault(GameState.profile.password, "");
      }

      this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[0], ""), 20, (byte)0);
   }

   public final void paint(Graphics graphics) {
      GameScreen.paintBackground(graphics, (byte)0);
      FontRegistry.fontTitle.drawText(graphics, GameText.mainMenuItems[0], 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
      // Labels end at labelX and fields begin 2 pixels to its right; with a 60-pixel LOGIN-NAME:
      // label, labelX is 70 and each field spans 72 to 230.
      int labelX = 10 + DrawUtils.textWidth(FontRegistry.fontGrey, "LOGIN-NAME:");
      // Rows are 24 pixels high: the name field starts at y 120 and the password field at 144.
      int y = 120;
      FontRegistry.fontGrey.drawText(graphics, "LOGIN-NAME:", labelX, y + (24 - FontRegistry.fontGrey.height) / 2, 8);
      FontRegistry.fontGrey.drawText(graphics, "PASSWORD:", labelX, 144 + (24 - FontRegistry.fontGrey.height) / 2, 8);
      int[] panelColors = new int[]{3089436, 6181442, 5851704, 3089436};

      for(byte row = 0; row < 2; ++row) {
         if (this.focus == row) {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, panelColors, 4345195, labelX + 2, y, 240 - labelX - 12, 24);
            if (this.input != null) {
               // The x passed is the field's centre, 72 + 158/2 = 151 when labelX is 70, and the
               // editor gets 10 pixels less than the field width.
               this.input.paint(graphics, labelX + 2 + (240 - labelX - 12) / 2, y + (24 - FontRegistry.fontDim.height) / 2, 240 - labelX - 22, 1);
            } else {
               FontRegistry.fontYellow.drawText(graphics, StringUtil.orDefault(this.values[row], ""), labelX + 2 + (240 - labelX - 12) / 2, y + (24 - FontRegistry.fontDim.height) / 2, 1);
            }
         } else {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, panelColors, 4405290, labelX + 2, y, 240 - labelX - 12, 24);
            FontRegistry.fontYellow.drawText(graphics, StringUtil.orDefault(this.values[row], ""), labelX + 2 + (240 - labelX - 12) / 2, y + (24 - FontRegistry.fontDim.height) / 2, 1);
         }

         y += 24;
      }

      // After the loop y is 168, so SUBMIT sits at 178 and each later action one title-font line
      // plus 3 pixels lower.
      y = y + 10;
      FontRegistry.fontTitle.drawText(graphics, "SUBMIT", labelX + 2, y, 4);
      if (this.focus == 2) {
         // The icon marks the focused action, placed just left of labelX and centred on the text
         // line.
         graphics.drawImage(ResourceLoader.iconMp, labelX - ResourceLoader.iconMp.getWidth(), y + (FontRegistry.fontTitle.height - ResourceLoader.iconMp.getHeight()) / 2, 0);
      }

      y += FontRegistry.fontTitle.height + FontRegistry.fontTitle.leading + 3;
      FontRegistry.fontTitle.drawText(graphics, "REGISTER", labelX + 2, y, 4);
      if (this.focus == 3) {
         graphics.drawImage(ResourceLoader.iconMp, labelX - ResourceLoader.iconMp.getWidth(), y + (FontRegistry.fontTitle.height - ResourceLoader.iconMp.getHeight()) / 2, 0);
      }

      y += FontRegistry.fontTitle.height + FontRegistry.fontTitle.leading + 3;
      FontRegistry.fontTitle.drawText(graphics, "I FORGET MY PASSWORD", labelX + 2, y, 4);
      if (this.focus == 4) {
         graphics.drawImage(ResourceLoader.iconMp, labelX - ResourceLoader.iconMp.getWidth(), y + (FontRegistry.fontTitle.height - ResourceLoader.iconMp.getHeight()) / 2, 0);
      }

      // INPUT or CLEAR follows the stored value of the focused field, not the editor's live text;
      // the action rows show OK.
      if (this.focus < this.values.length) {
         if (StringUtil.isBlank(this.values[this.focus])) {
            this.game.paintSoftKeys(graphics, "INPUT", "BACK", false);
         } else {
            this.game.paintSoftKeys(graphics, "CLEAR", "BACK", false);
         }
      } else {
         this.game.paintSoftKeys(graphics, "OK", "BACK", false);
      }

   }

   public final void handleKey(int key) {
      // Fire is checked before any other key, so on the text rows the editor receives -8 in place
      // of the fire key itself.
      if (FontRegistry.isFireKey(key, true)) {
         switch (this.focus) {
            case 0:
            case 1:
               if (this.input != null) {
                  // -8 is the clear key code passed to the editor
                  this.input.handleKey(-8);
               }
               break;
            case 2:
               // With focus 2 this copy never runs; the field texts were already saved when focus
               // left them.
               if (this.input != null && this.focus < this.values.length) {
                  this.values[this.focus] = this.input.getText();
               }

               // The first blank field gets a validation popup and nothing is sent.
               if (StringUtil.isBlank(this.values[0])) {
                  this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("LOGIN-NAME:", 0, 0, (byte)0), (byte)0);
               } else if (StringUtil.isBlank(this.values[1])) {
                  this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("PASSWORD:", 0, 0, (byte)0), (byte)0);
               } else {
                  // The profile is created on first use and then overwritten with the typed name
                  // and password; onEvent clears it again on failure.
                  if (GameState.profile == null) {
                     GameState.profile = new ProfileData();
                  }

                  GameState.profile.name = this.values[0];
                  GameState.profile.password = this.values[1];
                  this.game.requestServer((byte)0, true, true, (short)1002, "http://203.0.113.10:8080/WODServer/wodservlet");
               }
               break;
            case 3:
               // reset must run first, because it nulls game.panel and would otherwise remove the
               // new form.
               this.reset();
               this.game.panel = new RegisterScreen(this.game);
               break;
            case 4:
               if (this.input != null && this.focus < this.values.length) {
                  this.values[this.focus] = this.input.getText();
               }

               // Forgot password needs only the login name; the password field is neither checked
               // nor stored.
               if (StringUtil.isBlank(this.values[0])) {
                  this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("LOGIN-NAME:", 0, 0, (byte)0), (byte)0);
               } else {
                  if (GameState.profile == null) {
                     GameState.profile = new ProfileData();
                  }

                  GameState.profile.name = this.values[0];
                  this.game.requestServer((byte)0, true, true, (short)9006, "http://203.0.113.10:8080/WODServer/wodservlet");
               }
         }
      } else if (FontRegistry.isClearKey(key)) {
         this.reset();
      } else if (this.input == null || !this.input.handleKey(key)) {
         if (FontRegistry.isUpKey(key, true)) {
            if (this.focus > 0) {
               // Leaving a text field saves its text and builds a fresh editor for the new field.
               // From an action row the focus just moves, so stepping up from 2 reaches field 1
               // with the editor kept from moving down.
               if (this.focus < this.values.length) {
                  if (this.input != null) {
                     this.values[this.focus] = this.input.getText();
                  }

                  --this.focus;
                  switch(this.focus) {
                  case 0:
                     this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[0], ""), 20, (byte)0);
                     break;
                  case 1:
                     this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[1], ""), 20, (byte)0);
                  }
               } else {
                  --this.focus;
               }
            }
         } else if (FontRegistry.isDownKey(key, false) && this.focus < 4) {
            if (this.focus < this.values.length) {
               if (this.input != null) {
                  this.values[this.focus] = this.input.getText();
               }

               ++this.focus;
               switch(this.focus) {
               case 0:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[0], ""), 20, (byte)0);
                  break;
               case 1:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[1], ""), 20, (byte)0);
               }
            } else {
               ++this.focus;
            }
         }
      }

   }

   public final void handleKeyRelease(int key) {
      if (FontRegistry.isFireKey(key, true)) {
         // On the text rows a fire release is passed on as the same code the press sent in
         // handleKey.
         if (this.input != null && this.focus < this.values.length) {
            this.input.handleKeyReleased(-8);
         }
      } else if (this.input == null || !this.input.handleKeyReleased(key));

   }

   public final void onCommand(byte mode) {
   }

   public final void onExit() {
      this.reset();
   }

   /**
    * Detaches the screen and drops values and the editor; paint needs values, so this instance is
    * finished afterwards.
    */
   public final void reset() {
      this.game.panel = null;
      this.values = null;
      this.input = null;
   }

   public final void onFocusChanged(boolean state) {
   }

   public final void onEvent(HttpRequestTask task, byte result) {
      if (task != null) {
         // Replies are dispatched on task.version: 1002 for login, 9006 for the password reminder,
         // and any other code is ignored.
         switch (task.version) {
            case 1002:
               switch (result) {
                  case 1:
                     // On success the screen closes and the player is saved. Next comes the server
                     // list when no player name is known, else the bulletin.
                     this.reset();
                     SaveStorage.savePlayer();
                     if (StringUtil.isBlank(GameState.playerName)) {
                        ((GameScreen)this.game).panel = new ServerListScreen((GameScreen)this.game);
                     } else {
                        ((GameScreen)this.game).panel = new BulletinScreen((GameScreen)this.game);
                     }
                     break;
                  case 2:
                     // Failed logins drop the profile; results 2 and 3 pick different error texts.
                     GameState.profile = null;
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, GameText.errorMessage((byte)0), (byte)0);
                     break;
                  case 3:
                     GameState.profile = null;
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, GameText.errorMessage((byte)4), (byte)0);
                     break;
                  default:
                     break;
               }
               break;
            case 9006:
               switch (result) {
                  case 1:
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, "YOUR PASSWAORD HAS BEEN SENT TO YOUR MAIL ADDRESS.", (byte)0);
                     break;
                  case 2:
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, GameText.errorMessage((byte)0), (byte)0);
                     break;
                  case 3:
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, "THAT USERNAME DOESN'T EXIST, PLEASE INPUT AGAIN.", (byte)0);
                     break;
                  case 4:
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, GameState.title, (byte)0);
               }

               // Runs after every reminder result, listed or not, so the profile is discarded each
               // time.
               GameState.profile = null;
         }
      }

   }
}
