/*
 * Sends a server request body made of the profile name (passed through StringUtil.orDefault with
 * an empty-string fallback), the profile score as an int and the last input byte, and reads
 * nothing back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class LearnProfessionPacket extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeByte(GameState.lastInput);
   }

   public final void read(DataInputStream stream, Long extra) throws IOException {
   }
}
