/*
 * Plain mutable item record filled by other code. In this document, CraftScreen matches itemId
 * against recipe ingredients and reads power as the owned count; dispose drops the icon and calls
 * System.gc().
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * ItemInfo2 - 物品数据
 */
public final class ItemInfo2 {
    public String name;
    public int itemId;
    public short power;
    public byte level;
    public Image icon;
    public byte slot;
    public byte rarity;
    public int quantity;
    public int price;
    public byte durability;
    public byte element;
    public short weight;
    public byte flags;
    public boolean stackable;
    public byte category;

    public final void dispose() {
        icon = null;
        System.gc();
    }
}
