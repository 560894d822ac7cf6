package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request 3049, equipping or taking off an item. Sends the slotId of the item put on
 * (currentEntry) and of the item taken off (nextEntry), 0 for either that is missing, then the
 * equipment slot (lastKey). The reply carries only the status; the client moves the items itself.
 */
public final class EquipChangeRecord extends StreamSerializable {
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // Name (empty when null) and score come first, as in ConsignPacket.
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        // 0 stands for no item being put on.
        if (GameState.currentEntry == null) {
            dataOutputStream.writeInt(0);
        } else {
            dataOutputStream.writeInt(GameState.currentEntry.slotId);
        }
        // 0 stands for no item being taken off.
        if (GameState.nextEntry == null) {
            dataOutputStream.writeInt(0);
        } else {
            dataOutputStream.writeInt(GameState.nextEntry.slotId);
        }
        // The equipment slot goes as a single byte after both ids.
        dataOutputStream.writeByte(GameState.lastKey);
    }

    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
    }
}
