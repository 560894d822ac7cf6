/*
 * Popup for one item, GameState.currentEntry, that draws a heading chosen by actionType, the
 * item's details and, for the transfer modes, a quantity selector, then sends the matching server
 * request on the fire key. The quantity lives in currentEntry.armor. Left and right keys change it
 * within limits, and both the paint step and the success handlers in onEvent read it. Results come
 * back to onEvent keyed by the same request codes, and successful ones update player gold, the
 * current task or the bag before calling close. close clears currentEntry, so each success handler
 * reads the entry before closing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Item action screen (make, buy, sell, drop, trade, mail)
public final class ItemActionScreen extends Screen {
	private int boxWidth = 210;
	private int boxHeight = 200;
	/**
	 * Selects the heading, soft keys, quantity limits and request code; values 2 to 9 are handled,
	 * and any other value draws no heading.
	 */
	private byte actionType; // action kind constant
	private ItemDetailPainter detailPanel = null; // detail panel
	private int itemY;      // item Y position
	private int quantityY;  // quantity slider Y position
	/**
	 * Looked up only for actionType 3 while GameState.finished is set; paint prints its element 1
	 * when present.
	 */
	private short[] madeItemInfo; // made item info

	public ItemActionScreen(GameScreen gameScreen, byte actionType) {
		super(gameScreen);
		this.actionType = actionType;
		this.detailPanel = new ItemDetailPainter();
		// Top of the item area is the box centred vertically on the 320-pixel screen plus a
		// 10-pixel margin, e.g. (320 - 200) / 2 + 10 = 70.
		itemY = (320 - this.boxHeight) / 2 + 10;
		// The quantity row sits near the box bottom: (320 + 200) / 2 = 260, minus the colors table
		// length and 26. It also bounds the detail panel from below.
		quantityY = (320 + this.boxHeight) / 2 - ResourceLoader.colors.length - 26;

		// Otherwise madeItemInfo stays null and paint skips the extra line.
		if (this.actionType == 3 && GameState.finished) {
			this.madeItemInfo = GameState.gameLoop.findPathById(GameState.lastInput); // get made item info
		}
	}

	// Paint the popup
	public final void paint(Graphics graphics) {
		GameScreen.paintBackground(graphics, this.boxWidth, this.boxHeight);
		// Default soft keys; each mode case below paints its own labels again.
		this.game.paintSoftKeys(graphics, null, "BACK", false);
		// Same inset as the item area: (240 - 210) / 2 + 10 = 25 across and 70 down.
		int x = (240 - this.boxWidth) / 2 + 10;
		int y = (320 - this.boxHeight) / 2 + 10;
		// Grows by one title-line height per heading line, so the detail panel starts below the
		// headings.
		int offset = 0; // Y offset tracking how much vertical space consumed

		switch (this.actionType) {
		case 2: // CAN MAKE
			FontRegistry.fontTitle.drawText(graphics, "YOU CAN MAKE THIS ITEM:", x, y,
					4);
			this.game.paintSoftKeys(graphics, null, "BACK", false);
			offset = FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
			break;
		case 3: // Made Item
			// Prints a prompt line with madeItemInfo[1] above the heading, which pushes the
			// heading down by one title line.
			if (this.madeItemInfo != null) { 
				FontRegistry.fontDamage.drawText(graphics,
						new StringBuffer().append(GameText.confirmPrompt((byte) 47)).append(this.madeItemInfo[1])
								.append(".").toString(),
						x, y, 4);
				offset = FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
			}

			FontRegistry.fontTitle.drawText(graphics, "YOU HAVE MADE THIS ITEM:", x, y + offset,
					4);
			offset += FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
			this.game.paintSoftKeys(graphics, null, "BACK", false);
			break;
		// Codes 4 and 9 share a heading but differ in request code, quantity ceiling and which
		// gold pool is charged.
		case 4: // BUY MODE
		case 9: // BUY MODE
			FontRegistry.fontTitle.drawText(graphics, "YOU WANT TO BUY THIS ITEM:", x, y,
					4);
			this.game.paintSoftKeys(graphics, "BUY", "BACK", false);
			offset = FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
			break;
		case 5: // SELL MODE
			FontRegistry.fontTitle.drawText(graphics, "YOU WANT TO SELL THIS ITEM:", x, y,
					4);
			this.game.paintSoftKeys(graphics, "SELL", "BACK", false);
			offset = FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
			break;
		case 6: // DROP MODE
			FontRegistry.fontTitle.drawText(graphics, "YOU WANT TO DROP THIS ITEM:", x, y,
					4);
			this.game.paintSoftKeys(graphics, "GIVE UP", "BACK", false);
			offset = FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
			break;
		case 7: // TRADE MODE
			FontRegistry.fontTitle.drawText(graphics, "YOU WANT TO TRADE THIS ITEM:", x, y,
					4);
			this.game.paintSoftKeys(graphics, "PUT", "BACK", false);
			offset = FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
			break;
		case 8: // MAIL MODE
			FontRegistry.fontTitle.drawText(graphics, "YOU WANT TO MAIL THIS ITEM:", x, y,
					4);
			this.game.paintSoftKeys(graphics, "PUT", "BACK", false);
			offset = FontRegistry.fontTitle.ascent + FontRegistry.fontTitle.descent;
			break;
		}

		// The selector appears only for the six transfer modes and only when stars exceeds 1. The
		// count is drawn at x 120, centred in a 28-pixel row, with a mirrored arrow to its left
		// and a plain arrow at x 145.
		if ((this.actionType == 4 || this.actionType == 5 || this.actionType == 6 || this.actionType == 7
				|| this.actionType == 8 || this.actionType == 9) && GameState.currentEntry.stars > 1) {
			FontRegistry.fontDim.drawText(graphics, String.valueOf(GameState.currentEntry.armor), 120,
                    quantityY + (28 - FontRegistry.fontDim.ascent) / 2, 1);
			DrawUtils.drawImage(graphics, ResourceLoader.arrowSel,
					95 - ResourceLoader.minusIcon.getWidth(),
                    quantityY + (28 - ResourceLoader.arrowSel.getHeight()) / 2, DrawUtils.FLIP_HORIZONTAL);
			graphics.drawImage(ResourceLoader.arrowSel, 145, 
                    quantityY + (28 - ResourceLoader.arrowSel.getHeight()) / 2, 0);
		}

		// Equals x; the panel fills the space from below the headings down to the quantity row.
		int detailX = (240 - this.boxWidth) / 2 + 10;
		this.detailPanel.drawDetails(this.game, graphics, GameState.currentEntry, detailX,
				itemY + offset, quantityY);
	}

	public final void handleKey(int key) {
		if (FontRegistry.isClearKey(key)) {
			this.close();
		} else {
			if (FontRegistry.isUpKey(key, false)) {
				this.detailPanel.scroll(true);
			} else {
				if (FontRegistry.isDownKey(key, false)) {
					this.detailPanel.scroll(false);
				} else if (FontRegistry.isLeftKey(key, false)) {
					// The quantity never drops below 1 in the transfer modes; modes 2 and 3 ignore
					// the left key.
					if (this.actionType == 4 || this.actionType == 5 || this.actionType == 6
							|| this.actionType == 7 || this.actionType == 8 || this.actionType == 9) {
						if (GameState.currentEntry.armor > 1) {
							GameState.currentEntry.armor = (short) (GameState.currentEntry.armor - 1);
						}
					}
				} else if (FontRegistry.isRightKey(key, false)) {
					// Buy modes 4 and 9 cap the quantity at stars, while modes 5 to 8 cap it at
					// damage. For example, stars 3 and armor 3 leaves armor at 3. Modes 2 and 3
					// ignore the right key.
					if (this.actionType != 4 && this.actionType != 9) {
						if ((this.actionType == 5 || this.actionType == 6 || this.actionType == 7
								|| this.actionType == 8) && GameState.currentEntry.armor < GameState.currentEntry.damage) {
							GameState.currentEntry.armor = (short) (GameState.currentEntry.armor + 1);
						}
					} else if (GameState.currentEntry.armor < GameState.currentEntry.stars) {
						GameState.currentEntry.armor = (short) (GameState.currentEntry.armor + 1);
					}
				} else if (FontRegistry.isFireKey(key, false)) {
					// Each transfer mode sends its own request code with GameState.pendingText;
					// the reply reaches onEvent, where the same code selects the handler.
					switch (this.actionType) {
					case 4: // BUY ITEM
						this.game.requestServer((byte) 0, true, true, (short) 2006, GameState.pendingText);
						return;
					case 9: // BUY ITEM
						this.game.requestServer((byte) 0, true, true, (short) 2021, GameState.pendingText);
						break;
					case 5: // SELL ITEM
						this.game.requestServer((byte) 0, true, true, (short) 5003, GameState.pendingText);
						break;
					case 6: // DROP ITEM
						this.game.requestServer((byte) 0, true, true, (short) 5002, GameState.pendingText);
						break;
					case 7: // TRADE ITEM
						// Sets GameState.saveVersion to 1 before the trade request goes out.
						GameState.saveVersion = 1;
						this.game.requestServer((byte) 0, true, true, (short) 3033, GameState.pendingText);
						break;
					case 8: // MAIL ITEM
						// Copies the entry reference into nextMenu.slot before close nulls
						// currentEntry; no request is sent for mailing.
						GameState.nextMenu.slot = GameState.currentEntry;
						this.close();
						break;
					}
				}
			}
		}
	}

	public final void handleKeyRelease(int key) {
	}

	public final void onCommand(byte kind) {
	}

	public final void onExit() {
		this.close();
	}

	// Close the screen and return to parent
	public final void close() {
		// Only the topmost open panel is removed, checked from panel3 down to panel, so the screen
		// underneath becomes the active one.
		if (this.game.panel3 != null) {
			this.game.panel3 = null;
		} else if (this.game.panel2 != null) {
			this.game.panel2 = null;
		} else if (this.game.panel != null) {
			this.game.panel = null;
		}

		// Clearing currentEntry, resetting the panel and clearing finished prepare for the next
		// popup. A later type-3 popup fetches made-item info only if finished is set again.
		GameState.currentEntry = null;
		this.detailPanel.reset();
		this.detailPanel = null;
		GameState.finished = false;
	}

	public final void onFocusChanged(boolean accepted) {
	}

	// Handle server results of the item actions
	public final void onEvent(HttpRequestTask message, byte statusCode) {
		// A null message is ignored. An unknown request code or status code produces no dialog and
		// leaves the popup open.
		if (message == null)
			return;

		switch (message.version) {
		case 2006: // BUY ITEM
			switch (statusCode) {
			case 1: // SUCCESS
				// Gold is charged as exp times quantity, e.g. exp 15 and armor 3 costs 45. This
				// must run before close clears currentEntry.
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 32), (byte) 0);
				PlayerStats player = GameState.gameLoop.hero;
				player.gold = player.gold - GameState.currentEntry.exp * GameState.currentEntry.armor;
				this.close();
				break;
			case 2:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 10), (byte) 0);
				break;
			case 4:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 15), (byte) 0);
				break;
			}
			break;
		case 2021: // BUY ITEM
			switch (statusCode) {
			case 1: // SUCCESS
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 32), (byte) 0);
				PlayerStats player = GameState.gameLoop.hero;
				// This buy path charges bankGold, using the entry's gold field times the quantity
				// instead of exp.
				player.bankGold = player.bankGold - (GameState.currentEntry.gold) * GameState.currentEntry.armor;
				this.close();
				break;
			case 2: 
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 10), (byte) 0);
				break;
			case 4:
				// A non-blank GameState.title is shown upper-cased; otherwise the generic message
				// is shown.
				if (!StringUtil.isBlank(GameState.title)) 
					this.game.dialog = new PopupDialog(this.game, GameState.title.toUpperCase(), (byte) 0);
				else
					this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			break;
		case 3033: // TRADE ITEM
			switch (statusCode) {
			case 1: // SUCCESS
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 54), (byte) 0);
				// The traded entry is added to GameState.currentTask before close discards it.
				GameState.currentTask.addItem(GameState.currentEntry);
				this.close();
				break;
			case 2:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte) 24), (byte) 0);
				break;
			case 4:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 46), (byte) 0);
				break;
			case 5:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 47), (byte) 0);
				break;
			case 6:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 48), (byte) 0);
				break;
			case 7:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 34), (byte) 0);
				break;
			}
			break;
		case 5002: // DROP ITEM
			switch (statusCode) {
			case 1: // SUCCESS
				// Removes armor units of the entry, by slotId, through damageMonster, then closes.
				GameState.gameLoop.damageMonster(GameState.currentEntry.slotId,
						GameState.currentEntry.armor, true);
				this.close();
				// Once close has removed the top panel, the bag screen below is refreshed through
				// onResume, checking panel2 before panel.
				if (this.game.panel2 != null && this.game.panel2 instanceof BagScreen) {
					this.game.panel2.onResume();
					return;
				} else if (this.game.panel != null && this.game.panel instanceof BagScreen) { 
					this.game.panel.onResume();
					return;
				}
				break;
			case 2:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 33), (byte) 0);
				break;
			case 4:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 34), (byte) 0);
				break;
			case 5:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 35), (byte) 0);
				break;
			}
			break;
		case 5003: // SELL ITEM
			switch (statusCode) {
			case 1: // SUCCESS
				// Same success flow as dropping: remove the quantity, close, then refresh the bag
				// screen beneath.
				GameState.gameLoop.damageMonster(GameState.currentEntry.slotId,
						GameState.currentEntry.armor, true);
				this.close();
				if (this.game.panel2 != null && this.game.panel2 instanceof BagScreen) {
					this.game.panel2.onResume();
					return;
				} else if (this.game.panel != null && this.game.panel instanceof BagScreen) { 
					this.game.panel.onResume();
					return;
				}
				break;
			case 2:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			case 3:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 33), (byte) 0);
				break;
			case 4:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 34), (byte) 0);
				break;
			case 5:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) 36), (byte) 0);
				break;
			}
			break;
		}
	}
}
