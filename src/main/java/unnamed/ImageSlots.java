/*
 * Keeps a static list of AnimationPlayer objects, each found by its state field matching the id it
 * was loaded with. Callers draw, position or read the frame of a player by that id. reset must run
 * before any other call, because the list is only created there. loadEntry fills the list from a
 * stream, and removeEntry releases and drops players.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageSlots {

    public ImageSlots() {
    }

    public static void setSlotPosition(int id, int x, int y) {
        AnimationPlayer p;
        (p = findEntry(id)).setAction(x, y);
    }

    public static boolean drawSlot(Graphics g, int id, int x, int y) {
        return findEntry(id).draw(g, x, y);
    }

    public static boolean drawSlotWithFlags(Graphics g, int id, int x, int y, boolean horizontal, boolean vertical) {
        return findEntry(id).drawFlipped(g, x, y, horizontal, vertical);
    }

    /**
     * Linear search that returns the first player whose state equals id, or null when none
     * matches.
     */
    public static AnimationPlayer findEntry(int id) {
        for (int i = 0; i < entries.size(); i++) {
            AnimationPlayer player = (AnimationPlayer) entries.elementAt(i);
            if (player.state == id) {
                return player;
            }
        }

        return null;
    }

    public static int getSlotValue(int index) {
        return findEntry(index).frame;
    }

    public static void reset() {
        if (entries == null) {
            entries = new Vector();
        } else {
            entries.removeAllElements();
        }
    }

    public static void loadEntry(int id, DataInputStream stream, Image image) {
        try {
            AnimationPlayer player;
            // A player already loaded with this id is reloaded rather than replaced by a new one.
            // The setState(id) call after load is what lets findEntry match it.
            if ((player = findEntry(id)) == null) {
                player = new AnimationPlayer();
            }

            player.load(stream, id);
            player.setState(id);
            player.image = image;
            entries.addElement(player);
        } catch (Exception ex) {
            Exception e;
            (e = ex).printStackTrace();
        }
    }

    /**
     * Removing during forward iteration shifts the next element into index i, so the index is
     * stepped back to examine it.
     */
    public static void removeEntry(int id) {
        for (int i = 0; i < entries.size(); i++) {
            AnimationPlayer player = ((AnimationPlayer) entries.elementAt(i));
            if (player.state == id) {
                // Every matching player is released before removal, and all matches are removed,
                // not just the first.
                player.release();
                entries.removeElement(player);
                i--;
            }
        }
    }

    /**
     * Fixed screen size of 240 by 320.
     */
    public static short screenHeight = 320;
    public static short screenWidth = 240;
    private static Vector entries;

}
