/*
 * Presents an item search form with four rows: name, level range, class and quality. Their values
 * live in the shared GameState.labels array, so they persist between visits and are in place when
 * the search request is sent. Only one TextEditor exists at a time. It is rebuilt from labels
 * whenever focus moves onto a text field, and its text is written back, numeric-checked for
 * levels, when focus leaves. The class and quality rows have no editor and cycle through fixed
 * name tables with left and right. Fire sends request 3045, and onEvent either swaps in an
 * InventoryScreen on result 1 or shows an error popup on result 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemSearchScreen extends Screen {
    /**
     * Editor for the focused text field: the name on row 0, the min or max level on row 1, and
     * null on rows 2 and 3. Both paint and handleKey test for that null.
     */
    private TextEditor searchInput = null;
    /**
     * The last entry is stored in labels[3] as -1 instead of its index 5, and getClassName maps -1
     * back to it.
     */
    private String[] categoryNames = new String[]{"ALL", "EXPENDABLE", "EQUIPMENT", "METERIAL", "QUEST TRIGGER", "OTHER"};
    private String[] qualityNames = new String[]{"ALL", "INFERIOR", "NORMAL", "EXCELLENT", "ADVANCED", "EPIC"};
    /**
     * Focused row, kept between 0 and 3 by the up and down handling.
     */
    private byte selectedRow;
    /**
     * Used only on row 1: 0 selects the minimum level box and 1 the maximum box.
     */
    private byte levelSide;
    /**
     * Cursor positions in categoryNames and qualityNames, wrapped at both ends by left and right.
     */
    private byte classIndex;
    private byte qualityIndex;

    public ItemSearchScreen(GameScreen game) {
        super(game);
        // labels: 0 = name, 1 = min level, 2 = max level, 3 = class, 4 = quality
        if (GameState.labels == null) {
            // Created once and shared through GameState, so values entered on an earlier visit
            // prefill the form.
            GameState.labels = new String[5];
        }
        // The screen opens with focus on the name row, so the first editor is seeded from
        // labels[0] and built with 20 and mode 0.
        this.searchInput = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[0], ""), 20, (byte)0);
    }

    @Override
    public final void paint(Graphics g) {
        GameScreen.paintMenuBackground(g, (byte)0);
        FontRegistry.fontTitle.drawText(g, "SEARCH ITEM", 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
        // Fill colours passed to every panel. The separate highlight argument is 0x46537E for the
        // focused row and 0x43382A for the others.
        int[] color = new int[]{0x2F241C, 0x5E5242, 0x594A38, 0x2F241C};
        // Column where labels end and fields begin: five pixels past the width of Quality:, the
        // longest label, so every label fits to its left.
        int cornerMenu = 5 + FontRegistry.fontGrey.measure("Quality:".toCharArray());
        // Rows start below the header button and line images and step down by 30 pixels, each
        // panel being 24 pixels tall.
        int itemPromptY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 5;
        FontRegistry.fontGrey.drawText(g, "Name:", cornerMenu, itemPromptY + (30 - FontRegistry.fontGrey.height) / 2, 8);
        if (this.selectedRow == 0) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x46537E, cornerMenu + 2, itemPromptY, 240 - cornerMenu - 7, 24);
            // While the editor exists it paints its own text; the stored label is drawn only as a
            // fallback.
            if (this.searchInput != null) {
                this.searchInput.paint(g, cornerMenu + 12, itemPromptY + (24 - FontRegistry.fontDim.height) / 2, 240 - cornerMenu - 27, 4);
            } else {
                FontRegistry.fontDim.drawText(g, StringUtil.orDefault(GameState.labels[0], ""), cornerMenu + 12, itemPromptY + (24 - FontRegistry.fontDim.height) / 2, 4);
            }
        } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x43382A, cornerMenu + 2, itemPromptY, 240 - cornerMenu - 7, 24);
            FontRegistry.fontGold.drawText(g, StringUtil.orDefault(GameState.labels[0], ""), cornerMenu + 12, itemPromptY + (24 - FontRegistry.fontWhite.height) / 2, 4);
        }
        itemPromptY = itemPromptY + 30;
        FontRegistry.fontGrey.drawText(g, "Level:", cornerMenu, itemPromptY + (30 - FontRegistry.fontGrey.height) / 2, 8);
        // Width of each level box: the space right of the labels, less margins and the dash, split
        // in two. With cornerMenu 50 and a 4-pixel dash this is (240-50-15-4)/2 = 85, giving boxes
        // at x 52 and 149 with text centred at 94 and 191.
        int levelRight = (240 - cornerMenu - 15 - FontRegistry.fontDim.measure("-".toCharArray())) / 2;
        if (this.selectedRow == 1 && this.levelSide == 0) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x46537E, cornerMenu + 2, itemPromptY, levelRight, 24);
            if (this.searchInput != null) {
                this.searchInput.paint(g, cornerMenu + 2 + levelRight / 2, itemPromptY + (24 - FontRegistry.fontDim.height) / 2, levelRight, 1);
            } else {
                FontRegistry.fontDim.drawText(g, ItemSearchScreen.getLevelMin(), cornerMenu + 2 + levelRight / 2, itemPromptY + (24 - FontRegistry.fontDim.height) / 2, 1);
            }
        } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x43382A, cornerMenu + 2, itemPromptY, levelRight, 24);
            FontRegistry.fontGold.drawText(g, ItemSearchScreen.getLevelMin(), cornerMenu + 2 + levelRight / 2, itemPromptY + (24 - FontRegistry.fontWhite.height) / 2, 1);
        }
        // The max box starts after the min box, the dash and a gap. Its text x adds levelRight*3/2
        // so it lands at the box centre, half a box past the box's left edge.
        if (this.selectedRow == 1 && this.levelSide == 1) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x46537E, cornerMenu + 10 + levelRight + FontRegistry.fontDim.measure("-".toCharArray()), itemPromptY, levelRight, 24);
            if (this.searchInput != null) {
                this.searchInput.paint(g, cornerMenu + 10 + FontRegistry.fontDim.measure("-".toCharArray()) + levelRight * 3 / 2, itemPromptY + (24 - FontRegistry.fontDim.height) / 2, levelRight, 1);
            } else {
                FontRegistry.fontDim.drawText(g, ItemSearchScreen.getLevelMax(), cornerMenu + 10 + FontRegistry.fontDim.measure("-".toCharArray()) + levelRight * 3 / 2, itemPromptY + (24 - FontRegistry.fontDim.height) / 2, 1);
            }
        } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x43382A, cornerMenu + 10 + levelRight + FontRegistry.fontDim.measure("-".toCharArray()), itemPromptY, levelRight, 24);
            FontRegistry.fontGold.drawText(g, ItemSearchScreen.getLevelMax(), cornerMenu + 10 + FontRegistry.fontDim.measure("-".toCharArray()) + levelRight * 3 / 2, itemPromptY + (24 - FontRegistry.fontWhite.height) / 2, 1);
        }
        FontRegistry.fontDim.drawText(g, "-", cornerMenu + 6 + levelRight, itemPromptY + 3, 4);
        itemPromptY = itemPromptY + 30;
        FontRegistry.fontGrey.drawText(g, "Class:", cornerMenu, itemPromptY + (30 - FontRegistry.fontGrey.height) / 2, 8);
        if (this.selectedRow == 2) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x46537E, cornerMenu + 2, itemPromptY, 240 - cornerMenu - 7, 24);
            // cornerMenu/2 + 118 is the field centre: cornerMenu+2 plus half of 240-cornerMenu-7,
            // rounded down. The value is centred there with anchor 1.
            FontRegistry.fontDim.drawText(g, this.getClassName(), cornerMenu / 2 + 2 + 116, itemPromptY + (24 - FontRegistry.fontDim.height) / 2, 1);
        } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x43382A, cornerMenu + 2, itemPromptY, 240 - cornerMenu - 7, 24);
            FontRegistry.fontGold.drawText(g, this.getClassName(), cornerMenu / 2 + 2 + 116, itemPromptY + (24 - FontRegistry.fontWhite.height) / 2, 1);
        }
        // Arrows on both ends of the class field show that it cycles with left and right. The left
        // arrow is the same image drawn mirrored.
        DrawUtils.drawImage(g, ResourceLoader.arrowSel, cornerMenu + 12, itemPromptY + (30 - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        g.drawImage(ResourceLoader.arrowSel, 225 - ResourceLoader.arrowSel.getWidth(), itemPromptY + (24 - ResourceLoader.arrowSel.getHeight()) / 2, 0);
        itemPromptY = itemPromptY + 30;
        FontRegistry.fontGrey.drawText(g, "Quality:", cornerMenu, itemPromptY + (24 - FontRegistry.fontGrey.height) / 2, 8);
        if (this.selectedRow == 3) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x46537E, cornerMenu + 2, itemPromptY, 240 - cornerMenu - 7, 24);
            FontRegistry.fontDim.drawText(g, this.getQualityName(), cornerMenu / 2 + 2 + 116, itemPromptY + (24 - FontRegistry.fontDim.height) / 2, 1);
        } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, color, 0x43382A, cornerMenu + 2, itemPromptY, 240 - cornerMenu - 7, 24);
            FontRegistry.fontGold.drawText(g, this.getQualityName(), cornerMenu / 2 + 2 + 116, itemPromptY + (24 - FontRegistry.fontWhite.height) / 2, 1);
        }
        DrawUtils.drawImage(g, ResourceLoader.arrowSel, cornerMenu + 12, itemPromptY + (24 - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        g.drawImage(ResourceLoader.arrowSel, 225 - ResourceLoader.arrowSel.getWidth(), itemPromptY + (30 - ResourceLoader.arrowSel.getHeight()) / 2, 0);
        // The right soft key reads CLEAR while the editor holds text, and BACK otherwise,
        // including on rows without an editor.
        if (this.searchInput != null && this.searchInput.getText().length() > 0) {
            this.game.paintSoftKeys(g, "SEARCH", "CLEAR", false);
        } else {
            this.game.paintSoftKeys(g, "SEARCH", "BACK", false);
        }
    }

    @Override
    public final void handleKey(int key) {
        // The editor gets each key first; any key it reports as handled never reaches the
        // navigation below.
        if (this.searchInput != null && this.searchInput.handleKey(key)) {
            return;
        }
        if (FontRegistry.isUpKey(key, false)) {
            if (this.selectedRow > 0) {
                --this.selectedRow;
                // Moving up from row 1 commits the level box being edited, accepting only numeric
                // text, then rebuilds the name editor. Moving up onto row 1 from row 2 opens a
                // fresh editor on the min level. Moving from row 3 to row 2 needs no work.
                switch (this.selectedRow) {
                    case 0: {
                        String txt = "";
                        if (this.searchInput != null && StringUtil.isNumeric(this.searchInput.getText())) {
                            txt = this.searchInput.getText();
                        }
                        switch (this.levelSide) {
                            case 0: {
                                GameState.labels[1] = txt;
                                break;
                            }
                            case 1: {
                                GameState.labels[2] = txt;
                                break;
                            }
                        }
                        this.levelSide = 0;
                        this.searchInput = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[0], ""), 20, (byte)0);
                        break;
                    }
                    case 1: {
                        this.levelSide = 0;
                        // Level editors are built with 2 and mode 1, where the name editor uses 20
                        // and mode 0.
                        this.searchInput = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[1], ""), 2, (byte)1);
                        break;
                    }
                }
            }
        } else if (FontRegistry.isDownKey(key, false)) {
            if (this.selectedRow < 3) {
                ++this.selectedRow;
                // Moving down mirrors moving up. Leaving row 0 saves the name without a numeric
                // check. Leaving row 1 saves the numeric level and drops the editor, because rows
                // 2 and 3 have none. Moving from row 2 to row 3 needs no work.
                switch (this.selectedRow) {
                    case 1: {
                        if (this.searchInput != null) {
                            GameState.labels[0] = this.searchInput.getText();
                        }
                        this.levelSide = 0;
                        this.searchInput = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[1], ""), 2, (byte)1);
                        break;
                    }
                    case 2: {
                        String txt = "";
                        if (this.searchInput != null && StringUtil.isNumeric(this.searchInput.getText())) {
                            txt = this.searchInput.getText();
                        }
                        switch (this.levelSide) {
                            case 0: {
                                GameState.labels[1] = txt;
                                break;
                            }
                            case 1: {
                                GameState.labels[2] = txt;
                                break;
                            }
                        }
                        this.searchInput = null;
                        this.levelSide = 0;
                    }
                }
            }
        } else if (FontRegistry.isLeftKey(key, false)) {
            switch (this.selectedRow) {
                case 1: {
                    // Left and right on row 1 both toggle between the two level boxes, since
                    // levelSide only takes 0 and 1. Each time, the box being left is saved and an
                    // editor is opened on the other.
                    --this.levelSide;
                    if (this.levelSide < 0) {
                        this.levelSide = 1;
                        // Reached from the min box, with levelSide going from 0 through -1 to 1,
                        // so the min text goes to labels[1] and the max editor opens.
                        GameState.labels[1] = this.searchInput != null && StringUtil.isNumeric(this.searchInput.getText()) ? this.searchInput.getText() : "";
                        this.searchInput = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[2], ""), 2, (byte)1);
                        break;
                    }
                    // Reached from the max box, with levelSide going from 1 to 0, so the text is
                    // saved as labels[2] and the min editor opens.
                    GameState.labels[2] = this.searchInput != null && StringUtil.isNumeric(this.searchInput.getText()) ? this.searchInput.getText() : "";
                    this.searchInput = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[1], ""), 2, (byte)1);
                    break;
                }
                case 2: {
                    --this.classIndex;
                    // Wraps below 0 to the last entry: from 0 the index becomes 5, which is then
                    // stored as -1.
                    if (this.classIndex < 0) {
                        this.classIndex = (byte)(this.categoryNames.length - 1);
                    }
                    if (this.classIndex == this.categoryNames.length - 1) {
                        GameState.labels[3] = "-1";
                        break;
                    }
                    GameState.labels[3] = String.valueOf(this.classIndex);
                    break;
                }
                case 3: {
                    --this.qualityIndex;
                    if (this.qualityIndex < 0) {
                        this.qualityIndex = (byte)(this.qualityNames.length - 1);
                    }
                    // Quality is stored as its plain index, 0 to 5, with no special value.
                    GameState.labels[4] = String.valueOf(this.qualityIndex);
                }
            }
        } else if (FontRegistry.isRightKey(key, false)) {
            switch (this.selectedRow) {
                case 1: {
                    ++this.levelSide;
                    if (this.levelSide > 1) {
                        this.levelSide = 0;
                        GameState.labels[2] = this.searchInput != null && StringUtil.isNumeric(this.searchInput.getText()) ? this.searchInput.getText() : "";
                        this.searchInput = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[1], ""), 2, (byte)1);
                        break;
                    }
                    GameState.labels[1] = this.searchInput != null && StringUtil.isNumeric(this.searchInput.getText()) ? this.searchInput.getText() : "";
                    this.searchInput = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[2], ""), 2, (byte)1);
                    break;
                }
                case 2: {
                    ++this.classIndex;
                    // Wraps past the end back to 0. From 4 the index becomes 5 and is stored as
                    // -1.
                    if (this.classIndex >= this.categoryNames.length) {
                        this.classIndex = 0;
                    }
                    if (this.classIndex == this.categoryNames.length - 1) {
                        GameState.labels[3] = "-1";
                        break;
                    }
                    GameState.labels[3] = String.valueOf(this.classIndex);
                    break;
                }
                case 3: {
                    ++this.qualityIndex;
                    if (this.qualityIndex >= this.qualityNames.length) {
                        this.qualityIndex = 0;
                    }
                    GameState.labels[4] = String.valueOf(this.qualityIndex);
                }
            }
        } else if (FontRegistry.isFireKey(key, false)) {
            // Fire first commits the focused field, so labels is current when the request is sent.
            String txt = "";
            if (this.searchInput != null) {
                txt = this.searchInput.getText();
            }
            switch (this.selectedRow) {
                case 0: {
                    GameState.labels[0] = txt;
                    // falls through to the level check
                }
                case 1: {
                    // On row 1, non-numeric text is stored as an empty string in the min or max
                    // slot chosen by levelSide. On row 0, non-numeric text stops here after the
                    // name is saved.
                    if (!StringUtil.isNumeric(txt)) {
                        if (this.selectedRow != 1) break;
                        txt = "";
                    }
                    if (this.levelSide == 0) {
                        GameState.labels[1] = txt;
                        break;
                    }
                    GameState.labels[2] = txt;
                }
            }
            // Sends request 3045 whatever row was focused; onEvent matches the same number on
            // eventCode.version.
            this.game.requestServer((byte)0, true, true, (short)3045, GameState.pendingText);
        } else if (FontRegistry.isClearKey(key)) {
            // Closes a screen layer without sending a search; the labels keep their values.
            this.resetState();
        }
    }

    @Override
    public final void handleKeyRelease(int key) {
        // Key releases go only to the editor; on rows 2 and 3, which have no editor, they are
        // ignored.
        if (this.searchInput != null && this.searchInput.handleKeyReleased(key)) {
            return;
        }
    }

    @Override
    public final void onCommand(byte tickCount) {
    }

    public final void onExit() {
        this.resetState();
    }

    /**
     * Closes only the topmost layer: panel2 when it is set, otherwise panel, never both in one
     * call.
     */
    public final void resetState() {
        if (this.game.panel2 != null) {
            this.game.panel2 = null;
        } else if (this.game.panel != null) {
            this.game.panel = null;
        }
    }

    @Override
    public final void onFocusChanged(boolean visible) {
    }

    @Override
    public final void onEvent(HttpRequestTask eventCode, byte eventValue) {
        // Events without a request object are ignored.
        if (eventCode == null) {
            return;
        }
        switch (eventCode.version) {
            case 3045: {
                // Result 1 closes one layer, then, if panel is still set, exits it and replaces it
                // with an InventoryScreen. Result 2 shows an error popup. Any other result leaves
                // the screen unchanged.
                switch (eventValue) {
                    case 1: {
                        this.resetState();
                        if (this.game.panel != null) {
                            this.game.panel.onExit();
                            this.game.panel = new InventoryScreen(this.game);
                        }
                        return;
                    }
                    case 2: {
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        return;
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns labels[1] only when it is numeric, so a missing labels array or a blank or bad value
     * paints as an empty box.
     */
    private static String getLevelMin() {
        if (GameState.labels == null) {
            return "";
        }
        if (!StringUtil.isNumeric(GameState.labels[1])) {
            return "";
        }
        return GameState.labels[1];
    }

    /**
     * Same rule as getLevelMin, applied to the max slot labels[2].
     */
    private static String getLevelMax() {
        if (GameState.labels == null) {
            return "";
        }
        if (!StringUtil.isNumeric(GameState.labels[2])) {
            return "";
        }
        return GameState.labels[2];
    }

    private String getClassName() {
        if (GameState.labels == null) {
            return this.categoryNames[0];
        }
        // A missing class value counts as 0, and -1, written for the last entry, maps back to
        // OTHER, the last name.
        int index = Integer.parseInt(StringUtil.orDefault(GameState.labels[3], "0"));
        if (index == -1) {
            return this.categoryNames[this.categoryNames.length - 1];
        }
        return this.categoryNames[index];
    }

    private String getQualityName() {
        if (GameState.labels == null) {
            return this.qualityNames[0];
        }
        // This screen writes labels[4] only with values 0 to 5, matching the six quality names; a
        // missing value counts as 0.
        int index = Integer.parseInt(StringUtil.orDefault(GameState.labels[4], "0"));
        return this.qualityNames[index];
    }
}
