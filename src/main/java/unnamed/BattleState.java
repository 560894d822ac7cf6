/*
 * Keeps the lists and scalar settings for one battle: effects, monsters, projectiles, hazards,
 * particles, enemies, items, checkpoints, paths and scripts, each in its own Vector that stays
 * null until its first add creates it. Getters return null and counts return 0 while a list is
 * absent or the index is past its end, so callers may poll without setup. The clear methods run
 * each element's own cleanup before dropping the list, whereas reset() only empties the lists and
 * releases the animation. Hazard ordering takes two steps: markAdjacentHazards flags group members
 * with resistB 2, and sortHazards then keeps only flagged and resistB 3 entries.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class BattleState {
	/**
	 * Holds MenuItem entries, matched by their command byte in removeEffectById.
	 */
	public Vector effects;
	/**
	 * ItemSlot entries, matched by slotId or by the position of their anim.
	 */
	private Vector monsters;
	/**
	 * Profile entries, matched by key.
	 */
	public Vector projectiles;
	/**
	 * UnitInfo2 entries; their count and level fields link group members, see hazardsInGroup.
	 */
	private Vector hazards;
	/**
	 * Menu entries, whose items are cleared by clearParticles.
	 */
	private Vector particles;
	/**
	 * ItemSlot entries like monsters, but looked up through info.slot.
	 */
	public Vector enemies;
	private Vector items;	//	Vector of ItemInfo2
	/**
	 * ItemRecord entries; unlike most lists, reset() leaves this one in place.
	 */
	private Vector checkpoints;
	/**
	 * Kept sorted ascending by element 0 by addPath; reset() leaves it in place.
	 */
	private Vector paths;	// Vector of short[]
	/**
	 * Game entries, chosen by kind with kind 0 as the fallback.
	 */
	private Vector scripts;
	public PlayerStats hero;
	/**
	 * Owned here: setAnimation and reset call releaseData on it before dropping it.
	 */
	public ResourceHolder animation;
	public int stage;
	public Image logo;
	public byte difficulty;
	public String playerName;
	public String dialogText;
	public String hintText;
	public String footerText;
	public byte phase;
	public byte lastPhase;
	/**
	 * Copied from hero.level each time advanceTurn runs.
	 */
	public byte turnCounter;
	public byte weather;
	public byte cameraMode;
	public byte inputMode;
	/**
	 * Zero or negative means unset; livesOrDefault then reports 10.
	 */
	public int lives;
	public byte speedLevel;
	public byte spawnRate;
	public short scrollX;
	public short scrollY;
	public short zoom;
	public byte gravity;
	public byte tileSize;
	public Image background;
	public byte mapWidth;
	public byte mapHeight;
	public String mapName;
	public boolean finished;
	public byte[] savedBytes;
	public byte[] scratch;
	public long[] timestamps;

	public BattleState() {
		effects = null;
		monsters = null;
		projectiles = null;
		hazards = null;
		particles = null;
		enemies = null;
		items = null;
		checkpoints = null;
		paths = null;
		scripts = null;
		hero = null;
		animation = null;
	}

	public final void addEffect(MenuItem entry) {
		if (entry == null) {
			return;
		}
		if (effects == null) {
			effects = new Vector();
		}
		effects.addElement(entry);
	}

	/**
	 * When the list does not exist yet the index is ignored and the entry becomes the only
	 * element; otherwise Vector.insertElementAt throws for an index below 0 or above size().
	 */
	public final void insertEffect(int index, MenuItem entry) {
		if (entry == null) {
			return;
		}
		if (effects == null) {
			effects = new Vector();
			effects.addElement(entry);
			return;
		}
		effects.insertElementAt(entry, index);
	}

	/**
	 * Only the first entry whose command equals id is removed; later duplicates stay.
	 */
	public final void removeEffectById(byte id) {
		if (effects == null || effects.isEmpty()) {
			return;
		}
		for (int i = 0; i < effects.size(); i++) {
			MenuItem entry = (MenuItem) effects.elementAt(i);
			if (entry.command == id) {
				effects.removeElementAt(i);
				return;
			}
		}
	}

	public final void addMonster(ItemSlot entry) {
		if (entry == null) {
			return;
		}
		if (monsters == null) {
			monsters = new Vector();
		}
		monsters.addElement(entry);
	}

	public final int monsterCount() {
		return ((monsters == null) || (monsters.isEmpty())) ? 0 : monsters.size();
	}

	public final ItemSlot getMonster(int index) {
		if (monsters == null || monsters.isEmpty()) {
			return null;
		}
		if (index >= monsters.size()) {
			return null;
		}
		return (ItemSlot) monsters.elementAt(index);
	}

	/**
	 * Compares layer with anim.posY and variant with anim.posX; entries without an anim never
	 * match, and the first hit wins.
	 */
	public final ItemSlot findMonsterAt(byte layer, byte variant) {
		if (monsters == null || monsters.isEmpty()) {
			return null;
		}
		for (int i = 0; i < monsters.size(); i++) {
			ItemSlot entry = (ItemSlot) monsters.elementAt(i);
			SceneObject ss = entry.anim;
			if (ss != null && ss.posY == layer && ss.posX == variant) {
				return entry;
			}
		}
		return null;
	}

	public final ItemSlot findMonsterById(int id) {
		if (monsters == null || monsters.isEmpty()) {
			return null;
		}
		for (int i = 0; i < monsters.size(); i++) {
			ItemSlot entry = (ItemSlot) monsters.elementAt(i);
			if (entry.slotId == id) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Subtracts amount from the monster's damage field: damage 10 with amount 3 stores 7, while
	 * damage 5 with amount 5 or more removes the monster through removeMonster with the same
	 * remove flag. Unknown ids are ignored.
	 */
	public final void damageMonster(int id, int amount, boolean remove) {
		ItemSlot entry = findMonsterById(id);
		if (entry == null) {
			return;
		}
		if (entry.damage - amount > 0) {
			// The difference is narrowed to byte before widening to short, so the stored value
			// always lies in byte range.
			entry.damage = (short) (byte) (entry.damage - amount);
		} else {
			removeMonster(id, remove);
		}
	}

	/**
	 * Calls reset(remove) on the first entry with a matching slotId before taking it out of the
	 * list.
	 */
	public final void removeMonster(int id, boolean remove) {
		if (monsters == null || monsters.isEmpty()) {
			return;
		}
		for (int i = 0; i < monsters.size(); i++) {
			ItemSlot entry = (ItemSlot) monsters.elementAt(i);
			if (entry.slotId == id) {
				entry.reset(remove);
				monsters.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * Raises info.weight to info.power for kind 2 monsters whose weight is below power, e.g.
	 * weight 3 and power 8 becomes 8; other kinds and null info are skipped. The monster list must
	 * already exist, as this loop has no null check.
	 */
	public final void healMonsters() {
		ItemSlot entry;
		for (int i = 0; i < monsters.size(); i++) {
			entry = (ItemSlot) monsters.elementAt(i);
			if (entry.kind != 2) {
				continue;
			}
			ItemInfo ui = entry.info;
			if (!(ui == null || ui.weight >= ui.power)) {
				ui.weight = ui.power;
			}
		}
	}

	/**
	 * Uses the same kind 2 and weight-below-power test as healMonsters, so true means healMonsters
	 * would change something.
	 */
	public final boolean hasWoundedMonster() {
		if (monsters == null || monsters.isEmpty()) {
			return false;
		}
		for (int i = 0; i < monsters.size(); i++) {
			ItemSlot entry = (ItemSlot) monsters.elementAt(i);
			if (entry.kind != 2) {
				continue;
			}
			ItemInfo ui = entry.info;
			if (!(ui == null || ui.weight >= ui.power)) {
				return true;
			}
		}
		return false;
	}

	public final void clearMonsters() {
		if (monsters != null) {
			for (int i = 0; i < monsters.size(); i++) {
				((ItemSlot) monsters.elementAt(i)).reset(true);
			}
			monsters.removeAllElements();
			monsters = null;
		}
	}

	public final void addProjectile(Profile entry) {
		if (entry == null) {
			return;
		}
		if (projectiles == null) {
			projectiles = new Vector();
		}
		projectiles.addElement(entry);
	}

	/**
	 * Reduces all projectile flags to one code by priority: any flag 3 gives 2, else any flag 2
	 * gives 1, else any flag 1 gives 0, else -1, which an empty list also returns. E.g. flags 1,
	 * 2, 1 give 1.
	 */
	public final byte dominantProjectileType() {
		if (projectiles == null || projectiles.isEmpty()) {
			return -1;
		}
		byte[] flags = new byte[3];
		for (int i = 0; i < projectiles.size(); i++) {
			Profile entry = getProjectile(i);
			switch (entry.flag) {
			case 01: /* 1 */
				flags[2] = (byte) 1;
				break;
			case 02: /* 2 */
				flags[1] = (byte) 1;
				break;
			case 03: /* 3 */
				flags[0] = (byte) 1;
			}
		}
		if (flags[0] == (byte) 1) {
			return (byte) 2;
		}
		if (flags[1] == (byte) 1) {
			return (byte) 1;
		}
		if (flags[2] == (byte) 1) {
			return (byte) 0;
		}
		return (byte) -1;
	}

	public final int projectileCount() {
		return ((projectiles == null) || (projectiles.isEmpty())) ? 0 : projectiles.size();
	}

	public final Profile getProjectile(int index) {
		if (projectiles == null || projectiles.isEmpty()) {
			return null;
		}
		if (index >= projectiles.size()) {
			return null;
		}
		return (Profile) projectiles.elementAt(index);
	}

	/**
	 * Matches Profile.key and removes only the first hit.
	 */
	public final void removeProjectileById(int id) {
		if (projectiles == null || projectiles.isEmpty()) {
			return;
		}
		for (int i = 0; i < projectiles.size(); i++) {
			Profile entry = (Profile) projectiles.elementAt(i);
			if (entry.key == id) {
				projectiles.removeElementAt(i);
				return;
			}
		}
	}

	public final void clearProjectiles() {
		if (projectiles != null) {
			for (int i = 0; i < projectiles.size(); i++) {
				((Profile) projectiles.elementAt(i)).clearLists();
			}
			projectiles.removeAllElements();
			projectiles = null;
		}
	}

	public final void addHazard(UnitInfo2 entry) {
		if (entry == null) {
			return;
		}
		if (hazards == null) {
			hazards = new Vector();
		}
		hazards.addElement(entry);
	}

	public final int hazardCount() {
		return ((hazards == null) || (hazards.isEmpty())) ? 0 : hazards.size();
	}

	public final UnitInfo2 getHazard(int index) {
		if (hazards == null || hazards.isEmpty()) {
			return null;
		}
		if (index >= hazards.size()) {
			return null;
		}
		return (UnitInfo2) hazards.elementAt(index);
	}

	/**
	 * Looks hazards up by level, which hazardsInGroup also uses as the group id of a head hazard.
	 */
	public final UnitInfo2 findHazardById(int id) {
		if (hazards == null || hazards.isEmpty()) {
			return null;
		}
		for (int i = 0; i < hazards.size(); i++) {
			UnitInfo2 entry = (UnitInfo2) hazards.elementAt(i);
			if (entry.level == id) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Row is compared with slotB and col with slotC; the first match is returned.
	 */
	public final UnitInfo2 findHazardAt(byte row, byte col) {
		if (hazards == null || hazards.isEmpty()) {
			return null;
		}
		for (int i = 0; i < hazards.size(); i++) {
			UnitInfo2 entry = (UnitInfo2) hazards.elementAt(i);
			if (entry.slotB == row && entry.slotC == col) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * True when a hazard has slotC equal to col or, failing that, when a monster's anim has posX
	 * equal to col. An absent or empty hazard list returns false without looking at monsters.
	 */
	public final boolean hasHazardOfKind(byte col) {
		if (hazards == null || hazards.isEmpty()) {
			return false;
		}
		for (int i = 0; i < hazards.size(); i++) {
			UnitInfo2 entry = (UnitInfo2) hazards.elementAt(i);
			if (entry.slotC == col) {
				return true;
			}
		}
		if (monsters == null || monsters.isEmpty()) {
			return false;
		}
		for (int i = 0; i < monsters.size(); i++) {
			ItemSlot entry = (ItemSlot) monsters.elementAt(i);
			SceneObject ss = entry.anim;
			if (ss != null && ss.posX == col) {
				return true;
			}
		}
		return false;
	}

	public final void clearHazards() {
		if (hazards != null) {
			for (int i = 0; i < hazards.size(); i++) {
				((UnitInfo2) hazards.elementAt(i)).release();
			}
			hazards.removeAllElements();
			hazards = null;
		}
	}

	// Keeps hazards with resistB 2 first, then those with resistB 3; all others are dropped.
	public final void sortHazards() {
		if (hazards == null || hazards.isEmpty()) {
			return;
		}
		// Each group keeps its original order; e.g. resistB values 3, 2, 1, 2 end as 2, 2, 3.
		Vector ordered = new Vector();
		for (int i = 0; i < hazards.size(); i++) {
			UnitInfo2 mode = getHazard(i);
			if (mode.resistB == 2) {
				ordered.addElement(mode);
				hazards.removeElementAt(i);
				// Stepping i back revisits the element that shifted into slot i, so adjacent
				// resistB 2 entries are not skipped.
				i--;
			}
		}
		// Only entries other than resistB 2 remain here, so this pass picks the resistB 3 ones
		// without duplicating the first group.
		for (int i = 0; i < hazards.size(); i++) {
			UnitInfo2 mode = getHazard(i);
			if (mode.resistB == 3) {
				ordered.addElement(mode);
			}
		}
		// Entries of other resistB values leave the list here without release() being called on
		// them.
		hazards.removeAllElements();
		for (int i = 0; i < ordered.size(); i++) {
			hazards.addElement(ordered.elementAt(i));
		}
	}

	/**
	 * Sets resistB to 2 on members of entry's group whose kind is exactly entry.kind + 1 and whose
	 * elementA is at most GameState.gameLoop.turnCounter, which makes sortHazards keep them first.
	 * E.g. entry kind 1 at turn 5 flags a kind 2 member with elementA 4 but not one with elementA
	 * 6. With a non-null entry the hazard list must exist.
	 */
	public final void markAdjacentHazards(UnitInfo2 entry) {
		Vector group = hazardsInGroup(entry);
		for (int i = 0; i < group.size(); i++) {
			UnitInfo2 entry2 = (UnitInfo2) group.elementAt(i);
			if (entry2.kind == entry.kind + 1 && entry2.elementA <= GameState.gameLoop.turnCounter) {
				entry2.resistB = 2;
			}
		}
	}

	/**
	 * A hazard with count 0 acts as a group head: its group is every hazard whose count equals its
	 * level. Any other hazard's group is every hazard sharing its count, itself included. A null
	 * entry yields an empty group.
	 */
	private Vector hazardsInGroup(UnitInfo2 entry) {
		Vector group = new Vector();
		if (entry == null) {
			return group;
		}
		int i;
		UnitInfo2 entry2;
		if (entry.count == 0) {
			for (i = 0; i < hazards.size(); i++) {
				entry2 = getHazard(i);
				if (entry2.count == entry.level) {
					group.addElement(entry2);
				}
			}
		} else {
			for (i = 0; i < hazards.size(); i++) {
				entry2 = getHazard(i);
				if (entry2.count == entry.count) {
					group.addElement(entry2);
				}
			}
		}
		return group;
	}

	public final void removeHazard(int index) {
		if (hazards == null || hazards.isEmpty()) {
			return;
		}
		if (index >= hazards.size()) {
			return;
		}
		hazards.removeElementAt(index);
	}

	public final void addParticle(Menu entry) {
		if (entry == null) {
			return;
		}
		if (particles == null) {
			particles = new Vector();
		}
		particles.addElement(entry);
	}

	public final int particleCount() {
		return ((particles == null) || (particles.isEmpty())) ? 0 : particles.size();
	}

	public final Menu getParticle(int index) {
		if (particles == null || particles.isEmpty()) {
			return null;
		}
		if (index >= particles.size()) {
			return null;
		}
		return (Menu) particles.elementAt(index);
	}

	public final void removeParticle(int index) {
		if (particles == null || particles.isEmpty()) {
			return;
		}
		if (index >= particles.size()) {
			return;
		}
		particles.removeElementAt(index);
	}

	public final void clearParticles() {
		if (particles != null) {
			for (int i = 0; i < particles.size(); i++) {
				((Menu) particles.elementAt(i)).clearItems();
			}
			particles.removeAllElements();
			particles = null;
		}
	}

	public final void addEnemy(ItemSlot entry) {
		if (entry == null) {
			return;
		}
		if (enemies == null) {
			enemies = new Vector();
		}
		enemies.addElement(entry);
	}

	public final int enemyCount() {
		return ((enemies == null) || (enemies.isEmpty())) ? 0 : enemies.size();
	}

	/**
	 * Matches info.slot, so every enemy must carry a non-null info.
	 */
	public final ItemSlot findEnemyByKey(int key) {
		if (enemies == null || enemies.isEmpty()) {
			return null;
		}
		for (int i = 0; i < enemies.size(); i++) {
			ItemSlot entry = (ItemSlot) enemies.elementAt(i);
			if (entry.info.slot == key) {
				return entry;
			}
		}
		return null;
	}

	public final void removeEnemyById(int id, boolean remove) {
		if (enemies == null || enemies.isEmpty()) {
			return;
		}
		for (int i = 0; i < enemies.size(); i++) {
			ItemSlot entry = (ItemSlot) enemies.elementAt(i);
			if (entry.slotId == id) {
				// The info object no longer carries a slot key once the enemy is removed.
				entry.info.slot = -1;
				entry.reset(remove);
				enemies.removeElementAt(i);
				return;
			}
		}
	}

	/**
	 * Raises weight to power only for enemies with positive power; the enemy list must exist, as
	 * there is no null check.
	 */
	public final void healEnemies() {
		for (int i = 0; i < enemies.size(); i++) {
			ItemSlot entry = (ItemSlot) enemies.elementAt(i);
			if (entry.info.power > 0 && entry.info.weight < entry.info.power) {
				entry.info.weight = entry.info.power;
			}
		}
	}

	/**
	 * Unlike healEnemies, this test does not require power above 0.
	 */
	public final boolean anyEnemyWounded() {
		if (enemies == null || enemies.isEmpty()) {
			return false;
		}
		for (int i = 0; i < enemies.size(); i++) {
			ItemSlot entry = (ItemSlot) enemies.elementAt(i);
			if (entry.info.weight < entry.info.power) {
				return true;
			}
		}
		return false;
	}

	public final void clearEnemies() {
		if (enemies != null) {
			for (int i = 0; i < enemies.size(); i++) {
				((ItemSlot) enemies.elementAt(i)).reset(true);
			}
			enemies.removeAllElements();
			enemies = null;
		}
	}

	public final void addItem(ItemInfo2 psprite) {
		if (psprite == null) {
			return;
		}
		if (items == null) {
			items = new Vector();
		}
		items.addElement(psprite);
	}

	public final int itemCount() {
		return ((items == null) || (items.isEmpty())) ? 0 : items.size();
	}

	public final ItemInfo2 getItem(int index) {
		if (items == null || items.isEmpty()) {
			return null;
		}
		if (index >= items.size()) {
			return null;
		}
		return (ItemInfo2) items.elementAt(index);
	}

	public final void removeItemAt(int index) {
		if (items == null || items.isEmpty()) {
			return;
		}
		if (index >= items.size()) {
			return;
		}
		items.removeElementAt(index);
	}

	/**
	 * Removes every entry with the id; stepping i back keeps the element that shifted into slot i
	 * from being skipped. Null entries are passed over.
	 */
	public final void removeItemsById(int id) {
		if (items == null || items.isEmpty()) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			ItemInfo2 entry = (ItemInfo2) items.elementAt(i);
			if (entry != null && entry.itemId == id) {
				items.removeElementAt(i);
				i--;
			}
		}
	}

	/**
	 * Removes the first entry whose power equals the argument and returns its itemId; 0 comes back
	 * when nothing matches, so an itemId of 0 cannot be told apart from a miss.
	 */
	public final int takeItemByKind(short power) {
		if (items == null || items.isEmpty()) {
			return 0;
		}
		for (int i = 0; i < items.size(); i++) {
			ItemInfo2 entry = (ItemInfo2) items.elementAt(i);
			if (entry != null && entry.power == power) {
				items.removeElementAt(i);
				return entry.itemId;
			}
		}
		return 0;
	}

	public final void clearItems() {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				((ItemInfo2) items.elementAt(i)).dispose();
			}
			items.removeAllElements();
			items = null;
		}
	}

	public final void addCheckpoint(ItemRecord record) {
		if (record == null) {
			return;
		}
		if (checkpoints == null) {
			checkpoints = new Vector();
		}
		checkpoints.addElement(record);
	}

	public final ItemRecord getCheckpoint(int index) {
		return checkpoints == null ? null : (index >= checkpoints.size()) ? null
				: (ItemRecord) checkpoints.elementAt(index);
	}

	public final int checkpointCount() {
		return checkpoints == null ? 0 : checkpoints.size();
	}

	public final void removeCheckpoint(int index) {
		if (checkpoints == null) {
			return;
		}
		if (index >= checkpoints.size()) {
			return;
		}
		checkpoints.removeElementAt(index);
	}

	public final void clearCheckpoints() {
		if (checkpoints != null) {
			checkpoints.removeAllElements();
			checkpoints = null;
		}
	}

	/**
	 * Keeps paths ordered by element 0: the new array goes before the first stored one with a
	 * larger key, or at the end. Equal keys therefore stay in insertion order; e.g. keys 1, 3, 5
	 * plus a new 3 give 1, 3, 3, 5 with the new one third. Each array needs at least one element.
	 */
	public final void addPath(short[] path) {
		if (path == null) {
			return;
		}
		if (paths == null) {
			paths = new Vector();
		}
		int index = paths.size();
		for (int i = 0; i < paths.size(); i++) {
			short[] entry = getPath(i);
			if (entry[0] > path[0]) {
				index = i;
				break;
			}
		}
		paths.insertElementAt(path, index);
	}

	public final short[] getPath(int index) {
		if (paths == null) {
			return null;
		}
		if (index >= paths.size()) {
			return null;
		}
		return (short[]) paths.elementAt(index);
	}

	/**
	 * Returns the first path whose element 0 equals id.
	 */
	public final short[] findPathById(int id) {
		if (paths == null) {
			return null;
		}
		for (int i = 0; i < paths.size(); i++) {
			short[] entry = getPath(i);
			if (entry[0] == id) {
				return entry;
			}
		}
		return null;
	}

	public final int pathCount() {
		return paths == null ? 0 : paths.size();
	}

	/**
	 * Returns the position of the first path with element 0 equal to id; 0 comes back both for no
	 * match and for a match at the front, so callers cannot tell these apart.
	 */
	public final byte indexOfPath(byte id) {
		if (paths == null) {
			return (byte) 0;
		}
		byte index = (byte) 0;
		for (index = (byte) 0; index < paths.size(); index = (byte) (index + 1)) {
			short[] entry = (short[]) paths.elementAt(index);
			if (entry[0] == id) {
				return index;
			}
		}
		return (byte) 0;
	}

	public final void addScript(Game entry) {
		if (entry == null) {
			return;
		}
		if (scripts == null) {
			scripts = new Vector();
		}
		scripts.addElement(entry);
	}

	/**
	 * Falls back to findDefaultScript when no script has the requested kind, so the result is null
	 * only when neither kind is present.
	 */
	public final Game findScript(byte index) {
		if (scripts == null || scripts.isEmpty()) {
			return null;
		}
		for (int i = 0; i < scripts.size(); i++) {
			Game entry = (Game) scripts.elementAt(i);
			if (entry.kind == index) {
				return entry;
			}
		}
		return findDefaultScript();
	}

	private Game findDefaultScript() {
		if (scripts == null || scripts.isEmpty()) {
			return null;
		}
		for (int i = 0; i < scripts.size(); i++) {
			Game entry = (Game) scripts.elementAt(i);
			if (entry.kind == 0) {
				return entry;
			}
		}
		return null;
	}

	public final void clearScripts() {
		if (scripts != null) {
			scripts.removeAllElements();
			scripts = null;
		}
	}

	/**
	 * The previous animation's data is released before the new one is stored.
	 */
	public final void setAnimation(ResourceHolder palette) {
		releaseAnimation();
		animation = palette;
	}

	/**
	 * Increments hero.level and uses it as the new turn for turnCounter and hero.prevTurn, while
	 * hero.prevPhase takes hero.phase; with no hero nothing changes. As level is a byte, going
	 * past 127 wraps to -128.
	 */
	public final void advanceTurn() {
		if (hero != null) {
			hero.level = (byte) (hero.level + 1);
			turnCounter = hero.level;
			hero.prevPhase = hero.phase;
			hero.prevTurn = hero.level;
		}
	}

	private void releaseAnimation() {
		if (animation != null) {
			animation.releaseData();
			animation = null;
		}
	}

	/**
	 * Empties lists without each element's cleanup, unlike the clear methods; checkpoints, paths
	 * and all scalar fields are kept, and hero is dropped.
	 */
	public final void reset() {
		releaseAnimation();
		if (effects != null) {
			effects.removeAllElements();
			effects = null;
		}
		if (monsters != null) {
			monsters.removeAllElements();
			monsters = null;
		}
		if (projectiles != null) {
			projectiles.removeAllElements();
			projectiles = null;
		}
		if (hazards != null) {
			hazards.removeAllElements();
			hazards = null;
		}
		if (particles != null) {
			particles.removeAllElements();
			particles = null;
		}
		if (enemies != null) {
			enemies.removeAllElements();
			enemies = null;
		}
		if (items != null) {
			items.removeAllElements();
			items = null;
		}
		if (scripts != null) {
			scripts.removeAllElements();
			scripts = null;
		}
		hero = null;
	}

	/**
	 * E.g. lives 0 or -2 give 10, lives 3 gives 3.
	 */
	public final int livesOrDefault() {
		return (lives <= 0) ? 10 : lives;
	}
}
