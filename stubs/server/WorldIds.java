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
 * Part of GameServerStub (the game-server stand-in): the answers for the world jobs (map, other
 * players, travel, map objects, death and revival).
 *
 * The world is a few places that share one layout (GameServerStub.writeLevel draws it): walls,
 * the NPC and a monster. Cells are (x, y) as MapArray uses them: x = screen row, y = column. On
 * every map the west gate (walk up to the wall, then left) leads to the meadow, or from the
 * meadow to the town. The meadow also has a sign, a chest, an ore vein, a portal to the town,
 * the cave gate (paid, walk right along row 22) and the tower gate (needs a pass, walk up col 28).
 */
final class WorldIds {
    private WorldIds() {
    }

    // ------------------------------------------------------------------ places

    static final class Place {
        final String key, name;                  // key: the 1010 destination; name: the HUD label
        final int travelKey, fare, lemonFee;     // fare: NPC travel (2018/2019); lemonFee: paid entry (3062)
        final byte level;                        // NPC travel needs this level
        final short nodeX, nodeY, worldX, worldY; // 2011 node map / 2009 world map marker
        final boolean needsPass;                 // 1010 answers 4 (special item) without a pass

        Place(String key, String name, int travelKey, int level, int fare, int lemonFee, int nodeX, int nodeY, int worldX, int worldY, boolean needsPass) {
            this.key = key;
            this.name = name;
            this.travelKey = travelKey;
            this.level = (byte) level;
            this.fare = fare;
            this.lemonFee = lemonFee;
            this.nodeX = (short) nodeX;
            this.nodeY = (short) nodeY;
            this.worldX = (short) worldX;
            this.worldY = (short) worldY;
            this.needsPass = needsPass;
        }
    }

    static final Place MEADOW = new Place(GameServerStub.MAP_KEY, "MEADOW", 1, 1, 20, 0, 60, 120, 3, 7, false);
    static final Place TOWN = new Place("town", "TOWN", 2, 1, 20, 0, 170, 80, 8, 3, false);
    static final Place CAVE = new Place("cave", "CAVE", 3, 1, 150, 10, 170, 200, 9, 10, false);
    static final Place TOWER = new Place("tower", "TOWER", 4, 10, 10, 0, 60, 230, 2, 11, true);
    static final Place[] PLACES = {MEADOW, TOWN, CAVE, TOWER};

    static Place place(String key) {
        for (Place p : PLACES) {
            if (p.key.equals(key)) {
                return p;
            }
        }
        return null;
    }

    static Place placeByTravelKey(int key) {
        for (Place p : PLACES) {
            if (p.travelKey == key) {
                return p;
            }
        }
        return null;
    }

    /** Where dying sends a hero back to (the map node's revive text). */
    static final String REVIVE_KEY = "town";
    /** The spawn cell on every map. */
    static final int SPAWN_X = GameServerStub.N / 2, SPAWN_Y = GameServerStub.N / 2;
    /** Revives the hero where it died (5010): this item, if the bag holds one. */
    static final int REVIVAL_ITEM = 106;
    /** Lets a hero into the tower (1010 answers 4 without it). */
    static final int TOWER_PASS = 107;

    // ------------------------------------------------------------------ map objects (meadow)

    static final short SIGN = 401, CHEST = 402, VEIN = 403, PORTAL = 404;
    static final short[] OBJECTS = {SIGN, CHEST, VEIN, PORTAL};
    /** {x, y} of each object, as OBJECTS. */
    static final int[][] OBJECT_CELLS = {{SPAWN_X + 4, SPAWN_Y}, {SPAWN_X, SPAWN_Y + 4}, {SPAWN_X - 2, SPAWN_Y - 6}, {SPAWN_X - 4, SPAWN_Y + 4}};
    static final String SIGN_TEXT = "WEST: THE TOWN. EAST: THE CAVE. NORTH: THE TOWER.";

    static boolean hasObjects(Place p) {
        return p == MEADOW;
    }

    static int[] cellOf(short object) {
        for (int i = 0; i < OBJECTS.length; i++) {
            if (OBJECTS[i] == object) {
                return OBJECT_CELLS[i];
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ exits

    /**
     * Exits {byte facing, UTF prompt text, UTF destination, byte rank, power, cost, range} as
     * Area.findTrigger reads them (x = row, y = column): facing 0 (right) fires on x >= rank,
     * cost <= y <= range; 2 (up) on y <= cost, rank <= x <= power; 4 (left) on x <= rank,
     * cost <= y <= range; 6 (down) on y >= cost, rank <= x <= power.
     */
    static final class Exit {
        final byte facing, rank, power, cost, range;
        final Place to;

        Exit(int facing, Place to, int rank, int power, int cost, int range) {
            this.facing = (byte) facing;
            this.to = to;
            this.rank = (byte) rank;
            this.power = (byte) power;
            this.cost = (byte) cost;
            this.range = (byte) range;
        }

        boolean covers(int x, int y) {
            switch (facing) {
                case 0: return x >= rank && y >= cost && y <= range;
                case 2: return y <= cost && x >= rank && x <= power;
                case 4: return x <= rank && y >= cost && y <= range;
                default: return y >= cost && x >= rank && x <= power;
            }
        }
    }

    static List<Exit> exits(Place p) {
        List<Exit> list = new ArrayList<Exit>();
        int wallRow = GameServerStub.WALL_X;
        // the west gate: rows up to the one below the wall, columns 5-6
        list.add(new Exit(4, p == MEADOW ? TOWN : MEADOW, wallRow + 2, 0, 5, 6));
        if (p == MEADOW) {
            list.add(new Exit(0, CAVE, SPAWN_X + 2, 0, SPAWN_Y + 13, SPAWN_Y + 14));
            list.add(new Exit(2, TOWER, SPAWN_X - 12, SPAWN_X - 11, SPAWN_Y + 10, 0));
        }
        return list;
    }

    /** Door tiles drawn at the start of each exit, 2x2. */
    static List<int[]> doorCells(Place p) {
        List<int[]> cells = new ArrayList<int[]>();
        for (Exit e : exits(p)) {
            int x0, y0;
            switch (e.facing) {
                case 0: x0 = e.rank; y0 = e.cost; break;
                case 2: x0 = e.rank; y0 = e.cost - 1; break;
                case 4: x0 = e.rank - 1; y0 = e.cost; break;
                default: x0 = e.rank; y0 = e.cost; break;
            }
            for (int dx = 0; dx < 2; dx++) {
                for (int dy = 0; dy < 2; dy++) {
                    cells.add(new int[]{x0 + dx, y0 + dy});
                }
            }
        }
        return cells;
    }

    static void writeExits(Place p, DataOutputStream out) throws IOException {
        List<Exit> list = exits(p);
        out.writeInt(list.size());
        for (Exit e : list) {
            out.writeByte(e.facing);
            out.writeUTF(e.to.name);
            out.writeUTF(e.to.key);
            out.writeByte(e.rank);
            out.writeByte(e.power);
            out.writeByte(e.cost);
            out.writeByte(e.range);
        }
    }

    /** True where a hero may stand: not on a wall, the NPC, the monster, an object or an exit. */
    static boolean canStand(Place p, int x, int y) {
        if (!GameServerStub.canStand(x, y)) {
            return false;
        }
        for (Exit e : exits(p)) {
            if (e.covers(x, y)) {
                return false;
            }
        }
        if (hasObjects(p)) {
            for (int[] c : OBJECT_CELLS) {
                if (c[0] == x && c[1] == y) {
                    return false;
                }
            }
        }
        return true;
    }

    // ------------------------------------------------------------------ state, by hero id

    /** The server these ids last answered for (the tests look at its state). */
    static GameServerStub server;

    /** When each hero last polled (1012): other players are shown for 10 s after their last poll. */
    static final Map<Integer, Long> lastSeen = new HashMap<Integer, Long>();
    /** Chests each hero has emptied (kept hidden by the 1010 event positions). */
    static final Map<Integer, Set<Short>> emptied = new HashMap<Integer, Set<Short>>();
    /** The loot list each hero has open {slot id, item id, count}; taken with 3011/3012. */
    static final Map<Integer, List<int[]>> loot = new HashMap<Integer, List<int[]>>();
    private static int nextLoot = 1;

    /** Offers a loot list (LootScreen) to a hero: {item id, count} each; returns the entries with their slot ids. */
    static List<int[]> offer(GameServerStub.Hero h, int[][] items) {
        List<int[]> list = new ArrayList<int[]>();
        for (int[] it : items) {
            list.add(new int[]{nextLoot++, it[0], it[1]});
        }
        loot.put(h.id, list);
        return list;
    }

    // ------------------------------------------------------------------ 1010 and the level parts

    /**
     * Where a 1010 request takes the hero: dest is an exit's destination, a portal's, the revive
     * text, or a leftover when entering from the character list. Returns the status: 1 moved
     * (h.map, h.x, h.y set), 4 needs a pass, 5 paid area not paid for (fee in fee[0]).
     */
    static byte enter(GameServerStub.Hero h, String dest, boolean revive, int[] fee) {
        Place at = place(h.map);
        Place to = revive ? place(REVIVE_KEY) : place(dest);
        if (to == null || !h.online) {
            // From the character list: back where the hero was last seen
            to = at != null ? at : MEADOW;
            if (!h.online && !revive && canStand(to, h.x, h.y)) {
                h.online = true;
                return 1;
            }
        } else if (to.needsPass && !hasItem(h, TOWER_PASS)) {
            return 4;
        } else if (to.lemonFee > 0 && to != at) {
            fee[0] = to.lemonFee;
            return 5;
        }
        move(h, to);
        return 1;
    }

    static void move(GameServerStub.Hero h, Place to) {
        h.map = to.key;
        h.online = true;
        h.x = SPAWN_X;
        h.y = SPAWN_Y;
    }

    static boolean hasItem(GameServerStub.Hero h, int itemId) {
        for (GameServerStub.Item it : h.bag) {
            if (it.itemId == itemId && it.qty > 0) {
                return true;
            }
        }
        return false;
    }

    /** The map node of 1010: kind, flags, name, revive text, own key, x, y. */
    static void writeNode(Place p, DataOutputStream out) throws IOException {
        out.writeByte(p == TOWN ? 1 : 2);
        out.writeByte(0);
        out.writeUTF(p.name);
        out.writeUTF(REVIVE_KEY);
        out.writeUTF(p.key);
        out.writeShort(p.nodeX);
        out.writeShort(p.nodeY);
    }

    /** Object-layer entries {cell*40000+id, 2 = fixity} of the map's objects. */
    static void addObjects(Place p, List<Integer> objects) {
        if (!hasObjects(p)) {
            return;
        }
        for (int i = 0; i < OBJECTS.length; i++) {
            objects.add((OBJECT_CELLS[i][0] * (GameServerStub.N + 1) + OBJECT_CELLS[i][1]) * 40000 + OBJECTS[i]);
            objects.add(2);
        }
    }

    /** Event positions {short id, int m, m x {byte y, byte x}}: where an emptied chest is not shown. */
    static void writeEventPositions(GameServerStub.Hero h, Place p, DataOutputStream out) throws IOException {
        Set<Short> gone = emptied.get(h.id);
        if (!hasObjects(p) || gone == null || gone.isEmpty()) {
            out.writeInt(0);
            return;
        }
        out.writeInt(gone.size());
        for (short code : gone) {
            int[] c = cellOf(code);
            out.writeShort(code);
            out.writeInt(1);
            out.writeByte(c[1]);
            out.writeByte(c[0]);
        }
    }

    /**
     * Events {short id, byte type, bool gone when used, UTF caption, .dat, PNG, type 2: UTF text,
     * type 9: UTF destination, UTF place, int n menu {UTF, byte FlowController code, bool}}.
     */
    static void writeEvents(Place p, DataOutputStream out) throws IOException {
        if (!hasObjects(p)) {
            out.writeInt(0);
            return;
        }
        out.writeInt(OBJECTS.length);
        for (short code : OBJECTS) {
            out.writeShort(code);
            out.writeByte(code == SIGN ? 2 : code == CHEST ? 3 : code == VEIN ? 4 : 9);
            out.writeBoolean(code == CHEST);
            out.writeUTF(code == SIGN ? "SIGN" : code == CHEST ? "CHEST" : code == VEIN ? "ORE VEIN" : "PORTAL");
            GameServerStub.writeBlob(out, GameServerStub.heroDat());
            GameServerStub.writeBlob(out, objectPng(code));
            if (code == SIGN) {
                out.writeUTF(SIGN_TEXT);
            } else if (code == PORTAL) {
                out.writeUTF(TOWN.key);
                out.writeUTF(TOWN.name);
            }
            if (code == CHEST) {
                menu(out, new String[]{"SEARCH", "LEAVE"}, new byte[]{-59, 0});
            } else if (code == VEIN) {
                menu(out, new String[]{"MINE", "LEAVE"}, new byte[]{-58, 0});
            } else {
                out.writeInt(0);
            }
        }
    }

    private static void menu(DataOutputStream out, String[] labels, byte[] codes) throws IOException {
        out.writeInt(labels.length);
        for (int i = 0; i < labels.length; i++) {
            out.writeUTF(labels[i]);
            out.writeByte(codes[i]);
            out.writeBoolean(true);
        }
    }

    /** Two 16x24 frames (the .dat of heroDat): a sign post, a chest, an ore vein, a portal. */
    static byte[] objectPng(short code) throws IOException {
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int f = 0; f < 2; f++) {
            int ox = f * 16;
            if (code == SIGN) {
                g.setColor(new Color(0x6A4A2A));
                g.fillRect(ox + 7, 10, 2, 14);
                g.setColor(new Color(0xC8A060));
                g.fillRect(ox + 1, 4, 14, 8);
            } else if (code == CHEST) {
                g.setColor(new Color(0x8A5A2A));
                g.fillRect(ox + 1, 12, 14, 12);
                g.setColor(new Color(0xE0C040));
                g.fillRect(ox + 7, 16, 2, 3);
            } else if (code == VEIN) {
                g.setColor(new Color(0x707070));
                g.fillRect(ox, 10, 16, 14);
                g.setColor(new Color(0xD08040));
                g.fillRect(ox + 4, 14, 3, 3);
                g.fillRect(ox + 9, 18, 3, 3);
            } else {
                g.setColor(new Color(f == 0 ? 0x4060E0 : 0x80A0FF));
                g.fillOval(ox + 1, 2, 14, 22);
            }
        }
        g.dispose();
        return GameServerStub.png(img);
    }

    // ------------------------------------------------------------------ other players (1012)

    /** Reads the rest of a 1012 request: bool sync, then int n and the n player ids the client has placed. */
    static Set<Integer> readKnown(DataInputStream in) throws IOException {
        Set<Integer> known = new HashSet<Integer>();
        if (in.readBoolean()) {
            for (int n = in.readInt(); n > 0; n--) {
                known.add(in.readInt());
            }
        }
        return known;
    }

    /**
     * Other players on the hero's map {bool placed, int id, byte y, byte x, UTF, UTF title; when
     * not placed yet: byte race, class, sex, UTF nick, byte level, .dat, PNG}.
     */
    static void writeOthers(GameServerStub server, GameServerStub.Hero h, Set<Integer> known, DataOutputStream out) throws IOException {
        WorldIds.server = server;
        lastSeen.put(h.id, System.currentTimeMillis());
        List<GameServerStub.Hero> others = new ArrayList<GameServerStub.Hero>();
        for (GameServerStub.Hero p : server.heroes.values()) {
            Long seen = lastSeen.get(p.id);
            if (p != h && p.online && h.map.equals(p.map) && p.x >= 0 && seen != null
                    && System.currentTimeMillis() - seen < 10000) {
                others.add(p);
            }
        }
        out.writeInt(others.size());
        for (GameServerStub.Hero p : others) {
            boolean placed = known.contains(p.id);
            out.writeBoolean(placed);
            out.writeInt(p.id);
            out.writeByte(p.y);
            out.writeByte(p.x);
            out.writeUTF("");
            out.writeUTF("");
            if (!placed) {
                out.writeByte(p.race);
                out.writeByte(p.cls);
                out.writeByte(p.sex);
                out.writeUTF(p.nick);
                out.writeByte(p.level);
                GameServerStub.writeBlob(out, GameServerStub.heroDat());
                GameServerStub.writeBlob(out, GameServerStub.heroAtlas(p.race, p.cls, p.sex));
            }
        }
    }

    // ------------------------------------------------------------------ dispatch

    /** Reads the request body and writes the reply body for the ids of this group; null for any other id. */
    static Byte answer(GameServerStub server, short id, DataInputStream in, DataOutputStream out) throws IOException {
        switch (id) {
            case 2005: case 2007: case 3011: case 3012: case 2009: case 2010: case 2011:
            case 2018: case 2019: case 5009: case 5010: case 3062:
                break;
            default:
                return null;
        }
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        if (h == null) {
            return 2;
        }
        switch (id) {
            case 2005: return search(h, in, out);
            case 2007: return mine(h, in, out);
            case 3011: return takeOne(h, in, out);
            case 3012: return takeAll(h, in, out);
            case 2009: return worldMap(h, out);
            case 2010: return regionMap(h, in, out);
            case 2011: return nodeMap(h, out);
            case 2018: return travelList(h, in, out);
            case 2019: return travel(server, h, in, out);
            case 5009: return travelByItem(server, h, in, out);
            case 5010: return reviveHere(h);
            case 3062: return payEntry(server, h, in, out);
            default: return 2;
        }
    }

    // ------------------------------------------------------------------ map objects

    /** The object a 2005/2007 request names: short id, byte y, byte x; null unless it is there. */
    private static short object(GameServerStub.Hero h, DataInputStream in) throws IOException {
        short code = in.readShort();
        int y = in.readByte(), x = in.readByte();
        int[] c = cellOf(code);
        if (!hasObjects(place(h.map)) || c == null || c[0] != x || c[1] != y) {
            return 0;
        }
        return code;
    }

    /** 2005 search the chest. 1 = one item {int item id, UTF name, byte count, icon}; 3 = empty (empty list). */
    private static byte search(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        short code = object(h, in);
        if (code != CHEST) {
            return 2;
        }
        Set<Short> gone = emptied.get(h.id);
        if (gone == null) {
            emptied.put(h.id, gone = new HashSet<Short>());
        }
        if (!gone.add(code)) {
            loot.put(h.id, new ArrayList<int[]>());
            return 3;
        }
        int[] e = offer(h, new int[][]{{CharacterIds.POTION, 2}}).get(0);
        e[0] = 0;                                  // the client keeps this one item without a slot id
        writeLootItem(e[1], e[2], out, false);
        return 1;
    }

    /** 2007 mine the vein. 1 = bool skill up (no), int n {int slot, UTF name, byte count, icon}. */
    private static byte mine(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        if (object(h, in) != VEIN) {
            return 2;
        }
        List<int[]> list = offer(h, new int[][]{{CharacterIds.ORE, 3}, {CharacterIds.POTION, 1}});
        out.writeBoolean(false);
        out.writeInt(list.size());
        for (int[] e : list) {
            out.writeInt(e[0]);
            writeLootItem(e[1], e[2], out, true);
        }
        return 1;
    }

    private static void writeLootItem(int itemId, int count, DataOutputStream out, boolean listed) throws IOException {
        if (!listed) {
            out.writeInt(itemId);
        }
        CharacterIds.Def d = CharacterIds.DEFS.get(itemId);
        out.writeUTF(d == null ? "ITEM " + itemId : d.name);
        out.writeByte(count);
        GameServerStub.writeBlob(out, CharacterIds.icon(itemId));
    }

    static int[] lootEntry(GameServerStub.Hero h, int slot) {
        List<int[]> list = loot.get(h.id);
        if (list != null) {
            for (int[] e : list) {
                if (e[0] == slot) {
                    return e;
                }
            }
        }
        return null;
    }

    /** 3011 take one: int slot, byte state. 1 = bool music, int quest key (0); 3 = bag full. */
    private static byte takeOne(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int[] e = lootEntry(h, in.readInt());
        in.readByte();
        if (e == null) {
            return 2;
        }
        if (!CharacterIds.give(h, e[1], e[2])) {
            return 3;
        }
        loot.get(h.id).remove(e);
        out.writeBoolean(false);
        out.writeInt(0);
        return 1;
    }

    /** 3012 take all: int n {int slot, byte count}. 1 or 3 (bag full) = bool, int 0, int n taken {int slot}. */
    private static byte takeAll(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        List<Integer> taken = new ArrayList<Integer>();
        boolean full = false;
        for (int n = in.readInt(); n > 0; n--) {
            int[] e = lootEntry(h, in.readInt());
            in.readByte();
            if (e == null || full) {
                continue;
            }
            if (CharacterIds.give(h, e[1], e[2])) {
                loot.get(h.id).remove(e);
                taken.add(e[0]);
            } else {
                full = true;
            }
        }
        out.writeBoolean(false);
        out.writeInt(0);
        out.writeInt(taken.size());
        for (int slot : taken) {
            out.writeInt(slot);
        }
        return full ? (byte) 3 : (byte) 1;
    }

    // ------------------------------------------------------------------ map view

    /** 2009 world map: UTF place name, short x, short y of the marker on the world map image. */
    private static byte worldMap(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        Place p = place(h.map);
        out.writeUTF(p.name);
        out.writeShort(p.worldX);
        out.writeShort(p.worldY);
        return 1;
    }

    /** 2010 region map: int width, int height the client can show. short x, short y of the hero, PNG of the map. */
    private static byte regionMap(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int w = in.readInt(), ht = in.readInt();
        int n = GameServerStub.N;
        int s = Math.max(1, Math.min(w, ht) / n);
        Place p = place(h.map);
        BufferedImage img = new BufferedImage(n * s, n * s, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x4A8A3A));
        g.fillRect(0, 0, n * s, n * s);
        for (int x = 0; x < n; x++) {
            for (int y = 0; y < n; y++) {
                Color c = null;
                if (GameServerStub.isWall(x, y)) {
                    c = new Color(0x808080);
                } else if (x == GameServerStub.NPC_X && y == GameServerStub.NPC_Y) {
                    c = new Color(0x3050C0);
                }
                if (c != null) {
                    g.setColor(c);
                    g.fillRect(y * s, x * s, s, s);
                }
            }
        }
        g.setColor(new Color(0x8A5A2A));
        for (int[] d : doorCells(p)) {
            g.fillRect(d[1] * s, d[0] * s, s, s);
        }
        g.dispose();
        out.writeShort(h.y * s + s / 2);
        out.writeShort(h.x * s + s);
        GameServerStub.writeBlob(out, GameServerStub.png(img));
        return 1;
    }

    /** 2011 node map: int n {UTF name, byte kind (1 town), short x, short y, int m links {short x, short y}}. */
    private static byte nodeMap(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        out.writeInt(PLACES.length);
        for (Place p : PLACES) {
            out.writeUTF(p.name);
            out.writeByte(p == TOWN ? 1 : 2);
            out.writeShort(p.nodeX);
            out.writeShort(p.nodeY);
            List<Place> links = new ArrayList<Place>();
            for (Exit e : exits(p)) {
                links.add(e.to);
            }
            out.writeInt(links.size());
            for (Place to : links) {
                out.writeShort(to.nodeX);
                out.writeShort(to.nodeY);
            }
        }
        return 1;
    }

    // ------------------------------------------------------------------ travel

    /** 2018 the NPC's destinations: short NPC id. 1 = int n {int key, UTF name, byte level, int fare}. */
    private static byte travelList(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        in.readShort();
        List<Place> to = new ArrayList<Place>();
        for (Place p : PLACES) {
            if (!p.key.equals(h.map)) {
                to.add(p);
            }
        }
        out.writeInt(to.size());
        for (Place p : to) {
            out.writeInt(p.travelKey);
            out.writeUTF(p.name);
            out.writeByte(p.level);
            out.writeInt(p.fare);
        }
        return 1;
    }

    /** For 5008 (a teleport scroll, CharacterIds): int n places {int key, UTF name} that 5009 takes the hero to (no paid or closed ones). */
    static void writeScrollPlaces(GameServerStub.Hero h, DataOutputStream out) throws IOException {
        Place[] open = {MEADOW, TOWN};
        out.writeInt(open.length);
        for (Place p : open) {
            out.writeInt(p.travelKey);
            out.writeUTF(p.name);
        }
    }

    /** 2019 travel: int key. 1 = UTF name + the level (as 1010); 3 level too low, 4 not enough money. */
    private static byte travel(GameServerStub server, GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        Place to = placeByTravelKey(in.readInt());
        if (to == null || to.key.equals(h.map)) {
            return 2;
        }
        if (h.level < to.level) {
            return 3;
        }
        if (h.money < to.fare) {
            return 4;
        }
        h.money -= to.fare;
        move(h, to);
        out.writeUTF(h.nick);
        server.writeLevel(h, out);
        return 1;
    }

    /**
     * 5009 travel with a teleport scroll: int scroll slot, int key (a place 5008 listed). The
     * client dropped its screens and waits for the map: the answer is a 1010 reply (status 1, UTF
     * name, the level). 3 = no scroll.
     */
    private static byte travelByItem(GameServerStub server, GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        int slot = in.readInt();
        Place to = placeByTravelKey(in.readInt());
        GameServerStub.Item scroll = null;
        for (GameServerStub.Item it : h.bag) {
            if (it.slotId == slot && it.itemId == CharacterIds.SCROLL) {
                scroll = it;
            }
        }
        if (scroll == null || to == null) {
            return 3;
        }
        if (--scroll.qty <= 0) {
            h.bag.remove(scroll);
        }
        move(h, to);
        server.replyId = 1010;
        out.writeUTF(h.nick);
        server.writeLevel(h, out);
        return 1;
    }

    /** 3062 pay to enter: UTF destination. 1 = UTF name + the level; 3 = UTF (not enough lemon coins: the stand-in has no billing). */
    private static byte payEntry(GameServerStub server, GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        Place to = place(in.readUTF());
        out.writeUTF(h.nick);
        if (to == null) {
            return 2;
        }
        out.writeUTF("");
        return 3;
    }

    // ------------------------------------------------------------------ death

    /** 5010 revive where the hero fell: 1 with a revival item in the bag (used up); 3 without. */
    private static byte reviveHere(GameServerStub.Hero h) {
        for (GameServerStub.Item it : h.bag) {
            if (it.itemId == REVIVAL_ITEM && it.qty > 0) {
                if (--it.qty == 0) {
                    h.bag.remove(it);
                }
                h.hp = h.maxHp;
                return 1;
            }
        }
        return 3;
    }
}
