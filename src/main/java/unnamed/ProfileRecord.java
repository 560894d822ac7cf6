package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//数据对象
public final class ProfileRecord extends StreamSerializable
{
	//写出数据
	public final void write(DataOutputStream dataOutputStream) throws IOException
	{
		// Field order is the wire format: name (empty if null), then id, then the current node's
		// listing index.
		dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dataOutputStream.writeInt(GameState.profile.score);
		dataOutputStream.writeInt(GameState.currentNode.itemIndex);
	}
	
	//读入数据
	public final void read(DataInputStream dataInputStream, Long offset) throws IOException
	{
	}
}
