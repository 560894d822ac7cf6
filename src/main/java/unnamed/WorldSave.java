package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class WorldSave extends StreamSerializable {

    /**
     * Field order here is the wire format for request 4006; any change must match the reader on
     * the other side.
     */
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.playerId);
        // This dereferences inventory before the null check below, so a null inventory throws here
        // first.
        stream.writeInt(GameState.inventory.count);
        stream.writeBoolean(GameState.inventory.sorted);
        if (GameState.inventory == null) {
            stream.writeByte(4);
            stream.writeByte(0);
            stream.writeByte(0);
        } else {
            stream.writeByte(GameState.inventory.kind);
            stream.writeByte(GameState.inventory.flags);
            stream.writeByte(GameState.inventory.slot);
            // Kind 4 writes only the three header bytes, the same as the null-inventory form.
            if (GameState.inventory.kind != 4) {
                stream.writeInt(GameState.gameLoop.pendingText.startTime);
                stream.writeInt(GameState.gameLoop.pendingText.startCol);
                switch (GameState.inventory.kind) {
                    case 1:
                        stream.writeInt(GameState.inventory.amount);
                        break;
                    case 2:
                        stream.writeInt(GameState.inventory.charges);
                        stream.writeInt(GameState.inventory.amount);
                        stream.writeInt(GameState.inventory.power);
                        stream.writeInt(GameState.inventory.durability);
                        stream.writeByte(GameState.inventory.level);
                        break;
                    case 3:
                        stream.writeInt(GameState.inventory.power);
                        stream.writeByte(GameState.inventory.quality);
                        break;
                }
                // A missing position is sent as 0,0 so the record length stays fixed.
                if (GameState.inventory.position == null) {
                    stream.writeInt(0);
                    stream.writeInt(0);
                } else {
                    stream.writeInt(GameState.inventory.position[0]);
                    stream.writeInt(GameState.inventory.position[1]);
                }
                // Each list is written count-first, so the reader knows how many ints follow.
                stream.writeInt(GameState.inventory.itemCount());
                for (int i = 0; i < GameState.inventory.itemCount(); i++) {
                    stream.writeInt(GameState.inventory.getItemId(i));
                }
                stream.writeInt(GameState.inventory.slotCount());
                for (int i = 0; i < GameState.inventory.slotCount(); i++) {
                    stream.writeInt(GameState.inventory.getSlot(i).id);
                }
            }
        }
        // Unlocks game state once the request body is built.
        GameState.locked = false;
    }

    public final void read(DataInputStream stream, Long l) throws IOException {
    }
}
