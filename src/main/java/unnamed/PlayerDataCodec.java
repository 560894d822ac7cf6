package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Each write method emits a different record layout, and read only decodes when parent.pendingAction
 * is 1; any other version leaves state untouched.
 */
public final class PlayerDataCodec extends StreamSerializable {
	public final void write(DataOutputStream stream) throws IOException {
		// A null name is written through StringUtil.orDefault with an empty default, since
		// writeUTF needs a string.
		stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		stream.writeInt(GameState.profile.score);
		stream.writeInt(GameState.progress);
		stream.writeInt(GameState.lives);
	}

	public final void read(DataInputStream stream, Long time) throws IOException {
		int length;
		byte[] imageData;
		// Field order below must match the producer byte for byte; reads whose results are
		// discarded still consume bytes and keep later fields aligned.
		if(parent.pendingAction == 1) {
			GameState.currentEntry = new ItemSlot();
			GameState.currentEntry.slotId = stream.readInt();
			// The icon bytes are read only when the length is positive; a zero or negative
			// length leaves icon unset and reads no image bytes.
			if((length = stream.readInt()) > 0 && (imageData = this.readBytes(stream, length)) != null) {
				GameState.currentEntry.icon = Image.createImage(imageData, 0, imageData.length);
			}

			new Long(System.currentTimeMillis());
			GameState.currentEntry.title = stream.readUTF();
			GameState.currentEntry.tag = stream.readUTF();
			GameState.currentEntry.subtitle = stream.readUTF();
			GameState.currentEntry.kind = stream.readByte();
			GameState.currentEntry.category = stream.readByte();
			GameState.currentEntry.tier = stream.readByte();
			GameState.currentEntry.quality = stream.readByte();
			GameState.currentEntry.stars = stream.readByte();
			GameState.currentEntry.stage = stream.readByte();
			GameState.currentEntry.exp = stream.readInt();
			new Long(System.currentTimeMillis());
			GameState.currentEntry.selected = stream.readBoolean();
			GameState.currentEntry.locked = stream.readBoolean();
			GameState.currentEntry.requirement1 = stream.readBoolean();
			GameState.currentEntry.requirement2 = stream.readBoolean();
			GameState.currentEntry.requirement3 = stream.readBoolean();
			GameState.currentEntry.requirement4 = stream.readBoolean();
			GameState.currentEntry.requirement5 = stream.readBoolean();
			GameState.currentEntry.requirement6 = stream.readBoolean();
			GameState.currentEntry.hidden = stream.readBoolean();
			// One signed byte widened to short, so damage stays within -128..127.
			GameState.currentEntry.damage = (short)stream.readByte();
			new Long(System.currentTimeMillis());
			// the rest of the record depends on the entry's kind
			switch(GameState.currentEntry.kind) {
			// Kinds -1 to 4 each carry their own tail; any other kind ends the record
			// here with no more bytes read.
			case -1:
				GameState.currentEntry.mode = stream.readByte();
				stream.readShort();
				break;
			case 1:
				SceneObject scene;
				(scene = new SceneObject()).state = stream.readByte();
				scene.level = stream.readByte();
				stream.readShort();
				scene.slot = stream.readByte();
				scene.amount = stream.readShort();
				scene.flagE = stream.readByte();
				stream.readBoolean();
				stream.readByte();
				stream.readByte();
				new Long(System.currentTimeMillis());
				stream.readByte();
				scene.flagD = stream.readByte();
				stream.readByte();
				// Only scene kinds 4 and 5 carry an extra block; other kinds leave save and
				// unitInfo unset.
				switch(scene.state) {
				case 4:
					Menu menu;
					(menu = new Menu()).row = stream.readInt();
					stream.readByte();
					menu.kind = stream.readShort();
					menu.text = stream.readUTF();
					scene.save = menu;
					break;
				case 5:
					UnitInfo2 unit;
					(unit = new UnitInfo2()).level = stream.readInt();
					stream.readByte();
					unit.kind = stream.readByte();
					unit.name = stream.readUTF();
					scene.unitInfo = unit;
				}

				GameState.currentEntry.anim = scene;
				new Long(System.currentTimeMillis());
				break;
			case 2:
				ItemInfo info;
				(info = new ItemInfo()).minValue = stream.readByte();
				info.maxValue = stream.readByte();
				info.attackBonus = stream.readByte();
				info.defenseBonus = stream.readByte();
				info.weight = stream.readShort();
				info.power = stream.readShort();
				info.baseScore = stream.readShort();
				info.bonusScore = stream.readShort();
				info.price = stream.readInt();
				info.rank = stream.readByte();
				stream.readShort();
				stream.readShort();
				stream.readShort();
				stream.readShort();
				stream.readShort();
				stream.readShort();
				stream.readShort();
				new Long(System.currentTimeMillis());
				// A negative count is rejected; a huge positive one only grows the arrays as real
				// entries arrive, so a short stream fails on read, not on allocation.
				int subTypeCount = stream.readInt();
				if(subTypeCount < 0) {
					throw new IOException("Invalid sub type count: " + subTypeCount);
				}

				// grow the arrays as entries arrive instead of trusting the declared count up front
				byte[] subTypes = new byte[Math.min(subTypeCount, 16)];
				short[] priorities = new short[subTypes.length];

				for(int i = 0; i < subTypeCount; i++) {
					if(i == subTypes.length) {
						// Doubling is capped at the declared count, so the final arrays are
						// exactly subTypeCount long; for 40 entries the sizes go 16, 32, 40.
						int grown = (int)Math.min((long)subTypeCount, (long)subTypes.length * 2L);
						byte[] newSubTypes = new byte[grown];
						short[] newPriorities = new short[grown];
						System.arraycopy(subTypes, 0, newSubTypes, 0, i);
						System.arraycopy(priorities, 0, newPriorities, 0, i);
						subTypes = newSubTypes;
						priorities = newPriorities;
					}

					subTypes[i] = stream.readByte();
					priorities[i] = stream.readShort();
				}

				stream.readByte();
				info.type = stream.readByte();
				info.amount = stream.readShort();
				info.types = subTypes;
				info.amounts = priorities;
				GameState.currentEntry.info = info;
				new Long(System.currentTimeMillis());
				break;
			case 3:
				Professions professions;
				(professions = new Professions()).BLACKSMITHING = stream.readBoolean();
				professions.LEATHERWORKING = stream.readBoolean();
				professions.TAILORING = stream.readBoolean();
				professions.JEWELCRAFTING = stream.readBoolean();
				professions.ALCHEMY = stream.readBoolean();
				professions.ENCHATING = stream.readBoolean();
				GameState.currentEntry.frame = professions;
				new Long(System.currentTimeMillis());
				break;
			case 4:
				stream.readBoolean();
			}
		}

	}
}
