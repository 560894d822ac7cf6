/*
 * Writes the name, score, entry slot and entry state; on a reply with pendingAction 1, it reads a
 * music flag and, if a non-zero key follows, rebuilds GameState.bufferA as a Profile with an
 * optional item and icon.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class EventRecord extends StreamSerializable
{

	public final void write(DataOutputStream dataOutputStream) throws IOException
	{
		dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dataOutputStream.writeInt(GameState.profile.score);
		dataOutputStream.writeInt(GameState.currentEntry.slotId);
		// Writes the entry id and state; the order of fields must match what the server expects.
		dataOutputStream.writeByte(GameState.currentEntry.state);
	}
	
	public final void read(DataInputStream dataInputStream, Long offset) throws IOException
	{
		if(parent.pendingAction == 1){

			boolean  musicOn =  dataInputStream.readBoolean();
			// The server can switch music on but never off.
			if(!GameState.musicOn)
				GameState.musicOn = musicOn;
			int num = dataInputStream.readInt();
			
			// A key of 0 means no profile follows, and bufferA keeps its old value.
			if(num != 0){
				if(GameState.bufferA != null)
					GameState.bufferA.clearLists();
					
				GameState.bufferA = new Profile();
				GameState.bufferA.key = num;

				GameState.bufferA.email = dataInputStream.readUTF();
				GameState.bufferA.login = dataInputStream.readUTF();
				GameState.bufferA.password = dataInputStream.readUTF();

				GameState.bufferA.height = dataInputStream.readInt();
				GameState.bufferA.width = dataInputStream.readInt();
				
				int quantity = dataInputStream.readInt();
				// A quantity of 0 or less means no item fields follow, and no ItemSlot is
				// attached.
				if(quantity > 0){
					ItemSlot action = new ItemSlot();
					action.quantity = quantity;
					action.title = dataInputStream.readUTF();
					action.stage = dataInputStream.readByte();
					action.damage = dataInputStream.readByte();
					
					int skillTableIndex = dataInputStream.readInt();
					// These are length-prefixed icon bytes. A length of 0, or a null result from
					// readBytes, leaves icon unset, and bytes that cannot be decoded make
					// createImage throw.
					if(skillTableIndex > 0){
						byte[] data = readBytes(dataInputStream, skillTableIndex);
						if(data != null)
							action.icon = Image.createImage(data, 0, data.length);
					}
					GameState.bufferA.action = action;
				}
			}

		}
	}
}
