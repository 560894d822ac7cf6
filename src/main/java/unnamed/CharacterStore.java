/*
 * Exchanges the character list with the server stream. write sends the profile's level and server
 * id as two ints. read acts only when the parent's pendingAction is 1 and rebuilds GameState.listB
 * from the reply.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class CharacterStore extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(GameState.profile.level);
        out.writeInt(GameState.profile.serverId);
    }

    public final void read(DataInputStream in, Long timestamp) throws IOException {
        switch(this.parent.pendingAction) {
            case 1:
                byte count;
                // A count of zero or less leaves listB as it was. Any byte above 127 is read as
                // negative and counts as less.
                if ((count = in.readByte()) > 0) {
                    if (GameState.listB == null) {
                        GameState.listB = new Vector();
                    } else {
                        GameState.listB.removeAllElements();
                    }

                    // Each record is an int score, a UTF name, then rank, wave, lives and
                    // difficulty bytes, then an int image length. Entries are appended in stream
                    // order, which becomes slot order on the select screen.
                    for(byte i = 0; i < count; ++i) {
                        new Long(System.currentTimeMillis());
                        HighScoreEntry entry;
                        (entry = new HighScoreEntry()).score = in.readInt();
                        entry.playerName = in.readUTF();
                        entry.rank = in.readByte();
                        entry.wave = in.readByte();
                        entry.lives = in.readByte();
                        entry.difficulty = in.readByte();
                        int imageLength;
                        // A length of zero or less leaves icon unset. Otherwise the bytes are
                        // decoded with Image.createImage, which throws on data it cannot read.
                        if ((imageLength = in.readInt()) > 0) {
                            new Long(System.currentTimeMillis());
                            byte[] imageData = this.readBytes(in, imageLength);
                            entry.icon = Image.createImage(imageData, 0, imageData.length);
                        }

                        GameState.listB.addElement(entry);
                    }
                }
        }

    }
}
