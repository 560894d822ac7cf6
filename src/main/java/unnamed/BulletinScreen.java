/*
 * Shows a titled page whose body is the text in GameState.playerName, with OK and BACK soft keys.
 * Fire clears that text and hands the game's panel to a new ServerListScreen; clear or exit only
 * clears the text and the panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BulletinScreen extends Screen {
	public BulletinScreen(GameScreen gameScreen) {
		super(gameScreen);
	}

	public final void paint(Graphics graphics) {
		GameScreen.paintBackground(graphics, (byte) 0);
		FontRegistry.fontTitle.drawText(graphics, "BULLETIN", 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
		int top = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 5;
		FontRegistry.fontDim.drawParagraphTop(graphics, GameState.playerName, 5, top, 230, 4);
		this.game.paintSoftKeys(graphics, "OK", "BACK", false);
	}

	public final void handleKey(int key) {
		if(FontRegistry.isFireKey(key, false)) {
			// dismiss nulls game.panel, so the new panel has to be assigned after it or it would
			// be wiped at once.
			this.dismiss();
			this.game.panel = new ServerListScreen(this.game);
		} else if(FontRegistry.isClearKey(key)) {
			this.dismiss();
		}
	}

	public final void handleKeyRelease(int key) {
	}

	public final void onCommand(byte tick) {
	}

	public final void onExit() {
		this.dismiss();
	}

	public final void dismiss() {
		GameState.playerName = null;
		this.game.panel = null;
	}

	public final void onFocusChanged(boolean visible) {
	}

	public final void onEvent(HttpRequestTask task, byte result) {
		if(task == null) {
		}
	}
}
