package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Overlay contract on GameScreen for painting, keys, blocking and server responses.
 */
public abstract class Popup {
   public GameScreen screen;

   public Popup(GameScreen screen) {
      this.screen = screen;
   }

   public abstract void draw(Graphics g);

   public abstract boolean handleKey(int key);

   public abstract boolean isBlocking();

   public abstract void handleResult(HttpRequestTask task, byte result);
}
