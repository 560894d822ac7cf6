/*
 * Writes the player's name and score, a width of 240, and the screen height left after the button,
 * label and line images. When parent.pendingAction is 1, it reads two shorts into GameState.frames
 * and then an optional image.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SessionSnapshot extends StreamSerializable
{
    public final void write(DataOutputStream stream)
        throws IOException
    {
        stream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        stream.writeInt(GameState.profile.score);
        stream.writeInt(240);
        stream.writeInt(320 - (ResourceLoader.bgButton.getHeight() * 2 + ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgLine.getHeight()));
    }

    public final void read(DataInputStream stream, Long timestamp)
            throws IOException {
        if (parent.pendingAction == 1) {
            int i;

            GameState.frames = new short[2];
            GameState.frames[0] = stream.readShort();
            GameState.frames[1] = stream.readShort();
            // A length of zero or less means no image bytes follow, so unusedImageW keeps its old
            // value.
            if ((i = stream.readInt()) > 0) {
                byte[] data;

                ResourceLoader.unusedImageW = Image.createImage(data = readBytes(stream, i), 0, data.length);
            }
        }
    }
}
