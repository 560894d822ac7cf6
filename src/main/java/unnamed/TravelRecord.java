package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request 2019, travelling to the destination chosen in TransporterScreen. Sends the key of
 * GameState.currentCursor; the reply carries only the status.
 */
public final class TravelRecord extends StreamSerializable {
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        dataOutputStream.writeInt(GameState.currentCursor.key);
    }

    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
    }
}
