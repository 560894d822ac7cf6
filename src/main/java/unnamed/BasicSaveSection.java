/*
 * Writes the profile name (empty when unset), score, current task count and save version byte, in
 * that order; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BasicSaveSection extends StreamSerializable {

	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.score);
		dos.writeInt(GameState.currentTask.count);
		dos.writeByte(GameState.saveVersion);
	}

	public final void read(DataInputStream dis, Long size) throws IOException {
	}
}
