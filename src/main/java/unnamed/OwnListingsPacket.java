/*
 * Writes a request with the player's name (an empty string in place of null), the profile score
 * field, GameState.playerState and a constant 10. It parses the reply into GameState.listG as
 * ItemDefinition records. The reply is read only when parent.pendingAction is 1; otherwise the
 * stream is left untouched.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class OwnListingsPacket extends StreamSerializable {

    @Override
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        output.writeInt(GameState.profile.score);
        output.writeByte(GameState.playerState);
        output.writeByte(10);
    }

    @Override
    public final void read(DataInputStream input, Long streamId) throws IOException {
        if (parent.pendingAction != 1) {
            return;
        }

        // The reply opens with a byte stored as playerLevel, then an int count of records.
        GameState.playerLevel = input.readByte();

        // listG is emptied and refilled rather than replaced, so anything holding the same Vector
        // sees the new records.
        if (GameState.listG == null) {
            GameState.listG = new Vector();
        } else {
            GameState.listG.removeAllElements();
        }

        int count = input.readInt();

        for (int i = 0; i < count; i++) {
            ItemDefinition item = new ItemDefinition();
            item.itemIndex = input.readInt();
            item.iconIndex = input.readInt();
            item.maxStack = input.readInt();

            // An image follows only when its length prefix is positive; zero or less leaves icon
            // null.
            int imgSize = input.readInt();
            if (imgSize > 0) {
                byte[] imgData = readBytes(input, imgSize);
                item.icon = Image.createImage(imgData, 0, imgData.length);
            }

            // The remaining fields must be read in exactly this order and width, because one wrong
            // read shifts every later field and record.
            item.description = input.readUTF();
            item.itemType = input.readByte();
            item.subType = input.readByte();
            item.currentDurability = input.readByte();
            item.value = input.readInt();
            item.maxDurability = input.readByte();
            item.level = input.readByte();

            GameState.listG.addElement(item);
        }
    }
}
