/*
 * Screen with three rows (a name editor, an area chooser and a class chooser) whose soft keys read
 * SEARCH and CLEAR or BACK. Up and down move between rows, and left and right cycle the area or
 * class with wrap-around. The chosen values live in the shared GameState.labels: slot 0 holds the
 * name, slot 1 the short area name and slot 2 the class index as text. The fire key stores the
 * name and class and sends request 3026. onEvent answers that request by replacing the panel with
 * a player list or by showing an error popup.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CharacterCreateScreen extends Screen {
    /**
     * Full area names; index i here pairs with index i in shortAreaNames, and getAreaName relies
     * on both arrays having the same length.
     */
    private String[] areaNames = new String[]{"WORLD", "NEAR", "DRAGON EMPERY", "REJA", "LONGRASS", "FROZENLAND", "FREE VALLEY", "DREARTLAND", "HURRICANE CANYON", "HOT DESERT"};
    /**
     * Short forms that are stored in GameState.labels[1] and mapped back to full names by
     * getAreaName.
     */
    private String[] shortAreaNames = new String[]{"All", "Near", "D.E.", "Reja", "Lon.", "Fro.", "F.V.", "Dre.", "H.C.", "H.D."};
    private String[] classNames = new String[]{"ALL", "WARRIOR", "MAGE", "THIEF", "PREIST", "DRUID", "SHAMAN"};
    /**
     * Focused row: 0 name, 1 area, 2 class; handleKey keeps it within 0..2.
     */
    private byte selectedRow;
    /**
     * Index into both area arrays, wrapping between 0 and the last entry in either direction.
     */
    private byte areaIndex;
    /**
     * Index into classNames; its decimal text goes into GameState.labels[2] on fire, e.g. 3
     * becomes "3".
     */
    private byte classIndex;
    /**
     * Non-null only while row 0 is focused: it is created in the constructor and when moving up to
     * row 0, and dropped after its text is saved when moving down.
     */
    private TextEditor nameField = null;

    public CharacterCreateScreen(GameScreen screen) {
        super(screen);
        // labels is shared game state that is created only once, so a name already in slot 0
        // survives between openings.
        if(GameState.labels == null) {
            GameState.labels = new String[3];
        }

        // The area always restarts at "All", matching areaIndex's initial 0, while the name slot
        // keeps its old value.
        GameState.labels[1] = this.shortAreaNames[0];
        // Row 0 is focused at start, so the editor is created here, prefilled with the saved name
        // or empty.
        this.nameField = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[0], ""), 16, (byte)0);
    }

    public final void paint(Graphics graphics) {
        this.game.paintSelector(graphics, (byte)3, (byte)2);
        DrawUtils.fillRect(graphics, 2366742, 0, 72, 240, 214);
        int[] borderColors = new int[]{3089436, 6181442, 5851704, 3089436};
        // labelX comes from the width of "Classes:", the longest label, so every label fits to its
        // left; panels begin at labelX + 2 and end at x 235 (240 - 5).
        int labelX = 5 + FontRegistry.fontGrey.measure("Classes:".toCharArray());
        // The first row starts 5 px below the three stacked header images.
        int rowY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 5;
        FontRegistry.fontGrey.drawText(graphics, "Name:", labelX, rowY + (24 - FontRegistry.fontGrey.lineHeight) / 2, 8);
        // The focused row gets fill 4608894 and fontDim; the other rows use 4405290 and fontGold.
        if(this.selectedRow == 0) {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, borderColors, 4608894, labelX + 2, rowY, 240 - labelX - 7, 24);
            if(this.nameField != null) {
                // The editor box runs from labelX + 12 for 240 - labelX - 27 px, ending at 225, 10
                // px inside the panel's right edge.
                this.nameField.paint(graphics, labelX + 12, rowY + (24 - FontRegistry.fontDim.lineHeight) / 2, 240 - labelX - 27, 4);
            } else {
                // Fallback that shows the stored name as plain text when no editor exists.
                FontRegistry.fontDim.drawText(graphics, StringUtil.orDefault(GameState.labels[0], ""), labelX + 12, rowY + (24 - FontRegistry.fontDim.lineHeight) / 2, 4);
            }
        } else {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, borderColors, 4405290, labelX + 2, rowY, 240 - labelX - 7, 24);
            FontRegistry.fontGold.drawText(graphics, StringUtil.orDefault(GameState.labels[0], ""), labelX + 12, rowY + (24 - FontRegistry.fontWhite.lineHeight) / 2, 4);
        }

        rowY += 24;
        FontRegistry.fontGrey.drawText(graphics, "Area:", labelX, rowY + (30 - FontRegistry.fontGrey.lineHeight) / 2, 8);
        if(this.selectedRow == 1) {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, borderColors, 4608894, labelX + 2, rowY, 240 - labelX - 7, 24);
            // (labelX >> 1) + 118 is about the panel's centre: for labelX 50 the panel spans
            // 52..235 (centre 143.5) and the expression gives 143, where anchor 1 centres the
            // value.
            FontRegistry.fontDim.drawText(graphics, this.getAreaName(), (labelX >> 1) + 2 + 116, rowY + (24 - FontRegistry.fontDim.lineHeight) / 2, 1);
        } else {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, borderColors, 4405290, labelX + 2, rowY, 240 - labelX - 7, 24);
            FontRegistry.fontGold.drawText(graphics, this.getAreaName(), (labelX >> 1) + 2 + 116, rowY + (24 - FontRegistry.fontWhite.lineHeight) / 2, 1);
        }

        // Left and right arrows hint that the left and right keys cycle this row; the left one is
        // the same image mirrored.
        DrawUtils.drawImage(graphics, ResourceLoader.arrowSel, labelX + 12, rowY + (24 - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        graphics.drawImage(ResourceLoader.arrowSel, 240 - 15 - ResourceLoader.arrowSel.getWidth(), rowY + (24 - ResourceLoader.arrowSel.getHeight()) / 2, 0);
        rowY += 24;
        FontRegistry.fontGrey.drawText(graphics, "Classes:", labelX, rowY + (24 - FontRegistry.fontGrey.lineHeight) / 2, 8);
        if(this.selectedRow == 2) {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, borderColors, 4608894, labelX + 2, rowY, 240 - labelX - 7, 24);
            FontRegistry.fontDim.drawText(graphics, this.classNames[this.classIndex], (labelX >> 1) + 2 + 116, rowY + (24 - FontRegistry.fontDim.lineHeight) / 2, 1);
        } else {
            DrawUtils.drawPanel(graphics, ResourceLoader.cornerMenu, borderColors, 4405290, labelX + 2, rowY, 240 - labelX - 7, 24);
            FontRegistry.fontGold.drawText(graphics, this.classNames[this.classIndex], (labelX >> 1) + 2 + 116, rowY + (24 - FontRegistry.fontWhite.lineHeight) / 2, 1);
        }

        DrawUtils.drawImage(graphics, ResourceLoader.arrowSel, labelX + 12, rowY + (24 - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        graphics.drawImage(ResourceLoader.arrowSel, 240 - 15 - ResourceLoader.arrowSel.getWidth(), rowY + (24 - ResourceLoader.arrowSel.getHeight()) / 2, 0);
        // The right soft key reads CLEAR only while the editor holds text; off row 0 there is no
        // editor, so it reads BACK.
        if(this.nameField != null && this.nameField.getText().length() > 0) {
            this.game.paintSoftKeys(graphics, "SEARCH", "CLEAR", false);
        } else {
            this.game.paintSoftKeys(graphics, "SEARCH", "BACK", false);
        }

    }

    public final void handleKey(int keyCode) {
        // The editor gets first use of every key; navigation runs only when there is no editor or
        // the editor did not consume the key.
        if(this.nameField == null || !this.nameField.handleKey(keyCode)) {
            if(FontRegistry.isUpKey(keyCode, false)) {
                if(this.selectedRow > 0) {
                    --this.selectedRow;
                    if(this.selectedRow == 0) {
                        // Returning to row 0 rebuilds the editor from the saved name, so typing
                        // resumes with the stored text.
                        this.nameField = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.labels[0], ""), 16, (byte)0);
                    }
                }
            } else if(FontRegistry.isDownKey(keyCode, false)) {
                if(this.selectedRow < 2) {
                    ++this.selectedRow;
                    if(this.nameField != null) {
                        // Saves the typed text before the editor is dropped; without this the name
                        // would be lost on leaving row 0.
                        GameState.labels[0] = this.nameField.getText();
                    }

                    this.nameField = null;
                }
            } else {
                if(!FontRegistry.isLeftKey(keyCode, false)) {
                    if(FontRegistry.isRightKey(keyCode, false)) {
                        switch(this.selectedRow) {
                            case 1:
                                // Cycles forward with wrap, e.g. from 9 (HOT DESERT) to 0 (WORLD),
                                // and publishes the short name at once.
                                ++this.areaIndex;
                                if(this.areaIndex >= this.areaNames.length) {
                                    this.areaIndex = 0;
                                }

                                GameState.labels[1] = this.shortAreaNames[this.areaIndex];
                                return;
                            // The class case falls through to the default return after wrapping,
                            // e.g. from 6 back to 0.
                            case 2:
                                ++this.classIndex;
                                if(this.classIndex >= this.classNames.length) {
                                    this.classIndex = 0;
                                }
                            default:
                                return;
                        }
                    } else if(FontRegistry.isFireKey(keyCode, false)) {
                        // The name is saved here too, since fire can be pressed on row 0, where
                        // the text lives only in the editor.
                        if(this.nameField != null) {
                            GameState.labels[0] = this.nameField.getText();
                        }

                        GameState.labels[2] = String.valueOf(this.classIndex);
                        // Sends request 3026 with GameState.pendingText; the reply comes back
                        // through onEvent.
                        this.game.requestServer((byte)0, true, true, (short)3026, GameState.pendingText);
                    } else if(FontRegistry.isClearKey(keyCode)) {
                        // The clear key closes the topmost panel, as clearPending also does on
                        // exit.
                        this.clearPending();
                    }

                } else {
                    switch(this.selectedRow) {
                        case 1:
                            // Decrementing the byte index below 0 wraps it to the last entry, e.g.
                            // 0 becomes 9.
                            --this.areaIndex;
                            if(this.areaIndex < 0) {
                                this.areaIndex = (byte)(this.areaNames.length - 1);
                            }

                            GameState.labels[1] = this.shortAreaNames[this.areaIndex];
                            return;
                        case 2:
                            --this.classIndex;
                            if(this.classIndex < 0) {
                                this.classIndex = (byte)(this.classNames.length - 1);
                            }
                        default:
                    }
                }
            }

        }
    }

    public final void handleKeyRelease(int keyCode) {
        // Key releases go only to the editor; with no editor they are ignored.
        if(this.nameField != null && this.nameField.handleKeyReleased(keyCode)) {
            return;
        }
    }

    public final void onCommand(byte tick) {
    }

    public final void onExit() {
        this.clearPending();
    }

    public final void clearPending() {
        // Closes one layer per call: panel2 when present, otherwise panel.
        if(this.game.panel2 != null) {
            this.game.panel2 = null;
        } else {
            if(this.game.panel != null) {
                this.game.panel = null;
            }

        }
    }

    public final void onFocusChanged(boolean focused) {
    }

    public final void onEvent(HttpRequestTask task, byte result) {
        if(task != null) {
            // Only replies to request 3026 are handled; all others are ignored.
            switch(task.version) {
                case 3026:
                    switch(result) {
                        case 1:
                            // With panel2 open, clearPending drops only panel2, so panel survives
                            // and is replaced below; with panel2 absent it drops panel and no list
                            // is opened.
                            this.clearPending();
                            // After a success the search panel is closed and a new player list takes
                            // its place.
                            if(this.game.panel != null) {
                                this.game.panel.onExit();
                                this.game.panel = new PlayerListScreen(this.game);
                            }
                            break;
                        case 2:
                            // Result 2 shows an error popup built from message code -1.
                            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                    }
            }

        }
    }

    /**
     * Maps the short name in labels[1] back to its full name; blank or unmatched values fall back
     * to "WORLD". The loop indexes shortAreaNames by areaNames' length, so the two arrays must
     * stay the same size.
     */
    private String getAreaName() {
        if(StringUtil.isBlank(GameState.labels[1])) {
            return this.areaNames[0];
        } else {
            for(int i = 0; i < this.areaNames.length; ++i) {
                if(this.shortAreaNames[i].equals(GameState.labels[1])) {
                    return this.areaNames[i];
                }
            }

            return this.areaNames[0];
        }
    }
}
