/*
 * Holds five public values as a plain record without behaviour.
 */
package unnamed;

public final class Move {
    public byte kind;

    public byte level;

    public byte count;

    public int value;

    public byte flags;
}
