package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ItemSaver extends StreamSerializable {
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.profile.sessionKey, ""));
        dos.writeInt(GameState.profile.score);
        dos.writeInt(GameState.nextMenu.index);
        dos.writeUTF(StringUtil.orDefault(GameState.nextMenu.label, ""));
        dos.writeUTF(GameState.nextMenu.code);
        dos.writeUTF(StringUtil.orDefault(GameState.nextMenu.note, ""));
        dos.writeInt(GameState.nextMenu.flags);

        if (GameState.nextMenu.detail != null) {
            dos.writeInt(GameState.nextMenu.detail.row);
            dos.writeInt(GameState.nextMenu.detail.column);
            dos.writeByte(GameState.nextMenu.detail.style);
        } else {
            dos.writeInt(0);
            dos.writeInt(0);
            dos.writeByte(0);
        }
    }

    public final void read(DataInputStream dis, Long ev) throws IOException {}
}
