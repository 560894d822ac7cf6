/*
 * Sends the profile name, profile.score and the current menu's id. From the reply it fills
 * GameState.currentMenu with a price, a description and, when present, a newly built ItemSlot,
 * read field by field in this exact order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageSaveHandler extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
      stream.writeInt(GameState.currentMenu.id);
   }

   public final void read(DataInputStream stream, Long tag) throws IOException {
      // Any other pendingAction leaves the reply unread.
      if (parent.pendingAction == 1) {
         GameState.currentMenu.price = stream.readInt();
         GameState.currentMenu.description = stream.readUTF();
         boolean hasSlot;
         // When the flag is false, no slot fields follow and currentMenu.slot keeps its previous
         // value.
         if (hasSlot = stream.readBoolean()) {
            ItemSlot slot = new ItemSlot();
            slot.slotId = stream.readInt();
            slot.quantity = stream.readInt();
            int imageLength;
            // A zero or negative length means no image bytes follow, and the slot gets no icon.
            if ((imageLength = stream.readInt()) > 0) {
               byte[] imageData = readBytes(stream, imageLength);
               slot.icon = Image.createImage(imageData, 0, imageData.length);
            }

            slot.title = stream.readUTF();
            slot.stage = stream.readByte();
            // Damage arrives as one signed byte, so after widening it ranges from -128 to 127.
            slot.damage = (short)stream.readByte();
            GameState.currentMenu.slot = slot;
         }
      }

   }
}
