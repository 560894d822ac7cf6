/*
 * Sends the profile name, the profile score and GameState.bufferA.key. When the parent's pending
 * action is 1, fills bufferA from the response, including an optional ItemSlot with an optional
 * icon image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TradeSaver extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.bufferA.key);
   }

   public final void read(DataInputStream stream, Long extra) throws IOException {
      if(super.parent.pendingAction == 1) {
         GameState.bufferA.login = stream.readUTF();
         GameState.bufferA.password = stream.readUTF();
         GameState.bufferA.height = stream.readInt();
         GameState.bufferA.width = stream.readInt();
         int quantity;
         // A quantity of zero or less means no item follows, and bufferA.action keeps its earlier
         // value.
         if((quantity = stream.readInt()) > 0) {
            ItemSlot item = new ItemSlot();
            item.quantity = quantity;
            item.title = stream.readUTF();
            item.stage = stream.readByte();
            item.damage = (short)stream.readByte();
            int iconLength;
            byte[] iconData;
            // The icon is decoded only for a positive length and a non-null byte array; otherwise
            // the item has no icon.
            if((iconLength = stream.readInt()) > 0 && (iconData = this.readBytes(stream, iconLength)) != null) {
               item.icon = Image.createImage(iconData, 0, iconData.length);
            }

            GameState.bufferA.action = item;
         }
      }

   }
}
