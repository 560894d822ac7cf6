package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Request 3026, one page of the player list or of a player search (CharacterCreateScreen fills
 * GameState.labels with the name, the area and the class index). Sends the page, the page size
 * 10 and the search fields, blank when there is no search; reads back the page count and the
 * players into GameState.listB, laid out as in InventorySaver.
 */
public final class PlayerSearchRecord extends StreamSerializable {
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        dataOutputStream.writeByte(GameState.playerState);
        dataOutputStream.writeByte(10);
        // With no search the three fields are still sent, blank and class 0, so the request layout
        // never changes.
        if (GameState.labels == null) {
            dataOutputStream.writeUTF("");
            dataOutputStream.writeUTF("");
            dataOutputStream.writeByte(0);
        } else {
            dataOutputStream.writeUTF(StringUtil.orDefault(GameState.labels[0], ""));
            dataOutputStream.writeUTF(StringUtil.orDefault(GameState.labels[1], ""));
            // The class index travels as text. A null becomes "0", but text that is not a byte
            // makes parseByte throw NumberFormatException.
            dataOutputStream.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.labels[2], "0")));
        }
    }

    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
        // A reply is read only while pendingAction is 1; otherwise the stream is left unread.
        if (this.parent.pendingAction == 1) {
            GameState.playerLevel = dataInputStream.readByte();
            // listB is emptied even when the count is 0, so an empty result replaces the previous
            // page.
            if (GameState.listB == null) {
                GameState.listB = new Vector();
            } else {
                GameState.listB.removeAllElements();
            }
            int count = dataInputStream.readInt();
            for (int i = 0; i < count; i++) {
                HighScoreEntry entry = new HighScoreEntry();
                // Each player is read field by field in reply order, so all seven reads must stay
                // in this sequence.
                entry.score = dataInputStream.readInt();
                entry.playerName = dataInputStream.readUTF();
                entry.difficulty = dataInputStream.readByte();
                entry.wave = dataInputStream.readByte();
                entry.rank = dataInputStream.readByte();
                entry.unlocked = dataInputStream.readBoolean();
                entry.comment = dataInputStream.readUTF();
                GameState.listB.addElement(entry);
            }
        }
    }
}
