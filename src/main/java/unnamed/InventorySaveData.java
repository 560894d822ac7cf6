package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Save record for the inventory screen; writes profile and avatar position, reads back a layout
 * chosen by parent.pendingAction.
 */
public final class InventorySaveData extends StreamSerializable {

	@Override
	public final void write(DataOutputStream dos) throws IOException {
		// Field order here is the wire format; any reader must consume name, id, object code, y, x
		// in this exact sequence.
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.score);
		dos.writeShort(parent.session.getSelectedSkill().getLayer());
		dos.writeByte(parent.session.getSelectedSkill().position.y);
		dos.writeByte(parent.session.getSelectedSkill().position.x);
	}

	@Override
	public final void read(DataInputStream dis, Long timestamp) throws IOException {
		// Only saveType 1 and 7 carry data; any other type reads nothing and leaves the stream
		// untouched.
		if (parent.pendingAction == 1) {
			GameState.finished = dis.readBoolean();
			if (GameState.finished) {
				GameState.lastInput = dis.readByte();
				GameState.score = dis.readShort();
			}
			final Vector oldList;
			// The existing list is reused and emptied rather than replaced, so holders of the old
			// reference see the new contents.
			if (GameState.entryList == null)
				GameState.entryList = oldList = new Vector();
			else
				(oldList = GameState.entryList).removeAllElements();
			final int size = dis.readInt();
			for (int i = 0, tmpLen; i < size; i++) {
				{
					final ItemSlot element = new ItemSlot();
					element.slotId = dis.readInt();
					element.title = dis.readUTF();
					// Stage is not stored in this record and is always set to 2 on load.
					element.stage = 2;
					element.damage = (short) dis.readByte();
					// A length of zero or less means no icon follows, so no bytes are consumed for
					// it.
					if ((tmpLen = dis.readInt()) > 0) {
						// optional icon image
						final byte[] buff = readBytes(dis, tmpLen);
						element.icon = Image.createImage(buff, 0, buff.length);
					}
					oldList.addElement(element);
				}
			}
		} else if (parent.pendingAction == 7) {
			GameState.bonus = dis.readShort();
		}
	}
}
