/*
 * Shows a fixed list of info lines under a title on the common background, with a BACK soft key;
 * the clear key leaves the screen by detaching it from the game's panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends Screen {
   private String[] lines = new String[]{"Info and support:", "", "www.studio.example", "support@studio.example", "", "Version: V0.3.2", "", "2009 Example Studio"};
   /**
    * Row step for the info lines: the dim font's glyph height plus its leading.
    */
   private int lineSpacing = FontRegistry.fontDim.height + FontRegistry.fontDim.leading;

   public AboutScreen(GameScreen gameScreen) {
      super(gameScreen);
   }

   public final void paint(Graphics graphics) {
      GameScreen.paintBackground(graphics, (byte)0);
      FontRegistry.fontTitle.drawText(graphics, GameText.mainMenuItems[4], 120, 11 + (23 - FontRegistry.fontTitle.height) / 2, 1);
      // The lines start 10 pixels below the combined height of the header button and line images.
      int headerHeight = ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight();
      int y = headerHeight + 10;

      for(int i = 0; i < this.lines.length; ++i) {
         FontRegistry.fontDim.drawText(graphics, this.lines[i], 10, y, 4);
         y += this.lineSpacing;
      }

      this.game.paintSoftKeys(graphics, (String)null, "BACK", false);
   }

   public final void handleKey(int key) {
      if (FontRegistry.isClearKey(key)) {
         this.onExit();
      }

   }

   public final void handleKeyRelease(int key) {
   }

   public final void onCommand(byte mode) {
   }

   /**
    * Nulls the line array, so paint must not run on this instance after exit.
    */
   public final void onExit() {
      this.game.panel = null;
      this.lines = null;
   }

   public final void onFocusChanged(boolean state) {
   }

   public final void onEvent(HttpRequestTask task, byte result) {
   }
}
