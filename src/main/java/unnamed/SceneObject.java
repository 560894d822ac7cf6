/*
 * Holds one object's position, flags and amounts. release frees its menu items, unit info and item
 * info, and skips any that are null, so it also works on a partly filled object.
 */
package unnamed;

public final class SceneObject {
    public short posX;
    public short posY;

    public byte state;
    public byte level;
    public byte slot;
    public byte flagD;
    public int amount;
    public byte flagE;
    public byte flagF;
    public byte flagG;
    public byte flagH;
    public Menu save;
    public UnitInfo2 unitInfo;
    private ItemInfo2 itemInfo;
    public int equipmentId;
    public short itemKind;

    public final void release() {

        if (save != null) {
            save.clearItems();
        }
        if (unitInfo != null) {
            unitInfo.release();
        }
        if (itemInfo != null) {
            itemInfo.dispose();
        }
    }

}
