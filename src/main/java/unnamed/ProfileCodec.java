/*
 * Sends the profile's name and password. When parent.pendingAction is 1 it reads the response: the
 * profile level, the bulletin text into GameState.playerName, and a count-prefixed list of
 * ListEntry records into GameState.itemList.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ProfileCodec extends StreamSerializable {
	public final void write(DataOutputStream stream) throws IOException {
		stream.writeUTF(GameState.profile.name);
		stream.writeUTF(GameState.profile.password);
	}

	public final void read(DataInputStream stream, Long time) throws IOException {
		if(parent.pendingAction == 1) {
			GameState.profile.level = stream.readInt();
			GameState.playerName = stream.readUTF();
			byte count;
			// A count of zero or less leaves any earlier itemList untouched; a positive count
			// replaces its contents.
			if((count = stream.readByte()) > 0) {
				if(GameState.itemList == null) {
					GameState.itemList = new Vector();
				} else {
					GameState.itemList.removeAllElements();
				}

				for(byte i = 0; i < count; i++) {
					new Long(System.currentTimeMillis());
					ListEntry entry = new ListEntry();
					entry.level = stream.readInt();
					entry.title = stream.readUTF();
					entry.text = stream.readUTF();
					entry.kind = stream.readByte();
					GameState.itemList.addElement(entry);
				}
			}
		}

	}
}
