/*
 * Writes a short request with the player's name, id and current detail row, and parses the reply
 * into GameState. read acts only when the parent's pending action is 1. It fills a fresh ItemSlot
 * in GameState.currentEntry from a fixed header: counts, optional icon, texts, small numbers and
 * flags. A tail chosen by the entry's kind then adds item stats, profession flags, a mode byte or
 * a scene object with a nested menu or unit. The reads must match the reply's byte layout in
 * order, because every field, even a discarded one, advances the stream.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SaveDataHandler
        extends StreamSerializable {
    public final void write(DataOutputStream dataOutputStream) throws IOException
    {
        // The name falls back to "" through StringUtil.orDefault, because writeUTF needs a string.
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        dataOutputStream.writeInt(GameState.currentDetail.row);
    }

    public final void read(DataInputStream dataInputStream, Long timestamp) throws IOException {
        // Replies for any other pending action are left unread.
        if (parent.pendingAction == 1) {
            GameState.finished = dataInputStream.readBoolean();
            // The score short is present only when the finished flag is true, so it must be read
            // only then.
            if (GameState.finished) {
                GameState.score = dataInputStream.readShort();
            }

            GameState.currentEntry = new ItemSlot();
            GameState.currentEntry.quantity = dataInputStream.readInt();
            int iconLength;
            // The icon is length-prefixed. A length of 0 or less means no icon bytes follow, and
            // an image is built only when readBytes returns data.
            if ((iconLength = dataInputStream.readInt()) > 0) {
                byte[] iconBytes;
                if ((iconBytes = readBytes(dataInputStream, iconLength)) != null) {
                    GameState.currentEntry.icon = Image.createImage(iconBytes, 0, iconBytes.length);
                }
            }

            timestamp = new Long(System.currentTimeMillis());
            GameState.currentEntry.title = dataInputStream.readUTF();
            GameState.currentEntry.tag = dataInputStream.readUTF();
            GameState.currentEntry.subtitle = dataInputStream.readUTF();
            GameState.currentEntry.kind = dataInputStream.readByte();
            GameState.currentEntry.category = dataInputStream.readByte();
            GameState.currentEntry.tier = dataInputStream.readByte();
            GameState.currentEntry.quality = dataInputStream.readByte();
            GameState.currentEntry.stars = dataInputStream.readByte();
            GameState.currentEntry.stage = dataInputStream.readByte();
            GameState.currentEntry.exp = dataInputStream.readInt();
            timestamp = new Long(System.currentTimeMillis());
            GameState.currentEntry.selected = dataInputStream.readBoolean();
            GameState.currentEntry.locked = dataInputStream.readBoolean();
            GameState.currentEntry.requirement1 = dataInputStream.readBoolean();
            GameState.currentEntry.requirement2 = dataInputStream.readBoolean();
            GameState.currentEntry.requirement3 = dataInputStream.readBoolean();
            GameState.currentEntry.requirement4 = dataInputStream.readBoolean();
            GameState.currentEntry.requirement5 = dataInputStream.readBoolean();
            GameState.currentEntry.requirement6 = dataInputStream.readBoolean();
            GameState.currentEntry.hidden = dataInputStream.readBoolean();
            // Damage is sent as a single byte and widened to short.
            GameState.currentEntry.damage = (short) dataInputStream.readByte();
            timestamp = new Long(System.currentTimeMillis());
            // The header stops here. kind decides which tail follows, and any kind without a case
            // reads nothing more.
            switch (GameState.currentEntry.kind) {
                default:
                    break;

                case 2:
                    ItemInfo itemInfo;
                    (itemInfo = new ItemInfo()).minValue = dataInputStream.readByte();
                    itemInfo.maxValue = dataInputStream.readByte();
                    itemInfo.attackBonus = dataInputStream.readByte();
                    itemInfo.defenseBonus = dataInputStream.readByte();
                    itemInfo.weight = dataInputStream.readShort();
                    itemInfo.power = dataInputStream.readShort();
                    // The first short read into weight is overwritten here by power, so weight
                    // ends up equal to power.
                    itemInfo.weight = itemInfo.power;
                    itemInfo.baseScore = dataInputStream.readShort();
                    itemInfo.bonusScore = dataInputStream.readShort();
                    itemInfo.price = dataInputStream.readInt();
                    itemInfo.rank = dataInputStream.readByte();
                    // Seven shorts are read and discarded to keep the stream aligned with the type
                    // list that follows.
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    timestamp = new Long(System.currentTimeMillis());
                    // A count-prefixed list of (byte type, short amount) pairs, reusing iconLength
                    // as count and index. Three pairs take 3 * 3 = 9 bytes after the 4-byte count.
                    // A negative count throws NegativeArraySizeException.
                    byte[] types = new byte[iconLength = dataInputStream.readInt()];
                    short[] amounts = new short[iconLength];
                    for (iconLength = 0; iconLength < types.length; iconLength++) {
                        types[iconLength] = dataInputStream.readByte();
                        amounts[iconLength] = dataInputStream.readShort();
                    }

                    itemInfo.types = types;
                    itemInfo.amounts = amounts;
                    GameState.currentEntry.info = itemInfo;
                    timestamp = new Long(System.currentTimeMillis());
                    return;

                case 3:
                    Professions professions;
                    (professions = new Professions()).BLACKSMITHING = dataInputStream.readBoolean();
                    professions.LEATHERWORKING = dataInputStream.readBoolean();
                    professions.TAILORING = dataInputStream.readBoolean();
                    professions.JEWELCRAFTING = dataInputStream.readBoolean();
                    professions.ALCHEMY = dataInputStream.readBoolean();
                    professions.ENCHATING = dataInputStream.readBoolean();
                    GameState.currentEntry.frame = professions;
                    timestamp = new Long(System.currentTimeMillis());
                    return;

                case -1:
                    GameState.currentEntry.mode = dataInputStream.readByte();
                    // The short after the mode byte is skipped.
                    dataInputStream.readShort();
                    return;

                case 1:
                    SceneObject sceneObject;
                    (sceneObject = new SceneObject()).state = dataInputStream.readByte();
                    sceneObject.level = dataInputStream.readByte();
                    // The discarded reads in this block skip fields to reach the kept ones.
                    dataInputStream.readShort();
                    sceneObject.slot = dataInputStream.readByte();
                    sceneObject.amount = dataInputStream.readShort();
                    sceneObject.flagE = dataInputStream.readByte();
                    dataInputStream.readBoolean();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    timestamp = new Long(System.currentTimeMillis());
                    dataInputStream.readByte();
                    sceneObject.flagD = dataInputStream.readByte();
                    dataInputStream.readByte();
                    // The scene object's state adds one more nested record: a Menu for state 4 or
                    // a UnitInfo2 for state 5. Other states add nothing.
                    switch (sceneObject.state) {
                        default:
                            break;

                        case 4:
                            Menu menu;
                            (menu = new Menu()).row = dataInputStream.readInt();
                            dataInputStream.readByte();
                            menu.kind = dataInputStream.readShort();
                            menu.text = dataInputStream.readUTF();
                            sceneObject.save = menu;
                            break;

                        case 5:
                            UnitInfo2 unit;
                            (unit = new UnitInfo2()).level = dataInputStream.readInt();
                            dataInputStream.readByte();
                            unit.kind = dataInputStream.readByte();
                            unit.name = dataInputStream.readUTF();
                            sceneObject.unitInfo = unit;
                            break;
                    }

                    GameState.currentEntry.anim = sceneObject;
                    timestamp = new Long(System.currentTimeMillis());
                    return;

                case 4:
                    // Kind 4 carries one boolean, which is read and dropped.
                    dataInputStream.readBoolean();
                    break;
            }
        }
    }
}
