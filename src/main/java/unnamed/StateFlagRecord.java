/*
 * Sends the profile header plus bufferA's key. On read, when pendingAction is 1, it sets
 * GameState.frameIndex and, when that is nonzero, a speed of 3 or 2 from a following boolean.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StateFlagRecord extends StreamSerializable {
    public final void write(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataoutputstream.writeInt(GameState.profile.score);
		dataoutputstream.writeInt(GameState.bufferA.key);
    }

	public final void read(DataInputStream datainputstream, Long long1) throws IOException {
        if(parent.pendingAction == 1) {
            GameState.frameIndex = (short)datainputstream.readShort();
            // A zero frameIndex means no boolean follows, and speed keeps its previous value.
            if (GameState.frameIndex != 0) {
                boolean flag = datainputstream.readBoolean();
				if (flag) {
                    GameState.speed = 3;
                } else {
                    GameState.speed = 2;
                }
            }
        }
    }
}
