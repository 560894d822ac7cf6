/*
 * Sends the profile name, score, the current entry's slot id and the save version byte; in debug
 * mode the slot id is replaced by -1. read consumes nothing from the reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SessionSync extends StreamSerializable {

    public final void write(DataOutputStream stream)
            throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        if (GameState.debugMode) {
            stream.writeInt(-1);
        } else {
            stream.writeInt(GameState.currentEntry.slotId);
        }
        stream.writeByte(GameState.saveVersion);
    }

    public final void read(DataInputStream stream, Long time)
            throws IOException {

    }
}
