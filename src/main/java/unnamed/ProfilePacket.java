/*
 * Sends the profile name and the subtitle as UTF strings, using the empty string as the default
 * for both, with the profile score written as an int between them. The response body is ignored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** ProfilePacket */
public final class ProfilePacket extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        out.writeUTF(StringUtil.orDefault(GameState.subtitle, ""));
    }
    public final void read(DataInputStream in, Long timestamp) throws IOException {}
}
