/*
 * Sends the profile name and score, then the fields of GameState.nextMenu, and reads nothing back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemSaver extends StreamSerializable {
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dos.writeInt(GameState.profile.score);
        dos.writeInt(GameState.nextMenu.id);
        dos.writeUTF(StringUtil.orDefault(GameState.nextMenu.tooltip, ""));
        dos.writeUTF(GameState.nextMenu.name);
        dos.writeUTF(StringUtil.orDefault(GameState.nextMenu.description, ""));
        dos.writeInt(GameState.nextMenu.price);

        // Without a slot, zeros are written for slot id, quantity and armor, so the record has the
        // same layout either way.
        if (GameState.nextMenu.slot != null) {
            dos.writeInt(GameState.nextMenu.slot.slotId);
            dos.writeInt(GameState.nextMenu.slot.quantity);
            dos.writeByte(GameState.nextMenu.slot.armor);
        } else {
            dos.writeInt(0);
            dos.writeInt(0);
            dos.writeByte(0);
        }
    }

    public final void read(DataInputStream dis, Long ev) throws IOException {}
}
