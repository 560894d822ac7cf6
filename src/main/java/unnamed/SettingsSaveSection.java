/*
 * Writes the profile name (empty when unset), score, current task count and its active flag; read
 * consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsSaveSection extends StreamSerializable {
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.score);
		dos.writeInt(GameState.currentTask.count);
		dos.writeBoolean(GameState.currentTask.active);
	}

	public final void read(DataInputStream dis, Long size) throws IOException {
	}
}
