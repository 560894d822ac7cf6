/*
 * Holds a level, a title, a text and a kind byte.
 */
package unnamed;

public final class ListEntry {
   public int level;
   public String title;
   public String text;
   public byte kind;
}
