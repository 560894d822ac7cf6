/*
 * Draws the tab header, then eight rows 26 px apart. Each row shows ON or OFF from
 * ToggleFlags.slotsUnlocked. The row index is used directly as the flag index, so rowNames must
 * stay in the same order as the flags. A toggle writes straight to the shared array and sends no
 * request, so it takes effect at once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Settings tab 0 (paintSelector 10,0): the in-game display switches ToggleFlags.slotsUnlocked[0..7],
 * one ON/OFF row each. Up/down moves, left/right or fire toggles at once; key 3 goes to the next
 * tab (SoundOptionScreen), clear closes.
 */
public final class GameSettingsScreen extends Screen {
    private final String[] rowNames = new String[]{"NAMES:", "TITLES:", "WORLD CHAT:", "PRIVATE CHAT:", "TEAM CHAT:", "GUILD CHAT:", "PLAYERS:", "MONEY BAR:"};
    private final String[] onOffNames = new String[]{"ON", "OFF"};
    private byte selectedRow = (byte) 0;

    public GameSettingsScreen(GameScreen game) {
        super(game);
    }

    public final void paint(Graphics g) {
        this.game.paintSelector(g, (byte)10, (byte)0);
        this.game.paintSoftKeys(g, null, "BACK", false);
        // The column is fixed by the longest label plus 5. Labels are right-aligned to it (anchor
        // 8) and the value boxes start there.
        int rowLeft = 5 + DrawUtils.textWidth(FontRegistry.fontGrey, "PRIVATE CHAT: ");
        int top = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 6;
        for (byte row = 0; row < this.rowNames.length; ++row) {
            int y = top + row * 26;
            FontRegistry.fontGrey.drawText(g, this.rowNames[row], rowLeft, y, 8);
            // A 24 px box centred on the text's ascent, filled with the highlight colour on the
            // selected row.
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, this.selectedRow == row ? 4608894 : 4405290, rowLeft, y + (FontRegistry.fontYellow.ascent - 24) / 2, 240 - rowLeft - 5, 24);
            // The value is centred between rowLeft and x 235: (240 + rowLeft - 5) / 2.
            FontRegistry.fontYellow.drawText(g, this.onOffNames[ToggleFlags.slotsUnlocked[row] ? 0 : 1], (240 + rowLeft - 5) / 2, y, 1);
        }
        // selection arrows on both sides of the current row
        int arrowY = top + this.selectedRow * 26 + (FontRegistry.fontYellow.ascent - ResourceLoader.arrowSel.getHeight()) / 2;
        // The left arrow is the same image, flipped.
        DrawUtils.drawImage(g, ResourceLoader.arrowSel, rowLeft + 5, arrowY, DrawUtils.FLIP_HORIZONTAL);
        g.drawImage(ResourceLoader.arrowSel, 230 - ResourceLoader.arrowSel.getWidth(), arrowY, 0);
    }

    public final void handleKey(int keyCode) {
        if (FontRegistry.isKey3(keyCode)) {
            // Replaces the panel without resetState, so the player stays in the settings tabs.
            this.game.panel = null;
            this.game.panel = new SoundOptionScreen(this.game);
        } else if (FontRegistry.isUpKey(keyCode, false)) {
            if (this.selectedRow > 0) {
                --this.selectedRow;
            }
        } else if (FontRegistry.isDownKey(keyCode, false)) {
            // Up and down stop at the ends without wrapping, which keeps selectedRow within 0..7
            // for the flag index.
            if (this.selectedRow < this.rowNames.length - 1) {
                ++this.selectedRow;
            }
        } else if (FontRegistry.isLeftKey(keyCode, false) || FontRegistry.isRightKey(keyCode, false) || FontRegistry.isFireKey(keyCode, false)) {
            // Left, right and fire all just flip the flag.
            ToggleFlags.slotsUnlocked[this.selectedRow] = !ToggleFlags.slotsUnlocked[this.selectedRow];
        } else if (FontRegistry.isClearKey(keyCode)) {
            this.onExit();
        }
    }

    public final void handleKeyRelease(int keyCode) {
    }

    public final void onCommand(byte index) {
    }

    public final void onExit() {
        this.game.panel = null;
        this.game.resetState();
    }

    public final void onFocusChanged(boolean yes) {
    }

    public final void onEvent(HttpRequestTask task, byte result) {
    }
}
