/*
 * Sends the profile, the main entity's id and the current selection, then loads a large reply into
 * the hero, the game loop and the session's main entity. Each binary blob arrives as an int length
 * followed by that many bytes; a length of zero or less means the blob is absent and no bytes
 * follow. read takes every field strictly in stream order, so adding, dropping or reordering one
 * read shifts everything after it. The first half fills GameState.gameLoop and its hero; the
 * second half fills the main entity's creature, the session's animations and its hit boxes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MapStateSaver extends StreamSerializable {
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dos.writeInt(GameState.profile.score);
        // writeShort sends only the low 16 bits of the id.
        dos.writeShort(this.parent.session.getMainEntity().getId());
        dos.writeByte(GameState.selection);
    }

    public final void read(DataInputStream dis, Long e) throws IOException {
        int len;
        byte[] data;

        // The selection byte follows only when this image is present; a zero length skips both.
        if ((len = dis.readInt()) > 0) {
            data = readBytes(dis, len);
            // Clearing the old image reference first lets it be collected before the new image is
            // decoded.
            ResourceLoader.unusedImageM = null;
            ResourceLoader.unusedImageM = Image.createImage(data, 0, data.length);
            GameState.selection = dis.readByte();
        }

        // The next two blobs update the game loop's animation resources; each is left unchanged
        // when its length is zero.
        ResourceHolder resources = GameState.gameLoop.animation;

        if ((len = dis.readInt()) > 0) {
            resources.altData = readBytes(dis, len);
        }

        e = new Long(System.currentTimeMillis());

        if ((len = dis.readInt()) > 0) {
            data = readBytes(dis, len);
            resources.altImage = Image.createImage(data, 0, data.length);
        }

        e = new Long(System.currentTimeMillis());

        // These reads overwrite the hero's stats; current hit points and magic points are not read
        // in this block.
        PlayerStats stats = GameState.gameLoop.hero;
        stats.faction = dis.readByte();
        stats.strength = dis.readShort();
        stats.agility = dis.readShort();
        stats.wisdom = dis.readShort();
        stats.vitality = dis.readShort();
        stats.luck = dis.readShort();
        stats.maxHitPoints = dis.readInt();
        stats.maxMagicPoints = dis.readShort();
        stats.attackMin = dis.readShort();
        stats.attackMax = dis.readShort();
        stats.speed = dis.readShort();
        stats.armor = dis.readShort();
        stats.magicAttack = dis.readShort();
        stats.magicDefense = dis.readShort();
        stats.accuracy = dis.readShort();
        stats.evasion = dis.readShort();
        stats.critical = dis.readShort();
        stats.resistance = dis.readShort();
        stats.magicAccuracy = dis.readShort();
        stats.magicEvasion = dis.readShort();
        stats.tempo = dis.readShort();
        dis.readShort(); // not used
        stats.spirit = dis.readShort();
        stats.baseHealth = dis.readShort();
        stats.meleeRange = dis.readShort();
        // maxHitPoints and totalDamage are the only ints in this block, and every other stat is a
        // short or a byte; each width has to match what the sender writes.
        stats.totalDamage = dis.readInt();
        stats.rangedRange = dis.readShort();
        stats.rangeBase = dis.readShort();
        stats.elementA = dis.readByte();
        stats.attackElemA = dis.readShort();
        stats.defenseElemA = dis.readShort();
        stats.elementB = dis.readByte();
        stats.attackElemB = dis.readShort();
        stats.defenseElemB = dis.readShort();
        stats.elementC = dis.readByte();
        stats.defensePower = dis.readShort();

        e = new Long(System.currentTimeMillis());

        // Items, then hazards, then monsters are appended to the game loop; a count of 0 adds
        // nothing.
        int count = dis.readInt();
        for (int n = 0; n < count; n++) {
            ItemInfo2 item = new ItemInfo2();
            item.itemId = dis.readInt();
            item.power = dis.readShort();
            item.quantity = dis.readInt();
            GameState.gameLoop.addItem(item);
        }

        e = new Long(System.currentTimeMillis());

        count = dis.readInt();
        for (int n = 0; n < count; n++) {
            UnitInfo2 unit = new UnitInfo2();
            unit.level = dis.readInt();
            unit.rank = dis.readByte();
            unit.slotB = dis.readByte();
            unit.slotC = dis.readByte();
            GameState.gameLoop.addHazard(unit);
        }

        e = new Long(System.currentTimeMillis());

        // Each monster record holds an id, a quantity, an optional icon, a title and three bytes,
        // then a ten-field animation record that is attached as slot.anim.
        count = dis.readInt();
        for (int n = 0; n < count; n++) {
            ItemSlot slot = new ItemSlot();
            slot.slotId = dis.readInt();
            slot.quantity = dis.readInt();

            if ((len = dis.readInt()) > 0) {
                data = readBytes(dis, len);
                slot.icon = Image.createImage(data, 0, data.length);
            }

            e = new Long(System.currentTimeMillis());
            slot.title = dis.readUTF();
            slot.quality = dis.readByte();
            slot.stage = dis.readByte();
            slot.damage = dis.readByte();

            SceneObject anim = new SceneObject();
            anim.state = dis.readByte();
            anim.level = dis.readByte();
            anim.amount = dis.readShort();
            anim.slot = dis.readByte();
            anim.flagE = dis.readByte();
            anim.flagD = dis.readByte();
            anim.itemKind = dis.readShort();
            anim.posX = dis.readByte();
            anim.posY = dis.readByte();
            anim.equipmentId = dis.readInt();
            slot.anim = anim;

            GameState.gameLoop.addMonster(slot);
        }

        e = new Long(System.currentTimeMillis());

        // From here on, the reply fills the main entity's creature; getMainEntity is called again
        // each time it is used.
        ResourceHolder mapResources = this.parent.session.getMainEntity().creature.animation;

        if ((len = dis.readInt()) > 0) {
            mapResources.altData = readBytes(dis, len);
        }

        e = new Long(System.currentTimeMillis());

        if ((len = dis.readInt()) > 0) {
            data = readBytes(dis, len);
            mapResources.altImage = Image.createImage(data, 0, data.length);
        }

        e = new Long(System.currentTimeMillis());

        if ((len = dis.readInt()) > 0) {
            data = readBytes(dis, len);
            this.parent.session.getMainEntity().creature.logo = Image.createImage(data, 0, data.length);
        }

        e = new Long(System.currentTimeMillis());

        // A creature without stats is given a new PlayerStats before any field is written to it.
        PlayerStats mapStats = this.parent.session.getMainEntity().creature.hero;

        if (mapStats == null) {
            mapStats = new PlayerStats();
            this.parent.session.getMainEntity().creature.hero = mapStats;
        }

        this.parent.session.getMainEntity().creature.mapName = dis.readUTF();
        this.parent.session.getMainEntity().creature.phase = dis.readByte();
        mapStats.battlePoints = dis.readInt();
        // level keeps only the low 8 bits of battlePoints as a signed byte: 12 stays 12, 300
        // becomes 44 and 200 becomes -56.
        mapStats.level = (byte) mapStats.battlePoints;
        mapStats.experience = dis.readInt();
        mapStats.gold = dis.readInt();
        mapStats.mood = dis.readByte();
        // The stat block's first byte is the monster's resource type, which decides how it fights.
        this.parent.session.getMainEntity().creature.difficulty = dis.readByte();
        mapStats.strength = dis.readShort();
        mapStats.agility = dis.readShort();
        mapStats.wisdom = dis.readShort();
        mapStats.vitality = dis.readShort();
        mapStats.luck = dis.readShort();
        mapStats.maxHitPoints = dis.readInt();
        mapStats.maxMagicPoints = dis.readShort();
        // The monster enters the fight unhurt.
        mapStats.hitPoints = mapStats.maxHitPoints;
        mapStats.magicPoints = mapStats.maxMagicPoints;
        mapStats.attackMin = dis.readShort();
        mapStats.attackMax = dis.readShort();
        mapStats.speed = dis.readShort();
        mapStats.armor = dis.readShort();
        mapStats.magicAttack = dis.readShort();
        mapStats.magicDefense = dis.readShort();
        mapStats.accuracy = dis.readShort();
        mapStats.evasion = dis.readShort();
        mapStats.critical = dis.readShort();
        mapStats.resistance = dis.readShort();
        mapStats.magicAccuracy = dis.readShort();
        mapStats.magicEvasion = dis.readShort();
        mapStats.tempo = dis.readShort();
        // Unlike the hero block, the short after tempo is kept here as fatigue, and this block
        // ends at meleeRange.
        mapStats.fatigue = dis.readShort();
        mapStats.spirit = dis.readShort();
        mapStats.baseHealth = dis.readShort();
        mapStats.meleeRange = dis.readShort();

        e = new Long(System.currentTimeMillis());

        // Each of these creature entries carries only a level.
        count = dis.readInt();
        for (int n = 0; n < count; n++) {
            UnitInfo2 unit = new UnitInfo2();
            unit.level = dis.readInt();
            this.parent.session.getMainEntity().creature.addHazard(unit);
        }

        e = new Long(System.currentTimeMillis());

        // Each enemy record has a level, three optional blobs (icon, raw data, portrait), then a
        // name, stats and a title with three skipped bytes, and finally an effect list; the enemy
        // is then passed to session.addAnimation.
        count = dis.readInt();
        for (int n = 0; n < count; n++) {
            UnitInfo2 enemy = new UnitInfo2();
            enemy.level = dis.readInt();

            if ((len = dis.readInt()) > 0) {
                data = readBytes(dis, len);
                enemy.icon = Image.createImage(data, 0, data.length);
            }

            e = new Long(System.currentTimeMillis());

            if ((len = dis.readInt()) > 0) {
                enemy.rawData = readBytes(dis, len);
            }

            e = new Long(System.currentTimeMillis());

            if ((len = dis.readInt()) > 0) {
                data = readBytes(dis, len);
                enemy.portrait = Image.createImage(data, 0, data.length);
            }

            e = new Long(System.currentTimeMillis());
            enemy.name = dis.readUTF();
            dis.readByte(); // not used
            enemy.kind = dis.readByte();
            enemy.flags = dis.readByte();
            enemy.power = dis.readShort();
            enemy.strength = dis.readByte();
            enemy.elementB = dis.readByte();
            enemy.elementC = dis.readByte();
            enemy.agility = dis.readByte();
            enemy.wisdom = dis.readByte();
            enemy.title = dis.readUTF();
            enemy.vitality = dis.readByte();
            enemy.hitPoints = dis.readShort();
            enemy.magicPoints = dis.readShort();
            dis.readByte(); // not used
            dis.readByte(); // not used
            enemy.slotA = dis.readByte();

            // Each effect carries only an item id, and a count of 0 leaves the enemy with no
            // effects.
            int effectCount = dis.readInt();
            for (int j = 0; j < effectCount; j++) {
                ItemInfo2 item = new ItemInfo2();
                item.itemId =dis.readInt();
                enemy.addEffect(item);
            }

            this.parent.session.addAnimation(enemy);
        }

        e = new Long(System.currentTimeMillis());

        // The last section is a list of items, each with an optional icon and its full item
        // fields, passed to session.addHitBox; nothing more is read after it.
        count = dis.readInt();
        for (int n = 0; n < count; n++) {
            ItemInfo2 item = new ItemInfo2();
            item.itemId = dis.readInt();

            if ((len = dis.readInt()) > 0) {
                data = readBytes(dis, len);
                item.icon = Image.createImage(data, 0, data.length);
            }

            e = new Long(System.currentTimeMillis());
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
            this.parent.session.addHitBox(item);
        }

        e = new Long(System.currentTimeMillis());
    }
}
