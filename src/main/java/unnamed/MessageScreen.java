/*
 * Displays the message held in GameState.currentMenu: sender, date, remaining time, a scrollable
 * body, and an attached money amount or item when present. The constructor builds the remain label
 * and sizes the text area, which shrinks when there is an attachment. It adds a ProgressBar only
 * if the wrapped body is taller than that area. buildMenu offers REPLY for tier 1 messages and GET
 * while the message is stackable, and onCommand runs the chosen one. A 3020 reply with code 1
 * moves the attached money into the hero's gold, releases the item and rebuilds the menu without
 * GET.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MessageScreen extends Screen {
    /**
     * Commands offered for this message; buildMenu refills it and onExit empties it and drops it.
     */
    private Vector menuItems;
    private ProgressBar messageScroller;
    private int lineHeight;
    private int textAreaHeight;
    /**
     * Body shift in pixels: 0 at the top, and it becomes negative in lineHeight steps as the body
     * scrolls down.
     */
    private int scrollOffset;
    /**
     * Full wrapped body height, which is the wrapped line count times lineHeight.
     */
    private int textHeight;
    private int scrollPos;
    private String remainText;
    private int bottomBarY;

    public MessageScreen(GameScreen game) {
        super(game);
        // The remain text is the quantity followed by a unit chosen by rarity 1, 2 or 3, so
        // quantity 5 with rarity 2 gives "5 HOURS"; any other rarity leaves the bare number.
        this.remainText = String.valueOf(GameState.currentMenu.quantity);
        switch (GameState.currentMenu.rarity) {
            case 1:
                remainText = new StringBuffer().append(remainText).append(" DAYS").toString();
                break;

            case 2:
                remainText = new StringBuffer().append(remainText).append(" HOURS").toString();
                break;

            case 3:
                remainText = new StringBuffer().append(remainText).append(" MINUTES").toString();
                break;
        }

        // bottomBarY is used as the last argument of the background fill in paint.
        this.bottomBarY = 320 - (ResourceLoader.bgLabel.getHeight() + 2 * ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() - 6);
        this.lineHeight = FontRegistry.fontGrey.height + FontRegistry.fontGrey.spacing;
        // The text area starts from 312 and subtracts three header rows and the stacked label,
        // button and line images.
        this.textAreaHeight = 312 - this.lineHeight * 3 - ResourceLoader.bgLabel.getHeight() - ResourceLoader.bgButton.getHeight() * 2 - ResourceLoader.bgLine.getHeight();
        // An attached price or item takes a bag-height strip, plus a line image and 4 pixels, away
        // from the body area; this matches the strip that paint draws under the same condition.
        if (GameState.currentMenu.price > 0 || GameState.currentMenu.slot != null) {
            this.textAreaHeight -= ResourceLoader.bgBag.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        }

        // The body is wrapped with fontDim at a width that leaves room for the label column, a
        // 9-pixel margin and the scroll image, and the line count is then multiplied by fontGrey's
        // line height.
        this.textHeight = FontRegistry.fontDim.getWrappedLineIndices(GameState.currentMenu.description,
                240 - FontRegistry.fontGrey.measureWidth("Message:".toCharArray()) - 9 - ResourceLoader.scrollImage.getWidth()).length * this.lineHeight;
        // A null messageScroller marks the body as fitting, and handleKey uses that to refuse
        // downward scrolling.
        if (this.textAreaHeight < this.textHeight) {
            this.messageScroller = new ProgressBar(this.textAreaHeight, this.textHeight);
        }

        this.buildMenu();
    }

    public final void onEvent(HttpRequestTask event, byte code) {
        if (event != null) {
            switch (event.version) {
                // Only replies to request 3020, the one that GET sends from onCommand, are acted
                // on here.
                case 3020:
                    switch (code) {
                        case 1:
                            if (GameState.currentMenu.slot != null) {
                                GameState.currentMenu.slot.reset(true);
                                GameState.currentMenu.slot = null;
                            }
                            // price is zeroed right after it is added, so a repeated code 1 reply
                            // adds no more gold.
                            GameState.gameLoop.hero.gold += GameState.currentMenu.price;
                            GameState.currentMenu.price = 0;
                            GameState.currentMenu.stackable = false;
                            this.buildMenu();
                            break;

                        // Codes 2, 3 and 4 each open a popup with a different error message id;
                        // any other code is ignored.
                        case 2:
                            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                            break;

                        case 3:
                            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 24), (byte) 0);
                            break;

                        case 4:
                            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 10), (byte) 0);
                            break;
                    }
                    break;
            }
        }

    }

    public final void paint(Graphics g) {
        this.game.paintSelector(g, (byte) 3, (byte) 1);
        // Fills the area behind the message fields, starting below the header images.
        DrawUtils.fillRect(g, 3813155, 0, ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight(), 240, this.bottomBarY);
        if (GameState.currentMenu.price > 0 || GameState.currentMenu.slot != null) {
            // bagTop places the attachment strip above the lower button, with room for the bag
            // image, a line image and 4 pixels.
            int bagTop = 320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.bgBag.getHeight() - 4 - ResourceLoader.bgLine.getHeight();
            DrawUtils.fillRect(g, 2366742, 0, bagTop, 240, 320 - bagTop - ResourceLoader.bgButton.getHeight() + 4);
            g.drawImage(ResourceLoader.bgLine, 0, bagTop, 0);
            if (GameState.currentMenu.price > 0) {
                FontRegistry.fontGrey.draw(g, "MONEY: ", 5, 320 - ResourceLoader.bgButton.getHeight() - FontRegistry.fontGrey.height - 2, 4);
                GameScreen.drawCoins(g, 5 + FontRegistry.fontGrey.measureWidth("MONEY: ".toCharArray()),
                        320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.moneyIcons[0x00].getHeight() - 2, GameState.currentMenu.price);
            }

            if (GameState.currentMenu.slot != null) {
                FontRegistry.fontGrey.draw(g, "ITEM: ", 240 - ResourceLoader.bgBag.getWidth() / 2 - 6, 320 - ResourceLoader.bgButton.getHeight() - FontRegistry.fontGrey.height - 2, 8);
                // Only half the bag image's width is tiled at the right edge. The icon x of 240 -
                // bagWidth/4 - 4 centres the icon on the midpoint of that half, which runs from
                // 240 - bagWidth/2 - 4 to 236.
                DrawUtils.drawImageTile(g, ResourceLoader.bgBag, 240 - ResourceLoader.bgBag.getWidth() / 2 - 4, bagTop + ResourceLoader.bgLine.getHeight() + 2, 2,
                        ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
                if (GameState.currentMenu.slot.icon != null) {
                    g.drawImage(GameState.currentMenu.slot.icon,
                            240 - ResourceLoader.bgBag.getWidth() / 4 - 4 - GameState.currentMenu.slot.icon.getWidth() / 2,
                            bagTop + ResourceLoader.bgLine.getHeight() + 2 +
                                    (ResourceLoader.bgBag.getHeight() - GameState.currentMenu.slot.icon.getHeight()) / 2, 0);
                }

                // A count is drawn only when damage is above 1, at x 232 near the bottom of the
                // bag tile.
                if (GameState.currentMenu.slot.damage > 1) {
                    FontRegistry.fontMono.drawText(g, String.valueOf(GameState.currentMenu.slot.damage), 232,
                            bagTop + ResourceLoader.bgLine.getHeight() + ResourceLoader.bgBag.getHeight() - 2 - FontRegistry.fontMono.height, 8);
                }
            }
        }

        // labelX is sized to the widest label, "Message:". Each label is drawn at labelX with
        // anchor 8 and each value at the same x with anchor 4, so they share one column edge.
        int labelX = 5 + FontRegistry.fontGrey.measureWidth("Message:".toCharArray());
        int textY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 2;
        FontRegistry.fontGrey.draw(g, "From: ", labelX, textY, 8);
        FontRegistry.fontWhite.drawText(g, GameState.currentMenu.info, labelX, textY, 4);
        textY += this.lineHeight;
        FontRegistry.fontGrey.draw(g, "Date: ", labelX, textY, 8);
        // The Date row shows the iconPath field.
        FontRegistry.fontDim.drawText(g, GameState.currentMenu.iconPath, labelX, textY, 4);
        textY += this.lineHeight;
        FontRegistry.fontGrey.draw(g, "Remain: ", labelX, textY, 8);
        FontRegistry.fontGreen.draw(g, this.remainText, labelX, textY, 4);
        textY += this.lineHeight;
        FontRegistry.fontGrey.draw(g, "Message: ", labelX, textY, 8);
        if (this.messageScroller != null) {
            this.messageScroller.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), textY, this.scrollPos);
        }

        // The body is drawn at textY plus scrollOffset, with textY as its top limit and
        // textAreaHeight as its height, so scrolling moves it within a fixed window.
        FontRegistry.fontDim.drawParagraphClipped(g, GameState.currentMenu.description, labelX, textY + this.scrollOffset, textY,
                240 - labelX - 4 - ResourceLoader.scrollImage.getWidth(), this.textAreaHeight, 4);
        // The left soft key reads REPLY when no commands exist and MENU otherwise.
        if (this.menuItems == null || this.menuItems.isEmpty()) {
            this.game.paintSoftKeys(g, "REPLY", "BACK", false);
        } else {
            this.game.paintSoftKeys(g, "MENU", "BACK", false);
        }

    }

    public final void handleKey(int code) {
        if (FontRegistry.isUpKey(code, false)) {
            if (this.scrollOffset < 0) {
                this.scrollOffset += this.lineHeight;
                // Maps the offset to bar travel: an area of 100, a scroll image of 10, an offset
                // of -24 and a textHeight of 200 give -(100-20)*(-24)/200 = 9.
                this.scrollPos = -(this.textAreaHeight - ResourceLoader.scrollImage.getHeight() * 2) * this.scrollOffset / this.textHeight;
            }
        } else if (FontRegistry.isDownKey(code, false)) {
            // Down stops when there is no scroller or the window already reaches the end: an area
            // of 100, a text height of 130 and an offset of -36 give 136 >= 130, so there is no
            // further step.
            if (this.messageScroller == null || this.textAreaHeight - this.scrollOffset >= this.textHeight) {
                return;
            }

            this.scrollOffset -= this.lineHeight;
            this.scrollPos = -(this.textAreaHeight - ResourceLoader.scrollImage.getHeight() * 2) * this.scrollOffset / this.textHeight;
        } else {
            if (FontRegistry.isFireKey(code, false)) {
                this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null, this.menuItems, true, true);
                return;
            }

            if (FontRegistry.isClearKey(code)) {
                this.onExit();
                return;
            }
        }

    }

    public final void handleKeyRelease(int code) {
    }

    public final void onCommand(byte index) {
        if (GameState.currentMenu == null) {
            return;
        }

        // An index past the list clears currentMenu and does nothing else.
        if (this.menuItems == null || index >= this.menuItems.size()) {
            GameState.currentMenu = null;
            return;
        }

        MenuItem item = (MenuItem) this.menuItems.elementAt(index);
        switch (item.command) {
            case -120:
                // REPLY opens a DetailScreen as panel2, using the message id and the same info
                // that is shown as the sender.
                this.game.panel2 = new DetailScreen(this.game, GameState.currentMenu.id, GameState.currentMenu.info);
                break;

            case -119:
                // GET sends request 3020 with GameState.pendingText, and that is the request whose
                // reply onEvent handles.
                this.game.requestServer((byte) 0, true, true, (short) 3020, GameState.pendingText);
                break;
        }

    }

    public final void onExit() {
        // Only the innermost open panel is closed: panel2 first, otherwise panel.
        if (this.game.panel2 != null) {
            this.game.panel2 = null;
        } else if (this.game.panel != null) {
            this.game.panel = null;
        }

        this.messageScroller = null;
        if (this.menuItems != null) {
            this.menuItems.removeAllElements();
        }

        this.menuItems = null;
        // The constructor dereferences currentMenu, so it must be set again before this screen is
        // built another time.
        GameState.currentMenu = null;
    }

    public final void onFocusChanged(boolean yes) {
        // Gaining focus sends request 3021; losing focus clears currentMenu, after which onCommand
        // returns at once.
        if (yes) {
            this.game.requestServer((byte) 0, true, true, (short) 3021, GameState.pendingText);
        } else {
            GameState.currentMenu = null;
        }

    }

    private void buildMenu() {
        if (GameState.currentMenu != null) {
            if (this.menuItems == null) {
                this.menuItems = new Vector();
            } else {
                this.menuItems.removeAllElements();
            }

            MenuItem item;
            // A message that is neither tier 1 nor stackable leaves the list empty, which paint
            // shows as a REPLY soft key.
            if (GameState.currentMenu.tier == 1) {
                item = new MenuItem("REPLY", (byte) -120, true);
                this.menuItems.addElement(item);
            }

            if (GameState.currentMenu.stackable) {
                item = new MenuItem("GET", (byte) -119, true);
                this.menuItems.addElement(item);
            }

        } else if (this.menuItems != null) {
            this.menuItems.removeAllElements();
        }
    }
}
