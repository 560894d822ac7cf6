package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ConfigSaver
        extends StreamSerializable {

    public final void read(DataInputStream dis, Long recordId) throws IOException {
        // Reads the title only for command 3; other commands consume nothing.
        if (parent.pendingAction == 3) {
            GameState.title = dis.readUTF();
        }
    }

    public final void write(DataOutputStream dos) throws IOException {
        // A null name is written as an empty string so writeUTF never gets null.
        dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dos.writeInt(GameState.profile.score);
        dos.writeInt(GameState.labelIds[1]);
        dos.writeInt(GameState.labelIds[2]);
    }
}
