/*
 * Writes the player's name, score and guild name, then the current settings' type byte, channel
 * int and text, to a data stream in that fixed order; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameSaveSerializer extends StreamSerializable {

    public final void write(DataOutputStream dataoutputstream) throws IOException {
        // Name and guild name go through StringUtil.orDefault with an empty fallback; the text
        // field on the last line is written as it stands.
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataoutputstream.writeInt(GameState.profile.score);
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.guildName, ""));
        dataoutputstream.writeByte(GameState.currentSettings.type);
        dataoutputstream.writeInt(GameState.currentSettings.channel);
        dataoutputstream.writeUTF(GameState.currentSettings.text);
    }

    // Nothing is read back
    public final void read(DataInputStream datainputstream, Long long1) throws IOException {
    }
}
