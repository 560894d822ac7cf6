/*
 * Asks a yes/no sound question and stores the answer in ToggleFlags.dirty: true for YES (fire) and
 * false for NO (clear). Either answer then closes the screen by clearing the game's panel. The
 * constructor resets the flag to false and fixes the prompt box layout once, which paint then
 * reuses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SoundConfirmScreen extends Screen {
	private int boxX;

	private int boxY;

	private int boxWidth;

	private int bottomY;

	private String label = null;

	public SoundConfirmScreen(GameScreen gameScreen) {
		super(gameScreen);
		ToggleFlags.dirty = false;
		// The title is the text before the colon, so the label reads SOUND.
		label = "SOUND: ".substring(0, "SOUND: ".indexOf(":"));
		boxWidth = 165;
		// Bottom limit for the prompt: screen height 320 less two button heights and one line
		// height.
		bottomY = 320 - (ResourceLoader.bgButton.getHeight() << 1) - ResourceLoader.bgLine.getHeight();
		// The shift binds after the subtraction, so boxX is (240 - 165) / 2 = 37.
		this.boxX = 240 - this.boxWidth >> 1;
		// center the wrapped prompt vertically, but never above the header
		if((this.boxY = 320 - FontRegistry.fontYellow.wrapText(GameText.soundPrompt(), this.boxWidth).length * FontRegistry.fontYellow.height >> 1) < ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight()) {
			this.boxY = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight();
		}
	}

	public final void paint(Graphics graphics) {
		GameScreen.paintBackground(graphics, (byte) 0);
		FontRegistry.fontTitle.drawText(graphics, this.label, 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
		FontRegistry.fontYellow.drawParagraph(graphics, GameText.soundPrompt(), this.boxX, this.boxY, this.boxWidth, this.bottomY, 0);
		this.game.paintSoftKeys(graphics, "YES", "NO", false);
	}

	public final void handleKey(int key) {
		if(FontRegistry.isFireKey(key, false)) {
			ToggleFlags.dirty = true;
			this.dismiss();
		} else if(FontRegistry.isClearKey(key)) {
			ToggleFlags.dirty = false;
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
		this.game.panel = null;
	}

	public final void onFocusChanged(boolean visible) {
	}

	public final void onEvent(HttpRequestTask task, byte result) {
	}
}
