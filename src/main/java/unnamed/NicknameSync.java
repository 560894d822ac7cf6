/*
 * Sends the profile name, score and the main entity's id. When the parent's pending action is 1,
 * the returned string becomes that entity's footer text, which DialogScreen displays.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class NicknameSync extends StreamSerializable {

    public final void write(DataOutputStream stream)
            throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        stream.writeShort(parent.session.getMainEntity().getId());
    }

    public final void read(DataInputStream stream, Long time)
            throws IOException {

        if (parent.pendingAction == 1) {
            parent.session.getMainEntity().creature.footerText = stream.readUTF();
        }
    }
}
