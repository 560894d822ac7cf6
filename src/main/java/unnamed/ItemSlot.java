/*
 * Holds the display and state fields of one item slot. It builds a comma-separated list of class
 * names from its six requirement flags and drops its attached objects on a full reset.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ItemSlot {
   public byte tier;
   public String subtitle;
   public boolean selected;
   public SceneObject anim;
   public int cost;
   public int durability;
   public byte quality;
   public byte category;
   public byte state;
   public String title;
   public byte stage;
   public byte kind;
   public int exp;
   public byte stars;
   public boolean requirement1;
   public boolean requirement2;
   public boolean requirement3;
   public boolean requirement4;
   public boolean requirement5;
   public boolean requirement6;
   public short armor;
   public boolean hidden;
   public Professions frame;
   public byte rarity;
   public ItemInfo info;
   public byte mode;
   public short damage;
   public int slotId;
   public boolean locked;
   public int quantity;
   public int gold;
   public String tag;
   public Image icon;

   /**
    * Returns null when all six flags are set and also when none is set. Otherwise it returns the
    * GameText.className names of the set flags, indices 0 to 5, in flag order. For example,
    * requirement1 and requirement3 give className[0] + ", " + className[2]. A blank earlier name
    * is overwritten by the next one instead of being followed by a comma.
    */
   public final String describeRequirements() {
      if (this.requirement1 && this.requirement2 && this.requirement3 && this.requirement4 && this.requirement5 && this.requirement6) {
         return null;
      }

      String text = null;
      if (this.requirement1) {
         text = GameText.className[0];
      }

      if (this.requirement2) {
         if (StringUtil.isBlank(text)) {
            text = GameText.className[1];
         } else {
            text = text + ", " + GameText.className[1];
         }
      }

      if (this.requirement3) {
         if (StringUtil.isBlank(text)) {
            text = GameText.className[2];
         } else {
            text = text + ", " + GameText.className[2];
         }
      }

      if (this.requirement4) {
         if (StringUtil.isBlank(text)) {
            text = GameText.className[3];
         } else {
            text = text + ", " + GameText.className[3];
         }
      }

      if (this.requirement5) {
         if (StringUtil.isBlank(text)) {
            text = GameText.className[4];
         } else {
            text = text + ", " + GameText.className[4];
         }
      }

      if (this.requirement6) {
         if (StringUtil.isBlank(text)) {
            text = GameText.className[5];
         } else {
            text = text + ", " + GameText.className[5];
         }
      }

      return text;
   }

   /**
    * With full false nothing changes. With full true the item info and frame are released before
    * their references are cleared, and then the animation and icon references are dropped.
    */
   public final void reset(boolean full) {
      if (full) {
         if (this.info != null) {
            this.info.release();
         }

         this.info = null;
         if (this.frame != null) {
            this.frame.release();
         }

         this.frame = null;
         this.anim = null;
         this.icon = null;
      }
   }
}
