/*
 * Plain holder for an item's buy and sell prices, name, description and category.
 */
package unnamed;

// Item record
public final class ItemRecord2 {
	public short buyPrice;
	public short sellPrice;
	public String itemName;
	public String itemDescription;
	public String category;
}
