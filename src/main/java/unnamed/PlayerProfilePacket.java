/*
 * Sends the player's name and score field, plus the layer and the y and x position of the
 * session's selected skill. It reads back one ItemSlot that replaces the contents of
 * GameState.entryList. The reply is parsed only when parent.pendingAction is 1.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class PlayerProfilePacket extends StreamSerializable {

    @Override
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        output.writeInt(GameState.profile.score);
        output.writeShort(parent.session.getSelectedSkill().getLayer());
        // y is written before x, each as a single byte, so only their low 8 bits are sent.
        output.writeByte(parent.session.getSelectedSkill().position.y);
        output.writeByte(parent.session.getSelectedSkill().position.x);
    }

    @Override
    public final void read(DataInputStream input, Long streamId) throws IOException {
        if (parent.pendingAction != 1) {
            return;
        }

        ItemSlot slot = new ItemSlot();
        slot.quantity = input.readInt();
        slot.title = input.readUTF();
        // stage is set to 2 here rather than read from the stream.
        slot.stage = 2;
        slot.damage = input.readByte();

        int imgSize = input.readInt();
        // Image bytes follow only when the length is positive; otherwise icon stays unset.
        if (imgSize > 0) {
            byte[] imgData = readBytes(input, imgSize);
            slot.icon = Image.createImage(imgData, 0, imgData.length);
        }

        // entryList is emptied and reused, ending with only this one slot.
        if (GameState.entryList == null) {
            GameState.entryList = new Vector();
        } else {
            GameState.entryList.removeAllElements();
        }

        GameState.entryList.addElement(slot);
    }
}
