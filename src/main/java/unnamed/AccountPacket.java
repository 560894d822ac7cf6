/*
 * Builds a new ServerInfo in GameState.effects from four UTF strings (name, summary, detail, icon
 * path), but only when the parent's pendingAction is 1, then calls parent.showLoading(). write
 * sends no request body.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** AccountPacket - 读取服务器信息 */
public final class AccountPacket extends StreamSerializable {
    public final void write(DataOutputStream out) throws IOException {}
    public final void read(DataInputStream in, Long timestamp) throws IOException {
        if (parent.pendingAction == 1) {
            GameState.effects = new ServerInfo();
            GameState.effects.name = in.readUTF();
            GameState.effects.summary = in.readUTF();
            GameState.effects.detail = in.readUTF();
            GameState.effects.iconPath = in.readUTF();
            parent.showLoading();
        }
    }
}
