import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Part of GameServerStub (the game-server stand-in): the answers for the quest jobs (quests at an NPC, quest log, rewards). */
final class QuestIds {
    private QuestIds() {
    }

    /** Reads the request body and writes the reply body for the ids of this group; null for any other id. */
    static Byte answer(GameServerStub server, short id, DataInputStream in, DataOutputStream out) throws IOException {
        switch (id) {
            default:
                return null;
        }
    }

    /** The quest list of the NPC in reply 1010: int count, then {int key, UTF title, byte kind, byte flag}. */
    static void writeNpcQuests(GameServerStub server, GameServerStub.Hero hero, DataOutputStream out) throws IOException {
        out.writeInt(0);
    }

    /** The two quest blocks that end reply 1010 (a quest offered on entering, a quest result): none. */
    static void writeMapQuestBlocks(GameServerStub server, GameServerStub.Hero hero, DataOutputStream out) throws IOException {
        out.writeInt(0);
        out.writeInt(0);
    }
}
