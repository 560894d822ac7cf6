/*
 * Holds a fixed item vector and a byte selection. onKey moves the selection with wrap-around.
 * paint recomputes the box size on every call from the widest label and the title. game.menu is
 * cleared before the choice is passed on, so a handler that sets a new menu keeps it.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A titled list of MenuItem moved with up/down. The chosen index goes to the screen on top, else
 * to the FlowController, else to GameScreen.selectMenuItem; the clear key closes it. The two flags
 * are passed to FontRegistry's key checks: true takes only the D-pad, false the digit keys too.
 */
public final class ChoiceMenu {
    private final GameScreen game;
    private final BitmapFont font;
    private final String title;
    private final Vector items;
    private final boolean strictMove;
    private final boolean strictFire;
    private byte selected = 0;

    public ChoiceMenu(GameScreen game, BitmapFont font, String title, Vector items, boolean strictMove, boolean strictFire) {
        this.game = game;
        this.font = font;
        this.title = title;
        this.items = items;
        this.strictMove = strictMove;
        this.strictFire = strictFire;
    }

    public final void onKey(int key) {
        int count = items.size();
        // With an empty vector, moving and fire are ignored; clear still closes the menu.
        if (FontRegistry.isUpKey(key, strictMove) && count > 0) {
            // Wraps around. For example, with count 5 and selected 0, (0 + 5 - 1) % 5 = 4, the
            // last item.
            selected = (byte) ((selected + count - 1) % count);
        } else if (FontRegistry.isDownKey(key, strictMove) && count > 0) {
            selected = (byte) ((selected + 1) % count);
        } else if (FontRegistry.isFireKey(key, strictFire) && count > 0) {
            game.menu = null;
            // Order of priority: the trade screen (only while tradeOpen), then panel3, panel2,
            // panel.
            Screen top = game.tradeOpen && game.trade != null ? game.trade
                    : game.panel3 != null ? game.panel3 : game.panel2 != null ? game.panel2 : game.panel;
            if (top != null) {
                top.onCommand(selected);
            } else if (game.popup != null) {
                game.popup.handleSelection(selected);
            } else {
                game.selectMenuItem(selected);
            }
        } else if (FontRegistry.isClearKey(key)) {
            game.menu = null;
            // While any panel is open, clear only dismisses the menu. Otherwise it resets the
            // popup if there is one, else the game screen.
            if (game.panel == null && game.panel2 == null && game.panel3 == null) {
                if (game.popup != null) {
                    game.popup.resetState();
                } else {
                    game.resetState();
                }
            }
        }
    }

    public final void paint(Graphics g) {
        int pitch = font.ascent + font.descent + 4;
        int width = 0;
        for (int i = 0; i < items.size(); i++) {
            width = Math.max(width, DrawUtils.textWidth(font, ((MenuItem) items.elementAt(i)).label));
        }
        if (title != null) {
            // At most 200 px of the title counts toward the width.
            width = Math.max(width, Math.min(200, DrawUtils.textWidth(font, title)));
        }
        width += 2 * (ResourceLoader.colors.length + 8);
        int rows = items.size() + (title != null ? 1 : 0);
        int height = rows * pitch + 2 * (ResourceLoader.colors.length + 4);
        int x = (240 - width) / 2;
        // Clamped at 0, so a menu taller than the screen starts at the top rather than above it.
        int y = Math.max(0, (320 - height) / 2);
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, x, y, width, height);
        int rowY = y + ResourceLoader.colors.length + 4;
        if (title != null) {
            // Title and labels are centred on x 120, the middle of the 240 px screen.
            font.drawText(g, title, 120, rowY + 2, 1);
            rowY += pitch;
        }
        for (int i = 0; i < items.size(); i++) {
            if (i == selected) {
                g.setColor(0x6C5D3A);
                g.fillRect(x + ResourceLoader.colors.length + 2, rowY, width - 2 * (ResourceLoader.colors.length + 2), pitch);
            }
            font.drawText(g, ((MenuItem) items.elementAt(i)).label, 120, rowY + 2, 1);
            rowY += pitch;
        }
    }
}
