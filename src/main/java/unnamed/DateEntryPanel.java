/*
 * Edits a number split into three numeric parts. The player moves between the parts with left and
 * right, and fire joins them into one value, checks it against the hero's gold and sends it to the
 * server as request 3034. Only the selected part has a live TextEditor. Its text is parsed back
 * into dateParts whenever the selection moves or fire is pressed, and a fresh editor is then built
 * for the new part. The server reply arrives through onEvent, which on success stores the value in
 * the current task and releases the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DateEntryPanel
        extends Screen {

    public DateEntryPanel(GameScreen host, int initialDate, byte mode) {
        super(host);
        // The packed initial value is split by decimal position: 123456 gives parts 12, 34 and 56,
        // and a value above 999999 leaves the extra digits in part 0 (1234567 gives 123).
        this.dateParts = new int[3];
        this.dateParts[0] = initialDate / 10000;
        this.dateParts[1] = initialDate % 10000 / 100;
        this.dateParts[2] = initialDate % 100;
        this.selected = 0;
        // The editor starts on part 0 and stays empty when that part is zero, so the player never
        // has to delete a stray 0 before typing.
        if (this.dateParts[this.selected] > 0) {
            this.input = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.dateParts[this.selected]), 5, (byte) 1);
        } else {
            this.input = new TextEditor(FontRegistry.fontYellow, "", 5, (byte) 1);
        }
        this.boxY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 217 + ResourceLoader.bgLine.getHeight();
        // boxY is the stacked height of the label, button and two line images plus 217, moved up
        // by the 34-pixel strip and one line. The line image, a 5-pixel gap and the strip painted
        // from boxY therefore end 5 pixels below the top of the button image.
        this.boxY -= 34 + ResourceLoader.bgLine.getHeight();
    }

    @Override
    public final void paint(Graphics g) {
        g.drawImage(ResourceLoader.bgLine, 0, this.boxY, 0);
        // The strip starts 5 pixels under the line image drawn at boxY.
        int y = this.boxY + ResourceLoader.bgLine.getHeight() + 5;
        DrawUtils.fillRect(g, 2366742, 0, y, 240, 34);
        g.drawImage(ResourceLoader.bgButton, 0, ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 217 + ResourceLoader.bgLine.getHeight(), 0);
        int rr = 0;

        // Each of the three parts follows the same pattern. The selected one gets the highlight
        // panel colour and shows the live editor, or its stored value if the editor is null. The
        // others get the dim panel colour and always show their stored part.
        if (this.selected == 0) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, 24, y, 60, 24);
            g.drawImage(ResourceLoader.moneyIcons[0], 87, y + (24 - ResourceLoader.moneyIcons[0].getHeight()) / 2, 0);
            if (this.input != null) {
                // (24 - font height) / 2 centres the text vertically inside the 24-pixel-high
                // panel.
                this.input.paint(g, 79, y + (24 - FontRegistry.fontYellow.height) / 2, 60, 8);
            } else {
                FontRegistry.fontDim.drawString(g, String.valueOf(this.dateParts[0]), 79, y + (24 - FontRegistry.fontYellow.height) / 2, 8);
            }
        } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, 24, y, 60, 24);
            g.drawImage(ResourceLoader.moneyIcons[0], 87, y + (24 - ResourceLoader.moneyIcons[0].getHeight()) / 2, 0);
            FontRegistry.fontDim.drawString(g, String.valueOf(this.dateParts[0]), 79, y + (24 - FontRegistry.fontYellow.height) / 2, 8);
        }
        // Part 1 is placed after part 0's panel and icon: 22 + 65 + icon width. Part 2 follows
        // part 1's 40-wide panel and icon the same way, using offset 45.
        int baseX = 22 + (65 + ResourceLoader.moneyIcons[0].getWidth());
        if (this.selected == 1) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, baseX + 2, y, 40, 24);
            g.drawImage(ResourceLoader.moneyIcons[1], baseX + 45, y + (24 - ResourceLoader.moneyIcons[1].getHeight()) / 2, 0);
            if (this.input != null) {
                this.input.paint(g, baseX + 37, y + (24 - FontRegistry.fontYellow.height) / 2, 30, 8);
            } else {
                FontRegistry.fontDim.drawString(g, String.valueOf(this.dateParts[1]), baseX + 37, y + (24 - FontRegistry.fontYellow.height) / 2, 8);
            }
        } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, baseX + 2, y, 40, 24);
            g.drawImage(ResourceLoader.moneyIcons[1], baseX + 45, y + (24 - ResourceLoader.moneyIcons[1].getHeight()) / 2, 0);
            FontRegistry.fontDim.drawString(g, String.valueOf(this.dateParts[1]), baseX + 37, y + (24 - FontRegistry.fontYellow.height) / 2, 8);
        }
        int thirdX = baseX + (45 + ResourceLoader.moneyIcons[1].getWidth());
        if (this.selected == 2) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, thirdX + 2, y, 40, 24);
            g.drawImage(ResourceLoader.moneyIcons[2], thirdX + 45, y + (24 - ResourceLoader.moneyIcons[2].getHeight()) / 2, 0);
            if (this.input != null) {
                this.input.paint(g, thirdX + 37, y + (24 - FontRegistry.fontYellow.height) / 2, 30, 8);
            } else {
                FontRegistry.fontDim.drawString(g, String.valueOf(this.dateParts[2]), thirdX + 37, y + (24 - FontRegistry.fontYellow.height) / 2, 8);
            }
        } else {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, thirdX + 2, y, 40, 24);
            g.drawImage(ResourceLoader.moneyIcons[2], thirdX + 45, y + (24 - ResourceLoader.moneyIcons[2].getHeight()) / 2, 0);
            FontRegistry.fontDim.drawString(g, String.valueOf(this.dateParts[2]), thirdX + 37, y + (24 - FontRegistry.fontYellow.height) / 2, 8);
        }

        // The right soft key reads CLEAR while the editor holds text and BACK when it is empty.
        // Without an editor only BACK is offered.
        if (this.input != null) {
            if (this.input.getText().length() > 0) {
                this.game.paintSoftKeys(g, "SEND", "CLEAR", false);
            } else {
                this.game.paintSoftKeys(g, "SEND", "BACK", false);
            }
        } else {
            this.game.paintSoftKeys(g, null, "BACK", false);
        }

        // x 120 centres the coin display on the 240-wide strip, with the bottom edge kept 2 pixels
        // above the 320-pixel screen bottom.
        GameScreen.drawCoinsCentered(g, 120, 320 - ResourceLoader.moneyIcons[0].getHeight() - 2, GameState.gameLoop.hero.gold);
    }

    @Override
    public final void handleKey(int keyCode) {
        // The editor gets the first claim on every key. Navigation, fire and clear run only when
        // the editor does not consume the key.
        if (this.input != null && this.input.handleKey(keyCode)) {
            return;
        }
        boolean repeat = true;
        if (FontRegistry.isLeftKey(keyCode, repeat)) {
            if (this.selected > 0) {
                // Leaving a part commits its editor text: numeric text becomes the part, and
                // anything else, including empty text, becomes 0.
                if (this.input != null && StringUtil.isNumeric(this.input.getText())) {
                    this.dateParts[this.selected] = Integer.parseInt(this.input.getText().trim());
                } else {
                    this.dateParts[this.selected] = 0;
                }
                this.selected--;
                // The new editor is prefilled with the stored part when that part is above zero.
                // Its third argument is 5 for part 0 and 2 for parts 1 and 2.
                switch (this.selected) {
                    case 0:
                        if (this.dateParts[this.selected] > 0) {
                            this.input = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.dateParts[this.selected]), 5, (byte) 1);
                        } else {
                            this.input = new TextEditor(FontRegistry.fontYellow, "", 5, (byte) 1);
                        }
                        break;
                    case 1:
                        if (this.dateParts[this.selected] > 0) {
                            this.input = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.dateParts[this.selected]), 2, (byte) 1);
                        } else {
                            this.input = new TextEditor(FontRegistry.fontYellow, "", 2, (byte) 1);
                        }
                        break;
                    case 2:
                        if (this.dateParts[this.selected] > 0) {
                            this.input = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.dateParts[this.selected]), 2, (byte) 1);
                        } else {
                            this.input = new TextEditor(FontRegistry.fontYellow, "", 2, (byte) 1);
                        }
                }
            }
        } else if (!FontRegistry.isRightKey(keyCode, repeat)) {
            if (FontRegistry.isFireKey(keyCode, repeat)) {
                int date;
                if (this.input != null && StringUtil.isNumeric(this.input.getText())) {
                    this.dateParts[this.selected] = Integer.parseInt(this.input.getText().trim());
                } else {
                    this.dateParts[this.selected] = 0;
                }
                // Parts are joined back by decimal position, so 12, 34 and 56 give 123456. A total
                // above the hero's gold shows error 15, sends nothing and leaves the panel open
                // for editing.
                if ((date = this.dateParts[0] * 10000 + this.dateParts[1] * 100 + this.dateParts[2]) > GameState.gameLoop.hero.gold) {
                    this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 15), (byte) 0);
                    return;
                }
                // The value waits in GameState.timer until the reply, because onEvent copies it
                // into the current task only on success.
                GameState.timer = date;
                this.game.requestServer((byte) 0, true, true, (short) 3034, GameState.pendingText);
            } else if (FontRegistry.isClearKey(keyCode)) {
                // A clear key that the editor did not take closes the panel.
                release();
            }
        } else {
            // Mirrors the left-key path: commit the current part, advance at most to part 2, then
            // build the editor for the new part.
            if (this.selected < 2) {
                if (this.input != null && StringUtil.isNumeric(this.input.getText())) {
                    this.dateParts[this.selected] = Integer.parseInt(this.input.getText().trim());
                } else {
                    this.dateParts[this.selected] = 0;
                }
                this.selected++;
                switch (this.selected) {
                    case 0:
                        if (this.dateParts[this.selected] > 0) {
                            this.input = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.dateParts[this.selected]), 5, (byte) 1);
                        } else {
                            this.input = new TextEditor(FontRegistry.fontYellow, "", 5, (byte) 1);
                        }
                        break;
                    case 1:
                        if (this.dateParts[this.selected] > 0) {
                            this.input = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.dateParts[this.selected]), 2, (byte) 1);
                        } else {
                            this.input = new TextEditor(FontRegistry.fontYellow, "", 2, (byte) 1);
                        }
                        break;
                    case 2:
                        if (this.dateParts[this.selected] > 0) {
                            this.input = new TextEditor(FontRegistry.fontYellow, String.valueOf(this.dateParts[this.selected]), 2, (byte) 1);
                        } else {
                            this.input = new TextEditor(FontRegistry.fontYellow, "", 2, (byte) 1);
                        }
                }
            }
        }
    }

    @Override
    public final void handleKeyRelease(int i) {
        // Key releases are passed only to the editor, and its result changes nothing here.
        if (this.input != null && this.input.handleKeyReleased(i)) {
            return;
        }
    }

    @Override
    public final void onEvent(HttpRequestTask t, byte state) {
        if (t == null) {
            return;
        }
        // Only replies to request 3034, the one sent on fire, are handled. A null task or any
        // other request is ignored.
        switch (t.version) {
            case 3034:
                switch (state) {
                    // State 1 completes the action: the sent value becomes the current task's
                    // index and the panel closes. States 2 to 5 each open a popup with their own
                    // message and keep the panel open for another try. Any other state does
                    // nothing.
                    case 1:
                        GameState.currentTask.index = GameState.timer;
                        release();
                        return;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte) 24), (byte) 0);
                        return;
                    case 4:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 46), (byte) 0);
                        return;

                    case 5:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 15), (byte) 0);
                        return;
                }
                return;
        }
    }

    @Override
    public final void onCommand(byte state) {
    }

    @Override
    public final void onFocusChanged(boolean state) {
    }

    @Override
    public final void onExit() {
        // Leaving the panel drops it from the host the same way a clear key does.
        this.release();
    }

    public final void release() {
        // Clearing panel2 detaches this panel from the host. dateParts and input are dropped as
        // well, and since only the constructor sets dateParts, reopening needs a new
        // DateEntryPanel.
        this.game.panel2 = null;
        this.dateParts = null;
        this.input = null;
    }

    /**
     * Editor for the selected part only; it is null after release.
     */
    private TextEditor input;
    private int boxY;
    /**
     * Index 0 to 2 of the part being edited. Left stops at 0 and right stops at 2.
     */
    private byte selected;
    /**
     * Three parts of the value, most significant first, each combined at weights 10000, 100 and 1.
     */
    private int[] dateParts;
}
