/*
 * Refreshes session data in GameState from a single reply. write sends the name, score and
 * bufferA's key. When pendingAction is 1, read fills bufferA, then the hero's experience, then
 * optional blocks. An int works both as a flag and as a value for bufferA's item. A boolean guards
 * the hero maxima, thumbnail ids and column values. A final non-zero int introduces a replacement
 * Profile for bufferB. The sections must be read in this order, since each one shifts the offsets
 * of those after it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SessionPacket extends StreamSerializable {

    public final void write(DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        dataOutputStream.writeInt(GameState.bufferA.key);
    }

    public final void read(DataInputStream dataInputStream, Long time) throws IOException
    {
        if(parent.pendingAction == 1)
        {
            GameState.bufferA.phone = dataInputStream.readUTF();
            GameState.bufferA.width = dataInputStream.readInt();
            GameState.bufferA.height = dataInputStream.readInt();
            int i = dataInputStream.readInt();
            // A non-zero value is both the item's quantity and the signal that an item follows.
            // Zero leaves bufferA.action unchanged.
            if(i != 0)
            {
            	ItemSlot item = new ItemSlot();
                item.quantity = i;
                item.title = dataInputStream.readUTF();
                item.stage = dataInputStream.readByte();
                item. damage = dataInputStream.readByte();
                
                int imLen = 0;
                byte[] data = null;
                
               // The icon bytes follow only when their length is positive.
               if((imLen = dataInputStream.readInt()) > 0 && (data = readBytes(dataInputStream, imLen)) != null)
         	   {
         		   item.icon =  Image.createImage(data, 0, data.length);
         	   }
                
                GameState.bufferA.action = item;
            }
            
            int score = dataInputStream.readInt();           
            
            // The reply's int is stored as the hero's experience.
            GameState.gameLoop.hero.experience = score;
            GameState.vibrateOn = dataInputStream.readBoolean();
            // When vibrateOn is false, the maxima, next experience, ids, visibility flag and
            // columns are all skipped. The stream then continues at the bufferB key.
            if(GameState.vibrateOn)
            {
                int maxHp = dataInputStream.readInt();
                int maxMp = dataInputStream.readInt();
                GameState.gameLoop.hero.maxHitPoints = maxHp;
                GameState.gameLoop.hero.maxMagicPoints = maxMp;
                // Hit points refill to the new maximum. Magic points start at 0 on difficulty 1
                // and full on any other difficulty.
                GameState.gameLoop.hero.hitPoints = maxHp;
                switch(GameState.gameLoop.difficulty)
                {
                case 1:
                	GameState.gameLoop.hero.magicPoints = 0;
                	break;
                default:
                	GameState.gameLoop.hero.magicPoints =GameState.gameLoop. hero.maxMagicPoints;
                	break;
                }
                GameState.gameLoop.hero.nextExperience = dataInputStream.readInt();
                int j=  dataInputStream.readInt();
                // thumbnailIds is replaced only for a positive count. Otherwise the previous array
                // stays in place.
                if(j > 0)
                {
                    int capacity = Math.min(j, 16);
                    int[] ids = new int[capacity];
                    for(int k = 0; k < j; k++) {
                        if (k == ids.length) {
                            // For 20 ids the capacity goes from 16 straight to 20, since 16
                            // exceeds half of 20. The final array is exactly j long.
                            capacity = (capacity > j / 2) ? j : capacity * 2;
                            int[] grownIds = new int[capacity];
                            System.arraycopy(ids, 0, grownIds, 0, k);
                            ids = grownIds;
                        }
                    	ids[k] = dataInputStream.readInt();
                    }
                	  GameState.thumbnailIds = ids;
                    
                }
                // advanceTurn runs after the new maxima and ids are stored and before the
                // visibility flag is read.
                GameState.gameLoop.advanceTurn();
                GameState.visible = dataInputStream.readBoolean();
                
                if(GameState.visible)
                {
                	// A new five-element array replaces columns each time the flag is true. When
                	// it is false, the old array stays.
                	GameState.columns = new int[5];
                	GameState.columns[0] = dataInputStream.readInt();
                	GameState.columns[1] = dataInputStream.readInt();
                	GameState.columns[2] = dataInputStream.readInt();
                	GameState.columns[3] = dataInputStream.readInt();
                	GameState.columns[4] = dataInputStream.readInt();
                }
                
            }
            int l = dataInputStream.readInt();
            // A non-zero value is the new profile's key. Any previous bufferB has its lists
            // cleared before it is dropped.
            if(l != 0){
            	if(GameState.bufferB != null){
            		GameState.bufferB.clearLists();
            		GameState.bufferB = null;
            	}
            	
            	GameState.bufferB = new Profile();
                GameState.bufferB.key = l;
                GameState.bufferB.kind = dataInputStream.readByte();
                GameState.bufferB.email = dataInputStream.readUTF();
                GameState.bufferB.login = dataInputStream.readUTF();
                GameState.bufferB.password = dataInputStream.readUTF();
                GameState.bufferB.height = dataInputStream.readInt();
                GameState.bufferB.width = dataInputStream.readInt();
                int i1 = dataInputStream.readInt();
                // As for bufferA, a non-zero value supplies the quantity and signals that an item
                // follows.
                if(i1 != 0)
                {
                	ItemSlot item = new ItemSlot();
                    item.quantity = i1;
                    item.title = dataInputStream.readUTF();
                    item.stage = dataInputStream.readByte();
                    item.damage = dataInputStream.readByte();
                    
                    int imLen = 0;
                    byte[] data = null;
                    
                   if((imLen = dataInputStream.readInt()) > 0 && (data = readBytes(dataInputStream, imLen)) != null)
             	   {
             		   item.icon =  Image.createImage(data, 0, data.length);
             	   }
                    
                    GameState.bufferB.action = item;
                }
            }
        }
    }

}
