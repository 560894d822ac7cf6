package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Request body: profile name and id, then the current node's listing index (as 3048 sends it).
 */
public final class AssetSaveHandler extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.currentNode.itemIndex);
   }

   public final void read(DataInputStream stream, Long tag) throws IOException {
   }
}
