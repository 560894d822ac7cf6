/*
 * Plays one action of a Sprite animation at a fixed-point position. load must run first, because
 * every other method reads the Sprite it creates. setAction chooses the action and its starting
 * frame. Each call to draw or drawFlipped paints the current cell relative to the camera and adds
 * one tick. When the tick count reaches the current frame's duration, the frame index advances,
 * wrapping to 0 and marking the action finished. updateFlip keeps a horizontal offset in step with
 * the action and the flip flag.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimationPlayer
{
    /**
     * Assigned only through setState, which also moves the position back to the origin.
     */
    public int state;
    // cell id of the current frame
    private int frameId;
    // index of the current frame within the action
    public int frame;
    private int actionId;
    private Sprite animData;
    public Image image; // image data frame
    private int x = 0;
    private int y = 0;
    /**
     * Counts draws of the current frame; it is compared with that frame's duration and reset to 0
     * whenever the frame changes.
     */
    private byte frameTick;
    /**
     * Set when the frame index runs past the last frame. Only setAction clears it, so it stays
     * true while the action keeps looping.
     */
    private boolean finished;
    /**
     * Only index 0 is read here: it is the horizontal flip used by draw and the sign applied to
     * offsetX.
     */
    private boolean[] flipFlags = new boolean[4];
    private int offsetX;
    /**
     * A starting frame past the action's end is not rejected: it becomes 0 and the action counts
     * as finished. For example, with cellLengths 4 and frame 5, 5 > 3 gives frame 0 and finished
     * true.
     */
    public final void setAction(int actionId, int frame)
    {
        this.finished = false;
        this.actionId = actionId;
        this.frame = frame;
        this.frameTick = 0;
        if (this.frame > animData.cellLengths[this.actionId] - 1)
        {
            this.frame = 0;
            this.finished = true;
        }
        this.frameId = animData.getCell(this.actionId, this.frame);
        updateFlip();
    }

    /**
     * Clears the Sprite before dropping it. Since every draw and setAction reads animData, load
     * must run again before this player is used.
     */
    public final void release()
    {
        if (this.animData != null)
        {
            this.animData.clear();
            this.animData = null;
        }
        this.image = null;
        this.flipFlags = null;
    }

    public final boolean drawFlipped(Graphics g, int cameraX, int cameraY, boolean flipH, boolean flipV)
    {
        // Positions carry 8 fractional bits. For example, x = 4736 gives 4736 >> 8 = 18 pixels,
        // and a cameraX of 10 puts the frame at screen x 8.
        int px = (this.x >> 8) - cameraX;
        int py = (this.y >> 8) - cameraY;
        this.animData.drawFrame(g, px, py, flipH, flipV, this.frameId);
        this.frameTick++;
        // Each action's row in cells holds two entries per frame, and the odd entry is the frame's
        // duration in ticks. For frame 2 that is index (2 << 1) + 1 = 5.
        if(this.frameTick < this.animData.cells[this.actionId][(this.frame << 1) + 1]){
            return this.finished;
        }
        // Any exception while advancing is printed and swallowed, so the method still returns the
        // finished flag.
        try{
            this.frame++;
            if(this.frame > this.animData.cellLengths[this.actionId] - 1)
            {
                this.frame = 0;
                this.finished = true;
            }
            this.frameId = this.animData.getCell(this.actionId, this.frame);
            this.frameTick = 0;
        }catch(Exception e){
            e.printStackTrace();
        }

        return this.finished;
    }

    /**
     * Same stepping as drawFlipped, but the horizontal flip comes from flipFlags[0] and no
     * vertical flip is ever applied.
     */
    public final boolean draw(Graphics g, int cameraX, int cameraY)
    {
        int px = (this.x >> 8) - cameraX;  // return the integer part
        int py = (this.y >> 8) - cameraY;
        this.animData.drawFrame(g, px, py, flipFlags[0], false, this.frameId);
        this.frameTick++;
        if(this.frameTick < this.animData.cells[this.actionId][(this.frame << 1) + 1]){
            return finished;
        }
        try{
            this.frame++;
            if(this.frame > this.animData.cellLengths[this.actionId] - 1)
            {
                this.frame = 0;
                this.finished = true;
            }
            this.frameId = this.animData.getCell(this.actionId, this.frame);
            this.frameTick = 0;
        }catch(Exception e){
            e.printStackTrace();
        }
        return this.finished;
    }

    /**
     * Reads offsetX only when bit 0 of the action's cellFlags is set. Otherwise offsetX keeps its
     * previous value.
     */
    private void updateFlip()
    {
        try
        {
            byte flags = this.animData.cellFlags[this.actionId];
            if((flags & 1) != 0)
            {
                // cellData holds four entries per action, so action 3 reads index 12.
                this.offsetX = this.animData.cellData[this.actionId << 2];
                if(flipFlags[0])
                    this.offsetX = -offsetX;
            }
        }
        catch(Exception e)
        {
            // A failed lookup is only printed, and offsetX stays unchanged.
            System.out.println(this.animData.cellFlags.length + " & m_currentActionID=" + actionId);
        }
    }

    public final void setState(int state)
    {
        this.state = state;
        this.y = 0;
        this.x = 0;
    }

    /**
     * Replaces the Sprite reference with a fresh one filled from the stream; paletteIndex is
     * passed straight to Sprite.load.
     */
    public final void load(DataInputStream in, int paletteIndex) throws Exception
    {
        this.animData = new Sprite();
        this.animData.load(in, paletteIndex);
    }

}
