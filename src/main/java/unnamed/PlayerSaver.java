/*
 * Reads server data according to the parent's pending action. Action 6 reads only a title string.
 * Action 1 reads the profile level and player name, then a counted item list in the same layout
 * that ItemListSaver uses: int level, UTF title, UTF text and byte kind. The list is replaced only
 * when the count is positive. Writing sends four profile strings.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class PlayerSaver
        extends StreamSerializable {

    public final void read(DataInputStream dis, Long recordId) throws IOException {
        if (parent.pendingAction == 1) {
            GameState.profile.level = dis.readInt();
            GameState.playerName = dis.readUTF();
            byte count;
            if ((count = dis.readByte()) > 0) {
                if (GameState.itemList == null) {
                    GameState.itemList = new Vector();
                } else {
                    GameState.itemList.removeAllElements();
                }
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
        } else if (parent.pendingAction == 6) {
            GameState.title = dis.readUTF();
        }
    }

    /**
     * Fields are written in order name, password, phone, email.
     */
    public final void write(DataOutputStream dos) throws IOException {
        // Unlike the savers that pass the name through StringUtil.orDefault, these four strings go
        // straight to writeUTF, so each one must be non-null.
        dos.writeUTF(GameState.profile.name);
        dos.writeUTF(GameState.profile.password);
        dos.writeUTF(GameState.profile.phone);
        dos.writeUTF(GameState.profile.email);
    }
}
