/*
 * Holds the program's shared state as static fields that screens and codecs read and write
 * directly, with no instances. Besides plain fields, it keeps a lazily created Vector of ItemSlot
 * entries with add, lookup by index or slotId, removal and clearing, and it resets an entry before
 * removing it. It also keeps a mode byte behind a getter and setter, checks the pending list for a
 * hidden high score matching the profile's, and drops the current battle state.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameState {
	/**
	 * Private, so it changes only through setMode and is read through getMode; it starts at 0.
	 */
	private static byte currentMode = 0;
	public static HttpRequestTask mainScreen;
	public static HttpRequestTask secondaryScreen;
	public static HttpRequestTask tertiaryScreen;
	public static String pendingText;
	public static long startTime = 0L;
	public static Long lastTime;
	public static byte playerState = 1;
	public static byte playerLevel = 1;
	public static Random random = new Random();
	public static BattleState gameLoop;
	public static byte playerId = 0;
	public static String playerName;
	public static Vector itemList;
	public static Vector listB;
	public static Vector entryList;
	public static Vector listD;
	public static Vector listE;
	/**
	 * Unlike the other lists this one is created up front, though hasMatchingItem still checks it
	 * for null.
	 */
	public static Vector pendingItems = new Vector();
	public static Vector listG;
	public static Vector listH;
	public static Vector listI;
	public static Vector listJ;
	public static byte[] rawData;
	public static Image cachedImage;
	public static ProfileData profile;
	public static HighScoreEntry saveSlot;
	public static Profile bufferA;
	public static Profile bufferB;
	public static ItemSlot currentEntry;
	public static ItemSlot nextEntry;
	public static UnitInfo2 currentRecord;
	public static UnitInfo2 nextRecord;
	public static Menu currentDetail;
	public static ItemRecord currentMenu;
	public static ItemRecord nextMenu;
	public static ChatMessage currentList;
	public static ChatMessage currentSettings;
	public static SlotList currentTask;
	public static ItemDefinition currentNode;
	public static ItemRecord2 currentBoard;
	public static FriendEntry currentCursor;
	public static HighScoreEntry nextSlot;
	public static BattleState nextLoop;
	public static String[] labels;
	public static int[] labelIds;
	public static String title;
	public static byte[] thumbnail;
	public static int[] thumbnailIds;
	public static String subtitle;
	public static boolean soundOn;
	public static boolean vibrateOn;
	public static boolean musicOn;
	public static boolean paused;
	public static boolean finished;
	public static boolean debugMode = false;
	public static byte difficulty;
	public static byte lastInput = -1;
	public static short score = 0;
	public static int progress;
	public static int lives;
	public static byte stage;
	public static byte world;
	public static int coins;

	public static String hintText;
	public static String errorText;
	public static byte saveVersion = 0;
	public static int timer;
	public static boolean dirty;
	public static byte lastKey = -1;
	public static short bonus;
	public static ServerInfo effects;
	public static short[] frames;
	public static short frameIndex;
	public static byte speed;
	public static byte direction;
	public static int offsetX;
	public static int offsetY;
	public static boolean visible;
	public static int[] columns;
	public static int rows;
	public static boolean locked = false;
	public static TurnState inventory;
	public static byte selection = -1;
	public static boolean loaded;
	public static byte mode;
	public static long elapsed;
	public static short damage;
	public static int hits;
	public static int misses;
	public static Vector mapNodes;
	public static Vector slotItems;

	public static void setMode(byte newMode) {currentMode = newMode;}

	public static byte getMode() {return currentMode;}

	public static void addEntry(ItemSlot entry) {
		// Null entries are skipped; the list itself is created on the first real add.
		if(entry != null) {
			if(entryList == null) {
				entryList = new Vector();
			}

			entryList.addElement(entry);
		}
	}

	public static ItemSlot getEntry(int index) {
		if(entryList != null && !entryList.isEmpty()) {
			// An index at or past the size gives null instead of throwing, e.g. index 3 with 3
			// entries.
			return index >= entryList.size() ? null : (ItemSlot)entryList.elementAt(index);
		} else {
			return null;
		}
	}

	/**
	 * Only the first entry whose slotId matches is reset and removed; the break stops the loop
	 * right after removal, so the shifted elements are not visited.
	 */
	public static void removeEntry(int slotId, boolean release) {
		if(entryList != null && !entryList.isEmpty()) {
			for(int i = 0; i < entryList.size(); i++) {
				ItemSlot entry;
				if((entry = (ItemSlot)entryList.elementAt(i)).slotId == slotId) {
					entry.reset(release);
					entryList.removeElementAt(i);
					break;
				}
			}
		}

	}

	/**
	 * Matches on slotId and returns the first match or null.
	 */
	public static ItemSlot findEntryById(int itemId) {
		if(entryList != null && !entryList.isEmpty()) {
			for(int i = 0; i < entryList.size(); i++) {
				ItemSlot entry;
				if((entry = (ItemSlot)entryList.elementAt(i)).slotId == itemId) {
					return entry;
				}
			}
		}

		return null;
	}

	public static int entryCount() {
		return entryList == null ? 0 : entryList.size();
	}

	/**
	 * Each entry is reset with release true before the Vector is emptied and set to null, so the
	 * next addEntry builds a fresh list and entryCount reports 0.
	 */
	public static void clearEntries() {
		if(entryList != null && !entryList.isEmpty()) {
			for(byte i = 0; i < entryList.size(); i++) {
				ItemSlot entry;
				(entry = (ItemSlot)entryList.elementAt(i)).reset(true);
			}

			entryList.removeAllElements();
			entryList = null;
		}
	}

	public static boolean hasMatchingItem() {
		if(pendingItems != null && !pendingItems.isEmpty()) {
			for(int i = 0; i < pendingItems.size(); i++) {
				HighScoreEntry item;
				// An item counts only if it is hidden and its score equals profile.score; profile
				// is read only after hidden is true, so it must be set whenever a hidden item is
				// pending.
				if((item = (HighScoreEntry)pendingItems.elementAt(i)).hidden && item.score == profile.score) {
					return true;
				}
			}
		}

		return false;
	}

	public static void reset() {
		// The battle state is reset before its reference is dropped; the profile keeps its other
		// fields and loses only sessionKey and note.
		if(gameLoop != null) {
			gameLoop.reset();
			gameLoop = null;
		}

		if(profile != null) {
			profile.sessionKey = null;
			profile.note = null;
		}
	}
}
