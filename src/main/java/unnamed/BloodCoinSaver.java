/*
 * Sends the profile name and score, then reads the reply in a layout chosen by
 * parent.pendingAction; any other action reads nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Sends the player's credentials and reads the blood coin balance and exchange rates.
 */
public final class BloodCoinSaver extends StreamSerializable {
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dos.writeInt(GameState.profile.score);
    }

    public final void read(DataInputStream dis, Long ev) throws IOException {
        if (parent.pendingAction == 1) {
            GameState.gameLoop.hero.bloodCoins = dis.readInt();
            // Slot 0 holds nimbus coins and slot 1 the rate; a length of 3 leaves slot 2 at 0 for
            // the exchange screen's chosen amount.
            GameState.labelIds = new int[3];
            GameState.labelIds[0] = dis.readInt();
            GameState.labelIds[1] = dis.readInt();
            return;
        }
        
        if ( parent.pendingAction == 3) {
        	GameState.title = dis.readUTF();
        }
    }
}
