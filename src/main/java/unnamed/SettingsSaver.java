/*
 * Writes the profile name (null becomes an empty string), the profile score, the coin count and a
 * version byte, in that order. Reading consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsSaver
        extends StreamSerializable {

    public final void read(DataInputStream dis, Long recordId) throws IOException {
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dos.writeInt(GameState.profile.score);
        dos.writeInt(GameState.coins);
        dos.writeByte(GameState.saveVersion);
    }
}
