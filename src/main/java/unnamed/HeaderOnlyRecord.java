/*
 * Sends only the profile name and score header; read consumes nothing, so any reply body is left
 * unread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HeaderOnlyRecord extends StreamSerializable {
    public final void write(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataoutputstream.writeInt(GameState.profile.score);
    }

    public final void read(DataInputStream datainputstream, Long long1) throws IOException {
    }
}
