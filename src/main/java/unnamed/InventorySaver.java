/*
 * Writes a short record from the player profile. When the owning request's pending action is 1, it
 * reads back a player level and a list of high-score entries into GameState.listB. The field order
 * in write and read must match the byte layout on the other side of the stream exactly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class InventorySaver
extends StreamSerializable {
    @Override
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // A null profile name is sent as an empty string, because writeUTF cannot take null.
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        dataOutputStream.writeByte(GameState.playerState);
        dataOutputStream.writeByte(10);
    }

    @Override
    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
        // Any other pending action leaves the stream unread and listB untouched.
        if (this.parent.pendingAction == 1) {
            GameState.playerLevel = dataInputStream.readByte();
            // An existing list is cleared in place, so other holders of the same Vector see the
            // new contents.
            if (GameState.listB == null) {
                GameState.listB = new Vector();
            } else {
                GameState.listB.removeAllElements();
            }
            // A count of zero or less skips the loop and leaves listB empty.
            int count = dataInputStream.readInt();
            int index = 0;
            while (index < count) {
                HighScoreEntry loc = new HighScoreEntry();
                loc.score = dataInputStream.readInt();
                loc.playerName = dataInputStream.readUTF();
                loc.difficulty = dataInputStream.readByte();
                loc.wave = dataInputStream.readByte();
                loc.rank = dataInputStream.readByte();
                loc.unlocked = dataInputStream.readBoolean();
                loc.comment = dataInputStream.readUTF();
                GameState.listB.addElement(loc);
                ++index;
            }
        }
    }
}
