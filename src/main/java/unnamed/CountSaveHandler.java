/*
 * Writes the profile name (through StringUtil.orDefault with an empty default), profile.score,
 * then GameState.currentEntry.slotId; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CountSaveHandler extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.currentEntry.slotId);
   }

   public final void read(DataInputStream stream, Long tag) throws IOException {
   }
}
