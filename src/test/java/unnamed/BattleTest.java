/*
 * Plays the battle jobs through GameHarness, from the map into monster fights and duels, and
 * checks both the client's state and the server's records. Neither is reached through a public
 * API: the get/set helpers read and write private fields by name, and static fields of id classes
 * loaded by name. Tests run in name order on the one hero made in boot, so each inherits the HP,
 * bag, hotkeys and points left by the ones before. The duel tests share the static rival, created
 * in f_ and stopped at the end of g_. The rival talks HTTP straight to the local servlet, with a
 * daemon thread that keeps polling.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle jobs, played from the map. The monster fight: the SLIME the stand-in places is bumped
 * into (MonsterBattleScreen, 4001/4002, loot 3011/3012). The duel: with a second player (Rival) that this
 * class plays by sending that player's requests to the stand-in (BattleScreen, 4003-4008). The tests
 * share one hero and run in name order: the slime is killed only by the last monster test, as it
 * takes 30 s to come back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest {
    @BeforeClass
    public static void boot() throws Exception {
        // Runs once for the whole class, so every test below starts from whatever the previous
        // test left behind.
        start();
        enterWorld("drew", "drew");
    }

    // ------------------------------------------------------------------ helpers

    /** Title menu REGISTER -> server -> new character -> story -> the map. */
    static void enterWorld(String login, String nick) throws Exception {
        register(login, "secret");
        createAndEnter(nick);
        frames(20);
        // Each FIRE closes one notice, and the loop repeats while any dialog is still open, since
        // closing one may show the next.
        while (game.dialog != null) {          // a notice shown on entering (quest log)
            press(FIRE);
        }
    }

    static HumanActor hero() {
        return game.session.mainEntity;
    }

    /** The monster on the map (recipe level 2), or null while it is gone. */
    static HumanActor slime() {
        // Takes the first entity with a creature whose speedLevel is 2, skipping any entity
        // without a creature.
        for (Enumeration e = game.session.entities.elements(); e.hasMoreElements(); ) {
            HumanActor a = (HumanActor) e.nextElement();
            if (a.creature != null && a.creature.speedLevel == 2) {
                return a;
            }
        }
        return null;
    }

    /** Holds a direction key until the hero has left its cell (or something opened), then lets go. */
    static void step(int key) throws Exception {
        // The starting cell is captured in finals so the lambda below can compare against it.
        final int x = hero().getPosition().x, y = hero().getPosition().y;
        // Key events go in under the game's monitor, so they do not interleave with other code
        // that holds that lock.
        synchronized (game) {
            game.keyPressed(key);
        }
        try {
            // The wait also ends when a panel, dialog or menu opens, because bumping into a
            // monster or player opens one without moving the hero. If nothing changes within 2000
            // ms, until fails, and walkInto treats that failure as a blocked step.
            until("a step", 2000, () -> hero().getPosition().x != x || hero().getPosition().y != y
                    || panel() != null || game.dialog != null || game.menu != null);
        } finally {
            // The release sits in finally so the key is never left held after a failed wait, which
            // would keep the hero walking during later steps.
            synchronized (game) {
                game.keyReleased(key);
            }
        }
        // Two frames pass after the release before the caller may press the next key.
        frames(2);
    }

    /**
     * Yields the current actor on each step, because the target may move or change between steps.
     */
    interface Target {
        HumanActor get();
    }

    /** Walks up to the target (to the row above it, along that row, then down) and into it. */
    static void walkInto(Target target, GameHarness.Condition opened) throws Exception {
        // At most 60 steps, stopping as soon as opened holds. This method fails nothing itself;
        // callers assert afterwards.
        for (int i = 0; i < 60 && !opened.holds(); i++) {
            if (game.dialog != null) {          // a notice of another job (the sign post) on the way
                System.out.println("notice: " + dialogText());
                press(FIRE);
                continue;
            }
            // Both positions are re-read every pass, so a target that wanders is followed.
            Point s = target.get().getPosition(), p = hero().getPosition();
            // A step that times out is swallowed by the catch below, and the next pass looks
            // again.
            try {
                // DOWN/UP change x and RIGHT/LEFT change y. Example: hero at (3,5), slime at
                // (6,8). The hero goes DOWN twice to x=5 (s.x-1), then RIGHT to (5,8), then DOWN
                // into (6,8), which is the bump.
                step(p.x < s.x - 1 ? DOWN : p.x > s.x - 1 ? UP : p.y < s.y ? RIGHT : p.y > s.y ? LEFT : DOWN);
            } catch (AssertionError blocked) {  // a wandering monster stood in the way: look again
            }
        }
    }

    /** Walks into the slime: the bump opens the fight. */
    static MonsterBattleScreen bumpSlime() throws Exception {
        // The condition stops the walk the moment the fight panel appears.
        walkInto(() -> slime(), () -> panel() instanceof MonsterBattleScreen);
        assertTrue("bumping into the slime opens the fight", panel() instanceof MonsterBattleScreen);
        final MonsterBattleScreen battle = (MonsterBattleScreen) panel();
        // Phase 2 is the same value playersTurn demands, so the returned screen is ready for the
        // first action.
        until("the fight is set up (4001)", 5000, () -> phaseOf(battle) == 2);
        return battle;
    }

    /**
     * Accepts an instance or a Class; for a Class it reads a static field with a null receiver.
     * getDeclaredField only finds fields declared by that exact class, not inherited ones.
     */
    static Object get(Object o, String name) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    /**
     * Field.set unboxes the value, so an Integer can be written into an int field, as the tests do
     * for hp.
     */
    static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /**
     * Reflection errors are wrapped in RuntimeException so this can be called inside until
     * lambdas.
     */
    static int phaseOf(MonsterBattleScreen b) {
        try {
            return ((Byte) get(b, "phase")).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The player may pick an action: phase 2, the player's turn, nothing running. */
    static boolean playersTurn(MonsterBattleScreen b) throws Exception {
        // Every part must hold: this panel still shown, no dialog, phase 2, outcome and subState
        // both 0, the hero ready, and the slime still on the map.
        return panel() == b && game.dialog == null && phaseOf(b) == 2 && ((Byte) get(b, "outcome")) == 0
                && ((Byte) get(b, "subState")) == 0 && hero().isReady() && slime() != null;
    }

    static void waitTurn(final MonsterBattleScreen b) throws Exception {
        until("the player's turn", 10000, () -> {
            try {
                // A changed panel also ends the wait, so a fight that finishes meanwhile does not
                // fail it.
                return playersTurn(b) || panel() != b;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** Attacks ('1') on every turn of the player until the fight is over. */
    static void fightToTheEnd(MonsterBattleScreen b) throws Exception {
        // The panel is checked again after waitTurn, so '1' is not pressed on the map after the
        // last blow.
        for (int i = 0; i < 60 && panel() == b; i++) {
            waitTurn(b);
            if (panel() == b) {
                press('1');
            }
        }
        // The fight counts as over once its panel is gone and GameState.mainScreen is back to
        // null, the same pair of checks the tests use for "back on the map".
        until("the fight is over", 10000, () -> panel() != b && GameState.mainScreen == null);
    }

    static boolean deathBox() {
        try {
            // A game subState of 4 is taken as the death box being up.
            return ((Byte) get(game, "subState")) == 4;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String dialogText() throws Exception {
        // Null when no dialog is open or when it is not a PopupDialog.
        return game.dialog instanceof PopupDialog ? (String) get(game.dialog, "text") : null;
    }

    /** The stand-in (as its id classes keep it). */
    static Object server() throws Exception {
        // Looks in BattleIds first and falls back to WorldIds, whichever of the two holds the
        // server instance.
        Object server = get(Class.forName("BattleIds"), "server");
        return server != null ? server : get(Class.forName("WorldIds"), "server");
    }

    /** The stand-in's record of the hero. */
    static Object serverHero() throws Exception {
        // Finds the hero by nick among all server heroes; null if there is none.
        Map heroes = (Map) get(server(), "heroes");
        for (Object h : heroes.values()) {
            if ("drew".equals(get(h, "nick"))) {
                return h;
            }
        }
        return null;
    }

    /** Bag item counts on the stand-in, by item id. */
    static int inBag(int itemId) throws Exception {
        // Sums qty over every entry with the id, so a stack split over slots counts once in total:
        // entries of 2 and 1 give 3.
        int n = 0;
        for (Object it : (List) get(serverHero(), "bag")) {
            if ((Integer) get(it, "itemId") == itemId) {
                n += (Integer) get(it, "qty");
            }
        }
        return n;
    }

    static int[] lastResult() throws Exception {
        // Results are kept per hero id as a list of int arrays; the last one is the newest report.
        // The tests read index 1 as 1 win, 2 loss, 3 escape.
        Map results = (Map) get(Class.forName("BattleIds"), "results");
        List l = (List) results.get(get(serverHero(), "id"));
        return (int[]) l.get(l.size() - 1);
    }

    /** Puts a skill (kind 2) or a bag item (kind 1) on a hotkey cell with the client's own 3028 request. */
    static void hotkey(int kind, int id, int column, int row) throws Exception {
        // Both are cleared so only the record of the chosen kind is present when the 3028 request
        // is built.
        GameState.currentRecord = null;
        GameState.currentEntry = null;
        if (kind == 2) {
            GameState.currentRecord = new UnitInfo2();
            GameState.currentRecord.level = id;
        } else {
            GameState.currentEntry = new ItemSlot();
            GameState.currentEntry.slotId = id;
        }
        // The cell goes out as two bytes, column then row.
        GameState.thumbnail = new byte[]{(byte) column, (byte) row};
        game.requestServer((byte) 0, false, false, (short) 3028, GameState.pendingText);
        // Returning before the reply arrives would let the next key press land while the request
        // is still pending.
        until("the hotkey is set", 5000, () -> GameState.mainScreen == null);
        // Cleared again so later code does not see the values built for this request.
        GameState.currentRecord = null;
        GameState.currentEntry = null;
    }

    // ------------------------------------------------------------------ a second player

    /**
     * The other player of a duel: a second account and character on the stand-in, played from here
     * by sending the requests its game would send (same ids, same layouts) over HTTP. It stands on
     * one cell and polls (1012) every half second, which keeps it shown on the map.
     */
    static final class Rival implements Runnable {
        /**
         * Writes a request's body after the request id.
         */
        interface Body {
            void write(DataOutputStream out) throws IOException;
        }

        final String nick;
        int id;
        final int x, y;
        /**
         * Volatile because the poll thread writes it and the test thread reads it.
         */
        volatile int invitedBy;                // a duel invite seen by the last poll: the challenger's id
        volatile boolean polling = true;
        /**
         * Written by every post; kept consistent with its request only because posts run under
         * this object's lock.
         */
        byte status;

        /**
         * Registers an account (1001), then makes a character for it (1007), keeping the account
         * and hero ids read from the replies.
         */
        Rival(String login, String nick, int x, int y) throws Exception {
            this.nick = nick;
            this.x = x;
            this.y = y;
            DataInputStream r = post(1001, o -> {
                o.writeUTF(login);
                o.writeUTF("secret");
                o.writeUTF("54321");
                o.writeUTF("rival@x.de");
            });
            final int account = r.readInt();
            r = post(1007, o -> {
                o.writeInt(account);
                o.writeInt(1);
                o.writeUTF(nick);
                o.writeByte(1);
                o.writeByte(2);
                o.writeByte(1);
            });
            id = r.readInt();
            // The thread starts only after id is set, so every poll carries the real hero id.
            Thread t = new Thread(this);
            // A daemon thread does not keep the JVM alive after the tests end.
            t.setDaemon(true);
            t.start();
        }

        /**
         * Request frame: a short id, then the body. Reply: a short that is skipped, the status
         * byte kept in status, and the rest left in the returned stream for the caller.
         */
        DataInputStream post(int request, Body body) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bytes);
            o.writeShort(request);
            body.write(o);
            URL url = new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/GameServer/servlet");
            HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write(bytes.toByteArray());
            DataInputStream in = new DataInputStream(c.getInputStream());
            in.readShort();
            status = in.readByte();
            return in;
        }

        /** A request of the duel: name, id, then the rest. */
        synchronized byte send(int request, Body body) throws IOException {
            // The method is synchronized, so the poll thread cannot overwrite status between this
            // post and the return.
            post(request, o -> {
                o.writeUTF(nick);
                o.writeInt(id);
                body.write(o);
            });
            return status;
        }

        /**
         * Every 500 ms, posts 1012 with its fixed cell (y before x) and reads the reply only as
         * far as the invite byte. Exceptions are printed and the loop goes on while polling stays
         * true.
         */
        public void run() {
            while (polling) {
                try {
                    DataInputStream r;
                    synchronized (this) {
                        // Only the post is locked; the reply stream is local to this thread, so it
                        // is read outside the lock.
                        r = post(1012, o -> {
                            o.writeUTF(nick);
                            o.writeInt(id);
                            o.writeByte(y);
                            o.writeByte(x);
                            o.writeBoolean(false);
                        });
                    }
                    // A non-zero int is followed by a text and a byte, which are skipped.
                    if (r.readInt() != 0) {
                        r.readUTF();
                        r.readByte();
                    }
                    // Six ints, a byte and an int are skipped to reach the invite byte.
                    for (int i = 0; i < 6; i++) {
                        r.readInt();
                    }
                    r.readByte();
                    r.readInt();
                    byte invite = r.readByte();
                    // An invite byte of 4 is followed by the challenger's id.
                    if (invite == 4) {
                        invitedBy = r.readInt();
                    }
                    Thread.sleep(500);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /** 4007: the phase and, when there is one, the kind of the move it brings. */
        int[] poll(final int opponent, final boolean challenger) throws IOException {
            byte[] reply = new byte[1];
            DataInputStream r;
            synchronized (this) {
                r = post(4007, o -> {
                    o.writeUTF(nick);
                    o.writeInt(id);
                    o.writeInt(opponent);
                    o.writeBoolean(challenger);
                });
            }
            // After the skipped byte come the phase, then a flag and, only when it is true, the
            // move's kind; -1 stands for no move. The tests read phase 7 as a move waiting, 2 as
            // refused and 12 as lost.
            r.readByte();
            int phase = r.readByte();
            int kind = r.readBoolean() ? r.readByte() : -1;
            return new int[]{phase, kind};
        }

        /** A plain blow as WorldSave writes it: kind 1, stance 1, facing 3 (damage), HP, MP, damage. */
        static void blow(DataOutputStream o, int damage) throws IOException {
            o.writeByte(1);
            o.writeByte(1);
            o.writeByte(3);
            // After the three bytes: an HP of 100, an MP of 0, the damage, then four zero ints. g_
            // sends the same shape inside its 4008 body.
            o.writeInt(100);
            o.writeInt(0);
            o.writeInt(damage);
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0);
        }
    }

    /**
     * Matches registered actors whose creature.stage equals the server hero id; null until the map
     * shows that player.
     */
    static HumanActor player(int heroId) {
        for (Enumeration e = game.session.registered.elements(); e.hasMoreElements(); ) {
            HumanActor a = (HumanActor) e.nextElement();
            if (a.creature != null && a.creature.stage == heroId) {
                return a;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ the monster fight

    @Test
    public void a_escapeLeavesTheFightAfterTheQuestion() throws Exception {
        // Captured before the fight so the slime's return home can be checked after the escape.
        Point home = slime().getPosition();
        MonsterBattleScreen b = bumpSlime();
        // Another player arrives on the spawn point during the fight; the hero's next two polls
        // (the second sent after the first reply was read) list it.
        int spawn = (Integer) get(Class.forName("GameServerStub"), "N") / 2;
        final Rival newcomer = new Rival("nora", "NORA", spawn, spawn);
        // lastSeen maps a hero id to the time of its last poll.
        final Map seen = (Map) get(Class.forName("WorldIds"), "lastSeen");
        final int me = (Integer) get(serverHero(), "id");
        until("the newcomer polls", 5000, () -> seen.get(newcomer.id) != null);
        final long arrived = (Long) seen.get(newcomer.id);
        // Waiting for a hero poll later than the newcomer's first one, and then for one more,
        // ensures the client has handled a poll that lists the newcomer before the escape.
        until("the hero's poll lists it", 8000, () -> (Long) seen.get(me) > arrived);
        final long listed = (Long) seen.get(me);
        until("and the next poll", 8000, () -> (Long) seen.get(me) > listed);
        waitTurn(b);
        // '#' asks to escape, and FIRE confirms.
        press('#');
        assertEquals("DO YOU WANT TO ESCAPE FROM THE BATTLE?", dialogText());
        press(FIRE);
        until("back on the map", 10000, () -> panel() == null && GameState.mainScreen == null);
        assertEquals("4002 reports an escape", 3, lastResult()[1]);
        assertEquals("the hero is put on the spawn point", spawn, hero().getPosition().x);
        assertEquals(spawn, hero().getPosition().y);
        assertEquals("the slime is back at home", home.x, slime().getPosition().x);
        assertEquals(home.y, slime().getPosition().y);
        assertTrue(slime().isIdle());
        until("the newcomer is placed", 8000, () -> player(newcomer.id) != null);
        Point n = player(newcomer.id).getPosition();
        // Layer 2 of the grid at the newcomer's cell must hold the newcomer's entity, even though
        // it arrived on the same spawn cell the hero is put on.
        assertSame("the newcomer is drawn where it is placed, not under the hero", player(newcomer.id),
                game.session.getEntity((short) MapRenderer.getGrid().getLayerCell(n.x, n.y, 2)));
        // Polling is stopped first, since the polls are what keep the newcomer shown on the map.
        newcomer.polling = false;
        newcomer.send(9002, o -> o.writeByte(1));
        until("the newcomer has left", 15000, () -> player(newcomer.id) == null);
    }

    @Test
    public void b_aSkillCostingMoreThanIsLeftIsRefused() throws Exception {
        // The hotkey cell (1,0) is the one pressed as '3' below.
        hotkey(2, 2, 1, 0);                    // SLASH (5) on key 3
        // The hero is of class 1, whose points (RP) are spent at the end of every fight (the
        // escape above): none left now.
        until("the points are gone", 5000, () -> GameState.gameLoop.hero.magicPoints == 0);
        MonsterBattleScreen b = bumpSlime();
        waitTurn(b);
        press('3');
        assertEquals("NOT ENOUGH RP.", dialogText());
        press(FIRE);
        // The refused skill leaves the turn with the player, and the slime keeps its full 40 HP.
        assertTrue("no turn is spent", playersTurn(b));
        assertEquals(40, slime().creature.hero.hitPoints);
        // Escaping rather than fighting on keeps the slime alive for the later tests.
        press('#');
        press(FIRE);
        until("back on the map", 10000, () -> panel() == null && GameState.mainScreen == null);
    }

    @Test
    public void c_aPotionOnAHotkeyHealsAndIsUsedUp() throws Exception {
        int potions = inBag(101);
        // Keeps the slot of the last bag entry holding item 101.
        int slot = 0;
        for (Object it : (List) get(serverHero(), "bag")) {
            if ((Integer) get(it, "itemId") == 101) {
                slot = (Integer) get(it, "slotId");
            }
        }
        hotkey(1, slot, 2, 0);                 // HEALING POTION on key 7
        set(serverHero(), "hp", 50);
        until("the poll brings the hero's 50 HP", 8000, () -> GameState.gameLoop.hero.hitPoints == 50);
        MonsterBattleScreen b = bumpSlime();
        waitTurn(b);
        press('7');
        // 50 + 30 = 80, right after the key and before the turn ends.
        assertEquals("30 HP back at once", 80, GameState.gameLoop.hero.hitPoints);
        waitTurn(b);
        // The bar for that slot shows one potion less than the starting count.
        assertEquals("one potion left less on the bar", potions - 1, GameState.gameLoop.findMonsterById(slot).damage);
        press('#');
        press(FIRE);
        until("back on the map", 10000, () -> panel() == null && GameState.mainScreen == null);
        // The server's bag agrees once the fight is left.
        assertEquals("one potion used", potions - 1, inBag(101));
    }

    @Test
    public void d_losingEndsOnTheMapAtZeroHp() throws Exception {
        Point home = slime().getPosition();
        set(serverHero(), "hp", 1);
        until("the poll brings the hero's 1 HP", 8000, () -> GameState.gameLoop.hero.hitPoints == 1);
        MonsterBattleScreen b = bumpSlime();
        fightToTheEnd(b);
        assertEquals("4002 reports a loss", 2, lastResult()[1]);
        assertEquals(0, GameState.gameLoop.hero.hitPoints);
        // Client and server both end at 0 HP.
        assertEquals(0, get(serverHero(), "hp"));
        assertEquals("the slime is back at home", home.x, slime().getPosition().x);
        assertEquals(home.y, slime().getPosition().y);
        until("the death box", 3000, () -> deathBox());
        // Revive where the hero fell (5010, the world's job), with the revival item it takes.
        java.lang.reflect.Method give = Class.forName("CharacterIds").getDeclaredMethod("give", serverHero().getClass(), int.class, int.class);
        give.setAccessible(true);
        give.invoke(null, serverHero(), 106, 1);
        // LEFT_SOFT on the death box asks for the revival.
        press(LEFT_SOFT);
        until("revived", 10000, () -> GameState.gameLoop.hero.hitPoints > 0 && GameState.mainScreen == null);
        assertFalse(deathBox());
    }

    @Test
    public void e_winningShowsExperienceAndLootToTake() throws Exception {
        // Bag counts are taken before the fight to check what the pick-ups add.
        int ore = inBag(301), potions = inBag(101);
        MonsterBattleScreen b = bumpSlime();
        HumanActor slime = slime();
        // SLASH (key 3, set in b_) once the blows have brought its 5 RP, with the fight's roll set
        // above the hit chance but within hit + critical chance: a critical.
        final HumanActor me = (HumanActor) get(b, "playerSide"), it = (HumanActor) get(b, "opponentSide");
        // Plain attacks, at most 10, until the player side has the 5 RP that SLASH costs.
        for (int i = 0; i < 10 && panel() == b && me.creature.hero.magicPoints < 5; i++) {
            waitTurn(b);
            press('1');
        }
        waitTurn(b);
        // roll = hit chance + computed damage; the assertion below needs the damage to be
        // positive.
        final int hit = CombatCalculator.computeHitChance(me.creature, it.creature);
        final int roll = hit + CombatCalculator.computeDamage(me.creature, it.creature);
        assertTrue(roll > hit);
        set(b, "random", new java.util.Random() {
            boolean rolled;

            public int nextInt() {
                if (rolled) {
                    return super.nextInt();
                }
                rolled = true;
                return roll;
            }
        });
        // Press and release inside one lock make a single tap of '3'.
        synchronized (game) {
            game.keyPressed('3');
            game.keyReleased('3');
        }
        final int slash = (Byte) get(b, "actionKind");         // checked at the end, once the fight is over
        // The first pending effect's hidden flag is read as the critical marker, straight after
        // the key and before the fight moves on.
        java.util.Vector shown = (java.util.Vector) get(b, "pendingEffects");
        final boolean critical = !shown.isEmpty() && (Boolean) get(shown.elementAt(0), "hidden");
        fightToTheEnd(b);
        assertEquals("4002 reports a win", 1, lastResult()[1]);
        assertTrue(panel() instanceof LootScreen);
        // GameState.hits and misses hold the EX and MONEY shown on the loot screen.
        assertEquals("EX shown", 100, GameState.hits);
        assertEquals("MONEY shown", 12, GameState.misses);
        assertEquals(2, GameState.entryCount());
        assertEquals("HEALING POTION", GameState.getEntry(0).title);
        assertNull("the dead slime has left the map", slime());
        // The first FIRE opens the entry's menu and the second picks VIEW; RIGHT_SOFT then returns
        // to the list.
        press(FIRE);                                   // VIEW the first (2014: item id 0, its loot slot)
        press(FIRE);
        until("its detail", 5000, () -> game.panel2 instanceof ItemActionScreen);
        assertEquals("HEALING POTION", GameState.currentEntry.title);
        press(RIGHT_SOFT);
        // PICK UP the first, then PICK UP ALL.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        until("3011", 5000, () -> GameState.mainScreen == null && GameState.entryCount() == 1);
        assertEquals("COPPER ORE", GameState.getEntry(0).title);
        assertEquals(potions + 1, inBag(101));
        // DOWN twice reaches the third entry, PICK UP ALL.
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        until("3012 closes the list", 5000, () -> GameState.mainScreen == null && !(panel() instanceof LootScreen));
        assertEquals(ore + 2, inBag(301));
        until("the level-up notice", 3000, () -> panel() instanceof AnnouncementScreen);
        // After the notice, turnCounter reads 2 and HP is back at its maximum.
        assertEquals(2, GameState.gameLoop.turnCounter);
        assertEquals(GameState.gameLoop.hero.maxHitPoints, GameState.gameLoop.hero.hitPoints);
        press(FIRE);
        assertNull(panel());
        assertEquals("SLASH hits", 1, slash);
        assertTrue("as a critical", critical);
    }

    // ------------------------------------------------------------------ the duel

    static Rival rival;

    /**
     * Looks a server hero up directly by id, unlike the nick search above.
     */
    static Object serverHero(int id) throws Exception {
        return ((Map) get(server(), "heroes")).get(id);
    }

    /**
     * The last duel report: the tests expect it as {winner id, loser id, 1}.
     */
    static int[] lastDuel() throws Exception {
        List l = (List) get(Class.forName("BattleIds"), "duelResults");
        return (int[]) l.get(l.size() - 1);
    }

    static boolean myDuelTurn(BattleScreen b) {
        try {
            // The duel panel shown, no dialog, inventory phase 7, screen phase 2 with subPhase 0,
            // and the hero ready.
            return panel() == b && game.dialog == null && GameState.inventory != null && GameState.inventory.phase == 7
                    && ((Byte) get(b, "phase")) == 2 && ((Byte) get(b, "subPhase")) == 0 && hero().isReady();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void f_aChallengeFromThePlayerMenuIsFoughtAndWon() throws Exception {
        final int me = (Integer) get(serverHero(), "id");
        // Same x and y-2: walkInto goes UP a row, LEFT two cells, then DOWN into the rival.
        rival = new Rival("vera", "VERA", hero().getPosition().x, hero().getPosition().y - 2);   // two cells to the left
        set(serverHero(rival.id), "hp", 12);
        until("the other player is shown on the map", 10000, () -> player(rival.id) != null);
        walkInto(() -> player(rival.id), () -> game.menu != null);
        assertNotNull("bumping into a player opens the player menu", game.menu);
        // Five DOWNs land on the sixth entry.
        press(DOWN, 5);                        // TALK FRIEND MAIL TRADE TEAM [DARE] CANCEL
        press(FIRE);
        until("the challenge is sent (4003)", 5000, () -> game.dialog instanceof WaitingAlert);
        // GameState.inventory.turn holds the id of the player challenged.
        assertEquals(rival.id, GameState.inventory.turn);
        until("the challenge reaches the other player", 5000, () -> rival.invitedBy == me);
        // The rival answers the invite with 4004; a status of 1 means the server took it.
        assertEquals(1, rival.send(4004, o -> {
            o.writeInt(me);
            o.writeByte(1);
        }));
        until("the duel opens (4007 phase 6)", 8000, () -> panel() instanceof BattleScreen);
        final BattleScreen b = (BattleScreen) panel();
        assertFalse("the waiting box has gone", game.dialog instanceof WaitingAlert);
        until("the duel is set up (4005)", 5000, () -> {
            try {
                return ((Byte) get(b, "phase")) == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("the other player's stats", 12, ((HumanActor) get(b, "opponentSide")).creature.hero.hitPoints);
        // The other player moves first: a blow of 4.
        final int hp = GameState.gameLoop.hero.hitPoints;
        assertEquals(1, rival.send(4006, o -> {
            o.writeInt(me);
            o.writeBoolean(false);
            Rival.blow(o, 4);
        }));
        until("the blow is replayed (4007 phase 7)", 10000, () -> myDuelTurn(b));
        assertEquals(hp - 4, GameState.gameLoop.hero.hitPoints);
        // Each round, '1' sends the hero's move. If the rival's 4007 then shows phase 7, the rival
        // answers with a blow of 1 and waits for the hero's turn. At most 20 rounds.
        for (int i = 0; i < 20 && panel() == b; i++) {
            press('1');
            until("the move is sent, or the duel won", 10000, () -> panel() != b || GameState.inventory == null || GameState.inventory.phase == 6);
            if (panel() == b && rival.poll(me, false)[0] == 7) {
                rival.send(4006, o -> {
                    o.writeInt(me);
                    o.writeBoolean(false);
                    Rival.blow(o, 1);
                });
                until("the player's turn", 10000, () -> myDuelTurn(b) || panel() != b);
            }
        }
        until("back on the map (4008)", 10000, () -> panel() == null && GameState.mainScreen == null);
        assertEquals("the winner is told", "YOU HAVE WON THE DUEL!", dialogText());
        press(FIRE);
        assertArrayEquals("4008 reports the win", new int[]{me, rival.id, 1}, lastDuel());
        assertEquals("the other player's 4007 brings the loss", 12, rival.poll(me, false)[0]);
        assertNull(GameState.inventory);
        frames(10);
        assertEquals("the map goes on", 2, game.state);
        // The map still finds the hero under its own id after the duel.
        assertSame(hero(), game.session.getEntity(hero().getPower()));
        assertNotNull(player(rival.id));
    }

    @Test
    public void g_aChallengeIsRefusedThenAcceptedAndLost() throws Exception {
        final int me = (Integer) get(serverHero(), "id");
        // Here the rival challenges instead, by sending 4003 itself.
        assertEquals(1, rival.send(4003, o -> {
            o.writeInt(me);
            o.writeByte(1);
        }));
        until("the challenge is shown", 10000, () -> game.dialog instanceof InviteDialog);
        assertEquals("VERA CHALLENGES YOU TO FIGHT, DO YOU AGREE?", get(game.dialog, "inviteText"));
        press(RIGHT_SOFT);                     // REFUSE
        until("the answer is sent (4004)", 5000, () -> game.dialog == null && GameState.mainScreen == null);
        // challenger=true asks as the challenger, which learns the refusal as phase 2.
        assertEquals("the challenger learns the refusal", 2, rival.poll(me, true)[0]);
        assertEquals(1, rival.send(4003, o -> {
            o.writeInt(me);
            o.writeByte(1);
        }));
        until("the challenge is shown again", 10000, () -> game.dialog instanceof InviteDialog);
        press(FIRE);                           // AGREE
        until("the duel opens", 5000, () -> panel() instanceof BattleScreen);
        final BattleScreen b = (BattleScreen) panel();
        // The challenged player moves first once the duel opens.
        until("the player's turn first", 10000, () -> myDuelTurn(b));
        press('1');
        until("the move reaches the challenger", 10000, () -> {
            try {
                return rival.poll(me, true)[0] == 7;
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        // The challenger's last blow (critical, 999) wins the duel: 4008 mode 1.
        assertEquals(1, rival.send(4008, o -> {
            o.writeInt(me);
            o.writeBoolean(true);
            o.writeByte(1);
            o.writeShort(2);
            o.writeInt(100);
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0);
            o.writeByte(1);
            o.writeByte(2);
            o.writeByte(3);
            o.writeInt(100);
            o.writeInt(0);
            o.writeInt(999);
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0);
            o.writeInt(0);
        }));
        until("the blow is replayed and the duel lost", 10000, () -> panel() != b);
        assertEquals("YOU HAVE LOST THE DUEL.", dialogText());
        // Losing a duel leaves the hero at 1 HP, not 0.
        assertEquals("the loser keeps 1 HP", 1, GameState.gameLoop.hero.hitPoints);
        assertNull(GameState.inventory);
        press(FIRE);
        // Stops the rival's polling thread, as this is the last test that uses it.
        rival.polling = false;
    }
}
