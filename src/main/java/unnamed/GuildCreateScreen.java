/*
 * Shows a form for naming a new guild at a cost of 10000 coins and submits the name as request
 * 2008. Text goes into a TextEditor seeded from GameState.subtitle; the fire key copies it back
 * there, rejects a blank name and sends the request, and onEvent shows the reply's message.
 * subtitle survives failed submissions and is cleared only by clearAndExit, which also closes the
 * panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Guild creation form with guild-name field.
public final class GuildCreateScreen extends Screen {
	private TextEditor nameField = null;

	public GuildCreateScreen(GameScreen controller) {
		super(controller);
		this.nameField = new TextEditor(FontRegistry.fontYellow, StringUtil.orDefault(GameState.subtitle, ""),
			16, (byte) 0);
 	}

	public final void paint(Graphics g) {
		GameScreen.paintBackground(g, (byte) 0);
		// Text is centered in a 23-pixel header band starting at y 11: a font 15 high gives y = 11
		// + 4 = 15.
		FontRegistry.fontTitle.drawText(g,
			game.session.getMainEntity().creature.playerName, 5,
			11 + (23 - FontRegistry.fontTitle.height) /
			2, 4);
		GameScreen.drawCoinsRight(g, 235, 11 +
			(23 - ResourceLoader.moneyIcons[0].getHeight()) / 2,
			GameState.gameLoop.hero.gold);
		// The body starts below the button and line images plus 5; drawParagraphTop's result is
		// where the wrapped tutorial text ends, and the rows below build on it.
		int top = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() +
			5;
		int y = FontRegistry.fontGrey.drawParagraphTop(g, GameText.tutorialText((byte) 4),
			10, top,
			220, 4);
		y += 5;
		String costStr = "COST: ";
		FontRegistry.fontGrey.drawText(g, costStr,
			10, y,
			4);
		GameScreen.drawCoins(g, 10 + FontRegistry.fontGrey.measure(costStr.toCharArray()),
			y + (FontRegistry.fontGrey.height - ResourceLoader.moneyIcons[0].getHeight()) / 2,
			10000);
		y += FontRegistry.fontGrey.height + FontRegistry.fontGrey.lineGap + 5;
		String nameLabel = "GUILD NAME: ";
		FontRegistry.fontGrey.drawText(g, nameLabel,
			10, y,
			4);
		// The name box is 220 by 24 at x 10, and the text sits 8 pixels inside it with width 204.
		int nameY = y + (FontRegistry.fontGrey.height + FontRegistry.fontGrey.lineGap);
		int[] palette = new int[]{3089436, 6181442, 5851704,
			3089436};
		DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, palette, 4608894,
			10, nameY,
			220, 24);
		if(this.nameField != null) {
			this.nameField.paint(g, 18,
				nameY + (24 - FontRegistry.fontYellow.height) / 2,
				204, 4);
		}
		else {
			FontRegistry.fontYellow.drawText(g, StringUtil.orDefault(GameState.subtitle, ""),
				18, nameY + (24 -
				FontRegistry.fontYellow.height) / 2, 4);
		}
		// The right soft key shows BACK when the field is empty and CLEAR otherwise.
		// handleKey always exits on the clear key, so the field is expected to handle it
		// first while it holds text.
		if(this.nameField == null || this.nameField.getText().length() == 0) {
			game.paintSoftKeys(g, "CREATE", "BACK", false);
		}
		else {
			game.paintSoftKeys(g, "CREATE", "CLEAR", false);
		}
	}

	public final void handleKey(int keyCode) {
		// The editor gets each key first, so fire or clear reach the form only when the editor
		// declines them.
		if(this.nameField != null && this.nameField.handleKey(keyCode)) {
			return;
		}
		if(FontRegistry.isFireKey(keyCode, false)) {
			if(this.nameField != null) {
				// Copying before validation keeps the typed name in subtitle for a retry or the
				// next time the form opens.
				GameState.subtitle = this.nameField.getText();
			}
			if(StringUtil.isBlank(GameState.subtitle)) {
				game.dialog = new PopupDialog(game, GameText.fieldValidationMessage("GUILD NAME: ",
					3, 15, (byte) 0), (byte) 0);
				return;
			}
			game.requestServer((byte) 0, true, true, (short)2008,
				GameState.pendingText);
			return;
		}
		if(FontRegistry.isClearKey(keyCode)) {
			clearAndExit();
		}
	}

	public final void handleKeyRelease(int keyCode) {
		if(this.nameField != null) {
			if(this.nameField.handleKeyReleased(keyCode)) {
				return;
			}
		}
	}

	public final void onCommand(byte tick) {
	}

	public final void onExit() {
		this.clearAndExit();
	}

	public final void clearAndExit() {
		GameState.subtitle = null;
		game.panel = null;
		if(game.popup != null) {
			game.popup.resetState();
			game.popup = null;
		}
	}

	public final void onFocusChanged(boolean visible) {
	}

	public final void onEvent(HttpRequestTask response, byte result) {
		if(response == null) {
			return;
		}
		switch(response.version) {
		case 2008:
			switch(result) {
			case 1:
				// Only reply 1 closes the form; the other replies leave it open with the name
				// intact for another try. Reply 7 repeats the message of the local blank check.
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 70), (byte) 0);
				clearAndExit();
				return;

			case 2:
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
				return;

			case 3:
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 15), (byte) 0);
				return;

			case 4:
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 71), (byte) 0);
				return;

			case 5:
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 1), (byte) 0);
				return;

			case 6:
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 72), (byte) 0);
				return;

			case 7:
				game.dialog = new PopupDialog(game, GameText.fieldValidationMessage("GUILD NAME: ",
					3, 15, (byte) 0), (byte) 0);
				return;
			}
			return;
		}
	}
}
