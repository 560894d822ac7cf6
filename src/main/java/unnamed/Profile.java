/*
 * Account and display fields plus two lazily created lists, one of battle states and one of item
 * slots.
 */
package unnamed;

import java.util.Vector;

public final class Profile {
   public String name;
   public int key;
   public String email;
   public String login;
   public String password;
   public String phone;
   public byte kind;
   public int width;
   public int height;
   public ItemSlot action;
   public byte flag;
   public boolean enabled;
   public byte state;
   public String note;
   public Vector entries;
   public Vector items;
   public boolean active;

   /**
    * Reports 0 until addEntry creates the list.
    */
   public final int entryCount() {
      return this.entries == null ? 0 : this.entries.size();
   }

   public final void addEntry(BattleState entry) {
      if (this.entries == null) {
         this.entries = new Vector();
      }

      this.entries.addElement(entry);
   }

   public final int itemCount() {
      return this.items == null ? 0 : this.items.size();
   }

   public final void addItem(ItemSlot item) {
      if (this.items == null) {
         this.items = new Vector();
      }

      this.items.addElement(item);
   }

   /**
    * Empties both lists but keeps the Vector objects, unlike Menu.clearItems, so later adds reuse
    * them; a list never created stays null.
    */
   public final void clearLists() {
      if (this.items != null) {
         this.items.removeAllElements();
      }

      if (this.entries != null) {
         this.entries.removeAllElements();
      }

   }
}
