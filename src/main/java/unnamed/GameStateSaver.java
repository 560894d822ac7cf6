/*
 * Writes a snapshot of the current game and battle state for the server and reads nothing back.
 * Fields go out in a fixed order, and each list is an int count followed by its entries, so the
 * receiver must parse them in exactly this sequence. The length of the trailing inventory block
 * depends on subPhase.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameStateSaver extends StreamSerializable {
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dos.writeInt(GameState.profile.score);
        // When inventory is null, turn is sent as 0 and the active flag as false.
        dos.writeInt(GameState.inventory == null ? 0 : GameState.inventory.turn);
        dos.writeBoolean(GameState.inventory != null && GameState.inventory.active);
        dos.writeByte(GameState.mode);
        dos.writeShort(GameState.damage);
        
        dos.writeInt(GameState.gameLoop.hero.hitPoints);

        // Difficulty 1 sends 0, difficulty 3 sends the hero's maximum magic points, and any other
        // difficulty sends current magic points.
        switch(GameState.gameLoop.difficulty) {
            case 1:
                dos.writeInt(0);
                break;
            case 3:
                dos.writeInt(GameState.gameLoop.hero.maxMagicPoints); break;
            default:
                dos.writeInt(GameState.gameLoop.hero.magicPoints);
        }

        dos.writeInt(GameState.entryCount());
        
        // The count is fetched again on each pass, so it has to equal the count written just above
        // or the stream falls out of step.
        for (int n = 0; n < GameState.entryCount(); n++) {
        	dos.writeInt(GameState.getEntry(n).slotId);
        }

        dos.writeInt(GameState.gameLoop.monsterCount());
        
        for (int n = 0; n < GameState.gameLoop.monsterCount(); n++) {
            ItemSlot e = GameState.gameLoop.getMonster(n);
            dos.writeInt(e.slotId);
            dos.writeByte(e.damage);
        }

        // With no inventory, 4, 0 and 0 stand in for subPhase, stance and facing; 4 is also the
        // subPhase value that ends the record right after those three bytes.
        if (GameState.inventory == null) {
            dos.writeByte(4);
            dos.writeByte(0);
            dos.writeByte(0);
            return;
        }

        dos.writeByte(GameState.inventory.subPhase);
        dos.writeByte(GameState.inventory.stance);
        dos.writeByte(GameState.inventory.facing);

        if (GameState.inventory.subPhase != 4) {
            dos.writeInt(GameState.gameLoop.hero.hitPoints);

            dos.writeInt(GameState.gameLoop.hero.magicPoints);

            // Subphases 1, 2 and 3 each add their own fields; any other value apart from 4 adds
            // none of them but still writes the rest of the block.
            switch(GameState.inventory.subPhase) {
                case 1:
                    dos.writeInt(GameState.inventory.startX);
                    break;
                case 2:
                    dos.writeInt(GameState.inventory.startY);
                    dos.writeInt(GameState.inventory.startX);
                    dos.writeInt(GameState.inventory.damage);
                    dos.writeInt(GameState.inventory.targetId);
                    dos.writeByte(GameState.inventory.actionType);
                    break;
                case 3:
                    dos.writeInt(GameState.inventory.damage);
                    dos.writeByte(GameState.inventory.element);
                    break;
            }

            // A missing extraData array is sent as two zeros, so the record keeps the same layout.
            if (GameState.inventory.extraData == null) {
                dos.writeInt(0);
                dos.writeInt(0);
            } else {
                dos.writeInt(GameState.inventory.extraData[0]);
                dos.writeInt(GameState.inventory.extraData[1]);
            }

            dos.writeInt(GameState.inventory.intCount());

            for (int n = 0; n < GameState.inventory.intCount(); n++) {
                dos.writeInt(GameState.inventory.getInt(n));
            }

            dos.writeInt(GameState.inventory.entityCount());

            for (int n = 0; n < GameState.inventory.entityCount(); n++) {
                dos.writeInt(GameState.inventory.getEntity(n).itemId);
            }
        }
    }

    public final void read(DataInputStream dis, Long ev) throws IOException {}
}
