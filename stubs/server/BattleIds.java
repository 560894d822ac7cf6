import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of GameServerStub (the game-server stand-in): the answers for the battle jobs (monster fight, loot, duel).
 *
 * The rules that decide a fight (hits, damage, dodges, turns) run in the client; this stand-in sends
 * the stats of both sides when a fight starts and keeps what the client reports at its end (HP, MP,
 * potions used), then pays the reward: experience (and levels), money and a loot list to pick up
 * (taken with 3011/3012, which WorldIds answers for every loot list).
 */
final class BattleIds {
    private BattleIds() {
    }

    /** The server these ids last answered for (the tests look at its state). */
    static GameServerStub server;

    // ------------------------------------------------------------------ monsters

    /** A monster kind: the stats its fight stat block carries, and what it leaves behind. */
    static final class Monster {
        short id;
        String name;
        byte level, type = 1;                      // type: resource type (1 always attacks)
        int exp, gold, hp;
        short attackMin, attackMax, armor, accuracy, critical;
        int[][] loot;                              // {item id, qty}
    }

    /**
     * Keyed by Short: a lookup with an int key boxes to Integer and never matches.
     */
    static final Map<Short, Monster> MONSTERS = new HashMap<Short, Monster>();

    static {
        Monster m = new Monster();
        m.id = GameServerStub.MONSTER;
        m.name = "SLIME";
        m.level = 1;
        m.exp = 100;
        m.gold = 12;
        m.hp = 40;
        m.attackMin = 2;
        m.attackMax = 6;
        m.armor = 0;
        m.accuracy = 1100;                        // above 1000: it misses only the 1% every blow keeps
        m.critical = 50;
        m.loot = new int[][]{{CharacterIds.POTION, 1}, {CharacterIds.ORE, 2}};
        MONSTERS.put(m.id, m);
    }

    // ------------------------------------------------------------------ state, by hero id

    /** The monster a hero is fighting (from 4001 until 4002). */
    static final Map<Integer, Monster> fighting = new HashMap<Integer, Monster>();
    /** The bag slots of the items put on the battle bar at 4001. */
    static final Map<Integer, List<Integer>> onBar = new HashMap<Integer, List<Integer>>();
    /** Loot waiting to be picked up {loot id, item id, qty}: one list per hero for every loot list, answered (3011/3012) in WorldIds. */
    static final Map<Integer, List<int[]>> loot = WorldIds.loot;
    /** Fights that ended, by hero: {monster id, mode (1 won, 2 lost, 3 escaped), rounds}. */
    static final Map<Integer, List<int[]>> results = new HashMap<Integer, List<int[]>>();

    /** Reads the request body and writes the reply body for the ids of this group; null for any other id. */
    static Byte answer(GameServerStub server, short id, DataInputStream in, DataOutputStream out) throws IOException {
        // Other ids return null before anything is read, so the body is left for another group.
        switch (id) {
            case 4001: case 4002: case 4003: case 4004: case 4005: case 4006: case 4007: case 4008:
                break;
            default:
                return null;
        }
        BattleIds.server = server;
        // Every request of this group opens with the hero's UTF and int; an unknown hero gets 2
        // and the rest of the body stays unread.
        GameServerStub.Hero h = server.findHero(in.readUTF(), in.readInt());
        if (h == null) {
            return 2;
        }
        switch (id) {
            case 4001: return startFight(h, in, out);
            case 4002: return endFight(h, in, out);
            case 4003: return challenge(server, h, in);
            case 4004: return answerChallenge(h, in);
            case 4005: return startDuel(h, in, out);
            case 4006: return move(h, in);
            case 4007: return duelPoll(h, in, out);
            case 4008: return endDuel(h, in);
            default: return 2;
        }
    }

    /** The hero's scripts in reply 1010 {byte action kind, UTF name}, as HumanActor asks for them in battle. */
    static void writeScripts(DataOutputStream out) throws IOException {
        // The index of each name is its action kind byte.
        String[] names = {"stand", "astart", "aend", "dodge", "behit", "die", "spell"};
        out.writeInt(names.length);
        for (int i = 0; i < names.length; i++) {
            out.writeByte(i);
            out.writeUTF(names[i]);
        }
    }

    // ------------------------------------------------------------------ the fight stat block

    private static int weapon(GameServerStub.Hero h, boolean max) {
        // Sums the damage of every worn type-1 item; nothing worn gives 0.
        int n = 0;
        Map<Integer, GameServerStub.Item> worn = CharacterIds.worn.get(h.id);
        for (GameServerStub.Item it : worn == null ? new ArrayList<GameServerStub.Item>() : worn.values()) {
            CharacterIds.Def d = CharacterIds.DEFS.get(it.itemId);
            if (d != null && d.type == 1) {
                n += max ? d.maxDamage : d.minDamage;
            }
        }
        return n;
    }

    /**
     * The stat block MapStateSaver (4001) and SaveGame (4005) read: byte type, 5 base stats, int max
     * HP, short max MP, attack min/max, speed, armor, magic attack/defense, accuracy, crit (per mille),
     * critical, resistance, spell accuracy/crit, tempo, -, spirit, HP and MP regain per turn, int, ...
     * 4001 adds elementC and the dodge (per mille) at the end.
     */
    static void writeHeroStats(GameServerStub.Hero h, DataOutputStream out, boolean full) throws IOException {
        int str = h.stats[0], agi = h.stats[1], sta = h.stats[2], wis = h.stats[3], spi = h.stats[4];
        out.writeByte(h.cls);
        out.writeShort(str);
        out.writeShort(agi);
        // Wisdom goes before stamina here, unlike their order in h.stats.
        out.writeShort(wis);
        out.writeShort(sta);
        out.writeShort(spi);
        out.writeInt(h.maxHp);
        out.writeShort(h.maxMp);
        // Example: strength 20 with a 3-7 weapon gives attack 8 to 17.
        out.writeShort(str / 4 + weapon(h, false));   // attack min
        out.writeShort(str / 2 + weapon(h, true));    // attack max
        out.writeShort(agi);                          // speed
        out.writeShort(sta * 2);                      // armor (per mille off the damage taken)
        out.writeShort(0);                            // magic attack
        out.writeShort(wis * 2);                      // magic defense
        out.writeShort(900);                          // accuracy
        out.writeShort(50 + agi);                     // critical hits (per mille of the hits)
        out.writeShort(50 + agi);                     // critical (shown)
        out.writeShort(wis * 3);                      // resistance
        out.writeShort(900);                          // spell accuracy
        out.writeShort(50);                           // spell critical
        out.writeShort(0);                            // tempo
        out.writeShort(0);
        out.writeShort(spi);                          // spirit
        out.writeShort(0);                            // HP regained per turn
        out.writeShort(5);                            // RP gained per turn (resource type 1)
        out.writeInt(0);
        out.writeShort(5);                            // TP gained per turn (resource type 3)
        out.writeShort(wis / 5);                      // MP regained per turn (the others)
        // Each slot is a byte and two shorts, 5 bytes in all.
        for (int e = 0; e < 2; e++) {                 // two element slots: none
            out.writeByte(0);
            out.writeShort(0);
            out.writeShort(0);
        }
        // Only 4001 passes full; 4005 leaves these three bytes out.
        if (full) {
            out.writeByte(0);
            out.writeShort(agi * 2);                  // dodge (per mille off the attacker's accuracy)
        }
    }

    /** The monster's block in 4001: UTF name, byte phase, int level, exp, gold, byte, then the stat block up to the MP regain. */
    private static void writeMonsterStats(Monster m, DataOutputStream out) throws IOException {
        out.writeUTF(m.name);
        out.writeByte(1);                             // phase: its image on the map (mar.dat)
        out.writeInt(m.level);
        out.writeInt(m.exp);
        out.writeInt(m.gold);
        out.writeByte(0);
        // The resource type sits where the hero block puts its class.
        out.writeByte(m.type);
        // All five base stats are 10.
        for (int i = 0; i < 5; i++) {
            out.writeShort(10);
        }
        out.writeInt(m.hp);
        out.writeShort(0);                            // max MP
        out.writeShort(m.attackMin);
        out.writeShort(m.attackMax);
        out.writeShort(10);                           // speed
        out.writeShort(m.armor);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(m.accuracy);
        out.writeShort(m.critical);
        out.writeShort(m.critical);
        out.writeShort(0);                            // resistance
        // Spell accuracy repeats the monster's accuracy.
        out.writeShort(m.accuracy);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);
        out.writeShort(0);                            // HP regained per turn
        out.writeShort(0);                            // RP gained per turn
    }

    // ------------------------------------------------------------------ skills and items on the battle bar

    /** The hero's hotkeys (CharacterIds: {1 item / 2 skill, slot or skill id, column, row}). */
    private static List<int[]> hotkeys(GameServerStub.Hero h) {
        // The stored list itself when there is one, so changes to it persist; otherwise a fresh
        // empty list.
        List<int[]> keys = CharacterIds.hotkeys.get(h.id);
        return keys == null ? new ArrayList<int[]>() : keys;
    }

    /**
     * The first item with that slot id, or null.
     */
    private static GameServerStub.Item inBag(GameServerStub.Hero h, int slotId) {
        for (GameServerStub.Item it : h.bag) {
            if (it.slotId == slotId) {
                return it;
            }
        }
        return null;
    }

    /** Items that can be used in battle: the healing potions (the only battle consumable in the catalog). */
    private static boolean usableInBattle(GameServerStub.Item it) {
        // A null item, or one with no definition, is never usable.
        CharacterIds.Def d = it == null ? null : CharacterIds.DEFS.get(it.itemId);
        return d != null && d.kind == 1 && d.use == 1 && (d.where & 2) != 0;
    }

    /** Skill definition (UnitInfo2): how a CharacterIds skill fights. */
    private static void writeSkill(GameServerStub.Hero h, CharacterIds.Skill s, DataOutputStream out) throws IOException {
        out.writeInt(s.id);
        GameServerStub.writeBlob(out, CharacterIds.icon(1000 + s.id));
        out.writeInt(0);                              // overlay animation: none
        out.writeInt(0);
        out.writeUTF(s.name);
        out.writeByte(0);
        out.writeByte(s.type);
        out.writeByte(s.cooldown);                    // turns to recharge
        out.writeShort(s.cost);                       // MP cost
        out.writeByte(0);
        // Any skill with a positive effect heals; skill 4 is the only other skill treated as a
        // spell.
        boolean heal = s.effect > 0;
        boolean spell = heal || s.id == 4;
        out.writeByte(1);                             // elementB: whole stat
        out.writeByte(heal ? 1 : 2);                  // elementC: 1 heal, 2 damage
        out.writeByte(spell ? 2 : 1);                 // agility: 1 weapon blow, 2 spell
        out.writeByte(heal ? 1 : 0);                  // wisdom: 1 on oneself
        out.writeUTF(s.desc);
        out.writeByte(0);
        int min, max;
        if (heal) {
            min = max = s.effect;
        } else if (spell) {
            min = max = 25;
        } else {
            // A weapon blow hits 5 above the plain attack: strength 20 with a 3-7 weapon gives 13
            // to 22.
            min = h.stats[0] / 4 + weapon(h, false) + 5;
            max = h.stats[0] / 2 + weapon(h, true) + 5;
        }
        out.writeShort(min);
        out.writeShort(max);
        out.writeByte(0);
        out.writeByte(0);
        out.writeByte(0);                             // no extra roll
        out.writeInt(0);                              // effects
    }

    // ------------------------------------------------------------------ 4001 a fight starts

    /** 4001 MapStateSaver: short monster id, byte selection. */
    private static byte startFight(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        // Both fields are read before the checks; an unknown monster or a hero at 0 HP gets 2.
        Monster m = MONSTERS.get(in.readShort());
        byte selection = in.readByte();
        if (m == null || h.hp <= 0) {
            return 2;
        }
        // Kept until 4002, so the reward follows the monster fought.
        fighting.put(h.id, m);
        GameServerStub.writeBlob(out, arena());
        out.writeByte(selection);
        GameServerStub.writeBlob(out, GameServerStub.heroDat());                      // the hero in battle
        GameServerStub.writeBlob(out, GameServerStub.heroAtlas(h.race, h.cls, h.sex));
        writeHeroStats(h, out, true);
        out.writeInt(0);                              // effects on the hero
        List<CharacterIds.Skill> skills = new ArrayList<CharacterIds.Skill>();
        List<int[]> skillKeys = new ArrayList<int[]>();
        List<int[]> itemKeys = new ArrayList<int[]>();
        for (int[] k : hotkeys(h)) {
            // Only type-3 skills go on the battle bar.
            if (k[0] == 2 && CharacterIds.SKILLS.get(k[1]) != null && CharacterIds.SKILLS.get(k[1]).type == 3) {
                skillKeys.add(k);
                skills.add(CharacterIds.SKILLS.get(k[1]));
            } else if (k[0] == 1 && usableInBattle(inBag(h, k[1]))) {
                itemKeys.add(k);
            }
        }
        out.writeInt(skillKeys.size());               // skills on the bar {id, turns left, column, row}
        for (int[] k : skillKeys) {
            out.writeInt(k[1]);
            out.writeByte(0);
            out.writeByte(k[2]);
            out.writeByte(k[3]);
        }
        out.writeInt(itemKeys.size());                // items on the bar
        List<Integer> bar = new ArrayList<Integer>();
        // Replaces any bar left from an earlier 4001; 4002 uses it to tell which slots were spent.
        onBar.put(h.id, bar);
        for (int[] k : itemKeys) {
            bar.add(k[1]);
            // Not null: usableInBattle found this slot and its definition above.
            GameServerStub.Item it = inBag(h, k[1]);
            CharacterIds.Def d = CharacterIds.DEFS.get(it.itemId);
            out.writeInt(it.slotId);
            out.writeInt(it.itemId);                  // items of one kind share a cooldown
            GameServerStub.writeBlob(out, CharacterIds.icon(it.itemId));
            out.writeUTF(d.name);
            out.writeByte(1);
            out.writeByte(d.stage);
            out.writeByte(it.qty);                    // how many are left
            out.writeByte(1);                         // use: restore
            out.writeByte(11);                        // HP
            out.writeShort(d.amount);
            out.writeByte(1);                         // an amount, not per mille
            out.writeByte(2);                         // turns to recharge
            out.writeByte(0);                         // turns left
            out.writeShort(0);
            // Item entries put the row before the column, the reverse of the skill entries.
            out.writeByte(k[3]);                      // row
            out.writeByte(k[2]);                      // column
            out.writeInt(0);
        }
        // The monster is laid out with the hero's frame data too.
        GameServerStub.writeBlob(out, GameServerStub.heroDat());                      // the monster in battle
        GameServerStub.writeBlob(out, monsterAtlas());
        GameServerStub.writeBlob(out, monsterPortrait());
        writeMonsterStats(m, out);
        out.writeInt(0);                              // the monster's skills
        out.writeInt(skills.size());                  // skill definitions
        for (CharacterIds.Skill s : skills) {
            writeSkill(h, s, out);
        }
        out.writeInt(0);                              // effect definitions
        return 1;
    }

    // ------------------------------------------------------------------ 4002 the fight ends

    /**
     * 4002 SaveGameState: short monster id, byte row, byte column, byte mode (1 won, 2 lost, 3 left),
     * short rounds, [int HP, int MP], effects {int, int, int}, used items {int slot id}, items on the
     * bar {int slot id, byte left, byte use}, skills {int id, byte turns}.
     */
    private static byte endFight(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        short monsterId = in.readShort();
        // Row and column are read and ignored.
        in.readByte();
        in.readByte();
        byte mode = in.readByte();
        short rounds = in.readShort();
        // HP and MP come only with modes 1-3 and are clamped: a report of 120 against a max of 100
        // keeps 100, and -5 gives 0.
        if (mode >= 1 && mode <= 3) {
            h.hp = Math.max(0, Math.min(h.maxHp, in.readInt()));
            h.mp = Math.max(0, Math.min(h.maxMp, in.readInt()));
        }
        // Effects and used items are skipped.
        for (int i = in.readInt(); i > 0; i--) {
            in.readInt();
            in.readInt();
            in.readInt();
        }
        for (int i = in.readInt(); i > 0; i--) {
            in.readInt();
        }
        // Removed here, so a second 4002 without a new 4001 cannot touch the bag.
        List<Integer> bar = onBar.remove(h.id);
        for (int i = in.readInt(); i > 0; i--) {
            int slotId = in.readInt();
            GameServerStub.Item it = inBag(h, slotId);
            int left = in.readByte();
            in.readByte();
            // A count can only drop, and each bar slot counts once: 3 potions reported as 1 leave
            // 1, reported as 5 stay 3. The cast picks remove(Object); remove(int) would take the
            // slot id as an index.
            if (it != null && bar != null && bar.remove((Integer) slotId) && left < it.qty) {
                it.qty = Math.max(0, left);
            }
        }
        // A bar slot the client did not report counts as emptied.
        for (int slotId : bar == null ? new ArrayList<Integer>() : bar) {
            GameServerStub.Item it = inBag(h, slotId);
            if (it != null) {
                it.qty = 0;                           // used up in the fight: no longer on the bar
            }
        }
        for (int i = in.readInt(); i > 0; i--) {
            in.readInt();
            in.readByte();
        }
        // Iterates a copy, so removing from the bag does not break the loop.
        for (GameServerStub.Item it : new ArrayList<GameServerStub.Item>(h.bag)) {
            if (it.qty <= 0) {
                h.bag.remove(it);
            }
        }
        // Without a 4001 record, the monster id in the request is used, so the reward still comes.
        Monster m = fighting.remove(h.id);
        if (m == null) {
            m = MONSTERS.get(monsterId);
        }
        List<int[]> done = results.get(h.id);
        if (done == null) {
            results.put(h.id, done = new ArrayList<int[]>());
        }
        // Recorded for every mode, even when the monster is unknown.
        done.add(new int[]{monsterId, mode, rounds});
        out.writeBoolean(false);                      // equipment damaged
        // A loss, an escape or an unknown monster ends the reply after this flag.
        if (mode != 1 || m == null) {
            return 1;
        }
        h.exp += m.exp;
        h.money += m.gold;
        boolean up = h.exp >= h.nextExp;
        // The total is sent before a level's share comes off: 950 + 100 with 1000 needed sends
        // 1050, then keeps 50 and needs 2000.
        out.writeInt(h.exp);
        out.writeBoolean(up);
        // At most one level per fight, even when the remainder still reaches the new threshold.
        if (up) {
            h.exp -= h.nextExp;
            h.level++;
            h.nextExp *= 2;
            h.maxHp += 10;
            h.maxMp += 5;
            h.hp = h.maxHp;
            // Class 1 starts the new level with 0 MP, the others full.
            h.mp = h.cls == 1 ? 0 : h.maxMp;
            out.writeInt(h.maxHp);
            out.writeInt(h.maxMp);
            out.writeInt(h.nextExp);
            out.writeInt(0);                          // hotkey ids: kept
            out.writeBoolean(false);                  // achievement
        }
        QuestIds.Quest moved = QuestIds.killed(h, m.name);
        out.writeBoolean(moved != null);              // quest log updated (a kill quest moved on)
        out.writeInt(m.exp);                          // shown: EX
        out.writeInt(m.gold);                         // shown: MONEY
        out.writeInt(0);
        // Each entry is {loot id, item id, qty}.
        List<int[]> left = WorldIds.offer(h, m.loot);
        out.writeInt(left.size());
        for (int[] l : left) {
            CharacterIds.Def d = CharacterIds.DEFS.get(l[1]);
            out.writeInt(l[0]);
            GameServerStub.writeBlob(out, CharacterIds.icon(l[1]));
            // An item with no definition shows as "ITEM" and its id, at stage 1.
            out.writeUTF(d == null ? "ITEM " + l[1] : d.name);
            out.writeByte(d == null ? 1 : d.stage);
            out.writeByte(l[2]);
        }
        QuestIds.writeQuest(moved, out);              // that quest's page (its FINISH hands it in)
        return 1;
    }

    // ------------------------------------------------------------------ the duel (4003-4008)

    /**
     * A duel between two online heroes: a challenged b (4003), b answers (4004); b moves first. Each
     * move (4006) is kept for the other side, whose 4007 poll brings it; the winner's last blow
     * comes with its 4008.
     */
    static final class Duel {
        GameServerStub.Hero a, b;
        int state;                                // 0 asked, 1 refused, 2 withdrawn, 3 on, 4 over
        int turn;                                 // the hero whose move it is
        Move last;                                // the last move, for the other side to replay
        int winner;                               // when over: the winner's id (0: left, see leaver)
        int leaver;                               // when over: who left the fight (4008 mode 3)
        boolean delivered;                        // the last move has reached the side whose turn it is

        /**
         * Returns a for any hero but a, so h must be one of the two.
         */
        GameServerStub.Hero other(GameServerStub.Hero h) {
            return h == a ? b : a;
        }
    }

    /** One move as WorldSave / GameStateSaver write it (TurnState). */
    static final class Move {
        int by;
        byte kind, stance, facing, actionType, element;
        int hp, mp, startX, startY, damage, targetId, extra0, extra1;
        int[] ints = new int[0], entities = new int[0];
    }

    /** Duels by hero id (both sides). */
    static final Map<Integer, Duel> duels = new HashMap<Integer, Duel>();
    /** Duels that ended: {winner id (0 none), loser or leaver id, 1 won / 3 left}. */
    static final List<int[]> duelResults = new ArrayList<int[]>();

    /** 4003 TradeRecord: int target id, byte 1 challenge / 0 withdraw. 3 = busy or offline. */
    private static byte challenge(GameServerStub server, GameServerStub.Hero h, DataInputStream in) throws IOException {
        // The target is read even for a withdrawal, where it is not used.
        GameServerStub.Hero t = server.heroes.get(in.readInt());
        byte ask = in.readByte();
        Duel d = duels.get(h.id);
        if (ask == 0) {
            // Only the challenger can withdraw, and only while the challenge is unanswered; this
            // clears both entries and the pending invite. Any other withdrawal still answers 1.
            if (d != null && d.a == h && d.state == 0) {
                d.state = 2;
                duels.remove(h.id);
                duels.remove(d.b.id);
                SocialIds.invites.remove(d.b.id);
            }
            return 1;
        }
        // 3 also when either side is already in a duel, or the target has an invite of any kind
        // waiting.
        if (t == null || t == h || !t.online || d != null || duels.get(t.id) != null || SocialIds.invites.get(t.id) != null) {
            return 3;
        }
        d = new Duel();
        d.a = h;
        d.b = t;
        // Both heroes map to the same Duel.
        duels.put(h.id, d);
        duels.put(t.id, d);
        SocialIds.Invite inv = new SocialIds.Invite();     // shown by the target's next poll (InviteDialog 4)
        inv.kind = 4;
        inv.fromId = h.id;
        inv.fromName = h.nick;
        SocialIds.invites.put(t.id, inv);
        return 1;
    }

    /** 4004 SettingsSaver: int challenger id, byte 1 agree / 0 refuse. 3 = the challenge is gone. */
    private static byte answerChallenge(GameServerStub.Hero h, DataInputStream in) throws IOException {
        int from = in.readInt();
        byte agree = in.readByte();
        Duel d = duels.get(h.id);
        SocialIds.Invite inv = SocialIds.invites.get(h.id);
        // A duel invite is dropped whatever the answer, even when the challenge is gone.
        if (inv != null && inv.kind == 4) {
            SocialIds.invites.remove(h.id);
        }
        // Only the challenged hero can answer, naming the right challenger, while the challenge is
        // unanswered.
        if (d == null || d.b != h || d.a.id != from || d.state != 0) {
            return 3;
        }
        if (agree == 1) {
            d.state = 3;
            // The challenged hero moves first.
            d.turn = h.id;
        } else {
            d.state = 1;
            // Only b's entry goes; a keeps the duel until its poll sees the refusal.
            duels.remove(h.id);
        }
        return 1;
    }

    /** The opponent's stats in 4005: what SaveGame reads after the player's own bar. */
    private static void writeOpponent(GameServerStub.Hero o, DataOutputStream out) throws IOException {
        GameServerStub.writeBlob(out, GameServerStub.heroDat());
        GameServerStub.writeBlob(out, GameServerStub.heroAtlas(o.race, o.cls, o.sex));
        writeScripts(out);
        out.writeUTF(o.nick);
        out.writeByte(o.race);
        out.writeByte(o.cls);
        out.writeByte(o.sex);
        out.writeInt(o.hp);
        out.writeInt(o.mp);
        out.writeInt(o.maxHp);
        out.writeInt(o.maxMp);
        out.writeByte(o.level);
        out.writeByte(o.race);
        out.writeInt(o.exp);
        out.writeShort(o.level);
        out.writeShort(0);
        // Example: strength 20 and agility 30 give attack 10, dodge 60 per mille and critical 80.
        out.writeShort(o.stats[0] / 2);               // attack
        out.writeShort(o.stats[1] * 2);               // dodge (per mille off the attacker's accuracy)
        out.writeShort(900);                          // accuracy
        out.writeShort(50 + o.stats[1]);              // critical hits
        out.writeInt(0);
    }

    /** 4005 SaveGame: int opponent id, bool challenger, byte selection. 1 = both sides' stats. */
    private static byte startDuel(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        in.readBoolean();
        byte selection = in.readByte();
        Duel d = duels.get(h.id);
        // Only a duel both sides agreed to and not yet over.
        if (d == null || d.state != 3) {
            return 2;
        }
        GameServerStub.writeBlob(out, arena());
        out.writeByte(selection);
        GameServerStub.writeBlob(out, GameServerStub.heroDat());
        GameServerStub.writeBlob(out, GameServerStub.heroAtlas(h.race, h.cls, h.sex));
        // Without full, the duel block has no dodge fields.
        writeHeroStats(h, out, false);
        out.writeInt(0);                              // skills on the bar
        out.writeInt(0);                              // items on the bar
        writeOpponent(d.other(h), out);
        out.writeInt(0);                              // skill definitions
        out.writeInt(0);                              // effect definitions
        return 1;
    }

    /** A move: byte kind, stance, facing; unless kind 4: int HP, MP, the kind's fields, 2 ints, ints, effects. */
    private static Move readMove(GameServerStub.Hero h, DataInputStream in) throws IOException {
        Move m = new Move();
        m.by = h.id;
        m.kind = in.readByte();
        m.stance = in.readByte();
        m.facing = in.readByte();
        // Kind 4 carries only the three bytes.
        if (m.kind != 4) {
            m.hp = in.readInt();
            m.mp = in.readInt();
            switch (m.kind) {
                case 1:
                    m.startX = in.readInt();
                    break;
                case 2:
                    m.startY = in.readInt();
                    m.startX = in.readInt();
                    m.damage = in.readInt();
                    m.targetId = in.readInt();
                    m.actionType = in.readByte();
                    break;
                case 3:
                    m.damage = in.readInt();
                    m.element = in.readByte();
                    break;
                default:
                    break;
            }
            m.extra0 = in.readInt();
            m.extra1 = in.readInt();
            m.ints = new int[in.readInt()];
            for (int i = 0; i < m.ints.length; i++) {
                m.ints[i] = in.readInt();
            }
            m.entities = new int[in.readInt()];
            for (int i = 0; i < m.entities.length; i++) {
                m.entities[i] = in.readInt();
            }
            // The mover's own HP and MP follow what it reports, clamped to 0 and its maxima.
            h.hp = Math.max(0, Math.min(h.maxHp, m.hp));
            h.mp = Math.max(0, Math.min(h.maxMp, m.mp));
        }
        return m;
    }

    /** 4006 WorldSave: int opponent id, bool challenger, the move. 4 = the duel has ended. */
    private static byte move(GameServerStub.Hero h, DataInputStream in) throws IOException {
        in.readInt();
        in.readBoolean();
        Move m = readMove(h, in);
        Duel d = duels.get(h.id);
        // A missing or ended duel answers 4 and drops this hero's entry.
        if (d == null || d.state != 3) {
            duels.remove(h.id);
            return 4;
        }
        // Out of turn: 2, and the move is dropped.
        if (d.turn != h.id) {
            return 2;
        }
        d.last = m;
        // The turn passes, and the new move waits for the other side's poll.
        d.turn = d.other(h).id;
        d.delivered = false;
        return 1;
    }

    /**
     * The move as the other side replays it (BattleScreen.replayAttack / replaySkill): the mover
     * records stance 1 normal / 2 critical and facing 3 damage / 0 none; the replay reads facing 2
     * as a critical, stance 3 as damage, 0 as a heal (skills) and anything else as a dodge.
     */
    private static void writeMove(Move m, DataOutputStream out) throws IOException {
        byte stance = m.stance, facing = m.facing;
        // Kinds 1 and 2 swap stance and facing: a critical blow that hit (stance 2, facing 3) goes
        // out as stance 3, facing 2. A kind 2 with no damage mark but damage above 0 goes out as a
        // heal (0); anything else goes out as a dodge (4).
        if (m.kind == 1 || m.kind == 2) {
            facing = m.stance;
            stance = m.facing == 3 ? 3 : m.kind == 2 && m.damage > 0 ? 0 : (byte) 4;
        }
        out.writeByte(m.kind);
        out.writeByte(stance);
        out.writeByte(facing);
        out.writeInt(m.hp);
        out.writeInt(m.mp);
        switch (m.kind) {
            case 1:
                out.writeInt(m.startX);
                break;
            case 2:
                out.writeInt(m.startY);
                out.writeInt(m.startX);
                out.writeInt(m.damage);
                out.writeInt(m.targetId);
                out.writeByte(m.actionType);
                break;
            case 3:
                out.writeInt(m.damage);
                out.writeByte(m.element);
                break;
            default:
                break;
        }
        out.writeInt(m.extra0);
        out.writeInt(m.extra1);
        out.writeInt(m.ints.length);
        for (int v : m.ints) {
            out.writeInt(v);
        }
        out.writeInt(m.entities.length);              // effects: {int id, icon, ...}; none are made here
        for (int v : m.entities) {
            out.writeInt(v);
            out.writeInt(0);
            out.write(new byte[14]);
            out.writeUTF("");
        }
    }

    /**
     * 4007 FightSaveSerializer (every 3 s during a challenge and a duel): int opponent id, bool
     * challenger. 1 = byte invite kind (0), byte phase (0 asked, 2 refused, 3 withdrawn, 6 the
     * other's move, 7 one's own move with the other's last move, 11 won, 12 lost), bool move [move].
     */
    private static byte duelPoll(GameServerStub.Hero h, DataInputStream in, DataOutputStream out) throws IOException {
        in.readInt();
        in.readBoolean();
        Duel d = duels.get(h.id);
        // Every reply starts with the invite kind, always 0.
        out.writeByte(0);
        if (d == null) {
            // No entry, whether withdrawn or already cleared, reads as withdrawn.
            out.writeByte(3);
            out.writeBoolean(false);
            return 1;
        }
        // State 2 never reaches here, since a withdrawal removes both entries; state 4 falls to
        // default.
        switch (d.state) {
            case 0:
                out.writeByte(0);
                out.writeBoolean(false);
                break;
            case 1:
                // The challenger sees the refusal once; its entry goes after.
                duels.remove(h.id);
                out.writeByte(2);
                out.writeBoolean(false);
                break;
            case 3:
                if (d.turn == h.id && !d.delivered) {
                    // The other's move, once (also when there is none yet: it holds the own move
                    // being made, GameState.locked); later polls of this turn bring no move, so a
                    // poll answered just before the own 4006 cannot lock the next wait.
                    d.delivered = true;
                    out.writeByte(7);
                    out.writeBoolean(true);
                    if (d.last == null) {
                        out.writeByte(0);
                        out.writeByte(0);
                        out.writeByte(0);
                        out.writeInt(h.hp);
                        out.writeInt(h.mp);
                        // 16 zero bytes: extra0, extra1 and two empty counts, four ints.
                        out.write(new byte[16]);
                    } else {
                        writeMove(d.last, out);
                    }
                } else if (d.turn == h.id) {
                    out.writeByte(7);
                    out.writeBoolean(false);
                } else {
                    out.writeByte(6);
                    out.writeBoolean(false);
                }
                break;
            default:                                  // over: the loser replays the last blow
                duels.remove(h.id);
                // 11 for the winner, or when the other side left.
                out.writeByte(d.winner == h.id || d.leaver == d.other(h).id ? 11 : 12);
                // Replays the other side's last blow; otherwise a blank move with one's own HP and
                // MP.
                if (d.last != null && d.last.by != h.id) {
                    out.writeBoolean(true);
                    writeMove(d.last, out);
                } else {
                    out.writeBoolean(true);
                    out.writeByte(0);
                    out.writeByte(0);
                    out.writeByte(0);
                    out.writeInt(h.hp);
                    out.writeInt(h.mp);
                    out.write(new byte[16]);
                }
                break;
        }
        return 1;
    }

    /**
     * 4008 GameStateSaver: int opponent id, bool challenger, byte mode (1 won, 3 left), short rounds,
     * int HP, int MP, used items {int}, items {int, byte}, the last move.
     */
    private static byte endDuel(GameServerStub.Hero h, DataInputStream in) throws IOException {
        in.readInt();
        in.readBoolean();
        byte mode = in.readByte();
        in.readShort();
        // The HP and MP here are ignored; readMove below sets them from the move unless its kind
        // is 4.
        in.readInt();
        in.readInt();
        for (int i = in.readInt(); i > 0; i--) {
            in.readInt();
        }
        for (int i = in.readInt(); i > 0; i--) {
            in.readInt();
            in.readByte();
        }
        Move m = readMove(h, in);
        // Only the sender's entry goes; the other side keeps the duel until its poll reports the
        // end.
        Duel d = duels.remove(h.id);
        if (d == null || d.state != 3) {
            return 1;
        }
        d.state = 4;
        GameServerStub.Hero o = d.other(h);
        // Any mode other than 1 counts as leaving, and the other side wins.
        if (mode == 1) {
            d.winner = h.id;
            d.last = m;
            // The last blow's startX comes off the loser, who keeps at least 1 HP: 30 HP and a 45
            // blow leave 1.
            o.hp = Math.max(1, o.hp - m.startX);
        } else {
            d.leaver = h.id;
            d.winner = o.id;
        }
        // The second id is the loser when won, the leaver when left.
        duelResults.add(new int[]{d.winner, mode == 1 ? o.id : h.id, mode});
        return 1;
    }

    // ------------------------------------------------------------------ images

    private static byte[] arenaPng, monsterPng, portraitPng;

    /** The battle ground between the two bars: 240x137, sky and grass. */
    static byte[] arena() throws IOException {
        // Drawn once and kept as PNG bytes for every later fight.
        if (arenaPng == null) {
            // 70 rows of sky and 67 of grass make the 137.
            BufferedImage img = new BufferedImage(240, 137, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x6C8CB8));
            g.fillRect(0, 0, 240, 70);
            g.setColor(new Color(0x4A8A3A));
            g.fillRect(0, 70, 240, 67);
            g.dispose();
            arenaPng = GameServerStub.png(img);
        }
        return arenaPng;
    }

    /** The slime in battle: two green 16x24 frames, as heroDat lays them out. */
    static byte[] monsterAtlas() throws IOException {
        if (monsterPng == null) {
            BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            // Frame f starts at x 16f; the second oval is one pixel taller and one higher.
            for (int f = 0; f < 2; f++) {
                g.setColor(new Color(0x40C040));
                g.fillOval(f * 16 + 1, 10 - f, 14, 14 + f);
                g.setColor(Color.BLACK);
                g.fillRect(f * 16 + 5, 14, 2, 2);
                g.fillRect(f * 16 + 10, 14, 2, 2);
            }
            g.dispose();
            monsterPng = GameServerStub.png(img);
        }
        return monsterPng;
    }

    /** The monster's face in the enemy's status corner. */
    static byte[] monsterPortrait() throws IOException {
        if (portraitPng == null) {
            BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x40C040));
            g.fillOval(2, 6, 28, 24);
            g.setColor(Color.BLACK);
            g.fillRect(10, 14, 3, 3);
            g.fillRect(19, 14, 3, 3);
            g.dispose();
            portraitPng = GameServerStub.png(img);
        }
        return portraitPng;
    }
}
