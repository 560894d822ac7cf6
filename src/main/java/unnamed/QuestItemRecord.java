package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Request 5001, using a quest item from the bag (BagScreen action 30). Sends the item's
 * slotId and reads back the quest it starts into GameState.bufferA, laid out as in EventRecord;
 * on success QuestDetailScreen shows it.
 */
public final class QuestItemRecord extends StreamSerializable {
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        // currentEntry must be set before sending, since its slotId names the item used.
        dataOutputStream.writeInt(GameState.currentEntry.slotId);
    }

    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
        // A reply is read only while pendingAction is 1.
        if (parent.pendingAction == 1) {
            int key = dataInputStream.readInt();
            // A zero key means no quest follows, and the previous bufferA is kept.
            if (key != 0) {
                // The old quest's lists are cleared before bufferA is pointed at the new one.
                if (GameState.bufferA != null) {
                    GameState.bufferA.clearLists();
                }
                // Because the Profile is new, action stays unset whenever quantity is 0 or less.
                GameState.bufferA = new Profile();
                GameState.bufferA.key = key;
                GameState.bufferA.email = dataInputStream.readUTF();
                GameState.bufferA.login = dataInputStream.readUTF();
                GameState.bufferA.password = dataInputStream.readUTF();
                GameState.bufferA.height = dataInputStream.readInt();
                GameState.bufferA.width = dataInputStream.readInt();
                int quantity = dataInputStream.readInt();
                // The reward block is present only for a positive quantity, and the icon bytes
                // only for a positive length.
                if (quantity > 0) {
                    ItemSlot action = new ItemSlot();
                    action.quantity = quantity;
                    action.title = dataInputStream.readUTF();
                    action.stage = dataInputStream.readByte();
                    // Damage comes as a signed byte, so after widening it lies between -128 and
                    // 127.
                    action.damage = (short) dataInputStream.readByte();
                    int iconLength = dataInputStream.readInt();
                    if (iconLength > 0) {
                        byte[] data = readBytes(dataInputStream, iconLength);
                        // If readBytes yields null, the icon stays unset and the rest of the
                        // action is kept.
                        if (data != null) {
                            action.icon = Image.createImage(data, 0, data.length);
                        }
                    }
                    GameState.bufferA.action = action;
                }
            }
        }
    }
}
