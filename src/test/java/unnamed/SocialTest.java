/*
 * Plays friends, mail, player search, chat, party and guild end to end: the game, booted once per
 * class, is played with keys as "drew" while the nested Other plays "bob" by posting raw binary
 * requests to the local server on the port held in http.proxyPort. Helpers build on each other:
 * gameMenu, choose and pick move through menus and end with settle, which paints frames until no
 * request or loading box is left, while backToMap closes whatever is open. menuLabels and
 * dialogText read private UI fields by reflection. The tests share server state and both
 * characters, so each one ends on the map and several wait for a poll instead of expecting an
 * update at once.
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
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Friends, mail, player search, chat, party and guild, played with the keys by "drew" (the game)
 * while a second character, "bob", is played through the stand-in with the same requests the
 * client's handlers send.
 */
public class SocialTest {
    /**
     * Created once, after drew is on the map, and kept for every test, so bob's money, team, guild
     * and mail carry over between tests.
     */
    static Other bob;

    @BeforeClass
    public static void boot() throws Exception {
        start();
        enterWorld("adam", "drew");
        bob = new Other("bobby", "bob");
    }

    /** Registers an account, creates a character and walks into the map (state 2). */
    static void enterWorld(String login, String nick) throws Exception {
        register(login, "pasta");
        createAndEnter(nick);
        // A stricter wait than createAndEnter's: onMap also needs every panel, box, menu and
        // overlay closed and the trade panel shut.
        until("the map", 15000, () -> onMap());
    }

    static boolean onMap() {
        // True only when mode and state are both 2 and nothing is open on top of the map. It is
        // the end condition of backToMap, so each test can start from the same screen.
        return GameState.getMode() == 2 && game.state == 2 && panel() == null && game.panel2 == null
                && game.dialog == null && game.menu == null && game.overlay == null && !game.tradeOpen;
    }

    /** Waits until no request is under way and no waiting dialog is up. */
    static void settle() throws InterruptedException {
        // A null mainScreen is read as no request under way. The two frames after it let the game
        // finish the state change it makes while painting.
        until("the reply", 8000, () -> GameState.mainScreen == null && !(game.dialog instanceof LoadingScreen));
        frames(2);
    }

    /** LEFT_SOFT, then the entry of the game menu (GameText.gameMenuItems) and, if given, of its sub-menu. */
    static void gameMenu(int entry, int... sub) throws InterruptedException {
        // The cursor is taken to start on the first row, so DOWN is pressed entry times. For
        // example, gameMenu(3, 2) presses LEFT_SOFT, DOWN three times, FIRE, DOWN twice and FIRE,
        // which reaches SOCIAL, PLAYERS.
        press(LEFT_SOFT);
        assertNotNull("the game menu", game.menu);
        press(DOWN, entry);
        press(FIRE);
        for (int s : sub) {
            assertNotNull("the sub-menu", game.menu);
            press(DOWN, s);
            press(FIRE);
        }
        settle();
    }

    /** FIRE on the current row, then the entry of the context menu labelled so. */
    static void choose(String label) throws InterruptedException {
        press(FIRE);
        assertNotNull("a menu for " + label, game.menu);
        // The entry is found by its label rather than its position, so a menu whose rows vary with
        // context still works.
        pick(label);
    }

    static void pick(String label) throws InterruptedException {
        List<String> labels = menuLabels();
        // The index is the label's position in the items Vector, which is treated as the row
        // order, so a label at index 2 takes two DOWN presses.
        int i = labels.indexOf(label);
        assertTrue(label + " in " + labels, i >= 0);
        press(DOWN, i);
        press(FIRE);
        settle();
    }

    @SuppressWarnings("unchecked")
    static List<String> menuLabels() {
        try {
            // ChoiceMenu keeps its rows in a private items Vector of MenuItem. Reflection is the
            // only way the test reaches their labels.
            java.lang.reflect.Field f = ChoiceMenu.class.getDeclaredField("items");
            f.setAccessible(true);
            List<String> labels = new ArrayList<String>();
            for (Object o : (java.util.Vector) f.get(game.menu)) {
                labels.add(((MenuItem) o).label);
            }
            return labels;
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so callers need not declare checked
            // exceptions and the test still fails.
            throw new AssertionError(e);
        }
    }

    /** The text of the message box on screen. */
    static String dialogText() {
        assertTrue("a message box", game.dialog instanceof PopupDialog);
        try {
            // Returns the first String field that is non-null, in the order getDeclaredFields
            // lists them. It returns null when no String field is set.
            for (java.lang.reflect.Field f : PopupDialog.class.getDeclaredFields()) {
                if (f.getType() == String.class) {
                    f.setAccessible(true);
                    if (f.get(game.dialog) != null) {
                        return (String) f.get(game.dialog);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return null;
    }

    /** Closes message boxes and screens with the right soft key until the map is back. */
    static void backToMap() throws InterruptedException {
        // Tries at most eight rounds: a message box closes with FIRE and anything else with
        // RIGHT_SOFT. The assertion after the loop fails the test if the map is still covered
        // after eight rounds.
        for (int i = 0; i < 8 && !onMap(); i++) {
            if (game.dialog instanceof PopupDialog) {
                press(FIRE);
            } else {
                press(RIGHT_SOFT);
            }
            // Each close may send a request, so its reply must land before onMap is checked again.
            settle();
        }
        assertTrue("back on the map", onMap());
    }

    // ------------------------------------------------------------------ the second character

    /** A character played with raw requests, laid out as the client's handlers write them. */
    static final class Other {
        /**
         * The nickname is sent in every in-game request header, together with id, the character
         * number taken from the second reply of the constructor.
         */
        final String nick;
        int id;
        /**
         * Holds what follows the status of the latest reply. Each send replaces it, so a caller
         * must finish reading before the next request.
         */
        DataInputStream reply;
        /**
         * Chat lines gathered by poll, each as "channel sender: text".
         */
        final List<String> heard = new ArrayList<String>();
        /**
         * These four fields are set by the latest poll. When invite is 0, inviter and inviteText
         * keep the values from an earlier poll.
         */
        byte invite;
        int inviter;
        String inviteText;
        int guild;

        Other(String login, String nick) throws IOException {
            this.nick = nick;
            // Request 1001 carries the login, a fixed password and two more strings. Its reply's
            // int is sent back as the account in the next request.
            assertEquals(1, send(1001, o -> { o.writeUTF(login); o.writeUTF("pass"); o.writeUTF("1"); o.writeUTF("a@b"); }));
            int account = reply.readInt();
            // The int that follows status 1 in this reply becomes id, which header sends with the
            // nickname from here on.
            assertEquals(1, send(1007, o -> { o.writeInt(account); o.writeInt(1); o.writeUTF(nick); o.writeByte(2); o.writeByte(1); o.writeByte(1); }));
            id = reply.readInt();
            // The first request made with the header carries an empty string and a zero byte, and
            // it must also return status 1.
            assertEquals(1, send(1010, o -> { header(o); o.writeUTF(""); o.writeByte(0); }));
        }

        void header(DataOutputStream o) throws IOException {
            // Nick first, then id: the prefix that ask puts before every in-game body.
            o.writeUTF(nick);
            o.writeInt(id);
        }

        interface Body {
            /**
             * Its own interface, so request bodies can be lambdas that throw IOException, which
             * the java.util.function types do not allow.
             */
            void write(DataOutputStream o) throws IOException;
        }

        /** Posts short id + body to the stand-in; returns the status, leaves the rest in reply. */
        int send(int requestId, Body body) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(bytes);
            // The request id leads the body as a short, before any header or fields.
            o.writeShort(requestId);
            body.write(o);
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/GameServer/servlet").openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            try (OutputStream os = c.getOutputStream()) {
                os.write(bytes.toByteArray());
            }
            try (InputStream is = c.getInputStream()) {
                // The whole reply is read into memory, so the connection is closed and the caller
                // can read the fields at leisure.
                reply = new DataInputStream(new java.io.ByteArrayInputStream(GameServerStubAccess.readAll(is)));
            }
            // The server echoes the request id first. Checking it catches a reply that does not
            // belong to this request before the status is trusted.
            assertEquals(requestId, reply.readShort());
            return reply.readByte();
        }

        /** In-game request: name and id first. */
        int ask(int requestId, Body body) throws IOException {
            return send(requestId, o -> { header(o); body.write(o); });
        }

        /** 1012 as GameStateSerializer sends it; keeps the guild, the invite and the chat lines. */
        void poll() throws IOException {
            // Sends request 1012 with the same three values as the game's own poll, then reads the
            // reply field by field in a fixed order. The stream has no markers, so skipping a
            // field shifts every later read.
            assertEquals(1, ask(1012, o -> { o.writeByte(10); o.writeByte(12); o.writeBoolean(false); }));
            DataInputStream r = reply;
            guild = r.readInt();
            // When the guild int is non-zero, a string and a byte follow it, and both are skipped.
            if (guild != 0) {
                r.readUTF();
                r.readByte();
            }
            for (int i = 0; i < 6; i++) {
                r.readInt();
            }
            // The byte and int here are the ones moneyOf returns from; the int is the money.
            r.readByte();
            r.readInt();
            invite = r.readByte();
            // Kind 3 carries two strings joined by "/", so "drew" and "dws" give "drew/dws". Any
            // other non-zero kind carries the inviter's int and one string.
            if (invite == 3) {
                inviteText = r.readUTF() + "/" + r.readUTF();
            } else if (invite != 0) {
                inviter = r.readInt();
                inviteText = r.readUTF();
            }
            // A counted list of int, string, byte and boolean entries that the test does not use.
            for (int n = r.readInt(), i = 0; i < n; i++) {
                r.readInt();
                r.readUTF();
                r.readByte();
                r.readBoolean();
            }
            for (int n = r.readInt(), i = 0; i < n; i++) {
                byte channel = r.readByte();
                // A channel of -1 carries no further fields. Other lines add the channel, sender
                // and text, so a world line gives "0 drew: yo there".
                if (channel != -1) {
                    r.readInt();
                    heard.add(channel + " " + r.readUTF() + ": " + r.readUTF());
                }
            }
        }
    }

    /** GameServerStub.readAll is package-private in the default package; this is the same loop. */
    static final class GameServerStubAccess {
        static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // For a non-empty buffer, read returns at least one byte or -1 at the end of the
            // stream, so the loop stops only when the stream is used up.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    // ------------------------------------------------------------------ tests

    @Test
    public void friendFromThePlayerListThenRemoved() throws Exception {
        gameMenu(3, 2);                                    // SOCIAL, PLAYERS
        assertTrue(panel() instanceof PlayerListScreen);
        // The first row of the player list is expected to be bob.
        HighScoreEntry first = (HighScoreEntry) GameState.listB.elementAt(0);
        assertEquals("bob", first.playerName);
        choose("FRIEND");
        assertEquals(GameText.errorMessage((byte) 28), dialogText());
        // FIRE dismisses the message that FRIEND shows.
        press(FIRE);
        backToMap();
        gameMenu(3, 0);                                    // SOCIAL, FRIENDS
        assertTrue(panel() instanceof FriendListScreen);
        HighScoreEntry friend = (HighScoreEntry) GameState.listB.elementAt(0);
        assertEquals("bob", friend.playerName);
        // unlocked is what the friend list uses here to mark bob as online.
        assertTrue("bob is online", friend.unlocked);
        frames(3);
        save("/tmp/social-friends.png");
        choose("MAIL");
        assertTrue(game.panel2 instanceof DetailScreen);
        // The draft that MAIL opens already holds the friend's name in nextMenu.tooltip.
        assertEquals("the friend is the recipient", "bob", GameState.nextMenu.tooltip);
        press(RIGHT_SOFT);
        assertTrue(panel() instanceof FriendListScreen);
        choose("REMOVE");
        press(FIRE);                                       // yes
        settle();
        // bob was the only friend, so removing him leaves the list empty.
        assertTrue(GameState.listB.isEmpty());
        backToMap();
    }

    /** The money bob's next poll reports. */
    static int moneyOf(Other o) throws IOException {
        // Sends the same 1012 poll as Other.poll but stops at the money int. Any invite or chat
        // lines in this reply are dropped and never reach heard.
        assertEquals(1, o.ask(1012, w -> { w.writeByte(10); w.writeByte(12); w.writeBoolean(false); }));
        DataInputStream r = o.reply;
        if (r.readInt() != 0) {
            r.readUTF();
            r.readByte();
        }
        for (int i = 0; i < 6; i++) {
            r.readInt();
        }
        r.readByte();
        return r.readInt();
    }

    @Test
    public void mailWithMoneyIsReadAndTakenOnTheOtherSide() throws Exception {
        // Gold is read before writing the mail, so the poll-driven drop of 7 can be checked
        // afterwards.
        int before = GameState.gameLoop.hero.gold;
        int bobBefore = moneyOf(bob);
        press('*');
        settle();
        assertTrue(panel() instanceof MailListScreen);
        press(FIRE);                                       // WRITE on an empty list
        assertTrue(game.panel2 instanceof DetailScreen);
        // The recipient row stays empty here on purpose; the first SEND below must be refused.
        press(DOWN);                                       // no recipient yet
        type("yo");
        press(DOWN);
        type("for bob");
        press(DOWN);                                       // money: gold, silver, copper
        // Two RIGHT presses move from gold to copper, so the '7' sets 7 copper.
        press(RIGHT, 2);
        press('7');
        frames(3);
        save("/tmp/social-mail-write.png");
        press(FIRE);                                       // SEND, refused
        press(FIRE);
        // The rows are recipient, title, message and money, so three UP presses from money land
        // back on the empty recipient.
        press(UP, 3);                                      // the 7 copper stay copper
        type("bob");
        press(FIRE);                                       // SEND
        settle();
        assertEquals(GameText.errorMessage((byte) 25), dialogText());
        backToMap();
        // The client's gold changes only through a poll. It drops by 7 for 7 copper, so hero.gold
        // counts in copper.
        until("the poll takes the money", 8000, () -> GameState.gameLoop.hero.gold == before - 7);

        // The reply to 3018 is a byte, an int that must be positive, then the first mail: id, an
        // int, title, unread byte, a string and sender.
        assertEquals(1, bob.ask(3018, o -> { o.writeByte(1); o.writeByte(10); }));
        bob.reply.readByte();
        assertTrue(bob.reply.readInt() > 0);
        int mailId = bob.reply.readInt();                  // the newest first
        bob.reply.readInt();
        assertEquals("yo", bob.reply.readUTF());
        assertEquals("unread", 1, bob.reply.readByte());
        bob.reply.readUTF();
        assertEquals("drew", bob.reply.readUTF());
        // 3019 on that id gives the money (7) and the body text.
        assertEquals(1, bob.ask(3019, o -> o.writeInt(mailId)));
        assertEquals(7, bob.reply.readInt());
        assertEquals("for bob", bob.reply.readUTF());
        // Taking the money raises bob's polled money by exactly 7.
        assertEquals(1, bob.ask(3020, o -> o.writeInt(mailId)));
        assertEquals(bobBefore + 7, moneyOf(bob));
        // A second take of the same mail returns status 3, so the money is paid once.
        assertEquals("taken once", 3, bob.ask(3020, o -> o.writeInt(mailId)));
    }

    @Test
    public void mailFromTheOtherSideIsViewedAndItsMoneyTaken() throws Exception {
        // bob mails drew with 4 as the money; the other ints and the byte are zero.
        assertEquals(1, bob.ask(3022, o -> { o.writeInt(0); o.writeUTF("drew"); o.writeUTF("for you"); o.writeUTF("take it"); o.writeInt(4); o.writeInt(0); o.writeInt(0); o.writeByte(0); }));
        press('*');
        settle();
        assertTrue(panel() instanceof MailListScreen);
        // The mail row as the list holds it: name is the title, info the sender, category 1
        // unread, and stackable means something is left to take.
        ItemRecord mail = GameState.gameLoop.getCheckpoint(0);
        assertEquals("for you", mail.name);
        assertEquals("bob", mail.info);
        assertEquals("unread", 1, mail.category);
        assertTrue("something to take", mail.stackable);
        frames(3);
        save("/tmp/social-mail-list.png");
        choose("VIEW");
        assertTrue(game.panel2 instanceof MessageScreen);
        assertEquals("take it", GameState.currentMenu.description);
        assertEquals(4, GameState.currentMenu.price);
        // The row read before VIEW is updated in place, so the same object now has category 2.
        assertEquals("read", 2, mail.category);
        frames(3);
        save("/tmp/social-mail-read.png");
        int before = GameState.gameLoop.hero.gold;
        choose("GET");
        // GET adds the 4 to the client's gold at once, unlike sending, which waits for a poll.
        assertEquals(before + 4, GameState.gameLoop.hero.gold);
        assertFalse(mail.stackable);
        press(RIGHT_SOFT);                                 // back to the list
        assertTrue(panel() instanceof MailListScreen);
        choose("DELETE");
        press(FIRE);                                       // yes
        settle();
        assertEquals(0, GameState.gameLoop.checkpointCount());
        backToMap();
    }

    @Test
    public void mailWithoutRecipientOrToNobodyIsRefused() throws Exception {
        press('*');
        settle();
        press(FIRE);
        press(DOWN);                                       // no recipient
        type("hey");
        // With the recipient still empty, SEND is refused by the client's own check of 3 to 16
        // characters for the address.
        press(FIRE);
        assertEquals(GameText.fieldValidationMessage("Mail address", 3, 16, (byte) 0), dialogText());
        press(FIRE);
        // UP returns to the empty recipient row after the message box closes.
        press(UP);
        type("walt");
        press(FIRE);
        settle();
        // A name with no character behind it comes back from the server as error 27.
        assertEquals(GameText.errorMessage((byte) 27), dialogText());
        press(FIRE);
        assertTrue("the draft stays open", game.panel2 instanceof DetailScreen);
        backToMap();
    }

    @Test
    public void mailOfElevenTurnsToItsShortSecondPage() throws Exception {
        for (int i = 0; i < 11; i++) {
            assertEquals(1, bob.ask(3022, o -> { o.writeInt(0); o.writeUTF("drew"); o.writeUTF("note"); o.writeUTF("hi"); o.writeInt(0); o.writeInt(0); o.writeInt(0); o.writeByte(0); }));
        }
        gameMenu(3, 1);                                    // SOCIAL, MAIL
        assertTrue(panel() instanceof MailListScreen);
        // Eleven mails arrive, but one page holds ten.
        assertEquals(10, GameState.gameLoop.checkpointCount());
        press('#');
        settle();
        ((java.util.Map) BattleTest.get(Class.forName("SocialIds"), "mailboxes")).remove(GameState.profile.score);
        assertEquals(2, GameState.playerState);
        // The second page holds 11 - 10 = 1 mail.
        assertEquals(1, GameState.gameLoop.checkpointCount());
        press(DOWN);                                       // a page of one: the cursor stays on it
        press(FIRE);
        assertNotNull("the menu of the one mail", game.menu);
        backToMap();
    }

    /** Holds a direction key until the condition holds (the hero walks while it is held). */
    static void walk(int key, String what, GameHarness.Condition c) throws Exception {
        // The key is pressed under the game's lock, so it never lands halfway through a paint.
        synchronized (game) {
            game.keyPressed(key);
        }
        try {
            until(what, 8000, c);
        } finally {
            synchronized (game) {
                game.keyReleased(key);
            }
            frames(2);
        }
    }

    /** Walks left into the ELDER next to the spawn and picks the entry of his menu with this FlowController code. */
    static void elder(int code) throws Exception {
        // Any menu that opens ends the walk. Its entries are read from the main entity's
        // creature.effects and searched by command. A code that is not there makes elementAt throw
        // once the index runs past the end.
        walk(LEFT, "the ELDER's menu", () -> game.menu != null);
        java.util.Vector items = game.session.getMainEntity().creature.effects;
        int index = 0;
        while (((MenuItem) items.elementAt(index)).command != code) {
            index++;
        }
        press(DOWN, index);
        press(FIRE);
        settle();
    }

    /** Waits for bob's next poll to bring an invite. */
    static void bobAwaitsInvite(byte kind) throws Exception {
        // Asks for at most 20 polls; each one also adds any chat lines to heard.
        for (int i = 0; i < 20 && bob.invite != kind; i++) {
            bob.poll();
        }
        assertEquals(kind, bob.invite);
    }

    @Test
    public void anItemBoughtAtTheShopIsMailedAndTakenOnTheOtherSide() throws Exception {
        elder(124);                                        // SHOP
        assertTrue(panel() instanceof ShopBrowseScreen);
        // The first FIRE picks the item and the second buys one. The FIRE after settle closes the
        // reply's message.
        press(FIRE);
        press(FIRE);                                       // buy one
        settle();
        press(FIRE);
        backToMap();
        press('*');
        settle();
        // The mailbox may already hold mail, so FIRE opens either the draft or a menu, and then
        // WRITE is picked from the menu.
        press(FIRE);                                       // WRITE (no mail yet) or the menu
        if (game.menu != null) {
            pick("WRITE");
        }
        type("bob");
        press(DOWN);
        type("potion");
        press(DOWN, 3);                                    // message, money, item
        press(FIRE);                                       // PUT: the bag
        settle();
        assertTrue("the bag to choose from", game.panel3 instanceof BagScreen);
        // The first bag item is the one FIRE chooses, so its title and later its count are
        // compared with what bob receives.
        String name = GameState.gameLoop.getMonster(0).title;
        press(FIRE);
        assertTrue("how many", game.panel3 instanceof ItemActionScreen);
        press(FIRE);
        assertNull(game.panel3);
        assertNotNull("attached", GameState.nextMenu.slot);
        // The attached count is read from slot.armor on the draft.
        int count = GameState.nextMenu.slot.armor;
        frames(3);
        save("/tmp/social-mail-item.png");
        press(UP);
        press(FIRE);                                       // SEND
        settle();
        assertEquals(GameText.errorMessage((byte) 25), dialogText());
        backToMap();

        // The reply to 3019 holds money, body, a boolean for an attached item, two ints and a
        // length-prefixed block that skipBytes passes over, then the item's name, a byte and its
        // count.
        assertEquals(1, bob.ask(3018, o -> { o.writeByte(1); o.writeByte(10); }));
        bob.reply.readByte();
        assertTrue(bob.reply.readInt() > 0);
        int mailId = bob.reply.readInt();
        assertEquals(1, bob.ask(3019, o -> o.writeInt(mailId)));
        bob.reply.readInt();
        bob.reply.readUTF();
        assertTrue("the item is attached", bob.reply.readBoolean());
        bob.reply.readInt();
        bob.reply.readInt();
        bob.reply.skipBytes(bob.reply.readInt());
        assertEquals(name, bob.reply.readUTF());
        bob.reply.readByte();
        assertEquals(count, bob.reply.readByte());
        assertEquals(1, bob.ask(3020, o -> o.writeInt(mailId)));
        assertEquals(1, bob.ask(3019, o -> o.writeInt(mailId)));
        bob.reply.readInt();
        bob.reply.readUTF();
        // Viewing the mail again after taking it shows nothing attached.
        assertFalse("taken", bob.reply.readBoolean());
    }

    @Test
    public void chatBothWaysOnTheWorldAndPrivateChannels() throws Exception {
        bob.poll();
        // Polling and clearing first leaves in heard only the lines said during this test.
        bob.heard.clear();
        press(RIGHT_SOFT);                                 // the chat panel
        assertTrue(game.tradeOpen && game.trade instanceof ChatScreen);
        press('0');                                        // say something on the open channel (WORLD)
        assertTrue(game.overlay instanceof Notice);
        type("yo there");
        press(FIRE);
        settle();
        assertNull("the box closes once sent", game.overlay);
        assertEquals("drew: yo there", ((ChatMessage) ChatMessageQueue.worldMessages.lastElement()).senderName + ": "
                + ((ChatMessage) ChatMessageQueue.worldMessages.lastElement()).text);
        press(RIGHT_SOFT);
        assertFalse(game.tradeOpen);
        bob.poll();
        // bob hears exactly one line: drew's words on channel 0.
        assertEquals("[0 drew: yo there]", bob.heard.toString());

        // Sent with an empty string, channel 1 and drew's id from profile.score, as the private
        // lines heard below show.
        assertEquals(1, bob.ask(3050, o -> { o.writeUTF(""); o.writeByte(1); o.writeInt(GameState.profile.score); o.writeUTF("psst drew"); }));
        until("bob's line", 8000, () -> ChatMessageQueue.privateMessages.size() > 0);
        ChatMessage line = (ChatMessage) ChatMessageQueue.privateMessages.lastElement();
        assertEquals("bob", line.senderName);
        assertEquals("psst drew", line.text);
        frames(10);
        save("/tmp/social-chat-map.png");
        press(RIGHT_SOFT);                                 // reopened: the same panel
        press('3');                                        // PRIVATE
        frames(3);
        save("/tmp/social-chat-private.png");
        choose("TALK");
        assertTrue(game.overlay instanceof Notice);
        type("ok bob");
        press(FIRE);
        settle();
        press('0');                                        // reply, the cursor on drew's own line
        type("k");
        press(FIRE);
        settle();
        press(RIGHT_SOFT);
        bob.poll();
        // heard keeps every line since it was cleared: the world line, then both private replies
        // on channel 1.
        assertEquals("the reply goes to bob", "[0 drew: yo there, 1 drew: ok bob, 1 drew: k]", bob.heard.toString());
        backToMap();
    }

    @Test
    public void callGm() throws Exception {
        gameMenu(10, 2);                                   // SETTINGS, CALL GM
        assertTrue(panel() instanceof MessageComposeScreen);
        press(FIRE);
        // SEND with an empty title is refused by the client's check of 1 to 30 characters.
        assertEquals("a title is needed", GameText.fieldValidationMessage("TITLE ", 1, 30, (byte) 0), dialogText());
        press(FIRE);
        type("lost");
        press(DOWN);
        type("help me");
        press(FIRE);
        settle();
        assertEquals(GameText.errorMessage((byte) 25), dialogText());
        backToMap();
    }

    @Test
    public void joinTheOtherOnesTeamThenLeaveIt() throws Exception {
        // profile.score is used as drew's player id in bob's requests.
        int drew = GameState.profile.score;
        assertEquals(1, bob.ask(3039, o -> o.writeInt(drew)));
        until("the invite", 8000, () -> game.dialog instanceof InviteDialog);
        frames(3);
        save("/tmp/social-team-invite.png");
        press(FIRE);                                       // AGREE
        settle();
        // Two entries in pendingItems show a team of drew and bob.
        until("the team on the poll", 8000, () -> GameState.pendingItems.size() == 2);
        gameMenu(4);                                       // TEAM
        assertTrue(panel() instanceof PartyMemberScreen);
        frames(3);
        save("/tmp/social-team.png");
        int own = 0;
        while (((BattleState) GameState.listB.elementAt(own)).stage != drew) {
            own++;
        }
        // With two members, 1 - own is the other row; if own is 1, bob is row 0.
        BattleState leader = (BattleState) GameState.listB.elementAt(1 - own);
        assertEquals("bob", leader.playerName);
        assertTrue("bob leads", leader.finished);
        assertTrue("with his HP", leader.hero.maxHitPoints > 0 && leader.hero.hitPoints == leader.hero.maxHitPoints);
        press(DOWN, own);
        choose("LEAVE");
        press(FIRE);                                       // yes
        settle();
        assertNull(panel());
        // Status 2 from bob's 3042 once drew has left is what the test reads as the team being
        // gone.
        assertEquals("bob's team is gone", 2, bob.ask(3042, o -> { }));
        backToMap();
    }

    @Test
    public void leadATeamAndRemoveTheOtherOne() throws Exception {
        // The previous team may still show until a poll clears it.
        until("no team on the poll", 8000, () -> GameState.pendingItems.isEmpty());
        gameMenu(4);
        assertEquals(GameText.confirmPrompt((byte) 28), dialogText());
        press(FIRE);
        gameMenu(3, 2);                                    // SOCIAL, PLAYERS
        choose("TEAM");
        assertEquals(GameText.errorMessage((byte) 60), dialogText());
        backToMap();
        bobAwaitsInvite((byte) 1);
        // A kind 1 invite carries the inviter's int and name, so inviteText is "drew".
        assertEquals("drew", bob.inviteText);
        assertEquals(1, bob.ask(3040, o -> { o.writeInt(bob.inviter); o.writeByte(1); }));
        // After bob's 3040 with the inviter and byte 1, a poll shows two members.
        until("the team on the poll", 8000, () -> GameState.pendingItems.size() == 2);
        assertTrue("drew leads", GameState.hasMatchingItem());
        // Channel 2 with int 0 reaches drew's team messages.
        assertEquals(1, bob.ask(3050, o -> { o.writeUTF(""); o.writeByte(2); o.writeInt(0); o.writeUTF("team up"); }));
        until("bob's team line", 8000, () -> ChatMessageQueue.teamMessages.size() > 0);
        assertEquals("team up", ((ChatMessage) ChatMessageQueue.teamMessages.lastElement()).text);
        gameMenu(4);
        int other = ((BattleState) GameState.listB.elementAt(0)).playerName.equals("bob") ? 0 : 1;
        press(DOWN, other);
        choose("REMOVE");
        press(FIRE);
        settle();
        // Removing bob leaves drew alone, and error 55 is shown.
        assertEquals("a team of one is no team", GameText.errorMessage((byte) 55), dialogText());
        backToMap();
        assertEquals("bob is out", 2, bob.ask(3042, o -> { }));
    }

    @Test
    public void createAGuildInviteTheOtherOneAndPromoteHim() throws Exception {
        // Before anything else, bob's server money is set to 10000 and he creates the guild
        // "bobs".
        BattleTest.set(BattleTest.serverHero(bob.id), "money", 10000);     // first drew joins bob's guild and leaves it
        assertEquals(1, bob.ask(2008, o -> o.writeUTF("bobs")));
        // 3054 with drew's id and byte 1 brings up an InviteDialog on drew's side.
        assertEquals(1, bob.ask(3054, o -> { o.writeInt(GameState.profile.score); o.writeByte(1); }));
        until("bob's guild invite", 8000, () -> game.dialog instanceof InviteDialog);
        press(FIRE);                                       // AGREE
        settle();
        // A non-zero profile.count means drew is in a guild.
        until("bob's guild on the poll", 8000, () -> GameState.profile.count != 0);
        gameMenu(5, 1);                                    // GUILD, MEMBERS
        int own = ((HighScoreEntry) GameState.listB.elementAt(0)).playerName.equals("drew") ? 0 : 1;
        press(DOWN, own);
        choose("LEAVE");
        press(FIRE);                                       // yes
        settle();
        assertNull("a member who left has no guild screen", panel());
        assertEquals(0, GameState.profile.count);
        // Status 1 from 3056 after drew has left.
        assertEquals("bob dissolves his guild", 1, bob.ask(3056, o -> { }));

        elder(118);                                        // CREATE GUILD
        assertTrue(panel() instanceof GuildCreateScreen);
        // Two letters are below the 3-letter minimum, so the name is refused.
        type("dw");
        press(FIRE);
        settle();
        assertEquals("3 to 15 letters", GameText.fieldValidationMessage("GUILD NAME: ", 3, 15, (byte) 0), dialogText());
        press(FIRE);
        // The field keeps "dw", so typing "s" makes "dws".
        type("s");
        press(FIRE);
        settle();
        assertEquals("the fee is 1 gold", GameText.errorMessage((byte) 15), dialogText());
        press(FIRE);
        // With 10100 set on the server, 100 remain after creation, so the fee taken is 10100 -
        // 10000 = 10000.
        BattleTest.set(BattleTest.serverHero(), "money", 10100);   // as the SLIME HUNT leaves it
        press(FIRE);
        settle();
        assertEquals(GameText.errorMessage((byte) 70), dialogText());
        assertEquals("the fee taken", 100, BattleTest.get(BattleTest.serverHero(), "money"));
        assertTrue(GameState.profile.count != 0);
        assertEquals("the founder leads", 1, GameState.profile.kind);
        backToMap();

        gameMenu(3, 2);                                    // SOCIAL, PLAYERS
        choose("GUILD");
        assertEquals(GameText.errorMessage((byte) 60), dialogText());
        backToMap();
        bobAwaitsInvite((byte) 3);
        // The guild invite is kind 3, so the founder's name and the guild name come joined by "/".
        assertEquals("drew/dws", bob.inviteText);
        assertEquals(1, bob.ask(3057, o -> o.writeByte(1)));
        // The reply to 3057 carries the guild id, which is the same number as drew's
        // profile.count.
        assertEquals(GameState.profile.count, bob.reply.readInt());
        // Channel 3 carries the guild name "dws" and reaches drew's guild messages.
        assertEquals(1, bob.ask(3050, o -> { o.writeUTF("dws"); o.writeByte(3); o.writeInt(0); o.writeUTF("thanks"); }));
        until("bob's guild line", 8000, () -> ChatMessageQueue.guildMessages.size() > 0);
        assertEquals("thanks", ((ChatMessage) ChatMessageQueue.guildMessages.lastElement()).text);

        gameMenu(5, 0);                                    // GUILD, GUILD INFO
        assertTrue(panel() instanceof GuildInfoScreen);
        assertEquals("dws", GameState.currentBoard.itemName);
        // sellPrice is 2 once bob has joined.
        assertEquals(2, GameState.currentBoard.sellPrice);
        backToMap();
        gameMenu(5, 1);                                    // GUILD, MEMBERS
        assertTrue(panel() instanceof MemberListScreen);
        int other = ((HighScoreEntry) GameState.listB.elementAt(0)).playerName.equals("bob") ? 0 : 1;
        HighScoreEntry member = (HighScoreEntry) GameState.listB.elementAt(other);
        assertEquals("MEMBER", GameText.guildRankName(member.kind));
        press(DOWN, other);
        choose("CONFER OFFICER");
        press(FIRE);
        settle();
        // member is the entry read before CONFER OFFICER, updated in place to the officer rank.
        assertEquals("OFFICER", GameText.guildRankName(member.kind));
        frames(3);
        save("/tmp/social-guild-members.png");
        backToMap();
        gameMenu(5, 1);
        // Reopening the list fetches fresh entries, so kind 2 here shows the server stored the
        // promotion.
        assertEquals("the stand-in kept it", 2, ((HighScoreEntry) GameState.listB.elementAt(other)).kind);
        backToMap();

        elder(117);                                        // GUILD: what the ELDER says
        assertTrue(panel() instanceof DialogScreen);
        // The ELDER's footer text names the guild in brackets.
        assertTrue(game.session.getMainEntity().creature.footerText.contains("[dws]"));
        press(FIRE);
        backToMap();
    }

    @Test
    public void searchPlayersByNameAreaAndClass() throws Exception {
        gameMenu(3, 2);                                    // SOCIAL, PLAYERS
        assertTrue(panel() instanceof PlayerListScreen);
        choose("SEARCH");
        assertTrue(game.panel2 instanceof CharacterCreateScreen);
        // Only the first two letters of the name are typed.
        type("bo");
        press(DOWN);
        press(RIGHT);                                      // area: NEAR
        press(DOWN);
        press(RIGHT);                                      // class: WARRIOR
        frames(3);
        save("/tmp/social-search.png");
        press(FIRE);
        settle();
        // The search form closes and the list is replaced with the results: bob alone.
        assertNull(game.panel2);
        assertTrue(panel() instanceof PlayerListScreen);
        assertEquals(1, GameState.listB.size());
        assertEquals("bob", ((HighScoreEntry) GameState.listB.elementAt(0)).playerName);
        choose("SEARCH");
        press(DOWN, 2);
        press(RIGHT, 2);                                   // class: THIEF
        press(FIRE);
        settle();
        // The second search, for THIEF, returns an empty list.
        assertTrue("no rogue around", GameState.listB.isEmpty());
        backToMap();
    }
}
