/*
 * Boots the game once for the whole class, waits for the sound question after the splash and
 * answers it with FIRE. Every test then starts and must end on the title menu, with mode 1 and no
 * panel open. Tests open OPTIONS, HELP and ABOUT through choose and close them with FIRE or the
 * right soft key. The menu cursor position is kept in a static field shared by all tests, because
 * the game stays up between them.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import java.util.Arrays;

import lq.game.GameMidlet;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start and the title menu: splash, sound question, OPTIONS, HELP, ABOUT (EXIT: ExitTest). */
public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        start();
        // The splash can take several seconds, so this polls for up to 8000 ms. The FIRE that
        // follows picks the answer that soundQuestionYesTurnsSoundOn checks.
        until("the sound question after the splash", 8000, () -> panel() instanceof SoundConfirmScreen);
        press(FIRE);
    }

    @Before
    public void onTitleMenu() throws Exception {
        // This precondition holds only if the previous test closed everything it opened; a panel
        // left open fails every later test here.
        assertEquals(1, GameState.getMode());
        assertNull(panel());
    }

    /**
     * The row where the cursor is assumed to stand. It starts at 0 and is updated only by choose,
     * so any other DOWN press on the title menu would put it out of step.
     */
    private static int menuIndex;

    /** Moves the title menu's selection from where it stands to the entry and picks it. */
    static void choose(int entry) throws InterruptedException {
        // The menu wraps over six entries, and the +6 keeps the count non-negative, since Java's %
        // keeps the sign. For example, from 4 to entry 2 gives (2 - 4 + 6) % 6 = 4 presses of
        // DOWN.
        press(DOWN, (entry - menuIndex + 6) % 6);
        menuIndex = entry;
        press(FIRE);
    }

    @Test
    public void soundQuestionYesTurnsSoundOn() {
        // The flag was set in boot, when FIRE answered the sound question.
        assertTrue(ToggleFlags.dirty);
    }

    @Test
    public void optionsAreSavedAndLoadedAtTheNextStart() throws Exception {
        choose(2);
        assertTrue(panel() instanceof OptionsScreen);
        // Each DOWN then RIGHT pair changes the next option row. The assertions after the reload
        // read the two rows as network mode and story intro off.
        press(DOWN);
        press(RIGHT);
        press(DOWN);
        press(RIGHT);
        press(FIRE);
        assertNull("fire saves and closes", panel());
        assertEquals(1, ToggleFlags.state);
        assertEquals(1, ToggleFlags.selected);
        // Clearing the in-memory values means the reload must bring them back from what the FIRE
        // press saved.
        ToggleFlags.state = 0;
        ToggleFlags.selected = 0;
        ToggleFlags.dirty = false;
        ResourceLoader.loadResources(GameMidlet.class);
        assertEquals("network mode", 1, ToggleFlags.state);
        assertEquals("story intro off", 1, ToggleFlags.selected);
        assertTrue("sound", ToggleFlags.dirty);
    }

    @Test
    public void optionsLeftWithoutChangeSaveNothing() throws Exception {
        // The state is recorded before opening OPTIONS, so that closing with the right soft key
        // can be shown to have stored nothing.
        byte state = ToggleFlags.state;
        choose(2);
        press(DOWN);
        press(FIRE);
        assertTrue("fire with nothing changed keeps the screen", panel() instanceof OptionsScreen);
        press(RIGHT_SOFT);
        assertNull(panel());
        assertEquals(state, ToggleFlags.state);
    }

    @Test
    public void helpScrollsAndCloses() throws Exception {
        choose(3);
        assertTrue(panel() instanceof HelpScreen);
        // This snapshot is compared after DOWN has been held for 10, and a changed frame shows
        // that the text moved.
        int[] before = pixels();
        hold(DOWN, 10);
        assertFalse("holding down scrolls the text", Arrays.equals(before, pixels()));
        press(RIGHT_SOFT);
        assertNull(panel());
    }

    @Test
    public void aboutOpensAndCloses() throws Exception {
        choose(4);
        assertTrue(panel() instanceof AboutScreen);
        press(RIGHT_SOFT);
        assertNull(panel());
    }
}
