package unnamed;

import java.util.Vector;

// Two lists of item slots
public final class SlotList {
	/**
	 * Holds items by position; the slot vector below is a separate list keyed by slot id.
	 */
	private Vector backingItems = new Vector(5); // backing item vector
	public int maxSize;
	public int count;
	public String label;
	public String description;
	public int index;
	public boolean active = false;
	public byte state = 0;
	public boolean enabled;
	private Vector slotItems = new Vector(5); // slot items vector

	// Add an item to this slot list
	public final void addItem(ItemSlot item) {
		this.backingItems.addElement(item);
	}

	// Remove an item from this slot list
	public final void removeItem(int position) {
		// Out of range positions are ignored rather than raising; negative positions are not
		// checked.
		if (!this.backingItems.isEmpty() && position < this.backingItems.size())
			this.backingItems.removeElementAt(position);
	}

	// Get the capacity of this slot list
	public final int capacity() {
		// This is the vector's storage capacity, not a maximum item count.
		return this.backingItems.capacity();
	}

	// Get the size of this slot list
	public final int size() {
		return this.backingItems.size();
	}

	// Get an item from this slot list
	public final ItemSlot getItem(int position) {
		if (this.backingItems.isEmpty())
			return null;

		if (position >= this.backingItems.size())
			return null;
		else
			return (ItemSlot) this.backingItems.elementAt(position);
	}

	// Add a slot item, replacing the one with the same slot id
	public final void putItem(ItemSlot item) {
		// Each slot id is kept at most once; a newer item replaces the older at the same index,
		// otherwise it is appended.
		if (this.slotItems.isEmpty()) {
			this.slotItems.addElement(item);
			return;
		}

		for (int i = 0; i < this.slotItems.size(); i++) {
			ItemSlot slot;

			if ((slot = this.getSlot(i)).slotId == item.slotId) {
				this.slotItems.setElementAt(item, i);
				return;
			}
		}

		this.slotItems.addElement(item);
	}

	// Get the slot count
	public final int slotCount() {
		return this.slotItems.size();
	}

	// Get a slot by index
	public final ItemSlot getSlot(int position) {
		if (this.slotItems.isEmpty())
			return null;

		if (position >= this.slotItems.size())
			return null;
		else
			return (ItemSlot) this.slotItems.elementAt(position);
	}

	// Clear all slot items
	public final void clearSlots() {
		this.slotItems.removeAllElements();
	}

	// Clear all items
	public final void clearAll() {
		this.slotItems.removeAllElements();
		this.backingItems.removeAllElements();
	}
}
