/*
 * Static shared flags: state, dirty, selected, and eight slot-unlock entries that start all true.
 */
package unnamed;

public final class ToggleFlags
{
	//场景编号
	public static byte state = 0;
	
	//激活状态
	public static boolean dirty = false;
	
	public static byte selected = 0;
	
	//槽解锁状态
	public static boolean[] slotsUnlocked = {
        true, true, true, true,
		true, true, true, true
    };
}
