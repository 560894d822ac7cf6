/*
 * Shows a map image with an arrow marker at the point in GameState.frames, and lets the player
 * send one of two server requests from it. Key 1 sends request 2009 and key 3 sends 2011. onEvent
 * opens MapViewScreen or MapScreen on a reply code of 1, or an error popup on a code of 2. The
 * clear key leaves through onExit, which drops the image and the frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleScreen extends Screen {

    public TitleScreen(GameScreen screen) {
        super(screen);
        // Logs the marker point in the form "(x,y)".
        System.out.println(new StringBuffer()
                .append("(").append(GameState.frames[0]).append(",")
                .append(GameState.frames[1]).append(")").toString());
    }

    public final void paint(Graphics g) {
        game.paintSelector(g, (byte) 6, (byte) 1);
        DrawUtils.fillRect(g, 2366742, 0, 72, 240, 214);
        // The image sits below the label, button and line strips and is centred across the 240
        // wide screen.
        int startY = ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight()
                + ResourceLoader.bgLine.getHeight();
        int startX = (240 - ResourceLoader.unusedImageW.getWidth()) / 2;
        g.drawImage(ResourceLoader.unusedImageW, startX, startY, 0);
        // The arrow's bottom centre lands on the frames point, measured from the image's top left
        // corner.
        g.drawImage(ResourceLoader.mapArrow,
                startX + GameState.frames[0] - ResourceLoader.mapArrow.getWidth() / 2,
                startY + GameState.frames[1] - ResourceLoader.mapArrow.getHeight(), 0);
        game.paintSoftKeys(g, null, "BACK", false);
    }

    public final void handleKey(int key) {
        if (FontRegistry.isKey1(key)) {
            game.requestServer((byte) 0, true, true, (short) 2009, GameState.pendingText);
            return;
        }
        if (FontRegistry.isKey3(key)) {
            game.requestServer((byte) 0, true, true, (short) 2011, GameState.pendingText);
            return;
        }
        if (FontRegistry.isClearKey(key)) {
            onExit();
        }
    }

    public final void handleKeyRelease(int key) {
    }

    public final void onCommand(byte command) {
    }

    public final void onExit() {
        game.resetState();
        game.panel = null;
        ResourceLoader.unusedImageW = null;
        GameState.frames = null;
    }

    public final void onFocusChanged(boolean active) {
    }

    public final void onEvent(HttpRequestTask ev, byte code) {
        if (ev == null) {
            return;
        }
        switch (ev.version) {
        case 2009: {
            switch (code) {
            case 1:
                // The image is dropped before the next screen is built; this branch keeps frames,
                // while the 2011 branch clears it.
                game.panel = null;
                ResourceLoader.unusedImageW = null;
                game.panel = new MapViewScreen(game);
                break;
            case 2:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
            }
            break;
        }
        case 2011:
            switch (code) {
            case 1:
                game.panel = null;
                ResourceLoader.unusedImageW = null;
                GameState.frames = null;
                game.panel = new MapScreen(game);
                return;
            case 2:
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
            }
            break;
        }
    }
}
