/*
 * Writes the profile name and score and GameState.subtitle, with an empty string sent for a null
 * text. On read, only when the parent's pendingAction is 1, an int becomes profile.count and
 * profile.kind is set to 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerStatsRecord extends StreamSerializable
{
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        stream.writeUTF(StringUtil.orDefault(GameState.subtitle, ""));
    }

    public final void read(DataInputStream stream, Long timestamp) throws IOException {
        if (this.parent.pendingAction == 1) {
            GameState.profile.count = stream.readInt();
            GameState.profile.kind = 1;
        }
    }
}
