/*
 * A mutable x/y integer pair. Static accessors give a fixed cell size of 8 by 8, and copy returns
 * a new Point with the same coordinates.
 */
package unnamed;

public final class Point {
   public int x = 0;
   public int y = 0;

   public Point() {
   }

   public Point(int x, int y) {
      this.x = x;
      this.y = y;
   }

   public static byte getDefaultWidth() {
      return 8;
   }

   public static byte getDefaultHeight() {
      return 8;
   }

   // The cell size under the names the map screens use.
   public static byte tileWidth() {
      return getDefaultWidth();
   }

   public static byte tileHeight() {
      return getDefaultHeight();
   }

   public final Point copy() {
      return new Point(this.x, this.y);
   }
}
