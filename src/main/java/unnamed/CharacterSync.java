/*
 * Exchanges the hero's character sheet with the server. write sends the profile name and score,
 * then the hero's core stats. read fills the hero from a longer reply, but only when the parent's
 * pending action is 1. Both methods use fixed field orders and widths, so each must match the
 * server's layout exactly; one misplaced read shifts every later field.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CharacterSync extends StreamSerializable {

    public final void write(DataOutputStream stream)
            throws IOException {
        PlayerStats atr;

        // A null name is sent as an empty string, so writeUTF always gets a value.
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);

        atr = GameState.gameLoop.hero;

        // Five shorts, then five bytes, then one short; read takes these same fields back in this
        // order, after the two gold ints.
        stream.writeShort(atr.hitPoints);
        stream.writeShort(atr.magicPoints);
        stream.writeShort(atr.experience);
        stream.writeShort(atr.strength);
        stream.writeShort(atr.agility);
        stream.writeByte(atr.wisdom);
        stream.writeByte(atr.vitality);
        stream.writeByte(atr.elementA);
        stream.writeByte(atr.elementB);
        stream.writeByte(atr.elementC);
        stream.writeShort(atr.status);

    }

    public final void read(DataInputStream stream, Long time)
            throws IOException {
        PlayerStats result;

        if (parent.pendingAction == 1) {
            // Creates the hero on the first sync so the fields below always have a target.
            if ((result = GameState.gameLoop.hero) == null) {
                GameState.gameLoop.hero = result = new PlayerStats();
            }
            result.gold = stream.readInt();
            result.bankGold = stream.readInt();
            result.hitPoints = stream.readShort();
            result.magicPoints = stream.readShort();
            result.experience = stream.readShort();
            result.strength = stream.readShort();
            result.agility = stream.readShort();
            result.wisdom = stream.readByte();
            result.vitality = stream.readByte();
            result.elementA = stream.readByte();
            result.elementB = stream.readByte();
            result.elementC = stream.readByte();
            result.status = stream.readShort();

            result.reputation = stream.readInt();
            result.statusTimer = stream.readShort();
            result.maxHitPoints = stream.readShort();
            result.maxMagicPoints = stream.readShort();
            result.attackPower = stream.readShort();
            result.defensePower = stream.readShort();
            result.magicAttack = stream.readShort();
            result.magicDefense = stream.readShort();
            result.speed = stream.readShort();
            result.luck = stream.readShort();
            result.accuracy = stream.readShort();
            result.evasion = stream.readShort();
            result.critical = stream.readShort();
            // This short is consumed and dropped; without the read every later field would shift
            // by two bytes.
            stream.readShort();
            result.restTimer = stream.readShort();

            // The length of the tail depends on the current stage: stage 1 and stage 3 each send
            // one short, and any other stage sends two.
            switch (GameState.gameLoop.stage) {
            case 1:
                result.equipWeapon = stream.readShort();
                break;
            case 3:
                result.equipBody = stream.readShort();
                break;
            default:
                result.equipAccessory = stream.readShort();
                result.equipHands = stream.readShort();
            }

        }
    }
}
