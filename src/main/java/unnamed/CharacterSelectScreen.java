/*
 * Shows up to three character slots from GameState.listB, lets the player move between them with
 * left and right, and turns the choice into server requests. Fire on a filled slot stores it in
 * GameState.saveSlot and opens a SELECT, DELETE and CANCEL menu whose choice comes back through
 * onCommand. Fire on an empty slot builds a new entry and sends request 1006. DELETE raises a
 * confirm dialog; onFocusChanged(true) sends 1008 and false reopens the menu. SELECT reaches
 * enterGame, directly or after StoryIntro, which sends 1010, and onEvent handles each outcome by
 * request code and game.pendingAction.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CharacterSelectScreen extends Screen {
    /**
     * Index 0 to 2 of the highlighted slot. It can sit one past the last character to mark an
     * empty slot, so every read of listB checks it against size first.
     */
    private byte selectedSlot = 0;
    /**
     * Built by buildMenu on first use and then reused; onCommand looks items up by position.
     */
    private Vector menuItems = null;

    public CharacterSelectScreen(GameScreen gameScreen) {
        super(gameScreen);
    }

    public final void paint(Graphics g) {
        GameScreen.paintBackground(g, (byte)0);
        FontRegistry.fontTitle.drawText(g, "CHOOSE YOUR CHARACTER", 120, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 1);
        int x = 0;
        // Slot panels start below the header button and line images plus a 14 pixel gap, and every
        // later row is placed relative to this y.
        int y = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 14;
        int[] borderColors = new int[]{3089436, 6181442, 5851704, 3089436};

        // Three 60 by 70 panels sit at x 20, 90 and 160 with 10 pixel gaps, and the highlighted
        // one gets a different fill colour.
        for(byte slot = 0; slot < 3; ++slot) {
            if (this.selectedSlot == slot) {
                DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, borderColors, 4345195, 20 + slot * 70, y, 60, 70);
            } else {
                DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, borderColors, 4405290, 20 + slot * 70, y, 60, 70);
            }

            // Slots past the end of listB, or all three when it is null, are labelled EMPTY at
            // their centre.
            if (GameState.listB == null || slot >= GameState.listB.size()) {
                FontRegistry.fontNormal.drawText(g, "EMPTY", 20 + slot * 70 + 30, y + (70 - FontRegistry.fontNormal.ascent) / 2, 1);
            }
        }

        // The detail panel starts 80 below the slot row (70 tall plus 10) and stretches down to
        // 105 pixels above the bottom button image on the 320 pixel screen.
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, borderColors, 4405290, 10, y + 80, 220, 320 - y - ResourceLoader.bgButton.getHeight() - 105);
        HighScoreEntry entry;
        if (GameState.listB != null) {
            for(byte slot = 0; slot < GameState.listB.size(); ++slot) {
                entry = (HighScoreEntry)GameState.listB.elementAt(slot);
                if (entry.icon != null) {
                    // The icon is centred in its 60 pixel slot and its bottom sits at y + 67 minus
                    // the four border lines. A 20 pixel icon in slot 1 lands at x 90 + 20 = 110
                    // with its top at y + 43.
                    g.drawImage(entry.icon, 20 + slot * 70 + (60 - entry.icon.getWidth()) / 2, y + 67 - borderColors.length - entry.icon.getHeight(), 0);
                }
            }
        }

        // Details appear only when the highlighted slot holds a character. A null or empty list,
        // or a slot past its end, shows help text and a CREATE soft key instead.
        if (GameState.listB != null && !GameState.listB.isEmpty() && this.selectedSlot < GameState.listB.size()) {
            // Labels end at labelX and values start 10 pixels right of it. The column is set from
            // the width of profileLabels[3] alone.
            int labelX = 20 + FontRegistry.fontGrey.measureText(GameText.profileLabels[3].toCharArray());
            y += 100;
            entry = (HighScoreEntry)GameState.listB.elementAt(this.selectedSlot);
            FontRegistry.fontGrey.drawText(g, GameText.profileLabels[3], labelX, y, 8);
            FontRegistry.fontWhite.drawText(g, entry.playerName, labelX + 10, y, 4);
            y += FontRegistry.fontWhite.ascent;
            FontRegistry.fontGrey.drawText(g, GameText.profileLabels[0], labelX, y, 8);
            // lives, difficulty and wave are 1-based indexes into the race, class and sex name
            // tables. nameAt turns 0 or any out-of-range value into an empty string.
            FontRegistry.fontGold.drawText(g, nameAt(GameText.raceNames, entry.lives - 1), labelX + 10, y, 4);
            y += FontRegistry.fontGold.ascent;
            FontRegistry.fontGrey.drawText(g, GameText.profileLabels[1], labelX, y, 8);
            FontRegistry.fontGold.drawText(g, nameAt(GameText.className, entry.difficulty - 1), labelX + 10, y, 4);
            y += FontRegistry.fontGold.ascent;
            FontRegistry.fontGrey.drawText(g, GameText.profileLabels[2], labelX, y, 8);
            FontRegistry.fontGold.drawText(g, nameAt(GameText.sexNames, entry.wave - 1), labelX + 10, y, 4);
            y += FontRegistry.fontGold.ascent;
            FontRegistry.fontGrey.drawText(g, new StringBuffer().append("LV".toUpperCase()).append(":").toString(), labelX, y, 8);
            FontRegistry.fontGold.drawText(g, String.valueOf(entry.rank), labelX + 10, y, 4);
            this.game.paintSoftKeys(g, "MENU", "BACK", false);
        } else {
            FontRegistry.fontDim.drawParagraph(g, GameText.tutorialText((byte)1), 20, y + 90, 200, 320 - y - ResourceLoader.bgButton.getHeight() - 125, 4);
            this.game.paintSoftKeys(g, "CREATE", "BACK", false);
        }

    }

    /**
     * Left and right do nothing until at least one character exists.
     */
    public final void handleKey(int keyCode) {
        if (FontRegistry.isLeftKey(keyCode, false)) {
            if (GameState.listB == null || GameState.listB.isEmpty()) {
                return;
            }

            if (this.selectedSlot > 0) {
                --this.selectedSlot;
            }
        } else if (FontRegistry.isRightKey(keyCode, false)) {
            if (GameState.listB == null || GameState.listB.isEmpty()) {
                return;
            }

            // Right may step onto the first empty slot after the filled ones, but never past slot
            // 2. With two characters slots 0, 1 and 2 are reachable; with one, only 0 and 1, where
            // slot 1 is the empty slot that creates a character.
            if (this.selectedSlot < GameState.listB.size() && this.selectedSlot < 2) {
                ++this.selectedSlot;
            }
        } else if (FontRegistry.isFireKey(keyCode, false)) {
            if (GameState.listB != null && !GameState.listB.isEmpty() && this.selectedSlot < GameState.listB.size()) {
                // saveSlot holds the chosen entry while the menu is open. CANCEL clears it and
                // enterGame consumes it.
                GameState.saveSlot = (HighScoreEntry)GameState.listB.elementAt(this.selectedSlot);
                if (this.menuItems == null) {
                    this.buildMenu();
                }

                this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null, this.menuItems, true, true);
            } else {
                // Empty slot: create a new character with a random race
                GameState.saveSlot = new HighScoreEntry();
                // nextInt() % 4 ranges from -3 to 3, so abs plus 1 gives 1 to 4. For example -7
                // gives -3, then 3, then race 4.
                GameState.saveSlot.lives = (byte)(Math.abs(GameState.random.nextInt() % 4) + 1);
                // The outcome arrives in onEvent under code 1006.
                this.game.requestServer((byte)0, true, true, (short)1006, GameState.pendingText);
            }
        } else if (FontRegistry.isClearKey(keyCode)) {
            this.onExit();
        }

    }

    public final void handleKeyRelease(int keyCode) {
    }

    /**
     * index is a position in menuItems. The list is non-null here because both places that open
     * the menu build it first, and the switch goes by the command code each item got in buildMenu.
     */
    public final void onCommand(byte index) {
        MenuItem item;
        switch((item = (MenuItem)this.menuItems.elementAt(index)).command) {
            case -128:
                GameState.saveSlot = null;
                break;
            case -127:
                // When ToggleFlags.selected is 0 or 2 the StoryIntro panel runs first; any other
                // value enters the game at once.
                if (ToggleFlags.selected != 0 && ToggleFlags.selected != 2) {
                    enterGame(this.game);
                } else {
                    this.game.panel = new StoryIntro(this.game);
                }
                break;
            case -126:
                // Only a confirmation is raised here; the request itself is sent from
                // onFocusChanged.
                this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte)4), (byte)2);
        }

    }

    /**
     * Sets up the chosen character (GameState.saveSlot) and requests 1010 to enter the map; also
     * called by StoryIntro once the intro is done.
     */
    static void enterGame(GameScreen game) {
        // Must run while saveSlot is non-null. Its fields are copied into profile and a fresh
        // BattleState (lives to phase, wave to lastPhase, rank to turnCounter), and then saveSlot
        // is cleared.
        GameState.profile.score = GameState.saveSlot.score;
        GameState.profile.name = GameState.saveSlot.playerName;
        GameState.gameLoop = new BattleState();
        GameState.gameLoop.speedLevel = 0;
        GameState.gameLoop.scrollX = 20001;
        GameState.gameLoop.phase = GameState.saveSlot.lives;
        GameState.gameLoop.difficulty = GameState.saveSlot.difficulty;
        GameState.gameLoop.lastPhase = GameState.saveSlot.wave;
        GameState.gameLoop.turnCounter = GameState.saveSlot.rank;
        GameState.gameLoop.playerName = GameState.saveSlot.playerName;
        GameState.gameLoop.weather = 6;
        GameState.gameLoop.cameraMode = 40;
        GameState.gameLoop.background = GameState.saveSlot.icon;
        GameState.saveSlot = null;
        game.requestServer((byte)0, true, true, (short)1010, GameState.pendingText);
    }

    /**
     * With a non-empty itemList this returns to ServerListScreen locally and drops listB.
     * Otherwise it asks the server with code 1013, and a result of 1 for that code in onEvent
     * makes the same switch.
     */
    public final void onExit() {
        if (GameState.itemList != null && !GameState.itemList.isEmpty()) {
            if (GameState.listB != null) {
                GameState.listB.removeAllElements();
            }

            GameState.listB = null;
            this.game.panel = null;
            this.game.panel = new ServerListScreen(this.game);
        } else {
            this.game.requestServer((byte)0, true, true, (short)1013, "http://203.0.113.10:8080/GameServer/servlet");
        }
    }

    /**
     * true sends request 1008, whose result 1 removes the highlighted entry in onEvent. false
     * reopens the character menu, building it first if needed.
     */
    public final void onFocusChanged(boolean confirmed) {
        if (confirmed) {
            this.game.requestServer((byte)0, true, true, (short)1008, GameState.pendingText);
        } else {
            if (this.menuItems == null) {
                this.buildMenu();
            }

            this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null, this.menuItems, true, true);
        }

    }

    public final void onEvent(HttpRequestTask task, byte result) {
        // Null tasks are ignored. Otherwise the request code in task.version picks the branch and
        // game.pendingAction picks the outcome.
        if (task == null) {
            return;
        }

        switch(task.version) {
            case 1006:
                switch(this.game.pendingAction) {
                    case 1:
                        this.game.panel = null;
                        this.game.panel = new MainMenu(this.game);
                        break;
                    case 2:
                        GameState.profile = null;
                        this.game.panel = null;
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                }
                break;
            case 1008:
                switch(this.game.pendingAction) {
                    case 1:
                        // The entry is removed by the current selectedSlot, so the highlight must
                        // not move between sending 1008 and this reply. The selection then returns
                        // to slot 0.
                        GameState.listB.removeElementAt(this.selectedSlot);
                        this.selectedSlot = 0;
                        break;
                    case 2:
                        GameState.profile = null;
                        this.game.panel = null;
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                }
            default:
                break;
            case 1010:
                switch(this.game.pendingAction) {
                    case 1:
                        // Result 1 counts as success only when the session has a pending area. In
                        // that case the game is reset, mode 2 is set and this panel is closed;
                        // otherwise an error dialog is shown.
                        if (this.game.session.pendingArea != null) {
                            this.game.resetGame();
                            GameState.setMode((byte)2);
                            this.game.setSound(0, false);
                            this.game.panel = null;
                        } else {
                            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)-1), (byte)0);
                        }

                        // Both lists are emptied and set to null after result 1 whatever
                        // pendingArea was, so later screens find them null.
                        if (GameState.itemList != null) {
                            GameState.itemList.removeAllElements();
                            GameState.itemList = null;
                        }

                        if (GameState.listB != null) {
                            GameState.listB.removeAllElements();
                            GameState.listB = null;
                        }
                        break;
                    // Results 2 to 4 each show their own error message; any other value does
                    // nothing.
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)5), (byte)0);
                        break;
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)6), (byte)0);
                        break;
                    case 4:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)7), (byte)5);
                        break;
                    default:
                        break;
                }
                break;
            case 1013:
                switch(this.game.pendingAction) {
                    case 1:
                        if (GameState.listB != null) {
                            GameState.listB.removeAllElements();
                        }

                        GameState.listB = null;
                        this.game.panel = null;
                        this.game.panel = new ServerListScreen(this.game);
                        return;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte)5), (byte)0);
                }
        }

    }

    /**
     * Returns an empty string for any index outside the array, for example -1 when the stored
     * value is 0.
     */
    private static String nameAt(String[] names, int index) {
        return index >= 0 && index < names.length ? names[index] : "";
    }

    /**
     * Item order fixes the indexes onCommand receives: 0 is SELECT, 1 is DELETE and 2 is CANCEL,
     * with command codes -127, -126 and -128.
     */
    private void buildMenu() {
        this.menuItems = new Vector();
        this.menuItems.addElement(new MenuItem("SELECT", (byte)-127, true));
        this.menuItems.addElement(new MenuItem("DELETE", (byte)-126, true));
        this.menuItems.addElement(new MenuItem("CANCEL", (byte)-128, true));
    }
}
