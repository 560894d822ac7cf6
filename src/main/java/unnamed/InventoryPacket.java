/*
 * Fetches the item entries for the grid and writes them into shared GameState. write sends the
 * profile name, the score and the current direction. read decodes the reply only when the parent's
 * pendingAction is 1. It first sets the hero's bank gold, then empties GameState.entryList and
 * appends one ItemSlot per record through GameState.addEntry. Each record has a fixed run of
 * common fields followed by a block whose layout depends on the record's kind. Every read must
 * match the server's byte order, because one missing or extra read shifts all later fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class InventoryPacket extends StreamSerializable {

    /**
     * A null profile name is sent as an empty string so writeUTF always has a value. Direction
     * goes out plus one, so direction 0 is sent as 1.
     */
    public final void write(DataOutputStream dataOutputStream)
        throws IOException {
        dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dataOutputStream.writeInt(GameState.profile.score);
        dataOutputStream.writeByte((byte) (GameState.direction + 1));
    }

    /**
     * When pendingAction is not 1, no bytes are consumed and GameState keeps whatever entries it
     * already held.
     */
    public final void read(DataInputStream dataInputStream, Long time)
        throws IOException {
    	int i;
    	
        if (parent.pendingAction == 1) {
        	
            GameState.gameLoop.hero.bankGold = dataInputStream.readInt();
            
            // An existing Vector is emptied rather than replaced, so any holder of the same
            // reference sees the cleared list.
            if (GameState.entryList == null) {
                GameState.entryList = new Vector();
            } else {
                GameState.entryList.removeAllElements();
            }
                              
            // This is the number of records that follow. A count of zero or less runs the loop
            // zero times and leaves the list empty.
            int size =  dataInputStream.readInt();
              
            for(i =0; i< size; i++){
            	
            	ItemSlot item = new ItemSlot();
            	
            	item.slotId = dataInputStream.readInt();
            	
                int imLen = 0;
                byte[] data = null;
                
               // The icon is a length-prefixed encoded image. A length of zero or less means no
               // image bytes follow and icon stays unset. Image.createImage throws
               // IllegalArgumentException when the bytes are not a decodable image.
               if((imLen = dataInputStream.readInt()) > 0 && (data = readBytes(dataInputStream, imLen)) != null)
         	   {
         		   item.icon =  Image.createImage(data, 0, data.length);
         	   }
               
                new Long(System.currentTimeMillis());
            	
            	item.title =dataInputStream.readUTF();
                item.tag = dataInputStream.readUTF();
                item.subtitle =dataInputStream.readUTF();
                item. kind =dataInputStream.readByte();
                item.category =dataInputStream.readByte();
                item.tier =dataInputStream.readByte();
                item.quality =dataInputStream.readByte();
                item.stars =dataInputStream.readByte();
                item.stage =dataInputStream.readByte();
                item.gold =dataInputStream.readInt();
                new Long(System.currentTimeMillis());
                item.selected =dataInputStream.readBoolean();
                item.locked =dataInputStream.readBoolean();
                item.requirement1 =dataInputStream.readBoolean();
                item.requirement2 =dataInputStream.readBoolean();
                item.requirement3 =dataInputStream.readBoolean();
                item.requirement4 =dataInputStream.readBoolean();
                item.requirement5 =dataInputStream.readBoolean();
                item.requirement6 =dataInputStream.readBoolean();
                item.hidden =dataInputStream.readBoolean();
                // Damage arrives as a signed byte, so the stored short lies between -128 and 127.
                item.damage = (short)dataInputStream.readByte();     
                
                new Long(System.currentTimeMillis());
                
                // Kind selects the trailing block: -1 is a mode plus a discarded short, 1 is a
                // SceneObject, 2 is an ItemInfo with a variable-length list, 3 is six profession
                // flags, and 4 is one discarded boolean. Any other kind has no trailing bytes.
                switch(item.kind){
                case -1:
                    item.mode =dataInputStream.readByte();
                    dataInputStream.readShort();
                    break;
                case 1:
                    SceneObject sceneObject = new SceneObject();
                    sceneObject.state =dataInputStream.readByte();
                    sceneObject.level =dataInputStream.readByte();
                    // Reads whose values are not stored still have to happen, or every later field
                    // in this record would be taken from the wrong offset.
                    dataInputStream.readShort();
                    sceneObject.slot =dataInputStream.readByte();
                    sceneObject.amount =dataInputStream.readShort();
                    sceneObject.flagE =dataInputStream.readByte();
                    dataInputStream.readBoolean();
                    dataInputStream.readByte();
                    dataInputStream.readByte();
                    new Long(System.currentTimeMillis());
                    dataInputStream.readByte();
                    sceneObject.flagD =dataInputStream.readByte();
                    dataInputStream.readByte();
                    
                    // State 4 is followed by a Menu and state 5 by a UnitInfo2. Any other state
                    // ends the SceneObject block here.
                    switch(sceneObject.state){
                    case 4:
                        Menu menu = new Menu();
                        menu.row =  dataInputStream.readInt();
                         dataInputStream.readByte();
                        menu.kind =  dataInputStream.readShort();
                        menu.text =  dataInputStream.readUTF();
                        sceneObject.save = menu;
                        break;
                    case 5:
                        UnitInfo2 unitInfo = new UnitInfo2();
                        unitInfo.level =  dataInputStream.readInt();
                         dataInputStream.readByte();
                        unitInfo.kind =  dataInputStream.readByte();
                        unitInfo.name =  dataInputStream.readUTF();
                        sceneObject.unitInfo = unitInfo;
                    }
                    item.anim = sceneObject;
                    new Long(System.currentTimeMillis());
                    break;
                case 2:
                    ItemInfo itemInfo = new ItemInfo();
                    itemInfo.minValue =dataInputStream.readByte();
                    itemInfo.maxValue =dataInputStream.readByte();
                    itemInfo.attackBonus =dataInputStream.readByte();
                    itemInfo.defenseBonus =dataInputStream.readByte();
                    itemInfo.weight =dataInputStream.readShort();
                    itemInfo.power =dataInputStream.readShort();
                    itemInfo.baseScore =dataInputStream.readShort();
                    itemInfo.bonusScore =dataInputStream.readShort();
                    itemInfo.price =dataInputStream.readInt();
                    itemInfo.rank =dataInputStream.readByte();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    dataInputStream.readShort();
                    itemInfo. weight =itemInfo.power;
                    new Long(System.currentTimeMillis());
                    int count =dataInputStream.readInt();
                    // A negative count is rejected with an IOException before any array is sized
                    // from it.
                    if (count < 0) {
                        throw new IOException("Invalid entry count: " + count);
                    }
                    // The arrays start with at most 16 slots and grow only as entries actually
                    // arrive, so a large claimed count does not allocate its full size up front.
                    int capacity = Math.min(count, 16);
                    byte[] types = new byte[capacity];
                    short[] amounts = new short[capacity];
                    int k =0;
                    while( k < count) {
                     if (k == types.length) {
                         // Capacity doubles until it exceeds half the count, then jumps to the
                         // count itself. For count 40 the sizes go 16, 32, 40, so the stored
                         // arrays end exactly count long. For counts of 16 or less no growth
                         // happens at all.
                         capacity = (capacity > count / 2) ? count : capacity * 2;
                         byte[] grownTypes = new byte[capacity];
                         System.arraycopy(types, 0, grownTypes, 0, k);
                         types = grownTypes;
                         short[] grownAmounts = new short[capacity];
                         System.arraycopy(amounts, 0, grownAmounts, 0, k);
                         amounts = grownAmounts;
                     }
                     types[k] = dataInputStream.readByte();
                     amounts[k] = dataInputStream.readShort();
                         k++;
                     }
                    itemInfo.types =types;
                    itemInfo.amounts =amounts;
                    item.info = itemInfo;
                    new Long(System.currentTimeMillis());
                    break;
                case 3:
                    Professions professions = new Professions();
                    professions. BLACKSMITHING =dataInputStream.readBoolean();
                    professions. LEATHERWORKING =dataInputStream.readBoolean();
                    professions. TAILORING =dataInputStream.readBoolean();
                    professions. JEWELCRAFTING =dataInputStream.readBoolean();
                    professions. ALCHEMY =dataInputStream.readBoolean();
                    professions. ENCHATING =dataInputStream.readBoolean();
                    item.frame = professions;
                    new Long(System.currentTimeMillis());
                    break;
                case 4:
                    dataInputStream.readBoolean();
                }
                // A record is appended only after its trailing block has been fully read, so the
                // next iteration starts at the next record's slot id.
                GameState.addEntry( item);
               new Long(System.currentTimeMillis());
            }
        }
    }

}
