package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for screens held by GameScreen, covering painting, keys, menu choices, the yes/no answer
 * of a dialog and server replies.
 */
public abstract class Screen
{
    /**
     * The owning GameScreen. A screen moves on by setting game.panel, as StoryIntro does.
     */
    public GameScreen game;

    public Screen(GameScreen game) {
        this.game = game;
    }

    public abstract void paint(Graphics paramGraphics);

    public abstract void handleKey(int paramInt);

    public abstract void handleKeyRelease(int paramInt);

    public abstract void onCommand(byte paramByte);

    /**
     * Optional hook; the default does nothing.
     */
    public void onResume() {
    }

    public abstract void onExit();

    public abstract void onFocusChanged(boolean paramBoolean);

    /**
     * Gets the finished request and its result byte. Screens that send no requests leave it empty.
     */
    public abstract void onEvent(HttpRequestTask paramEvent, byte paramByte);
}
