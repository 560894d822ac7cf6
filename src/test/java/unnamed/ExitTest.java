/*
 * Walks from the sound question to the EXIT entry of the title menu, answers NO and checks the
 * menu is back, then answers YES and waits for the running MIDlet to change.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.GameHarness.*;

import lq.game.GameMidlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** EXIT on the title menu asks first: NO returns to the menu, YES ends the MIDlet. */
public class ExitTest {
    @Test
    public void exitAsksFirstThenEndsTheMidlet() throws Exception {
        start();
        until("the sound question after the splash", 8000, () -> panel() instanceof SoundConfirmScreen);
        press(FIRE);
        StartTest.choose(5);
        assertTrue(panel() instanceof ConfirmScreen);
        press(RIGHT_SOFT);
        assertNull("NO returns to the title menu", panel());
        press(FIRE);
        // The running MIDlet is captured before the last FIRE, so the wait below can tell when a
        // different one, or none, is current.
        GameMidlet midlet = (GameMidlet) MIDletBridge.getCurrentMIDlet();
        press(FIRE);
        until("the MIDlet to end", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
