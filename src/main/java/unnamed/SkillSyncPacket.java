/*
 * Requests the main entity's entry list with the profile, the entity id, playerState and a fixed
 * trailing byte. When the parent's pendingAction is 1, it replaces the creature's list with the
 * units read from the reply and sets GameState.playerLevel. Fields must be read in exactly the
 * order the server writes them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * SkillSyncPacket
 *
 * 请求: name(UTF), id(int), playerId(short), playerState(byte), 13(byte)
 * 响应:
 *   playerLevel(byte), count(int), then for each:
 *     level(int), count(int), name(UTF), resistA(byte), kind(byte),
 *     elementA(byte), flags(byte), power(short), strength(byte),
 *     title(UTF), experience(int), resistB(byte), iconLength(int),
 *     iconImgData
 */
public final class SkillSyncPacket extends StreamSerializable {

    public final void write(DataOutputStream out) throws IOException {
        out.writeUTF(StringUtil.orDefault(GameState.profile.name, ""));
        out.writeInt(GameState.profile.score);
        out.writeShort(parent.session.getMainEntity().getId());
        out.writeByte(GameState.playerState);
        // The constant 13 is always sent as the final request byte.
        out.writeByte(13);
    }

    public final void read(DataInputStream in, Long timestamp) throws IOException {
        // For any other pendingAction, the reply body is left unread.
        if (parent.pendingAction == 1) {
            // 清空列表
            parent.session.getMainEntity().creature.clearHazards();
            GameState.playerLevel = in.readByte();

            // The count comes from the stream; a count of zero leaves the list empty.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                UnitInfo2 unit = new UnitInfo2();
                new Long(System.currentTimeMillis());

                unit.level = in.readInt();
                unit.count = in.readInt();
                unit.name = in.readUTF();
                unit.resistA = in.readByte();
                unit.kind = in.readByte();
                unit.elementA = in.readByte();
                unit.flags = in.readByte();
                unit.power = in.readShort();
                unit.strength = in.readByte();
                unit.title = in.readUTF();
                unit.experience = in.readInt();
                unit.resistB = in.readByte();

                // A length of zero or less means the unit has no icon, and no image bytes follow
                // for it.
                int imgLen = in.readInt();
                if (imgLen > 0) {
                    byte[] imgData = readBytes(in, imgLen);
                    // Decodes the bytes with Image.createImage.
                    unit.icon = Image.createImage(imgData, 0, imgData.length);
                }

                new Long(System.currentTimeMillis());
                parent.session.getMainEntity().creature.addHazard(unit);
            }
        }
    }
}
