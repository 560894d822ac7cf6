/*
 * Writes the profile name (empty if null), its score, the coin count and saveVersion as one
 * record; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProgressCodec extends StreamSerializable {
	public final void write(DataOutputStream stream) throws IOException {
		stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		stream.writeInt(GameState.profile.score);
		stream.writeInt(GameState.coins);
		stream.writeByte(GameState.saveVersion);
	}

	public final void read(DataInputStream stream, Long time) throws IOException {
	}
}
