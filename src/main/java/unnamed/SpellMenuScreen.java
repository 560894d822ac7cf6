/*
 * Shows a 6x3 grid of slots, placing items from GameState.entryList by their anim position and
 * spells from GameState.listD by slotB/slotC, with a scrollable detail panel for the selected
 * slot. The cursor lives in the shared GameState.thumbnail array, so handleKey moves it and paint
 * reads it. In mode 0, fire builds a context menu; onCommand turns its choice into a confirm
 * dialog or a server request. onFocusChanged runs the confirmed action, and onEvent handles
 * request results by opening BagScreen or SkillListPanel or removing the selection. In modes 1 and
 * 2, fire sends request 3028 instead. dispose clears the shared lists, cursor and selection.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SpellMenuScreen extends Screen {

    // Mode: 0 opens the option menu on fire, 1/2 assign the selected slot as a hotkey
    private byte mode;

    // Detail view for a selected item
    private ItemDetailView cursor = null;

    // Detail panel bounds and scroll state
    private int listTop;
    /**
     * listTop and listBottom are fixed in the constructor and bound both the item detail view and
     * drawDetail; getVisibility compares rowY against them.
     */
    private int listBottom;
    /**
     * Running y position while drawDetail lays out rows; getVisibility reads it, so it must be
     * updated before each check.
     */
    private int rowY;
    /**
     * Zero or negative: star raises it by one fontBlue line and clamps at 0, hash lowers it while
     * canScroll holds; drawDetail adds it to listTop, so negative values shift the content upward.
     */
    private int scrollOffset;
    /**
     * Cleared by drawDetail once the wrapped description ends inside the panel, which stops hash
     * from scrolling further; star and resetScroll set it again.
     */
    private boolean canScroll = true;
    /**
     * Set after request 3001 succeeds; later SET ITEM choices then open BagScreen directly instead
     * of sending the request again, and a confirmed removal also moves the matching game-loop
     * object off the grid.
     */
    private boolean secondPrompt = false;
    /**
     * Spell counterpart of secondPrompt: set after request 3014 succeeds, it routes SET SPELL
     * straight to SkillListPanel and makes removals reset the matching hazard's slots.
     */
    private boolean secondSpellPrompt = false;

    // Detail info display
    private ScrollingText descriptionView;
    /**
     * Menu entries reused between fire presses; onCommand indexes it with the slot the menu
     * reports.
     */
    private Vector options;

    // Action awaiting confirmation (0=remove, 1=set item, 2=set spell)
    private byte pendingAction;

    /**
     * Mode 0 starts with no selection, while modes 1 and 2 keep whatever
     * currentEntry/currentRecord already hold; the shared cursor array is always replaced.
     */
    public SpellMenuScreen(GameScreen game, byte mode) {
        super(game);
        this.mode = mode;
        cursor = new ItemDetailView();
        if (mode == 0) {
            GameState.currentEntry = null;
            GameState.currentRecord = null;
        }
        // Cursor starts at column 1, row 0
        GameState.thumbnail = new byte[2];
        // thumbnail[0] is the column and thumbnail[1] the row; every grid lookup and key handler
        // reads this shared array.
        GameState.thumbnail[0] = 1;
        GameState.thumbnail[1] = 0;
        // The panel runs from 200 plus the bgLine height down to 320 minus the bgButton height;
        // the full-screen clip in paint is 240x320.
        listTop = 200 + ResourceLoader.bgLine.getHeight();
        listBottom = 320 - ResourceLoader.bgButton.getHeight();
    }

    /**
     * Called on every cursor move and in dispose, so a new selection starts unscrolled and its
     * ScrollingText is rebuilt with the new name.
     */
    private void resetScroll() {
        canScroll = true;
        scrollOffset = 0;
        descriptionView = null;
    }

    // Draws the 6x3 slot grid and the detail panel of the selected slot
    public final void paint(Graphics g) {
        // Selector background panel
        game.paintSelector(g, (byte) 7, (byte) 0);

        // 6x3 grid of slots; the first and last columns are fixed decorations
        int gridStartY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        // Slot x is 6 + col * bgBag width / 2, so each slot is half the bgBag image wide, and rows
        // are 35 pixels apart; with an 80-pixel-wide bgBag, column 3 lands at 6 + 240 / 2 = 126.
        for (byte row = 0; row < 3; row++) {
            for (byte col = 0; col < 6; col++) {
                // The selected slot passes 1 as the last drawImageTile argument and every other
                // slot passes 0, which is the only difference between the two branches.
                if (GameState.thumbnail[0] == col && GameState.thumbnail[1] == row)
                    DrawUtils.drawImageTile(g, ResourceLoader.bgBag,
                        6 + col * ResourceLoader.bgBag.getWidth() / 2, gridStartY + row * 35, 2,
                        ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 1);
                else
                    DrawUtils.drawImageTile(g, ResourceLoader.bgBag,
                        6 + col * ResourceLoader.bgBag.getWidth() / 2, gridStartY + row * 35, 2,
                        ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
                // Column 0 shows the attack icon under an overlay
                if (col == 0) {
                    g.drawImage(ResourceLoader.iconAttack,
                        6 + col * ResourceLoader.bgBag.getWidth() / 2 + (ResourceLoader.bgBag.getWidth() / 2 - ResourceLoader.iconAttack.getWidth()) / 2,
                        gridStartY + row * 35 + (ResourceLoader.bgBag.getHeight() - ResourceLoader.iconAttack.getHeight()) / 2, 0);
                    // The clip restricts the overlay to a 32x32 square inset 4 pixels into the
                    // slot.
                    g.setClip(6 + col * ResourceLoader.bgBag.getWidth() / 2 + 4, gridStartY + row * 35 + 4, 32, 32);
                    g.drawImage(ResourceLoader.alphaImage, 6 + col * ResourceLoader.bgBag.getWidth() / 2 + 4, gridStartY + row * 35 + 4, 0);
                }
                // Column 5 shows the escape icon under an overlay
                if (col == 5) {
                    g.drawImage(ResourceLoader.iconEscape,
                        6 + col * ResourceLoader.bgBag.getWidth() / 2 + (ResourceLoader.bgBag.getWidth() / 2 - ResourceLoader.iconEscape.getWidth()) / 2,
                        gridStartY + row * 35 + (ResourceLoader.bgBag.getHeight() - ResourceLoader.iconEscape.getHeight()) / 2, 0);
                    g.setClip(6 + col * ResourceLoader.bgBag.getWidth() / 2 + 4, gridStartY + row * 35 + 4, 32, 32);
                    g.drawImage(ResourceLoader.alphaImage, 6 + col * ResourceLoader.bgBag.getWidth() / 2 + 4, gridStartY + row * 35 + 4, 0);
                }
                // Resetting the clip after every slot keeps the 32x32 clip of columns 0 and 5 from
                // cutting off later drawing.
                g.setClip(0, 0, 240, 320);
                // Slot holding an item: icon and its value
                ItemSlot item;
                // An item takes precedence; a spell is only looked up when no item occupies the
                // cell, so a cell holding both shows just the item.
                if ((item = findItemAt(col, row)) != null) {
                    if (item.icon != null)
                        g.drawImage(item.icon,
                            6 + col * ResourceLoader.bgBag.getWidth() / 2 + (ResourceLoader.bgBag.getWidth() / 2 - item.icon.getWidth()) / 2,
                            gridStartY + row * 35 + (ResourceLoader.bgBag.getHeight() - item.icon.getHeight()) / 2, 0);
                    // The damage value is drawn 4 pixels in from the slot's right edge and 4
                    // pixels plus one font height up from its bottom edge.
                    FontRegistry.fontMono.drawText(g, String.valueOf(item.damage),
                        6 + col * ResourceLoader.bgBag.getWidth() / 2 + ResourceLoader.bgBag.getWidth() / 2 - 4,
                        gridStartY + row * 35 + ResourceLoader.bgBag.getHeight() - 4 - FontRegistry.fontMono.height, 8);
                }
                // Otherwise a spell in this slot: icon only
                else {
                    UnitInfo2 spell;
                    if ((spell = findSpellAt(col, row)) != null && spell.icon != null)
                        g.drawImage(spell.icon,
                            6 + col * ResourceLoader.bgBag.getWidth() / 2 + (ResourceLoader.bgBag.getWidth() / 2 - spell.icon.getWidth()) / 2,
                            gridStartY + row * 35 + (ResourceLoader.bgBag.getHeight() - spell.icon.getHeight()) / 2, 0);
                }
            }
        }
        // Detail view for the selected slot, with scroll arrows
        int detailTop = 200 + ResourceLoader.bgLine.getHeight();
        ItemSlot selItem;
        // The "*" and "#" labels beside the up and down arrows match the star and hash keys that
        // scroll this panel in handleKey; items delegate to the detail view, spells to drawDetail.
        if ((selItem = findItemAt(GameState.thumbnail[0], GameState.thumbnail[1])) != null) {
            DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(), detailTop, DrawUtils.ROTATE_270);
            DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(), 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth(), DrawUtils.ROTATE_90);
            FontRegistry.fontWhite.drawString(g, "*", 238 - ResourceLoader.arrowLabel.getHeight() / 2, detailTop + 3, 1);
            FontRegistry.fontWhite.drawString(g, "#", 238 - ResourceLoader.arrowLabel.getHeight() / 2, 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth() - 2, 1);
            cursor.drawItem(game, g, selItem, 10, listTop, listBottom);
        }
        else {
            UnitInfo2 selSpell;
            if ((selSpell = findSpellAt(GameState.thumbnail[0], GameState.thumbnail[1])) != null) {
                DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(), detailTop, DrawUtils.ROTATE_270);
                DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(), 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth(), DrawUtils.ROTATE_90);
                FontRegistry.fontWhite.drawString(g, "*", 238 - ResourceLoader.arrowLabel.getHeight() / 2, detailTop + 3, 1);
                FontRegistry.fontWhite.drawString(g, "#", 238 - ResourceLoader.arrowLabel.getHeight() / 2, 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth() - 2, 1);
                drawDetail(g, selSpell);
            }
        }
        // Only mode 0 offers MENU; modes 1 and 2 label the fire action HOTKEY, matching the
        // request sent in handleKey.
        switch (mode) {
            case 0:
                game.paintSoftKeys(g, "MENU", "BACK", false);
                return;
            case 1:
            case 2:
                game.paintSoftKeys(g, "HOTKEY", "BACK", false);
                return;
        }
    }

    // Draws the spell detail panel: icon, name, type, stat, level and description
    private void drawDetail(Graphics g, UnitInfo2 spell) {
        // 235 minus the arrow label height minus 5 leaves a right margin for the scroll arrows
        // drawn in paint.
        int detailWidth = 235 - ResourceLoader.arrowLabel.getHeight() - 5;
        rowY = listTop;
        // Starting at listTop plus a non-positive offset: with offset -30, rows begin 30 pixels
        // above the panel and the first ones are skipped by the visibility checks.
        rowY += scrollOffset;
        // For each row, state 2 draws it, state 1 (already below the panel) ends the method, and
        // state 0 (above the panel) skips drawing while rowY still advances.
        if (getVisibility(0) == 2) {
            DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 5, rowY, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 1);
            if (spell.icon != null)
                g.drawImage(spell.icon, 5 + (ResourceLoader.bgBag.getWidth() / 2 - spell.icon.getWidth()) / 2, rowY + (ResourceLoader.bgBag.getHeight() - spell.icon.getHeight()) / 2, 0);
        }
        else if (getVisibility(0) == 1)
            return;
        if (getVisibility(0) == 2) {
            // Built lazily once per selection, since resetScroll nulls it on every cursor move.
            if (descriptionView == null)
                descriptionView = new ScrollingText(FontRegistry.fontBold, spell.name, detailWidth - ResourceLoader.bgBag.getWidth() / 2 - 2, FontRegistry.fontBold.height);
            if (descriptionView != null) {
                descriptionView.drawScrolling(g, 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, rowY, detailWidth - ResourceLoader.bgBag.getWidth() / 2 - 2);
            }
        }
        else if (getVisibility(0) == 1)
            return;
        // Each row advances rowY by its font's height plus lineGap, so the layout stays consistent
        // whether or not a row was drawn.
        rowY += FontRegistry.fontBold.height + FontRegistry.fontBold.lineGap;
        if (getVisibility(0) == 2)
            FontRegistry.fontSmall.drawString(g, GameText.skillTypeNames[2], 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, rowY, 4);
        else if (getVisibility(0) == 1)
            return;
        rowY += FontRegistry.fontSmall.height + FontRegistry.fontSmall.lineGap;
        if (getVisibility(0) == 2) {
            // The stat row is left empty when power is 0 or less or when the label for
            // spell.strength is blank.
            if (spell.power > 0 && !StringUtil.isBlank(GameText.resourceLabel(spell.strength))) {
                FontRegistry.fontDim.drawString(g, (new StringBuffer()).append(GameText.resourceLabel(spell.strength)).append(spell.power).toString(), 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, rowY, 4);
            }
        }
        else if (getVisibility(0) == 1)
            return;
        rowY += FontRegistry.fontDim.height + FontRegistry.fontDim.lineGap;
        if (getVisibility(0) == 2)
            FontRegistry.fontGold.drawString(g, (new StringBuffer()).append("LV ").append(spell.kind).toString(), 5, rowY, 4);
        else if (getVisibility(0) == 1)
            return;
        rowY += FontRegistry.fontGold.height + FontRegistry.fontGold.lineGap;
        // drawWrapped gets rowY itself as its fourth argument when the text starts inside the
        // panel, and listTop when it starts above it; its result becomes the new rowY and the
        // height limit is listBottom - rowY.
        if (rowY >= listTop) {
            rowY = FontRegistry.fontGreen.drawWrapped(g, spell.title, 5, rowY, rowY, detailWidth, (listBottom - rowY), 4);
        }
        else {
            rowY = FontRegistry.fontGreen.drawWrapped(g, spell.title, 5, rowY, listTop, detailWidth, (listBottom - rowY), 4);
        }
        // If the text ran past listBottom, canScroll stays true so hash can keep scrolling;
        // otherwise everything fits and scrolling down is turned off.
        if (getVisibility(0) == 1)
            return;
        canScroll = false;
    }

    // Star/hash scroll the detail panel, directions move over columns 1-4 with row wrap,
    // fire opens the option menu or assigns a hotkey, the soft key closes the screen
    public final void handleKey(int keyCode) {
        // Star also scrolls the item detail view; scrollOffset rises by one fontBlue line and is
        // clamped at 0, so with a 14-pixel line -10 becomes 4 and is then reset to 0.
        if (FontRegistry.isStarKey(keyCode)) {
            cursor.scroll(true);
            if (scrollOffset < 0) {
                scrollOffset += FontRegistry.fontBlue.height + FontRegistry.fontBlue.lineGap;
                canScroll = true;
            }
            if (scrollOffset > 0)
                scrollOffset = 0;
        }
        else if (FontRegistry.isHashKey(keyCode)) {
            // Hash lowers the offset only while canScroll holds, which drawDetail clears once the
            // description's end fits on screen.
            cursor.scroll(false);
            if (canScroll)
                scrollOffset -= FontRegistry.fontBlue.height + FontRegistry.fontBlue.lineGap;
        }
        else if (FontRegistry.isLeftKey(keyCode, false)) {
            // Selectable columns are 1 to 4 only; from column 1, left wraps to column 4 of the
            // previous row, and at row 0, column 1 it does nothing.
            if (GameState.thumbnail[0] > 1) {
                GameState.thumbnail[0]--;
                cursor.reset();
                resetScroll();
            }
            else if (GameState.thumbnail[1] > 0) {
                GameState.thumbnail[0] = 4;
                GameState.thumbnail[1]--;
                cursor.reset();
                resetScroll();
            }
        }
        else if (FontRegistry.isRightKey(keyCode, false)) {
            // Mirrors left: from column 4, right wraps to column 1 of the next row, and it stops
            // at row 2, column 4.
            if (GameState.thumbnail[0] < 4) {
                GameState.thumbnail[0]++;
                cursor.reset();
                resetScroll();
            }
            else if (GameState.thumbnail[1] < 2) {
                GameState.thumbnail[0] = 1;
                GameState.thumbnail[1]++;
                cursor.reset();
                resetScroll();
            }
        }
        else if (FontRegistry.isUpKey(keyCode, false)) {
            // Up and down change only the row and never wrap.
            if (GameState.thumbnail[1] > 0) {
                GameState.thumbnail[1]--;
                cursor.reset();
                resetScroll();
            }
        }
        else if (FontRegistry.isDownKey(keyCode, false)) {
            if (GameState.thumbnail[1] < 2) {
                GameState.thumbnail[1]++;
                cursor.reset();
                resetScroll();
            }
        }
        else if (FontRegistry.isFireKey(keyCode, false)) {
            // Mode 0 selects the item first and looks up a spell only when no item is there, then
            // builds the menu; modes 1 and 2 send request 3028, whose success in onEvent closes
            // the screen.
            switch (mode) {
                case 0:
                    GameState.currentEntry = findItemAt(GameState.thumbnail[0], GameState.thumbnail[1]);
                    if (GameState.currentEntry == null)
                        GameState.currentRecord = findSpellAt(GameState.thumbnail[0], GameState.thumbnail[1]);
                    buildOptions();
                    game.menu = new ChoiceMenu(game, FontRegistry.fontWhite, null, options, true, true);
                    return;
                case 1:
                case 2:
                    game.requestServer((byte) 0, true, true, (short) 3028, GameState.pendingText);
                    return;
            }
        }
        else if (FontRegistry.isSoftKey(keyCode)) {
            dispose();
            return;
        }
    }

    public final void handleKeyRelease(int keyCode) {
    }

    // Applies a context menu action (remove, set item, set spell)
    public final void onCommand(byte slot) {
        // An out-of-range slot or a missing options vector clears the selection instead of acting.
        if (options != null && slot < options.size()) {
            MenuItem item;
            // REMOVE is created with (byte) 130, which wraps to 130 - 256 = -126, so it lands in
            // the first case.
            switch ((item = (MenuItem)options.elementAt(slot)).command) {
                case -126:
                    if (GameState.currentEntry != null || GameState.currentRecord != null) {
                        // pendingAction records which operation onFocusChanged should run once the
                        // confirm dialog answers.
                        pendingAction = 0;
                        game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 20), (byte) 2);
                    }
                    break;

                // SET ITEM with a selection asks for confirmation first; without one it opens
                // BagScreen directly once request 3001 has succeeded, and otherwise sends that
                // request.
                case -115:
                    if (GameState.currentEntry != null || GameState.currentRecord != null) {
                        pendingAction = 1;
                        game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 19), (byte) 2);
                    }
                    else {
                        if (secondPrompt) {
                            GameState.currentEntry = null;
                            GameState.currentRecord = null;
                            game.panel2 = new BagScreen(game, (byte) 4);
                            return;
                        }
                        GameState.currentEntry = null;
                        GameState.currentRecord = null;
                        game.requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);
                    }
                    return;

                // SET SPELL follows the same pattern with SkillListPanel, request 3014 and
                // secondSpellPrompt, and sets difficulty to 2 before the request.
                case -114:
                    if (GameState.currentEntry != null || GameState.currentRecord != null) {
                        pendingAction = 2;
                        game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 19), (byte) 2);
                    }
                    else {
                        if (secondSpellPrompt) {
                            GameState.currentEntry = null;
                            GameState.currentRecord = null;
                            game.panel2 = new SkillListPanel(game, (byte) 1);
                            return;
                        }
                        GameState.currentEntry = null;
                        GameState.currentRecord = null;
                        GameState.difficulty = 2;
                        game.requestServer((byte) 0, true, true, (short) 3014, GameState.pendingText);
                    }
                    return;
            }
        }
        else {
            GameState.currentEntry = null;
            GameState.currentRecord = null;
        }
    }

    public final void onExit() {
        this.dispose();
    }

    public final void dispose() {
        // Both modes close the top panel (panel2 if present, else panel followed by resetState)
        // and clear the shared grid data; only mode 0 also clears the game loop's monsters and
        // hazards.
        switch (mode) {
            case 0:
                if (game.panel2 != null)
                    game.panel2 = null;
                else if (game.panel != null) {
                    game.panel = null;
                    game.resetState();
                }
                GameState.thumbnail = null;
                if (GameState.entryList != null)
                    GameState.entryList.removeAllElements();
                if (GameState.listD != null)
                    GameState.listD.removeAllElements();
                GameState.currentEntry = null;
                GameState.currentRecord = null;
                GameState.gameLoop.clearMonsters();
                GameState.gameLoop.clearHazards();
                break;

            case 1:
            case 2:
                if (game.panel2 != null)
                    game.panel2 = null;
                else if (game.panel != null) {
                    game.panel = null;
                    game.resetState();
                }
                GameState.thumbnail = null;
                if (GameState.entryList != null)
                    GameState.entryList.removeAllElements();
                if (GameState.listD != null)
                    GameState.listD.removeAllElements();
                GameState.currentEntry = null;
                GameState.currentRecord = null;
                break;
        }
        // cursor is reset and then nulled last, after the mode-specific cleanup.
        resetScroll();
        cursor.reset();
        cursor = null;
    }

    // Routes the confirm dialog to the operation chosen by pendingAction
    public final void onFocusChanged(boolean confirmed) {
        // A declined dialog does nothing, so currentEntry/currentRecord remain set.
        if (confirmed) {
            switch (pendingAction) {
                case 0:
                    game.requestServer((byte) 0, true, true, (short) 3029, GameState.pendingText);
                    break;

                case 1:
                    // Unlike the unselected menu path, the request branch here keeps the
                    // selection, which request 3001's success handler clears afterwards.
                    if (secondPrompt) {
                        GameState.currentEntry = null;
                        GameState.currentRecord = null;
                        game.panel2 = new BagScreen(game, (byte) 4);
                        return;
                    }
                    game.requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);
                    break;

                case 2:
                    if (secondSpellPrompt) {
                        GameState.currentEntry = null;
                        GameState.currentRecord = null;
                        game.panel2 = new SkillListPanel(game, (byte) 1);
                        return;
                    }
                    GameState.difficulty = 2;
                    game.requestServer((byte) 0, true, true, (short) 3014, GameState.pendingText);
                    break;
            }
        }
    }

    // Handles request results (1 = success, 2 = failure)
    public final void onEvent(HttpRequestTask request, byte result) {
        if (request == null)
            return;
        // request.version carries the request code given to requestServer; every code answers
        // result 2 with the same error popup, and results other than 1 and 2 are ignored.
        l1: switch (request.version) {
            case 3001:
                switch (result) {
                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;

                    case 1:
                        // Remembering success lets later SET ITEM choices skip the request.
                        secondPrompt = true;
                        GameState.currentEntry = null;
                        GameState.currentRecord = null;
                        game.panel2 = new BagScreen(game, (byte) 4);
                        break l1;
                }
                break;

            case 3014:
                switch (result) {
                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;

                    case 1:
                        secondSpellPrompt = true;
                        GameState.currentEntry = null;
                        GameState.currentRecord = null;
                        game.panel2 = new SkillListPanel(game, (byte) 1);
                        break l1;
                }
                break;

            case 3028:
                switch (result) {
                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;

                    case 1:
                        // The screen is disposed before the message popup is set.
                        dispose();
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 42), (byte) 0);
                        break l1;
                }
                break;

            case 3029:
                switch (result) {
                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    case 1:
                        UnitInfo2 unit;
                        if (GameState.currentEntry != null) {
                            // The removed item is dropped from the shared list; when item
                            // placement had already succeeded, its game-loop object is moved to
                            // -1,-1 so no grid cell matches it.
                            GameState.entryList.removeElement(GameState.currentEntry);
                            ItemSlot gameEntry;
                            if (secondPrompt && (gameEntry = GameState.gameLoop.findMonsterById(GameState.currentEntry.slotId)) != null && gameEntry.anim != null) {
                                gameEntry.anim.posX = -1;
                                gameEntry.anim.posY = -1;
                            }
                        }
                        else if (GameState.currentRecord != null) {
                            GameState.listD.removeElement(GameState.currentRecord);
                            // Spells are matched in the game loop by currentRecord.level, and
                            // their slotB/slotC are set to -1 so findSpellAt never finds them.
                            if (secondSpellPrompt && (unit = GameState.gameLoop.findHazardById(GameState.currentRecord.level)) != null) {
                                unit.slotB = -1;
                                unit.slotC = -1;
                            }
                        }
                        GameState.currentEntry = null;
                        GameState.currentRecord = null;
                        break l1;
                }
                break;
        }
    }

    // Finds item at grid position (colOffset, rowOffset); returns null if empty
    private static ItemSlot findItemAt(byte colOffset, byte rowOffset) {
        // A linear scan where the first match wins; items without an anim are skipped, and a null
        // or empty list gives null.
        if (GameState.entryList != null && !GameState.entryList.isEmpty()) {
            ItemSlot item;
            SceneObject anim;
            for (int i = 0; i < GameState.entryList.size(); i++)
                if ((anim = (item = (ItemSlot)GameState.entryList.elementAt(i)).anim) != null && anim.posX == colOffset && anim.posY == rowOffset)
                    return item;
            return null;
        }
        return null;
    }

    // Finds spell at grid position; returns null if empty
    private static UnitInfo2 findSpellAt(byte colOffset, byte rowOffset) {
        // Spells match on slotB as the column and slotC as the row, with the first match winning.
        if (GameState.listD != null && !GameState.listD.isEmpty()) {
            UnitInfo2 record;
            for (int i = 0; i < GameState.listD.size(); i++)
                if ((record = (UnitInfo2)GameState.listD.elementAt(i)).slotB == colOffset && record.slotC == rowOffset)
                    return record;
            return null;
        }
        return null;
    }

    // Populates context menu based on whether an item or spell is selected at the cursor
    private void buildOptions() {
        // The vector is reused; REMOVE appears only with a selection, which shifts the other
        // entries' indexes, but onCommand dispatches on the command code, not the index.
        if (options == null)
            options = new Vector();
        else
            options.removeAllElements();
        if (GameState.currentEntry != null)
            options.addElement(new MenuItem("REMOVE", (byte) 130, true));
        else if (GameState.currentRecord != null)
            options.addElement(new MenuItem("REMOVE", (byte) 130, true));
        options.addElement(new MenuItem("SET SPELL", (byte) -114, true));
        options.addElement(new MenuItem("SET ITEM", (byte) -115, true));
    }

    // 0 = above the detail panel, 1 = below it, 2 = visible
    private byte getVisibility(int bottomCorrection) {
        // bottomCorrection is 0 in every call; with listTop 210 and listBottom 290, rowY 200 gives
        // 0, 250 gives 2 and 300 gives 1.
        if (rowY < listTop)
            return 0;
        if (rowY + bottomCorrection > listBottom)
            return 1;
        return 2;
    }
}
