package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world jobs, on the stand-in's meadow (40x40 cells, the hero starts at (20,20); x is the
 * screen row, y the column): a wall at row 16 (columns 17-22) above the start, the NPC 4 cells
 * left, a chest 4 right, a sign 4 down, an ore vein at (18,14), a portal at (16,24); the west gate
 * (rows up to 18, columns 5-6) leads to the town, the east gate (rows from 22, columns 33-34) to
 * the paid cave, the north gate (rows 8-9) to the tower, which needs a pass.
 */
public class WorldTest {
    /**
     * Counts the heroes created so far across all tests. freshHero appends 'a' plus this count to
     * "w", giving wa, wb, wc and so on, so no two tests share a hero name.
     */
    private static int heroes;
    /**
     * Name of the current test's hero. bagCount and heroFieldOrNull look the hero up on the server
     * by this name.
     */
    private static String nick;

    /**
     * Runs once. The title menu's second entry is taken as REGISTER, and the fields are filled top
     * to bottom: a login, the password twice, two rows skipped, then an e-mail. The first server
     * in the list is then picked. Each step waits on the panel type, because the next screen only
     * appears after some frames.
     */
    @BeforeClass
    public static void boot() throws Exception {
        start();
        until("the sound question", 8000, () -> panel() instanceof SoundConfirmScreen);
        press(FIRE);
        press(DOWN);
        press(FIRE);                                   // title: REGISTER
        quickType("wagtmp");
        press(DOWN);
        quickType("pagt");
        press(DOWN);
        quickType("pagt");
        press(DOWN, 2);
        quickType("w@a");
        press(FIRE);
        until("the server list", 5000, () -> panel() instanceof ServerListScreen);
        press(FIRE);
        until("the character list", 5000, () -> panel() instanceof CharacterSelectScreen);
    }

    /** Each test starts with a new hero on the meadow's start cell (the character list from the game menu). */
    @Before
    public void freshHero() throws Exception {
        // Mode 2 means the previous test's hero is still on the map. Whatever is open is closed,
        // and the character list is reached again through SETTINGS.
        if (GameState.getMode() == 2) {
            closeAll();
            menu(10);                                  // SETTINGS
            choose(3);                                 // CHANGE CHARACTER
            until("the change-character question", 3000, () -> panel() instanceof ConfirmScreen);
            press(FIRE);
            until("the character list", 5000, () -> panel() instanceof CharacterSelectScreen && game.dialog == null);
        }
        // With three characters the list has no free slot, so the first character is deleted, and
        // the wait holds until two remain.
        if (GameState.listB != null && GameState.listB.size() == 3) {
            press(FIRE);
            choose(1);                                 // DELETE
            press(FIRE);                               // YES
            until("the deletion", 5000, () -> GameState.listB.size() == 2 && game.dialog == null);
        }
        // A new character goes in the first empty slot, and that slot's index equals the list
        // size. For example, two characters mean two steps right.
        int slot = GameState.listB == null ? 0 : GameState.listB.size();
        press(RIGHT, slot);
        press(FIRE);
        until("the create screen", 5000, () -> panel() instanceof MainMenu && game.dialog == null);
        // Three steps down lands on the name field of the create screen.
        press(DOWN, 3);
        nick = "w" + (char) ('a' + heroes++);
        quickType(nick);
        press(FIRE);
        until("the new character listed", 5000, () -> panel() instanceof CharacterSelectScreen && game.dialog == null);
        // The new hero sits in the same slot, so the same number of steps selects it.
        press(RIGHT, slot);
        press(FIRE);
        choose(0);                                     // SELECT
        until("the story", 3000, () -> panel() instanceof StoryIntro);
        press(FIRE);
        onMap(10000);
        assertEquals("MEADOW", game.session.selectedNode.label);
        assertAt(20, 20);
    }

    // ------------------------------------------------------------------ helpers

    static void onMap(long ms) throws InterruptedException {
        // A popup is allowed here because notices may show on arrival. The ten frames that follow
        // dismiss any such popup and print its text, so a test starts with nothing over the map.
        until("the map", ms, () -> GameState.getMode() == 2 && game.state == 2 && panel() == null && game.menu == null
                && (game.dialog == null || game.dialog instanceof PopupDialog) && game.session.mainEntity != null);
        for (int i = 0; i < 10; i++) {
            frame();
            if (game.dialog instanceof PopupDialog) {
                System.out.println("### notice on entering: " + dialogTextOrNull());
                press(FIRE);
            }
        }
    }

    /**
     * Returns null when no popup is open, because reading the instance field of a null or
     * non-popup dialog throws. This lets wait conditions poll the text safely.
     */
    static String dialogTextOrNull() {
        try {
            return dialogText();
        } catch (Exception e) {
            return null;
        }
    }

    static void closeAll() throws InterruptedException {
        // Makes at most five presses. FIRE answers a dialog, and the right soft key backs out of a
        // menu or panel. It stops early once the dialog, the menu and the panel are all gone.
        for (int i = 0; i < 5 && (game.dialog != null || game.menu != null || panel() != null); i++) {
            press(game.dialog != null ? FIRE : RIGHT_SOFT);
        }
    }

    /** Opens the game menu (left soft key) and picks an entry. */
    static void menu(int index) throws InterruptedException {
        press(LEFT_SOFT);
        assertNotNull("the game menu", game.menu);
        choose(index);
    }

    static void choose(int index) throws InterruptedException {
        assertNotNull("a menu is open", game.menu);
        press(DOWN, index);
        press(FIRE);
    }

    static Point pos() {
        return game.session.mainEntity.getPosition();
    }

    static void assertAt(int x, int y) {
        assertEquals("row", x, pos().x);
        assertEquals("column", y, pos().y);
    }

    /** Holds a direction key until the condition holds or the hero has stood still for 15 frames. */
    static void walk(int key, GameHarness.Condition until) throws InterruptedException {
        // Press and release are sent while holding the game's monitor, so they don't interleave
        // with other code synchronized on it.
        synchronized (game) {
            game.keyPressed(key);
        }
        Point last = pos();
        int still = 0;
        // Runs for at most 400 frames. The still counter resets on any move, so walking into a
        // wall ends after 15 frames without movement. This is how walk(UP, () -> false) stops
        // against the wall.
        for (int i = 0; i < 400 && !until.holds() && still < 15; i++) {
            frame();
            Point now = pos();
            still = now.x == last.x && now.y == last.y ? still + 1 : 0;
            last = now;
        }
        synchronized (game) {
            game.keyReleased(key);
        }
        // Two frames after the release let the last step settle before the caller checks the
        // position.
        frames(2);
    }

    static void walkTo(int key, int x, int y) throws InterruptedException {
        walk(key, () -> pos().x == x && pos().y == y);
        assertAt(x, y);
    }

    /** Types lower-case letters (and '@') with multi-tap, waiting only between two letters on one key. */
    static void quickType(String text) throws InterruptedException {
        // The index c - 'a' gives each letter's digit key; for example, 'p' is index 15, which is
        // key '7'. The press count is the letter's place on that key plus one, so 'p' takes one
        // press and 's' takes four.
        String keys = "22233344455566677778889999";
        String[] letters = {"abc", "def", "ghi", "jkl", "mno", "pqrs", "tuv", "wxyz"};
        char last = 0;
        for (char c : text.toCharArray()) {
            // '@' is entered as eleven presses of key '1'.
            if (c == '@') {
                press('1', 11);
                last = '1';
                continue;
            }
            char key = keys.charAt(c - 'a');
            // Two letters in a row on one key would merge into a single tap cycle, so the sleep
            // lets the first letter commit. "pagt" needs no sleep, since each of its letters is on
            // a different key.
            if (key == last) {
                Thread.sleep(1100);
            }
            press(key, letters[key - '2'].indexOf(c) + 1);
            last = key;
        }
    }

    /** A field of the stand-in's hero (WorldIds.server, the server these tests talk to). */
    static Object heroField(String nick, String name) throws Exception {
        // Reads a field declared on the hero's own class, looked up by name, so inherited fields
        // are not found.
        Object hero = serverHero(nick);
        java.lang.reflect.Field f = hero.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(hero);
    }

    static void setHeroField(String nick, String name, int value) throws Exception {
        Object hero = serverHero(nick);
        java.lang.reflect.Field f = hero.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(hero, value);
    }

    /**
     * Gets the static server field of the class WorldIds, then scans the values of its heroes map
     * for one whose nick field matches. If no hero matches, it throws an AssertionError.
     */
    static Object serverHero(String nick) throws Exception {
        java.lang.reflect.Field sf = Class.forName("WorldIds").getDeclaredField("server");
        sf.setAccessible(true);
        Object server = sf.get(null);
        java.lang.reflect.Field hf = server.getClass().getDeclaredField("heroes");
        hf.setAccessible(true);
        for (Object hero : ((java.util.Map<?, ?>) hf.get(server)).values()) {
            java.lang.reflect.Field n = hero.getClass().getDeclaredField("nick");
            n.setAccessible(true);
            if (nick.equals(n.get(hero))) {
                return hero;
            }
        }
        throw new AssertionError("no hero " + nick);
    }

    /** How many of an item the stand-in's hero carries. */
    static int bagCount(int itemId) throws Exception {
        // Sums qty over every bag entry with the given item id, so an item split over several
        // entries still adds up. The result is zero when the hero carries none.
        int n = 0;
        for (Object it : (java.util.List<?>) heroField(nick, "bag")) {
            java.lang.reflect.Field id = it.getClass().getDeclaredField("itemId");
            java.lang.reflect.Field qty = it.getClass().getDeclaredField("qty");
            id.setAccessible(true);
            qty.setAccessible(true);
            if (id.getInt(it) == itemId) {
                n += qty.getInt(it);
            }
        }
        return n;
    }

    static String dialogText() throws Exception {
        // Throws when game.dialog is null or is not a PopupDialog; dialogTextOrNull turns that
        // into null.
        java.lang.reflect.Field f = PopupDialog.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(game.dialog);
    }

    /**
     * The field is looked up on the given class, not on o's runtime class, so a private field
     * declared on GameScreen is found for game.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A second client of the stand-in, speaking the wire format directly. */
    static final class Client {
        final String nick;
        /**
         * Hold the ints read back from requests 1001 and 1007. Later requests send nick and hero
         * together.
         */
        int account, hero;

        /**
         * Sends two requests in order. The first sends the login, a fixed password, an empty
         * string and an e-mail, and keeps the int it reads back as account. The second sends that
         * account, 1, the nick and three bytes of 1, and reads back the hero. Either request fails
         * the test if its reply status is not 1.
         */
        Client(String login, String nick) throws IOException {
            this.nick = nick;
            DataInputStream in = post(1001, out -> {
                out.writeUTF(login);
                out.writeUTF("pass1");
                out.writeUTF("");
                out.writeUTF("x@y");
            });
            account = in.readInt();
            in = post(1007, out -> {
                out.writeInt(account);
                out.writeInt(1);
                out.writeUTF(nick);
                out.writeByte(1);
                out.writeByte(1);
                out.writeByte(1);
            });
            hero = in.readInt();
        }

        void enter() throws IOException {
            post(1010, out -> {
                out.writeUTF(nick);
                out.writeInt(hero);
                out.writeUTF("");
                out.writeByte(0);
            });
        }

        /**
         * The column goes before the row on the wire. So poll(20, 26) writes 26 and then 20, and
         * the test expects the rover at row 20, column 26.
         */
        void poll(int x, int y) throws IOException {
            post(1012, out -> {
                out.writeUTF(nick);
                out.writeInt(hero);
                out.writeByte(y);
                out.writeByte(x);
                out.writeBoolean(false);
            });
        }

        void quit() throws IOException {
            post(9002, out -> {
                out.writeUTF(nick);
                out.writeInt(hero);
                out.writeByte(1);
            });
        }
    }

    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /** One request to the stand-in; returns the reply after its id and status (status 1 expected). */
    static DataInputStream post(int id, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(id);
        body.write(out);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/").openConnection(java.net.Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.getOutputStream().write(bytes.toByteArray());
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(Io.readAll(c.getInputStream())));
        in.readShort();
        assertEquals("status of " + id, 1, in.readByte());
        return in;
    }

    static final class Io {
        /**
         * Copies until read returns -1 at the end of the stream. The stream is not closed here.
         */
        static byte[] readAll(java.io.InputStream in) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
            return b.toByteArray();
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void walkIsBlockedByTheWallAndTheCameraFollows() throws Exception {
        walk(UP, () -> false);
        assertAt(17, 20);                              // the wall is on row 16
        // Moving left to column 8 keeps the view clamped at offset 0.
        walk(LEFT, () -> pos().y == 8);
        assertAt(17, 8);
        assertEquals("the view stops at the map's left edge", 0, (int) (Integer) field(game, GameScreen.class, "offsetX"));
        walk(RIGHT, () -> pos().y == 24);
        int offsetX = (Integer) field(game, GameScreen.class, "offsetX");
        // At column 24 the expected offset is -(24 * 8 - 120) = -(192 - 120) = -72.
        assertEquals("the view follows the hero to the right", -(24 * 8 - 120), offsetX);
        press(LEFT_SOFT);
        assertNotNull("the game menu", game.menu);
        press(RIGHT_SOFT);
        assertNull(game.menu);
    }

    @Test
    public void anotherPlayerIsPlacedWhereItStandsAndLeavesWhenItQuits() throws Exception {
        // Sets up a second account and hero, which enter and are placed at row 20, column 26. The
        // game client must then show that player from its own replies.
        Client other = new Client("otherp", "rover");
        other.enter();
        other.poll(20, 26);
        until("the other player placed", 8000, () -> player("rover") != null);
        assertEquals(20, player("rover").getPosition().x);
        assertEquals(26, player("rover").getPosition().y);
        other.quit();
        until("the other player gone", 8000, () -> player("rover") == null);
    }

    /**
     * Scans the session's registered actors for one whose creature has the given player name. It
     * returns null when there is none, which the second wait relies on to see the player gone.
     */
    static HumanActor player(String nick) {
        for (java.util.Enumeration e = game.session.registered.elements(); e.hasMoreElements(); ) {
            HumanActor a = (HumanActor) e.nextElement();
            if (a != null && nick.equals(a.creature.playerName)) {
                return a;
            }
        }
        return null;
    }

    @Test
    public void theNpcMenuReachesItsServices() throws Exception {
        // Walking into the NPC opens its menu and stops the hero one cell short of it, at column
        // 17.
        walk(LEFT, () -> game.menu != null);
        assertAt(20, 17);
        assertNotNull("the NPC's flow", game.popup);
        choose(7);                                     // TRAVEL
        until("the transporter", 5000, () -> panel() instanceof TransporterScreen);
        // Three places are offered; the travel tests show them as TOWN, CAVE and TOWER.
        assertEquals(3, GameState.listI.size());
        press(RIGHT_SOFT);
        assertNull(panel());
        // The menu closes with each service, so the hero walks into the NPC again each time.
        walk(LEFT, () -> game.menu != null);
        choose(0);                                     // SHOP
        until("the shop", 5000, () -> panel() instanceof ShopBrowseScreen);
        closeAll();
        walk(LEFT, () -> game.menu != null);
        choose(3);                                     // BAG
        until("the bag", 5000, () -> panel() instanceof BagScreen);
        closeAll();
        assertNull(game.popup);
    }

    @Test
    public void npcTravelTakesTheHeroToTheTownForItsFare() throws Exception {
        int gold = GameState.gameLoop.hero.gold;
        walk(LEFT, () -> game.menu != null);
        choose(7);                                     // TRAVEL
        until("the transporter", 5000, () -> panel() instanceof TransporterScreen);
        assertEquals("TOWN", ((FriendEntry) GameState.listI.elementAt(0)).label);
        press(FIRE);
        onMap(10000);
        assertEquals("TOWN", game.session.selectedNode.label);
        assertAt(20, 20);
        // The trip to town costs 20 gold.
        assertEquals(gold - 20, GameState.gameLoop.hero.gold);
    }

    @Test
    public void travelRefusesTooLowALevelAndTooSmallAPurse() throws Exception {
        walk(LEFT, () -> game.menu != null);
        choose(7);
        until("the transporter", 5000, () -> panel() instanceof TransporterScreen);
        press(DOWN);                                   // CAVE: fare 150, the hero has 100
        press(FIRE);
        assertEquals(GameText.errorMessage((byte) 15), dialogText());
        press(FIRE);
        press(DOWN);                                   // TOWER: level 10
        press(FIRE);
        assertEquals(GameText.errorMessage((byte) 14), dialogText());
        press(FIRE);
        assertTrue(panel() instanceof TransporterScreen);
        // Neither refusal costs gold: the hero still has 100.
        assertEquals(100, GameState.gameLoop.hero.gold);
    }

    @Test
    public void thePortalAndTheGatesAskBeforeChangingTheMap() throws Exception {
        walk(UP, () -> false);
        // Row 17 is the row just below the wall. The hero walks along it to column 24 and then
        // steps up onto the portal.
        walkTo(RIGHT, 17, 24);
        walk(UP, () -> game.dialog != null);           // the portal at (16,24)
        assertEquals(GameText.confirmPrompt((byte) 46) + "TOWN", dialogText());
        // Standard error is captured while the town loads, so any stack trace printed there fails
        // the test. It is restored before the assertions.
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream trace = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(trace, true));
        press(FIRE);                                   // YES
        onMap(10000);
        System.setErr(err);
        assertEquals("no exception while the portal loads the town", "", trace.toString());
        assertEquals("TOWN", game.session.selectedNode.label);
        walk(UP, () -> false);
        walk(LEFT, () -> game.dialog != null);         // the west gate
        assertEquals(GameText.confirmPrompt((byte) 46) + "MEADOW", dialogText());
        press(RIGHT_SOFT);                             // NO: the hero steps back off the gate
        frames(5);
        assertNull(game.dialog);
        // Declining leaves the hero at column 7, just east of the west gate's columns 5-6.
        assertAt(17, 7);
        walk(LEFT, () -> game.dialog != null);
        walk(RIGHT, () -> pos().y == 9);               // walking away says no as well
        assertNull(game.dialog);
        walk(LEFT, () -> game.dialog != null);
        press(FIRE);
        onMap(10000);
        assertEquals("MEADOW", game.session.selectedNode.label);
    }

    @Test
    public void thePaidCaveAndTheTowerWithoutAPassAreRefused() throws Exception {
        // The east gate only covers rows from 22, so the hero first goes two rows down.
        walkTo(DOWN, 22, 20);
        walk(RIGHT, () -> game.dialog != null);
        assertEquals(GameText.confirmPrompt((byte) 46) + "CAVE", dialogText());
        press(FIRE);
        until("the fee", 5000, () -> game.dialog instanceof PopupDialog && dialogTextOrNull().indexOf("LEMON") > 0);
        assertEquals("IF YOU WANT TO ENTER THE NEXT LEVEL AREA, YOU NEED PAY FOR 10 LEMON COIN.", dialogText());
        press(FIRE);                                   // pay: the stand-in has no billing, so no coins
        until("the refusal", 5000, () -> game.dialog instanceof PopupDialog && "YOUR LEMON COIN IS NOT ENOUGH.".equals(dialogTextOrNull()));
        press(FIRE);
        assertEquals("play goes on", 2, game.state);
        // After the refusal the hero stands at column 32, just west of the gate's columns 33-34.
        assertAt(22, 32);
        // From column 28, walking up reaches the north gate.
        walk(LEFT, () -> pos().y == 28);
        walk(UP, () -> game.dialog != null);
        assertEquals(GameText.confirmPrompt((byte) 46) + "TOWER", dialogText());
        press(FIRE);
        until("the special item", 5000, () -> game.dialog instanceof PopupDialog && GameText.errorMessage((byte) 7).equals(dialogTextOrNull()));
        press(FIRE);                                   // SHOP: the coin store (2020), the hero off the gate
        until("the coin store", 5000, () -> panel() instanceof ItemGridScreen);
        frames(5);
        assertNull("no gate question over the store", game.dialog);
        closeAll();
        walk(UP, () -> game.dialog != null);
        press(FIRE);
        until("the special item", 5000, () -> game.dialog instanceof PopupDialog && GameText.errorMessage((byte) 7).equals(dialogTextOrNull()));
        press(RIGHT_SOFT);                             // BACK
        assertNull(game.dialog);
        assertEquals(2, game.state);
        // Backing out leaves the hero at row 10, just below the gate's rows 8-9.
        assertAt(10, 28);
        assertEquals("MEADOW", game.session.selectedNode.label);
    }

    @Test
    public void theSignTheChestAndTheOreVein() throws Exception {
        walk(DOWN, () -> game.dialog != null);
        assertEquals("WEST: THE TOWN. EAST: THE CAVE. NORTH: THE TOWER.", dialogText());
        press(FIRE);
        // Back on the start row, walking right meets the chest 4 cells away.
        walk(UP, () -> pos().x == 20);
        walk(RIGHT, () -> game.menu != null);          // the chest
        choose(0);                                     // SEARCH (2005)
        until("the loot list", 5000, () -> panel() instanceof LootScreen);
        assertEquals(1, GameState.entryCount());
        assertEquals("HEALING POTION", GameState.getEntry(0).title);
        press(FIRE);
        // Counting before the pickup makes the check hold whatever the bag already held.
        int before = bagCount(101);
        choose(1);                                     // PICK UP (3011)
        until("the list closed", 5000, () -> panel() == null);
        assertEquals("the potions in the bag", before + 2, bagCount(101));
        // Once its loot is taken, the chest no longer answers as the selected object.
        assertEquals("the chest is gone", null, game.session.getSkill(game.session.selectedSkillId));
        walk(RIGHT, () -> pos().y == 26);              // where the chest stood
        walk(UP, () -> pos().x == 18);
        walk(LEFT, () -> game.menu != null);           // the ore vein at (18,14)
        int ore = bagCount(301), potions = bagCount(101);
        choose(0);                                     // MINE (2007)
        until("the loot list", 5000, () -> panel() instanceof LootScreen);
        // The vein yields two entries: ore and a potion, which are then picked up together.
        assertEquals(2, GameState.entryCount());
        press(FIRE);
        choose(2);                                     // PICK UP ALL (3012)
        until("the list closed", 5000, () -> panel() == null);
        assertEquals("the ore in the bag", ore + 3, bagCount(301));
        assertEquals("the potion in the bag", potions + 1, bagCount(101));
    }

    @Test
    public void theMapMenuTabsAndTheHashKey() throws Exception {
        menu(6);                                       // MAP
        choose(0);                                     // WORLD MAP (2009)
        until("the world map", 5000, () -> panel() instanceof MapViewScreen);
        assertEquals("MEADOW", GameState.subtitle);
        press('3');                                    // next tab: REGION MAP (2010)
        until("the region map", 5000, () -> panel() instanceof TitleScreen);
        assertNotNull(ResourceLoader.unusedImageW);
        // The hero's column 20 gives 20 * 5 + 2 = 102 on the region map.
        assertEquals("the hero's column on the region map", 20 * 5 + 2, GameState.frames[0]);
        press('3');                                    // LOCAL MAP (2011)
        until("the node map", 5000, () -> panel() instanceof MapScreen);
        // The node map has four nodes, with the meadow listed first.
        assertEquals(4, GameState.mapNodes.size());
        assertEquals("MEADOW", ((MapNode) GameState.mapNodes.elementAt(0)).label);
        press('1');
        until("back to the region map", 5000, () -> panel() instanceof TitleScreen);
        press(RIGHT_SOFT);
        assertNull(panel());
        assertEquals(2, game.state);
        // On the map, '#' opens the node map directly, without the menu.
        press('#');
        until("the node map from the map", 5000, () -> panel() instanceof MapScreen);
        press(RIGHT_SOFT);
        assertNull(panel());
    }

    @Test
    public void deathCountsDownAndRebirthRevivesInTown() throws Exception {
        // Both the server's hero and the client's copy are set to 0 HP, so both sides agree that
        // the hero has died.
        setHeroField(nick, "hp", 0);                   // a lost fight leaves the hero at 0 HP
        GameState.gameLoop.hero.hitPoints = 0;
        frames(3);
        // subState 4 marks the countdown; after rebirth it is back to 0.
        assertEquals("the countdown", 4, (int) (Byte) field(game, GameScreen.class, "subState"));
        press(LEFT_SOFT);                              // RESURRECT here (5010): no revival item
        until("the refusal", 5000, () -> game.dialog instanceof PopupDialog && GameText.errorMessage((byte) 98).equals(dialogTextOrNull()));
        press(RIGHT_SOFT);                             // REBIRTH in town (1010)
        onMap(10000);
        assertEquals("TOWN", game.session.selectedNode.label);
        assertEquals(GameState.gameLoop.hero.maxHitPoints, GameState.gameLoop.hero.hitPoints);
        assertEquals(0, (int) (Byte) field(game, GameScreen.class, "subState"));
    }

    @Test
    public void fiveIdleMinutesLogTheHeroOut() throws Exception {
        assertEquals(Boolean.TRUE, heroField(nick, "online"));
        // 300001 ms is one millisecond past five minutes, so the next idle check finds the limit
        // exceeded without waiting.
        GameState.startTime = game.frameTime - 300001;  // no key pressed for five minutes
        until("the idle logout (9002)", 5000, () -> Boolean.FALSE.equals(heroFieldOrNull("online")));
        // The client drops its main screen once the logout reply has come.
        until("the reply", 5000, () -> GameState.mainScreen == null);
    }

    /**
     * Returns null on any reflection failure, so the wait can poll it while the hero's state
     * changes.
     */
    static Object heroFieldOrNull(String name) {
        try {
            return heroField(nick, name);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void aTeleportScrollTakesTheHeroToAPlaceItLists() throws Exception {
        // Gives the item on the server by calling the static give method of CharacterIds with the
        // hero, item 104 and a count of 1.
        Object hero = serverHero(nick);
        java.lang.reflect.Method give = Class.forName("CharacterIds").getDeclaredMethod("give", hero.getClass(), int.class, int.class);
        give.setAccessible(true);
        give.invoke(null, hero, 104, 1);               // a TELEPORT SCROLL, as bought in the shop
        walk(UP, () -> false);
        assertAt(17, 20);
        press('0');                                    // the bag (3001)
        until("the bag", 5000, () -> panel() instanceof BagScreen && game.dialog == null);
        int scroll = -1;
        // Scans the bag list for the scroll, and with several matches the last index wins. The
        // cursor is then moved right by that many slots.
        for (int i = 0; i < GameState.gameLoop.monsterCount(); i++) {
            if ("TELEPORT SCROLL".equals(GameState.gameLoop.getMonster(i).title)) {
                scroll = i;
            }
        }
        assertTrue("the scroll is in the bag", scroll >= 0);
        press(RIGHT, scroll);
        press(FIRE);
        choose(1);                                     // USE (5008)
        // The place list opens in panel2, over the bag.
        until("the places", 5000, () -> game.panel2 instanceof TransporterScreen);
        assertEquals("MEADOW", ((FriendEntry) GameState.listI.elementAt(0)).label);
        press(FIRE);                                   // 5009: the map comes back as a 1010 reply
        onMap(10000);
        // The scroll brings the hero back to the meadow's start cell and is used up.
        assertAt(20, 20);
        assertEquals(0, bagCount(104));
    }
}
