package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request 2019, travelling to the destination chosen in TransporterScreen. Sends the key of
 * GameState.currentCursor; on success the reply carries the new map as 1010 does (TransporterScreen
 * loads it when session.pendingArea is set).
 */
public final class TravelRecord extends StreamSerializable {
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        // currentCursor must be set before this request goes out.
        dataOutputStream.writeInt(GameState.currentCursor.key);
    }

    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
        // The body is read only when the parent's pendingAction is 1; otherwise it is left unread.
        if (this.parent.pendingAction == 1) {
            // A blank name in the reply keeps the current name.
            GameState.profile.name = StringUtil.orDefault(dataInputStream.readUTF(), GameState.profile.name);
            // playerId is reset before the new level is read.
            GameState.playerId = 0;
            LevelReader.readLevel(this.parent, this, dataInputStream, l);
        }
    }
}
