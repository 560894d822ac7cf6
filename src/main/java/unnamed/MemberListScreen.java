/*
 * Shows the entries of GameState.listB as a scrollable list and turns the selected row into a
 * context menu of social and guild actions. The constructor sizes rows from font and image
 * metrics, then calls buildMenu. handleKey moves the selection, steps pages or opens the menu.
 * onCommand either sends a request at once or opens a confirmation dialog, and onFocusChanged
 * sends the confirmed request. onEvent handles each server reply by its request code and updates
 * the list, the player profile or the active screen. GameState.nextSlot carries the selected
 * entry, and GameState.saveVersion carries a mode flag, from one of these steps to the next.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paged member list. Each row shows one entry of GameState.listB, and the selected row drives a
 * context menu built by buildMenu. GameState.playerState holds the current page and
 * GameState.playerLevel the page count.
 */
public final class MemberListScreen extends Screen
{
	/**
	 * Which confirmed action onFocusChanged sends: 1 confer, 2 dismiss, 3 remove, 4 leave, 5
	 * dissolve. 0 sends nothing.
	 */
	private byte pendingAction;
	private Vector menuItems;
	/**
	 * Non-null only while the entries outnumber visibleRows; buildMenu recreates or clears it
	 * whenever the list changes.
	 */
	private ProgressBar scrollBar;
	/**
	 * Index in listB of the top drawn row. Key handling keeps selectedIndex between firstVisible
	 * and firstVisible + visibleRows - 1.
	 */
	private byte firstVisible;
	private byte memberCount;
	private byte visibleRows;
	private byte rowHeight;
	/**
	 * Pixel offset passed to scrollBar.draw. It moves by rowHeight * visibleRows / memberCount for
	 * each row scrolled.
	 */
	private int scrollOffset;
	private byte selectedIndex;
	/**
	 * Last page the server accepted. A failed page change copies it back into
	 * GameState.playerState.
	 */
	private byte savedPage;

	public MemberListScreen(GameScreen parent)
	{
		super(parent);
		selectedIndex = 0;

		// Saved before the early return, so a failed page change can still be undone when the list
		// is empty.
		savedPage = GameState.playerState;

		// With no entries, memberCount, rowHeight and visibleRows stay 0 and menuItems stays null.
		// paint then draws no rows and offers only BACK.
		if (GameState.listB == null || GameState.listB.isEmpty()) return;

		memberCount = (byte) GameState.listB.size();
		// Leaves room for two text lines per row: two ascents, three descents and 4 pixels. For
		// example, ascent 12 and descent 3 give 24 + 9 + 4 = 37.
		rowHeight = (byte) (FontRegistry.fontForFlag((byte) 0, true).ascent * 2 + FontRegistry.fontForFlag((byte) 0, true).descent * 3 + 4);
		// Whole rows that fit below the header images within a 320-pixel height. For example, 200
		// pixels left over with 37-pixel rows gives 200 / 37 = 5 rows.
		visibleRows = (byte) ((320 - ResourceLoader.bgLabel.getHeight() - ResourceLoader.bgButton.getHeight() * 2 - ResourceLoader.bgLine.getHeight() - 4) / rowHeight);

		if (memberCount > visibleRows)
		{
			// The bar compares the visible height with the full list height. For example, 12
			// entries of 37 pixels give 444 against 5 * 37 = 185.
			final int totalHeight = memberCount * rowHeight;
			scrollBar = new ProgressBar(visibleRows * rowHeight, totalHeight);
		}

		// Also recomputes memberCount and the scroll bar from the list.
		buildMenu();
	}

	public final void paint(Graphics g)
	{
		int x;
		int y;
		game.paintSelector(g, (byte) 5, (byte) 1);

		DrawUtils.fillRect(g, 0x241d16, 0, 72, 240, 214);

		x = 0;
		y = ResourceLoader.bgLabel.getHeight() + 10;
		
		// The page header has a left arrow labelled "*" and a mirrored right arrow labelled "#".
		// These match the star and hash keys that step pages in handleKey, with "current/total"
		// drawn between them.
		g.drawImage(ResourceLoader.arrowLabel, 60, y, 0);
		DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 120, y, DrawUtils.FLIP_HORIZONTAL);

		FontRegistry.fontGold.drawText(g, "*", 60 + ResourceLoader.arrowLabel.getWidth() - 2 - DrawUtils.textWidth(FontRegistry.fontWhite, "*"),
					  y + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, 4);

		FontRegistry.fontGold.drawText(g, "#", 122, y + (ResourceLoader.arrowLabel.getHeight() - FontRegistry.fontWhite.ascent) / 2, 4);

		FontRegistry.fontDim.drawText(g, new StringBuffer().append(GameState.playerState).append("/").append(GameState.playerLevel).toString(), 95,
					  y + (23 - FontRegistry.fontDim.ascent) / 2, 1);

		// Rows start below the header images. The scroll bar is placed at this same y.
		int baseOffset = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
		int rowY = baseOffset;

		// Draws at most visibleRows rows starting at firstVisible, and stops at memberCount when
		// fewer rows remain.
		for (byte i = firstVisible; i < (firstVisible + visibleRows < memberCount ? firstVisible + visibleRows : memberCount); i++)
		{
			HighScoreEntry entry = (HighScoreEntry) GameState.listB.elementAt(i);
			
			if (selectedIndex == i)
			{
				DrawUtils.fillRect(g, 0x46537e, 5, rowY - FontRegistry.fontDim.descent, 230, rowHeight);
			}
			
			// flagOl is drawn as a half-width tile: tile 0 for unlocked entries, tile 1 otherwise.
			if (entry.unlocked)
			{
				DrawUtils.drawImageTile(g, ResourceLoader.flagOl, 14, rowY + (rowHeight - ResourceLoader.flagOl.getHeight()) / 2, 2, ResourceLoader.flagOl.getWidth() / 2, 
									ResourceLoader.flagOl.getHeight(), 0);
			}
			else
			{
				DrawUtils.drawImageTile(g, ResourceLoader.flagOl, 14, rowY + (rowHeight - ResourceLoader.flagOl.getHeight()) / 2, 2, ResourceLoader.flagOl.getWidth() / 2, 
									ResourceLoader.flagOl.getHeight(), 1);
			}
			
			x = 14 + ResourceLoader.flagOl.getWidth();
			
			// The font is chosen by text role and entry.unlocked, so locked entries use different
			// fonts from unlocked ones.
			FontRegistry.fontForFlag((byte) 0, entry.unlocked).drawText(g, entry.playerName, x, rowY, 4);
			
			// The second line reads "LV<rank> - <comment>". It is clipped so that it leaves room
			// for the rank name and the scroll bar on the right.
			FontRegistry.fontForFlag((byte) 1, entry.unlocked).drawTextClipped(g,
							new StringBuffer().append("LV").append(entry.rank).append(" - ").append(entry.comment).toString(),
							x, rowY + FontRegistry.fontGrey.ascent + FontRegistry.fontGrey.descent, x,
							240 - x - 10 - ResourceLoader.scrollImage.getWidth() - FontRegistry.fontDim.measureText(GameText.guildRankName(entry.kind).toCharArray()),
							4);
			
			// difficulty is 1-based here. A value of 0 would index GameText.className at -1 and
			// throw.
			FontRegistry.fontForFlag((byte) 2, entry.unlocked).drawText(g, GameText.className[entry.difficulty - 1], 236 - ResourceLoader.scrollImage.getWidth(), rowY, 8);
			
			// The rank name goes under the class name at the same x, in gold for unlocked entries
			// and in grey otherwise.
			if (entry.unlocked)
			{
				FontRegistry.fontGold.drawText(g, GameText.guildRankName(entry.kind), 236 - ResourceLoader.scrollImage.getWidth(),
							  rowY + FontRegistry.fontGrey.ascent + FontRegistry.fontGrey.descent, 8);
			}
			else
			{
				FontRegistry.fontGrey.drawText(g, GameText.guildRankName(entry.kind), 236 - ResourceLoader.scrollImage.getWidth(),
							  rowY + FontRegistry.fontGrey.ascent + FontRegistry.fontGrey.descent, 8);
			}
			
			rowY += rowHeight;
		}

		y = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 4;
		
		if (scrollBar != null)
		{
			scrollBar.draw(g, 238 - ResourceLoader.scrollImage.getWidth(), y, scrollOffset);
		}

		// MENU is offered only when buildMenu produced at least one action for the selection.
		if (menuItems != null && !menuItems.isEmpty())
		{
			game.paintSoftKeys(g, "MENU", "BACK", false);
		}
		else
		{
			game.paintSoftKeys(g, null, "BACK", false);
		}
	}

	public final void handleKey(int key)
	{
		// Key 1 sends request 3051. If it succeeds, onEvent replaces this screen with
		// GuildInfoScreen.
		if (FontRegistry.isKey1(key))
		{
			game.requestServer((byte) 0, true, true, (short) 3051, GameState.pendingText);
		}
		else if (FontRegistry.isStarKey(key))
		{
			// The page number changes before the request is sent and stays within 1..playerLevel.
			// If the 3052 request fails, onEvent restores savedPage.
			if (GameState.playerState > 1)
			{
				GameState.playerState--;
				game.requestServer((byte) 0, true, true, (short) 3052, GameState.pendingText);
			}
		}
		else if (FontRegistry.isHashKey(key))
		{
			if (GameState.playerState < GameState.playerLevel)
			{
				GameState.playerState++;
				game.requestServer((byte) 0, true, true, (short) 3052, GameState.pendingText);
			}
		}
		else if (FontRegistry.isUpKey(key, false))
		{
			// Moving above the top row scrolls up one row. For example, 37 * 5 / 12 = 15 pixels of
			// bar offset per row, after integer division.
			if (selectedIndex > 0)
			{
				selectedIndex--;

				if (selectedIndex < firstVisible)
				{
					firstVisible--;
					scrollOffset -= rowHeight * visibleRows / memberCount;
				}

				// Rebuilt because the available actions depend on which entry is selected.
				buildMenu();
			}
		}
		else if (FontRegistry.isDownKey(key, false))
		{
			// The mirror of the up key: moving below the last visible row scrolls down one row and
			// advances scrollOffset by the same step.
			if (selectedIndex < memberCount - 1)
			{
				selectedIndex++;

				if (selectedIndex >= firstVisible + visibleRows)
				{
					firstVisible++;
					scrollOffset += rowHeight * visibleRows / memberCount;
				}

				buildMenu();
			}
		}
		else if (FontRegistry.isFireKey(key, false))
		{
			// Fire does nothing when the selection has no actions.
			if (menuItems == null || menuItems.isEmpty()) return;

			// This is the same object as the list entry, so later handlers that change nextSlot
			// also change the drawn row.
			GameState.nextSlot = (HighScoreEntry) GameState.listB.elementAt(selectedIndex);

			game.menu = new ChoiceMenu(game, FontRegistry.fontWhite, null, menuItems, true, true);
		}
		else if (FontRegistry.isClearKey(key))
		{
			// The clear key leaves the screen: reset returns paging to 1/1 and drops the menu and
			// the list before game.resetState.
			reset();

			if (GameState.listB != null)
				GameState.listB.removeAllElements();

			GameState.listB = null;
			GameState.nextSlot = null;

			game.resetState();
		}
	}

	public final void handleKeyRelease(int key) { }

	public final void onCommand(byte choice)
	{
		if (GameState.nextSlot == null) return;

		// A choice beyond the current menu drops the selection instead of indexing past the
		// vector.
		if (menuItems == null || choice >= menuItems.size())
		{
			GameState.nextSlot = null;
			return;
		}

		switch (((MenuItem) menuItems.elementAt(choice)).command)
		{
			default: return;

			case -116: // addFriend
				game.requestServer((byte) 0, true, true, (short) 3024, GameState.pendingText);
				return;

			// Any earlier SlotList is cleared and replaced by one holding the target's score and
			// name. Request 3030 is then sent.
			case 3: // trade
				GameState.saveVersion = 1;
				if (GameState.currentTask != null)
				{
					System.out.println("-----Alert: you forget to clear last trade data.-----");
					GameState.currentTask.clearAll();
					GameState.currentTask = null;
				}

				GameState.currentTask = new SlotList();
				GameState.currentTask.active = true;
				GameState.currentTask.count = GameState.nextSlot.score;
				GameState.currentTask.label = GameState.nextSlot.playerName;
				game.requestServer((byte) 0, true, true, (short) 3030, GameState.pendingText);
				return;

			case 4: // addTeam
				game.requestServer((byte) 0, true, true, (short) 3039, GameState.pendingText);
				return;

			case 6: // leave guild
				// These actions only send their request after onFocusChanged confirms them, and
				// pendingAction records which action it was.
				pendingAction = 4;
				game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 40), (byte) 2);
				break;

			case 7: // dissolve guild
				pendingAction = 5;
				game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 39), (byte) 2);
				return;

			case 8: // confer officer
				pendingAction = 1;
				game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 37), (byte) 2);
				return;

			case 9: // dismiss officer
				pendingAction = 2;
				game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 38), (byte) 2);
				return;

			case -126: // remove member
				pendingAction = 3;
				game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 29), (byte) 2);
				return;

			// Opens DetailScreen for the target's score and name without any server request.
			case -120: // mail
				game.panel2 = new DetailScreen(game, GameState.nextSlot.score, GameState.nextSlot.playerName);
				return;

			// Builds a ChatMessage from the player's profile to the target and shows a Notice
			// prefixed "[PRIVATE:name] ". onEvent queues this message when request 3050 succeeds.
			case -118: // talk
				if (GameState.nextSlot != null)
				{
					GameState.currentSettings = new ChatMessage();
					GameState.currentSettings.senderId = GameState.profile.score;
					GameState.currentSettings.senderName = GameState.profile.name;
					GameState.currentSettings.channel = GameState.nextSlot.score;
					GameState.currentSettings.targetName = GameState.nextSlot.playerName;
					game.overlay = new Notice(game, (byte) 1,
											  new StringBuffer().append("[PRIVATE:").append(GameState.currentSettings.targetName).append("] ").toString(),
											  (byte) 0);
				}
				return;
		}
	}

	public final void onExit() {
		this.reset();
	}

	/**
	 * Returns paging to page 1 of 1 and drops the panel, the scroll bar, the menu and the list.
	 * The selection and scroll fields are left as they are.
	 */
	public final void reset()
	{
		GameState.playerState = (byte) 1;
		GameState.playerLevel = (byte) 1;
		game.panel = null;

		scrollBar = null;

		if (menuItems != null)
		{
			menuItems.removeAllElements();
		}

		menuItems = null;
		if (GameState.listB != null)
		{
			GameState.listB.removeAllElements();
		}

		GameState.listB = null;
	}

	public final void onFocusChanged(boolean confirmed)
	{
		// Nothing is sent unless the dialog was confirmed.
		if (!confirmed) return;

		switch (pendingAction)
		{
			case 1: // confirm confer officer
				// 3055 is used for both confer and dismiss. saveVersion tells onEvent which
				// role to assign: 1 gives kind 2, 0 gives kind 3.
				GameState.saveVersion = 1;
				game.requestServer((byte) 0, true, true, (short) 3055, GameState.pendingText);
				return;

			case 2: // confirm dismiss officer
				GameState.saveVersion = 0;
				game.requestServer((byte) 0, true, true, (short) 3055, GameState.pendingText);
				return;

			case 3: // confirm remove member
				GameState.saveVersion = 0;
				game.requestServer((byte) 0, true, true, (short) 3054, GameState.pendingText);
				return;

			// Leave and dissolve share request 3056. onEvent tells them apart by pendingAction and
			// profile.kind.
			case 4: // confirm leave guild
			case 5: // confirm dissolve guild
				game.requestServer((byte) 0, true, true, (short) 3056, GameState.pendingText);
				return;

			case 0: break;
		}
	}

	public final void onEvent(HttpRequestTask req, byte status)
	{
		if (req == null) return;

		// Dispatches on the request code, then on the status. Status 1 is success, 2 shows the
		// general error -1, and higher statuses show specific messages.
		switch (req.version)
		{
			case 3056: // leave or dissolve guild
				switch (status)
				{
					case 1: // success
						// A role-1 player, or a player who left, whose 3056 request succeeded no
						// longer has a guild, so the whole screen is torn down.
						if (GameState.profile.kind == 1 || pendingAction == 4)
						{
							GameState.profile.count = 0;
							GameState.profile.guildName = null;
							GameState.profile.kind = 0;
							reset();
							game.resetState();
							return;
						}

						// In any other case, the selected row is dropped and the selection is kept
						// in range. For example, removing index 4 of 5 entries moves the selection
						// to 3.
						GameState.listB.removeElementAt(selectedIndex);
						if (selectedIndex >= GameState.listB.size() && selectedIndex > 0) selectedIndex--;

						// Runs before the scroll update so that memberCount already reflects the
						// shorter list, which the next lines divide by.
						buildMenu();

						// The view moves up one row, and the offset is recomputed from
						// firstVisible. For example, firstVisible 3, rowHeight 37, visibleRows 5
						// and memberCount 11 give 3 * (185 / 11) = 3 * 16 = 48.
						if (firstVisible > 0) firstVisible--;
						// The guard avoids dividing by zero when the last entry was removed.
						if (memberCount > 0)
						{
							scrollOffset = firstVisible * (rowHeight * visibleRows / memberCount);
						}
						else
						{
							scrollOffset = 0;
						}
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 4:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 73), (byte) 0);
						return;

					case 5:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 76), (byte) 0);
						return;

					case 6:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 77), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3055: // confer or dismiss officer
				switch (status)
				{
					case 1: // success
						// The kind is written through nextSlot into the list entry, so the row and
						// its menu show the new role at once.
						if (GameState.saveVersion == 0) GameState.nextSlot.kind = (byte) 3;
						else if (GameState.saveVersion == 1) GameState.nextSlot.kind = (byte) 2;

						buildMenu();
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 4:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 73), (byte) 0);
						return;

					case 5:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 76), (byte) 0);
						return;

					case 6:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 77), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3054: // remove member
				switch (status)
				{
					case 1:
						// Same removal and scroll adjustment as the 3056 fallback path.
						GameState.listB.removeElementAt(selectedIndex);
						if (selectedIndex >= GameState.listB.size() && selectedIndex > 0) selectedIndex--;

						buildMenu();
						if (firstVisible > 0) firstVisible--;
						if (memberCount > 0)
						{
							scrollOffset = firstVisible * (rowHeight * visibleRows / memberCount);
						}
						else
						{
							scrollOffset = 0;
						}
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 4:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 73), (byte) 0);
						return;

					case 5:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 75), (byte) 0);
						return;

					case 6:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 74), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3051:
				switch (status)
				{
					case 1: // success
						// On success the list is cleared and this screen is replaced by
						// GuildInfoScreen.
						reset();
						game.panel = new GuildInfoScreen(game);
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					// Status 3 treats the player as no longer in a guild: it leaves the screen and
					// zeroes the profile's count and kind.
					case 3:
						reset();
						game.resetState();

						GameState.profile.count = 0;
						GameState.profile.kind = 0;

						game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3050:
				switch (status)
				{
					case 1: // success
						// Queues the private message built by the talk action, then clears it.
						ChatMessageQueue.addMessage((byte) 1, GameState.currentSettings);
						GameState.currentSettings = null;
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3030: // trade with member
				switch (status)
				{
					case 3:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 43), (byte) 0);
						return;

					case 4:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 44), (byte) 0);
						return;

					// A sent trade request zeroes saveVersion and timer and empties listE. It then
					// leaves this screen, shows a WaitingAlert and sends request 3032 with
					// different flags.
					case 1: // trade request sent
						GameState.saveVersion = 0;
						GameState.timer = 0;
						if (GameState.listE != null)
						{
							GameState.listE.removeAllElements();
						}

						reset();
						GameState.nextSlot = null;
						game.resetState();
						game.dialog = new WaitingAlert(game, (byte) 1);
						game.requestServer((byte) 2, false, false, (short) 3032, GameState.pendingText);
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3039: // team invite
				switch (status)
				{
					case 3:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 43), (byte) 0);
						return;

					case 4:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 57), (byte) 0);
						return;

					case 5:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 56), (byte) 0);
						return;

					case 6:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 27), (byte) 0);
						return;

					case 7:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 58), (byte) 0);
						return;

					case 8:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 59), (byte) 0);
						return;

					case 1: // success
						GameState.nextSlot = null;
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 60), (byte) 0);
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3024: // add friend
				switch (status)
				{
					case 1: // success
						GameState.nextSlot = null;
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 28), (byte) 0);
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 29), (byte) 0);
						return;

					case 4:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 27), (byte) 0);
						return;

					case 5:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 31), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3052: // page change
				switch (status)
				{
					case 1: // success
						// The new page starts at its top row, and savedPage records it for any
						// later failed page change.
						firstVisible = 0;
						selectedIndex = 0;
						scrollOffset = 0;
						savedPage = GameState.playerState;

						buildMenu();
						return;

					case 2:
						// Undoes the page step made in handleKey before the request.
						GameState.playerState = savedPage;
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						reset();
						game.resetState();

						GameState.profile.count = 0;
						GameState.profile.kind = 0;

						game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3018:
				switch (status)
				{
					case 1: // success
						// Repeats the cleanup in reset, then opens MailListScreen in place of this
						// screen.
						GameState.playerState = (byte) 1;
						GameState.playerLevel = (byte) 1;

						if (GameState.listB != null)
						{
							GameState.listB.removeAllElements();
						}

						GameState.listB = null;
						game.panel = null;

						scrollBar = null;

						if (menuItems != null)
						{
							menuItems.removeAllElements();
						}

						menuItems = null;
						game.panel = new MailListScreen(game);
						return;

					case 2:
						game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 0: break;
		}
	}

	/**
	 * Rebuilds the actions for the selected entry and recomputes memberCount and the scroll bar
	 * from GameState.listB.
	 */
	private void buildMenu()
	{
		if (menuItems == null)
		{
			// The vector is created once and emptied on later calls, so paint and onCommand always
			// see the same instance.
			menuItems = new Vector();
		}
		else
		{
			menuItems.removeAllElements();
		}

		// An empty list or an out-of-range selection leaves no actions and a count of 0. It then
		// falls through to clear the scroll bar.
		if (GameState.listB == null || GameState.listB.isEmpty()
			|| selectedIndex >= GameState.listB.size())
		{
			memberCount = 0;

		}
		else
		{
			final HighScoreEntry target = (HighScoreEntry) GameState.listB.elementAt(selectedIndex);

			// Entries are matched to the player by score. Another entry always gets the five
			// social actions. A profile of kind 1 may also confer on a kind-3 entry, dismiss a
			// kind-2 entry and remove any entry. A profile of kind 2 may remove only kind-3
			// entries.
			if(target.score != GameState.profile.score)
			{
				menuItems.addElement(new MenuItem("FRIEND", (byte) -116, true));
				menuItems.addElement(new MenuItem("TALK", (byte) -118, true));
				menuItems.addElement(new MenuItem("MAIL", (byte) -120, true));
				menuItems.addElement(new MenuItem("TEAM", (byte) 4, true));
				menuItems.addElement(new MenuItem("TRADE", (byte) 3, true));
					
				switch (GameState.profile.kind)
				{
					default:
						break;
						
					case 1:
						if (target.kind == 3)
						{
							menuItems.addElement(new MenuItem("CONFER OFFICER", (byte) 8, true));
						}
						else if (target.kind == 2)
						{
							menuItems.addElement(new MenuItem("DISMISS OFFICER", (byte) 9, true));
						}
						
						menuItems.addElement(new MenuItem("REMOVE", (byte) -126, true));
						break;
						
					case 2:
						if (target.kind == 3)
						{
							menuItems.addElement(new MenuItem("REMOVE", (byte) -126, true));
						}
						break;
				}
			}
			else
			{
				// the selected entry is the player
				switch(GameState.profile.kind)
				{
					// Every profile kind except 1, including 0, is offered LEAVE for its own row.
					// Kind 1 gets DISSOLVE instead.
					default:
						menuItems.addElement(new MenuItem("LEAVE", (byte) 6, true));
						break;

					case 1:
						menuItems.addElement(new MenuItem("DISSOLVE", (byte) 7, true));
						break;
				}
			}

			// Recounted here so that deletions in onEvent shrink the drawn range and the scroll
			// step.
			memberCount = (byte) GameState.listB.size();
			if (memberCount > visibleRows)
			{
				final int totalHeight = memberCount * rowHeight;
				scrollBar = new ProgressBar(visibleRows * rowHeight, totalHeight);
				// Returning keeps the new bar. Every other path reaches the line that clears it.
				return;
			}
		}

		scrollBar = null;
	}

}
