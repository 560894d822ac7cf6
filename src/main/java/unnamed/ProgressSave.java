package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProgressSave extends StreamSerializable {

    /**
     * Sends identity followed by the local save version.
     */
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        stream.writeByte(GameState.saveVersion);
    }

    public final void read(DataInputStream stream, Long l) throws IOException {
        // Reads the guild id only on a finished reply when the save version is 1; otherwise the
        // stream is left unread.
        if (this.parent.pendingAction == 1 && GameState.saveVersion == 1) {
            GameState.profile.count = stream.readInt();
            GameState.profile.kind = 3;
        }
    }
}
