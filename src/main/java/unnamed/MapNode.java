/*
 * A plain map point holding a position, links to other points, type bytes and text. copyTo copies
 * the scalar and text fields into another node, but not the link arrays.
 */
package unnamed;

public final class MapNode {
     public short x;
     public short y;
     public short[] linkXs;
     public short[] linkYs;
     public byte flags;
     public byte kind;
     public String secondaryText;
     public String tertiaryText;
     public String label;

     public final void copyTo(MapNode node)
     {
            node.x = this.x;
            node.y = this.y;
            node.secondaryText = this.secondaryText;
            node.label = this.label;
            node.kind = this.kind;
            node.flags = this.flags;
            node.tertiaryText = this.tertiaryText;
     }
}
