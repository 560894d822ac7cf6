import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Part of GameServerStub (the game-server stand-in): the answers for the world jobs (map, other players, travel, map objects, death and revival). */
final class WorldIds {
    private WorldIds() {
    }

    /** Reads the request body and writes the reply body for the ids of this group; null for any other id. */
    static Byte answer(GameServerStub server, short id, DataInputStream in, DataOutputStream out) throws IOException {
        switch (id) {
            default:
                return null;
        }
    }
}
