/*
 * Boots the game once for the class and puts "drew" on the map, then checks three things: the
 * skill list by type, a skill learnt at the ELDER and used on the map, and a profession learnt
 * there that crafts from the bag. The tests share one server hero, so gold, HP, MP, skills and bag
 * contents carry over between them. The menu, choose, closeAll, idle, elder and server helpers
 * come from CharacterTest.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.CharacterTest.*;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class SkillTest {
    @BeforeClass
    public static void boot() throws Exception {
        start();
        enterWorld("bert", "drew");
    }

    /**
     * Reads the i-th row of the list on screen through GameState.gameLoop's hazards, as the
     * assertions below use it.
     */
    static String skill(int i) {
        return GameState.gameLoop.getHazard(i).name;
    }

    @Test
    public void skillsAreListedByType() throws Exception {
        closeAll();
        menu(1);
        choose(2);                                   // COMBAT SKILL
        assertTrue(panel() instanceof SkillListPanel);
        assertEquals("SLASH", skill(0));
        assertEquals(5, GameState.gameLoop.getHazard(0).power);
        frame();
        save("/tmp/skill-list.png");
        // Each '1' moves to the next skill type, so the second press, after an empty list, lands
        // on the passive skills.
        press('1');                                  // GENERAL SKILL: none
        idle();
        assertEquals(0, GameState.gameLoop.hazardCount());
        press('1');                                  // PASSIVE SKILL
        idle();
        assertEquals("TOUGHNESS", skill(0));
        closeAll();
    }

    @Test
    public void aSkillLearntAtTheElderIsListedAndUsable() throws Exception {
        elder(119);
        assertTrue(panel() instanceof SkillScreen);
        // The offered skill is read from the main entity's creature; after learning, the same
        // object's first entry moves on to the next skill.
        BattleState offered = game.session.getMainEntity().creature;
        assertEquals("HEALING LIGHT", offered.getHazard(0).name);
        // Gold is taken from the client before learning, and the drop of 50 is checked on the
        // server, not on the client.
        int money = GameState.gameLoop.hero.gold;
        press(FIRE);
        idle();
        assertEquals("learnt: the next one is selected", "FIREBALL", offered.getHazard(0).name);
        assertEquals(money - 50, serverInt(serverHero(), "money"));
        press(FIRE);                                 // FIREBALL costs 500
        idle();
        assertEquals(GameText.errorMessage((byte) 15), dialogText());
        press(FIRE);
        press(DOWN);                                 // WHIRLWIND needs level 5: the screen refuses
        press(FIRE);
        assertEquals(GameText.errorMessage((byte) 14), dialogText());
        closeAll();

        Object h = serverHero();
        // HP is set 30 below the maximum so a heal of 20 stays under the cap; with maxHp 100, hp
        // becomes 70 and 90 after the heal.
        final int hp = serverInt(h, "maxHp") - 30;
        setServerInt(h, "hp", hp);
        // The client sees the new HP only after one of its polls, so frames are painted until the
        // value arrives.
        until("the poll", 8000, () -> GameState.gameLoop.hero.hitPoints == hp);
        int mp = GameState.gameLoop.hero.magicPoints;
        menu(1);
        choose(2);
        assertEquals("HEALING LIGHT", skill(1));
        press(RIGHT);
        press(FIRE);
        choose(0);                                   // USE (on the map)
        assertEquals(hp + 20, serverInt(h, "hp"));
        // The heal's cost shows on the client at once, as 8 MP less than before.
        assertEquals(mp - 8, GameState.gameLoop.hero.magicPoints);
        closeAll();
    }

    @Test
    public void aProfessionLearntAtTheElderCraftsFromTheBag() throws Exception {
        elder(122);
        assertTrue(panel() instanceof TrainScreen);
        press(FIRE);                                 // learn BLACKSMITHING
        idle();
        assertEquals(GameText.errorMessage((byte) 21), dialogText());
        press(FIRE);
        // Learning the profession makes path 4 findable in the game loop.
        assertNotNull(GameState.gameLoop.findPathById(4));
        press(FIRE);                                 // COPPER DAGGER: TRAIN, VIEW
        choose(0);
        assertEquals(GameText.errorMessage((byte) 21), dialogText());
        press(FIRE);
        press(FIRE);                                 // IRON SWORD costs 1000
        choose(0);
        assertEquals(GameText.errorMessage((byte) 15), dialogText());
        closeAll();

        menu(2);                                     // PROFESSIONS: BLACKSMITHING
        choose(0);
        assertTrue(panel() instanceof CraftScreen);
        assertEquals("COPPER DAGGER", GameState.gameLoop.getParticle(0).text);
        press(FIRE);                                 // MAKE, VIEW
        choose(0);
        assertTrue("the item made", game.panel2 instanceof ItemActionScreen);
        assertEquals("COPPER DAGGER", GameState.currentEntry.title);
        frame();
        save("/tmp/skill-made.png");
        press(RIGHT_SOFT);
        press(FIRE);                                 // 1 ore left of 4: not enough for another
        choose(0);
        assertEquals(GameText.errorMessage((byte) 22), dialogText());
        closeAll();
        // Four ore minus one left means the dagger used three, so the second MAKE is refused and
        // the server bag holds 1.
        assertEquals("the ore left the bag", 1, bagOnServer(301));
    }
}
