/*
 * Pairs a menu label with the command byte that onCommand switches on.
 */
package unnamed;

public final class MenuItem {
   public String label;
   public byte command;

   public MenuItem(String label, byte command, boolean enabled) {
      this.label = label;
      this.command = command;
   }

}
