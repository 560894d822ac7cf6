/*
 * Sends the profile name and score, then nextSlot's score and player name; read consumes nothing
 * from the reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerInfoRecord extends StreamSerializable {
    public final void write(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataoutputstream.writeInt(GameState.profile.score);
        dataoutputstream.writeInt(GameState.nextSlot.score);
        // Unlike the name above, this value is not passed through orDefault, and writeUTF throws
        // NullPointerException on null.
        dataoutputstream.writeUTF(GameState.nextSlot.playerName);
    }

    public final void read(DataInputStream datainputstream, Long long1) throws IOException {
    }
}
