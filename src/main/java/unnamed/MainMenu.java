/*
 * Runs the character creation screen, whose four rows choose race (saveSlot.lives, 1 to 4), class
 * (saveSlot.difficulty), sex (saveSlot.wave, 1 or 2) and nickname. A race change sends request
 * 1006, and when its reply succeeds onEvent reloads the preview sprite in slot 20001 and resets
 * class and sex; class and sex change locally without a request. paint draws the rows, a help text
 * for the selected row, the animated preview and the summed stats. Fire validates the nickname and
 * sends request 1007; its success, like BACK, drops saveSlot and opens CharacterSelectScreen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

public final class MainMenu extends Screen {
    /**
     * Nickname editor; non-null only while row 3 is selected, and it gets the first look at every
     * key press and release.
     */
    private TextEditor nameInput = null;

    /**
     * Selected row from 0 to 3: race, class, sex, nickname.
     */
    private byte selectedRow = 0;

    /**
     * Preview animation frame; read back from slot 20001 after each draw and reset to 0 whenever
     * class or sex changes.
     */
    private int frameIndex = 0;

    /**
     * Sprite mode used for the preview: 0 for sex 1, 1 for any other value.
     */
    private byte genderIndex = 0;

    /**
     * Zero-based class indices allowed for the current race; saveSlot.difficulty holds one of
     * these plus one.
     */
    private byte[] raceChoices = null;

    /**
     * Value texts for rows 0 to 2, refreshed whenever the matching saveSlot field changes.
     */
    private String[] optionLabels = null;

    public MainMenu(GameScreen host) {
        super(host);
        // Slot 20001 is cleared and filled with the preview sprite built from GameState.rawData
        // and GameState.cachedImage.
        ImageSlots.reset();
        ImageSlots.loadEntry(20001, new DataInputStream(new ByteArrayInputStream(GameState.rawData)), GameState.cachedImage);
        // Each time this screen is built, class starts at 1 and sex at 2 while race keeps its
        // saved value.
        GameState.saveSlot.difficulty = 1;
        GameState.saveSlot.wave = 2;
        this.genderIndex = genderToIndex(GameState.saveSlot.wave);
        this.raceChoices = getOptionsFor(GameState.saveSlot.lives);
        this.optionLabels = new String[3];
        // The labels are indexed by value minus one because the saveSlot values are one-based.
        this.optionLabels[0] = GameText.raceNames[GameState.saveSlot.lives - 1];
        this.optionLabels[1] = GameText.className[GameState.saveSlot.difficulty - 1];
        this.optionLabels[2] = GameText.sexNames[GameState.saveSlot.wave - 1];
    }

    public final void paint(Graphics gfx) {
        GameScreen.paintMenuBackground(gfx, (byte) 0);
        FontRegistry.fontTitle.drawText(gfx, "CREATE CHARACTER", 120, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 1);
        // Rows start 5 pixels below the header images.
        int row = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 5;
        int menuX = 7 + ResourceLoader.arrowLabel.getWidth();
        int[] panelColors = {3089436, 6181442, 5851704, 3089436};
        int menuW = 158 - ResourceLoader.arrowLabel.getWidth() * 2;
        // Each row is a grey caption followed by a 24-pixel value panel; row advances by the
        // caption height plus 27 pixels per row.
        for (byte i = 0; i < GameText.profileLabels.length; i++) {
            FontRegistry.fontGrey.drawText(gfx, GameText.profileLabels[i], menuX + 10, row, 4);
            row += FontRegistry.fontGrey.ascent + FontRegistry.fontGrey.descent;
            if (this.selectedRow == i) {
                DrawUtils.drawPanel(gfx, ResourceLoader.cornerMenu, panelColors, 4345195, menuX, row, menuW, 24);
                // Side arrows mark the selected row except the last, which is a text field and is
                // not cycled with left and right.
                if (i < GameText.profileLabels.length - 1) {
                    gfx.drawImage(ResourceLoader.arrowLabel, 2, row + (24 - ResourceLoader.arrowLabel.getHeight()) / 2, 0);
                    DrawUtils.drawImage(gfx, ResourceLoader.arrowLabel, 170 - ResourceLoader.arrowLabel.getWidth(), row + (24 - ResourceLoader.arrowLabel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
                }
            } else {
                DrawUtils.drawPanel(gfx, ResourceLoader.cornerMenu, panelColors, 4405290, menuX, row, menuW, 24);
            }
            // The last row shows the live editor when present, otherwise the saved name, or an
            // empty string when it is null.
            if (i == GameText.profileLabels.length - 1) {
                if (this.nameInput != null) {
                    this.nameInput.paint(gfx, menuX + menuW / 2, row + (24 - FontRegistry.fontDim.ascent) / 2, menuW - 10, 1);
                } else {
                    FontRegistry.fontYellow.drawText(gfx, StringUtil.orDefault(GameState.saveSlot.playerName, ""), menuX + menuW / 2, row + (24 - FontRegistry.fontDim.ascent) / 2, 1);
                }
            } else {
                FontRegistry.fontYellow.drawText(gfx, this.optionLabels[i], menuX + menuW / 2, row + (24 - FontRegistry.fontYellow.ascent) / 2, 1);
            }
            row += 27;
        }
        // The help panel takes the height left on the 320-pixel screen after the rows and a bottom
        // strip the size of the button and line images.
        int bottom = 320 - (row + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight());
        DrawUtils.drawPanel(gfx, ResourceLoader.cornerMenu, panelColors, 4405290, 5, row, 230, bottom);
        // Help text follows the selected row; race and class texts come from GameText by their
        // current values.
        switch (this.selectedRow) {
            case 0:
                FontRegistry.fontDim.drawParagraph(gfx, GameText.raceStory(GameState.saveSlot.lives), 12, row + 5, 216, bottom - 10, 4);
                break;
            case 1:
                FontRegistry.fontDim.drawParagraph(gfx, GameText.classStory(GameState.saveSlot.difficulty), 12, row + 5, 216, bottom - 10, 4);
                break;
            case 2:
                FontRegistry.fontDim.drawParagraph(gfx, "Please select your actor's sex.", 12, row + 5, 216, bottom - 10, 4);
                break;
            case 3:
                FontRegistry.fontDim.drawParagraph(gfx, "The characters must be 'a-z', 'A-Z', '0-9', '.' , '-', '_'.", 12, row + 5, 216, bottom - 10, 4);
                break;
        }
        // The preview panel sits at the right, level with the first value panel, below the first
        // caption.
        int predictionY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 5 + FontRegistry.fontGrey.ascent + FontRegistry.fontGrey.descent;
        DrawUtils.drawPanel(gfx, ResourceLoader.cornerMenu, panelColors, 4405290, 175, predictionY, 60, 65);
        // The mode picks the sex sprite and frameIndex resumes the animation where the previous
        // paint left it.
        ImageSlots.setSlotPosition(20001, this.genderIndex, this.frameIndex);
        // drawSlot is given negated positions, here x 205 and 56 pixels below the panel top; the
        // clip is reset to the full screen afterwards.
        ImageSlots.drawSlot(gfx, 20001, -205, -(predictionY + 56));
        gfx.setClip(0, 0, 240, 320);
        predictionY += 70;
        // Stat values start at a column that leaves room for two digits at the right edge, and the
        // names end 5 pixels to the left of it.
        int statBarX = 235 - DrawUtils.textWidth(FontRegistry.fontDim, "88");
        byte[] stats = computeStats();
        for (byte i = 0; i < stats.length; i++) {
            FontRegistry.fontDim.drawText(gfx, Integer.toString(stats[i]), statBarX, predictionY, 4);
            // The attribute names used here start at index 6 of GameText.attributeName.
            FontRegistry.fontGold.drawText(gfx, new StringBuffer().append(GameText.attributeName((byte) (i + 6))).append(":").toString(), statBarX - 5, predictionY, 8);
            predictionY += FontRegistry.fontGold.ascent;
        }
        // Storing the slot's current value lets the next paint continue the animation from this
        // frame.
        this.frameIndex = ImageSlots.getSlotValue(20001);
        // The right soft key reads CLEAR while the editor holds text, and BACK otherwise.
        if (this.nameInput == null || this.nameInput.getText().length() == 0) {
            this.game.paintSoftKeys(gfx, "CREATE", "BACK", false);
        } else {
            this.game.paintSoftKeys(gfx, "CREATE", "CLEAR", false);
        }
    }

    public final void handleKey(int key) {
        // When the editor consumes a key nothing else happens; only unconsumed keys move the
        // selection or change values.
        if (this.nameInput != null && this.nameInput.handleKey(key)) {
            return;
        }
        if (FontRegistry.isUpKey(key, false)) {
            if (this.selectedRow > 0) {
                this.selectedRow = (byte) (this.selectedRow - 1);
                // Leaving the name row upward saves the typed text before the editor is dropped.
                if (this.nameInput != null) {
                    GameState.saveSlot.playerName = this.nameInput.getText();
                }
                this.nameInput = null;
            }
        } else if (FontRegistry.isDownKey(key, false)) {
            if (this.selectedRow < 3) {
                this.selectedRow = (byte) (this.selectedRow + 1);
                // Entering row 3 starts an editor seeded with the saved name, or empty when it is
                // null.
                if (this.selectedRow == 3) {
                    this.nameInput = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.saveSlot.playerName, ""), 16, (byte) 0);
                }
            }
        } else if (FontRegistry.isLeftKey(key, false)) {
            byte idx;
            switch (this.selectedRow) {
                case 0:
                    // Race cycles through 1 to 4 with wrap-around: left from 1 gives 4.
                    if ((idx = (byte) (GameState.saveSlot.lives - 1)) < 1) {
                        idx = 4;
                    }
                    GameState.saveSlot.lives = idx;
                    this.optionLabels[0] = GameText.raceNames[GameState.saveSlot.lives - 1];
                    // A race change needs request 1006; the preview and class list are rebuilt
                    // only when onEvent handles its reply.
                    this.game.requestServer((byte) 0, true, true, (short) 1006, GameState.pendingText);
                    return;
                case 1:
                    // Class steps through raceChoices by position: race 2 has {0,2,4}, so at
                    // difficulty 3 the position is 1, left gives position 0 and difficulty 1, and
                    // left again wraps to position 2 and difficulty 5.
                    if ((idx = (byte) (findSelectedIndex() - 1)) < 0) {
                        idx = (byte) (this.raceChoices.length - 1);
                    }
                    GameState.saveSlot.difficulty = (byte) (this.raceChoices[idx] + 1);
                    this.optionLabels[1] = GameText.className[GameState.saveSlot.difficulty - 1];
                    // The sprite mode is recomputed and the animation restarts at frame 0 so the
                    // preview shows the new look.
                    this.genderIndex = genderToIndex(GameState.saveSlot.wave);
                    this.frameIndex = 0;
                    return;
                case 2:
                    // Left and right both toggle sex between 1 and 2.
                    if (GameState.saveSlot.wave == 2) {
                        GameState.saveSlot.wave = 1;
                    } else {
                        GameState.saveSlot.wave = 2;
                    }
                    this.optionLabels[2] = GameText.sexNames[GameState.saveSlot.wave - 1];
                    this.genderIndex = genderToIndex(GameState.saveSlot.wave);
                    this.frameIndex = 0;
                    return;
            }
        } else if (FontRegistry.isRightKey(key, false)) {
            byte idx;
            switch (this.selectedRow) {
                case 0:
                    // Right wraps race 4 back to 1.
                    if ((idx = (byte) (GameState.saveSlot.lives + 1)) > 4) {
                        idx = 1;
                    }
                    GameState.saveSlot.lives = idx;
                    this.optionLabels[0] = GameText.raceNames[GameState.saveSlot.lives - 1];
                    this.game.requestServer((byte) 0, true, true, (short) 1006, GameState.pendingText);
                    return;
                case 1:
                    // Right past the last allowed class wraps to the first.
                    if ((idx = (byte) (findSelectedIndex() + 1)) >= this.raceChoices.length) {
                        idx = 0;
                    }
                    GameState.saveSlot.difficulty = (byte) (this.raceChoices[idx] + 1);
                    this.optionLabels[1] = GameText.className[GameState.saveSlot.difficulty - 1];
                    this.genderIndex = genderToIndex(GameState.saveSlot.wave);
                    this.frameIndex = 0;
                    return;
                case 2:
                    if (GameState.saveSlot.wave == 2) {
                        GameState.saveSlot.wave = 1;
                    } else {
                        GameState.saveSlot.wave = 2;
                    }
                    this.optionLabels[2] = GameText.sexNames[GameState.saveSlot.wave - 1];
                    this.genderIndex = genderToIndex(GameState.saveSlot.wave);
                    this.frameIndex = 0;
                    return;
            }
        } else if (FontRegistry.isFireKey(key, false)) {
            // The editor text is saved first, so validation sees what was typed even without
            // leaving the row.
            if (this.nameInput != null) {
                GameState.saveSlot.playerName = this.nameInput.getText();
            }
            // Invalid characters are reported before an empty name, and only a name passing both
            // checks sends request 1007.
            if (!StringUtil.isValidName(GameState.saveSlot.playerName)) {
                this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("NICKNAME:", 0, 0, (byte) 1), (byte) 0);
            } else if (StringUtil.isBlank(GameState.saveSlot.playerName)) {
                this.game.dialog = new PopupDialog(this.game, GameText.fieldValidationMessage("NICKNAME:", 0, 0, (byte) 0), (byte) 0);
            } else {
                this.game.requestServer((byte) 0, true, true, (short) 1007, GameState.pendingText);
            }
        } else if (FontRegistry.isClearKey(key)) {
            onExit();
        }
    }

    public final void handleKeyRelease(int key) {
        if (this.nameInput != null && this.nameInput.handleKeyReleased(key)) {
            return;
        }
    }

    public final void onCommand(byte commandId) {
    }

    /**
     * Drops the creation data and returns to CharacterSelectScreen, then requests garbage collection after
     * releasing the references.
     */
    public final void onExit() // BaseScreen
    {
        GameState.saveSlot = null;
        GameState.cachedImage = null;
        GameState.cachedImage = null;
        this.game.panel = null;
        this.game.panel = new CharacterSelectScreen(this.game);
        System.gc();
    }

    public final void onFocusChanged(boolean gained) {
    }

    public final void onEvent(HttpRequestTask event, byte state) // BaseScreen
    {
        if (event == null) {
            return;
        }
        switch (event.version) {
            case 1006:
                // The outcome is read from game.pendingAction, not from the state argument; value
                // 1 takes the success path.
                switch (this.game.pendingAction) {
                    case 1:
                        // The preview slot is reloaded from GameState.rawData and cachedImage,
                        // class and sex go back to 1 and 2, and the class list is rebuilt for the
                        // new race.
                        ImageSlots.reset();
                        ImageSlots.loadEntry(20001, new DataInputStream(new ByteArrayInputStream(GameState.rawData)), GameState.cachedImage);
                        GameState.saveSlot.difficulty = 1;
                        GameState.saveSlot.wave = 2;
                        this.raceChoices = getOptionsFor(GameState.saveSlot.lives);
                        this.genderIndex = genderToIndex(GameState.saveSlot.wave);
                        this.optionLabels[1] = GameText.className[GameState.saveSlot.difficulty - 1];
                        this.optionLabels[2] = GameText.sexNames[GameState.saveSlot.wave - 1];
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
            case 1007:
                // Values 2, 3 and 4 each show a different GameText error, while 1 clears the slot
                // and leaves the screen.
                switch (this.game.pendingAction) {
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 1), (byte) 0);
                        break;
                    case 4:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 3), (byte) 0);
                        break;
                    case 1:
                        // On success, 1007 clears the slot and opens CharacterSelectScreen.
                        GameState.saveSlot = null;
                        this.game.panel = null;
                        this.game.panel = new CharacterSelectScreen(this.game);
                        break;
                }
                break;
        }
    }

    private static byte[] computeStats() {
        // Both table indexes are the one-based saveSlot values minus one.
        byte raceIdx = (byte) (GameState.saveSlot.lives - 1);
        byte classIdx = (byte) (GameState.saveSlot.difficulty - 1);
        byte[] stats = new byte[5];
        for (byte i = 0; i < stats.length; i++) {
            // Each of the five stats is the race table entry plus the class table entry, cast back
            // to a byte.
            stats[i] = (byte) (ResourceLoader.frameTable[raceIdx][i] + ResourceLoader.actionTable[classIdx][i]);
        }
        return stats;
    }

    /**
     * Maps race 1 to 4 onto its allowed zero-based class indices: race 1 gets four classes, races
     * 2 to 4 get three, and any other id gives null.
     */
    private static byte[] getOptionsFor(byte raceId) {
        switch (raceId) {
            case 2: {
                byte[] indices;
                return indices = new byte[]{0, 2, 4};
            }
            case 4: {
                byte[] indices;
                return indices = new byte[]{0, 2, 5};
            }
            case 3: {
                byte[] indices;
                return indices = new byte[]{0, 1, 3};
            }
            case 1: {
                byte[] indices;
                return indices = new byte[]{0, 1, 2, 3};
            }
        }
        return null;
    }

    /**
     * Gives the position in raceChoices of the current class, or 0 when it is not listed, so
     * cycling then starts from the first entry.
     */
    private byte findSelectedIndex() {
        for (byte i = 0; i < this.raceChoices.length; i++) {
            if (GameState.saveSlot.difficulty == this.raceChoices[i] + 1) {
                return i;
            }
        }
        return 0;
    }

    private static byte genderToIndex(byte sexId) {
        if (sexId == 1) {
            return 0;
        }
        return 1;
    }
}
