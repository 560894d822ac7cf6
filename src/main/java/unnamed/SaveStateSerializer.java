/*
 * Writes the player's name and score, and reads back a list of saved battles, each with its hero
 * stats and item list, into GameState.listB. read does nothing unless the parent's pendingAction
 * is 1. The reads must follow the stream's field order exactly, since each value is taken in
 * sequence with no tags.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class SaveStateSerializer extends StreamSerializable {
  public final void write(DataOutputStream out) throws IOException {
    // A null name is written as an empty string, because writeUTF cannot take null.
    out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
    out.writeInt(GameState.profile.score);
  }

  public final void read(DataInputStream inputStream, Long length) throws IOException {
    int i;
    // Only pending action 1 carries the battle list. For any other value the stream is left unread
    // and listB is unchanged.
    if (this.parent.pendingAction == 1) {
      // listB is reused and emptied rather than replaced, so holders of the old Vector see the new
      // contents.
      if (GameState.listB == null) {
        GameState.listB = new Vector();
      } else {
        GameState.listB.removeAllElements();
      }

      int count = inputStream.readInt();

      for (i = 0; i < count; i++) {
        BattleState battle = new BattleState();
        battle.stage = inputStream.readInt();
        battle.playerName = inputStream.readUTF();
        battle.difficulty = inputStream.readByte();
        battle.turnCounter = inputStream.readByte();
        // One UTF string in each record is read and discarded to keep the stream aligned.
        inputStream.readUTF();
        battle.mapName = inputStream.readUTF();
        PlayerStats stats = new PlayerStats();
        stats.hitPoints = inputStream.readInt();
        stats.maxHitPoints = inputStream.readInt();
        stats.magicPoints = inputStream.readInt();
        stats.maxMagicPoints = inputStream.readInt();
        battle.hero = stats;
        battle.finished = inputStream.readBoolean();
        int itemCount = inputStream.readInt();

        for (int j = 0; j < itemCount; j++) {
          ItemInfo2 item;
          (item = new ItemInfo2()).itemId = inputStream.readInt();
          int iconLength;
          // An icon length of zero or less means no image bytes follow, and item.icon stays unset.
          if ((iconLength = inputStream.readInt()) > 0) {
            byte[] iconBytes = this.readBytes(inputStream, iconLength);
            item.icon = Image.createImage(iconBytes, 0, iconBytes.length);
          }

          item.quantity = inputStream.readInt();
          item.name = inputStream.readUTF();
          battle.addItem(item);
        }

        GameState.listB.addElement(battle);
      }
    }
  }
}
