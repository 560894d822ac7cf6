package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSaveSerializer extends StreamSerializable {

    public final void write(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.sessionKey, ""));
        dataoutputstream.writeInt(GameState.profile.score);
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.title, ""));
        dataoutputstream.writeByte(GameState.currentSettings.type);
        dataoutputstream.writeInt(GameState.currentSettings.value);
        dataoutputstream.writeUTF(GameState.currentSettings.label);
    }

    // Nothing is read back
    public final void read(DataInputStream datainputstream, Long long1) throws IOException {
    }
}
