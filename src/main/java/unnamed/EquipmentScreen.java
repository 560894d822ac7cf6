/*
 * Shows a 4 by 3 grid of equipment slots next to a portrait and name panel, with details of the
 * selected slot's item, and runs the equip, unequip, replace and repair actions for that slot. The
 * constructor, paint and handleKey read the equipped items from GameState.gameLoop's enemy list. A
 * fire key builds the slot's menu, and onCommand turns a choice into a server request or an
 * overlay screen. onEvent then applies the server's answer to the item lists and may replace or
 * close this screen. The handoff goes through GameState.currentEntry, nextEntry and lastKey, which
 * must be set before each request and are cleared once a 3049 request succeeds.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class EquipmentScreen extends Screen {
  /**
   * Set only when the player name is wider than 64 pixels in the gold font; otherwise paint draws
   * the name centred and static.
   */
  private ScrollingText preview;
  /**
   * Built on demand by buildMenu when fire is pressed, so it stays null until then and paint shows
   * no MENU soft key.
   */
  private Vector menuItems;
  private ItemDetailView scroller;
  /**
   * Selects the behaviour: 1 and 3 allow free grid movement, and 2 only toggles between slots 8/9
   * and 10/11. The menu offers equip, view, unequip or replace in mode 1, equip or replace in mode
   * 2, and repair in mode 3.
   */
  private byte mode;
  /**
   * Grid index 0..11, laid out as row * 4 + column.
   */
  private byte selectedSlot;
  /**
   * Top of the item detail area passed to the scroller, just below the line image and a title font
   * line.
   */
  private int statusY;
  /**
   * Bottom of the item detail area, kept above the button image and one gold font line.
   */
  private int infoY;
  /**
   * Set by EQUIP or REPLACE in mode 1 so that a later 3001 success opens the bag as an overlay
   * instead of replacing this screen. Key 3 clears it.
   */
  private boolean fromBattle;
  /**
   * Set after a 3001 success in mode 2. Once set, EQUIP or REPLACE in mode 1 opens the bag
   * directly without a new request.
   */
  private boolean skipMenu;
  /**
   * Controls whether REPAIR ALL is offered. It starts from anyEnemyWounded and is cleared once a
   * repair-all request succeeds.
   */
  private boolean canRepairAll;

  public EquipmentScreen(GameScreen gameScreen, byte mode) {
    super(gameScreen);
    this.preview = null;
    this.scroller = null;
    this.mode = mode;
    this.scroller = new ItemDetailView();
    // 192 plus the line height, a 2 pixel gap and one title font line.
    this.statusY =
        192 + ResourceLoader.bgLine.getHeight()
            + 2
            + FontRegistry.fontTitle.height
            + FontRegistry.fontTitle.spacing;
    // Measured up from the 320 pixel bottom: the button image, a 2 pixel gap and one gold font
    // line.
    this.infoY =
        320
            - ResourceLoader.bgButton.getHeight()
            - 2
            - (FontRegistry.fontGold.height + FontRegistry.fontGold.spacing);
    this.canRepairAll = GameState.gameLoop.anyEnemyWounded();
    if (FontRegistry.fontGold.stringWidth(GameState.gameLoop.playerName.toCharArray()) > 64) {
      this.preview =
          new ScrollingText(FontRegistry.fontGold, GameState.gameLoop.playerName, 240, 320);
    }
    // Runs last because in mode 2 it reads GameState.currentEntry and the equipped items to
    // preselect a slot.
    this.initSelectedSlot();
  }

  @Override
  public final void paint(Graphics graphics) {
    this.game.paintSelector(graphics, (byte) 0, (byte) 1);
    // Top of the left portrait panel and of the slot grid, stacked below the label, button and
    // line images plus 3 pixels.
    int y = ResourceLoader.bgLabel.getHeight()
        + ResourceLoader.bgButton.getHeight()
        + ResourceLoader.bgLine.getHeight()
        + 3;
    final int[] panelColors = new int[] {3089436, 6181442, 5851704, 3089436};
    DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, panelColors, 3221277, 5, y, 60, 65);
    // Centres the background image horizontally on x = 35 and vertically within the 60 pixel panel
    // height.
    graphics.drawImage(
        GameState.gameLoop.background,
        35 - GameState.gameLoop.background.getWidth() / 2,
        y + (60 - GameState.gameLoop.background.getHeight()) / 2,
        0);
    // Moves below the 65 pixel panel plus 5 pixels for the text column. Each following line
    // advances by the font height plus 2.
    y += 70;
    if (this.preview != null) {
      this.preview.drawScrolling(graphics, 2, y, 64);
    } else {
      FontRegistry.fontGold.drawString(graphics, GameState.gameLoop.playerName, 35, y, 1);
    }

    y += FontRegistry.fontGold.height + 2;
    FontRegistry.fontMono.drawString(graphics, GameText.raceNames[GameState.gameLoop.phase - 1], 35, y, 1);
    y += FontRegistry.fontMono.height + 2;
    FontRegistry.fontMono.drawText(
        graphics, GameText.className[GameState.gameLoop.difficulty - 1], 35, y, 1);
    y += FontRegistry.fontMono.height + 2;
    FontRegistry.fontMono.drawText(
        graphics, "BATTLE LV " + GameState.gameLoop.turnCounter, 35, y, 1);
    int offset = 0;
    // Each cell is half the bag image wide, but never narrower than 42. For example, a 100 pixel
    // wide image gives 50, and a 60 pixel one gives 42.
    int cellWidth =
        42 < ResourceLoader.bgBag.getWidth() / 2 ? ResourceLoader.bgBag.getWidth() / 2 : 42;
    y = ResourceLoader.bgLabel.getHeight()
        + ResourceLoader.bgButton.getHeight()
        + ResourceLoader.bgLine.getHeight()
        + 3;

    // 4 x 3 grid of equipment slots, slot index = row * 4 + column
    int row;
    for (int col = 0; col < 4; col++) {
      for (row = 0; row < 3; row++) {
        // The bag image holds two frames side by side, drawn at half its width. Frame 1 marks the
        // selected cell and frame 0 the rest.
        if (this.selectedSlot == row * 4 + col) {
          DrawUtils.drawImageTile(
              graphics,
              ResourceLoader.bgBag,
              70 + col * cellWidth,
              y + row * 37,
              2,
              ResourceLoader.bgBag.getWidth() / 2,
              ResourceLoader.bgBag.getHeight(),
              1);
        } else {
          DrawUtils.drawImageTile(
              graphics,
              ResourceLoader.bgBag,
              70 + col * cellWidth,
              y + row * 37,
              2,
              ResourceLoader.bgBag.getWidth() / 2,
              ResourceLoader.bgBag.getHeight(),
              0);
        }

        // The slot label is centred on the cell, with x at a quarter of the full bag width, and
        // sits on the cell's bottom edge.
        FontRegistry.fontMono.drawText(
            graphics,
            GameText.bagSlotName(row * 4 + col),
            70 + col * cellWidth + ResourceLoader.bgBag.getWidth() / 4,
            y + row * 37 + ResourceLoader.bgBag.getHeight() - FontRegistry.fontMono.height,
            1);
      }
    }

    ItemSlot slot;
    // Each equipped item is placed by its own info.slot, not by list order. For example, slot 6
    // lands at column 2, row 1, and its icon is centred within the cell.
    for (int i = 0; i < GameState.gameLoop.enemyCount(); i++) {
      if ((slot = (ItemSlot) GameState.gameLoop.enemies.elementAt(i)) != null
          && slot.icon != null) {
        final int iconX = 70
            + (ResourceLoader.bgBag.getWidth() / 2 - slot.icon.getWidth()) / 2
            + slot.info.slot % 4 * cellWidth;
        final int iconY = y
            + (ResourceLoader.bgBag.getHeight() - slot.icon.getHeight()) / 2
            + slot.info.slot / 4 * 37;
        graphics.drawImage(slot.icon, iconX, iconY, 0);
      }
    }

    // Soft keys are drawn only when this screen is the topmost layer: either it is the base panel
    // with no overlays, or it is panel2 with no panel3 above it.
    if (this.game.panel instanceof EquipmentScreen) {
      if (this.game.panel2 == null && this.game.panel3 == null) {
        if (this.menuItems != null && !this.menuItems.isEmpty()) {
          this.game.paintSoftKeys(graphics, "MENU", "BACK", false);
        } else {
          this.game.paintSoftKeys(graphics, null, "BACK", false);
        }
      }
    } else if (this.game.panel2 != null
        && this.game.panel2 instanceof EquipmentScreen
        && this.game.panel3 == null) {
      if (this.menuItems != null && !this.menuItems.isEmpty()) {
        this.game.paintSoftKeys(graphics, "MENU", "BACK", false);
      } else {
        this.game.paintSoftKeys(graphics, null, "BACK", false);
      }
    }

    // With nothing in the selected slot, the scroll arrows and detail text are skipped.
    if ((slot = GameState.gameLoop.findEnemyByKey(this.selectedSlot)) == null) {
      return;
    }

    // The up arrow sits 125 pixels below the header stack. The down arrow sits just above the
    // button image, and each is labelled with the key that scrolls the details.
    y = ResourceLoader.bgLabel.getHeight()
        + ResourceLoader.bgButton.getHeight()
        + ResourceLoader.bgLine.getHeight() * 2
        + 125;
    DrawUtils.drawImage(
        graphics,
        ResourceLoader.arrowLabel,
        238 - ResourceLoader.arrowLabel.getHeight(),
        y,
        DrawUtils.ROTATE_270);
    DrawUtils.drawImage(
        graphics,
        ResourceLoader.arrowLabel,
        238 - ResourceLoader.arrowLabel.getHeight(),
        320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth(),
        DrawUtils.ROTATE_90);
    FontRegistry.fontWhite.drawText(
        graphics, "*", 238 - ResourceLoader.arrowLabel.getHeight() / 2, y + 3, 1);
    FontRegistry.fontWhite.drawText(
        graphics,
        "#",
        238 - ResourceLoader.arrowLabel.getHeight() / 2,
        320
            - ResourceLoader.bgButton.getHeight()
            - ResourceLoader.arrowLabel.getWidth()
            - 2,
        1);
    this.scroller.drawItem(this.game, graphics, slot, 10, this.statusY, this.infoY);
  }

  @Override
  public final void handleKey(int key) {
    // Key 1 does something only in mode 1; in other modes this branch consumes the key with no
    // effect.
    if (FontRegistry.isKey1(key)) {
      if (this.mode == 1) {
        this.game.requestServer((byte) 0, true, true, (short) 3008, GameState.pendingText);
        return;
      }
    } else if (FontRegistry.isKey3(key)) {
      // Any key 3 press clears fromBattle, so the 3001 success that follows replaces this screen
      // with the bag rather than overlaying it.
      this.fromBattle = false;
      if (this.mode == 1 || this.mode == 3) {
        this.game.requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);
        return;
      }
    } else {
      if (FontRegistry.isLeftKey(key, false)) {
        // Every move resets the detail scroll so a new slot's text starts at the top.
        this.scroller.reset();
        switch (this.mode) {
          case 1:
          case 3:
            // Moves through the linear index, so left from 4 wraps to 3, the end of the row above.
            // Slot 0 is the limit.
            if (this.selectedSlot > 0) {
              this.selectedSlot--;
              return;
            }

            return;
          case 2:
            // Mode 2 only toggles between paired slots; any other slot ignores left.
            switch (this.selectedSlot) {
              case 9:
                this.selectedSlot = 8;
                return;
              case 11:
                this.selectedSlot = 10;
                return;
              default:
                return;
            }
          default:
            return;
        }
      }

      if (FontRegistry.isRightKey(key, false)) {
        this.scroller.reset();
        switch (this.mode) {
          case 1:
          case 3:
            if (this.selectedSlot < 11) {
              this.selectedSlot++;
              return;
            }

            return;
          case 2:
            switch (this.selectedSlot) {
              case 8:
                this.selectedSlot = 9;
                return;
              case 10:
                this.selectedSlot = 11;
                return;
              default:
                return;
            }
          default:
            return;
        }
      }

      if (FontRegistry.isUpKey(key, false)) {
        this.scroller.reset();
        switch (this.mode) {
          case 1:
          case 3:
            // Up subtracts one row of 4, so slots 0..3 cannot move up. Down is bounded the same
            // way at 11.
            if (this.selectedSlot - 4 >= 0) {
              this.selectedSlot -= 4;
              return;
            }

            return;
          default:
            return;
        }
      }

      if (FontRegistry.isDownKey(key, false)) {
        this.scroller.reset();
        switch (this.mode) {
          case 1:
          case 3:
            if (this.selectedSlot + 4 <= 11) {
              this.selectedSlot += 4;
              return;
            }

            return;
          default:
            return;
        }
      }

      if (FontRegistry.isFireKey(key, false)) {
        this.scroller.reset();
        switch (this.mode) {
          case 1:
          case 3:
            this.buildMenu();
            break;
          case 2:
            // In mode 2 the chosen slot is recorded up front as the target for the item being
            // equipped.
            GameState.lastKey = this.selectedSlot;
            this.buildMenu();
        }

        // An empty menu opens nothing, for example REPAIR in mode 3 on an intact item while
        // repair-all is disabled.
        if (this.menuItems != null && !this.menuItems.isEmpty()) {
          this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null, this.menuItems, true, true);
        }
      } else {
        if (FontRegistry.isClearKey(key)) {
          this.dispose();
          return;
        }

        if (FontRegistry.isStarKey(key)) {
          this.scroller.scroll(true);
          return;
        }

        if (FontRegistry.isHashKey(key)) {
          this.scroller.scroll(false);
        }
      }
    }
  }

  @Override
  public final void handleKeyRelease(int key) {
  }

  @Override
  public final void onCommand(byte index) {
    // An index one past the last item is handled apart from the listed commands: it clears lastKey
    // and empties the menu but keeps the Vector.
    if (index == this.menuItems.size()) {
      GameState.lastKey = 0;
      this.menuItems.removeAllElements();
    } else {
      MenuItem item;
      switch ((item = (MenuItem) this.menuItems.elementAt(index)).command) {
        // Command -126 is UNEQUIP. The item to remove goes into nextEntry, which a 3049 success
        // moves back from the equipped list. A request is sent only in mode 1.
        case -126:
          GameState.nextEntry = GameState.gameLoop.findEnemyByKey(this.selectedSlot);
          switch (this.mode) {
            case 1:
              GameState.lastKey = this.selectedSlot;
              this.game.requestServer((byte) 0, true, true, (short) 3049, GameState.pendingText);
              return;
            default:
              return;
          }
        case 31:
          GameState.currentEntry = GameState.gameLoop.findEnemyByKey(this.selectedSlot);
          // Command 31 is VIEW. ItemActionScreen reads the item from GameState.currentEntry, so
          // that is set first.
          this.game.panel2 = new ItemActionScreen(this.game, (byte) 1);
          return;
        case 32:
        case 33:
          // Commands 32 and 33 are EQUIP and REPLACE. nextEntry holds whatever already occupies
          // the target slot, or null if it is empty.
          GameState.lastKey = this.selectedSlot;
          GameState.nextEntry = GameState.gameLoop.findEnemyByKey(this.selectedSlot);
          switch (this.mode) {
            case 1:
              this.fromBattle = true;
              if (this.skipMenu) {
                this.game.panel2 = new BagScreen(this.game, (byte) 8);
                return;
              }

              this.game.requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);
              return;
            case 2:
              if (GameState.nextEntry != null) {
                // If the target slot is occupied, the swap is delegated to ReplaceEquipmentScreen
                // as a third layer.
                this.game.panel3 = new ReplaceEquipmentScreen(this.game);
                return;
              }

              // An empty target sends the 3049 request at once unless the item is visible with
              // category 2. That case first asks for confirmation, and onFocusChanged sends the
              // request when the answer is confirmed.
              if (GameState.currentEntry.hidden || GameState.currentEntry.category != 2) {
                this.game.requestServer((byte) 0, true, true, (short) 3049, GameState.pendingText);
                return;
              }

              this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte) 41), (byte) 2);
              return;
            default:
              return;
          }
        case 34:
          // Command 34 is REPAIR on the selected item. debugMode false tells the 3013 handler to
          // repair only currentEntry.
          GameState.debugMode = false;
          GameState.saveVersion = 0;
          GameState.currentEntry = GameState.gameLoop.findEnemyByKey(this.selectedSlot);
          this.game.requestServer((byte) 0, true, true, (short) 3013, GameState.pendingText);
          return;
        case 35:
          // Command 35 is REPAIR ALL. debugMode true makes the 3013 handler heal every equipped
          // item instead of one.
          GameState.debugMode = true;
          GameState.saveVersion = 0;
          this.game.requestServer((byte) 0, true, true, (short) 3013, GameState.pendingText);
          return;
        default:
      }
    }
  }

  @Override
  public final void onExit() {
    this.dispose();
  }

  public final void dispose() {
    // Clearing the menu first ensures no ChoiceMenu can act on it after the screen goes away.
    if (this.menuItems != null) {
      this.menuItems.removeAllElements();
      this.menuItems = null;
    }

    // As an overlay, this screen only removes itself. As the base panel, it also empties the
    // monster and equipped lists and resets the game state.
    if (this.game.panel2 != null) {
      this.game.panel2 = null;
    } else if (this.game.panel != null) {
      this.game.panel = null;
      GameState.gameLoop.clearMonsters();
      GameState.gameLoop.clearEnemies();
      this.game.resetState();
    }

    // The scroller is nulled here, so after onExit only onResume can be called safely.
    this.scroller.reset();
    this.scroller = null;
  }

  @Override
  public final void onFocusChanged(boolean confirmed) {
    // A confirmed answer sends the pending equip as 3049. A refusal drops nextEntry so nothing is
    // moved.
    if (confirmed) {
      this.game.requestServer((byte) 0, true, true, (short) 3049, GameState.pendingText);
    } else {
      GameState.nextEntry = null;
    }
  }

  @Override
  public final void onEvent(HttpRequestTask task, byte result) {
    if (task != null) {
      switch (task.version) {
        case 3001:
          switch (result) {
            case 1:
              // On success the bag opens, with its mode chosen from this screen's mode. In mode 1
              // the fromBattle flag decides between an overlay (8) and a replacement (0).
              switch (this.mode) {
                case 1:
                  if (this.menuItems != null) {
                    this.menuItems.removeAllElements();
                    this.menuItems = null;
                  }

                  if (this.fromBattle) {
                    this.game.panel2 = new BagScreen(this.game, (byte) 8);
                    return;
                  }

                  // panel is nulled before the equipped list is cleared and the new bag screen is
                  // installed.
                  this.game.panel = null;
                  GameState.gameLoop.clearEnemies();
                  this.game.panel = new BagScreen(this.game, (byte) 0);
                  return;
                case 2:
                  // Remembered so a later equip from this instance skips the 3001 request.
                  this.skipMenu = true;
                  if (this.menuItems != null) {
                    this.menuItems.removeAllElements();
                    this.menuItems = null;
                  }

                  this.game.panel2 = new BagScreen(this.game, (byte) 8);
                  return;
                case 3:
                  if (this.menuItems != null) {
                    this.menuItems.removeAllElements();
                    this.menuItems = null;
                  }

                  this.game.panel = null;
                  GameState.gameLoop.clearEnemies();
                  this.game.panel = new BagScreen(this.game, (byte) 1);
                default:
              }
              return;
            case 2:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
              return;
            default:
          }
          return;
        case 3008:
          switch (result) {
            case 1:
              if (this.menuItems != null) {
                this.menuItems.removeAllElements();
                this.menuItems = null;
              }

              this.game.panel = null;
              GameState.gameLoop.clearEnemies();
              this.game.panel = new BattleStatusForm(this.game);
              return;
            case 2:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
            default:
          }
          return;
        case 3013:
          switch (result) {
            case 1:
              // Repair all heals every equipped item and hides REPAIR ALL. A single repair sets
              // weight equal to power, so buildMenu, which requires weight < power, no longer
              // offers REPAIR for that item.
              if (GameState.debugMode) {
                GameState.gameLoop.healEnemies();
                this.canRepairAll = false;
              } else {
                GameState.currentEntry.info.weight = GameState.currentEntry.info.power;
              }

              GameState.currentEntry = null;
              return;
            case 2:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
              return;
            case 3:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 79), (byte) 0);
              return;
            case 4:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 15), (byte) 0);
            default:
          }
          return;
        case 3049:
          switch (result) {
            case 1:
              short delta = 0;
              ItemInfo info;
              // The newly equipped item moves from the monster list to the equipped list, with its
              // slot set to the target recorded in lastKey.
              if (GameState.currentEntry != null) {
                GameState.gameLoop.removeMonster(GameState.currentEntry.slotId, false);
                GameState.currentEntry.info.slot = GameState.lastKey;
                GameState.gameLoop.addEnemy(GameState.currentEntry);
                if ((info = GameState.currentEntry.info) != null) {
                  // minValue selects a follow-up. For 1 with attackBonus 2, the item in slot 5 is
                  // moved back to the monster list. For 2 with maxValue 1, slot 6 is cleared the
                  // same way when its item has attackBonus 2. For 4, the item's rank is added to
                  // delta.
                  switch (info.minValue) {
                    case 1:
                      ItemSlot slot5Item;
                      if (info.attackBonus == 2
                          && (slot5Item = GameState.gameLoop.findEnemyByKey(5)) != null) {
                        GameState.gameLoop.removeEnemyById(slot5Item.slotId, false);
                        GameState.gameLoop.addMonster(slot5Item);
                      }
                      break;
                    case 2:
                      if (info.maxValue == 1) {
                        ItemSlot slot6Item;
                        if ((slot6Item = GameState.gameLoop.findEnemyByKey(6)) != null
                            && slot6Item.info.attackBonus == 2) {
                          GameState.gameLoop.removeEnemyById(slot6Item.slotId, false);
                          GameState.gameLoop.addMonster(slot6Item);
                        }
                      }
                      break;
                    case 4:
                      delta = (short) GameState.currentEntry.info.rank;
                  }
                }
              }

              // The displaced or unequipped item returns to the monster list, and its rank is
              // subtracted when minValue is 4. For example, equipping rank 3 over rank 1 gives
              // delta 2.
              if (GameState.nextEntry != null) {
                GameState.gameLoop.removeEnemyById(GameState.nextEntry.slotId, false);
                GameState.gameLoop.addMonster(GameState.nextEntry);
                if (GameState.nextEntry.info != null && GameState.nextEntry.info.minValue == 4) {
                  delta = (short) (delta - GameState.nextEntry.info.rank);
                }
              }

              // A non-zero delta is added to scrollY, and the bag screen underneath, whether
              // overlay or base, is refreshed through onResume.
              if (delta != 0) {
                GameState.gameLoop.scrollY = (short) (GameState.gameLoop.scrollY + delta);
                if (this.game.panel2 != null && this.game.panel2 instanceof BagScreen) {
                  this.game.panel2.onResume();
                } else if (this.game.panel != null
                    && this.game.panel instanceof BagScreen) {
                  this.game.panel.onResume();
                }
              }

              // With no displaced item, as in a plain equip into an empty slot, the screen closes
              // after success.
              if (GameState.nextEntry == null) {
                this.dispose();
              }

              GameState.currentEntry = null;
              GameState.nextEntry = null;
              // All handoff state is reset, and lastKey becomes -1 rather than a slot index.
              GameState.lastKey = -1;
              return;
            case 2:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
              return;
            case 3:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 33), (byte) 0);
              return;
            case 4:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 65), (byte) 0);
              return;
            case 5:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 66), (byte) 0);
              return;
            case 6:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 67), (byte) 0);
              return;
            case 7:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 14), (byte) 0);
              return;
            case 8:
              this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 69), (byte) 0);
            default:
          }
      }
    }
  }

  /**
   * Rebuilds the Vector in place when it exists, so a ChoiceMenu made from an earlier call sees
   * the new items.
   */
  private void buildMenu() {
    if (this.menuItems == null) {
      this.menuItems = new Vector();
    } else {
      this.menuItems.removeAllElements();
    }

    ItemSlot slot = GameState.gameLoop.findEnemyByKey(this.selectedSlot);
    switch (this.mode) {
      case 1:
        if (slot == null) {
          this.menuItems.addElement(new MenuItem("EQUIP", (byte) 32, true));
        } else {
          this.menuItems.addElement(new MenuItem("VIEW", (byte) 31, true));
          this.menuItems.addElement(new MenuItem("UNEQUIP", (byte) -126, true));
          this.menuItems.addElement(new MenuItem("REPLACE", (byte) 33, true));
        }
        break;
      case 2:
        if (slot == null) {
          this.menuItems.addElement(new MenuItem("EQUIP", (byte) 32, true));
        } else {
          this.menuItems.addElement(new MenuItem("REPLACE", (byte) 33, true));
        }
        break;
      case 3:
        // REPAIR is offered only for an item in the slot with positive power and weight below it.
        // For example, weight 5 and power 10 qualify, while weight 10 and power 10 do not.
        if (slot != null
            && slot.info.weight < slot.info.power
            && slot.info.power > 0) {
          this.menuItems.addElement(new MenuItem("REPAIR", (byte) 34, true));
        }

        if (this.canRepairAll) {
          this.menuItems.addElement(new MenuItem("REPAIR ALL", (byte) 35, true));
        }
    }
  }

  @Override
  public final void onResume() {
    // The scroller is null after dispose, so this check lets onResume run on a closed screen.
    if (this.scroller != null) {
      this.scroller.reset();
    }
  }

  // Preselects the grid slot that matches the item being equipped.
  private void initSelectedSlot() {
    // Only mode 2 with a pending item preselects. Otherwise selectedSlot keeps its default of 0.
    if (this.mode == 2 && GameState.currentEntry != null) {
      ItemInfo info;
      if ((info = GameState.currentEntry.info) != null) {
        // defenseBonus values 1..8 map to fixed slots. For example, 2 goes to 7 and 5 goes to 5.
        switch (info.defenseBonus) {
          case 1:
            this.selectedSlot = 0;
            return;
          case 2:
            this.selectedSlot = 7;
            return;
          case 3:
            this.selectedSlot = 1;
            return;
          case 4:
            this.selectedSlot = 6;
            return;
          case 5:
            this.selectedSlot = 5;
            return;
          case 6:
            this.selectedSlot = 2;
            return;
          case 7:
            this.selectedSlot = 3;
            return;
          case 8:
            this.selectedSlot = 4;
            return;
          case 9:
            // For the paired slots 8 and 9, the result is 9 when slot 9 is empty and 8 otherwise.
            // Slots 10 and 11 below follow the same rule, giving 11 or 10.
            if (GameState.gameLoop.findEnemyByKey(8) == null) {
              this.selectedSlot = 8;
            }

            if (GameState.gameLoop.findEnemyByKey(9) == null) {
              this.selectedSlot = 9;
              return;
            }

            this.selectedSlot = 8;
            return;
          case 10:
            if (GameState.gameLoop.findEnemyByKey(10) == null) {
              this.selectedSlot = 10;
            }

            if (GameState.gameLoop.findEnemyByKey(11) == null) {
              this.selectedSlot = 11;
              return;
            }

            this.selectedSlot = 10;
        }
      }
    }
  }
}
