/*
 * Writes only the profile name and score. It reads a fixed-order block of hero stats into the game
 * loop's hero only when the parent's pending action is 1, creating the hero if there is none.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class PlayerStatsSection extends StreamSerializable {
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.score);
	}

	public final void read(DataInputStream dis, Long size) throws IOException {
		// Any other pending action leaves the section's bytes unread.
		if (parent.pendingAction == 1) {
			PlayerStats ps = GameState.gameLoop.hero;
			// A missing hero is created and stored before the fields are filled.
			if (ps == null) {
				ps = new PlayerStats();
				GameState.gameLoop.hero = ps;
			}
			ps.hitPoints = dis.readShort();
			ps.magicPoints = dis.readShort();
			ps.attackPower = dis.readShort();
			ps.defensePower = dis.readShort();
			ps.speed = dis.readShort();
			ps.level = dis.readByte();
			ps.rank = dis.readByte();
			ps.faction = dis.readByte();
			ps.elementA = dis.readByte();
			ps.status = dis.readByte();
			ps.experience = dis.readShort();
			ps.gold = dis.readInt();
			ps.maxHitPoints = dis.readShort();
			ps.maxMagicPoints = dis.readShort();
			ps.luck = dis.readShort();
			ps.vitality = dis.readShort();
			ps.wisdom = dis.readShort();
			ps.agility = dis.readShort();
			ps.spirit = dis.readShort();
			ps.strength = dis.readShort();
			ps.blockChance = dis.readShort();
			ps.critical = dis.readShort();
			ps.resistChance = dis.readShort();
			ps.evasion = dis.readShort();
			// One short between evasion and accuracy is read and discarded to stay aligned with
			// the stored layout.
			dis.readShort();
			ps.accuracy = dis.readShort();
			// The tail depends on the hero's difficulty (resource type): one short for 1 and 3, two
			// shorts otherwise.
			switch (GameState.gameLoop.difficulty) {
			case 1:
				ps.skillPoints = dis.readShort();
				break;
			case 3:
				ps.statPoints = dis.readShort();
				break;
			default:
				ps.counterChance = dis.readShort();
				ps.parryChance = dis.readShort();
				break;
			}
		}
	}
}
