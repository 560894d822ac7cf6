/*
 * Sends a two-field header (the profile's name and score) and, when the inherited parent's
 * pendingAction is 1, decodes a count-prefixed list of item records from the reply. Each record
 * becomes an ItemSlot with an ItemInfo attached, read field by field in a fixed order, and is
 * handed to GameState.gameLoop.addEnemy as soon as it is complete. The reader must match the
 * sender's layout exactly, because one skipped or extra read shifts every later field. For any
 * other pendingAction the stream is left unread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ActorListRecord extends StreamSerializable {
    /**
     * Writes the name through orDefault, so a missing name goes out as an empty UTF string, then
     * the int score; the other record classes here start with the same header.
     */
    public final void write(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataoutputstream.writeInt(GameState.profile.score);
    }

    public final void read(DataInputStream datainputstream, Long long1) throws IOException {
        if(parent.pendingAction == 1) {
            // Number of records; zero or a negative value skips the loop, so nothing is added.
            int i = datainputstream.readInt();
			for (int j = 0; j < i; j++) {
                ItemSlot itemslot;
                (itemslot = new ItemSlot()).slotId = datainputstream.readInt();
                itemslot.quantity = datainputstream.readInt();
                int k;
                // A positive length means that many image bytes follow; zero or a negative length
                // means no bytes follow, and icon stays unset.
                if((k = datainputstream.readInt()) > 0) {
                    byte[] abyte;
                    // If readBytes returns null, no image is created and icon stays unset.
                    if((abyte = readBytes(datainputstream, k)) != null)
                        itemslot.icon = Image.createImage(abyte, 0, abyte.length);
                }
                long l = System.currentTimeMillis();
                itemslot.title = datainputstream.readUTF();
                itemslot.tag = datainputstream.readUTF();
                itemslot.subtitle = datainputstream.readUTF();
                itemslot.kind = datainputstream.readByte();
                itemslot.category = datainputstream.readByte();
                itemslot.tier = datainputstream.readByte();
                itemslot.quality = datainputstream.readByte();
                itemslot.stars = datainputstream.readByte();
                itemslot.stage = datainputstream.readByte();
                itemslot.exp = datainputstream.readInt();
                l = System.currentTimeMillis();
                itemslot.selected = datainputstream.readBoolean();
                itemslot.locked = datainputstream.readBoolean();
                itemslot.requirement1 = datainputstream.readBoolean();
                itemslot.requirement2 = datainputstream.readBoolean();
                itemslot.requirement3 = datainputstream.readBoolean();
                itemslot.requirement4 = datainputstream.readBoolean();
                itemslot.requirement5 = datainputstream.readBoolean();
                itemslot.requirement6 = datainputstream.readBoolean();
                itemslot.hidden = datainputstream.readBoolean();
                // A single signed byte is widened, so damage stays in -128..127 even though the
                // field is a short.
                itemslot.damage = (short)datainputstream.readByte();
                l = System.currentTimeMillis();
                ItemInfo iteminfo;
                (iteminfo = new ItemInfo()).slot = datainputstream.readByte();
                iteminfo.minValue = datainputstream.readByte();
                iteminfo.maxValue = datainputstream.readByte();
                iteminfo.attackBonus = datainputstream.readByte();
                iteminfo.defenseBonus = datainputstream.readByte();
                iteminfo.weight = datainputstream.readShort();
                iteminfo.power = datainputstream.readShort();
                iteminfo.baseScore = datainputstream.readShort();
                iteminfo.bonusScore = datainputstream.readShort();
                l = System.currentTimeMillis();
                iteminfo.price = datainputstream.readInt();
                iteminfo.rank = datainputstream.readByte();
                // values read and discarded
                datainputstream.readShort();
                datainputstream.readShort();
                datainputstream.readShort();
                datainputstream.readShort();
                datainputstream.readShort();
                datainputstream.readShort();
                datainputstream.readShort();
                l = System.currentTimeMillis();
                // Count of paired entries, each a byte type followed by a short amount; a negative
                // count is rejected before any array is sized.
                int count = datainputstream.readInt();
                if(count < 0) {
                    throw new IOException("Invalid entry count: " + count);
                }
                // Initial capacity is capped at 16, so a large declared count allocates nothing up
                // front, and the arrays grow only as entries actually arrive.
                byte abyte1[] = new byte[Math.min(count, 16)];
                short aword0[] = new short[abyte1.length];
                for(int k1 = 0; k1 < count; k1++) {
                    // When the arrays are full, capacity doubles but never passes count. For count
                    // 40 the arrays grow 16 to 32 to 40, so after the loop both hold exactly count
                    // entries; count 0 gives empty arrays.
                    if(k1 == abyte1.length) {
                        // The doubling is done in long so it cannot overflow int before it is
                        // clamped to count.
                        int grown = (int)Math.min((long)count, (long)abyte1.length * 2L);
                        byte abyte2[] = new byte[grown];
                        short aword1[] = new short[grown];
                        System.arraycopy(abyte1, 0, abyte2, 0, k1);
                        System.arraycopy(aword0, 0, aword1, 0, k1);
                        abyte1 = abyte2;
                        aword0 = aword1;
                    }
                    abyte1[k1] = datainputstream.readByte();
                    aword0[k1] = datainputstream.readShort();
                }

                // One byte between the entry list and the type is consumed and dropped.
                datainputstream.readByte();
                iteminfo.type = datainputstream.readByte();
                iteminfo.amount = datainputstream.readShort();
                iteminfo.types = abyte1;
                iteminfo.amounts = aword0;
                itemslot.info = iteminfo;
                l = System.currentTimeMillis();
                // Each slot is added as soon as it is decoded, so a read failure partway through
                // leaves the earlier slots already added.
                GameState.gameLoop.addEnemy(itemslot);
                l = System.currentTimeMillis();
            }

        }
    }
}
