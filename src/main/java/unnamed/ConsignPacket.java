/*
 * Writes the player's profile name and score, then the current entry's slot id, quantity, armor,
 * durability and rarity, into an outgoing stream; reading a reply does nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ConsignPacket extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        out.writeInt(GameState.currentEntry.slotId);
        out.writeInt(GameState.currentEntry.quantity);
        // writeByte sends only the low eight bits, so armor and rarity must fit in a byte to
        // arrive unchanged.
        out.writeByte(GameState.currentEntry.armor);
        out.writeInt(GameState.currentEntry.durability);
        out.writeByte(GameState.currentEntry.rarity);
    }

    public final void read(DataInputStream in, Long version) throws IOException {
    }
}
