/*
 * Sends the profile name, profile.score and GameState.bufferA.key. On a reply while pendingAction
 * is 1, it reads one short into GameState.frameIndex and sets GameState.speed to 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShortSaveHandler extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.bufferA.key);
   }

   public final void read(DataInputStream stream, Long tag) throws IOException {
      if (parent.pendingAction == 1) {
         GameState.frameIndex = stream.readShort();
         GameState.speed = 1;
      }

   }
}
