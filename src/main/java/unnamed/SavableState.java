/*
 * Stream hook built on StreamSerializable: write stores one byte, the lives value of
 * GameState.saveSlot. read takes two blocks, each an int length followed by that many bytes: the
 * first is decoded into GameState.cachedImage and the second is kept raw in GameState.rawData.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SavableState extends StreamSerializable {

    public final void write(DataOutputStream stream) throws IOException {
        stream.writeByte(GameState.saveSlot.lives);
    }

    public final void read(DataInputStream stream, Long timestamp) throws IOException {
        int length;
        byte[] bytes;
        // A length of 0 or less skips the block and leaves the previous value in place.
        if((length = stream.readInt()) > 0) {
            new Long(System.currentTimeMillis());
            bytes = this.readBytes(stream, length);
            GameState.cachedImage = Image.createImage(bytes, 0, bytes.length);
        }

        if((length = stream.readInt()) > 0) {
            new Long(System.currentTimeMillis());
            GameState.rawData = this.readBytes(stream, length);
        }

    }

}
