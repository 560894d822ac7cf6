/*
 * Writes the profile name (through StringUtil.orDefault with an empty default), profile.score, the
 * current entry's slotId and the current cursor's key, in that order; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PairSaveHandler extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.currentEntry.slotId);
      stream.writeInt(GameState.currentCursor.key);
   }

   public final void read(DataInputStream stream, Long tag) throws IOException {
   }
}
