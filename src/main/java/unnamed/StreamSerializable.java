/*
 * Base class for objects that write and read themselves over data streams for a GameScreen. It
 * also provides readBytes, a length-prefixed byte reader used while decoding blobs.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class StreamSerializable
{

    /**
     * The buffer starts at no more than 4096 bytes and doubles, capped at len, until len bytes are
     * read. For example, len 10000 reads 4096, grows to 8192, then grows to 10000. A len of 0
     * returns an empty array, and a stream that ends early makes readFully throw.
     */
    public static byte[] readBytes(DataInputStream dis, int len) throws IOException
    {
        byte[] buf = new byte[Math.min(len, 4096)];
        int filled = 0;
        while (filled < len)
        {
            if (filled == buf.length)
            {
                byte[] grown = new byte[(int) Math.min((long) len, (long) buf.length * 2)];
                System.arraycopy(buf, 0, grown, 0, filled);
                buf = grown;
            }
            dis.readFully(buf, filled, buf.length - filled);
            // readFully either fills the buffer to its end or throws, so the whole buffer counts
            // as filled.
            filled = buf.length;
        }
        return buf;
    }
    /**
     * Subclasses reach the session and the pending action through this field, so it must be set
     * before write or read is called.
     */
    public GameScreen parent;
    public abstract void write(DataOutputStream dos) throws IOException;
    public abstract void read(DataInputStream dis, Long token) throws IOException;
}
