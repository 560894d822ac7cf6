/*
 * Drives one registered character through the quest features, using GameHarness for frames and
 * keys and reflection for private fields of the game and the server's data. Tests run in name
 * order and share everything the earlier ones leave behind: the hero, his gold and bag, the quest
 * log and the ELDER's quest flags. Movement helpers hold a direction key and watch positions until
 * something changes. Menus are reached by counted key presses, so each sequence depends on the
 * layout of the screen it drives.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The quest jobs, in the order a player meets them (one character for the whole class, so the
 * tests run by name): the ELDER's quests and the quest log, a hand-in refused and an abandon, the
 * quest offered on entering a map, a quest item from the bag, a kill quest with the notices it
 * brings; the bulletin after registering (boot) and the update notice at the next login.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class QuestTest {
    /**
     * Set as a system property in boot; enterWorld expects GameState.playerName to equal it once
     * the bulletin screen is up.
     */
    static final String BULLETIN = "THE MEADOW FAIR OPENS TODAY.";

    @BeforeClass
    public static void boot() throws Exception {
        // Set before start(), so the value is already in place for everything start() launches.
        System.setProperty("stub.bulletin", BULLETIN);
        start();
        // Every test uses the character that enterWorld creates, so the class depends on it.
        enterWorld();
    }

    /** Register (the bulletin comes first), create a character and enter the map. */
    static void enterWorld() throws Exception {
        register("quester", "pass");
        until("the bulletin", 8000, () -> panel() instanceof BulletinScreen);
        assertEquals(BULLETIN, GameState.playerName);
        press(FIRE);
        createAndEnter("drew");
        frames(5);
        assertNull("no quest-log notice on entering: the hero has no quest yet", game.dialog);
    }

    /** Holds a direction key until the condition holds (the hero walks while it is held). */
    static void walk(int key, String what, GameHarness.Condition c) throws Exception {
        // The key goes in under the game's lock, the same lock GameHarness.frame paints under, so
        // a key event never lands in the middle of a paint.
        synchronized (game) {
            game.keyPressed(key);
        }
        // The hero moves only during the frames that until paints while the key is held.
        try {
            until(what, 10000, c);
        } finally {
            synchronized (game) {
                game.keyReleased(key);
            }
            frames(2);
        }
    }

    static int row() {
        // Returns position x, which the helpers below treat as the row: DOWN raises it and UP
        // lowers it.
        return game.session.mainEntity.getPosition().x;
    }

    /** One step (or until something opens) with this key. */
    static void step(int key) throws Exception {
        // Taken before walking and kept final, so the condition below can compare against the
        // starting position.
        int x = game.session.mainEntity.getPosition().x, y = game.session.mainEntity.getPosition().y;
        // The condition also ends on a panel, menu or dialog, because walking into an NPC or gate
        // opens one instead of moving; without these checks the walk would wait the full ten
        // seconds and fail.
        walk(key, "a step", () -> game.session.mainEntity.getPosition().x != x || game.session.mainEntity.getPosition().y != y
                || panel() != null || game.menu != null || game.dialog != null);
    }

    /** Walks into the ELDER (along the row first) and picks the entry of his menu with this FlowController code. */
    static void elder(int code) throws Exception {
        HumanActor npc = game.session.findEntityByKey((short) 201);
        // At most 60 steps, and it stops as soon as the ELDER's menu opens.
        for (int i = 0; i < 60 && game.menu == null; i++) {
            int x = game.session.mainEntity.getPosition().x, y = game.session.mainEntity.getPosition().y;
            int tx = npc.getPosition().x, ty = npc.getPosition().y;
            // Moves sideways (RIGHT raises y) until y is within one of his column, then matches
            // his row, then steps sideways into him. For example, from (10,3) toward (12,8): RIGHT
            // until y is 7, DOWN until x is 12, then RIGHT bumps into him.
            step(y < ty - 1 ? RIGHT : y > ty + 1 ? LEFT : x < tx ? DOWN : x > tx ? UP : y < ty ? RIGHT : LEFT);
        }
        assertNotNull("the ELDER's menu", game.menu);
        // The menu entries are MenuItems held in the ELDER's effects; a code that is missing runs
        // the index past the end, and elementAt then throws.
        Vector items = elder().effects;
        int index = 0;
        while (((MenuItem) items.elementAt(index)).command != code) {
            index++;
        }
        // Assumes the cursor starts on the first entry.
        press(DOWN, index);
        press(FIRE);
    }

    static BattleState elder() {
        // Looked up fresh on every call, so callers see the flags as the latest server messages
        // left them.
        return game.session.findEntityByKey((short) 201).creature;   // GameServerStub.NPC
    }

    /** The text a PopupDialog shows. */
    static String text(Popup dialog) throws Exception {
        // Reads the private field directly; the dialog must really be a PopupDialog, or Field.get
        // throws.
        java.lang.reflect.Field f = PopupDialog.class.getDeclaredField("text");
        f.setAccessible(true);
        return (String) f.get(dialog);
    }

    /** The ELDER's quests (code 126): the list screen, with the quest of this key selected. */
    static void elderQuest(int key) throws Exception {
        elder(126);
        until("the ELDER's quest list", 4000, () -> panel() instanceof EntryListScreen);
        // When the key is absent, indexOf gives -1, press(DOWN, -1) presses nothing, and the
        // cursor stays on the first entry.
        press(DOWN, indexOf(elder(), key));
    }

    static int indexOf(BattleState list, int key) {
        // A linear search on key; tests also use the -1 result to assert that the ELDER no longer
        // lists a quest.
        for (int i = 0; i < list.projectileCount(); i++) {
            if (list.getProjectile(i).key == key) {
                return i;
            }
        }
        return -1;
    }

    /** In-game menu STATUS, tab 3: the quest log (3002). */
    static void questLog() throws Exception {
        // LEFT_SOFT opens the in-game menu, FIRE enters its first entry, and three rows down
        // reaches the quest-log tab.
        press(LEFT_SOFT);
        press(FIRE);
        press(DOWN, 3);
        press(FIRE);
        until("the quest log", 4000, () -> panel() instanceof QuestLogScreen);
    }

    /** In-game menu STATUS, tab 2: the bag (3001). */
    static void bag() throws Exception {
        press(LEFT_SOFT);
        press(FIRE);
        press(DOWN, 2);
        press(FIRE);
        until("the bag", 4000, () -> panel() instanceof BagScreen);
    }

    static int inBag(String title) {
        // Searches the bag by title and returns the first match; d_ uses that index as the number
        // of RIGHT presses.
        for (int i = 0; i < GameState.gameLoop.monsterCount(); i++) {
            if (title.equals(GameState.gameLoop.getMonster(i).title)) {
                return i;
            }
        }
        return -1;
    }

    /** Up to the row above the ELDER's, then left to the west gate; yes to its prompt, until the next map is up. */
    static void throughTheWestGate() throws Exception {
        // Stopping at row 17 keeps the hero inside the gate's rows, so the walk left runs into it.
        walk(UP, "the row above the ELDER", () -> row() <= 17);     // the gate: rows <= 18, columns 5-6
        walk(LEFT, "the west gate's prompt", () -> game.dialog != null);
        press(FIRE);
        // Waiting for a panel as well as state 2 relies on a quest screen opening on arrival in
        // every test that uses this; if no panel opened, the wait would time out.
        until("the next map", 15000, () -> game.state == 2 && panel() != null);
    }

    @Test
    public void a_takeAQuestFromTheElderSeeItInTheLogHandItInAndGetTheReward() throws Exception {
        // Read first, so the reward can be checked as a difference: 30, the amount asserted as
        // width on the quest page.
        int gold = GameState.gameLoop.hero.gold;
        elderQuest(101);
        assertEquals("ELDER'S ERRAND", elder().getProjectile(indexOf(elder(), 101)).email);
        // Flag values as this class asserts them: 1 offered, 2 taken but unfinished, 3 ready to
        // hand in.
        assertEquals("offered", 1, elder().getProjectile(indexOf(elder(), 101)).flag);
        press(FIRE);
        until("the quest text (3004)", 4000, () -> game.panel2 instanceof QuestDetailScreen);
        assertEquals("TALK TO THE ELDER AGAIN.", GameState.bufferA.password);
        assertEquals(100, GameState.bufferA.height);
        assertEquals(30, GameState.bufferA.width);
        assertEquals("OLD MAP", GameState.bufferA.action.title);
        press(FIRE);
        until("accepted (3006)", 4000, () -> game.panel2 == null);
        // This quest only asks the hero to talk to the ELDER again, so accepting it already makes
        // it finished.
        assertEquals("the ELDER takes it back, finished", 3, elder().getProjectile(indexOf(elder(), 101)).flag);
        press(RIGHT_SOFT);

        questLog();
        assertEquals(1, GameState.gameLoop.projectileCount());
        assertEquals("ELDER'S ERRAND", GameState.gameLoop.getProjectile(0).email);
        assertTrue("done", GameState.gameLoop.getProjectile(0).enabled);
        press(RIGHT_SOFT);
        assertNull(panel());

        elderQuest(101);
        press(FIRE);
        // The text page and the result page are both QuestDetailScreen; a non-null phone field is
        // what marks the result page.
        until("the result page (3007)", 4000, () -> game.panel2 instanceof QuestDetailScreen && GameState.bufferA.phone != null);
        assertEquals("WELL DONE. TAKE THIS OLD MAP, IT MAY LEAD YOU SOMEWHERE.", GameState.bufferA.phone);
        assertEquals("OLD MAP", GameState.bufferA.action.title);
        press(FIRE);
        // After FIRE on the result, bufferA already holds the follow-up quest, and quest 101 has
        // left the ELDER's list.
        assertEquals("the follow-up is offered at once", "SLIME HUNT", GameState.bufferA.email);
        assertEquals(-1, indexOf(elder(), 101));
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        until("the level-up notice", 4000, () -> panel() instanceof AnnouncementScreen);
        assertEquals(2, GameState.gameLoop.turnCounter);
        press(FIRE);
        assertNull(panel());

        bag();
        assertTrue("the reward item is in the bag", inBag("OLD MAP") >= 0);
        // The 30 matches the width shown on the quest page.
        assertEquals("the reward money", gold + 30, GameState.gameLoop.hero.gold);
        press(RIGHT_SOFT);
        assertNull(panel());
    }

    @Test
    public void b_anUnfinishedQuestIsNotTakenBackAndTheLogCanAbandonIt() throws Exception {
        elderQuest(102);
        press(FIRE);
        until("the quest text", 4000, () -> game.panel2 instanceof QuestDetailScreen);
        press(FIRE);
        until("accepted", 4000, () -> game.panel2 == null);
        assertEquals("taken, not finished", 2, elder().getProjectile(indexOf(elder(), 102)).flag);
        // UP five times brings the cursor back to the top before counting down to quest 102.
        press(UP, 5);
        press(DOWN, indexOf(elder(), 102));
        press(FIRE);
        until("the refusal (3007 status 3)", 4000, () -> game.dialog != null);
        assertEquals(GameText.errorMessage((byte) 9), text(game.dialog));
        press(FIRE);
        press(RIGHT_SOFT);

        questLog();
        Profile slime = GameState.gameLoop.getProjectile(0);
        assertEquals("SLIME HUNT", slime.email);
        // The log shows progress as a percentage in the name field, 0% before any slime is killed.
        assertEquals("0%", slime.name);
        press(FIRE);
        press(FIRE);
        until("the quest's progress (3004)", 4000, () -> game.panel2 instanceof QuestDetailScreen);
        // The first goal names the SLIME; the asserted 0 and 1 fit the one kill it asks for, with
        // none made yet.
        BattleState goal = (BattleState) GameState.bufferA.entries.elementAt(0);
        assertEquals("SLIME", goal.playerName);
        assertEquals(0, goal.gravity);
        assertEquals(1, goal.tileSize);
        press(RIGHT_SOFT);
        assertNull(game.panel2);

        // FIRE opens the actions for the quest, DOWN selects the second one, and FIRE asks to
        // abandon; the FIRE after the prompt confirms it.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        until("abandon?", 4000, () -> game.dialog != null);
        press(FIRE);
        until("abandoned (3005)", 4000, () -> GameState.gameLoop.projectileCount() == 0);
        // Abandoning puts quest 102 back on offer with flag 1, which test e_ relies on to take it
        // again.
        assertEquals("offered again", 1, elder().getProjectile(indexOf(elder(), 102)).flag);
        press(RIGHT_SOFT);
        assertNull(panel());
    }

    @Test
    public void c_aQuestOfferedOnEnteringAMapIsDoneByGoingToAnother() throws Exception {
        // Element 2 of QuestIds.QUESTS is the road quest; its goal is lengthened on the server's
        // side before the gate is crossed, then restored after the scroll checks.
        Object road = ((Object[]) get(Class.forName("QuestIds"), "QUESTS"))[2];
        String objective = "GO THROUGH A GATE TO ANOTHER PLACE.";
        // The start plus 20 more copies gives 21 sentences, too long for one page, so the screen
        // has to scroll.
        for (int i = 0; i < 20; i++) {        // an objective longer than the page scrolls to its end
            objective += " GO THROUGH A GATE TO ANOTHER PLACE.";
        }
        set(road, "goal", objective);
        throughTheWestGate();
        assertTrue("offered on entering (1010)", panel() instanceof QuestResultScreen);
        assertEquals("THE ROAD OUT", GameState.bufferA.email);
        assertEquals(objective, GameState.bufferA.password);
        // Eighty presses reach the end of the text; after that the screen can no longer scroll,
        // and the last line lies above contentBottom.
        press(DOWN, 80);
        assertFalse("the end is in view", (Boolean) get(panel(), "canScrollDown"));
        assertTrue("the objective's last line", (Integer) get(panel(), "textY") <= (Integer) get(panel(), "contentBottom"));
        set(road, "goal", "GO THROUGH A GATE TO ANOTHER PLACE.");
        press(FIRE);
        until("accepted (3006)", 4000, () -> panel() == null);
        // Read after accepting; the 20 expected later matches the width asserted on the result
        // page.
        int gold = GameState.gameLoop.hero.gold;

        // The goal is simply to reach another map, so crossing the gate a second time completes
        // it.
        throughTheWestGate();
        assertTrue("the result on entering (1010)", panel() instanceof QuestResultScreen);
        assertEquals("YOU HAVE FOUND THE ROAD OUT.", GameState.bufferA.phone);
        assertEquals(20, GameState.bufferA.width);
        press(FIRE);
        assertNull(panel());
        // The money arrives after the result screen closes, so this waits for it instead of
        // asserting at once.
        until("the reward money (1012)", 8000, () -> GameState.gameLoop.hero.gold == gold + 20);
    }

    @Test
    public void d_aQuestItemFromTheBagStartsAQuest() throws Exception {
        bag();
        // Bag entries are walked with RIGHT; if the map were missing, -1 presses nothing.
        int map = inBag("OLD MAP");
        press(RIGHT, map);
        press(FIRE);
        press(DOWN);
        press(FIRE);
        until("the quest the item starts (5001)", 4000, () -> game.panel2 instanceof QuestDetailScreen);
        assertEquals("THE OLD MAP", GameState.bufferA.email);
        press(FIRE);
        until("accepted (3006)", 4000, () -> game.panel2 == null);
        // Quest 104 is at once ready to hand in to the ELDER (flag 3).
        assertEquals("the ELDER takes it", 3, elder().getProjectile(indexOf(elder(), 104)).flag);

        // Using the map a second time on a quest already taken is refused with error message 8.
        press(FIRE);
        press(DOWN);
        press(FIRE);
        until("the quest again", 4000, () -> game.panel2 instanceof QuestDetailScreen);
        press(FIRE);
        until("refused (3006 status 3)", 4000, () -> game.dialog != null);
        assertEquals(GameText.errorMessage((byte) 8), text(game.dialog));
        press(FIRE);
        press(RIGHT_SOFT);
        press(RIGHT_SOFT);
        assertNull(panel());

        elderQuest(104);
        press(FIRE);
        until("the result page", 4000, () -> game.panel2 instanceof QuestDetailScreen && GameState.bufferA.phone != null);
        press(FIRE);
        press(RIGHT_SOFT);
        bag();
        // Handing in quest 104 takes the map out of the bag.
        assertEquals("the ELDER kept the map", -1, inBag("OLD MAP"));
        press(RIGHT_SOFT);
    }

    @Test
    public void e_aKilledSlimeFinishesTheHuntAndLevelSixtyShowsTheAchievements() throws Exception {
        // Quest 102 is on offer again because b_ abandoned it.
        elderQuest(102);
        press(FIRE);
        until("the quest text", 4000, () -> game.panel2 instanceof QuestDetailScreen);
        press(FIRE);
        until("accepted", 4000, () -> game.panel2 == null);
        press(RIGHT_SOFT);

        fightTheSlime();
        // Each RIGHT_SOFT closes one loot screen until none is left.
        while (panel() != null) {             // the loot list
            press(RIGHT_SOFT);
        }
        until("the quest-log notice (4002)", 4000, () -> subState() == 2);
        // Near the top: the hunt's experience makes level 60 (the server's hero, as a long play would leave it).
        Object hero = serverHero();
        set(hero, "level", (byte) 59);
        set(hero, "exp", (Integer) get(hero, "nextExp") - 50);
        // LEFT_SOFT on the quest-log notice opens the hunt's finish page and clears subState to 0;
        // the hero was edited just before, so the hunt's experience crosses into level 60.
        press(LEFT_SOFT);
        assertEquals(0, subState());
        assertTrue("the hunt's FINISH page (4002)", panel() instanceof QuestResultScreen);
        assertEquals("KILL ONE SLIME.", GameState.bufferA.password);
        press(FIRE);                          // FINISH (3007)
        until("the result page", 4000, () -> GameState.bufferA != null && GameState.bufferA.phone != null);
        assertEquals("the ELDER no longer offers it", -1, indexOf(elder(), 102));
        press(FIRE);
        until("the level-up notice", 4000, () -> panel() instanceof AnnouncementScreen);
        press(FIRE);
        until("the achievements", 4000, () -> panel() instanceof AchievementScreen);
        // Four hand-ins: 101 in a_, the road quest in c_, 104 in d_ and 102 here.
        assertEquals("quests handed in", 4, GameState.columns[0]);
        assertEquals("monsters killed", 1, GameState.columns[1]);
        press(FIRE);
        assertNull(panel());
    }

    /** Walks into the slime (the monster on the map) and attacks ('1') until the fight is over. */
    static void fightTheSlime() throws Exception {
        HumanActor slime = null;
        for (java.util.Enumeration e = game.session.entities.elements(); e.hasMoreElements(); ) {
            HumanActor a = (HumanActor) e.nextElement();
            // The slime is the entity whose creature has speedLevel 2; the last match wins, and if
            // none matches, slime stays null and the loop below throws.
            if (a.creature != null && a.creature.speedLevel == 2) {
                slime = a;
            }
        }
        for (int i = 0; i < 60 && !(panel() instanceof MonsterBattleScreen); i++) {
            int sx = slime.getPosition().x, sy = slime.getPosition().y;
            int x = game.session.mainEntity.getPosition().x, y = game.session.mainEntity.getPosition().y;
            // Aims for the row just above the slime (sx - 1), then its column, then steps DOWN
            // into it. For example, from (5,4) toward (9,7): DOWN until x is 8, RIGHT until y is
            // 7, then DOWN.
            step(x < sx - 1 ? DOWN : x > sx - 1 ? UP : y < sy ? RIGHT : y > sy ? LEFT : DOWN);
        }
        final Screen battle = panel();
        assertTrue("the fight", battle instanceof MonsterBattleScreen);
        // Up to 400 attacks with three extra frames each, ending once the battle panel is
        // replaced.
        for (int i = 0; i < 400 && panel() == battle; i++) {
            press('1');
            frames(3);
        }
        // The fight counts as over only when the battle panel is gone and GameState.mainScreen is
        // cleared as well.
        until("the fight is over", 10000, () -> panel() != battle && GameState.mainScreen == null);
    }

    /** GameScreen's notice state (2: "YOUR QUEST LOG HAS BEEN UPDATED."). */
    static int subState() {
        try {
            // The private byte field is read by reflection; any failure is rethrown unchecked so
            // this can be used inside conditions.
            return ((Byte) get(game, "subState")).intValue();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object serverHero() throws Exception {
        // Reads QuestIds' static server field and finds the hero by the nick that enterWorld
        // created; returns null if there is none.
        Object server = get(Class.forName("QuestIds"), "server");
        for (Object h : ((java.util.Map) get(server, "heroes")).values()) {
            if ("drew".equals(get(h, "nick"))) {
                return h;
            }
        }
        return null;
    }

    static Object get(Object o, String name) throws Exception {
        // A Class argument means a static field, read with a null receiver; getDeclaredField looks
        // only at that exact class, not its superclasses.
        Class c = o instanceof Class ? (Class) o : o.getClass();
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o instanceof Class ? null : o);
    }

    static void set(Object o, String name, Object value) throws Exception {
        // Uses getClass, so this works only on instance fields declared in the object's own
        // runtime class.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    /** Last (its notice only lets the player update or quit): back to the title, LOGIN, and the stand-in has a newer version. */
    @Test
    public void z_aNewerVersionIsAnnouncedAtTheNextLogin() throws Exception {
        press(LEFT_SOFT);
        press(DOWN, 10);                  // SETTINGS
        press(FIRE);
        press(DOWN, 3);                   // CHANGE CHARACTER
        press(FIRE);
        press(FIRE);
        until("character select", 8000, () -> panel() instanceof CharacterSelectScreen);
        press(RIGHT_SOFT);
        until("the server list", 8000, () -> panel() instanceof ServerListScreen);
        press(RIGHT_SOFT);
        assertEquals("the title menu", 1, GameState.getMode());
        // Set only after leaving the game, right before the next login, so earlier logins saw no
        // newer version.
        System.setProperty("stub.update", "V0.3.3");
        press(UP);
        press(FIRE);
        until("the login screen", 4000, () -> panel() instanceof LoginScreen);
        press(DOWN, 2);                   // SUBMIT
        press(FIRE);
        until("the update notice (9001)", 8000, () -> game.dialog instanceof UpdateNoticeForm);
        assertEquals("V0.3.3", GameState.effects.name);
        assertEquals("http://127.0.0.1/update/V0.3.3", GameState.effects.iconPath);
        press(FIRE);
        // requested is recorded only while the game is still the running MIDlet, so this shows the
        // update address was opened before the game ended.
        assertEquals("the update opens before the game ends", GameState.effects.iconPath, requested);
    }
}
