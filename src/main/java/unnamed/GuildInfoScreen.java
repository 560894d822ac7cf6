package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Guild tab 0: the guild's name, counts, category and description, as the 3051 reply left them in
 * GameState.currentBoard. Key 3 asks for the member list (3052), which opens MemberListScreen. The
 * labels of the two counts (members) and of the category (leader) are guesses.
 */
public final class GuildInfoScreen extends Screen
{
	public GuildInfoScreen(GameScreen parent)
	{
		super(parent);
	}

	public final void paint(Graphics g)
	{
		game.paintSelector(g, (byte) 5, (byte) 0);

		DrawUtils.fillRect(g, 0x241d16, 0, 72, 240, 214);

		int lineHeight = FontRegistry.fontGrey.ascent + FontRegistry.fontGrey.descent + 4;
		// Every value starts after the width of "MEMBERS: ", the widest label with its space, so
		// all values share one column.
		int valueX = 10 + FontRegistry.fontGrey.measureText("MEMBERS: ".toCharArray());
		// The first row starts 5 pixels below the stacked label, button and line background
		// images.
		int y = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 5;

		FontRegistry.fontGrey.drawText(g, "NAME:", 10, y, 4);
		FontRegistry.fontGold.drawText(g, StringUtil.orDefault(GameState.currentBoard.itemName, ""), valueX, y, 4);
		y += lineHeight;

		FontRegistry.fontGrey.drawText(g, "MEMBERS:", 10, y, 4);
		// The two shorts are shown as one pair joined by a slash, e.g. 12/30.
		FontRegistry.fontGold.drawText(g, new StringBuffer().append(GameState.currentBoard.sellPrice).append("/").append(GameState.currentBoard.buyPrice).toString(), valueX, y, 4);
		y += lineHeight;

		FontRegistry.fontGrey.drawText(g, "LEADER:", 10, y, 4);
		FontRegistry.fontGold.drawText(g, StringUtil.orDefault(GameState.currentBoard.category, ""), valueX, y, 4);
		y += lineHeight + 5;

		// The description wraps at 220 pixels, so it fills x 10 to 230.
		FontRegistry.fontDim.drawParagraphTop(g, StringUtil.orDefault(GameState.currentBoard.itemDescription, ""), 10, y, 220, 4);

		game.paintSoftKeys(g, null, "BACK", false);
	}

	public final void handleKey(int key)
	{
		if (FontRegistry.isKey3(key))
		{
			game.requestServer((byte) 0, true, true, (short) 3052, GameState.pendingText);
		}
		else if (FontRegistry.isClearKey(key))
		{
			onExit();
		}
	}

	public final void handleKeyRelease(int key) { }

	public final void onCommand(byte choice) { }

	public final void onExit()
	{
		game.resetState();
		game.panel = null;
	}

	public final void onFocusChanged(boolean confirmed) { }

	/**
	 * Only reply 3052 is acted on; any other request id, and status 0, change nothing.
	 */
	public final void onEvent(HttpRequestTask req, byte status)
	{
		if (req == null) return;

		switch (req.version)
		{
			case 3052: // member list
				switch (status)
				{
					case 1: // success
						// Success replaces this panel with the member list, so onExit does not run
						// on this path.
						game.panel = new MemberListScreen(game);
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					// Status 3 means the player's guild membership is gone, so the guild fields
					// are cleared and the screen is left.
					case 3:
						onExit();

						// onExit has already dropped the panel, so these fields are cleared after
						// the screen is gone.
						GameState.profile.count = 0;
						GameState.profile.kind = 0;

						game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 0: break;
		}
	}
}
