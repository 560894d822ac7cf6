/*
 * Sends a trade request as player name and score followed by the current task's count, state and
 * two flags. read decodes the reply only when parent.pendingAction is 1. The reply supplies a kind
 * byte stored in GameState.world, fields that depend on that kind, and the task state. If a flag
 * follows, it also carries the task's label, size, items and chat messages, all of which are
 * stored into GameState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final public class TradeSaveData extends StreamSerializable {

	@Override
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.score);
		dos.writeInt(GameState.currentTask.count);
		dos.writeByte(GameState.currentTask.state);
		dos.writeBoolean(GameState.currentTask.active);
		dos.writeBoolean(GameState.currentTask.enabled);
	}

	@Override
	public final void read(DataInputStream dis, Long timestamp) throws IOException {
		if (parent.pendingAction == 1) {
			GameState.world = dis.readByte();
			// The world (invite kind) value decides which strings follow, so the cases must match the writer
			// exactly.
			switch (GameState.world) {
			// Kinds 1, 2 and 4 carry coins and then a hint; kind 3 carries a hint and then an
			// error text; any other kind carries neither.
			case 1:
			case 2:
			case 4: {
				GameState.coins = dis.readInt();
				GameState.hintText = dis.readUTF(); // hintText
			}
				break;
			case 3: {
				GameState.hintText = dis.readUTF(); // hintText
				GameState.errorText = dis.readUTF(); // errorText
			}
			default:
				break;
			}
			// State is read for every invite kind, before the optional task block.
			GameState.currentTask.state = dis.readByte(); // state
			final boolean hasTask;
			if (hasTask = dis.readBoolean()) {
				GameState.currentTask.label = dis.readUTF(); // label
				GameState.currentTask.maxSize = dis.readInt();
				// Slots are cleared before refilling, so the task holds only this reply's items.
				GameState.currentTask.clearSlots();
				int count = dis.readInt();
				for (int i = 0, tmpLen; i < count; i++) {
					{
						new Long(System.currentTimeMillis());
						final ItemSlot element = new ItemSlot();
						// Per item the order is id, quantity, icon length (with icon bytes only
						// when the length is positive), title, stage, then a byte stored in armor.
						element.slotId = dis.readInt();
						element.quantity = dis.readInt(); // quantity
						if ((tmpLen = dis.readInt()) > 0) {
							final byte[] buff = readBytes(dis, tmpLen);
							element.icon = Image.createImage(buff, 0, buff.length);
						}
						element.title = dis.readUTF();
						element.stage = dis.readByte();
						element.armor = (short) dis.readByte();
						GameState.currentTask.putItem(element);
						new Long(System.currentTimeMillis());
					}
				}
				if ((count = dis.readInt()) > 0) {
					// Receiving any chat message marks GameState.dirty before the messages are
					// appended.
					GameState.dirty = true;
					// keeps only the 10 most recent entries
					if (GameState.listE == null)
						GameState.listE = new Vector(10);
					for (int i = 0; i < count; i++) {
						final ChatMessage obj;
						(obj = new ChatMessage()).senderName = dis.readUTF();
						obj.text = dis.readUTF();
						if (GameState.listE.size() == GameState.listE.capacity())
							GameState.listE.removeElementAt(0);
						GameState.listE.addElement(obj);
					}
				}
			}

		}
	}
}
