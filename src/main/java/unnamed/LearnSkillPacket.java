/*
 * Sends the current record's level and receives a UnitInfo2 that is stored in
 * GameState.nextRecord. write sends the name, score, current level (0 when there is no current
 * record), main entity id, playerState and the constant 13. read builds a new record only when
 * pendingAction is 1 and the leading level is non-zero. A zero level leaves nextRecord as it was.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LearnSkillPacket extends StreamSerializable{

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        if(GameState.currentRecord != null) {
        	dataOutputStream.writeInt(GameState.currentRecord.level);
        } else {
        	  dataOutputStream.writeInt(0);
        }
        dataOutputStream.writeShort(parent.session.getMainEntity().getId());
        dataOutputStream.writeByte(GameState.playerState);
        dataOutputStream.writeByte(13);
    }

    public final void read(DataInputStream dataInputStream, Long time) throws IOException {
        int level;
        // The level int is read only when pendingAction is 1, because && does not evaluate its
        // right side otherwise.
        if(parent.pendingAction == 1 && (level = dataInputStream.readInt()) != 0) {
            	GameState.nextRecord = new UnitInfo2();
            	GameState.nextRecord.level = level;
            	GameState.nextRecord.count = dataInputStream.readInt();
            	GameState.nextRecord.name = dataInputStream.readUTF();
            	GameState.nextRecord.resistA = dataInputStream.readByte();
            	GameState.nextRecord.kind = dataInputStream.readByte();
            	GameState.nextRecord.elementA = dataInputStream.readByte();
            	GameState.nextRecord.flags = dataInputStream.readByte();
            	GameState.nextRecord.power = dataInputStream.readShort();
            	GameState.nextRecord.strength = dataInputStream.readByte();
            	GameState.nextRecord.title = dataInputStream.readUTF();
            	GameState.nextRecord.experience = dataInputStream.readInt();
            	GameState.nextRecord.resistB = dataInputStream.readByte();
                int imLen = 0;
                
               // The icon is length-prefixed, and a length of zero or less means no image bytes
               // follow.
               if((imLen = dataInputStream.readInt()) > 0)
         	   {
         		   byte[] data = readBytes(dataInputStream, imLen);
         		   GameState.nextRecord.icon =  Image.createImage(data, 0, data.length);
               }
          }  
    }

}
