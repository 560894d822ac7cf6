/*
 * Sends the profile fields and the player id. On reply it updates the profile name, with the
 * current name as the fallback for StringUtil.orDefault.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TextIntStateIo extends StreamSerializable {
   /**
    * Writes name, id, note and playerId; the note defaults to "" here.
    */
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      out.writeInt(GameState.profile.score);
      out.writeUTF(StringUtil.orDefault(GameState.profile.note, ""));
      out.writeByte(GameState.playerId);
   }

   public final void read(DataInputStream in, Long loadData) throws IOException {
      GameState.profile.name = StringUtil.orDefault(in.readUTF(), GameState.profile.name);
      // Action 1 resets the player id and hands the rest of the stream to LevelReader. Action 5
      // reads only the row count, and any other action reads nothing further.
      if (this.parent.pendingAction == 1) {
         GameState.playerId = 0;
         LevelReader.readLevel(this.parent, this, in, loadData);
      } else if (this.parent.pendingAction == 5) {
         GameState.rows = in.readInt();
      }
   }
}
