/*
 * GameServerStub: a small stand-in for the game's HTTP server, so that the client can be run and
 * tested on a desktop. It is NOT the real server (that one is not rebuilt): it keeps its state in
 * memory only, serves a few small generated maps (WorldIds), and answers the requests on the way
 * into the world here, the others in one class per group of jobs (*Ids.java). Plain Java 8 SE,
 * com.sun.net.httpserver, no other libraries, no files written.
 *
 *   javac -d /tmp/gss *.java && java -cp /tmp/gss GameServerStub [port]          default port 8090
 *
 * Listens on 127.0.0.1 only. Run the client with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT:
 * the hard-coded account server (http://203.0.113.10:8080/...) and the CMWAP gateway
 * (http://10.0.0.172:80/...) then reach this server with an absolute URI on the request line; any
 * path is accepted. The server list sent at login points at http://127.0.0.1:PORT/GameServer/servlet.
 *
 * Wire format (client: HttpRequestTask, PacketRegistry): the POST body is `short id` + the
 * handler's write(); the reply is HTTP 200 with header GAME_PROTOCOL: WOD and body `short id`,
 * `byte status` (1 OK, 2 generic error, >=3 specific), then exactly what that handler's read()
 * takes for that status. An id answered here has one method below (it reads the request body and
 * writes the reply body, returning the status); other ids get status 2 (with
 * no body, except what errorBody lists).
 *
 * System properties: -Dstub.size=N  side of the square world in cells (default 40; cells are
 * 8 px, so a map of at least 40 fills the 240x320 screen).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public final class GameServerStub {

    // ------------------------------------------------------------------ state (memory only)

    static final class Account {
        int id;
        String name, password, mail1, mail2;       // register sends name, password, then two contact fields
        final List<Hero> heroes = new ArrayList<Hero>();
    }

    /** A character. race 1-4, cls 1-6, sex 1-2 as the client numbers them (1-based). */
    static final class Hero {
        int id;
        Account owner;
        String nick;
        byte race, cls, sex, level = 1;
        byte[] stats = new byte[5];                 // race base + class bonus (MainMenu.computeStats)
        int hp, maxHp, mp, maxMp, exp, nextExp = 100;
        int money = 100;
        final List<Item> bag = new ArrayList<Item>();
        int bagSize = 20;
        String map = MAP_KEY;                       // the map the hero is on
        int x = -1, y = -1;                         // last cell reported by the 1012 poll
        boolean online;
    }

    static final class Item {                       // bag entry, filled by later ids (shop, loot)
        int slotId, itemId, qty;
        String name;
    }

    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();   // key: lower-case name
    final Map<Integer, Hero> heroes = new LinkedHashMap<Integer, Hero>();
    private int nextAccountId = 1, nextHeroId = 1;
    private final int port;
    short replyId;                                 // the id the reply goes out under (a handler may answer as another id)

    GameServerStub(int port) {
        this.port = port;
    }

    // ------------------------------------------------------------------ dispatch

    /** One case per request id; each method reads the request body and writes the reply body. */
    private byte dispatch(short id, DataInputStream in, DataOutputStream out) throws IOException {
        switch (id) {
            case 1001: return register(in, out);
            case 1002: return login(in, out);
            case 9006: return forgotPassword(in, out);
            case 1013: return serverList(in, out);
            case 1005: return characterList(in, out);
            case 1006: return creationPreview(in, out);
            case 1007: return createCharacter(in, out);
            case 1008: return deleteCharacter(in, out);
            case 1010: return enterMap(in, out);
            case 1011: return mapLoaded(in, out);
            case 1012: return poll(in, out);
            case 9000: return keepAlive(in, out);
            case 9002: return quit(in, out);
            case 9003: return changeCharacter(in, out);
            default:
                // The other ids are answered by one class per group of jobs.
                Byte status = WorldIds.answer(this, id, in, out);
                if (status == null) status = BattleIds.answer(this, id, in, out);
                if (status == null) status = CharacterIds.answer(this, id, in, out);
                if (status == null) status = TradeIds.answer(this, id, in, out);
                if (status == null) status = SocialIds.answer(this, id, in, out);
                if (status == null) status = QuestIds.answer(this, id, in, out);
                if (status != null) return status;
                System.out.println("  (id " + id + " is not answered yet: status 2)");
                errorBody(id, out);
                return 2;
        }
    }

    /**
     * Bytes some handlers read whatever the status is, for the status-2 replies the dispatcher
     * makes itself (bad request body, id not answered yet): SavableState (1006) always reads two
     * lengths, TextIntStateIo (1010) and TextStateIo (3062) always read a UTF first.
     */
    private static void errorBody(short id, DataOutputStream out) throws IOException {
        switch (id) {
            case 1006: out.writeInt(0); out.writeInt(0); break;
            case 1010:
            case 3062: out.writeUTF(""); break;
            default: break;
        }
    }

    // ------------------------------------------------------------------ account server

    /** 1001 PlayerSaver: UTF name, password, two contact fields. 1 = as login; 6 = UTF message. */
    private byte register(DataInputStream in, DataOutputStream out) throws IOException {
        String name = in.readUTF(), password = in.readUTF(), mail1 = in.readUTF(), mail2 = in.readUTF();
        if (accounts.containsKey(name.toLowerCase())) {
            out.writeUTF("THAT LOGIN NAME IS ALREADY TAKEN.");
            return 6;
        }
        Account a = new Account();
        a.id = nextAccountId++;
        a.name = name;
        a.password = password;
        a.mail1 = mail1;
        a.mail2 = mail2;
        accounts.put(name.toLowerCase(), a);
        writeLoginReply(a, out);
        return 1;
    }

    /** 1002 ProfileCodec: UTF name, UTF password. 1 = ok; 3 = unknown name or wrong password. */
    private byte login(DataInputStream in, DataOutputStream out) throws IOException {
        String name = in.readUTF(), password = in.readUTF();
        if (QuestIds.writeUpdateNotice(this, out)) {
            return 1;                              // a newer client is out: 9001 instead of the login reply
        }
        Account a = accounts.get(name.toLowerCase());
        if (a == null || !a.password.equals(password)) {
            return 3;
        }
        writeLoginReply(a, out);
        return 1;
    }

    /** int account id (-> profile.level), UTF bulletin (blank: no bulletin screen), servers. */
    private void writeLoginReply(Account a, DataOutputStream out) throws IOException {
        out.writeInt(a.id);
        out.writeUTF(QuestIds.bulletin());
        writeServers(out);
    }

    /** byte n, n x {int id, UTF name, UTF address, byte status}; status 2-4 can be chosen. */
    private void writeServers(DataOutputStream out) throws IOException {
        out.writeByte(1);
        out.writeInt(1);
        out.writeUTF("STAND-IN");
        out.writeUTF("http://127.0.0.1:" + port + "/GameServer/servlet");
        out.writeByte(2);
    }

    /** 9006 NameSaveData: UTF name. 3 = no such name; 4 = UTF text shown as is (no mail is sent). */
    private byte forgotPassword(DataInputStream in, DataOutputStream out) throws IOException {
        Account a = accounts.get(in.readUTF().toLowerCase());
        if (a == null) {
            return 3;
        }
        out.writeUTF("THIS TEST SERVER SENDS NO MAIL. YOUR PASSWORD IS: " + a.password);
        return 4;
    }

    /** 1013 ItemListSaver: empty body. 1 = server list. */
    private byte serverList(DataInputStream in, DataOutputStream out) throws IOException {
        writeServers(out);
        return 1;
    }

    // ------------------------------------------------------------------ characters

    /** 1005 CharacterStore: int account id, int server id. 1 = character list. */
    private byte characterList(DataInputStream in, DataOutputStream out) throws IOException {
        Account a = accountById(in.readInt());
        in.readInt();
        if (a == null) {
            return 2;
        }
        for (Hero h : a.heroes) {
            h.online = false;
        }
        writeHeroes(a, out);
        return 1;
    }

    /** byte n, n x {int id, UTF nick, byte level, byte sex, byte race, byte class, int+PNG icon}. */
    private void writeHeroes(Account a, DataOutputStream out) throws IOException {
        out.writeByte(a.heroes.size());
        for (Hero h : a.heroes) {
            out.writeInt(h.id);
            out.writeUTF(h.nick);
            out.writeByte(h.level);
            out.writeByte(h.sex);
            out.writeByte(h.race);
            out.writeByte(h.cls);
            writeBlob(out, heroIcon(h.race, h.cls, h.sex));
        }
    }

    /**
     * 1006 SavableState: byte race (the random race the create screen starts with). The reply is
     * read whatever the status: int+PNG atlas and int+.dat for the preview sprite (slot 20001).
     */
    private byte creationPreview(DataInputStream in, DataOutputStream out) throws IOException {
        byte race = clamp(in.readByte(), 1, 4);
        writeBlob(out, heroAtlas(race, (byte) 1, (byte) 2));     // create screen starts at class 1, sex 2
        writeBlob(out, heroDat());
        return 1;
    }

    /**
     * 1007 ImageItemRecord: int account id, int server id, UTF nickname, byte race, byte class,
     * byte sex. 1 = int new id + int+PNG icon; 3 = nickname taken.
     */
    private byte createCharacter(DataInputStream in, DataOutputStream out) throws IOException {
        Account a = accountById(in.readInt());
        in.readInt();
        String nick = in.readUTF().trim();
        byte race = in.readByte(), cls = in.readByte(), sex = in.readByte();
        if (a == null || nick.length() == 0 || a.heroes.size() >= 3
                || race < 1 || race > 4 || cls < 1 || cls > 6 || sex < 1 || sex > 2) {
            return 2;
        }
        for (Hero other : heroes.values()) {
            if (other.nick.equalsIgnoreCase(nick)) {
                return 3;
            }
        }
        Hero h = new Hero();
        h.id = nextHeroId++;
        h.owner = a;
        h.nick = nick;
        h.race = race;
        h.cls = cls;
        h.sex = sex;
        for (int i = 0; i < 5; i++) {
            h.stats[i] = (byte) (RACE_BASE[race - 1][i] + CLASS_BONUS[cls - 1][i]);
        }
        h.maxHp = h.hp = 50 + 5 * h.stats[2];
        h.maxMp = h.mp = 20 + 5 * h.stats[3];
        a.heroes.add(h);
        heroes.put(h.id, h);
        out.writeInt(h.id);
        writeBlob(out, heroIcon(race, cls, sex));
        return 1;
    }

    /** 1008 IntSaver: int character id. Nothing read back; the client drops the slot on 1. */
    private byte deleteCharacter(DataInputStream in, DataOutputStream out) throws IOException {
        Hero h = heroes.remove(in.readInt());
        if (h == null) {
            return 2;
        }
        h.owner.heroes.remove(h);
        return 1;
    }

    /**
     * 9003 InventoryRecord: UTF name, int character id, byte 1, int account id, int server id.
     * 1 = the account's character list, as 1005.
     */
    private byte changeCharacter(DataInputStream in, DataOutputStream out) throws IOException {
        in.readUTF();
        Hero h = heroes.get(in.readInt());
        in.readByte();
        Account a = accountById(in.readInt());
        if (a == null && h != null) {
            a = h.owner;
        }
        if (a == null) {
            return 2;
        }
        if (h != null) {
            h.online = false;
        }
        writeHeroes(a, out);
        return 1;
    }

    // ------------------------------------------------------------------ in the world

    /**
     * 1010 TextIntStateIo: UTF name, int character id, UTF destination (profile.note: an exit's
     * label, the map's revive text, or a leftover when entering from the character list), byte
     * 1 = revive. The reply starts with a UTF whatever the status (the client keeps it as
     * profile.name and sends it first in later requests: the character's name); on 1 the level
     * follows (writeLevel).
     */
    private byte enterMap(DataInputStream in, DataOutputStream out) throws IOException {
        String name = in.readUTF();
        Hero h = findHero(name, in.readInt());
        String dest = in.readUTF();
        boolean revive = in.readByte() == 1;
        if (h == null) {
            out.writeUTF("");
            return 2;
        }
        // Coming from the character list (offline) the hero stands where it was last seen; an
        // exit, a portal or a revive puts it on the spawn point of the map it leads to
        // (WorldIds.enter: 4 = needs a pass, 5 = paid area, int fee follows).
        int[] fee = new int[1];
        byte status = WorldIds.enter(h, dest, revive, fee);
        if (revive && status == 1) {
            h.hp = h.maxHp;
        }
        out.writeUTF(h.nick);
        if (status == 1) {
            writeLevel(h, out);
        } else if (status == 5) {
            out.writeInt(fee[0]);
        }
        return status;
    }

    /** 1011 IconCacheLoader: UTF name, int id, UTF revive text. 1 = int n other players' sprites (0). */
    private byte mapLoaded(DataInputStream in, DataOutputStream out) throws IOException {
        Hero h = findHero(in.readUTF(), in.readInt());
        if (h == null) {
            return 2;
        }
        out.writeInt(0);
        return 1;
    }

    /**
     * 1012 GameStateSerializer (every 3 s): UTF name, int id, byte y, byte x (the hero's cell), then
     * a sync flag and party data, which are not needed here. 1 = the hero's state, nothing pending.
     */
    private byte poll(DataInputStream in, DataOutputStream out) throws IOException {
        Hero h = findHero(in.readUTF(), in.readInt());
        if (h == null) {
            return 2;
        }
        h.y = in.readByte();
        h.x = in.readByte();
        h.online = true;
        java.util.Set<Integer> known = WorldIds.readKnown(in);
        SocialIds.writePollGuild(this, h, out);   // guild id (0: none; else UTF name, byte rank follow)
        out.writeInt(h.hp);
        out.writeInt(h.maxHp);
        out.writeInt(h.mp);
        out.writeInt(h.maxMp);
        out.writeInt(h.exp);
        out.writeInt(h.nextExp);
        out.writeByte(h.level);
        out.writeInt(h.money);
        SocialIds.writePollSocial(this, h, out);  // invite kind (GameState.world), party members, chat messages
        WorldIds.writeOthers(this, h, known, out); // other players on the map
        out.writeBoolean(false);                  // paused
        out.writeShort(0);                        // gameLoop.zoom (unused)
        return 1;
    }

    /** 9000 SaveDataRecord: UTF name, int id. Nothing read back; the hero stays shown to others (WorldIds.lastSeen). */
    private byte keepAlive(DataInputStream in, DataOutputStream out) throws IOException {
        Hero h = findHero(in.readUTF(), in.readInt());
        if (h == null) {
            return 2;
        }
        WorldIds.lastSeen.put(h.id, System.currentTimeMillis());
        return 1;
    }

    /** 9002 VersionSaveHandler: UTF name, int id, byte 1 = chosen / 0 = idle. On 1 the client exits. */
    private byte quit(DataInputStream in, DataOutputStream out) throws IOException {
        Hero h = findHero(in.readUTF(), in.readInt());
        if (h != null) {
            h.online = false;
        }
        return 1;
    }

    Account accountById(int id) {
        for (Account a : accounts.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** By id; by name when the id is unknown (the client's header pair is being renamed). */
    Hero findHero(String name, int id) {
        Hero h = heroes.get(id);
        if (h != null) {
            return h;
        }
        for (Hero other : heroes.values()) {
            if (other.nick.equals(name)) {
                return other;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the world (1010 reply)

    static final int N = Math.max(40, Math.min(100, Integer.getInteger("stub.size", 40)));
    static final String MAP_KEY = "meadow";
    static final short HERO = 20001;               // footprint id of the hero and other players
    static final short GROUND = 100, WALL = 101, DOOR = 102, NPC = 201, MONSTER = 301;
    static final int WALL_X = N / 2 - 4, WALL_Y0 = N / 2 - 3, WALL_Y1 = N / 2 + 2;  // a row of walls
    static final int NPC_X = N / 2, NPC_Y = N / 2 - 4;
    static final int MON_X = N / 2 + 4, MON_Y = N / 2 + 4;

    static boolean isWall(int x, int y) {
        return x == WALL_X && y >= WALL_Y0 && y <= WALL_Y1;
    }

    static boolean canStand(int x, int y) {
        return x >= 0 && y >= 0 && x < N && y < N && !isWall(x, y)
                && !(x == NPC_X && y == NPC_Y) && !(x == MON_X && y == MON_Y);
    }

    /** LevelReader.readLevel. Cells are (x, y) as MapArray uses them: x = screen row, y = column. */
    void writeLevel(Hero h, DataOutputStream out) throws IOException {
        WorldIds.Place place = WorldIds.place(h.map);
        out.writeByte(0);                          // mode 0: the hero in full
        writeBlob(out, heroDat());
        writeBlob(out, heroAtlas(h.race, h.cls, h.sex));
        BattleIds.writeScripts(out);               // scripts: the hero's battle action names
        out.writeInt(h.hp);
        out.writeInt(h.maxHp);
        out.writeInt(h.mp);
        out.writeInt(h.maxMp);
        out.writeInt(h.exp);
        out.writeInt(h.nextExp);
        out.writeInt(h.money);
        CharacterIds.writeProfessions(this, h, out); // professions {byte, short, short}
        out.writeInt(0);                           // guild id (profile.count)
        out.writeUTF("");                          // guild name
        out.writeByte(0);                          // guild rank
        // map node: kind, flags, name, revive text (sent back as 1010 destination), own key, x, y
        WorldIds.writeNode(place, out);
        writeBlob(out, mainBlob(place));           // items, pinned ids, grid (MapRenderer.loadMap)
        writeBlob(out, humanBlob());               // recipes of hero / NPC / monster
        writeBlob(out, fixityBlob());
        out.writeInt(0);                           // background image
        out.writeInt(3);                           // images for tile and object ids
        out.writeShort(GROUND);
        writeBlob(out, tilePng(GROUND));
        out.writeShort(WALL);
        writeBlob(out, tilePng(WALL));
        out.writeShort(DOOR);
        writeBlob(out, tilePng(DOOR));
        // exits {byte facing, UTF prompt text, UTF destination, byte rank, power, cost, range}
        WorldIds.writeExits(place, out);
        // spawn points {byte x, byte y, short id, byte facing, byte kind}: one, where the hero
        // stands (the client picks at random among them on entry)
        out.writeInt(1);
        out.writeByte(h.x);
        out.writeByte(h.y);
        out.writeShort(1);
        out.writeByte(0);
        out.writeByte(0);
        WorldIds.writeEventPositions(h, place, out); // event positions (emptied chests)
        WorldIds.writeEvents(place, out);          // events / fixities (sign, chest, ore vein, portal)
        out.writeInt(0);                           // timed placements
        // NPCs {short id, byte rank, byte icon 1-23, UTF name, UTF title, menu, quests}
        out.writeInt(1);
        out.writeShort(NPC);
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF("ELDER");
        out.writeUTF("MERCHANT");
        // menu {UTF label, byte FlowController code, bool}: every NPC service FlowController offers
        String[] labels = {"SHOP", "MARKET", "EQUIPMENT", "BAG", "SKILLS", "TRAINING", "QUESTS", "TRAVEL", "CREATE GUILD", "GUILD", "LEAVE"};
        byte[] codes = {124, 121, 123, 125, 119, 122, 126, 116, 118, 117, 0};
        out.writeInt(labels.length);
        for (int i = 0; i < labels.length; i++) {
            out.writeUTF(labels[i]);
            out.writeByte(codes[i]);
            out.writeBoolean(true);
        }
        QuestIds.writeNpcQuests(this, h, out);     // quests {int, UTF, byte, byte}
        // monsters {short id, byte sprite, byte level, byte rank, UTF title, UTF name,
        //           byte step px, byte chase range, byte leash, int lives}
        out.writeInt(1);
        out.writeShort(MONSTER);
        out.writeByte(1);
        out.writeByte(1);
        out.writeByte(1);
        out.writeUTF("");
        out.writeUTF("SLIME");
        out.writeByte(1);
        out.writeByte(4);
        out.writeByte(5);
        out.writeInt(30);
        QuestIds.writeMapQuestBlocks(this, h, out); // quest offer, quest result, quest-log notice
    }

    /** Items {short id, byte h, byte w}, pinned ids, then the grid read by MapArray.load. */
    private static byte[] mainBlob(WorldIds.Place place) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        short[] ids = {HERO, GROUND, WALL, DOOR, NPC, MONSTER, WorldIds.SIGN, WorldIds.CHEST, WorldIds.VEIN, WorldIds.PORTAL};
        out.writeInt(ids.length);
        for (short id : ids) {
            out.writeShort(id);
            out.writeByte(1);
            out.writeByte(1);
        }
        out.writeInt(0);                           // pinned ids
        List<Integer> g = new ArrayList<Integer>();
        g.add(0);
        g.add(N);                                  // [1] width
        g.add(N);                                  // [2] height
        g.add(0);
        g.add(0);
        g.add((int) GROUND);                       // [5] ground tile
        // Tile layer: [6] the count of tile entries, then the entries.
        List<Integer> tiles = new ArrayList<Integer>();
        for (int[] c : WorldIds.doorCells(place)) {
            tiles.add(cell(c[0], c[1], DOOR));
        }
        g.add(tiles.size());
        g.addAll(tiles);
        // Object layer: int count of ints, then {cell*40000+id, layer 0 image | 1 human | 2 fixity}
        List<Integer> objects = new ArrayList<Integer>();
        for (int y = WALL_Y0; y <= WALL_Y1; y++) {
            objects.add(cell(WALL_X, y, WALL));
            objects.add(0);
        }
        objects.add(cell(NPC_X, NPC_Y, NPC));
        objects.add(1);
        objects.add(cell(MON_X, MON_Y, MONSTER));
        objects.add(1);
        WorldIds.addObjects(place, objects);
        g.add(objects.size());
        g.addAll(objects);
        out.writeInt(g.size());
        for (int v : g) {
            out.writeInt(v);
        }
        return bytes.toByteArray();
    }

    private static int cell(int x, int y, int id) {
        return (x * (N + 1) + y) * 40000 + id;
    }

    static final String[] ACTIONS = {"stand", "walk", "astart", "aend", "behit", "die", "dodge", "spell"};

    /** Animation list {byte mode (action index in the .dat), UTF name, bool loop, bool, byte 0}. */
    private static void writeAnims(DataOutputStream out) throws IOException {
        writeAnims(out, false);
    }

    /** In battle the actions after walk play once (byte 3) and then return to the label: stand, or die. */
    private static void writeAnims(DataOutputStream out, boolean battle) throws IOException {
        out.writeInt(ACTIONS.length);
        for (int i = 0; i < ACTIONS.length; i++) {
            out.writeByte(i);
            out.writeUTF(ACTIONS[i]);
            out.writeBoolean(!battle || i < 2);
            out.writeBoolean(false);
            out.writeByte(!battle || i < 2 ? 0 : 3);
            if (battle && i >= 2) {
                out.writeUTF(i == 5 ? "die" : "stand");
            }
        }
    }

    /**
     * Recipes (MapRenderer.loadRecipes) {byte key, byte type, UTF, byte level, int m, m x {byte
     * facing, byte v}}: level 0 hero and players, 1 NPCs, 2 monsters. Facing 0 carries the
     * animations (v = -1), facings 1-7 copy it (v = 0). Type 0 is the map, type 1 the battle
     * (HumanActor.setState).
     */
    private static byte[] humanBlob() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(6);
        for (int type = 0; type < 2; type++) {
            for (int level = 0; level < 3; level++) {
                out.writeByte(3 * type + level);
                out.writeByte(type);
                out.writeUTF("");
                out.writeByte(level);
                out.writeInt(8);
                out.writeByte(0);
                out.writeByte(-1);
                writeAnims(out, type == 1);
                for (int facing = 1; facing < 8; facing++) {
                    out.writeByte(facing);
                    out.writeByte(0);
                }
            }
        }
        return bytes.toByteArray();
    }

    /** Fixity kinds (MapRenderer.loadSkills) {byte kind, byte level, UTF, animations}: one, level 0. */
    private static byte[] fixityBlob() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);
        out.writeByte(0);
        out.writeByte(0);
        out.writeUTF("");
        writeAnims(out);
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ generated images and sprite data

    /** Base stats per race and class bonus, as ResourceLoader.frameTable / actionTable. */
    static final byte[][] RACE_BASE = {{20, 20, 20, 20, 20}, {16, 26, 20, 18, 20}, {21, 17, 18, 26, 18}, {25, 16, 16, 22, 21}};
    static final byte[][] CLASS_BONUS = {{3, 0, 0, 2, 0}, {0, 0, 3, 0, 2}, {1, 4, 0, 0, 0}, {0, 0, 2, 1, 2}, {1, 1, 1, 1, 1}, {0, 0, 2, 1, 2}};
    static final int[] SKIN = {0xF0C8A0, 0xD8B088, 0xA0D890, 0xC8A0F0};
    static final int[] CLOTH = {0xC03030, 0x3050C0, 0x30A040, 0x8040A0, 0xD0A020, 0x404040};
    static final int[] HAIR = {0x402010, 0xE0C040};

    /**
     * Sprite .dat, the layout of /data/npc.dat (Sprite.load): u16, u16, regions {x, y, w, h},
     * frames {skip, n, n x {region, flip, dx, dy}, 4 x originX, 4 x originY}, actions {size, n,
     * n x {frame, ticks}, flags}. Two 16x24 frames side by side; action i = ACTIONS[i], walk
     * alternates the two frames.
     */
    static byte[] heroDat() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(2);
        out.write(new byte[]{0, 0, 16, 24, 16, 0, 16, 24});
        out.writeShort(2);
        for (int f = 0; f < 2; f++) {
            out.write(new byte[]{0, 1, (byte) f, 0, -8, -24});
            out.write(new byte[8]);
        }
        out.writeShort(ACTIONS.length);
        for (int a = 0; a < ACTIONS.length; a++) {
            if (a == 1) {
                out.write(new byte[]{6, 2, 0, 3, 1, 3, 0});
            } else {
                out.write(new byte[]{4, 1, 0, 4, 0});
            }
        }
        return bytes.toByteArray();
    }

    /** The hero's atlas: two 16x24 frames (legs apart / together). */
    static byte[] heroAtlas(byte race, byte cls, byte sex) throws IOException {
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int f = 0; f < 2; f++) {
            drawHero(g, f * 16, f, race, cls, sex);
        }
        g.dispose();
        return png(img);
    }

    /** Character-list icon: the standing hero at twice the size. */
    static byte[] heroIcon(byte race, byte cls, byte sex) throws IOException {
        BufferedImage img = new BufferedImage(32, 48, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.scale(2, 2);
        drawHero(g, 0, 0, race, cls, sex);
        g.dispose();
        return png(img);
    }

    private static void drawHero(Graphics2D g, int ox, int frame, byte race, byte cls, byte sex) {
        g.setColor(new Color(HAIR[clamp(sex, 1, 2) - 1]));
        g.fillRect(ox + 4, 0, 8, 3);
        g.setColor(new Color(SKIN[clamp(race, 1, 4) - 1]));
        g.fillRect(ox + 5, 2, 6, 6);
        g.setColor(new Color(CLOTH[clamp(cls, 1, 6) - 1]));
        g.fillRect(ox + 3, 8, 10, 9);
        g.setColor(new Color(0x302018));
        if (frame == 0) {
            g.fillRect(ox + 4, 17, 3, 7);
            g.fillRect(ox + 9, 17, 3, 7);
        } else {
            g.fillRect(ox + 6, 17, 4, 7);
        }
    }

    /** 8x8 cell images for the ground, the walls and the exit. */
    static byte[] tilePng(short id) throws IOException {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        if (id == GROUND) {
            g.setColor(new Color(0x4A8A3A));
            g.fillRect(0, 0, 8, 8);
            g.setColor(new Color(0x3C7430));
            g.fillRect(1, 2, 1, 1);
            g.fillRect(5, 5, 1, 1);
        } else if (id == WALL) {
            g.setColor(new Color(0x808080));
            g.fillRect(0, 0, 8, 8);
            g.setColor(new Color(0x505050));
            g.drawLine(0, 3, 7, 3);
            g.drawLine(0, 7, 7, 7);
            g.drawLine(3, 0, 3, 3);
            g.drawLine(6, 4, 6, 7);
        } else {
            g.setColor(new Color(0x8A5A2A));
            g.fillRect(0, 0, 8, 8);
            g.setColor(new Color(0x2A1A0A));
            g.fillRect(2, 2, 4, 4);
        }
        g.dispose();
        return png(img);
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    /** int length + bytes, the client's blob layout (a length <= 0 means absent). */
    static void writeBlob(DataOutputStream out, byte[] data) throws IOException {
        out.writeInt(data.length);
        out.write(data);
    }

    static byte clamp(byte v, int lo, int hi) {
        return (byte) Math.max(lo, Math.min(hi, v));
    }

    // ------------------------------------------------------------------ HTTP

    /** Answers one POST: any path, body = short id + request; reply = short id, status, body. */
    synchronized byte[] answer(byte[] request) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(request));
        short id = in.readShort();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        byte status;
        replyId = id;
        try {
            status = dispatch(id, in, out);
        } catch (IOException e) {                  // request body shorter than the id needs
            System.out.println("  bad body for id " + id + ": " + e);
            body.reset();
            status = 2;
            replyId = id;
            errorBody(id, out);
        }
        out.flush();
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(reply);
        r.writeShort(replyId);
        r.writeByte(status);
        body.writeTo(r);
        System.out.println("id " + id + " <- " + request.length + " B, status " + status + ", -> " + (reply.size()) + " B");
        return reply.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] reply;
            int code = 200;
            String type = "application/octet-stream";
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                byte[] request = readAll(ex.getRequestBody());
                if (request.length < 2) {
                    code = 400;
                    reply = new byte[0];
                } else {
                    reply = answer(request);
                }
            } else {
                type = "text/plain";
                reply = ("GameServerStub: " + accounts.size() + " accounts, " + heroes.size()
                        + " characters. POST short id + body.\n").getBytes("UTF-8");
            }
            ex.getResponseHeaders().add("Content-Type", type);
            ex.getResponseHeaders().add("GAME_PROTOCOL", "WOD");
            ex.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
            if (reply.length > 0) {
                OutputStream os = ex.getResponseBody();
                os.write(reply);
                os.close();
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            throw e;
        } finally {
            ex.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        final GameServerStub stub = new GameServerStub(port);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 16);
        server.createContext("/", stub::handle);
        server.start();
        System.out.println("GameServerStub on http://127.0.0.1:" + port + "/ (world " + N + "x" + N
                + "); run the client with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + port);
    }
}
