package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request body: profile, then the current task's partner id (count), state, label and enabled
 * flag, and finally the save version; the reader expects this order.
 */
public final class ItemSaveHandler extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.currentTask.count);
      stream.writeByte(GameState.currentTask.state);
      stream.writeUTF(GameState.currentTask.label);
      stream.writeBoolean(GameState.currentTask.enabled);
      stream.writeByte(GameState.saveVersion);
   }

   public final void read(DataInputStream stream, Long tag) throws IOException {
   }
}
