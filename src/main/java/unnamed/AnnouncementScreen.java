/*
 * Sizes a box once in the constructor to fit the wrapped title and a label column, then each paint
 * draws the level, maximum HP and maximum MP beside their labels. The level comes from
 * GameState.gameLoop.turnCounter; both maximums come from the hero. Fire is the only key that does
 * anything.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Level-up notice. GameScreen opens it while GameState.vibrateOn is set, after the battle result
 * reply has stored the new maximum HP and MP; OK closes it.
 */
public final class AnnouncementScreen extends Screen
{

	public AnnouncementScreen(GameScreen gamescreen)
	{
		super(gamescreen);
		title = "Congratulations, your level is up!";
		width = 200;
		// Same box as AchievementScreen: the border on both sides plus 10 px, then the wrapped title
		// and one line per label.
		height = 2 * (ResourceLoader.colors.length + 4) + 10;
		height += FontRegistry.fontGreen.getWrappedLineIndices(title, width - 2 * (ResourceLoader.colors.length + 4)).length * (FontRegistry.fontGreen.ascent + FontRegistry.fontGreen.descent);
		height += labels.length * (FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent);
		valueX = (240 - width) / 2 + ResourceLoader.colors.length + 16;
		int i = 0;
		for(int index = 0; index < labels.length; index++)
		{
			int w;
			if((w = FontRegistry.fontDim.measureText(labels[index].toCharArray())) > i)
				i = w;
		}

		valueX += i;
	}

	public final void paint(Graphics g)
	{
		GameScreen.paintBackground(g, width, height);
		int x0 = (240 - width) / 2 + ResourceLoader.colors.length + 4;
		int y0 = (320 - height) / 2 + ResourceLoader.colors.length + 4;
		// drawParagraphTop returns the y below the last wrapped title line, so the rows start
		// under the title however many lines it takes.
		y0 = FontRegistry.fontGreen.drawParagraphTop(g, title, x0, y0, width - 2 * (ResourceLoader.colors.length + 2), 4);
		x0 += 14;
		y0 += 10;
		PlayerStats hero = GameState.gameLoop.hero;
		// The order must match labels: level, max HP, max MP.
		int[] values = { GameState.gameLoop.turnCounter, hero.maxHitPoints, hero.maxMagicPoints };
		for(int index = 0; index < labels.length; index++)
		{
			FontRegistry.fontDim.drawText(g, labels[index], x0, y0, 4);
			FontRegistry.fontWhite.drawText(g, String.valueOf(values[index]), valueX, y0, 4);
			y0 += FontRegistry.fontDim.ascent + FontRegistry.fontDim.descent;
		}

		game.paintSoftKeys(g, "OK", null, true);
	}

	public final void handleKey(int i)
	{
		// With the flag false, the digit fire key counts as well as the D-pad.
		if(FontRegistry.isFireKey(i, false))
			onExit();
	}

	public final void handleKeyRelease(int i)
	{
	}

	public final void onCommand(byte byte0)
	{
	}

	public final void onExit()
	{
		// Clearing vibrateOn ends the condition under which GameScreen opens this notice.
		GameState.vibrateOn = false;
		game.panel = null;
	}

	public final void onFocusChanged(boolean flag)
	{
	}

	public final void onEvent(HttpRequestTask requesttask, byte byte0)
	{
	}

	private int valueX;
	private String title;
	private String labels[] = {
			"Level: ", "Max HP: ", "Max MP: "
	};
	private int width;
	private int height;
}
