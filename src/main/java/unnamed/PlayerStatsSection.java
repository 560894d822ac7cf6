package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Write stores only the header; read restores stats only when version is 1 and otherwise consumes
 * nothing.
 */
public final class PlayerStatsSection extends StreamSerializable {
	public final void write(DataOutputStream dos) throws IOException {
		dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dos.writeInt(GameState.profile.id);
	}

	public final void read(DataInputStream dis, Long size) throws IOException {
		if (parent.pendingAction == 1) {
			PlayerStats ps = GameState.gameLoop.stats;
			// Stats are created on demand so a load can run before any stats exist.
			if (ps == null) {
				ps = new PlayerStats();
				GameState.gameLoop.stats = ps;
			}
			ps.hp = dis.readShort();
			ps.mp = dis.readShort();
			ps.atk = dis.readShort();
			ps.def = dis.readShort();
			ps.spd = dis.readShort();
			ps.lvl = dis.readByte();
			ps.rank = dis.readByte();
			ps.job = dis.readByte();
			ps.element = dis.readByte();
			ps.status = dis.readByte();
			ps.exp = dis.readShort();
			ps.gold = dis.readInt();
			ps.maxHp = dis.readShort();
			ps.maxMp = dis.readShort();
			ps.luck = dis.readShort();
			ps.vitality = dis.readShort();
			ps.wisdom = dis.readShort();
			ps.agility = dis.readShort();
			ps.spirit = dis.readShort();
			ps.charm = dis.readShort();
			ps.guard = dis.readShort();
			ps.focus = dis.readShort();
			ps.resolve = dis.readShort();
			ps.grace = dis.readShort();
			// This short is read and dropped to keep the stream aligned.
			dis.readShort();
			ps.bonus = dis.readShort();
			// The tail depends on the current mode: one short for modes 1 and 3, two shorts
			// otherwise, so the mode must match the one used when saving.
			switch (GameState.gameLoop.mode) {
			case 1:
				ps.modeOneBonus = dis.readShort();
				break;
			case 3:
				ps.modeThreeBonus = dis.readShort();
				break;
			default:
				ps.armorBonus = dis.readShort();
				ps.shieldBonus = dis.readShort();
				break;
			}
		}
	}
}
