/*
 * Turns an item's numeric attribute codes and amounts into display text. describe() formats the
 * single type/amount pair, while getBonusLines() and getPenaltyLines() walk the parallel types and
 * amounts arrays. Each keeps only its own subset of codes and caches the resulting lines in its
 * own Vector. The constructor creates both caches and release() empties and drops them, so the
 * list methods are meant to run between those two calls.
 */
package unnamed;

import java.util.Vector;

public final class ItemInfo {
   public byte types[];
   public short amounts[];
   public byte type;
   public byte slot;
   public byte attackBonus;
   public byte defenseBonus;
   public int price;
   public byte rank;
   public short amount;
   private Vector bonusCache;
   private Vector penaltyCache;
   public short weight;
   public short power;
   public short bonusScore;
   public short baseScore;
   public byte maxValue;
   public byte minValue;

   /**
    * Returns an empty string when amount is zero or type is not one of the listed codes. Otherwise
    * it returns the formatted amount, a space and the attribute name for type.
    */
   public final String describe() {
      String s = "";
      if (this.amount == 0) {
         return s;
      }
      // Codes 29, 30, 31, 35 and 36 pass format code 2 to StringUtil.formatValue, and every other
      // listed code passes 1. Codes 11 to 14, 21 and 22 are formatted here but belong to neither
      // the bonus list nor the penalty list.
      switch (this.type) {
         case 5:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 6:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 7:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 8:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 9:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 10:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 11:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 12:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 13:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 14:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 19:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 20:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 21:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 22:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 23:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 24:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 25:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 26:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 29:
            s = StringUtil.formatValue((byte)2, true, this.amount);
            break;
         case 30:
            s = StringUtil.formatValue((byte)2, true, this.amount);
            break;
         case 31:
            s = StringUtil.formatValue((byte)2, true, this.amount);
            break;
         case 33:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 34:
            s = StringUtil.formatValue((byte)1, true, this.amount);
            break;
         case 35:
            s = StringUtil.formatValue((byte)2, true, this.amount);
            break;
         case 36:
            s = StringUtil.formatValue((byte)2, true, this.amount);
            break;
         case 37:
            s = StringUtil.formatValue((byte)1, true, this.amount);
      }

      if (!StringUtil.isBlank(s)) {
         s = s + " " + GameText.attributeName(this.type);
      }

      return s;
   }

   /**
    * Builds one line for each entry whose code is 5 to 10, 25 or 26 and whose amount is non-zero.
    * For example, types {5, 29} with amounts {3, 4} yields a single line for code 5, and code 29
    * goes to getPenaltyLines instead.
    */
   public final Vector getBonusLines() {
      // With no types the cache is replaced by an empty Vector and returned.
      if (this.types == null) {
         this.bonusCache = new Vector();
         return this.bonusCache;
      }

      // A non-empty cache is returned as is, so later changes to types or amounts do not show up
      // in it. A result that comes out empty is rebuilt on every call.
      if (this.bonusCache.size() > 0) {
         return this.bonusCache;
      }

      // amounts must be at least as long as types. The byte index only counts up to 127, so types
      // is expected to hold at most 127 entries.
      for (byte i = 0; i < this.types.length; i++) {
         if (this.amounts[i] != 0) {
            String s = "";
            switch (this.types[i]) {
               case 5:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 6:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 7:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 8:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 9:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 10:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 25:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 26:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
            }

            if (!StringUtil.isBlank(s)) {
               this.bonusCache.addElement(s + " " + GameText.attributeName(this.types[i]));
            }
         }
      }

      return this.bonusCache;
   }

   /**
    * Uses the same caching scheme as getBonusLines, for codes 19, 20, 23, 24, 29 to 31 and 33 to
    * 37. Codes 29 to 31, 35 and 36 use format code 2.
    */
   public final Vector getPenaltyLines() {
      if (this.types == null) {
         this.penaltyCache = new Vector();
         return this.penaltyCache;
      }

      if (this.penaltyCache.size() > 0) {
         return this.penaltyCache;
      }

      for (byte i = 0; i < this.types.length; i++) {
         if (this.amounts[i] != 0) {
            String s = "";
            switch (this.types[i]) {
               case 19:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 20:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 23:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 24:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 29:
                  s = StringUtil.formatValue((byte)2, true, this.amounts[i]);
                  break;
               case 30:
                  s = StringUtil.formatValue((byte)2, true, this.amounts[i]);
                  break;
               case 31:
                  s = StringUtil.formatValue((byte)2, true, this.amounts[i]);
                  break;
               case 33:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 34:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
                  break;
               case 35:
                  s = StringUtil.formatValue((byte)2, true, this.amounts[i]);
                  break;
               case 36:
                  s = StringUtil.formatValue((byte)2, true, this.amounts[i]);
                  break;
               case 37:
                  s = StringUtil.formatValue((byte)1, true, this.amounts[i]);
            }

            if (!StringUtil.isBlank(s)) {
               this.penaltyCache.addElement(s + " " + GameText.attributeName(this.types[i]));
            }
         }
      }

      return this.penaltyCache;
   }

   /**
    * Empties each cache before dropping it, so any Vector already returned by getBonusLines or
    * getPenaltyLines is emptied as well.
    */
   public final void release() {
      if (this.bonusCache != null) {
         this.bonusCache.removeAllElements();
      }

      this.bonusCache = null;
      if (this.penaltyCache != null) {
         this.penaltyCache.removeAllElements();
      }

      this.penaltyCache = null;
   }

   /**
    * Both caches start out empty and non-null, which the list methods rely on whenever types is
    * set.
    */
   public ItemInfo() {
      this.bonusCache = new Vector();
      this.penaltyCache = new Vector();
   }
}
