/*
 * Writes a snapshot of the current turn state. It sends the profile name and score, the inventory
 * turn, an active flag and three header bytes. Unless the sub-phase is 4, it then adds hero hit
 * and magic points, fields specific to the sub-phase, two extra ints and two count-prefixed int
 * lists. read consumes nothing, and write clears GameState.locked once every field is out.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class WorldSave extends StreamSerializable {

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        // A null inventory is sent as turn 0 and inactive, so the field order stays the same.
        stream.writeInt(GameState.inventory == null ? 0 : GameState.inventory.turn);
        stream.writeBoolean(GameState.inventory != null && GameState.inventory.active);
        if (GameState.inventory == null) {
            stream.writeByte(4);
            stream.writeByte(0);
            stream.writeByte(0);
        } else {
            stream.writeByte(GameState.inventory.subPhase);
            stream.writeByte(GameState.inventory.stance);
            stream.writeByte(GameState.inventory.facing);
            // Sub-phase 4 writes only the three header bytes, the same as the null-inventory form.
            if (GameState.inventory.subPhase != 4) {
                stream.writeInt(GameState.gameLoop.hero.hitPoints);
                stream.writeInt(GameState.gameLoop.hero.magicPoints);
                // Sub-phase 1 adds startX. Sub-phase 2 adds startY, startX, damage, targetId and
                // an action byte. Sub-phase 3 adds damage and an element byte. Any other value
                // adds nothing here.
                switch (GameState.inventory.subPhase) {
                    case 1:
                        stream.writeInt(GameState.inventory.startX);
                        break;
                    case 2:
                        stream.writeInt(GameState.inventory.startY);
                        stream.writeInt(GameState.inventory.startX);
                        stream.writeInt(GameState.inventory.damage);
                        stream.writeInt(GameState.inventory.targetId);
                        stream.writeByte(GameState.inventory.actionType);
                        break;
                    case 3:
                        stream.writeInt(GameState.inventory.damage);
                        stream.writeByte(GameState.inventory.element);
                        break;
                }
                // Missing extraData is sent as two zeros, so the reader always gets two ints at
                // this point.
                if (GameState.inventory.extraData == null) {
                    stream.writeInt(0);
                    stream.writeInt(0);
                } else {
                    stream.writeInt(GameState.inventory.extraData[0]);
                    stream.writeInt(GameState.inventory.extraData[1]);
                }
                // Each list is preceded by its count so the reader knows how many ints follow. The
                // entity list sends only each entity's itemId.
                stream.writeInt(GameState.inventory.intCount());
                for (int i = 0; i < GameState.inventory.intCount(); i++) {
                    stream.writeInt(GameState.inventory.getInt(i));
                }
                stream.writeInt(GameState.inventory.entityCount());
                for (int i = 0; i < GameState.inventory.entityCount(); i++) {
                    stream.writeInt(GameState.inventory.getEntity(i).itemId);
                }
            }
        }
        // Cleared only after all fields are written, so an IOException from an earlier write
        // leaves locked set.
        GameState.locked = false;
    }

    public final void read(DataInputStream stream, Long l) throws IOException {
    }
}
