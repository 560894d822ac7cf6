package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GoldRecord extends StreamSerializable {
    /**
     * Sends the name (empty if null), the id and the next slot id. nextSlot must be set.
     */
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        dataOutputStream.writeInt(GameState.nextSlot.score);
    }

    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
    }
}
