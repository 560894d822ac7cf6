/*
 * Runs a 240 by 320 game client on one canvas. A background thread stamps frameTime and repaints
 * at a fixed delay. Each paint draws the base screen for the current mode: the splash, the title
 * menu, or the map state machine keyed by state and subState. It then stacks panels, the chat
 * scroller, the chat screen, overlay, menu and dialog on top. Keys go to the topmost open layer,
 * or else to the title menu or hero movement. Server calls run as HttpRequestTask threads in three
 * GameState slots, and handleResult routes each reply to a layer or to handleResponse.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import lq.game.GameMidlet;

/**
 * All UI layers are public fields that other screens set and clear directly, and a layer counts as
 * open while its field is non-null. canInteract, hasPopup, keyPressed, keyReleased, paint and
 * handleResult each check their own subset of these fields, in their own order.
 */
final public class GameScreen extends FullCanvas {

    // Core
    public GameMidlet         game;
    /**
     * Target milliseconds per frame. gameLoop sleeps for whatever part of it the paint did not
     * use. The default of 10 holds only until init replaces it.
     */
    private byte              frameDelay       = 10;
    /**
     * Makes showNotify start the frame thread only on its first call. Later calls only resume
     * sound.
     */
    private boolean           threadStarted    = false;
    /**
     * Set only by pauseGame and cleared by showNotify(true), which then restarts the sound that
     * notifyId last recorded.
     */
    private boolean           paused           = false;
    /**
     * Stamped by gameLoop just before each repaint, so every timer that reads it during one paint
     * sees the same instant. The key handlers copy it into GameState.startTime, which checkIdle
     * compares against.
     */
    public long               frameTime        = 0;
    /**
     * 0 means the splash timer has not started yet. paintSplash fills it from the first frame it
     * draws.
     */
    public long               splashStart      = 0;

    // Persistent game state
    public EntityManager      session;

    // UI panels
    public Popup              dialog           = null;
    /**
     * panel is the base screen layer, and panel2 and panel3 sit above it. Key and reply routing
     * always tries panel3 first, then panel2, then panel, so only the highest open one reacts.
     */
    public Screen             panel            = null;
    public Screen             panel2           = null;
    public Screen             panel3           = null;
    /**
     * Takes key presses after a dialog and a menu, and slot-0 replies after a blocking dialog. It
     * comes ahead of the chat screen and all three panels in both cases.
     */
    public Notice             overlay          = null;
    /**
     * While set, takes every key press that no dialog takes and receives no key releases at all.
     * It also makes paintSoftKeys relabel the left key SELECT.
     */
    public ChoiceMenu         menu             = null;
    /**
     * Created together with a context menu by the tap handlers. While set, it blocks entity
     * updates in canInteract and receives any reply that no panel claims. paintLoading resets it
     * and drops it before each map load.
     */
    public FlowController     popup            = null;

    // Menu / selection state
    private byte              selectedIndex;
    /**
     * Passed as the status argument to every reply handler in handleResult, then set back to -1
     * when that call ends, so each value serves exactly one reply.
     */
    public byte               pendingAction    = -1;

    // Timing
    private long              timerStart;
    /**
     * checkConnection's resend timer for slot-1 and slot-2 requests. When such a reply lands,
     * handleResult sets timerStart to 0 and retryPending to true. requestServer clears
     * retryPending when it starts a new task in either slot.
     */
    private boolean           retryPending;
    /**
     * Written by the loader thread at the very end of loadResources and polled by paintLoading in
     * state 1. It is cleared in state 0 before the thread starts, so a true value left from the
     * previous map cannot end the wait early. Any exception while loading leaves it false.
     */
    private boolean           loaded;

    /**
     * Map-screen step. 0 starts a load, 1 waits for it, 2 is free play, 3 to 14 are menu and
     * screen steps that resetState sends back to 2, and -1 holds the screen while a map change
     * request is pending. handleKey acts only in state 2.
     */
    public byte               state;

    // Viewport / scrolling
    private int               offsetX;
    /**
     * offsetX and offsetY are the map scroll in pixels and are kept at zero or below. startRow to
     * endRow and startCol to endCol form the tile window passed to drawObjects, and updateViewport
     * derives that window from the offsets.
     */
    private int               offsetY;
    private int               startRow;
    private int               endRow;
    private int               startCol;
    private int               endCol;

    /**
     * Rebuilt after each map load. It is a ScrollingText when the area label is too wide for the
     * top-right box; otherwise it is null and paintMinimap draws the label without scrolling.
     */
    private ScrollingText     hud;

    /**
     * Grid index of the tile whose prompt is open while pendingKind is 2. setPopupResult reads it
     * and puts it back to 0.
     */
    private short             pendingTile;

    /**
     * trade is kept once created, and while tradeOpen is true the right soft key resumes it
     * instead of building a new one. The layer checks treat chat as open only when tradeOpen is
     * true and trade is non-null.
     */
    public ChatScreen         trade;
    public boolean            tradeOpen;

    /**
     * paintHud draws its soft keys only while this is blank.
     */
    private String            message;
    /**
     * 0 means the finished scroller entry has not started its closing pause. paintScroller sets it
     * once the body has risen out of the strip.
     */
    private long              scrollStart;
    /**
     * Identifies the yes/no prompt now open, for setPopupResult; 0 means none. It is set just
     * before the matching PopupDialog is created.
     */
    public byte               pendingKind      = 0;

    /**
     * HUD step within state 2: 0 is normal, 1 and 2 show an OK box, 3 draws nothing, and 4 runs
     * the death countdown. While it is not 0, handleKey ignores every key except the soft keys
     * that answer the box.
     */
    private byte              subState;
    /**
     * Start time of the 120-second countdown that paintHud shows in subState 4.
     */
    private long              subStateStart;
    /**
     * Last sound sequence that setSound was asked to play. pauseGame stops it and showNotify
     * starts it again.
     */
    private int               notifyId;

    /**
     * Switches the mail icon between its two images in paintMinimap. When blinkStart is 0, the
     * next frame restarts the 300 ms phase.
     */
    private byte              blinkState;
    public long               blinkStart;
    /**
     * Top of the scroller entry's header line. It starts at 320, just below the screen, and falls
     * by the scroll speed each frame.
     */
    private int               textY            = 0;
    /**
     * The chat entry being scrolled. Slot 0 is the header, slot 1 the coloured part, slot 2 the
     * body, and slot 3 a colour code digit.
     */
    private String[]          scrollLines      = new String[4];
    /**
     * Flash timer shared by all flashing minimap dots. 0 restarts it at the next dot that flashes.
     */
    private long              flashStart       = 0;

    /**
     * Fixes the layout at 240 by 320, the size that every drawing constant below assumes. The
     * session is created here so later calls can rely on it being non-null.
     */
    public GameScreen() {
        super.sizeChanged(240, 320);
        session = new EntityManager();
    }

    /** Sets the game reference and target frame delay. */
    public final void init(GameMidlet midlet, byte delay) {
        // game must be set before any reply that ends the application arrives, because
        // handleResponse and exitGame call notifyDestroyed on it.
        game        = midlet;
        frameDelay  = delay;
    }

    /** Renders the current screen based on global mode. */
    private void paintByMode(Graphics g) throws Exception {
        // Modes 0 and 1 return before the idle check, so only mode 2 calls checkIdle. setSound is
        // called again on every frame of modes 1 and 2.
        switch (GameState.getMode()) {
            case 0:
                paintSplash(g);
                return;

            case 1:
                paintTitle(g);
                setSound(0, true);
                return;

            case 2:
                paintLoading(g);
                setSound(1, true);
                checkIdle();
                break;

            default:
                break;
        }
    }

    /**
     * Shows the logo on a solid fill for just over 3000 ms, timed from the first frame painted.
     * Then it drops the logo image, resets frameTime and moves to mode 1 with SoundConfirmScreen as the
     * panel.
     */
    private void paintSplash(Graphics g) {
        DrawUtils.fillRect(g, 0x700A31, 0, 0, 240, 320);
        g.drawImage(ResourceLoader.logo,
            (240 - ResourceLoader.logo.getWidth())  / 2,
            (320 - ResourceLoader.logo.getHeight()) / 2,
            0);

        if (splashStart == 0) {
            splashStart = frameTime;
        }
        // The logo field is nulled once the splash ends, so paintSplash must never run again after
        // mode 1 is set. Resetting frameTime has no lasting effect, because gameLoop stamps it
        // again before the next paint.
        if (frameTime - splashStart > 3000) {
            ResourceLoader.logo = null;
            frameTime = 0;
            panel = new SoundConfirmScreen(this);
            GameState.setMode((byte) 1);
        }
    }

    /**
     * Each menu row is as tall as the highlight image, with the first row at y 110, and each label
     * is centred in its row. With a 30-pixel highlight and a 14-pixel font, row 2 spans 170 to 200
     * and its text starts at 178. The version string sits in the bottom-right corner.
     */
    private void paintTitle(Graphics g) {
        g.drawImage(ResourceLoader.coverImage, 0, 0, 0);
        for (int i = 0; i < GameText.mainMenuItems.length; i++) {
            if (selectedIndex == i) {
                g.drawImage(ResourceLoader.menuSel, 0, 110 + i * ResourceLoader.menuSel.getHeight(), 0);
            }
            FontRegistry.fontTitle.drawText(g, GameText.mainMenuItems[i], 25, 110 + i * ResourceLoader.menuSel.getHeight() + (ResourceLoader.menuSel.getHeight() - FontRegistry.fontTitle.height) / 2, 4);
        }
        FontRegistry.fontDim.drawText(g, "V0.3.2", 240, 320 - FontRegistry.fontDim.height, 8);
    }

    /** Handles loading sequence and transitions into gameplay rendering. */
    private void paintLoading(Graphics g) {
        // One load cycle per map. State 0 launches the loader, and state 1 shows WAITING until
        // loaded turns true, then places the hero and moves to state 2. State 2 runs one play
        // frame per paint.
        switch (state) {
            case 0:
                loaded = false;
                // The loader runs off the paint thread so frames keep drawing the WAITING box. Its
                // only signal back to this thread is the loaded field.
                new Thread(new Runnable() {
                    private final GameScreen owner = GameScreen.this;

                    public final void run() {
                        GameScreen.loadData(owner);
                    }
                }).start();
                // Moving to state 1 in the same frame stops the next paint from starting a second
                // loader.
                state = 1;
                // Leftover flow controllers from the last map are cleared so nothing carries over
                // into the new map. The gameLoop stays: the 1010 reply has just filled its hero.
                if (popup != null) {
                    popup.resetState();
                }
                popup           = null;
                GameState.currentEntry = null;
                return;
            case 1:
                paintWaitingBox(g);

                if (loaded) {
                    MapRenderer.refreshTiles();
                    // A null main entity gets a new hero: it is built from recipe (0, 0) and
                    // placed at the spawn chosen for cell (0, 0). Otherwise the existing hero
                    // keeps its data and is only moved, to a spawn chosen from its old cell and
                    // facing.
                    if (session.mainEntity == null) {
                        // chooseSpawn returns a Move whose level is used as the row and whose kind
                        // is used as the column of the new cell.
                        Move info = session.area.chooseSpawn(new Point(0, 0), session.stage, (byte) 0, session.counter);
                        SlotBank template = MapRenderer.findRecipe((byte) 0, (byte) 0);

                        HumanActor player = new HumanActor(GameState.gameLoop, template);
                        player.controller  = this;
                        player.facing       = 0;
                        player.setPosition(new Point(info.level, info.kind));

                        // The hero's half width and half height come from the flag and kind fields
                        // of item 20001's record.
                        CommandRecord material = MapRenderer.getItemInfo((short) 20001);
                        player.halfWidth  = material.flag;
                        player.halfHeight = material.kind;
                        session.setMainEntity(player);
                        // loadResources calls ImageSlots.reset before loading the map's own
                        // entries. That is why both branches load the hero's animation entry again
                        // after every load.
                        ImageSlots.loadEntry(session.mainEntity.getPower(), GameState.gameLoop.animation.openStream(), GameState.gameLoop.animation.image);
                    } else {
                        ImageSlots.loadEntry(session.mainEntity.getPower(), GameState.gameLoop.animation.openStream(), GameState.gameLoop.animation.image);
                        Move info = session.area.chooseSpawn(session.mainEntity.getPosition(), session.stage, session.mainEntity.facing, session.counter);
                        // Stage 3 is set by setPopupResult when a portal tile is confirmed,
                        // together with session.counter, which chooseSpawn also receives. In that
                        // case the hero also stands with the flags of the chosen spawn.
                        if (session.stage == 3) {
                            session.mainEntity.stand(info.flags);
                        }
                        session.mainEntity.setPosition(new Point(info.level, info.kind));
                        session.setMainEntity(session.mainEntity);
                    }

                    // drawEntity puts the hero onto the map grid at its new cell before the first
                    // play frame.
                    session.mainEntity.resetStance(true);
                    EntityManager.drawEntity(MapRenderer.getGrid(), session.mainEntity, session.mainEntity.getPosition());

                    // state 2 is set before the 1011 request goes out. handleResult ignores 1011
                    // replies and showWaiting is false, so no loading dialog covers the fresh map.
                    state = 2;
                    MapRenderer.setViewport(240, 320);
                    requestServer((byte) 0, false, false, (short) 1011, GameState.pendingText);

                    // The label scrolls when it is wider than the box's inner width, 100 minus
                    // twice (colors.length + 1). With three border colours, that limit is 92
                    // pixels.
                    if (FontRegistry.fontLarge.measureText(session.selectedNode.label.toCharArray()) > 100 - 2 * (ResourceLoader.colors.length + 1)) {
                        hud = new ScrollingText(FontRegistry.fontLarge, session.selectedNode.label, 240, 320);
                    } else {
                        hud = null;
                    }
                    // Pending results and notices from the load are shown only for a living hero.
                    // A dead hero skips them, and the first play frame starts the countdown
                    // instead.
                    if (GameState.gameLoop.hero.hitPoints > 0) {
                        drawHudPanel();
                    }
                    GameState.elapsed = System.currentTimeMillis();
                    return;
                }
                break;
            case 2:
                // The order of a play frame matters. First come movement keys and the scroll
                // clamp, then entity updates (only when nothing blocks play), then centring,
                // drawing and the HUD. Last come the trigger, connection and pending-command
                // checks, which may open new layers for the next frame.
                updateCamera();
                if (canInteract()) {
                    session.updateEntities();
                }
                centerCamera();
                renderMap(g, true);
                paintHud(g);
                checkNpcEncounter();
                checkConnection();
                processCommand();

                // The subState 0 test means the countdown is started only once. From then on,
                // paintHud and handleKey own subState 4.
                if (GameState.gameLoop.hero.hitPoints <= 0 && subState == 0) {
                    subStateStart  = System.currentTimeMillis();
                    subState = 4;
                    return;
                }
                break;

            default:
                // In state -1 and in every state above 2, the map keeps drawing behind menus and
                // dialogs but not behind a panel. Entities are not updated in these states.
                if (panel == null) {
                    renderMap(g, true);
                }
                checkConnection();
                processCommand();
                break;
        }
    }

    /**
     * True only when the game loop exists, the hero is alive, and no popup, dialog, panel, menu or
     * open chat is present. panel2, panel3 and overlay are not consulted here.
     */
    private boolean canInteract() {
        if (GameState.gameLoop != null && GameState.gameLoop.hero.hitPoints > 0
            && popup == null && (!tradeOpen || trade == null)
            && dialog == null && panel == null && menu == null) {
            return true;
        }
        return false;
    }

    /**
     * Unlike canInteract, this counts panel2 and panel3 and ignores the hero and the overlay.
     * processCommand uses it to choose between sending an automatic request and opening an
     * InviteDialog.
     */
    public final boolean hasPopup() {
        if ((tradeOpen && trade != null) || menu != null || panel != null || panel2 != null || panel3 != null) {
            return true;
        }

        if (popup == null && dialog == null) {
            return false;
        }
        return true;
    }

    /**
     * Draws the chat strip, of the given height, at the bottom of the screen, in mode 2 only. An
     * entry enters at y 320 and rises by speed pixels per frame while its body still reaches below
     * the strip's top. It then holds for 50 ms before the next entry is polled. paint passes 48,
     * so the strip starts at y 272.
     */
    private void paintScroller(Graphics g, int height, int speed) {
        if (GameState.getMode() != 2) {
            return;
        }

        // A blank header means no entry is showing, so the next one is fetched and placed just
        // below the screen. If the poll also returns a blank header, the strip is not drawn this
        // frame.
        if (StringUtil.isBlank(scrollLines[0])) {
            scrollLines = ChatMessageQueue.pollChatLines();
            textY           = 320;
        }

        if (!StringUtil.isBlank(scrollLines[0])) {
            int baseY = 320 - height;
            if (ResourceLoader.alphaImage != null) {
                // Tile counts round up so the strip is fully covered. A 32-pixel-wide image gives
                // 240 / 32 = 7 with remainder 16, so 8 columns are drawn.
                int tileW = (240 % ResourceLoader.alphaImage.getWidth() == 0)
                    ? (240 / ResourceLoader.alphaImage.getWidth())
                    : (240 / ResourceLoader.alphaImage.getWidth() + 1);

                int tileH = (height % ResourceLoader.alphaImage.getHeight() == 0)
                    ? (height / ResourceLoader.alphaImage.getHeight())
                    : (height / ResourceLoader.alphaImage.getHeight() + 1);

                for (int x = 0; x < tileW; x++) {
                    for (int y = 0; y < tileH; y++) {
                        g.drawImage(ResourceLoader.alphaImage,
                            x * ResourceLoader.alphaImage.getWidth(),
                            baseY + y * ResourceLoader.alphaImage.getHeight(),
                            0);
                    }
                }
            } else {
                // Without the tile image the strip is filled plain black.
                DrawUtils.fillRect(g, 0x000000, 0, baseY, 240, height);
            }
            // The header line is drawn only while its top lies inside the strip.
            if (textY >= baseY) {
                FontRegistry.fontDim.drawText(g, scrollLines[0],
                    5, textY, 4);
                // The code in slot 3 picks the font for slot 1: 0 is green, 1 the damage font, 2
                // yellow, and any other value draws nothing. A non-numeric code throws; paint
                // catches that, which skips the rest of that frame's layers.
                switch (Integer.parseInt(scrollLines[3])) {
                    case 0:
                        // The coloured part follows the header on the same line, starting one
                        // pixel after the header's measured width.
                        FontRegistry.fontGreen.drawText(g, scrollLines[1],
                            5 + FontRegistry.fontDim.measure(scrollLines[0].toCharArray()) + 1,
                            textY, 4);  break;

                    case 1:
                        FontRegistry.fontDamage.drawText(g, scrollLines[1],
                            5 + FontRegistry.fontDim.measure(scrollLines[0].toCharArray()) + 1,
                            textY, 4); break;

                    case 2:
                        FontRegistry.fontYellow.drawText(g, scrollLines[1],
                            5 + FontRegistry.fontDim.measure(scrollLines[0].toCharArray()) + 1,
                            textY, 4); break;

                    default:
                        break;
                }
            }
            // bodyTop never goes above baseY, the strip's top edge, even after the text has risen
            // past it.
            int bodyTop = textY + FontRegistry.fontDim.height;
            if (bodyTop < baseY) bodyTop = baseY;

            int endY = FontRegistry.fontDim.drawParagraphClipped(g,
                scrollLines[2], 5,
                textY + FontRegistry.fontDim.height,
                bodyTop, 230,
                320 - (textY + FontRegistry.fontDim.height),
                4);

            // The y returned by drawParagraphClipped is treated as the bottom of the body. While
            // it is still below the strip top, the entry keeps rising.
            if (endY > baseY) {
                textY -= speed;
                return;
            }
            if (scrollStart == 0) {
                scrollStart = System.currentTimeMillis();
            }
            // Once the body has cleared the strip top, a 50 ms pause runs. Then the entry is
            // replaced and textY goes back to 320.
            if (System.currentTimeMillis() - scrollStart >= 50) {
                scrollLines = ChatMessageQueue.pollChatLines();
                scrollStart = 0;
                textY = 320;
            }
        }
    }

    /**
     * Runs on every play frame. A trigger at the hero's cell and facing opens a yes/no dialog and
     * sets pendingKind 1, so setPopupResult knows which prompt it is answering.
     */
    private void checkNpcEncounter() {
        UnitInfo node = session.area.findTrigger(session.mainEntity.facing,
            session.mainEntity.getPosition().x, session.mainEntity.getPosition().y);

        if (node != null) {
            pendingKind = 1;
            session.mainEntity.resetStance(true);
            dialog      = new PopupDialog(this, GameText.confirmPrompt((byte) 46) + node.description, (byte) 2);
        }
    }

    /**
     * In subState 0 the flags are checked in a fixed order, so at most one kind of notice is
     * started per frame. The branches that open a screen also wait until no panel is open before
     * clearing their flag.
     */
    private void paintHud(Graphics g) {
        switch (subState) {
            case 0:
                if (GameState.soundOn) {
                    subState = 1;
                } else if (GameState.musicOn) {
                    subState = 2;
                } else if (GameState.vibrateOn) {
                    if (panel == null) {
                        panel = new AnnouncementScreen(this);
                        GameState.vibrateOn = false;
                    }
                } else if (GameState.visible) {
                    if (panel == null) {
                        panel = new AchievementScreen(this);
                        GameState.visible = false;
                    }
                } else if (GameState.mode == 2) {
                    subStateStart  = System.currentTimeMillis();
                    subState = 4;
                }

                // The MENU and CHAT labels appear only when nothing else covers the HUD.
                if (StringUtil.isBlank(message) && panel == null && panel2 == null
                    && panel3 == null && dialog == null && menu == null) {
                    paintSoftKeys(g, "MENU", "CHAT", true);
                    return;
                }   break;

            case 1:
                // Boxes 1 and 2 show prompts 10 and 9. Each stays up until the left soft key in
                // handleKey clears it.
                paintMessageBox(g, GameText.confirmPrompt((byte) 10));
                paintSoftKeys(g, "OK", null, true);  return;

            case 2:
                paintMessageBox(g, GameText.confirmPrompt((byte) 9));
                paintSoftKeys(g, "OK", null, true);  return;

            case 3:
                return;

            case 4: {
                String msg = GameText.confirmPrompt((byte) 12);

                // The box height is 20 pixels of padding, plus the wrapped prompt lines, plus one
                // title line and 5 more pixels. The box is centred vertically.
                int   height = 20 + FontRegistry.fontBlue.wrap(msg, 200).length * (FontRegistry.fontBlue.height + FontRegistry.fontBlue.leading);
                int   totalH = height + (5 + FontRegistry.fontTitle.height);
                int   y           = (320 - totalH) / 2;

                DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, 20, y, 200, totalH);

                FontRegistry.fontBlue.drawWrapped(g, msg, 30, y + 10, 180, 4);

                y = y + totalH - (10 + FontRegistry.fontTitle.height);

                // Seconds left of the 120-second countdown. 119 shows "1 Minutes" and 59 shows "59
                // Seconds". 0 still shows "0 Minutes" in the frame that sends the request.
                int   secsLeft = (int) (120 - ((System.currentTimeMillis() - subStateStart) / 1000));
                String  timerStr = secsLeft / 60 + " Minutes";

                // At zero it sends the stage-1 1010 request with the node's secondary text, the
                // same request handleKey sends for the right soft key. subState is reset first, so
                // the request goes out only once.
                if (secsLeft <= 0) {
                    GameState.mode       = 0;
                    subState     = 0;
                    session.stage     = 1;
                    GameState.playerId = 1;
                    GameState.profile.note  = session.selectedNode.secondaryText;
                    requestServer((byte) 0, true, true, (short) 1010, GameState.pendingText);
                } else if (secsLeft < 60) {
                    timerStr = secsLeft + " Seconds";
                }
                FontRegistry.fontTitle.drawText(g, timerStr, 120, y, 1);

                if (StringUtil.isBlank(message) && panel == null && panel2 == null
                    && panel3 == null && dialog == null && menu == null) {
                    paintSoftKeys(g, "RESURRECT", "REBIRTH", true);
                }   break;
            }

            default:
                break;
        }
    }

    /**
     * The box is fixed at 200 pixels wide at x 20, with text wrapped to 180, and its height grows
     * with the line count. Three lines of a 12-pixel font with 2 pixels of leading give a height
     * of 62, placed at y 129.
     */
    private static void paintMessageBox(Graphics g, String message) {
        int height = 20 + FontRegistry.fontBlue.wrap(message, 180).length * (FontRegistry.fontBlue.height + FontRegistry.fontBlue.leading);
        int y = (320 - height) / 2;
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, 20, y, 200, height);
        FontRegistry.fontYellow.drawWrapped(g, message, 30, y + 10, 180, 4);
    }

    /**
     * A fixed 120 by 40 box centred on the 240 by 320 screen, with its text centred on x 120.
     */
    public static void paintWaitingBox(Graphics g) {
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, 60, 140, 120, 40);
        FontRegistry.fontTitle.drawText(g, "WAITING", 120, (320 - FontRegistry.fontTitle.height) / 2, 1);
    }

    // value packs three denominations: value / 10000, value % 10000 / 100 and value % 100
    public static int drawCoins(Graphics g, int x, int y, int value) {
        // Zero or a negative value draws nothing and returns x unchanged. 123456 draws 12, 34 and
        // 56, each followed by its icon. Zero parts are skipped, so 10005 draws only 1 and 5. The
        // returned x lets callers keep drawing to the right.
        if (value <= 0) return x;
        int u = value / 10000;
        int v = value % 10000 / 100;
        int z = value % 100;
        if (u > 0) {
            FontRegistry.fontDim.drawText(g, u + "", x, y + (ResourceLoader.moneyIcons[0].getHeight() - FontRegistry.fontDim.height) / 2, 4);
            x = x + DrawUtils.textWidth(FontRegistry.fontDim, u + "");
            // Each icon sits 2 pixels after its number, and the next number starts 3 pixels past
            // that icon's right edge.
            g.drawImage(ResourceLoader.moneyIcons[0],  x + 2, y, 0);
            x = x + 5 + ResourceLoader.moneyIcons[0].getWidth();
        }
        if (v > 0) {
            FontRegistry.fontDim.drawText(g, v + "", x, y + (ResourceLoader.moneyIcons[1].getHeight() - FontRegistry.fontDim.height) / 2, 4);
            x = x + DrawUtils.textWidth(FontRegistry.fontDim, v + "");
            g.drawImage(ResourceLoader.moneyIcons[1],  x + 2, y, 0);
            x = x + 5 + ResourceLoader.moneyIcons[1].getWidth();
        }
        if (z > 0) {
            FontRegistry.fontDim.drawText(g, z + "", x, y + (ResourceLoader.moneyIcons[2].getHeight() - FontRegistry.fontDim.height) / 2, 4);
            x = x + DrawUtils.textWidth(FontRegistry.fontDim, z + "");
            g.drawImage(ResourceLoader.moneyIcons[2],  x + 2, y, 0);
            x = x + ResourceLoader.moneyIcons[2].getWidth();
        }
        return x;
    }

    public static int drawCoinsRight(Graphics g, int x, int y, int value) {
        // Mirror of drawCoins, with x as the right edge. The smallest part is placed rightmost and
        // x moves left past each icon and number, so the returned value is the leftmost x reached.
        if (value <= 0) return x;
        int u = value / 10000;
        int v = value % 10000 / 100;
        int z = value % 100;
        if (z > 0) {
            x = x - (ResourceLoader.moneyIcons[2].getWidth() + 2);
            g.drawImage(ResourceLoader.moneyIcons[2],  x, y, 0);
            FontRegistry.fontDim.drawText(g, z + "", x, y + (ResourceLoader.moneyIcons[2].getHeight() - FontRegistry.fontDim.height) / 2, 8);
            x = x - (DrawUtils.textWidth(FontRegistry.fontDim, z + "") + 2);
        }
        if (v > 0) {
            x = x - (ResourceLoader.moneyIcons[1].getWidth() + 2);
            g.drawImage(ResourceLoader.moneyIcons[1],  x, y, 0);
            FontRegistry.fontDim.drawText(g, v + "", x, y + (ResourceLoader.moneyIcons[1].getHeight() - FontRegistry.fontDim.height) / 2, 8);
            x = x - (DrawUtils.textWidth(FontRegistry.fontDim, v + "") + 2);
        }
        if (u > 0) {
            x = x - (ResourceLoader.moneyIcons[0].getWidth() + 2);
            g.drawImage(ResourceLoader.moneyIcons[0],  x, y, 0);
            FontRegistry.fontDim.drawText(g, u + "", x, y + (ResourceLoader.moneyIcons[0].getHeight() - FontRegistry.fontDim.height) / 2, 8);
            x = x - DrawUtils.textWidth(FontRegistry.fontDim, u + "");
        }
        return x;
    }

    public static int drawCoinsCentered(Graphics g, int centerX, int y, int value) {
        // Works in two passes. The first sums the widths of the parts that will be drawn; the
        // second starts at centerX minus half that sum. A total of 60 centred on 120 starts at 90.
        // The returned x is 2 pixels past the last icon.
        if (value <= 0) return centerX;

        int u = value / 10000;
        int v  = value % 10000 / 100;
        int z = value % 100;
        int totalWidth = 0;

        if (u > 0) {
            totalWidth = FontRegistry.fontDim.measure(String.valueOf(u).toCharArray()) + ResourceLoader.moneyIcons[0].getWidth() + 2;
        }
        if (v > 0) {
            totalWidth += FontRegistry.fontDim.measure(String.valueOf(v).toCharArray()) + 2 + ResourceLoader.moneyIcons[1].getWidth() + 2;
        }
        if (z > 0) {
            totalWidth += FontRegistry.fontDim.measure(String.valueOf(z).toCharArray()) + 2 + ResourceLoader.moneyIcons[2].getWidth();
        }

        int x = centerX - totalWidth / 2;

        if (u > 0) {
            FontRegistry.fontDim.drawText(g, String.valueOf(u), x, y + (ResourceLoader.moneyIcons[0].getHeight() - FontRegistry.fontDim.height) / 2, 4);
            x += DrawUtils.textWidth(FontRegistry.fontDim, String.valueOf(u));
            g.drawImage(ResourceLoader.moneyIcons[0], x, y, 0);
            x  += ResourceLoader.moneyIcons[0].getWidth() + 2;
        }
        if (v > 0) {
            FontRegistry.fontDim.drawText(g, String.valueOf(v), x, y + (ResourceLoader.moneyIcons[1].getHeight() - FontRegistry.fontDim.height) / 2, 4);
            x += DrawUtils.textWidth(FontRegistry.fontDim, String.valueOf(v)) + 2;
            g.drawImage(ResourceLoader.moneyIcons[1], x, y, 0);
            x += ResourceLoader.moneyIcons[1].getWidth() + 2;
        }
        if (z > 0) {
            FontRegistry.fontDim.drawText(g, String.valueOf(z), x, y + (ResourceLoader.moneyIcons[2].getHeight() - FontRegistry.fontDim.height) / 2, 4);
            x += DrawUtils.textWidth(FontRegistry.fontDim, String.valueOf(z)) + 2;
            g.drawImage(ResourceLoader.moneyIcons[2], x, y, 0);
            x += ResourceLoader.moneyIcons[2].getWidth() + 2;
        }
        return x;
    }

    /**
     * Its only caller runs it once after a map load, and only for a living hero. It shows at most
     * one result: a pending profile, else a pending account, else a one-off notice. The result
     * branches copy fields into a fresh GameState.bufferA so the area's object can be cleared and
     * dropped straight away.
     */
    private void drawHudPanel() {
        if (session.area.pendingProfile != null) {
            // The previous buffer's lists are cleared before it is replaced.
            if (GameState.bufferA != null) {
                GameState.bufferA.clearLists();
            }
            GameState.bufferA = new Profile();
            GameState.bufferA.key       = session.area.pendingProfile.key;
            GameState.bufferA.active    = session.area.pendingProfile.active;
            GameState.bufferA.email     = session.area.pendingProfile.email;
            GameState.bufferA.kind      = session.area.pendingProfile.kind;
            GameState.bufferA.login     = session.area.pendingProfile.login;
            GameState.bufferA.password  = session.area.pendingProfile.password;
            GameState.bufferA.height    = session.area.pendingProfile.height;
            GameState.bufferA.width     = session.area.pendingProfile.width;

            if (session.area.pendingProfile.action != null) {
                // The action goes into a new ItemSlot rather than keeping a reference to the
                // area's object, which clearLists is about to empty.
                ItemSlot item = new ItemSlot();
                item.quantity    = session.area.pendingProfile.action.quantity;
                item.title       = session.area.pendingProfile.action.title;
                item.stage       = session.area.pendingProfile.action.stage;
                item.damage      = session.area.pendingProfile.action.damage;
                item.icon        = session.area.pendingProfile.action.icon;
                GameState.bufferA.action = item;
            }
            panel = new QuestResultScreen(this, (byte) 1, true);
            session.area.pendingProfile.clearLists();
            session.area.pendingProfile = null;
            return;
        }
        if (session.area.pendingAccount != null) {
            if (GameState.bufferA != null) {
                GameState.bufferA.clearLists();
            }
            GameState.bufferA               = new Profile();
            GameState.bufferA.key           = session.area.pendingAccount.key;
            GameState.bufferA.email         = session.area.pendingAccount.email;
            GameState.bufferA.kind          = session.area.pendingAccount.kind;
            GameState.bufferA.phone         = session.area.pendingAccount.phone;
            GameState.bufferA.height        = session.area.pendingAccount.height;
            GameState.bufferA.width         = session.area.pendingAccount.width;

            if (session.area.pendingAccount.action != null) {
                ItemSlot skill = new ItemSlot();
                skill.quantity    = session.area.pendingAccount.action.quantity;
                skill.title       = session.area.pendingAccount.action.title;
                skill.stage       = session.area.pendingAccount.action.stage;
                skill.damage      = session.area.pendingAccount.action.damage;
                skill.icon        = session.area.pendingAccount.action.icon;
                GameState.bufferA.action  = skill;
            }
            panel = new QuestResultScreen(this, (byte) 2, false);
            session.area.pendingAccount.clearLists();
            session.area.pendingAccount      = null;
            return;
        }

        // sourceName is cleared before the dialog opens, so the notice appears once.
        if (!StringUtil.isBlank(session.area.sourceName)) {
            session.area.sourceName = null;
            dialog = new PopupDialog(this,
                GameText.confirmPrompt((byte) 9),
                (byte) 0);
        }
    }

    /**
     * Turns FontRegistry.fontCode, which handleKey sets, into movement on every play frame. 0
     * walks direction 0 (right key), 1 walks 2 (up), 2 walks 4 (left) and 3 walks 6 (down); 4, set
     * on any release, resets the stance. Because the code persists between frames, a held key
     * keeps walking.
     */
    private void updateCamera() {
        switch (FontRegistry.fontCode) {
            case 0:
                session.mainEntity.walk((byte) 0);
                break;
            case 1:
                session.mainEntity.walk((byte) 2);
                break;
            case 2:
                session.mainEntity.walk((byte) 4);
                break;
            case 3:
                session.mainEntity.walk((byte) 6);
                break;
            case 4:
                session.mainEntity.resetStance(false);
                break;
            default:
                break;
        }

        // The offsets are clamped so the 240 by 320 view stays inside mapBuffer. For a 480 by 640
        // buffer, offsetX stays between -240 and 0 and offsetY between -320 and 0.
        if (ResourceLoader.mapBuffer == null) return;

        int mapSY = ResourceLoader.mapBuffer.getHeight() - 320;

        if (offsetY > 0) {
            offsetY = 0;
        } else if (offsetY < -mapSY) {
            offsetY = -mapSY;
        }

        int mapSX = ResourceLoader.mapBuffer.getWidth() - 240;

        if (offsetX > 0) {
            offsetX = 0;
        } else if (offsetX < -mapSX) {
            offsetX = -mapSX;
        }
    }

    /**
     * Cell y is the column and cell x is the row. The offsets put the hero's pixel at the screen
     * centre, (120, 160), and are then clamped. With a default width of 16 and the hero at column
     * 5, px is 80 and offsetX would be 40, so it is clamped to 0 at the map's left edge.
     */
    private void centerCamera() {
        int px = session.mainEntity.getPosition().y * Point.getDefaultWidth()
            + session.mainEntity.offsetX;

        int py = session.mainEntity.getPosition().x * Point.getDefaultHeight()
            + session.mainEntity.offsetY;

        offsetX = -(px - 120);
        offsetY = -(py - 160);

        if (offsetX > 0) offsetX = 0;
        if (offsetY > 0) offsetY = 0;

        int minX = -(MapRenderer.getGrid().height * Point.getDefaultWidth()  - 240);
        int minY  = -(MapRenderer.getGrid().width * Point.getDefaultHeight() - 320);

        if (offsetX < minX) offsetX = minX;
        if (offsetY < minY) offsetY = minY;

        updateViewport();
    }

    /**
     * Builds the tile window with two tiles of margin, clamped to the grid. With offsetY at -100
     * and 16-pixel tiles, startRow is 100 / 16 - 2 = 4 and endRow is 4 + 20 + 2 = 26.
     */
    private void updateViewport() {
        startRow = (Math.abs(offsetY)  / Point.tileHeight()) - 2;
        endRow      = startRow + 320 / Point.tileHeight() + 2;
        startCol  = (Math.abs(offsetX)) / Point.tileWidth()  - 2;
        endCol          = startCol + 240 / Point.tileWidth()  + 2;

        if (startRow < 0) startRow = 0;
        if (endRow      > MapRenderer.getGrid().height) endRow = MapRenderer.getGrid().height;
        if (startCol  < 0) startCol     = 0;
        if (endCol       > MapRenderer.getGrid().width) endCol = MapRenderer.getGrid().width;
    }

    private void renderMap(Graphics g, boolean showHUD) {
        // The clip is set before drawing and set again after drawObjects, so every layer drawn
        // later starts with the full screen as its clip.
        g.setClip(0, 0, 240, 320);
        MapRenderer.drawMap(g, ResourceLoader.mapBuffer, Math.abs(offsetX), Math.abs(offsetY));
        MapRenderer.drawObjects(g, offsetX, offsetY, startRow, endRow, startCol, endCol, frameTime, showHUD);
        g.setClip(0, 0, 240, 320);

        // Slot 7 of slotsUnlocked also gates the money panel in paintSoftKeys.
        if (ToggleFlags.slotsUnlocked[7]) {
            paintMinimap(g);
        }
    }

    /**
     * Draws the top-left status block and the top-right location box with its minimap, each tested
     * on the hero's cell separately. The status block is left out only while the hero is below
     * column 22 and at row 8 or less. The location box is left out only while the hero is beyond
     * column 22 and at row 12 or less.
     */
    private void paintMinimap(Graphics g) {
        if (session.mainEntity.getPosition().y >= 22 || session.mainEntity.getPosition().x > 8) {
            g.drawImage(ResourceLoader.statusImage,  0,  0,  0);
            g.drawImage(ResourceLoader.getHeadIcon(GameState.gameLoop.phase, GameState.gameLoop.lastPhase), 0, 0, 0);

            if (GameState.hasMatchingItem()) {
                g.drawImage(ResourceLoader.flagCaptain, 22, 32, 0);
            }

            int hpWidth = 0;
            // A full bar is 60 pixels for HP and MP and 62 for experience, each drawn as three
            // one-pixel shaded rows; 45 of 90 HP gives 30 pixels. A maximum of 0 draws an empty
            // bar rather than dividing by zero.
            if (GameState.gameLoop.hero.maxHitPoints > 0) {
                hpWidth = GameState.gameLoop.hero.hitPoints * 60 / GameState.gameLoop.hero.maxHitPoints;
            }
            DrawUtils.fillRect(g, 0xD8AB8C, 43, 11, hpWidth, 1);
            DrawUtils.fillRect(g, 0xFF3300, 43, 12, hpWidth, 1);
            DrawUtils.fillRect(g, 0xCC0033, 43, 13, hpWidth, 1);

            int mpWidth;
            if (GameState.gameLoop.hero.maxMagicPoints > 0) {
                mpWidth = GameState.gameLoop.hero.magicPoints * 60 / GameState.gameLoop.hero.maxMagicPoints;
            } else {
                mpWidth = 0;
            }

            // Difficulty 1 empties the second bar and difficulty 3 fills it to 62 pixels, whatever
            // the magic points are.
            if (GameState.gameLoop.difficulty == 1) {
                DrawUtils.fillRect(g, 0xEFC88B, 43, 17, 0, 1);
                DrawUtils.fillRect(g, 0xFFA200, 43, 18, 0, 1);
                DrawUtils.fillRect(g, 0xB67402, 43, 19, 0, 1);
            } else if (GameState.gameLoop.difficulty == 3) {
                DrawUtils.fillRect(g, 0xEFC88B, 43, 17, 62, 1);
                DrawUtils.fillRect(g, 0xFFA200, 43, 18, 62, 1);
                DrawUtils.fillRect(g, 0xB67402, 43, 19, 62, 1);
            } else {
                DrawUtils.fillRect(g, 0x8AB5DA, 43, 17, mpWidth, 1);
                DrawUtils.fillRect(g, 0x3D84C1, 43, 18, mpWidth, 1);
                DrawUtils.fillRect(g, 0x316A9B, 43, 19, mpWidth, 1);
            }

            int expWidth;
            if (GameState.gameLoop.hero.nextExperience > 0) {
                expWidth = GameState.gameLoop.hero.experience * 62 / GameState.gameLoop.hero.nextExperience;
            } else {
                expWidth = 0;
            }
            DrawUtils.fillRect(g, 0xB3D98B, 43, 23, expWidth, 1);
            DrawUtils.fillRect(g, 0x81C03E, 43, 24, expWidth, 1);
            DrawUtils.fillRect(g, 0x689A32, 43, 25, expWidth, 1);

            FontRegistry.fontMono.drawText(g, "LV " + GameState.gameLoop.turnCounter, 45, 30, 4);

            int partyY = ResourceLoader.statusImage.getHeight() + 2;

            // Draws one row per pending party entry below the status image. Each row shows frame 0
            // of the two-frame flag strip, the captain flag when the entry is hidden, and the
            // entry's level. Each row sits the flag's height plus 2 pixels below the last.
            for (int idx = 0; idx < GameState.pendingItems.size(); idx++) {
                HighScoreEntry member = (HighScoreEntry) GameState.pendingItems.elementAt(idx);

                DrawUtils.drawImageTile(g, ResourceLoader.flagOl,
                    5, partyY, 2, ResourceLoader.flagOl.getWidth() / 2,
                    ResourceLoader.flagOl.getHeight(), 0);

                if (member.hidden) {
                    g.drawImage(ResourceLoader.flagCaptain,
                        5 + ResourceLoader.flagOl.getWidth() / 2,
                        partyY, 0);
                }
                FontRegistry.fontMono.drawText(g, "LV " + member.rank,
                    5 + ResourceLoader.flagOl.getWidth() / 2,
                    partyY + ResourceLoader.flagOl.getHeight() - FontRegistry.fontMono.ascent,
                    4);

                partyY += ResourceLoader.flagOl.getHeight() + 2;
            }

            // While GameState.paused is set, the mail icon swaps images every 300 ms. Otherwise it
            // stays on mailIcon1.
            if (GameState.paused) {
                if (blinkStart == 0) {
                    blinkStart = System.currentTimeMillis();
                }
                switch (blinkState) {
                    case 0:
                        g.drawImage(ResourceLoader.mailIcon2, 75, 30, 0);
                        if (System.currentTimeMillis() - blinkStart >= 300) {
                            blinkState = 1;
                            blinkStart   = 0;
                        }
                        break;
                    case 1:
                        g.drawImage(ResourceLoader.mailIcon1, 75, 30, 0);
                        if (System.currentTimeMillis() - blinkStart >= 300) {
                            blinkState = 0;
                            blinkStart   = 0;
                        }
                        break;
                    default:
                        break;
                }
            } else {
                g.drawImage(ResourceLoader.mailIcon1, 75, 30, 0);
            }

            g.drawImage(ResourceLoader.keyBuffe, 0,
                ResourceLoader.statusImage.getHeight() - ResourceLoader.keyBuffe.getHeight(),
                0);
        }
        if (session.mainEntity.getPosition().y <= 22 || session.mainEntity.getPosition().x > 12) {
            // The label box is 100 by 24 in the top-right corner. A scrolling label runs inside
            // its borders; a short label is drawn at x 190, the box's middle.
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, 140, 0, 100, 24);
            if (hud != null) {
                hud.drawScrolling(g, 140 + ResourceLoader.colors.length + 2, (24 - FontRegistry.fontLarge.height) / 2, 100 - 2 * (ResourceLoader.colors.length + 2));
            } else {
                FontRegistry.fontLarge.drawText(g, session.selectedNode.label, 190, (24 - FontRegistry.fontLarge.ascent) / 2, 1);
            }
            paintMinimapDots(g, 44, 60);
        }
    }

    /**
     * With viewW 44 and viewH 60, sx is 192, and the frame spans x 188 to 240 and y 24 to 92, 4
     * pixels wider than the dot area on each side. Entities are drawn as 2-pixel dots coloured by
     * type, and area triggers as yellow boxes at most 6 pixels across.
     */
    private void paintMinimapDots(Graphics g, int viewW, int viewH) {
        int sx = 240 - viewW - 4;

        DrawUtils.drawFrame(g, ResourceLoader.cornerMenu, ResourceLoader.colors,
            sx - 4, 24, viewW + 8, viewH  + 8);
        Enumeration keys = session.entities.keys();
        while (keys.hasMoreElements()) {
            Object key = keys.nextElement();
            HumanActor entity = (HumanActor) session.entities.get(key);
            BattleState stats = entity.creature;
            byte attack = stats.dominantProjectileType();

            int color = 0;
            switch (entity.getType()) {
                case 0:
                    color = 0x00FF00; break;

                // Type 1 dots are blue. When their dominant projectile type is 0 or 2, they turn
                // orange for the second 300 ms of every 600 ms. flashStart is shared, so all such
                // dots flash together.
                case 1:
                    color = 0x0000FF;
                    if (attack == 0 || attack == 2) {
                        if (flashStart == 0) {
                            flashStart = frameTime;
                        }
                        if (frameTime - flashStart < 300) {
                            color = 0x0000FF;
                        } else if (frameTime - flashStart < 600) {
                            color = 0xFF7800;
                        } else {
                            flashStart = 0;
                        }
                    }
                    break;

                case 2:
                    color = 0xFF0000; break;

                case 3:
                    color = 0xFFFFFF; break;

                default:
                    break;
            }

            Point pos = entity.getPosition();
            // pos.y*44/viewW is pos.y when viewW is 44, so one tile maps to one pixel with the
            // sizes passed here (y is the column, x the row, as the map draws them).
            DrawUtils.fillRect(g, color, sx + pos.y * 44 / viewW, 28 + pos.x * 60 / viewH, 2, 2);
        }

        Area area = session.area;
        for (int i = 0; i < area.triggerCount(); i++) {
            UnitInfo obj = area.getTrigger(i);
            if (obj == null) continue;

            // A trigger spans columns cost to range and rows rank to power. A zero extent is drawn
            // 2 pixels wide. An extent over 6 is cut to 6 and shifted by half the excess to stay
            // centred, so a width of 10 starts 2 pixels in.
            int objX = obj.cost * 44 / viewW;
            int objY = obj.rank * 60 / viewH;
            int w          = (obj.range - obj.cost) * 44 / viewW;
            int h = (obj.power - obj.rank) * 60 / viewH;

            int fx  = 0;
            int fy  = 0;

            if (w == 0) {
                w = 2;
            } else if (w > 6) {
                fx  = (w - 6) >> 1;
                w         = 6;
            }

            if (h  == 0) {
                h = 2;
            } else if (h > 6) {
                fy  = (h - 6) >> 1;
                h     = 6;
            }
            DrawUtils.fillRect(g, 0xFFF334, sx + fx + objX, 28 + fy + objY, w, h);
        }
        // Anchor 24 is Graphics.TOP | RIGHT, so the image's right edge sits at x 236 and its
        // bottom on the lower edge of the dot area.
        g.drawImage(ResourceLoader.mapHotkey, 236, 28 + viewH - ResourceLoader.mapHotkey.getHeight(), 24);
    }

    /**
     * Runs on the loader thread started by paintLoading. It moves the pending area and the hovered
     * node into the session and resets ImageSlots. It then loads one image entry per NPC, per
     * monster and per event, plus one shared action entry, and finally sets loaded from loadMap.
     * An exception is printed and leaves loaded false, so the WAITING box stays up.
     */
    private void loadResources() {
        try {
            // An existing area object is reset and reused rather than replaced.
            if (session.area == null) {
                session.area = new Area();
            } else {
                session.area.reset();
            }

            // pendingArea must be set before loading starts, and it is cleared after use.
            // handleResponse for 1010 tests it to decide whether a whole map load is needed.
            session.pendingArea.copyTo(session.area);
            session.pendingArea.reset();
            session.pendingArea = null;

            if (session.selectedNode == null) {
                session.selectedNode = new MapNode();
            }
            // hoveredNode becomes the selected node, whose label and secondary and tertiary texts
            // this screen reads. It is dropped after the copy.
            session.hoveredNode.copyTo(session.selectedNode);
            session.hoveredNode = null;

            MapRenderer.setHost(this);
            ImageSlots.reset();

            // Every NPC opens its own stream on the same /data/npc.dat resource and shares
            // npcImage, keyed by its scrollX.
            if (session.area.hasNpcs()) {
                Enumeration keys =  session.area.npcTable.keys();
                while (keys.hasMoreElements()) {
                    Short key = (Short) keys.nextElement();
                    BattleState npc = session.area.getNpc(key.shortValue());
                    ImageSlots.loadEntry(npc.scrollX,
                        new DataInputStream(
                            getClass().getResourceAsStream("/data/npc.dat")),
                        ResourceLoader.npcImage);
                }
            }

            // Monsters are the area's human table. Each monster opens its own data file path,
            // chosen by phase.
            if (session.area.hasHumans()) {
                Enumeration keys = session.area.humanTable.keys();
                while (keys.hasMoreElements()) {
                    Short key = (Short) keys.nextElement();
                    BattleState monster =  session.area.getHuman(key.shortValue());
                    ImageSlots.loadEntry(monster.scrollX,
                        new DataInputStream(getClass().getResourceAsStream(
                            ResourceLoader.getMarDataPath(monster.phase))),
                        ResourceLoader.loadMarImage(getClass(), monster.phase));
                }
            }

            if (session.area.hasEvents()) {
                Enumeration keys = session.area.eventsById.keys();
                while (keys.hasMoreElements()) {
                    SocialTab tab   =  session.area.getEvent(((Short) keys.nextElement()).shortValue());
                    ImageSlots.loadEntry(tab.code, tab.resource.openStream(), tab.resource.image);
                }
            }
            ImageSlots.loadEntry(-1, new DataInputStream(getClass().getResourceAsStream("/data/action.dat")), ResourceLoader.actionImage);
            // Set last. The paint thread checks it to know everything above has finished. loadMap
            // reads the area's human, fixity and main (items, pinned ids, grid) data.
            loaded = MapRenderer.loadMap(session.area);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Clears gameplay state so the map is loaded again. */
    public final void resetGame() {
        // With state at 0, the next mode-2 paint starts a fresh load. The offsets and tile window
        // are zeroed and the session cleared, so centerCamera rebuilds them for the new map.
        state   = 0;
        subState = 0;
        offsetX    = 0;
        offsetY    = 0;
        startRow  = 0;
        endRow          = 0;
        startCol = 0;
        endCol       = 0;
        session.clearAll();
    }

    /** Draws a centered rounded panel background. */
    public static void paintBackground(Graphics g, int w, int h) {
        // Centred on the screen: a 200 by 100 panel lands at (20, 110).
        DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors,
            0x43382A, (240 - w) / 2, (320 - h) / 2, w, h);
    }

    /** Draws left/right soft-key indicators and optional HUD overlay. */
    public final void paintSoftKeys(Graphics g, String left, String right, boolean drawFunction) {
        // The bar is two corner heights plus one text line tall but starts one corner height above
        // the bottom, so its lower corners fall off screen. The left panel also starts one corner
        // width left of the screen. With 4-pixel corners and 30-pixel labels, the left panel shows
        // 42 pixels, the right panel starts at x 198, and the money panel spans x 42 to 198.
        int   mx     = 240;
        int w          = 0;
        int h    = ResourceLoader.cornerMenu.getHeight() * 2 + FontRegistry.fontTitle.height + FontRegistry.fontTitle.leading;
        int by     = 320 - h + ResourceLoader.cornerMenu.getHeight();

        if (!StringUtil.isBlank(left)) {
            if (drawFunction) {
                w     = ResourceLoader.cornerMenu.getWidth() * 2 + 8 + DrawUtils.textWidth(FontRegistry.fontTitle, left);

                DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, -ResourceLoader.cornerMenu.getWidth(), by, w, h);

                mx    = 240 - (w - ResourceLoader.cornerMenu.getWidth());
                w       = w - ResourceLoader.cornerMenu.getWidth();
            }
            // While a menu is open, the left label becomes SELECT, but its panel was already sized
            // for the original text.
            if (menu != null) {
                left = "SELECT";
            }
            FontRegistry.fontTitle.drawText(g, left,
                4, by + ResourceLoader.cornerMenu.getHeight() + FontRegistry.fontTitle.leading / 2,
                4);
        }

        if (!StringUtil.isBlank(right)) {
            int rw       = ResourceLoader.cornerMenu.getWidth() * 2 + 8 + DrawUtils.textWidth(FontRegistry.fontTitle, right);

            mx      -= rw - ResourceLoader.cornerMenu.getWidth();

            int rx    = 240 - rw + ResourceLoader.cornerMenu.getWidth();

            if (drawFunction) {
                DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, rx, by, rw, h);
            }
            FontRegistry.fontTitle.drawText(g, right,
                rx + ResourceLoader.cornerMenu.getWidth() + 4, by + ResourceLoader.cornerMenu.getHeight() + FontRegistry.fontTitle.leading / 2,
                4);
        }
        // Gold is right-aligned 6 pixels inside the money panel. bankGold is drawn with anchor 8
        // at moneyX, its measured width plus 6 past the panel start, in the dim font when positive
        // and the blue font otherwise. realMoneyIcon follows 2 pixels after moneyX at the screen
        // bottom.
        if (drawFunction && ToggleFlags.slotsUnlocked[7]) {
            DrawUtils.drawPanel(g, ResourceLoader.cornerMenu, ResourceLoader.colors, 0x43382A, w,  by,  mx, h);
            drawCoinsRight(g, w + mx - 6, 320 - ResourceLoader.moneyIcons[0].getHeight() - 2, GameState.gameLoop.hero.gold);
            int moneyX = w + (FontRegistry.fontDim.measureText(String.valueOf(GameState.gameLoop.hero.bankGold).toCharArray()) + 6);
            if (GameState.gameLoop.hero.bankGold > 0) { FontRegistry.fontDim.drawText(g, String.valueOf(GameState.gameLoop.hero.bankGold), moneyX, by + ResourceLoader.cornerMenu.getHeight() + FontRegistry.fontTitle.descent / 2 + (FontRegistry.fontTitle.ascent - FontRegistry.fontDim.ascent) / 2, 8);
            } else { FontRegistry.fontBlue.drawText(g, String.valueOf(GameState.gameLoop.hero.bankGold), moneyX, by + ResourceLoader.cornerMenu.getHeight() + FontRegistry.fontTitle.descent / 2 + (FontRegistry.fontTitle.ascent - FontRegistry.fontBlue.ascent) / 2, 8); }
            g.drawImage(ResourceLoader.realMoneyIcon, moneyX + 2, 320 - ResourceLoader.realMoneyIcon.getHeight(), 0);
        }
    }

    /** The screens also call paintMenuBackground by this name. */
    public static void paintBackground(Graphics g, byte menuCode) {
        paintMenuBackground(g, menuCode);
    }

    /**
     * Builds one of four full-screen backgrounds from header images, divider lines and filled
     * bands. Every layout puts its bottom bgButton at the summed heights bgLabel + bgButton +
     * bgLine + 217 + bgLine. Layout 1 fills that 217-pixel gap exactly with a 120-pixel band and a
     * 97-pixel band. Layouts 0 and 2 draw no bgLabel but still offset the bottom bar by its
     * height.
     */
    public static void paintMenuBackground(Graphics g, byte menuCode) {
        switch (menuCode) {
            case 0:
                DrawUtils.fillRect(g, 0x211819, 0, 0, 240, 320);
                g.drawImage(ResourceLoader.bgButton, 0, 0, 0);
                g.drawImage(ResourceLoader.bgLine, 0, ResourceLoader.bgButton.getHeight(), 0);
                g.drawImage(ResourceLoader.bgButton, 0,
                    ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight()
                        + ResourceLoader.bgLine.getHeight() + 217 + ResourceLoader.bgLine.getHeight(), 0);
                return;

            case 1:
                g.drawImage(ResourceLoader.bgLabel,  0,  0,  0);
                g.drawImage(ResourceLoader.bgButton,  0,  ResourceLoader.bgLabel.getHeight(), 0);
                g.drawImage(ResourceLoader.bgLine, 0, ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight(), 0);
                g.drawImage(ResourceLoader.bgSpace, 214, ResourceLoader.bgLabel.getHeight() + 10, 0);
                DrawUtils.fillRect(g, 0x3A2F23, 0, ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight(), 240, 120);
                g.drawImage(ResourceLoader.bgLine, 0, ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() + 120, 0);
                DrawUtils.fillRect(g, 0x241D16, 0, ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight()
                    + ResourceLoader.bgLine.getHeight() + 120 + ResourceLoader.bgLine.getHeight(), 240, 97);
                g.drawImage(ResourceLoader.bgButton,  0,
                    ResourceLoader.bgLabel.getHeight() +
                        ResourceLoader.bgButton.getHeight() +
                        ResourceLoader.bgLine.getHeight() + 217 +
                        ResourceLoader.bgLine.getHeight(), 0);
                return;

            case 2:
                DrawUtils.fillRect(g, 0x211819, 0, 0, 240, 320);
                g.drawImage(ResourceLoader.bgButton, 0, 0, 0);
                g.drawImage(ResourceLoader.bgLine, 0, ResourceLoader.bgButton.getHeight(), 0);
                DrawUtils.fillRect(g, 0x3A2F23, 0, ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight(), 240, 162);
                g.drawImage(ResourceLoader.bgLine, 0, 162 + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight(), 0);
                DrawUtils.fillRect(g, 0x241D16, 0, 162 + ResourceLoader.bgButton.getHeight() + ResourceLoader.bgLine.getHeight() * 2, 240, 118);
                g.drawImage(ResourceLoader.bgButton,  0,
                    ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight()
                        + ResourceLoader.bgLine.getHeight() + 217 + ResourceLoader.bgLine.getHeight(), 0);
                return;

            case 3:
                DrawUtils.fillRect(g, 0x211819, 0, 0, 240, 320);
                g.drawImage(ResourceLoader.bgLabel, 0, 0, 0);
                g.drawImage(ResourceLoader.bgButton, 0, ResourceLoader.bgLabel.getHeight(), 0);
                g.drawImage(ResourceLoader.bgSpace,  214,  ResourceLoader.bgLabel.getHeight() + 10, 0);
                g.drawImage(ResourceLoader.bgLine,  0,  ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight(), 0);
                g.drawImage(ResourceLoader.bgButton,  0,  ResourceLoader.bgLabel.getHeight() + ResourceLoader.bgButton.getHeight()
                        + ResourceLoader.bgLine.getHeight() + 217 + ResourceLoader.bgLine.getHeight(),
                    0);
                break;

            default:
                break;
        }
    }

    /** Renders tabbed selector UI with scrolling items and info panel. */
    public final void paintSelector(Graphics g, byte menuCode, byte productId) {

        // The settings code, 10, uses background 3; every other code uses background 1.
        if (menuCode == 10) {
            paintMenuBackground(g, (byte) 3);
        } else {
            paintMenuBackground(g, (byte) 1);
        }

        // The side arrows, labelled with the keys "1" and "3", appear unless isSelectable says the
        // tabs cannot change.
        if (isSelectable(menuCode)) {
            g.drawImage(ResourceLoader.arrowLabel, 2, (35 - ResourceLoader.arrowLabel.getHeight()) / 2, 0);
            DrawUtils.drawImage(g,  ResourceLoader.arrowLabel,  238 - ResourceLoader.arrowLabel.getWidth(),
                (35 - ResourceLoader.arrowLabel.getHeight()) / 2,
                DrawUtils.FLIP_HORIZONTAL);
            FontRegistry.fontWhite.drawText(g,  "1",
                ResourceLoader.arrowLabel.getWidth() - DrawUtils.textWidth(FontRegistry.fontWhite, "1"),
                (35 - FontRegistry.fontWhite.height) / 2,
                4);
            FontRegistry.fontWhite.drawText(g, "3",
                240 - ResourceLoader.arrowLabel.getWidth(),
                (35 - FontRegistry.fontWhite.height) / 2,
                4);
        }

        // Each tab uses half of bgLabelIcon, whose two halves are the normal and selected frames.
        // With 20-pixel arrows and an 80-pixel icon, (240 - 48) / 40 gives 4 tabs, each 48 wide,
        // starting at x 24.
        byte maxItems = (byte) ((240 - (4 + ResourceLoader.arrowLabel.getWidth()) * 2) / (ResourceLoader.bgLabelIcon.getWidth() / 2));
        int itemW      = (240 - (4 + ResourceLoader.arrowLabel.getWidth()) * 2) / maxItems;
        int startX    = 4 + ResourceLoader.arrowLabel.getWidth();

        switch (menuCode) {
            case 0: {
                byte first = 0;
                // Once the selection passes the slot count, first becomes productId + 1 -
                // maxItems, and each tab is drawn at slot tab - first. productId 5 with 4 slots
                // gives first 2.
                if (productId + 1 > maxItems) {
                    first = (byte) (productId + 1 - maxItems);
                }
                for (byte tab = first; tab < (GameText.statusMenuItems.length <= maxItems ? GameText.statusMenuItems.length : (int) maxItems); tab++) {
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    // The icon sheet holds one frame per menu entry. Frame tab is drawn centred
                    // within the tab's half of bgLabelIcon.
                    DrawUtils.drawImageTile(g, ResourceLoader.iconActor,
                        startX + (tab - first) * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconActor.getWidth() / GameText.statusMenuItems.length) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconActor.getHeight()) / 2,
                        GameText.statusMenuItems.length, ResourceLoader.iconActor.getWidth() / GameText.statusMenuItems.length,
                        ResourceLoader.iconActor.getHeight(), tab);
                }
                // The title row always names productId's entry, whichever tabs were drawn.
                paintItemInfo(g, GameText.statusMenuItems[productId]);
                return;
            }

            case 1: {
                byte first = 0;
                if (productId + 1 > maxItems) {
                    first = (byte) (productId + 1 - maxItems);
                }
                for (byte tab = first; tab < (GameText.skillTypeNames.length <= maxItems ? GameText.skillTypeNames.length : (int) maxItems); tab++) {
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    DrawUtils.drawImageTile(g, ResourceLoader.iconSpells,
                        startX + (tab - first) * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconSpells.getWidth() / GameText.skillTypeNames.length) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconSpells.getHeight()) / 2,
                        GameText.skillTypeNames.length, ResourceLoader.iconSpells.getWidth() / GameText.skillTypeNames.length,
                        ResourceLoader.iconSpells.getHeight(), tab);
                }
                paintItemInfo(g, GameText.skillTypeNames[productId]);
                return;
            }

            case 2: {
                byte first = 0;
                if (productId + 1 > maxItems) {
                    first = (byte) (productId + 1 - maxItems);
                }
                // Profession tabs come from the hero's paths. Each path's first value, minus one,
                // picks its icon frame and, for the selected tab, its title. A missing path for
                // productId leaves the info row empty.
                for (byte tab = first; tab < (GameState.gameLoop.pathCount() <= maxItems ? GameState.gameLoop.pathCount() : (int) maxItems); tab++) {
                    short[] path = GameState.gameLoop.getPath(tab);
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    DrawUtils.drawImageTile(g, ResourceLoader.iconSkills,
                        startX + (tab - first) * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconSkills.getWidth() / GameText.professionNames.length) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconSkills.getHeight()) / 2,
                        GameText.professionNames.length, ResourceLoader.iconSkills.getWidth() / GameText.professionNames.length,
                        ResourceLoader.iconSkills.getHeight(), path[0] - 1);
                }
                short[] info = GameState.gameLoop.getPath(productId);
                if (info != null) {
                    paintItemInfo(g, GameText.professionNames[info[0] - 1]);
                    return;
                }
                break;
            }

            case 3: {
                byte first = 0;
                if (productId + 1 > maxItems) {
                    first = (byte) (productId + 1 - maxItems);
                }
                for (byte tab = first; tab < (GameText.socialMenuItems.length <= maxItems ? GameText.socialMenuItems.length : (int) maxItems); tab++) {
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    DrawUtils.drawImageTile(g, ResourceLoader.iconSociality,
                        startX + (tab - first) * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconSociality.getWidth() / GameText.socialMenuItems.length) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconSociality.getHeight()) / 2,
                        GameText.socialMenuItems.length, ResourceLoader.iconSociality.getWidth() / GameText.socialMenuItems.length,
                        ResourceLoader.iconSociality.getHeight(), tab);
                }
                paintItemInfo(g, GameText.socialMenuItems[productId]);
                return;
            }

            // Codes 4 and 7 have a single fixed tab, always drawn as selected, with a plain icon;
            // their titles are gameMenuItems entries 4 and 7.
            case 4:
                DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                g.drawImage(ResourceLoader.iconTeam, startX + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconTeam.getWidth()) / 2, 1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconTeam.getHeight()) / 2, 0);
                paintItemInfo(g, GameText.gameMenuItems[4]);
                return;

            case 5: {
                byte first = 0;
                if (productId + 1 > maxItems) {
                    first = (byte) (productId + 1 - maxItems);
                }
                for (byte tab = first; tab < (GameText.guildMenuItems.length <= maxItems ? GameText.guildMenuItems.length : (int) maxItems); tab++) {
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    DrawUtils.drawImageTile(g, ResourceLoader.iconGuild,
                        startX + (tab - first) * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconGuild.getWidth() / GameText.guildMenuItems.length) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconGuild.getHeight()) / 2,
                        GameText.guildMenuItems.length, ResourceLoader.iconGuild.getWidth() / GameText.guildMenuItems.length,
                        ResourceLoader.iconGuild.getHeight(), tab);
                }
                paintItemInfo(g, GameText.guildMenuItems[productId]);
                return;
            }

            case 6: {
                byte first = 0;
                if (productId + 1 > maxItems) {
                    first = (byte) (productId + 1 - maxItems);
                }
                for (byte tab = first; tab < (GameText.mapMenuItems.length <= maxItems ? GameText.mapMenuItems.length : (int) maxItems); tab++) {
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + (tab - first) * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    DrawUtils.drawImageTile(g, ResourceLoader.iconMap,
                        startX + (tab - first) * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconMap.getWidth() / GameText.mapMenuItems.length) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconMap.getHeight()) / 2,
                        GameText.mapMenuItems.length, ResourceLoader.iconMap.getWidth() / GameText.mapMenuItems.length,
                        ResourceLoader.iconMap.getHeight(), tab);
                }
                paintItemInfo(g, GameText.mapMenuItems[productId]);
                return;
            }

            case 7:
                DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                g.drawImage(ResourceLoader.iconHotkey, startX + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconHotkey.getWidth()) / 2,
                    1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconHotkey.getHeight()) / 2, 0);
                paintItemInfo(g, GameText.gameMenuItems[7]);
                return;

            case 8:
                // Codes 8 to 11 never scroll: every entry is drawn from slot 0 onward. Code 10
                // leaves the last two settings entries out of the tab strip, but productId still
                // indexes the full list for the title.
                for (byte tab = 0; tab < GameText.bagCategoryNames.length; tab++) {
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + tab * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + tab * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    DrawUtils.drawImageTile(g, ResourceLoader.iconShop,
                        startX + tab * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconShop.getWidth() / GameText.bagCategoryNames.length) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconShop.getHeight()) / 2,
                        GameText.bagCategoryNames.length, ResourceLoader.iconShop.getWidth() / GameText.bagCategoryNames.length,
                        ResourceLoader.iconShop.getHeight(), tab);
                }
                paintItemInfo(g, GameText.bagCategoryNames[productId]);
                return;

            case 9:
                for (byte tab = 0; tab < GameText.chargeMenuItems.length; tab++) {
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + tab * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + tab * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    DrawUtils.drawImageTile(g, ResourceLoader.iconCharge,
                        startX + tab * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconCharge.getWidth() / GameText.chargeMenuItems.length) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconCharge.getHeight()) / 2,
                        GameText.chargeMenuItems.length, ResourceLoader.iconCharge.getWidth() / GameText.chargeMenuItems.length,
                        ResourceLoader.iconCharge.getHeight(), tab);
                }
                paintItemInfo(g, GameText.chargeMenuItems[productId]);
                return;

            case 10:
                for (byte tab = 0; tab < GameText.settingsMenuItems.length - 2; tab++) {
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + tab * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + tab * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    DrawUtils.drawImageTile(g, ResourceLoader.iconSet,
                        startX + tab * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconSet.getWidth() / (GameText.settingsMenuItems.length - 2)) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconSet.getHeight()) / 2,
                        GameText.settingsMenuItems.length - 2, ResourceLoader.iconSet.getWidth() / (GameText.settingsMenuItems.length - 2),
                        ResourceLoader.iconSet.getHeight(), tab);
                }
                paintItemInfo(g, GameText.settingsMenuItems[productId]);
                return;

            case 11:
                for (byte tab = 0; tab < GameText.shopMenuItems.length; tab++) {
                    if (tab == productId) {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + tab * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
                    } else {
                        DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, startX + tab * itemW, 1, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
                    }
                    DrawUtils.drawImageTile(g, ResourceLoader.iconConsign,
                        startX + tab * itemW + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconConsign.getWidth() / GameText.shopMenuItems.length) / 2,
                        1 + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconConsign.getHeight()) / 2,
                        GameText.shopMenuItems.length, ResourceLoader.iconConsign.getWidth() / GameText.shopMenuItems.length,
                        ResourceLoader.iconConsign.getHeight(), tab);
                }
                paintItemInfo(g, GameText.shopMenuItems[productId]);
                break;

            default:
                break;
        }
    }

    /**
     * Code 2 shows arrows only when there is more than one path. Codes 4 and 7 never show them;
     * every other code always does.
     */
    private static boolean isSelectable(byte menuCode) {
        switch (menuCode) {
            case 2:
                if (GameState.gameLoop.pathCount() <= 1) {
                    return false;
                }
                return true;
            case 4:
            case 7:
                return false;
            default:
                return true;
        }
    }

    /**
     * Fills the 23-pixel row at y 47 below the tabs. The name goes on the left, the level is
     * centred in the 23-pixel column from x 217, and the HP and MP figures are right-aligned to x
     * 212.
     */
    private void paintItemInfo(Graphics g, String itemName) {
        FontRegistry.fontTitle.drawText(g, itemName, 5, 47 + (23 - FontRegistry.fontTitle.height) / 2, 4);
        PlayerStats hero = GameState.gameLoop.hero;
        FontRegistry.fontMono.drawText(g, "LV", 217 + (23 - DrawUtils.textWidth(FontRegistry.fontMono, "LV")) / 2, 49, 4);
        FontRegistry.fontMono.drawText(g, "" + session.mainEntity.creature.turnCounter, 217 + (23 - DrawUtils.textWidth(FontRegistry.fontMono, "" + session.mainEntity.creature.turnCounter)) / 2, 59, 4);

        // Difficulties 1 and 3 show HP alone, centred in the row. Other values show HP at y 49 and
        // MP at y 59, with both icons in one column left of the wider string. For example,
        // "100/100" above "20/50" puts both icons left of the HP text.
        switch (GameState.gameLoop.difficulty) {
            case 1:
            case 3: {
                int hpX = 212 - DrawUtils.textWidth(FontRegistry.fontMono, hero.hitPoints + "/" + hero.maxHitPoints);
                FontRegistry.fontMono.drawText(g, hero.hitPoints + "/" + hero.maxHitPoints,
                    hpX, 47 + (23 - FontRegistry.fontMono.height) / 2,
                    4);

                g.drawImage(ResourceLoader.iconHp,  hpX - 2 - ResourceLoader.iconHp.getWidth(), 47 + (23 - ResourceLoader.iconHp.getHeight()) / 2, 0);
                return;
            }
            default: {
                int hpX = 212 - DrawUtils.textWidth(FontRegistry.fontMono, hero.hitPoints + "/" + hero.maxHitPoints);

                FontRegistry.fontMono.drawText(g, hero.hitPoints + "/" + hero.maxHitPoints, hpX, 49, 4);

                int mpX = 212 - DrawUtils.textWidth(FontRegistry.fontMono, hero.magicPoints + "/" + hero.maxMagicPoints);

                FontRegistry.fontMono.drawText(g, hero.magicPoints + "/" + hero.maxMagicPoints, mpX, 59, 4);

                if (DrawUtils.textWidth(FontRegistry.fontMono, hero.hitPoints + "/" + hero.maxHitPoints) > DrawUtils.textWidth(FontRegistry.fontMono, hero.magicPoints + "/" + hero.maxMagicPoints)) {
                    mpX = 212 - DrawUtils.textWidth(FontRegistry.fontMono, hero.hitPoints + "/" + hero.maxHitPoints);
                }
                g.drawImage(ResourceLoader.iconHp,  mpX - 2 - ResourceLoader.iconHp.getWidth(), 49, 0);
                g.drawImage(ResourceLoader.iconMp,  mpX - 2 - ResourceLoader.iconMp.getWidth(), 59, 0);
                return;
            }
        }
    }

    /** Central key event dispatcher across modes and overlays. */
    public final void keyPressed(int keyCode) {
        // Every key press and release refreshes the idle stamp that checkIdle compares against
        // 300000 ms.
        GameState.startTime = frameTime;
        int fontKey = FontRegistry.normalizeKey(keyCode);

        // Only the topmost layer gets the key. The order is the reverse of paint's drawing order:
        // dialog, menu, overlay, chat, panel3, panel2, panel.
        if (dialog != null) {
            dialog.handleKey(fontKey); return;
        } else if (menu != null) {
            menu.onKey(fontKey); return;
        } else if (overlay != null) {
            overlay.handleKey(fontKey); return;
        } else if (tradeOpen && trade != null) {
            trade.handleKey(fontKey); return;
        } else if (panel3 != null) {
            panel3.handleKey(fontKey); return;
        } else if (panel2 != null) {
            panel2.handleKey(fontKey); return;
        } else if (panel != null) {
            panel.handleKey(fontKey); return;
        } else {
            switch (GameState.getMode()) {
                case 0:
                    return;
                case 1:
                    // selectedIndex wraps in both directions: up from 0 goes to the last item, and
                    // down from the last item goes to 0.
                    if (FontRegistry.isUpKey(fontKey, false)) {
                        selectedIndex--;
                        if (selectedIndex < 0) {
                            selectedIndex = (byte) (GameText.mainMenuItems.length - 1); return;
                        }
                    } else if (FontRegistry.isDownKey(fontKey, false)) {
                        selectedIndex++;
                        if (selectedIndex > GameText.mainMenuItems.length - 1) {
                            selectedIndex = 0; return;
                        }
                    } else if (FontRegistry.isFireKey(fontKey, false)) {
                        switch (selectedIndex) {
                            case 0:
                                // The first entry loads the stored player before the login screen
                                // opens.
                                SaveStorage.loadPlayer();
                                panel = new LoginScreen(this); return;
                            case 1:
                                panel = new RegisterScreen(this); return;
                            case 2:
                                panel = new OptionsScreen(this); return;
                            case 3:
                                panel = new HelpScreen(this); return;
                            case 4:
                                panel = new AboutScreen(this); return;
                            case 5:
                                panel = new ConfirmScreen(this, (byte) 2); return;
                            default:
                                break;
                        }   return;
                    }
                    break;
                case 2:
                    handleKey(fontKey, true); return;
                default:
                    break;
            }
        }
    }

    /**
     * Releases skip a dialog or menu entirely. In mode 2 with no layer open, a release goes to
     * handleKey, which stops hero movement.
     */
    public final void keyReleased(int keyCode) {
        GameState.startTime = frameTime;
        int fontKey = FontRegistry.normalizeKey(keyCode);

        if (dialog != null)         return;
        else if (menu != null)      return;
        else if (overlay != null)   { overlay.handleKeyRelease(fontKey);    return; }
        else if (tradeOpen && trade != null){ trade.handleKeyRelease(fontKey);    return; }
        else if (panel3 != null)    { panel3.handleKeyRelease(fontKey);     return; }
        else if (panel2 != null)    { panel2.handleKeyRelease(fontKey);     return; }
        else if (panel != null)     { panel.handleKeyRelease(fontKey);      return; }

        switch (GameState.getMode()) {
            case 2:
                handleKey(fontKey, false); return;
            default:
                break;
        }
    }

    /**
     * Acts only in state 2. While subState is 1 to 4, a HUD box or the countdown swallows every
     * key except the soft keys that answer it. Otherwise, each action key sets fontCode to 4 so
     * the hero stops before a request or layer starts.
     */
    private void handleKey(int fontKey, boolean pressed) {
        switch (state) {
            case 2:
                switch (subState) {
                    case 1:
                        // -6 pairs with the left label that paintHud draws (OK, MENU, RESURRECT),
                        // and -7 with the right label (CHAT, REBIRTH).
                        if (fontKey == -6 && pressed) {
                            subState = 0;   GameState.soundOn = false;
                        } return;
                    case 2:
                        if (fontKey == -6 && pressed) {
                            subState = 0;   GameState.musicOn = false;
                            if (GameState.bufferA != null) {
                                panel = new QuestResultScreen(this, (byte) 1, false);
                            }
                        }   return;
                    case 3:
                        if (fontKey == -6 && pressed) {
                            subState = 0;   GameState.vibrateOn = false;
                        }   return;
                    case 4:
                        // Resurrect sends 5010 and sets pendingKind 3 for setPopupResult. Rebirth
                        // sends the same stage-1 1010 request that the countdown sends at zero.
                        if (fontKey == -6 && pressed) {
                            subState     = 0;
                            GameState.mode               = 0;
                            pendingKind = 3;
                            requestServer((byte) 0, true, true, (short) 5010, GameState.pendingText);
                            return;

                        } else if (fontKey == -7 && pressed) {
                            subState     = 0;
                            GameState.mode               = 0;
                            session.stage     = 1;
                            GameState.playerId = 1;
                            GameState.profile.note  = session.selectedNode.secondaryText;
                            requestServer((byte) 0, true, true, (short) 1010, GameState.pendingText);
                        }   return;
                    default:
                        break;
                }
                // A press stores the direction in fontCode, which updateCamera turns into a walk
                // on every following frame. The release stores 4, so the next frame resets the
                // stance instead.
                if (FontRegistry.isDownKey(fontKey, false)) {
                    if (pressed) {
                        FontRegistry.fontCode = 3;
                    } else {
                        FontRegistry.fontCode = 4;
                    }
                    return;
                }
                if (FontRegistry.isUpKey(fontKey, false)) {
                    if (pressed) {
                        FontRegistry.fontCode = 1;
                    } else {
                        FontRegistry.fontCode = 4;
                    }
                    return;
                }
                if (FontRegistry.isLeftKey(fontKey, false)) {
                    if (pressed) {
                        FontRegistry.fontCode = 2;
                    } else {
                        FontRegistry.fontCode = 4;
                    }
                    return;
                }
                if (FontRegistry.isRightKey(fontKey, false)) {
                    if (pressed) {
                        FontRegistry.fontCode = 0;
                    } else {
                        FontRegistry.fontCode = 4;
                    }
                    return;
                }
                // These keys act on press only; any release not matched above ends at the final
                // return.
                if (fontKey == 35 && pressed) { // tecla '#'
                    FontRegistry.fontCode = 4;
                    requestServer((byte) 0, true, true, (short) 2011, GameState.pendingText);   return;
                }
                if (fontKey == -6 && pressed) { // Menu
                    FontRegistry.fontCode = 4;

                    // The menu lists gameMenuItems in order, and selectMenuItem's state-2 cases
                    // are numbered in that same order.
                    Vector options = new Vector();
                    for (int i = 0; i < GameText.gameMenuItems.length; i++) {
                        options.addElement(new MenuItem(GameText.gameMenuItems[i], (byte) 0, true));
                    }

                    menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, options, false, false);   return;
                }
                if (fontKey == -7 && pressed) {
                    FontRegistry.fontCode = 4;

                    // The chat screen is created on first use and only resumed afterwards.
                    if (!tradeOpen) {
                        trade  = new ChatScreen(this);
                    } else {
                        trade.onResume();
                    }
                    tradeOpen = true;   return;
                }
                if (fontKey == 42 && pressed) {     // tecla '*'
                    FontRegistry.fontCode = 4;
                    requestServer((byte) 0, true, true, (short) 3018, GameState.pendingText);    return;
                }
                if (fontKey == 48 && pressed) {     // tecla '0'
                    FontRegistry.fontCode = 4;
                    requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);   return;
                }
                if (fontKey == 48 && pressed) {     // tecla '0'
                    FontRegistry.fontCode = 4;
                    requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText);   return;
                }
                if (fontKey == 49 && pressed) {     // tecla '1'
                    FontRegistry.fontCode = 4;
                    requestServer((byte) 0, true, true, (short) 3060, GameState.pendingText);
                } return;
            default:
                break;
        }
    }

    /**
     * Acts on a menu choice according to state. In state 2 it moves to the matching submenu state
     * and opens that submenu, or sends the entry's request. In a submenu state it sends the
     * choice's request or opens a panel. Every request here passes showWaiting, so a LoadingScreen
     * covers the menu until the reply arrives.
     */
    public final void selectMenuItem(byte choice) {
        switch (state) {
            case 2:
                switch (choice) {
                    case 0: {
                        state = 3;
                        Vector options = new Vector();
                        for (int i = 0; i < GameText.statusMenuItems.length; i++) {
                            options.addElement(new MenuItem(GameText.statusMenuItems[i], (byte) 0, true));
                        }
                        menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, options, false, false); return;
                    }
                    case 1: {
                        state = 4;
                        Vector options = new Vector();
                        for (int i = 0; i < GameText.skillTypeNames.length; i++) {
                            options.addElement(new MenuItem(GameText.skillTypeNames[i], (byte) 0, true));
                        }
                        menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, options, false, false); return;
                    }
                    // The profession submenu is built from the hero's paths. With no paths, a
                    // notice is shown and state stays at 2.
                    case 2: {
                        Vector paths = new Vector();
                        for (byte i = 0; i < GameState.gameLoop.pathCount(); i++) {
                            short[] currentPath = GameState.gameLoop.getPath(i);
                            paths.addElement(new MenuItem(GameText.professionNames[currentPath[0] - 1], (byte) 0, true));
                        }
                        if (paths.isEmpty()) {
                            dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 16), (byte) 0); return;
                        }
                        state = 5;
                        menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, paths, false, false); return;
                    }
                    case 3: {
                        state = 6;
                        Vector options = new Vector();
                        for (int i = 0; i < GameText.socialMenuItems.length; i++) {
                            options.addElement(new MenuItem(GameText.socialMenuItems[i], (byte) 0, true));
                        }
                        menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, options, false, false); return;
                    }
                    case 4:
                        // The party entry needs at least one pending entry, and the guild entry a
                        // non-zero profile count. Otherwise a notice is shown instead of the
                        // submenu and state stays at 2.
                        if (GameState.pendingItems.isEmpty()) {
                            dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 28), (byte) 0); return;
                        }
                        state = 7;
                        // The party screen opens only from the 3042 reply, and state 7 ignores
                        // menu choices meanwhile.
                        requestServer((byte) 0, true, true, (short) 3042, GameState.pendingText);    return;
                    case 5: {
                        if (GameState.profile.count == 0) {
                            dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 36), (byte) 0); return;
                        }
                        state = 8;
                        Vector options = new Vector();
                        for (int i = 0; i < GameText.guildMenuItems.length; i++) {
                            options.addElement(new MenuItem(GameText.guildMenuItems[i], (byte) 0, true));
                        }
                        menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, options, false, false); return;
                    }
                    case 6: {
                        state = 9;
                        Vector options = new Vector();
                        for (int i = 0; i < GameText.mapMenuItems.length; i++) {
                            options.addElement(new MenuItem(GameText.mapMenuItems[i], (byte) 0, true));
                        }
                        menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, options, false, false); return;
                    }
                    case 7:
                        state = 10;
                        // Entry 7 waits in state 10 for its 3027 reply; state 10 has no choices of
                        // its own here.
                        requestServer((byte) 0, true, true, (short) 3027, GameState.pendingText);    return;
                    case 8: {
                        state = 13;
                        Vector options = new Vector();
                        for (int i = 0; i < GameText.bagCategoryNames.length; i++) {
                            options.addElement(new MenuItem(GameText.bagCategoryNames[i], (byte) 0, true));
                        }
                        menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, options, false, false); return;
                    }
                    case 9: {
                        state = 14;
                        Vector options = new Vector();
                        for (int i = 0; i < GameText.chargeMenuItems.length; i++) {
                            options.addElement(new MenuItem(GameText.chargeMenuItems[i], (byte) 0, true));
                        }
                        menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, options, false, false); return;
                    }
                    case 10: {
                        state = 11;
                        Vector options = new Vector();
                        for (int i = 0; i < GameText.settingsMenuItems.length; i++) {
                            options.addElement(new MenuItem(GameText.settingsMenuItems[i], (byte) 0, true));
                        }
                        menu = new ChoiceMenu(this, FontRegistry.fontTitle, null, options, false, false); return;
                    }
                    default:
                        break;
                }   return;
            case 3:
                switch (choice) {
                    case 0:
                        requestServer((byte) 0, true, true, (short) 3008, GameState.pendingText); return;
                    case 1:
                        requestServer((byte) 0, true, true, (short) 3010, GameState.pendingText); return;
                    case 2:
                        requestServer((byte) 0, true, true, (short) 3001, GameState.pendingText); return;
                    case 3:
                        requestServer((byte) 0, true, true, (short) 3002, GameState.pendingText); return;
                    default:
                        break;
                }   return;
            case 4:
                GameState.difficulty = choice;
                requestServer((byte) 0, true, true, (short) 3014, GameState.pendingText); return;
            case 5: {
                // lastInput stays -1 unless the chosen path exists, in which case it holds the
                // path's first value. A missing path returns to state 2 with a notice.
                GameState.lastInput = -1;
                short[] path = GameState.gameLoop.getPath(choice);
                if (path == null) {
                    state   = 2;
                    dialog      = new PopupDialog(this, GameText.confirmPrompt((byte) 16), (byte) 0);
                    return;
                }
                GameState.lastInput = (byte) path[0];
                requestServer((byte) 0, true, true, (short) 3015, GameState.pendingText);
                return;
            }
            case 6:
                switch (choice) {
                    case 0:
                        requestServer((byte) 0, true, true, (short) 3023, GameState.pendingText); return;
                    case 1:
                        requestServer((byte) 0, true, true, (short) 3018, GameState.pendingText); return;
                    case 2:
                        requestServer((byte) 0, true, true, (short) 3026, GameState.pendingText); return;
                    case 3:
                        // Choice 3 of the social submenu just closes it, back to free play.
                        resetState(); return;
                    default:
                        break;
                }   return;
            case 7:
                return;
            case 8:
                switch (choice) {
                    case 0:
                        requestServer((byte) 0, true, true, (short) 3051, GameState.pendingText); return;
                    case 1:
                        requestServer((byte) 0, true, true, (short) 3052, GameState.pendingText); return;
                    default:
                        break;
                }   return;
            case 9:
                switch (choice) {
                    case 0:
                        requestServer((byte) 0, true, true, (short) 2009, GameState.pendingText); return;
                    case 1:
                        requestServer((byte) 0, true, true, (short) 2010, GameState.pendingText); return;
                    case 2:
                        requestServer((byte) 0, true, true, (short) 2011, GameState.pendingText); return;
                    default:
                        break;
                }
                return;
            case 11:
                switch (choice) {
                    case 0:
                        panel = new GameSettingsScreen(this); return;
                    case 1:
                        panel = new SoundOptionScreen(this); return;
                    case 2:
                        panel = new MessageComposeScreen(this); return;
                    case 3:
                        panel = new ConfirmScreen(this, (byte) 3); return;
                    case 4:
                        panel = new ConfirmScreen(this, (byte) 1); return;
                    default:
                        break;
                }
                return;
            case 13:
                GameState.direction = choice;
                requestServer((byte) 0, true, true, (short) 2020, GameState.pendingText); return;
            case 14:
                switch (choice) {
                    case 0:
                        panel = new CurrencyInfoScreen(this); return;
                    case 1:
                        requestServer((byte) 0, true, true, (short) 9008, GameState.pendingText); return;
                    default:
                        break;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Sends every menu state, 3 through 14, back to free play. States 0, 1, 2 and -1 are left
     * unchanged.
     */
    public final void resetState() {
        switch (state) {
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                state = 2;
                return;
            default:
                break;
        }
    }

    /**
     * Completes the yes/no prompt that pendingKind marks. 1 is a map node, 2 a portal tile, 3
     * revive or return, 4 and 5 server-driven entry prompts. A refused move puts the hero back on
     * the cell it came from so it steps off the trigger tile. pendingKind is always cleared at the
     * end.
     */
    public final void setPopupResult(boolean confirmed) {
        switch (pendingKind) {
            case 1:
                if (confirmed) {
                    // The trigger is looked up again at the hero's current cell. If the hero has
                    // already left it, nothing is sent, but pendingKind is still cleared.
                    UnitInfo node = session.area.findTrigger(session.mainEntity.facing,
                        session.mainEntity.getPosition().x, session.mainEntity.getPosition().y);
                    if (node != null) {
                        // state -1 halts handleKey and entity updates until a reply or a follow-up
                        // prompt sets state again.
                        state = -1;
                        session.stage = 2;
                        GameState.playerId = 0;
                        GameState.profile.note  = node.label;
                        session.mainEntity.resetStance(true);
                        requestServer((byte) 0, true, true, (short) 1010, GameState.pendingText);
                    }   break;
                } else {
                    session.mainEntity.setPosition(session.mainEntity.getNextPosition());   break;
                }

            case 2:
                if (confirmed) {
                    AreaObject obj = session.getSkill(pendingTile);
                    if (!StringUtil.isBlank(obj.game.tooltip)) {
                        state = -1;
                        session.stage = 3;
                        // session.counter carries the portal's code into the next load, where
                        // chooseSpawn receives it along with stage 3.
                        session.counter = obj.game.code;
                        GameState.playerId = 0;
                        GameState.profile.note = obj.game.tooltip;
                        requestServer((byte) 0, true, true, (short) 1010, GameState.pendingText);
                    }
                } else {
                    session.mainEntity.setPosition(session.mainEntity.getNextPosition());
                }
                pendingTile = 0; break;

            case 3:
                if (confirmed) {
                    subState     = 0;
                    GameState.mode               = 0;
                    // Confirming sends 2020 with direction 2. Refusing sends the stage-1 1010
                    // request that the countdown uses.
                    GameState.direction = 2;
                    requestServer((byte) 0, true, true, (short) 2020, GameState.pendingText);
                    break;
                } else {
                    subState     = 0;
                    GameState.mode               = 0;
                    session.stage     = 1;
                    GameState.playerId = 1;
                    GameState.profile.note  = session.selectedNode.secondaryText;
                    requestServer((byte) 0, true, true, (short) 1010, GameState.pendingText);  break;
                }

            case 4:
                if (confirmed) {
                    GameState.direction = 3;
                    requestServer((byte) 0, true, true, (short) 2020, GameState.pendingText);
                    session.mainEntity.setPosition(session.mainEntity.getNextPosition());
                } else {
                    session.mainEntity.setPosition(session.mainEntity.getNextPosition());
                    GameState.profile.note = session.selectedNode.tertiaryText;
                }
                state = 2;     break;

            case 5:
                if (confirmed) {
                    // Stage 1 is set before 3062 is sent. A status 1 reply reloads the map; status
                    // 2 or 3 steps the hero back instead.
                    session.stage = 1;
                    requestServer((byte) 0, true, true, (short) 3062, GameState.pendingText);
                } else {
                    state = 2;
                    session.mainEntity.setPosition(session.mainEntity.getNextPosition());
                    GameState.profile.note = session.selectedNode.tertiaryText;
                }
                break;

            default:
                break;
        }
        pendingKind = 0;
    }

    /** Routes server responses to corresponding UI transitions. */
    private void handleResponse(HttpRequestTask task, byte status) {
        // Replies with no task are ignored. Otherwise each code switches on status: for most
        // codes, 1 opens that code's screen and 2 shows the generic error -1 notice, while other
        // statuses do nothing.
        if (task == null) return;

        switch (task.version) {
            case 1010:
                switch (status) {
                    case 1:
                        // Status 1 with a pending area means new map data arrived: resetGame sets
                        // state to 0, so paintLoading loads it on the next frame. Without a
                        // pending area, the hero stays on this map, stepped back off the trigger.
                        if (session.pendingArea != null) {
                            resetGame();
                            state = 0;
                        } else {
                            state = 2;
                            GameState.profile.note = session.selectedNode.tertiaryText;
                            session.mainEntity.setPosition(session.mainEntity.getNextPosition());
                        }
                        // The item lists are cleared on success whichever branch ran above.
                        if (GameState.itemList != null) {
                            GameState.itemList.removeAllElements();
                            GameState.itemList = null;
                        }
                        if (GameState.listB != null) {
                            GameState.listB.removeAllElements();
                            GameState.listB = null;
                        }
                        break;

                    case 2:
                        state = 2;
                        session.mainEntity.setPosition(session.mainEntity.getNextPosition());
                        GameState.profile.note = session.selectedNode.tertiaryText;
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) 5), (byte) 0);
                        break;

                    case 3:
                        state = 2;
                        session.mainEntity.setPosition(session.mainEntity.getNextPosition());
                        GameState.profile.note = session.selectedNode.tertiaryText;
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) 6), (byte) 0);
                        break;

                    // Statuses 4 and 5 open a further yes/no prompt, which setPopupResult finishes
                    // under pendingKind 4 or 5. Status 5 quotes GameState.rows as the price.
                    case 4:
                        pendingKind = 4;
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) 7), (byte) 5);
                        break;

                    case 5:
                        pendingKind = 5;
                        dialog = new PopupDialog(this, "IF YOU WANT TO ENTER THE NEXT LEVEL AREA, YOU NEED PAY FOR " + GameState.rows
                            + " LEMON COIN.", (byte) 2);
                        break;

                    default:
                        break;
                }   return;

            case 2009:
                switch (status) {
                    case 1:
                        panel = new MapViewScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 2010:
                switch (status) {
                    case 1:
                        panel = new TitleScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 2011:
                switch (status) {
                    case 1:
                        panel = new MapScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 2020:
                switch (status) {
                    case 1:
                        panel = new ItemGridScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    case 3:
                        // Status 3 shows the title text from GameState in upper case when there is
                        // one, and the generic error otherwise.
                        if (!StringUtil.isBlank(GameState.title)) {
                            dialog = new PopupDialog(this, GameState.title.toUpperCase(), (byte) 0);
                            break;
                        }
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    default:
                        break;
                }   return;

            case 3001:
                switch (status) {
                    case 1:
                        panel = new BagScreen(this, (byte) 0); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3002:
                switch (status) {
                    case 1:
                        panel = new QuestLogScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3008:
                switch (status) {
                    case 1:
                        panel = new BattleStatusForm(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3010:
                switch (status) {
                    case 1:
                        panel = new EquipmentScreen(this, (byte) 1); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3014:
                switch (status) {
                    case 1:
                        panel = new SkillListPanel(this, (byte) 0); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3015:
                switch (status) {
                    case 1:
                        panel = new CraftScreen(this);  break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3018:
                switch (status) {
                    case 1:
                        panel = new MailListScreen(this);   break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3023:
                switch (status) {
                    case 1:
                        panel = new FriendListScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3026:
                switch (status) {
                    case 1:
                        panel = new PlayerListScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3027:
                switch (status) {
                    case 1:
                        panel = new SpellMenuScreen(this, (byte) 0); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            // On success, the current task and the tertiary request are both dropped, so
            // checkConnection stops resending the tertiary request.
            case 3030:
                switch (status) {
                    case 1:
                        if (GameState.currentTask == null) {
                            System.out.println("-----Alert: you forget to create trade-data object.-----");
                            break;
                        }
                        GameState.currentTask = null;
                        if (GameState.tertiaryScreen != null) {
                            GameState.tertiaryScreen.cancel();
                            GameState.tertiaryScreen = null;
                        }
                        break;
                    default:
                        break;
                }
                return;

            case 3032:
                switch (status) {
                    case 1:
                        if (GameState.currentTask == null) {
                            System.out.println("-----Alert: you forget to create trade-data object.-----");
                            break;
                        }
                        // currentTask.state 1 to 3 end the exchange with a notice and stop the
                        // tertiary request. State 4 opens TradeMenu, closing any other panel with
                        // onExit first, and leaves an existing TradeMenu as it is.
                        switch (GameState.currentTask.state) {
                            case 1:
                                GameState.currentTask = null;
                                if (GameState.tertiaryScreen != null) {
                                    GameState.tertiaryScreen.cancel();
                                    GameState.tertiaryScreen = null;
                                }
                                dialog = new PopupDialog(this, GameText.errorMessage((byte) 44), (byte) 0);
                                return;

                            case 2:
                                GameState.currentTask = null;
                                if (GameState.tertiaryScreen != null) {
                                    GameState.tertiaryScreen.cancel();
                                    GameState.tertiaryScreen = null;
                                }
                                dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 21), (byte) 0);
                                return;

                            case 3:
                                GameState.currentTask = null;
                                if (GameState.tertiaryScreen != null) {
                                    GameState.tertiaryScreen.cancel();
                                    GameState.tertiaryScreen = null;
                                }
                                dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 44), (byte) 0);
                                return;

                            case 4:
                                dialog      = null;
                                if (panel == null) {
                                    panel = new TradeMenu(this);
                                    return;
                                }
                                if (panel != null && !(panel instanceof TradeMenu)) {
                                    System.out.println("-----Alert: one gamepanel don't be closed.-----");
                                    panel.onExit();
                                    panel = new TradeMenu(this);
                                }
                                break;

                            default:
                                break;
                        }
                        break;

                    case 2:
                        System.out.println("-----Alert: to get trade data is fault-----");
                        break;

                    default:
                        break;
                }
                return;

            case 3042:
                switch (status) {
                    case 1:
                        panel = new PartyMemberScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3051:
                switch (status) {
                    case 1:
                        panel = new GuildInfoScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    // Status 3 zeroes the profile's count and kind, which makes selectMenuItem
                    // refuse the guild entry afterwards, then returns to free play.
                    case 3:
                        GameState.profile.count = 0;
                        GameState.profile.kind = 0;
                        dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 36), (byte) 0);
                        resetState();
                        break;
                    default:
                        break;
                }   return;

            case 3052:
                switch (status) {
                    case 1:
                        panel = new MemberListScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    case 3:
                        GameState.profile.count = 0;
                        GameState.profile.kind = 0;
                        dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 36), (byte) 0);
                        resetState();
                        break;
                    default:
                        break;
                }   return;

            case 3060:
                switch (status) {
                    case 1:
                        panel = new BuffScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    default:
                        break;
                }   return;

            case 3062:
                switch (status) {
                    case 1:
                        resetGame();    state = 0; break;
                    case 2:
                        state = 2;
                        session.mainEntity.setPosition(session.mainEntity.getNextPosition());
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    case 3:
                        state = 2;
                        session.mainEntity.setPosition(session.mainEntity.getNextPosition());
                        GameState.profile.note  = session.selectedNode.tertiaryText;
                        dialog = new PopupDialog(this, "YOUR LEMON COIN IS NOT ENOUGH.", (byte) 0); break;
                    default:
                        break;
                }   return;

            case 4003:
                switch (status) {
                    case 1:
                        // saveVersion 0 clears the inventory data and stops the tertiary request.
                        // nextSlot is cleared after every status.
                        if (GameState.saveVersion == 0) {
                            GameState.inventory = null;
                            GameState.nextSlot = null;
                            if (GameState.tertiaryScreen != null) {
                                GameState.tertiaryScreen.cancel();
                                GameState.tertiaryScreen = null;
                            }
                        }
                        break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); break;
                    case 3:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) 43), (byte) 0); break;
                    case 4:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) 81), (byte) 0); break;
                    default:
                        break;
                }
                GameState.nextSlot = null;
                return;

            case 4007:
                switch (status) {
                    case 1:
                        if (GameState.inventory == null) {
                            System.out.println("-----Alert: you forget to init pk-data object.-----");
                            break;
                        }
                        // inventory.phase 1, 2, 3 and 12 end with a notice and stop the tertiary
                        // request. Phases 6 and 7 enter state 12 with a BattleScreen, closing any
                        // other panel first and keeping an existing BattleScreen.
                        switch (GameState.inventory.phase) {
                            case 1:
                                GameState.inventory      = null;
                                if (GameState.tertiaryScreen != null) {
                                    GameState.tertiaryScreen.cancel();
                                    GameState.tertiaryScreen = null;
                                }
                                dialog = new PopupDialog(this, GameText.errorMessage((byte) 44), (byte) 0); break;

                            case 2:
                                GameState.inventory      = null;
                                if (GameState.tertiaryScreen != null) {
                                    GameState.tertiaryScreen.cancel();
                                    GameState.tertiaryScreen = null;
                                }
                                dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 21), (byte) 0); break;

                            case 3:
                                GameState.inventory      = null;
                                if (GameState.tertiaryScreen != null) {
                                    GameState.tertiaryScreen.cancel();
                                    GameState.tertiaryScreen = null;
                                }
                                dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 44), (byte) 0); break;

                            case 6:
                            case 7:
                                dialog      = null;
                                if (panel == null) {
                                    state   = 12;
                                    panel = new BattleScreen(this); break;
                                }
                                if (panel != null && !(panel instanceof BattleScreen)) {
                                    System.out.println("-----Alert: one gamepanel don't be closed.-----");
                                    panel.onExit();
                                    state   = 12;
                                    panel = new BattleScreen(this);
                                }
                                break;

                            case 12:
                                GameState.inventory      = null;
                                if (GameState.tertiaryScreen != null) {
                                    GameState.tertiaryScreen.cancel();
                                    GameState.tertiaryScreen = null;
                                }
                                dialog = new PopupDialog(this, GameText.errorMessage((byte) 84), (byte) 0); break;

                            default:
                                break;
                        }
                        break;

                    case 2:
                        System.out.println("-----Alert: to pk heart is fault-----");
                        break;

                    case 3:
                        GameState.inventory      = null;
                        if (popup != null) {
                            popup.resetState();
                        }
                        // Status 3 resets the active FlowController and shows error 43 in dialog
                        // type 1.
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) 43), (byte) 1);
                        break;

                    default:
                        break;
                }
                GameState.nextSlot = null;
                return;

            case 5010:
                switch (status) {
                    case 1:
                        // A successful revive returns to free play with full HP. MP is refilled
                        // too, except at difficulty 1, where it is set to 0.
                        GameState.mode = 0;
                        subState = 0;
                        state = 2;
                        GameState.elapsed = System.currentTimeMillis();
                        GameState.gameLoop.hero.hitPoints = GameState.gameLoop.hero.maxHitPoints;
                        switch (GameState.gameLoop.difficulty) {
                            case 1:
                                GameState.gameLoop.hero.magicPoints = 0;
                                break;
                            default:
                                GameState.gameLoop.hero.magicPoints = GameState.gameLoop.hero.maxMagicPoints;
                                break;
                        }
                        break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 1); break;
                    case 3:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) 98), (byte) 4); break;
                    default:
                        break;
                }   return;

            case 9002:
                switch (status) {
                    case 1:
                        // Status 1 ends the application. This is also the reply that checkIdle's
                        // idle timeout waits for.
                        game.notifyDestroyed(); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 1);     break;
                    case 3:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -4), (byte) 1);     break;
                    case 4:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -3), (byte) 1); break;
                    case 5:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -2), (byte) 1);     break;
                    default:
                        break;
                }   return;

            case 9003:
                switch (status) {
                    case 1:
                        // Sound is stopped through setSound before the character select screen
                        // replaces the current panel.
                        panel = null;
                        setSound(1, false);
                        panel = new CharacterSelectScreen(this); break;
                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 1);     break;
                    default:
                        break;
                }   return;

            case 9004:
                switch (status) {
                    case 1:
                        // The old panel gets onExit before it is replaced.
                        if (panel != null) {
                            panel.onExit();
                            panel = null;
                        }
                        panel = new BloodCoinExchangeScreen(this);  break;

                    case 2:
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0);  break;
                    case 3:
                        if (!StringUtil.isBlank(GameState.title)) {
                            dialog = new PopupDialog(this, GameState.title.toUpperCase(), (byte) 0);
                            break;
                        }
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    default:
                        break;
                }   return;

            case 9008:
                switch (status) {
                    case 1:
                        if (panel != null)  {
                            panel.onExit();
                            panel = null;
                        }
                        panel = new ExchangeScreen(this);   return;
                    case 2:
                        dialog  = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0); return;
                    case 3:
                        if (!StringUtil.isBlank(GameState.title)) {
                            dialog = new PopupDialog(this, GameState.title.toUpperCase(), (byte) 0);
                            return;
                        }
                        dialog = new PopupDialog(this, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                    default:
                        break;
                }   break;

            default:
                break;
        }
    }

    /**
     * The tapped tile's object rank decides the result. Rank 2 shows its description, ranks 3 to 8
     * open its option menu with a FlowController of kind 1, and rank 9 opens a portal prompt when
     * the object has a tooltip. Rank 1, and objects without game data or options, do nothing.
     */
    public final void onTileTap(short gridIndex) {
        AreaObject obj = session.getSkill(gridIndex);
        if (obj == null || obj.game == null) return;

        switch (obj.game.rank) {
            case 1:
                return;

            case 2:
                dialog = new PopupDialog(this, obj.game.description, (byte) 0);    return;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (obj.game.options == null) return;

                session.selectedSkillId = gridIndex;
                menu = new ChoiceMenu(this, FontRegistry.fontWhite, obj.game.label, obj.game.options, true, true);
                popup = new FlowController(this, (byte) 1);  return;

            case 9:
                if (!StringUtil.isBlank(obj.game.tooltip)) {
                    // The tile is remembered for setPopupResult, which reads the tooltip again
                    // when the prompt is confirmed.
                    pendingTile = gridIndex;
                    pendingKind = 2;
                    session.mainEntity.resetStance(true);
                    dialog = new PopupDialog(this, GameText.confirmPrompt((byte) 46) + obj.game.hint, (byte) 2);
                }   return;

            default:
                break;
        }
    }

    /**
     * speedLevel 1 opens the NPC's effects as a menu with a FlowController of kind 2. speedLevel 2
     * starts a battle: it enters state 12 and shows MonsterBattleScreen before the 4001 request
     * goes out with a loading dialog.
     */
    public final void onNpcTap(short npcIndex) {
        HumanActor entity = session.getEntity(npcIndex);

        if (entity == null || entity.creature == null) return;

        switch (entity.creature.speedLevel) {
            case 1:
                if (entity.creature.effects == null) return;

                session.mainEntityId      = npcIndex;
                menu = new ChoiceMenu(this, FontRegistry.fontWhite, entity.creature.hintText, entity.creature.effects, true, true);
                popup = new FlowController(this, (byte) 2);    return;

            case 2:
                session.mainEntityId      = npcIndex;
                state = 12;
                panel = new MonsterBattleScreen(this);
                requestServer((byte) 0, false, true, (short) 4001, GameState.pendingText);
                return;

            default:
                break;
        }
    }

    /**
     * Any active entity with creature data gets the shared social option menu and a FlowController
     * of kind 4.
     */
    public final void onItemTap(short itemIndex) {
        HumanActor target = session.getActiveEntity(itemIndex);
        if (target == null || target.creature == null)    return;

        session.primaryEntityId  = itemIndex;
        menu = new ChoiceMenu(this, FontRegistry.fontWhite, target.creature.hintText, EntityManager.buildSocialOptions(), true, true);
        popup = new FlowController(this, (byte) 4);
    }

    /**
     * Handles one incoming command flagged in GameState.world, values 1 to 4. If any layer is
     * open, it sends that kind's request with saveVersion 2; otherwise it opens an InviteDialog of
     * the same kind. world goes back to 0, so each command is handled only once.
     */
    private void processCommand() {
        if (GameState.world == 0) return;
        session.mainEntity.resetStance(true);

        switch (GameState.world) {
            case 1:
                if (hasPopup()) {
                    GameState.saveVersion                = 2;
                    requestServer((byte) 0, false, false, (short) 3040, GameState.pendingText);
                    break;
                } else {
                    dialog  = new InviteDialog(this, (byte) 1); break;
                }

            case 2:
                if (hasPopup()) {
                    GameState.saveVersion         = 2;
                    requestServer((byte) 0, true, false, (short) 3031, GameState.pendingText);
                    break;
                } else {
                    dialog  = new InviteDialog(this, (byte) 2); break;
                }

            case 3:
                if (hasPopup()) {
                    GameState.saveVersion      = 2;
                    requestServer((byte) 0, false, false, (short) 3057, GameState.pendingText);
                    break;
                } else {
                    dialog  = new InviteDialog(this, (byte) 3); break;
                }

            case 4:
                if (hasPopup()) {
                    GameState.saveVersion                = 2;
                    requestServer((byte) 0, true, false, (short) 4004, GameState.pendingText);
                    break;
                } else {
                    dialog = new InviteDialog(this, (byte) 4); break;
                }

            default:
                break;
        }
        GameState.world = 0;
    }

    /**
     * Replaces whatever dialog is open. As the dialog layer, UpdateNoticeForm then receives every
     * key press.
     */
    public final void showLoading() {
        dialog = new UpdateNoticeForm(this);
    }

    /**
     * Layers are drawn bottom to top and keys are routed top to bottom. The timeout check runs
     * only on frames without a dialog, because drawing the dialog returns first. An exception is
     * printed and ends that frame's drawing.
     */
    public final void paint(Graphics g) {
        try {
            paintByMode(g);
            if (panel  != null) {
                panel.paint(g);
            }
            if (panel2 != null) {
                panel2.paint(g);
            }
            if (panel3 != null) {
                panel3.paint(g);
            }

            paintScroller(g, 48, 1);

            if (tradeOpen && trade != null) {
                trade.paint(g);
            }
            if (overlay != null) {
                overlay.paint(g);
            }
            if (menu    != null) {
                menu.paint(g);
            }
            if (dialog  != null) {
                dialog.draw(g); return;
            }
            checkTimeout();     return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Never returns. Each pass stamps frameTime, paints synchronously through serviceRepaints, and
     * sleeps out the rest of frameDelay. With 10 ms and a 4 ms paint it sleeps 6 ms; a paint of 10
     * ms or more is followed at once by the next frame.
     */
    private void gameLoop() {

        while (true) {
            try {
                frameTime = System.currentTimeMillis();
                super.repaint();
                super.serviceRepaints();
                long elapsed = frameDelay - (System.currentTimeMillis() - frameTime);
                if (elapsed > 0) {
                    Thread.sleep(elapsed);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The first call starts the frame thread. Later calls only resume sound, and only after
     * pauseGame has run and with b true.
     */
    public final void showNotify(boolean b) {
        if (!threadStarted) {
            new Thread(new Runnable() {
                private final GameScreen owner = GameScreen.this;

                public final void run() {
                    GameScreen.runGameLoop(owner);
                }
            }).start();
            threadStarted            = true;
        } else if (paused && b) {
            paused                   = false;
            setSound(notifyId, true);
        }
    }

    /**
     * Stops the current sound and marks the screen paused, so that the next showNotify(true)
     * restarts the sound.
     */
    public final void pauseGame() {
        setSound(notifyId, false);
        paused                       = true;
    }

    /**
     * hideNotify is the Canvas callback for losing the display, and here it simply pauses.
     */
    public final void hideNotify() {
        pauseGame();
    }

    /**
     * Playing records seq in notifyId for later resuming, and plays it only while
     * ToggleFlags.dirty is set; otherwise it stops. Stopping with play false happens only when
     * getState2 reports 0.
     */
    public final void setSound(int seq, boolean play) {
        if (play) {
            notifyId = seq;
            if (ToggleFlags.dirty) {
                SoundManager.play(seq, -1); return;
            }
            SoundManager.stop2();
        } else {
            if (SoundManager.getState2() == 0) {
                SoundManager.stop2();
            }
        }
    }

    /**
     * Runs only with no main request and no ConfirmScreen panel. An empty slot 1 gets a 1012
     * request. After each slot-1 or slot-2 reply, the tertiary request is resent 3000 ms later if
     * one exists, and the secondary one otherwise. A reply at 10000 ms is resent at about 13000
     * ms, and this repeats while replies keep arriving.
     */
    private void checkConnection() {
        if (GameState.mainScreen != null || panel instanceof ConfirmScreen) {
            return;
        }
        if (GameState.secondaryScreen == null) {
            requestServer((byte) 1, false, false, (short) 1012, GameState.pendingText);
            return;
        }
        // While a tertiary request exists, only it is resent; the secondary one waits.
        if (GameState.tertiaryScreen != null) {
            if (timerStart == 0) {
                timerStart = System.currentTimeMillis();
            }
            // resend the stalled request once 3 seconds have passed since the last reply
            if (retryPending && System.currentTimeMillis() - timerStart >= 3000) {
                retryPending = false;
                GameState.tertiaryScreen = GameState.tertiaryScreen.copy();
                new Thread(GameState.tertiaryScreen).start();
            }
        } else if (retryPending && GameState.secondaryScreen != null) {
            if (timerStart == 0) {
                timerStart = System.currentTimeMillis();
            }
            if (retryPending && System.currentTimeMillis() - timerStart >= 3000) {
                retryPending = false;
                GameState.secondaryScreen = GameState.secondaryScreen.copy();
                new Thread(GameState.secondaryScreen).start();
            }
        }
    }

    /**
     * Only in mode 2, and only with no main request in flight. 300000 ms without a key sends 9002,
     * whose status 1 reply ends the application. Otherwise, more than 15000 ms since
     * GameState.lastTime sends 9000.
     */
    private void checkIdle() {
        if (GameState.mainScreen != null)    return;

        if (GameState.getMode() == 2) {
            if (frameTime - GameState.startTime > 300000) {
                GameState.saveVersion = 0;
                requestServer((byte) 0, false, false, (short) 9002, GameState.pendingText);
                return;
            }
            if (frameTime - GameState.lastTime > 15000) {
                requestServer((byte) 0, false, false, (short) 9000, GameState.pendingText);
            }
        }
    }

    /**
     * packetCode picks the GameState slot: 0 main, 1 secondary, 2 tertiary, the same numbers
     * handleResult takes. Each task runs on its own thread. Starting slot 1 or 2 clears
     * retryPending, so checkConnection waits for the new reply. showWaiting puts a LoadingScreen
     * in the dialog, which then takes every key until handleResult removes it.
     */
    public final void requestServer(byte packetCode, boolean requestFlag, boolean showWaiting, short version,
                                    String data) {
        switch (packetCode) {
            case 0:
                GameState.mainScreen = new HttpRequestTask(this, (byte) 0, requestFlag, version, data);
                new Thread(GameState.mainScreen).start();           break;

            case 1:
                retryPending = false;
                GameState.secondaryScreen = new HttpRequestTask(this, (byte) 1, requestFlag, version, data);
                new Thread(GameState.secondaryScreen).start();      break;

            case 2:
                retryPending = false;
                GameState.tertiaryScreen = new HttpRequestTask(this, (byte) 2, requestFlag, version, data);
                new Thread(GameState.tertiaryScreen).start();       break;

            default:
                break;
        }
        if (showWaiting) {
            dialog = new LoadingScreen(this);
        }
    }

    /**
     * A main request older than 20000 ms is cancelled and handed to retryRequest, which starts a
     * copy only if the task allows another try.
     */
    private void checkTimeout() {
        if (GameState.mainScreen != null && GameState.mainScreen.isTimedOut(20000)) {
            GameState.mainScreen.cancel();
            retryRequest();
        }
    }

    /**
     * version here is the slot number. Slot 0 drops 1011 replies and sends 9002 to handleResponse.
     * Anything else goes to the first of: a blocking dialog, overlay, chat, panel3, panel2, panel,
     * popup, handleResponse. After that the slot is emptied. Slots 1 and 2 arm checkConnection's
     * resend, skip the overlay and chat, and keep their task.
     */
    public final void handleResult(byte version) {

        switch (version) {
            case 0:
                if (GameState.mainScreen != null) {
                    switch (GameState.mainScreen.version) {
                        case 1011:
                            break;

                        case 9002:
                            handleResponse(GameState.mainScreen, pendingAction); break;

                        default:
                            if (dialog != null && dialog.isBlocking()) {
                                dialog.handleResult(GameState.mainScreen, pendingAction); break;
                            }
                            if (overlay != null) {
                                overlay.onEvent(GameState.mainScreen, pendingAction);
                            } else if (tradeOpen && trade != null) {
                                trade.onEvent(GameState.mainScreen, pendingAction);
                            } else if (panel3 != null) {
                                panel3.onEvent(GameState.mainScreen, pendingAction);
                            } else if (panel2 != null) {
                                panel2.onEvent(GameState.mainScreen, pendingAction);
                            } else if (panel != null) {
                                panel.onEvent(GameState.mainScreen, pendingAction);
                            } else if (popup != null) {
                                popup.handleMessage(GameState.mainScreen, pendingAction);
                            } else {
                                handleResponse(GameState.mainScreen, pendingAction);
                            }   break;
                    }   GameState.mainScreen     = null;
                }   break;

            case 1:
                timerStart  = 0;
                retryPending = true;

                // A 9002 reply goes straight to handleResponse here, as it does in slot 0.
                if (GameState.secondaryScreen != null) {
                    if (GameState.secondaryScreen.version == 9002) {
                        handleResponse(GameState.secondaryScreen, pendingAction); break;
                    }   if (dialog != null && dialog.isBlocking()) {
                        dialog.handleResult(GameState.secondaryScreen, pendingAction); break;
                    }   if (panel3 != null) {
                        panel3.onEvent(GameState.secondaryScreen, pendingAction);
                    } else if (panel2 != null) {
                        panel2.onEvent(GameState.secondaryScreen, pendingAction);
                    } else if (panel != null) {
                        panel.onEvent(GameState.secondaryScreen, pendingAction);
                    } else if (popup != null) {
                        popup.handleMessage(GameState.secondaryScreen, pendingAction);
                    } else {
                        handleResponse(GameState.secondaryScreen, pendingAction);
                    }
                }   break;

            case 2:
                timerStart  = 0;
                retryPending = true;

                if (GameState.tertiaryScreen != null) {
                    if (GameState.secondaryScreen.version == 4007 && popup != null) {
                        System.out.println("Waring: the collison don't clear.");
                    }   if (GameState.tertiaryScreen.version == 9002) {
                        handleResponse(GameState.tertiaryScreen, pendingAction);
                    } else if (dialog != null && dialog.isBlocking()) {
                        dialog.handleResult(GameState.tertiaryScreen, pendingAction);
                    } else if (panel3 != null) {
                        panel3.onEvent(GameState.tertiaryScreen, pendingAction);
                    } else if (panel2 != null) {
                        panel2.onEvent(GameState.tertiaryScreen, pendingAction);
                    } else if (panel != null) {
                        panel.onEvent(GameState.tertiaryScreen, pendingAction);
                    } else if (popup != null) {
                        popup.handleMessage(GameState.tertiaryScreen, pendingAction);
                    } else {
                        handleResponse(GameState.tertiaryScreen, pendingAction);
                    }
                }
                break;

            default:
                break;
        }
        // Any LoadingScreen is closed once a reply has been routed, whichever slot it came from;
        // other dialogs stay open.
        if (dialog instanceof LoadingScreen) {
            dialog  = null;
        }   pendingAction = -1;
    }

    /**
     * A main request is restarted from a fresh copy only when shouldRetry agrees, and an open
     * dialog is then swapped for a LoadingScreen. With the main slot empty, the tertiary request
     * is restarted first, and the secondary one only when no panel is open.
     */
    public final void retryRequest() {

        if (GameState.mainScreen != null && GameState.mainScreen.shouldRetry()) {
            GameState.mainScreen.cancel();
            GameState.mainScreen.closeStreams();
            GameState.mainScreen = GameState.mainScreen.copy();     new Thread(GameState.mainScreen).start();

            if (dialog != null) {
                dialog = new LoadingScreen(this);
            }
        }   if (GameState.mainScreen == null) {
            if (GameState.tertiaryScreen != null) {
                GameState.tertiaryScreen.cancel();
                GameState.tertiaryScreen.closeStreams();
                GameState.tertiaryScreen = GameState.tertiaryScreen.copy(); new Thread(GameState.tertiaryScreen).start();
                return;
            } if (GameState.secondaryScreen != null && panel == null) {
                GameState.secondaryScreen.cancel();
                GameState.secondaryScreen.closeStreams();
                GameState.secondaryScreen = GameState.secondaryScreen.copy(); new Thread(GameState.secondaryScreen).start();
            }
        }
    }

    /**
     * Emptying the main slot lets checkIdle, checkConnection and checkTimeout act again.
     */
    public final void showError() {
        dialog  = new PopupDialog(this, GameText.confirmPrompt((byte) 6), (byte) 1);
        GameState.mainScreen     = null;
    }

    public final void exitGame() {
        game.notifyDestroyed(); GameState.mainScreen = null;
        if (dialog  instanceof LoadingScreen) {
            dialog  = null;
        }
    }

    /**
     * Opens dialog type 3 with prompt -1. Unlike showError, it leaves the main slot as it is.
     */
    public final void showFailure() {
        dialog  = new PopupDialog(this, GameText.confirmPrompt((byte) -1), (byte) 3);
    }

    /**
     * Unlike resetGame, which calls session.clearAll, this calls session.reset and also resets
     * GameState.
     */
    public final void shutdown() {
        session.reset();
        GameState.reset();
    }

    /**
     * Static bridges for the anonymous Runnables. runGameLoop runs the frame loop, and loadData
     * runs loadResources on the loader thread.
     */
    public static void runGameLoop(GameScreen app) {

        app.gameLoop();
    }

    public static void loadData(GameScreen app) {

        app.loadResources();
    }


}
