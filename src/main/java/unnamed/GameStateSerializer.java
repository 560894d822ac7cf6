/*
 * Serializes player and session state over data streams for the GameScreen held in parent. write
 * emits a short record: name, score, the main entity's y then x, an unlock flag and, when the flag
 * is set, one stage value per registered actor. read handles only pending action 1. It decodes a
 * much longer record into GameState's static fields, the hero, the chat queue and the session's
 * entities, in one fixed field order with no tags, so each read must match the sender's layout
 * exactly.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class GameStateSerializer extends StreamSerializable
{


    public GameStateSerializer()
    {

    }

    public final void write(DataOutputStream dos) throws IOException
    {
        // The name passes through StringUtil.orDefault with an empty fallback before writeUTF.
        dos.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        dos.writeInt(GameState.profile.score);
        // y is written before x, one byte each, so only the low 8 bits survive; a coordinate of
        // 300 arrives as 44.
        dos.writeByte(this.parent.session.mainEntity.getPosition().y);
        dos.writeByte(this.parent.session.mainEntity.getPosition().x);
        // The flag goes first so a reader knows whether a count and stage list follow.
        dos.writeBoolean(ToggleFlags.slotsUnlocked[6]);
        if (ToggleFlags.slotsUnlocked[6])
        {
            // The count comes from activeCount, but the loop writes one int for every element of
            // registered, with 0 written for a null actor or a null creature.
            dos.writeInt(this.parent.session.activeCount());
            if (this.parent.session.activeCount() > 0)
            {
                Enumeration e = this.parent.session.registered.elements();

                while (e.hasMoreElements())
                {

                    HumanActor actor = (HumanActor) e.nextElement();
                    if (actor == null)
                    {
                        dos.writeInt(0);
                        continue;
                    }
                    BattleState creature = actor.creature;
                    if (creature == null)
                    {
                        dos.writeInt(0);
                    }
                    else
                    {
                        dos.writeInt(creature.stage);
                    }
                }
            }
        }
    }

    /**
     * Any pendingAction other than 1 leaves the stream untouched.
     */
    public final void read(DataInputStream dis, Long token) throws IOException
    {
        if (this.parent.pendingAction == 1)
        {

            int title = dis.readInt();
            // A value of 0 means no guild: the guild fields are cleared and no name or kind byte
            // follows. Any other value is stored as count and is followed by a UTF name and a kind
            // byte.
            if (title == 0)
            {
                GameState.profile.count = 0;
                GameState.profile.guildName = null;
                GameState.profile.kind = 0;
            }
            else
            {
                GameState.profile.count = title;
                GameState.profile.guildName = dis.readUTF();
                GameState.profile.kind = dis.readByte();
            }
            // All four ints are always consumed to keep the stream aligned, but they reach the
            // hero only while GameState.loaded is false.
            int power = dis.readInt();
            int position = dis.readInt();
            int nextPos = dis.readInt();
            int speechOffset = dis.readInt();
            if (!GameState.loaded)
            {
                GameState.gameLoop.hero.hitPoints = power;
                GameState.gameLoop.hero.maxHitPoints = position;
                GameState.gameLoop.hero.magicPoints = nextPos;
                GameState.gameLoop.hero.maxMagicPoints = speechOffset;
            }
            GameState.gameLoop.hero.experience = dis.readInt();
            GameState.gameLoop.hero.nextExperience = dis.readInt();
            GameState.gameLoop.hero.level = dis.readByte();
            GameState.gameLoop.hero.gold = dis.readInt();
            // The turn counter is seeded from the level just read.
            GameState.gameLoop.turnCounter = GameState.gameLoop.hero.level;
            GameState.world = dis.readByte();
            // world selects the trailing fields: 3 reads two strings; 1, 2 and 4 read an int and
            // then a string; any other value reads nothing more here.
            switch (GameState.world)
            {
                case 3:
                    GameState.hintText = dis.readUTF();
                    GameState.errorText = dis.readUTF();
                    break;

                case 1: // '\001'
                case 2: // '\002'
                case 4: // '\004'
                    GameState.coins = dis.readInt();
                    GameState.hintText = dis.readUTF();
                    break;
            }
            // The existing Vector is emptied rather than replaced, so any other holder of the same
            // reference sees the new entries.
            if (GameState.pendingItems == null)
            {
                GameState.pendingItems = new Vector();
            }
            else
            {
                GameState.pendingItems.removeAllElements();
            }
            // Each entry is read as an int, a UTF string, a byte and a boolean, in that order.
            int highScoreCount = dis.readInt();
            for (int i = 0; i < highScoreCount; i++)
            {
                HighScoreEntry highScoreEntry = new HighScoreEntry();
                highScoreEntry.score = dis.readInt();
                highScoreEntry.playerName = dis.readUTF();
                highScoreEntry.rank = dis.readByte();
                highScoreEntry.hidden = dis.readBoolean();
                GameState.pendingItems.addElement(highScoreEntry);
            }

            int messageCount = dis.readInt();
            for (int i = 0; i < messageCount; i++)
            {
                byte channel;
                // A channel byte of -1 marks an entry with no body; it still counts toward
                // messageCount.
                if ((channel = dis.readByte()) == -1)
                {
                    continue;
                }
                ChatMessage scheduleEntry = new ChatMessage();
                scheduleEntry.senderId = dis.readInt();
                scheduleEntry.senderName = dis.readUTF();
                scheduleEntry.text = dis.readUTF();
                ChatMessageQueue.addMessage(channel, scheduleEntry);
            }

            Vector vector = new Vector();
            int battlerCount = dis.readInt();
            for (int i = 0; i < battlerCount; i++)
            {
                // When existing is true, stage is used as a unit id to look up an entity already
                // in the session, and that entity's creature is updated in place.
                boolean existing = dis.readBoolean();
                int stage = dis.readInt();
                BattleState creature;
                if (existing)
                {
                    creature = this.parent.session.findEntityByUnitId(stage).creature;
                }
                else
                {
                    creature = new BattleState();
                }
                creature.stage = stage;
                // Both reused and new creatures read these four fields.
                creature.mapWidth = dis.readByte();
                creature.mapHeight = dis.readByte();
                creature.dialogText = dis.readUTF();
                creature.hintText = dis.readUTF();
                // Only new creatures get the fixed scrollX and speedLevel and read the extra
                // fields; reused ones keep their own.
                if (!existing)
                {
                    creature.scrollX = 20001;
                    creature.speedLevel = 3;
                    creature.phase = dis.readByte();
                    creature.difficulty = dis.readByte();
                    creature.lastPhase = dis.readByte();
                    creature.playerName = dis.readUTF();
                    creature.turnCounter = dis.readByte();
                    ResourceHolder eharacters = new ResourceHolder();
                    int length;
                    // Each blob is prefixed by its length; a length of 0 or less means the blob is
                    // absent and no bytes follow.
                    if ((length = dis.readInt()) > 0)
                    {
                        eharacters.data = StreamSerializable.readBytes(dis, length);
                    }
                    if ((length = dis.readInt()) > 0)
                    {
                        byte imageBytes[] = StreamSerializable.readBytes(dis, length);
                        // The second blob is decoded as an image; the first blob is stored as raw
                        // data.
                        eharacters.image = Image.createImage(imageBytes, 0, imageBytes.length);
                    }
                    creature.setAnimation(eharacters);
                }
                vector.addElement(creature);
            }

            // The session receives every decoded creature in stream order.
            this.parent.session.syncEntities(this.parent, vector);
            GameState.paused = dis.readBoolean();
            // zoom is sent as a 16-bit short.
            GameState.gameLoop.zoom = dis.readShort();
        }
    }
}
