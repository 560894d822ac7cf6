/*
 * Holds a unit's stats, images and a lazily created list of effect items. release drops the images
 * and disposes the effects. Only the effects list has accessors; pendingEffects is touched only by
 * release.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class UnitInfo2 {
  public String name;
  public int level;
  public int count;
  public Image portrait;
  public byte[] rawData;
  public Image icon;

  public byte kind;
  public byte rank;
  public byte flags;
  public short power;
  public byte strength;
  public byte agility;
  public byte wisdom;
  public byte vitality;
  public short hitPoints;
  public short magicPoints;
  public byte slotA;
  public byte slotB;
  public byte slotC;
  public String title;
  public byte elementA;
  public byte elementB;
  public byte elementC;
  public byte resistA;
  public byte resistB;
  public int experience;
  public byte status;
  public boolean isLocked;
  private Vector effects;
  private Vector pendingEffects;

  /**
   * Null effects are ignored, so the list never holds null and release can call dispose on each
   * entry.
   */
  public final void addEffect(ItemInfo2 effect) {
    if (effect == null) {
      return;
    }
    if (this.effects == null) {
      this.effects = new Vector<>();
    }
    this.effects.addElement(effect);
  }

  /**
   * Returns 0 both before any effect is added and after release.
   */
  public final int effectCount() {
    if (this.effects == null) {
      return 0;
    }
    return this.effects.size();
  }

  public final ItemInfo2 getEffect(int index) {
    // Returns null when no list exists, when it is empty, or when the index is at or past the end.
    if (this.effects == null || this.effects.isEmpty() || index >= this.effects.size()) {
      return null;
    }
    return (ItemInfo2) this.effects.elementAt(index);
  }

  public final void release() {
    this.portrait = null;
    this.rawData = null;
    this.icon = null;
    if (this.effects != null) {
      for (int i = 0; i < this.effects.size(); i++) {
        ((ItemInfo2) this.effects.elementAt(i)).dispose();
      }
      this.effects.removeAllElements();
      this.effects = null;
    }
    // pendingEffects is emptied but kept, unlike effects, which is set to null.
    if (this.pendingEffects != null) {
      this.pendingEffects.removeAllElements();
    }
  }
}
