/*
 * Serializes the profile name, score and count plus the player state for a request. On a reply
 * with pending action 1, it reads the player level and rebuilds the shared high-score list in
 * GameState. Replies with any other pending action consume nothing from the input.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Writes the profile and player state, and reads back the player level and the
 * list of high-score entries.
 */
public final class InventoryState extends StreamSerializable {
	public final void write(DataOutputStream output) throws IOException {
		output.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		output.writeInt(GameState.profile.score);
		output.writeInt(GameState.profile.count);
		output.writeByte(GameState.playerState);
		output.writeByte(10);
	}

	public final void read(DataInputStream input, Long state) throws IOException {
		if (parent.pendingAction == 1) {
			GameState.playerLevel = input.readByte();
			if (GameState.listB == null) {
				GameState.listB = new Vector();
			} else {
				GameState.listB.removeAllElements();
			}
			// Entries are count-prefixed, and each entry's fields must be read in exactly this
			// order. A count of 0 or less leaves the list empty.
			int entryCount = input.readInt();
			int entryIndex = 0;
			while (entryIndex < entryCount) {
				HighScoreEntry entry;
				(entry = new HighScoreEntry()).score = input.readInt();
				entry.playerName = input.readUTF();
				entry.difficulty = input.readByte();
				entry.wave = input.readByte();
				entry.rank = input.readByte();
				entry.comment = input.readUTF();
				entry.kind = input.readByte();
				entry.unlocked = input.readBoolean();
				GameState.listB.addElement(entry);
				entryIndex++;
			}
		}
	}
}
