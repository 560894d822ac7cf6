/*
 * Holds a short code and two byte values as public, mutable fields with no behavior.
 */
package unnamed;

public final class CommandRecord
{
    public short code;

    public byte kind;

    public byte flag;
}
