/*
 * Reads a saved fight record into GameState: a world code with its texts, then a TurnState holding
 * the fight's phase, action details, extra integers and items with optional icons. read only acts
 * when parent.pendingAction is 1 and GameState.locked is false, and sets locked after a full fight
 * record, so a record is applied once until the flag is cleared elsewhere. write emits a
 * different, shorter record of profile name, score, turn and active flag.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class FightSaveSerializer extends StreamSerializable {
	/**
	 * Reads exactly size bytes in chunks of at most 4096, throwing EOFException if the stream ends
	 * first; e.g. size 10000 takes at least three reads of up to 4096, 4096 and 1808 bytes.
	 */
	private static byte[] readSizedBytes(DataInputStream dis, int size) throws IOException {
		byte[] buf = new byte[Math.min(size, 4096)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buf.length);
		int remaining = size;
		while (remaining > 0) {
			int n = dis.read(buf, 0, Math.min(remaining, buf.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
	public final void write(DataOutputStream os) throws IOException {
		os.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		os.writeInt(GameState.profile.score);
		os.writeInt(GameState.inventory.turn);
		os.writeBoolean(GameState.inventory.active);
	}

	public final void read(DataInputStream dis, Long value) throws IOException {
		if (parent.pendingAction != 1 || GameState.locked) {
			return;
		}
		// Worlds 1, 2 and 4 carry coins and a hint; world 3 carries a hint and an error text;
		// other codes carry neither.
		GameState.world = dis.readByte();
		switch (GameState.world) {
		case 1:
		case 2:
		case 4:
			GameState.coins = dis.readInt();
			GameState.hintText = dis.readUTF();
			break;
		case 3:
			GameState.hintText = dis.readUTF();
			GameState.errorText = dis.readUTF();
			break;
		}
		// An existing TurnState is cleared and reused rather than replaced.
		if (GameState.inventory == null) {
			GameState.inventory = new TurnState();
		} else {
			GameState.inventory.clear();
		}
		GameState.inventory.phase = dis.readByte();
		boolean hasFight = dis.readBoolean();
		if (hasFight) {
			GameState.inventory.subPhase = dis.readByte();
			GameState.inventory.stance = dis.readByte();
			GameState.inventory.facing = dis.readByte();
			// Two ints in the stream are skipped here so the later fields stay aligned.
			dis.readInt();
			dis.readInt();
			// The subPhase decides which action fields follow; any other value reads none.
			switch (GameState.inventory.subPhase) {
			case 1:
				GameState.inventory.startX = dis.readInt();
				break;
			case 2:
				GameState.inventory.startY = dis.readInt();
				GameState.inventory.startX = dis.readInt();
				GameState.inventory.damage = dis.readInt();
				GameState.inventory.targetId = dis.readInt();
				GameState.inventory.actionType = dis.readByte();
				break;
			case 3:
				GameState.inventory.damage = dis.readInt();
				GameState.inventory.element = dis.readByte();
				break;
			}
			System.out.println("HEART FIGHT ACTION 4 HEART: " + GameState.inventory.subPhase + "->"
					+ GameState.inventory.stance + ":" + GameState.inventory.facing + "-->"
					+ GameState.inventory.startX + ":" + GameState.inventory.damage);
			int[] n = new int[2];
			n[0] = dis.readInt();
			n[1] = dis.readInt();
			GameState.inventory.extraData = n;
			int i = 0;
			// Count-prefixed list of ints; a count of 0 or less adds none.
			for (i = dis.readInt(); i > 0; i--) {
				GameState.inventory.addInt(dis.readInt());
			}
			i = 0;
			for (i = dis.readInt(); i > 0; i--) {
				ItemInfo2 item = new ItemInfo2();
				item.itemId = dis.readInt();
				int imgSize = dis.readInt();
				// Icons are stored as length-prefixed encoded image bytes; a size of 0 or less
				// means no icon.
				if (imgSize > 0) {
					byte[] imageBytes = readSizedBytes(dis, imgSize);
					item.icon = Image.createImage(imageBytes, 0, imageBytes.length);
				}
				item.category = dis.readByte();
				item.power = dis.readShort();
				item.rarity = dis.readByte();
				item.level = dis.readByte();
				item.price = dis.readInt();
				item.durability = dis.readByte();
				item.element = dis.readByte();
				item.weight = dis.readShort();
				item.flags = dis.readByte();
				item.name = dis.readUTF();
				GameState.inventory.addEntity(item);
			}
			// Set only after the whole fight part has been read; a record without a fight leaves
			// locked false.
			GameState.locked = true;
		}
	}
}
