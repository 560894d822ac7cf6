/*
 * Sends the profile name and score, then rebuilds two shared lists from the reply, but only when
 * parent.pendingAction is 1: GameState.entryList of ItemSlot records and GameState.listD of
 * UnitInfo2 records. Each slot has a fixed header, an optional image, text and flag fields, and
 * then a tail whose layout depends on its kind byte. Fields must be read in exactly the order
 * below, since one skipped or extra read misaligns every later record.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ItemListLoader extends StreamSerializable
{
    public final void write(DataOutputStream wbuffer) throws IOException
    {
        wbuffer.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        wbuffer.writeInt(GameState.profile.score);
    }

    public final void read(DataInputStream reader, Long param) throws IOException
    {
        if (parent.pendingAction == 1)
        {
            // The lists are reused rather than replaced, so any holder of the old Vector reference
            // sees the new contents.
            if (GameState.entryList == null) {
                GameState.entryList = new Vector();
            } else {
                GameState.entryList.removeAllElements();
            }
            // Each of the size iterations consumes one complete slot record, so a count of zero
            // leaves entryList empty.
            int size = reader.readInt();
            for (int i = 0; i < size; i++) {
                ItemSlot slot = new ItemSlot();
                slot.slotId = reader.readInt();
                slot.quantity = reader.readInt();
                // The vertical position comes before the horizontal one on the wire; both are kept
                // only for kind 1, where they become the SceneObject position.
                byte posY = reader.readByte();
                byte posX = reader.readByte();

                int imageLen;
                // A length of zero or less means no image, and the slot icon then stays unset.
                if ((imageLen = reader.readInt()) > 0) {
                    byte[] imageBytes = readBytes(reader, imageLen);
                    if (imageBytes != null) {
                        slot.icon = Image.createImage(imageBytes, 0, imageBytes.length);
                    }
                }

                long t = System.currentTimeMillis();
                
                slot.title = reader.readUTF();
                slot.tag = reader.readUTF();
                slot.subtitle = reader.readUTF();
                slot.kind = reader.readByte();
                slot.category = reader.readByte();
                slot.tier = reader.readByte();
                slot.quality = reader.readByte();
                slot.stars = reader.readByte();
                slot.stage = reader.readByte();
                slot.exp = reader.readInt();

                t = System.currentTimeMillis();
                slot.selected = reader.readBoolean();
                slot.locked = reader.readBoolean();
                slot.requirement1 = reader.readBoolean();
                slot.requirement2 = reader.readBoolean();
                slot.requirement3 = reader.readBoolean();
                slot.requirement4 = reader.readBoolean();
                slot.requirement5 = reader.readBoolean();
                slot.requirement6 = reader.readBoolean();
                slot.hidden = reader.readBoolean();
                // Damage is a signed byte on the wire, widened to short, so it ranges from -128 to
                // 127.
                slot.damage = (short)reader.readByte();

                t = System.currentTimeMillis();

                // The kind byte decides the tail layout; for kinds not listed here no tail is
                // read.
                switch (slot.kind) {
                    case -1:
                        slot.mode = reader.readByte();
                        // Values read without being stored still have to be consumed to reach the
                        // next field.
                        reader.readShort();
                        break;
                    case 1:
                        // Kind 1 builds a SceneObject from the position bytes read earlier and the
                        // fields that follow, and stores it as the slot's anim.
                        SceneObject obj = new SceneObject();
                        obj.posX = posX;
                        obj.posY = posY;
                        obj.state = reader.readByte();
                        obj.level = reader.readByte();
                        reader.readShort();
                        obj.slot = reader.readByte();
                        obj.amount = reader.readShort();
                        obj.flagE = reader.readByte();
                        reader.readBoolean();
                        reader.readByte();
                        reader.readByte();
                        t = System.currentTimeMillis();
                        reader.readByte();
                        obj.flagD = reader.readByte();
                        reader.readByte();
                        // A second, nested tail follows for object states 4 and 5; other states
                        // have none.
                        switch (obj.state) {
                            case 4:
                                Menu menu = new Menu();
                                menu.row = reader.readInt();
                                reader.readByte();
                                menu.kind = reader.readShort();
                                menu.text = reader.readUTF();
                                obj.save = menu;
                                break;
                            case 5:
                                UnitInfo2 u1 = new UnitInfo2();
                                u1.level = reader.readInt();
                                reader.readByte();
                                u1.kind = reader.readByte();
                                u1.name = reader.readUTF();
                                obj.unitInfo = u1;
                                break;
                        }
                        slot.anim = obj;
                        t = System.currentTimeMillis();
                        break;
                    case 2:
                        // Kind 2 carries item stats: four bytes, four shorts, the price, a rank
                        // byte, seven shorts that are skipped, and then a counted list of type and
                        // amount pairs.
                        ItemInfo item = new ItemInfo();
                        item.minValue = reader.readByte();
                        item.maxValue = reader.readByte();
                        item.attackBonus = reader.readByte();
                        item.defenseBonus = reader.readByte();
                        item.weight = reader.readShort();
                        item.power = reader.readShort();
                        item.baseScore = reader.readShort();
                        item.bonusScore = reader.readShort();
                        item.price = reader.readInt();
                        item.rank = reader.readByte();
                        reader.readShort();
                        reader.readShort();
                        reader.readShort();
                        reader.readShort();
                        reader.readShort();
                        reader.readShort();
                        reader.readShort();
                        t = System.currentTimeMillis();
                        // A negative count is rejected with an IOException instead of being used
                        // as an array size.
                        int len = reader.readInt();
                        if (len < 0) {
                            throw new IOException("invalid entry count: " + len);
                        }
                        // Storage starts at no more than 16 entries and doubles only as entries
                        // are actually read, capped at len, so the arrays end exactly len long;
                        // for len 40 they grow 16, 32, then 40, and for len 0 both stay empty.
                        byte[] types = new byte[Math.min(len, 16)];
                        short[] amounts = new short[types.length];
                        for (int idx = 0; idx < len; idx++) {
                            if (idx == types.length) {
                                int grown = Math.min(len, types.length * 2);
                                byte[] newTypes = new byte[grown];
                                short[] newAmounts = new short[grown];
                                System.arraycopy(types, 0, newTypes, 0, idx);
                                System.arraycopy(amounts, 0, newAmounts, 0, idx);
                                types = newTypes;
                                amounts = newAmounts;
                            }
                            // Each pair is a type byte followed by a short amount.
                            types[idx] = reader.readByte();
                            amounts[idx] = reader.readShort();
                        }
                        item.types = types;
                        item.amounts = amounts;
                        slot.info = item;
                        t = System.currentTimeMillis();
                        break;
                    case 3:
                        // Kind 3 is six profession booleans in a fixed order.
                        Professions prof = new Professions();
                        prof.BLACKSMITHING = reader.readBoolean();
                        prof.LEATHERWORKING = reader.readBoolean();
                        prof.TAILORING = reader.readBoolean();
                        prof.JEWELCRAFTING = reader.readBoolean();
                        prof.ALCHEMY = reader.readBoolean();
                        prof.ENCHATING = reader.readBoolean();
                        slot.frame = prof;
                        t = System.currentTimeMillis();
                        break;
                    // Kind 4 carries one boolean that is read and ignored.
                    case 4:
                        reader.readBoolean();
                        break;
                }
                // The slot is appended only after its whole tail is read, so a failure part-way
                // through a record leaves it out of the list.
                GameState.entryList.addElement(slot);
                t = System.currentTimeMillis();
            }

            // The second list follows the slot list directly in the same stream and is cleared the
            // same way.
            if (GameState.listD == null) {
                GameState.listD = new Vector();
            } else {
                GameState.listD.removeAllElements();
            }
            int count = reader.readInt();
            for (int i = 0; i < count; i++) {
                UnitInfo2 u = new UnitInfo2();
                u.level = reader.readInt();
                u.slotB = reader.readByte();
                u.slotC = reader.readByte();
                u.name = reader.readUTF();
                int imgLen;
                // As with slots, a length of zero or less leaves the icon unset.
                if ((imgLen = reader.readInt()) > 0) {
                    byte[] imgData = readBytes(reader, imgLen);
                    u.icon = Image.createImage(imgData, 0, imgData.length);
                }
                long t = System.currentTimeMillis();
                u.kind = reader.readByte();
                u.flags = reader.readByte();
                u.power = reader.readShort();
                u.strength = reader.readByte();
                u.title = reader.readUTF();
                GameState.listD.addElement(u);
            }
        }
    }
}
