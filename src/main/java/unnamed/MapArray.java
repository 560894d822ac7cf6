/*
 * Holds a grid map in one flat int array and decides whether a moving body of a given size may
 * step in one of eight directions. load unpacks an encoded int stream into a header value, a tile
 * layer with one value per cell and an object layer with three slots per cell. canMove then probes
 * the cells just past the body's edge through checkAlongSide, checkAcross and checkDiagonal, and
 * each passes its probed cells to checkCell. A blocking cell fires triggerTile, which looks up an
 * entity or skill in world.session and applies the command to it. fillRect and clearArea rewrite
 * object-layer slots directly.
 */
package unnamed;

public final class MapArray
{
      public static final Byte TYPE_MARKER;
      /**
       * Layout after load: index 0 holds data[5], then tileLayerSize tile values, then three slots
       * per cell for objects. Within each layer, cell (x,y) sits at position x*height+y. The array
       * is null until load runs, so getCell, setCell and every movement check throw before then.
       */
      private int[] cells;
      public int width;
      public int height;
      /**
       * Always 1 after load, so the tile layer starts just past the single header value in
       * cells[0].
       */
      public int baseOffset;
      /**
       * Equals width*height, and is also the distance from baseOffset to the start of the object
       * layer.
       */
      public int tileLayerSize;
      private int objectLayerSize;
      /**
       * Must be set before a movement check reaches a blocking cell whose object type is 1 or 2,
       * because triggerTile reads world.session.
       */
      public GameScreen world;

      static
      {
            // Only the third Byte built here is kept, in TYPE_MARKER; the first two are created
            // and dropped.
            new Byte((byte)1); 
            new Byte((byte)2); 
            TYPE_MARKER = new Byte((byte)3); 
      }

      public MapArray()
      {
            cells = null;
      }

      /**
       * Reads width from data[1], height from data[2], the header from data[5] and the tile entry
       * count from data[6]. The tile entries follow, then an object int count, then value pairs.
       * data[0], data[3] and data[4] are never read, and an array that is too short throws
       * ArrayIndexOutOfBoundsException.
       */
      public final void load(int[] data)
      {
            // prefix is the read cursor; the bare increments walk it past the fixed header so that
            // it reaches 6 at the tile count.
            int prefix=0;
            prefix++; 
            prefix++; 
            width = data[1];
            prefix++; 
            height = data[2];
            prefix++; 
            baseOffset = 1; 
            tileLayerSize = width * height;
            // Objects layer (3 values per cell)
            objectLayerSize = width * height * 3;
            // A new int array is all zeros, so any object slot that data does not name reads as 0,
            // which checkCell treats as open.
            cells = new int[baseOffset + tileLayerSize + objectLayerSize];
            prefix++; 
            int id = 0;
            int x = 0;
            int y = 0;
            cells[0] = data[5];
            prefix++;
            // Tile layer (one value per cell)
            int count=data[prefix++];
            // The first tile entry is read from data[7], just after count, and prefix ends just
            // past the last tile entry.
            for (int i = 0; i < count; i++)
            {
                  int v=data[prefix++];
                  if (v < 0)
                  {
                        // A negative entry is a bare position p with id -1, decoded as x =
                        // p/(height+1) and y = p%(height+1).
                        x = Math.abs(v) / (height+1);
                        y=Math.abs(v) % (height+1);
                        id = -1 ;
                  }
                  else
                  {
                        // A non-negative entry packs position*40000 + id. Example with height 10:
                        // v = 1000007 gives cell 25 and id 7, so x = 25/11 = 2 and y = 25%11 = 3,
                        // stored at cells[1 + 2*10 + 3] = cells[24].
                        int cell = v / 40000;
                        id = v % 40000;
                        x = cell / (height+1);
                        y=cell % (height+1);
                  }
                  cells[baseOffset + (x * height + y)] = id;
            }
            // Object layer (each entry sets slots 0 and 1 of a cell)
            count=data[prefix++];
            // Here count is a number of ints, not entries: each pass consumes two ints and i steps
            // by 2, so a count of 6 reads three pairs.
            for (int i = 0; i < count; i+=2)
            {
                  int v=data[prefix++];
                  // The second int of each pair goes unchanged into slot 1, which triggerTile
                  // reads as the object type.
                  int pass=data[prefix++];
                  if (v < 0)
                  {
                        // Unlike the tile layer, a negative object entry is divided by 40000
                        // before decoding. Integer division truncates toward zero, so v = -1000007
                        // gives helper -25 and position 25.
                        int helper = v / 40000;
                        x = Math.abs(helper) / (height+1);
                        y=Math.abs(helper) % (height+1);
                        id = -1 ;
                  }
                  else
                  {
                        int cell = v / 40000;
                        id = v % 40000;
                        x = cell / (height+1);
                        y=cell % (height+1);
                  }
                  // Slot 2, which triggerTile uses as the lookup id, is not written here, so it
                  // keeps 0 in a fresh array until setCell or fillRect writes it.
                  int layerIndex = baseOffset + tileLayerSize + (x * height + y) * 3;
                  cells[layerIndex] = id;
                  cells[layerIndex+1] = pass;
            }
      }

      /**
       * Takes a raw flat index into cells with no layer or bounds check; callers add baseOffset
       * and layer offsets themselves.
       */
      public final int getCell(int displayby)
      {
            return cells[displayby];
      }

      /**
       * Takes a raw flat index like getCell; an index outside the array throws
       * ArrayIndexOutOfBoundsException.
       */
      public final void setCell(int displayby, int velocity)
      {
            cells[displayby] = velocity;
      }

      /**
       * Returns 1 when the moved body would leave the map, 2 when a probed cell blocks, and 0 when
       * the way is clear or direction is outside 0 to 7. Directions 0 and 4 probe the row past the
       * high-y and low-y edges; 2 and 6 probe the column past the low-x and high-x edges. Each odd
       * direction combines its two neighbours with one corner probe, for example 1 = 0 + 2 plus
       * corner 1.
       */
      public final byte canMove(Command cc, byte direction, Point moveTo, int player_height, int player_width, int speed)
      {
            switch (direction)
            {
                case 0:
                    // Bounds are tested on moveTo, the body's low-x, low-y corner. With height 20
                    // and player_height 2, y 18 is rejected and y 17 passes.
                    if (moveTo.y > height - player_height - 1)
                    {
                            return 1;
                    }
                    if (checkAlongSide(cc, true, moveTo, player_height, player_width, speed))
                    {
                            return 0;
                    }
                    return 2;
                case 2:
                    if (moveTo.x < 1)
                    {
                            return 1;
                    }
                    if (checkAcross(cc, true, moveTo, player_height, player_width, speed))
                    {
                            return 0;
                    }
                    return 2;
                case 4:
                    if (moveTo.y < 1)
                    {
                            return 1;
                    }
                    if (checkAlongSide(cc, false, moveTo, player_height, player_width, speed))
                    {
                            return 0;
                    }
                    return 2;
                case 6:
                    if (moveTo.x > width - player_width - 1)
                    {
                            return 1;
                    }
                    if (checkAcross(cc, false, moveTo, player_height, player_width, speed))
                    {
                            return 0;
                    }
                    return 2;
                case 1:
                    if (moveTo.y > height - player_height - 1)
                    {
                            return 1;
                    }
                    if (moveTo.x < 1)
                    {
                            return 1;
                    }
                    // && short-circuits, so once one probe blocks, the later probes and their
                    // triggers do not run.
                    if ((checkAlongSide(cc, true, moveTo, player_height, player_width, speed) && checkAcross(cc, true, moveTo, player_height, player_width, speed)) && checkDiagonal(cc, 1, moveTo, player_height, player_width, speed))
                    {
                            return 0;
                    }
                    return 2;
                case 7:
                    // This x limit is one tighter than direction 6 (width - player_width - 2
                    // instead of -1); direction 5 uses the same tighter limit.
                    if (moveTo.x > width - player_width - 2)
                    {
                            return 1;
                    }
                    if (moveTo.y > height - player_height - 1)
                    {
                            return 1;
                    }
                    if ((checkAlongSide(cc, true, moveTo, player_height, player_width, speed) && checkAcross(cc, false, moveTo, player_height, player_width, speed)) && checkDiagonal(cc, 4, moveTo, player_height, player_width, speed))
                    {
                            return 0;
                    }
                    return 2;
                case 3:
                    if (moveTo.x < 1)
                    {
                            return 1;
                    }
                    if (moveTo.y < 1)
                    {
                            return 1;
                    }
                    if ((checkAlongSide(cc, false, moveTo, player_height, player_width, speed) && checkAcross(cc, true, moveTo, player_height, player_width, speed)) && checkDiagonal(cc, 2, moveTo, player_height, player_width, speed))
                    {
                            return 0;
                    }
                    return 2;
                case 5:
                    if (moveTo.x > width - player_width - 2)
                    {
                            return 1;
                    }
                    if (moveTo.y < 1)
                    {
                            return 1;
                    }
                    if ((checkAlongSide(cc, false, moveTo, player_height, player_width, speed) && checkAcross(cc, false, moveTo, player_height, player_width, speed)) && checkDiagonal(cc, 3, moveTo, player_height, player_width, speed))
                    {
                            return 0;
                    }
                    return 2;
            }
            return 0;
      }

      /**
       * Probes a row of width cells starting at moveTo.x. With position true the row is at
       * moveTo.y + height + velocity - 1, otherwise at moveTo.y - velocity; for moveTo.y 5, height
       * 2 and velocity 1 that gives 7 or 4. Here height and width shadow the map fields and mean
       * the body's size. The method stops at the first blocking cell, so only that cell's trigger
       * fires.
       */
      private boolean checkAlongSide(Command cc, boolean position, Point moveTo, int height, int width, int velocity)
      {
            for (int i = 0; i < width; i++)
            {
                  int x=moveTo.x + i;
                  int y;
                  if (position)
                  {
                        y=moveTo.y + height + (velocity - 1);
                  }
                  else
                  {
                        y=moveTo.y - velocity;
                  }
                  if (!checkCell(cc, getLayerCell(x,y, 0),x,y))
                  {
                        return false;
                  }
            }
            return true;
      }

      /**
       * Judges the slot-0 object value of a cell. -1 or any positive value blocks, after first
       * firing triggerTile for that cell. 0 and other negatives pass, including the -100 that
       * getLayerCell returns off the map. A null command blocks without triggering.
       */
      private boolean checkCell(Command cc, int value,int x,int y)
      {
            if (cc==null)
            {
                        return false;
            }
            if (value == -1)
            {
                  triggerTile(cc,x,y);
                  return false;
            }
            if (value > 0)
            {
                triggerTile(cc,x,y);
                return false;
            }
            return true;
      }

    /**
     * Applies the same rule as checkCell but fires no trigger and needs no map instance.
     */
    public static boolean isClear(Command cc, int value)
    {
        if (cc==null)
        {
                    return false;
        }
        if (value==-1)
        {
                    return false;
        }
        if (value > 0)
        {
            return false;
        }
        return true;
    }
    /**
     * Reads slot 1 of the cell as the object type and slot 2 as the lookup id, both narrowed to
     * short; an id of 0 means there is nothing to trigger. Type 1 looks up a HumanActor and type 2
     * an AreaObject. Any other type, or a command type not handled below, does nothing.
     */
    private void triggerTile(Command cc,int x,int y)
    {
            short type=(short)getLayerCell(x,y,1);
            short id=(short)getLayerCell(x,y,2);
            if (id == 0)
            {
                return;
            }
            if (type == 1)
            {
                HumanActor human = world.session.getEntity(id);
                if (human == null)
                {
                    System.out.println(("Class MapArray:Human is Null(Hashcode:" + id) + ") ");
                    return;
                }
                // For command type 0 the command acts on the human; for type 2 the human receives
                // the command instead.
                switch (cc.getType())
                {
                    case 0:
                        cc.applyCommand(human);
                        return;
                    case 2 :
                        // A type 2 mover (monster) is applied only to a human whose recipe level is zero.
                        if (human.level.tertiarySlot == 0)
                        {
                            human.applyCommand(cc);
                        }
                        return;
                }
                return ;
            } else
            if (type == 2)
            {
                // An area object receives only commands of type 0.
                AreaObject fixity =  world.session.getSkill(id);
                if (fixity != null)
                {
                    switch (cc.getType())
                    {
                        case 0:
                            cc.applyCommand(fixity);
                            return;
                    }
                } else
                {
                    // When no area object has this id, a human with the same id is looked up only
                    // to log a second message; nothing is applied to it.
                    System.out.println( ("Class MapArray:Fixity is Null(Hashcode:" + id) + ") ");
                    HumanActor human = world.session.getEntity(id);
                    if (human != null)
                    {
                        System.out.println( ("Class MapArray:Fixity should be Human(Hashcode:" + id) + ") ");
                    }
                    return;
                }
                return ;
            } else
            {
                return;
            }
    }

    /**
     * Reads slot layer (0 to 2) of the object layer for cell (x,y); the index equals baseOffset +
     * tileLayerSize + (x*height + y)*3 + layer. Example with height 10 and width 8: cell (2,3),
     * layer 1 gives 1 + 80 + 69 + 1 = 151. Off-map coordinates return -100 instead of throwing,
     * and layer itself is not range-checked.
     */
    public final int getLayerCell(int x,int y,int layer)
    {
        if ((x < width && y < height) && (x >= 0 && y >= 0))
        {
            return getCell(tileLayerSize + baseOffset + (((x * height + (y+1)) * 3)-3)+layer);
        } else
        {
            return -100;
        }
    }
    /**
     * Probes a column of height cells beside the body, one for each y from moveTo.y. With position
     * true the column is at moveTo.x - velocity, otherwise at moveTo.x + width + velocity - 1.
     */
    private boolean checkAcross(Command cc, boolean position, Point moveTo, int height, int width, int velocity)
    {
        for (int i = 0; i < height; i++)
        {
            int x;
            if (position)
            {
                x=moveTo.x - velocity;
            } else
            {
                x=moveTo.x + width + (velocity - 1);
            }
            int y=moveTo.y + i;
            if (!checkCell(cc, getLayerCell(x,y, 0),x,y))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Probes the single corner cell past both edges: 1 is low x and high y, 2 low x and low y, 3
     * high x and low y, 4 high x and high y. Any other value leaves x and y at 0 and probes cell
     * (0,0).
     */
    private boolean checkDiagonal(Command cc, int nettoColor, Point moveTo, int height, int width, int velocity)
    {
        int x=0;
        int y=0;
        switch (nettoColor)
        {
            case 1: // '\001'
                x=moveTo.x - velocity;
                y=moveTo.y + height + (velocity - 1);
                break;

            case 2: // '\002'
                x=moveTo.x - velocity;
                y=moveTo.y - velocity;
                break;

            case 3: // '\003'
                x=moveTo.x + width + (velocity - 1);
                y=moveTo.y - velocity;
                break;

            case 4: // '\004'
                x=moveTo.x + width + (velocity - 1);
                y=moveTo.y + height + (velocity - 1);
                break;
        }
        if (!checkCell(cc, getLayerCell(x,y, 0),x,y))
        {
            return false;
        }
        return true;
    }

      /**
       * Writes one object-layer slot (element, 0 to 2) over a block starting at cell (x,y): i
       * steps x through height cells and j steps y through width cells. Only the starting cell
       * gets fill and every other cell gets empty. No bounds check is made, so an index past the
       * array end throws.
       */
      public final void fillRect(int x,int y, int element,short fill, int height, int width, short empty)
      {
            int base = tileLayerSize + baseOffset;
            for (int i = 0; i < height; i++)
            {
                for (int j = 0; j < width; j++)
                {
                    // Uses the same index formula as getLayerCell, with the map's height field
                    // rather than the height parameter.
                    int index = base + (((x+i) * this.height + ((y+j)+1))*3-3) + element;
                    if (i == 0 && j == 0)
                    {
                          setCell(index, fill);
                    }
                    else
                    {
                          setCell(index, empty);
                    }
                }
            }
      }

    /**
     * Resets the rectangle to hold no object: slots 0 and 2 become 0 and slot 1 becomes -1. Fill
     * and empty are equal, so the starting cell gets the same values. Afterwards checkCell lets
     * these cells pass, and triggerTile would find id 0.
     */
    public final void clearArea(Point p,int height,int width)
    {
        for (int i=0;i<3;i++)
        {
            int type=0;
              if (i == 1)
              {
                  type=-1;
              }
            fillRect(p.x,p.y,i,(short)type, height, width, (short)type);
        }
    }

}
