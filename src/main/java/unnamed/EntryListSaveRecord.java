/*
 * Saves the profile name (through StringUtil.orDefault with an empty default), the score, the main
 * entity id as a short, playerState and a constant byte 10. On load it rebuilds the main entity's
 * particle list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class EntryListSaveRecord extends StreamSerializable
{
    public final void write(final DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        out.writeShort(parent.session.getMainEntity().getId());
        out.writeByte(GameState.playerState);
        out.writeByte(10);
    }
    
    public final void read(final DataInputStream din, final Long saveHandle) throws IOException {
        // Loading only happens when parent.pendingAction is 1. The particle list is cleared first;
        // then two bytes for lastInput and playerLevel, an int count and that many Menu entries
        // are read, each added in read order. A count of 0 or less leaves the list empty.
        if (parent.pendingAction == 1) {
            parent.session.getMainEntity().creature.clearParticles();
            GameState.lastInput = din.readByte();
            GameState.playerLevel = din.readByte();
            for (int n = din.readInt(), i = 0; i < n; ++i) {
                final Menu entry = new Menu();
                entry.row = din.readInt();
                entry.title = din.readUTF();
                entry.text = din.readUTF();
                entry.kind = din.readShort();
                entry.level = din.readInt();
                entry.count = din.readInt();
                entry.selected = din.readBoolean();
                parent.session.getMainEntity().creature.addParticle(entry);
            }
        }
    }
}
