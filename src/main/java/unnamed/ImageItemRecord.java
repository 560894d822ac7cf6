/*
 * Sends the profile level and server id plus the save slot's name, lives, difficulty and wave.
 * When pendingAction is 1, read appends one HighScoreEntry to GameState.listB. Only its score and
 * an optional icon come from the stream; the other fields are copied from the save slot that was
 * sent.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ImageItemRecord extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(GameState.profile.level);
        out.writeInt(GameState.profile.serverId);
        out.writeUTF(GameState.saveSlot.playerName);
        // These three values go out as single bytes, so only their low eight bits are sent.
        out.writeByte(GameState.saveSlot.lives);
        out.writeByte(GameState.saveSlot.difficulty);
        out.writeByte(GameState.saveSlot.wave);
    }

    public final void read(DataInputStream in, Long timestamp) throws IOException {
        if (parent.pendingAction == 1) {
            if (GameState.listB == null) {
                GameState.listB = new Vector();
            }

            HighScoreEntry friend;
            (friend = new HighScoreEntry()).score = in.readInt();
            friend.playerName = GameState.saveSlot.playerName;
            friend.rank = 1;
            friend.wave = GameState.saveSlot.wave;
            friend.lives = GameState.saveSlot.lives;
            friend.difficulty = GameState.saveSlot.difficulty;
            int imageLen;
            // A length of zero or less means no image bytes follow and the entry has no icon.
            if ((imageLen = in.readInt()) > 0) {
                new Long(System.currentTimeMillis());
                byte[] buf = readBytes(in, imageLen);
                friend.icon = Image.createImage(buf, 0, buf.length);
            }

            // The list is never cleared here, so each reply adds another entry.
            GameState.listB.addElement(friend);
        }
    }
}
