/*
 * Loads a map's definitions and object grid from data streams into static tables, turns grid cells
 * into characters and areas, and draws the ground, layer and object cells. setHost must run first:
 * it binds the screen whose session and area supply images, events, NPCs and humans, and it clears
 * the tables. After loadMap, refreshTiles spawns objects. setViewport sizes a tile cache image
 * that drawMap fills strip by strip through drawTileRange and then blits. drawObjects then paints
 * the object layer from the offset that drawMap leaves in tileOffset.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapRenderer
{
    /**
     * Skill definitions keyed by their kind byte; findSkill matches on level instead, so the key
     * only serves storage.
     */
    private static Hashtable skills = new Hashtable();
    /**
     * Recipes keyed by primary slot; a later entry with the same key replaces the earlier one.
     */
    private static Hashtable recipes = new Hashtable();
    /**
     * Item records keyed by code; kind and flag are read as a footprint width and height in cells
     * by the spawning and drawing code.
     */
    private static Hashtable items = new Hashtable();
    private static short[] pinnedIds = null;
    /**
     * Number of grid ints read by the last loadGrid; on a failed read it holds how many arrived
     * before the error.
     */
    public static int loadedCount = 0;
    private static MapArray grid = new MapArray();
    private static GameScreen host;
    private static boolean needsRedraw = true;
    /**
     * firstCol to lastRow: the tile range now held in the cache image, compared with the camera to
     * find newly exposed strips.
     */
    private static int firstCol;
    private static int lastCol;
    private static int firstRow;
    private static int lastRow;
    /**
     * Cache size in tiles, set by setViewport; every map tile maps into it modulo these counts.
     */
    private static int viewCols;
    private static int viewRows;
    /**
     * Index of the first object triple used by drawObjects; it stays zero until drawMap has run
     * once.
     */
    private static int tileOffset = 0;

    public static void setHost(GameScreen gs)
    {
        host = gs;
        grid.world = gs;
        skills.clear();
        recipes.clear();
        items.clear();
        loadedCount = 0;
    }

    public static MapArray getGrid()
    {
        return grid;
    }

    /**
     * Reads the map's configs: the human and fixity blobs sent with the map (else the
     * /data/gamehuman.xconf and /data/gamefixity.xconf resources), then items, pinned ids and the
     * grid from the main blob. True when the grid was loaded.
     */
    public static boolean loadMap(Area area)
    {
        try
        {
            DataInputStream dis = area.openHumanStream();
            loadRecipes(dis != null ? dis : area.openHumanResource());
            dis = area.openFixityStream();
            loadSkills(dis != null ? dis : area.openFixityResource());
            dis = area.openMainStream();
            loadItems(dis);
            loadPinnedIds(dis);
            return loadGrid(dis);
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Each entry is primary and secondary slot bytes, a skipped string, a tertiary slot byte, then
     * a slot list. A slot whose second byte is zero or more is only queued as a (kind, value) pair
     * for swapSlots. A negative byte instead introduces a condition list, which is registered on a
     * new slot that is set into the bank.
     */
    public static void loadRecipes(DataInputStream dis) throws IOException
    {
		int skillCount = dis.readInt();
		for(int i = 0; i < skillCount; i++)
		{
			SlotBank slotBank = new SlotBank();
			slotBank.primarySlot = dis.readByte();
			slotBank.secondarySlot = dis.readByte();
			dis.readUTF();
			slotBank.tertiarySlot = dis.readByte();
			int number = dis.readInt();
			// Both arrays are sized to the full slot count; num tracks how many queued pairs are
			// actually filled.
			byte[] slotTags = new byte[number];
			byte[] slotValues = new byte[number];
			int num = 0;
			for(int j = 0; j < number; j++)
			{
				NameIndex slot = new NameIndex();
				slot.kind = dis.readByte();
				byte b;
				if((b = dis.readByte()) >= 0)
				{
					slotTags[num] = slot.kind;
					slotValues[num++] = b;
				} else
				{
					int count = dis.readInt();
					for(int k = 0; k < count; k++)
					{
						SearchFilter condition = new SearchFilter();
						condition.mode = dis.readByte();
						condition.text = dis.readUTF();
						condition.active = dis.readBoolean();
						// The second boolean is read and dropped to keep the stream aligned;
						// loadSkills reads the same condition layout.
						dis.readBoolean();
						condition.state = dis.readByte();
						// A label string follows only for state 3; any other state has none, and
						// misreading this would shift every later field.
						if(condition.state == 3)
							condition.label = dis.readUTF();
						slot.register(condition);
					}
					slotBank.setSlot(slot);
				}
			}
			// The loop stops before num, so only the queued positions are applied.
			for(int j = 0; j < num; j++)
				slotBank.swapSlots(slotTags[j], slotValues[j]);
			recipes.put(new Byte(slotBank.primarySlot), slotBank);
		}
   }

    /**
     * Each skill is kind and level bytes, a skipped string, then a counted condition list in the
     * same layout that loadRecipes uses for its slots.
     */
    public static void loadSkills(DataInputStream dis) throws IOException
    {
		int skillCount = dis.readInt();
		for(int i = 0; i < skillCount; i++)
		{
			NameIndex level = new NameIndex();
			level.kind = dis.readByte();
			level.level = dis.readByte();
			dis.readUTF();
			int count = dis.readInt();
			for(int j = 0; j < count; j++)
			{
				SearchFilter condition = new SearchFilter();
				condition.mode = dis.readByte();
				condition.text = dis.readUTF();
				condition.active = dis.readBoolean();
				dis.readBoolean();
				condition.state = dis.readByte();
				if(condition.state == 3)
					condition.label = dis.readUTF();
				level.register(condition);
			}
			skills.put(new Byte(level.kind), level);
		}
    }

    /**
     * Each item is a short code, then flag and kind bytes; a duplicate code overwrites the earlier
     * record.
     */
    public static void loadItems(DataInputStream dis) throws IOException
    {
		int iCount = dis.readInt();
		for(int i = 0; i < iCount; i++)
		{
			CommandRecord item = new CommandRecord();
			item.code = dis.readShort();
			item.flag = dis.readByte();
			item.kind = dis.readByte();
			items.put(new Short(item.code), item);
		}
    }

    /**
     * Replaces any previous array; a count of zero gives an empty array.
     */
    public static void loadPinnedIds(DataInputStream dis) throws IOException
    {
		int num = dis.readInt();
		pinnedIds = new short[num];
		for(int i = 0; i < num; i++)
			pinnedIds[i] = dis.readShort();
    }

    private static Image getTileImage(short id)
    {
        return host.session.area.getImage(id);
    }

    public static CommandRecord getItemInfo(short id)
    {
        return (CommandRecord)items.get(new Short(id));
    }

    /**
     * Builds an area from the event for this texture and the first skill whose level matches, and
     * returns null if either is missing. Without an item record it prints a warning and leaves the
     * cell size as the constructor set it.
     */
    private static AreaObject buildArea(short textureId, byte level)
    {
		NameIndex skill = findSkill(level);
		SocialTab area = host.session.area.getEvent(textureId);
		if(skill == null || area == null)
		{
			return null;
		} else
		{
			AreaObject areaObject = new AreaObject(area, skill);
			CommandRecord itemInfo = getItemInfo(textureId);
			if(itemInfo == null)
			{
				System.out.println("-------------WARNING-------------");
				System.out.println((new StringBuffer()).append("Fixity : ").append(textureId).append(" can not set item area.").toString());
			} else
			{
				areaObject.cellX = itemInfo.kind;
				areaObject.cellY = itemInfo.flag;
			}
			return areaObject;
		}
    }

    /**
     * Level picks the source: 1 asks the area for an NPC, 2 asks it for a human, and any other
     * value yields no battler and so null. The recipe must match both the hat id and the level.
     */
    private static HumanActor buildCharacter(short charId, byte hatId, byte level)
    {
        SlotBank recipe = findRecipe(hatId, level);
        BattleState battler = null;
        switch(level)
        {
        default:
            break;

        case 1:
            battler = host.session.area.getNpc(charId);
            break;

        case 2:
            battler = host.session.area.getHuman(charId);
            break;
        }
        if(recipe == null || battler == null)
        {
            return null;
        } else
        {
            HumanActor human_actor = new HumanActor(battler, recipe);
            CommandRecord itemInfo = getItemInfo(charId);
            if(itemInfo == null)
            {
                System.out.println("-------------WARNING-------------");
                System.out.println((new StringBuffer()).append("Human : ").append(charId).append(" can not set item area.").toString());
            } else
            {
				human_actor.halfHeight = itemInfo.kind;
				human_actor.halfWidth = itemInfo.flag;
            }
            return human_actor;
        }
    }

    /**
     * Returns the first recipe whose secondary and tertiary slots match; with several matches, the
     * Hashtable's enumeration order decides which one.
     */
    public static SlotBank findRecipe(byte type, byte level)
    {
		for(Enumeration e = recipes.elements(); e.hasMoreElements();)
		{
			SlotBank recipe;
			if((recipe = (SlotBank)e.nextElement()).secondarySlot == type && recipe.tertiarySlot == level)
				return recipe;
		}

		return null;
    }

    private static NameIndex findSkill(byte id)
    {
		Enumeration e = skills.elements();
		
		while(e.hasMoreElements())
		{
			NameIndex name;
			if((name = (NameIndex)e.nextElement()).level == id)
				return name;
		}

		return null;
    }

    /**
     * Reads a count, then that many ints, and hands them to the grid only once all are read; a
     * short stream returns false and leaves the grid unchanged.
     */
    public static boolean loadGrid(DataInputStream dis)
    {
		int size;
        try
        {
			int[] array = new int[size = dis.readInt()];
			loadedCount = 0;
			for(int i = 0; i < size; i++)
			{
				array[i] = dis.readInt();
				loadedCount++;
			}

			grid.load(array);
            return true;
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Walks every object triple column by column. The index starts past the tile layer and base
     * offset and advances three per cell, so cell (p, i) sits at start + 3 * (p * height + i).
     * Triples with a positive id and state 0 are spawned, type 1 as characters and type 2 as
     * areas. The result is true if any triple matched, even when nothing could be built.
     */
    public static boolean refreshTiles()
    {
		byte id;
        int count = grid.tileLayerSize + grid.baseOffset;
        boolean flag = false;
        for(int p = 0; p < grid.width; p++)
        {
            for(int i = 0; i < grid.height; i++)
            {
                // each object cell is a triple: id, type, state
                short tileId = (short)grid.getCell(count++);
                short flagByte = (short)grid.getCell(count++);
                short metaByte = (short)grid.getCell(count++);
                if(tileId > 0 && flagByte == 1 && metaByte == 0)
                {
                    CommandRecord itemInfo = getItemInfo(tileId);
                    Point pt = new Point(p, i);
                    // The human kind for this id becomes the level that selects NPC or human
                    // inside buildCharacter.
                    id = host.session.area.humanKind(tileId);
                    HumanActor ha = buildCharacter(tileId, (byte)0, id);
                    if(ha == null)
                    {
                        // Without an item entry there is no footprint size, so nothing is cleared.
                        if(itemInfo != null)
                            grid.clearArea(pt, itemInfo.flag, itemInfo.kind);
                    } else
                    {
                        ha.controller = host;
                        ha.setTarget(pt);
						ha.setPosition(pt);
						long scheduleAt;
						// The query takes row before column. A positive value defers the actor to
						// that scheduled time and frees its footprint now; otherwise the actor is
						// drawn into the grid at once.
						if((scheduleAt = host.session.area.findNpcValue(tileId, i, p)) > 0L)
						{
							host.session.scheduleEntityAt(scheduleAt, ha);
							if(itemInfo != null)
								grid.clearArea(pt, itemInfo.flag, itemInfo.kind);
						} else
						{
							EntityManager.drawEntity(getGrid(), ha, ha.targetPos);
							// Only types 1 and 2 are registered with the session; other types are
							// drawn into the grid but not registered.
							if(ha.getType() == 2)
								host.session.registerEntity(ha);
							else
							if(ha.getType() == 1)
								host.session.registerEntity(ha);
						}
                    }
                    flag = true;
                } else
                if(tileId > 0 && flagByte == 2 && metaByte == 0)
                {
                    CommandRecord itemInfo = getItemInfo(tileId);
                    Point pfl = new Point(p, i);
					SocialTab article;
					// An event entry already found for this cell means only the footprint is
					// cleared and no area is built.
					if((article = host.session.area.findEventEntry(tileId, i, p)) != null)
					{
						if(itemInfo != null)
							grid.clearArea(pfl, itemInfo.flag, itemInfo.kind);
					} else
					{
						// buildArea can return null, in which case no area is placed.
						AreaObject areaObject = buildArea(tileId, (byte)0);
						if(areaObject != null)
						{
							areaObject.position = pfl;
							host.session.addSkill(areaObject);
							// count already points past this triple, so count - 1 is its state
							// cell, and stepping (dx + height * dy) triples reaches each footprint
							// cell. For example, with height 10, dx 1 and dy 1, the index is count
							// - 1 + 33: the state cell one step along each axis.
							for(int dy = 0; dy < areaObject.cellY; dy++)
							{
								for(int dx = 0; dx < areaObject.cellX; dx++)
									grid.setCell(count + (dx + grid.height * dy) * 3 - 1, areaObject.getPower());
							}
						}
					}
					flag = true;
				}
            }
        }
        // The event and NPC entries consulted in this pass are cleared once it finishes.
        host.session.area.clearEventEntries();
        host.session.area.clearNpcEntries();
        return flag;
    }

    /**
     * Cache columns are the tiles needed to cover the width plus one spare. With 16-pixel tiles,
     * width 240 gives 16 and width 250 gives 17. The cache is then marked for a full redraw.
     */
    public static void setViewport(int width, int height)
    {
        viewCols = width % Point.tileWidth() != 0 ? (width / Point.tileWidth()) + 2 : (width / Point.tileWidth()) + 1;
        viewRows = height % Point.tileHeight() != 0 ? (height / Point.tileHeight()) + 2 : (height / Point.tileHeight()) + 1;
        needsRedraw = true;
    }

    /**
     * The cache is a wrap-around ring of viewCols by viewRows tiles. After a flagged full redraw,
     * only the strip of columns or rows newly in view is drawn. The cache is then blitted four
     * times, shifted by the camera modulo its pixel size, so the wrapped halves join. For example,
     * with a cache 256 pixels wide and cameraX 300, the offset is 44 and copies land at -44 and
     * 212.
     */
    public static void drawMap(Graphics g, Image tile, int cameraX, int cameraY)
    {
        int left = cameraX / Point.tileWidth();
        int right = (left + viewCols) - 1;
        int top = cameraY / Point.tileHeight();
        int bottom = (top + viewRows) - 1;
        if(needsRedraw)
        {
            needsRedraw = false;
			drawTileRange(tile.getGraphics(), left, right, top, bottom);
            firstCol = left;
            lastCol = right;
            firstRow = top;
            lastRow = bottom;
        }
        if(left != firstCol)
        {
			if(left > firstCol)
				drawTileRange(tile.getGraphics(), lastCol + 1, right, top, bottom);
			else
				drawTileRange(tile.getGraphics(), left, firstCol - 1, top, bottom);
            firstCol = left;
            lastCol = right;
        }
        if(top != firstRow)
        {
			if(top > firstRow)
				drawTileRange(tile.getGraphics(), left, right, lastRow + 1, bottom);
			else
				drawTileRange(tile.getGraphics(), left, right, top, firstRow - 1);
            firstRow = top;
            lastRow = bottom;
        }
        int max_width = viewCols * Point.tileWidth();
        int max_height = viewRows * Point.tileHeight();
        int offset_x = cameraX % max_width;
        int offset_y = cameraY % max_height;
        g.drawImage(tile, -offset_x, -offset_y, 0);
        g.drawImage(tile, max_width - offset_x, -offset_y, 0);
        g.drawImage(tile, -offset_x, max_height - offset_y, 0);
        g.drawImage(tile, max_width - offset_x, max_height - offset_y, 0);
        // Set here so that drawObjects finds the object triples; drawObjects depends on drawMap
        // having run.
        tileOffset = grid.tileLayerSize + 1;
    }

    /**
     * Each tile (ax, ay) is drawn into cache slot (ax mod viewCols, ay mod viewRows), clipped to
     * that slot. The ground id in cell 0 is the same for every slot and needs an item record,
     * whose kind and flag give its span. Off-span tiles draw the image shifted one tile left or
     * up. A missing image leaves the slot black.
     */
    private static void drawTileRange(Graphics g, int left, int right, int top, int bottom)
    {
        for(int ay = top; ay <= bottom; ay++)
        {
			int y = ay % viewRows * Point.tileHeight();
            for(int ax = left; ax <= right; ax++)
            {
				int x = ax % viewCols * Point.tileWidth();
                g.setClip(x, y, Point.tileWidth(), Point.tileHeight());
                // cell 0 holds the ground tile
                short tileId;
                CommandRecord itemInfo = getItemInfo(tileId = (short)grid.getCell(0));
                Image img = getTileImage(tileId);
				byte spanX = itemInfo.kind;
				byte spanY = itemInfo.flag;
                if(img != null)
                {
                    if(ay % spanY == 0)
                    {
                        if(ax % spanX == 0)
							g.drawImage(img, x, y, 0);
						else
							g.drawImage(img, x - Point.tileWidth(), y, 0);
					} else
					if(ax % spanX == 0)
						g.drawImage(img, x, y - Point.tileHeight(), 0);
					else
						g.drawImage(img, x - Point.tileWidth(), y - Point.tileHeight(), 0);
                } else
                {
                    g.setColor(0);
					g.fillRect(x, y, Point.tileWidth(), Point.tileHeight());
                }
                // The layer cell is indexed with the grid height as its row length, starting just
                // after cell 0.
                short rowLength = (short)grid.height;
                short tileVariant;
				if((tileVariant = (short)grid.getCell(1 + ay * rowLength + ax)) > 0)
				{
					getItemInfo(tileVariant);
					if((img = getTileImage(tileVariant)) != null)
						g.drawImage(img, x, y, 0);
				} else
				if(tileVariant == -1)
				{
					// covered cell: look back for the tile that spans over it
					boolean flag = false;
					// For -1, rings 1 to 3 are searched. First the column pos tiles to the left is
					// scanned from this row up pos rows, then the row pos tiles up is scanned from
					// the left toward this column. Off-grid reads count as 0, and a 0 ends that
					// scan, while -1 cells are passed over. The first positive tile is drawn
					// shifted back by its distance, so the part of its image over this slot shows
					// through the clip.
					for(int pos = 1; pos < 4; pos++)
					{
						for(int up = 0; up < pos + 1; up++)
						{
							short tile;
							if(ax - pos >= 0 && ay - up >= 0)
								tile = (short)grid.getCell(1 + (ay - up) * grid.height + (ax - pos));
							else
								tile = 0;
							// For example, at pos 1 and up 0, the tile just to the left is drawn
							// one tile width left of this slot.
							if(tile > 0)
							{
								getItemInfo(tile);
								if((img = getTileImage(tile)) != null)
									g.drawImage(img, x - pos * Point.tileWidth(), y - up * Point.tileHeight(), 0);
								flag = true;
								break;
							}
							if(tile == 0)
								break;
						}
						if(flag)
							break;
						for(int step = 1; step <= pos; step++)
						{
							short ot;
							if(ay - pos >= 0 && ax - pos + step >= 0)
								ot = (short)grid.getCell(1 + (ay - pos) * grid.height + (ax - pos + step));
							else
								ot = 0;
							if(ot > 0)
							{
								getItemInfo(ot);
								if((img = getTileImage(ot)) != null)
									g.drawImage(img, x - (pos - step) * Point.tileWidth(), y - pos * Point.tileHeight(), 0);
								flag = true;
								break;
							}
							if(ot == 0)
								break;
						}

						if(flag)
							break;
					}

				}
			}
		}
    }

    /**
     * Draws the object triples in the given ranges, widened by 12 cells on each side and clamped
     * to the grid. col steps over the width and sets y; row steps over the height and sets x. The
     * second cell picks the layer: 0 is a static image, 1 is an entity and 2 is an area, each
     * found by the id in the third cell. Other values draw nothing.
     */
    public static void drawObjects(Graphics g, int cameraX, int cameraY, int startI, int endI, int startJ, int endJ, long tick, boolean drawAllies)
    {
        startI -= 12;
        endI += 12;
        if(startI < 0)
            startI = 0;
        if(endI > grid.width)
            endI = grid.width;
        startJ -= 12;
        endJ += 12;
        if(startJ < 0)
            startJ = 0;
        if(endJ > grid.height)
            endJ = grid.height;
        for(int col = startI; col < endI; col++)
        {
            for(int row = startJ; row < endJ; row++)
            {
                int index = tileOffset + grid.height * 3 * col + 3 * row;
                short tileId;
                if((tileId = (short)grid.getCell(index)) > 0)
                {
                    int layer = grid.getCell(index + 1);
                    CommandRecord itemInfo = getItemInfo(tileId);
                    switch(layer)
                    {
                    default:
                        break;

                    case 0:
                        Image img;
                        if((img = getTileImage(tileId)) != null)
                        {
							int areaWidth = itemInfo.kind * Point.tileWidth();
							int areaHeight = itemInfo.flag * Point.tileHeight();
							// The image is centred horizontally on its footprint and
							// bottom-aligned. For example, a 40-pixel image over two 16-pixel
							// tiles gets offsetX 20 - 16 = 4.
							int offsetX = img.getWidth() / 2 - areaWidth / 2;
							int offsetY = img.getHeight() - areaHeight;
							g.drawImage(img, row * Point.tileWidth() - offsetX + cameraX, col * Point.tileHeight() - offsetY + cameraY, 0);
						}
						break;

					case 1:
						// Entities are drawn only when drawAllies is set.
						if(drawAllies)
						{
							short targetId = (short)grid.getCell(index + 2);
							HumanActor actor;
							if((actor = host.session.getEntity(targetId)) != null)
							{
								switch(actor.getType())
								{
								case 0:
									// Type 0 entities draw only while their hit points are above zero.
									if(actor.creature.hero.hitPoints > 0)
										actor.paint(g, cameraX, cameraY);
									break;

								default:
									actor.paint(g, cameraX, cameraY);
									break;
								}
							}
							// The clip is reset to a fixed 240 by 320 after each paint, so a clip
							// left by the paint does not limit later draws.
							g.setClip(0, 0, 240, 320);
						}
						break;

					case 2:
						short areaId = (short)grid.getCell(index + 2);
						AreaObject areaObject;
						if((areaObject = host.session.getSkill(areaId)) != null)
							areaObject.draw(g, cameraX, cameraY);
						g.setClip(0, 0, 240, 320);
						break;
					}
				}
			}
		}
    }
}
