/*
 * Sends the profile name, the score and the current entry's slot id, then reads the reply
 * according to parent.pendingAction.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes the profile and the current entry id, and reads back the stage.
 */
public final class ProgressState extends StreamSerializable {
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        output.writeInt(GameState.profile.score);
        output.writeInt(GameState.currentEntry.slotId);
    }

    public final void read(DataInputStream input, Long state) throws IOException {
        switch (parent.pendingAction) {
            case 1:
                // An action 1 reply carries a string that is read only to consume it and is then
                // discarded; only action 10 updates GameState.stage.
                input.readUTF();
                return;
            case 10:
                GameState.stage = input.readByte();
                break;
            default:
                break;
        }
    }
}
