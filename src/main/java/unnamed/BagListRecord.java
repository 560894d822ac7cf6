/*
 * Sends the player's name and score. It decodes the reply only while the parent's pendingAction is
 * 1. Every field is read strictly in stream order, including the values that are thrown away. The
 * item's kind byte then selects which trailing block follows. Reading one field too many or too
 * few shifts every later field and every later item.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Request 3001, the player's bag (BagScreen). Reads back the number of bag slots (kept in
 * gameLoop.scrollY), the gold, then the items into the game loop's bag list (the monster list);
 * each item is laid out as in ItemListLoader (slotId, item id, icon, texts, flags, then a block
 * chosen by kind), without the hotkey position.
 */
public final class BagListRecord extends StreamSerializable {
    public final void write(DataOutputStream dataOutputStream) throws IOException {
        // A null name is sent as an empty string, so the UTF field is always present.
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
    }

    public final void read(DataInputStream dataInputStream, Long l) throws IOException {
        // For any other pendingAction the reply is left unread and the bag is unchanged.
        if (this.parent.pendingAction == 1) {
            GameState.gameLoop.scrollY = dataInputStream.readShort();
            GameState.gameLoop.hero.gold = dataInputStream.readInt();
            // Empties the list before refilling it, so the bag holds only this reply's items.
            GameState.gameLoop.clearMonsters();
            // When size is zero or negative the loop does not run and the bag stays empty.
            int size = dataInputStream.readInt();
            for (int i = 0; i < size; i++) {
                ItemSlot slot = new ItemSlot();
                slot.slotId = dataInputStream.readInt();
                // Here the second int is stored as the quantity.
                slot.quantity = dataInputStream.readInt();
                int imageLen;
                // A length of zero or less means the item has no icon; the field stays unset.
                if ((imageLen = dataInputStream.readInt()) > 0) {
                    byte[] imageBytes = readBytes(dataInputStream, imageLen);
                    // When readBytes yields null, no icon is set and reading continues with the
                    // title.
                    if (imageBytes != null) {
                        slot.icon = Image.createImage(imageBytes, 0, imageBytes.length);
                    }
                }
                slot.title = dataInputStream.readUTF();
                slot.tag = dataInputStream.readUTF();
                slot.subtitle = dataInputStream.readUTF();
                slot.kind = dataInputStream.readByte();
                slot.category = dataInputStream.readByte();
                slot.tier = dataInputStream.readByte();
                slot.quality = dataInputStream.readByte();
                slot.stars = dataInputStream.readByte();
                slot.stage = dataInputStream.readByte();
                slot.exp = dataInputStream.readInt();
                slot.selected = dataInputStream.readBoolean();
                slot.locked = dataInputStream.readBoolean();
                slot.requirement1 = dataInputStream.readBoolean();
                slot.requirement2 = dataInputStream.readBoolean();
                slot.requirement3 = dataInputStream.readBoolean();
                slot.requirement4 = dataInputStream.readBoolean();
                slot.requirement5 = dataInputStream.readBoolean();
                slot.requirement6 = dataInputStream.readBoolean();
                slot.hidden = dataInputStream.readBoolean();
                // Damage arrives as one signed byte widened to short, so it ranges from -128 to
                // 127.
                slot.damage = (short) dataInputStream.readByte();
                // Kind 0, and any kind not listed, has no trailing block. The next item begins
                // straight after the damage byte. Kind 4 reads one boolean and discards it.
                switch (slot.kind) {
                    case -1:
                        slot.mode = dataInputStream.readByte();
                        // This short is not kept, but it must be read to keep the stream aligned.
                        dataInputStream.readShort();
                        break;
                    case 1:
                        SceneObject obj = new SceneObject();
                        obj.state = dataInputStream.readByte();
                        obj.level = dataInputStream.readByte();
                        // A skipped short sits between the level and the slot.
                        dataInputStream.readShort();
                        obj.slot = dataInputStream.readByte();
                        obj.amount = dataInputStream.readShort();
                        obj.flagE = dataInputStream.readByte();
                        dataInputStream.readBoolean();
                        // Where it can be used (1 map, 2 battle, 3 both) and its hotkey cell
                        // (-1, -1: none), which the bag's USE and HOTKEY entries test.
                        obj.flagF = dataInputStream.readByte();
                        obj.posY = dataInputStream.readByte();
                        obj.posX = dataInputStream.readByte();
                        obj.flagD = dataInputStream.readByte();
                        dataInputStream.readByte();
                        // States other than 4 and 5 carry no extra block.
                        switch (obj.state) {
                            case 4:
                                Menu menu = new Menu();
                                menu.row = dataInputStream.readInt();
                                // A discarded byte sits between the row and the kind.
                                dataInputStream.readByte();
                                menu.kind = dataInputStream.readShort();
                                menu.text = dataInputStream.readUTF();
                                obj.save = menu;
                                break;
                            case 5:
                                UnitInfo2 unit = new UnitInfo2();
                                unit.level = dataInputStream.readInt();
                                // A discarded byte sits between the level and the kind.
                                dataInputStream.readByte();
                                unit.kind = dataInputStream.readByte();
                                unit.name = dataInputStream.readUTF();
                                obj.unitInfo = unit;
                                break;
                        }
                        slot.anim = obj;
                        break;
                    case 2:
                        ItemInfo info = new ItemInfo();
                        info.minValue = dataInputStream.readByte();
                        info.maxValue = dataInputStream.readByte();
                        info.attackBonus = dataInputStream.readByte();
                        info.defenseBonus = dataInputStream.readByte();
                        info.weight = dataInputStream.readShort();
                        info.power = dataInputStream.readShort();
                        info.baseScore = dataInputStream.readShort();
                        info.bonusScore = dataInputStream.readShort();
                        info.price = dataInputStream.readInt();
                        info.rank = dataInputStream.readByte();
                        // Seven shorts follow that the bag does not keep.
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        dataInputStream.readShort();
                        // The entries follow as interleaved pairs of a type byte and an amount
                        // short.
                        int count = dataInputStream.readInt();
                        // A negative count is turned into an IOException before any array is
                        // allocated. A count of zero gives empty arrays.
                        if (count < 0) {
                            throw new IOException("Invalid entry count: " + count);
                        }
                        byte[] types = new byte[count];
                        short[] amounts = new short[count];
                        for (int k = 0; k < count; k++) {
                            types[k] = dataInputStream.readByte();
                            amounts[k] = dataInputStream.readShort();
                        }
                        info.types = types;
                        info.amounts = amounts;
                        slot.info = info;
                        break;
                    case 3:
                        // Six booleans, always in this order.
                        Professions professions = new Professions();
                        professions.BLACKSMITHING = dataInputStream.readBoolean();
                        professions.LEATHERWORKING = dataInputStream.readBoolean();
                        professions.TAILORING = dataInputStream.readBoolean();
                        professions.JEWELCRAFTING = dataInputStream.readBoolean();
                        professions.ALCHEMY = dataInputStream.readBoolean();
                        professions.ENCHATING = dataInputStream.readBoolean();
                        slot.frame = professions;
                        break;
                    case 4:
                        dataInputStream.readBoolean();
                        break;
                }
                // Items are added in stream order, so a bag index matches the server's order.
                GameState.gameLoop.addMonster(slot);
            }
        }
    }
}
