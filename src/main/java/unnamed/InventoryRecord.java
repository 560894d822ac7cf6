/*
 * Requests a list of score entries by sending the profile name, the score, a constant 1, the level
 * and the server id. When pendingAction is 1, read takes a signed byte count and, if it is
 * positive, rebuilds GameState.listB with that many HighScoreEntry records. Each record may carry
 * an icon decoded from inline image bytes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class InventoryRecord extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        out.writeByte(1);
        out.writeInt(GameState.profile.level);
        out.writeInt(GameState.profile.serverId);
    }

    public final void read(DataInputStream in, Long timestamp) throws IOException {
        if (parent.pendingAction == 1) {
            byte count;
            // A count of zero or less leaves listB and its old entries untouched; the signed byte
            // limits a reply to 127 entries.
            if ((count = in.readByte()) > 0) {
                if (GameState.listB == null) {
                    GameState.listB = new Vector();
                } else {
                    GameState.listB.removeAllElements();
                }

                // Each entry is read as score, name, rank, wave, lives, difficulty and image
                // length, followed by the image bytes when that length is positive.
                for (byte i = 0; i < count; i++) {
                    new Long(System.currentTimeMillis());
                    HighScoreEntry friend;
                    (friend = new HighScoreEntry()).score = in.readInt();
                    friend.playerName = in.readUTF();
                    friend.rank = in.readByte();
                    friend.wave = in.readByte();
                    friend.lives = in.readByte();
                    friend.difficulty = in.readByte();
                    int imageLen;
                    if ((imageLen = in.readInt()) > 0) {
                        new Long(System.currentTimeMillis());
                        byte[] buf = readBytes(in, imageLen);
                        // Image.createImage throws if the bytes cannot be decoded, which aborts
                        // the rest of the list.
                        friend.icon = Image.createImage(buf, 0, buf.length);
                    }

                    GameState.listB.addElement(friend);
                }
            }
        }
    }
}
