/*
 * Plain data record for one unit kind: text fields and small byte stats.
 */
package unnamed;

public final class UnitInfo
{
    public byte kind;
    public String label;
    public String description;
    public byte rank;
    public byte power;
    public byte cost;
    public byte range;
}
