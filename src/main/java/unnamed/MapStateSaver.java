package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class MapStateSaver extends StreamSerializable {
    public final void write(DataOutputStream dos) throws IOException {
        dos.writeUTF(StringUtil.orDefault(GameState.profile.sessionKey, ""));
        dos.writeInt(GameState.profile.score);
        dos.writeShort(this.parent.session.currentMap().mapId());
        dos.writeByte(GameState.selection);
    }

    public final void read(DataInputStream dis, Long e) throws IOException {
        int len;
        byte[] data;

        if ((len = dis.readInt()) > 0) {
            data = readBytes(dis, len);
            ResourceLoader.unusedImageM = null;
            ResourceLoader.unusedImageM = Image.createImage(data, 0, data.length);
            GameState.selection = dis.readByte();
        }

        ResourceHolder resources = GameState.gameLoop.resources;

        if ((len = dis.readInt()) > 0) {
            resources.altData = readBytes(dis, len);
        }

        e = new Long(System.currentTimeMillis());

        if ((len = dis.readInt()) > 0) {
            data = readBytes(dis, len);
            resources.altImage = Image.createImage(data, 0, data.length);
        }

        e = new Long(System.currentTimeMillis());

        PlayerStats stats = GameState.gameLoop.playerStats;
        stats.race = dis.readByte();
        stats.strength = dis.readShort();
        stats.agility = dis.readShort();
        stats.wisdom = dis.readShort();
        stats.vitality = dis.readShort();
        stats.luck = dis.readShort();
        stats.maxHitPoints = dis.readInt();
        stats.maxMagicPoints = dis.readShort();
        stats.attack = dis.readShort();
        stats.defense = dis.readShort();
        stats.speed = dis.readShort();
        stats.guard = dis.readShort();
        stats.magicAttack = dis.readShort();
        stats.magicDefense = dis.readShort();
        stats.hit = dis.readShort();
        stats.evade = dis.readShort();
        stats.critical = dis.readShort();
        stats.resist = dis.readShort();
        stats.fire = dis.readShort();
        stats.ice = dis.readShort();
        stats.poison = dis.readShort();
        dis.readShort(); // not used
        stats.thunder = dis.readShort();
        stats.earth = dis.readShort();
        stats.wind = dis.readShort();
        stats.luckBonus = dis.readInt();
        stats.light = dis.readShort();
        stats.dark = dis.readShort();
        stats.job = dis.readByte();
        stats.sub1 = dis.readShort();
        stats.sub2 = dis.readShort();
        stats.mode = dis.readByte();
        stats.sub3 = dis.readShort();
        stats.sub4 = dis.readShort();
        stats.kind = dis.readByte();
        stats.sub5 = dis.readShort();

        e = new Long(System.currentTimeMillis());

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
            unit.id = dis.readInt();
            unit.rank = dis.readByte();
            unit.slotB = dis.readByte();
            unit.slotC = dis.readByte();
            GameState.gameLoop.addUnit(unit);
        }

        e = new Long(System.currentTimeMillis());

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
            anim.type = dis.readByte();
            anim.layer = dis.readByte();
            anim.posX = dis.readShort();
            anim.posY = dis.readByte();
            anim.width = dis.readByte();
            anim.height = dis.readByte();
            anim.offsetX = dis.readShort();
            anim.offsetY = dis.readByte();
            anim.flags = dis.readByte();
            anim.id = dis.readInt();
            slot.anim = anim;

            GameState.gameLoop.addSlot(slot);
        }

        e = new Long(System.currentTimeMillis());

        ResourceHolder mapResources = this.parent.session.currentMap().mapState.resources;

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
            this.parent.session.currentMap().mapState.mapImage = Image.createImage(data, 0, data.length);
        }

        e = new Long(System.currentTimeMillis());

        PlayerStats mapStats = this.parent.session.currentMap().mapState.stats;

        if (mapStats == null) {
            mapStats = new PlayerStats();
            this.parent.session.currentMap().mapState.stats = mapStats;
        }

        this.parent.session.currentMap().mapState.mapName = dis.readUTF();
        this.parent.session.currentMap().mapState.phase = dis.readByte();
        mapStats.bonus = dis.readInt();
        mapStats.level = mapStats.bonus;
        mapStats.experience = dis.readInt();
        mapStats.stage = dis.readInt();
        mapStats.gender = dis.readByte();
        mapStats.race = dis.readByte();
        mapStats.strength = dis.readShort();
        mapStats.agility = dis.readShort();
        mapStats.wisdom = dis.readShort();
        mapStats.vitality = dis.readShort();
        mapStats.luck = dis.readShort();
        mapStats.maxHitPoints = dis.readInt();
        mapStats.maxMagicPoints = dis.readShort();
        mapStats.attack = dis.readShort();
        mapStats.defense = dis.readShort();
        mapStats.speed = dis.readShort();
        mapStats.guard = dis.readShort();
        mapStats.magicAttack = dis.readShort();
        mapStats.magicDefense = dis.readShort();
        mapStats.hit = dis.readShort();
        mapStats.evade = dis.readShort();
        mapStats.critical = dis.readShort();
        mapStats.resist = dis.readShort();
        mapStats.fire = dis.readShort();
        mapStats.ice = dis.readShort();
        mapStats.poison = dis.readShort();
        mapStats.water = dis.readShort();
        mapStats.spirit = dis.readShort();
        mapStats.earth = dis.readShort();
        mapStats.wind = dis.readShort();

        e = new Long(System.currentTimeMillis());

        count = dis.readInt();
        for (int n = 0; n < count; n++) {
            UnitInfo2 unit = new UnitInfo2();
            unit.id = dis.readInt();
            this.parent.session.currentMap().mapState.addUnit(unit);
        }

        e = new Long(System.currentTimeMillis());

        count = dis.readInt();
        for (int n = 0; n < count; n++) {
            UnitInfo2 enemy = new UnitInfo2();
            enemy.id = dis.readInt();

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

            int effectCount = dis.readInt();
            for (int j = 0; j < effectCount; j++) {
                ItemInfo2 item = new ItemInfo2();
                item.itemId =dis.readInt();
                enemy.addEffect(item);
            }

            this.parent.session.addUnit(enemy);
        }

        e = new Long(System.currentTimeMillis());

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
            this.parent.session.addItem(item);
        }

        e = new Long(System.currentTimeMillis());
    }
}
