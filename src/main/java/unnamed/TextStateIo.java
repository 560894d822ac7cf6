package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextStateIo extends StreamSerializable {
   /**
    * Writes the name, slot index and notes in that order; read() does not consume these fields in
    * the same order.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.profile.displayName, ""));
      out.writeInt(GameState.profile.slotIndex);
      // Notes are written without a default, unlike the display name.
      out.writeUTF(GameState.profile.notes);
   }

   public final void read(DataInputStream in, Long loadData) throws IOException {
      GameState.profile.displayName = StringUtil.orDefault(in.readUTF(), GameState.profile.displayName);
      // Record type 1 resets playerId to 0 before the level data is read; type 3 reads only the
      // title.
      if (this.parent.pendingAction == 1) {
         GameState.playerId = 0;
         LevelReader.readLevel(this.parent, this, in, loadData);
      } else if (this.parent.pendingAction == 3) {
         GameState.title = in.readUTF();
      }
   }
}
