/*
 * Lets the player pick how many blood coins to buy with nimbus coins, then submits that choice to
 * the server. GameState.labelIds holds the shared state: slot 0 is the nimbus coin count, slot 1
 * is the number of blood coins per nimbus coin, and slot 2 receives the chosen amount just before
 * request 9005 is sent. A key press sets a direction, each paint applies one step in that
 * direction, and onEvent handles the server's replies; exit clears the panel and labelIds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BloodCoinExchangeScreen extends Screen {
	/**
	 * Vertical distance between the two single-line label rows in paint: the white font's height
	 * plus its leading.
	 */
	private int lineSpacing;
    /**
     * Most blood coins this exchange allows, which is nimbus coins times the rate; for example, 5
     * nimbus coins at a rate of 100 give 500.
     */
    private int exchangeLimit;
    /**
     * Blood coins chosen so far. It starts at 0 and changes only in steps of labelIds[1] in
     * adjustCoins, so it stays a multiple of the rate between 0 and exchangeLimit.
     */
    private int amount;
    private String rateInfo;
    
    /**
     * 0 means no key is held, 1 means raise the amount (right key) and 2 means lower it (left
     * key); adjustCoins reads it on every paint.
     */
    private byte adjustDirection = 0;
    
    /** Creates a new instance of BloodCoinExchangeScreen */
    public BloodCoinExchangeScreen(GameScreen game) {
    	super(game);
    	this.lineSpacing = FontRegistry.fontWhite.height + FontRegistry.fontWhite.leading;
        // Needs labelIds to be filled already, as BloodCoinSaver.read does when pendingAction is
        // 1; the limit is fixed here and never recomputed.
        this.exchangeLimit = GameState.labelIds[0] * GameState.labelIds[1];
        this.rateInfo = (new StringBuffer())
            .append("Exchange Rate: 1 Nimbus Coin = ")
            .append(GameState.labelIds[1])
            .append(" Blood Coin, so you can exchange a maximum of ")
            .append(this.exchangeLimit)
            .append(" Blood Coin.")
            .toString();
	}
    
	public final void paint(Graphics g) {
		this.game.paintSelector(g, (byte)9, (byte)0);
    	int infoOffset = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight();
            
    	DrawUtils.fillRect(g, 3813155, 0, infoOffset, 240, 220);
                
    	int textY = infoOffset + 4;
    	FontRegistry.fontDim.drawText(g, "Blood Coin: ", 5, textY, 4);
    	FontRegistry.fontWhite.drawText(g, String.valueOf(GameState.gameLoop.hero.bloodCoins), 5 + FontRegistry.fontDim.measureText("Blood Coin: ".toCharArray()), textY, 4);
        textY += this.lineSpacing;
        FontRegistry.fontDim.drawText(g, "Nimbus Coin: ", 5, textY, 4);
        FontRegistry.fontWhite.drawText(g, String.valueOf(GameState.labelIds[0]), 5 + FontRegistry.fontDim.charsWidth("Nimbus Coin: ".toCharArray()), textY, 4);
        textY += this.lineSpacing;
        // drawWrapped returns the y below its last line, so the rows after it follow however many
        // lines the rate text needs.
        textY = FontRegistry.fontDim.drawWrapped(g, this.rateInfo, 5, textY, 230, 4);
        textY += 10;
        textY = FontRegistry.fontDim.drawWrapped(g, "Please input Blood Coin: ", 5, textY, 230, 4);
                
    	// The panel height leaves colors.length+2 pixels above and below the yellow font;
    	// colors.length also sets the inset for the value text and both arrows.
    	DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 4608894, 5, textY, 230, FontRegistry.fontYellow.height + 2 * (ResourceLoader.colors.length + 2));
        FontRegistry.fontYellow.drawText(g, String.valueOf(this.amount), 120, textY + ResourceLoader.colors.length + 2, 1);
        // The mirrored left arrow sits colors.length+4 pixels inside the panel's left edge; the
        // next line places the right arrow at the same offset in from x 235, the panel's right
        // edge (5 + 230).
        DrawUtils.drawImage(g, ResourceLoader.arrowSel, 5 + ResourceLoader.colors.length + 4, textY + ResourceLoader.colors.length + 2 + (FontRegistry.fontYellow.ascent - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
        g.drawImage(ResourceLoader.arrowSel, 235 - ResourceLoader.colors.length - 4 - ResourceLoader.arrowSel.getWidth(), textY + ResourceLoader.colors.length + 2 + (FontRegistry.fontYellow.height - ResourceLoader.arrowSel.getHeight()) / 2, 0);
        this.game.paintSoftKeys(g, "EXCHANGE", "BACK", false);
        // The step is applied after drawing, so a held key changes the amount once per repaint and
        // the new value appears on the next paint.
        this.adjustCoins();
    }

	public final void handleKey(int keyCode) {
		if(FontRegistry.isKey3(keyCode)) {
            this.game.requestServer((byte) 0, true, true, (short)9008, GameState.pendingText);
        } else if(FontRegistry.isLeftKey(keyCode, false)) {
            this.adjustDirection = 2;
        } else if(FontRegistry.isRightKey(keyCode, false)) {
            this.adjustDirection = 1;
        } else {
        	if(FontRegistry.isFireKey(keyCode, false)) {
                // Fire checks the amount before sending: an amount of zero, or one above
                // exchangeLimit, only shows a popup and sends nothing.
                if(this.amount == 0) {
                    this.game.dialog = new PopupDialog(this.game, "PLEASE INPUT BLOOD COIN.", (byte) 0);
                    return;
                }
                if(this.amount > this.exchangeLimit) {
                    this.game.dialog = new PopupDialog(this.game, "YOUR NIMBUS COIN IS NOT ENOUGH.", (byte) 0);
                    return;
                }
                // Stored before request 9005 so that onEvent can credit this same amount when the
                // reply reports success.
                GameState.labelIds[2] = this.amount;
                this.game.requestServer((byte) 0, true, true, (short)9005, GameState.pendingText);
            } else if(FontRegistry.isClearKey(keyCode)) {
            	this.exit();
            }
        }
	}

	public final void handleKeyRelease(int keyCode) {
		this.adjustDirection = 0;
	}

	public final void onCommand(byte keyCode) {}

	public final void onExit() {
		this.exit();
	}

	public final void exit() {
		this.game.panel = null;
        // With labelIds dropped, the exchange data has to be fetched again before this screen can
        // be built anew, because the constructor reads it.
        GameState.labelIds = null;
        this.game.resetState();
	}

	public final void onFocusChanged(boolean focused) {}
	
	public final void onEvent(HttpRequestTask webHelper, byte param) {
		if(webHelper == null) {
            return;
        }
        // webHelper.version is compared with the codes 9005 and 9008 that handleKey passes to
        // requestServer; any other code or param is ignored.
        switch(webHelper.version) {
            case 9005:
                switch(param) {
                    case 1:
                        // The coins are credited before exit is called, because exit sets labelIds
                        // to null.
                        GameState.gameLoop.hero.bloodCoins += GameState.labelIds[2];
                        this.game.dialog = new PopupDialog(this.game, "CONGRATULATION, THE BLOOD COINS HAVE DEPOSITED YOUR ACCOUNT.", (byte) 0);
                        this.exit();
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    case 3:
                        // Shows the server's own message, which BloodCoinSaver.read stores in
                        // GameState.title when pendingAction is 3; if that is blank, the generic
                        // error message is shown instead.
                        if(!StringUtil.isBlank(GameState.title)) {
                            this.game.dialog = new PopupDialog(this.game, GameState.title.toUpperCase(), (byte) 0);
                        } else {
                            this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        }
                        break;
                }
                break;
            case 9008:
                switch(param) {
                    case 1:
                        this.game.panel = null;
                        GameState.labelIds = null;
                        // Swaps in an ExchangeScreen directly rather than calling exit, so
                        // resetState is not run on this path.
                        this.game.panel = new ExchangeScreen(this.game);
                        break;
                    case 2:
                        this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                }
                break;
        }
	}
	
	private void adjustCoins() {
        switch(this.adjustDirection) {
            case 1:
                // With a rate of 100 and a limit of 500, a right step from 400 gives 500, and from
                // 500 the amount stays at 500 because 600 would pass the limit.
                if(this.amount + GameState.labelIds[1] <= this.exchangeLimit) {
                    this.amount += GameState.labelIds[1];
                }
                break;
            case 2:
                // Lowering stops at 0: a left step from 100 gives 0, and from 0 nothing changes.
                if(this.amount - GameState.labelIds[1] >= 0) {
                    this.amount -= GameState.labelIds[1];
                }
                break;
        }
    }
}
