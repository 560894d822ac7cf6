package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request body: profile name and id, the current entry's id, then the cursor index.
 */
public final class PairSaveHandler extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.sessionKey, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.currentEntry.id);
      stream.writeInt(GameState.currentCursor.index);
   }

   public final void read(DataInputStream stream, Long tag) throws IOException {
   }
}
