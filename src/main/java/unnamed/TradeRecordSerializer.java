/*
 * Writes the profile name (passed through StringUtil.orDefault with "") and score, and reads a
 * subtitle string and two shorts into GameState only when the parent's pendingAction is 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TradeRecordSerializer extends StreamSerializable {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      out.writeInt(GameState.profile.score);
   }

   public final void read(DataInputStream in, Long extra) throws IOException {
      if (this.parent.pendingAction == 1) {
         GameState.subtitle = in.readUTF();
         GameState.frames = new short[2];
         GameState.frames[0] = in.readShort();
         GameState.frames[1] = in.readShort();
      }
   }
}
