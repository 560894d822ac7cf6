/*
 * Writes the name, score and GameState.offsetY; a reply with pendingAction 3 sets GameState.title
 * from one UTF string, and other replies read nothing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class VersionRecord extends StreamSerializable
{
	public final void write(DataOutputStream dataOutputStream) throws IOException
	{
		dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dataOutputStream.writeInt(GameState.profile.score);
		dataOutputStream.writeInt(GameState.offsetY);
	}
	
	public final void read(DataInputStream dataInputStream, Long offset) throws IOException
	{
		if(parent.pendingAction==3){
			GameState.title=dataInputStream.readUTF();
		}
		
	}
}
