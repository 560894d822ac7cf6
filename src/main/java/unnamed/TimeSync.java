/*
 * Sends the profile name, score and the current detail's row; read consumes nothing from the
 * reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TimeSync extends StreamSerializable {

    public final void write(DataOutputStream stream)
            throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        stream.writeInt(GameState.currentDetail.row);
    }

    public final void read(DataInputStream stream, Long time)
            throws IOException {

    }
}
