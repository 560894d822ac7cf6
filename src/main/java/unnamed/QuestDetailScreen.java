/*
 * Shows a quest on one of three pages chosen by state. Page 1 shows the description and objective
 * with an accept or finish soft key. Page 2 shows the objective, a progress list and the
 * description under a tab selector. Page 3 shows the finish text and is where a successful finish
 * reply leads. All text comes from the shared GameState.bufferA, with bufferB holding a follow-up
 * quest. The constructor measures the chosen page once to size a scroll bar, each paint walks
 * drawY down from contentTop + scrollY using pageState, and the fire key sends request 3006 or
 * 3007, whose replies arrive in onEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestDetailScreen extends Screen {
   /**
    * Cleared by a draw method once the last section ends inside the text area, and set again by
    * the up key and the constructor; while false the down key is ignored.
    */
   private boolean canScrollDown;
   /**
    * Which page is shown (1, 2 or 3, as dispatched in paint); onEvent changes it from 1 to 3 on a
    * successful finish.
    */
   private byte state;
   /**
    * On page 1, picks between ACCEPT, which sends request 3006, and FINISH, which sends request
    * 3007.
    */
   private boolean acceptMode;
   /**
    * Running y cursor shared by the draw methods and pageState; each section advances it by its
    * heading and line heights.
    */
   private int drawY;
   /**
    * Pixel offset added to contentTop when drawing; it is 0 at the top and negative once scrolled
    * down, so the content moves up.
    */
   private int scrollY;
   /**
    * Scroll bar thumb offset, moved by scrollStep for each line scrolled and passed negated to
    * ProgressBar.draw.
    */
   private int scrollOffset;
   /**
    * Thumb movement per scrolled line, computed only when a scroll bar is made; otherwise it stays
    * 0.
    */
   private int scrollStep;
   /**
    * Top y of the scrolling text area; the title line is drawn just above it and does not scroll.
    */
   private int contentTop;
   private int contentBottom;
   /**
    * Null when the measured content fits between contentTop and contentBottom.
    */
   private ProgressBar scrollBar;

   public QuestDetailScreen(GameScreen game, byte state, boolean acceptMode) {
      super(game);
      this.canScrollDown = true;
      this.state = (byte)1;
      this.state = state;
      this.acceptMode = acceptMode;
      // starts as the left text indent, then becomes the wrap width
      int textWidth = 8 + ResourceLoader.questClass.getWidth() / 4;
      int contentHeight;
      switch(this.state) {
         case 1:
            // The page 1 area starts below the header images and the title line.
            this.contentTop = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 5 + (FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent);
            // The area ends 5 pixels above the line image that paint draws at the top of the bonus
            // panel.
            this.contentBottom = 320 - ResourceLoader.bgButton.getHeight() - 5 - ResourceLoader.bgBag.getHeight() - 4 - ResourceLoader.bgLine.getHeight();
            textWidth = 240 - textWidth - ResourceLoader.scrollImage.getWidth() - 3;
            // Page 1 adds no title row to its measured height; only the objective and description
            // sections count, each as one dim heading line plus its wrapped lines.
            contentHeight = 0;
            if(!StringUtil.isBlank(GameState.bufferA.password)) {
               contentHeight = 0 + (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent);
               contentHeight += FontRegistry.fontYellow.wrapText(GameState.bufferA.password, textWidth).length * (FontRegistry.fontYellow.ascent + FontRegistry.fontYellow.descent);
            }

            if(!StringUtil.isBlank(GameState.bufferA.login)) {
               contentHeight += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
               contentHeight += FontRegistry.fontGold.wrapText(GameState.bufferA.login, textWidth).length * (FontRegistry.fontGold.ascent + FontRegistry.fontGold.descent);
            }

            // Only content taller than the area gets a scroll bar, sized from the visible height
            // and the total height.
            if(this.contentBottom - this.contentTop < contentHeight) {
               this.scrollBar = new ProgressBar(this.contentBottom - this.contentTop, contentHeight);
               // Example: a visible area of 150, a dim line of 12 and content of 600 give
               // 150*12/600 = 3; content of 3000 gives 0, which the next line raises to 1 so the
               // thumb still moves.
               this.scrollStep = (this.contentBottom - this.contentTop) * (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent) / contentHeight;
               this.scrollStep = this.scrollStep < 1?1:this.scrollStep;
            }
            break;
         case 2:
            // Page 2 text starts at 75, just under the strip that drawListPage fills from y 72,
            // plus room for the title line.
            this.contentTop = 75 + (FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent);
            // The area ends 2 pixels above the bonus panel here, instead of the 5 used by pages 1
            // and 3.
            this.contentBottom = 320 - ResourceLoader.bgButton.getHeight() - 2 - ResourceLoader.bgBag.getHeight() - 4 - ResourceLoader.bgLine.getHeight();
            textWidth = 240 - textWidth - ResourceLoader.scrollImage.getWidth() - 3;
            contentHeight = FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
            if(!StringUtil.isBlank(GameState.bufferA.password)) {
               contentHeight += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
               contentHeight += FontRegistry.fontWhite.wrapText(GameState.bufferA.password, textWidth).length * (FontRegistry.fontWhite.ascent + FontRegistry.fontWhite.descent);
            }

            byte row;
            // Adds one line per progress row, matching what drawListPage prints for bufferA.state
            // 2, 3 and 4; any other state adds nothing.
            switch(GameState.bufferA.state) {
               case 2:
                  if(!StringUtil.isBlank(GameState.bufferA.note)) {
                     contentHeight += FontRegistry.fontWhite.ascent + FontRegistry.fontWhite.descent;
                  }
                  break;
               case 3:
                  if(GameState.bufferA.entryCount() > 0) {
                     for(row = 0; row < GameState.bufferA.entryCount(); ++row) {
                        contentHeight += FontRegistry.fontWhite.ascent + FontRegistry.fontWhite.descent;
                     }
                  }
                  break;
               case 4:
                  if(GameState.bufferA.itemCount() > 0) {
                     for(row = 0; row < GameState.bufferA.itemCount(); ++row) {
                        contentHeight += FontRegistry.fontWhite.ascent + FontRegistry.fontWhite.descent;
                     }
                  }
                  break;
            }

            if(!StringUtil.isBlank(GameState.bufferA.login)) {
               contentHeight += FontRegistry.fontWhite.ascent + FontRegistry.fontWhite.descent;
               contentHeight += FontRegistry.fontWhite.wrapText(GameState.bufferA.login, textWidth).length * (FontRegistry.fontWhite.ascent + FontRegistry.fontWhite.descent);
            }

            // Same scroll bar sizing as page 1, applied to the taller page 2 content.
            if(this.contentBottom - this.contentTop < contentHeight) {
               this.scrollBar = new ProgressBar(this.contentBottom - this.contentTop, contentHeight);
               this.scrollStep = (this.contentBottom - this.contentTop) * (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent) / contentHeight;
               this.scrollStep = this.scrollStep < 1?1:this.scrollStep;
            }
            break;
         case 3:
            this.contentTop = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 10 + (FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent);
            this.contentBottom = 320 - ResourceLoader.bgButton.getHeight() - 5 - ResourceLoader.bgBag.getHeight() - 4 - ResourceLoader.bgLine.getHeight();
            textWidth = 240 - textWidth - ResourceLoader.scrollImage.getWidth() - 3;
            // Page 3 measures only the finish text (phone), which drawResultPage shows under a description
            // heading.
            contentHeight = FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
            if(!StringUtil.isBlank(GameState.bufferA.phone)) {
               contentHeight += FontRegistry.fontWhite.ascent + FontRegistry.fontWhite.descent;
               contentHeight += FontRegistry.fontWhite.getWrappedLineIndices(GameState.bufferA.phone, textWidth).length * (FontRegistry.fontWhite.ascent + FontRegistry.fontWhite.descent);
            }

            if(this.contentBottom - this.contentTop < contentHeight) {
               this.scrollBar = new ProgressBar(this.contentBottom - this.contentTop, contentHeight);
               this.scrollStep = (this.contentBottom - this.contentTop) * (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent) / contentHeight;
               this.scrollStep = this.scrollStep < 1?1:this.scrollStep;
            }
      }

   }

   /**
    * Draws the page for the current state with its soft keys, then draws the bonus panel below the
    * text area, whatever the state.
    */
   public final void paint(Graphics graphics) {
      switch(this.state) {
         case 1:
            this.drawDetailPage(graphics);
            // The left soft key names the request that the fire key sends in handleKey.
            if(this.acceptMode) {
               this.game.paintSoftKeys(graphics, "ACCEPT", "BACK", false);
            } else {
               this.game.paintSoftKeys(graphics, "FINISH", "BACK", false);
            }
            break;
         case 2:
            this.drawListPage(graphics);
            // Page 2 has no left action; apart from scrolling, back is its only key.
            this.game.paintSoftKeys(graphics, null, "BACK", false);
            break;
         case 3:
            this.drawResultPage(graphics);
            // Page 3 offers only OK, which handleKey handles by opening a follow-up quest or
            // closing the screen.
            this.game.paintSoftKeys(graphics, "OK", null, false);
      }

      // Top of the bonus panel: the same sum the constructor subtracts for contentBottom, without
      // its 5 or 2 pixel gap.
      int barY = 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.bgBag.getHeight() - 4 - ResourceLoader.bgLine.getHeight();
      graphics.drawImage(ResourceLoader.bgLine, 0, barY, 0);
      DrawUtils.fillRect(graphics, 2168857, 0, barY + ResourceLoader.bgLine.getHeight(), 240, ResourceLoader.bgBag.getHeight());
      FontRegistry.fontTitle.drawText(graphics, "BONUS", 5, barY + ResourceLoader.bgLine.getHeight() + 2, 4);
      int y = barY + (ResourceLoader.bgLine.getHeight() + 12 + ResourceLoader.bgLine.getHeight());
      // Each reward row is drawn only when its value is positive; the EX row pushes MONEY down one
      // grey line, so with no EX the money sits on the first row.
      if(GameState.bufferA.height > 0) {
         FontRegistry.fontGrey.drawText(graphics, "EX: ", 10, y, 4);
         // The value starts 3 pixels after the measured width of its label.
         FontRegistry.fontGold.drawText(graphics, String.valueOf(GameState.bufferA.height), 13 + FontRegistry.fontGrey.measureWidth("EX: ".toCharArray()), y, 4);
         y += FontRegistry.fontGrey.ascent + FontRegistry.fontGrey.descent;
      }

      if(GameState.bufferA.width > 0) {
         FontRegistry.fontGrey.drawText(graphics, "MONEY: ", 10, y, 4);
         GameScreen.drawCoins(graphics, 13 + FontRegistry.fontGrey.measureWidth("MONEY: ".toCharArray()), y, GameState.bufferA.width);
      }

      // The item box sits in the bottom right corner, directly above the soft key bar.
      y = 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.bgBag.getHeight();
      if(GameState.bufferA.action != null) {
         FontRegistry.fontGrey.drawText(graphics, "ITEM: ", 240 - ResourceLoader.bgBag.getWidth() / 2 - 6, 320 - ResourceLoader.bgButton.getHeight() - FontRegistry.fontGrey.ascent - 2, 8);
         // Draws a half-width tile of bgBag ending 4 pixels from the right edge, and the icon is
         // centred in it. For example, with bgBag 80 wide the tile spans x 196 to 236 and its
         // centre is 240 - 20 - 4 = 216.
         DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, 240 - ResourceLoader.bgBag.getWidth() / 2 - 4, y, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
         if(GameState.bufferA.action.icon != null) {
            graphics.drawImage(GameState.bufferA.action.icon, 240 - ResourceLoader.bgBag.getWidth() / 4 - 4 - GameState.bufferA.action.icon.getWidth() / 2, y + (ResourceLoader.bgBag.getHeight() - GameState.bufferA.action.icon.getHeight()) / 2, 0);
         }

         // A count is printed only above 1, so a single item shows just its icon.
         if(GameState.bufferA.action.damage > 1) {
            FontRegistry.fontMono.drawText(graphics, String.valueOf(GameState.bufferA.action.damage), 232, y + ResourceLoader.bgBag.getHeight() - 4 - FontRegistry.fontMono.ascent, 8);
         }
      }

   }

   /**
    * Draws page 1: the description (login) section first, then the objective (password) section,
    * each with a heading that is skipped while it is scrolled above the area.
    */
   private void drawDetailPage(Graphics graphics) {
      GameScreen.paintBackground(graphics, (byte)0);
      // The scroll bar sits 2 pixels from the right edge, on the strip that textWidth leaves free.
      if(this.scrollBar != null) {
         this.scrollBar.draw(graphics, 238 - ResourceLoader.scrollImage.getWidth(), this.contentTop, -this.scrollOffset);
      }

      // Without quest data only the background and scroll bar are drawn, and canScrollDown keeps
      // its value.
      if(GameState.bufferA == null) {
         return;
      }

      int textX = 8 + ResourceLoader.questClass.getWidth() / 4;
      int textWidth = 240 - textX - ResourceLoader.scrollImage.getWidth() - 3;
      if(this.game.session.getMainEntity() != null) {
         FontRegistry.fontTitle.drawText(graphics, this.game.session.getMainEntity().creature.playerName, textX, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 4);
      }

      FontRegistry.fontTitle.drawText(graphics, GameState.bufferA.email, textX, this.contentTop - (FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent), 4);
      // Example: contentTop 60 and two down presses with a dim line of 12 give scrollY -24 and
      // drawY 36. pageState then reports 0, so the first heading is skipped but its height is
      // still added.
      this.drawY = this.contentTop + this.scrollY;
      if(!StringUtil.isBlank(GameState.bufferA.login)) {
         if(this.pageState(0) == 2) {
            DrawUtils.drawImageTile(graphics, ResourceLoader.questClass, 5, this.drawY + 2, 4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);
            FontRegistry.fontDim.drawText(graphics, "DESCRIPTION", textX, this.drawY, 4);
         } else if(this.pageState(0) == 1) {
            // Returning here leaves canScrollDown true, since more content lies below the area.
            return;
         }

         this.drawY += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
         if(this.pageState(0) != 1) {
            if(this.drawY > this.contentTop) {
               // The fifth argument is the larger of drawY and contentTop, and the returned y
               // becomes the cursor below the last drawn line.
               this.drawY = FontRegistry.fontGold.drawWrapped(graphics, GameState.bufferA.login, textX, this.drawY, this.drawY, textWidth, this.contentBottom - this.drawY, 4);
            } else {
               this.drawY = FontRegistry.fontGold.drawWrapped(graphics, GameState.bufferA.login, textX, this.drawY, this.contentTop, textWidth, this.contentBottom - this.drawY, 4);
            }
         }
      }

      if(!StringUtil.isBlank(GameState.bufferA.password)) {
         // This section checks the remaining height against the dim ascent instead of using
         // pageState, so a heading is started only if its glyphs fit above contentBottom.
         if(this.contentBottom > this.drawY && this.contentBottom - this.drawY > FontRegistry.fontDim.ascent) {
            DrawUtils.drawImageTile(graphics, ResourceLoader.questClass, 5, this.drawY + 2, 4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);
            FontRegistry.fontDim.drawText(graphics, "OBJECTIVE", textX, this.drawY, 4);
         } else if(this.pageState(0) == 1) {
            return;
         }

         this.drawY += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
         // There is no room left for even one yellow line, so stop without clearing canScrollDown.
         if(this.contentBottom <= this.drawY || this.contentBottom - this.drawY <= FontRegistry.fontYellow.ascent) {
            return;
         }

         if(this.drawY > this.contentTop) {
            this.drawY = FontRegistry.fontYellow.drawWrapped(graphics, GameState.bufferA.password, textX, this.drawY, this.drawY, textWidth, this.contentBottom - this.drawY, 4);
         } else {
            this.drawY = FontRegistry.fontYellow.drawWrapped(graphics, GameState.bufferA.password, textX, this.drawY, this.contentTop, textWidth, this.contentBottom - this.drawY, 4);
         }

         if(this.pageState(0) == 1) {
            return;
         }
      }

      // Reached only when every section ended inside the area, which blocks further down presses
      // until up is pressed.
      this.canScrollDown = false;
   }

   /**
    * Draws page 2 beneath the tab selector: the objective, then the progress rows for
    * bufferA.state, then the description.
    */
   private void drawListPage(Graphics graphics) {
      this.game.paintSelector(graphics, (byte)0, (byte)3);
      // Fills the panel behind the text from y 72 to y 286.
      DrawUtils.fillRect(graphics, 2366742, 0, 72, 240, 214);
      if(this.scrollBar != null) {
         this.scrollBar.draw(graphics, 238 - ResourceLoader.scrollImage.getWidth(), this.contentTop, -this.scrollOffset);
      }

      int textX = 8 + ResourceLoader.questClass.getWidth() / 4;
      int textWidth = 240 - textX - ResourceLoader.scrollImage.getWidth() - 3;
      FontRegistry.fontTitle.drawText(graphics, GameState.bufferA.email, textX, this.contentTop - (FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent), 4);
      this.drawY = this.contentTop + this.scrollY;
      if(!StringUtil.isBlank(GameState.bufferA.password)) {
         if(this.pageState(0) == 2) {
            DrawUtils.drawImageTile(graphics, ResourceLoader.questClass, 5, this.drawY + 2, 4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);
            FontRegistry.fontDim.drawText(graphics, "OBJECTIVE", textX, this.drawY, 4);
         } else if(this.pageState(0) == 1) {
            return;
         }

         this.drawY += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
         // Unlike page 1, this always passes contentTop as the fifth argument.
         this.drawY = FontRegistry.fontYellow.drawWrapped(graphics, GameState.bufferA.password, textX, this.drawY, this.contentTop, textWidth, this.contentBottom - this.drawY, 4);
      }

      byte row;
      BattleState entry;
      switch(GameState.bufferA.state) {
         case 2:
            if(!StringUtil.isBlank(GameState.bufferA.note)) {
               if(this.pageState(0) == 2) {
                  // State 2 prints the note with an (OK) suffix as a single gold line.
                  FontRegistry.fontGold.drawText(graphics, (new StringBuffer()).append(GameState.bufferA.note).append("(").append("OK").append(")").toString(), textX, this.drawY, 4);
               } else if(this.pageState(0) == 1) {
                  return;
               }

               this.drawY += FontRegistry.fontGreen.ascent + FontRegistry.fontGold.descent;
            }
            break;
         case 3:
            if(GameState.bufferA.entryCount() > 0) {
               for(row = 0; row < GameState.bufferA.entryCount(); ++row) {
                  entry = (BattleState)GameState.bufferA.entries.elementAt(row);
                  if(this.pageState(0) == 2) {
                     // A row is green when its two counts are equal and blue otherwise; for
                     // example, 3/5 is blue and 5/5 is green.
                     if(entry.gravity == entry.tileSize) {
                        FontRegistry.fontGreen.drawText(graphics, (new StringBuffer()).append(entry.playerName).append("  ").append(entry.gravity).append("/").append(entry.tileSize).toString(), textX, this.drawY, 4);
                     } else {
                        FontRegistry.fontBlue.drawText(graphics, (new StringBuffer()).append(entry.playerName).append("  ").append(entry.gravity).append("/").append(entry.tileSize).toString(), textX, this.drawY, 4);
                     }
                  } else if(this.pageState(0) == 1) {
                     return;
                  }

                  this.drawY += FontRegistry.fontGold.ascent + FontRegistry.fontGold.descent;
               }
            }
            break;
         case 4:
            if(GameState.bufferA.itemCount() > 0) {
               for(row = 0; row < GameState.bufferA.itemCount(); ++row) {
                  ItemSlot item = (ItemSlot)GameState.bufferA.items.elementAt(row);
                  if(this.pageState(0) == 2) {
                     // Item rows follow the same colour rule, comparing damage with state.
                     if(item.damage == item.state) {
                        FontRegistry.fontGreen.drawText(graphics, (new StringBuffer()).append(item.title).append("  ").append(item.damage).append("/").append(item.state).toString(), textX, this.drawY, 4);
                     } else {
                        FontRegistry.fontBlue.drawText(graphics, (new StringBuffer()).append(item.title).append("  ").append(item.damage).append("/").append(item.state).toString(), textX, this.drawY, 4);
                     }
                  } else if(this.pageState(0) == 1) {
                     return;
                  }

                  this.drawY += FontRegistry.fontGold.ascent + FontRegistry.fontGold.descent;
               }
            }
      }

      if(!StringUtil.isBlank(GameState.bufferA.login)) {
         if(this.pageState(0) == 2) {
            DrawUtils.drawImageTile(graphics, ResourceLoader.questClass, 5, this.drawY + 2, 4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);
            FontRegistry.fontDim.drawText(graphics, "DESCRIPTION", textX, this.drawY, 4);
         } else if(this.pageState(0) == 1) {
            return;
         }

         this.drawY += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
         this.drawY = FontRegistry.fontGold.drawWrapped(graphics, GameState.bufferA.login, textX, this.drawY, this.contentTop, textWidth, this.contentBottom - this.drawY, 4);
         if(this.pageState(0) == 1) {
            return;
         }
      }

      this.canScrollDown = false;
   }

   /**
    * Draws page 3 on the page 1 background, laying out the finish text with drawParagraphClipped
    * instead of drawWrapped.
    */
   private void drawResultPage(Graphics graphics) {
      GameScreen.paintBackground(graphics, (byte)0);
      if(this.scrollBar != null) {
         this.scrollBar.draw(graphics, 238 - ResourceLoader.scrollImage.getWidth(), this.contentTop, -this.scrollOffset);
      }

      if(GameState.bufferA == null) {
         return;
      }

      int textX = 8 + ResourceLoader.questClass.getWidth() / 4;
      int textWidth = 240 - textX - ResourceLoader.scrollImage.getWidth() - 3;
      FontRegistry.fontTitle.drawText(graphics, this.game.session.getMainEntity().creature.playerName, textX, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 4);
      FontRegistry.fontTitle.drawText(graphics, GameState.bufferA.email, textX, this.contentTop - (FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent), 4);
      this.drawY = this.contentTop + this.scrollY;
      if(!StringUtil.isBlank(GameState.bufferA.phone)) {
         if(this.pageState(0) == 2) {
            DrawUtils.drawImageTile(graphics, ResourceLoader.questClass, 5, this.drawY + 2, 4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);
            FontRegistry.fontDim.drawText(graphics, "DESCRIPTION", textX, this.drawY, 4);
         } else if(this.pageState(0) == 1) {
            return;
         }

         this.drawY += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
         this.drawY = FontRegistry.fontGold.drawParagraphClipped(graphics, GameState.bufferA.phone, textX, this.drawY, this.contentTop, textWidth, this.contentBottom - this.drawY, 4);
         if(this.pageState(0) == 1) {
            return;
         }
      }

      this.canScrollDown = false;
   }

   /**
    * Up and down are handled here for every page before the per-page switch, so only other keys
    * reach that switch.
    */
   public final void handleKey(int keyCode) {
      if(FontRegistry.isUpKey(keyCode, false)) {
         // Up moves only while scrolled down, so scrollY never rises above 0. Example: with
         // scrollStep 3 and a dim line of 12, two downs give scrollY -24 and scrollOffset -6, and
         // one up returns them to -12 and -3.
         if(this.scrollY < 0) {
            this.scrollY += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
            this.scrollOffset += this.scrollStep;
            this.canScrollDown = true;
         }
      } else if(FontRegistry.isDownKey(keyCode, false)) {
         // Down moves only while the last paint left canScrollDown true.
         if(this.canScrollDown) {
            this.scrollY -= FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
            this.scrollOffset -= this.scrollStep;
         }
      } else {
         switch(this.state) {
            case 1:
               if(FontRegistry.isFireKey(keyCode, false)) {
                  if(this.acceptMode) {
                     // Both requests carry GameState.pendingText, and the reply reaches onEvent
                     // under the same number.
                     this.game.requestServer((byte)0, true, true, (short)3006, GameState.pendingText);
                  } else {
                     this.game.requestServer((byte)0, true, true, (short)3007, GameState.pendingText);
                  }
               } else if(FontRegistry.isClearKey(keyCode) && this.game.panel != null && this.game.panel instanceof QuestDetailScreen) {
                  GameState.bufferA = null;
                  this.game.panel = null;
               } else if(FontRegistry.isClearKey(keyCode) && this.game.panel2 != null && this.game.panel2 instanceof QuestDetailScreen) {
                  // When only panel2 holds one, it is closed, and bufferA is kept if panel still
                  // shows a QuestDetailScreen that reads it.
                  this.game.panel2 = null;
                  if(this.game.panel != null && this.game.panel instanceof QuestDetailScreen) {
                     return;
                  }

                  GameState.bufferA = null;
               }
               break;
            case 2:
               if(FontRegistry.isUpKey(keyCode, false)) {
                  if(this.scrollBar != null) {
                     this.scrollY += FontRegistry.fontGold.ascent + FontRegistry.fontGold.descent;
                     if(this.scrollY > 0) {
                        this.scrollY = 0;
                     }

                     this.canScrollDown = true;
                     this.scrollOffset = this.scrollY * this.scrollBar.trackLength / this.scrollBar.maxValue;
                  }
               } else if(FontRegistry.isDownKey(keyCode, false) && this.canScrollDown) {
                  this.scrollY -= FontRegistry.fontGold.ascent + FontRegistry.fontGold.descent;
                  if(this.scrollBar != null) {
                     this.scrollOffset = this.scrollY * this.scrollBar.trackLength / this.scrollBar.maxValue;
                  }
               } else if(FontRegistry.isClearKey(keyCode)) {
                  // Back on page 2 goes through goBack, which also clears the lists of bufferA.
                  this.goBack();
               }
               break;
            case 3:
               if(FontRegistry.isFireKey(keyCode, false)) {
                  int remaining;
                  HumanActor actor;
                  // With the popup open, the finished quest is removed from the main entity by
                  // key, and effect 126 is removed once no quests remain; onEvent inserts that
                  // effect when the first quest is added.
                  if(this.game.popup != null && (actor = this.game.session.getMainEntity()) != null) {
                     actor.creature.removeProjectileById(GameState.bufferA.key);
                     remaining = actor.creature.projectileCount();
                     if(remaining == 0) {
                        actor.creature.removeEffectById((byte)126);
                     }
                  }

                  // Without a follow-up quest, OK just closes the screen.
                  if(GameState.bufferB == null) {
                     this.goBack();
                     return;
                  }

                  // show the follow-up quest as a new accept page
                  GameState.bufferA = new Profile();
                  GameState.bufferA.key = GameState.bufferB.key;
                  GameState.bufferA.email = GameState.bufferB.email;
                  GameState.bufferA.kind = GameState.bufferB.kind;
                  GameState.bufferA.login = GameState.bufferB.login;
                  GameState.bufferA.password = GameState.bufferB.password;
                  GameState.bufferA.height = GameState.bufferB.height;
                  GameState.bufferA.width = GameState.bufferB.width;
                  if(GameState.bufferB.action != null) {
                     // Only the reward fields listed here are copied into a new ItemSlot before
                     // bufferB is cleared and dropped.
                     ItemSlot reward;
                     (reward = new ItemSlot()).quantity = GameState.bufferB.action.quantity;
                     reward.title = GameState.bufferB.action.title;
                     reward.stage = GameState.bufferB.action.stage;
                     reward.damage = GameState.bufferB.action.damage;
                     reward.icon = GameState.bufferB.action.icon;
                     GameState.bufferA.action = reward;
                  }

                  GameState.bufferB.clearLists();
                  GameState.bufferB = null;
                  // The new page 1 screen replaces this one in whichever slot holds it.
                  if(this.game.panel2 == this) {
                     this.game.panel2 = new QuestDetailScreen(this.game, (byte)1, true);
                  } else {
                     this.game.panel = new QuestDetailScreen(this.game, (byte)1, true);
                  }
               }
         }
      }

   }

   public final void handleKeyRelease(int keyCode) {
   }

   public final void onCommand(byte value) {
   }

   public final void onExit() {
      this.goBack();
   }

   /**
    * Releases the shared quest data and closes the slot this screen occupies: panel2 if it is set,
    * otherwise panel.
    */
   public final void goBack() {
      if(GameState.bufferA != null) {
         GameState.bufferA.clearLists();
         GameState.bufferA = null;
      }

      if(this.game.panel2 != null) {
         this.game.panel2 = null;
         // With the popup open, the screen underneath is closed through its onExit when the main
         // entity has no quests left, and resumed otherwise.
         if(this.game.popup != null) {
            HumanActor actor;
            if((actor = this.game.session.getMainEntity()) != null) {
               if(actor.creature.projectileCount() == 0) {
                  actor.creature.removeEffectById((byte)126);
                  if(this.game.panel != null) {
                     this.game.panel.onExit();
                  }
               } else if(this.game.panel != null) {
                  this.game.panel.onResume();
               }
            }
            return;
         }
      } else {
         // Reached only when panel2 is null; when panel2 was set but no popup is open, panel is
         // left as it is.
         this.game.panel = null;
      }

   }

   public final void onFocusChanged(boolean visible) {
   }

   /**
    * Handles replies to the accept (3006) and finish (3007) requests sent from page 1, matched by
    * request.version; result 1 is success and higher results show error messages.
    */
   public final void onEvent(HttpRequestTask request, byte result) {
      if(request == null) {
         return;
      }

      HumanActor actor;
      handled:
      switch(request.version) {
         case 3006:
            switch(result) {
               case 1:
                  // Same removal as the OK key on page 3, applied to the quest being accepted.
                  if(this.game.popup != null && (actor = this.game.session.getMainEntity()) != null) {
                     actor.creature.removeProjectileById(GameState.bufferA.key);
                     if(actor.creature.projectileCount() == 0) {
                        actor.creature.removeEffectById((byte)126);
                     }
                  }

                  // GameState.frameIndex selects the entity that receives the accepted quest, and
                  // 0 means none. If that entity has no quests yet, a QUEST menu item with id 126
                  // is inserted at index 0 first, so the item is added only once.
                  if(GameState.frameIndex != 0 && (actor = this.game.session.findEntityByKey(GameState.frameIndex)) != null && actor.creature != null) {
                     if(actor.creature.projectileCount() == 0) {
                        actor.creature.insertEffect(0, new MenuItem("QUEST", (byte)126, true));
                     }

                     Profile quest;
                     (quest = new Profile()).key = GameState.bufferA.key;
                     quest.email = GameState.bufferA.email;
                     quest.kind = GameState.bufferA.kind;
                     quest.flag = GameState.speed;
                     actor.creature.addProjectile(quest);
                  }

                  this.goBack();
                  break handled;
               case 2:
                  // Accept errors leave this screen open under the dialog.
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                  break handled;
               case 3:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)8), (byte)0);
                  break handled;
               case 4:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)10), (byte)0);
                  break handled;
               case 5:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)11), (byte)0);
                  break handled;
               case 6:
                  // Result 6 falls through to default, which also leaves the switch.
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)12), (byte)0);
               default:
                  break handled;
            }
         case 3007:
            switch(result) {
               case 1:
                  // Success turns this same screen into the result page, so the next paint calls
                  // drawResultPage and shows the OK key.
                  this.state = 3;
                  break;
               case 2:
                  // Finish errors show the dialog and close the screen.
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                  this.goBack();
                  break;
               case 3:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)9), (byte)0);
                  this.goBack();
                  break;
               case 4:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)10), (byte)0);
                  this.goBack();
                  break;
               case 5:
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)11), (byte)0);
                  this.goBack();
               default:
                  break handled;
            }
         default:
            break;
      }

   }

   // 0: above the visible area, 1: past its bottom, 2: visible
   private byte pageState(int extra) {
      // Example: with contentTop 60 and contentBottom 250, drawY 40 gives 0, drawY 250 gives 2 and
      // drawY 251 gives 1; every call shown passes 0 for extra.
      return (byte)(this.drawY < this.contentTop?0:(this.drawY + extra > this.contentBottom?1:2));
   }
}
