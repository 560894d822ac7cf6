package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The box shown while a request that asked for it is running. GameScreen removes it when the
 * reply comes.
 */
public final class LoadingScreen extends Popup {
    public LoadingScreen(GameScreen screen) {
        super(screen);
    }

    public final void draw(Graphics g) {
        GameScreen.paintWaitingBox(g);
    }

    /**
     * Every key gets true, and the box has no key of its own that closes it.
     */
    public final boolean handleKey(int key) {
        return true;
    }

    public final boolean isBlocking() {
        return false;
    }

    public final void handleResult(HttpRequestTask task, byte result) {
    }
}
