package unnamed;

import javax.microedition.lcdui.Graphics;

/*
 * AreaObject — object drawn on a game area.
 *
 * Fields:
 *   game - object configuration
 *   nameIndex - lookup of motion data by name
 *   cellX / cellY - size of this object in grid cells
 *   session - associated EntityManager
 *   currentMotion - active SearchFilter describing current animation
 *   position - current Point position on the grid
 *   cachedHeight - ID taken once from the session and cached
 *   visible - whether this object is currently visible
 *   stuckFrames - consecutive frames in which the slot draw returned false;
 *                 used as the slot frame when the motion continues
 *   offsetX / offsetY - pixel offsets added to the draw position
 *
 * Key behaviors:
 *   draw() - renders the object at the calculated position and runs the
 *            motion's follow-up action once the slot draw reports completion
 *   clearCells() - clears this object's footprint on the three grid layers
 */
public final class AreaObject implements Command {
    public SocialTab game = null;

    private NameIndex nameIndex = null;

    public byte cellX = 1;

    public byte cellY = 1;

    public EntityManager session;

    private SearchFilter currentMotion = null;

    public Point position = new Point();

    private short cachedHeight = Short.MIN_VALUE;

    private boolean visible = true;

    private byte stuckFrames = 0;

    private int offsetX;

    private int offsetY;

    public AreaObject(SocialTab game, NameIndex nameIndex) {
        this.game = game;
        this.nameIndex = nameIndex;
    }

    public final short getPower()  // Command
    {
        // Short.MIN_VALUE marks the id as not yet taken. The session must be set before the first
        // call, and later calls return the cached id.
        if (this.cachedHeight == Short.MIN_VALUE) {
            this.cachedHeight = this.session.nextId();
        }
        return this.cachedHeight;
    }

    public final byte getType()  // Command
    {
        return this.game.rank;
    }

    public final short getLayer()  // Command
    {
        return this.game.code;
    }

    private void playMotion(String motionText) {
        // A continuing motion resumes at the stuckFrames frame, while a new motion is looked up
        // and starts at frame 0.
        if (this.currentMotion != null && this.currentMotion.text.equals(motionText)) {
            ImageSlots.setSlotPosition(this.game.code, this.currentMotion.mode, this.stuckFrames);
        } else {
            this.currentMotion = this.nameIndex.find(motionText);
            ImageSlots.setSlotPosition(this.game.code, this.currentMotion.mode, 0);
        }
    }

    public final void draw(Graphics gfx, int originX, int originY) {
        if (!this.visible) {
            return;
        }
        // An object that has never drawn starts with the "stand" motion.
        if (this.currentMotion == null) {
            playMotion("stand");
        } else {
            playMotion(this.currentMotion.text);
        }
        int drawX = this.position.y * Point.getDefaultWidth() + this.cellX * Point.getDefaultWidth() / 2 + this.offsetX + originX;
        // X is centred on the object's cells while Y sits at their bottom edge. For example, a
        // cell width of 16 with cellX 2 adds 16 pixels.
        int drawY = this.position.x * Point.getDefaultHeight() + this.cellY * Point.getDefaultHeight() + this.offsetY + originY;
        // The slot is drawn using negated screen coordinates.
        boolean drawn = ImageSlots.drawSlot(gfx, this.game.code, -drawX, -drawY);
        if (!drawn) {
            this.stuckFrames++;
        } else {
            this.stuckFrames = 0;
        }
        onMotionFinished(this.currentMotion, drawn);
        // Resets the clip to the full 240x320 screen so later drawing isn't confined to the clip
        // left by the slot draw.
        gfx.setClip(0, 0, 240, 320);
    }

    private void onMotionFinished(SearchFilter motion, boolean drawn) {
        // Follow-ups run only after a successful draw of a motion that is no longer active. State
        // 2 hides the object for good, and state 3 chains to the motion named by label.
        if (drawn && !motion.active) {
            switch (motion.state) {
                case 0:
                    break;
                case 1:
                    clearCells();
                    break;
                case 2:
                    this.visible = false;
                    break;
                case 3:
                    playMotion(motion.label);
                    break;
                case 4:
                    clearCells();
                    break;
            }
        }
    }

    public final byte getSide()  // Command
    {
        return 1;
    }

    public final void applyCommand(Command command) {
    }

    public final void clearCells() {
        // The three grid layers are cleared; layer 1 gets -1 and the others get 0.
        for (byte i = 0; i < 3; i++) {
            int offset = 0;
            if (i == 1) {
                offset = -1;
            }
            MapRenderer.getGrid().fillRect(this.position.x, this.position.y, i, (short) offset, this.cellY, this.cellX, (short) offset);
        }
    }
}
