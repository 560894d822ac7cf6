package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Overlay contract on GameScreen for painting, keys, reset and server responses.
 */
public abstract class Popup {
   public GameScreen midlet;

   public Popup(GameScreen midlet) {
      this.midlet = midlet;
   }

   public abstract void paint(Graphics g);

   public abstract boolean handleKey(int key);

   public abstract boolean reset();

   public abstract void onResponse(HttpRequestTask task, byte result);
}
