/*
 * Writes the player name, score and current menu id, in that order, as the request body; read
 * consumes nothing from the reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BankSaveData extends StreamSerializable {

	@Override
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.score);
		dos.writeInt(GameState.currentMenu.id);
	}

	@Override
	public final void read(DataInputStream dis, Long timestamp) throws IOException {
	}
}
