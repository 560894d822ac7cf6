/*
 * Writes the name (empty if null), score and current entry slot; on a reply with pendingAction 1,
 * it adds a positive delta to the hero's hit or magic points and then overwrites both maxima.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//数据对象
public final class BattleStatsRecord extends StreamSerializable
{

	public final void write(DataOutputStream dataOutputStream) throws IOException
	{
		dataOutputStream.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
		dataOutputStream.writeInt(GameState.profile.score);
		dataOutputStream.writeInt(GameState.currentEntry.slotId);
	}
	
	public final void read(DataInputStream dataInputStream, Long offset) throws IOException
	{
		if(parent.pendingAction == 1){
			//服务器与本地数据同步
			PlayerStats stats = GameState.gameLoop.hero;
			// The kind byte is read whatever the delta is, so the stream stays aligned for the two
			// maxima that follow.
			int delta = dataInputStream.readInt();
			byte kind = dataInputStream.readByte();
			
			if(delta > 0){
				switch (kind)
                {
                    case 15: // '\017'
						int newHp = stats.hitPoints + delta;
						// The cap uses the maximum held before this reply: 90 hit points, max 100
						// and delta 30 give 120, which is stored as 100.
						stats.hitPoints = newHp < stats.maxHitPoints ? newHp : stats.maxHitPoints;
						break;

                    case 16: // '\020'
						int newMp = stats.magicPoints + delta;
						stats.magicPoints = newMp < stats.maxMagicPoints ? newMp : stats.maxMagicPoints;
						break;

                    default:
                        break;
                }
			}
			int newMaxHp = dataInputStream.readInt();
			stats.maxHitPoints = newMaxHp;		
			int newMaxMp = dataInputStream.readInt();
			stats.maxMagicPoints = newMaxMp;	

		}
	}
}
