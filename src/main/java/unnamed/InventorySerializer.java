/*
 * Writes a request of the profile name, score and current entry slot id. When the parent's pending
 * action is 1, it reads back a counted list of key and label pairs into GameState.listI.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class InventorySerializer extends StreamSerializable {

   public InventorySerializer() {
   }

   /**
    * The request carries the name (an empty string when it is null), the profile id and the
    * current entry's slotId.
    */
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.currentEntry.slotId);
   }

   /**
    * Other pending actions leave listI untouched. The Vector is reused when present, so entries
    * from the previous reply are dropped first, and a count of 0 leaves it empty.
    */
   public final void read(DataInputStream stream, Long param) throws IOException {
      if (this.parent.pendingAction == 1) {
         if (GameState.listI == null) {
            GameState.listI = new Vector();
         } else {
            GameState.listI.removeAllElements();
         }
         
         int totalItems = stream.readInt();
         FriendEntry entry;
         for (int i = 0; i < totalItems; i++) {
            entry = new FriendEntry();
            entry.key = stream.readInt();
            entry.label = stream.readUTF();
            
            GameState.listI.addElement(entry);
         }
      }
   }
}
