/*
 * Plain holder for a filter's text, label, flag, mode and state.
 */
package unnamed;

public final class SearchFilter {
    public String text = "";
    public boolean active = false;
    public byte mode = 0;
    public String label;
    public byte state = 0;
}
