package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TradeSaveData2 extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.nickname, ""));
        out.writeInt(GameState.profile.accountId);
        out.writeInt(GameState.currentEntry.tradeId);
        out.writeInt(GameState.currentEntry.partnerId);
        out.writeByte(GameState.currentEntry.status);
        out.writeInt(GameState.currentEntry.amount);
        out.writeByte(GameState.currentEntry.flag);
    }

    public final void read(DataInputStream in, Long version) throws IOException {
    }
}
