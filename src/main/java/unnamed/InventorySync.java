/*
 * Exchanges the inventory with the server. write sends the profile name, score, player state and a
 * fixed byte of 10. read, only when the parent's pending action is 1, takes the player level and
 * rebuilds the checkpoint list from the reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class InventorySync extends StreamSerializable {

    public final void write(DataOutputStream stream)
            throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        stream.writeByte(GameState.playerState);
        stream.writeByte(10);
    }

    public final void read(DataInputStream stream, Long time)
            throws IOException {

        if (parent.pendingAction == 1) {
            GameState.playerLevel = stream.readByte();
            // The old list is cleared first, so the reply replaces it rather than adding to it.
            GameState.gameLoop.clearCheckpoints();
            // A count of zero or less leaves the list empty; each record's fields arrive in this
            // fixed order.
            for (int num = stream.readInt(), i = 0; i < num; i++) {
                ItemRecord itr = new ItemRecord();
                itr.id = stream.readInt();
                itr.quantity = stream.readInt();
                itr.name = stream.readUTF();
                itr.category = stream.readByte();
                itr.iconPath = stream.readUTF();
                itr.info = stream.readUTF();
                itr.rarity = stream.readByte();
                itr.tier = stream.readByte();
                itr.flags = stream.readByte();
                itr.stackable = stream.readBoolean();
                GameState.gameLoop.addCheckpoint(itr);
            }
        }
    }
}
