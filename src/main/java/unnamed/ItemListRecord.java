/*
 * Stream record for the entry list. write sends the profile name, the score and every slot in
 * GameState.entryList. read, unless the parent's pending action is 2, takes a flag, an optional
 * profile with an optional item slot, and a list of entry ids to remove. The read order must match
 * the sender field by field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ItemListRecord extends StreamSerializable {
    /**
     * Sends the name, id and entry count, then an id and damage per entry. writeByte keeps only
     * the low 8 bits of damage.
     */
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        dataOutputStream.writeInt(GameState.entryList.size());
        for (int i = 0; i < GameState.entryList.size(); i++) {
            ItemSlot itemSlot = (ItemSlot) GameState.entryList.elementAt(i);
            dataOutputStream.writeInt(itemSlot.slotId);
            dataOutputStream.writeByte(itemSlot.damage);
        }
    }

    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
        // With pending action 2, the reply body is not read at all.
        if (this.parent.pendingAction != 2) {
            boolean readBoolean = dataInputStream.readBoolean();
            // The reply can turn musicOn on but never turns it off.
            if (!GameState.musicOn) {
                GameState.musicOn = readBoolean;
            }
            int readInt = dataInputStream.readInt();
            // A zero key means no profile follows; otherwise bufferA is replaced with a fresh
            // Profile filled in stream order.
            if (readInt != 0) {
                if (GameState.bufferA != null) {
                    GameState.bufferA.clearLists();
                }
                GameState.bufferA = new Profile();
                GameState.bufferA.key = readInt;
                GameState.bufferA.email = dataInputStream.readUTF();
                GameState.bufferA.login = dataInputStream.readUTF();
                GameState.bufferA.password = dataInputStream.readUTF();
                GameState.bufferA.height = dataInputStream.readInt();
                GameState.bufferA.width = dataInputStream.readInt();
                readInt = dataInputStream.readInt();
                // A positive quantity means an item slot follows; its damage is sent as one signed
                // byte, range -128 to 127.
                if (readInt > 0) {
                    ItemSlot itemSlot = new ItemSlot();
                    itemSlot.quantity = readInt;
                    itemSlot.title = dataInputStream.readUTF();
                    itemSlot.stage = dataInputStream.readByte();
                    itemSlot.damage = (short) dataInputStream.readByte();
                    int readInt2 = dataInputStream.readInt();
                    if (readInt2 > 0) {
                        // The icon is decoded only when a positive length is given and readBytes
                        // returns data.
                        byte[] readBytes = readBytes(dataInputStream, readInt2);
                        if (readBytes != null) {
                            itemSlot.icon = Image.createImage(readBytes, 0, readBytes.length);
                        }
                    }
                    GameState.bufferA.action = itemSlot;
                }
            }
            // Each listed id is removed from the entry list through removeEntry with true.
            int removedCount = dataInputStream.readInt();
            for (int i = 0; i < removedCount; i++) {
                GameState.removeEntry(dataInputStream.readInt(), true);
            }
        }
    }
}
