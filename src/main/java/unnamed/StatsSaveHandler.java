/*
 * For action 1, the reply carries two ints, which go to the hero's bankGold and to
 * GameState.offsetX. For action 3, it carries one string, which goes to GameState.title. Any other
 * action reads nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends the profile name and id; the reply's layout depends on parent.pendingAction.
 */
public final class StatsSaveHandler extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
   }

   public final void read(DataInputStream stream, Long tag) throws IOException {
      if (parent.pendingAction == 1) {
         GameState.gameLoop.hero.bankGold = stream.readInt();
         // The second int must follow the first to stay aligned with the reply.
         GameState.offsetX = stream.readInt();
      } else if (parent.pendingAction == 3) {
         GameState.title = stream.readUTF();
      }

   }
}
