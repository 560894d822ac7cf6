/*
 * Checks the character features reached from the map against a running server: status and
 * equipment, potions, boxes, elixirs and buffs, hotkeys, settings, calling a GM, changing
 * character, and giving up and selling items. boot starts the game once and enterWorld registers,
 * creates a character and walks in, so all tests share one hero and its bag. Each test calls
 * closeAll, directly or through bagAt, before its first key press, so it starts on the bare map in
 * state 2 whatever the previous test left open. serverHero, field and serverInt read the server's
 * record of the hero by reflection to check what was stored, and setServerInt changes it so the
 * client learns of it at its next poll.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class CharacterTest {
    @BeforeClass
    public static void boot() throws Exception {
        start();
        // One account and one character for the whole class, so a test sees what earlier tests did
        // to the bag, hotkeys and hero.
        enterWorld("adam", "drew");
    }

    /** Quitting (settings, EXIT GAME, yes) tells the server (9002), whose reply ends the MIDlet: so it is the last step. */
    @AfterClass
    public static void quitEndsTheGame() throws Exception {
        // closeAll first, so LEFT_SOFT in menu opens the game menu; settings entry 4 brings a
        // ConfirmScreen and fire says yes.
        closeAll();
        menu(10);
        choose(4);
        assertTrue(panel() instanceof ConfirmScreen);
        press(FIRE);
        idle();
        // After the reply, the server's record must have its online flag false.
        assertFalse("offline on the server", ((Boolean) field(serverHero(), "online")).booleanValue());
    }

    /** Registers an account, creates a character and walks into the map (state 2). */
    static void enterWorld(String login, String nick) throws Exception {
        register(login, "pass");
        createAndEnter(nick);
        // The map counts as reached once no panel or dialog is left.
        until("the map", 15000, () -> panel() == null && game.dialog == null);
    }

    /** Opens the in-game menu and picks entry i (0 status, 1 skills, 2 professions, 7 hotkeys, 10 settings). */
    static void menu(int i) throws Exception {
        // Assumes the game menu opens with its first entry selected, so i DOWN presses land on
        // entry i.
        press(LEFT_SOFT);
        assertNotNull("the game menu", game.menu);
        press(DOWN, i);
        press(FIRE);
    }

    /** Waits for the reply to the request just sent. */
    static void idle() throws Exception {
        // A PopupDialog answer also ends the wait; only the LoadingScreen dialog and a set
        // mainScreen keep it going.
        until("the reply", 8000, () -> GameState.mainScreen == null && !(game.dialog instanceof LoadingScreen));
    }

    /** Picks entry i of the open ChoiceMenu. */
    static void choose(int i) throws Exception {
        assertNotNull("a menu is open", game.menu);
        press(DOWN, i);
        press(FIRE);
        idle();
    }

    /** Walks left into the ELDER next to the spawn and picks the service with this FlowController code. */
    static void elder(int code) throws Exception {
        closeAll();
        // Calls keyPressed directly while holding the game's monitor, so the hero keeps walking
        // left until it bumps into the ELDER and the menu opens.
        synchronized (game) {
            game.keyPressed(LEFT);
        }
        try {
            until("the ELDER's menu", 8000, () -> game.menu != null);
        } finally {
            // Released in finally, so LEFT cannot stay held for later tests when the wait times
            // out.
            synchronized (game) {
                game.keyReleased(LEFT);
            }
        }
        // The ELDER's entries are read from the main entity's creature.effects. The index of the
        // first MenuItem whose command equals code is the one picked; a code that is not there
        // runs elementAt past the end and fails the test with an exception.
        java.util.Vector items = game.session.getMainEntity().creature.effects;
        int index = 0;
        while (((MenuItem) items.elementAt(index)).command != code) {
            index++;
        }
        choose(index);
    }

    @Test
    public void statusShowsStatsAndEquippingChangesThem() throws Exception {
        closeAll();
        menu(0);
        choose(0);
        assertTrue(panel() instanceof BattleStatusForm);
        // accuracy holds hundredths of a percent: for 9000, formatPercent with 2 decimals gives
        // 9000/100 = 90, then "10000" from 100 + 9000 % 100 minus its first digit, so "90.00%".
        assertEquals("HIT in hundredths of a percent", "90.00%", StringUtil.formatPercent(GameState.gameLoop.hero.accuracy, (byte) 2, false));
        int attack = GameState.gameLoop.hero.attackPower;
        int strength = GameState.gameLoop.hero.strength;
        press('3');                                  // to the equipment tab
        idle();
        assertTrue(panel() instanceof EquipmentScreen);
        press(DOWN);                                 // slot 6: main hand
        press(RIGHT, 2);
        press(FIRE);
        choose(0);                                   // EQUIP -> the bag, items that fit
        assertTrue(game.panel2 instanceof BagScreen);
        cursorTo("RUSTY SWORD");
        press(FIRE);
        choose(1);                                   // EQUIP
        assertTrue("it binds when worn: asked first", game.dialog instanceof PopupDialog);
        press(FIRE);
        idle();
        assertNull("the bag closes", game.panel2);
        // findEnemyByKey(6) returns what is worn in slot 6, and null after the unequip below.
        assertNotNull("the sword is worn", GameState.gameLoop.findEnemyByKey(6));
        assertEquals("MAIN", GameText.bagSlotName(6));
        // equipSlotName is given the item's info.defenseBonus and returns the long name, while
        // bagSlotName(6) returns the short one.
        assertEquals("MAIN HAND", GameText.equipSlotName(GameState.gameLoop.findEnemyByKey(6).info.defenseBonus));
        press('1');                                  // back to the stats
        idle();
        assertTrue(panel() instanceof BattleStatusForm);
        assertEquals("weapon damage 3-7 and STRENGTH +2", attack + 7, GameState.gameLoop.hero.attackPower);
        assertEquals(strength + 2, GameState.gameLoop.hero.strength);
        // Writes a picture of the stats screen for looking at by hand.
        save("/tmp/char-stats.png");
        press('3');
        idle();
        press(DOWN);
        press(RIGHT, 2);
        press(FIRE);
        choose(1);                                   // UNEQUIP
        assertNull(GameState.gameLoop.findEnemyByKey(6));
        press('1');
        idle();
        // After the unequip, attack is back to the value read before equipping, and state 2 is the
        // bare map.
        assertEquals(attack, GameState.gameLoop.hero.attackPower);
        press(RIGHT_SOFT);
        assertNull(panel());
        assertEquals(2, game.state);
    }

    /** The stand-in's record of the hero (default-package class: by reflection). */
    static Object serverHero() throws Exception {
        // CharacterIds lives in the default package, so it is loaded by name; the first value of
        // its started map is taken, which assumes the map holds only this class's hero.
        java.lang.reflect.Field f = Class.forName("CharacterIds").getDeclaredField("started");
        f.setAccessible(true);
        java.util.Map heroes = (java.util.Map) f.get(null);
        return heroes.values().iterator().next();
    }

    static int serverInt(Object o, String field) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return f.getInt(o);
    }

    static void setServerInt(Object o, String field, int v) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(o, v);
    }

    /** How many of an item the stand-in has in the hero's bag. */
    static int bagOnServer(int itemId) throws Exception {
        int n = 0;
        for (Object it : (java.util.List) field(serverHero(), "bag")) {
            // Adds up qty over every entry with that itemId rather than stopping at the first.
            if (serverInt(it, "itemId") == itemId) {
                n += serverInt(it, "qty");
            }
        }
        return n;
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Opens the bag from the status menu and puts the cursor on the item with that title. */
    static void bagAt(String title) throws Exception {
        closeAll();
        menu(0);
        // Status menu entry 2 is the bag. Entry i of the bag is gameLoop.getMonster(i), so i RIGHT
        // presses move the cursor from the first entry to it.
        choose(2);
        assertTrue(panel() instanceof BagScreen);
        for (int i = 0; i < GameState.gameLoop.monsterCount(); i++) {
            if (GameState.gameLoop.getMonster(i).title.equals(title)) {
                press(RIGHT, i);
                return;
            }
        }
        fail(title + " is not in the bag");
    }

    static int bagCount(String title) {
        int n = 0;
        for (int i = 0; i < GameState.gameLoop.monsterCount(); i++) {
            if (GameState.gameLoop.getMonster(i).title.equals(title)) {
                // The quantity of a bag entry is held in its damage field, and entries with the
                // same title are summed.
                n += GameState.gameLoop.getMonster(i).damage;
            }
        }
        return n;
    }

    static String dialogText() throws Exception {
        java.lang.reflect.Field f = PopupDialog.class.getDeclaredField("text");
        f.setAccessible(true);
        // Fails with an exception when no dialog is open or it is not a PopupDialog.
        return (String) f.get(game.dialog);
    }

    static void closeAll() throws Exception {
        // Unlike onTheTitle there is no cap on presses; popups are confirmed with fire, and
        // everything else is backed out of with the right soft key.
        while (panel() != null || game.dialog != null || game.menu != null) {
            press(game.dialog instanceof PopupDialog ? FIRE : RIGHT_SOFT);
        }
        assertEquals(2, game.state);
    }

    @Test
    public void usingAPotionRaisesHp() throws Exception {
        Object h = serverHero();
        closeAll();
        // hp goes 40 below the maximum, so the potion's 30 fits without reaching the cap and hp +
        // 30 is expected on both the phone and the server.
        final int hp = serverInt(h, "maxHp") - 40;
        setServerInt(h, "hp", hp);                   // hurt: the next poll tells the client
        until("the poll", 8000, () -> GameState.gameLoop.hero.hitPoints == hp);
        bagAt("HEALING POTION");
        int before = bagCount("HEALING POTION");
        press(FIRE);
        choose(1);                                   // VIEW, USE
        assertEquals(hp + 30, GameState.gameLoop.hero.hitPoints);
        assertEquals(hp + 30, serverInt(h, "hp"));
        assertEquals(before - 1, bagCount("HEALING POTION"));
        closeAll();
    }

    @Test
    public void openingABoxShowsWhatIsInside() throws Exception {
        bagAt("WOODEN BOX");
        press(FIRE);
        choose(1);                                   // VIEW, OPEN
        assertTrue("the loot list", panel() instanceof LootScreen);
        // The box holds two entries, the first a healing potion; PICK UP ALL below moves both
        // potions into the server's bag.
        assertEquals(2, GameState.entryCount());
        assertEquals("HEALING POTION", GameState.getEntry(0).title);
        frame();
        save("/tmp/char-box.png");
        Object h = serverHero();
        int potions = bagOnServer(101);
        press(FIRE);
        choose(2);                                   // VIEW, PICK UP, PICK UP ALL
        assertNull(panel());
        assertEquals("into the bag", potions + 2, bagOnServer(101));
        closeAll();
    }

    @Test
    public void anElixirShowsInTheBuffListAndOneAboveYourLevelIsRefused() throws Exception {
        bagAt("ELIXIR OF MIGHT");
        press(FIRE);
        choose(1);
        bagAt("ELIXIR OF GIANTS");
        press(FIRE);
        choose(1);
        assertTrue(game.dialog instanceof PopupDialog);
        // The second elixir is refused with errorMessage code 37, so only the first one's buff is
        // listed afterwards.
        assertEquals(GameText.errorMessage((byte) 37), dialogText());
        closeAll();
        // On the bare map, '1' opens BuffScreen.
        press('1');
        idle();
        assertTrue(panel() instanceof BuffScreen);
        assertEquals(1, GameState.slotItems.size());
        assertEquals("MIGHT", ((ItemInfo2) GameState.slotItems.elementAt(0)).name);
        press(RIGHT_SOFT);
        assertNull(panel());
    }

    /**
     * Same search as bagAt, without opening the bag: the bag must already be open.
     */
    static void cursorTo(String title) throws Exception {
        for (int i = 0; i < GameState.gameLoop.monsterCount(); i++) {
            if (GameState.gameLoop.getMonster(i).title.equals(title)) {
                press(RIGHT, i);
                return;
            }
        }
        fail(title + " is not in the bag");
    }

    @Test
    public void hotkeysTakeAnItemAndASkillAndKeepThem() throws Exception {
        closeAll();
        menu(7);
        idle();
        assertTrue(panel() instanceof SpellMenuScreen);
        press(FIRE);                                 // cell 1,0: SET SPELL, SET ITEM
        choose(1);
        assertTrue("the bag, hotkey mode", game.panel2 instanceof BagScreen);
        cursorTo("HEALING POTION");
        press(FIRE);
        idle();
        assertNull(game.panel2);
        press(RIGHT);                                // cell 2,0
        press(FIRE);
        choose(0);
        assertTrue("the combat skills", game.panel2 instanceof SkillListPanel);
        // SLASH is the first combat skill, so fire without moving picks it.
        assertEquals("SLASH", GameState.gameLoop.getHazard(0).name);
        press(FIRE);
        idle();
        assertNull(game.panel2);
        frame();
        save("/tmp/char-hotkeys.png");
        press(RIGHT_SOFT);
        assertNull(panel());
        // Reopening reads the hotkeys back: one item slot whose anim.posX is 1 for the first cell,
        // and one skill slot whose slotB is 2 for the second.
        menu(7);                                     // as the server keeps them
        idle();
        assertEquals(1, GameState.entryList.size());
        assertEquals("HEALING POTION", ((ItemSlot) GameState.entryList.elementAt(0)).title);
        assertEquals(1, ((ItemSlot) GameState.entryList.elementAt(0)).anim.posX);
        assertEquals(1, GameState.listD.size());
        assertEquals(2, ((UnitInfo2) GameState.listD.elementAt(0)).slotB);
        // Fire opens the first cell's menu; REMOVE asks for confirmation and fire says yes.
        press(FIRE);                                 // cell 1,0: REMOVE
        choose(0);
        press(FIRE);                                 // yes
        idle();
        assertTrue(GameState.entryList.isEmpty());
        closeAll();
    }

    @Test
    public void settingsToggleADisplayFlag() throws Exception {
        closeAll();
        menu(10);
        choose(0);
        assertTrue(panel() instanceof GameSettingsScreen);
        boolean names = ToggleFlags.slotsUnlocked[0];
        // Fire on the first settings entry flips slotsUnlocked[0].
        press(FIRE);
        assertEquals(!names, ToggleFlags.slotsUnlocked[0]);
        press('3');
        assertTrue("its next tab", panel() instanceof SoundOptionScreen);
        closeAll();
    }

    @Test
    public void callingAGmNeedsATitleThenSends() throws Exception {
        closeAll();
        menu(10);
        choose(2);
        assertTrue(panel() instanceof MessageComposeScreen);
        // Fire before typing gives the validation message for TITLE and sends nothing.
        press(FIRE);
        assertEquals("a title is required", GameText.fieldValidationMessage("TITLE ", 1, 30, (byte) 0), dialogText());
        press(FIRE);
        type("help");
        press(DOWN);
        type("stuck");
        press(FIRE);
        idle();
        // After a title and a body are typed, the server answers with errorMessage code 25.
        assertEquals(GameText.errorMessage((byte) 25), dialogText());
        closeAll();
    }

    @Test
    public void changingCharacterGoesBackToTheListAndIn() throws Exception {
        closeAll();
        menu(10);
        choose(3);
        assertTrue(panel() instanceof ConfirmScreen);
        press(FIRE);
        idle();
        assertTrue(panel() instanceof CharacterSelectScreen);
        // The character list is in mode 1; fire opens the character's menu, whose first entry
        // enters the game.
        assertEquals(1, GameState.getMode());
        press(FIRE);
        until("the character menu", 4000, () -> game.menu != null);
        press(FIRE);
        // StoryIntro appears only when the story option is on, so either result is accepted and
        // fire skips the intro when it shows.
        until("the story intro or the map", 8000, () -> panel() instanceof StoryIntro || GameState.getMode() == 2);
        if (panel() instanceof StoryIntro) {
            press(FIRE);
        }
        until("the map", 15000, () -> GameState.getMode() == 2 && game.state == 2 && panel() == null && game.dialog == null);
    }

    @Test
    public void itemsAreGivenUpFromTheBagAndSoldAtTheElder() throws Exception {
        bagAt("COPPER ORE");
        int ore = bagCount("COPPER ORE");
        press(FIRE);
        choose(1);                                   // VIEW, GIVE UP
        assertTrue(game.panel2 instanceof ItemActionScreen);
        // The give-up screen starts at the whole stack, and each LEFT takes one off, so ore - 1
        // presses give up exactly one piece.
        press(LEFT, ore - 1);                        // one of them
        press(FIRE);
        idle();
        assertNull(game.panel2);
        assertEquals(ore - 1, bagCount("COPPER ORE"));
        // The server's count of item 301 drops by the same one piece.
        assertEquals(ore - 1, bagOnServer(301));
        closeAll();

        int money = serverInt(serverHero(), "money");
        elder(125);                                  // BAG: sell
        assertTrue(panel() instanceof BagScreen);
        cursorTo("COPPER ORE");
        press(FIRE);
        choose(1);                                   // VIEW, SELL
        press(FIRE);
        idle();
        // Selling the ore - 1 remaining pieces adds 5 money per piece on the server and leaves
        // none in the bag.
        assertEquals(money + 5 * (ore - 1), serverInt(serverHero(), "money"));
        assertEquals(0, bagCount("COPPER ORE"));
        closeAll();
    }
}
