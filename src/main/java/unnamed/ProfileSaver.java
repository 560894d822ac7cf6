/*
 * Sends the profile name and score, the current task's count and active flag, and GameState.timer,
 * in that order; nothing is read from the reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileSaver extends StreamSerializable
{
   public final void write(DataOutputStream wbuffer) throws IOException
   {
      wbuffer.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      wbuffer.writeInt(GameState.profile.score);
      wbuffer.writeInt(GameState.currentTask.count);
      wbuffer.writeBoolean(GameState.currentTask.active);
      wbuffer.writeInt(GameState.timer);
   }

   public final void read(DataInputStream reader, Long param) throws IOException
   {
   }
}
