/*
 * Serializes a full snapshot of the game for upload and applies the server's reply to the shared
 * GameState. write emits fields in a fixed order: profile, main entity and its target, mode and
 * damage, then count-prefixed lists of inventory items, entries, monsters and hazards. read acts
 * only when pendingAction is 1, and beyond the sound flag it reads only in mode 1, where nested
 * flags decide which optional blocks follow. Each read must match the sender's layout, or every
 * later field shifts. Decoded images, entry slots and a companion profile replace the previous
 * ones in GameState.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Writes the current game state to the stream and reads back the updated state.
 */
public final class SaveGameState extends StreamSerializable {
    public final void write(DataOutputStream output) throws IOException {
        output.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        output.writeInt(GameState.profile.score);
        HumanActor actor;
        // All three layouts have the same size: a short id and two bytes. With no entity, target
        // or creature, id 0 is sent. A creature not at speed level 2, or with spawn rate 1, sends
        // -1 for both coordinates. Otherwise the target coordinates follow, y before x.
        if ((actor = parent.session.getMainEntity()) == null || actor.targetPos == null || actor.creature == null) {
            output.writeShort(0);
            output.writeByte(-1);
            output.writeByte(-1);
        } else if (actor.creature.speedLevel != 2 || actor.creature.spawnRate == 1) {
            output.writeShort(actor.getId());
            output.writeByte(-1);
            output.writeByte(-1);
        } else {
            output.writeShort(actor.getId());
            output.writeByte(actor.targetPos.y);
            output.writeByte(actor.targetPos.x);
        }
        // The mode byte tells the reader how many point ints follow: two for modes 1, 2 and 3, and
        // none for any other mode.
        output.writeByte(GameState.mode);
        output.writeShort(GameState.damage);
        switch (GameState.mode) {
            case 1:
            case 3:
                output.writeInt(GameState.gameLoop.hero.hitPoints);
                // Difficulty 1 sends 0 in place of magic points, and difficulty 3 sends the maximum
                // instead.
                switch (GameState.gameLoop.difficulty) {
                    case 1:
                        output.writeInt(0);
                        break;
                    case 3:
                        output.writeInt(GameState.gameLoop.hero.maxMagicPoints);
                        break;
                    default:
                        output.writeInt(GameState.gameLoop.hero.magicPoints);
                        break;
                }
                break;
            // In mode 2 hit points are always sent as 0, and the second int is non-zero only under
            // difficulty 3.
            case 2:
                output.writeInt(0);
                switch (GameState.gameLoop.difficulty) {
                    case 3:
                        output.writeInt(GameState.gameLoop.hero.maxMagicPoints);
                        break;
                    default:
                        output.writeInt(0);
                        break;
                }
                break;
            default:
                break;
        }
        // Each item is three ints: id, quantity, and the price the session looks up by item id.
        output.writeInt(GameState.gameLoop.itemCount());
        int entryIndex = 0;
        while (entryIndex < GameState.gameLoop.itemCount()) {
            ItemInfo2 itemEntry = GameState.gameLoop.getItem(entryIndex);
            output.writeInt(itemEntry.itemId);
            output.writeInt(itemEntry.quantity);
            output.writeInt(parent.session.findHitBox(itemEntry.itemId).price);
            entryIndex++;
        }
        output.writeInt(GameState.entryCount());
        entryIndex = 0;
        while (entryIndex < GameState.entryCount()) {
            output.writeInt(GameState.getEntry(entryIndex).slotId);
            entryIndex++;
        }
        output.writeInt(GameState.gameLoop.monsterCount());
        entryIndex = 0;
        while (entryIndex < GameState.gameLoop.monsterCount()) {
            ItemSlot slot = GameState.gameLoop.getMonster(entryIndex);
            output.writeInt(slot.slotId);
            // Each monster is a slot id, a damage byte and an animation state byte, with 0 sent
            // when the slot has no animation object.
            output.writeByte(slot.damage);
            SceneObject object;
            if ((object = slot.anim) != null) {
                output.writeByte(object.state);
            } else {
                output.writeByte(0);
            }
            entryIndex++;
        }
        output.writeInt(GameState.gameLoop.hazardCount());
        entryIndex = 0;
        while (entryIndex < GameState.gameLoop.hazardCount()) {
            UnitInfo2 slot2 = GameState.gameLoop.getHazard(entryIndex);
            output.writeInt(slot2.level);
            output.writeByte(slot2.rank);
            entryIndex++;
        }
    }

    public final void read(DataInputStream input, Long state) throws IOException {
        // Replies with any other pending action read nothing. In any mode other than 1, only the
        // sound flag is read.
        if (parent.pendingAction == 1) {
            GameState.soundOn = input.readBoolean();
            if (GameState.mode == 1) {
                GameState.gameLoop.hero.experience = input.readInt();
                GameState.vibrateOn = input.readBoolean();
                // The points, next experience, thumbnail and column fields are present only when this flag is
                // set.
                if (GameState.vibrateOn) {
                    int maxHitPoints = input.readInt();
                    int magicPoints = input.readInt();
                    GameState.gameLoop.hero.maxHitPoints = maxHitPoints;
                    GameState.gameLoop.hero.maxMagicPoints = magicPoints;
                    // Hit points are refilled to the new maximum. Magic points are refilled too,
                    // except under difficulty 1, where they are set to 0, matching the 0 that
                    // write sends for that difficulty.
                    GameState.gameLoop.hero.hitPoints = maxHitPoints;
                    switch (GameState.gameLoop.difficulty) {
                        case 1:
                            GameState.gameLoop.hero.magicPoints = 0;
                            break;
                        default:
                            GameState.gameLoop.hero.magicPoints = GameState.gameLoop.hero.maxMagicPoints;
                            break;
                    }
                    GameState.gameLoop.hero.nextExperience = input.readInt();
                    int itemCount;
                    // A count of 0 or less leaves the previous thumbnail ids in place.
                    if ((itemCount = input.readInt()) > 0) {
                        GameState.thumbnailIds = readInts(input, itemCount);
                    }
                    GameState.gameLoop.advanceTurn();
                    GameState.visible = input.readBoolean();
                    if (GameState.visible) {
                        // Exactly five column ints follow when the flag is true.
                        GameState.columns = new int[5];
                        GameState.columns[0] = input.readInt();
                        GameState.columns[1] = input.readInt();
                        GameState.columns[2] = input.readInt();
                        GameState.columns[3] = input.readInt();
                        GameState.columns[4] = input.readInt();
                    }
                }
                GameState.musicOn = input.readBoolean();
                GameState.hits = input.readInt();
                GameState.misses = input.readInt();
                // One int is read and discarded so that the following fields stay aligned.
                input.readInt();
                if (GameState.entryList == null) {
                    GameState.entryList = new Vector();
                } else {
                    GameState.entryList.removeAllElements();
                }
                int queuedEntries;
                if ((queuedEntries = input.readInt()) > 0) {
                    int queueIndex = 0;
                    while (queueIndex < queuedEntries) {
                        ItemSlot newSlot;
                        (newSlot = new ItemSlot()).slotId = input.readInt();
                        byte[] iconData;
                        // Each entry carries a length-prefixed image, then title, stage and
                        // damage. All of these fields are read even for entries that are then
                        // discarded.
                        if ((iconData = readBytes(input, input.readInt())) != null) {
                            newSlot.icon = Image.createImage(iconData, 0, iconData.length);
                        }
                        newSlot.title = input.readUTF();
                        newSlot.stage = input.readByte();
                        newSlot.damage = input.readByte();
                        // Only entries with a decoded icon and a non-blank title are kept; the
                        // others are passed to reset(true) instead of being added.
                        if (newSlot.icon != null && !StringUtil.isBlank(newSlot.title)) {
                            GameState.entryList.addElement(newSlot);
                        } else {
                            newSlot.reset(true);
                        }
                        queueIndex++;
                    }
                }
                int savedCompanion;
                // A non-zero key starts a companion profile block. With 0, no block follows and
                // the existing bufferA is left unchanged.
                if ((savedCompanion = input.readInt()) != 0) {
                    if (GameState.bufferA != null) {
                        // The old profile's lists are cleared before it is replaced.
                        GameState.bufferA.clearLists();
                    }
                    GameState.bufferA = new Profile();
                    GameState.bufferA.key = savedCompanion;
                    GameState.bufferA.email = input.readUTF();
                    GameState.bufferA.login = input.readUTF();
                    GameState.bufferA.password = input.readUTF();
                    GameState.bufferA.height = input.readInt();
                    GameState.bufferA.width = input.readInt();
                    int sizeLength;
                    // This int is both a presence flag and the action item's quantity. At 0 or
                    // less no item fields follow, and bufferA.action is not assigned.
                    if ((sizeLength = input.readInt()) > 0) {
                        ItemSlot actionItem;
                        (actionItem = new ItemSlot()).quantity = sizeLength;
                        actionItem.title = input.readUTF();
                        actionItem.stage = input.readByte();
                        actionItem.damage = input.readByte();
                        int iconLength;
                        byte[] iconData;
                        // With an icon length of 0 or less, no image bytes are read and the icon
                        // is not assigned.
                        if ((iconLength = input.readInt()) > 0 && (iconData = readBytes(input, iconLength)) != null) {
                            actionItem.icon = Image.createImage(iconData, 0, iconData.length);
                        }
                        GameState.bufferA.action = actionItem;
                    }
                }
            }
        }
    }

    /**
     * Reads count ints into an array that starts at no more than 64 slots and doubles, capped at
     * count, only as values are actually read, so a large declared count is not allocated up
     * front. For count 200 the array grows from 64 to 128 to 200, and for any positive count the
     * returned length equals count.
     */
    private static int[] readInts(DataInputStream input, int count) throws IOException {
        int[] values = new int[Math.min(count, 64)];
        int index = 0;
        while (index < count) {
            if (index == values.length) {
                int[] grown = new int[Math.min(count, values.length * 2)];
                System.arraycopy(values, 0, grown, 0, index);
                values = grown;
            }
            values[index] = input.readInt();
            index++;
        }
        return values;
    }
}
