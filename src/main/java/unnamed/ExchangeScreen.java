/*
 * Shows a screen for converting Lemon Coin (hero.bankGold) into WOD Coin (hero.gold) at the rate
 * held in GameState.offsetX. Left and right keys set a direction in keyAction, and each paint
 * calls adjustAmount to step the amount by one, within 0 and bankGold, until a key release clears
 * the direction. Fire validates the amount, parks it in GameState.offsetY and sends request 9007;
 * onEvent then updates both balances on success. Key 1 sends request 9004 and, on success,
 * replaces this panel with BloodCoinExchangeScreen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExchangeScreen extends Screen {
    /**
     * Line height of fontWhite (ascent plus descent), used to move paint down one text row.
     */
    private int rowSpacing;

    /**
     * Most WOD Coin obtainable: every Lemon Coin owned times the rate, computed once at
     * construction and only used inside rateText.
     */
    private int maxExchange;

    /**
     * Lemon Coin amount chosen by the player; adjustAmount keeps it between 0 and hero.bankGold.
     */
    private int exchangeAmount;

    private String rateText;

    /**
     * Held arrow direction: 0 none, 1 increase (right key), 2 decrease (left key); set in
     * handleKey, cleared on any key release and consumed on each paint.
     */
    private byte keyAction = 0;

    public ExchangeScreen(GameScreen host) {
        super(host);
        this.rowSpacing = FontRegistry.fontWhite.ascent + FontRegistry.fontWhite.descent;
        // Example: 5 Lemon Coin at a rate of 100 gives a maximum of 500 WOD Coin.
        this.maxExchange = GameState.gameLoop.hero.bankGold * GameState.offsetX;
        this.rateText = new StringBuffer().append("Exchange Rate: 1 Lemon Coin = ").append(GameState.offsetX).append(" WOD Coin, so you can exchange a maximum of ").append(this.maxExchange)
                .append(" WOD Coin.").toString();
    }

    public final void paint(Graphics gfx) {
        this.game.paintSelector(gfx, (byte) 9, (byte) 1);
        DrawUtils.fillRect(gfx, 3813155, 0, ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight(), 240, 220);
        // Text starts 4 pixels below the three header images stacked at the top of the screen.
        int row = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
        FontRegistry.fontDim.drawText(gfx, "Lemon Coin: ", 5, row, 4);
        FontRegistry.fontWhite.drawText(gfx, String.valueOf(GameState.gameLoop.hero.bankGold), 5 + FontRegistry.fontDim.measureText("Lemon Coin: ".toCharArray()), row, 4);
        row += this.rowSpacing;
        FontRegistry.fontDim.drawText(gfx, "WOD Coin: ", 5, row, 4);
        GameScreen.drawCoins(gfx, 5 + FontRegistry.fontDim.measureText("WOD Coin: ".toCharArray()), row, GameState.gameLoop.hero.gold);
        row += this.rowSpacing;
        row = FontRegistry.fontDim.drawParagraphTop(gfx, this.rateText, 5, row, 230, 4);
        row += 10;
        row = FontRegistry.fontDim.drawParagraphTop(gfx, "Please input Lemon Coin: ", 5, row, 230, 4);
        // The input box height is the yellow font ascent plus the border padding on both sides;
        // row is advanced by the same height once the arrows are drawn.
        DrawUtils.drawPanel(gfx, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, 5, row, 230, FontRegistry.fontYellow.ascent + 2 * (ResourceLoader.colors.length + 2));
        // The amount is drawn around x 120, the middle of the 240-pixel width that the clip also
        // uses.
        FontRegistry.fontYellow.drawText(gfx, String.valueOf(this.exchangeAmount), 120, row + ResourceLoader.colors.length + 2, 1);
        // The left arrow is the same image as the right one, flipped, placed just inside the box
        // border and centred vertically on the amount text.
        DrawUtils.drawImage(gfx, ResourceLoader.arrowSel, 5 + ResourceLoader.colors.length + 4, row + ResourceLoader.colors.length + 2 + (FontRegistry.fontYellow.ascent - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        gfx.drawImage(ResourceLoader.arrowSel, 235 - ResourceLoader.colors.length - 4 - ResourceLoader.arrowSel.getWidth(), row + ResourceLoader.colors.length + 2 + (FontRegistry.fontYellow.ascent - ResourceLoader.arrowSel.getHeight()) / 2, 0);
        row += FontRegistry.fontYellow.ascent + 2 * (ResourceLoader.colors.length + 2);
        FontRegistry.fontDim.drawText(gfx, "You will exchange: ", 5, row, 4);
        // Preview of the WOD Coin gained: amount times rate, e.g. 3 Lemon Coin at rate 100 shows
        // 300.
        GameScreen.drawCoins(gfx, 5 + FontRegistry.fontDim.measureText("You will exchange: ".toCharArray()), row, this.exchangeAmount * GameState.offsetX);
        this.game.paintSoftKeys(gfx, "EXCHANGE", "BACK", false);
        // The amount changes here rather than in handleKey, once per repaint while an arrow is
        // held, so holding a key repeats the step at the paint rate and the new value appears on
        // the next paint.
        adjustAmount();
    }

    public final void handleKey(int key) {
        if (FontRegistry.isKey1(key)) {
            // Key 1 only sends request 9004; the switch to the other exchange screen happens when
            // onEvent sees state 1 for it.
            this.game.requestServer((byte) 0, true, true, (short) 9004, GameState.pendingText);
        } else if (FontRegistry.isLeftKey(key, false)) {
            this.keyAction = 2;
        } else if (FontRegistry.isRightKey(key, false)) {
            this.keyAction = 1;
        } else if (FontRegistry.isFireKey(key, false)) {
            // Zero is rejected first, then an amount above the Lemon Coin owned; only an amount
            // passing both is sent.
            if (this.exchangeAmount == 0) {
                this.game.dialog = new PopupDialog(this.game, "PLEASE INPUT LEMON COIN.", (byte) 0);
            } else if (this.exchangeAmount > GameState.gameLoop.hero.bankGold) {
                this.game.dialog = new PopupDialog(this.game, "YOUR LEMON COIN IS NOT ENOUGH.", (byte) 0);
            } else {
                // The amount is stored in GameState.offsetY because the 9007 success handler reads
                // it from there to update both balances.
                GameState.offsetY = this.exchangeAmount;
                this.game.requestServer((byte) 0, true, true, (short) 9007, GameState.pendingText);
            }
        } else if (FontRegistry.isClearKey(key)) {
            onExit();
        }
    }

    public final void handleKeyRelease(int key) {
        // Any released key stops the stepping, not only the arrow that started it.
        this.keyAction = 0;
    }

    public final void onCommand(byte action) {
    }

    public final void onExit() // BaseScreen
    {
        // Clearing the panel and resetting the game state is how this screen closes.
        this.game.panel = null;
        this.game.resetState();
    }

    public final void onFocusChanged(boolean gained) {
    }

    public final void onEvent(HttpRequestTask event, byte state) // BaseScreen
    {
        if (event == null) {
            return;
        }
        // HttpRequestTask codes match the request codes sent from handleKey: 9004 for key 1 and 9007 for
        // fire.
        switch (event.version) {
            case 9004:
                switch (state) {
                    case 1:
                        this.game.panel = null;
                        this.game.panel = new BloodCoinExchangeScreen(this.game);
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        // A non-blank GameState.title is shown in upper case; otherwise the
                        // generic error text is used.
                        if (!StringUtil.isBlank(GameState.title)) {
                            this.game.dialog = new PopupDialog(this.game, GameState.title.toUpperCase(), (byte) 0);
                        } else {
                            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        }
                        break;
                }
                break;
            case 9007:
                switch (state) {
                    case 1:
                        // Success applies the trade locally: with gold 50, bankGold 5, offsetY 3
                        // and rate 100, gold becomes 350 and bankGold 2, and the screen then
                        // closes.
                        int wodCoins = GameState.gameLoop.hero.gold + GameState.offsetY * GameState.offsetX;
                        int lemonCoins = GameState.gameLoop.hero.bankGold - GameState.offsetY;
                        GameState.gameLoop.hero.gold = wodCoins;
                        GameState.gameLoop.hero.bankGold = lemonCoins;
                        this.game.dialog = new PopupDialog(this.game, "CONGRATULATION, THE WOD COINS HAVE DEPOSITED YOUR ACCOUNT.", (byte) 0);
                        onExit();
                        break;
                    case 3:
                        // State 3 from request 9007 is reported as too little Lemon Coin.
                        this.game.dialog = new PopupDialog(this.game, "YOUR LEMON COIN IS NOT ENOUGH.", (byte) 0);
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
        }
    }

    private void adjustAmount() {
        switch (this.keyAction) {
            case 1:
                // The upper bound is the Lemon Coin balance checked at each step, so the amount
                // never rises past what the hero owns.
                if (this.exchangeAmount < GameState.gameLoop.hero.bankGold) {
                    this.exchangeAmount++;
                }
                break;
            case 2:
                if (this.exchangeAmount > 0) {
                    this.exchangeAmount--;
                }
                break;
        }
    }
}
