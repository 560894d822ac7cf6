package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StatsSerializer extends StreamSerializable {

   public StatsSerializer() {
   }

   /**
    * Same request layout as InventorySerializer, plus the chosen quantity (armor) byte.
    */
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.currentEntry.slotId);
      stream.writeByte(GameState.currentEntry.armor);
   }

   public final void read(DataInputStream stream, Long param) throws IOException {
      if (this.parent.pendingAction == 1) {
         // The server value (the sale's money) is added to the hero's gold, not assigned.
         GameState.gameLoop.hero.gold += stream.readInt();
      }
   }
}
