/*
 * Decodes one level record from a data stream into the shared GameState and the screen's session.
 * A leading mode byte picks what comes first. Mode 0 rebuilds the animation resource, script list,
 * hero stats, path entries and profile fields. Mode 1 only overwrites the existing hero's stats,
 * and any other mode skips straight on. A map node and an area are then read in one fixed field
 * order that must match the writer byte for byte. Only when the area's first three data blocks are
 * all non-empty is the rest read and the node and area handed to gameScreen.session; otherwise the
 * area is reset and the session is left untouched.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class LevelReader {
    /**
     * The streamSerializable and startTime parameters are not read here; StreamSerializable is
     * used only through its static readBytes. Fields are assigned as soon as they are read, so an
     * IOException from a truncated stream propagates with GameState already partly updated.
     */
    public static void readLevel(GameScreen gameScreen, StreamSerializable streamSerializable, DataInputStream dataInputStream, Long startTime) throws IOException {
        // The node is created before the mode section but only filled after it, because its fields
        // follow the mode-specific data in the stream.
        MapNode mapNode = new MapNode();
        byte mode;
        switch(mode = dataInputStream.readByte()) {
            case 0:
                ResourceHolder animation = new ResourceHolder();
                int n;
                // Length-prefixed block: a positive int n is followed by n raw bytes. Zero or a
                // negative value consumes nothing more and leaves the field unset.
                if((n = dataInputStream.readInt()) > 0) {
                    animation.data = StreamSerializable.readBytes(dataInputStream, n);
                }

                if((n = dataInputStream.readInt()) > 0) {
                    byte[] imageBytes = StreamSerializable.readBytes(dataInputStream, n);
                    // Image.createImage decodes the bytes as an encoded image and throws if they
                    // are not a supported format.
                    animation.image = Image.createImage(imageBytes, 0, imageBytes.length);
                }

                // The animation holder is installed even when both of its blocks were empty.
                GameState.gameLoop.setAnimation(animation);
                if((n = dataInputStream.readInt()) > 0) {
                    // Existing scripts are cleared only when at least one new script arrives, so a
                    // count of zero keeps the old list.
                    GameState.gameLoop.clearScripts();
                    int i = 0;

                    while(i < n) {
                        Game game = new Game();
                        game.kind = dataInputStream.readByte();
                        game.text = dataInputStream.readUTF();
                        GameState.gameLoop.addScript(game);
                        ++i;
                    }
                }

                // Seven ints in fixed order: hitPoints, maxHitPoints, magicPoints, maxMagicPoints,
                // experience, nextExperience, gold. Mode 1 uses the same order.
                PlayerStats hero = new PlayerStats();
                hero.hitPoints = dataInputStream.readInt();
                hero.maxHitPoints = dataInputStream.readInt();
                hero.magicPoints = dataInputStream.readInt();
                hero.maxMagicPoints = dataInputStream.readInt();
                hero.experience = dataInputStream.readInt();
                hero.nextExperience = dataInputStream.readInt();
                hero.gold = dataInputStream.readInt();
                GameState.gameLoop.hero = hero;
                n = dataInputStream.readInt();

                // Each path entry is a byte widened to short and then two shorts, five bytes per
                // entry, so n = 2 consumes 10 bytes. Nothing is cleared first, so entries are
                // appended to whatever addPath already holds.
                for(int i = 0; i < n; ++i) {
                    short[] s = new short[3];
                    s[0] = (short)dataInputStream.readByte();
                    s[1] = dataInputStream.readShort();
                    s[2] = dataInputStream.readShort();
                    GameState.gameLoop.addPath(s);
                }

                GameState.profile.count = dataInputStream.readInt();
                GameState.profile.guildName = dataInputStream.readUTF();
                GameState.profile.kind = dataInputStream.readByte();
                break;
            case 1:
                // Mode 1 writes into the existing hero object, so gameLoop.hero must already be
                // set, for example by an earlier mode 0 record.
                GameState.gameLoop.hero.hitPoints = dataInputStream.readInt();
                GameState.gameLoop.hero.maxHitPoints = dataInputStream.readInt();
                GameState.gameLoop.hero.magicPoints = dataInputStream.readInt();
                GameState.gameLoop.hero.maxMagicPoints = dataInputStream.readInt();
                GameState.gameLoop.hero.experience = dataInputStream.readInt();
                GameState.gameLoop.hero.nextExperience = dataInputStream.readInt();
                GameState.gameLoop.hero.gold = dataInputStream.readInt();
            default:
                break;
        }

        // The map node header is read for every mode: two bytes, three UTF strings, then x and y
        // as shorts.
        mapNode.kind = dataInputStream.readByte();
        mapNode.flags = dataInputStream.readByte();
        mapNode.label = dataInputStream.readUTF();
        mapNode.secondaryText = dataInputStream.readUTF();
        mapNode.tertiaryText = dataInputStream.readUTF();
        mapNode.x = dataInputStream.readShort();
        mapNode.y = dataInputStream.readShort();
        // timestamps are taken but never used
        Long now = new Long(System.currentTimeMillis());
        Area areaData = new Area();
        int j;
        // The main, human and fixity blocks are read in that order, and a zero length for any of
        // them resets the area and stops reading. Everything after that point in the stream is
        // then left unconsumed.
        if((j = dataInputStream.readInt()) == 0) {
            areaData.reset();
        } else {
            areaData.mainData = StreamSerializable.readBytes(dataInputStream, j);
            now = new Long(System.currentTimeMillis());
            if((j = dataInputStream.readInt()) == 0) {
                areaData.reset();
            } else {
                areaData.humanData = StreamSerializable.readBytes(dataInputStream, j);
                now = new Long(System.currentTimeMillis());
                if((j = dataInputStream.readInt()) == 0) {
                    areaData.reset();
                } else {
                    areaData.fixityData = StreamSerializable.readBytes(dataInputStream, j);
                    now = new Long(System.currentTimeMillis());
                    // The background image is optional: a non-positive length leaves baseImage
                    // unset and reading continues.
                    if((j = dataInputStream.readInt()) > 0) {
                        byte[] backgroundBytes = StreamSerializable.readBytes(dataInputStream, j);
                        areaData.baseImage = Image.createImage(backgroundBytes, 0, backgroundBytes.length);
                    }
                    now = new Long(System.currentTimeMillis());

                    j = dataInputStream.readInt();
                    int i;
                    int k;

                    // Icon table: each entry is a short id and an int length. An entry with length
                    // zero or less consumes only those 6 bytes and is not stored.
                    for(i = 0; i < j; ++i) {
                        short iconId = dataInputStream.readShort();
                        int size;
                        if((size = dataInputStream.readInt()) > 0) {
                            byte[] iconBytes = StreamSerializable.readBytes(dataInputStream, size);
                            Image image = Image.createImage(iconBytes, 0, iconBytes.length);
                            areaData.putImage(iconId, image);
                        }

                        now = new Long(System.currentTimeMillis());
                    }

                    k = dataInputStream.readInt();

                    for(j = 0; j < k; ++j) {
                        UnitInfo unitInfo;
                        (unitInfo = new UnitInfo()).kind = dataInputStream.readByte();
                        unitInfo.description = dataInputStream.readUTF();
                        unitInfo.label = dataInputStream.readUTF();
                        unitInfo.rank = dataInputStream.readByte();
                        unitInfo.power = dataInputStream.readByte();
                        unitInfo.cost = dataInputStream.readByte();
                        unitInfo.range = dataInputStream.readByte();
                        areaData.addTrigger(unitInfo);
                        now = new Long(System.currentTimeMillis());
                    }

                    k = dataInputStream.readInt();

                    for(j = 0; j < k; ++j) {
                        // Each spawn record is byte, byte, short, byte, byte, six bytes per
                        // record.
                        Move pathResult = new Move();
                        pathResult.level = dataInputStream.readByte();
                        pathResult.kind = dataInputStream.readByte();
                        pathResult.value = dataInputStream.readShort();
                        pathResult.flags = dataInputStream.readByte();
                        pathResult.count = dataInputStream.readByte();
                        areaData.addSpawn(pathResult);
                        now = new Long(System.currentTimeMillis());
                    }

                    k = dataInputStream.readInt();

                    for(j = 0; j < k; ++j) {
                        SocialTab socialTab = new SocialTab();
                        socialTab.code = dataInputStream.readShort();
                        // The i pairs arrive interleaved and are split into two arrays. For
                        // example, i = 2 with bytes 5, 7, 6, 8 gives payload {5, 6} and extra {7,
                        // 8}. When the count is zero, the code short is still consumed but the
                        // entry is not added.
                        if((i = dataInputStream.readInt()) > 0) {
                            ByteArrayOutputStream xsOut = new ByteArrayOutputStream();
                            ByteArrayOutputStream ysOut = new ByteArrayOutputStream();

                            for(int idx = 0; idx < i; ++idx) {
                                xsOut.write(dataInputStream.readByte());
                                ysOut.write(dataInputStream.readByte());
                            }

                            socialTab.payload = xsOut.toByteArray();
                            socialTab.extra = ysOut.toByteArray();
                            areaData.addEventEntry(socialTab);
                        }
                    }

                    j = dataInputStream.readInt();

                    for(i = 0; i < j; ++i) {
                        SocialTab socialTab2 = new SocialTab();
                        socialTab2.code = dataInputStream.readShort();
                        // Rank must be read here because the switch below uses it to decide which
                        // trailing strings follow in the stream.
                        socialTab2.rank = dataInputStream.readByte();
                        socialTab2.enabled = dataInputStream.readBoolean();
                        socialTab2.label = dataInputStream.readUTF();
                        ResourceHolder resourceHolder = new ResourceHolder();
                        if((k = dataInputStream.readInt()) > 0) {
                            resourceHolder.data = StreamSerializable.readBytes(dataInputStream, k);
                            now = new Long(System.currentTimeMillis());
                        }

                        if ((k = dataInputStream.readInt()) > 0) {
                            byte[] bytes = StreamSerializable.readBytes(dataInputStream, k);
                            resourceHolder.image = Image.createImage(bytes, 0, bytes.length);
                            now = new Long(System.currentTimeMillis());
                        }

                        socialTab2.resource = resourceHolder;
                        // Rank 2 adds one UTF description, rank 9 adds a tooltip and then a hint,
                        // and any other rank reads nothing extra.
                        switch (socialTab2.rank) {
                            case 2:
                                socialTab2.description = dataInputStream.readUTF();
                                now = new Long(System.currentTimeMillis());
                                break;
                            case 9:
                                socialTab2.tooltip = dataInputStream.readUTF();
                                socialTab2.hint = dataInputStream.readUTF();
                                now = new Long(System.currentTimeMillis());
                                break;
                            default:
                                break;
                        }

                        k = dataInputStream.readInt();

                        for(int idx = 0; idx < k; ++idx) {
                            // Java evaluates constructor arguments left to right, so each option
                            // is read as UTF text, then a byte, then a boolean.
                            socialTab2.addOption(new MenuItem(dataInputStream.readUTF(), dataInputStream.readByte(), dataInputStream.readBoolean()));
                            now = new Long(System.currentTimeMillis());
                        }

                        areaData.addEvent(socialTab2);
                    }

                    j = dataInputStream.readInt();

                    for(i = 0; i < j; ++i) {
                        BattleState battleState;
                        (battleState = new BattleState()).scrollX = dataInputStream.readShort();
                        // Each of the k items is a byte, a byte and a long, ten bytes per item.
                        // The longs are staged through a DataOutputStream and read back into a
                        // long array of length k. An entry with k zero or less is not added.
                        if((k = dataInputStream.readInt()) > 0) {
                            ByteArrayOutputStream savedOut = new ByteArrayOutputStream();
                            ByteArrayOutputStream scratchOut = new ByteArrayOutputStream();
                            ByteArrayOutputStream longsOut = new ByteArrayOutputStream();
                            DataOutputStream longsData = new DataOutputStream(longsOut);

                            for(int idx = 0; idx < k; ++idx) {
                                savedOut.write(dataInputStream.readByte());
                                scratchOut.write(dataInputStream.readByte());
                                longsData.writeLong(dataInputStream.readLong());
                            }

                            long[] longs = new long[k];
                            DataInputStream longsIn = new DataInputStream(new ByteArrayInputStream(longsOut.toByteArray()));

                            for(int idx = 0; idx < k; ++idx) {
                                longs[idx] = longsIn.readLong();
                            }

                            battleState.savedBytes = savedOut.toByteArray();
                            battleState.scratch = scratchOut.toByteArray();
                            battleState.timestamps = longs;
                            areaData.addNpcEntry(battleState);
                        }
                    }

                    k = dataInputStream.readInt();

                    for(j = 0; j < k; ++j) {
                        // The speedLevel of 1 below is set in code rather than read from the
                        // stream; the entries at the next loop get 2.
                        BattleState ws = new BattleState();
                        ws.scrollX = dataInputStream.readShort();
                        ws.spawnRate = dataInputStream.readByte();
                        ws.difficulty = dataInputStream.readByte();
                        ws.playerName = dataInputStream.readUTF();
                        ws.dialogText = dataInputStream.readUTF();
                        i = dataInputStream.readInt();

                        for(int idx = 0; idx < i; ++idx) {
                            // The argument order again fixes the stream layout: UTF text, byte,
                            // boolean per effect.
                            ws.addEffect(new MenuItem(dataInputStream.readUTF(), dataInputStream.readByte(), dataInputStream.readBoolean()));
                            now = new Long(System.currentTimeMillis());
                        }

                        i = dataInputStream.readInt();

                        for(int idx = 0; idx < i; ++idx) {
                            Profile profile;
                            (profile = new Profile()).key = dataInputStream.readInt();
                            profile.email = dataInputStream.readUTF();
                            profile.kind = dataInputStream.readByte();
                            profile.flag = dataInputStream.readByte();
                            ws.addProjectile(profile);
                        }

                        ws.speedLevel = 1;
                        areaData.addNpc(ws);
                    }

                    j = dataInputStream.readInt();

                    for(i = 0; i < j; ++i) {
                        BattleState battleState = new BattleState();
                        // battleState2 refers to the same object as battleState, so every field
                        // below lands on the entry passed to addHuman.
                        BattleState battleState2 = battleState;
                        battleState.scrollX = dataInputStream.readShort();
                        battleState2.phase = dataInputStream.readByte();
                        battleState2.turnCounter = dataInputStream.readByte();
                        battleState2.spawnRate = dataInputStream.readByte();
                        battleState2.dialogText = dataInputStream.readUTF();
                        battleState2.playerName = dataInputStream.readUTF();
                        battleState2.weather = dataInputStream.readByte();
                        battleState2.cameraMode = dataInputStream.readByte();
                        battleState2.inputMode = dataInputStream.readByte();
                        battleState2.lives = dataInputStream.readInt();
                        battleState2.speedLevel = 2;
                        areaData.addHuman(battleState);
                    }

                    // A non-zero int serves as both the presence flag and the profile key. Zero
                    // means no profile, and nothing more is consumed for it.
                    if((j = dataInputStream.readInt()) != 0) {
                        Profile profile;
                        (profile = new Profile()).key = j;
                        profile.active = dataInputStream.readBoolean();
                        profile.kind = dataInputStream.readByte();
                        profile.email = dataInputStream.readUTF();
                        profile.login = dataInputStream.readUTF();
                        profile.password = dataInputStream.readUTF();
                        profile.height = dataInputStream.readInt();
                        profile.width = dataInputStream.readInt();
                        // The same pattern applies to the item slot: a non-zero int is its
                        // quantity, and zero means no slot.
                        if((i = dataInputStream.readInt()) != 0) {
                            ItemSlot itemSlot;
                            (itemSlot = new ItemSlot()).quantity = i;
                            itemSlot.title = dataInputStream.readUTF();
                            itemSlot.stage = dataInputStream.readByte();
                            // The byte is sign-extended into a short, so the stream byte 0xFF
                            // becomes -1.
                            itemSlot.damage = (short)dataInputStream.readByte();
                            if((i = dataInputStream.readInt()) > 0) {
                                byte[] iconBytes = StreamSerializable.readBytes(dataInputStream, i);
                                itemSlot.icon = Image.createImage(iconBytes, 0, iconBytes.length);
                            }

                            profile.action = itemSlot;
                        }

                        areaData.pendingProfile = profile;
                    }

                    // This profile layout differs from the one above: there is no active flag,
                    // login or password, and a phone string follows the email.
                    if((j = dataInputStream.readInt()) != 0) {
                        Profile profile;
                        (profile = new Profile()).key = j;
                        profile.kind = dataInputStream.readByte();
                        profile.email = dataInputStream.readUTF();
                        profile.phone = dataInputStream.readUTF();
                        profile.height = dataInputStream.readInt();
                        profile.width = dataInputStream.readInt();
                        if((i = dataInputStream.readInt()) != 0) {
                            ItemSlot itemSlot;
                            (itemSlot = new ItemSlot()).quantity = i;

                            itemSlot.title = dataInputStream.readUTF();
                            itemSlot.stage = dataInputStream.readByte();
                            itemSlot.damage = (short)dataInputStream.readByte();
                            if((i = dataInputStream.readInt()) > 0) {
                                byte[] bytes = StreamSerializable.readBytes(dataInputStream, i);
                                itemSlot.icon = Image.createImage(bytes, 0, bytes.length);
                            }

                            profile.action = itemSlot;
                        }

                        areaData.pendingAccount = profile;
                    }

                    // sourceName is the last field. The session is updated only after the whole
                    // area has been read, so a failure midway leaves it unchanged.
                    areaData.sourceName = dataInputStream.readUTF();
                    gameScreen.session.hoveredNode = mapNode;
                    gameScreen.session.pendingArea = areaData;
                }
            }
        }
    }

}
