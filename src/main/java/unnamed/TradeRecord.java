/*
 * Writes the profile name, the profile score, the next slot's score and the save version byte;
 * read consumes no reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TradeRecord extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        // Without a next slot a zero is written, so the score field is always present.
        if (GameState.nextSlot == null) {
            out.writeInt(0);
        } else {
            out.writeInt(GameState.nextSlot.score);
        }

        out.writeByte(GameState.saveVersion);
    }

    public final void read(DataInputStream in, Long timestamp) throws IOException {
    }
}
