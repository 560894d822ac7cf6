package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class GameStateSaver extends StreamSerializable {
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.profile.sessionKey, ""));
        dos.writeInt(GameState.profile.score);
        dos.writeInt(GameState.inventory.capacity);
        dos.writeBoolean(GameState.inventory.sealed);
        dos.writeByte(GameState.mode);
        dos.writeShort(GameState.damage);
        
        dos.writeInt(GameState.gameLoop.playerStats.level);

        switch(GameState.gameLoop.phase) {
            case 1:
                dos.writeInt(0);
                break;
            case 3:
                dos.writeInt(GameState.gameLoop.playerStats.stage); break;
            default:
                dos.writeInt(GameState.gameLoop.playerStats.experience);
        }

        dos.writeInt(GameState.entryCount());
        
        for (int n = 0; n < GameState.entryCount(); n++) {
        	dos.writeInt(GameState.getEntry(n).slotId);
        }

        dos.writeInt(GameState.gameLoop.slotCount());
        
        for (int n = 0; n < GameState.gameLoop.slotCount(); n++) {
            ItemSlot e = GameState.gameLoop.getSlot(n);
            dos.writeInt(e.slotId);
            dos.writeByte(e.damage);
        }

        if (GameState.inventory == null) {
            dos.writeByte(4);
            dos.writeByte(0);
            dos.writeByte(0);
            return;
        }

        dos.writeByte(GameState.inventory.mode);
        dos.writeByte(GameState.inventory.tier);
        dos.writeByte(GameState.inventory.flag);

        if (GameState.inventory.mode != 4) {
            dos.writeInt(GameState.gameLoop.playerStats.level);

            dos.writeInt(GameState.gameLoop.playerStats.experience);

            switch(GameState.inventory.mode) {
                case 1:
                    dos.writeInt(GameState.inventory.value1);
                    break;
                case 2:
                    dos.writeInt(GameState.inventory.value2);
                    dos.writeInt(GameState.inventory.value1);
                    dos.writeInt(GameState.inventory.value4);
                    dos.writeInt(GameState.inventory.value3);
                    dos.writeByte(GameState.inventory.kind);
                    break;
                case 3:
                    dos.writeInt(GameState.inventory.value4);
                    dos.writeByte(GameState.inventory.variant);
                    break;
            }

            if (GameState.inventory.extra == null) {
                dos.writeInt(0);
                dos.writeInt(0);
            } else {
                dos.writeInt(GameState.inventory.extra[0]);
                dos.writeInt(GameState.inventory.extra[1]);
            }

            dos.writeInt(GameState.inventory.size());

            for (int n = 0; n < GameState.inventory.size(); n++) {
                dos.writeInt(GameState.inventory.getValue(n));
            }

            dos.writeInt(GameState.inventory.itemCount());

            for (int n = 0; n < GameState.inventory.itemCount(); n++) {
                dos.writeInt(GameState.inventory.getItem(n).itemId);
            }
        }
    }

    public final void read(DataInputStream dis, Long ev) throws IOException {}
}
