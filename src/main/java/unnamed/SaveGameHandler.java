/*
 * Writes GameState.profile's name, falling back to an empty string through StringUtil.orDefault,
 * then its score as an int; read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Writes two profile fields to a stream
public final class SaveGameHandler extends StreamSerializable {

	public final void write(DataOutputStream output) throws IOException {
		output.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		output.writeInt(GameState.profile.score);
	}

	public final void read(DataInputStream input, Long unused) throws IOException {
	}
}
