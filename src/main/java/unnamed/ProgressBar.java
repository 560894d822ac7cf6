/*
 * Draws a vertical scroll bar from the scroll image: a cap at each end, a track between them and a
 * filled thumb. The constructor fixes the thumb's length, and only draw's offset changes from
 * frame to frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProgressBar {
   public int trackLength;
   public int maxValue;
   private int filledLength;

   /**
    * The track is the given length minus two cap heights, and the thumb is
    * length*trackLength/maxValue, clamped to the track. For length 100, cap height 5 and maxValue
    * 200, the track is 90 and the thumb is 45. A maxValue of zero throws ArithmeticException.
    */
   public ProgressBar(int length, int maxValue) {
      this.trackLength = length - ResourceLoader.scrollImage.getHeight() * 2;
      this.maxValue = maxValue;
      this.filledLength = length * this.trackLength / this.maxValue;
      if (this.filledLength > this.trackLength) {
         this.filledLength = this.trackLength;
      }

   }

   public final void draw(Graphics graphics, int x, int y, int offset) {
      // A thumb that fills the whole track cannot move, so the offset is ignored.
      if (this.filledLength >= this.trackLength) {
         offset = 0;
      }

      graphics.drawImage(ResourceLoader.scrollImage, x, y, 0);
      // The bottom cap is the same image flipped, placed just past the end of the track.
      DrawUtils.drawImage(graphics, ResourceLoader.scrollImage, x, y + this.trackLength + ResourceLoader.scrollImage.getHeight(), DrawUtils.FLIP_VERTICAL);
      graphics.setColor(2959124);
      graphics.fillRect(x, y + ResourceLoader.scrollImage.getHeight(), ResourceLoader.scrollImage.getWidth(), this.trackLength);
      graphics.setColor(9140291);
      graphics.fillRect(x, y + offset + ResourceLoader.scrollImage.getHeight(), ResourceLoader.scrollImage.getWidth(), this.filledLength);
      graphics.setColor(4537378);
      graphics.drawLine(x, y + ResourceLoader.scrollImage.getHeight(), x, y + this.trackLength + ResourceLoader.scrollImage.getHeight());
      graphics.drawLine(x + ResourceLoader.scrollImage.getWidth() - 1, y + ResourceLoader.scrollImage.getHeight(), x + ResourceLoader.scrollImage.getWidth() - 1, y + this.trackLength + ResourceLoader.scrollImage.getHeight());
   }
}
