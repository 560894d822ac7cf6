package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerInfoRecord extends StreamSerializable {
    public final void write(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.nickname, ""));
        dataoutputstream.writeInt(GameState.profile.height);
        dataoutputstream.writeInt(GameState.nextSlot.kind);
        dataoutputstream.writeUTF(GameState.nextSlot.playerName);
    }

    public final void read(DataInputStream datainputstream, Long long1) throws IOException {
    }
}
