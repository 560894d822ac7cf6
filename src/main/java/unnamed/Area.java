/*
 * Holds one area's loaded content: raw byte buffers served as fresh DataInputStreams, images by
 * short id, NPC and human BattleStates keyed by scrollX, events keyed by code, and ordered lists
 * of event entries, NPC entries, triggers and spawns. Each collection is created lazily on its
 * first add and set back to null by reset, so every getter treats null as empty. The find and
 * choose methods scan their lists in insertion order and return the first match. copyTo rebuilds
 * another Area by replaying the add methods, and reset drops everything and asks for garbage
 * collection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class Area {
    public Area() {
    }

    /**
     * Each call wraps a new ByteArrayInputStream over the same array, so every stream returned
     * starts at offset 0; this returns null while mainData is unset.
     */
    public final DataInputStream openMainStream() {
        if(mainData == null) {
            return null;
        } else {
            return new DataInputStream(new ByteArrayInputStream(mainData));
        }
    }

    /**
     * getResourceAsStream returns null for a missing resource, and the wrapper then fails on its
     * first read rather than here.
     */
    public final DataInputStream openHumanResource() {
        return new DataInputStream(getClass().getResourceAsStream("/data/gamehuman.xconf"));
    }

    public final DataInputStream openFixityResource() {
        return new DataInputStream(getClass().getResourceAsStream("/data/gamefixity.xconf"));
    }

    /**
     * Follows the same fresh-stream-per-call and null-when-unset rule as openMainStream, as does
     * openFixityStream.
     */
    public final DataInputStream openHumanStream() {
        if(humanData == null) {
            return null;
        } else {
            return new DataInputStream(new ByteArrayInputStream(humanData));
        }
    }

    public final DataInputStream openFixityStream() {
        if(fixityData == null) {
            return null;
        } else {
            return new DataInputStream(new ByteArrayInputStream(fixityData));
        }
    }

    /**
     * Null images are ignored, so getImage's null always means no entry; a second image for the
     * same id replaces the first.
     */
    public final void putImage(short word0, Image image) {
        if(image == null) {
            return;
        } else {
            if(imagesById == null) {
                imagesById = new Hashtable();
            }
            // Hashtable needs object keys, so the id is boxed; Short compares by value, so a new
            // Short in getImage finds this entry.
            imagesById.put(new Short(word0), image);
            return;
        }
    }

    public final Image getImage(short word0) {
        if(imagesById == null) {
            return null;
        } else {
            return (Image)imagesById.get(new Short(word0));
        }
    }

    public final void addTrigger(UnitInfo unitinfo) {
        if(unitinfo == null) {
            return;
        } else {
            if(triggerList == null) {
                triggerList = new Vector();
            }
            triggerList.addElement(unitinfo);
            return;
        }
    }

    public final int triggerCount() {
        if(triggerList == null) {
            return 0;
        } else {
            return triggerList.size();
        }
    }

    public final UnitInfo getTrigger(int i) {
        // An index at or past the size gives null; a negative index reaches elementAt, which
        // throws ArrayIndexOutOfBoundsException.
        if(triggerList == null || i >= triggerList.size()) {
            return null;
        } else {
            return (UnitInfo)triggerList.elementAt(i);
        }
    }

    /**
     * Returns the first trigger whose kind equals byte0 and whose bounds hold for i and j; kinds
     * other than 0, 2, 4 and 6 never match. Kinds 2 and 6 require i within rank..power and differ
     * on whether j is at most or at least cost. Kinds 0 and 4 require j within cost..range and
     * differ on whether i is at least or at most rank.
     */
    public final UnitInfo findTrigger(byte byte0, int i, int j) {
        if(triggerList == null || triggerList.isEmpty()) {
            return null;
        }
        UnitInfo unitinfo;
        for(byte byte1 = 0; byte1 < triggerList.size(); byte1++) {
            if((unitinfo = (UnitInfo)triggerList.elementAt(byte1)).kind != byte0) {
                continue;
            }
            switch(byte0) {
            default:
                break;

            case 2:
                // Example: with rank 1, power 5 and cost 10, i=3 and j=8 matches kind 2, but kind
                // 6 rejects it because 8 < 10.
                if(j <= unitinfo.cost && i >= unitinfo.rank && i <= unitinfo.power) {
                    return unitinfo;
                }
                break;

            case 6:
                if(j >= unitinfo.cost && i >= unitinfo.rank && i <= unitinfo.power) {
                    return unitinfo;
                }
                break;

            case 4:
                if(i <= unitinfo.rank && j >= unitinfo.cost && j <= unitinfo.range) {
                    return unitinfo;
                }
                break;

            case 0:
                if(i >= unitinfo.rank && j >= unitinfo.cost && j <= unitinfo.range) {
                    return unitinfo;
                }
                break;
            }
        }

        return null;
    }

    public final void addNpc(BattleState battlestate) {
        if(battlestate == null) {
            return;
        }
        if (npcTable == null) {
            npcTable = new Hashtable();
        }
        ResourceHolder resourceholder;
        (resourceholder = new ResourceHolder()).path = "/data/npc.dat";
        resourceholder.image = ResourceLoader.npcImage;
        battlestate.setAnimation(resourceholder);
        // Keyed by scrollX, so a second NPC with the same scrollX replaces the first in the table.
        npcTable.put(new Short(battlestate.scrollX), battlestate);
        return;
    }

    public final BattleState getNpc(short word0) {
        if(npcTable == null) {
            return null;
        } else {
            return (BattleState)npcTable.get(new Short(word0));
        }
    }

    public final boolean hasNpcs() {
        if(npcTable == null || npcTable.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public final void addHuman(BattleState battlestate) {
        if(battlestate == null) {
            return;
        }
        if (humanTable == null) {
            humanTable = new Hashtable();
        }
        ResourceHolder resourceholder;
        (resourceholder = new ResourceHolder()).path = "/data/npc.da";
        // Unlike NPCs, each human's image is loaded by ResourceLoader.loadMarImage for its own
        // phase.
        resourceholder.image = ResourceLoader.loadMarImage(getClass(), battlestate.phase);
        battlestate.setAnimation(resourceholder);
        humanTable.put(new Short(battlestate.scrollX), battlestate);
        return;
    }

    public final BattleState getHuman(short word0) {
        if(humanTable == null) {
            return null;
        } else {
            return (BattleState)humanTable.get(new Short(word0));
        }
    }

    public final boolean hasHumans() {
        if(humanTable == null || humanTable.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public final void addEvent(SocialTab socialtab) {
        if(socialtab == null) {
            return;
        }
        if (eventsById == null) {
            eventsById = new Hashtable();
        }
        eventsById.put(new Short(socialtab.code), socialtab);
        return;
    }

    public final SocialTab getEvent(short word0) {
        if(eventsById == null) {
            return null;
        } else {
            return (SocialTab)eventsById.get(new Short(word0));
        }
    }

    public final boolean hasEvents() {
        if(eventsById == null || eventsById.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    public final void addEventEntry(SocialTab socialtab) {
        if(socialtab == null) {
            return;
        }
        if (eventList == null) {
            eventList = new Vector();
        }
        eventList.addElement(socialtab);
        return;
    }

    /**
     * Returns the first entry with this code whose payload and extra arrays hold i and j at the
     * same index; entries with a null payload are skipped. extra is indexed up to payload's
     * length, so it must be at least that long.
     */
    public final SocialTab findEventEntry(short word0, int i, int j)
    {
        if(eventList == null) {
            return null;
        }
        for(int k = 0; k < eventList.size(); k++) {
            SocialTab socialtab;
            if((socialtab = (SocialTab)eventList.elementAt(k)).code != word0 || socialtab.payload == null) {
                continue;
            }
            for(int l = 0; l < socialtab.payload.length; l++) {
                if (socialtab.payload[l] == i && socialtab.extra[l] == j) {
                    return socialtab;
                }
            }

        }

        return null;
    }

    public final void clearEventEntries() {
        if(eventList != null) {
            eventList.removeAllElements();
        }
        eventList = null;
    }

    public final void addNpcEntry(BattleState battlestate) {
        if(battlestate == null) {
            return;
        }
        if (npcList == null) {
            npcList = new Vector();
        }
        npcList.addElement(battlestate);
        return;
    }

    /**
     * Does the same parallel-array search as findEventEntry, over savedBytes and scratch, and
     * returns the matching timestamps element. A result of 0 means no match and can't be told
     * apart from a stored 0.
     */
    public final long findNpcValue(short word0, int i, int j)
    {
        if(npcList == null) {
            return 0L;
        }
        for(int k = 0; k < npcList.size(); k++) {
            BattleState battlestate;
            if((battlestate = (BattleState)npcList.elementAt(k)).scrollX != word0 || battlestate.savedBytes == null) {
                continue;
            }
            for(int l = 0; l < battlestate.savedBytes.length; l++) {
                if (battlestate.savedBytes[l] == i && battlestate.scratch[l] == j) {
                    return battlestate.timestamps[l];
                }
            }

        }

        return 0L;
    }

    public final void clearNpcEntries() {
        if(npcList != null) {
            npcList.removeAllElements();
        }
        npcList = null;
    }

    public final void addSpawn(Move pathresult) {
        if(pathresult == null) {
            return;
        }
        if(spawnList == null) {
            spawnList = new Vector();
        }
        spawnList.addElement(pathresult);
        return;
    }

    /**
     * Mode 1 returns the first spawn whose flags is -1, and mode 3 the first whose value equals
     * word0. Mode 2 gathers spawns with flags equal to byte1 and count 2. Whenever nothing was
     * gathered, which includes modes 1 and 3 without a match and any other mode, a random spawn
     * from the whole list is returned.
     */
    public final Move chooseSpawn(Point point, byte byte0, byte byte1, short word0) {
        if (spawnList == null || spawnList.isEmpty()) {
            return null;
        }
        Vector vector = new Vector();
        for(byte byte2 = 0; byte2 < spawnList.size(); byte2++) {
            Move pathresult = (Move)spawnList.elementAt(byte2);
            switch(byte0) {
            case 1:
                if(pathresult.flags == -1) {
                    return pathresult;
                }
                break;

            case 2:
                if(pathresult.flags == byte1 && pathresult.count == 2) {
                    vector.addElement(pathresult);
                }
                break;

            case 3:
                if(pathresult.value == word0) {
                    return pathresult;
                }
                break;
            }
        }

        if (vector.isEmpty()) {
            // nextInt() % size lies in -(size-1)..size-1, so Math.abs makes it a valid index in
            // 0..size-1.
            return (Move)spawnList.elementAt(Math.abs(GameState.random.nextInt() % spawnList.size()));
        }
        if (vector.size() == 1) {
            return (Move)vector.elementAt(0);
        }
        // With two or more candidates only the first two are compared. Modes 0 and 2 pick the
        // lower level or kind, with a tie going to the second candidate; modes 1 and 3 pick the
        // higher, with a tie going to the first.
        Move pathresult1 = (Move)vector.elementAt(0);
        Move pathresult2 = (Move)vector.elementAt(1);
        switch(byte0 = selectSpawnMode(point, byte1)) {
        case 0:
            if(pathresult1.level < pathresult2.level) {
                return pathresult1;
            } else {
                return pathresult2;
            }

        case 1:
            if(pathresult1.level < pathresult2.level) {
                return pathresult2;
            } else {
                return pathresult1;
            }

        case 2:
            if(pathresult1.kind < pathresult2.kind) {
                return pathresult1;
            } else {
                return pathresult2;
            }

        case 3:
            if(pathresult1.kind < pathresult2.kind) {
                return pathresult2;
            } else {
                return pathresult1;
            }
        }
        return (Move)vector.elementAt(Math.abs(GameState.random.nextInt() % vector.size()));
    }

    /**
     * For byte0 0 or 4, point.x ≤ 30 gives mode 1 and otherwise mode 0. For 2 or 6, point.y ≥ 22
     * gives mode 3 and otherwise mode 2. Any other value gives 0. Example: byte0 6 at y 25 gives
     * mode 3, so the candidate with the higher kind wins.
     */
    private static byte selectSpawnMode(Point point, byte byte0) {
        switch(byte0) {
        default:
            break;

        case 0:
        case 4:
            if(point.x <= 30) {
                return 1;
            } else {
                return 0;
            }

        case 2:
        case 6:
            if(point.y >= 22) {
                return 3;
            } else {
                return 2;
            }
        }
        return 0;
    }

    public final void copyTo(Area area) {
        if(area == null) {
            area = new Area();
        } else {
            // An existing target is reset first, so its earlier contents are dropped rather than
            // merged.
            area.reset();
        }
        // The buffers and baseImage are assigned by reference, so both areas share the same arrays
        // and image.
        area.mainData = mainData;
        area.scratchData = scratchData;
        area.cacheData = cacheData;
        area.humanData = humanData;
        area.fixityData = fixityData;
        area.baseImage = baseImage;
        Enumeration enumeration;
        Short short1;
        if(imagesById != null) {
            // Entries are replayed through the public add methods, which skip nulls. NPCs and
            // humans get setAnimation called again on the same BattleState objects, which reloads
            // the per-phase image for each human.
            for(enumeration = imagesById.keys(); enumeration.hasMoreElements(); area.putImage(short1.shortValue(), (Image)imagesById.get(short1))) {
                short1 = (Short)enumeration.nextElement();
            }
        }
        if(npcTable != null) {
            for(enumeration = npcTable.elements(); enumeration.hasMoreElements(); area.addNpc((BattleState)enumeration.nextElement()));
        }
        if(humanTable != null) {
            for(enumeration = humanTable.elements(); enumeration.hasMoreElements(); area.addHuman((BattleState)enumeration.nextElement()));
        }
        if(eventsById != null) {
            for(enumeration = eventsById.elements(); enumeration.hasMoreElements(); area.addEvent((SocialTab)enumeration.nextElement()));
        }
        if(eventList != null) {
            for(int i = 0; i < eventList.size(); i++) {
                area.addEventEntry((SocialTab)eventList.elementAt(i));
            }

        }
        if(npcList != null) {
            for(int j = 0; j < npcList.size(); j++) {
                area.addNpcEntry((BattleState)npcList.elementAt(j));
            }

        }
        if(triggerList != null) {
            for(int k = 0; k < triggerList.size(); k++) {
                area.addTrigger((UnitInfo)triggerList.elementAt(k));
            }

        }
        if(spawnList != null) {
            for(int l = 0; l < spawnList.size(); l++) {
                area.addSpawn((Move)spawnList.elementAt(l));
            }

        }
        // The profiles and sourceName are shared by reference, not duplicated.
        area.pendingProfile = pendingProfile;
        area.pendingAccount = pendingAccount;
        area.sourceName = sourceName;
    }

    /**
     * The NPC table is checked first, so an id present in both tables counts as an NPC (1); a
     * human gives 2, and an unknown id is logged and gives -1.
     */
    public final byte humanKind(short word0) {
        if(getNpc(word0) != null) {
            return 1;
        }
        if(getHuman(word0) != null) {
            return 2;
        }
        System.out.println((new StringBuffer()).append("ERROR: Human:").append(word0).append(", the human-type is unkown.").toString());
        return -1;
    }

    private void clearBuffers()
    {
        mainData = null;
        scratchData = null;
        cacheData = null;
        humanData = null;
        fixityData = null;
    }

    /**
     * Collections are emptied before they are dropped, so any other reference to the same
     * Hashtable or Vector also sees it empty.
     */
    public final void reset() {
        clearBuffers();
        baseImage = null;
        if(imagesById != null) {
            imagesById.clear();
        }
        imagesById = null;
        if(npcTable != null) {
            npcTable.clear();
        }
        npcTable = null;
        if(humanTable != null) {
            humanTable.clear();
        }
        humanTable = null;
        if(eventsById != null) {
            eventsById.clear();
        }
        eventsById = null;
        if(eventList != null) {
            eventList.removeAllElements();
        }
        eventList = null;
        if(npcList != null) {
            npcList.removeAllElements();
        }
        npcList = null;
        if(triggerList != null) {
            triggerList.removeAllElements();
        }
        triggerList = null;
        if(spawnList != null) {
            spawnList.removeAllElements();
        }
        spawnList = null;
        pendingProfile = null;
        pendingAccount = null;
        sourceName = null;
		// System.gc only requests a collection; the VM may defer or ignore it.
		System.gc();
    }

    /**
     * Backs openMainStream; null means no main data is loaded.
     */
    public byte mainData[];
    /**
     * scratchData and cacheData are only copied and cleared in this class.
     */
    private byte scratchData[];
    private byte cacheData[];
    public byte humanData[];
    public byte fixityData[];
    public Image baseImage;
    private Hashtable imagesById;
    /**
     * Keyed by boxed scrollX and filled through addNpc; humanTable uses the same key through
     * addHuman.
     */
    public Hashtable npcTable;
    public Hashtable humanTable;
    public Hashtable eventsById;
    private Vector eventList;
    private Vector npcList;
    private Vector triggerList;
    private Vector spawnList;
    public Profile pendingProfile;
    public Profile pendingAccount;
    public String sourceName;
}
