package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EntryListSaveRecord extends StreamSerializable
{
    /**
     * The trailing 10 is written as a fixed byte.
     */
    public final void write(final DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.sessionKey, ""));
        out.writeInt(GameState.profile.score);
        out.writeShort(parent.session.getCurrentView().getViewId());
        out.writeByte(GameState.playerState);
        out.writeByte(10);
    }
    
    /**
     * Reads the list only when the response code is 1; otherwise the current entries stay as they
     * are. The field order must match the writer's.
     */
    public final void read(final DataInputStream din, final Long saveHandle) throws IOException {
        if (parent.pendingAction == 1) {
            parent.session.getCurrentView().entries.clear();
            GameState.lastInput = din.readByte();
            GameState.playerLevel = din.readByte();
            for (int n = din.readInt(), i = 0; i < n; ++i) {
                final Menu entry = new Menu();
                entry.id = din.readInt();
                entry.name = din.readUTF();
                entry.text = din.readUTF();
                entry.level = din.readShort();
                entry.score = din.readInt();
                entry.rank = din.readInt();
                entry.active = din.readBoolean();
                parent.session.getCurrentView().entries.add(entry);
            }
        }
    }
}
