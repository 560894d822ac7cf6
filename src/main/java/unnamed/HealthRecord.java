/*
 * Sends the profile name, the score, the current record's level and a comparison score. When
 * pendingAction is 1, read adds the received amount to the hero's hit points.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class HealthRecord extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        // With no current record a level of 0 is written, so the field is always present.
        if (GameState.currentRecord == null) {
            out.writeInt(0);
        } else {
            out.writeInt(GameState.currentRecord.level);
        }

        // Without a next slot the player's own score is written in its place.
        if (GameState.nextSlot == null) {
            out.writeInt(GameState.profile.score);
        } else {
            out.writeInt(GameState.nextSlot.score);
        }
    }

    public final void read(DataInputStream in, Long timestamp) throws IOException {
        if (parent.pendingAction == 1) {
            // Example: a reply of 30 with hitPoints 80 and maxHitPoints 100 sums to 110, which is
            // clamped to 100.
            int hp = in.readInt();
            // heal by the received amount, capped at the maximum
            if ((hp += GameState.gameLoop.hero.hitPoints) > GameState.gameLoop.hero.maxHitPoints) {
                hp = GameState.gameLoop.hero.maxHitPoints;
            }

            GameState.gameLoop.hero.hitPoints = hp;
        }
    }
}
