package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Story intro shown when entering the game with the story option on (ToggleFlags.selected 0 or 2):
 * the intro text scrolls by until fire or clear skips it, then the chosen character enters the map
 * as CharacterSelectScreen does with the story off.
 */
public final class StoryIntro extends Screen {
	private ScrollingText story;

	public StoryIntro(GameScreen gameScreen) {
		super(gameScreen);
		this.story = new ScrollingText(FontRegistry.fontYellow, GameText.introStory(), 240, 320);
	}

	public final void paint(Graphics graphics) {
		GameScreen.paintMenuBackground(graphics, (byte) 0);
		// Centres the title in a 23-pixel band that starts at y 11. With an ascent of 13 the text
		// starts at y 16.
		FontRegistry.fontTitle.drawText(graphics, "STORY", 120, 11 + (23 - FontRegistry.fontTitle.ascent) / 2, 1);
		// A 5-pixel margin on each side of the 240-pixel width leaves 230 for the text.
		this.story.drawScrolling(graphics, 5, (320 - FontRegistry.fontYellow.ascent) / 2, 230);
		this.game.paintSoftKeys(graphics, "OK", "SKIP", false);
	}

	public final void handleKey(int key) {
		// Fire and clear both skip the story, whatever the soft keys are labelled.
		if(FontRegistry.isFireKey(key, false) || FontRegistry.isClearKey(key)) {
			this.onExit();
		}
	}

	public final void handleKeyRelease(int key) {
	}

	public final void onCommand(byte index) {
	}

	/**
	 * The character select screen comes back before 1010 goes out, since it is the one that
	 * handles the reply (entering the map, or the error dialogs).
	 */
	public final void onExit() {
		this.story = null;
		this.game.panel = new CharacterSelectScreen(this.game);
		CharacterSelectScreen.enterGame(this.game);
	}

	public final void onFocusChanged(boolean yes) {
	}

	public final void onEvent(HttpRequestTask task, byte result) {
	}
}
