package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request 2006, buying the chosen shop item for gold (ItemActionScreen type 4). Sends the item's
 * slotId and the chosen quantity (armor); the reply carries only the status, and on success the
 * client takes the gold off itself.
 */
public final class ItemBuyRecord extends StreamSerializable {
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        // currentEntry must be set before writing, or this line throws.
        dataOutputStream.writeInt(GameState.currentEntry.slotId);
        // writeByte sends only the low 8 bits of armor, so the quantity fits one byte.
        dataOutputStream.writeByte(GameState.currentEntry.armor);
    }

    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
    }
}
