/*
 * Lets the player write a titled message addressed to the game master and send it as a server
 * request. A fresh ItemRecord in GameState.nextMenu holds the draft, with name as the title and
 * description as the message body. Only one TextEditor exists at a time: moving between the two
 * fields commits its text to the draft and creates a new editor seeded from the other field. The
 * fire key validates both fields before sending, and onEvent closes the screen or reports an error
 * when the response to request 3059 arrives.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// mail compose
// write a message to the game master
public final class MessageComposeScreen extends Screen
{
    /**
     * Editor for whichever field activeField selects. Its text reaches the draft only on a field
     * change or on the fire key.
     */
    private TextEditor input = null;
    private int contentTop;
    private int contentBottom;
    private int rowHeight;
    /**
     * 0 selects the title field and 1 the message field.
     */
    private byte activeField;

    // set up an empty mail and the title editor
    public MessageComposeScreen(GameScreen parent)
    {
        super(parent);
        // Each compose session starts from an empty draft; goBack sets it back to null.
        GameState.nextMenu = new ItemRecord();

        rowHeight = 24;

        // The body starts below three stacked header images plus a 5-pixel margin, and ends the
        // button image's height plus 5 pixels short of 320.
        contentTop = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 5;
        contentBottom = 320 - ResourceLoader.bgButton.getHeight() - 5;

        // The first editor serves the title field and is given 30, the top of the title's 1-to-30
        // validation range.
        this.input = new TextEditor(FontRegistry.fontYellow, "", 30, (byte)0);
    }

    // paint mail
    public final void paint(Graphics g)
    {
        game.paintSelector(g, (byte)10, (byte)2);

        // The right soft key reads CLEAR while the current editor holds text and BACK when it is
        // empty.
        if (this.input != null && this.input.getText().length() > 0)
        {
            game.paintSoftKeys(g, "SEND", "CLEAR", false);
        }
        else
        {
            game.paintSoftKeys(g, "SEND", "BACK", false);
        }

        int[] panelColors = {
            0x2F241C,
            0x5E5242,
            0x594A38,
            0x2F241C
        };

        int y = contentTop;
        FontRegistry.fontGrey.drawText(g, "YOU CAN CALL GM!", 5, y, 4);
        // Rows are rowHeight (24) pixels apart, with 10 extra pixels below the intro line.
        y += rowHeight + 10;

        // To
        FontRegistry.fontGrey.drawText(g, "To:", 50, y, 8);
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x43382A, 55, y, 180, rowHeight);
        FontRegistry.fontDim.drawText(g, "GAME MASTER", 65, y + (rowHeight - FontRegistry.fontDim.height) / 2, 4);

        y += rowHeight;

        // Title
        FontRegistry.fontGrey.drawText(g, "Title:", 50, y, 8);

        // The focused field gets the highlight fill and the live editor; the unfocused field shows
        // its stored draft value.
        if (this.activeField == 0)
        {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x424D6B, 55, y, 180, rowHeight);

            if (this.input != null)
            {
                this.input.paint(g, 65, y + (rowHeight - FontRegistry.fontDim.height) / 2, 160, 4);
            }
            else
            {
                FontRegistry.fontWhite.drawText(g, StringUtil.orDefault(GameState.nextMenu.name, ""), 65, y + (rowHeight - FontRegistry.fontDim.ascent) / 2, 4);
            }
        }
        else
        {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x43382A, 55, y, 180, rowHeight);
            FontRegistry.fontDim.drawText(g, StringUtil.orDefault(GameState.nextMenu.name, ""), 65, y + (rowHeight - FontRegistry.fontDim.ascent) / 2, 4);
        }

        y += rowHeight;

        // Message
        FontRegistry.fontGrey.drawText(g, "Message:", 50, y, 8);

        if (this.activeField == 1)
        {
            // The message panel stretches from the current row down to contentBottom, with its
            // text inset 10 pixels at the top and bottom.
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x424D6B, 55, y, 180, contentBottom - y);

            if (this.input != null)
            {
                this.input.paintWrapped(g, 65, y + 10, 160, contentBottom - y - 20);
            }
            else
            {
                FontRegistry.fontWhite.drawParagraphClipped(
                    g,
                    StringUtil.orDefault(GameState.nextMenu.description, ""),
                    65,
                    y + 10,
                    y + 10,
                    160,
                    contentBottom - y - 20,
                    4
                );
            }
        }
        else
        {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x43382A, 55, y, 180, contentBottom - y);

            FontRegistry.fontDim.drawParagraphClipped(
                g,
                StringUtil.orDefault(GameState.nextMenu.description, ""),
                65,
                y + 10,
                y + 10,
                160,
                contentBottom - y - 20,
                4
            );
        }
    }

    // handle key input
    public final void handleKey(int key)
    {
        // The editor sees each key first; only keys it does not consume reach the navigation and
        // command handling below.
        if (this.input != null && this.input.handleKey(key))
        {
            return;
        }
        if (FontRegistry.isKey1(key))
        {
            game.panel = null;
            game.panel = new SoundOptionScreen(game);
        }
        else
        if (FontRegistry.isUpKey(key, false))
        {
            // Moving up stores the editor's text as the message, then opens a title editor seeded
            // with the saved title and given 30.
            if (this.activeField > 0)
            {
                this.activeField = 0;
                String text = "";

                if (this.input != null)
                {
                    text = this.input.getText();
                }

                GameState.nextMenu.description = text;

                this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.nextMenu.name, ""), 30, (byte)0);
            }
        }
        else
        if (FontRegistry.isDownKey(key, false))
        {
            // Moving down stores the editor's text as the title, then opens a message editor
            // seeded with the saved body and given 300, matching the message's validation range.
            if (this.activeField < 1)
            {
                this.activeField = 1;
                String text = "";

                if (this.input != null)
                {
                    text = this.input.getText();
                }

                GameState.nextMenu.name = text;

                this.input = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.nextMenu.description, ""), 300, (byte)0);
            }
        }
        else
        if (FontRegistry.isFireKey(key, false))
        {
            // Commits the focused field first, so the checks below see the latest text of both
            // fields.
            String text = "";

            if (this.input != null)
            {
                text = this.input.getText();
            }

            switch (this.activeField)
            {
                case 0:
                    GameState.nextMenu.name = text;
                    break;

                case 1:
                    GameState.nextMenu.description = text;
                    break;
            }

            // A blank title is reported before a blank message, and the request goes out only when
            // both are non-blank.
            if (StringUtil.isBlank(GameState.nextMenu.name))
            {
                game.dialog = new PopupDialog(game, GameText.fieldValidationMessage("TITLE ", 1, 30, (byte)0), (byte)0);

                return;
            }
            else if (StringUtil.isBlank(GameState.nextMenu.description))
             {
                game.dialog = new PopupDialog(game, GameText.fieldValidationMessage("MESSAGE ", 1, 300, (byte)0), (byte)0);

                return;
            }
            else
            {
                game.requestServer((byte)0, true, true, (short)3059, GameState.pendingText);
            }
        }
        else
        if (FontRegistry.isClearKey(key))
        {
            goBack();
        }
    }

    public final void handleKeyRelease(int key)
    {
        if (this.input != null && this.input.handleKeyReleased(key))
        {
            return;
        }
    }

    // focus entry
    public final void onCommand(byte type)
    {
    }

    public final void onExit() {
        // Leaving through a command behaves like the back key and discards the draft.
        this.goBack();
    }

    // close the screen
    public final void goBack()
    {
        // Drops the draft, closes the panel and resets the game state.
        GameState.nextMenu = null;
        game.panel = null;
        game.resetState();
    }

    public final void onFocusChanged(boolean visible)
    {
    }

    // server response
    public final void onEvent(HttpRequestTask task, byte code)
    {
        if (task == null)
        {
            return;
        }

        // Only responses to request 3059 are handled: code 1 closes the screen and shows a result
        // message, code 2 shows a generic error, and other codes do nothing.
        switch (task.version)
        {
            // send mail response
            case 3059:
                switch (code)
                {
                    // success: close and show the result
                    case 1:
                        // The screen is closed first and the dialog assigned afterwards, so the
                        // dialog is the last thing set.
                        this.goBack();
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)25), (byte)0);

                        return;

                    // error
                    case 2:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte)-1), (byte)0);

                        return;
                }

                break;
        }
    }
}
