package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Save record for the trade screen; writes the current task state and, for saveType 1, reads trade
 * details, task entries and recent labels.
 */
final public class TradeSaveData extends StreamSerializable {

	@Override
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.id);
		dos.writeInt(GameState.currentTask.id);
		dos.writeByte(GameState.currentTask.status);
		dos.writeBoolean(GameState.currentTask.active);
		dos.writeBoolean(GameState.currentTask.paused);
	}

	@Override
	public final void read(DataInputStream dis, Long timestamp) throws IOException {
		if (parent.pendingAction == 1) {
			GameState.tradeKind = dis.readByte();
			// The tradeKind value decides which strings follow, so the cases must match the writer
			// exactly.
			switch (GameState.tradeKind) {
			case 1:
			case 2:
			case 4: {
				GameState.coins = dis.readInt();
				GameState.hintText = dis.readUTF(); // hintText
			}
				break;
			// Case 3 falls through into default, which only breaks, so no extra fields are read.
			case 3: {
				GameState.hintText = dis.readUTF(); // hintText
				GameState.errorText = dis.readUTF(); // errorText
			}
			default:
				break;
			}
			// Status is read for every tradeKind, before the optional task block.
			GameState.currentTask.status = dis.readByte(); // status
			final boolean hasTask;
			if (hasTask = dis.readBoolean()) {
				GameState.currentTask.title = dis.readUTF(); // title
				GameState.currentTask.total = dis.readInt();
				// Old entries are dropped before the new ones are read, so the task holds only
				// this record's items.
				GameState.currentTask.clearEntries();
				int count = dis.readInt();
				for (int i = 0, tmpLen; i < count; i++) {
					{
						new Long(System.currentTimeMillis());
						final ItemSlot element = new ItemSlot();
						element.slotId = dis.readInt();
						element.quantity = dis.readInt(); // quantity
						// Entry layout differs from InventorySaveData: slotId, quantity, icon,
						// title, stage, then armor.
						if ((tmpLen = dis.readInt()) > 0) {
							final byte[] buff = read(dis, tmpLen);
							element.icon = Image.createImage(buff, 0, buff.length);
						}
						element.title = dis.readUTF();
						element.stage = dis.readByte();
						element.armor = (short) dis.readByte();
						GameState.currentTask.addEntry(element);
						new Long(System.currentTimeMillis());
					}
				}
				// A count of zero or less skips the label block and leaves dirty unchanged.
				if ((count = dis.readInt()) > 0) {
					GameState.dirty = true;
					// keeps only the 10 most recent entries
					if (GameState.recentLabels == null)
						GameState.recentLabels = new Vector<ChatMessage>(10);
					for (int i = 0; i < count; i++) {
						final ChatMessage obj;
						(obj = new ChatMessage()).label = dis.readUTF();
						obj.hint = dis.readUTF();
						// Vector capacity starts at 10 and never grows because the oldest element
						// is removed first, keeping at most 10 labels; if the vector was created
						// elsewhere with another capacity, that capacity is the limit.
						if (GameState.recentLabels.size() == GameState.recentLabels.capacity())
							GameState.recentLabels.removeElementAt(0);
						GameState.recentLabels.addElement(obj);
					}
				}
			}

		}
	}
}
