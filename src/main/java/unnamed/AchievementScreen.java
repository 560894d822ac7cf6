/*
 * Shows a centred, fixed-width summary box of quest and kill counts from GameState.columns,
 * dismissed with the fire key. The constructor sizes the box from the wrapped title and the label
 * count, totals the four monster counts and finds where the value column starts. paint then draws
 * the title, the label and value rows and an OK soft key. Leaving clears GameState.columns and the
 * game's panel, so the counts are shown only once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AchievementScreen extends Screen
{

	public AchievementScreen(GameScreen gamescreen)
	{
		super(gamescreen);
		title = "Congratulations your level reach 60, your achievements as below:";
		width = 200;
		height = 2 * (ResourceLoader.colors.length + 4) + 10;
		// Adds one green-font line per wrapped title line.
		height += FontRegistry.fontGreen.wrapText(title, width - 2 * (ResourceLoader.colors.length + 4)).length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading);
		height += labels.length * (FontRegistry.fontDim.height + FontRegistry.fontDim.leading);
		// Monster Killed is the sum of columns 1 to 4, for example 5 + 3 + 1 + 0 = 9. With no
		// columns it stays 0.
		if(GameState.columns != null)
			killTotal = GameState.columns[1] + GameState.columns[2] + GameState.columns[3] + GameState.columns[4];
		valueX = (240 - width) / 2 + ResourceLoader.colors.length + 16;
		int i = 0;
		for(int index = 0; index < labels.length; index++)
		{
			int session;
			if((session = FontRegistry.fontDim.measureWidth(labels[index].toCharArray())) > i)
				i = session;
		}

		// Values start past the widest label, so every value lines up in one column.
		valueX += i;
	}

	public final void paint(Graphics g)
	{
		GameScreen.paintBackground(g, width, height);
		int x0 = (240 - width) / 2 + ResourceLoader.colors.length + 4;
		int y0 = (320 - height) / 2 + ResourceLoader.colors.length + 4;
		y0 = FontRegistry.fontGreen.drawWrapped(g, title, x0, y0, width - 2 * (ResourceLoader.colors.length + 2), 4);
		x0 += 14;
		y0 += 10;
		FontRegistry.fontDim.drawText(g, labels[0], x0, y0, 4);
		FontRegistry.fontWhite.drawText(g, String.valueOf(GameState.columns[0]), valueX, y0, 4);
		y0 += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
		FontRegistry.fontDim.drawText(g, labels[1], x0, y0, 4);
		FontRegistry.fontWhite.drawText(g, String.valueOf(killTotal), valueX, y0, 4);
		y0 += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
		for(int index = 2; index < labels.length; index++)
		{
			FontRegistry.fontDim.drawText(g, labels[index], x0 + 10, y0, 4);
			// Rows 2 to 5 show columns 1 to 4, so "Boss: " at index 4 shows columns[3]. They are
			// indented 10 px as parts of the kill total.
			FontRegistry.fontWhite.drawText(g, String.valueOf(GameState.columns[index - 1]), valueX + 10, y0, 4);
			y0 += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
		}

		game.paintSoftKeys(g, "OK", null, true);
	}

	public final void handleKey(int i)
	{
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
		GameState.columns = null;
		game.panel = null;
	}

	public final void onFocusChanged(boolean flag)
	{
	}

	public final void onEvent(HttpRequestTask requesttask, byte byte0)
	{
	}

	private int valueX;
	private int killTotal;
	private String title;
	private String labels[] = {
			"Quests Completed: ", "Monster Killed: ", "Normal Monsters: ", "Elite Monsters: ", "Boss: ", "Captain: "
	};
	private int width;
	private int height;
}
