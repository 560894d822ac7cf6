/*
 * Sends the profile name, score and count. When the parent's pendingAction is 1, read replaces
 * GameState.currentBoard with a new ItemRecord2 filled from the reply; any other value leaves the
 * stream unread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GuildInfoPacket extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        out.writeInt(GameState.profile.count);
    }

    public final void read(DataInputStream in, Long timestamp) throws IOException {
        if (parent.pendingAction == 1) {
            GameState.currentBoard = new ItemRecord2();
            // The ints before each string are read and thrown away, so the reply's field order
            // must match this sequence exactly.
            in.readInt();
            GameState.currentBoard.itemName = in.readUTF();
            in.readInt();
            GameState.currentBoard.itemDescription = in.readUTF();
            GameState.currentBoard.sellPrice = in.readShort();
            GameState.currentBoard.buyPrice = in.readShort();
            GameState.currentBoard.category = in.readUTF();
        }
    }
}
