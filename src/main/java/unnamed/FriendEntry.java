/*
 * Plain record holding one list entry's integer key, text label, byte kind and integer amount.
 */
package unnamed;

public final class FriendEntry {
    public int key;
    public String label;
    public byte kind;
    public int amount;
}
