/*
 * Shows a centred message box whose dialogType (0–5) decides the soft-key labels and what the keys
 * do. The box can close itself, quit the application, retry the last request or pass a yes/no
 * answer on. A yes/no answer goes to the topmost open panel (panel3, then panel2, then panel)
 * through onFocusChanged. When no panel is open and no popup is up, it goes to
 * screen.setPopupResult instead. Closing always nulls text and clears screen.dialog only if it
 * still holds a PopupDialog.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupDialog extends Popup {
   private String text;
   /**
    * 0 OK/close, 1 OK/quit, 2 YES/NO, 3 YES/NO retry, 4 SHOP/REBIRTH, 5 SHOP/BACK.
    */
   private byte dialogType = 0;

   public PopupDialog(GameScreen screen, String text, byte dialogType) {
      super(screen);
      // A null message is stored as an empty string.
      this.text = StringUtil.orDefault(text, "");
      this.dialogType = dialogType;
   }

   public final void draw(Graphics graphics) {
      // Height uses fontYellow's metrics for every type, even when type 0 draws the text with
      // fontDim.
      int height = 20 + FontRegistry.fontYellow.getWrappedLineIndices(this.text, 180).length * (FontRegistry.fontYellow.ascent + FontRegistry.fontYellow.descent) + (5 + FontRegistry.fontTitle.ascent);
      int y = (320 - height) / 2;
      int[] colors = new int[]{3089436, 6181442, 5851704, 3089436, 3813669, 3813669};
      DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, colors, 4405290, 20, y, 200, height);
      if(this.dialogType == 0) {
         FontRegistry.fontDim.drawWrapped(graphics, this.text, 30, y + 10, 180, 4);
      } else {
         FontRegistry.fontYellow.drawWrapped(graphics, this.text, 30, y + 10, 180, 4);
      }

      y += height - 10 - FontRegistry.fontTitle.ascent;
      switch(this.dialogType) {
      case 0:
      case 1:
         FontRegistry.fontTitle.drawText(graphics, "OK", 30, y, 4);
         return;
      case 2:
      case 3:
         FontRegistry.fontTitle.drawText(graphics, "YES", 30, y, 4);
         FontRegistry.fontTitle.drawText(graphics, "NO", 210, y, 8);
         return;
      case 4:
         FontRegistry.fontTitle.drawText(graphics, "SHOP", 30, y, 4);
         FontRegistry.fontTitle.drawText(graphics, "REBIRTH", 210, y, 8);
         return;
      case 5:
         // SHOP is shown only when no panel is open, which matches handleKey, where fire acts for
         // type 5 only in that case.
         if(this.screen.panel == null) {
            FontRegistry.fontTitle.drawText(graphics, "SHOP", 30, y, 4);
         }

         FontRegistry.fontTitle.drawText(graphics, "BACK", 210, y, 8);
      default:
      }
   }

   public final void handleResult(HttpRequestTask task, byte status) {
   }

   public final boolean isBlocking() {
      return false;
   }

   public final boolean handleKey(int key) {
      switch(this.dialogType) {
      case 0:
         if(FontRegistry.isFireKey(key, false)) {
            // Type 0: fire closes the popup and resets the screen state only when no panel lies
            // underneath.
            this.text = null;
            if(this.screen.dialog != null && this.screen.dialog instanceof PopupDialog) {
               this.screen.dialog = null;
            }

            if(this.screen.panel == null) {
               this.screen.resetState();
            }
         }
         break;
      case 1:
         if(FontRegistry.isFireKey(key, false)) {
            // Type 1 plays sound 2 and then ends the application through notifyDestroyed.
            this.screen.setSound(2, false);
            this.screen.game.notifyDestroyed();
         }
         break;
      case 2:
         // Type 2 fire passes true without clearing screen.dialog, unlike the clear branch below.
         if(FontRegistry.isFireKey(key, false)) {
            if(this.screen.panel3 != null) {
               this.screen.panel3.onFocusChanged(true);
            } else if(this.screen.panel2 != null) {
               this.screen.panel2.onFocusChanged(true);
            } else if(this.screen.panel != null) {
               this.screen.panel.onFocusChanged(true);
            } else if(this.screen.popup == null) {
               this.screen.setPopupResult(true);
            }
         } else if(FontRegistry.isClearKey(key)) {
            this.text = null;
            if(this.screen.dialog != null && this.screen.dialog instanceof PopupDialog) {
               this.screen.dialog = null;
            }

            if(this.screen.panel3 != null) {
               this.screen.panel3.onFocusChanged(false);
            } else if(this.screen.panel2 != null) {
               this.screen.panel2.onFocusChanged(false);
            } else if(this.screen.panel != null) {
               this.screen.panel.onFocusChanged(false);
            } else if(this.screen.popup == null) {
               this.screen.setPopupResult(false);
            }
         } else {
            // Only while pendingKind is 1 or 2, a direction key records a direction in
            // FontRegistry.fontCode (right 0, up 1, left 2, down 3) and then acts as NO. For other
            // kinds the key is swallowed.
            switch(this.screen.pendingKind) {
            case 1:
            case 2:
               int moved = 0;
               if(FontRegistry.isUpKey(key, false)) {
                  moved = 1;
                  FontRegistry.fontCode = 1;
               } else if(FontRegistry.isDownKey(key, false)) {
                  moved = 1;
                  FontRegistry.fontCode = 3;
               } else if(FontRegistry.isLeftKey(key, false)) {
                  moved = 1;
                  FontRegistry.fontCode = 2;
               } else if(FontRegistry.isRightKey(key, false)) {
                  moved = 1;
                  FontRegistry.fontCode = 0;
               }

               if(moved != 0) {
                  this.text = null;
                  if(this.screen.dialog != null && this.screen.dialog instanceof PopupDialog) {
                     this.screen.dialog = null;
                  }

                  if(this.screen.panel3 != null) {
                     this.screen.panel3.onFocusChanged(false);
                  } else if(this.screen.panel2 != null) {
                     this.screen.panel2.onFocusChanged(false);
                  } else if(this.screen.panel != null) {
                     this.screen.panel.onFocusChanged(false);
                  } else if(this.screen.popup == null) {
                     this.screen.setPopupResult(false);
                  }
               }
               break;
            default:
               return true;
            }
         }
         break;
      case 3:
         if(FontRegistry.isFireKey(key, false)) {
            if(GameState.mainScreen != null) {
               // Type 3 retry: the running task is cancelled and its streams closed.
               GameState.mainScreen.cancel();
               GameState.mainScreen.closeStreams();
               // The arguments are evaluated before the field is reassigned, so the new task
               // reuses the old task's level and version.
               GameState.mainScreen = new HttpRequestTask(this.screen, GameState.mainScreen.level, true, GameState.mainScreen.version, GameState.pendingText);
               (new Thread(GameState.mainScreen)).start();
               // The popup is replaced by a LoadingScreen while the new thread runs.
               this.screen.dialog = new LoadingScreen(this.screen);
            } else {
               this.text = null;
               if(this.screen.dialog != null && this.screen.dialog instanceof PopupDialog) {
                  this.screen.dialog = null;
               }

               // With no task to retry, YES behaves like NO: it closes the popup and resets the
               // screen state.
               this.screen.resetState();
            }
         } else if(FontRegistry.isClearKey(key)) {
            this.text = null;
            if(this.screen.dialog != null && this.screen.dialog instanceof PopupDialog) {
               this.screen.dialog = null;
            }

            this.screen.resetState();
         }
         break;
      case 4:
         if(FontRegistry.isFireKey(key, false)) {
            // Type 4 closes on either key and passes true for SHOP or false for REBIRTH.
            this.text = null;
            if(this.screen.dialog != null && this.screen.dialog instanceof PopupDialog) {
               this.screen.dialog = null;
            }

            if(this.screen.panel3 != null) {
               this.screen.panel3.onFocusChanged(true);
            } else if(this.screen.panel2 != null) {
               this.screen.panel2.onFocusChanged(true);
            } else if(this.screen.panel != null) {
               this.screen.panel.onFocusChanged(true);
            } else if(this.screen.popup == null) {
               this.screen.setPopupResult(true);
            }
         } else if(FontRegistry.isClearKey(key)) {
            this.text = null;
            if(this.screen.dialog != null && this.screen.dialog instanceof PopupDialog) {
               this.screen.dialog = null;
            }

            if(this.screen.panel3 != null) {
               this.screen.panel3.onFocusChanged(false);
            } else if(this.screen.panel2 != null) {
               this.screen.panel2.onFocusChanged(false);
            } else if(this.screen.panel != null) {
               this.screen.panel.onFocusChanged(false);
            } else if(this.screen.popup == null) {
               this.screen.setPopupResult(false);
            }
         }
         break;
      case 5:
         if(FontRegistry.isFireKey(key, false)) {
            // Type 5 fire does nothing while a panel is open; otherwise it closes and passes true
            // to setPopupResult.
            if(this.screen.panel == null) {
               this.text = null;
               if(this.screen.dialog != null && this.screen.dialog instanceof PopupDialog) {
                  this.screen.dialog = null;
               }

               this.screen.setPopupResult(true);
            }
         } else if(FontRegistry.isClearKey(key)) {
            this.text = null;
            if(this.screen.dialog != null && this.screen.dialog instanceof PopupDialog) {
               this.screen.dialog = null;
            }

            if(this.screen.panel3 != null) {
               this.screen.panel3.onFocusChanged(false);
            } else if(this.screen.panel2 != null) {
               this.screen.panel2.onFocusChanged(false);
            } else if(this.screen.panel != null) {
               this.screen.panel.onFocusChanged(false);
            } else if(this.screen.popup == null) {
               this.screen.setPopupResult(false);
            }
         }
      }

      // Every key is reported as handled, whatever the type.
      return true;
   }
}
