/*
 * While state holds a code, each step positions and draws slot -1 at the current attempt count,
 * returning to idle once drawSlot returns true.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class StepTimer {
    private byte state = -1;
    private int attempts = 0;

    public StepTimer(byte code) {
        this.state = code;
    }


    public final boolean step(Graphics g, int x, int y) {
        if(this.state==-1)
            return true;

        ImageSlots.setSlotPosition(-1, state, attempts);
        boolean noMoreSteps = ImageSlots.drawSlot(g,-1,-x,-y);
        if(!noMoreSteps) {
            //running
            attempts++;
        } else {
            attempts = 0;
            state = -1;
        }

        // The clip is restored to a fixed 240 by 320 area after drawing.
        g.setClip(0,0,240,320);
        return noMoreSteps;
    }
}
