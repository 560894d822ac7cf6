/*
 * Sends the profile name and score, then the next loop's stage, or the score a second time when
 * there is no next loop. For a reply to pending action 1, it reads an optional background image
 * for GameState.nextLoop. It then rebuilds GameState.slotItems from a counted list of items.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SlotSaveData extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        if (GameState.nextLoop == null) {
            out.writeInt(GameState.profile.score);
        } else {
            out.writeInt(GameState.nextLoop.stage);
        }
    }

    public final void read(DataInputStream in, Long version) throws IOException {
        if (parent.pendingAction == (byte) 1) {
            ItemInfo2 item;
            if (GameState.slotItems == null) {
                GameState.slotItems = new Vector();
            } else {
                GameState.slotItems.removeAllElements();
            }
            int len = in.readInt();
            // A length of 0 or less means no image bytes follow; when bytes arrive but nextLoop is
            // null, they are still read, which keeps the stream aligned for the item list.
            if (len > 0) {
                byte[] data = readBytes(in, len);
                if (GameState.nextLoop != null) {
                    GameState.nextLoop.background = Image.createImage(data, 0, data.length);
                }
            }
            int count = in.readInt();
            int i = 0;
            // Each item is read as id, icon length with optional image bytes, slot byte, quantity
            // and UTF name, in that order. Image.createImage throws IllegalArgumentException on
            // data it cannot decode, which would end the read with slotItems only partly filled.
            while (i < count) {
                item = new ItemInfo2();
                item.itemId = in.readInt();
                len = in.readInt();
                if (len > 0) {
                    byte[] data = readBytes(in, len);
                    item.icon = Image.createImage(data, 0, data.length);
                }
                item.slot = in.readByte();
                item.quantity = in.readInt();
                item.name = in.readUTF();
                GameState.slotItems.addElement(item);
                i++;
            }
        }
    }
}
