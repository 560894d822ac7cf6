/*
 * Writes the profile name (empty when null), the profile score and the current menu's id. Read
 * consumes nothing, leaving any response bytes unread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerInfoSaver
extends StreamSerializable {
    @Override
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        dataOutputStream.writeInt(GameState.currentMenu.id);
    }

    @Override
    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
    }
}
