package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Contract for screens held by a Display, covering painting, keys, commands, focus changes and
 * server events.
 */
public abstract class BaseScreen
{
    public Display host;

    public BaseScreen(Display host) {
        this.host = host;
    }

    public abstract void paint(Graphics paramGraphics);

    public abstract void onKeyPressed(int paramInt);

    public abstract void onKeyReleased(int paramInt);

    public abstract void onCommand(byte paramByte);

    /**
     * Optional hook; the default does nothing.
     */
    public void onResume() {
    }

    public abstract void onExit();

    public abstract void onFocusChanged(boolean paramBoolean);

    public abstract void onEvent(Event paramEvent, byte paramByte);
}
