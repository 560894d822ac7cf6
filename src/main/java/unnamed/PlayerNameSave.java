/*
 * Writes the player's name (empty if null), score, and the current entry's slot id and armor as
 * UTF, int, int and byte. Reading stores a UTF string in GameState.title only when the parent's
 * pendingAction is 4.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerNameSave extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.currentEntry.slotId);
      stream.writeByte(GameState.currentEntry.armor);
   }

   public final void read(DataInputStream stream, Long timestamp) throws IOException {
      if(this.parent.pendingAction == 4) {
         GameState.title = stream.readUTF();
      }

   }
}
