package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Request and response for the shop entries. The request sends the profile name (empty when there
 * is none), the player id and the selected slot id.
 */
public final class ShopSyncStream extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        // currentEntry must be set before this is written. ShopBrowseScreen sets it when the fire
        // key is pressed.
        out.writeInt(GameState.currentEntry.slotId);
    }

    public final void read(DataInputStream in, Long timestamp) throws IOException {
        // Only pendingAction 1 carries a list. A count of zero or less leaves entryList as it was.
        if (parent.pendingAction == 1) {
            int count = in.readInt();
            if (count > 0) {
                if (GameState.entryList == null) {
                    GameState.entryList = new Vector();
                } else {
                    GameState.entryList.removeAllElements();
                }
                for (int i = 0; i < count; i = i + 1) {
                    ItemSlot slot = new ItemSlot();
                    slot.slotId = in.readInt();
                    // Each record holds the loot id (3011/3012 pick it up by it), an image whose
                    // byte length comes first, the title, the stage and the damage, read in that
                    // order. No icon is made when readBytes returns null.
                    byte[] imgBytes = readBytes(in, in.readInt());
                    if (imgBytes != null) {
                        slot.icon = Image.createImage(imgBytes, 0, imgBytes.length);
                    }
                    slot.title = in.readUTF();
                    slot.stage = in.readByte();
                    slot.damage = (short) in.readByte();
                    GameState.entryList.addElement(slot);
                }
            }
        }
    }
}
