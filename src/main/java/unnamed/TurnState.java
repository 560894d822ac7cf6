/*
 * Holds the mutable fields of one turn or action, plus two lists: one of nonzero ints and one of
 * ItemInfo2 entries. Each list is created on its first add and dropped by clear and resetFully.
 * The count and getter methods treat a missing list as empty, so callers need no null checks.
 */
package unnamed;

import java.util.Vector;

public final class TurnState
{
      public byte phase;
      public byte subPhase;
      public byte facing;
      public byte stance;
      public int startX;
      public int startY;
      public int targetId;
      public byte actionType;
      public int damage;
      public byte element;
      public int[] extraData;
      public int turn;
      public boolean active;
      /**
       * Never holds 0 because addInt skips it, so a 0 from getInt means the index is past the end.
       */
      private Vector intValues;
      private Vector entities;

      public TurnState()
      {
            super();
            phase = 0;
            subPhase = 0;
            facing = 0;
            stance = 0;
      }

      public final void addInt(int value)
      {
            if (value == 0)
            {
                  return;
            }
            if (intValues == null)
            {
                  intValues = new Vector();
            }
            intValues.addElement(new Integer(value));
      }

      public final int intCount()
      {
            if (intValues == null)
            {
                  return 0;
            }
            return intValues.size();
      }

      /**
       * A negative index passes the size check, and Vector then throws
       * ArrayIndexOutOfBoundsException.
       */
      public final int getInt(int index)
      {
            if (!(intValues == null) && index < intValues.size())
            {
                  return ((Integer)intValues.elementAt(index)).intValue();
            }
            return 0;
      }

      /**
       * Null is ignored, so a null from getEntity means the index is past the end.
       */
      public final void addEntity(ItemInfo2 data)
      {
            if (data == null)
            {
                  return;
            }
            if (entities == null)
            {
                  entities = new Vector();
            }
            entities.addElement(data);
      }

      public final int entityCount()
      {
            if (entities == null)
            {
                  return 0;
            }
            return entities.size();
      }

      public final ItemInfo2 getEntity(int index)
      {
            if (!(entities == null) && index < entities.size())
            {
                  return (ItemInfo2)entities.elementAt(index);
            }
            return null;
      }

      /**
       * Resets everything except phase and subPhase. actionType and element go to -1, not to the 0
       * they hold after construction.
       */
      public final void clear()
      {
            facing = 0;
            stance = 0;
            startX = 0;
            startY = 0;
            targetId = 0;
            actionType = -1;
            damage = 0;
            element = -1;
            extraData = null;
            if (intValues != null)
            {
                  intValues.removeAllElements();
            }
            intValues = null;
            if (entities != null)
            {
                  entities.removeAllElements();
            }
            entities = null;
      }

      /**
       * Does the same as clear but also zeroes phase and subPhase.
       */
      public final void resetFully()
      {
            phase = 0;
            subPhase = 0;
            facing = 0;
            stance = 0;
            startX = 0;
            startY = 0;
            targetId = 0;
            actionType = -1;
            damage = 0;
            element = -1;
            extraData = null;
            if (intValues != null)
            {
                  intValues.removeAllElements();
            }
            intValues = null;
            if (entities != null)
            {
                  entities.removeAllElements();
            }
            entities = null;
      }
}
