/*
 * Plain holder for one item. InventorySync fills its id, quantity, name, category, paths, rarity,
 * tier, flags and stackable, and leaves the other fields at their defaults.
 */
package unnamed;

public final class ItemRecord {

    public int id;
    public byte category;
    public int quantity;
    public String name;
    public int price;
    public String description;
    public String iconPath;
    public String tooltip;
    public String info;
    public byte rarity;
    public byte tier;
    public byte flags;
    public boolean stackable;
    public int level;
    public ItemSlot slot;
}
