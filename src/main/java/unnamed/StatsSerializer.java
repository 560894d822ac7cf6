package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatsSerializer extends StreamSerializable {

   public StatsSerializer() {
   }

   /**
    * Same request layout as InventorySerializer, plus the current entry's flag byte.
    */
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.nickname, ""));
      stream.writeInt(GameState.profile.height);
      stream.writeInt(GameState.currentEntry.key);
      stream.writeByte(GameState.currentEntry.flag);
   }

   public final void read(DataInputStream stream, Long param) throws IOException {
      if (this.parent.pendingAction == 1) {
         // The server value is added to totalTime, not assigned, so each successful reply
         // accumulates.
         GameState.gameLoop.playTimer.totalTime += stream.readInt();
      }
   }
}
