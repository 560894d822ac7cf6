/*
 * Sends the profile name, score and the selected map node's secondaryText, then reads icon records
 * only when parent.pendingAction is 1. The reply is a count and then that many records, each a
 * short id and two int-length-prefixed byte blocks: one becomes an Image and the other a stream,
 * and both go to ImageSlots.loadEntry.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class IconCacheLoader extends StreamSerializable
{
   public final void write(DataOutputStream wbuffer) throws IOException
   {
      wbuffer.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      wbuffer.writeInt(GameState.profile.score);
      wbuffer.writeUTF(parent.session.selectedNode.secondaryText);
   }

   public final void read(DataInputStream reader, Long param) throws IOException
   {
      if (parent.pendingAction == 1) {
         int count = reader.readInt();
         for (int i = 0; i < count; i++) {
            short id = reader.readShort();
            byte[] imageBytes = null;
            byte[] entryBytes = null;
            int length;
            if ((length = reader.readInt()) > 0) {
               imageBytes = readBytes(reader, length);
            }
            if ((length = reader.readInt()) > 0) {
               entryBytes = readBytes(reader, length);
            }
            // Both blocks are read before this check, so a dropped record still leaves the stream
            // at the start of the next one.
            if ((id <= 0) || (imageBytes == null) || (entryBytes == null)) continue;
            ImageSlots.loadEntry(id, new DataInputStream(new ByteArrayInputStream(entryBytes)), Image.createImage(imageBytes, 0, imageBytes.length));
         }
      }
   }
}
