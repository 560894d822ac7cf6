/*
 * Writes the player name, score, the score of GameState.nextSlot and the save version byte, in
 * that order; read ignores the reply stream entirely.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ShopSaveData extends StreamSerializable {

	@Override
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.score);
		dos.writeInt(GameState.nextSlot.score);
		dos.writeByte(GameState.saveVersion);
	}

	@Override
	public final void read(DataInputStream dis, Long timestamp) throws IOException {
	}
}
