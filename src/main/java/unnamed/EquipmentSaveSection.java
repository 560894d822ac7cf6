/*
 * Writes the profile name, score, a one-byte marker for which of record or entry is current, and
 * the first two thumbnail values as bytes; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EquipmentSaveSection extends StreamSerializable {
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.score);
		// The marker is 2 when a record is set, even if an entry is too, 1 for an entry alone, and
		// -1 for neither.
		if (GameState.currentRecord != null)
			dos.writeByte(2);
		else if (GameState.currentEntry != null)
			dos.writeByte(1);
		else
			dos.writeByte(-1);
		dos.writeByte((int) GameState.thumbnail[0]);
		dos.writeByte((int) GameState.thumbnail[1]);
	}

	public final void read(DataInputStream dis, Long size) throws IOException {
	}
}
