/*
 * Shows a four-tab chat list (WORLD, PRIVATE, TEAM, GUILD) over the messages held in
 * ChatMessageQueue, with a movable cursor, a scroll bar when the wrapped text outgrows the list
 * area, and an action menu for the selected message. refreshChannel resets the cursor, scroll
 * offset and line counts whenever the tab changes. paint and the key handlers keep cursor,
 * topIndex and scrollOffset in step, counting each message as its wrapped lines plus one header
 * line. Key 0 and the TALK action build GameState.currentSettings as an outgoing message and open
 * a Notice. Other menu actions send numbered server requests, and onEvent turns each reply status
 * into a dialog or, on a successful send, appends the pending message to the shown channel.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends Screen {

    /**
     * Rebuilt by refreshMenu for the message under the cursor. When it is empty, the MENU soft key
     * is hidden and the fire key does nothing.
     */
    private Vector actionMenu;
    private String channelTitle;
    /**
     * The index into this array is channelIndex, which is also the channel number passed to
     * ChatMessageQueue; index 1 gets the private-message handling.
     */
    private String[] channelNames = {"WORLD", "PRIVATE", "TEAM", "GUILD"};
    private byte channelIndex;
    /**
     * Flipped each time an unread tab is drawn, so unread tabs alternate between fontLarge and
     * fontBody across paints.
     */
    private boolean blinkFlag;
    private byte cursor;
    /**
     * Sum over all messages of wrapped lines plus one header line, from countMessageLines. It is a
     * byte, so sums above 127 wrap to negative values.
     */
    private byte totalLines;
    /**
     * Number of lineHeight rows that fit between listTop and listBottom; set in refreshChannel.
     */
    private byte maxVisibleLines;
    /**
     * Exists only while totalLines exceeds maxVisibleLines and is null otherwise; every use checks
     * for null first.
     */
    private ProgressBar scrollBar;
    private int listTop;
    /**
     * Bottom pixel of the list on a 320-pixel screen, leaving room for the bottom button bar, the
     * key 0 hint line and a divider.
     */
    private int listBottom;
    private int lineHeight;
    /**
     * Thumb position in pixels passed to ProgressBar.draw. adjustScroll recomputes it, and the up
     * key lowers it step by step.
     */
    private int scrollOffset;
    /**
     * Index of the first message drawn in the list.
     */
    private byte topIndex;

    public ChatScreen(GameScreen host) {
        super(host);
        this.listTop = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 2;
        this.listBottom = 320 - ResourceLoader.bgButton.getHeight() - FontRegistry.fontDim.height - ResourceLoader.bgLine.getHeight() - 4;
        this.lineHeight = FontRegistry.fontDim.height + FontRegistry.fontDim.spacing;
        // Needs listTop, listBottom and lineHeight already set, because refreshChannel divides the
        // list height by lineHeight.
        this.refreshChannel();
    }

    /**
     * Walks forward from topIndex, adding each message's wrapped lines plus one, and returns the
     * last index before the sum passes maxVisibleLines. With maxVisibleLines 10 and messages of 3,
     * 4 and 5 wrapped lines starting at index 2, the sums are 4, 9 and 15, so it returns 3. It
     * returns topIndex - 1 if even the first message overflows, and the last index if nothing
     * overflows. If channelUnread flags the channel, it first moves the cursor to the newest
     * message and rescrolls.
     */
    private byte lastVisibleIndex() {
        byte usedHeight = 0;

        if (ChatMessageQueue.channelUnread[this.channelIndex] == 1) {
            this.totalLines = this.countMessageLines();
            this.cursor = (byte) (ChatMessageQueue.markChannelRead(this.channelIndex) - 1);
            this.computeTopIndex();
            // refreshChannel puts the cursor back to 0 and rebuilds the scroll bar for the new
            // total. The cursor is therefore set to the newest message again afterwards, and
            // adjustScroll repositions topIndex and the thumb.
            this.refreshChannel();
            this.cursor = (byte) (ChatMessageQueue.markChannelRead(this.channelIndex) - 1);
            this.adjustScroll();
            this.refreshMenu();
        }

        // The value returned by markChannelRead serves as the channel's message count here and in
        // the down-key and countMessageLines bounds.
        int msgCount = ChatMessageQueue.markChannelRead(this.channelIndex);

        for (int i = this.topIndex; i < msgCount; i++) {
            ChatMessage msg = ChatMessageQueue.getMessage(this.channelIndex, i);
            // computeTopIndex and countMessageLines use the same wrap width, 240 minus the arrow
            // image height minus 15, so their row counts match this one.
            usedHeight = (byte) (usedHeight + (FontRegistry.fontDim.getWrappedLineIndices(msg.text,
                    240 - ResourceLoader.arrowLabel.getHeight() - 15).length + 1));

            if (usedHeight > this.maxVisibleLines) {
                return (byte) (i - 1);
            }
        }
        return (byte) (msgCount - 1);
    }

    /**
     * Makes the cursor's message the last one that fits. It walks backwards from the cursor and
     * sums wrapped lines plus one until the sum passes maxVisibleLines. Take maxVisibleLines 10
     * and messages 5, 4 and 3 with 3, 4 and 2 wrapped lines: the sums are 4, 9 and 12, so topIndex
     * becomes 4. If everything up to the cursor fits, topIndex is 0.
     */
    private void computeTopIndex() {
        byte usedHeight = 0;

        for (int i = this.cursor; i >= 0; i--) {
            ChatMessage msg = ChatMessageQueue.getMessage(this.channelIndex, i);
            usedHeight = (byte) (usedHeight + (FontRegistry.fontDim.getWrappedLineIndices(msg.text,
                    240 - ResourceLoader.arrowLabel.getHeight() - 15).length + 1));

            if (usedHeight > this.maxVisibleLines) {
                this.topIndex = (byte) (i + 1);
                return;
            }
        }
        this.topIndex = 0;
    }

    @Override
    public final void paint(Graphics g) {
        GameScreen.paintBackground(g, (byte) 0);

        int y = 10;
        // The left arrow and a mirrored right arrow, labelled with keys 1 and 3, which switch tabs
        // in handleKey.
        g.drawImage(ResourceLoader.arrowLabel, 2, y, 0);
        DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getWidth(), y, DrawUtils.FLIP_HORIZONTAL);

        FontRegistry.fontWhite.drawText(g, "1", ResourceLoader.arrowLabel.getWidth() - DrawUtils.textWidth(FontRegistry.fontWhite, "1"),
                9 + (25 - FontRegistry.fontWhite.height) / 2, 4);
        FontRegistry.fontWhite.drawText(g, "3", 240 - ResourceLoader.arrowLabel.getWidth(),
                9 + (25 - FontRegistry.fontWhite.height) / 2, 4);

        // Bottom bar: a divider image just below listBottom, then a filled strip holding the
        // centred key 0 hint.
        g.drawImage(ResourceLoader.bgLine, 0, this.listBottom + 2, 0);
        DrawUtils.fillRect(g, 2366742, 0, this.listBottom + 2 + ResourceLoader.bgLine.getHeight(), 240, FontRegistry.fontDim.height + 8);

        FontRegistry.fontDim.drawText(g, "Press key 0 to talk", 120,
                this.listBottom + 6 + ResourceLoader.bgLine.getHeight(), 1);

        // Tabs run left to right after a margin equal to the arrow image height. Each tab advances
        // by its fontTitle width plus 4, whichever font it is drawn in.
        int tabLeft = 5 + ResourceLoader.arrowLabel.getHeight();
        for (int i = 0; i < this.channelNames.length; i++) {
            if (this.channelIndex == i) {
                DrawUtils.fillRect(g, 4608894, tabLeft, 10,
                        FontRegistry.fontTitle.stringWidth(this.channelNames[i].toCharArray()) + 4, 24);
                FontRegistry.fontTitle.drawText(g, this.channelNames[i], tabLeft + 2,
                        10 + (24 - FontRegistry.fontTitle.height) / 2, 4);
            } else if (ChatMessageQueue.channelUnread[i] == 0) {
                FontRegistry.fontBody.drawText(g, this.channelNames[i], tabLeft + 2,
                        10 + (24 - FontRegistry.fontTitle.height) / 2, 4);
            } else {
                if (this.blinkFlag) {
                    FontRegistry.fontLarge.drawText(g, this.channelNames[i], tabLeft + 2,
                            10 + (24 - FontRegistry.fontTitle.height) / 2, 4);
                } else {
                    FontRegistry.fontBody.drawText(g, this.channelNames[i], tabLeft + 2,
                            10 + (24 - FontRegistry.fontTitle.height) / 2, 4);
                }
                this.blinkFlag = !this.blinkFlag;
            }
            tabLeft = tabLeft + FontRegistry.fontTitle.stringWidth(this.channelNames[i].toCharArray()) + 4;
        }

        // MENU is offered only when refreshMenu found actions for the selected message.
        if (this.actionMenu != null && !this.actionMenu.isEmpty()) {
            this.game.paintSoftKeys(g, "MENU", "BACK", false);
        } else {
            this.game.paintSoftKeys(g, null, "BACK", false);
        }

        int drawY = this.listTop;

        // lastVisibleIndex runs again on every pass, so the bound follows any rescroll it triggers
        // for unread messages.
        for (int i = this.topIndex; i <= this.lastVisibleIndex(); i++) {
            ChatMessage msg = ChatMessageQueue.getMessage(this.channelIndex, i);
            short[][] wrapped = FontRegistry.fontDim.getWrappedLineIndices(msg.text,
                    235 - ResourceLoader.arrowLabel.getHeight() - 10);

            // The highlight spans the header row plus the wrapped rows, i.e. (wrapped.length + 1)
            // * lineHeight pixels.
            if (this.cursor == i) {
                DrawUtils.fillRect(g, 4608894, 5, drawY, 227, (wrapped.length + 1) * this.lineHeight);
            }

            if (msg != null) {
                FontRegistry.fontDim.drawString(g, this.channelTitle, 5, drawY, 4);

                switch (this.channelIndex) {
                    case 1: // CHANNEL_PRIVATE
                        // A senderId equal to GameState.profile.score marks the player's own
                        // message. In the private tab the header names the other party: targetName
                        // for messages sent, senderName for messages received.
                        if (msg.senderId == GameState.profile.score) {
                            FontRegistry.fontYellow.drawText(g, "You tell " + msg.targetName,
                                    5 + FontRegistry.fontDim.stringWidth(this.channelTitle.toCharArray()), drawY, 4);
                        } else {
                            FontRegistry.fontYellow.drawText(g, msg.senderName + " tell you",
                                    5 + FontRegistry.fontDim.stringWidth(this.channelTitle.toCharArray()), drawY, 4);
                        }
                        break;
                    default:
                        if (msg.senderId == GameState.profile.score) {
                            FontRegistry.fontYellow.drawText(g, "YOU",
                                    5 + FontRegistry.fontDim.stringWidth(this.channelTitle.toCharArray()), drawY, 4);
                        } else if (msg.senderId == -1) {
                            FontRegistry.fontGreen.drawText(g, msg.senderName,
                                    5 + FontRegistry.fontDim.stringWidth(this.channelTitle.toCharArray()), drawY, 4);
                        } else {
                            FontRegistry.fontDamage.drawText(g, msg.senderName,
                                    5 + FontRegistry.fontDim.stringWidth(this.channelTitle.toCharArray()) + 8, drawY, 4);
                        }
                        break;
                }
                // Moves past the header row before the body text.
                drawY += this.lineHeight;
            }

            if (msg.senderId == -1) {
                FontRegistry.fontGreen.drawParagraphTop(g, msg.text, 11, drawY,
                        235 - ResourceLoader.arrowLabel.getWidth() - 10, 4);
            } else {
                FontRegistry.fontDim.drawParagraphTop(g, msg.text, 11, drawY,
                        235 - ResourceLoader.arrowLabel.getWidth() - 10, 4);
            }

            // The body advances by the wrapped row count, so each message takes wrapped.length + 1
            // rows in total, as the scroll arithmetic assumes.
            drawY = drawY + wrapped.length * this.lineHeight;
        }

        if (this.scrollBar != null) {
            this.scrollBar.draw(g,
                    238 - ResourceLoader.arrowLabel.getWidth(),
                    this.listTop,
                    this.scrollOffset);
        }
    }

    @Override
    public final void handleKey(int keyCode) {
        // Keys 1 and 3 step to the previous or next tab and stop at the ends. topIndex is reset
        // here because refreshChannel resets only the cursor and scroll offset.
        if (FontRegistry.isKey1(keyCode)) {
            if (this.channelIndex > 0) {
                this.channelIndex = (byte) (this.channelIndex - 1);
                this.topIndex = 0;
                this.refreshChannel();
            }
        } else if (FontRegistry.isKey3(keyCode)) {
            if (this.channelIndex < this.channelNames.length - 1) {
                this.channelIndex = (byte) (this.channelIndex + 1);
                this.topIndex = 0;
                this.refreshChannel();
            }
        } else if (FontRegistry.isUpKey(keyCode, false)) {
            if (this.cursor > 0) {
                this.cursor = (byte) (this.cursor - 1);

                // Moving above topIndex scrolls up by one message. scrollOffset drops by that
                // message's pixel height scaled from content length to track length. The track is
                // the list height minus two scroll images; the content is totalLines * lineHeight
                // plus remainingSpace. For example, a 3-line message at lineHeight 12 takes 48
                // pixels, so with a 200-pixel track and 400 pixels of content the thumb moves up
                // 24.
                if (this.cursor < this.topIndex) {
                    this.topIndex = (byte) (this.topIndex - 1);

                    if (this.scrollBar != null) {
                        ChatMessage msg = ChatMessageQueue.getMessage(this.channelIndex, this.cursor);
                        short[][] wrapped = FontRegistry.fontDim.getWrappedLineIndices(msg.text,
                                240 - ResourceLoader.arrowLabel.getHeight() - 15);
                        int consumed = (wrapped.length + 1) * this.lineHeight;
                        this.scrollOffset -= consumed * (this.listBottom - this.listTop
                                - ResourceLoader.scrollImage.getHeight() * 2)
                                / (this.totalLines * this.lineHeight + this.remainingSpace());
                    }
                }
                this.refreshMenu();
            }
        } else if (FontRegistry.isDownKey(keyCode, false)) {
            // The cursor stops at the message count minus one. If the new cursor lies past
            // lastVisibleIndex, topIndex moves up one, then adjustScroll recomputes topIndex from
            // the cursor and resets the thumb.
            if (this.cursor < ChatMessageQueue.markChannelRead(this.channelIndex) - 1) {
                this.cursor = (byte) (this.cursor + 1);
                if (this.cursor > this.lastVisibleIndex()) {
                    this.topIndex = (byte) (this.topIndex + 1);
                    this.adjustScroll();
                }
                // The menu follows the newly selected message.
                this.refreshMenu();
            }
        } else if (FontRegistry.isFireKey(keyCode, false)) {
            // The ChoiceMenu returns the chosen index to onCommand.
            if (this.actionMenu != null && !this.actionMenu.isEmpty()) {
                this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null, this.actionMenu, true, true);
            }
        } else if (FontRegistry.isClearKey(keyCode)) {
            this.onExit();
        } else if (keyCode == Canvas.KEY_NUM0) {
            if (GameState.currentSettings == null) {
                GameState.currentSettings = new ChatMessage();
            }
            GameState.currentSettings.senderId = GameState.profile.score;
            GameState.currentSettings.senderName = GameState.profile.name;

            switch (this.channelIndex) {
                // In the private tab the recipient comes from the selected message. If the player
                // sent it, its channel and targetName are reused; otherwise the reply goes to its
                // sender's id and name. With no message under the cursor the draft is dropped and
                // no Notice opens.
                case 1: // CHANNEL_PRIVATE
                    ChatMessage target = ChatMessageQueue.getMessage(this.channelIndex, this.cursor);
                    if (target != null) {
                        if (target.senderId == GameState.profile.score) {
                            GameState.currentSettings.channel = target.channel;
                            GameState.currentSettings.targetName = target.targetName;
                        } else {
                            GameState.currentSettings.channel = target.senderId;
                            GameState.currentSettings.targetName = target.senderName;
                        }
                        this.game.overlay = new Notice(this.game,
                                (byte) 1,
                                "[PRIVATE:" + GameState.currentSettings.targetName + "]",
                                (byte) 0);
                    } else {
                        GameState.currentSettings = null;
                    }
                    break;
                default:
                    // Other tabs pass the tab index and its bracketed title, such as [WORLD], to
                    // the Notice.
                    this.game.overlay = new Notice(this.game,
                            (byte) this.channelIndex,
                            this.channelTitle,
                            (byte) 0);
                    break;
            }
        }
    }

    @Override
    public final void handleKeyRelease(int keyCode) {
    }

    @Override
    public final void onCommand(byte command) {
        // command is the index picked in the ChoiceMenu; out-of-range indices are ignored. The
        // matching MenuItem's code selects the action, which applies to the message under the
        // cursor.
        if (this.actionMenu == null || command >= this.actionMenu.size()) {
            return;
        }

        ChatMessage msg = ChatMessageQueue.getMessage(this.channelIndex, this.cursor);
        MenuItem item = (MenuItem) this.actionMenu.elementAt(command);

        switch (item.command) {
            case -120:
                // MAIL opens a DetailScreen for the sender in panel2, then leaves the chat.
                this.game.panel2 = new DetailScreen(this.game, msg.senderId, msg.senderName);
                this.onExit();
                break;

            case -118:
                // TALK starts a fresh private draft to the message's sender from any tab,
                // replacing any earlier draft.
                if (msg != null) {
                    GameState.currentSettings = new ChatMessage();
                    GameState.currentSettings.senderId = GameState.profile.score;
                    GameState.currentSettings.senderName = GameState.profile.name;
                    GameState.currentSettings.channel = msg.senderId;
                    GameState.currentSettings.targetName = msg.senderName;

                    this.game.overlay = new Notice(this.game,
                            (byte) 1,
                            "[PRIVATE:" + msg.senderName + "] ",
                            (byte) 0);
                }
                break;

            case -116:
                // FRIEND stores the sender's id and name in GameState.nextSlot and sends request
                // 3024. onEvent clears nextSlot only when the reply status is 1.
                GameState.nextSlot = new HighScoreEntry();
                GameState.nextSlot.score = msg.senderId;
                GameState.nextSlot.playerName = msg.senderName;
                this.game.requestServer((byte) 0, true, true, (short) 3024, GameState.pendingText);
                break;

            case 3:
                // TRADE clears and replaces any earlier GameState.currentTask with a new active
                // SlotList that holds the sender's id and name, then sends request 3030.
                GameState.saveVersion = 1;
                if (GameState.currentTask != null) {
                    System.out.println("-----Alert: you forget to clear last trade data.-----");
                    GameState.currentTask.clearAll();
                    GameState.currentTask = null;
                }

                GameState.currentTask = new SlotList();
                GameState.currentTask.active = true;
                GameState.currentTask.count = msg.senderId;
                GameState.currentTask.label = msg.senderName;

                this.game.requestServer((byte) 0, true, true, (short) 3030, GameState.pendingText);
                break;

            case 4:
                // TEAM stores only the sender's id in nextSlot and sends request 3039.
                GameState.nextSlot = new HighScoreEntry();
                GameState.nextSlot.score = msg.senderId;
                this.game.requestServer((byte) 0, true, true, (short) 3039, GameState.pendingText);
                break;
        }
    }

    @Override
    public final void onExit() {
        // Leaving resets none of this screen's fields; onResume and refreshChannel rebuild them.
        this.game.tradeOpen = false;
    }

    @Override
    public final void onFocusChanged(boolean gained) {
    }

    @Override
    public final void onEvent(HttpRequestTask request, byte status) {
        if (request == null) {
            return;
        }

        // Replies are matched by request.version. Status 1 runs the follow-up and each other
        // listed status shows its own GameText error in a PopupDialog; unlisted versions or
        // statuses do nothing.
        switch (request.version) {
            case 3030:
                switch (status) {
                    // A successful trade request resets the trade-related GameState and leaves the
                    // chat. It then shows a WaitingAlert and sends request 3032 straight away.
                    case 1:
                        GameState.saveVersion = 0;
                        GameState.timer = 0;
                        if (GameState.listE != null) {
                            GameState.listE.removeAllElements();
                        }
                        GameState.nextSlot = null;
                        this.onExit();
                        this.game.dialog = new WaitingAlert(this.game, (byte) 1);
                        this.game.requestServer((byte) 2, false, false, (short) 3032, GameState.pendingText);
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 43), (byte) 0);
                        break;
                    case 4:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 44), (byte) 0);
                        break;
                }
                break;

            case 3024:
                switch (status) {
                    case 1:
                        GameState.nextSlot = null;
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 28), (byte) 0);
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 29), (byte) 0);
                        break;
                    case 4:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 27), (byte) 0);
                        break;
                    case 5:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 31), (byte) 0);
                        break;
                }
                break;

            case 3039:
                switch (status) {
                    case 1:
                        GameState.nextSlot = null;
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 60), (byte) 0);
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 43), (byte) 0);
                        break;
                    case 4:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 57), (byte) 0);
                        break;
                    case 5:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 56), (byte) 0);
                        break;
                    case 6:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 27), (byte) 0);
                        break;
                    case 7:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 58), (byte) 0);
                        break;
                    case 8:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 59), (byte) 0);
                        break;
                }
                break;

            case 3050:
                switch (status) {
                    // Status 1 appends the draft in currentSettings to the tab shown now, then
                    // clears the draft.
                    case 1:
                        ChatMessageQueue.addMessage(this.channelIndex, GameState.currentSettings);
                        GameState.currentSettings = null;
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
        }
    }

    /**
     * Sums wrapped lines plus one header line over every message of the channel; the byte total
     * wraps past 127.
     */
    private byte countMessageLines() {
        byte total = 0;

        for (int i = 0; i < ChatMessageQueue.markChannelRead(this.channelIndex); i++) {
            ChatMessage msg = ChatMessageQueue.getMessage(this.channelIndex, i);
            total = (byte) (total + (FontRegistry.fontDim.getWrappedLineIndices(msg.text,
                    240 - ResourceLoader.arrowLabel.getHeight() - 15).length + 1));
        }
        return total;
    }

    /**
     * Pixels left blank under the last visible message: the list height minus the rows used by
     * messages topIndex through lastVisibleIndex. A 240-pixel list at lineHeight 12 holding 18
     * rows leaves 24. The scroll arithmetic adds this to totalLines * lineHeight to get the
     * content length.
     */
    private int remainingSpace() {
        int used = 0;

        for (byte i = this.topIndex; i <= this.lastVisibleIndex(); i++) {
            ChatMessage msg = ChatMessageQueue.getMessage(this.channelIndex, i);
            used += FontRegistry.fontDim.wrapLines(msg.text, 240 - ResourceLoader.arrowLabel.getHeight() - 15).length + 1;
        }
        return (this.listBottom - this.listTop) - used * this.lineHeight;
    }

    /**
     * Runs only when the content overflows. It recomputes topIndex from the cursor, then sets the
     * thumb to the pixel height of all messages above topIndex, scaled by track length over
     * content length. For example, 10 rows above at lineHeight 12 give 120 pixels; with a
     * 200-pixel track and 400 pixels of content the thumb sits at 60.
     */
    private void adjustScroll() {
        if (this.totalLines > this.maxVisibleLines) {
            this.computeTopIndex();

            int itemPosition = 0;

            if (this.scrollBar != null) {
                for (int i = 0; i < this.topIndex; i++) {
                    ChatMessage msg = ChatMessageQueue.getMessage(this.channelIndex, i);
                    itemPosition += FontRegistry.fontDim.wrapLines(msg.text, 240 - ResourceLoader.arrowLabel.getHeight() - 15).length + 1;
                }

                this.scrollOffset = itemPosition * this.lineHeight
                        * (this.listBottom - this.listTop - ResourceLoader.scrollImage.getHeight() * 2)
                        / (this.totalLines * this.lineHeight + this.remainingSpace());
            }
        }
    }

    public final void onResume() {
        // Returns to the first message of the current tab.
        this.topIndex = 0;
        this.refreshChannel();
    }

    public final void refreshChannel() {
        // Resets the cursor and scroll offset but not topIndex, which callers reset when they need
        // to.
        this.cursor = 0;
        this.scrollOffset = 0;
        this.channelTitle = "[" + this.channelNames[this.channelIndex] + "]";
        // A 240-pixel list at lineHeight 12 gives 20 rows.
        this.maxVisibleLines = (byte) ((this.listBottom - this.listTop) / this.lineHeight);
        this.totalLines = this.countMessageLines();

        if (this.totalLines > this.maxVisibleLines) {
            // The bar's content length is totalLines rows plus the blank space under the last
            // visible message.
            int trackHeight = this.totalLines * this.lineHeight + this.remainingSpace();
            int viewHeight = this.listBottom - this.listTop;
            this.scrollBar = new ProgressBar(viewHeight, trackHeight);
        } else {
            this.scrollBar = null;
        }

        this.refreshMenu();
    }

    /**
     * Offers FRIEND, TALK, MAIL, TEAM and TRADE only for a message whose senderId is positive and
     * differs from the player's own. Own messages, senderId -1 lines and an empty channel get an
     * empty menu. The byte codes given here are what onCommand switches on.
     */
    private void refreshMenu() {
        if (this.actionMenu == null) {
            this.actionMenu = new Vector();
        } else {
            this.actionMenu.removeAllElements();
        }

        ChatMessage currentMsg = ChatMessageQueue.getMessage(this.channelIndex, this.cursor);

        if (currentMsg != null
                && currentMsg.senderId != GameState.profile.score
                && currentMsg.senderId > 0) {
            this.actionMenu.addElement(new MenuItem("FRIEND", (byte) -116, true));
            this.actionMenu.addElement(new MenuItem("TALK", (byte) -118, true));
            this.actionMenu.addElement(new MenuItem("MAIL", (byte) -120, true));
            this.actionMenu.addElement(new MenuItem("TEAM", (byte) 4, true));
            this.actionMenu.addElement(new MenuItem("TRADE", (byte) 3, true));
        }
    }
}
