/*
 * Sends the profile name, empty if absent, and the score. On reply it rebuilds GameState.mapNodes
 * from the stream, but only when the parent's pending action is 1. Each node is read as a label, a
 * kind byte, x and y shorts and a link count, followed by that many x/y short pairs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ItemListIo extends StreamSerializable {
   public final void write(DataOutputStream out) throws IOException {
      out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      out.writeInt(GameState.profile.score);
   }

   public final void read(DataInputStream in, Long loadData) throws IOException {
      if (this.parent.pendingAction == 1) {
         if (GameState.mapNodes == null) {
            GameState.mapNodes = new Vector();
         } else {
            GameState.mapNodes.removeAllElements();
         }

         for (int count = in.readInt(), i = 0; i < count; i++) {
            MapNode node = new MapNode();
            node.label = in.readUTF();
            node.kind = in.readByte();
            node.x = in.readShort();
            node.y = in.readShort();
            int linkCount = 0;
            if ((linkCount = in.readInt()) > 0) {
               // The first allocation is capped at 64, so a large count does not allocate its full
               // size before the data is read. A count of zero or less leaves the node's link
               // arrays unset.
               int capacity = Math.min(linkCount, 64);
               short[] xs = new short[capacity];
               short[] ys = new short[capacity];

               for (int j = 0; j < linkCount; j++) {
                  if (j == xs.length) {
                     // The arrays double in size until doubling would pass half the count, then
                     // jump straight to the count. For 200 links, 64 grows to 128 and then to 200,
                     // so the arrays end at exactly the count.
                     int next = xs.length > linkCount / 2 ? linkCount : xs.length * 2;
                     xs = grow(xs, next);
                     ys = grow(ys, next);
                  }

                  xs[j] = in.readShort();
                  ys[j] = in.readShort();
               }

               node.linkXs = xs;
               node.linkYs = ys;
            }

            GameState.mapNodes.addElement(node);
         }
      }
   }

   private static short[] grow(short[] values, int size) {
      short[] result = new short[size];
      System.arraycopy(values, 0, result, 0, values.length);
      return result;
   }
}
