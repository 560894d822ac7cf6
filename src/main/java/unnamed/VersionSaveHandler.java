/*
 * Writes the profile name (through StringUtil.orDefault with an empty default), profile.score and
 * GameState.saveVersion as a single byte; nothing is read back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class VersionSaveHandler extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeByte(GameState.saveVersion);
   }

   public final void read(DataInputStream stream, Long tag) throws IOException {
   }
}
