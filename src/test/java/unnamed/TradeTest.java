/*
 * Plays the game client, logged in as "drew", through the trade flows while a second character is
 * driven by raw HTTP requests to the local game servlet. post frames each request as a short
 * request id plus a body, checks that the reply echoes the id, and leaves the reply's status byte
 * in the shared static lastStatus. The caller reads that field right after each call. Other
 * registers an account, creates a character and enters the world, then prefixes every in-game
 * request with its nick and id. Each test starts on the map, reaches a service through the ELDER
 * or the game menu, and uses the polling helpers to wait for the client to show the server's
 * changes. Each test uses its own login for the second player.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trade jobs: the NPC shop (buy, sell from the bag), the consignment market, trading with
 * another player, the coin store and the coin exchange. The other player is a second character
 * that the test registers, creates and plays through the stand-in's own requests.
 */
public class TradeTest {
    @BeforeClass
    public static void boot() throws Exception {
        start();
        // The account is registered as "tramp" with password "pawn", and the character "drew" is
        // the one the trade partner names in 3036.
        enterWorld("tramp", "drew");
    }

    /** Each test starts on the map with nothing open. */
    @Before
    public void backToMap() throws Exception {
        // FIRE dismisses a dialog and the right soft key backs out of one menu or panel. Eight
        // presses cap the loop, and anything more deeply nested fails the assertion below.
        for (int i = 0; i < 8 && !onTheMap(); i++) {
            press(game.dialog != null ? FIRE : RIGHT_SOFT);
        }
        assertTrue(onTheMap());
    }

    static boolean onTheMap() {
        // The hero counts as on the map only when no dialog, menu, either secondary panel or main
        // panel is open.
        return game.dialog == null && game.menu == null && game.panel3 == null && game.panel2 == null && panel() == null;
    }

    /** From the title menu: register an account, create a character and walk into the map. */
    static void enterWorld(String login, String nick) throws Exception {
        register(login, "pawn");
        createAndEnter(nick);
        // This waits for the main panel to close, lets ten frames pass and then dismisses any
        // arrival dialogs one FIRE at a time.
        until("the map", 10000, () -> panel() == null);
        frames(10);
        while (game.dialog != null) {
            press(FIRE);
        }
    }

    /** Walks left into the ELDER next to the spawn and picks a service from its menu. */
    static void talkToElder(int service) throws Exception {
        // The key is held, not tapped, so the hero keeps walking left until bumping into the ELDER
        // opens its menu. Taking the game's monitor keeps the event from interleaving with other
        // code that locks game.
        synchronized (game) {
            game.keyPressed(LEFT);
        }
        until("the ELDER's menu", 8000, () -> game.menu != null);
        synchronized (game) {
            game.keyReleased(LEFT);
        }
        // service is the zero-based menu row. The tests use 0 for the shop, 1 for the market and 3
        // for the bag.
        press(DOWN, service);
        press(FIRE);
    }

    /** Opens the game menu (left soft key) and picks an entry of GameText.gameMenuItems. */
    static void gameMenu(int item) throws Exception {
        // item is the zero-based row. The tests use 8 for the coin store and 9 for the coin
        // exchange.
        press(LEFT_SOFT);
        assertNotNull("the game menu", game.menu);
        press(DOWN, item);
        press(FIRE);
    }

    /** In a bag screen (BagScreen, cursor on the first slot): moves to the first slot holding the item. */
    static ItemSlot pickFromBag(String title) throws Exception {
        // The bag's slots come from gameLoop's monster list in display order. RIGHT pressed i
        // times moves the cursor from the first slot to slot i, and the slot is returned so the
        // caller can watch its damage field, which the tests treat as the quantity.
        for (int i = 0; i < GameState.gameLoop.monsterCount(); i++) {
            if (title.equals(GameState.gameLoop.getMonster(i).title)) {
                press(RIGHT, i);
                return GameState.gameLoop.getMonster(i);
            }
        }
        throw new AssertionError("no " + title + " in the bag");
    }

    static int gold() {
        return GameState.gameLoop.hero.gold;
    }

    /** The money the client shows once the next 1012 poll has brought the server's. */
    static void awaitGold(int expected) throws Exception {
        // Money changes reach the client only through its periodic poll, so this waits up to 8000
        // ms instead of reading once.
        until("money " + expected, 8000, () -> gold() == expected);
    }

    static String dialogText() throws Exception {
        // The dialog's text field is private, so it is read by reflection. This fails with a cast
        // error if the open dialog is not a PopupDialog.
        java.lang.reflect.Field f = PopupDialog.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(game.dialog);
    }

    static void awaitDialog(String text) throws Exception {
        // This waits for any PopupDialog, then requires the exact text, so a different message
        // fails at once instead of timing out.
        until("the message " + text, 5000, () -> game.dialog instanceof PopupDialog);
        assertEquals(text, dialogText());
    }

    // ------------------------------------------------------------------ a second player

    /** Another player, played by the test through the stand-in's requests. */
    static final class Other {
        final String nick;
        /**
         * The character id that the server assigns in the 1007 reply is sent with every later
         * in-game request.
         */
        final int id;

        Other(String login, String nick) throws IOException {
            this.nick = nick;
            // Request 1001 takes the login, the password "pass", an empty string and an
            // address-like string. The reply starts with the account id used by 1007.
            DataInputStream r = post(1001, w -> {
                w.writeUTF(login);
                w.writeUTF("pass");
                w.writeUTF("");
                w.writeUTF("o@b");
            });
            int account = r.readInt();
            // Request 1007 takes the account id, an int 1, the nick and three single-byte choices.
            // The reply starts with the new character's id.
            r = post(1007, w -> {
                w.writeInt(account);
                w.writeInt(1);
                w.writeUTF(nick);
                w.writeByte(1);
                w.writeByte(1);
                w.writeByte(1);
            });
            id = r.readInt();
            // Request 1010 brings the new character into the world. Its reply is not read.
            post(1010, w -> {
                w.writeUTF("");
                w.writeInt(id);
                w.writeUTF("");
                w.writeByte(0);
            });
        }

        /** An in-game request: name and id, then the body. */
        DataInputStream ask(int requestId, Body body) throws IOException {
            // Every in-game request carries the nick and then the id ahead of the request-specific
            // body.
            return post(requestId, w -> {
                w.writeUTF(nick);
                w.writeInt(id);
                body.write(w);
            });
        }

        /** The money its poll (1012) reports; the poll reports no cell, so it is not shown on the map. */
        int money() throws IOException {
            // The two -1 bytes are the cell fields, so this poll reports no position.
            DataInputStream r = ask(1012, w -> {
                w.writeByte(-1);
                w.writeByte(-1);
                w.writeBoolean(false);
            });
            assertEquals("no guild", 0, r.readInt());
            // After the guild int come six ints and a byte (25 bytes), and then the money int.
            r.skipBytes(6 * 4 + 1);
            return r.readInt();
        }

        /** The bag (3001, read as BagListRecord reads it): {slot id, item id, quantity} by item name. */
        java.util.Map<String, int[]> bag() throws IOException {
            // The body is empty, and the reply's leading short and int are read past to reach the
            // item count.
            DataInputStream r = ask(3001, w -> { });
            r.readShort();
            r.readInt();
            java.util.Map<String, int[]> bag = new java.util.LinkedHashMap<String, int[]>();
            // Each entry must be read exactly, because a wrong skip length misaligns every
            // following entry. Each one holds the slot, the item, a length-prefixed block, the
            // name, two more strings, a kind byte and 18 fixed bytes, then the quantity byte and a
            // tail that depends on the kind.
            for (int n = r.readInt(); n > 0; n--) {
                int slot = r.readInt(), item = r.readInt();
                r.skipBytes(r.readInt());
                String name = r.readUTF();
                r.readUTF();
                r.readUTF();
                byte kind = r.readByte();
                r.skipBytes(5 + 4 + 9);
                // Entries are keyed by name, so a second stack with the same name replaces the
                // first stack's numbers.
                bag.put(name, new int[]{slot, item, r.readByte()});
                // The tail lengths by kind are 3 bytes for -1, 6 for 3 and 1 for 4. Kind 1 varies
                // with its use byte, and kind 2 ends with a counted list of 3-byte records. Any
                // other kind has no tail.
                switch (kind) {
                    case -1: r.skipBytes(3); break;
                    case 1:
                        byte use = r.readByte();
                        r.skipBytes(13);
                        if (use == 4) {
                            r.skipBytes(7);
                            r.readUTF();
                        } else if (use == 5) {
                            r.skipBytes(6);
                            r.readUTF();
                        }
                        break;
                    case 2:
                        r.skipBytes(4 + 8 + 4 + 1 + 14);
                        // The int just read is a record count, and each record takes 3 bytes.
                        r.skipBytes(r.readInt() * 3);
                        break;
                    case 3: r.skipBytes(6); break;
                    case 4: r.skipBytes(1); break;
                    default: break;
                }
            }
            return bag;
        }

        /** Puts n of a bag item on the market (3044) for the price, for one day. */
        void consign(String name, int n, int price) throws IOException {
            // The name must be in the bag; otherwise it is null and the index below throws.
            int[] it = bag().get(name);
            ask(3044, w -> {
                w.writeInt(it[0]);
                w.writeInt(it[1]);
                w.writeByte(n);
                w.writeInt(price);
                // The final byte 1 sets the duration of one day.
                w.writeByte(1);
            });
            // Only status 1 is treated as accepted by these tests.
            assertEquals(1, lastStatus);
        }
    }

    interface Body {
        void write(DataOutputStream w) throws IOException;
    }

    /**
     * Every post overwrites this value, so it must be read before the next request.
     */
    static int lastStatus;

    /** POSTs short id + body to the stand-in; returns the reply after id and status (in lastStatus). */
    static DataInputStream post(int requestId, Body body) throws IOException {
        // The whole request is built in memory first and then sent in a single write.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream w = new DataOutputStream(bytes);
        w.writeShort(requestId);
        body.write(w);
        // The port comes from the http.proxyPort system property. Proxy.NO_PROXY sends the request
        // directly instead of through any proxy that the property sets up.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/GameServer/servlet").openConnection(Proxy.NO_PROXY);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream os = c.getOutputStream();
        os.write(bytes.toByteArray());
        os.close();
        InputStream is = c.getInputStream();
        DataInputStream r = new DataInputStream(new java.io.ByteArrayInputStream(readAll(is)));
        // The reply must echo the request id. After it comes one status byte, and the rest is left
        // for the caller.
        assertEquals(requestId, r.readShort());
        lastStatus = r.readByte();
        return r;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The loop reads until read returns -1 (end of stream), then closes the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ NPC shop

    @Test
    public void buyAtTheShopThenSellFromTheBag() throws Exception {
        talkToElder(0);
        until("the shop", 3000, () -> panel() instanceof ShopBrowseScreen);
        // The first shop entry must be the potion, because FIRE on the default cursor buys it.
        assertEquals("HEALING POTION", game.session.getMainEntity().creature.getMonster(0).title);
        int gold = gold();
        press(FIRE);
        assertTrue(game.panel2 instanceof ItemActionScreen);
        // The quantity has a floor of 1, so LEFT from 1 stays at 1 and RIGHT makes it 2. The armor
        // field holds that quantity.
        press(LEFT);
        assertEquals("the quantity stays at least 1", 1, GameState.currentEntry.armor);
        press(RIGHT);
        assertEquals(2, GameState.currentEntry.armor);
        press(FIRE);
        awaitDialog("PURCHASE SUCCESSFUL.");
        // Two potions at 10 each cost 20.
        assertEquals("2 potions at 10", gold - 20, gold());
        press(FIRE);
        press(RIGHT_SOFT);
        assertFalse(panel() instanceof ShopBrowseScreen);

        talkToElder(3);
        until("the bag", 3000, () -> panel() instanceof BagScreen);
        ItemSlot potions = pickFromBag("HEALING POTION");
        int count = potions.damage;
        // FIRE, DOWN and FIRE pick the second action in the slot's menu, which opens the sell
        // screen.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertTrue(game.panel2 instanceof ItemActionScreen);
        assertEquals("all of them by default", count, GameState.currentEntry.armor);
        // The sale quantity starts at the full stack, so LEFT sells one fewer. For example, with
        // count 2 one potion sells at 5, gold ends at gold - 20 + 5, and one potion stays.
        press(LEFT);
        press(FIRE);
        until("the sale", 3000, () -> game.panel2 == null);
        assertEquals("sold " + (count - 1) + " at 5", gold - 20 + 5 * (count - 1), gold());
        assertEquals(1, potions.damage);
    }

    @Test
    public void theShopRefusesWhatTheMoneyCannotPay() throws Exception {
        talkToElder(0);
        until("the shop", 3000, () -> panel() instanceof ShopBrowseScreen);
        // RIGHT pressed four times reaches the fifth entry. Its exp field, read here as the price,
        // is above the hero's gold.
        press(RIGHT, 4);
        press(FIRE);
        assertEquals("ELIXIR OF GIANTS", GameState.currentEntry.title);
        assertTrue(GameState.currentEntry.exp > gold());
        int gold = gold();
        press(FIRE);
        awaitDialog("YOU DO NOT HAVE ENOUGH MONEY.");
        assertEquals(gold, gold());
        // A refused purchase changes no money and leaves the buy screen open for another try.
        assertTrue("the buy screen stays open", game.panel2 instanceof ItemActionScreen);
    }

    // ------------------------------------------------------------------ consignment market

    static ItemDefinition row(int i) {
        return (ItemDefinition) GameState.listG.elementAt(i);
    }

    /** From the market list: FIRE, then SEARCH (the menu's first entry) when there are rows. */
    static void openSearch() throws Exception {
        // With rows in the list, FIRE opens a menu whose first entry is SEARCH. Without rows, FIRE
        // goes straight to the search screen, and the second press is skipped.
        press(FIRE);
        if (game.menu != null) {
            press(FIRE);
        }
        assertTrue(game.panel2 instanceof ItemSearchScreen);
    }

    static void awaitResults() throws Exception {
        // Results count as shown only once the search panel has closed, the market is the main
        // panel and mainScreen is cleared.
        until("the search results", 3000, () -> game.panel2 == null && panel() instanceof InventoryScreen && GameState.mainScreen == null);
    }

    @Test
    public void marketPutUpFindAndBuy() throws Exception {
        Other vex = new Other("seller", "vex");
        vex.consign("HEALING POTION", 2, 30);
        int vexMoney = vex.money();
        // The server-side hero's money is raised by 100 through BattleTest's helpers to pay the
        // listing fee. The client is then given time to poll it.
        int purse = (Integer) BattleTest.get(BattleTest.serverHero(), "money");
        BattleTest.set(BattleTest.serverHero(), "money", purse + 100);   // the fee for a price in gold
        awaitGold(purse + 100);

        talkToElder(1);
        until("the market", 3000, () -> panel() instanceof InventoryScreen);
        // '3' shows the player's own listings.
        press('3');
        until("own listings", 3000, () -> GameState.mainScreen == null);
        press(FIRE);
        until("the bag to pick from", 3000, () -> game.panel2 instanceof BagScreen);
        pickFromBag("ELIXIR OF GIANTS");
        press(FIRE);
        assertTrue(game.panel3 instanceof ConsignScreen);
        assertEquals("ELIXIR OF GIANTS", GameState.currentEntry.title);
        // Two rows down, the digit, RIGHT, digit keys fill the price columns. The row asserts
        // below expect 10105, which is 1 × 10000 + 1 × 100 + 5.
        press(DOWN, 2);
        press('1');
        press(RIGHT);
        press('1');
        press(UP);
        int gold = gold();
        press(FIRE);
        awaitDialog("YOUR ITEM IS NOW ON SALE.");
        press(FIRE);
        assertTrue(panel() instanceof InventoryScreen);
        press('1');
        awaitResults();
        press('3');
        awaitResults();
        assertEquals(1, GameState.listG.size());
        assertEquals("ELIXIR OF GIANTS", row(0).description);
        assertEquals("1 gold 1 silver 5 copper, sent from the days row", 10105, row(0).value);
        assertNull("shown as YOU", row(0).displayName);
        // Listing costs a fee of 101.
        awaitGold(gold - 101);

        press('1');
        awaitResults();
        openSearch();
        // Typing "heal" finds only vex's potion, which is shown under vex's nick.
        type("heal");
        press(FIRE);
        awaitResults();
        assertEquals(1, GameState.listG.size());
        assertEquals("HEALING POTION", row(0).description);
        assertEquals("vex", row(0).displayName);
        // FIRE opens the row's menu, and the third entry buys. The row leaves the list once it has
        // been bought.
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        until("the purchase", 3000, () -> GameState.listG.isEmpty());
        awaitGold(gold - 101 - 30);
        // The buyer pays the 30 asked, and the seller's polled money rises by exactly 30.
        assertEquals(vexMoney + 30, vex.money());
    }

    @Test
    public void marketSearchFiltersByLevelClassAndQuality() throws Exception {
        Other kit = new Other("crafter", "kit");
        kit.consign("ELIXIR OF GIANTS", 1, 50);
        kit.consign("RUSTY SWORD", 1, 40);
        kit.consign("COPPER ORE", 4, 8);
        talkToElder(1);
        until("the market", 3000, () -> panel() instanceof InventoryScreen);

        openSearch();
        // The second field is the minimum level. Each row's currentDurability is read as its
        // level.
        press(DOWN);
        press('5');
        press(FIRE);
        awaitResults();
        assertFalse(GameState.listG.isEmpty());
        for (int i = 0; i < GameState.listG.size(); i++) {
            assertTrue("level 5 and up", row(i).currentDurability >= 5);
        }

        openSearch();
        // The right soft key clears the level field, and RIGHT pressed twice on the next row picks
        // the class EQUIPMENT, which only RUSTY SWORD matches.
        press(DOWN);
        press(RIGHT_SOFT);
        press(DOWN);
        press(RIGHT, 2);
        press(FIRE);
        awaitResults();
        assertEquals("the class EQUIPMENT", 1, GameState.listG.size());
        assertEquals("RUSTY SWORD", row(0).description);

        openSearch();
        press(DOWN);
        // '5', RIGHT, LEFT and then the right soft key enter a level and clear it again. The
        // search still returns the single row of the previous search.
        press('5');
        press(RIGHT);
        press(LEFT);
        press(RIGHT_SOFT);
        press(FIRE);
        awaitResults();
        assertEquals("a cleared level limits nothing", 1, GameState.listG.size());
        openSearch();
        press(DOWN);
        press('5');
        press(RIGHT);
        press(LEFT);
        press(RIGHT_SOFT);
        press(RIGHT);
        press(FIRE);
        awaitResults();
        assertEquals("nor when the max level is picked next", 1, GameState.listG.size());

        openSearch();
        // The third field is the quality, and stepping it LEFT, RIGHT and then RIGHT twice on the
        // next row gives a filter that no listing matches.
        press(DOWN, 2);
        press(LEFT);
        press(RIGHT);
        press(DOWN);
        press(RIGHT, 2);
        press(FIRE);
        awaitResults();
        assertTrue("nothing of quality NORMAL", GameState.listG.isEmpty());
        press(RIGHT_SOFT);
        assertNull(panel());
        // Backing out of the market sets GameState.labels, which holds the filters, to null.
        assertNull("leaving the market drops the filters", GameState.labels);
    }

    // ------------------------------------------------------------------ trade with another player

    /** The other player asks this one to trade (3030); the invite comes with the next poll and is agreed to. */
    static void invitedBy(Other other) throws Exception {
        // Request 3030 addresses the client's player by GameState.profile.score. The same value
        // addresses every trade request.
        other.ask(3030, w -> {
            w.writeInt(GameState.profile.score);
            w.writeByte(1);
        });
        assertEquals(1, lastStatus);
        until("the invite", 8000, () -> game.dialog instanceof InviteDialog);
        press(FIRE);
        // The tests treat state 4 as the open trade screen, with the partner's nick in label.
        until("the trade screen", 5000, () -> panel() instanceof TradeMenu && GameState.currentTask.state == 4);
        assertEquals(other.nick, GameState.currentTask.label);
    }

    /** The other player reports itself (1012) on the cell right of the hero, and the hero's poll places it. */
    static void standsRightOf(Other other) throws Exception {
        Point at = game.session.mainEntity.getPosition();
        other.ask(1012, w -> {
            // The bytes sent are at.y + 1 and then at.x, and the boolean false ends the 1012 body.
            w.writeByte(at.y + 1);
            w.writeByte(at.x);
            w.writeBoolean(false);
        });
        until(other.nick + " on the map", 8000, () -> game.session.findEntityByUnitId(other.id) != null);
    }

    /** Walks right into the other player and picks TRADE from the player menu: the invite goes out, WaitingAlert waits. */
    static void askToTrade(Other other) throws Exception {
        standsRightOf(other);
        synchronized (game) {
            game.keyPressed(RIGHT);
        }
        until("the player menu", 5000, () -> game.menu != null);
        synchronized (game) {
            game.keyReleased(RIGHT);
        }
        // TRADE is the fourth row of the player menu.
        press(DOWN, 3);
        press(FIRE);
        until("waiting for " + other.nick, 3000, () -> game.dialog instanceof WaitingAlert);
        assertEquals(other.nick, GameState.currentTask.label);
    }

    /** The other player answers the invite (3031): 1 agree, 0 refuse. */
    static void answers(Other other, int answer) throws IOException {
        other.ask(3031, w -> {
            w.writeInt(GameState.profile.score);
            w.writeByte(answer);
        });
        assertEquals(1, lastStatus);
    }

    /** The other player's 3032: {state, partner's money, names of the partner's items...}. */
    static Object[] seenBy(Other other) throws IOException {
        DataInputStream r = other.ask(3032, w -> {
            w.writeInt(GameState.profile.score);
            w.writeByte(4);
            w.writeBoolean(true);
            w.writeBoolean(false);
        });
        // The reply starts with a byte that must be 0, then the trade state and a flag saying
        // whether the partner's offer follows.
        assertEquals(0, r.readByte());
        byte state = r.readByte();
        if (!r.readBoolean()) {
            // With no offer in the reply, the result holds only the state.
            return new Object[]{state};
        }
        r.readUTF();
        int money = r.readInt();
        int n = r.readInt();
        Object[] seen = new Object[2 + n];
        seen[0] = state;
        seen[1] = money;
        // Each item has two ints, a length-prefixed block, the name kept here and two trailing
        // bytes.
        for (int i = 0; i < n; i++) {
            r.readInt();
            r.readInt();
            r.skipBytes(r.readInt());
            seen[2 + i] = r.readUTF();
            r.skipBytes(2);
        }
        return seen;
    }

    @Test
    public void tradeItemsAndMoneyWithAnotherPlayer() throws Exception {
        Other pat = new Other("dealer", "pat");
        // The potion stack is recorded as slot, item and quantity before trading, and the final
        // count is checked against it.
        int[] patPotions = pat.bag().get("HEALING POTION");
        askToTrade(pat);
        answers(pat, 1);
        until("the trade screen", 5000, () -> panel() instanceof TradeMenu && GameState.currentTask.state == 4);
        assertNull(game.dialog);

        press(FIRE);
        press(DOWN);
        press(FIRE);
        until("the bag to pick from", 3000, () -> game.panel2 instanceof BagScreen);
        int count = pickFromBag("HEALING POTION").damage;
        press(FIRE);
        assertTrue(game.panel3 instanceof ItemActionScreen);
        press(FIRE);
        awaitDialog("THE ITEM HAS BEEN ADDED TO THE TRADE.");
        press(FIRE);
        press(RIGHT_SOFT);
        assertTrue(panel() instanceof TradeMenu);
        assertNull(game.panel2);
        assertEquals("HEALING POTION", GameState.currentTask.getItem(0).title);

        // Request 3033 offers one potion from pat's recorded slot, and request 3034 offers 40
        // money.
        pat.ask(3033, w -> {
            w.writeInt(GameState.profile.score);
            w.writeBoolean(true);
            w.writeInt(patPotions[0]);
            w.writeByte(1);
            w.writeByte(1);
        });
        pat.ask(3034, w -> {
            w.writeInt(GameState.profile.score);
            w.writeBoolean(true);
            w.writeInt(40);
        });
        // Once the poll brings pat's offer, maxSize holds the partner's money and slotCount the
        // number of partner items.
        until("pat's offer", 5000, () -> GameState.currentTask.maxSize == 40 && GameState.currentTask.slotCount() == 1);
        assertEquals("HEALING POTION", GameState.currentTask.getSlot(0).title);
        // From pat's side the state is 4, drew's money offer is still 0, and drew's potion is
        // listed.
        assertArrayEquals(new Object[]{(byte) 4, 0, "HEALING POTION"}, seenBy(pat));

        int gold = gold();
        press(DOWN);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        assertTrue(game.panel2 instanceof DateEntryPanel);
        // '9' asks for more than the hero has and is refused. After returning to the panel, RIGHT
        // pressed twice and '5' offer 5 instead, which ends up in index.
        press('9');
        press(FIRE);
        awaitDialog("YOU DO NOT HAVE ENOUGH MONEY.");
        press(FIRE);
        press(RIGHT_SOFT);
        press(RIGHT, 2);
        press('5');
        press(FIRE);
        until("the money offered", 3000, () -> game.panel2 == null);
        assertEquals(5, GameState.currentTask.index);

        // Two FIRE presses confirm the offer. State 6 with enabled set is read as waiting for the
        // partner.
        press(FIRE);
        press(FIRE);
        until("waiting for pat", 3000, () -> GameState.currentTask.state == 6 && GameState.currentTask.enabled);
        // Pat's 3036 confirms with state 6 and names drew, and the server then completes the
        // trade, which is state 7.
        pat.ask(3036, w -> {
            w.writeInt(GameState.profile.score);
            w.writeByte(6);
            w.writeUTF("drew");
            w.writeBoolean(false);
            w.writeByte(2);
        });
        assertEquals(1, lastStatus);
        until("the trade done", 5000, () -> GameState.currentTask.state == 7);
        press(FIRE);
        assertNull(panel());
        assertNull(GameState.currentTask);
        awaitGold(gold + 40 - 5);
        // Pat's money is checked against 100, then 40 paid and 5 received. Pat gives one potion
        // and receives drew's whole stack of count.
        assertEquals(100 - 40 + 5, pat.money());
        assertEquals(patPotions[2] - 1 + count, pat.bag().get("HEALING POTION")[2]);
    }

    @Test
    public void aTradeRefusedOrCancelledByEitherSide() throws Exception {
        Other sam = new Other("haggler", "sam");
        askToTrade(sam);
        // An answer of 0 refuses. The client shows the message and drops its trade task.
        answers(sam, 0);
        awaitDialog("THE OTHER PLAYER HAS REFUSED YOUR REQUEST.");
        assertNull(GameState.currentTask);
        press(FIRE);

        invitedBy(sam);
        // Cancelling from the trade screen tells the partner, whose 3032 then reports state 9.
        press(RIGHT_SOFT);
        awaitDialog("YOU HAVE CANCELLED THE TRADE.");
        assertNull(panel());
        assertEquals("sam hears of it", (byte) 9, seenBy(sam)[0]);
        press(FIRE);

        invitedBy(sam);
        // Eight long chat lines are sent with request 3038, which starts with an int 0 and not
        // with the score used by other trade requests.
        for (int i = 1; i <= 8; i++) {
            String line = "LINE " + i + " OF A LONG HAGGLE OVER THE PRICE OF A HEALING POTION";
            sam.ask(3038, w -> {
                w.writeInt(0);
                w.writeUTF(line);
            });
        }
        until("sam's lines", 8000, () -> GameState.listE != null && GameState.listE.size() == 8);
        // '3' opens the chat tab and DOWN scrolls it. The private offset is read by reflection
        // before '1' leaves the tab, and a negative value means the view moved down.
        press('3');
        press(DOWN);
        java.lang.reflect.Field offset = TradeMenu.class.getDeclaredField("chatScrollOffset");
        offset.setAccessible(true);
        int scrolled = offset.getInt(panel());
        press('1');
        assertTrue("the chat tab scrolls down to later lines", scrolled < 0);
        // Request 3037 cancels from sam's side, and the client shows state 9.
        sam.ask(3037, w -> {
            w.writeInt(GameState.profile.score);
            w.writeBoolean(true);
        });
        until("the news", 5000, () -> GameState.currentTask.state == 9);
        press(FIRE);
        assertNull(panel());
    }

    // ------------------------------------------------------------------ coin store and exchange

    @Test
    public void coinStoreAndExchangeWithoutAPaidCharge() throws Exception {
        gameMenu(8);
        assertNotNull("the store's categories", game.menu);
        press(FIRE);
        until("the coin store", 3000, () -> panel() instanceof ItemGridScreen);
        assertEquals("ELIXIR OF GIANTS", GameState.getEntry(0).title);
        // bankGold is read as the hero's Lemon coins, which are 0 here, so any store purchase must
        // be refused.
        assertEquals("no Lemon coins: nothing was paid", 0, GameState.gameLoop.hero.bankGold);
        press(FIRE);
        assertTrue(game.panel2 instanceof ItemActionScreen);
        press(FIRE);
        until("the refusal", 3000, () -> game.dialog instanceof PopupDialog);
        assertTrue(dialogText(), dialogText().startsWith("YOU DO NOT HAVE ENOUGH LEMON COINS."));
        press(FIRE);
        // Two right soft presses leave the store and its category list, back to game state 2.
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertNull(panel());
        assertEquals(2, game.state);

        // The first entry under menu row 9 opens the currency info screen, and the second opens
        // the exchange.
        gameMenu(9);
        press(FIRE);
        assertTrue(panel() instanceof CurrencyInfoScreen);
        press(RIGHT_SOFT);
        assertNull(panel());
        gameMenu(9);
        press(DOWN);
        press(FIRE);
        until("the exchange", 3000, () -> panel() instanceof ExchangeScreen);
        assertEquals(0, GameState.gameLoop.hero.bankGold);
        assertEquals(100, GameState.offsetX);
        // FIRE with nothing entered asks for Lemon coins. '1' then switches to the Blood coin
        // exchange, and '3' there returns to the main exchange.
        press(FIRE);
        awaitDialog("PLEASE INPUT LEMON COIN.");
        press(FIRE);
        press('1');
        until("the Blood coin exchange", 3000, () -> panel() instanceof BloodCoinExchangeScreen);
        press(FIRE);
        awaitDialog("PLEASE INPUT BLOOD COIN.");
        press(FIRE);
        press('3');
        until("back to the exchange", 3000, () -> panel() instanceof ExchangeScreen);
        press(RIGHT_SOFT);
        assertNull(panel());
    }
}
