/*
 * Lets the user toggle three two-state settings (sound, network and story) kept in ToggleFlags.
 * The constructor copies the flags into local indexes. Up and down move the selected row, and left
 * or right flips that row's value and marks the screen changed. Fire saves only after a change,
 * writing the indexes back, calling SaveStorage.saveSettings and closing. Paint draws each row as
 * a panel holding its value, with a distinct fill and side arrows for the selected row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionsScreen extends Screen {
    /**
     * networkIndex indexes this array directly and is copied to and from ToggleFlags.state.
     */
    private final String[] networkNames = new String[]{"CMWAP", "CMNET"};
    /**
     * soundIndex and storyIndex index this array, so 0 shows ON and 1 shows OFF.
     */
    private final String[] onOffNames = new String[]{"ON", "OFF"};
    /**
     * Set by any left or right press, even one that flips a value back; it shows the SAVE soft key
     * and lets fire save.
     */
    private boolean changed = false;
    /**
     * Selected row: 0 is sound, 1 is network and 2 is story.
     */
    private byte selectedRow = (byte) 0;
    private byte soundIndex;
    private byte networkIndex;
    private byte storyIndex;

    public OptionsScreen(GameScreen game) {
        super(game);
        // Sound shows ON (index 0) exactly when ToggleFlags.dirty is true.
        if (ToggleFlags.dirty) {
            this.soundIndex = (byte) 0;
        } else {
            this.soundIndex = (byte) 1;
        }
        // networkNames has two entries, so ToggleFlags.state must be 0 or 1 before this screen is
        // painted.
        this.networkIndex = ToggleFlags.state;
        // Story shows ON for selected 0 or 2 and OFF for any other value; saving writes back only
        // 2 or 1.
        if (ToggleFlags.selected == (byte) 0 || ToggleFlags.selected == (byte) 2) {
            this.storyIndex = (byte) 0;
        } else {
            this.storyIndex = (byte) 1;
        }
    }

    public final void onExit() {
        this.close();
    }

    /**
     * Both the exit path and the save path end here, dropping the changed mark and clearing the
     * game's panel.
     */
    public final void close() {
        this.changed = false;
        this.game.panel = null;
    }

    public final void onEvent(HttpRequestTask event, byte code) {
    }

    public final void paint(Graphics g) {
        GameScreen.paintBackground(g, (byte) 0);
        FontRegistry.fontTitle.draw(g, GameText.mainMenuItems[2], 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
        // rowLeft is the width of the longest label plus 5. Labels are drawn at rowLeft with
        // anchor 8, and value panels start at rowLeft and reach x 235.
        int rowLeft = 5 + DrawUtils.textWidth(FontRegistry.fontGrey, "BEGIN STORY:");
        FontRegistry.fontGrey.draw(g, "SOUND: ", rowLeft, 130, 8);
        int panelX;
        int panelY;
        int panelWidth;
        int panelHeight;
        if (this.selectedRow == 0) {
            panelX = rowLeft;
            // The 24-pixel panel is centred on the text line; for example, a font height of 14
            // gives 130 + (14-24)/2 = 125.
            panelY = 130 + (FontRegistry.fontYellow.height - 24) / 2;
            panelWidth = 240 - rowLeft - 5;
            panelHeight = 24;
            // The selected row uses fill 4608894 and the others 4405290; (240 + rowLeft - 5)/2
            // centres the value between rowLeft and 235.
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, panelX, panelY, panelWidth, panelHeight);
            FontRegistry.fontYellow.draw(g, this.onOffNames[this.soundIndex], (240 + rowLeft - 5) / 2, 130, 1);
        } else {
            panelX = rowLeft;
            panelY = 130 + (FontRegistry.fontYellow.height - 24) / 2;
            panelWidth = 240 - rowLeft - 5;
            panelHeight = 24;
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, panelX, panelY, panelWidth, panelHeight);
            FontRegistry.fontYellow.draw(g, this.onOffNames[this.soundIndex], (240 + rowLeft - 5) / 2, 130, 1);
        }
        FontRegistry.fontGrey.draw(g, "NETWORK: ", rowLeft, 160, 8);
        int centerX;
        if (this.selectedRow == (byte) 1) {
            centerX = rowLeft;
            panelY = 160 + (FontRegistry.fontYellow.height - 24) / 2;
            panelWidth = 240 - rowLeft - 5;
            panelHeight = 24;
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, centerX, panelY, panelWidth, panelHeight);
            centerX = (240 + rowLeft - 5) / 2;
            FontRegistry.fontYellow.draw(g, this.networkNames[this.networkIndex], centerX, 160, 1);
        } else {
            centerX = rowLeft;
            panelY = 160 + (FontRegistry.fontYellow.height - 24) / 2;
            panelWidth = 240 - rowLeft - 5;
            panelHeight = 24;
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, centerX, panelY, panelWidth, panelHeight);
            centerX = (240 + rowLeft - 5) / 2;
            FontRegistry.fontYellow.draw(g, this.networkNames[this.networkIndex], centerX, 160, 1);
        }
        FontRegistry.fontGrey.draw(g, "BEGIN STORY:", rowLeft, 190, 8);
        if (this.selectedRow == (byte) 2) {
            centerX = rowLeft;
            panelY = 190 + (FontRegistry.fontYellow.height - 24) / 2;
            panelWidth = 240 - rowLeft - 5;
            panelHeight = 24;
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, centerX, panelY, panelWidth, panelHeight);
            centerX = (240 + rowLeft - 5) / 2;
            FontRegistry.fontYellow.draw(g, this.onOffNames[this.storyIndex], centerX, 190, 1);
        } else {
            centerX = rowLeft;
            panelY = 190 + (FontRegistry.fontYellow.height - 24) / 2;
            panelWidth = 240 - rowLeft - 5;
            panelHeight = 24;
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290, centerX, panelY, panelWidth, panelHeight);
            centerX = (240 + rowLeft - 5) / 2;
            FontRegistry.fontYellow.draw(g, this.onOffNames[this.storyIndex], centerX, 190, 1);
        }
        // selection arrows on both sides of the current row
        int arrowY = 160 + (this.selectedRow - (byte) 1) * 30 + (FontRegistry.fontYellow.height - ResourceLoader.arrowSel.getHeight()) / 2;
        // The left arrow is drawn mirrored with DrawUtils.FLIP_HORIZONTAL at rowLeft + 12, and the
        // right arrow ends at x 223.
        DrawUtils.drawImage(g, ResourceLoader.arrowSel, rowLeft + 12, arrowY, DrawUtils.FLIP_HORIZONTAL);
        g.drawImage(ResourceLoader.arrowSel, 223 - ResourceLoader.arrowSel.getWidth(), arrowY, 0);
        if (this.changed) {
            this.game.paintSoftKeys(g, "SAVE", "BACK", false);
        } else {
            this.game.paintSoftKeys(g, null, "BACK", false);
        }
    }

    public final void handleKey(int code) {
        // Up and down clamp the selected row to the range 0 to 2.
        if (FontRegistry.isUpKey(code, false)) {
            if (this.selectedRow <= 0) {
                return;
            }
            this.selectedRow -= (byte) 1;
            return;
        } else if (FontRegistry.isDownKey(code, false)) {
            if (this.selectedRow >= 2) {
                return;
            }
            this.selectedRow += (byte) 1;
            return;
        } else if (FontRegistry.isLeftKey(code, false)) {
            this.changed = true;
            switch (this.selectedRow) {
                case 0:
                    if (this.soundIndex == 0) {
                        this.soundIndex = (byte) 1;
                        return;
                    } else {
                        this.soundIndex = (byte) 0;
                        return;
                    }
                case 1:
                    if (this.networkIndex == 0) {
                        this.networkIndex = (byte) 1;
                        return;
                    } else {
                        this.networkIndex = (byte) 0;
                        return;
                    }
                case 2:
                    if (this.storyIndex == 0) {
                        this.storyIndex = (byte) 1;
                        return;
                    } else {
                        this.storyIndex = (byte) 0;
                        return;
                    }
                default:
                    return;
            }
        } else if (FontRegistry.isRightKey(code, false)) {
            this.changed = true;
            switch (this.selectedRow) {
                case 0:
                    if (this.soundIndex == 0) {
                        this.soundIndex = (byte) 1;
                        return;
                    } else {
                        this.soundIndex = (byte) 0;
                        return;
                    }
                case 1:
                    if (this.networkIndex == 0) {
                        this.networkIndex = (byte) 1;
                        return;
                    } else {
                        this.networkIndex = (byte) 0;
                        return;
                    }
                case 2:
                    if (this.storyIndex == 0) {
                        this.storyIndex = (byte) 1;
                        return;
                    } else {
                        this.storyIndex = (byte) 0;
                        return;
                    }
                default:
                    return;
            }
        } else if (FontRegistry.isFireKey(code, false)) {
            // Without a change, fire does nothing and the screen stays open.
            if (this.changed) {
                // Reverses the constructor's mapping: sound index 0 sets dirty, while index 1
                // clears it and also calls setSound(0, false).
                ToggleFlags.state = this.networkIndex;
                if (this.soundIndex == (byte) 0) {
                    ToggleFlags.dirty = true;
                } else {
                    ToggleFlags.dirty = false;
                    this.game.setSound(0, false);
                }
                // Story ON saves selected 2, and OFF saves 1.
                if (this.storyIndex == (byte) 0) {
                    ToggleFlags.selected = (byte) 2;
                } else {
                    ToggleFlags.selected = (byte) 1;
                }
                // saveSettings runs after all three flags are updated, so it sees the new values.
                SaveStorage.saveSettings();
                this.close();
                return;
            }
            return;
        } else if (FontRegistry.isClearKey(code)) {
            this.close();
            return;
        } else {
            return;
        }
    }

    public final void handleKeyRelease(int code) {
    }

    public final void onCommand(byte index) {
    }

    public final void onFocusChanged(boolean yes) {
    }
}
