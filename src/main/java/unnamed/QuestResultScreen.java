/*
 * Shows the quest held in GameState.bufferA in a 180 by 240 panel centred on a 240 by 320 screen:
 * a title, a scrollable body of text sections, and a bonus area with experience, money and a
 * reward item. In mode 1 the body shows description and objective, and fire sends request 3006 to
 * accept or 3007 to hand in, depending on accepting. In mode 2 the body shows the finish
 * description. The constructor measures the body to decide whether a scroll bar is needed, paint
 * lays the body out each frame through the shared textY cursor and fitState, and handleKey moves
 * contentOffset and scrollY. onEvent applies the server replies, and a successful hand-in switches
 * the screen to mode 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class QuestResultScreen extends Screen {

   /**
    * Panel size. Centred on the 240 by 320 screen, it spans x 30 to 210 and y 40 to 280.
    */
   private int panelWidth = 180;
   private int panelHeight = 240;
   
   /**
    * Top of the scrollable body: the panel top, its border width (colors.length), 2 pixels, and
    * one line per wrapped title line.
    */
   private int contentTop;
   /**
    * Bottom of the scrollable body, above the bag tile and two bgLine heights of the bonus area.
    */
   private int contentBottom;
   
   /**
    * Scroll offset of the body, 0 or negative. Each Down subtracts one fontDim line and each Up
    * adds one back, until it reaches 0 again.
    */
   private int contentOffset;
   /**
    * Running y cursor while the body is painted. fitState compares it with contentTop and
    * contentBottom.
    */
   private int textY;
   /**
    * Scroll bar position, passed negated to ProgressBar.draw and moved by scrollStep on each key.
    */
   private int scrollY;
   /**
    * Stays 0 when the body fits, so scrollY never moves when there is no scroll bar.
    */
   private int scrollStep;
   /**
    * Cleared by paint when the last section ends inside the viewport and set again by Up. Down
    * scrolls only while it is true.
    */
   private boolean canScrollDown = true;   
   /**
    * Created only when the measured body is taller than the viewport; otherwise it stays null and
    * no bar is drawn.
    */
   private ProgressBar scrollBar;
    
   /**
    * 1 shows description and objective, and 2 shows the finish description. onEvent switches 1 to
    * 2 after a successful hand-in.
    */
   private byte mode = MODE;
   private static final byte MODE = 1;
   
   /**
    * In mode 1, true offers accepting the quest (request 3006) and false handing it in (request
    * 3007). It also picks the soft-key labels and what the clear key does.
    */
   private boolean accepting;
   
   public QuestResultScreen(GameScreen parent, byte mode, boolean accepting) {
      super(parent);
      
      this.mode = mode;
      this.accepting = accepting;
      
      // Body width is the panel less a border on each side, 10 pixels of padding and the scroll
      // image width. With a 3-pixel border and an 8-pixel scroll image: 180 - 6 - 10 - 8 = 156.
      int maxTextWidth = panelWidth - (ResourceLoader.colors.length << 1) - 10 - ResourceLoader.scrollImage.getWidth();
      
      short[][] title = FontRegistry.fontTitle.getWrappedLineIndices(GameState.bufferA.email, maxTextWidth);
      // With a 3-pixel border and two title lines of height 14 plus spacing 2: 40 + 3 + 2 + 32 =
      // 77.
      contentTop = ((320 - panelHeight) / 2) + ResourceLoader.colors.length + 2 + title.length * (FontRegistry.fontTitle.height + FontRegistry.fontTitle.spacing);
      // Measured up from the panel bottom at y 280.
      contentBottom = ((320 + panelHeight) / 2) - ResourceLoader.colors.length - ResourceLoader.bgBag.getHeight() - (ResourceLoader.bgLine.getHeight() << 1);
      
      int textHeight;      
      short[][] text;
      // The body height starts at one line. Each non-blank section then adds a header line plus
      // its wrapped lines, and a blank section adds nothing.
      switch(this.mode) {
         case MODE: {
            textHeight = FontRegistry.fontWhite.height + FontRegistry.fontWhite.spacing;
            if (!StringUtil.isBlank(GameState.bufferA.password)) {
               textHeight += FontRegistry.fontWhite.height + FontRegistry.fontWhite.spacing;
               text = FontRegistry.fontWhite.wrapText(GameState.bufferA.password, maxTextWidth);
               textHeight += text.length * (FontRegistry.fontWhite.height + FontRegistry.fontWhite.spacing);
            }            
            if (!StringUtil.isBlank(GameState.bufferA.login)) {
               textHeight += FontRegistry.fontWhite.height + FontRegistry.fontWhite.spacing;
               text = FontRegistry.fontWhite.wrapText(GameState.bufferA.login, maxTextWidth);
               textHeight += text.length * (FontRegistry.fontWhite.height + FontRegistry.fontWhite.spacing);
            }
            if (contentBottom - contentTop < textHeight) {
               this.scrollBar = new ProgressBar(contentBottom - contentTop, textHeight);
               // scrollStep maps one line of scrolling onto the bar. A 150-pixel viewport,
               // 16-pixel lines and a 300-pixel body give 150 * 16 / 300 = 8. A result below 1 is
               // raised to 1 so the bar still moves.
               this.scrollStep = (contentBottom - contentTop) * (FontRegistry.fontDim.height + FontRegistry.fontDim.spacing) / textHeight;
               this.scrollStep = (this.scrollStep < 1) ? 1 : this.scrollStep;
            }
            break;
         }            
         case 2: {
            textHeight = FontRegistry.fontWhite.height + FontRegistry.fontWhite.spacing;
            if (!StringUtil.isBlank(GameState.bufferA.phone)) {
               textHeight += FontRegistry.fontWhite.height + FontRegistry.fontWhite.spacing;
               text = FontRegistry.fontWhite.getWrappedLineIndices(GameState.bufferA.phone, maxTextWidth);
               textHeight += text.length * (FontRegistry.fontWhite.height + FontRegistry.fontWhite.spacing);
            }
            if (contentBottom - contentTop < textHeight) {
               this.scrollBar = new ProgressBar(contentBottom - contentTop, textHeight);
               // In mode 2 the viewport used for the step is first shortened by two scrollImage
               // heights, then scaled the same way.
               this.scrollStep = (contentBottom - contentTop - (ResourceLoader.scrollImage.getHeight() << 1)) * (FontRegistry.fontDim.height + FontRegistry.fontDim.spacing) / textHeight;
               this.scrollStep = (this.scrollStep < 1) ? 1 : this.scrollStep;
            }
         }
         default: break;
      }      
   }

   /**
    * Draws the body for the mode, then the soft keys, then the bonus area, which sits at the panel
    * bottom in both modes.
    */
   public final void paint(Graphics g) {
      switch(this.mode) {
         case 1: {
            this.paintAccept(g); 
            if (this.accepting) {
               // While accepting a quest marked active, no BACK label is shown, matching
               // handleKey, where clear then does nothing.
               if (GameState.bufferA.active) {
                  this.game.paintSoftKeys(g, "ACCEPT", (String) null, true);
               } else {
                  this.game.paintSoftKeys(g, "ACCEPT", "BACK", true);
               }               
            } else {
               this.game.paintSoftKeys(g, "FINISH", "BACK", true);
            }
            
            break;
         }         
         case 2: {
            this.paintFinish(g);
            this.game.paintSoftKeys(g, "OK", "BACK", true);
            
            break;
         }         
         default: break;
      }
      
      // The bonus area starts inside the left border. Its divider sits 4 pixels above the bag
      // tile, one bgLine height higher.
      int x = ((240 - this.panelWidth) / 2) + ResourceLoader.colors.length;
      int y = ((320 + this.panelHeight) / 2) - ResourceLoader.colors.length - ResourceLoader.bgBag.getHeight() - 4 - ResourceLoader.bgLine.getHeight();
      
      // The clip limits the bgLine image to the panel's inner width. It is then reset to the full
      // screen for the rest of the paint.
      g.setClip(x, y, this.panelWidth - (ResourceLoader.colors.length << 1), ResourceLoader.bgLine.getHeight());
      g.drawImage(ResourceLoader.bgLine, x, y, 0);
      g.setClip(0, 0, 240, 320);
      
      x += 2;
      FontRegistry.fontTitle.drawText(g, "BONUS", x, y + ResourceLoader.bgLine.getHeight() + 2, 4);
      
      // Skips the BONUS title row and the gap below it to reach the first bonus line.
      y += ResourceLoader.bgLine.getHeight() + 12 + ResourceLoader.bgLine.getHeight();
      // Experience is shown only when positive. Its value starts right after the measured width of
      // the label, and the next line moves down one fontGrey line.
      if (GameState.bufferA.height > 0) {
         FontRegistry.fontGrey.drawText(g, "EX: ", x + 5, y, 4);
         FontRegistry.fontGold.drawText(g, String.valueOf(GameState.bufferA.height), x + 5 + FontRegistry.fontGrey.measureText("EX: ".toCharArray()), y, 4);
         y += FontRegistry.fontGrey.height + FontRegistry.fontGrey.spacing;
      }
      
      // Money is likewise shown only when positive, drawn with coin graphics after its label.
      if (GameState.bufferA.width > 0) {
         FontRegistry.fontGrey.drawText(g, "MONEY: ", x + 5, y, 4);
         GameScreen.drawCoins(g, x + 5 + FontRegistry.fontGrey.measureText("MONEY: ".toCharArray()), y, GameState.bufferA.width);
      }
      
      y = ((320 + this.panelHeight) / 2) - ResourceLoader.colors.length - ResourceLoader.bgBag.getHeight() - 2;      
      // The reward item sits at the panel's bottom-right corner: a tile half as wide as bgBag,
      // with the icon centred in that tile. Its damage value is drawn only when above 1.
      if (GameState.bufferA.action != null) {
         DrawUtils.drawImageTile(g, ResourceLoader.bgBag, ((240 + this.panelWidth) / 2) - ResourceLoader.colors.length - ResourceLoader.bgBag.getWidth() / 2 - 2, y, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
         if (GameState.bufferA.action.icon != null) {
            g.drawImage(GameState.bufferA.action.icon, ((240 + this.panelWidth) / 2) - ResourceLoader.colors.length - ResourceLoader.bgBag.getWidth() / 4 - 2 - GameState.bufferA.action.icon.getWidth() / 2, y + ((ResourceLoader.bgBag.getHeight() - GameState.bufferA.action.icon.getHeight()) / 2), 0);
         }
         
         if (GameState.bufferA.action.damage > 1) {
            FontRegistry.fontMono.drawText(g, String.valueOf(GameState.bufferA.action.damage), ((240 + this.panelWidth) / 2) - ResourceLoader.colors.length - 6, y + ResourceLoader.bgBag.getHeight() - 4 - FontRegistry.fontMono.height, 8);
         }
      }
   }
   
   /**
    * Draws the panel and scroll bar even when bufferA is null, then the wrapped title and the two
    * mode-1 sections.
    */
   private void paintAccept(Graphics g) {
      int panelX = (240 - this.panelWidth) / 2;
      int panelY = (320 - this.panelHeight) / 2;      
      DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, panelX, panelY, this.panelWidth, this.panelHeight);
      
      if (this.scrollBar != null) {
         this.scrollBar.draw(g, panelX + this.panelWidth - ResourceLoader.colors.length - 2 - ResourceLoader.scrollImage.getWidth(), this.contentTop, -this.scrollY);
      }
      
      if (GameState.bufferA == null)
         return;
      
      int textX = panelX + 4 + ResourceLoader.colors.length;
      int maxTextWidth = this.panelWidth - (ResourceLoader.colors.length << 1) - 10 - ResourceLoader.scrollImage.getWidth();
      
      FontRegistry.fontTitle.drawParagraphTop(g, GameState.bufferA.email, textX, ((320 - this.panelHeight) / 2) + ResourceLoader.colors.length + 2, maxTextWidth, 4);
      // A negative contentOffset starts the body above contentTop, so its first lines fall outside
      // the viewport.
      this.textY = this.contentTop + this.contentOffset;
      if (!StringUtil.isBlank(GameState.bufferA.login)) {
         // fitState 2 draws the header. 0 means the header has scrolled above the top, so it is
         // skipped while the cursor still advances. 1 means the cursor is below the bottom, so
         // painting stops and canScrollDown stays true.
         if (fitState(0) == 2) {
            DrawUtils.drawImageTile(g, ResourceLoader.questClass, textX, this.textY + 2, 4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);
            FontRegistry.fontDim.drawText(g, "DESCRIPTION", textX + ResourceLoader.questClass.getWidth() / 4 + 2, this.textY, 4);
         } else if (fitState(0) == 1) {
            return;
         }         
         this.textY += FontRegistry.fontDim.height + FontRegistry.fontDim.spacing;
         // drawWrapped receives contentTop and the space left down to contentBottom. It returns
         // the y after its last line, which the next section continues from.
         this.textY = FontRegistry.fontGold.drawWrapped(g, GameState.bufferA.login, textX, this.textY, this.contentTop, maxTextWidth, this.contentBottom - this.textY, 4);
      }
      
      if (!StringUtil.isBlank(GameState.bufferA.password)) {
         // From here on, anything past the bottom of the viewport ends the paint, so canScrollDown
         // stays true and Down keeps scrolling. A header scrolled above the top is skipped.
         if (fitState(0) == 1 || this.contentBottom - this.textY < FontRegistry.fontDim.height) {
            return;
         }
         if (fitState(0) == 2) {
            DrawUtils.drawImageTile(g, ResourceLoader.questClass, textX, this.textY + 2, 4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);
            FontRegistry.fontDim.drawText(g, "OBJECTIVE", textX + ResourceLoader.questClass.getWidth() / 4 + 2, this.textY, 4);
         }
         this.textY += FontRegistry.fontDim.height + FontRegistry.fontDim.spacing;
         if (fitState(0) == 1 || this.contentBottom - this.textY < FontRegistry.fontYellow.height) {
            return;
         }
         this.textY = FontRegistry.fontYellow.drawWrapped(g, GameState.bufferA.password, textX, this.textY, this.contentTop, maxTextWidth, this.contentBottom - this.textY, 4);
      }      
      // Reaching here with the cursor inside the viewport means every section ended on screen, so
      // Down is disabled until Up is pressed.
      if (fitState(0) == 1) {
         return;
      }
      
      this.canScrollDown = false;
   }
   
   /**
    * Same layout as paintAccept for mode 2, with a single section.
    */
   private void paintFinish(Graphics g) {
      int panelX = (240 - this.panelWidth) / 2;
      int panelY = (320 - this.panelHeight) / 2;      
      DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, panelX, panelY, this.panelWidth, this.panelHeight);
      
      if (this.scrollBar != null) {
         this.scrollBar.draw(g, panelX + this.panelWidth - ResourceLoader.colors.length - 2 - ResourceLoader.scrollImage.getWidth(), this.contentTop, -this.scrollY);
      }
      
      if (GameState.bufferA == null)
         return;
      
      int textX = panelX + 4 + ResourceLoader.colors.length;
      int maxTextWidth = this.panelWidth - (ResourceLoader.colors.length << 1) - 10 - ResourceLoader.scrollImage.getWidth();
      
      // The title is drawn as one line, one fontTitle line height above contentTop.
      FontRegistry.fontTitle.drawText(g, GameState.bufferA.email, textX, this.contentTop - (FontRegistry.fontTitle.height + FontRegistry.fontTitle.spacing), 4);      
      this.textY = this.contentTop + this.contentOffset;
      if (!StringUtil.isBlank(GameState.bufferA.phone)) {
         if (fitState(0) == 2) {
            DrawUtils.drawImageTile(g, ResourceLoader.questClass, textX, this.textY + 2, 4, ResourceLoader.questClass.getWidth() / 4, ResourceLoader.questClass.getHeight(), 1);
            FontRegistry.fontDim.drawText(g, "FINISH DESCRIPTION", textX + ResourceLoader.questClass.getWidth() / 4 + 2, this.textY, 4);
         } else if (fitState(0) == 1) {
            return;
         }         
         this.textY += FontRegistry.fontDim.height + FontRegistry.fontDim.spacing;
         // drawParagraphClipped, like drawWrapped, returns the y after the text.
         this.textY = FontRegistry.fontGold.drawParagraphClipped(g, GameState.bufferA.phone, textX, this.textY, this.contentTop, maxTextWidth, this.contentBottom - this.textY, 4);
         // If the text ran past contentBottom, painting stops and Down stays enabled.
         if (fitState(0) == 1) {
            return;
         }
      }
      
      this.canScrollDown = false;
   }

   /**
    * Up and Down scroll in every mode and return before the mode keys are checked.
    */
   public final void handleKey(int key) {
      if (FontRegistry.isUpKey(key, false)) {
         // Up works only while the body is scrolled (offset below 0). With 16-pixel lines, one
         // press moves the offset from -32 to -16 and re-enables Down, since content now lies
         // below again.
         if (this.contentOffset < 0) {
            this.contentOffset += FontRegistry.fontDim.height + FontRegistry.fontDim.spacing;
            this.scrollY += this.scrollStep;
            this.canScrollDown = true;
         }
         return;
      } else if (FontRegistry.isDownKey(key, false)) {
         // Down moves one line per press while the last paint found content past the bottom. The
         // next paint clears canScrollDown once the end is visible.
         if (this.canScrollDown) {
            this.contentOffset -= FontRegistry.fontDim.height + FontRegistry.fontDim.spacing;
            this.scrollY -= this.scrollStep;
         }
         return;
      }      
      switch(this.mode) {
         case 1: {
            if (FontRegistry.isFireKey(key, false)) {
               // Both requests carry the pending text, and their replies arrive in onEvent.
               if (this.accepting) {
                  this.game.requestServer((byte) 0, true, true, (short) 3006, GameState.pendingText);
               } else {
                  this.game.requestServer((byte) 0, true, true, (short) 3007, GameState.pendingText);
               }
            } else if (FontRegistry.isClearKey(key)) {
               // Clear while accepting: an active quest cannot be backed out of.
               if (this.accepting) {
                  if (GameState.bufferA.active) {
                     return;
                  } else if (this.game.panel != null && this.game.panel instanceof QuestResultScreen) {
                     GameState.bufferA = null;
                     this.game.panel = null;
                  } else if (this.game.panel2 != null && this.game.panel2 instanceof QuestResultScreen) {
                     this.game.panel2 = null;
                     if (this.game.panel != null && this.game.panel instanceof QuestResultScreen) {
                        return;
                     } else {
                        GameState.bufferA = null;
                     }
                  }
               } else {
                  // Clear while handing in opens a type-2 confirmation dialog with prompt 43
                  // instead of closing.
                  this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte) 43), (byte) 2);
               }
            }
            
            break;
         } 
         case 2: {
            if (FontRegistry.isFireKey(key, false)) {
               // After a hand-in, a chained quest waiting in bufferB is copied into bufferA, and
               // a new screen in accept mode takes this one's place. The item is copied into a new ItemSlot,
               // so clearing bufferB's lists leaves it intact.
               if (GameState.bufferB == null) {
                  // Without a chained quest, OK closes the screen.
                  this.close();
               } else {
                  GameState.bufferA = new Profile();
                  GameState.bufferA.key = GameState.bufferB.key;
                  GameState.bufferA.email = GameState.bufferB.email;
                  GameState.bufferA.kind = GameState.bufferB.kind;
                  
                  GameState.bufferA.login = GameState.bufferB.login;
                  GameState.bufferA.password = GameState.bufferB.password;
                  
                  GameState.bufferA.height = GameState.bufferB.height;
                  GameState.bufferA.width = GameState.bufferB.width;
                  
                  if (GameState.bufferB.action != null) {
                     ItemSlot itemSlot = new ItemSlot();
                     itemSlot.quantity = GameState.bufferB.action.quantity;
                     itemSlot.title = GameState.bufferB.action.title;
                     itemSlot.stage = GameState.bufferB.action.stage;
                     itemSlot.damage = GameState.bufferB.action.damage;
                     itemSlot.icon = GameState.bufferB.action.icon;                     
                     GameState.bufferA.action = itemSlot;
                  }                  
                  // clearLists runs on bufferB only after its fields and item have been copied,
                  // and bufferB is then dropped.
                  GameState.bufferB.clearLists();
                  GameState.bufferB = null;
                  // The new screen replaces game.panel directly and measures the copied quest in
                  // its own constructor.
                  this.game.panel = new QuestResultScreen(this.game, MODE, true);
               }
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
   
   public final void onExit() {
      this.close();
   }

   /**
    * Clears bufferA's lists and drops it, then closes the top layer: panel2 if set, otherwise
    * panel.
    */
   public final void close() {
      if (GameState.bufferA != null) {
         GameState.bufferA.clearLists();
         GameState.bufferA = null;
      }
      
      if (this.game.panel2 != null) {
         this.game.panel2 = null;
      } else {
         this.game.panel = null;
      }
   }
   
   /**
    * Each time the screen becomes visible it sends request 3005. Losing focus does nothing.
    */
   public final void onFocusChanged(boolean visible) {
      if (visible) {
         this.game.requestServer((byte) 0, true, true, (short) 3005, GameState.pendingText);
      }
   }
   
   public final void onEvent(HttpRequestTask task, byte response) {
      if (task == null)
         return;
      
      switch(task.version) {
         // Response 1 closes the screen. Any other response shows error -1 and leaves the screen
         // open.
         case 3005: {
            switch(response) {
               case 1: {
                  this.close();
                  
                  break;
               }               
               default: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                  break;
               }
            }
            
            break;
         } 
         case 3006: {
            switch(response) {
               case 1: {
                  // On acceptance the quest is attached to the actor found by
                  // GameState.frameIndex. This is skipped when the index is 0 or the actor or its
                  // creature is missing, and the screen closes either way.
                  HumanActor actor;
                  if (GameState.frameIndex != 0) {
                     actor = this.game.session.findEntityByKey(GameState.frameIndex);
                     if (actor != null && actor.creature != null) {
                        // A QUEST menu item is inserted at position 0 only when the creature holds
                        // no entries yet, so it is added before the first one.
                        if (actor.creature.projectileCount() == 0) {
                           actor.creature.insertEffect(0, new MenuItem("QUEST", (byte)0x7E, true));
                        }
                        
                        // The entry is a new Profile holding bufferA's key, email and kind, with
                        // GameState.speed as its flag, so it outlives bufferA, which close drops
                        // next.
                        Profile profile = new Profile();
                        profile.key = GameState.bufferA.key;
                        profile.email = GameState.bufferA.email;
                        profile.kind = GameState.bufferA.kind;
                        profile.flag = GameState.speed;
                        actor.creature.addProjectile(profile);
                     }
                  }
                  
                  this.close();
                  
                  break;
               }
               // Failures 2 to 6 each show an error popup with their own code, and the screen
               // stays open.
               case 2: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                  
                  break;
               }               
               case 3: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 8), (byte) 0);
                  
                  break;
               }               
               case 4: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 10), (byte) 0);
                  
                  break;
               }               
               case 5: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 11), (byte) 0);
                  
                  break;
               }               
               case 6: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 12), (byte) 0);
                  
                  break;
               }               
               default: break;
            }
            
            break;
         } 
         case 3007: {
            switch(response) {
               case 1: {
                  // A successful hand-in keeps the screen open in finish mode so the note can be
                  // shown. Failures show an error and close.
                  // As on an abandon, the NPCs no longer offer the quest.
                  this.game.session.reduceConsumables(GameState.bufferA.key);
                  this.mode = 2;
                  break;
               }
               case 2: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                  this.close();
                  
                  break;
               }
               case 3: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 9), (byte) 0);
                  this.close();
                  
                  break;
               }               
               case 4: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 10), (byte) 0);
                  this.close();
                  
                  break;
               }               
               case 5: {
                  this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 11), (byte) 0);
                  this.close();
                  
                  break;
               }               
               default: break;
            }
            
            break;
         }         
         default: break;
      }
   }
   
   /**
    * Classifies the cursor against the viewport: 0 above contentTop, 1 when textY plus
    * additionalHeight passes contentBottom, 2 inside. The top test comes first and ignores
    * additionalHeight. With contentTop 77 and contentBottom 230, textY 60 gives 0, 240 gives 1 and
    * 100 gives 2.
    */
   private byte fitState(int additionalHeight) {
      if (this.textY < this.contentTop)
         return 0;
      else if (this.textY + additionalHeight > this.contentBottom)
         return 1;
      return 2;
   }

}
