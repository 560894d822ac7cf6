package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerStateRecord extends StreamSerializable {
    /**
     * Sends the name (empty if null), the id, a tag and an int. Tag 2 carries the record id,
     * tag 1 the entry id, and -1 a zero. The record takes precedence over the entry. Two thumbnail
     * bytes follow.
     */
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        if (GameState.currentRecord != null) {
            dataOutputStream.writeByte(2);
            dataOutputStream.writeInt(GameState.currentRecord.level);
        } else if (GameState.currentEntry != null) {
            dataOutputStream.writeByte(1);
            dataOutputStream.writeInt(GameState.currentEntry.slotId);
        } else {
            dataOutputStream.writeByte(-1);
            dataOutputStream.writeInt(0);
        }
        dataOutputStream.writeByte(GameState.thumbnail[0]);
        dataOutputStream.writeByte(GameState.thumbnail[1]);
    }

    /**
     * The reply body is not consumed.
     */
    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
    }
}
