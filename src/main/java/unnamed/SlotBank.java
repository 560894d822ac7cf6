package unnamed;

/**
 * Eight slots; setSlot places an item at its kind, so kinds must be 0 to 7.
 */
public final class SlotBank
{
    public byte primarySlot;
    public byte secondarySlot;
    public byte tertiarySlot;
    private NameIndex[] slots;
    
    public SlotBank() {
        this.slots = new NameIndex[8];
    }
    
    public final NameIndex getSlot(final byte index) {
        return this.slots[index];
    }
    
    public final void setSlot(final NameIndex item) {
        this.slots[item.kind] = item;
    }
    
    // An empty slot b takes slot a's item; otherwise slot a takes slot b's item.
    public final void swapSlots(final int a, final int b) {
        final NameIndex itemB;
        if ((itemB = this.slots[b]) == null) {
            this.slots[b] = this.slots[a];
            return;
        }
        this.slots[a] = itemB;
    }
}
