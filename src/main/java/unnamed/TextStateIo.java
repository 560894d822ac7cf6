package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextStateIo extends StreamSerializable {
   /**
    * Writes the name, id and note in that order; read() does not consume these fields in
    * the same order.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      out.writeInt(GameState.profile.score);
      // The note is written without a default, unlike the name.
      out.writeUTF(GameState.profile.note);
   }

   public final void read(DataInputStream in, Long loadData) throws IOException {
      GameState.profile.name = StringUtil.orDefault(in.readUTF(), GameState.profile.name);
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
