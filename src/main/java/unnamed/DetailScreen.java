/*
 * Lets the player compose a mail whose draft lives in GameState.nextMenu: tooltip holds the
 * recipient, name the title, description the message, price the money and slot the attached item.
 * One TextEditor serves whichever row has focus. handleKey offers each key to it first. When up,
 * down, left or right moves focus, the editor's text is written back to the draft or to amounts,
 * and a new editor is built from the next row's stored value. paint reads the draft and the
 * focused row to draw the five rows and the soft keys. Fire on the Item row asks the server (3001)
 * before opening a BagScreen; fire elsewhere checks the draft and sends it (3022), and onEvent
 * turns each server result into a screen, a popup or onExit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DetailScreen extends Screen {

   /**
    * The one editor for the focused row or money part. Its text reaches GameState.nextMenu or
    * amounts only when focus moves or fire is pressed, so paint shows the editor instead of the
    * stored value for the focused row.
    */
   private TextEditor inputField = null;

   /**
    * Height of the Message box, set in the constructor so that the five rows end at a fixed
    * bottom.
    */
   private int messageBoxHeight;
   /**
    * Focused row: 0 To, 1 Title, 2 Message, 3 Money, 4 Item. Up and down move it by one within 0
    * to 4, and up stops at 1 unless recipientBlank.
    */
   private byte fieldIndex;
   /**
    * Which of the three money parts the editor holds while fieldIndex is 3. It resets to 0
    * whenever the Money row is left.
    */
   private byte amountIndex;
   /**
    * Three money parts by place value: price is amounts[0] * 10000 + amounts[1] * 100 +
    * amounts[2]. Editors allow 5 chars for part 0 and 2 for parts 1 and 2, so the lower parts stay
    * at most 99 and never spill into the next place.
    */
   private int[] amounts;
   /**
    * Set when a 3001 request returns result 1; later fire presses on the Item row then open the
    * bag at once instead of asking the server again.
    */
   private boolean paymentRequested;
   /**
    * True when the constructor got a blank recipient; only then can up move focus from Title to
    * To.
    */
   private boolean recipientBlank;

   /**
    * Starts a new draft in GameState.nextMenu, replacing any earlier one. A non-blank recipient is
    * fixed, and focus starts on Title with a 30-char editor. Otherwise focus starts on To with a
    * 20-char editor. An itemIndex of 0 leaves id unset.
    */
   public DetailScreen(GameScreen screen, int itemIndex, String recipient) {
      super(screen);
      GameState.nextMenu = new ItemRecord();
      if (itemIndex != 0) {
         GameState.nextMenu.id = itemIndex;
      }

      if (!StringUtil.isBlank(recipient)) {
         this.fieldIndex = 1;
         GameState.nextMenu.tooltip = recipient;
         this.inputField = new TextEditor(FontRegistry.fontYellow, "", 30, (byte)0);
      } else {
         this.recipientBlank = true;
         this.inputField = new TextEditor(FontRegistry.fontYellow, "", 20, (byte)0);
      }

      // Subtracts the other rows and bars from 226. paint starts at label + button + line + 2 and
      // adds 30 for To, 30 for Title, this height, 30 for Money and the bag height, so the Item
      // row always ends at 318 minus one button height, whatever the image sizes.
      this.messageBoxHeight = 226 - ResourceLoader.bgLabel.getHeight() - ResourceLoader.bgButton.getHeight() * 2 - ResourceLoader.bgLine.getHeight() - ResourceLoader.bgBag.getHeight();
      // All parts start at 0, which paint draws as "0" and the editors open as empty.
      this.amounts = new int[3];
   }

   public final void paint(Graphics g) {
      this.game.paintSelector(g, (byte)3, (byte)1);
      DrawUtils.fillRect(g, 2366742, 0, 72, 240, 214);
      // Labels are drawn with anchor 8 (as Graphics.RIGHT) at x = left, so each ends where its box
      // begins; measuring "Message:", the longest label, puts that label at x = 5.
      int left = 5 + FontRegistry.fontBody.charsWidth("Message:".toCharArray());
      // Rows start under the label, button and line bars plus 2 pixels; each row is 30 high except
      // Message and Item.
      int y = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 2;
      // Text is centered in the 30-pixel row by adding (30 - height) / 2; a font height of 14
      // gives an offset of 8.
      FontRegistry.fontBody.drawText(g, "To:", left, y + (30 - FontRegistry.fontBody.height) / 2, 8);
      // The focused row gets panel colour 4608894 and the live editor; other rows get 4405290 and
      // the value stored in the draft. Every row below follows the same pattern.
      if (this.fieldIndex == 0) {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, left + 2, y, 240 - left - 7, 30);
         if (this.inputField != null) {
            this.inputField.paint(g, left + 7, y + (30 - FontRegistry.fontDim.height) / 2, 240 - left - 17, 4);
         } else {
            FontRegistry.fontDim.drawText(g, StringUtil.orDefault(GameState.nextMenu.tooltip, ""), left + 7, y + (30 - FontRegistry.fontDim.ascent) / 2, 4);
         }
      } else {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, left + 2, y, 240 - left - 7, 30);
         FontRegistry.fontGold.drawText(g, StringUtil.orDefault(GameState.nextMenu.tooltip, ""), left + 7, y + (30 - FontRegistry.fontWhite.ascent) / 2, 4);
      }

      y += 30;
      FontRegistry.fontBody.drawText(g, "Title:", left, y + (30 - FontRegistry.fontBody.height) / 2, 8);
      if (this.fieldIndex == 1) {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, left + 2, y, 240 - left - 7, 30);
         if (this.inputField != null) {
            this.inputField.paint(g, left + 7, y + (30 - FontRegistry.fontDim.height) / 2, 240 - left - 17, 4);
         } else {
            FontRegistry.fontDim.drawTextClipped(
               g,
               StringUtil.orDefault(GameState.nextMenu.name, ""),
               left + 7,
               y + (30 - FontRegistry.fontDim.height) / 2,
               left + 7,
               240 - left - 17,
               4
            );
         }
      } else {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, left + 2, y, 240 - left - 7, 30);
         FontRegistry.fontDim
            .drawTextClipped(g, StringUtil.orDefault(GameState.nextMenu.name, ""), left + 7, y + (30 - FontRegistry.fontDim.ascent) / 2, left + 7, 240 - left - 17, 4);
      }

      y += 30;
      FontRegistry.fontBody.drawText(g, "Message:", left, y + (30 - FontRegistry.fontBody.height) / 2, 8);
      // Message uses paintWrapped and a paragraph draw, so the text of up to 300 chars wraps
      // inside messageBoxHeight, 8 pixels below the box top.
      if (this.fieldIndex == 2) {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, left + 2, y, 240 - left - 7, this.messageBoxHeight);
         if (this.inputField != null) {
            this.inputField.paintWrapped(g, left + 7, y + 8, 240 - left - 17, this.messageBoxHeight - 20);
         } else {
            FontRegistry.fontDim
               .drawParagraphClipped(
                  g, StringUtil.orDefault(GameState.nextMenu.description, ""), left + 7, y + 8, y + 8, 240 - left - 17, this.messageBoxHeight - 16, 4
               );
         }
      } else {
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, left + 2, y, 240 - left - 7, this.messageBoxHeight);
         FontRegistry.fontDim
            .drawParagraphClipped(g, StringUtil.orDefault(GameState.nextMenu.description, ""), left + 7, y + 8, y + 8, 240 - left - 17, this.messageBoxHeight - 16, 4);
      }

      y += this.messageBoxHeight;
      FontRegistry.fontBody.drawText(g, "Money:", left, y + (30 - FontRegistry.fontBody.height) / 2, 8);
      int x;
      // Money always shows three boxes side by side; only while fieldIndex is 3 does amountIndex
      // pick the focused box that holds the editor.
      if (this.fieldIndex == 3) {
         x = left;
         if (this.amountIndex == 0) {
            // Part 0 has a 60-wide box from x + 2, its icon at x + 65 and its value anchored with
            // 8 at x + 57, so the number ends inside the box.
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, x + 2, y, 60, 30);
            g.drawImage(ResourceLoader.moneyIcons[0], x + 65, y + (30 - ResourceLoader.moneyIcons[0].getHeight()) / 2, 0);
            if (this.inputField != null) {
               this.inputField.paint(g, x + 57, y + (30 - FontRegistry.fontYellow.height) / 2, 60, 8);
            } else {
               FontRegistry.fontDim.drawText(g, String.valueOf(this.amounts[0]), x + 57, y + (30 - FontRegistry.fontYellow.height) / 2, 8);
            }
         } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, x + 2, y, 60, 30);
            g.drawImage(ResourceLoader.moneyIcons[0], x + 65, y + (30 - ResourceLoader.moneyIcons[0].getHeight()) / 2, 0);
            FontRegistry.fontDim.drawText(g, String.valueOf(this.amounts[0]), x + 57, y + (30 - FontRegistry.fontYellow.height) / 2, 8);
         }

         // Each next box starts past the previous icon: with left = 60 and a 12-wide icon, box 1
         // begins at x = 137.
         x = x + (65 + ResourceLoader.moneyIcons[0].getWidth());
         if (this.amountIndex == 1) {
            // Parts 1 and 2 use 40-wide boxes with the icon at x + 45 and the value ending at x +
            // 37; the editor gets 30 pixels for its 2 digits.
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, x + 2, y, 40, 30);
            g.drawImage(ResourceLoader.moneyIcons[1], x + 45, y + (30 - ResourceLoader.moneyIcons[1].getHeight()) / 2, 0);
            if (this.inputField != null) {
               this.inputField.paint(g, x + 37, y + (30 - FontRegistry.fontYellow.height) / 2, 30, 8);
            } else {
               FontRegistry.fontDim.drawText(g, String.valueOf(this.amounts[1]), x + 37, y + (30 - FontRegistry.fontYellow.height) / 2, 8);
            }
         } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, x + 2, y, 40, 30);
            g.drawImage(ResourceLoader.moneyIcons[1], x + 45, y + (30 - ResourceLoader.moneyIcons[1].getHeight()) / 2, 0);
            FontRegistry.fontDim.drawText(g, String.valueOf(this.amounts[1]), x + 37, y + (30 - FontRegistry.fontYellow.height) / 2, 8);
         }

         x += 45 + ResourceLoader.moneyIcons[1].getWidth();
         if (this.amountIndex == 2) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, x + 2, y, 40, 30);
            g.drawImage(ResourceLoader.moneyIcons[2], x + 45, y + (30 - ResourceLoader.moneyIcons[2].getHeight()) / 2, 0);
            if (this.inputField != null) {
               this.inputField.paint(g, x + 37, y + (30 - FontRegistry.fontYellow.height) / 2, 30, 8);
            } else {
               FontRegistry.fontDim.drawText(g, String.valueOf(this.amounts[2]), x + 37, y + (30 - FontRegistry.fontYellow.height) / 2, 8);
            }
         } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, x + 2, y, 40, 30);
            g.drawImage(ResourceLoader.moneyIcons[2], x + 45, y + (30 - ResourceLoader.moneyIcons[2].getHeight()) / 2, 0);
            FontRegistry.fontDim.drawText(g, String.valueOf(this.amounts[2]), x + 37, y + (30 - FontRegistry.fontYellow.height) / 2, 8);
         }
      } else {
         // Unfocused Money draws the same three boxes from amounts, all in the idle colour.
         x = left;
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, x + 2, y, 60, 30);
         g.drawImage(ResourceLoader.moneyIcons[0], x + 65, y + (30 - ResourceLoader.moneyIcons[0].getHeight()) / 2, 0);
         FontRegistry.fontDim.drawText(g, String.valueOf(this.amounts[0]), x + 57, y + (30 - FontRegistry.fontYellow.height) / 2, 8);
         x = x + (65 + ResourceLoader.moneyIcons[0].getWidth());
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, x + 2, y, 40, 30);
         g.drawImage(ResourceLoader.moneyIcons[1], x + 45, y + (30 - ResourceLoader.moneyIcons[1].getHeight()) / 2, 0);
         FontRegistry.fontDim.drawText(g, String.valueOf(this.amounts[1]), x + 37, y + (30 - FontRegistry.fontYellow.height) / 2, 8);
         x += 45 + ResourceLoader.moneyIcons[1].getWidth();
         DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, x + 2, y, 40, 30);
         g.drawImage(ResourceLoader.moneyIcons[2], x + 45, y + (30 - ResourceLoader.moneyIcons[2].getHeight()) / 2, 0);
         FontRegistry.fontDim.drawText(g, String.valueOf(this.amounts[2]), x + 37, y + (30 - FontRegistry.fontYellow.height) / 2, 8);
      }

      y += 30;
      // The Item label is centered on the bag frame's height instead of on 30.
      FontRegistry.fontBody.drawText(g, "Item:", left, y + (ResourceLoader.bgBag.getHeight() - FontRegistry.fontBody.height) / 2, 8);
      // bgBag holds two frames side by side, each getWidth() / 2 wide; the last argument picks
      // frame 1 for focus and frame 0 otherwise.
      if (this.fieldIndex == 4) {
         DrawUtils.drawImageTile(g, ResourceLoader.bgBag, left + 2, y, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 1);
      } else {
         DrawUtils.drawImageTile(g, ResourceLoader.bgBag, left + 2, y, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
      }

      // The attached item's icon is centered in that frame, and only when both slot and icon are
      // set.
      if (GameState.nextMenu.slot != null) {
         if (GameState.nextMenu.slot.icon != null) {
            g.drawImage(
               GameState.nextMenu.slot.icon,
               left + 2 + (ResourceLoader.bgBag.getWidth() / 2 - GameState.nextMenu.slot.icon.getWidth()) / 2,
               y + (ResourceLoader.bgBag.getHeight() - GameState.nextMenu.slot.icon.getHeight()) / 2,
               0
            );
         }

         // The count put in the mail (armor, as ItemSaver sends it) is shown only for more than one
         // item, in the frame's lower right.
         if (GameState.nextMenu.slot.armor > 1) {
            FontRegistry.fontMono.drawText(
               g,
               String.valueOf(GameState.nextMenu.slot.armor),
               left + ResourceLoader.bgBag.getWidth() / 2 - 2,
               y + ResourceLoader.bgBag.getHeight() - 2 - FontRegistry.fontMono.height - 2,
               8
            );
         }
      }

      // Off the Item row, the right label is CLEAR while the editor holds text and BACK otherwise;
      // handleKey gives each key to the editor first, and only a clear key it does not consume
      // reaches onExit.
      if (this.fieldIndex == 4) {
         this.game.paintSoftKeys(g, "PUT", "BACK", false);
      } else if (this.inputField != null && this.inputField.getText().length() > 0) {
         this.game.paintSoftKeys(g, "SEND", "CLEAR", false);
      } else {
         this.game.paintSoftKeys(g, "SEND", "BACK", false);
      }
   }

   /**
    * Keys go to the editor first; only keys it does not consume navigate. Left and right step
    * amountIndex inside Money, up and down step fieldIndex, fire sends the draft or opens the bag,
    * and clear leaves the screen.
    */
   public final void handleKey(int keyCode) {
      if (this.inputField == null || !this.inputField.handleKey(keyCode)) {
         if (FontRegistry.isLeftKey(keyCode, true)) {
            // Left works only inside Money and above part 0. The current part is committed first,
            // with non-numeric text stored as 0. For example, text 42 at part 1 stores amounts[1]
            // = 42, and then part 0 gets an editor.
            if (this.fieldIndex == 3 && this.amountIndex > 0) {
               if (this.inputField == null || !StringUtil.isNumeric(this.inputField.getText())) {
                  this.amounts[this.amountIndex] = 0;
               } else {
                  this.amounts[this.amountIndex] = Integer.parseInt(this.inputField.getText().trim());
               }

               this.amountIndex--;
               switch (this.amountIndex) {
                  case 0:
                     if (this.amounts[0] > 0) {
                        // Part 0 gets a 5-char editor and parts 1 and 2 a 2-char one, all in mode
                        // 1; a stored 0 opens as an empty editor rather than "0".
                        this.inputField = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.amounts[0]), 5, (byte)1);
                     } else {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, "", 5, (byte)1);
                     }
                     break;
                  case 1:
                     if (this.amounts[1] > 0) {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.amounts[1]), 2, (byte)1);
                     } else {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, "", 2, (byte)1);
                     }
                     break;
                  case 2:
                     if (this.amounts[2] > 0) {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.amounts[2]), 2, (byte)1);
                     } else {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, "", 2, (byte)1);
                     }
               }
            }
         } else if (FontRegistry.isRightKey(keyCode, true)) {
            // Right mirrors left: it commits the current part the same way and stops at part 2.
            if (this.fieldIndex == 3 && this.amountIndex < 2) {
               if (this.inputField == null || !StringUtil.isNumeric(this.inputField.getText())) {
                  this.amounts[this.amountIndex] = 0;
               } else {
                  this.amounts[this.amountIndex] = Integer.parseInt(this.inputField.getText().trim());
               }

               this.amountIndex++;
               switch (this.amountIndex) {
                  case 0:
                     if (this.amounts[0] > 0) {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.amounts[0]), 5, (byte)1);
                     } else {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, "", 5, (byte)1);
                     }
                     break;
                  case 1:
                     if (this.amounts[1] > 0) {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.amounts[1]), 2, (byte)1);
                     } else {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, "", 2, (byte)1);
                     }
                     break;
                  case 2:
                     if (this.amounts[2] > 0) {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.amounts[2]), 2, (byte)1);
                     } else {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, "", 2, (byte)1);
                     }
               }
            }
         } else if (FontRegistry.isUpKey(keyCode, true)) {
            // Up is ignored on To, and on Title when the constructor fixed the recipient. The text
            // of the row being left is saved into the draft field that row edits before the new
            // editor is built.
            if (this.fieldIndex > 0) {
               if (this.fieldIndex != 1 || this.recipientBlank) {
                  String text = "";
                  if (this.inputField != null) {
                     text = this.inputField.getText();
                  }

                  this.fieldIndex--;
                  switch (this.fieldIndex) {
                     case 0:
                        // Leaving Title: its text becomes name, and the 20-char To editor opens on
                        // the stored recipient.
                        GameState.nextMenu.name = text;
                        this.inputField = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.nextMenu.tooltip, ""), 20, (byte)0);
                        break;
                     case 1:
                        GameState.nextMenu.description = text;
                        this.inputField = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.nextMenu.name, ""), 30, (byte)0);
                        break;
                     // Leaving Money: the focused part is committed and amountIndex is reset
                     // before the 300-char Message editor opens.
                     case 2:
                        if (StringUtil.isNumeric(text)) {
                           this.amounts[this.amountIndex] = Integer.parseInt(text.trim());
                        } else {
                           this.amounts[this.amountIndex] = 0;
                        }

                        this.amountIndex = 0;
                        this.inputField = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.nextMenu.description, ""), 300, (byte)0);
                        break;
                     // Leaving Item: focus returns to part 0 of Money, and the replaced editor's
                     // text is not stored.
                     case 3:
                        this.amountIndex = 0;
                        if (this.amounts[0] > 0) {
                           this.inputField = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.amounts[0]), 5, (byte)1);
                        } else {
                           this.inputField = new TextEditor(FontRegistry.fontYellow, "", 5, (byte)1);
                        }
                  }
               }
            }
         } else if (FontRegistry.isDownKey(keyCode, true)) {
            // Down stops at Item. Each case saves the text of the row above into the draft, then
            // opens the next row's editor preloaded from the draft.
            if (this.fieldIndex < 4) {
               String text = "";
               if (this.inputField != null) {
                  text = this.inputField.getText();
               }

               this.fieldIndex++;
               switch (this.fieldIndex) {
                  case 0:
                     this.inputField = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.nextMenu.tooltip, ""), 20, (byte)0);
                     break;
                  case 1:
                     GameState.nextMenu.tooltip = text;
                     this.inputField = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.nextMenu.name, ""), 30, (byte)0);
                     break;
                  case 2:
                     GameState.nextMenu.name = text;
                     this.inputField = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.nextMenu.description, ""), 300, (byte)0);
                     break;
                  case 3:
                     GameState.nextMenu.description = text;
                     this.amountIndex = 0;
                     if (this.amounts[0] > 0) {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.amounts[0]), 5, (byte)1);
                     } else {
                        this.inputField = new TextEditor(FontRegistry.fontYellow, "", 5, (byte)1);
                     }
                     break;
                  // Entering Item commits the last money part and resets amountIndex; this case
                  // builds no new editor.
                  case 4:
                     if (StringUtil.isNumeric(text)) {
                        this.amounts[this.amountIndex] = Integer.parseInt(text.trim());
                     } else {
                        this.amounts[this.amountIndex] = 0;
                     }

                     this.amountIndex = 0;
               }
            }
         } else if (FontRegistry.isFireKey(keyCode, false)) {
            // On Item, the first fire asks the server with code 3001, and onEvent opens the
            // BagScreen when it answers 1. paymentRequested lets later presses skip the request.
            if (this.fieldIndex == 4) {
               if (this.paymentRequested) {
                  this.game.panel3 = new BagScreen(this.game, (byte)5);
               } else {
                  this.game.requestServer((byte)0, true, true, (short)3001, GameState.pendingText);
               }
            } else {
               String text = "";
               if (this.inputField != null) {
                  text = this.inputField.getText();
               }

               // Only the focused row needs saving here, since each other row was saved when focus
               // left it.
               switch (this.fieldIndex) {
                  case 0:
                     GameState.nextMenu.tooltip = text;
                     break;
                  case 1:
                     GameState.nextMenu.name = text;
                     break;
                  case 2:
                     GameState.nextMenu.description = text;
                     break;
                  case 3:
                     if (StringUtil.isNumeric(text)) {
                        this.amounts[this.amountIndex] = Integer.parseInt(text.trim());
                     } else {
                        this.amounts[this.amountIndex] = 0;
                     }
               }

               // Combine the three money fields into a single amount.
               GameState.nextMenu.price = this.amounts[0] * 10000 + this.amounts[1] * 100 + this.amounts[2];
               // With amounts 3, 25 and 7 the price above is 30000 + 2500 + 7 = 32507, and with
               // 99999, 99 and 99 it is 999999999, still within int. Recipient is checked before
               // title, so only the first blank one is reported; message, money and item may be
               // empty.
               if (StringUtil.isBlank(GameState.nextMenu.tooltip)) {
                  this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("Mail address", 3, 16, (byte)0), (byte)0);
               } else if (StringUtil.isBlank(GameState.nextMenu.name)) {
                  this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("Mail title", 0, 0, (byte)0), (byte)0);
               } else {
                  // Code 3022 sends the draft with GameState.pendingText; its result arrives in
                  // onEvent.
                  this.game.requestServer((byte)0, true, true, (short)3022, GameState.pendingText);
               }
            }
         } else if (FontRegistry.isClearKey(keyCode)) {
            // Reached only when the editor did not consume the clear key.
            this.onExit();
         }
      }
   }

   /**
    * Releases go only to the editor; all navigation reacts to presses.
    */
   public final void handleKeyRelease(int keyCode) {
      if (this.inputField != null && this.inputField.handleKeyReleased(keyCode)) {
         return;
      }
   }

   public final void onCommand(byte commandCode) {
   }

   /**
    * Closes only the topmost of panel2 and panel. It then also exits any popup, clears the current
    * menu and the bag list PUT loaded (3001).
    */
   public final void onExit() {
      if (this.game.panel2 != null) {
         this.game.panel2 = null;
      } else if (this.game.panel != null) {
         this.game.panel = null;
      }

      if (this.game.popup != null) {
         this.game.popup.resetState();
      }

      GameState.currentMenu = null;
      GameState.gameLoop.clearMonsters();
   }

   public final void onFocusChanged(boolean gained) {
   }

   /**
    * Results are routed by request.version, which matches the codes this screen passes to
    * requestServer. A null request, result 0 and unlisted results change nothing.
    */
   public final void onEvent(HttpRequestTask request, byte resultCode) {
      if (request == null) {
         return;
      }
      switch (request.version) {
         case 3001:
            switch (resultCode) {
               case 0:
               default:
                  break;
               case 1:
                  // Result 1 of 3001 records the answer and opens BagScreen with 5 in panel3.
                  this.paymentRequested = true;
                  this.game.panel3 = new BagScreen(this.game, (byte)5);
                  break;
               case 2:
                  // Result 2 shows the message for -1.
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
            }
            break;
         case 3022:
            switch (resultCode) {
               case 0:
               default:
                  break;
               case 1:
                  // Result 1 of 3022 closes the screen through onExit first and then shows message
                  // 25; onExit does not touch game.dialog, so the popup stays.
                  this.onExit();
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)25), (byte)0);
                  break;
               case 2:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                  break;
               case 3:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)15), (byte)0);
                  break;
               case 4:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)26), (byte)0);
                  break;
               case 5:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)27), (byte)0);
                  break;
               case 6:
                  // Result 6 reuses the blank-title popup that fire shows before sending.
                  this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("Mail title", 0, 0, (byte)0), (byte)0);
                  break;
               case 7:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)30), (byte)0);
            }
      }
   }
}
