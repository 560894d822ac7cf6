/*
 * Sends the profile name, score, current detail level and current entry slot id. When the parent's
 * pendingAction is 1, it reads a finished flag and then, only if that flag is set, a short score.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsSave extends StreamSerializable {

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        stream.writeInt(GameState.currentDetail.level);
        stream.writeInt(GameState.currentEntry.slotId);
    }

    public final void read(DataInputStream stream, Long l) throws IOException {
        if (this.parent.pendingAction == 1) {
            GameState.finished = stream.readBoolean();
            // The short is read only when finished is true, so the stream carries the score only
            // in that case.
            if (GameState.finished) {
                GameState.score = stream.readShort();
            }
        }
    }
}
