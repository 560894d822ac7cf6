/*
 * Writes the profile name and score, then the score of GameState.nextSlot or 0 when it is null,
 * then the text of GameState.currentList. Reading takes nothing from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TradeChatPacket extends StreamSerializable
{
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        if (GameState.nextSlot != null) {
            stream.writeInt(GameState.nextSlot.score);
        } else {
            stream.writeInt(0);
        }
        // The line Notice put in currentList is trimmed, and null is sent as empty.
        stream.writeUTF(StringUtil.orDefault(GameState.currentList.text, "").trim());
    }

    public final void read(DataInputStream stream, Long timestamp) throws IOException {
    }
}
