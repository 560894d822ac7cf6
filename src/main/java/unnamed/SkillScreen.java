/*
 * Shows a paged list of entries taken from the main entity's BattleState, with a detail area for
 * the selected entry, and drives learning through server requests. Keys 1 and 3 step
 * GameState.playerState between 1 and playerLevel and request id 2002. Up and down move the
 * selection. Fire on an entry with resistB 2 requests id 2013, while resistB 1 and 3 show error
 * popups. onEvent applies the replies: a page reply resets the selection, and a learn reply swaps
 * out the learned entry and re-sorts the list. GameState.currentRecord and nextRecord carry the
 * chosen entry and its follow-up from handleKey to onEvent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillScreen extends Screen {
    /**
     * Scrolling name text for the selected entry. While it is null, paint falls back to a clipped
     * one-line name.
     */
    private ScrollingText detailPanel;
    /**
     * Index into skills of the highlighted row. The up and down keys, and the clamp after a learn
     * reply, keep it between 0 and hazardCount() - 1.
     */
    private byte selectedIndex = 0;
    /**
     * Captured once when the screen is built. leaveScreen sets it to null when a popup is present.
     */
    private BattleState skills = game.session.getMainEntity().creature;
    /**
     * Height of the selection bar in pixels: the ascent plus height of the font for the first
     * entry's tier, computed once in the constructor. It is stored as a byte, so values above 127
     * wrap negative.
     */
    private byte itemHeight;

    public SkillScreen(GameScreen gameScreen) {
        super(gameScreen);
        UnitInfo2 info = skills.getHazard(selectedIndex);
        this.itemHeight = (byte) (FontRegistry.fontForTier(info.resistB).ascent + FontRegistry.fontForTier(info.resistB).height);
        refreshDetail();
    }

    public final void paint(Graphics graphics) {
        GameScreen.paintBackground(graphics, (byte) 2);
        // The header strip starts at y 11 and is 23 pixels tall, and (23 - ascent) / 2 centres
        // each element in it. For example, an ascent of 13 gives an offset of 5, so the text is
        // drawn at y 16.
        FontRegistry.fontTitle.draw(graphics, skills.playerName, 5, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 4);
        GameScreen.drawCoins(graphics, 100, 11 + (23 - ResourceLoader.moneyIcons[0].getHeight()) / 2, GameState.gameLoop.hero.gold);
        graphics.drawImage(ResourceLoader.arrowLabel, 205 - ResourceLoader.arrowLabel.getWidth() * 2, 11 + (23 - ResourceLoader.arrowLabel.getHeight()) / 2, 0);
        DrawUtils.drawImage(graphics, ResourceLoader.arrowLabel, 235 - ResourceLoader.arrowLabel.getWidth(), 11 + (23 - ResourceLoader.arrowLabel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        // The labels "1" and "3" sit beside the two arrows as hints for the keys that page
        // backward and forward in handleKey.
        FontRegistry.fontWhite.drawText(graphics, "1", 205 - ResourceLoader.arrowLabel.getWidth() - DrawUtils.textWidth(FontRegistry.fontWhite, "1"), 11 + (23 - FontRegistry.fontWhite.ascent) / 2, 4);
        FontRegistry.fontWhite.drawText(graphics, "3", 237 - ResourceLoader.arrowLabel.getWidth(), 11 + (23 - FontRegistry.fontWhite.ascent) / 2, 4);
        // Page indicator in the form playerState/playerLevel, for example 2/5, drawn between the
        // arrows.
        FontRegistry.fontDim.drawText(graphics, new StringBuffer().append(GameState.playerState).append("/").append(GameState.playerLevel).toString(), 220 - ResourceLoader.arrowLabel.getWidth(), 11 + (23 - FontRegistry.fontDim.ascent) / 2, 1);
        // List rows start just below the button and line background images, plus 4 pixels.
        int rowY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        if (skills.hazardCount() == 0) {
            FontRegistry.fontDim.draw(graphics, GameText.confirmPrompt((byte) 42), 5, rowY + 40, 230, 4);
        } else {
            for (int i = 0; i < skills.hazardCount(); i++) {
                UnitInfo2 info = skills.getHazard(i);
                if (i == this.selectedIndex) {
                    // The bar is drawn before the row text so the name appears on top. It is
                    // shifted up by half the ascent so that it surrounds the text drawn at rowY.
                    DrawUtils.fillRect(graphics, 4082797, 2, rowY - FontRegistry.fontForTier(info.resistB).ascent / 2, 234 - ResourceLoader.scrollImage.getWidth(), this.itemHeight);
                }
                // A null entry draws nothing and does not advance rowY, so the next entry takes
                // its place.
                if (info != null) {
                    FontRegistry.fontForTier(info.resistB).draw(graphics, info.name, 5, rowY, 4);
                    rowY += FontRegistry.fontForTier(info.resistB).ascent + FontRegistry.fontForTier(info.resistB).height;
                }
            }
            // The detail block starts at a fixed 166 pixels below the header images, under the
            // list area.
            int detailY = 166 + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() * 2;
            UnitInfo2 info;
            if ((info = skills.getHazard(this.selectedIndex)) != null) {
                DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, 5, detailY, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
                if (info.icon != null) {
                    // Centres the icon horizontally within half of the bgBag image width, and
                    // vertically within its full height.
                    graphics.drawImage(info.icon, 5 + (ResourceLoader.bgBag.getWidth() / 2 - info.icon.getWidth()) / 2, detailY + (ResourceLoader.bgBag.getHeight() - info.icon.getHeight()) / 2, 0);
                }
                if (this.detailPanel != null) {
                    this.detailPanel.drawScrolling(graphics, 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, detailY, 240 - (5 + ResourceLoader.bgBag.getWidth() / 2 + 5));
                } else {
                    FontRegistry.fontBold.drawTextClipped(graphics, info.name, 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, detailY, 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, 240 - (5 + ResourceLoader.bgBag.getWidth() / 2 + 5), 4);
                }
                // Each following line steps down by the previous font's ascent plus descent: name,
                // then required level, then cost, then description.
                int nameY = detailY + (FontRegistry.fontBold.ascent + FontRegistry.fontBold.descent);
                FontRegistry.fontDim.drawText(graphics, new StringBuffer().append("REQUIRED LEVEL: ").append(info.elementA).toString(), 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, nameY, 4);
                int levelY = nameY + (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent);
                FontRegistry.fontDim.drawText(graphics, GameText.questStatusText((byte) 1), 5 + ResourceLoader.bgBag.getWidth() / 2 + 2, levelY, 4);
                // The coin amount follows the cost label, shifted right by the label's measured
                // width.
                GameScreen.drawCoins(graphics, 5 + ResourceLoader.bgBag.getWidth() / 2 + 2 + FontRegistry.fontDim.measureText(GameText.questStatusText((byte) 1).toCharArray()), levelY, info.experience);
                int descY = levelY + (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent);
                FontRegistry.fontGreen.drawParagraphTop(graphics, info.title, 5, descY, 230, 4);
                // LEARN is offered only for resistB 2, the same value that makes the fire key send
                // request 2013.
                if (info.resistB == 2) {
                    this.game.paintSoftKeys(graphics, "LEARN", "BACK", false);
                    return;
                } else {
                    this.game.paintSoftKeys(graphics, null, "BACK", false);
                    return;
                }
            }
        }
        // Reached when the list is empty or the selected entry is null, so only BACK is offered.
        this.game.paintSoftKeys(graphics, null, "BACK", false);
    }

    public final void handleKey(int key) {
        if (FontRegistry.isKey1(key)) {
            // Page back, with a lower bound of 1. The page number changes before the request is
            // sent, and onEvent resets the selection when id 2002 succeeds.
            if (GameState.playerState > 1) {
                GameState.playerState--;
                this.game.requestServer((byte) 0, true, true, (short) 2002, GameState.pendingText);
                return;
            }
        } else if (FontRegistry.isKey3(key)) {
            // Page forward, capped at playerLevel.
            if (GameState.playerState < GameState.playerLevel) {
                GameState.playerState++;
                this.game.requestServer((byte) 0, true, true, (short) 2002, GameState.pendingText);
                return;
            }
        } else if (FontRegistry.isUpKey(key, false)) {
            if (this.selectedIndex > 0) {
                this.selectedIndex--;
                refreshDetail();
                return;
            }
        } else if (FontRegistry.isDownKey(key, false)) {
            if (this.selectedIndex < this.skills.hazardCount() - 1) {
                this.selectedIndex++;
                refreshDetail();
                return;
            }
        } else if (FontRegistry.isFireKey(key, false)) {
            // Stored in GameState so onEvent can still reach the chosen entry when the 2013 reply
            // arrives.
            GameState.currentRecord = this.skills.getHazard(this.selectedIndex);
            if (GameState.currentRecord == null) {
                return;
            }
            // resistB 1 and 3 show error messages 13 and 14 without contacting the server. Any
            // value other than 1, 2 or 3 does nothing.
            switch (GameState.currentRecord.resistB) {
                case 1:
                    this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 13), (byte) 0);
                    return;
                case 2:
                    this.game.requestServer((byte) 0, true, true, (short) 2013, GameState.pendingText);
                    return;
                case 3:
                    this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 14), (byte) 0);
                    break;
            }
            return;
        } else if (FontRegistry.isClearKey(key)) {
            leaveScreen();
        }
    }

    public final void handleKeyRelease(int key) {
    }

    public final void onCommand(byte tick) {
    }

    public final void onExit() {
        this.leaveScreen();
    }

    public final void leaveScreen() {
        // Resets paging to 1/1, so paging starts over the next time it is used.
        GameState.playerState = 1;
        GameState.playerLevel = 1;
        // Entries are cleared and the popup reset only when a popup exists; without one, skills is
        // left as it is.
        if (this.game.popup != null) {
            this.skills.clearHazards();
            this.game.popup.resetState();
            this.skills = null;
        }
        // Clearing game.panel happens whether or not a popup exists.
        this.game.panel = null;
    }

    public final void onResume() {
        // Rebuilds the detail text so that it matches the entry at selectedIndex.
        this.refreshDetail();
    }

    public final void refreshDetail() {
        UnitInfo2 info;
        // A null entry leaves the previous detailPanel in place; paint uses it only when the
        // selected entry is non-null.
        if ((info = this.skills.getHazard(this.selectedIndex)) != null) {
            this.detailPanel = new ScrollingText(FontRegistry.fontBold, info.name, 240, 320);
        }
    }

    public final void onFocusChanged(boolean focused) {
    }

    public final void onEvent(HttpRequestTask reply, byte code) {
        if (reply == null) {
            return;
        }
        // reply.version holds the request id, the same short that was passed to requestServer. Ids
        // and codes not listed here are ignored.
        switch (reply.version) {
            case 2002:
                switch (code) {
                    case (byte) 1:
                        // A successful page load starts the selection at the top row.
                        this.selectedIndex = 0;
                        refreshDetail();
                        return;
                    case (byte) 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                }
                return;
            case 2013:
                switch (code) {
                    case (byte) 1:
                        // On a successful learn, adjacent entries are marked from the learned
                        // record and the learned row is removed. The follow-up in
                        // GameState.nextRecord is added if present, and the list is re-sorted.
                        this.skills.markAdjacentHazards(GameState.currentRecord);
                        this.skills.removeHazard(this.selectedIndex);
                        if (GameState.nextRecord != null) {
                            this.skills.addHazard(GameState.nextRecord);
                        }
                        GameState.nextRecord = null;
                        this.skills.sortHazards();
                        // Clamp after removal. Example: with 3 entries, row 2 selected and no
                        // follow-up, 2 entries remain, so selectedIndex 2 becomes 1. With a
                        // follow-up the count stays 3 and the index stays 2, though sorting may
                        // put a different entry there.
                        if (this.selectedIndex >= this.skills.hazardCount() && this.selectedIndex > 0) {
                            this.selectedIndex--;
                        }
                        refreshDetail();
                        // Both records are cleared so a later learn reply cannot reuse them.
                        GameState.currentRecord = null;
                        return;
                    case (byte) 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        return;
                    // Codes 3 and 6 reuse the messages that the fire key shows for resistB 3 and
                    // resistB 1.
                    case (byte) 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 14), (byte) 0);
                        return;
                    case (byte) 4:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 15), (byte) 0);
                        return;
                    case (byte) 5:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 16), (byte) 0);
                        return;
                    case (byte) 6:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 13), (byte) 0);
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }
}
