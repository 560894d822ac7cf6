/*
 * Writes only the save slot's score as one int. Reading consumes nothing from the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class IntSaver
        extends StreamSerializable {

    public final void read(DataInputStream dis, Long recordId) throws IOException {
    }

    public final void write(DataOutputStream dos) throws IOException {
        dos.writeInt(GameState.saveSlot.score);
    }
}
