/*
 * Edits a consignment listing for GameState.currentEntry. The player picks a number, one of three
 * day counts and a price split into three coin parts, then sends it to the server. The price is
 * kept twice: in priceDigits and in currentEntry.durability as part0*10000 + part1*100 + part2,
 * and every key path that changes a part rebuilds durability so the two agree. handleKey moves
 * selectedRow and creates a TextEditor bound to the selected price part, and paint draws from
 * those same fields. The server's answer to request 3044 arrives in onEvent, and reset closes the
 * topmost panel and clears currentEntry.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ConsignScreen extends Screen {

	/**
	 * Holds the text of the selected price part. It is created on entering the price row or
	 * switching parts, and set back to null when leaving the price row upward, so it is non-null
	 * only while row 2 is selected.
	 */
	private TextEditor editor = null;
	/**
	 * Indexed by durationIndex; the day count sent on consign is durationIndex + 1, so this order
	 * must match.
	 */
	private String[] durationNames = new String[] { "1 DAY", "2 DAYS", "3 DAYS" };
	/**
	 * Highlighted row: 0 number, 1 days, 2 price. The up and down handlers keep it within 0..2.
	 */
	private byte selectedRow;
	/**
	 * Wrapped at both ends by the left and right keys, so it stays a valid index into
	 * durationNames.
	 */
	private byte durationIndex;
	/**
	 * Which price part the editor is bound to, 0..2; set back to 0 whenever the price row is left
	 * upward.
	 */
	private byte digitIndex;
	/**
	 * Price parts whose weights in durability are 10000, 100 and 1.
	 */
	private int[] priceDigits = new int[3];

	public ConsignScreen(GameScreen owner) {
		super(owner);

		// split the stored price into its three coin parts for editing
		priceDigits[0] = GameState.currentEntry.durability / 10000;
		// Example: durability 12345 gives parts 1, 23 and 45; for a non-negative durability the
		// last two parts always fall in 0..99.
		priceDigits[1] = (GameState.currentEntry.durability % 10000) / 100;
		priceDigits[2] = (GameState.currentEntry.durability % 100);
	}

	@Override
	public final void paint(Graphics g) {
		// The title is centred across the 240-pixel width and vertically inside a 23-pixel band
		// starting at y 11.
		GameScreen.paintBackground(g, (byte) 0);
		FontRegistry.fontTitle.drawText(g, "CONSIGN ITEM", 240 / 2, 11 + (23 - FontRegistry.fontTitle.height) / 2,
				Graphics.HCENTER);

		// Fill colours for the full-width rows; the price panels use ResourceLoader.colors
		// instead.
		final int[] panelColors = new int[] { 0x2f241c, 0x5e5242, 0x594a38, 0x2f241c, 0x3a3125, 0x3a3125 };

		// item
		int cursX = 5 + FontRegistry.fontGrey.measure("Consign Fee:".toCharArray()), cursY = ResourceLoader.bgButton
				.getHeight() + ResourceLoader.bgLine.getHeight() + 5;
		// cursX is the width of the longest label plus 5, so every right-aligned label ends at the
		// same column and none is clipped. The rows start below the button and line backgrounds,
		// and each later row is 30 pixels tall.
		FontRegistry.fontGrey.drawText(g, "Item:", cursX, cursY + (30 - FontRegistry.fontGrey.height) / 2,
				Graphics.RIGHT);
		// The bag image holds two cells side by side. Only the first, half the image wide, is
		// drawn as a frame, and the icon is centred inside that half.
		DrawUtils.drawImageTile(g, ResourceLoader.bgBag, cursX, cursY, 2,
				ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
		if (GameState.currentEntry.icon != null)
			g.drawImage(GameState.currentEntry.icon, cursX + (ResourceLoader.bgBag.getWidth() / 2
					- GameState.currentEntry.icon.getWidth()) / 2, cursY + (ResourceLoader.bgBag.getHeight()
					- GameState.currentEntry.icon.getHeight()) / 2, 0);
		// The title's font is chosen by the entry's stage, and the text sits just right of the
		// frame.
		FontRegistry.fontForLevel(GameState.currentEntry.stage).drawText(g, GameState.currentEntry.title,
				cursX + ResourceLoader.bgBag.getWidth() / 2 + 2, cursY + 4, Graphics.LEFT);

		// number
		cursY += ResourceLoader.bgBag.getHeight();
		FontRegistry.fontGrey.drawText(g, "Number:", cursX, cursY + (30 - FontRegistry.fontGrey.height) / 2,
				Graphics.RIGHT);
		// A selected row gets fill 0x46537e with dim text, and an unselected one gets 0x43382a
		// with white text; the days and fee rows repeat this pattern.
		if (selectedRow == 0) {
			DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x46537e,
					cursX + 2, cursY, 240 - cursX - 7, 30);

			// Shows currentEntry.armor, the number the left and right keys change on this row.
			FontRegistry.fontDim.drawText(g, String.valueOf(GameState.currentEntry.armor), cursX / 2
					+ 2 + 116, cursY + (30 - FontRegistry.fontDim.height) / 2, Graphics.HCENTER);

		} else {
			DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x43382a,
					cursX + 2, cursY, 240 - cursX - 7, 30);

			FontRegistry.fontWhite.drawText(g, String.valueOf(GameState.currentEntry.armor), cursX / 2
					+ 2 + 116, cursY + (30 - FontRegistry.fontWhite.height) / 2, Graphics.HCENTER);

		}
		// Arrows at both ends hint at left and right input; the left one is the same image flipped
		// horizontally.
		DrawUtils.drawImage(g, ResourceLoader.arrowSel, cursX + 12, cursY
				+ (30 - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
		g.drawImage(ResourceLoader.arrowSel, 240 - 15 - ResourceLoader.arrowSel.getWidth(), cursY
				+ (30 - ResourceLoader.arrowSel.getHeight()) / 2, 0);

		// duration
		cursY += 30;
		FontRegistry.fontGrey.drawText(g, "Days:", cursX, cursY + (30 - FontRegistry.fontGrey.height) / 2,
				Graphics.RIGHT);
		if (selectedRow == 1) {
			DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x46537e,
					cursX + 2, cursY, 240 - cursX - 7, 30);
			// durationIndex is always wrapped into range by the key handlers, so this lookup
			// cannot go out of bounds.
			FontRegistry.fontDim.drawText(g, durationNames[durationIndex], cursX / 2 + 2 + 116, cursY
					+ (30 - FontRegistry.fontDim.height) / 2, Graphics.HCENTER);
		} else {
			DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x43382a,
					cursX + 2, cursY, 240 - cursX - 7, 30);
			FontRegistry.fontWhite.drawText(g, durationNames[durationIndex], cursX / 2 + 2 + 116, cursY
					+ (30 - FontRegistry.fontWhite.height) / 2, Graphics.HCENTER);
		}
		DrawUtils.drawImage(g, ResourceLoader.arrowSel, cursX + 12, cursY
				+ (30 - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
		g.drawImage(ResourceLoader.arrowSel, 240 - 15 - ResourceLoader.arrowSel.getWidth(), cursY
				+ (30 - ResourceLoader.arrowSel.getHeight()) / 2, 0);

		// price
		cursY += 30;
		FontRegistry.fontGrey.drawText(g, "Price:", cursX, cursY + (30 - FontRegistry.fontGrey.height) / 2,
				Graphics.RIGHT);
		// Draws three panels 50, 40 and 40 wide, each followed by its coin icon. x advances by
		// panel offset plus icon width, so the parts line up identically whether or not the row is
		// selected.
		if (selectedRow == 2) {
			{
				int tmpXCords = cursX;
				if (digitIndex == 0) {
					DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors,
							0x46537e, tmpXCords + 2, cursY, 50, 30);
					g.drawImage(ResourceLoader.moneyIcons[0], tmpXCords + 55, cursY
							+ (30 - ResourceLoader.moneyIcons[0].getHeight()) / 2, 0);
					// Only the part at digitIndex shows the live editor text; every other part
					// shows its stored value right-aligned.
					if (editor != null) {
						editor.paint(g, tmpXCords + 47, cursY + (30 - FontRegistry.fontYellow.height) / 2, 50, 8);
					} else {
						FontRegistry.fontDim.drawText(g, String.valueOf(priceDigits[0]), tmpXCords + 47, cursY
								+ (30 - FontRegistry.fontYellow.height) / 2, Graphics.RIGHT);
					}

				} else {
					DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors,
							0x43382a, tmpXCords + 2, cursY, 50, 30);
					g.drawImage(ResourceLoader.moneyIcons[0], tmpXCords + 55, cursY
							+ (30 - ResourceLoader.moneyIcons[0].getHeight()) / 2, 0);
					FontRegistry.fontDim.drawText(g, String.valueOf(priceDigits[0]), tmpXCords + 47, cursY
							+ (30 - FontRegistry.fontYellow.height) / 2, Graphics.RIGHT);

				}
				// next digit
				tmpXCords += 55 + ResourceLoader.moneyIcons[0].getWidth();
				if (digitIndex == 1) {
					DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors,
							0x46537e, tmpXCords + 2, cursY, 40, 30);
					g.drawImage(ResourceLoader.moneyIcons[1], tmpXCords + 45, cursY
							+ (30 - ResourceLoader.moneyIcons[1].getHeight()) / 2, 0);
					if (editor != null) {
						editor.paint(g, tmpXCords + 37, cursY + (30 - FontRegistry.fontYellow.height) / 2, 30, 8);
					} else {
						FontRegistry.fontDim.drawText(g, String.valueOf(priceDigits[1]), tmpXCords + 37, cursY
								+ (30 - FontRegistry.fontYellow.height) / 2, Graphics.RIGHT);
					}
				} else {
					DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors,
							0x43382a, tmpXCords + 2, cursY, 40, 30);
					g.drawImage(ResourceLoader.moneyIcons[1], tmpXCords + 45, cursY
							+ (30 - ResourceLoader.moneyIcons[1].getHeight()) / 2, 0);
					FontRegistry.fontDim.drawText(g, String.valueOf(priceDigits[1]), tmpXCords + 37, cursY
							+ (30 - FontRegistry.fontYellow.height) / 2, Graphics.RIGHT);
				}
				// next digit
				tmpXCords += 45 + ResourceLoader.moneyIcons[1].getWidth();
				if (digitIndex == 2) {
					DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors,
							0x46537e, tmpXCords + 2, cursY, 40, 30);
					g.drawImage(ResourceLoader.moneyIcons[2], tmpXCords + 45, cursY
							+ (30 - ResourceLoader.moneyIcons[2].getHeight()) / 2, 0);
					if (editor != null) {
						editor.paint(g, tmpXCords + 37, cursY + (30 - FontRegistry.fontYellow.height) / 2, 30, 8);
					} else {
						FontRegistry.fontDim.drawText(g, String.valueOf(priceDigits[2]), tmpXCords + 37, cursY
								+ (30 - FontRegistry.fontYellow.height) / 2, Graphics.RIGHT);
					}
				} else {
					DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors,
							0x43382a, tmpXCords + 2, cursY, 40, 30);
					g.drawImage(ResourceLoader.moneyIcons[2], tmpXCords + 45, cursY
							+ (30 - ResourceLoader.moneyIcons[2].getHeight()) / 2, 0);
					FontRegistry.fontDim.drawText(g, String.valueOf(priceDigits[2]), tmpXCords + 37, cursY
							+ (30 - FontRegistry.fontYellow.height) / 2, Graphics.RIGHT);
				}

			}
		} else {
			// With the row unselected, all three parts use the plain fill and their stored values.
			int tmpXCords = cursX;
			DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382a,
					tmpXCords + 2, cursY, 50, 30);
			g.drawImage(ResourceLoader.moneyIcons[0], tmpXCords + 55, cursY
					+ (30 - ResourceLoader.moneyIcons[0].getHeight()) / 2, 0);
			FontRegistry.fontDim.drawText(g, String.valueOf(priceDigits[0]), tmpXCords + 47, cursY
					+ (30 - FontRegistry.fontYellow.height) / 2, Graphics.RIGHT);
			// next digit
			tmpXCords += 55 + ResourceLoader.moneyIcons[0].getWidth();
			DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382a,
					tmpXCords + 2, cursY, 40, 30);
			g.drawImage(ResourceLoader.moneyIcons[1], tmpXCords + 45, cursY
					+ (30 - ResourceLoader.moneyIcons[1].getHeight()) / 2, 0);
			FontRegistry.fontDim.drawText(g, String.valueOf(priceDigits[1]), tmpXCords + 37, cursY
					+ (30 - FontRegistry.fontYellow.height) / 2, Graphics.RIGHT);
			// next digit
			tmpXCords += 45 + ResourceLoader.moneyIcons[1].getWidth();
			DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382a,
					tmpXCords + 2, cursY, 40, 30);
			g.drawImage(ResourceLoader.moneyIcons[2], tmpXCords + 45, cursY
					+ (30 - ResourceLoader.moneyIcons[2].getHeight()) / 2, 0);
			FontRegistry.fontDim.drawText(g, String.valueOf(priceDigits[2]), tmpXCords + 37, cursY
					+ (30 - FontRegistry.fontYellow.height) / 2, Graphics.RIGHT);

		}

		// consign fee
		cursY += 30;
		FontRegistry.fontGrey.drawText(g, "Consign Fee:", cursX, cursY + (30 - FontRegistry.fontGrey.height) / 2,
				Graphics.RIGHT);
		if (selectedRow == 3)
			DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x46537e,
					cursX + 2, cursY, 240 - cursX - 7, 30);
		else
			DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, panelColors, 0x43382a,
					cursX + 2, cursY, 240 - cursX - 7, 30);
		{
			// The coins drawn come from computeFee, so they follow every price or day change on
			// the next paint.
			GameScreen.drawCoins(g, cursX + 12, cursY + (30 - ResourceLoader.moneyIcons[0].getHeight()) / 2,
					computeFee());
		}

		// The right soft key reads CLEAR only while the editor holds text, and BACK otherwise.
		if (editor != null && editor.getText().length() > 0)
			game.paintSoftKeys(g, "CONSIGN", "CLEAR", false);
		else
			game.paintSoftKeys(g, "CONSIGN", "BACK", false);
	}

	@Override
	public final void handleKey(int keyCode) {
		// The editor sees every key first. When it consumes one, the bound part is reparsed from
		// its text (non-numeric text counts as 0), durability is rebuilt, and no navigation
		// happens for that key.
		if (editor != null && editor.handleKey(keyCode)) {
			// keep the price in sync with the editor
			if (editor != null && StringUtil.isNumeric(editor.getText()))
				priceDigits[digitIndex] = Integer.parseInt(editor.getText().trim());
			else
				priceDigits[digitIndex] = 0;

			// Example: parts 1, 23 and 45 give 10000 + 2300 + 45 = 12345.
			GameState.currentEntry.durability = priceDigits[0] * 10000 + priceDigits[1] * 100 + priceDigits[2];
			return;
		}

		if (FontRegistry.isUpKey(keyCode, false)) {
			if (selectedRow > 0) {
				String currentEdit = "";
				if (editor != null)
					currentEdit = editor.getText();

				// Up from the price row lands on row 1, so case 1 is where the pending edit is
				// committed and the editor is dropped. Moving from row 1 to row 0 changes nothing
				// else.
				selectedRow--;
				switch (selectedRow) {
				case 1: // commit
					if (StringUtil.isNumeric(currentEdit))
						priceDigits[digitIndex] = Integer.parseInt(currentEdit.trim());
					else
						priceDigits[digitIndex] = 0;

					GameState.currentEntry.durability = priceDigits[0] * 10000 + priceDigits[1] * 100
							+ priceDigits[2];
					// Reset so that re-entering the price row always starts on the first part,
					// matching what the down handler binds.
					digitIndex = 0;
					editor = null;
					break;
				default:
					break;
				}
			}
			return;
		}

		if (FontRegistry.isDownKey(keyCode, false)) {
			// Down stops at row 2. Entering it binds a fresh editor to the first part, starting
			// empty when that part is 0 and otherwise prefilled with its value.
			if (selectedRow < 2) {
				String currentEdit = null;
				if (editor != null)
					currentEdit = editor.getText();

				selectedRow++;
				switch (selectedRow) {
				case 2: // start editing the first price part
					digitIndex = 0;
					if (priceDigits[0] > 0)
						editor = new TextEditor(FontRegistry.fontYellow, String.valueOf(priceDigits[0]), 5,
								(byte) 1);
					else
						editor = new TextEditor(FontRegistry.fontYellow, "", 5, (byte) 1);
					break;
				default:
					break;
				}
			}
			return;
		}

		if (FontRegistry.isLeftKey(keyCode, false)) {
			switch (selectedRow) {
			case 0: {
				// Left stops at 1 and right stops at currentEntry.damage, so the number stays
				// within 1..damage.
				if (GameState.currentEntry.armor > 1)
					GameState.currentEntry.armor--;
			}
				break;
			case 1: {
				// From 0 the byte goes to -1 and is reset to the last index, 2.
				durationIndex--;
				if (durationIndex < 0)
					durationIndex = (byte) (durationNames.length - 1);
			}
				break;

			// Switching parts first commits the editor text into the current part and rebuilds
			// durability. It then builds a new editor seeded with the newly selected part, or
			// empty when that part is 0. The first part's editor gets 5 as its third argument,
			// where the others get 2.
			case 2: {
				// shift index to change digit
				if (digitIndex > 0) {
					if (editor != null && StringUtil.isNumeric(editor.getText()))
						priceDigits[digitIndex] = Integer.parseInt(editor.getText().trim());
					else
						priceDigits[digitIndex] = 0;
					GameState.currentEntry.durability = priceDigits[0] * 10000 + priceDigits[1] * 100
							+ priceDigits[2];
					digitIndex--;
					// show selected digit value
					switch (digitIndex) {
					case 0:
						if (priceDigits[0] > 0)
							editor = new TextEditor(FontRegistry.fontYellow, String.valueOf(priceDigits[0]), 5,
									(byte) 1);
						else
							editor = new TextEditor(FontRegistry.fontYellow, "", 5, (byte) 1);
						break;
					case 1:
						if (priceDigits[1] > 0)
							editor = new TextEditor(FontRegistry.fontYellow, String.valueOf(priceDigits[1]), 2,
									(byte) 1);
						else
							editor = new TextEditor(FontRegistry.fontYellow, "", 2, (byte) 1);
						break;
					case 2:
						if (priceDigits[2] > 0)
							editor = new TextEditor(FontRegistry.fontYellow, String.valueOf(priceDigits[2]), 2,
									(byte) 1);
						else
							editor = new TextEditor(FontRegistry.fontYellow, "", 2, (byte) 1);
					default:
						break;
					}

				}

			}
				break;
			default:
				break;
			}
			return;
		}

		if (FontRegistry.isRightKey(keyCode, false)) {
			switch (selectedRow) {
			case 0: {
				// Right mirrors left: it raises the number up to damage, cycles the day index
				// forward, and moves one price part to the right with the same commit-then-rebind
				// steps.
				if (GameState.currentEntry.armor < GameState.currentEntry.damage)
					GameState.currentEntry.armor++;
			}
				break;
			case 1: {
				durationIndex++;
				if (durationIndex >= durationNames.length)
					durationIndex = 0;
			}
				break;
			case 2: {
				if (digitIndex < 2) {
					// shift index to change digit
					if (editor != null && StringUtil.isNumeric(editor.getText()))
						priceDigits[digitIndex] = Integer.parseInt(editor.getText().trim());
					else
						priceDigits[digitIndex] = 0;
					GameState.currentEntry.durability = priceDigits[0] * 10000 + priceDigits[1] * 100
							+ priceDigits[2];
					digitIndex++;
					// show selected digit value
					switch (digitIndex) {
					case 0: {
						if (priceDigits[0] > 0)
							editor = new TextEditor(FontRegistry.fontYellow, String.valueOf(priceDigits[0]), 5,
									(byte) 1);
						else
							editor = new TextEditor(FontRegistry.fontYellow, "", 5, (byte) 1);
					}
						break;
					case 1: {
						if (priceDigits[1] > 0)
							editor = new TextEditor(FontRegistry.fontYellow, String.valueOf(priceDigits[1]), 2,
									(byte) 1);
						else
							editor = new TextEditor(FontRegistry.fontYellow, "", 2, (byte) 1);
					}
						break;
					case 2: {
						if (priceDigits[2] > 0)
							editor = new TextEditor(FontRegistry.fontYellow, String.valueOf(priceDigits[2]), 2,
									(byte) 1);
						else
							editor = new TextEditor(FontRegistry.fontYellow, "", 2, (byte) 1);
					}
					default:
						break;
					}

				}
			}
				break;
			default:
				break;
			}

			return;
		}

		// Fire commits the editor only when one exists, so pressing it outside the price row
		// leaves the parts untouched. The chosen days are stored in currentEntry.rarity as 1..3.
		if (FontRegistry.isFireKey(keyCode, false)) {
			// update price before consigning
			if (editor != null && StringUtil.isNumeric(editor.getText()))
				priceDigits[digitIndex] = Integer.parseInt(editor.getText().trim());
			else if (editor != null)
				priceDigits[digitIndex] = 0;

			GameState.currentEntry.durability = priceDigits[0] * 10000 + priceDigits[1] * 100 + priceDigits[2];
			GameState.currentEntry.rarity = (byte) (durationIndex + 1);
			// A zero or negative price shows a prompt instead of sending. Otherwise request 3044
			// goes out with GameState.pendingText, and its answer returns through onEvent.
			if (GameState.currentEntry.durability <= 0)
			{
				game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 48), (byte) 0);
			}
			else
			{
				game.requestServer((byte) 0, true, true, (short) 3044, GameState.pendingText);
			}

			return;
		}
		// The clear key leaves the screen through reset, the same way onExit does.
		if (FontRegistry.isClearKey(keyCode)) {
			reset();
			return;
		}
	}

	@Override
	public final void handleKeyRelease(int keyCode) {
		// Mirrors the key-press path: if the editor consumes the release, the bound part and
		// durability are resynced.
		if (editor != null && editor.handleKeyReleased(keyCode)) {
			// keep the price in sync with the editor
			if (editor != null && StringUtil.isNumeric(editor.getText()))
				priceDigits[digitIndex] = Integer.parseInt(editor.getText().trim());
			else
				priceDigits[digitIndex] = 0;

			GameState.currentEntry.durability = priceDigits[0] * 10000 + priceDigits[1] * 100 + priceDigits[2];
			return;
		}

	}

	@Override
	public final void onCommand(byte removing) {
	}

	@Override
	public final void onFocusChanged(boolean active) {
	}

	@Override
	public final void onExit() {
		this.reset();
	}

	/**
	 * Closes only the topmost open panel, checking panel3, then panel2, then panel, and then
	 * clears currentEntry. Anything that still reads currentEntry must run before this call.
	 */
	public final void reset() {
		if (game.panel3 != null)
			game.panel3 = null;
		else if (game.panel2 != null)
			game.panel2 = null;
		else if (game.panel != null)
			game.panel = null;

		GameState.currentEntry = null;
	}

	@Override
	public final void onEvent(HttpRequestTask response, byte success) {
		// Only request 3044 is handled; any other version, or a null response, is ignored.
		if (response == null)
			return;

		switch (response.version) {
		case 3044: // consign
			switch (success) {
			// On success the slot id and chosen number are passed to damageMonster before reset,
			// because reset nulls currentEntry. After that, a bag screen found in panel2 or panel
			// is exited and a message is shown.
			case 1:
				GameState.gameLoop.damageMonster(GameState.currentEntry.slotId, GameState.currentEntry.armor,
						false);
				reset();
				if (game.panel2 != null && game.panel2 instanceof BagScreen)
					game.panel2.onExit();
				else if (game.panel != null && game.panel instanceof BagScreen)
					game.panel.onExit();
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 62), (byte) 0);
				break;
			// Codes 2 to 5 each show their own message and leave the screen open; any other code
			// does nothing.
			case 2:
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
				break;

			case 3:
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 15), (byte) 0);
				break;
			case 4:
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 33), (byte) 0);
				break;
			case 5:
				game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 26), (byte) 0);
				break;
			default:
				break;
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Example: a price of 12345 over 2 days gives 12345 * 2 / 100 = 246 after integer division. A
	 * price of 49 over 2 days gives 98 / 100 = 0, which is then raised to 1.
	 */
	private int computeFee() {
		// 1% of the price per day
		int result = GameState.currentEntry.durability * ((durationIndex + 1)) / 100;
		// min fee is 1
		if (result < 1)
			result = 1;
		return result;
	}
}
