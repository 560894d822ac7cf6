/*
 * Row data plus a lazily created list of item slots.
 */
package unnamed;

import java.util.Vector;

public final class Menu {
   public int row;
   public String title;
   public String text;
   public short kind;
   public int level;
   public boolean selected;
   public int count;
   private Vector items;

   public final void addItem(ItemSlot item) {
      if (this.items == null) {
         this.items = new Vector();
      }

      this.items.addElement(item);
   }

   /**
    * Returns null when no list exists or the index is past the end; a negative index reaches
    * Vector.elementAt and throws.
    */
   public final ItemSlot getItem(int index) {
      if (this.items == null) {
         return null;
      } else {
         return index >= this.items.size() ? null : (ItemSlot)this.items.elementAt(index);
      }
   }

   public final int itemCount() {
      return this.items == null ? 0 : this.items.size();
   }

   /**
    * Empties the list and then drops it, so the next addItem starts a new Vector.
    */
   public final void clearItems() {
      if (this.items != null) {
         this.items.removeAllElements();
         this.items = null;
      }
   }
}
