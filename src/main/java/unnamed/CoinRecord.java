package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CoinRecord extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.sessionKey, ""));
        out.writeInt(GameState.profile.score);
        out.writeInt(GameState.nextLoop.coins);
    }

    public final void read(DataInputStream in, Long timestamp) throws IOException {
    }
}
