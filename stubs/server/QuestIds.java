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
}
