/*
 * Shows a centred panel with the main entity's name as a title and its footer text as a scrollable
 * paragraph. The constructor measures the wrapped text against the window between textX and
 * textRight and adds a scroll bar only when the text is taller. handleKey then moves the text by
 * whole lines and the bar by scrollStep, and the fire key closes the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DialogScreen extends Screen {

    private int dialogWidth;
    private int dialogHeight;
    private int textX;
    private int textHeight;
    private int textRight;
    private int scrollY;
    private int scrollOffset;
    private int lineHeight;
    private BattleState creature;
    private int scrollStep;
    private ProgressBar scrollBar;

    public DialogScreen(GameScreen screen) {
        super(screen);
        dialogWidth = 180;
        dialogHeight = 120;
        lineHeight = 10;
        creature = null;
        creature = game.session.getMainEntity().creature;
        lineHeight = FontRegistry.fontWhite.height + FontRegistry.fontWhite.spacing;
        // These are the vertical bounds of the text window: below the panel border and the title
        // line, and above the bottom border. A 120 high panel on a 320 high screen spans 100 to
        // 220 before the borders are subtracted.
        textX = (320 - dialogHeight) / 2 + ResourceLoader.colors.length + 2
                + (FontRegistry.fontTitle.height + FontRegistry.fontTitle.spacing);
        textRight = (320 + dialogHeight) / 2 - ResourceLoader.colors.length - 2;
        // The text is wrapped to the panel width less 20; when footerText is null the default
        // prompt is measured instead.
        textHeight = FontRegistry.fontDim.getWrappedLineIndices(
                StringUtil.orDefault(creature.footerText, "What can I do for you?"),
                dialogWidth - 20).length * lineHeight;
        if (textHeight > textRight - textX) {
            scrollBar = new ProgressBar(textRight - textX, textHeight);
            // This is the bar movement per scrolled line, in proportion to visible over total
            // height: lineHeight 10, a window of 80 and text of 160 give 5.
            scrollStep = lineHeight * (textRight - textX) / textHeight;
        }
        scrollOffset = 0;
        scrollY = 0;
    }

    public final void paint(Graphics g) {
        int startX = (240 - dialogWidth) / 2 + 8;
        int startY = (320 - dialogHeight) / 2 + ResourceLoader.colors.length + 2;
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4405290,
                (240 - dialogWidth) / 2, (320 - dialogHeight) / 2, dialogWidth, dialogHeight);
        int textStartX = startX;
        int textStartY = startY;
        FontRegistry.fontTitle.drawText(g, creature.playerName, textStartX, textStartY, 4);

        textStartY += FontRegistry.fontTitle.height + FontRegistry.fontTitle.spacing;
        FontRegistry.fontDim.drawParagraphClipped(g, creature.footerText, textStartX, textStartY + scrollOffset, textX,
                dialogWidth - 20, textRight - textX, 4);

        game.paintSoftKeys(g, "OK", null, true);
        if (scrollBar != null) {
            scrollBar.draw(g, (240 + dialogWidth) / 2 - ResourceLoader.colors.length - 4
                    - ResourceLoader.scrollImage.getHeight(), textX, scrollY);
        }
    }

    public final void handleKey(int key) {
        if (FontRegistry.isFireKey(key, false)) {
            onExit();
        } else if (FontRegistry.isUpKey(key, false)) {
            // scrollOffset stays at zero or below; it is added to the text's y, so a negative
            // value moves the text up.
            if (scrollOffset < 0) {
                scrollOffset += lineHeight;
                scrollY -= scrollStep;
            }
        } else if (FontRegistry.isDownKey(key, false)) {
            // Scrolling down stops once the rest of the text fits within the window.
            if (textHeight + scrollOffset > textRight - textX) {
                scrollOffset -= lineHeight;
                scrollY += scrollStep;
            }
        }
    }

    public final void handleKeyRelease(int key) {
    }

    public final void onCommand(byte code) {
    }

    public final void onExit() {
        game.panel = null;
        scrollBar = null;
        creature = null;
        // The popup is reset before its reference is dropped.
        if (game.popup != null) {
            game.popup.resetState();
        }
        game.popup = null;
    }

    public final void onFocusChanged(boolean active) {
    }

    public final void onEvent(HttpRequestTask event, byte responseCode) {
    }
}
