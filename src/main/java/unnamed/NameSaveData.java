package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NameSaveData extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(GameState.profile.name);
    }

    public final void read(DataInputStream in, Long version) throws IOException {
        // Only action 4 carries a title. The request itself sends just the profile name.
        if (parent.pendingAction == (byte) 4) {
            GameState.title = in.readUTF();
        }
    }
}
