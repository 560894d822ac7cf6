/*
 * Reads a counted list of entries into GameState.itemList, but only while the parent's pending
 * action is 1. Each entry is an int level, two UTF strings for title and text, and a byte kind.
 * Writing sends nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemListSaver
        extends StreamSerializable {

    @Override
    public final void read(DataInputStream dis, Long recordId) throws IOException {
        byte count;
        // The count byte is read only for action 1. A count of zero or less leaves the existing
        // list untouched instead of clearing it.
        if (parent.pendingAction == 1 && (count = dis.readByte()) > 0) {
            if (GameState.itemList == null) {
                GameState.itemList = new Vector();
            } else {
                GameState.itemList.removeAllElements();
            }
            // Entries are read strictly in stream order and appended, so the list order matches
            // the stream.
            for (byte i = 0; i < count; i++) {
                new Long(System.currentTimeMillis());
                ListEntry item;
                (item = new ListEntry()).level = dis.readInt();
                item.title = dis.readUTF();
                item.text = dis.readUTF();
                item.kind = dis.readByte();
                GameState.itemList.addElement(item);
            }
        }
    }

    @Override
    public final void write(DataOutputStream dos) throws IOException {
    }
}
