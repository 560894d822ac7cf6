/*
 * Writes a request made of the profile name, score and a difficulty byte, then parses the response
 * into units that replace the game loop's current hazards.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

// writes the profile request and reads the returned record list
public final class SaveData extends StreamSerializable
{
    // write profile name, id and difficulty
    public final void write(DataOutputStream dos) throws IOException
    {
        dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dos.writeInt(GameState.profile.score);
        // Difficulty is sent one higher than it is stored: difficulty 0 is written as 1.
        dos.writeByte((byte)(GameState.difficulty + 1));
    }

    // read the record list
    public final void read(DataInputStream dis, Long timestamp) throws IOException
    {
        // Parsing happens only when the parent's pending action is 1. The hazard list is cleared
        // first, so the received entries replace it rather than add to it.
        if (parent.pendingAction == 1)
        {
            GameState.gameLoop.clearHazards();

            int count = dis.readInt();

            for (int i = 0; i < count; i++)
            {
                UnitInfo2 unit = new UnitInfo2();
                unit.level = dis.readInt();
                unit.slotB = dis.readByte();
                unit.slotC = dis.readByte();
                unit.name = dis.readUTF();
                unit.resistA = dis.readByte();

                // The icon is length-prefixed; a length of 0 or less means no image bytes follow
                // and the unit keeps no icon.
                int imgLen = dis.readInt();

                if (imgLen > 0)
                {
                    byte[] imgBytes = readBytes(dis, imgLen);
                    unit.icon = Image.createImage(imgBytes, 0, imgBytes.length);
                }

                new Long(System.currentTimeMillis());
                // Fields are read in the exact order the stream carries them, so moving any read
                // shifts every later value.
                unit.status = dis.readByte();
                unit.kind = dis.readByte();
                unit.flags = dis.readByte();
                unit.power = dis.readShort();
                unit.strength = dis.readByte();
                unit.title = dis.readUTF();

                GameState.gameLoop.addHazard(unit);
            }
        }
    }
}
