/*
 * Writes the profile name (empty default through StringUtil.orDefault), the profile score, the
 * current entry's slot id and its armor as one byte. read consumes nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProfileSaveRecord extends StreamSerializable
{
    public final void write(final DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        out.writeInt(GameState.currentEntry.slotId);
        out.writeByte(GameState.currentEntry.armor);
    }
    
    public final void read(final DataInputStream din, final Long saveHandle) throws IOException {
    }
}
