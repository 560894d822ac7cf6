/*
 * Shows the bag as a grid of six columns with three rows visible at a time, draws the selected
 * slot's details below it, and turns key presses into navigation, a per-slot command menu or
 * server requests whose replies come back through onEvent. A byte mode fixed at construction
 * decides which fire action, soft key label and menu entries apply, so paint, handleKey, buildMenu
 * and the canPlace, canEnchant and canAssignHotkey checks must agree on it. Before a command runs,
 * the selected slot is copied into GameState.currentEntry, and the reply handlers in
 * onDialogResult read it and then clear it. The layout fields rowCount, firstRow and scrollOffset
 * follow GameState.gameLoop.scrollY, which serves as the bag's slot capacity, and rebuildLayout
 * must run again whenever that value changes. release drops this screen's state and closes the
 * topmost of panel3, panel2 and panel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BagScreen extends Screen {
    /**
     * Command entries for the selected slot, rebuilt by buildMenu after every navigation key.
     * onCommand treats its argument as an index into this same vector. The field is null after
     * release and after the teardown paths of successful replies.
     */
    private Vector menuItems;
    /**
     * Created by rebuildLayout only when the capacity is above 18 slots; paint skips it while it
     * is null.
     */
    private ProgressBar scrollBar;
    /**
     * Detail view for the selected slot. It is reset on every selection change so its own text
     * scroll starts over. release and several reply teardowns set it to null, and nothing may call
     * into it after that.
     */
    private ItemDetailView cursor = null;
    /**
     * Linear slot index, row * 6 + column. The navigation keys keep it between 0 and capacity - 1.
     * It may point past the last filled slot, and fire does nothing there.
     */
    private byte selectedIndex = 0;
    /**
     * Number of grid rows, the capacity divided by six and rounded up. It is also the divisor of
     * each scroll step.
     */
    private byte rowCount = 3;
    /**
     * First grid row drawn. Rows firstRow to firstRow + 2 are visible, and navigation shifts the
     * window by one row when the selection leaves it.
     */
    private byte firstRow = 0;
    /**
     * Pixel position handed to the scroll bar. Each row scrolled moves it by bgBag height * 3 /
     * rowCount, truncated; a 40 px cell and 5 rows give 120 / 5 = 24 px per row.
     */
    private int scrollOffset;
    /**
     * Top bound of the detail area, just below the separator image drawn at y 220.
     */
    private int buttonY;
    /**
     * Bottom bound of the detail area: 320 minus the button bar height, a 2 px gap and one line of
     * fontDim text.
     */
    private int detailY;
    private byte mode;
    /**
     * Set once a 3010 reply has opened EquipmentScreen on panel2 while dismissed was true. After
     * that, the mode-0 EQUIP paths open that screen directly instead of sending 3010 again.
     */
    private boolean showSubmenu;
    /**
     * Chooses how a successful 3010 reply is handled. When true, EquipmentScreen opens over this
     * screen; when false, this screen is torn down and replaced. The mode-0 EQUIP paths set it to
     * true and key 1 sets it to false.
     */
    private boolean dismissed;
    /**
     * Read once from hasWoundedMonster at construction and cleared after a successful repair-all
     * reply. buildMenu offers REPAIR ALL in mode 1 only while it is true.
     */
    private boolean canRepairAll;

    /**
     * rebuildLayout runs before anything reads rowCount. The menu is built for slot 0 in every
     * mode except 4, where fire acts directly and no menu is used.
     */
    public BagScreen(GameScreen g, byte mode) {
        super(g);
        this.cursor = new ItemDetailView();
        this.mode = mode;
        this.selectedIndex = 0;
        this.rebuildLayout();
        this.buttonY = 220 + ResourceLoader.bgLine.getHeight();
        this.detailY = 320 - ResourceLoader.bgButton.getHeight() - 2 - (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent);
        if (this.mode != 4) {
            this.buildMenu();
        } else if (this.mode == 8) {
            this.showSubmenu = true;
            this.dismissed = true;
        }
        this.canRepairAll = GameState.gameLoop.hasWoundedMonster();
    }

    @Override
    public final void paint(Graphics g) {
        this.game.paintSelector(g, (byte)0, (byte)2);
        // Background of the grid area, with two separator images marking the top and bottom of the
        // grid.
        DrawUtils.fillRect(g, 3221277, 0, 72, 240, 136);
        g.drawImage(ResourceLoader.bgLine, 0, 94, 0);
        g.drawImage(ResourceLoader.bgLine, 0, 208, 0);
        GameScreen.drawCoins(g, 5, 83 - ResourceLoader.moneyIcons[0].getHeight() / 2, GameState.gameLoop.hero.gold);
        // The label shows monsterCount over scrollY, which is the number of filled slots over the
        // capacity.
        String text = "" + GameState.gameLoop.monsterCount() + "/" + GameState.gameLoop.scrollY + " " + "SLOTS FREE";
        FontRegistry.fontGold.drawText(g, text, 235, 83 - FontRegistry.fontGold.ascent / 2, 8);
        int col2 = 0;
        int[] colors = new int[]{9295980, 15690603};
        int[] altColors = new int[]{7400225, 15830114};
        int rowStart = this.firstRow;
        // only three rows of six slots are visible at a time
        while (rowStart < this.firstRow + 3 && rowStart < this.rowCount) {
            // The inner loop stops at the capacity, so the last row may be only partly drawn. For
            // example, capacity 20 leaves two cells in the fourth row.
            for (int col = 0; col < 6 && rowStart * 6 + col < GameState.gameLoop.scrollY; ++col) {
                if (rowStart * 6 + col == this.selectedIndex) {
                    // bgBag holds two cell frames side by side, and each cell is half the image
                    // wide. Frame 1 marks the selected cell and frame 0 the others. With a 76 px
                    // wide image, column 3 starts at x = 2 + 3 * 38 = 116.
                    DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 2 + col * (ResourceLoader.bgBag.getWidth() / 2), 100 + (rowStart - this.firstRow) * ResourceLoader.bgBag.getHeight(), 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 1);
                } else {
                    DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 2 + col * (ResourceLoader.bgBag.getWidth() / 2), 100 + (rowStart - this.firstRow) * ResourceLoader.bgBag.getHeight(), 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
                }
                // Cells at or past the filled count stay empty, so getMonster is only called here
                // for occupied indices.
                if (rowStart * 6 + col >= GameState.gameLoop.monsterCount()) continue;
                ItemSlot slot = GameState.gameLoop.getMonster(rowStart * 6 + col);
                if (slot.icon != null) {
                    // The icon is centred in its cell by adding (cell size - icon size) / 2 on
                    // each axis.
                    g.drawImage(slot.icon, 2 + col * (ResourceLoader.bgBag.getWidth() / 2) + (ResourceLoader.bgBag.getWidth() / 2 - slot.icon.getWidth()) / 2, 100 + (rowStart - this.firstRow) * ResourceLoader.bgBag.getHeight() + (ResourceLoader.bgBag.getHeight() - slot.icon.getHeight()) / 2, 0);
                }
                // The damage value is printed at the cell's bottom right corner, and only for
                // slots with more than one star.
                if (slot.stars <= 1) continue;
                FontRegistry.fontMono.drawText(g, String.valueOf(slot.damage), (col + 1) * (ResourceLoader.bgBag.getWidth() / 2) - 2, 100 + (rowStart - this.firstRow + 1) * ResourceLoader.bgBag.getHeight() - 4 - FontRegistry.fontMono.ascent, 8);
            }
            ++rowStart;
        }
        if (this.scrollBar != null) {
            // The offset passed here is the value that navigation moves by one scroll step per
            // row.
            this.scrollBar.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), 100, this.scrollOffset);
        }
        // The two arrow images mark the star and hash keys, which scroll the detail text through
        // cursor.scroll.
        int arrowTopY = 220 + ResourceLoader.bgLine.getHeight();
        DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(), arrowTopY, DrawUtils.ROTATE_270);
        DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(), 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth(), DrawUtils.ROTATE_90);
        FontRegistry.fontWhite.drawText(g, "*", 238 - ResourceLoader.arrowLabel.getHeight() / 2, arrowTopY + 3, 1);
        FontRegistry.fontWhite.drawText(g, "#", 238 - ResourceLoader.arrowLabel.getHeight() / 2, 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth() - 2, 1);
        // Details follow the selection even on an empty slot. When getMonster returns null there,
        // the detail area stays blank.
        ItemSlot slot = GameState.gameLoop.getMonster(this.selectedIndex);
        if (slot != null) {
            this.cursor.drawItem(this.game, g, slot, 5 * 2, this.buttonY, this.detailY);
        }
        // The left soft key label must follow the same test that handleKey uses for fire in each
        // mode. Otherwise a label would be shown for an action that does nothing.
        if (this.mode == 4) {
            if (this.canAssignHotkey()) {
                this.game.paintSoftKeys(g, "HOTKEY", "BACK", false);
            } else {
                this.game.paintSoftKeys(g, null, "BACK", false);
            }
        } else if (this.mode == 6 || this.mode == 7 || this.mode == 5) {
            if (this.canPlace()) {
                this.game.paintSoftKeys(g, "PUT", "BACK", false);
            } else {
                this.game.paintSoftKeys(g, null, "BACK", false);
            }
        } else if (this.mode == 9) {
            if (this.canEnchant()) {
                this.game.paintSoftKeys(g, "ENCHANT", "BACK", false);
            } else {
                this.game.paintSoftKeys(g, null, "BACK", false);
            }
        } else if (this.menuItems == null || this.menuItems.isEmpty()) {
            this.game.paintSoftKeys(g, null, "BACK", false);
        } else if (this.game.panel instanceof BagScreen) {
            if (this.game.panel2 == null && this.game.panel3 == null) {
                this.game.paintSoftKeys(g, "MENU", "BACK", false);
            }
        } else if (this.game.panel2 != null && this.game.panel2 instanceof BagScreen && this.game.panel3 == null) {
            this.game.paintSoftKeys(g, "MENU", "BACK", false);
        }
    }

    @Override
    public final void handleKey(int key) {
        // dismissed is cleared in every mode, so a later 3010 success replaces this screen instead
        // of opening EquipmentScreen over it. Only modes 0 and 1 actually send the request.
        if (FontRegistry.isKey1(key)) {
            this.dismissed = false;
            if (this.mode != 0 && this.mode != 1) return;
            this.game.requestServer((byte)0, true, true, (short)3010, GameState.pendingText);
            return;
        }
        // Key 3 sends 3002 only in mode 0. On success, QuestLogScreen replaces the base panel.
        if (FontRegistry.isKey3(key)) {
            if (this.mode != 0) return;
            this.game.requestServer((byte)0, true, true, (short)3002, GameState.pendingText);
            return;
        }
        // Up moves one slot back and crosses row boundaries. When the selection falls below the
        // first visible row, the window scrolls up one row. buildMenu runs even when nothing
        // moved.
        if (FontRegistry.isUpKey(key, false)) {
            if (this.selectedIndex > 0) {
                this.cursor.reset();
                --this.selectedIndex;
                if (this.selectedIndex < this.firstRow * 6) {
                    --this.firstRow;
                    this.scrollOffset -= ResourceLoader.bgBag.getHeight() * 3 / this.rowCount;
                }
            }
            this.buildMenu();
            return;
        }
        // Right moves one slot forward, up to capacity - 1. It scrolls down a row when the
        // selection passes the third visible row; with firstRow 0, moving from index 17 to 18
        // makes firstRow 1.
        if (FontRegistry.isRightKey(key, false)) {
            if (this.selectedIndex < GameState.gameLoop.scrollY - 1) {
                this.cursor.reset();
                ++this.selectedIndex;
                if (this.selectedIndex >= (this.firstRow + 3) * 6) {
                    ++this.firstRow;
                    this.scrollOffset += ResourceLoader.bgBag.getHeight() * 3 / this.rowCount;
                }
            }
            this.buildMenu();
            return;
        }
        // Left jumps back a whole row of six slots and is ignored on the first row, so the index
        // never goes below 0.
        if (FontRegistry.isLeftKey(key, false)) {
            if (this.selectedIndex - 6 >= 0) {
                this.cursor.reset();
                selectedIndex -= 6;
                if (this.selectedIndex < this.firstRow * 6) {
                    --this.firstRow;
                    this.scrollOffset -= ResourceLoader.bgBag.getHeight() * 3 / this.rowCount;
                }
            }
            this.buildMenu();
            return;
        }
        // Down jumps six slots forward but is clamped to the last slot. With capacity 20 and index
        // 15, the index becomes 21, is clamped to 19, and scrolls firstRow from 0 to 1 because 19
        // >= 18. At the last slot it returns without rebuilding the menu.
        if (FontRegistry.isDownKey(key, false)) {
            if (this.selectedIndex == GameState.gameLoop.scrollY - 1) return;
            this.cursor.reset();
            this.selectedIndex += 6;
            if (this.selectedIndex >= GameState.gameLoop.scrollY) {
                this.selectedIndex = (byte)(GameState.gameLoop.scrollY - 1);
            }
            if (this.selectedIndex >= (this.firstRow + 3) * 6) {
                ++this.firstRow;
                this.scrollOffset += ResourceLoader.bgBag.getHeight() * 3 / this.rowCount;
            }
            this.buildMenu();
            return;
        }
        if (FontRegistry.isFireKey(key, false)) {
            // Fire only acts on filled slots. The selected entry is published in
            // GameState.currentEntry for the reply handlers and for the screens opened next.
            if (this.selectedIndex >= GameState.gameLoop.monsterCount()) return;
            GameState.currentEntry = GameState.gameLoop.getMonster(this.selectedIndex);
            switch (this.mode) {
                case 4: {
                    // Mode 4 sends 3028 directly. Its reply binds the entry to the hotkey position
                    // held in GameState.thumbnail.
                    if (!this.canAssignHotkey()) return;
                    this.game.requestServer((byte)0, true, true, (short)3028, GameState.pendingText);
                    return;
                }
                case 5: {
                    // Before ItemActionScreen takes panel3, this path drops the scroll bar and the
                    // detail view and closes any earlier panel3.
                    if (!this.canPlace()) return;
                    this.scrollBar = null;
                    if (this.game.panel3 != null) {
                        this.game.panel3 = null;
                    }
                    this.cursor.reset();
                    this.cursor = null;
                    // armor on the entry is given the slot's damage value as the default quantity
                    // for the next screen.
                    GameState.currentEntry.armor = GameState.currentEntry.damage;
                    this.game.panel3 = new ItemActionScreen(this.game, (byte)8);
                    return;
                }
                case 6: {
                    if (!this.canPlace()) return;
                    // ItemActionScreen opens only while currentTask has free capacity. Otherwise a
                    // prompt dialog is shown and nothing is placed.
                    if (GameState.currentTask.capacity() > GameState.currentTask.size()) {
                        GameState.currentEntry.armor = GameState.currentEntry.damage;
                        this.game.panel3 = new ItemActionScreen(this.game, (byte)7);
                        return;
                    }
                    this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)27), (byte)0);
                    return;
                }
                case 7: {
                    if (!this.canPlace()) return;
                    GameState.currentEntry.armor = GameState.currentEntry.damage;
                    // durability becomes exp times the quantity before ConsignScreen reads the
                    // entry; exp 15 and damage 3 give 45.
                    GameState.currentEntry.durability = GameState.currentEntry.exp * GameState.currentEntry.armor;
                    this.game.panel3 = new ConsignScreen(this.game);
                    return;
                }
                case 9: {
                    // Mode 9 sends 3017 only for entries that canEnchant accepts, the same test
                    // that chooses the ENCHANT label.
                    if (!this.canEnchant()) return;
                    this.game.requestServer((byte)0, true, true, (short)3017, GameState.pendingText);
                    return;
                }
                default: {
                    // Other modes open a ChoiceMenu over menuItems. With an empty list nothing
                    // opens, which matches the missing MENU label.
                    if (this.menuItems == null || this.menuItems.isEmpty()) return;
                    this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null, this.menuItems, true, true);
                    return;
                }
            }
        }
        if (FontRegistry.isSoftKey(key)) {
            // The right soft key goes straight to release, which closes only the topmost panel.
            this.release();
            return;
        }
        if (FontRegistry.isStarKey(key)) {
            // Star and hash scroll the detail text, matching the arrow labels drawn in paint.
            this.cursor.scroll(true);
            return;
        }
        if (!FontRegistry.isHashKey(key)) return;
        this.cursor.scroll(false);
    }

    @Override
    public final void handleKeyRelease(int key) {
    }

    /**
     * Command entry point for the menu. It does nothing without a current entry, and an index
     * beyond the list only clears that entry. Commands 31, -126 and 36 open ItemActionScreen on
     * panel2, or on panel3 when panel2 is already taken. Every other command goes to the handler
     * chosen by the entry's kind.
     */
    public final void onCommand(byte command) {
        if (GameState.currentEntry == null) {
            return;
        }
        if (this.menuItems == null || command >= this.menuItems.size()) {
            GameState.currentEntry = null;
            return;
        }
        MenuItem menuItem = (MenuItem)this.menuItems.elementAt(command);
        switch (menuItem.command) {
            // break leaves only this inner switch, so for VIEW the kind dispatch below still runs
            // with command 31.
            case 31: {
                if (this.game.panel2 == null) {
                    this.game.panel2 = new ItemActionScreen(this.game, (byte)1);
                    break;
                } else {
                    this.game.panel3 = new ItemActionScreen(this.game, (byte)1);
                    break;
                }
            }
            case -126: {
                // GIVE UP and SELL both copy damage into armor before their screen opens, as the
                // fire handlers of modes 5 to 7 do.
                GameState.currentEntry.armor = GameState.currentEntry.damage;
                if (this.game.panel2 == null) {
                    this.game.panel2 = new ItemActionScreen(this.game, (byte)6);
                    return;
                }
                this.game.panel3 = new ItemActionScreen(this.game, (byte)6);
                return;
            }
            case 36: {
                GameState.currentEntry.armor = GameState.currentEntry.damage;
                if (this.game.panel2 == null) {
                    this.game.panel2 = new ItemActionScreen(this.game, (byte)5);
                    return;
                }
                this.game.panel3 = new ItemActionScreen(this.game, (byte)5);
                return;
            }
        }
        // Kinds -1 and 3 stop here. Kind 1 is handled through the entry's SceneObject, kind 2
        // through the equip and repair commands, and kind 4 through its USE command.
        switch (GameState.currentEntry.kind) {
            case -1: {
                return;
            }
            case 1: {
                this.handleObjectAction(menuItem.command);
                return;
            }
            case 2: {
                this.handleSlotAction(menuItem.command);
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                this.handleItemAction(menuItem.command);
            }
        }
    }

    /**
     * Maps OPEN, HOTKEY and USE to server requests and does nothing when the entry has no
     * SceneObject. For USE, the request id depends on the SceneObject's state.
     */
    private void handleObjectAction(byte actionCommand) {
        SceneObject entity = GameState.currentEntry.anim;
        if (entity == null) {
            return;
        }
        switch (actionCommand) {
            case -60: {
                this.game.requestServer((byte)0, true, true, (short)5007, GameState.pendingText);
                return;
            }
            // HOTKEY from the menu first sends 3027, and its success opens SpellMenuScreen on
            // panel2. Mode 4 fire instead binds directly through 3028.
            case -115: {
                this.game.requestServer((byte)0, true, true, (short)3027, GameState.pendingText);
                break;
            }
            case 30: {
                // States 1 to 3 send 5004, 4 and 5 send 5005, 6 sends 5008 and 8 sends 5011. Any
                // other state sends nothing; state 7 is offered as OPEN by buildMenu instead.
                switch (entity.state) {
                    case 1: 
                    case 2: 
                    case 3: {
                        this.game.requestServer((byte)0, true, true, (short)5004, GameState.pendingText);
                        break;
                    }
                    case 4: 
                    case 5: {
                        this.game.requestServer((byte)0, true, true, (short)5005, GameState.pendingText);
                        break;
                    }
                    case 6: {
                        this.game.requestServer((byte)0, true, true, (short)5008, GameState.pendingText);
                        break;
                    }
                    case 8: {
                        this.game.requestServer((byte)0, true, true, (short)5011, GameState.pendingText);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles the EQUIP, REPAIR and REPAIR ALL commands of kind-2 entries. Other commands are
     * ignored.
     */
    private void handleSlotAction(byte actionCommand) {
        switch (actionCommand) {
            case 32: {
                switch (this.mode) {
                    case 0: {
                        // Equipping proceeds unless the entry is visible and of category 2; in
                        // that case dialog 41 asks first, with dialog type 2. Setting dismissed
                        // makes a 3010 success open EquipmentScreen on panel2. Once showSubmenu is
                        // set, that screen opens without a request.
                        if (GameState.currentEntry.hidden || GameState.currentEntry.category != 2) {
                            this.dismissed = true;
                            if (this.showSubmenu) {
                                this.game.panel2 = new EquipmentScreen(this.game, (byte)2);
                                return;
                            }
                            this.game.requestServer((byte)0, true, true, (short)3010, GameState.pendingText);
                            return;
                        }
                        this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)41), (byte)2);
                        return;
                    }
                    case 8: {
                        // In mode 8, when nextEntry is set, ReplaceEquipmentScreen takes panel3.
                        // Otherwise 3049 equips into slot GameState.lastKey right away.
                        if (GameState.currentEntry.hidden || GameState.currentEntry.category != 2) {
                            if (GameState.nextEntry != null) {
                                this.game.panel3 = new ReplaceEquipmentScreen(this.game);
                                return;
                            }
                            this.game.requestServer((byte)0, true, true, (short)3049, GameState.pendingText);
                            return;
                        }
                        this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)41), (byte)2);
                        return;
                    }
                }
                return;
            }
            // REPAIR and REPAIR ALL share request 3013. debugMode records which one was sent, and
            // the 3013 reply reads it to heal every entry or to restore one entry's weight to its
            // power.
            case 34: {
                GameState.debugMode = false;
                GameState.saveVersion = 1;
                this.game.requestServer((byte)0, true, true, (short)3013, GameState.pendingText);
                return;
            }
            case 35: {
                GameState.debugMode = true;
                GameState.saveVersion = 1;
                this.game.requestServer((byte)0, true, true, (short)3013, GameState.pendingText);
                return;
            }
        }
    }

    private void handleItemAction(byte actionCommand) {
        // USE sends 5001, and its success opens QuestDetailScreen on panel2.
        if (actionCommand == 30) {
            this.game.requestServer((byte)0, true, true, (short)5001, GameState.pendingText);
            return;
        }
        this.game.dialog = new PopupDialog(this.game, "TODO: Add code to deal item menus", (byte)0);
    }

    @Override
    public final void onExit() {
        this.release();
    }

    /**
     * Closes only the topmost panel, checking panel3, then panel2, then panel. Closing the base
     * panel also clears both gameLoop lists and resets the game screen. cursor is left null, so
     * this instance must not be painted or given keys afterwards.
     */
    public final void release() {
        GameState.currentEntry = null;
        if (this.menuItems != null) {
            this.menuItems.removeAllElements();
        }
        this.menuItems = null;
        this.scrollBar = null;
        // The popup's state is reset before the reference is dropped.
        if (this.game.popup != null) {
            this.game.popup.resetState();
        }
        this.game.popup = null;
        if (this.game.panel3 != null) {
            this.game.panel3 = null;
        } else if (this.game.panel2 != null) {
            this.game.panel2 = null;
        } else if (this.game.panel != null) {
            this.game.panel = null;
            GameState.gameLoop.clearEnemies();
            GameState.gameLoop.clearMonsters();
            this.game.resetState();
        }
        this.cursor.reset();
        this.cursor = null;
    }

    /**
     * Called by the 3049 reply after the capacity changes, so that rowCount and the scroll bar
     * follow the new value.
     */
    public final void onResume() {
        this.rebuildLayout();
    }

    /**
     * Call this again whenever scrollY (the bag size) changes. The scroll bar is only created for
     * more than 18 slots, which is three full rows. An existing bar is never removed here.
     */
    public final void rebuildLayout() {
        // Rounds up. Capacity 20 gives 3 full rows plus one partial row, so 4; capacity 18 gives
        // exactly 3.
        this.rowCount = GameState.gameLoop.scrollY % 6 == 0 ? (byte)(GameState.gameLoop.scrollY / 6) : (byte)(GameState.gameLoop.scrollY / 6 + 1);
        if (GameState.gameLoop.scrollY > 18) {
            int totalHeight = this.rowCount * ResourceLoader.bgBag.getHeight();
            // The bar models a three-row view over the height of the whole grid; 5 rows of 40 px
            // give a view of 120 over a total of 200.
            this.scrollBar = new ProgressBar(ResourceLoader.bgBag.getHeight() * 3, totalHeight);
        }
        // The null check covers calls made after release has dropped the detail view.
        if (this.cursor != null) {
            this.cursor.reset();
        }
    }

    @Override
    public final void onFocusChanged(boolean firstShow) {
        if (firstShow) {
            switch (this.mode) {
                case 0: {
                    this.dismissed = true;
                    if (this.showSubmenu) {
                        this.game.panel2 = new EquipmentScreen(this.game, (byte)2);
                        return;
                    }
                    this.game.requestServer((byte)0, true, true, (short)3010, GameState.pendingText);
                    return;
                }
                case 8: {
                    if (GameState.nextEntry != null) {
                        this.game.panel3 = new ReplaceEquipmentScreen(this.game);
                        return;
                    }
                    this.game.requestServer((byte)0, true, true, (short)3049, GameState.pendingText);
                }
            }
            return;
        }
        GameState.currentEntry = null;
    }

    @Override
    public final void onEvent(HttpRequestTask task, byte result) {
        this.onDialogResult(task, result);
    }

    /**
     * For every request id, result 1 applies the change. Result 2 shows the generic error text,
     * and higher results show id-specific messages without changing state. A null task is ignored.
     */
    public final void onDialogResult(HttpRequestTask reqTask, byte result) {
        if (reqTask == null) {
            return;
        }
        switch (reqTask.version) {
            case 3002: {
                switch (result) {
                    case 1: {
                        // A 3002 success clears the bag list and replaces the base panel with
                        // QuestLogScreen.
                        GameState.currentEntry = null;
                        GameState.gameLoop.clearMonsters();
                        this.game.panel = null;
                        this.game.panel = new QuestLogScreen(this.game);
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                    }
                }
                return;
            }
            case 3010: {
                switch (result) {
                    case 1: {
                        // With dismissed set, EquipmentScreen opens over this screen. Setting
                        // showSubmenu keeps later EQUIP commands from sending 3010 again.
                        if (this.dismissed) {
                            this.showSubmenu = true;
                            this.game.panel2 = new EquipmentScreen(this.game, (byte)2);
                            return;
                        }
                        // Otherwise the teardown of release runs, but it clears only panel2 or
                        // panel. The base panel is then replaced by EquipmentScreen, in mode 3
                        // when this bag was in mode 1 and in mode 1 otherwise.
                        GameState.currentEntry = null;
                        if (this.menuItems != null) {
                            this.menuItems.removeAllElements();
                        }
                        this.menuItems = null;
                        this.scrollBar = null;
                        if (this.game.popup != null) {
                            this.game.popup.resetState();
                        }
                        this.game.popup = null;
                        if (this.game.panel2 != null) {
                            this.game.panel2 = null;
                        } else if (this.game.panel != null) {
                            this.game.panel = null;
                            GameState.gameLoop.clearMonsters();
                        }
                        this.cursor.reset();
                        this.cursor = null;
                        if (this.mode == 1) {
                            this.game.panel = new EquipmentScreen(this.game, (byte)3);
                            break;
                        }
                        this.game.panel = new EquipmentScreen(this.game, (byte)1);
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                    }
                }
                return;
            }
            case 3013: {
                switch (result) {
                    case 1: {
                        // debugMode was set by handleSlotAction: true for REPAIR ALL, which heals
                        // every entry and hides that option, and false for a single REPAIR.
                        if (GameState.debugMode) {
                            GameState.gameLoop.healMonsters();
                            this.canRepairAll = false;
                        } else {
                            // A single repair sets weight back to power on the current entry, so
                            // REPAIR is no longer offered for it.
                            GameState.currentEntry.info.weight = GameState.currentEntry.info.power;
                        }
                        GameState.currentEntry = null;
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                    }
                    case 3: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)79), (byte)0);
                        break;
                    }
                    case 4: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)15), (byte)0);
                    }
                }
                return;
            }
            case 3017: {
                switch (result) {
                    case 1: {
                        // An enchant success drops this screen's state and closes panel2. The
                        // detail view is left null.
                        GameState.currentEntry = null;
                        if (this.menuItems != null) {
                            this.menuItems.removeAllElements();
                        }
                        this.menuItems = null;
                        this.scrollBar = null;
                        this.game.panel2 = null;
                        this.cursor.reset();
                        this.cursor = null;
                        // When GameState.finished is set, element 1 of the array from
                        // findPathById(9) is incremented and appended to the message; a stored 4
                        // becomes 5 and the text ends with "5.".
                        if (GameState.finished) {
                            short[] enchantCount = GameState.gameLoop.findPathById(9);
                            if (enchantCount != null) {
                                int n = 1;
                                enchantCount[n] = (short)(enchantCount[n] + 1);
                                this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)47) + enchantCount[1] + ".", (byte)0);
                            }
                            break;
                        }
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                    }
                    case 3: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)22), (byte)0);
                        break;
                    }
                    case 4: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)33), (byte)0);
                        break;
                    }
                    case 5: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)85), (byte)0);
                        break;
                    }
                    case 6: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)86), (byte)0);
                    }
                }
                return;
            }
            case 3027: {
                switch (result) {
                    case 1: {
                        // A 3027 success opens SpellMenuScreen on panel2 so the player can pick a
                        // hotkey.
                        this.game.panel2 = new SpellMenuScreen(this.game, (byte)1);
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                    }
                }
                return;
            }
            case 3028: {
                switch (result) {
                    case 1: {
                        // drop any item already bound to the chosen hotkey, then bind the current one
                        if (GameState.entryList != null) {
                            for (int i = 0; i < GameState.entryList.size(); i++) {
                                SceneObject bound = ((ItemSlot)GameState.entryList.elementAt(i)).anim;
                                // An entry counts as bound when its SceneObject position equals
                                // thumbnail[0] and thumbnail[1]. Only the first match is removed.
                                if (bound != null && bound.posX == GameState.thumbnail[0] && bound.posY == GameState.thumbnail[1]) {
                                    GameState.entryList.removeElementAt(i);
                                    break;
                                }
                            }
                        } else {
                            GameState.entryList = new Vector();
                        }
                        // Binding writes the hotkey position into the SceneObject. canAssignHotkey
                        // then sees it as no longer -1, -1 and stops offering HOTKEY.
                        SceneObject effect = GameState.currentEntry.anim;
                        effect.posX = GameState.thumbnail[0];
                        effect.posY = GameState.thumbnail[1];
                        GameState.entryList.addElement(GameState.currentEntry);
                        GameState.currentEntry = null;
                        this.release();
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                    }
                }
                return;
            }
            case 3049: {
                switch (result) {
                    case 1: {
                        // bagDiff collects the change in capacity: the rank of the newly equipped
                        // entry when its minValue is 4, minus the rank of the replaced entry when
                        // its minValue is 4. New rank 6 and old rank 4 give +2, so capacity 24
                        // becomes 26 and rowCount grows from 4 to 5.
                        short bagDiff = 0;
                        if (GameState.currentEntry != null) {
                            // The entry leaves the bag list and joins the list that addEnemy
                            // fills, with slot lastKey recorded in its info.
                            GameState.gameLoop.removeMonster(GameState.currentEntry.slotId, false);
                            GameState.currentEntry.info.slot = GameState.lastKey;
                            GameState.gameLoop.addEnemy(GameState.currentEntry);
                            ItemInfo slotInfo = GameState.currentEntry.info;
                            if (slotInfo != null) {
                                // For minValue 2 with maxValue 1, the entry stored under key 6
                                // goes back to the bag if its attackBonus is 2. For minValue 1
                                // with its own attackBonus 2, the entry under key 5 goes back.
                                switch (slotInfo.minValue) {
                                    case 2: {
                                        ItemSlot slot;
                                        if (slotInfo.maxValue != 1 || (slot = GameState.gameLoop.findEnemyByKey(6)) == null || slot.info.attackBonus != 2) break;
                                        GameState.gameLoop.removeEnemyById(slot.slotId, false);
                                        GameState.gameLoop.addMonster(slot);
                                        break;
                                    }
                                    case 1: {
                                        ItemSlot slot;
                                        if (slotInfo.attackBonus != 2 || (slot = GameState.gameLoop.findEnemyByKey(5)) == null) break;
                                        GameState.gameLoop.removeEnemyById(slot.slotId, false);
                                        GameState.gameLoop.addMonster(slot);
                                        break;
                                    }
                                    case 4: {
                                        bagDiff = (short)GameState.currentEntry.info.rank;
                                    }
                                }
                            }
                        }
                        // The replaced entry, if there is one, leaves the equipped list and
                        // returns to the bag.
                        if (GameState.nextEntry != null) {
                            GameState.gameLoop.removeEnemyById(GameState.nextEntry.slotId, false);
                            GameState.gameLoop.addMonster(GameState.nextEntry);
                            if (GameState.nextEntry.info != null && GameState.nextEntry.info.minValue == 4) {
                                bagDiff -= GameState.nextEntry.info.rank;
                            }
                        }
                        if (bagDiff != 0) {
                            GameState.gameLoop.scrollY = (short)(GameState.gameLoop.scrollY + bagDiff);
                            // The grid that is open gets its layout rebuilt so that rowCount and
                            // the scroll bar match the new scrollY.
                            if (this.game.panel2 != null && this.game.panel2 instanceof BagScreen) {
                                this.game.panel2.onResume();
                            } else if (this.game.panel != null && this.game.panel instanceof BagScreen) {
                                this.game.panel.onResume();
                            }
                        }
                        // Both entries and lastKey are reset before release closes the topmost
                        // panel, so the next equip starts clean.
                        GameState.currentEntry = null;
                        GameState.nextEntry = null;
                        GameState.lastKey = -1;
                        this.release();
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                    }
                    case 3: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)33), (byte)0);
                        break;
                    }
                    case 4: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)65), (byte)0);
                        break;
                    }
                    case 5: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)66), (byte)0);
                        break;
                    }
                    case 6: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)67), (byte)0);
                        break;
                    }
                    case 7: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)14), (byte)0);
                        break;
                    }
                    case 8: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)69), (byte)0);
                    }
                }
                return;
            }
            case 5004: {
                switch (result) {
                    case 1: {
                        // On success the entry is updated through damageMonster. rebuildLayout
                        // then recomputes the grid and resets the detail view.
                        GameState.gameLoop.damageMonster(GameState.currentEntry.slotId, 1, true);
                        this.rebuildLayout();
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                    }
                    case 3: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)33), (byte)0);
                        break;
                    }
                    case 4: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)37), (byte)0);
                        break;
                    }
                    case 5: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)38), (byte)0);
                    }
                }
                return;
            }
            case 5005: {
                switch (result) {
                    case 1: {
                        // The success step is the same as for 5004; this id has more failure
                        // messages.
                        GameState.gameLoop.damageMonster(GameState.currentEntry.slotId, 1, true);
                        this.rebuildLayout();
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                    }
                    case 3: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)33), (byte)0);
                        break;
                    }
                    case 4: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)37), (byte)0);
                        break;
                    }
                    case 5: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)38), (byte)0);
                        break;
                    }
                    case 6: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)94), (byte)0);
                        break;
                    }
                    case 7: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)13), (byte)0);
                        break;
                    }
                    case 8: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)39), (byte)0);
                        break;
                    }
                    case 9: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)16), (byte)0);
                        break;
                    }
                    case 10: {
                        // Result 10 appends the profession name for GameState.stage, so stage must
                        // be read here before it is reset below.
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)95) + GameText.professionName(GameState.stage) + " AT FIRST.", (byte)0);
                        break;
                    }
                    case 11: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)96), (byte)0);
                        break;
                    }
                    case 12: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)18), (byte)0);
                    }
                }
                // stage is reset after every 5005 reply, whatever the result.
                GameState.stage = -1;
                return;
            }
            case 5007: {
                switch (result) {
                    case 1: {
                        // release closes the topmost panel before LootScreen becomes the base
                        // panel.
                        this.release();
                        this.game.panel = new LootScreen(this.game, false);
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                    }
                    case 3: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)33), (byte)0);
                        break;
                    }
                    case 4: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)37), (byte)0);
                        break;
                    }
                    case 5: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)38), (byte)0);
                        break;
                    }
                    case 6: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)40), (byte)0);
                        break;
                    }
                    case 7: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)41), (byte)0);
                    }
                }
                return;
            }
            case 5008: {
                switch (result) {
                    case 1: {
                        // A 5008 success opens TransporterScreen on panel2 over this screen.
                        this.game.panel2 = new TransporterScreen(this.game, (byte)1);
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                    }
                    case 3: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)97), (byte)0);
                    }
                }
                return;
            }
            case 5001: {
                switch (result) {
                    case 1: {
                        // A 5001 success opens QuestDetailScreen on panel2 over this screen.
                        this.game.panel2 = new QuestDetailScreen(this.game, (byte)1, true);
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                    }
                }
                return;
            }
            case 5011: {
                switch (result) {
                    case 1: {
                        // Same success step as 5004, followed by an extra message dialog.
                        GameState.gameLoop.damageMonster(GameState.currentEntry.slotId, 1, true);
                        this.rebuildLayout();
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)99), (byte)0);
                        break;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        break;
                    }
                    case 3: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)33), (byte)0);
                    }
                }
            }
        }
    }

    /**
     * Always empties the list first. When getMonster returns null the menu stays empty, which
     * paint shows as no MENU key and fire ignores. VIEW comes first for every filled slot, SELL
     * needs mode 2 and a locked slot, GIVE UP needs a selected slot, and HOTKEY is added only in
     * mode 0.
     */
    private void buildMenu() {
        if (this.menuItems == null) {
            this.menuItems = new Vector();
        } else {
            this.menuItems.removeAllElements();
        }
        ItemSlot slot = GameState.gameLoop.getMonster(this.selectedIndex);
        if (slot == null) return;
        this.menuItems.addElement(new MenuItem("VIEW", (byte)31, true));
        switch (slot.kind) {
            case -1: {
                switch (this.mode) {
                    case 2: {
                        if (!slot.locked) break;
                        this.menuItems.addElement(new MenuItem("SELL", (byte)36, true));
                    }
                }
                break;
            }
            case 1: {
                switch (this.mode) {
                    case 2: {
                        if (!slot.locked) break;
                        this.menuItems.addElement(new MenuItem("SELL", (byte)36, true));
                        break;
                    }
                    case 0: {
                        SceneObject anim = slot.anim;
                        if (anim == null) break;
                        switch (anim.state) {
                            case 1: 
                            case 2: 
                            case 3: 
                            case 4: 
                            case 5: 
                            case 6: 
                            case 8: {
                                // USE needs the difficulty filter and flagF 1 or 3. flagF 2 or 3
                                // allows a hotkey instead, so a value of 3 allows both.
                                if (BagScreen.isFilterMatch(slot) && (anim.flagF == 1 || anim.flagF == 3)) {
                                    this.menuItems.addElement(new MenuItem("USE", (byte)30, true));
                                }
                                break;
                            }
                            case 7: {
                                // State 7 gets OPEN without any filter or flagF test.
                                this.menuItems.addElement(new MenuItem("OPEN", (byte)-60, true));
                            }
                        }
                    }
                }
                break;
            }
            case 2: {
                ItemInfo data = slot.info;
                switch (this.mode) {
                    case 0: {
                        // EQUIP depends on canEquip. In mode 8, that check also requires the item
                        // to fit slot lastKey.
                        if (!this.canEquip()) break;
                        this.menuItems.addElement(new MenuItem("EQUIP", (byte)32, true));
                        break;
                    }
                    case 8: {
                        if (!this.canEquip()) break;
                        this.menuItems.addElement(new MenuItem("EQUIP", (byte)32, true));
                        break;
                    }
                    case 1: {
                        // REPAIR is offered when weight is below a positive power, for example
                        // weight 3 and power 10.
                        if (data != null && data.weight < data.power && data.power > 0) {
                            this.menuItems.addElement(new MenuItem("REPAIR", (byte)34, true));
                        }
                        if (!this.canRepairAll) break;
                        this.menuItems.addElement(new MenuItem("REPAIR ALL", (byte)35, true));
                        break;
                    }
                    case 2: {
                        if (!slot.locked) break;
                        this.menuItems.addElement(new MenuItem("SELL", (byte)36, true));
                    }
                }
                break;
            }
            case 3: {
                switch (this.mode) {
                    case 2: {
                        if (!slot.locked) break;
                        this.menuItems.addElement(new MenuItem("SELL", (byte)36, true));
                    }
                }
                break;
            }
            case 4: {
                // Kind-4 entries get USE in every mode, with no further test.
                this.menuItems.addElement(new MenuItem("USE", (byte)30, true));
            }
        }
        if (slot.selected) {
            this.menuItems.addElement(new MenuItem("GIVE UP", (byte)-126, true));
        }
        // HOTKEY is last and appears only in mode 0, because mode 4 binds on fire instead.
        if (this.mode != 0 || !this.canAssignHotkey()) return;
        this.menuItems.addElement(new MenuItem("HOTKEY", (byte)-115, true));
    }

    /**
     * True only for an entry whose SceneObject passes the filter, has flagF 2 or 3 and is not yet
     * placed, shown by posX and posY both being -1. Mode 4 fire, the HOTKEY label and the HOTKEY
     * menu entry all depend on it.
     */
    private boolean canAssignHotkey() {
        ItemSlot slot = GameState.gameLoop.getMonster(this.selectedIndex);
        if (slot != null) {
            SceneObject anim = slot.anim;
            if (anim != null && BagScreen.isFilterMatch(slot) && (anim.flagF == 2 || anim.flagF == 3) && anim.posX == -1 && anim.posY == -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Modes 5, 6 and 7 accept only a visible, locked slot. The same test chooses the PUT label.
     */
    private boolean canPlace() {
        ItemSlot slot = GameState.gameLoop.getMonster(this.selectedIndex);
        if (slot != null && !slot.hidden && slot.locked) {
            return true;
        }
        return false;
    }

    /**
     * Enchanting needs a kind-2 entry with info whose minValue is 1 or 2.
     */
    private boolean canEnchant() {
        ItemSlot slot = GameState.gameLoop.getMonster(this.selectedIndex);
        if (slot == null || slot.info == null) {
            return false;
        }
        if (slot.kind != 2) return false;
        switch (slot.info.minValue) {
            case 1: 
            case 2: {
                return true;
            }
        }
        return false;
    }

    /**
     * Refuses when the slot's quality is above gameLoop.turnCounter, when info is missing, when
     * weight is 0 or less while power is positive, or in mode 8 when the item does not fit
     * lastKey. Otherwise the difficulty filter decides. For example, quality 5 with turnCounter 4
     * is refused.
     */
    private boolean canEquip() {
        ItemSlot slot = GameState.gameLoop.getMonster(this.selectedIndex);
        if (slot == null) {
            return false;
        }
        if (slot.quality > GameState.gameLoop.turnCounter) {
            return false;
        }
        ItemInfo equip = slot.info;
        if (equip == null) {
            return false;
        }
        if (equip.weight <= 0 && equip.power > 0) {
            return false;
        }
        if (this.mode == 8 && !BagScreen.fitsSlot(GameState.lastKey, equip)) {
            return false;
        }
        return BagScreen.isFilterMatch(slot);
    }

    // maps the item's slot type to the equipment slot index it may occupy
    private static boolean fitsSlot(byte slotIndex, ItemInfo info) {
        // defenseBonus 9 and 10 each accept two slot indices. Any other value fits no slot.
        switch (info.defenseBonus) {
            case 1: {
                return slotIndex == 0;
            }
            case 2: {
                return slotIndex == 7;
            }
            case 3: {
                return slotIndex == 1;
            }
            case 4: {
                return slotIndex == 6;
            }
            case 5: {
                return slotIndex == 5;
            }
            case 6: {
                return slotIndex == 2;
            }
            case 7: {
                return slotIndex == 3;
            }
            case 8: {
                return slotIndex == 4;
            }
            case 9: {
                return slotIndex == 8 || slotIndex == 9;
            }
            case 10: {
                return slotIndex == 10 || slotIndex == 11;
            }
        }
        return false;
    }

    private static boolean isFilterMatch(ItemSlot slot) {
        // Difficulty 1 to 6 picks the matching requirement flag. Any other value, 0 included, lets
        // every slot pass.
        switch (GameState.gameLoop.difficulty) {
            case 1: {
                return slot.requirement1;
            }
            case 2: {
                return slot.requirement2;
            }
            case 3: {
                return slot.requirement3;
            }
            case 4: {
                return slot.requirement4;
            }
            case 5: {
                return slot.requirement5;
            }
            case 6: {
                return slot.requirement6;
            }
        }
        return true;
    }
}
