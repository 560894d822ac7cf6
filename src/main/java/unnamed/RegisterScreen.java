/*
 * Registration form whose up and down keys walk five text fields: login name, password, repeated
 * password, phone and email. One TextEditor edits the selected field, and its text is copied into
 * values when the selection moves or fire is pressed. Fire checks the fields in a fixed order and
 * shows a popup for the first failure. If all checks pass, the entries fill a new
 * GameState.profile and request 1001 is sent; onEvent turns its result into the next screen or an
 * error popup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RegisterScreen extends Screen {
   private TextEditor input = null;
   /**
    * Selected field, 0 to 4, one per slot of values.
    */
   private byte selected = 0;
   private String[] values = null;

   public RegisterScreen(GameScreen gameScreen) {
      super(gameScreen);
      this.values = new String[5];
      // values is still all null here, so the first editor starts with an empty login name.
      this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[0], ""), 20, (byte)0);
   }

   public final void paint(Graphics graphics) {
      GameScreen.paintBackground(graphics, (byte)0);
      FontRegistry.fontTitle.drawText(graphics, GameText.mainMenuItems[1], 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
      // top is the y that drawParagraphTop returns after the intro text; every label and row below
      // is placed relative to it.
      int top = FontRegistry.fontGrey.drawParagraphTop(graphics, GameText.tutorialText((byte)0), 5, 5 + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight(), 230, 4);
      int labelX = 10 + DrawUtils.textWidth(FontRegistry.fontGrey, "LOGIN-NAME:");
      FontRegistry.fontGrey.drawText(graphics, "LOGIN-NAME:", labelX, top + 10 + (24 - FontRegistry.fontGrey.height) / 2, 8);
      FontRegistry.fontGrey.drawText(graphics, "PASSWORD:", labelX, top + 34 + (24 - FontRegistry.fontGrey.height) / 2, 8);
      // The long repeat label uses the paragraph routine in a box only as wide as PASSWORD: plus
      // 2. It starts at top+50, not the top+58 that the other labels' 24-pixel pattern would give.
      FontRegistry.fontGrey.drawParagraphTop(graphics, "REPEAT PASSWORD:", labelX, top + 50 + (24 - FontRegistry.fontGrey.ascent) / 2, DrawUtils.textWidth(FontRegistry.fontGrey, "PASSWORD:") + 2, 8);
      FontRegistry.fontGrey.drawText(graphics, "PHONE:", labelX, top + 82 + (24 - FontRegistry.fontGrey.height) / 2, 8);
      FontRegistry.fontGrey.drawText(graphics, "EMAIL:", labelX, top + 106 + (24 - FontRegistry.fontGrey.height) / 2, 8);
      int[] panelColors = new int[]{3089436, 6181442, 5851704, 3089436};
      // Leaves room for the asterisk drawn at labelX+5+fieldWidth; with labelX 70 and a 5-pixel
      // asterisk the field is 240-70-7-5-5 = 153 wide.
      int fieldWidth = 240 - labelX - 7 - DrawUtils.textWidth(FontRegistry.fontGrey, "*") - 5;

      for(byte row = 0; row < 5; ++row) {
         if (this.selected == row) {
            // Row r spans top+10+24r to top+34+24r; the selected row shows the live editor, the
            // others their stored value.
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, panelColors, 4345195, labelX + 2, top + 10 + row * 24, fieldWidth, 24);
            if (this.input != null) {
               this.input.paint(graphics, labelX + 2 + fieldWidth / 2, top + 10 + row * 24 + (24 - FontRegistry.fontYellow.height) / 2, fieldWidth - 10, 1);
            } else {
               FontRegistry.fontYellow.drawText(graphics, StringUtil.orDefault(this.values[row], ""), labelX + 2 + fieldWidth / 2, top + 10 + row * 24 + (24 - FontRegistry.fontYellow.height) / 2, 1);
            }
         } else {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, panelColors, 4405290, labelX + 2, top + 10 + row * 24, fieldWidth, 24);
            graphics.setColor(3813669);
            // Unselected rows get two lines inset 4 pixels along the top and left edges; for row 1
            // both start at (labelX+6, top+38), one runs right to labelX+fieldWidth-3 and one down
            // to top+53.
            graphics.drawLine(labelX + 6, top + 14 + row * 24, labelX + fieldWidth - 3, top + 14 + row * 24);
            graphics.drawLine(labelX + 6, top + 14 + row * 24, labelX + 6, top + 29 + row * 24);
            FontRegistry.fontYellow.drawText(graphics, StringUtil.orDefault(this.values[row], ""), labelX + 2 + fieldWidth / 2, top + 10 + row * 24 + (24 - FontRegistry.fontYellow.height) / 2, 1);
         }

         // the first three fields are required
         if (row < 3) {
            FontRegistry.fontGrey.drawText(graphics, "*", labelX + 5 + fieldWidth, top + 10 + row * 24 + (24 - FontRegistry.fontGrey.height) / 2, 4);
         }
      }

      // The right soft key reads CLEAR while the editor holds text and BACK when it is empty.
      if (this.input != null && this.input.getText().length() != 0) {
         this.game.paintSoftKeys(graphics, "REGISTER", "CLEAR", false);
      } else {
         this.game.paintSoftKeys(graphics, "REGISTER", "BACK", false);
      }
   }

   public final void handleKey(int key) {
      // Every key goes to the editor first; navigation, submit and exit see only keys it does not
      // handle.
      if (this.input == null || !this.input.handleKey(key)) {
         if (FontRegistry.isUpKey(key, true)) {
            // Moving saves the current text, then builds an editor from the new field's stored
            // value: arguments 20 and 0 for fields 0 to 2, 20 and 1 for phone, 60 and 0 for email.
            if (this.selected > 0) {
               if (this.input != null) {
                  this.values[this.selected] = this.input.getText();
               }

               --this.selected;
               switch(this.selected) {
               case 0:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[0], ""), 20, (byte)0);
                  break;
               case 1:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[1], ""), 20, (byte)0);
                  break;
               case 2:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[2], ""), 20, (byte)0);
                  break;
               case 3:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[3], ""), 20, (byte)1);
                  break;
               case 4:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[4], ""), 60, (byte)0);
               }
            }
         } else if (FontRegistry.isDownKey(key, true)) {
            // Down stops at the email field, index values.length - 1 = 4.
            if (this.selected < this.values.length - 1) {
               if (this.input != null) {
                  this.values[this.selected] = this.input.getText();
               }

               ++this.selected;
               switch(this.selected) {
               case 0:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[0], ""), 20, (byte)0);
                  break;
               case 1:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[1], ""), 20, (byte)0);
                  break;
               case 2:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[2], ""), 20, (byte)0);
                  break;
               case 3:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[3], ""), 20, (byte)1);
                  break;
               case 4:
                  this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(this.values[4], ""), 60, (byte)0);
               }
            }
         } else if (FontRegistry.isFireKey(key, true)) {
            // The selected field is saved first, so text not yet committed by moving is checked
            // too.
            if (this.input != null) {
               this.values[this.selected] = this.input.getText();
            }

            // Login name checks, in order: non-blank, allowed characters, leading letter, length 4
            // to 10; the password then gets the same checks with length 4 to 20.
            if (StringUtil.isBlank(this.values[0])) {
               this.game.dialog = new PopupDialog(this.game, "SORRY, PLEASE INPUT THE CORRECT LOGIN NAME: THE LOGIN NAME IS A REQUIRED FIELD.", (byte)0);
            } else if (!StringUtil.isValidName(this.values[0])) {
               this.game.dialog = new PopupDialog(this.game, "SORRY, PLEASE INPUT THE CORRECT LOGIN NAME: THE CHARACTERS MUST BE 'a-z', 'A-Z', '0-9', '.' , '-', '_'.", (byte)0);
            } else if (!StringUtil.startsWithLetter(this.values[0])) {
               this.game.dialog = new PopupDialog(this.game, "SORRY, PLEASE INPUT THE CORRECT LOGIN NAME: FIRST CHARACTER MUST BE 'a-z' or 'A-Z'.", (byte)0);
            } else if (this.values[0].length() >= 4 && this.values[0].length() <= 10) {
               if (StringUtil.isBlank(this.values[1])) {
                  this.game.dialog = new PopupDialog(this.game, "SORRY, PLEASE INPUT THE CORRECT PASSWORD: THE PASSWORD IS A REQUIRED FIELD.", (byte)0);
               } else if (!StringUtil.isValidName(this.values[1])) {
                  this.game.dialog = new PopupDialog(this.game, "SORRY, PLEASE INPUT THE CORRECT PASSWORD: THE CHARACTERS MUST BE 'a-z', 'A-Z', '0-9', '.' , '-', '_'.", (byte)0);
               } else if (!StringUtil.startsWithLetter(this.values[1])) {
                  this.game.dialog = new PopupDialog(this.game, "SORRY, PLEASE INPUT THE CORRECT PASSWORD: FIRST CHARACTER MUST BE 'a-z' or 'A-Z'.", (byte)0);
               } else if (this.values[1].length() >= 4 && this.values[1].length() <= 20) {
                  // values[1] is non-null here, so an untouched repeat field (null) counts as a
                  // mismatch.
                  if (!this.values[1].equals(this.values[2])) {
                     this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("PASSWORD:", 0, 0, (byte)3), (byte)0);
                  } else if (StringUtil.isBlank(this.values[4])) {
                     this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("EMAIL:", 0, 0, (byte)0), (byte)0);
                  } else if (this.values[4].indexOf("@") != -1) {
                     // A fresh profile replaces any existing one, and an empty phone or email
                     // becomes an empty string.
                     GameState.profile = new ProfileData();
                     GameState.profile.name = this.values[0];
                     GameState.profile.password = this.values[1];
                     GameState.profile.phone = StringUtil.orDefault(this.values[3], "");
                     GameState.profile.email = StringUtil.orDefault(this.values[4], "");
                     this.game.requestServer((byte)0, true, true, (short)1001, "http://203.0.113.10:8080/WODServer/wodservlet");
                  } else {
                     this.game.dialog = new PopupDialog(this.game, "SORRY, PLEASE INPUT THE CORRECT EMAIL ADDRESS.", (byte)0);
                  }
               } else {
                  this.game.dialog = new PopupDialog(this.game, "SORRY, PLEASE INPUT THE CORRECT PASSWORD: THE LENGTH SHOULD BETWEEN 4 TO 20.", (byte)0);
               }
            } else {
               this.game.dialog = new PopupDialog(this.game, "SORRY, PLEASE INPUT THE CORRECT LOGIN NAME: THE LENGTH SHOULD BETWEEN 4 TO 10.", (byte)0);
            }
         } else if (FontRegistry.isClearKey(key)) {
            // Reached only when the editor declines the clear key; closes the form.
            this.reset();
         }

      }
   }

   public final void handleKeyRelease(int key) {
      if (this.input == null || !this.input.handleKeyReleased(key)) ;
   }

   public final void onCommand(byte mode) {
   }

   public final void onExit() {
      this.reset();
   }

   /**
    * Drops values and detaches the screen but keeps the editor; paint and key handling need
    * values, so the screen is done after this.
    */
   public final void reset() {
      this.values = null;
      this.game.panel = null;
   }

   public final void onFocusChanged(boolean state) {
   }

   public final void onEvent(HttpRequestTask task, byte result) {
      if (task != null) {
         // Only request code 1001 is handled; results 2 to 6 clear the profile and show an error
         // popup.
         switch (task.version) {
            case 1001:
               switch (result) {
                  case 1:
                     // Success closes the form and opens the server list when no player name is
                     // known, else the bulletin.
                     this.reset();
                     if (StringUtil.isBlank(GameState.playerName)) {
                        ((GameScreen)this.game).panel = new ServerListScreen((GameScreen)this.game);
                     } else {
                        ((GameScreen)this.game).panel = new BulletinScreen((GameScreen)this.game);
                     }
                     break;
                  case 2:
                     GameState.profile = null;
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, GameText.errorMessage((byte)0), (byte)0);
                     break;
                  case 3:
                     GameState.profile = null;
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, GameText.errorMessage((byte)1), (byte)0);
                     break;
                  case 4:
                     GameState.profile = null;
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, GameText.errorMessage((byte)2), (byte)0);
                     break;
                  case 5:
                     GameState.profile = null;
                     ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, GameText.errorMessage((byte)3), (byte)0);
                     break;
                  // Result 6 shows GameState.title in upper case, or a fixed message when the
                  // title is blank.
                  case 6:
                     GameState.profile = null;
                     if (!StringUtil.isBlank(GameState.title)) {
                        ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, GameState.title.toUpperCase(), (byte)0);
                     } else {
                        ((GameScreen)this.game).dialog = new PopupDialog((GameScreen)this.game, "SORRY, THE REGISTER IS FAULT.", (byte)0);
                     }
                     break;
                  default:
                     break;
               }
            default:
         }
      }
   }
}
