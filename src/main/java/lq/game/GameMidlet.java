/*
 * Runs the game's MIDlet lifecycle. On a start with nothing yet shown, it builds a GameScreen,
 * initialises it with this MIDlet and the byte 70, loads resources through this class and makes
 * the screen current. On later starts it re-shows the current displayable. Pausing is passed on to
 * the game, and destroying does nothing.
 */
package lq.game;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameScreen;
import unnamed.ResourceLoader;

public class GameMidlet extends MIDlet {
    private GameScreen game = null;

    public void startApp() throws MIDletStateChangeException {
        Displayable current;
        // A null current displayable means nothing has been shown yet, so the game screen is built
        // only on that first start; afterwards the same displayable is put back.
        if ((current = Display.getDisplay(this).getCurrent()) == null) {
            this.game = new GameScreen();
            this.game.init(this, (byte) 70);
            // Resources are loaded after init and before the screen becomes visible, so the first
            // paint can use them.
            ResourceLoader.loadResources(getClass());
            Display.getDisplay(this).setCurrent(this.game);
        } else {
            Display.getDisplay(this).setCurrent(current);
        }
        // showNotify(false) runs on every start, fresh or resumed, once a game screen exists.
        if (this.game != null) {
            this.game.showNotify(false);
        }
    }

    public void pauseApp() {
        this.game.pauseGame();
    }

    public void destroyApp(boolean z) throws MIDletStateChangeException {
    }
}
