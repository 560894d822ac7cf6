package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveRecordWriter extends StreamSerializable {
   /**
    * Field order must match the reader: name, id, menu name, then description. Null strings
    * are written as empty, since writeUTF cannot write null.
    */
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeUTF(GameState.nextMenu.name);
      stream.writeUTF(StringUtil.orDefault(GameState.nextMenu.description, ""));
   }

   public final void read(DataInputStream stream, Long key) throws IOException {
   }
}
