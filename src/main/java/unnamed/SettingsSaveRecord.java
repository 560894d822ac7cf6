/*
 * Writes the profile name and score, the current task's count and active flag, the current entry's
 * slot id and armor, then saveVersion, with armor and saveVersion as single bytes. read consumes
 * nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SettingsSaveRecord extends StreamSerializable
{
    public final void write(final DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        out.writeInt(GameState.currentTask.count);
        out.writeBoolean(GameState.currentTask.active);
        out.writeInt(GameState.currentEntry.slotId);
        out.writeByte(GameState.currentEntry.armor);
        out.writeByte(GameState.saveVersion);
    }
    
    public final void read(final DataInputStream din, final Long saveHandle) throws IOException {
    }
}
