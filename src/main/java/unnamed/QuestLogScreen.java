/*
 * Lists the Profile entries held by GameState.gameLoop, read through getProjectile and
 * projectileCount. Each row shows an icon tile, a name that scrolls horizontally while selected,
 * and either a questOk image with 100% or the entry's name. selectedIndex, firstVisible and
 * visibleRows define the visible window, and scrollOffset moves a ProgressBar in scrollStep units
 * alongside it. The fire key stores the selected entry in GameState.bufferA and opens a choice
 * menu. Requests sent from keys, commands and onFocusChanged are answered in onEvent, which
 * removes the selected entry after a successful 3005 reply.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// Quest list screen
public final class QuestLogScreen extends Screen {
	/**
	 * Built lazily on the first fire key, or when onFocusChanged reopens the menu.
	 */
	private Vector menuItems;
	private byte selectedIndex = 0; // Selected index
	/**
	 * The default of 5 is kept only when the list is empty at construction; otherwise it is
	 * recomputed from the row height.
	 */
	private byte visibleRows = 5; // Visible menu items
	private byte firstVisible = 0; // First visible index
	/**
	 * Null whenever every row fits in the 200-pixel frame.
	 */
	private ProgressBar scrollBar; // Vertical scroll bar for the overall menu
	private int scrollOffset; // Current offset of the vertical scroll bar
	private int scrollStep; // How much the vertical scroll bar moves for each menu item
	private ScrollingText nameScroller; // Horizontal scroller, used in case the selected text is too large

	public QuestLogScreen(GameScreen gameScreen) {
		super(gameScreen);

		// With no first entry the scroller and scroll bar stay null, and visibleRows keeps its
		// default.
		if (GameState.gameLoop.getProjectile(0) != null) {
			byte fontRange = (byte) (GameState.gameLoop.getProjectile(0).kind - GameState.gameLoop.turnCounter);
			this.nameScroller = new ScrollingText(FontRegistry.fontForRange(fontRange), 
					GameState.gameLoop.getProjectile(0).email, 240, 214);
			// A row is fontBody ascent plus 6 pixels. For example, ascent 14 gives 20-pixel rows
			// and visibleRows = 200 / 20 = 10, while 15 entries need 300 pixels, which exceeds 200
			// and creates a scroll bar.
			int totalHeight = GameState.gameLoop.projectileCount() * (FontRegistry.fontBody.ascent + 6);
			this.visibleRows = (byte) (200 / (FontRegistry.fontBody.ascent + 6));
			if (totalHeight > 200) {
				this.scrollBar = new ProgressBar(200, totalHeight);
				// Bar movement per row is 20 * 200 / 300 = 13 in that example, floored at 1 so
				// very long lists still move the bar.
				this.scrollStep = (FontRegistry.fontBody.ascent + 6) * 200 / totalHeight;
				this.scrollStep = this.scrollStep < 1 ? 1 : this.scrollStep;
			}
		}
	}

	/**
	 * Called after an entry is removed. It rebuilds the bar for the new count, sets its offset to
	 * scrollStep times firstVisible, and drops the bar once the list fits. It does nothing if no
	 * bar existed.
	 */
	private void updateScroll() {
		if (this.scrollBar != null) {
			this.scrollOffset = 0; // reset
			int totalHeight;
			if ((totalHeight = GameState.gameLoop.projectileCount() * (FontRegistry.fontBody.ascent + 6)) > 200) {
				this.scrollBar = new ProgressBar(200, totalHeight);
				this.scrollStep = (FontRegistry.fontBody.ascent + 6) * 200 / totalHeight; // 200 = frame height
				this.scrollStep = this.scrollStep < 1 ? 1 : this.scrollStep;
				this.scrollOffset += this.scrollStep * this.firstVisible;
			} else
				this.scrollBar = null;
		}
	}

	public final void paint(Graphics graphics) {
		this.game.paintSelector(graphics, (byte) 0, (byte) 3);
		// Clears the list area below the selector before any rows are drawn.
		DrawUtils.fillRect(graphics, 0x241D16, 0, 72, 240, 214);

		// For an empty list, only a centred status text and BACK are shown.
		if (GameState.gameLoop.projectileCount() == 0) {
			FontRegistry.fontTitle.drawText(graphics, GameText.questStatusText((byte) 0),
					DrawUtils.centerX(FontRegistry.fontTitle, GameText.questStatusText((byte) 0)),
					(320 - FontRegistry.fontTitle.ascent) / 2, 4);
			this.game.paintSoftKeys(graphics, null, "BACK", false);
		} else {
			int y = 80;
			if (this.scrollBar != null) {
				this.scrollBar.draw(graphics, 238 - ResourceLoader.scrollImage.getWidth(), 
						80, this.scrollOffset);
			}

			// Width left for the name: the screen minus the icon column, scroll bar, check image
			// and the width of 100%.
			int scrollWidth = 240 - (4 + ResourceLoader.questClass.getWidth() / 4) - 6 
					- ResourceLoader.scrollImage.getWidth() - ResourceLoader.questOk.getWidth() 
					- FontRegistry.fontDim.measureText("100%".toCharArray());
			// The status column is right-aligned against the scroll bar, 6 pixels in from the
			// 240-pixel edge.
			int statusX = 234 - ResourceLoader.scrollImage.getWidth() 
					- ResourceLoader.questOk.getWidth() - FontRegistry.fontDim.measureText("100%".toCharArray());

			// Draws rows from firstVisible up to the smaller of firstVisible + visibleRows and the
			// entry count, e.g. first 8, rows 5 and count 10 draws rows 8 and 9.
			for (byte row = this.firstVisible; row 
					< (byte) (this.firstVisible + this.visibleRows <= GameState.gameLoop.projectileCount() 
					? this.firstVisible + this.visibleRows : GameState.gameLoop.projectileCount()); row++) {
				Profile entry;
				// kind minus turnCounter picks both the row font and the icon tile.
				byte fontRange = (byte) ((entry = GameState.gameLoop.getProjectile(row)).kind - GameState.gameLoop.turnCounter);

				// Only the selected row gets the highlight and the horizontal scroller; other rows
				// draw their name plainly.
				if (this.selectedIndex == row) {
					DrawUtils.fillRect(graphics, 0x46537E, 0, y - 2, 236 
							- ResourceLoader.scrollImage.getWidth(), 
							FontRegistry.fontForRange(fontRange).ascent + 5);
					this.nameScroller.drawScrolling(graphics, 4 + ResourceLoader.questClass.getWidth() / 4, y, scrollWidth);
				} else {
					FontRegistry.fontForRange(fontRange).drawText(graphics, entry.email, 
							4 + ResourceLoader.questClass.getWidth() / 4, y, 4);
				}

				// questClass holds four tiles side by side; levelBucket picks one, centred
				// vertically on the row's text.
				DrawUtils.drawImageTile(graphics, ResourceLoader.questClass, 2, y + 
						(FontRegistry.fontForRange(fontRange).ascent - ResourceLoader.questClass.getHeight()) / 2, 
						4, ResourceLoader.questClass.getWidth() / 4, 
						ResourceLoader.questClass.getHeight(), FontRegistry.levelBucket(fontRange));

				// Enabled entries show the check image and 100%; others show their name in the
				// status column.
				if (entry.enabled) {
					graphics.drawImage(ResourceLoader.questOk, statusX, y, 0);
					FontRegistry.fontForRange(fontRange).drawText(graphics, "100%", 
							statusX + 2 + ResourceLoader.questOk.getWidth(),
							y, 4);
				} else {
					FontRegistry.fontForRange(fontRange).drawText(graphics, entry.name,
							statusX + ResourceLoader.questOk.getWidth(), y, 4);
				}

				y += FontRegistry.fontForRange(fontRange).ascent + 6;
			}

			// Resets the clip to the full 240 by 320 screen before the soft keys are drawn.
			graphics.setClip(0, 0, 240, 320);
			this.game.paintSoftKeys(graphics, "MENU", "BACK", false);
		}
	}

	public final void handleKey(int key) {
		// Key 1 sends request 3001 regardless of the selection; on success onEvent swaps this
		// panel for a BagScreen.
		if (FontRegistry.isKey1(key)) {
			this.game.requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);
		} else {
			if (FontRegistry.isUpKey(key, false)) {
				// Moving up rebuilds the scroller so the new name starts unscrolled. Once the
				// selection goes above the window, the window and the bar shift by one row.
				if (this.selectedIndex > 0) {
					this.selectedIndex--;
					Profile entry;
					byte fontRange = (byte) ((entry = GameState.gameLoop.getProjectile(this.selectedIndex)).kind 
							- GameState.gameLoop.turnCounter);
					this.nameScroller = new ScrollingText(FontRegistry.fontForRange(fontRange), 
							entry.email, 240, 214);

					if (this.selectedIndex < this.firstVisible) {
						this.firstVisible--;
						if (this.scrollBar != null) this.scrollOffset -= this.scrollStep;
					}
				}
			} else {
				if (FontRegistry.isDownKey(key, false)) {
					// Mirror of the up key: it stops at the last entry and shifts the window when
					// the selection passes its bottom row.
					if (this.selectedIndex < GameState.gameLoop.projectileCount() - 1) {
						this.selectedIndex++;
						Profile entry;
						byte fontRange = (byte) ((entry = GameState.gameLoop.getProjectile(this.selectedIndex)).kind 
								- GameState.gameLoop.turnCounter);
						this.nameScroller = new ScrollingText(FontRegistry.fontForRange(fontRange), 
								entry.email, 240, 214);
						if (this.selectedIndex >= this.firstVisible + this.visibleRows) {
							this.firstVisible++;
							if (this.scrollBar != null) this.scrollOffset += this.scrollStep;
						}
					}
				} else if (FontRegistry.isFireKey(key, false)) {
					// The selected entry is kept in GameState.bufferA for the menu actions and for
					// the 3005 result.
					if (GameState.gameLoop.projectileCount() > 0) {
						if (this.menuItems == null) this.initMenuItems();
						GameState.bufferA = GameState.gameLoop.getProjectile(this.selectedIndex);
						this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, 
								null, this.menuItems, true, true);
					}
				} else if (FontRegistry.isClearKey(key)) {
					this.onExit();
				}
			}
		}
	}

	public final void handleKeyRelease(int key) {
	}

	/**
	 * Kind 0 sends request 3004, whose success opens a QuestDetailScreen in panel2; kind 1 shows a
	 * confirmation prompt.
	 */
	public final void onCommand(byte kind) {
		switch (kind) {
		case 0: // MENU
			this.game.requestServer((byte) 0, true, true, (short)3004, GameState.pendingText);
			break;
		case 1: // BACK
			this.game.dialog = new PopupDialog(this.game, GameText.confirmPrompt((byte) 7), (byte) 2);
		}
	}

	// Close the screen and return to parent
	public final void onExit() {
		// Leaves the screen by setting playerState and playerLevel to 1, emptying the list,
		// dropping bufferA and the panel, then resetting the game state.
		GameState.playerState = 1;
		GameState.playerLevel = 1;
		GameState.gameLoop.clearProjectiles();
		GameState.bufferA = null;
		this.game.panel = null;
		this.game.resetState();
	}

	public final void onFocusChanged(boolean accepted) {
		// Accepted sends request 3005; otherwise the choice menu is shown again, built first if
		// needed.
		if (accepted) { // abandon quest
			this.game.requestServer((byte) 0, true, true, (short)3005, GameState.pendingText);
		} else {
			if (this.menuItems == null) // recreate menu items if needed
				this.initMenuItems();

			this.game.menu = new ChoiceMenu(this.game, FontRegistry.fontWhite, null,
					this.menuItems, true, true);
		}
	}

	// Handle quest action result
	public final void onEvent(HttpRequestTask message, byte statusCode) {
		if (message == null) return;
		HumanActor actor;

		switch (message.version) {
		// Success empties the list and replaces this panel with a BagScreen.
		case 3001:
			switch (statusCode) {
			case 1: // SUCCESS
				GameState.gameLoop.clearProjectiles();
				GameState.bufferA = null;
				this.game.panel = null;
				this.game.panel = new BagScreen(this.game, (byte) 0);
				break;
			case 2:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			break;
		case 3004:
			switch (statusCode) {
			case 1: // SUCCESS
				this.game.panel2 = new QuestDetailScreen(this.game, (byte) 2, false);
				break;
			case 2: // ERROR
			default:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
			break;
		case 3005: // QUEST ABANDON
			switch (statusCode) {
			case 1: // SUCCESS
				Profile entry;
				// Consumables are reduced using the entry's key before the entry is removed from
				// the list.
				if ((entry = GameState.gameLoop.getProjectile(this.selectedIndex)) != null) 
					this.game.session.reduceConsumables(entry.key);

				GameState.gameLoop.projectiles.removeElementAt(this.selectedIndex);
				// When the removed entry was the last one, the selection moves up and the window
				// is pulled back so it stays full. For example, with 7 entries, firstVisible 2,
				// visibleRows 5 and selection 6, removal leaves count 6 and selection 5. Since 6 -
				// 2 = 4 < 5, firstVisible moves to 1, and it never goes below 0.
				if (this.selectedIndex > 0 
						&& this.selectedIndex >= GameState.gameLoop.projectileCount()) {
					this.selectedIndex--;
					if (this.selectedIndex < this.firstVisible) {
						this.firstVisible--;
					}
					if (GameState.gameLoop.projectileCount() - this.firstVisible < this.visibleRows) {
						this.firstVisible -= this.visibleRows - 
								(GameState.gameLoop.projectileCount() - this.firstVisible);
						this.firstVisible = this.firstVisible < 0 ? 0 : this.firstVisible;
					}
					this.updateScroll();
				}

				// Rebuilds the scroller for the entry now at selectedIndex; nothing is built if
				// the list is now empty.
				if ((entry = GameState.gameLoop.getProjectile(this.selectedIndex)) != null) {
					byte fontRange = (byte) (entry.kind - GameState.gameLoop.turnCounter);
					this.nameScroller = new ScrollingText(FontRegistry.fontForRange(fontRange), entry.email, 240, 214);
				}

				// If frameIndex names an actor whose creature is known, the abandoned entry is
				// handed back to that creature. A QUEST menu item is inserted first when its list
				// is empty. Then a copy of bufferA's key, email and kind, with flag taken from
				// GameState.speed, is added.
				if (GameState.frameIndex != 0 
						&& (actor = this.game.session.findEntityByKey(GameState.frameIndex)) != null 
						&& actor.creature != null) { // update quest count on claimed actor menu
					if (actor.creature.projectileCount() == 0)
						actor.creature.insertEffect(0, new MenuItem("QUEST", (byte) 126, true));

					Profile pendingEntry;
					(pendingEntry = new Profile()).key = GameState.bufferA.key;
					pendingEntry.email = GameState.bufferA.email;
					pendingEntry.kind = GameState.bufferA.kind;
					pendingEntry.flag = GameState.speed;
					actor.creature.addProjectile(pendingEntry);
				}

				if (GameState.bufferA
						!= null) { // deallocate objectives and action lists
					GameState.bufferA.clearLists();
					GameState.bufferA = null;
				}
				break;
			default:
				this.game.dialog = new PopupDialog(this.game, GameText.errorMessage((byte) -1), (byte) 0);
				break;
			}
		}
	}

	// Initialize menu items for quest options
	private void initMenuItems() {
		// Menu order is INFORMATION, ABANDON, CANCEL, each with its own byte id.
		this.menuItems = new Vector();
		this.menuItems.addElement(new MenuItem("INFORMATION", (byte) -127, true));
		this.menuItems.addElement(new MenuItem("ABANDON", (byte) -126, true));
		this.menuItems.addElement(new MenuItem("CANCEL", (byte) -128, true));
	}
}
