package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends identity and the current detail time; the reply carries nothing to read.
 */
public final class TimeSync extends StreamSerializable {

    public final void write(DataOutputStream stream)
            throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.accountName, ""));
        stream.writeInt(GameState.profile.playerId);
        stream.writeInt(GameState.currentDetail.time);
    }

    public final void read(DataInputStream stream, Long time)
            throws IOException {

    }
}
