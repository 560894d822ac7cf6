import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of GameServerStub (the game-server stand-in): the answers for the character and skill jobs
 * (status, equipment, bag, item use, buffs, hotkeys, skills, training, crafting).
 *
 * Items: a bag entry is a GameServerStub.Item (slotId, itemId, qty, name) in hero.bag; what an
 * item id is (kind, stats, use) is the small catalog DEFS below. Other groups put items in a bag
 * with give(); ids not in the catalog are shown as plain goods. A new hero gets a few items (a
 * potion, a weapon, a box, ore) the first time one of these ids is asked for it.
 */
final class CharacterIds {
    private CharacterIds() {
    }

    // ------------------------------------------------------------------ catalog

    /** Item kinds as the client reads them: -1 goods, 1 consumable, 2 equipment. */
    static final class Def {
        int id;
        String name, tag = "", subtitle = "";
        byte kind = -1, mode = 1, stack = 20, stage = 1, reqLevel = 0, tier = 1;
        int value = 5;
        // consumable (kind 1): use kind (1 HP potion, 3 elixir (buff), 6 teleport, 7 box), where (1 map, 2 battle, 3 both)
        byte use, where = 3;
        int amount;
        // equipment (kind 2): item type, sub type, hands, slot code (grid via GRID_OF), damage range, armour, bonuses
        byte type, subType, hands, slotCode;
        short durability, minDamage, maxDamage;
        int armour;
        byte[] bonusTypes = new byte[0];
        short[] bonusAmounts = new short[0];
    }

    static final Map<Integer, Def> DEFS = new LinkedHashMap<Integer, Def>();

    static final int POTION = 101, ELIXIR = 102, BOX = 103, SCROLL = 104, GIANT_ELIXIR = 105;
    static final int SWORD = 201, DAGGER = 203, ORE = 301;

    private static Def def(int id, String name, byte kind) {
        Def d = new Def();
        d.id = id;
        d.name = name;
        d.kind = kind;
        DEFS.put(id, d);
        return d;
    }

    static {
        Def d = def(POTION, "HEALING POTION", (byte) 1);
        d.use = 1;
        d.amount = 30;
        d.subtitle = "RESTORES 30 HP.";
        d = def(ELIXIR, "ELIXIR OF MIGHT", (byte) 1);
        d.use = 3;
        d.amount = 5;
        d.subtitle = "STRENGTH +5 FOR 30 MINUTES.";
        d = def(BOX, "WOODEN BOX", (byte) 1);
        d.use = 7;
        d.where = 1;
        d.stack = 1;
        d.tag = "SOMETHING RATTLES INSIDE.";
        d = def(SCROLL, "TELEPORT SCROLL", (byte) 1);
        d.use = 6;
        d.where = 1;
        d.subtitle = "TAKES YOU TO A TOWN YOU HAVE VISITED.";
        d = def(GIANT_ELIXIR, "ELIXIR OF GIANTS", (byte) 1);
        d.use = 3;
        d.amount = 20;
        d.reqLevel = 10;
        d.stack = 1;
        d.subtitle = "STRENGTH +20 FOR 30 MINUTES.";
        d = def(SWORD, "RUSTY SWORD", (byte) 2);
        d.type = 1;
        d.subType = 1;
        d.hands = 1;
        d.slotCode = 4;
        d.stack = 1;
        d.durability = 30;
        d.minDamage = 3;
        d.maxDamage = 7;
        d.bonusTypes = new byte[]{6};
        d.bonusAmounts = new short[]{2};
        d.value = 20;
        d = def(DAGGER, "COPPER DAGGER", (byte) 2);
        d.type = 1;
        d.subType = 4;
        d.hands = 1;
        d.slotCode = 4;
        d.stack = 1;
        d.durability = 40;
        d.minDamage = 4;
        d.maxDamage = 6;
        d.bonusTypes = new byte[]{7};
        d.bonusAmounts = new short[]{3};
        d.value = 30;
        d = def(ORE, "COPPER ORE", (byte) -1);
        d.tag = "A MATERIAL FOR BLACKSMITHS.";
        d.stage = 0;
        d = def(WorldIds.REVIVAL_ITEM, "PHOENIX FEATHER", (byte) -1);
        d.mode = 4;                                 // TOKEN
        d.tag = "WHEN YOU FALL, IT BRINGS YOU BACK TO LIFE WHERE YOU FELL.";
        d = def(WorldIds.TOWER_PASS, "TOWER PASS", (byte) -1);
        d.mode = 2;                                 // KEY
        d.tag = "LETS YOU INTO THE TOWER.";
    }

    /** Grid index (EquipmentScreen, 0..11) of an equipment slot code, as BagScreen.fitsSlot maps them. */
    static int gridOf(byte slotCode) {
        switch (slotCode) {
            case 1: return 0;
            case 2: return 7;
            case 3: return 1;
            case 4: return 6;
            case 5: return 5;
            case 6: return 2;
            case 7: return 3;
            case 8: return 4;
            case 9: return 8;
            case 10: return 10;
            default: return -1;
        }
    }

    /** Skills {id, name, type 1 passive / 2 general / 3 combat, where 1 map 2 battle 3 both, cost, cooldown, level, price, description, effect}. */
    static final class Skill {
        int id, cost, cooldown, price, reqLevel, effect;
        String name, desc;
        byte type, where;
    }

    static final Map<Integer, Skill> SKILLS = new LinkedHashMap<Integer, Skill>();

    private static void skill(int id, String name, int type, int where, int cost, int cooldown, int reqLevel, int price, int effect, String desc) {
        Skill s = new Skill();
        s.id = id;
        s.name = name;
        s.type = (byte) type;
        s.where = (byte) where;
        s.cost = cost;
        s.cooldown = cooldown;
        s.reqLevel = reqLevel;
        s.price = price;
        s.effect = effect;
        s.desc = desc;
        SKILLS.put(id, s);
    }

    static {
        skill(1, "TOUGHNESS", 1, 0, 0, 0, 1, 0, 0, "YOUR MAXIMUM HP IS RAISED BY 10.");
        skill(2, "SLASH", 3, 2, 5, 1, 1, 0, 0, "A QUICK BLOW THAT DEALS WEAPON DAMAGE +5.");
        skill(3, "HEALING LIGHT", 3, 3, 8, 2, 1, 50, 20, "HEALS 20 HP. CAN BE USED ON THE MAP AND IN BATTLE.");
        skill(4, "FIREBALL", 3, 2, 12, 2, 1, 500, 0, "HURLS A BALL OF FIRE FOR 25 DAMAGE.");
        skill(5, "WHIRLWIND", 3, 2, 15, 3, 5, 80, 0, "HITS EVERY ENEMY FOR WEAPON DAMAGE.");
    }

    /** Blacksmithing recipes {id, name, required skill, price, product, materials}. */
    static final class Recipe {
        int id, reqSkill, price, product;
        String name, desc;
        int[][] materials;
    }

    static final int SMITHING = 4;
    static final Map<Integer, Recipe> RECIPES = new LinkedHashMap<Integer, Recipe>();

    private static void recipe(int id, String name, int reqSkill, int price, int product, int[][] materials, String desc) {
        Recipe r = new Recipe();
        r.id = id;
        r.name = name;
        r.reqSkill = reqSkill;
        r.price = price;
        r.product = product;
        r.materials = materials;
        r.desc = desc;
        RECIPES.put(id, r);
    }

    static {
        recipe(1, "COPPER DAGGER", 0, 20, DAGGER, new int[][]{{ORE, 3}}, "FORGE A DAGGER FROM THREE COPPER ORES.");
        recipe(2, "IRON SWORD", 0, 1000, SWORD, new int[][]{{ORE, 8}}, "A MASTER'S RECIPE.");
    }

    // ------------------------------------------------------------------ state, by hero id

    /** The heroes these ids have served, by id. */
    static final Map<Integer, GameServerStub.Hero> started = new HashMap<Integer, GameServerStub.Hero>();
    /** Worn items: grid index -> item. */
    static final Map<Integer, Map<Integer, GameServerStub.Item>> worn = new HashMap<Integer, Map<Integer, GameServerStub.Item>>();
    /** Hotkeys {1 item / 2 skill, slot or skill id, column, row}. */
    static final Map<Integer, List<int[]>> hotkeys = new HashMap<Integer, List<int[]>>();
    static final Map<Integer, List<Integer>> skills = new HashMap<Integer, List<Integer>>();
    /** Professions: id -> {skill, max}. */
    static final Map<Integer, Map<Integer, int[]>> professions = new HashMap<Integer, Map<Integer, int[]>>();
    static final Map<Integer, Set<Integer>> recipes = new HashMap<Integer, Set<Integer>>();
    /** Buffs {item id, strength bonus, minutes}. */
    static final Map<Integer, List<int[]>> buffs = new HashMap<Integer, List<int[]>>();
    private static final Set<Integer> bound = new HashSet<Integer>();
    private static final Map<Integer, Integer> wear = new HashMap<Integer, Integer>();
    private static int nextSlot = 1000;

    private static void start(GameServerStub.Hero h) {
        if (started.put(h.id, h) != null) {
            return;
        }
        give(h, POTION, 3);
        give(h, ELIXIR, 1);
        give(h, GIANT_ELIXIR, 1);
        give(h, BOX, 1);
        give(h, SWORD, 1);
        give(h, ORE, 4);
        worn.put(h.id, new HashMap<Integer, GameServerStub.Item>());
        hotkeys.put(h.id, new ArrayList<int[]>());
        List<Integer> known = new ArrayList<Integer>();
        known.add(1);
        known.add(2);
        skills.put(h.id, known);
        professions.put(h.id, new LinkedHashMap<Integer, int[]>());
        recipes.put(h.id, new HashSet<Integer>());
        buffs.put(h.id, new ArrayList<int[]>());
    }

    /** Puts qty of an item in the hero's bag (stacking up to the item's stack); returns false when the bag is full. */
    static boolean give(GameServerStub.Hero h, int itemId, int qty) {
        Def d = DEFS.get(itemId);
        int stack = d == null ? 20 : d.stack;
        for (GameServerStub.Item it : h.bag) {
            if (it.itemId == itemId && it.qty < stack) {
                int n = Math.min(qty, stack - it.qty);
                it.qty += n;
                qty -= n;
            }
        }
        while (qty > 0) {
            if (h.bag.size() >= h.bagSize) {
                return false;
            }
            GameServerStub.Item it = new GameServerStub.Item();
            it.slotId = nextSlot++;
            it.itemId = itemId;
            it.name = d == null ? "ITEM " + itemId : d.name;
            it.qty = Math.min(qty, stack);
            qty -= it.qty;
            h.bag.add(it);
        }
        return true;
    }

    private static GameServerStub.Item inBag(GameServerStub.Hero h, int slotId) {
        for (GameServerStub.Item it : h.bag) {
            if (it.slotId == slotId) {
                return it;
            }
        }
        return null;
    }

    private static int count(GameServerStub.Hero h, int itemId) {
        int n = 0;
        for (GameServerStub.Item it : h.bag) {
            if (it.itemId == itemId) {
                n += it.qty;
            }
        }
        return n;
    }

    private static void take(GameServerStub.Hero h, int itemId, int n) {
        for (int i = h.bag.size() - 1; i >= 0 && n > 0; i--) {
            GameServerStub.Item it = h.bag.get(i);
            if (it.itemId == itemId) {
                int k = Math.min(n, it.qty);
                it.qty -= k;
                n -= k;
                if (it.qty == 0) {
                    h.bag.remove(i);
                }
            }
        }
    }

    private static void useUp(GameServerStub.Hero h, GameServerStub.Item it, int n) {
        it.qty -= n;
        if (it.qty <= 0) {
            h.bag.remove(it);
        }
    }

    // ------------------------------------------------------------------ dispatch

    /** Reads the request body and writes the reply body for the ids of this group; null for any other id. */
    static Byte answer(GameServerStub server, short id, DataInputStream in, DataOutputStream out) throws IOException {
        switch (id) {
            case 3001: case 3008: case 3010: case 3013: case 3017: case 3049: case 3060:
            case 3027: case 3028: case 3029: case 3059:
            case 5002: case 5003: case 5004: case 5005: case 5007: case 5008: case 5011:
            case 3014: case 3058: case 2002: case 2013: case 2003: case 2014: case 2015: case 2016:
            case 3015: case 3016:
                break;
            default:
                return null;
        }
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        if (h == null) {
            return 2;
        }
        start(h);
        switch (id) {
            case 3008: return stats(h, out);
            case 3001: return bag(h, out);
            case 3010: return equipment(h, out);
            case 3049: return equip(h, in);
            case 3013: return repair(h, in);
            case 3017: return 5;                      // enchanting: this stand-in has nothing to enchant
            case 3060: return buffList(h, in, out);
            case 5004: return useItem(h, in, out);
            case 5007: return openBox(h, in, out);
            case 5008: return teleportList(h, in, out);
            case 5002: return drop(h, in);
            case 5003: return sell(h, in, out);
            case 5005: case 5011: in.readInt(); return 3;   // no recipe, skill book or special item here
            case 3027: return hotkeyList(h, out);
            case 3028: return setHotkey(h, in);
            case 3029: return clearHotkey(h, in);
            case 3059: in.readUTF(); in.readUTF(); return 1;
            case 3014: return skillList(h, in, out);
            case 3058: return useSkill(h, in, out);
            case 2002: return trainerSkills(h, in, out);
            case 2013: return learnSkill(h, in, out);
            case 2003: return trainerRecipes(h, in, out);
            case 2014: return itemDetail(h, in, out);
            case 2015: return learnProfession(h, in);
            case 2016: return learnRecipe(h, in);
            case 3015: return craftList(h, in, out);
            case 3016: return craft(h, in, out);
            default: return 2;
        }
    }

    // ------------------------------------------------------------------ status and equipment

    private static int wornBonus(GameServerStub.Hero h, int type) {
        int n = 0;
        for (GameServerStub.Item it : worn.get(h.id).values()) {
            Def d = DEFS.get(it.itemId);
            for (int i = 0; d != null && i < d.bonusTypes.length; i++) {
                if (d.bonusTypes[i] == type) {
                    n += d.bonusAmounts[i];
                }
            }
        }
        if (type == 6) {
            for (int[] b : buffs.get(h.id)) {
                n += b[1];
            }
        }
        return n;
    }

    private static int weaponDamage(GameServerStub.Hero h) {
        int n = 0;
        for (GameServerStub.Item it : worn.get(h.id).values()) {
            Def d = DEFS.get(it.itemId);
            if (d != null && d.type == 1) {
                n += (d.minDamage + d.maxDamage) / 2;
            }
        }
        return n;
    }

    /** 3008: the hero's stats, equipment bonuses and buffs included. */
    private static byte stats(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        int str = h.stats[0] + wornBonus(h, 6), agi = h.stats[1] + wornBonus(h, 7);
        int sta = h.stats[2] + wornBonus(h, 9), wis = h.stats[3] + wornBonus(h, 8), spi = h.stats[4] + wornBonus(h, 10);
        int armour = 0;
        for (GameServerStub.Item it : worn.get(h.id).values()) {
            Def d = DEFS.get(it.itemId);
            armour += d == null ? 0 : d.armour;
        }
        out.writeShort(h.hp);
        out.writeShort(h.mp);
        out.writeShort(str + weaponDamage(h));     // attack
        out.writeShort(armour + sta / 2);           // defence
        out.writeShort(agi);                        // speed
        out.writeByte(h.level);
        out.writeByte(0);                           // rank
        out.writeByte(h.race);                      // faction
        out.writeByte(0);                           // element
        out.writeByte(0);                           // status
        out.writeShort(h.exp);
        out.writeInt(h.money);
        out.writeShort(h.maxHp);
        out.writeShort(h.maxMp);
        out.writeShort(spi);                        // luck
        out.writeShort(sta);                        // vitality
        out.writeShort(wis);                        // wisdom
        out.writeShort(agi);
        out.writeShort(spi);
        out.writeShort(str);
        out.writeShort(500);                        // block (in hundredths of a percent, as critical, evasion, accuracy)
        out.writeShort(500 + agi * 10);             // critical
        out.writeShort(wis / 5);                    // resist (whole percent)
        out.writeShort(agi * 20);                   // evasion
        out.writeShort(0);
        out.writeShort(9000);                       // accuracy
        switch (h.cls) {
            case 1:
            case 3:
                out.writeShort(0);
                break;
            default:
                out.writeShort(500);
                out.writeShort(500);
                break;
        }
        return 1;
    }

    /** 3001: short bag size, int money, the bag's items. */
    private static byte bag(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        out.writeShort(h.bagSize);
        out.writeInt(h.money);
        out.writeInt(h.bag.size());
        for (GameServerStub.Item it : h.bag) {
            writeItem(h, it, out, BAG);
        }
        return 1;
    }

    /** 3010: the worn items, each with its grid index. */
    private static byte equipment(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        Map<Integer, GameServerStub.Item> w = worn.get(h.id);
        out.writeInt(w.size());
        for (Map.Entry<Integer, GameServerStub.Item> e : w.entrySet()) {
            writeItem(h, e.getValue(), out, EQUIP, e.getKey());
        }
        return 1;
    }

    /**
     * 3049: int bag slot to put on (0: none), int worn slot to take off (0: none), byte grid
     * index. 3 no such item, 4 class, 7 level, 8 wrong slot.
     */
    private static byte equip(GameServerStub.Hero h, DataInputStream in) throws IOException {
        int on = in.readInt(), off = in.readInt();
        int grid = in.readByte();
        Map<Integer, GameServerStub.Item> w = worn.get(h.id);
        GameServerStub.Item item = on == 0 ? null : inBag(h, on);
        GameServerStub.Item old = null;
        if (off != 0) {
            for (Map.Entry<Integer, GameServerStub.Item> e : w.entrySet()) {
                if (e.getValue().slotId == off) {
                    old = e.getValue();
                }
            }
        }
        if ((on != 0 && item == null) || (off != 0 && old == null)) {
            return 3;
        }
        if (item != null) {
            Def d = DEFS.get(item.itemId);
            if (d == null || d.kind != 2) {
                return 8;
            }
            if (d.reqLevel > h.level) {
                return 7;
            }
            int g = gridOf(d.slotCode);
            if (g != grid && !(g == 8 && grid == 9) && !(g == 10 && grid == 11)) {
                return 8;
            }
        }
        if (old != null) {
            w.values().remove(old);
            h.bag.add(old);
        }
        if (item != null) {
            GameServerStub.Item there = w.remove(grid);
            if (there != null) {
                h.bag.add(there);
            }
            h.bag.remove(item);
            w.put(grid, item);
            bound.add(item.slotId);
        }
        return 1;
    }

    /** 3013: int slot (-1: all), byte 1 bag / 0 worn. 3 nothing to repair, 4 not enough money. */
    private static byte repair(GameServerStub.Hero h, DataInputStream in) throws IOException {
        int slot = in.readInt();
        in.readByte();
        int cost = 0;
        List<GameServerStub.Item> all = new ArrayList<GameServerStub.Item>(h.bag);
        all.addAll(worn.get(h.id).values());
        for (GameServerStub.Item it : all) {
            Integer used = wear.get(it.slotId);
            if ((slot == -1 || it.slotId == slot) && used != null && used > 0) {
                cost += used;
            }
        }
        if (cost == 0) {
            return 3;
        }
        if (cost > h.money) {
            return 4;
        }
        h.money -= cost;
        for (GameServerStub.Item it : all) {
            if (slot == -1 || it.slotId == slot) {
                wear.remove(it.slotId);
            }
        }
        return 1;
    }

    /** 3060: int whose buffs (the hero itself here). int 0 (no portrait), n x {int id, icon, byte level, int minutes, UTF name}. */
    private static byte buffList(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        out.writeInt(0);
        List<int[]> list = buffs.get(h.id);
        out.writeInt(list.size());
        for (int[] b : list) {
            Def d = DEFS.get(b[0]);
            out.writeInt(b[0]);
            GameServerStub.writeBlob(out, icon(b[0]));
            out.writeByte(1);
            out.writeInt(b[2]);
            out.writeUTF(d.name.replace("ELIXIR OF ", ""));
        }
        return 1;
    }

    // ------------------------------------------------------------------ item use

    /**
     * 5004 potions and elixirs: int slot. 1 = int gain, byte 15 (HP), int max HP, int max MP;
     * 3 no such item, 4 level too low, 5 class.
     */
    private static byte useItem(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Item it = inBag(h, in.readInt());
        Def d = it == null ? null : DEFS.get(it.itemId);
        if (d == null || d.kind != 1) {
            return 3;
        }
        if (d.reqLevel > h.level) {
            return 4;
        }
        int gain = 0;
        if (d.use == 1) {
            gain = Math.min(d.amount, h.maxHp - h.hp);
            h.hp += gain;
        } else {
            List<int[]> list = buffs.get(h.id);
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i)[0] == d.id) {
                    list.remove(i);
                }
            }
            list.add(new int[]{d.id, d.amount, 30});
        }
        useUp(h, it, 1);
        out.writeInt(gain);
        out.writeByte(15);
        out.writeInt(h.maxHp);
        out.writeInt(h.maxMp);
        return 1;
    }

    /**
     * 5007 open a box: int slot. 1 = what is inside {int loot id, icon, UTF name, byte quality,
     * byte count}, left to pick up with 3011 / 3012 like a fight's loot (BattleIds.loot); 3 no
     * such box.
     */
    private static byte openBox(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Item it = inBag(h, in.readInt());
        Def d = it == null ? null : DEFS.get(it.itemId);
        if (d == null || d.use != 7) {
            return 3;
        }
        useUp(h, it, 1);
        List<int[]> loot = new ArrayList<int[]>();
        loot.add(new int[]{nextSlot++, POTION, 2});
        loot.add(new int[]{nextSlot++, ORE, 2});
        BattleIds.loot.put(h.id, loot);
        out.writeInt(loot.size());
        for (int[] l : loot) {
            Def ld = DEFS.get(l[1]);
            out.writeInt(l[0]);
            GameServerStub.writeBlob(out, icon(l[1]));
            out.writeUTF(ld.name);
            out.writeByte(ld.stage);
            out.writeByte(l[2]);
        }
        return 1;
    }

    /** 5008 teleport scroll: int slot. 1 = places {int key, UTF name} (the world group travels); 3 not here. */
    private static byte teleportList(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Item it = inBag(h, in.readInt());
        if (it == null) {
            return 3;
        }
        out.writeInt(1);
        out.writeInt(1);
        out.writeUTF("MEADOW");
        return 1;
    }

    /** 5002 give up: int slot, byte count. 3 no such item, 4 bound. */
    private static byte drop(GameServerStub.Hero h, DataInputStream in) throws IOException {
        GameServerStub.Item it = inBag(h, in.readInt());
        int n = in.readByte();
        if (it == null) {
            return 3;
        }
        if (bound.contains(it.slotId)) {
            return 4;
        }
        useUp(h, it, Math.min(n, it.qty));
        return 1;
    }

    /** 5003 sell to a merchant: int slot, byte count. 1 = int money gained; 3 no such item, 4 bound. */
    private static byte sell(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Item it = inBag(h, in.readInt());
        int n = in.readByte();
        if (it == null) {
            return 3;
        }
        if (bound.contains(it.slotId)) {
            return 4;
        }
        Def d = DEFS.get(it.itemId);
        n = Math.min(n, it.qty);
        int gain = n * (d == null ? 1 : d.value);
        useUp(h, it, n);
        h.money += gain;
        out.writeInt(gain);
        return 1;
    }

    /** 2014 an item's detail by item id: int item id, int slot (a loot entry sends item id 0 and its loot slot). */
    private static byte itemDetail(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int itemId = in.readInt();
        int[] loot = WorldIds.lootEntry(h, in.readInt());
        itemId = itemId == 0 && loot != null ? loot[1] : itemId;
        GameServerStub.Item it = new GameServerStub.Item();
        it.itemId = itemId;
        it.qty = 1;
        Def d = DEFS.get(itemId);
        it.name = d == null ? "ITEM " + itemId : d.name;
        writeItem(h, it, out, DETAIL);
        return 1;
    }

    // ------------------------------------------------------------------ hotkeys

    private static int[] hotkeyAt(GameServerStub.Hero h, int col, int row) {
        for (int[] k : hotkeys.get(h.id)) {
            if (k[2] == col && k[3] == row) {
                return k;
            }
        }
        return null;
    }

    private static int[] hotkeyOf(GameServerStub.Hero h, int kind, int id) {
        for (int[] k : hotkeys.get(h.id)) {
            if (k[0] == kind && k[1] == id) {
                return k;
            }
        }
        return null;
    }

    /** 3027: the items on hotkeys (with their cell), then the skills on hotkeys. */
    private static byte hotkeyList(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        List<GameServerStub.Item> items = new ArrayList<GameServerStub.Item>();
        List<int[]> keys = new ArrayList<int[]>();
        for (int[] k : new ArrayList<int[]>(hotkeys.get(h.id))) {
            if (k[0] == 1) {
                GameServerStub.Item it = inBag(h, k[1]);
                if (it == null) {
                    hotkeys.get(h.id).remove(k);     // used up
                } else {
                    items.add(it);
                }
            } else {
                keys.add(k);
            }
        }
        out.writeInt(items.size());
        for (GameServerStub.Item it : items) {
            writeItem(h, it, out, HOTKEY);
        }
        out.writeInt(keys.size());
        for (int[] k : keys) {
            Skill s = SKILLS.get(k[1]);
            out.writeInt(s.id);
            out.writeByte(k[2]);
            out.writeByte(k[3]);
            out.writeUTF(s.name);
            GameServerStub.writeBlob(out, icon(1000 + s.id));
            out.writeByte(1);
            out.writeByte(s.cooldown);
            out.writeShort(s.cost);
            out.writeByte(resource(h));
            out.writeUTF(s.desc);
        }
        return 1;
    }

    /** 3028: byte 1 item / 2 skill, int slot or skill id, byte column, byte row. */
    private static byte setHotkey(GameServerStub.Hero h, DataInputStream in) throws IOException {
        int kind = in.readByte(), id = in.readInt(), col = in.readByte(), row = in.readByte();
        if ((kind == 1 && inBag(h, id) == null) || (kind == 2 && !skills.get(h.id).contains(id)) || (kind != 1 && kind != 2)) {
            return 2;
        }
        List<int[]> list = hotkeys.get(h.id);
        list.remove(hotkeyAt(h, col, row));
        list.remove(hotkeyOf(h, kind, id));
        list.add(new int[]{kind, id, col, row});
        return 1;
    }

    /** 3029: byte kind, byte column, byte row. */
    private static byte clearHotkey(GameServerStub.Hero h, DataInputStream in) throws IOException {
        in.readByte();
        int col = in.readByte(), row = in.readByte();
        hotkeys.get(h.id).remove(hotkeyAt(h, col, row));
        return 1;
    }

    // ------------------------------------------------------------------ skills

    private static byte resource(GameServerStub.Hero h) {
        return (byte) (h.cls == 1 ? 1 : h.cls == 3 ? 3 : 0);
    }

    /** 3014: byte skill type (1..3). The hero's skills of that type. */
    private static byte skillList(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int type = in.readByte();
        List<Skill> list = new ArrayList<Skill>();
        for (int id : skills.get(h.id)) {
            if (SKILLS.get(id).type == type) {
                list.add(SKILLS.get(id));
            }
        }
        out.writeInt(list.size());
        for (Skill s : list) {
            int[] k = hotkeyOf(h, 2, s.id);
            out.writeInt(s.id);
            out.writeByte(k == null ? -1 : k[2]);
            out.writeByte(k == null ? -1 : k[3]);
            out.writeUTF(s.name);
            out.writeByte(s.type);
            GameServerStub.writeBlob(out, icon(1000 + s.id));
            out.writeByte(s.where);
            out.writeByte(1);
            out.writeByte(s.cooldown);
            out.writeShort(s.cost);
            out.writeByte(s.type == 1 ? -1 : resource(h));
            out.writeUTF(s.desc);
        }
        return 1;
    }

    /** 3058 use a skill on the map: int skill id, int target. 1 = int HP healed; 3 cannot be used now, 5 not enough MP. */
    private static byte useSkill(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        Skill s = SKILLS.get(in.readInt());
        in.readInt();
        if (s == null || !skills.get(h.id).contains(s.id) || (s.where & 1) == 0) {
            return 3;
        }
        if (s.cost > h.mp) {
            return 5;
        }
        h.mp -= s.cost;
        int gain = Math.min(s.effect, h.maxHp - h.hp);
        h.hp += gain;
        out.writeInt(gain);
        return 1;
    }

    /** One trainer entry: state 1 learned, 2 can learn, 3 level too low. */
    private static void writeTrainerSkill(GameServerStub.Hero h, Skill s, DataOutputStream out) throws IOException {
        out.writeInt(s.id);
        out.writeInt(0);                            // rank 1: no base skill
        out.writeUTF(s.name);
        out.writeByte(s.type);
        out.writeByte(1);
        out.writeByte(s.reqLevel);
        out.writeByte(s.cooldown);
        out.writeShort(s.cost);
        out.writeByte(s.type == 1 ? -1 : resource(h));
        out.writeUTF(s.desc);
        out.writeInt(s.price);
        out.writeByte(skills.get(h.id).contains(s.id) ? 1 : s.reqLevel > h.level ? 3 : 2);
        GameServerStub.writeBlob(out, icon(1000 + s.id));
    }

    /** 2002 the trainer's skills: short NPC, byte page, byte 13. byte pages, the skills not learned yet. */
    private static byte trainerSkills(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        in.readShort();
        in.readByte();
        in.readByte();
        List<Skill> list = new ArrayList<Skill>();
        for (Skill s : SKILLS.values()) {
            if (!skills.get(h.id).contains(s.id)) {
                list.add(s);
            }
        }
        out.writeByte(1);
        out.writeInt(list.size());
        for (Skill s : list) {
            writeTrainerSkill(h, s, out);
        }
        return 1;
    }

    /** 2013 learn: int skill id, short NPC, byte page, byte 13. 1 = int 0 (no next rank); 3 level, 4 money, 6 known. */
    private static byte learnSkill(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        Skill s = SKILLS.get(in.readInt());
        if (s == null) {
            return 2;
        }
        if (skills.get(h.id).contains(s.id)) {
            return 6;
        }
        if (s.reqLevel > h.level) {
            return 3;
        }
        if (s.price > h.money) {
            return 4;
        }
        h.money -= s.price;
        skills.get(h.id).add(s.id);
        out.writeInt(0);
        return 1;
    }

    // ------------------------------------------------------------------ professions and crafting

    /** 1010 part (writeLevel): the hero's professions {byte id, short skill, short max}. */
    static void writeProfessions(GameServerStub server, GameServerStub.Hero h, DataOutputStream out) throws IOException {
        start(h);
        Map<Integer, int[]> p = professions.get(h.id);
        out.writeInt(p.size());
        for (Map.Entry<Integer, int[]> e : p.entrySet()) {
            out.writeByte(e.getKey());
            out.writeShort(e.getValue()[0]);
            out.writeShort(e.getValue()[1]);
        }
    }

    /**
     * 2003 the trainer's recipes: short NPC, byte page, byte 10. byte profession taught here,
     * byte pages, recipes {int id, UTF description, UTF name, short skill needed, int price,
     * int product, bool can still learn}.
     */
    private static byte trainerRecipes(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        in.readShort();
        in.readByte();
        in.readByte();
        out.writeByte(SMITHING);
        out.writeByte(1);
        out.writeInt(RECIPES.size());
        for (Recipe r : RECIPES.values()) {
            out.writeInt(r.id);
            out.writeUTF(r.desc);
            out.writeUTF(r.name);
            out.writeShort(r.reqSkill);
            out.writeInt(r.price);
            out.writeInt(r.product);
            out.writeBoolean(!recipes.get(h.id).contains(r.id));
        }
        return 1;
    }

    /** 2015 learn a profession: byte id. 3 known, 4 two professions already. */
    private static byte learnProfession(GameServerStub.Hero h, DataInputStream in) throws IOException {
        int prof = in.readByte();
        Map<Integer, int[]> p = professions.get(h.id);
        if (prof < 1 || prof > 9) {
            return 2;
        }
        if (p.containsKey(prof)) {
            return 3;
        }
        if (p.size() >= 2) {
            return 4;
        }
        p.put(prof, new int[]{0, 375});
        return 1;
    }

    /** 2016 learn a recipe: int id. 3 skill too low, 4 money, 5 profession not learned, 6 known. */
    private static byte learnRecipe(GameServerStub.Hero h, DataInputStream in) throws IOException {
        Recipe r = RECIPES.get(in.readInt());
        if (r == null) {
            return 2;
        }
        int[] p = professions.get(h.id).get(SMITHING);
        if (p == null) {
            return 5;
        }
        if (recipes.get(h.id).contains(r.id)) {
            return 6;
        }
        if (r.reqSkill > p[0]) {
            return 3;
        }
        if (r.price > h.money) {
            return 4;
        }
        h.money -= r.price;
        recipes.get(h.id).add(r.id);
        return 1;
    }

    /**
     * 3015 the known recipes of a profession: byte profession, byte page, byte 10. byte pages,
     * recipes {int id, UTF description, short skill needed, UTF name, int product, materials
     * {int item id, int icon id, UTF name, byte quality, byte count}}, icons {int id, PNG},
     * materials owned {int item id, short count}.
     */
    private static byte craftList(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int prof = in.readByte();
        in.readByte();
        in.readByte();
        List<Recipe> list = new ArrayList<Recipe>();
        for (int id : recipes.get(h.id)) {
            if (prof == SMITHING) {
                list.add(RECIPES.get(id));
            }
        }
        Set<Integer> materials = new HashSet<Integer>();
        out.writeByte(1);
        out.writeInt(list.size());
        for (Recipe r : list) {
            out.writeInt(r.id);
            out.writeUTF(r.desc);
            out.writeShort(r.reqSkill);
            out.writeUTF(r.name);
            out.writeInt(r.product);
            out.writeInt(r.materials.length);
            for (int[] m : r.materials) {
                Def d = DEFS.get(m[0]);
                out.writeInt(m[0]);
                out.writeInt(m[0]);
                out.writeUTF(d.name);
                out.writeByte(d.stage);
                out.writeByte(m[1]);
                materials.add(m[0]);
            }
        }
        out.writeInt(materials.size());
        for (int m : materials) {
            out.writeInt(m);
            GameServerStub.writeBlob(out, icon(m));
        }
        out.writeInt(materials.size());
        for (int m : materials) {
            out.writeInt(m);
            out.writeShort(count(h, m));
        }
        return 1;
    }

    /** 3016 make: int recipe id. 1 = bool skill up, short gain, the item made; 3 materials, 4 bag full, 5 skill. */
    private static byte craft(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        Recipe r = RECIPES.get(in.readInt());
        if (r == null || !recipes.get(h.id).contains(r.id)) {
            return 2;
        }
        int[] p = professions.get(h.id).get(SMITHING);
        if (p == null || p[0] < r.reqSkill) {
            return 5;
        }
        for (int[] m : r.materials) {
            if (count(h, m[0]) < m[1]) {
                return 3;
            }
        }
        if (h.bag.size() >= h.bagSize) {
            return 4;
        }
        for (int[] m : r.materials) {
            take(h, m[0], m[1]);
        }
        give(h, r.product, 1);
        p[0] = Math.min(p[1], p[0] + 1);
        out.writeBoolean(true);
        out.writeShort(1);
        GameServerStub.Item made = h.bag.get(h.bag.size() - 1);
        writeItem(h, made, out, MADE);
        return 1;
    }

    // ------------------------------------------------------------------ item records

    static final int BAG = 0, EQUIP = 1, HOTKEY = 2, DETAIL = 3, MADE = 4;

    static void writeItem(GameServerStub.Hero h, GameServerStub.Item it, DataOutputStream out, int layout) throws IOException {
        writeItem(h, it, out, layout, -1);
    }

    /**
     * One item as the client's readers take it: 3001 (BAG), 3010 (EQUIP: grid index first in the
     * equipment block, three more fields at its end), 3027 (HOTKEY: the cell after the count),
     * 2014 (DETAIL: no count; the equipment block ends as in 3010) and 3016 (MADE: no slot).
     */
    static void writeItem(GameServerStub.Hero h, GameServerStub.Item it, DataOutputStream out, int layout, int grid) throws IOException {
        Def d = DEFS.get(it.itemId);
        if (d == null) {
            d = new Def();
            d.id = it.itemId;
            d.name = it.name == null ? "ITEM " + it.itemId : it.name;
        }
        int[] key = h == null ? null : hotkeyOf(h, 1, it.slotId);
        if (layout != MADE) {
            out.writeInt(it.slotId);
        }
        if (layout != DETAIL) {
            out.writeInt(it.itemId);
        }
        if (layout == HOTKEY) {
            out.writeByte(key == null ? -1 : key[3]);
            out.writeByte(key == null ? -1 : key[2]);
        }
        GameServerStub.writeBlob(out, icon(it.itemId));
        out.writeUTF(d.name);
        out.writeUTF(d.tag);
        out.writeUTF(d.subtitle);
        out.writeByte(d.kind);
        out.writeByte(d.kind == 2 ? 2 : 0);         // equipment binds when worn
        out.writeByte(d.tier);
        out.writeByte(d.reqLevel);
        out.writeByte(d.stack);
        out.writeByte(d.stage);
        out.writeInt(d.value);
        out.writeBoolean(true);                     // can be given up
        out.writeBoolean(!bound.contains(it.slotId)); // can be sold or traded
        for (int i = 0; i < 6; i++) {
            out.writeBoolean(true);                 // every class
        }
        out.writeBoolean(bound.contains(it.slotId));
        out.writeByte(it.qty);
        switch (d.kind) {
            case -1:
                out.writeByte(d.mode);
                out.writeShort(0);
                break;
            case 1:
                out.writeByte(d.use);
                out.writeByte(d.reqLevel);
                out.writeShort(0);
                out.writeByte(0);
                out.writeShort(d.amount);
                out.writeByte(0);                   // cooldown
                out.writeBoolean(false);
                out.writeByte(d.where);
                out.writeByte(key == null ? -1 : key[3]);
                out.writeByte(key == null ? -1 : key[2]);
                out.writeByte(0);
                out.writeByte(0);
                break;
            case 2:
                Integer used = wear.get(it.slotId);
                if (layout == EQUIP) {
                    out.writeByte(grid);
                }
                out.writeByte(d.type);
                out.writeByte(d.subType);
                out.writeByte(d.hands);
                out.writeByte(d.slotCode);
                out.writeShort(d.durability - (used == null ? 0 : used));
                out.writeShort(d.durability);
                out.writeShort(d.minDamage);
                out.writeShort(d.maxDamage);
                out.writeInt(d.armour);
                out.writeByte(0);
                for (int i = 0; i < 7; i++) {
                    out.writeShort(0);
                }
                out.writeInt(d.bonusTypes.length);
                for (int i = 0; i < d.bonusTypes.length; i++) {
                    out.writeByte(d.bonusTypes[i]);
                    out.writeShort(d.bonusAmounts[i]);
                }
                if (layout == EQUIP || layout == DETAIL) {
                    out.writeByte(0);
                    out.writeByte(0);
                    out.writeShort(0);
                }
                break;
            case 4:                                 // quest item (QuestIds): USE sends 5001
                out.writeBoolean(false);
                break;
            default:
                break;
        }
    }

    private static final Map<Integer, byte[]> icons = new HashMap<Integer, byte[]>();

    /** A 24x24 icon: a coloured square with a darker frame, its colour from the id. */
    static byte[] icon(int id) throws IOException {
        byte[] png = icons.get(id);
        if (png == null) {
            BufferedImage img = new BufferedImage(24, 24, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            Color c = new Color(Color.HSBtoRGB((id * 0.137f) % 1f, 0.6f, 0.9f));
            g.setColor(c.darker());
            g.fillRect(0, 0, 24, 24);
            g.setColor(c);
            g.fillRect(3, 3, 18, 18);
            g.dispose();
            png = GameServerStub.png(img);
            icons.put(id, png);
        }
        return png;
    }
}
