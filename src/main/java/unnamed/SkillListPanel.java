/*
 * Shows the game loop's hazard entries as a two-column grid with up to three rows visible, plus a
 * detail section for the selected entry that the star and hash keys scroll. Each selection move
 * pages firstRow and scrollOffset and rebuilds the menu and both text scrollers. The isKey1 and
 * isKey3 keys change GameState.difficulty and send request 3014; a successful 3014 reply resets
 * and re-lays the screen. Fire opens a menu in mode 0 or sends request 3028 in mode 1, and onEvent
 * turns server results into GameState updates or error dialogs.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class SkillListPanel extends Screen {
	/**
	 * Options for the fire-key menu, rebuilt by buildMenu on every selection change; it stays
	 * empty unless mode is 0.
	 */
	private Vector menuItems;
	/**
	 * Hazard index, equal to row*2+col in the grid; as a byte it can address at most 127 entries.
	 */
	private byte selectedIndex;
	private ScrollingText descPanel;
	private ScrollingText detailPanel;
	private ProgressBar scrollBar;
	/**
	 * Number of grid rows: the hazard count divided by two, rounded up.
	 */
	private byte rowCount;
	private byte rowsPerPage;
	private byte rowHeight;
	/**
	 * Top visible grid row; paint draws rows firstRow through firstRow+2.
	 */
	private byte firstRow;
	/**
	 * Scroll bar position, moved by (bgBag height + 2)*3/rowCount each time a row is paged.
	 */
	private int scrollOffset;
	/**
	 * Vertical shift of the detail section, always zero or negative: hash lowers it and star
	 * raises it back toward zero.
	 */
	private int scrollY;
	/**
	 * End y of the detail text, recorded by the first paint that overflows listBottom; 0 means no
	 * overflow, and star and hash then do nothing.
	 */
	private int maxScroll;
	private int lineHeight;
	/**
	 * Mode 0 offers the USE/HOTKEY menu on fire; mode 1 assigns a hotkey directly and keeps the
	 * hazard list on exit.
	 */
	private byte mode;
	/**
	 * listTop and listBottom bound the detail section, and regionOf tests positions against them.
	 */
	private int listTop;
	private int listBottom;

	public SkillListPanel(GameScreen display, byte mode) {
		super(display);
		this.mode = mode;
		initLayout();
	}

	public final void paint(Graphics graphics) {
		super.game.paintSelector(graphics, (byte) 1, GameState.difficulty);

		int offset = 0;
		int cellY = 74;
		// two columns per row, at most three rows visible
		for (byte row = firstRow; row < (firstRow + 3 < rowCount ? firstRow + 3 : (int) rowCount); row++) {
			// The left column starts at x 5; after the first cell x becomes 115 for the right
			// column.
			int x = 5;
			// The index bound skips the right cell of the last row when the hazard count is odd.
			for (byte col = 0; col < 2 && row * 2 + col < GameState.gameLoop.hazardCount(); col++) {
				if (row * 2 + col < GameState.gameLoop.hazardCount()) {
					DrawUtils.fillRect(graphics, 2958879, x + ResourceLoader.bgBag.getWidth() / 2, cellY + 2,
							120 - ResourceLoader.bgBag.getWidth() / 2 - 11, rowHeight - 7);
					graphics.setColor(3813155);
					graphics.drawRect(x + ResourceLoader.bgBag.getWidth() / 2, cellY + 2,
							120 - ResourceLoader.bgBag.getWidth() / 2 - 11, rowHeight - 7);
					UnitInfo2 slot = GameState.gameLoop.getHazard(row * 2 + col);
					// The selected cell gets a highlight, the alternate tile frame and a scrolling
					// name; other cells draw the name clipped to the cell width.
					if (selectedIndex == row * 2 + col) {
						DrawUtils.fillRect(graphics, 4608894, x + ResourceLoader.bgBag.getWidth() / 2 + 1, cellY + 3,
								120 - ResourceLoader.bgBag.getWidth() / 2 - 12, ResourceLoader.bgBag.getHeight() - 7);
						DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, x, cellY, 2, ResourceLoader.bgBag.getWidth() / 2,
								ResourceLoader.bgBag.getHeight(), 1);
						if (descPanel != null) {
							descPanel.drawScrolling(graphics, x + 3 + ResourceLoader.bgBag.getWidth() / 2, cellY + 4,
									120 - ResourceLoader.bgBag.getWidth() / 2 - 22);
						}
					} else {
						DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, x, cellY, 2, ResourceLoader.bgBag.getWidth() / 2,
								ResourceLoader.bgBag.getHeight(), 0);
						FontRegistry.fontBold.drawTextClipped(graphics,  slot.name, x + 3 + ResourceLoader.bgBag.getWidth() / 2, cellY + 4,
								x + 3 + ResourceLoader.bgBag.getWidth() / 2,  120 - ResourceLoader.bgBag.getWidth() / 2 - 22,
								4);
					}

					if ( slot.icon != null) {
						graphics.drawImage( slot.icon,
								x + (ResourceLoader.bgBag.getWidth() / 2 -  slot.icon.getWidth()) / 2,
								cellY + (ResourceLoader.bgBag.getHeight() -  slot.icon.getHeight()) / 2,
								0);
					}

					int padding;
					// padding centres two dim-font lines in the tile height, and textY places the
					// level label one line below that padding.
					int textY = (padding = (ResourceLoader.bgBag.getHeight() - FontRegistry.fontDim.ascent * 2 - FontRegistry.fontDim.descent)
							/ 2) + (FontRegistry.fontGrey.ascent + FontRegistry.fontDim.descent);
					FontRegistry.fontGrey.drawText(graphics,  new StringBuffer().append("LV: ")
							.append( slot.kind).toString(), x + 3 + ResourceLoader.bgBag.getWidth() / 2,
							cellY + textY, 4);
				}
				x = 115;
			}

			cellY += rowHeight;
		}

		if (scrollBar != null) {
			scrollBar.draw(graphics, 238 - ResourceLoader.scrollImage.getWidth(), 74, scrollOffset);
		}

		// headerY + 13 equals listTop, so the up arrow sits at the top of the detail area and the
		// down arrow just above the button bar.
		int headerY = listTop - 13;
		UnitInfo2 slot;
		if ((slot = GameState.gameLoop.getHazard(selectedIndex)) != null) {

			DrawUtils.drawImage(graphics, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(),
					headerY + 13, DrawUtils.ROTATE_270);
			DrawUtils.drawImage(graphics, ResourceLoader.arrowLabel, 238 - ResourceLoader.arrowLabel.getHeight(),
					320 - ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth(), DrawUtils.ROTATE_90);
			FontRegistry.fontWhite.drawText(graphics, "*", 238 - ResourceLoader.arrowLabel.getHeight() / 2,
					headerY + 13 + 3, 1);
			FontRegistry.fontWhite.drawText(graphics, "#", 238 - ResourceLoader.arrowLabel.getHeight() / 2, 320
					- ResourceLoader.bgButton.getHeight() - ResourceLoader.arrowLabel.getWidth() - 2, 1);
			// sectionY starts below the bgLine strip, shifted by scrollY. Each part is drawn only
			// when regionOf reports it fully inside listTop..listBottom, but sectionY still
			// advances, so hidden lines keep their places while scrolling.
			int sectionY = headerY + (ResourceLoader.bgLine.getHeight() + 13 + scrollY);
			if (regionOf(sectionY, lineHeight) == 2) {
				DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, 10, sectionY, 2, ResourceLoader.bgBag.getWidth() / 2,
						ResourceLoader.bgBag.getHeight(), 1);
				if ( slot.icon != null) {
					graphics.drawImage( slot.icon,
							10 + (ResourceLoader.bgBag.getWidth() / 2 -  slot.icon.getWidth()) / 2,
							sectionY + (ResourceLoader.bgBag.getHeight() -  slot.icon.getHeight()) / 2,
							0);
				}
			}

			if (regionOf(sectionY + ResourceLoader.bgBag.getHeight() + 3, lineHeight) == 2) {
				FontRegistry.fontGold.drawText(graphics, new StringBuffer().append("LV ").append( slot.kind).toString(),
						10 + 2, sectionY + ResourceLoader.bgBag.getHeight() + 3, 4);
			}

			if (!StringUtil.isBlank( slot.name)) {
				if (regionOf(sectionY, lineHeight) == 2) {
					if (detailPanel != null) {
						detailPanel.drawScrolling(graphics, 10 + 2 + ResourceLoader.bgBag.getWidth() / 2, sectionY,
								240 - (10 + 2 + ResourceLoader.bgBag.getWidth() / 2) - ResourceLoader.arrowLabel.getHeight()
										- 10);
					} else {
						FontRegistry.fontNormal.drawText(graphics,  slot.name, 10 + 2 + ResourceLoader.bgBag.getWidth() / 2,
								sectionY, 4);
					}
				}

				sectionY += lineHeight;
			}

			// resistA is used as 1-based: resistA 1 selects skillTypeNames[0].
			if (regionOf(sectionY, lineHeight) == 2) {
				FontRegistry.fontGrey.drawText(graphics,
						GameText.skillTypeNames[ slot.resistA - 1],
						10 + 2 + ResourceLoader.bgBag.getWidth() / 2, sectionY, 4);
			}

			sectionY += lineHeight;
			// A strength of -1 omits the resource line and does not advance sectionY.
			if ( slot.strength != -1) {
				if (regionOf(sectionY, lineHeight) == 2) {
					FontRegistry.fontDim.drawText(graphics, new StringBuffer().append(
							GameText.resourceLabel(slot.strength)).append(slot.power).toString(),
							10 + 2 + ResourceLoader.bgBag.getWidth() / 2, sectionY, 4);
				}

				sectionY += lineHeight;
			}

			// A cooldown line is shown only when flags is positive.
			if (slot.flags > 0) {
				if (regionOf(sectionY, lineHeight) == 2) {
					FontRegistry.fontDim.drawText(graphics, new StringBuffer().append("COOLDOWN:")
							.append(slot.flags).toString(), 10 + 2 + ResourceLoader.bgBag.getWidth() / 2, sectionY,
							4);
				}

				sectionY += lineHeight;
			}

			// Since headerY is 192, minY is the starting sectionY plus the tile height, 3 and the
			// gold ascent, just under the LV label. It keeps the paragraph below the icon even
			// when the lines above are few.
			int minY = 192 + ResourceLoader.bgLine.getHeight() + 13 + scrollY + ResourceLoader.bgBag.getHeight() + 3
				+ FontRegistry.fontGold.ascent;
			if (sectionY < minY) {
				sectionY = minY;
			}

			sectionY += 5;
			if (!StringUtil.isBlank( slot.title)) {
				// minY is passed to drawParagraphClipped as the clip top, with height listBottom -
				// minY; it becomes sectionY only when the paragraph starts at or below listTop.
				if (sectionY >= listTop) {
					minY = sectionY;
				}

				sectionY = FontRegistry.fontGreen.drawParagraphClipped(graphics,  slot.title, 10, sectionY, minY,
						220 - ResourceLoader.arrowLabel.getWidth(), listBottom - minY,
						4);
			}

			// Only the first overflowing paint after a reset sets maxScroll; selection changes set
			// it back to 0 so the next paint measures again.
			if (sectionY > listBottom && maxScroll == 0) {
				maxScroll = sectionY;
			}
		}

		// In mode 0 the left soft key reads MENU only when buildMenu produced items. In mode 1 it
		// reads HOTKEY when canUseHotkey allows, and a null slot there simply yields no label.
		switch (mode) {
		case 0: {
			if (menuItems != null && !menuItems.isEmpty()) {
				super.game.paintSoftKeys(graphics, "MENU", "BACK", false);
			} else {
				super.game.paintSoftKeys(graphics, null, "BACK", false);
			}
			break;
		}
		case 1: {
			if (canUseHotkey( slot)) {
				super.game.paintSoftKeys(graphics, "HOTKEY", "BACK", false);
			} else {
				super.game.paintSoftKeys(graphics, null, "BACK", false);
			}
			break;
		}
		}
	}

	// 0: above the visible area, 1: reaches below it, 2: fully visible
	private byte regionOf(int position, int height) {
		if (position < listTop) {
			return 0;
		}
		// Example: with listBottom 290, a line at 280 with height 14 ends at 294 and is reported
		// as 1.
		if (position + height > listBottom) {
			return 1;
		}

		return 2;
	}

	/**
	 * Derives grid and detail geometry from the current hazard count and creates the scrollers for
	 * selectedIndex. When re-laying after a list change, reset must run first so selection and
	 * paging start from the top.
	 */
	private void initLayout() {
		int count = GameState.gameLoop.hazardCount();
		lineHeight = FontRegistry.fontGrey.ascent + FontRegistry.fontGrey.descent;
		maxScroll = 0;
		scrollY = 0;
		listTop = 195 + 10;
		listBottom = 320 - ResourceLoader.bgButton.getHeight() - 5;
		// Example: 5 hazards give 3 rows, 6 give 3 and 7 give 4.
		rowCount = (byte) (count % 2 == 0 ? count / 2 : count / 2 + 1);
		rowsPerPage = 3;
		rowHeight = (byte) (ResourceLoader.bgBag.getHeight() + 2);

		// A scroll bar exists only with more than six hazards, that is more than three rows. Its
		// visible span is three rows of a total rowCount*rowHeight.
		if (GameState.gameLoop.hazardCount() > 6) {
			int total = rowCount * rowHeight;
			scrollBar = new ProgressBar(rowHeight * rowsPerPage, total);
		}

		UnitInfo2 slot;
		// buildMenu runs even for a null slot, so a stale menu is cleared.
		buildMenu(slot = GameState.gameLoop.getHazard(selectedIndex));

		if (slot != null) {
			descPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
		}

		if (slot != null) {
			detailPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
		}
	}

	/**
	 * Returns selection and paging to the top before the 3014 reply re-runs initLayout, which in
	 * turn resets maxScroll and scrollY.
	 */
	private void reset() {
		selectedIndex = 0;
		scrollBar = null;
		rowCount = 0;
		firstRow = 0;
		scrollOffset = 0;
	}

	/**
	 * Each move stops at the list edges, zeroes the detail scroll and rebuilds the menu and both
	 * scrollers for the new slot. When the selection leaves the three visible rows, firstRow
	 * shifts by one row.
	 */
	public final void handleKey(int keyCode) {
		if (FontRegistry.isKey1(keyCode)) {
			if (GameState.difficulty > 0) {
				GameState.difficulty -= 1;
				// The result arrives in onEvent case 3014, which rebuilds the layout for the new
				// list.
				super.game.requestServer((byte) 0, true, true, (short) 3014, GameState.pendingText);
			}
		} else if (FontRegistry.isKey3(keyCode)) {
			// The upper bound ties difficulty to the number of skill type names.
			if (GameState.difficulty < GameText.skillTypeNames.length - 1) {
				GameState.difficulty += 1;
				super.game.requestServer((byte) 0, true, true, (short) 3014, GameState.pendingText);
			}
		} else if (FontRegistry.isLeftKey(keyCode, false)) {
			int unusedIndex = 0;
			if (selectedIndex > 0) {
				selectedIndex -= 1;
				maxScroll = 0;
				scrollY = 0;

				UnitInfo2 slot;
				buildMenu(slot = GameState.gameLoop.getHazard(selectedIndex));

				if (slot != null) {
					descPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
				}

				if (slot != null) {
					detailPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
				}

				// Example: firstRow 1 shows indices 2 to 7, so moving from 2 to 1 drops firstRow
				// to 0.
				if (selectedIndex < firstRow * 2) {
					firstRow -= 1;
					// Example: a bgBag height of 40 with 5 rows gives 42*3/5 = 25 scroll units per
					// row.
					scrollOffset -= (ResourceLoader.bgBag.getHeight() + 2) * 3 / rowCount;
				}
			}
		} else if (FontRegistry.isRightKey(keyCode, false)) {
			int unusedIndex = 0;
			if (selectedIndex < GameState.gameLoop.hazardCount() - 1) {
				selectedIndex += 1;
				maxScroll = 0;
				scrollY = 0;

				UnitInfo2 slot;
				buildMenu(slot = GameState.gameLoop.getHazard(selectedIndex));

				if (slot != null) {
					descPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
				}

				if (slot != null) {
					detailPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
				}

				if (selectedIndex >= (firstRow + 3) * 2) {
					firstRow += 1;
					scrollOffset += (ResourceLoader.bgBag.getHeight() + 2) * 3 / rowCount;
				}
			}
		} else if (FontRegistry.isUpKey(keyCode, false)) {
			int unusedIndex = 0;
			if (selectedIndex - 2 >= 0) {
				selectedIndex -= 2;
				maxScroll = 0;
				scrollY = 0;

				UnitInfo2 slot;
				buildMenu(slot = GameState.gameLoop.getHazard(selectedIndex));

				if (slot != null) {
					descPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
				}

				if (slot != null) {
					detailPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
				}

				if (selectedIndex < firstRow * 2) {
					firstRow -= 1;
					scrollOffset -= (ResourceLoader.bgBag.getHeight() + 2) * 3 / rowCount;
				}
			}
		} else if (FontRegistry.isDownKey(keyCode, false)) {
			if (selectedIndex != GameState.gameLoop.hazardCount() - 1) {
				selectedIndex += 2;
				maxScroll = 0;
				scrollY = 0;
				// Example: with 7 hazards, down from index 5 reaches 7 and is clamped to 6.
				if (selectedIndex >= GameState.gameLoop.hazardCount()) {
					selectedIndex = (byte) (GameState.gameLoop.hazardCount() - 1);
				}

				UnitInfo2 slot;
				buildMenu(slot = GameState.gameLoop.getHazard(selectedIndex));

				if (slot != null) {
					descPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
				}

				if (slot != null) {
					detailPanel = new ScrollingText(FontRegistry.fontBold,  slot.name, 240, 320);
				}

				// If clamping keeps the selection in the same visible row, no page shift happens.
				if (selectedIndex >= (firstRow + 3) * 2) {
					firstRow += 1;
					scrollOffset += (ResourceLoader.bgBag.getHeight() + 2) * 3 / rowCount;
				}
			}
		} else if (FontRegistry.isFireKey(keyCode, false)) {
			// currentRecord is shared with onCommand and onEvent, which read it and later clear
			// it.
			GameState.currentRecord = GameState.gameLoop.getHazard(selectedIndex);
			switch (mode) {
			case 0:
				if (menuItems != null && !menuItems.isEmpty()) {
					super.game.menu = new ChoiceMenu(super.game,
							FontRegistry.fontWhite, null, menuItems, true, true);
				}
				break;
			case 1:
				if (canUseHotkey(GameState.currentRecord)) {
					super.game.requestServer((byte) 0, true, true, (short) 3028, GameState.pendingText);
				}
				break;
			}
		} else if (FontRegistry.isClearKey(keyCode)) {
			confirm();
		} else if (FontRegistry.isStarKey(keyCode)) {
			// The star key scrolls the detail up one line and never past scrollY 0.
			if (maxScroll > 0) {
				scrollY += lineHeight;
				if (scrollY > 0) {
					scrollY = 0;
				}
			}
		} else if (FontRegistry.isHashKey(keyCode)) {
			if (maxScroll > 0) {
				// Hash stops once the hidden overflow, maxScroll - listBottom, has been scrolled
				// into view.
				if (-scrollY >= maxScroll - listBottom) {
					return;
				}

				scrollY -= lineHeight;
			}
		}
	}

	public final void handleKeyRelease(int keyCode) {
	}

	/**
	 * Maps menu commands to requests: -114 (HOTKEY) sends 3027 and 30 (USE) sends 3058. An index
	 * outside the menu clears currentRecord instead.
	 */
	public final void onCommand(byte selectedMenuItemIndex) {
		if (GameState.currentRecord == null) {
			return;
		}

		if (menuItems != null && selectedMenuItemIndex < menuItems.size()) {
			MenuItem menuItem;
			switch ((menuItem = (MenuItem) menuItems.elementAt(selectedMenuItemIndex)).command) {
				case -114: {
					super.game.requestServer((byte) 0, true, true, (short) 3027, GameState.pendingText);
					break;
				}
				case 30: {
					super.game.requestServer((byte) 0, true, true, (short) 3058, GameState.pendingText);
					break;
				}
			}
		} else {
			GameState.currentRecord = null;
		}
	}

	public final void onExit() {
		this.confirm();
	}

	/**
	 * Mode 1 keeps the hazard list and other modes clear it. If a secondary panel2 is open, only
	 * it is closed; otherwise the main panel is dropped.
	 */
	public final void confirm() {
		if (mode != 1) {
			GameState.gameLoop.clearHazards();
		}

		super.game.resetState();
		scrollBar = null;

		if ( super.game.panel2 != null) {
			super.game.panel2 = null;
		} else {
			super.game.panel = null;
			super.game.resetState();
		}
	}

	public final void onFocusChanged(boolean focused) {
	}

	/**
	 * Results are dispatched by request code (event.version) and then by result code; result 2 is
	 * a generic error in every case.
	 */
	public final void onEvent(HttpRequestTask event, byte resultCode) {
		if (event == null) {
			return;
		}

		switch (event.version) {
			// The new position comes from GameState.thumbnail. Only the first listD entry already
			// at that position is removed, then currentRecord takes the position and is added
			// before the screen closes.
			case 3028: {
				switch (resultCode) {
					case 1: {
						if (GameState.listD != null) {
							for (int index = 0; index < GameState.listD.size(); index++) {
								UnitInfo2 slot;
								if ((slot = (UnitInfo2) GameState.listD.elementAt(index)).slotB == GameState.thumbnail[0]
										&& slot.slotC == GameState.thumbnail[1]) {
									GameState.listD.removeElementAt(index);
									break;
								}
							}
						} else {
							GameState.listD = new Vector();
						}

						GameState.currentRecord.slotB = GameState.thumbnail[0];
						GameState.currentRecord.slotC = GameState.thumbnail[1];
						GameState.listD.addElement(GameState.currentRecord);
						GameState.currentRecord = null;

						confirm();
						break;
					}
					case 2: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) -1), (byte) 0);
						break;
					}
				}
				break;
			}
			case 3027: {
				switch (resultCode) {
					case 1: {
						// A successful hotkey request opens SpellMenuScreen as the secondary panel
						// with argument 2.
						super.game.panel2 = new SpellMenuScreen(super.game, (byte) 2);
						break;
					}
					case 2: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) -1), (byte) 0);
						break;
					}
				}
				break;
			}
			case 3014: {
				switch (resultCode) {
					case 1: {
						// reset runs before initLayout so the new list is shown from its first
						// entry.
						reset();
						initLayout();
						break;
					}
					case 2: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) -1), (byte) 0);
						break;
					}
				}
				break;
			}
			case 3058: {
				switch (resultCode) {
					case 1: {
						int remaining;
						// Example: 5 magic points minus a power of 8 gives -3, which is stored as
						// 0.
						int mp = (remaining = GameState.gameLoop.hero.magicPoints - GameState.currentRecord.power) < 0 ? 0 : remaining;
						GameState.gameLoop.hero.magicPoints = mp;
						break;
					}
					case 2: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) -1), (byte) 0);
						break;
					}
					case 3: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) 87), (byte) 0);
						break;
					}
					case 4: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) 88), (byte) 0);
						break;
					}
					case 5: {
						// The resource named in the message follows gameLoop.difficulty: 1 gives
						// RP, 3 gives TP and anything else gives MP.
						switch (GameState.gameLoop.difficulty) {
							case 1: {
								super.game.dialog = new PopupDialog(super.game,
										new StringBuffer().append("YOUR RP").append(
												GameText.errorMessage((byte) 89)).toString(), (byte) 0);
								break;
							}
							case 3: {
								super.game.dialog = new PopupDialog(super.game,
										new StringBuffer().append("YOUR TP").append(
												GameText.errorMessage((byte) 89)).toString(), (byte) 0);
								break;
							}
							default: {
								super.game.dialog = new PopupDialog(super.game,
										new StringBuffer().append("YOUR MP").append(
												GameText.errorMessage((byte) 89)).toString(), (byte) 0);
								break;
							}
						}
						break;
					}
					case 6: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) 90), (byte) 0);
						break;
					}
					case 7: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) 43), (byte) 0);
						break;
					}
					case 8: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) 91), (byte) 0);
						break;
					}
					case 9: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) 92), (byte) 0);
						break;
					}
					case 10: {
						super.game.dialog = new PopupDialog(super.game,
								GameText.errorMessage((byte) 93), (byte) 0);
						break;
					}
				}

				// currentRecord is cleared after every 3058 result, including codes not listed.
				GameState.currentRecord = null;
				break;
			}
		}
	}

	/**
	 * True only while GameState.difficulty is 2 and the slot has both slotB and slotC at -1; a
	 * successful 3028 reply later fills those values from thumbnail.
	 */
	private static boolean canUseHotkey(UnitInfo2 slot) {
		if (slot == null) {
			return false;
		}
		if (GameState.difficulty == 2 && slot.slotB == -1
				&& slot.slotC == -1) {
			return true;
		}

		return false;
	}

	/**
	 * The menu is cleared first, so a null slot or a mode other than 0 leaves it empty. In
	 * difficulty 2, a status of 1 or 3 adds USE (30) and an unassigned slot adds HOTKEY (-114).
	 */
	private void buildMenu( UnitInfo2 slot) {
		if (menuItems == null) {
			menuItems = new Vector();
		} else {
			menuItems.removeAllElements();
		}

		if(slot==null)
			return;
		
		if(mode!=0)
			return;
		
		if (GameState.difficulty == 2 && (slot.status == 1
				|| slot.status == 3)) {
			menuItems.addElement(new MenuItem("USE", (byte) 30, true));
		}

		if (canUseHotkey(slot)) {
			menuItems.addElement(new MenuItem("HOTKEY", (byte) -114, true));
		}


	}
}
