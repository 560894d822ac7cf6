package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Paged member list. Each row shows one entry of GameData.listB, and the selected row drives a
 * context menu built by buildMenu. GameData.playerState holds the current page and
 * GameData.playerLevel the page count.
 */
public final class MemberListScreen extends Screen
{
	private byte pendingAction;
	private Vector menuItems;
	private ProgressBar scrollBar;
	private byte firstVisible;
	private byte memberCount;
	private byte visibleRows;
	private byte rowHeight;
	private int scrollOffset;
	private byte selectedIndex;
	private byte savedPage;

	public MemberListScreen(GameScreen parent)
	{
		super(parent);
		selectedIndex = 0;

		// Remember the page that was on screen, so a failed 3052 page request can restore it.
		savedPage = GameData.playerState;

		// With no members the row metrics stay zero and no menu is built, so paint draws no rows
		// and the soft keys show only BACK.
		if (GameData.listB == null || GameData.listB.isEmpty()) return;

		memberCount = (byte) GameData.listB.size();
		// A row holds two lines of the font: two heights, three line gaps and 4 pixels of padding.
		rowHeight = (byte) (Ui.fontForFlag((byte) 0, true).height * 2 + Ui.fontForFlag((byte) 0, true).lineGap * 3 + 4);
		// Count only whole rows that fit in a 320-pixel-high screen after the header images are
		// taken away. Integer division drops the partial row.
		visibleRows = (byte) ((320 - Images.bgLabel.getHeight() - Images.bgButton.getHeight() * 2 - Images.bgLine.getHeight() - 4) / rowHeight);

		// The scroll bar only exists when the list is taller than the viewport. Its track is the
		// visible height and its range is the full list height.
		if (memberCount > visibleRows)
		{
			final int totalHeight = memberCount * rowHeight;
			scrollBar = new ProgressBar(visibleRows * rowHeight, totalHeight);
		}

		buildMenu();
	}

	public final void paint(Graphics g)
	{
		int x;
		int y;
		gameScreen.paintSelector(g, (byte) 5, (byte) 1);

		// Clear the list area before drawing, so rows from the previous frame do not show through.
		DrawUtils.fillRect(g, 0x241d16, 0, 72, 240, 214);

		x = 0;
		y = Images.bgLabel.getHeight() + 10;
		
		g.drawImage(Images.arrowLabel, 60, y, 0);
		DrawUtils.drawImage(g, Images.arrowLabel, 120, y, DrawUtils.FLIP_HORIZONTAL);

		Ui.fontGold.drawString(g, "*", 60 + Images.arrowLabel.getWidth() - 2 - DrawUtils.textWidth(Ui.fontWhite, "*"),
					  y + (Images.arrowLabel.getHeight() - Ui.fontWhite.height) / 2, 4);

		Ui.fontGold.drawString(g, "#", 122, y + (Images.arrowLabel.getHeight() - Ui.fontWhite.height) / 2, 4);

		// Page indicator in the form "current/total", drawn centred between the two arrow labels.
		Ui.fontDim.drawString(g, new StringBuffer().append(GameData.playerState).append("/").append(GameData.playerLevel).toString(), 95,
					  y + (23 - Ui.fontDim.height) / 2, 1);

		int baseOffset = Images.bgLabel.getHeight() + Images.bgButton.getHeight() + Images.bgLine.getHeight() + 4;
		int rowY = baseOffset;

		// Draw from firstVisible up to whichever is smaller, the end of the viewport or the end of
		// the list.
		for (byte i = firstVisible; i < (firstVisible + visibleRows < memberCount ? firstVisible + visibleRows : memberCount); i++)
		{
			HighScoreEntry entry = (HighScoreEntry) GameData.listB.elementAt(i);
			
			if (selectedIndex == i)
			{
				// Move the highlight up by one line gap so it lines up with the text baseline used
				// for the row.
				DrawUtils.fillRect(g, 0x46537e, 5, rowY - Ui.fontDim.lineGap, 230, rowHeight);
			}
			
			if (entry.unlocked)
			{
				// statusIcon is a strip of two frames side by side. Frame 0 is drawn for unlocked
				// entries and frame 1 for the rest.
				DrawUtils.drawImageTile(g, Images.statusIcon, 14, rowY + (rowHeight - Images.statusIcon.getHeight()) / 2, 2, Images.statusIcon.getWidth() / 2, 
									Images.statusIcon.getHeight(), 0);
			}
			else
			{
				DrawUtils.drawImageTile(g, Images.statusIcon, 14, rowY + (rowHeight - Images.statusIcon.getHeight()) / 2, 2, Images.statusIcon.getWidth() / 2, 
									Images.statusIcon.getHeight(), 1);
			}
			
			x = 14 + Images.statusIcon.getWidth();
			
			Ui.fontForFlag((byte) 0, entry.unlocked).drawString(g, entry.playerName, x, rowY, 4);
			
			// The second line is clipped so it does not run into the rank name or the scroll bar
			// on the right.
			Ui.fontForFlag((byte) 1, entry.unlocked).drawClipped(g,
							new StringBuffer().append("LV").append(entry.rank).append(" - ").append(entry.comment).toString(),
							x, rowY + Ui.fontGrey.height + Ui.fontGrey.lineGap, x,
							240 - x - 10 - Images.scrollImage.getWidth() - Ui.fontDim.charsWidth(Texts.guildRankName(entry.kind).toCharArray()),
							4);
			
			// difficulty is 1-based here. A value of 0 would index Texts.className at -1 and
			// throw.
			Ui.fontForFlag((byte) 2, entry.unlocked).drawString(g, Texts.className[entry.difficulty - 1], 236 - Images.scrollImage.getWidth(), rowY, 8);
			
			if (entry.unlocked)
			{
				Ui.fontGold.drawString(g, Texts.guildRankName(entry.kind), 236 - Images.scrollImage.getWidth(),
							  rowY + Ui.fontGrey.height + Ui.fontGrey.lineGap, 8);
			}
			else
			{
				Ui.fontGrey.drawString(g, Texts.guildRankName(entry.kind), 236 - Images.scrollImage.getWidth(),
							  rowY + Ui.fontGrey.height + Ui.fontGrey.lineGap, 8);
			}
			
			rowY += rowHeight;
		}

		y = Images.bgLabel.getHeight() + Images.bgButton.getHeight() + Images.bgLine.getHeight() + 4;
		
		if (scrollBar != null)
		{
			scrollBar.draw(g, 238 - Images.scrollImage.getWidth(), y, scrollOffset);
		}

		// MENU is only offered when the selected entry produced at least one action.
		if (menuItems != null && !menuItems.isEmpty())
		{
			gameScreen.paintSoftKeys(g, "MENU", "BACK", false);
		}
		else
		{
			gameScreen.paintSoftKeys(g, null, "BACK", false);
		}
	}

	public final void keyPressed(int key)
	{
		if (Ui.isKey1(key))
		{
			gameScreen.requestServer((byte) 0, true, true, (short) 3051, GameData.pendingText);
		}
		else if (Ui.isStarKey(key))
		{
			// Pages run from 1 to playerLevel. The page number changes before the request is sent,
			// and a failed reply rolls it back to savedPage.
			if (GameData.playerState > 1)
			{
				GameData.playerState--;
				gameScreen.requestServer((byte) 0, true, true, (short) 3052, GameData.pendingText);
			}
		}
		else if (Ui.isHashKey(key))
		{
			if (GameData.playerState < GameData.playerLevel)
			{
				GameData.playerState++;
				gameScreen.requestServer((byte) 0, true, true, (short) 3052, GameData.pendingText);
			}
		}
		else if (Ui.isUpKey(key, false))
		{
			if (selectedIndex > 0)
			{
				selectedIndex--;

				// Scroll by a single row when the selection moves above the viewport. scrollOffset
				// moves by the same integer step that is used when it is recomputed after a
				// removal.
				if (selectedIndex < firstVisible)
				{
					firstVisible--;
					// Example: rowHeight 30, visibleRows 8 and memberCount 20 give a step of
					// 240/20 = 12 pixels.
					scrollOffset -= rowHeight * visibleRows / memberCount;
				}

				// The menu depends on the selected entry, so it is rebuilt after every move.
				buildMenu();
			}
		}
		else if (Ui.isDownKey(key, false))
		{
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
		else if (Ui.isFireKey(key, false))
		{
			if (menuItems == null || menuItems.isEmpty()) return;

			// Remember the target entry. The menu callbacks and the server replies act on nextSlot
			// rather than on selectedIndex.
			GameData.nextSlot = (HighScoreEntry) GameData.listB.elementAt(selectedIndex);

			gameScreen.menu = new ChoiceMenu(gameScreen, Ui.fontWhite, null, menuItems, true, true);
		}
		else if (Ui.isClearKey(key))
		{
			// Clearing leaves the screen and drops the list along with the target entry.
			reset();

			if (GameData.listB != null)
				GameData.listB.removeAllElements();

			GameData.listB = null;
			GameData.nextSlot = null;

			gameScreen.resetState();
		}
	}

	public final void keyReleased(int key) { }

	public final void onMenuSelected(byte choice)
	{
		// A menu choice arriving after nextSlot was cleared does nothing.
		if (GameData.nextSlot == null) return;

		if (menuItems == null || choice >= menuItems.size())
		{
			GameData.nextSlot = null;
			return;
		}

		switch (((MenuItem) menuItems.elementAt(choice)).kind)
		{
			default: return;

			case -116: // addFriend
				gameScreen.requestServer((byte) 0, true, true, (short) 3024, GameData.pendingText);
				return;

			case 3: // trade
				// saveVersion is reused as a flag here. Trade sets it to 1 before the request, and
				// the 3030 success path sets it back to 0.
				GameData.saveVersion = 1;
				if (GameData.currentTask != null)
				{
					System.out.println("-----Alert: you forget to clear last trade data.-----");
					GameData.currentTask.clearAll();
					GameData.currentTask = null;
				}

				// A new trade record is keyed by the target's score field, used as its id, and by
				// the target's name.
				GameData.currentTask = new SlotList();
				GameData.currentTask.active = true;
				GameData.currentTask.count = GameData.nextSlot.score;
				GameData.currentTask.label = GameData.nextSlot.playerName;
				gameScreen.requestServer((byte) 0, true, true, (short) 3030, GameData.pendingText);
				return;

			case 4: // addTeam
				gameScreen.requestServer((byte) 0, true, true, (short) 3039, GameData.pendingText);
				return;

			case 6: // leave guild
				// These actions only send their request after onDialogResult confirms them, and
				// pendingAction records which action it was.
				pendingAction = 4;
				gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 40), (byte) 2);
				break;

			case 7: // dissolve guild
				pendingAction = 5;
				gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 39), (byte) 2);
				return;

			case 8: // confer officer
				pendingAction = 1;
				gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 37), (byte) 2);
				return;

			case 9: // dismiss officer
				pendingAction = 2;
				gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 38), (byte) 2);
				return;

			case -126: // remove member
				pendingAction = 3;
				gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 29), (byte) 2);
				return;

			case -120: // mail
				gameScreen.panel2 = new DetailScreen(gameScreen, GameData.nextSlot.score, GameData.nextSlot.playerName);
				return;

			case -118: // talk
				if (GameData.nextSlot != null)
				{
					GameData.currentSettings = new ChatMessage();
					GameData.currentSettings.senderId = GameData.profile.playerId;
					GameData.currentSettings.senderName = GameData.profile.playerName;
					GameData.currentSettings.channel = GameData.nextSlot.score;
					GameData.currentSettings.targetName = GameData.nextSlot.playerName;
					gameScreen.overlay = new Notice(gameScreen, (byte) 1,
											  new StringBuffer().append("[PRIVATE:").append(GameData.currentSettings.targetName).append("] ").toString(),
											  (byte) 0);
				}
				return;
		}
	}

	/**
	 * Drops every list and scroll value held for this screen and resets paging to page 1 of 1.
	 */
	public final void reset()
	{
		GameData.playerState = (byte) 1;
		GameData.playerLevel = (byte) 1;
		gameScreen.panel = null;

		scrollBar = null;

		if (menuItems != null)
		{
			menuItems.removeAllElements();
		}

		menuItems = null;
		if (GameData.listB != null)
		{
			GameData.listB.removeAllElements();
		}

		GameData.listB = null;
	}

	public final void onDialogResult(boolean confirmed)
	{
		if (!confirmed) return;

		switch (pendingAction)
		{
			case 1: // confirm confer officer
				// 3055 is used for both confer and dismiss. saveVersion tells onServerReply which
				// role to assign: 1 gives kind 2, 0 gives kind 3.
				GameData.saveVersion = 1;
				gameScreen.requestServer((byte) 0, true, true, (short) 3055, GameData.pendingText);
				return;

			case 2: // confirm dismiss officer
				GameData.saveVersion = 0;
				gameScreen.requestServer((byte) 0, true, true, (short) 3055, GameData.pendingText);
				return;

			case 3: // confirm remove member
				GameData.saveVersion = 0;
				gameScreen.requestServer((byte) 0, true, true, (short) 3054, GameData.pendingText);
				return;

			case 4: // confirm leave guild
			case 5: // confirm dissolve guild
				gameScreen.requestServer((byte) 0, true, true, (short) 3056, GameData.pendingText);
				return;

			case 0: break;
		}
	}

	public final void onServerReply(HttpRequestTask req, byte status)
	{
		if (req == null) return;

		switch (req.version)
		{
			case 3056: // leave or dissolve guild
				switch (status)
				{
					case 1: // success
						// A role-1 player whose 3056 request succeeded no longer has a guild, so
						// the whole screen is torn down.
						if (GameData.profile.guildRole == 1)
						{
							GameData.profile.guildId = 0;
							GameData.profile.guildName = null;
							GameData.profile.guildRole = 0;
							reset();
							gameScreen.resetState();
							return;
						}

						// Otherwise the selected member is removed. The selection is kept in
						// range, and the scroll position is recomputed from firstVisible.
						GameData.listB.removeElementAt(selectedIndex);
						if (selectedIndex >= GameData.listB.size() && selectedIndex > 0) selectedIndex--;

						// buildMenu runs before the scroll recompute so that memberCount already
						// holds the new list size. If it became 0, the else branch avoids dividing
						// by zero.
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
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 4:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 73), (byte) 0);
						return;

					case 5:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 76), (byte) 0);
						return;

					case 6:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 77), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3055: // confer or dismiss officer
				switch (status)
				{
					case 1: // success
						if (GameData.saveVersion == 0) GameData.nextSlot.kind = (byte) 3;
						else if (GameData.saveVersion == 1) GameData.nextSlot.kind = (byte) 2;

						buildMenu();
						return;

					case 2:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 4:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 73), (byte) 0);
						return;

					case 5:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 76), (byte) 0);
						return;

					case 6:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 77), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3054: // remove member
				switch (status)
				{
					case 1:
						GameData.listB.removeElementAt(selectedIndex);
						if (selectedIndex >= GameData.listB.size() && selectedIndex > 0) selectedIndex--;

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
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 4:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 73), (byte) 0);
						return;

					case 5:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 75), (byte) 0);
						return;

					case 6:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 74), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3051:
				switch (status)
				{
					case 1: // success
						reset();
						gameScreen.panel = new GuildInfoScreen(gameScreen);
						return;

					case 2:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					// Status 3 on 3051 and 3052 means the player's guild membership is gone, so
					// the guild fields are cleared and the screen is left.
					case 3:
						reset();
						gameScreen.resetState();

						GameData.profile.guildId = 0;
						GameData.profile.guildRole = 0;

						gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3050:
				switch (status)
				{
					case 1: // success
						ChatMessageQueue.addMessage((byte) 1, GameData.currentSettings);
						GameData.currentSettings = null;
						return;

					case 2:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3030: // trade with member
				switch (status)
				{
					case 3:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 43), (byte) 0);
						return;

					case 4:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 44), (byte) 0);
						return;

					case 1: // trade request sent
						// The trade request was accepted. The list is cleared and a waiting alert
						// stays up while 3032 is polled.
						GameData.saveVersion = 0;
						GameData.timer = 0;
						if (GameData.listE != null)
						{
							GameData.listE.removeAllElements();
						}

						reset();
						GameData.nextSlot = null;
						gameScreen.resetState();
						gameScreen.dialog = new WaitingAlert(gameScreen, (byte) 1);
						gameScreen.requestServer((byte) 2, false, false, (short) 3032, GameData.pendingText);
						return;

					case 2:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3039: // team invite
				switch (status)
				{
					case 3:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 43), (byte) 0);
						return;

					case 4:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 57), (byte) 0);
						return;

					case 5:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 56), (byte) 0);
						return;

					case 6:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 27), (byte) 0);
						return;

					case 7:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 58), (byte) 0);
						return;

					case 8:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 59), (byte) 0);
						return;

					case 1: // success
						GameData.nextSlot = null;
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 60), (byte) 0);
						return;

					case 2:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3024: // add friend
				switch (status)
				{
					case 1: // success
						GameData.nextSlot = null;
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 28), (byte) 0);
						return;

					case 2:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 29), (byte) 0);
						return;

					case 4:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 27), (byte) 0);
						return;

					case 5:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) 31), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3052: // page change
				switch (status)
				{
					case 1: // success
						// A new page has loaded, so the view goes back to the top and this page
						// becomes the one to restore on a later failure.
						firstVisible = 0;
						selectedIndex = 0;
						scrollOffset = 0;
						savedPage = GameData.playerState;

						buildMenu();
						return;

					case 2:
						GameData.playerState = savedPage;
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					case 3:
						reset();
						gameScreen.resetState();

						GameData.profile.guildId = 0;
						GameData.profile.guildRole = 0;

						gameScreen.dialog = new PopupDialog(gameScreen, Texts.confirmPrompt((byte) 36), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 3018:
				switch (status)
				{
					case 1: // success
						GameData.playerState = (byte) 1;
						GameData.playerLevel = (byte) 1;

						if (GameData.listB != null)
						{
							GameData.listB.removeAllElements();
						}

						GameData.listB = null;
						gameScreen.panel = null;

						scrollBar = null;

						if (menuItems != null)
						{
							menuItems.removeAllElements();
						}

						menuItems = null;
						gameScreen.panel = new MailListScreen(gameScreen);
						return;

					case 2:
						gameScreen.dialog = new PopupDialog(gameScreen, Texts.errorMessage((byte) -1), (byte) 0);
						return;

					case 0: break;
				}
				return;

			case 0: break;
		}
	}

	/**
	 * Rebuilds the actions for the selected entry and recomputes memberCount and the scroll bar
	 * from GameData.listB.
	 */
	private void buildMenu()
	{
		if (menuItems == null)
		{
			menuItems = new Vector();
		}
		else
		{
			menuItems.removeAllElements();
		}

		if (GameData.listB == null || GameData.listB.isEmpty()
			|| selectedIndex >= GameData.listB.size())
		{
			// A list that is empty or out of range leaves the menu empty and removes the scroll
			// bar.
			memberCount = 0;

		}
		else
		{
			final HighScoreEntry target = (HighScoreEntry) GameData.listB.elementAt(selectedIndex);

			// The entry's score field is compared with the player id. Actions on other members
			// depend on guildRole: role 1 can confer, dismiss and remove, role 2 can only remove
			// kind-3 members.
			if(target.score != GameData.profile.playerId)
			{
				menuItems.addElement(new MenuItem("FRIEND", (byte) -116, true));
				menuItems.addElement(new MenuItem("TALK", (byte) -118, true));
				menuItems.addElement(new MenuItem("MAIL", (byte) -120, true));
				menuItems.addElement(new MenuItem("TEAM", (byte) 4, true));
				menuItems.addElement(new MenuItem("TRADE", (byte) 3, true));
					
				switch (GameData.profile.guildRole)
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
				switch(GameData.profile.guildRole)
				{
					default:
						menuItems.addElement(new MenuItem("LEAVE", (byte) 6, true));
						break;

					case 1:
						menuItems.addElement(new MenuItem("DISSOLVE", (byte) 7, true));
						break;
				}
			}

			memberCount = (byte) GameData.listB.size();
			if (memberCount > visibleRows)
			{
				final int totalHeight = memberCount * rowHeight;
				scrollBar = new ProgressBar(visibleRows * rowHeight, totalHeight);
				return;
			}
		}

		scrollBar = null;
	}

}
