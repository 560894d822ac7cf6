/*
 * Sends the profile name, the score and the main entity's id. On a reply for pending action 1 it
 * rebuilds the shared GameState.listI vector from the stream. It reads a count and then that many
 * entries, each as int key, UTF label, byte kind and int amount, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class FriendListSaveData extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        // writeShort keeps only the low 16 bits of the id.
        out.writeShort(parent.session.getMainEntity().getId());
    }

    public final void read(DataInputStream in, Long version) throws IOException {
        FriendEntry entry;
        // Replies for any other pending action leave listI untouched.
        if (parent.pendingAction == (byte) 1) {
            if (GameState.listI == null) {
                GameState.listI = new Vector();
            } else {
                GameState.listI.removeAllElements();
            }
            int count = in.readInt();
            int i = 0;
            while (i < count) {
                entry = new FriendEntry();
                entry.key = in.readInt();
                entry.label = in.readUTF();
                entry.kind = in.readByte();
                entry.amount = in.readInt();
                GameState.listI.addElement(entry);
                i++;
            }
        }
    }
}
