package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void boot() throws Exception {
        start();
    }

    @Test
    public void splashThenSoundQuestionThenTitleMenu() throws Exception {
        until("the sound question after the splash", 8000, () -> panel() instanceof SoundConfirmScreen);
        press(FIRE);
        assertTrue("fire answers YES", ToggleFlags.dirty);
        assertNull(panel());
        assertEquals(1, GameState.getMode());
        press(DOWN, 2);
        press(FIRE);
        assertTrue("the third entry is OPTIONS", panel() instanceof OptionsScreen);
    }
}
