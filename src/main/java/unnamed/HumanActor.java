/*
 * Drives one map actor. It keeps a grid cell plus a pixel offset inside that cell, steps the
 * offset by creature.weather in the facing direction, and rolls into the next cell through
 * advanceCell, after which syncGrid moves the actor's rectangle of values on the three grid
 * layers. playAction picks animations from the level slot for the current facing, and paint or
 * paintAt draws them through ImageSlots; their frame counters advance until a clip ends, and
 * onActionFinished then chains to the next clip. Combat calls such as startAttack clear actionDone
 * until that happens, and isReady combines it with the speech, effect and overlay flags, while
 * applyCommand turns tap commands into controller callbacks.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class HumanActor implements Command {
    /**
     * Set by setState together with a new level; isIdle only reports whether it is 0.
     */
    private byte state = 0;
    public SlotBank level;
    public BattleState creature;
    /**
     * Short.MIN_VALUE marks the session id as not yet taken; getPower replaces it on first use.
     */
    private short cachedPower = -32768;
    /**
     * Code of the playing clip as passed to playAction: 0 walk, 1 stand, 2 attack start or spell,
     * 3 attack end, 4 dodge or hit, 5 die, 11 swing. tryMove, tryWalk and resetStance treat 2 to 6
     * and 10 as busy codes.
     */
    private byte actionType = 1;
    /**
     * Clip record being shown; null until the first playAction, and setState clears it so the next
     * paint replays the stand pose.
     */
    private SearchFilter currentAction = null;
    /**
     * Frame index used by paint; paintAt uses idleCounter instead, and playAction zeroes both.
     */
    private int frameCounter = 0;
    private byte idleCounter = 0;
    /**
     * The odd values are the diagonals between the axial ones: 1 right-up, 3 left-up, 5 left-down,
     * 7 right-down, as the offset changes in tryMove show.
     */
    public byte facing = 0;
    /**
     * While turning is set, updateAi and updateTarget keep the current facing instead of aiming at
     * their goal, counting turnCount up to turnDelay before releasing it.
     */
    public boolean turning = false;
    public byte turnDelay = 2;
    public byte turnCount = 0;
    /**
     * zigzagCount, zigzagUp and zigzagDir are used only by updateZigzag, to count repeated blocks
     * from the same facing pair and to switch its turning phase.
     */
    private byte zigzagCount = 0;
    private boolean zigzagUp = true;
    private byte zigzagDir = -1;
    /**
     * Footprint half sizes: distance tests compare position.x with halfWidth and position.y with
     * halfHeight, and fillRect receives them in that order.
     */
    public byte halfWidth;
    public byte halfHeight;
    /**
     * Goal cell for updateAi; setTarget also seeds position with it when the actor has no position
     * yet.
     */
    public Point targetPos = null;
    /**
     * position.y selects the horizontal column and x the row, since paint multiplies y by the tile
     * width and x by the tile height.
     */
    private Point position = null;
    /**
     * Walking goal consumed by updateTarget; setNextPosition fills it only when the goal lies
     * outside the footprint band.
     */
    private Point nextPos = null;
    /**
     * Cell where the grid values were last written; syncGrid compares it with position to decide
     * whether the footprint has to move.
     */
    private Point prevPos = new Point();
    /**
     * Pixel offset inside the current cell. advanceCell wraps it to the opposite edge when it
     * passes 0 or the tile size, so it stays between 0 and the tile size while each step is at
     * most one tile.
     */
    public int offsetX;
    public int offsetY;
    public GameScreen controller;
    private StepTimer effect = null;
    public Overlay overlay = null;
    private String speechText = null;
    private Vector speechLines = null;
    private int speechOffset = 0;
    /**
     * Completion flags read by isReady: drawSpeech sets speechDone, paintAt sets effectDone and
     * overlayDone, and onActionFinished sets actionDone after the combat methods clear it.
     */
    private boolean speechDone = true;
    private boolean overlayDone = true;
    private boolean effectDone = true;
    private boolean actionDone = true;

    /**
     * The cell behind the actor, against its facing (0 right, 2 up, 4 left, 6 down): a refused
     * exit puts the hero back there, off the trigger it walked onto.
     */
    public final Point getNextPosition() {
        Point back = this.position.copy();
        switch (this.facing) {
            case 0: back.y--; break;
            case 2: back.x++; break;
            case 4: back.y++; break;
            case 6: back.x--; break;
            default: break;
        }
        return back;
    }

    public HumanActor(BattleState Creature, SlotBank Slot) {
        this.creature = Creature;
        this.level = Slot;
    }

    /**
     * The clip is dropped because it was found in the old level's slots; paint replays the stand
     * pose from the level findRecipe returns.
     */
    public final void setState(byte s) {
        state = s;
        currentAction = null;
        level = MapRenderer.findRecipe(s, creature.speedLevel);
    }

    public final boolean isIdle() {
        return state == 0;
    }

    /**
     * The id comes from controller.session, so controller must be set before the first call. It is
     * also the ImageSlots key for speedLevel 0 and 3 actors.
     */
    public final short getPower() {
        if (cachedPower == -32768) {
            cachedPower = this.controller.session.nextId();
        }
        return this.cachedPower;
    }

    /**
     * speedLevel acts as the actor type throughout: it selects the ImageSlots key, the label
     * layout in paint and whether applyCommand reacts.
     */
    public final byte getType() {
        return this.creature.speedLevel;
    }

    /**
     * Also the ImageSlots key for types other than 0 and 3.
     */
    public final short getId() {
        return this.creature.scrollX;
    }

    public final Point getPosition() {
        return this.position.copy();
    }

    /**
     * Only the first target also becomes the starting cell; later calls move the goal, not the
     * actor. A null target is ignored.
     */
    public final void setTarget(Point v) {
        if (v != null) {
            this.targetPos = v.copy();
            if (this.position == null) {
                this.position = v.copy();
            }
        }
    }

    /**
     * The old cell goes into prevPos before the new one is copied, so syncGrid clears the
     * footprint there and rewrites it at the new cell; null changes nothing.
     */
    public final void setPosition(Point v) {
        if (v != null) {
            if (this.position != null) {
                this.prevPos = this.position.copy();
            }
            this.position = v.copy();
            this.syncGrid();
        }
    }

    /**
     * A goal is accepted only when it lies more than halfHeight columns or halfWidth rows away;
     * closer goals leave nextPos as it was, and null clears it. Example with both halves 1 and
     * position (5,5): (5,6) differs by 1, not more, so it is ignored, while (5,7) is stored.
     */
    public final void setNextPosition(Point v) {
        if (v != null) {
            if (this.position == null) {
                this.nextPos = v.copy();
                return;
            }
            if (Math.abs(this.position.y - v.y) > this.halfHeight
                    || Math.abs(this.position.x - v.x) > this.halfWidth) {
                this.nextPos = v.copy();
                return;
            }
        } else
            nextPos = null;
    }

    public final void stand(byte dir) {
        this.playAction("stand", (byte) 1, dir);
    }

    /**
     * Returns the opposite direction, facing plus 4 modulo 8, so 0 gives 4 and 6 gives 2; values
     * outside 0 to 7 give 6.
     */
    public final byte getAnimationDir() {
        switch (this.facing) {
            case 0:
                return 4;
            case 1:
                return 5;
            case 2:
                return 6;
            case 3:
                return 7;
            case 4:
                return 0;
            case 5:
                return 1;
            case 6:
                return 2;
            case 7:
                return 3;
            default:
                return 6;
        }
    }

    public final boolean isReady() {
        return this.actionDone && this.speechDone && this.effectDone
                && this.overlayDone;
    }

    /**
     * A blank text leaves the previous speechText in place. The lines are copied element by
     * element into a reused speechLines, so later additions or removals in the caller's vector do
     * not show. The scroll offset restarts at 0 in every case.
     */
    public final void setSpeech(String text, Vector v) {
        if (!StringUtil.isBlank(text)) {
            this.speechText = text;
            this.speechDone = false;
        }
        this.speechOffset = 0;
        if (v != null && !v.isEmpty()) {
            this.speechDone = false;
            if (this.speechLines == null) {
                this.speechLines = new Vector();
            } else {
                this.speechLines.removeAllElements();
            }
            for (int i = 0; i < v.size(); ++i) {
                this.speechLines.addElement(v.elementAt(i));
            }
        }
    }

    /**
     * Text sits at y plus speechOffset, and each non-blank StatModifier line, with a font chosen
     * by its kind and sign, sits 10 pixels below the one before. Lines show only from 30 pixels
     * above y down to y, and the text only down to 50 above. Example with text and two lines: the
     * last line is at y+20+offset, so the offset reaches -75 after 15 calls and the 16th call
     * clears.
     */
    private void drawSpeech(Graphics gfx, int x, int y) {
        if (this.speechText == null && this.speechLines == null)
            return;
        int d = y + this.speechOffset;
        if (!StringUtil.isBlank(this.speechText) && d >= y - 50)
            FontRegistry.fontNormal.drawText(gfx, this.speechText, x, d, 1);
        if (this.speechLines != null) {
            for (int i = 0; i < this.speechLines.size(); ++i) {
                final StatModifier dt;
                if (!StringUtil
                        .isBlank((dt = (StatModifier) this.speechLines
                                .elementAt(i)).formatValue())) {
                    d += 10;
                    if (d <= y && d >= y - 30)
                        FontRegistry.fontForPair(dt.kind, dt.sign).drawText(
                                gfx, dt.formatValue(), x, d, 1);
                }
            }
        }
        // d now holds the lowest line, so everything is cleared and speechDone set only once that
        // line has risen more than 50 pixels above y; until then everything moves up 5 pixels per
        // call.
        if (y - d <= 50) {
            this.speechOffset -= 5;
        } else {
            this.speechOffset = 0;
            this.speechText = null;
            if (this.speechLines != null) {
                this.speechLines.removeAllElements();
            }
            this.speechDone = true;
        }
    }

    /**
     * Always side 0, so when one HumanActor is passed to another's applyCommand, its speedLevel
     * decides which tap is raised.
     */
    public final byte getSide() {
        return 0;
    }

    /**
     * Only a speedLevel 0 actor reacts, and only while the controller shows no popup. Side 0
     * commands of type 1 or 2 go to onNpcTap and type 3 to onItemTap, and any side 1 command goes
     * to onTileTap, each with the command's power as id. After a handled tap the actor returns to
     * the stand pose; other sides and types are ignored.
     */
    public final void applyCommand(Command cmd) {
        if (controller.hasPopup()) return;
        if (creature.speedLevel == 0) {
            if (cmd.getSide() == 0) {
                if (cmd.getType() == 2) {
                    controller.onNpcTap(cmd.getPower());
                    resetStance(true);
                    return;
                }
                if (cmd.getType() == 1) {
                    controller.onNpcTap(cmd.getPower());
                    resetStance(true);
                    return;
                }
                if (cmd.getType() == 3) {
                    controller.onItemTap(cmd.getPower());
                    resetStance(true);
                    return;
                }
            } else if (cmd.getSide() == 1) {
                controller.onTileTap(cmd.getPower());
                resetStance(true);
                return;
            }
        }
    }

    /**
     * y is the horizontal axis and a smaller x is up, so a target with larger y and smaller x
     * gives 1, right-up. A target on the actor's own cell keeps the current facing.
     */
    private byte directionTo(Point v) {
        if (v.y > this.position.y && v.x < this.position.x)
            return 1;
        if (v.y > this.position.y && v.x == this.position.x)
            return 0;
        if (v.y > this.position.y && v.x > this.position.x)
            return 7;
        if (v.y == this.position.y && v.x > this.position.x)
            return 6;
        if (v.y < this.position.y && v.x > this.position.x)
            return 5;
        if (v.y < this.position.y && v.x == this.position.x)
            return 4;
        if (v.y < this.position.y && v.x < this.position.x)
            return 3;
        if (v.y == this.position.y && v.x < this.position.x)
            return 2;
        return this.facing;
    }

    /**
     * Both axis distances must be strictly below dist, so dist 1 means the same cell.
     */
    private boolean isNear(HumanActor hc, int dist) {
        return Math.abs(this.position.y - hc.getPosition().y) < dist
                && Math.abs(this.position.x - hc.getPosition().x) < dist;
    }

    /**
     * The offset moves creature.weather pixels along this.facing; dir only goes to the collision
     * check, and the callers here pass the facing itself. Returns false without moving while a
     * busy code plays or when the step is blocked.
     */
    private boolean tryMove(byte dir, boolean collisionCheck) {
        if (this.actionType != 4 && this.actionType != 2
                && this.actionType != 3 && this.actionType != 10
                && this.actionType != 5 && this.actionType != 6) {
            byte collision = 0;
            if (collisionCheck) {
                // The canMove result is only looked at for zero or non-zero. Any non-zero result
                // stops the step before the offset changes.
                collision = MapRenderer
                        .getGrid()
                        .canMove(this, dir, this.position,
                                this.halfHeight, this.halfWidth, 1);
            }
            if (collision != 0) {
                return false;
            }
            // Diagonals add weather on both axes, so a diagonal step covers more pixels than an
            // axial one.
            switch (this.facing) {
                case 0:
                    if (collision == 0)
                        this.offsetX += this.creature.weather;
                    break;
                case 1:
                    if (collision == 0) {
                        this.offsetX += this.creature.weather;
                        this.offsetY -= this.creature.weather;
                    }
                    break;
                case 2:
                    if (collision == 0)
                        this.offsetY -= this.creature.weather;
                    break;
                case 3:
                    if (collision == 0) {
                        this.offsetX -= this.creature.weather;
                        this.offsetY -= this.creature.weather;
                    }
                    break;
                case 4:
                    if (collision == 0)
                        this.offsetX -= this.creature.weather;
                    break;
                case 5:
                    if (collision == 0) {
                        this.offsetX -= this.creature.weather;
                        this.offsetY += this.creature.weather;
                    }
                    break;
                case 6:
                    if (collision == 0)
                        this.offsetY += this.creature.weather;
                    break;
                case 7:
                    if (collision == 0) {
                        this.offsetX += this.creature.weather;
                        this.offsetY += this.creature.weather;
                    }
                default:
                    break;
            }
            // advanceCell changes the position object itself and writes the wrapped offsets into
            // numref. When it returns the old cell, that cell becomes prevPos so syncGrid moves
            // the footprint from there.
            final int[] numref = {this.offsetX, this.offsetY};
            final Point curpos;
            if ((curpos = this
                    .advanceCell(this.position, numref)) != null) {
                this.prevPos = curpos;
            }
            this.offsetX = numref[0];
            this.offsetY = numref[1];
            this.syncGrid();
            return true;
        }
        return false;
    }

    /**
     * Draws the actor at its cell plus pixel offset, then stacks labels above it according to
     * speedLevel. Exceptions from the image slots are printed and drawing goes on.
     */
    public final void paint(Graphics gfx, int offx, int offy) {
        try {
            if (this.currentAction == null) {
                this.resetStance(true);
            } else if (this.creature.speedLevel != 0
                    && this.creature.speedLevel != 3) {
                ImageSlots.setSlotPosition(this.creature.scrollX,
                        this.currentAction.mode, this.frameCounter);
            } else {
                ImageSlots.setSlotPosition(this.getPower(), this.currentAction.mode,
                        this.frameCounter);
            }
        } catch (final Exception e) {
            System.out.println("Human:" + this.getId()
                    + " Animal Exchange Exception:" + e.getMessage());
        }
        // Screen anchor: column times tile width, plus half the footprint width in pixels, plus
        // the offset. Example with a 16-pixel tile, y 3, halfHeight 2, offsetX 4 and offx 0: 48 +
        // 16 + 4 = 68. Vertically the full halfWidth times tile height is added.
        int dx = this.position.y * Point.tileWidth()
                + this.halfHeight * Point.tileWidth() / 2 + this.offsetX
                + offx;
        int dy = this.position.x * Point.tileHeight()
                + this.halfWidth * Point.tileHeight() + this.offsetY + offy;
        boolean finished = false;
        try {
            if (this.creature.speedLevel != 0
                    && this.creature.speedLevel != 3) {
                finished = ImageSlots.drawSlot(gfx, this.creature.scrollX,
                        -dx, -dy);
            } else {
                finished = ImageSlots.drawSlot(gfx, this.getPower(), -dx, -dy);
            }
        } catch (final Exception e) {
            System.out.println("Human Type:"
                    + this.creature.speedLevel
                    + "--> ID:"
                    + this.creature.scrollX
                    + "-->Action:"
                    + this.currentAction.text);
        }
        // A false result means the clip is still running, so the frame advances; on the last frame
        // the counter returns to 0 and handleActionEnd may chain the next clip.
        if (!finished) {
            ++this.frameCounter;
        } else {
            this.frameCounter = 0;
        }
        if (this.currentAction != null) {
            this.handleActionEnd(finished);
        }
        gfx.setClip(0, 0, 240, 320);
        // Difference between the creature's turnCounter and the global one, wrapped into a byte;
        // only the speedLevel 2 branch uses it, to pick the name's font band.
        byte d = (byte) (this.creature.turnCounter - GameState.gameLoop.turnCounter);
        // Labels start 50 pixels above the anchor, and each one moves dy further up by its own
        // height, so later labels sit above earlier ones.
        switch (this.creature.speedLevel) {
            case 0:
                dy -= 50;
                if (ToggleFlags.slotsUnlocked[0]
                        && !StringUtil.isBlank(this.creature.playerName)) {
                    dy -= FontRegistry.fontGreen.height
                            + FontRegistry.fontGreen.spacing;
                    FontRegistry.fontGreen.drawText(gfx,
                            this.creature.playerName, dx, dy, 1);
                }
                if (ToggleFlags.slotsUnlocked[1]
                        && !StringUtil.isBlank(GameState.profile.guildName)) {
                    dy -= FontRegistry.fontRed.height
                            + FontRegistry.fontRed.spacing;
                    FontRegistry.fontRed.drawText(gfx, GameState.profile.guildName,
                            dx, dy, 1);
                }
                break;
            case 1:
                dy -= 50;
                if (!StringUtil.isBlank(this.creature.playerName)) {
                    dy -= FontRegistry.fontDim.height;
                    FontRegistry.fontDim.drawText(gfx,
                            this.creature.playerName, dx, dy, 1);
                }
                if (!StringUtil.isBlank(this.creature.dialogText)) {
                    dy -= FontRegistry.fontDamage.height
                            + FontRegistry.fontDim.spacing;
                    FontRegistry.fontDamage.drawText(gfx,
                            this.creature.dialogText, dx, dy, 1);
                }
                // The icon index is difficulty - 1, so only values 1 to npcIcons.length draw an
                // icon; 0 or larger values draw none.
                if (this.creature.difficulty > 0
                        && this.creature.difficulty <= ResourceLoader.npcIcons.length) {
                    dy -= ResourceLoader.npcIcons[0].getHeight();
                    gfx.drawImage(
                            ResourceLoader.npcIcons[this.creature.difficulty - 1],
                            dx
                                    - ResourceLoader.npcIcons[this.creature.difficulty - 1]
                                    .getWidth() / 2, dy,
                            0);
                }
                byte buff;
                // -1 means no quest marker; any other value indexes questIcons directly.
                if ((buff = this.creature.dominantProjectileType()) != -1) {
                    dy -= ResourceLoader.questIcons[0].getHeight() + 2;
                    gfx.drawImage(ResourceLoader.questIcons[buff], dx
                            - ResourceLoader.questIcons[buff].getWidth() / 2, dy,
                            0);
                }
                break;
            case 2:
                dy -= 50;
                dy -= FontRegistry.fontMono.height;
                // Shows creature.turnCounter after LV; the name above it gets a rank prefix from
                // spawnRate.
                FontRegistry.fontMono.drawText(gfx, new StringBuffer().append("LV ")
                        .append(this.creature.turnCounter).toString(), dx,
                        dy, 1);
                if (!StringUtil.isBlank(this.creature.playerName)) {
                    dy -= FontRegistry.fontDim.height
                            + FontRegistry.fontMono.spacing;
                    FontRegistry
                            .fontForBand(d)
                            .drawText(
                                    gfx,
                                    new StringBuffer().append(
                                                    FontRegistry.rankSuffix(this.creature.spawnRate))
                                            .append(this.creature.playerName)
                                            .toString(), dx, dy,
                                    1);
                }
                if (!StringUtil.isBlank(this.creature.dialogText)) {
                    dy -= FontRegistry.fontDamage.height
                            + FontRegistry.fontDim.spacing;
                    FontRegistry.fontDamage.drawText(gfx,
                            this.creature.dialogText, dx, dy, 1);
                }
                break;
            case 3:
                dy -= 50;
                if (ToggleFlags.slotsUnlocked[0]
                        && !StringUtil.isBlank(this.creature.playerName)) {
                    dy -= FontRegistry.fontWhite.height
                            + FontRegistry.fontWhite.spacing;
                    FontRegistry.fontWhite.drawText(gfx,
                            this.creature.playerName, dx, dy, 1);
                }
                if (ToggleFlags.slotsUnlocked[1]
                        && !StringUtil.isBlank(this.creature.hintText)) {
                    dy -= FontRegistry.fontRed.height
                            + FontRegistry.fontRed.spacing;
                    FontRegistry.fontRed.drawText(gfx, this.creature.hintText,
                            dx, dy, 1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws at the given screen offsets rather than at the actor's cell, optionally through
     * drawSlotWithFlags for the shadow form, then advances effect, overlay and speech, which paint
     * does not touch. Exceptions in the sprite part are printed and the rest still runs.
     */
    public final void paintAt(Graphics gfx, int offx, int offy, boolean shadow) {
        try {
            boolean finished = false;
            // For speedLevel 0 no frame is set here and idleCounter does not move; setFacing only
            // creates a clip when none exists.
            if (this.creature.speedLevel == 0) {
                if (this.currentAction == null) {
                    this.setFacing(this.facing);
                }
                if (this.creature.speedLevel != 0
                        && this.creature.speedLevel != 3) {
                    finished = ImageSlots.drawSlot(gfx, this.creature.scrollX,
                            -offx, -offy);
                } else if (shadow) {
                    finished = ImageSlots.drawSlotWithFlags(gfx,
                            this.getPower(), -offx, -offy, true, false);
                } else {
                    finished = ImageSlots
                            .drawSlot(gfx, this.getPower(), -offx, -offy);
                }
            } else {
                // Other types use idleCounter, separate from paint's frameCounter, so the two
                // drawing paths keep their own frame positions.
                if (this.currentAction == null) {
                    this.setFacing(this.facing);
                } else if (this.creature.speedLevel != 0
                        && this.creature.speedLevel != 3) {
                    ImageSlots.setSlotPosition(this.creature.scrollX,
                            this.currentAction.mode, this.idleCounter);
                } else {
                    ImageSlots.setSlotPosition(this.getPower(), this.currentAction.mode,
                            this.idleCounter);
                }
                if (this.creature.speedLevel != 0
                        && this.creature.speedLevel != 3) {
                    finished = ImageSlots.drawSlot(gfx, this.creature.scrollX,
                            -offx, -offy);
                } else if (shadow) {
                    finished = ImageSlots.drawSlotWithFlags(gfx,
                            this.getPower(), -offx, -offy, true, false);
                } else {
                    finished = ImageSlots
                            .drawSlot(gfx, this.getPower(), -offx, -offy);
                }
                if (!finished) {
                    ++this.idleCounter;
                } else {
                    this.idleCounter = 0;
                }
            }
            this.handleActionEnd(finished);
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
        // effectDone and overlayDone change only here, from what step and draw return; a finished
        // effect or overlay is dropped so the next one can be set.
        if (this.effect != null) {
            this.effectDone = this.effect.step(gfx, offx, offy);
            if (this.effectDone) {
                this.effect = null;
            }
        }
        if (this.overlay != null) {
            this.overlayDone = this.overlay.draw(gfx, offx, offy);
            if (this.overlayDone) {
                this.overlay = null;
            }
        }
        gfx.setClip(0, 0, 240, 320);
        // Speech is anchored 40 pixels above the given offset.
        this.drawSpeech(gfx, offx, offy - 40);
    }

    /**
     * Same stepping as tryMove, but it first switches to the "walk" animation. A blocked step in
     * recipe level 2 starts a zigzag turn instead of just failing.
     */
    private boolean tryWalk(byte dir, boolean collisionCheck) {
        if (this.actionType != 4 && this.actionType != 2
                && this.actionType != 3 && this.actionType != 10
                && this.actionType != 5 && this.actionType != 6) {
            // playAction also sets facing to dir, so the offset step below follows dir.
            this.playAction("walk", (byte) 0, dir);
            byte collision = 0;
            this.currentAction = this.level.getSlot(this.facing).find("walk");
            if (collisionCheck) {
                collision = MapRenderer
                        .getGrid()
                        .canMove(this, dir, this.position,
                                this.halfHeight, this.halfWidth, 1);
            }
            if (collision != 0) {
                // Only at recipe level 2 (monsters) does a blocked step pick a new facing through updateZigzag. The
                // turn counters are reset so the new facing is held for turnDelay frames.
                if (this.level.tertiarySlot == 2) {
                    updateZigzag();
                    this.turning = true;
                    this.turnCount = 0;
                }
                return false;
            }
            switch (this.facing) {
                case 0:
                    if (collision == 0)
                        this.offsetX += this.creature.weather;
                    break;
                case 1:
                    if (collision == 0) {
                        this.offsetX += this.creature.weather;
                        this.offsetY -= this.creature.weather;
                    }
                    break;
                case 2:
                    if (collision == 0)
                        this.offsetY -= this.creature.weather;
                    break;
                case 3:
                    if (collision == 0) {
                        this.offsetX -= this.creature.weather;
                        this.offsetY -= this.creature.weather;
                    }
                    break;
                case 4:
                    if (collision == 0)
                        this.offsetX -= this.creature.weather;
                    break;
                case 5:
                    if (collision == 0) {
                        this.offsetX -= this.creature.weather;
                        this.offsetY += this.creature.weather;
                    }
                    break;
                case 6:
                    if (collision == 0)
                        this.offsetY += this.creature.weather;
                    break;
                case 7:
                    if (collision == 0) {
                        this.offsetX += this.creature.weather;
                        this.offsetY += this.creature.weather;
                    }
                default:
                    break;
            }
            final int[] numref = {this.offsetX, this.offsetY};
            final Point curpos;
            if ((curpos = this
                    .advanceCell(this.position, numref)) != null) {
                this.prevPos = curpos;
            }
            this.offsetX = numref[0];
            this.offsetY = numref[1];
            this.syncGrid();
            return true;
        }
        return false;
    }

    public final boolean walk(byte dir) {
        return this.tryWalk(dir, true);
    }

    /**
     * Without force, the stand pose is set only when no busy code plays, so a running attack, hit
     * or death is not cut short. At tertiarySlot 0 it also sets the global FontRegistry.fontCode
     * to 4.
     */
    public final void resetStance(boolean force) {
        if (force
                || !(this.actionType == 5 || this.actionType == 6
                || this.actionType == 10 || this.actionType == 4
                || this.actionType == 2 || this.actionType == 3)) {
            if (this.level.tertiarySlot == 0) {
                FontRegistry.fontCode = 4;
            }
            this.playAction("stand", (byte) 1, this.facing);
        }
    }

    /**
     * Types other than 0 and 3 replay stand under code 11. Types 0 and 3 use script 0's clip name
     * and play nothing if that script is missing. Code 11 is not a busy code, so stepping still
     * works during it, and the StepTimer is created either way.
     */
    public final void startSwing() {
        if (this.creature.speedLevel != 0 && this.creature.speedLevel != 3) {
            this.playAction("stand", (byte) 11, this.facing);
        } else {
            final Game se;
            if ((se = this.creature.findScript((byte) 0)) != null) {
                this.playAction(se.text, (byte) 11,
                        this.facing);
            }
        }
        this.effect = new StepTimer((byte) 5);
    }

    /**
     * Sets facing, then plays the stand pose with code 1: script 0's clip for speedLevel 0 and 3,
     * stand otherwise.
     */
    public final void setFacing(byte dir) {
        this.facing = dir;
        if (this.creature.speedLevel == 0 || this.creature.speedLevel == 3) {
            final Game se;
            if ((se = this.creature.findScript((byte) 0)) != null) {
                this.playAction(se.text, (byte) 1,
                        this.facing);
            }
        } else {
            this.playAction("stand", (byte) 1, this.facing);
        }
    }

    /**
     * actionDone stays false until onActionFinished runs for a finished clip. Types 0 and 3 use
     * script 1's clip name, others astart, and spell also starts StepTimer 0. Any exception, such
     * as a null record reaching playAction's mode lookup, is printed and the actor falls back to
     * setFacing.
     */
    public final void startAttack(boolean spell) {
        this.actionDone = false;
        try {
            if (this.creature.speedLevel != 0 && this.creature.speedLevel != 3) {
                this.playAction("astart", (byte) 2, this.facing);
            } else {
                final Game se;
                if ((se = this.creature.findScript((byte) 1)) != null) {
                    this.playAction(se.text, (byte) 2,
                            this.facing);
                }
            }
            if (spell) {
                this.effect = new StepTimer((byte) 0);
            }
        } catch (final Exception ex) {
            System.out.println("!!!!! ERROR: The human has not the action: [astart]");
            this.setFacing(this.facing);
        }
    }

    /**
     * Script 2 or aend with code 3; onActionFinished replays any label containing aend under code
     * 3 again.
     */
    public final void endAttack() {
        this.actionDone = false;
        try {
            if (this.creature.speedLevel == 0 || this.creature.speedLevel == 3) {
                final Game se;
                if ((se = this.creature.findScript((byte) 2)) != null) {
                    this.playAction(se.text, (byte) 3,
                            this.facing);
                }
            } else {
                this.playAction("aend", (byte) 3, this.facing);
            }
        } catch (final Exception ex) {
            System.out.println("!!!!! ERROR: The human has not the action: [aend]");
            this.setFacing(this.facing);
        }
    }

    /**
     * Script 6 or spell with code 2, the same code as an attack start; immediate adds StepTimer 1.
     */
    public final void castSpell(boolean immediate) {
        this.actionDone = false;
        try {
            if (this.creature.speedLevel != 0 && this.creature.speedLevel != 3) {
                this.playAction("spell", (byte) 2, this.facing);
            } else {
                final Game se;
                if ((se = this.creature.findScript((byte) 6)) != null) {
                    this.playAction(se.text, (byte) 2,
                            this.facing);
                }
            }
            if (immediate) {
                this.effect = new StepTimer((byte) 1);
            }
            return;
        } catch (final Exception ex) {
            System.out.println("!!!!! ERROR: The human has not the action: [spell]");
            this.setFacing(this.facing);
        }
    }

    /**
     * Script 3 or dodge with busy code 4, and StepTimer 2 in every case.
     */
    public final void dodge() {
        this.actionDone = false;
        try {
            if (this.creature.speedLevel != 0 && this.creature.speedLevel != 3) {
                this.playAction("dodge", (byte) 4, this.facing);
            } else {
                final Game se;
                if ((se = this.creature.findScript((byte) 3)) != null) {
                    this.playAction(se.text, (byte) 4,
                            this.facing);
                }
            }
            this.effect = new StepTimer((byte) 2);
            return;
        } catch (final Exception ex) {
            System.out.println("!!!!! ERROR: The human has not the action: [dodge]");
            this.setFacing(this.facing);
        }
    }

    /**
     * Script 4 or behit, also code 4, and StepTimer 6 in every case.
     */
    public final void beHit() {
        this.actionDone = false;
        try {
            if (this.creature.speedLevel != 0 && this.creature.speedLevel != 3) {
                this.playAction("behit", (byte) 4, this.facing);
            } else {
                final Game se;
                if ((se = this.creature.findScript((byte) 4)) != null) {
                    this.playAction(se.text, (byte) 4,
                            this.facing);
                }
            }
            this.effect = new StepTimer((byte) 6);
            return;
        } catch (final Exception ex) {
            System.out.println("!!!!! ERROR: The human has not the action: [behit]");
            this.setFacing(this.facing);
        }
    }

    /**
     * Script 5 or die with code 5; that code blocks stepping, and updateAi of every actor pauses
     * while the main entity has it.
     */
    public final void die() {
        this.actionDone = false;
        try {
            if (this.creature.speedLevel == 0 || this.creature.speedLevel == 3) {
                final Game se;
                if ((se = this.creature.findScript((byte) 5)) != null) {
                    this.playAction(se.text, (byte) 5,
                            this.facing);
                }
            } else {
                this.playAction("die", (byte) 5, this.facing);
            }
        } catch (final Exception ex) {
            System.out.println("!!!!! ERROR: The human has not the action: [die]");
            this.setFacing(this.facing);
        }
    }

    /**
     * Clears this actor's cells on all three layers, writing -1 on layer 1 and 0 elsewhere, then
     * removes it from the session; a monster (recipe level 2) is scheduled to come back.
     */
    public final void registerCells() {
        for (byte i = 0; i < 3; ++i) {
            int c = 0;
            if (i == 1) {
                c = -1;
            }
            MapRenderer.getGrid().fillRect(this.position.x,
                    this.position.y, i, (short) c, this.halfWidth,
                    this.halfHeight, (short) c);
        }
        if (this.level.tertiarySlot == 2) {
            this.controller.session.scheduleEntity(this);
        }
        this.controller.session.removeEntity(this, false);
    }

    /**
     * Moves the actor one tryMove step per call, and does nothing while the main entity's code is
     * 5 or 6. When GameState.loaded is set, the actor just heads for targetPos. Otherwise it
     * chases the main entity while that one is within cameraMode cells and the actor is within
     * inputMode cells of targetPos, and walks back to targetPos when either test fails.
     */
    public final void updateAi() {
        final HumanActor main;
        if ((main = this.controller.session.mainEntity).actionType != 6
                && main.actionType != 5) {
            if (GameState.loaded) {
                if (this.position != null
                        && (this.position.y != this.targetPos.y || this.position.x != this.targetPos.x)) {
                    this.facing = this
                            .directionTo(this.targetPos);
                    this.tryMove(this.facing, true);
                    return;
                }
            } else {
                final byte dir = this
                        .directionTo(main.getPosition());
                if (this.isNear(main, this.creature.cameraMode)
                        && Math.abs(this.position.x - this.targetPos.x) < this.creature.inputMode
                        && Math.abs(this.position.y - this.targetPos.y) < this.creature.inputMode) {
                    // While turning, facing is held. With turnDelay 2 the held facing is used for
                    // three calls (turnCount 0 to 1, 1 to 2, then the reset), and the fourth call
                    // aims at the main entity again.
                    if (!this.turning) {
                        this.facing = dir;
                    } else if (this.turnCount >= this.turnDelay) {
                        this.turnCount = 0;
                        this.turning = false;
                    } else {
                        ++this.turnCount;
                    }
                    this.tryMove(this.facing, true);
                } else if (this.position != null
                        && (this.position.y != this.targetPos.y || this.position.x != this.targetPos.x)) {
                    this.facing = this
                            .directionTo(this.targetPos);
                    this.tryMove(this.facing, true);
                }
                return;
            }
        }
    }

    /**
     * Walks toward nextPos one step per call. The goal is dropped, with the stand pose set and
     * turning cleared, when EntityManager refuses the cell or both differences are strictly below
     * the halves; with halves of 1, only the exact cell counts as arrived.
     */
    public final void updateTarget() {
        if (this.nextPos != null) {
            if (!EntityManager
                    .canPlaceAt(this, this.nextPos)) {
                this.nextPos = null;
                this.resetStance(true);
                this.turning = false;
                this.turnCount = 0;
                return;
            }
            if (Math.abs(this.position.y - this.nextPos.y) < this.halfHeight
                    && Math.abs(this.position.x - this.nextPos.x) < this.halfWidth) {
                this.nextPos = null;
                this.resetStance(true);
                this.turning = false;
                this.turnCount = 0;
                return;
            }
            // Same turning hold as updateAi. walk then steps along the facing, and a blocked step
            // at tertiarySlot 2 sets turning through updateZigzag.
            byte dir = this.directionTo(this.nextPos);
            if (!this.turning) {
                this.facing = dir;
            } else if (this.turnCount >= this.turnDelay) {
                this.turnCount = 0;
                this.turning = false;
            } else {
                ++this.turnCount;
            }
            this.walk(this.facing);
        }
    }

    // Turns the actor to steer around an obstacle after a blocked step.
    private void updateZigzag() {
        // First phase: each block turns the facing two steps clockwise from its pair (0 or 7 to 6,
        // 1 or 2 to 0, 3 or 4 to 2, 5 or 6 to 4). zigzagCount rises only when the block comes from
        // the same pair as the last one and otherwise resets to 0, so the fourth block in a row
        // from one pair reaches 3 and switches phase.
        if (this.zigzagUp) {
            if (this.zigzagDir == -1) {
                ++this.zigzagCount;
            }
            switch (this.facing) {
                case 0:
                case 7:
                    if (this.zigzagDir == 0) {
                        ++this.zigzagCount;
                    } else {
                        this.zigzagCount = 0;
                    }
                    this.zigzagDir = 0;
                    this.facing = 6;
                    break;
                case 1:
                case 2:
                    if (this.zigzagDir == 2) {
                        ++this.zigzagCount;
                    } else {
                        this.zigzagCount = 0;
                    }
                    this.zigzagDir = 2;
                    this.facing = 0;
                    break;
                case 3:
                case 4:
                    if (this.zigzagDir == 4) {
                        ++this.zigzagCount;
                    } else {
                        this.zigzagCount = 0;
                    }
                    this.zigzagDir = 4;
                    this.facing = 2;
                    break;
                case 5:
                case 6:
                    if (this.zigzagDir == 6) {
                        ++this.zigzagCount;
                    } else {
                        this.zigzagCount = 0;
                    }
                    this.zigzagDir = 6;
                    this.facing = 4;
                    break;
            }
            if (this.zigzagCount >= 3) {
                this.zigzagUp = false;
                this.zigzagDir = -1;
            }
        } else {
            // Second phase turns the other way (0 or 1 to 2, 2 or 3 to 4, 4 or 5 to 6, 6 or 7 to
            // 0) and counts repeats downward; at -3 the count and zigzagDir reset.
            if (this.zigzagDir == -1) {
                --this.zigzagCount;
            }
            switch (this.facing) {
                case 0:
                case 1:
                    if (this.zigzagDir == 0) {
                        --this.zigzagCount;
                    } else {
                        this.zigzagCount = 0;
                    }
                    this.zigzagDir = 0;
                    this.facing = 2;
                    break;
                case 2:
                case 3:
                    if (this.zigzagDir == 2) {
                        --this.zigzagCount;
                    } else {
                        this.zigzagCount = 0;
                    }
                    this.zigzagDir = 2;
                    this.facing = 4;
                    break;
                case 4:
                case 5:
                    if (this.zigzagDir == 4) {
                        --this.zigzagCount;
                    } else {
                        this.zigzagCount = 0;
                    }
                    this.zigzagDir = 4;
                    this.facing = 6;
                    break;
                case 6:
                case 7:
                    if (this.zigzagDir == 6) {
                        --this.zigzagCount;
                    } else {
                        this.zigzagCount = 0;
                    }
                    this.zigzagDir = 6;
                    this.facing = 0;
                    break;
            }
            if (this.zigzagCount <= -3) {
                this.zigzagUp = false;
                this.zigzagCount = 0;
                this.zigzagDir = -1;
            }
        }
    }

    /**
     * The early return keeps repeated calls from restarting a clip that already plays with the
     * same code and direction. The clip comes from the level slot for the new facing; if one was
     * already playing, the found record's text is set to name, which onActionFinished compares
     * later. The image slot then goes to frame 0 of the clip's mode.
     */
    private void playAction(String name, byte actionCode, byte direction) {
        boolean hadAction = this.currentAction != null;
        if (hadAction) {
            if (this.facing == direction && this.actionType == actionCode) {
                return;
            }
        }
        this.frameCounter = 0;
        this.idleCounter = 0;
        this.actionType = actionCode;
        this.facing = direction;
        this.currentAction = this.level.getSlot(this.facing).find(name);
        if (hadAction) {
            this.currentAction.text = name;
        }
        if (this.creature.speedLevel != 0 && this.creature.speedLevel != 3) {
            ImageSlots.setSlotPosition(this.creature.scrollX,
                    this.currentAction.mode, 0);
        } else {
            ImageSlots.setSlotPosition(this.getPower(), this.currentAction.mode, 0);
        }
    }

    // Moves to the neighbouring cell when the pixel offset leaves the tile; returns the old cell then.
    private Point advanceCell(Point cell, int[] pair) {
        // cell is changed in place, so the caller's position moves too. The horizontal offset
        // moves y and the vertical one moves x. Example with a 16-pixel tile: offsetX 18 sets
        // pair[0] to 0 and adds 1 to cell.y, offsetX -2 sets it to 16 and subtracts 1, and exactly
        // 16 does not wrap.
        boolean changed = false;
        final Point u = cell.copy();
        if (this.offsetX > Point.tileWidth()) {
            pair[0] = 0;
            ++cell.y;
            changed = true;
        } else if (this.offsetX < 0) {
            pair[0] = Point.tileWidth();
            --cell.y;
            changed = true;
        }
        if (this.offsetY > Point.tileHeight()) {
            pair[1] = 0;
            ++cell.x;
            changed = true;
        } else if (this.offsetY < 0) {
            pair[1] = Point.tileHeight();
            --cell.x;
            changed = true;
        }
        return changed ? u : null;
    }

    /**
     * Clamps x against the grid width and y against its height. If the cell then differs from
     * prevPos, each layer's value under prevPos is read first, the old rectangle is cleared to 0,
     * and the value is written over the new rectangle. Reading before clearing keeps the value,
     * and clearing before writing keeps overlapping cells from ending at 0 when a move is shorter
     * than the footprint.
     */
    private void syncGrid() {
        if (this.position.x > MapRenderer.getGrid().width - 1) {
            this.position.x = MapRenderer.getGrid().width - 1;
        } else if (this.position.x < 0) {
            this.position.x = 0;
        }
        if (this.position.y > MapRenderer.getGrid().height - 1) {
            this.position.y = MapRenderer.getGrid().height - 1;
        } else if (this.position.y < 0) {
            this.position.y = 0;
        }
        if (this.prevPos.y != this.position.y
                || this.prevPos.x != this.position.x) {
            for (int layer = 0; layer < 3; ++layer) {
                final short ct = (short) MapRenderer.getGrid().getLayerCell(
                        this.prevPos.x, this.prevPos.y, layer);
                switch (layer) {
                    case 0:
                        MapRenderer.getGrid().fillRect(this.prevPos.x,
                                this.prevPos.y, 0, (short) 0,
                                this.halfWidth, this.halfHeight, (short) 0);
                        // Layer 0 passes -1 as the final fillRect argument, where layers 1 and 2
                        // repeat the carried value.
                        MapRenderer.getGrid().fillRect(this.position.x,
                                this.position.y, 0, ct, this.halfWidth,
                                this.halfHeight, (short) -1);
                        break;
                    case 1:
                        MapRenderer.getGrid().fillRect(this.prevPos.x,
                                this.prevPos.y, 1, (short) 0,
                                this.halfWidth, this.halfHeight, (short) 0);
                        MapRenderer.getGrid().fillRect(this.position.x,
                                this.position.y, 1, ct, this.halfWidth,
                                this.halfHeight, ct);
                        break;
                    case 2:
                        MapRenderer.getGrid().fillRect(this.prevPos.x,
                                this.prevPos.y, 2, (short) 0,
                                this.halfWidth, this.halfHeight, (short) 0);
                        MapRenderer.getGrid().fillRect(this.position.x,
                                this.position.y, 2, ct, this.halfWidth,
                                this.halfHeight, ct);
                        break;
                }
            }
            // prevPos now matches, so later calls do nothing until the cell changes again.
            this.prevPos = this.position.copy();
        }
    }

    /**
     * A clip counts as ended only when its last frame was drawn and the record is not marked
     * active.
     */
    private void handleActionEnd(boolean finished) {
        if (finished && this.currentAction != null
                && !this.currentAction.active) {
            this.onActionFinished();
        }
    }

    /**
     * Chains to the next clip named by the record's label. A 0_spell clip returns, with code 1, to
     * script 0's clip, or to its label when that script is missing; a label containing aend keeps
     * code 3; anything else plays with code 1. actionDone is set afterwards, which lets isReady
     * report true.
     */
    private void onActionFinished() {
        if (this.currentAction.text.equals("0_spell")) {
            final Game s3;
            if ((s3 = this.creature.findScript((byte) 0)) != null) {
                this.playAction(s3.text, (byte) 1,
                        this.facing);
            } else {
                this.playAction(this.currentAction.label, (byte) 1,
                        this.facing);
            }
        } else if (this.currentAction.label.indexOf("aend") != -1) {
            this.playAction(this.currentAction.label, (byte) 3,
                    this.facing);
        } else {
            this.playAction(this.currentAction.label, (byte) 1,
                    this.facing);
        }
        this.actionDone = true;
    }
}
