/*
 * Sends the profile name and score, lastInput, playerState and a constant 10, then parses a reply
 * of three counted lists, but only when the parent's pendingAction is 1. The first list rebuilds
 * the game loop's Menu entries with their ItemSlots, the second refills GameState.entryList with
 * costs and optional icon images, and the third rebuilds the ItemInfo2 records. The lists are read
 * strictly in this order, since each count follows the previous list on the stream.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class WorldDataRecord extends StreamSerializable
{
    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        stream.writeByte(GameState.lastInput);
        stream.writeByte(GameState.playerState);
        stream.writeByte(10);
    }

    public final void read(DataInputStream stream, Long timestamp) throws IOException {
        if (this.parent.pendingAction == 1) {
            // The recipes are cleared first so entries from an earlier reply don't remain.
            GameState.gameLoop.clearParticles();
            // playerLevel comes first, before the first list's count.
            GameState.playerLevel = stream.readByte();
            int count = stream.readInt();
            for (int i = 0; i < count; i++) {
                Menu entry = new Menu();
                entry.row = stream.readInt();
                entry.title = stream.readUTF();
                entry.kind = stream.readShort();
                entry.text = stream.readUTF();
                entry.count = stream.readInt();
                int itemCount = stream.readInt();
                for (int j = 0; j < itemCount; j++) {
                    ItemSlot item = new ItemSlot();
                    item.quantity = stream.readInt();
                    item.cost = stream.readInt();
                    item.title = stream.readUTF();
                    item.stage = stream.readByte();
                    // Here the amount is one byte on the wire, but in the last list it is a short.
                    item.damage = (short) stream.readByte();
                    entry.addItem(item);
                }
                GameState.gameLoop.addParticle(entry);
            }
            // The Vector is created on first use and emptied on later replies, so any holder of it
            // sees the new contents.
            if (GameState.entryList == null) {
                GameState.entryList = new Vector();
            } else {
                GameState.entryList.removeAllElements();
            }
            count = stream.readInt();
            for (int i = 0; i < count; i++) {
                ItemSlot item = new ItemSlot();
                item.cost = stream.readInt();
                int size = stream.readInt();
                // A size of zero or less reads no bytes and leaves the icon null.
                if (size > 0) {
                    byte[] buffer = readPayload(stream, size);
                    // Image.createImage decodes the bytes and throws if they are not a supported
                    // image format.
                    item.icon = Image.createImage(buffer, 0, buffer.length);
                }
                GameState.entryList.addElement(item);
            }
            // The owned items are cleared after the icon list and before the final items are added.
            GameState.gameLoop.clearItems();
            count = stream.readInt();
            for (int i = 0; i < count; i++) {
                ItemInfo2 item = new ItemInfo2();
                item.itemId = stream.readInt();
                item.power = stream.readShort();
                GameState.gameLoop.addItem(item);
            }
        }
    }

    /**
     * Reads exactly size bytes: read may return fewer than asked, so it loops, copying through a
     * buffer of at most 4096 bytes; e.g. size 10000 needs at least three reads. The stream ending
     * early throws EOFException.
     */
    private static byte[] readPayload(DataInputStream stream, int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[Math.min(size, 4096)];
        int remaining = size;
        while (remaining > 0) {
            int n = stream.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }
}
