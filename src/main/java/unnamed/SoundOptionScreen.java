/*
 * Shows a single ON/OFF sound setting backed by ToggleFlags.dirty, where true shows ON. Left and
 * right flip a local choice and mark it changed, which enables the SAVE soft key. Fire commits the
 * choice, stores the settings and closes the panel. Keys 1 and 3 replace this panel with other
 * screens.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoundOptionScreen extends Screen {
    private final String[] soundNames = new String[]{"ON", "OFF"};
    /**
     * 0 is ON and 1 is OFF, indexing soundNames; the constructor seeds it from the flag.
     */
    private byte soundIndex;
    /**
     * Set by any left or right press, even one that returns to the original value; fire does
     * nothing until it is true.
     */
    private boolean changed = false;

    public SoundOptionScreen(GameScreen game) {
        super(game);
        if (ToggleFlags.dirty) {
            this.soundIndex = 0;
        } else {
            this.soundIndex = 1;
        }
    }

    @Override
    public final void paint(Graphics g) {
        this.game.paintSelector(g, (byte)10, (byte)1);
        if (this.changed) {
            this.game.paintSoftKeys(g, "SAVE", "BACK", false);
        } else {
            this.game.paintSoftKeys(g, null, "BACK", false);
        }
        // x is five pixels past the label's width. The label is drawn at x with anchor 8, and the
        // value is centred at (240 + x - 5)/2, the midpoint between x and 235.
        int x = 5 + DrawUtils.textWidth(FontRegistry.fontGrey, "SOUND: ");
        FontRegistry.fontGrey.drawText(g, "SOUND: ", x, 130, 8);
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x46537E, x, 130 + (FontRegistry.fontYellow.height - 24) / 2, 240 - x - 5, 24);
        DrawUtils.drawImage(g, ResourceLoader.arrowSel, x + ResourceLoader.colors.length + 5, 130 + (FontRegistry.fontYellow.ascent - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        g.drawImage(ResourceLoader.arrowSel, 230 - ResourceLoader.colors.length - ResourceLoader.arrowSel.getWidth(), 130 + (FontRegistry.fontYellow.height - ResourceLoader.arrowSel.getHeight()) / 2, 0);
        FontRegistry.fontYellow.drawText(g, this.soundNames[this.soundIndex], (240 + x - 5) / 2, 130, 1);
    }

    @Override
    public final void handleKey(int keyCode) {
        if (FontRegistry.isKey3(keyCode)) {
            this.game.panel = null;
            this.game.panel = new MessageComposeScreen(this.game);
        } else if (FontRegistry.isKey1(keyCode)) {
            this.game.panel = null;
            this.game.panel = new GameSettingsScreen(this.game);
        } else if (FontRegistry.isLeftKey(keyCode, false)) {
            this.changed = true;
            if (this.soundIndex == 0) {
                this.soundIndex = 1;
            } else {
                this.soundIndex = 0;
            }
        } else if (FontRegistry.isRightKey(keyCode, false)) {
            this.changed = true;
            if (this.soundIndex == 0) {
                this.soundIndex = 1;
            } else {
                this.soundIndex = 0;
            }
        } else if (FontRegistry.isFireKey(keyCode, false)) {
            if (this.changed) {
                // ON only sets the flag; OFF clears it and also calls game.setSound(0, false).
                if (this.soundIndex == 0) {
                    ToggleFlags.dirty = true;
                } else {
                    ToggleFlags.dirty = false;
                    this.game.setSound(0, false);
                }
                // Settings are saved before resetState clears the change mark and closes the
                // panel.
                SaveStorage.saveSettings();
                this.resetState();
            }
        } else if (FontRegistry.isClearKey(keyCode)) {
            this.resetState();
        }
    }

    @Override
    public final void handleKeyRelease(int keyCode) {
    }

    @Override
    public final void onCommand(byte tickCount) {
    }

    public final void onExit() {
        this.resetState();
    }

    /**
     * Clears the change mark, closes the panel and then calls game.resetState.
     */
    public final void resetState() {
        this.changed = false;
        this.game.panel = null;
        this.game.resetState();
    }

    @Override
    public final void onFocusChanged(boolean visible) {
    }

    @Override
    public final void onEvent(HttpRequestTask httpRequestTask, byte eventValue) {
    }
}
