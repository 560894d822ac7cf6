package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileSaver extends StreamSerializable
{
   public final void write(DataOutputStream wbuffer) throws IOException
   {
      wbuffer.writeUTF(StringUtil.orDefault(GameState.profile.playerName, ""));
      wbuffer.writeInt(GameState.profile.playerId);
      wbuffer.writeInt(GameState.currentTask.taskId);
      wbuffer.writeBoolean(GameState.currentTask.completed);
      wbuffer.writeInt(GameState.timer);
   }

   public final void read(DataInputStream reader, Long param) throws IOException
   {
   }
}
