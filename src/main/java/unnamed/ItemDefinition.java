/*
 * Plain data holder for one item: index, icon, name and description, stack and durability counts,
 * type codes and value.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemDefinition {
    public int itemIndex;
    public int iconIndex;
    public String displayName;
    public int stackCount;
    public int maxStack;
    public Image icon;
    public String description;
    public byte itemType;
    public byte subType;
    public byte level;
    public byte currentDurability;
    public byte maxDurability;
    public int value;
}
