/*
 * Tracks the actors, area objects and area of the current map. Actors are kept in Hashtables keyed
 * by their getPower value. entities holds every placed actor, registered holds the subset created
 * by syncEntities, and scheduled holds actors waiting to appear, keyed by a time in milliseconds.
 * syncEntities reconciles registered with a server list of BattleState values, spawning newcomers
 * at a spot found by findFreeSpot and canPlaceAt and stamping them into the map grid with
 * drawEntity. updateEntities runs actor AI and places scheduled actors that are due.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class EntityManager {

    /**
     * Holds every actor placed on the map, keyed by getPower, which is the same key drawEntity
     * writes into grid layer 2.
     */
    public Hashtable entities;
    public HumanActor mainEntity;
    public HumanActor pendingEntity;
    public Area area;
    public MapNode selectedNode;
    public MapNode hoveredNode;
    public byte stage;
    public short counter;
    public Area pendingArea;
    public short selectedSkillId;
    public short mainEntityId;
    public short primaryEntityId;
    /**
     * Holds actors waiting to appear, keyed by the time their delay counts from. Two entries in
     * the same millisecond share a key, so the later one replaces the earlier.
     */
    private Hashtable scheduled;
    private Hashtable skills;
    /**
     * Holds actors created by syncEntities; each one is also in entities under the same key.
     */
    public Hashtable registered;
    private short lastId;
    private Vector infos;
    private Vector itemInfos;

    public EntityManager() {
        entities = new Hashtable();
        scheduled = new Hashtable();
        skills = new Hashtable();
        registered = new Hashtable();
        mainEntity = null;
        pendingEntity = null;
        area = null;
        pendingArea = null;
        selectedNode = null;
        hoveredNode = null;
        stage = 1;
        // Short.MIN_VALUE marks that nextId has not yet issued an id.
        lastId = Short.MIN_VALUE;
    }

    public final short nextId() {
        if (lastId == Short.MIN_VALUE) {
            // The first id is random: the int remainder lies in -32767..32767, and the byte cast
            // keeps only its low eight bits, so the sequence starts between -128 and 127.
            lastId = (short) (byte) (GameState.random.nextInt() % Math.abs(Short.MIN_VALUE));
        } else {
            // The id wraps to -32767 rather than Short.MIN_VALUE, because that value would make
            // the next call re-seed; 32767 is followed by -32767.
            if (lastId + 1 > Short.MAX_VALUE) {
                lastId = -32767;
            } else {
                lastId = (short) (lastId + 1);
            }
        }
        return lastId;
    }

    public final void setMainEntity(HumanActor item) {
        mainEntity = item;
        registerEntity(item);
    }

    public final HumanActor getEntity(short num) {
        return (HumanActor) entities.get(new Short(num));
    }

    /**
     * This matches on getId rather than the table key, so it scans every entry and returns the
     * first hit, or null.
     */
    public final HumanActor findEntityByKey(short key) {
        HumanActor ba;
        for (Enumeration e = entities.elements(); e.hasMoreElements();) {
            if ((ba = (HumanActor) e.nextElement()).getId() == key) {
                return ba;
            }
        }
        return null;
    }

    public final void registerEntity(HumanActor value) {
        // An actor with the same key replaces the earlier entry.
        entities.put(new Short(value.getPower()), value);
    }

    public final HumanActor getActiveEntity(short num) {
        return (HumanActor) registered.get(new Short(num));
    }

    private void registerActiveEntity(HumanActor value) {
        registered.put(new Short(value.getPower()), value);
        entities.put(new Short(value.getPower()), value);
    }

    public final int activeCount() {
        return registered.size();
    }

    /**
     * Compares the id with each registered actor's creature stage, the same value syncEntities
     * matches on.
     */
    public final HumanActor findEntityByUnitId(int id) {
        if (registered == null) {
            return null;
        }
        HumanActor hero;
        BattleState state;
        for (Enumeration e = registered.elements(); e.hasMoreElements();) {
            if ((state = (hero = (HumanActor) e.nextElement()).creature)
                    != null && state.stage == id) {
                return hero;
            }
        }
        return null;
    }

    public final AreaObject getSkill(short num) {
        return (AreaObject) skills.get(new Short(num));
    }

    public final void addSkill(AreaObject value) {
        // Gives the object a back reference to this manager before it is stored.
        value.session = this;
        skills.put(new Short(value.getPower()), value);
    }

    public final void scheduleEntity(HumanActor item) {
        scheduled.put(new Long(System.currentTimeMillis()), item);
    }

    public final void scheduleEntityAt(long time, HumanActor item) {
        scheduled.put(new Long(time), item);
    }

    public final AreaObject getSelectedSkill() {
        return getSkill(selectedSkillId);
    }

    public final HumanActor getMainEntity() {
        return getEntity(mainEntityId);
    }

    public final HumanActor getPrimaryEntity() {
        return getActiveEntity(primaryEntityId);
    }

    /**
     * Builds an actor that is neither registered nor placed; its footprint comes from the record
     * for item id 20001, and it faces 4.
     */
    public final void spawnPendingEntity(GameScreen gs, BattleState state) {
        SlotBank field = MapRenderer.findRecipe((byte) 0, (byte) 0);
        pendingEntity = new HumanActor(state, field);
        CommandRecord mc = MapRenderer.getItemInfo((short) 20001);
        pendingEntity.halfWidth = mc.flag;
        pendingEntity.halfHeight = mc.kind;
        pendingEntity.facing = 4;
        pendingEntity.controller = gs;
        pendingEntity.getPower();
    }

    public final void releasePendingEntity() {
        pendingEntity.creature.reset();
        pendingEntity = null;
    }

    public static Vector buildSocialOptions() {
        Vector v;
        v = new Vector();
        v.addElement(new MenuItem("TALK", (byte) -118, true));
        v.addElement(new MenuItem("FRIEND", (byte) -116, true));
        v.addElement(new MenuItem("MAIL", (byte) -120, true));
        v.addElement(new MenuItem("TRADE", (byte) 3, true));
        v.addElement(new MenuItem("TEAM", (byte) 4, true));
        // GUILD is offered only when the profile count is nonzero and its kind is not 3.
        if (GameState.profile.count != 0 &&
                GameState.profile.kind != 3) {
            v.addElement(new MenuItem("GUILD", (byte) 10, true));
        }
        v.addElement(new MenuItem("DARE", (byte) 5, true));
        v.addElement(new MenuItem("CANCEL", (byte) -128, true));
        return v;
    }

    /**
     * Reconciles the registered actors with the server list states, which is emptied by the end of
     * the call. An empty server list removes every registered actor.
     */
    public final void syncEntities(GameScreen gs, Vector states) {
        Enumeration e;
        HumanActor activeEntity, newEntity = null;
        int i;
        // With nothing registered, both removal passes are skipped and every state goes to the
        // spawn loop.
        if ((e = registered.elements()).hasMoreElements()) {
            boolean found;
            if (states.isEmpty()) {
                do {
                    if ((activeEntity = (HumanActor) e.nextElement()) != null) {
                        ImageSlots.removeEntry(activeEntity.getPower());
                        activeEntity.creature.reset();
                        registered.remove(new Short(activeEntity.getPower()));
                        removeEntity(activeEntity, true);
                    }
                } while (e.hasMoreElements());
                return;
            }
            do {
                found = false;
                activeEntity = (HumanActor) e.nextElement();
                for (i = 0; i < states.size(); ++i) {
                    BattleState state = (BattleState) states.elementAt(i);
                    // Actors match states by creature stage. A matched state is taken out of the
                    // list, so only newcomers remain for the spawn loop.
                    if (state.stage == activeEntity.creature.stage) {
                        found = true;
                        if (state.mapWidth != 0 || state.mapHeight != 0) {
                            // A state with a nonzero position moves the actor; the point takes
                            // mapHeight as x and mapWidth as y.
                            activeEntity.setNextPosition(new Point(state.mapHeight, state.mapWidth));
                        }
                        states.removeElementAt(i);
                        break;
                    }
                }
                // An actor the server no longer lists is dropped from the image slots, from both
                // tables and from its map cells.
                if (!found) {
                    ImageSlots.removeEntry(activeEntity.getPower());
                    activeEntity.creature.reset();
                    registered.remove(new Short(activeEntity.getPower()));
                    removeEntity(activeEntity, true);
                }
            } while (e.hasMoreElements());
        }
        for (i = 0; i < states.size(); i++) {
            BattleState state;
            state = (BattleState) states.elementAt(i);
            state.weather = 6;
            SlotBank field = MapRenderer.findRecipe((byte) 0, (byte) 0);
            newEntity = new HumanActor(state, field);
            newEntity.controller = gs;
            CommandRecord mc = MapRenderer.getItemInfo((short) 20001);
            newEntity.halfWidth = mc.flag;
            newEntity.halfHeight = mc.kind;
            // Facing is a random even value of 0, 2, 4 or 6: an odd remainder such as 5 is lowered
            // to 4.
            int eighth = Math.abs(GameState.random.nextInt() % 8);
            byte facing;
            if (eighth % 2 != 0) {
                --eighth;
            }
            newEntity.facing = facing = (byte) eighth;
            Move queue = area.chooseSpawn(new Point(0, 0), (byte) 1, facing, (short) 0);
            Point pt;
            // A state with no position, meaning both coordinates are zero, starts from the area's
            // spawn point instead.
            if (state.mapWidth == 0 && state.mapHeight == 0) {
                pt = findFreeSpot(newEntity, new Point(queue.level, queue.kind));
            } else {
                pt = findFreeSpot(newEntity, new Point(state.mapHeight, state.mapWidth));
            }
            // An actor with no free spot within ten steps is not registered or drawn, nor one
            // arriving during a battle: the hero and the monster are put back on the map after it
            // and would cover it, so the first poll after the battle places it.
            if (pt != null && !GameState.loaded) {
                ImageSlots.loadEntry(newEntity.getPower(), state.animation.openStream(), state.animation.image);
                newEntity.setPosition(pt);
                newEntity.getPower();
                registerActiveEntity(newEntity);
                drawEntity(MapRenderer.getGrid(), newEntity, pt);
            }
        }
        // Clears the caller's vector, including states whose actor found no spot or arrived while
        // GameState.loaded was set.
        states.removeAllElements();
    }

    // Steps around the origin cell by cell until the actor fits; null after ten tries.
    private Point findFreeSpot(HumanActor entity, Point origin) {
        // After each step the offsets from the origin, in footprint units, are (0,1), (1,1),
        // (1,0), (1,-1), (0,-1), (-1,-1), (-1,0), (-1,1), (-1,2) and (0,2); the origin itself is
        // tested first.
        int step;
        Point pt = origin.copy();
        for (step = 0; !canPlaceAt(entity, pt); ++step) {
            switch (step) {
                case 0:
                    pt.y += entity.halfHeight;
                    break;
                case 1:
                    pt.x += entity.halfWidth;
                    break;
                case 2:
                    pt.y -= entity.halfHeight;
                    break;
                case 3:
                    pt.y -= entity.halfHeight;
                    break;
                case 4:
                    pt.x -= entity.halfWidth;
                    break;
                case 5:
                    pt.x -= entity.halfWidth;
                    break;
                case 6:
                    pt.y += entity.halfHeight;
                    break;
                case 7:
                    pt.y += entity.halfHeight;
                    break;
                case 8:
                    pt.y += entity.halfHeight;
                    break;
                case 9:
                    pt.x += entity.halfWidth;
                    break;
                default:
                    return null;
            }
        }
        return pt;
    }

    /**
     * Tests every layer 0 cell of the actor's halfWidth by halfHeight block through
     * MapArray.isClear; a zero-sized actor always fits.
     */
    public static boolean canPlaceAt(HumanActor subject, Point position) {
        for (int i = 0; i < subject.halfWidth; i++) {
            for (int j = 0; j < subject.halfHeight; j++) {
                if (!MapArray.isClear(subject, MapRenderer.getGrid().getLayerCell(position.x + i, position.y + j, 0))) {
                    return false;
                }
            }
        }
        return true;
    }

    public final void updateEntities() {
        Enumeration e;
        HumanActor hero;
        e = entities.elements();
        // AI runs only once 3000 ms have passed since GameState.elapsed. An actor at speed level 3
        // updates its target, and one at level 2 runs its AI only when idle.
        if (System.currentTimeMillis() - GameState.elapsed >= 3000L) {
            while (e.hasMoreElements()) {
                if ((hero = (HumanActor) e.nextElement())
                        .creature.speedLevel == 3) {
                    hero.updateTarget();
                } else if (hero.creature.speedLevel == 2 && hero.isIdle()) {
                    hero.updateAi();
                }
            }
        }
        e = scheduled.keys();
        while (e.hasMoreElements()) {
            Long key = (Long) e.nextElement();
            hero = (HumanActor) scheduled.get(key);
            // A scheduled actor appears livesOrDefault seconds after its key time, and only if its
            // target block is clear; otherwise it waits for a later call.
            if (System.currentTimeMillis() - key > (long) (
                    hero.creature.livesOrDefault() * 1000) && canPlaceAt(hero, hero.targetPos)) {
                hero.setPosition(hero.targetPos);
                drawEntity(MapRenderer.getGrid(), hero, hero.targetPos);
                // The actor is added to entities only, not to registered.
                registerEntity(hero);
                scheduled.remove(key);
            }
        }
    }


    /**
     * The list is created on first use, and null values are ignored.
     */
    public final void addAnimation(UnitInfo2 info) {
        if (info == null) {
            return;
        }
        if (infos == null) {
            infos = new Vector();
        }
        infos.addElement(info);
    }


    public final UnitInfo2 findAnimation(int id) {
        if (infos == null) {
            return null;
        }
        for (int i = 0; i < infos.size(); i++) {
            UnitInfo2 mai = (UnitInfo2) infos.elementAt(i);
            // Matches on level and returns the first hit.
            if (mai.level == id) {
                return mai;
            }
        }
        return null;
    }


    /**
     * Releases each entry before emptying the list; the list itself is kept.
     */
    public final void clearAnimations() {
        if (infos == null) {
            return;
        }
        for (int i = 0; i < infos.size(); i++) {
            ((UnitInfo2) infos.elementAt(i)).release();
        }
        infos.removeAllElements();
    }


    public final void addHitBox(ItemInfo2 value) {
        if (value == null) {
            return;
        }
        if (itemInfos == null) {
            itemInfos = new Vector();
        }
        itemInfos.addElement(value);
    }


    public final ItemInfo2 findHitBox(int id) {
        if (itemInfos == null) {
            return null;
        }
        for (int i = 0; i < itemInfos.size(); i++) {
            ItemInfo2 h = (ItemInfo2) itemInfos.elementAt(i);
            // Matches on itemId and returns the first hit.
            if (h.itemId == id) {
                return h;
            }
        }
        return null;
    }


    /**
     * Disposes each entry before emptying the list; the list itself is kept.
     */
    public final void clearHitBoxes() {
        if (itemInfos == null) {
            return;
        }
        for (int i = 0; i < itemInfos.size(); i++) {
            ((ItemInfo2) itemInfos.elementAt(i)).dispose();
        }
        itemInfos.removeAllElements();
    }


    public final void reduceConsumables(int arrow) {
        HumanActor hero;

        for (Enumeration e = entities.elements(); e.hasMoreElements();) {
            // Only actors at speed level 1 that carry projectiles are touched. When an actor's
            // last projectile is removed, effect 126 is removed as well.
            if ((hero = (HumanActor) e.nextElement()) != null && hero.creature != null && hero.creature.speedLevel == 1 && hero.creature.projectileCount() > 0) {
                hero.creature.removeProjectileById(arrow);
                if (hero.creature.projectileCount() == 0) {
                    hero.creature.removeEffectById((byte) 126);
                }
            }
        }
    }

    /**
     * Stamps the actor's block into three grid layers. Layer 0 gets the creature's scrollX, layer
     * 1 gets 1, and layer 2 gets the actor's key, so a cell can be traced back to its entry in
     * entities.
     */
    public static void drawEntity(MapArray field, HumanActor actor, Point origin) {
        field.fillRect(origin.x, origin.y, 0, actor.creature.scrollX,
                actor.halfWidth, actor.halfHeight, (short) -1);
        field.fillRect(origin.x, origin.y, 1, (short) 1,
                actor.halfWidth, actor.halfHeight, (short) 1);
        field.fillRect(origin.x, origin.y, 2, actor.getPower(),
                actor.halfWidth, actor.halfHeight, actor.getPower());
    }

    public final void removeSkill(AreaObject skill) {
        skill.clearCells();
        skills.remove(new Short(skill.getPower()));
    }

    /**
     * Removal uses the getPower key, so it only works if that value still matches the key the
     * actor was stored under.
     */
    public final void removeEntity(HumanActor entity, boolean registerCells) {
        if (registerCells) {
            entity.registerCells();
        }
        entities.remove(new Short(entity.getPower()));
    }


    /**
     * The animation and hit-box lists and the area fields are left as they are.
     */
    public final void clearAll() {
        skills.clear();
        entities.clear();
        registered.clear();
        scheduled.clear();
    }

    /**
     * Restores the constructor state, resets the areas and clears all tables.
     */
    public final void reset() {
        // The main actor's creature and both areas are reset before their references are dropped.
        if (mainEntity != null) {
            mainEntity.creature.reset();
            mainEntity = null;
        }
        if (area != null) {
            area.reset();
            area = null;
        }
        if (pendingArea != null) {
            pendingArea.reset();
            pendingArea = null;
        }
        selectedNode = null;
        hoveredNode = null;
        stage = 1;
        counter = 0;
        lastId = Short.MIN_VALUE;
        clearAll();
    }
}
