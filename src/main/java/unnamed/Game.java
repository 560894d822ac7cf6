/*
 * Plain holder of a byte kind and a text string.
 */
package unnamed;

public final class Game {
    public byte kind;

    public String text;
}
