import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Part of GameServerStub (the game-server stand-in): the answers for the quest jobs (quests at an
 * NPC, quest log, rewards). Four quests, kept per character: two the ELDER gives (a talk quest,
 * done once taken, and a kill quest, judged from the kills BattleIds reports through killed()),
 * one offered on entering a map once the talk quest is handed in (done by entering another map,
 * its result comes with that 1010 reply), and one started by using its reward item from the bag.
 */
final class QuestIds {
    private QuestIds() {
    }

    /** A quest of the stand-in's world. giver/turnIn: an NPC id, 0 = none (turnIn 0: done by entering another map). */
    static final class Quest {
        final int key;
        final short giver, turnIn;
        final String title, text, goal, finish;
        final String target;                        // the monster to kill, null: no kill goal
        final int count, exp, money;
        final int after;                            // offered on entering once this quest is handed in (giver 0)
        final int starter;                          // itemId of the bag item that starts it (giver 0)
        final int itemId;                           // reward item, 0: none
        final String item;
        final int next;                             // offered right after the hand-in (3007 follow-up)

        Quest(int key, short giver, short turnIn, String title, String text, String goal, String finish, String target,
              int count, int exp, int money, int after, int starter, int itemId, String item, int next) {
            this.key = key;
            this.giver = giver;
            this.turnIn = turnIn;
            this.title = title;
            this.text = text;
            this.goal = goal;
            this.finish = finish;
            this.target = target;
            this.count = count;
            this.exp = exp;
            this.money = money;
            this.after = after;
            this.starter = starter;
            this.itemId = itemId;
            this.item = item;
            this.next = next;
        }
    }

    static final short ELDER = GameServerStub.NPC;
    static final int OLD_MAP = 501;                 // itemId of the quest item the errand pays
    static final Quest[] QUESTS = {
        new Quest(101, ELDER, ELDER, "ELDER'S ERRAND", "THE ELDER WANTS A WORD WITH EVERY NEWCOMER. TAKE HIS ERRAND, THEN COME BACK TO HIM.",
                "TALK TO THE ELDER AGAIN.", "WELL DONE. TAKE THIS OLD MAP, IT MAY LEAD YOU SOMEWHERE.", null, 0, 100, 30, 0, 0,
                OLD_MAP, "OLD MAP", 102),
        new Quest(102, ELDER, ELDER, "SLIME HUNT", "A SLIME IS BOTHERING THE MEADOW. DRIVE IT OFF.", "KILL ONE SLIME.",
                "THE MEADOW IS SAFE AGAIN.", "SLIME", 1, 100, 10000, 0, 0, 0, null, 0),
        new Quest(103, (short) 0, (short) 0, "THE ROAD OUT", "EVERY PLACE HAS GATES THAT LEAD TO ANOTHER. FIND ONE AND GO THROUGH.",
                "GO THROUGH A GATE TO ANOTHER PLACE.", "YOU HAVE FOUND THE ROAD OUT.", null, 0, 10, 20, 101, 0, 0, null, 0),
        new Quest(104, (short) 0, ELDER, "THE OLD MAP", "THE OLD MAP SHOWS THE MEADOW. THE ELDER MAY KNOW MORE ABOUT IT.",
                "SHOW THE OLD MAP TO THE ELDER.", "THE ELDER KEEPS THE MAP. IT WAS HIS.", null, 0, 10, 10, 0, OLD_MAP,
                0, null, 0),
    };

    static {
        // The errand's reward goes into the bag kept by CharacterIds (3001) as a quest item.
        CharacterIds.Def d = new CharacterIds.Def();
        d.id = OLD_MAP;
        d.name = "OLD MAP";
        d.subtitle = "A MAP OF THE MEADOW. USE IT TO LEARN MORE.";
        d.kind = 4;
        d.stack = 1;
        CharacterIds.DEFS.put(OLD_MAP, d);
    }
    static final int LOG_SIZE = 10;

    /** A quest a character has taken and not handed in yet. */
    static final class Taken {
        final Quest quest;
        int kills;
        final String map;                           // where it was taken
        boolean entered;                            // turnIn 0: another map was entered since

        Taken(Quest quest, String map) {
            this.quest = quest;
            this.map = map;
        }

        boolean finished() {
            return quest.target != null ? kills >= quest.count : quest.turnIn != 0 || entered;
        }
    }

    static final Map<Integer, Map<Integer, Taken>> byHero = new HashMap<Integer, Map<Integer, Taken>>();
    static final Map<Integer, Set<Integer>> doneByHero = new HashMap<Integer, Set<Integer>>();
    static final Map<Integer, Integer> killsByHero = new HashMap<Integer, Integer>();
    static GameServerStub server;                   // the running stand-in (tests look at its heroes)

    static Map<Integer, Taken> taken(GameServerStub.Hero h) {
        Map<Integer, Taken> m = byHero.get(h.id);
        if (m == null) {
            byHero.put(h.id, m = new LinkedHashMap<Integer, Taken>());
        }
        return m;
    }

    static Set<Integer> done(GameServerStub.Hero h) {
        Set<Integer> s = doneByHero.get(h.id);
        if (s == null) {
            doneByHero.put(h.id, s = new HashSet<Integer>());
        }
        return s;
    }

    static Quest quest(int key) {
        for (Quest q : QUESTS) {
            if (q.key == key) {
                return q;
            }
        }
        return null;
    }

    static boolean open(GameServerStub.Hero h, Quest q) {
        return q != null && !taken(h).containsKey(q.key) && !done(h).contains(q.key);
    }

    /** For BattleIds (4002, a fight won): counts the kill for the hero's quests; the quest that moved on (the reply's "quest log updated" and its quest page), null: none. */
    static Quest killed(GameServerStub.Hero h, String monster) {
        Integer n = killsByHero.get(h.id);
        killsByHero.put(h.id, n == null ? 1 : n + 1);
        Quest moved = null;
        for (Taken t : taken(h).values()) {
            if (monster.equals(t.quest.target) && t.kills < t.quest.count) {
                t.kills++;
                moved = t.quest;
            }
        }
        return moved;
    }

    /** Reads the request body and writes the reply body for the ids of this group; null for any other id. */
    static Byte answer(GameServerStub server, short id, DataInputStream in, DataOutputStream out) throws IOException {
        QuestIds.server = server;
        switch (id) {
            case 3002: return questLog(server, in, out);
            case 3004: return questDetail(server, in, out);
            case 3005: return abandon(server, in, out);
            case 3006: return accept(server, in, out);
            case 3007: return handIn(server, in, out);
            case 5001: return questItem(server, in, out);
            default:
                return null;
        }
    }

    /**
     * 3002 TaskSaver: UTF name, int id. 1 = int n, n x {int key, byte state (2 goal line, 3 kill
     * rows), byte level, bool finished, UTF title, UTF goal, int hand-in NPC, state 2: UTF goal line;
     * state 3: int m x {UTF monster, byte killed, byte needed}}.
     */
    private static byte questLog(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        if (h == null) {
            return 2;
        }
        out.writeInt(taken(h).size());
        for (Taken t : taken(h).values()) {
            Quest q = t.quest;
            out.writeInt(q.key);
            out.writeByte(q.target != null ? 3 : 2);
            out.writeByte(1);
            out.writeBoolean(t.finished());
            out.writeUTF(q.title);
            out.writeUTF(q.goal);
            out.writeInt(q.turnIn);
            if (q.target != null) {
                out.writeInt(1);
                out.writeUTF(q.target);
                out.writeByte(t.kills);
                out.writeByte(q.count);
            } else {
                out.writeUTF(q.goal);
            }
        }
        return 1;
    }

    /** 3004 TradeSaver: UTF name, int id, int key. 1 = UTF text, UTF goal, int exp, int money, reward item; 3 = no such quest. */
    private static byte questDetail(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        Quest q = quest(in.readInt());
        if (h == null) {
            return 2;
        }
        if (q == null) {
            return 3;
        }
        out.writeUTF(q.text);
        out.writeUTF(q.goal);
        out.writeInt(q.exp);
        out.writeInt(q.money);
        writeReward(q, out);
        return 1;
    }

    /** int itemId (0: none), then UTF name, byte 0, byte count, int+PNG icon. */
    private static void writeReward(Quest q, DataOutputStream out) throws IOException {
        out.writeInt(q.itemId);
        if (q.itemId > 0) {
            out.writeUTF(q.item);
            out.writeByte(0);
            out.writeByte(1);
            GameServerStub.writeBlob(out, itemIcon());
        }
    }

    /** A 16x16 rolled parchment, the icon of the reward item. */
    static byte[] itemIcon() throws IOException {
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0xE8D8A0));
        g.fillRect(2, 3, 12, 10);
        g.setColor(new java.awt.Color(0x8A6A3A));
        g.drawRect(2, 3, 11, 9);
        g.drawLine(4, 6, 11, 6);
        g.drawLine(4, 9, 9, 9);
        g.dispose();
        return GameServerStub.png(img);
    }

    /**
     * 3006 StateFlagRecord: UTF name, int id, int key. 1 = short hand-in NPC (0: none), and when
     * not 0 bool finished (the client lists it there with flag 3, else 2); 3 = not available to
     * this character (taken, handed in, unknown); 6 = quest log full.
     */
    private static byte accept(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        Quest q = quest(in.readInt());
        if (h == null) {
            return 2;
        }
        if (!open(h, q)) {
            return 3;
        }
        if (taken(h).size() >= LOG_SIZE) {
            return 6;
        }
        Taken t = new Taken(q, h.map);
        taken(h).put(q.key, t);
        out.writeShort(q.turnIn);
        if (q.turnIn != 0) {
            out.writeBoolean(t.finished());
        }
        return 1;
    }

    /** 3005 ShortSaveHandler (abandon, from the quest log): UTF name, int id, int key. 1 = short NPC that offers it again (0: none). */
    private static byte abandon(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        int key = in.readInt();
        if (h == null || taken(h).remove(key) == null) {
            return 2;
        }
        out.writeShort(quest(key).giver);
        return 1;
    }

    /**
     * 3007 SessionPacket (hand in): UTF name, int id, int key. 1 = UTF finish text, int money, int
     * exp, reward item, int exp now, bool level up {int max HP, int max MP, int next exp, int n
     * x int, bool level 60 reached {int quests done, int kills, int 0, int 0, int 0}}, int
     * follow-up key {byte level, UTF title, UTF text, UTF goal, int exp, int money, reward item};
     * 3 = not finished; 4 = the bag has no room for the reward item.
     */
    private static byte handIn(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        int key = in.readInt();
        Taken t = h == null ? null : taken(h).get(key);
        if (t == null) {
            return 2;
        }
        if (!t.finished()) {
            return 3;
        }
        Quest q = t.quest;
        if (q.itemId > 0 && h.bag.size() >= h.bagSize) {
            return 4;
        }
        int levelBefore = h.level;
        pay(h, q);
        out.writeUTF(q.finish);
        out.writeInt(q.money);
        out.writeInt(q.exp);
        writeReward(q, out);
        out.writeInt(h.exp);
        out.writeBoolean(h.level > levelBefore);
        if (h.level > levelBefore) {
            out.writeInt(h.maxHp);
            out.writeInt(h.maxMp);
            out.writeInt(h.nextExp);
            out.writeInt(0);
            boolean sixty = levelBefore < 60 && h.level >= 60;
            out.writeBoolean(sixty);
            if (sixty) {
                Integer kills = killsByHero.get(h.id);
                out.writeInt(done(h).size());
                out.writeInt(kills == null ? 0 : kills);
                out.writeInt(0);
                out.writeInt(0);
                out.writeInt(0);
            }
        }
        Quest next = quest(q.next);
        if (open(h, next)) {
            out.writeInt(next.key);
            out.writeByte(1);
            out.writeUTF(next.title);
            out.writeUTF(next.text);
            out.writeUTF(next.goal);
            out.writeInt(next.exp);
            out.writeInt(next.money);
            writeReward(next, out);
        } else {
            out.writeInt(0);
        }
        return 1;
    }

    /** Marks the quest handed in and pays it: money, experience (level ups), the reward item into the bag; takes the item that started it. */
    private static void pay(GameServerStub.Hero h, Quest q) {
        taken(h).remove(q.key);
        done(h).add(q.key);
        h.money += q.money;
        h.exp += q.exp;
        while (h.exp >= h.nextExp) {                // as a won fight levels up (BattleIds 4002)
            h.exp -= h.nextExp;
            h.level++;
            h.nextExp *= 2;
            h.maxHp += 10;
            h.maxMp += 5;
            h.hp = h.maxHp;
            h.mp = h.cls == 1 ? 0 : h.maxMp;
        }
        if (q.itemId > 0) {
            CharacterIds.give(h, q.itemId, 1);
        }
        for (int i = 0; i < h.bag.size(); i++) {
            if (q.starter != 0 && h.bag.get(i).itemId == q.starter) {
                h.bag.remove(i);
                break;
            }
        }
    }

    /**
     * 5001 QuestItemRecord (USE on a quest item): UTF name, int id, int slotId. 1 = int key, UTF
     * title, UTF text, UTF goal, int exp, int money, reward item; 2 = no quest item in that slot.
     */
    private static byte questItem(GameServerStub server, DataInputStream in, DataOutputStream out) throws IOException {
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        int slotId = in.readInt();
        if (h == null) {
            return 2;
        }
        for (GameServerStub.Item item : h.bag) {
            for (Quest q : QUESTS) {
                if (item.slotId == slotId && q.starter != 0 && q.starter == item.itemId) {
                    writeQuest(q, out);
                    return 1;
                }
            }
        }
        return 2;
    }

    /** A quest page (EventRecord, also the end of 4002): int key, UTF title, UTF text, UTF goal, int exp, int money, reward item; int 0: none. */
    static void writeQuest(Quest q, DataOutputStream out) throws IOException {
        out.writeInt(q == null ? 0 : q.key);
        if (q != null) {
            out.writeUTF(q.title);
            out.writeUTF(q.text);
            out.writeUTF(q.goal);
            out.writeInt(q.exp);
            out.writeInt(q.money);
            writeReward(q, out);
        }
    }

    /** The bulletin the login and register replies carry (BulletinScreen): -Dstub.bulletin, none by default. */
    static String bulletin() {
        return System.getProperty("stub.bulletin", "");
    }

    /**
     * A newer client version, -Dstub.update=VERSION (none by default): the account server answers
     * a login as 9001 AccountPacket {UTF new version, UTF description, UTF issue time, UTF download
     * address}, which opens UpdateNoticeForm. False when no update is set.
     */
    static boolean writeUpdateNotice(GameServerStub server, DataOutputStream out) throws IOException {
        String version = System.getProperty("stub.update");
        if (version == null) {
            return false;
        }
        server.replyId = 9001;
        out.writeUTF(version);
        out.writeUTF("A NEWER VERSION OF THE GAME IS OUT. PLEASE UPDATE TO GO ON PLAYING.");
        out.writeUTF(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
        out.writeUTF("http://127.0.0.1/update/" + version);
        return true;
    }

    /** The quest list of the NPC in reply 1010: int count, then {int key, UTF title, byte level, byte flag 1 offered / 2 taken / 3 finished}. */
    static void writeNpcQuests(GameServerStub server, GameServerStub.Hero hero, DataOutputStream out) throws IOException {
        Map<Integer, Integer> flags = new LinkedHashMap<Integer, Integer>();
        for (Quest q : QUESTS) {
            if (q.giver == ELDER && open(hero, q)) {
                flags.put(q.key, 1);
            }
        }
        for (Taken t : taken(hero).values()) {
            if (t.quest.turnIn == ELDER) {
                flags.put(t.quest.key, t.finished() ? 3 : 2);
            }
        }
        out.writeInt(flags.size());
        for (Map.Entry<Integer, Integer> e : flags.entrySet()) {
            out.writeInt(e.getKey());
            out.writeUTF(quest(e.getKey()).title);
            out.writeByte(1);
            out.writeByte(e.getValue());
        }
    }

    /**
     * The end of reply 1010 (LevelReader): a quest offered on entering {int key, bool must accept,
     * byte level, UTF title, UTF text, UTF goal, int exp, int money, reward item}, a quest result
     * {int key, byte level, UTF title, UTF finish text, int exp, int money, reward item} (0: none),
     * then a UTF that GameScreen only tests for blank (not blank: "YOUR QUEST LOG HAS BEEN
     * UPDATED."). Entering another map than the one they were taken in finishes the taken quests
     * that have no hand-in NPC: the first is handed in and paid here.
     */
    static void writeMapQuestBlocks(GameServerStub server, GameServerStub.Hero hero, DataOutputStream out) throws IOException {
        Quest result = null;
        for (Taken t : taken(hero).values()) {
            if (t.quest.turnIn == 0 && !t.map.equals(hero.map)) {
                t.entered = true;
                if (result == null) {
                    result = t.quest;
                }
            }
        }
        if (result != null) {
            pay(hero, result);
        }
        Quest offer = null;
        for (Quest q : QUESTS) {
            if (offer == null && q.giver == 0 && q.starter == 0 && done(hero).contains(q.after) && open(hero, q)) {
                offer = q;
            }
        }
        if (offer != null) {
            out.writeInt(offer.key);
            out.writeBoolean(false);
            out.writeByte(1);
            out.writeUTF(offer.title);
            out.writeUTF(offer.text);
            out.writeUTF(offer.goal);
            out.writeInt(offer.exp);
            out.writeInt(offer.money);
            writeReward(offer, out);
        } else {
            out.writeInt(0);
        }
        if (result != null) {
            out.writeInt(result.key);
            out.writeByte(1);
            out.writeUTF(result.title);
            out.writeUTF(result.finish);
            out.writeInt(result.exp);
            out.writeInt(result.money);
            writeReward(result, out);
        } else {
            out.writeInt(0);
        }
        out.writeUTF("");
    }
}
