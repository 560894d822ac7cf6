/*
 * Sends the profile header, the player state, a constant byte 10 and five label fields. On read,
 * when pendingAction is 1, it sets GameState.playerLevel and refills GameState.listG with item
 * definitions decoded from the stream. Labels 1 to 4 are held as strings and sent as bytes, and a
 * missing value is written as an empty string or 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ObjectListRecord extends StreamSerializable {
    public final void write(DataOutputStream dataoutputstream) throws IOException {
        dataoutputstream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataoutputstream.writeInt(GameState.profile.score);
        dataoutputstream.writeByte(GameState.playerState);
        dataoutputstream.writeByte(10);
        // With no labels the layout stays the same, an empty string followed by four zero bytes,
        // so the receiver always reads the same number of fields.
        if(GameState.labels == null) {
            dataoutputstream.writeUTF("");
            dataoutputstream.writeByte(0);
            dataoutputstream.writeByte(0);
            dataoutputstream.writeByte(0);
            dataoutputstream.writeByte(0);
            return;
        } else {
            dataoutputstream.writeUTF(StringUtil.orDefault(GameState.labels[0], ""));
            // Byte.parseByte throws NumberFormatException for non-numeric text or values outside
            // -128..127, which ends the write partway through the record.
            dataoutputstream.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.labels[1], "0")));
            dataoutputstream.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.labels[2], "0")));
            dataoutputstream.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.labels[3], "0")));
            dataoutputstream.writeByte(Byte.parseByte(StringUtil.orDefault(GameState.labels[4], "0")));
            return;
        }
    }

    public final void read(DataInputStream datainputstream, Long long1) throws IOException {
        if(parent.pendingAction == 1) {
            GameState.playerLevel = datainputstream.readByte();
            // The existing Vector is emptied and reused rather than replaced, so every holder of
            // this reference sees the new contents.
            if (GameState.listG == null) {
                GameState.listG = new Vector();
            } else {
                GameState.listG.removeAllElements();
            }
            int i = datainputstream.readInt();
            for(int j = 0; j < i; j++) {
                ItemDefinition itemdefinition = new ItemDefinition();
                itemdefinition.stackCount = datainputstream.readInt();
                itemdefinition.displayName = datainputstream.readUTF();
                itemdefinition.itemIndex = datainputstream.readInt();
                itemdefinition.iconIndex = datainputstream.readInt();
                itemdefinition.maxStack = datainputstream.readInt();
                int k;
                // A positive length means that many icon image bytes follow; otherwise icon stays
                // unset.
                if((k = datainputstream.readInt()) > 0) {
                    byte[] abyte;
                    abyte = readBytes(datainputstream, k);
                    itemdefinition.icon = Image.createImage(abyte, 0, abyte.length);
                }
                itemdefinition.description = datainputstream.readUTF();
                itemdefinition.itemType = datainputstream.readByte();
                itemdefinition.subType = datainputstream.readByte();
                itemdefinition.currentDurability = datainputstream.readByte();
                itemdefinition.value = datainputstream.readInt();
                itemdefinition.maxDurability = datainputstream.readByte();
                itemdefinition.level = datainputstream.readByte();
                // Definitions are appended in stream order, so the list index matches the order
                // the server sent them.
                GameState.listG.addElement(itemdefinition);
            }
        }
    }
}
