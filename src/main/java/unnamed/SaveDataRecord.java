/*
 * Writes the current profile's name with writeUTF, passed through StringUtil.orDefault, and then
 * its score with writeInt, in that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveDataRecord extends StreamSerializable 
{
    public final void write(DataOutputStream out) throws IOException 
    {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
    }

    public final void read(DataInputStream in, Long value) throws IOException 
    {
    }
}
