/*
 * Sends the profile name and score as a request body. When the parent's pending action is 1, reads
 * back a counted list of Profile records. Each record has fixed fields, an int that is skipped,
 * and a tail that depends on its state. The record's name is set to a completion percentage, and
 * every record is handed to GameState.gameLoop.addProjectile.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class TaskSaver extends StreamSerializable {
   public final void write(DataOutputStream stream) throws IOException {
      stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
      stream.writeInt(GameState.profile.score);
   }

   public final void read(DataInputStream stream, Long extra) throws IOException {
      // Any other pending action leaves the response unread.
      if(super.parent.pendingAction == 1) {
         int count = stream.readInt();

         for(int i = 0; i < count; ++i) {
            Profile entry;
            (entry = new Profile()).key = stream.readInt();
            entry.state = stream.readByte();
            entry.kind = stream.readByte();
            entry.enabled = stream.readBoolean();
            entry.email = stream.readUTF();
            entry.password = stream.readUTF();
            // This int is read only to keep the stream aligned with the fields that follow.
            stream.readInt();
            int partCount;
            // the name holds the completion percentage
            switch(entry.state) {
            case 2:
               entry.note = stream.readUTF();
               // State 2 is all or nothing: enabled shows 100%, otherwise 0%.
               if(entry.enabled) {
                  entry.name = "100%";
               } else {
                  entry.name = "0%";
               }
               break;
            case 3:
               partCount = stream.readInt();
               int done = 0;
               int total = 0;

               for(int j = 0; j < partCount; ++j) {
                  BattleState part;
                  (part = new BattleState()).playerName = stream.readUTF();
                  part.gravity = stream.readByte();
                  part.tileSize = stream.readByte();
                  // The percentage is the sum of the gravity values times 100 divided by the sum
                  // of the tileSize values, using integer division. For example, parts of 3/4 and
                  // 1/4 give 4 * 100 / 8 = 50%.
                  done += part.gravity;
                  total += part.tileSize;
                  entry.addEntry(part);
               }

               // A zero total reports 0% instead of dividing by zero.
               if(total == 0) {
                  entry.name = "0%";
               } else {
                  entry.name = (new StringBuffer()).append(done * 100 / total).append("%").toString();
               }
               break;
            case 4:
               int itemCount = stream.readInt();
               int itemDone = 0;
               int itemTotal = 0;

               for(int k = 0; k < itemCount; ++k) {
                  ItemSlot item;
                  (item = new ItemSlot()).title = stream.readUTF();
                  // The signed byte is widened, so negative values carry over into the sum.
                  item.damage = (short)stream.readByte();
                  item.state = stream.readByte();
                  itemDone += item.damage;
                  itemTotal += item.state;
                  entry.addItem(item);
               }

               if(itemTotal == 0) {
                  entry.name = "0%";
               } else {
                  entry.name = (new StringBuffer()).append(itemDone * 100 / itemTotal).append("%").toString();
               }
            }

            // Records with any state are added, including those whose state reads no tail.
            GameState.gameLoop.addProjectile(entry);
         }
      }

   }
}
