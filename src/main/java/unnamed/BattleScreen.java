/*
 * Runs a turn-based duel between the player's actor and an opponent fetched from the server, and
 * draws the field, both status panels and a six-slot action bar. paint drives everything: phase
 * moves from requesting the opponent (request 4005), through setting up both actors, to the
 * battle, where updateBattle steps subPhase through a fixed cycle. The cycle is the player's
 * action, end-of-turn effects on the opponent, a report to the server (request 4006), a replay of
 * the opponent's recorded move, then end-of-turn effects on the player. Actions are resolved
 * locally and written into GameState.inventory so the other side can replay them, and the target's
 * new HP waits in savedHealth until the attack animation ends. Server replies arrive in onEvent,
 * and dispose clears all battle state before returning to the map.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Battle state is split between the fields below and shared GameState statics: GameState.inventory
 * carries the current round's recorded action, GameState.mode carries the exit reason, and
 * GameState.damage counts rounds. None of these are reset here except by dispose.
 */
public final class BattleScreen extends Screen {

    /**
     * Facing the player had on entry; dispose gives it back through setFacing, after setupBattle
     * has turned the actor to face 0 for the fight.
     */
    private byte savedState;
    /**
     * Screen stage: -1 sends the opponent request, 0 waits for its reply, 1 loads both actors, and
     * 2 is the running battle. Only paint and onEvent change it.
     */
    private byte phase;
    /**
     * Turn stage read by updateBattle: 0 is the player's choice, 1 to 3 cover the player's action
     * and effects on the opponent, and 4 waits for the 4006 reply. 5 to 8 cover the opponent's
     * replayed move and effects on the player, -1 waits for the exit animations, and -2 waits for
     * the 4008 reply.
     */
    private byte subPhase;
    /**
     * Action-bar slot from 0 to 5, wrapping at both ends. Slot 0 is the plain attack and slot 5 is
     * escape; slots 1 to 4 show whatever card or skill sits there on selectedRow.
     */
    private byte selectedSlot;
    /**
     * Row of slots shown, 0 to 2 with wraparound; handleKey only moves to a row for which
     * hasHazardOfKind reports entries.
     */
    private byte selectedRow;
    private HumanActor playerSide;
    /**
     * Null until the 4005 reply arrives, so drawStats and updateBattle, which read it, only run in
     * phase 2.
     */
    private HumanActor opponentSide;
    /**
     * Scrolling description under the action bar; null whenever the selected card or skill has no
     * text to show.
     */
    private ScrollingText infoPanel;
    /**
     * Card in the selected slot, set by refreshSelection only when the card has an anim;
     * refreshSelection never leaves both this and selectedEntry set.
     */
    private ItemSlot selectedCard;
    /**
     * Skill description looked up from the session for the entry in the selected slot;
     * handleSelect nulls it after a refusal so the next press starts clean.
     */
    private UnitInfo2 selectedEntry;
    /**
     * Seeded with the clock; it supplies every hit roll in resolveAttack and useEntry.
     */
    private Random random;
    /**
     * Start of the current turn's timer; drawField counts 60 seconds down from it and updateBattle
     * auto-attacks once 55 seconds have passed.
     */
    private long startTime;
    /**
     * Index matches the slot: each label names the keypad key that handleDigitKey maps to that
     * slot.
     */
    private String[] keyLabels = {
            "1", "3", "7", "9", "*", "#"
    };
    /**
     * False after the player's last action was a skill (useEntry), true after an attack or card;
     * subPhase 7 adds the player's range bonus to MP only while it is true.
     */
    private boolean canAct = true;
    /**
     * Cleared by subPhase 5 when the opponent's replayed action was a skill and set otherwise;
     * subPhase 2 adds the opponent's range bonus only while it is true.
     */
    private boolean allowBonus = true;
    /**
     * Kind of the last action set up: 0 attack, 1 card or recorded card changes, 2 replayed skill.
     * Only 0 makes the attacker's endAttack run in subPhases 1 and 6.
     */
    private byte attackMode = 0;
    /**
     * Outcome picked for the target: 0 no reaction, 1 hit (beHit), 2 dodge and 3 counteraction
     * (both dodge).
     */
    private byte resultKind = 0;
    /**
     * Vector reused across turns: it is filled with the target's changes before the animation,
     * handed to the target's speech in subPhase 1 or 6, then emptied there.
     */
    private Vector pendingChanges = null;
    /**
     * Text shown over the target with the changes, such as "DODGE"; it is nulled once handed over
     * so it appears for one action only.
     */
    private String resultText = null;
    /**
     * Skill overlay meant for the target; it is held until the caster's animation ends and then
     * attached in subPhase 1 or 6.
     */
    private Overlay pendingEffect = null;
    /**
     * HP the target will have once the attack lands. It is computed when the action is resolved
     * and written into the target in subPhase 1 or 6, so bars change only after the animation.
     * Example: target at 50 HP taking 12 gives 38.
     */
    private int savedHealth;

    /**
     * Entry depends on GameState.inventory already holding the battle's phase and subPhase, and on
     * game.session.mainEntity being the player.
     */
    public BattleScreen(GameScreen gameScreen) {
        super(gameScreen);
        playerSide = game.session.mainEntity;
        savedState = playerSide.facing;
        // Phase -1 makes the first paint send the opponent request.
        phase = -1;
        GameState.loaded = true;
        // Round counter; it starts at 1 here and each finished round adds one in subPhase 7 or 8.
        GameState.damage = 1;
        random = new Random(System.currentTimeMillis());
        CombatCalculator.setTable(gameScreen.session);
        // inventory.phase 6 waits for the opponent's move (subPhase 5). Phase 7 lets the player
        // act when no action is recorded (inventory.subPhase 0), and otherwise replays the
        // recorded one. Other phases leave subPhase and startTime at their default of 0.
        switch (GameState.inventory.phase) {
            case 6:
                subPhase = 5;
                startTime = System.currentTimeMillis();
                break;
            case 7:
                if (GameState.inventory.subPhase == 0) {
                    subPhase = 0;
                } else {
                    subPhase = 5;
                }
                startTime = System.currentTimeMillis();
                break;
        }
        GameState.locked = false;
        // A background task with version 4007 is started unless one with that version is already
        // in GameState.tertiaryScreen; its results reach onEvent, and dispose cancels it.
        if (GameState.tertiaryScreen == null) {
            GameState.tertiaryScreen = new HttpRequestTask(game, (byte) 2, false, (short) 4007, GameState.pendingText);
            new Thread(GameState.tertiaryScreen).start();
        } else if (GameState.tertiaryScreen.version != 4007) {
            GameState.tertiaryScreen = new HttpRequestTask(game, (byte) 2, false, (short) 4007, GameState.pendingText);
            new Thread(GameState.tertiaryScreen).start();
        }
    }

    /**
     * Each frame draws the field first, then acts on phase. Phases -1 and 1 each do one step and
     * move on, so setup spans two frames after the reply; the battle then advances once per
     * painted frame through updateBattle.
     */
    public final void paint(Graphics canvas) {
        try {
            drawField(canvas);
            switch (phase) {
                case -1:
                    // The reply to this request sets opponentSide and phase 1 in onEvent; until
                    // then phase 0 only redraws the field.
                    game.requestServer((byte) 0, true, true, (short) 4005, GameState.pendingText);
                    phase = 0;
                    return;
                case 0:
                    return;
                case 1:
                    GameScreen.paintWaitingBox(canvas);
                    // The waiting box is painted in the same frame as the load, since setupBattle
                    // reads both actors' image streams.
                    setupBattle();
                    playerSide.facing = 0;
                    playerSide.resetStance(true);
                    opponentSide.facing = 4;
                    opponentSide.resetStance(true);
                    phase = 2;
                    return;
                case 2:
                    drawActionBar(canvas);
                    drawStats(canvas);
                    // Feet line for both actors: it repeats drawField's layout (top label, two
                    // separator lines and the middle picture, or 137 pixels when that picture is
                    // absent).
                    int heroY = 10 + ResourceLoader.bgLabel.getHeight() + 2 * ResourceLoader.bgLine.getHeight();
                    if (ResourceLoader.unusedImageM != null) {
                        heroY += ResourceLoader.unusedImageM.getHeight();
                    } else {
                        heroY += 137;
                    }
                    // The opponent is drawn at x 160 with the last argument true, the player at x
                    // 80 with false, so the two stand on one line facing each other.
                    playerSide.paintAt(canvas, 80, heroY, false);
                    opponentSide.paintAt(canvas, 160, heroY, true);
                    // State changes happen after drawing, so anything updateBattle changes first
                    // shows on the next frame.
                    updateBattle();
                    return;
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Draws the parts visible in every phase: background, timer band, middle area, six slots with
     * their icons and cooldown marks, row arrows and the soft key. It reads only playerSide, so it
     * is usable before the opponent exists.
     */
    private void drawField(Graphics canvas) {
        canvas.setColor(0);
        canvas.fillRect(0, 0, 240, 320);
        canvas.drawImage(ResourceLoader.bgLabel, 0, 0, 0);
        int y = ResourceLoader.bgLabel.getHeight();
        canvas.drawImage(ResourceLoader.bgLine, 0, y, 0);
        // Whole seconds left of a 60 second turn, never shown below 0. Example: 12,500 ms since
        // startTime gives (60000 - 12500) / 1000 = 47.
        int secondsLeft = (int) ((60000 - (System.currentTimeMillis() - startTime)) / 1000);
        if (secondsLeft < 0) {
            secondsLeft = 0;
        }
        // The timer label text depends on whose move inventory.phase marks; other phases draw the
        // band empty.
        switch (GameState.inventory.phase) {
            case 6:
                FontRegistry.fontDim.draw(canvas, new StringBuffer().append(GameText.combatActionText((byte) 4)).append(": TIME ").append(secondsLeft).append(" SECONDS").toString(), 120, y + (30 - FontRegistry.fontDim.height) / 2, 1);
                break;
            case 7:
                FontRegistry.fontDim.draw(canvas, new StringBuffer().append(GameText.combatActionText((byte) 3)).append(": TIME ").append(secondsLeft).append(" SECONDS").toString(), 120, y + (30 - FontRegistry.fontDim.height) / 2, 1);
                break;
        }
        // The timer sits in a 30 pixel band under the first separator, and its text is centred
        // vertically in it.
        y += ResourceLoader.bgLine.getHeight() + 30;
        canvas.drawImage(ResourceLoader.bgLine, 0, y, 0);
        y += ResourceLoader.bgLine.getHeight();
        if (ResourceLoader.unusedImageM != null) {
            canvas.drawImage(ResourceLoader.unusedImageM, 0, y, 0);
            y += ResourceLoader.unusedImageM.getHeight();
        } else {
            y += 137;
        }
        canvas.drawImage(ResourceLoader.bgLine, 0, y, 0);
        canvas.drawImage(ResourceLoader.bgButton, 0, 320 - ResourceLoader.bgButton.getHeight(), 0);
        y += ResourceLoader.bgLine.getHeight() + 2;
        // Centres six half-width slots (three full icon widths) plus the arrow column on the
        // 240-pixel screen. Example: icon width 60 and arrow height 20 give (240 - 20 - 180) / 2 =
        // 20.
        int startX = (240 - ResourceLoader.arrowLabel.getHeight() - 3 * ResourceLoader.bgLabelIcon.getWidth()) / 2;
        for (int i = 0; i < 6; i++) {
            if (selectedSlot == i) {
                // The slot background image holds two frames side by side; frame 1 marks the
                // selected slot and frame 0 the rest.
                DrawUtils.drawImageTile(canvas, ResourceLoader.bgLabelIcon, startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2), y, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 1);
            } else {
                DrawUtils.drawImageTile(canvas, ResourceLoader.bgLabelIcon, startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2), y, 2, ResourceLoader.bgLabelIcon.getWidth() / 2, ResourceLoader.bgLabelIcon.getHeight(), 0);
            }
            // Skill entries are placed by slotC (row) and slotB (slot); an icon is drawn only when
            // the session holds a description for the entry's level.
            for (int h = 0; h < playerSide.creature.hazardCount(); h++) {
                UnitInfo2 entry;
                UnitInfo2 info;
                if ((entry = playerSide.creature.getHazard(h)) != null && (info = game.session.findAnimation(entry.level)) != null && entry.slotC == selectedRow && i == entry.slotB && info.icon != null) {
                    canvas.drawImage(info.icon, startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2) + (ResourceLoader.bgLabelIcon.getWidth() / 2 - info.icon.getWidth()) / 2, y + (ResourceLoader.bgLabelIcon.getHeight() - info.icon.getHeight()) / 2, 0);
                    // A skill that canUseEntry rejects (still ranked or too costly in MP) is
                    // dimmed by clipping the alpha image to the slot's inner area; the clip is
                    // reset to the full screen afterwards.
                    if (!canUseEntry(info, playerSide.creature)) {
                        canvas.setClip(startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2) + 4, y + 4, ResourceLoader.bgLabelIcon.getWidth() / 2 - 8, ResourceLoader.bgLabelIcon.getHeight() - 8);
                        canvas.drawImage(ResourceLoader.alphaImage, startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2) + 4, y + 4, 0);
                        canvas.setClip(0, 0, 240, 320);
                    }
                    // A positive rank is printed over the icon, the same value handleSelect checks
                    // before it allows reuse.
                    if (info.rank > 0) {
                        FontRegistry.fontTitle.drawText(canvas, String.valueOf(info.rank), startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2) + ResourceLoader.bgLabelIcon.getWidth() / 4, y + (ResourceLoader.bgLabelIcon.getHeight() - FontRegistry.fontTitle.ascent) / 2, 1);
                    }
                }
            }
            // Cards are placed by their anim's posX (row) and posY (slot); cards without an anim
            // are not drawn.
            for (int m = 0; m < playerSide.creature.monsterCount(); m++) {
                ItemSlot card;
                SceneObject obj;
                if ((card = playerSide.creature.getMonster(m)) != null && (obj = card.anim) != null && obj.posX == selectedRow && i == obj.posY && card.icon != null) {
                    canvas.drawImage(card.icon, startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2) + (ResourceLoader.bgLabelIcon.getWidth() / 2 - card.icon.getWidth()) / 2, y + (ResourceLoader.bgLabelIcon.getHeight() - card.icon.getHeight()) / 2, 0);
                    if (!isCardReady(card)) {
                        canvas.setClip(startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2) + 4, y + 4, ResourceLoader.bgLabelIcon.getWidth() / 2 - 8, ResourceLoader.bgLabelIcon.getHeight() - 8);
                        canvas.drawImage(ResourceLoader.alphaImage, startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2) + 4, y + 4, 0);
                        canvas.setClip(0, 0, 240, 320);
                    }
                    // flagD is the card's remaining wait; isCardReady dims the card and its number
                    // is shown while it is above 0.
                    if (obj.flagD > 0) {
                        FontRegistry.fontTitle.drawText(canvas, String.valueOf(obj.flagD), startX + i * (ResourceLoader.bgLabelIcon.getWidth() / 2) + ResourceLoader.bgLabelIcon.getWidth() / 4, y + (ResourceLoader.bgLabelIcon.getHeight() - FontRegistry.fontTitle.ascent) / 2, 1);
                    }
                }
            }
            // The key hint sits at the bottom right of each slot, using the keyLabels entry for
            // the same index.
            FontRegistry.fontDim.drawText(canvas, keyLabels[i], startX + (i + 1) * (ResourceLoader.bgLabelIcon.getWidth() / 2) - 4, y + ResourceLoader.bgLabelIcon.getHeight() - 3, 40);
        }
        canvas.drawImage(ResourceLoader.iconAttack, startX + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconAttack.getWidth()) / 2, y + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconAttack.getHeight()) / 2, 0);
        canvas.drawImage(ResourceLoader.iconEscape, startX + 5 * (ResourceLoader.bgLabelIcon.getWidth() / 2) + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconEscape.getWidth()) / 2, y + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconEscape.getHeight()) / 2, 0);
        // Rows wrap 0 to 2. Example: row 0 gives prevRow 2 and nextRow 1. An arrow appears only
        // when the row it points to has entries, the same test handleKey uses.
        int prevRow = selectedRow - 1 < 0 ? 2 : selectedRow - 1;
        if (playerSide.creature.hasHazardOfKind((byte) prevRow)) {
            DrawUtils.drawImage(canvas, ResourceLoader.arrowLabel, 240 - ResourceLoader.arrowLabel.getHeight(), y, DrawUtils.ROTATE_270);
            FontRegistry.fontDim.drawText(canvas, "2", 240 - ResourceLoader.arrowLabel.getHeight() / 2, y + ResourceLoader.arrowLabel.getWidth() - FontRegistry.fontDim.ascent, 1);
        }
        int nextRow = selectedRow + 1 > 2 ? 0 : selectedRow + 1;
        if (playerSide.creature.hasHazardOfKind((byte) nextRow)) {
            DrawUtils.drawImage(canvas, ResourceLoader.arrowLabel, 240 - ResourceLoader.arrowLabel.getHeight(), y + ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.arrowLabel.getWidth(), DrawUtils.ROTATE_90);
            FontRegistry.fontDim.drawText(canvas, "8", 240 - ResourceLoader.arrowLabel.getHeight() / 2, y + ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.arrowLabel.getWidth() - 2, 1);
        }
        game.paintSoftKeys(canvas, "SELECT", null, false);
    }

    /**
     * Text line above the button bar: fixed action names for slots 0 and 5, otherwise the selected
     * card's or skill's name and, when present, its scrolling description.
     */
    private void drawActionBar(Graphics canvas) {
        // Baseline sits a font height above the button image at the bottom of the 240 by 320
        // screen.
        int y = 320 - ResourceLoader.bgButton.getHeight() - FontRegistry.fontGold.ascent - FontRegistry.fontGold.descent;
        // Slots 0 and 5 are tested before the selections, because refreshSelection does not clear
        // selectedCard or selectedEntry when the cursor lands on them.
        switch (selectedSlot) {
            case 0:
                FontRegistry.fontGold.draw(canvas, GameText.combatActionText((byte) 0), 120, y, 1);
                return;
            case 5:
                FontRegistry.fontGold.draw(canvas, GameText.combatActionText((byte) 1), 120, y, 1);
                return;
            default:
                int x = 5;
                if (selectedCard != null) {
                    if (!StringUtil.isBlank(selectedCard.title)) {
                        String label = selectedCard.title;
                        // With no description the name is centred; with one, it gets a trailing
                        // colon and is left-aligned so the description can scroll after it.
                        if (StringUtil.isBlank(selectedCard.subtitle)) {
                            FontRegistry.fontDim.draw(canvas, label, 120, y, 1);
                        } else {
                            label = new StringBuffer().append(label).append(":").toString();
                            FontRegistry.fontDim.draw(canvas, label, 5, y, 4);
                        }
                        // The scroll area starts after the name. Example: a name 50 pixels wide
                        // gives x 55 and a width of 240 - 55 - 5 = 180.
                        x = 5 + FontRegistry.fontDim.measureText(label.toCharArray());
                    }
                    // Only a card with a subtitle reaches this scroll call, and refreshSelection
                    // builds infoPanel from that same subtitle.
                    if (!StringUtil.isBlank(selectedCard.subtitle)) {
                        infoPanel.drawScrolling(canvas, x, y, 240 - x - 5);
                        return;
                    }
                    return;
                } else if (selectedEntry != null) {
                    if (!StringUtil.isBlank(selectedEntry.name)) {
                        String label2 = selectedEntry.name;
                        if (StringUtil.isBlank(selectedEntry.title)) {
                            FontRegistry.fontDim.draw(canvas, label2, 120, y, 1);
                        } else {
                            label2 = new StringBuffer().append(label2).append(":").toString();
                            FontRegistry.fontDim.draw(canvas, label2, 5, y, 4);
                        }
                        x = 5 + FontRegistry.fontDim.measureText(label2.toCharArray());
                    }
                    // For skills the panel's presence is checked, since refreshSelection leaves it
                    // null when the description's title is blank.
                    if (infoPanel != null) {
                        infoPanel.drawScrolling(canvas, x, y, 240 - x - 5);
                        return;
                    }
                    return;
                } else {
                    return;
                }
        }
    }

    /**
     * Draws the player's panel at the top left and the opponent's mirrored at the top right:
     * portrait, three colour-striped bars, level and item icons. The player's numbers come from
     * GameState.gameLoop and the opponent's from its creature.
     */
    private void drawStats(Graphics canvas) {
        canvas.drawImage(ResourceLoader.statusImage, 0, 0, 0);
        canvas.drawImage(ResourceLoader.getHeadIcon(GameState.gameLoop.phase, GameState.gameLoop.lastPhase), 0, 0, 0);
        // Bars scale to 60 pixels, each drawn as three 1-pixel lines. Example: 45 of 90 HP gives
        // 45 * 60 / 90 = 30 pixels.
        int hpBar = (GameState.gameLoop.hero.hitPoints * 60) / GameState.gameLoop.hero.maxHitPoints;
        DrawUtils.fillRect(canvas, 14199692, 43, 11, hpBar, 1);
        DrawUtils.fillRect(canvas, 16724736, 43, 12, hpBar, 1);
        DrawUtils.fillRect(canvas, 13369395, 43, 13, hpBar, 1);
        int mpBar = (GameState.gameLoop.hero.magicPoints * 60) / GameState.gameLoop.hero.maxMagicPoints;
        // Difficulty 1 and 3 use one colour set for the second bar and the other values another;
        // the opponent's panel repeats the same choice.
        if (GameState.gameLoop.difficulty == 1 || GameState.gameLoop.difficulty == 3) {
            DrawUtils.fillRect(canvas, 15714443, 43, 17, mpBar, 1);
            DrawUtils.fillRect(canvas, 16753152, 43, 18, mpBar, 1);
            DrawUtils.fillRect(canvas, 11957250, 43, 19, mpBar, 1);
        } else {
            DrawUtils.fillRect(canvas, 9090522, 43, 17, mpBar, 1);
            DrawUtils.fillRect(canvas, 4031681, 43, 18, mpBar, 1);
            DrawUtils.fillRect(canvas, 3238555, 43, 19, mpBar, 1);
        }
        // The experience bar scales to 62 pixels instead of 60, against nextExperience.
        int expBar = (GameState.gameLoop.hero.experience * 62) / GameState.gameLoop.hero.nextExperience;
        DrawUtils.fillRect(canvas, 11786635, 43, 23, expBar, 1);
        DrawUtils.fillRect(canvas, 8503358, 43, 24, expBar, 1);
        DrawUtils.fillRect(canvas, 6855218, 43, 25, expBar, 1);
        // The number after "LV " is turnCounter.
        FontRegistry.fontMono.draw(canvas, new StringBuffer().append("LV ").append(GameState.gameLoop.turnCounter).toString(), 45, 30, 4);
        int iconX = 0;
        int iconY = ResourceLoader.statusImage.getHeight();
        // Item icons run left to right under the panel. The quantity is drawn only when positive,
        // anchored at the right edge of its icon.
        for (int i = 0; i < playerSide.creature.itemCount(); i++) {
            ItemInfo2 slot = playerSide.creature.getItem(i);
            ItemInfo2 icon;
            if ((icon = game.session.findHitBox(slot.itemId)).icon != null) {
                canvas.drawImage(icon.icon, iconX, iconY, 0);
                iconX += icon.icon.getWidth();
                if (slot.quantity > 0) {
                    FontRegistry.fontMono.draw(canvas, String.valueOf(slot.quantity), iconX, iconY + icon.icon.getHeight() - FontRegistry.fontMono.height, 8);
                }
            }
        }
        // The panel image is flipped and placed flush right, so the opponent's bars grow leftwards
        // from x 197.
        DrawUtils.drawImage(canvas, ResourceLoader.statusImage, 240 - ResourceLoader.statusImage.getWidth(), 0, DrawUtils.FLIP_HORIZONTAL);
        DrawUtils.drawImage(canvas, ResourceLoader.getHeadIcon(opponentSide.creature.phase, opponentSide.creature.lastPhase), (240 - ResourceLoader.getHeadIcon(opponentSide.creature.phase, opponentSide.creature.lastPhase).getWidth()) - 2, 2, DrawUtils.FLIP_HORIZONTAL);
        // A zero maximum gives an empty bar rather than a division by zero. Example: 30 of 120 HP
        // gives 15 pixels, drawn from x 197 to 182.
        int oppHpBar = opponentSide.creature.hero.maxHitPoints == 0 ? 0 : (opponentSide.creature.hero.hitPoints * 60) / opponentSide.creature.hero.maxHitPoints;
        DrawUtils.drawLine(canvas, 14199692, 197, 11, 197 - oppHpBar, 11);
        DrawUtils.drawLine(canvas, 16724736, 197, 12, 197 - oppHpBar, 12);
        DrawUtils.drawLine(canvas, 13369395, 197, 13, 197 - oppHpBar, 13);
        int oppMpBar = opponentSide.creature.hero.maxMagicPoints == 0 ? 0 : (opponentSide.creature.hero.magicPoints * 60) / opponentSide.creature.hero.maxMagicPoints;
        if (opponentSide.creature.difficulty == 1 || opponentSide.creature.difficulty == 3) {
            DrawUtils.drawLine(canvas, 15714443, 197, 17, 197 - oppMpBar, 17);
            DrawUtils.drawLine(canvas, 16753152, 197, 18, 197 - oppMpBar, 18);
            DrawUtils.drawLine(canvas, 11957250, 197, 19, 197 - oppMpBar, 19);
        } else {
            DrawUtils.drawLine(canvas, 9090522, 197, 17, 197 - oppMpBar, 17);
            DrawUtils.drawLine(canvas, 4031681, 197, 18, 197 - oppMpBar, 18);
            DrawUtils.drawLine(canvas, 3238555, 197, 19, 197 - oppMpBar, 19);
        }
        String oppLevel = new StringBuffer().append("LV ").append(opponentSide.creature.turnCounter).toString();
        FontRegistry.fontMono.drawText(canvas, oppLevel, 195 - FontRegistry.fontMono.measureText(oppLevel.toCharArray()), 30, 4);
        // Opponent icons run right to left from the screen edge: x moves left by each icon's width
        // before the icon is drawn.
        int oppIconX = 240;
        int oppIconY = ResourceLoader.statusImage.getHeight();
        for (int i = 0; i < opponentSide.creature.itemCount(); i++) {
            ItemInfo2 slot = opponentSide.creature.getItem(i);
            ItemInfo2 icon;
            if ((icon = game.session.findHitBox(slot.itemId)).icon != null) {
                oppIconX -= icon.icon.getWidth();
                canvas.drawImage(icon.icon, oppIconX, oppIconY, 0);
                if (slot.quantity > 0) {
                    FontRegistry.fontMono.draw(canvas, String.valueOf(slot.quantity), oppIconX + icon.icon.getWidth(), oppIconY + icon.icon.getHeight() - FontRegistry.fontMono.height, 8);
                }
            }
        }
    }

    /**
     * Loads each actor's alternate image stream into its image slot and puts both into state 1,
     * the player facing 0 and the opponent facing 4. dispose later loads the player's normal
     * stream back.
     */
    private void setupBattle() {
        ImageSlots.loadEntry(playerSide.getPower(), GameState.gameLoop.animation.openAltStream(), GameState.gameLoop.animation.altImage);
        playerSide.setState((byte) 1);
        playerSide.setFacing((byte) 0);
        ImageSlots.loadEntry(opponentSide.getPower(), opponentSide.creature.animation.openAltStream(), opponentSide.creature.animation.altImage);
        opponentSide.setState((byte) 1);
        opponentSide.setFacing((byte) 4);
    }

    /**
     * Rebuilds the selection for the cursor's slot and row. A card on that spot wins over a skill
     * entry there, and infoPanel is rebuilt to match or set to null when there is no text.
     */
    private void refreshSelection() {
        // only the four middle slots hold cards or skills
        if (selectedSlot > 0 && selectedSlot < 5) {
            selectedEntry = null;
            selectedCard = null;
            ItemSlot card;
            // findMonsterAt is tried first, so findHazardAt is consulted only for an empty card
            // spot.
            if ((card = playerSide.creature.findMonsterAt(selectedSlot, selectedRow)) == null) {
                UnitInfo2 hazard;
                if ((hazard = playerSide.creature.findHazardAt(selectedSlot, selectedRow)) == null) {
                    infoPanel = null;
                    return;
                }
                // The entry's level selects the session's description; selectedEntry holds that
                // description, not the entry itself.
                selectedEntry = game.session.findAnimation(hazard.level);
                if (!StringUtil.isBlank(selectedEntry.title)) {
                    infoPanel = new ScrollingText(FontRegistry.fontSmall, selectedEntry.title, 240, 320);
                } else {
                    infoPanel = null;
                }
            } else {
                SceneObject obj;
                // A card without an anim leaves both selections null, so pressing select on it
                // does nothing.
                if ((obj = card.anim) != null) {
                    selectedCard = card;
                    if (!StringUtil.isBlank(card.subtitle)) {
                        infoPanel = new ScrollingText(FontRegistry.fontSmall, card.subtitle, 240, 320);
                        return;
                    }
                    infoPanel = null;
                    return;
                }
                infoPanel = null;
            }
        }
    }

    /**
     * One step of the turn cycle per frame. Steps that wait for animations test isReady on the
     * actors and return until it is true. The steps that apply end-of-turn effects share one rule:
     * computeSideTotals gives a list of HP changes or null, bonus HP and MP are added, and the
     * results are clamped to 0..max. A null list skips the effect-tick step.
     */
    private void updateBattle() {
        switch (subPhase) {
            case -1:
                if (this.playerSide.isReady() && opponentSide.isReady()) {
                    // A nonzero mode, set for a win or by pausing, sends a final request first,
                    // without the waiting box, so the win dialog stays open. dispose then runs
                    // from that reply instead of here.
                    if (GameState.mode > 0) {
                        subPhase = -2;
                        game.requestServer((byte) 0, true, false, (short) 4008, GameState.pendingText);
                        return;
                    }
                    dispose();
                    return;
                }
                return;
            case 0:
                // A stunned player gets no choice: the opponent's end-of-turn processing runs at
                // once, as in subPhase 2, except that the range bonus is added without the
                // allowBonus test.
                if (CombatCalculator.hasStunEffect(playerSide.creature)) {
                    if (opponentSide.creature.hero.hitPoints <= 0) {
                        setExitState((byte) 1);
                        return;
                    }
                    // The first argument is the creature whose HP changes. Each nonzero entry is
                    // added to HP and also shown as a modifier over that actor.
                    int[] changes = CombatCalculator.computeSideTotals(opponentSide.creature, playerSide.creature);
                    int bonusHealth = CombatCalculator.getBonusHealth(opponentSide.creature);
                    int bonusMp = CombatCalculator.getRangeBonus(opponentSide.creature);
                    int hp = opponentSide.creature.hero.hitPoints + bonusHealth;
                    int mp = opponentSide.creature.hero.magicPoints + bonusMp;
                    if (changes != null) {
                        Vector mods = new Vector();
                        for (int i = 0; i < changes.length; i++) {
                            if (changes[i] != 0) {
                                hp += changes[i];
                                mods.addElement(new StatModifier(changes[i], (byte) 1, false));
                            }
                        }
                        opponentSide.setSpeech(null, mods);
                        subPhase = 3;
                    }
                    // Clamping happens after all changes are summed. Example: 40 HP with bonus 5
                    // and changes -30 and -20 gives -5, stored as 0.
                    if (hp < 0) {
                        hp = 0;
                    } else if (hp > opponentSide.creature.hero.maxHitPoints) {
                        hp = opponentSide.creature.hero.maxHitPoints;
                    }
                    if (mp < 0) {
                        mp = 0;
                    } else if (mp > opponentSide.creature.hero.maxMagicPoints) {
                        mp = opponentSide.creature.hero.maxMagicPoints;
                    }
                    opponentSide.creature.hero.hitPoints = hp;
                    opponentSide.creature.hero.magicPoints = mp;
                    // Without end-of-turn changes there is nothing to tick, so the round report
                    // goes out at once and subPhase 4 waits for its reply.
                    if (changes == null) {
                        if (opponentSide.creature.hero.hitPoints <= 0) {
                            setExitState((byte) 1);
                            return;
                        }
                        subPhase = 4;
                        game.requestServer((byte) 0, true, false, (short) 4006, GameState.pendingText);
                        return;
                    }
                    return;
                }
                // The player is forced to attack 5 seconds before the displayed countdown reaches
                // zero.
                if (System.currentTimeMillis() - startTime >= 55000) {
                    handleSelect((byte) 0);
                    return;
                }
                return;
            case 1:
                // Only the player's animation is awaited; then the opponent reacts according to
                // resultKind, and attackMode 0 also ends the player's attack pose.
                if (this.playerSide.isReady()) {
                    switch (attackMode) {
                        case 0:
                            this.playerSide.endAttack();
                            switch (resultKind) {
                                case 1:
                                    opponentSide.beHit();
                                    break;
                                case 2:
                                case 3:
                                    opponentSide.dodge();
                                    break;
                            }
                            break;
                        case 1:
                        case 2:
                            switch (resultKind) {
                                case 1:
                                    opponentSide.beHit();
                                    break;
                                case 2:
                                case 3:
                                    opponentSide.dodge();
                                    break;
                            }
                            break;
                    }
                    // Speech, text and overlay are handed to the opponent as the hit lands. The
                    // shared vector is emptied right after, so setSpeech must be done with its
                    // contents by then.
                    opponentSide.setSpeech(resultText, pendingChanges);
                    resultText = null;
                    if (pendingChanges != null) {
                        pendingChanges.removeAllElements();
                    }
                    if (pendingEffect != null) {
                        opponentSide.overlay = pendingEffect;
                    }
                    pendingEffect = null;
                    subPhase = 2;
                    // The damage worked out at resolve time takes effect now, so the HP bar drops
                    // when the hit is shown.
                    opponentSide.creature.hero.hitPoints = savedHealth;
                }
                // falls through to the check of the next phase
            case 2:
                // This test also runs in the same frame subPhase 1 finishes, so a reaction
                // animation that completes at once moves straight on.
                if (this.playerSide.isReady() && opponentSide.isReady()) {
                    if (opponentSide.creature.hero.hitPoints <= 0) {
                        setExitState((byte) 1);
                        return;
                    }
                    // End-of-turn changes for the opponent after the player's action; a defeat is
                    // detected before any of it runs.
                    int[] changes2 = CombatCalculator.computeSideTotals(opponentSide.creature, playerSide.creature);
                    int bonusHealth2 = CombatCalculator.getBonusHealth(opponentSide.creature);
                    int bonusMp2 = 0;
                    // The range bonus for the opponent depends on the opponent's last replayed
                    // action, not on the player's, since only subPhase 5 sets allowBonus.
                    if (allowBonus) {
                        bonusMp2 = CombatCalculator.getRangeBonus(opponentSide.creature);
                    }
                    int hp2 = opponentSide.creature.hero.hitPoints + bonusHealth2;
                    int mp2 = opponentSide.creature.hero.magicPoints + bonusMp2;
                    if (changes2 != null) {
                        Vector mods2 = new Vector();
                        for (int i2 = 0; i2 < changes2.length; i2++) {
                            if (changes2[i2] != 0) {
                                hp2 += changes2[i2];
                                mods2.addElement(new StatModifier(changes2[i2], (byte) 1, false));
                            }
                        }
                        opponentSide.setSpeech(null, mods2);
                        subPhase = 3;
                    }
                    if (hp2 < 0) {
                        hp2 = 0;
                    } else if (hp2 > opponentSide.creature.hero.maxHitPoints) {
                        hp2 = opponentSide.creature.hero.maxHitPoints;
                    }
                    if (mp2 < 0) {
                        mp2 = 0;
                    } else if (mp2 > opponentSide.creature.hero.maxMagicPoints) {
                        mp2 = opponentSide.creature.hero.maxMagicPoints;
                    }
                    opponentSide.creature.hero.hitPoints = hp2;
                    opponentSide.creature.hero.magicPoints = mp2;
                    if (changes2 == null) {
                        if (opponentSide.creature.hero.hitPoints <= 0) {
                            setExitState((byte) 1);
                            return;
                        }
                        subPhase = 4;
                        game.requestServer((byte) 0, true, false, (short) 4006, GameState.pendingText);
                        return;
                    }
                    return;
                }
                return;
            case 3:
                // Runs after the change modifiers have played; tickEffects' second argument is
                // false for the opponent and true for the player in subPhase 8.
                if (this.playerSide.isReady() && opponentSide.isReady()) {
                    CombatCalculator.tickEffects(opponentSide.creature, false);
                    if (opponentSide.creature.hero.hitPoints <= 0) {
                        setExitState((byte) 1);
                        return;
                    }
                    subPhase = 4;
                    game.requestServer((byte) 0, true, false, (short) 4006, GameState.pendingText);
                    return;
                }
                return;
            case 5:
                // Waits until inventory.phase shows a recorded move from the other side (7) or an
                // end state (11, 12); another phase keeps subPhase 5 for later frames.
                switch (GameState.inventory.phase) {
                    case 7:
                    case 11:
                    case 12:
                        // inventory.subPhase names the recorded action, matching what
                        // resolveAttack (1), useEntry (2) and applyCard (3) write on the acting
                        // side.
                        switch (GameState.inventory.subPhase) {
                            case 1:
                                replayAttack(opponentSide, playerSide);
                                attackMode = 0;
                                allowBonus = true;
                                break;
                            case 2:
                                replaySkill(opponentSide, playerSide);
                                attackMode = 2;
                                allowBonus = false;
                                break;
                            case 3:
                                applyChanges(opponentSide, playerSide);
                                attackMode = 1;
                                allowBonus = true;
                                break;
                            default:
                                attackMode = 0;
                                allowBonus = true;
                                // With no recorded action the player's current HP is kept, so the
                                // write-back in subPhase 6 leaves it unchanged.
                                savedHealth = playerSide.creature.hero.hitPoints;
                                break;
                        }
                        // The replay methods only start the opponent's animation; the player's
                        // reaction waits in subPhase 6.
                        subPhase = 6;
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                // Mirror of subPhase 1 with the sides swapped: the player reacts, and gets the
                // recorded speech, overlay and HP.
                if (opponentSide.isReady()) {
                    switch (attackMode) {
                        case 0:
                            opponentSide.endAttack();
                            switch (resultKind) {
                                case 1:
                                    playerSide.beHit();
                                    break;
                                case 2:
                                case 3:
                                    playerSide.dodge();
                                    break;
                            }
                            break;
                        case 1:
                        case 2:
                            switch (resultKind) {
                                case 1:
                                    playerSide.beHit();
                                    break;
                                case 2:
                                case 3:
                                    playerSide.dodge();
                                    break;
                            }
                            break;
                    }
                    playerSide.setSpeech(resultText, pendingChanges);
                    resultText = null;
                    if (pendingChanges != null) {
                        pendingChanges.removeAllElements();
                    }
                    if (pendingEffect != null) {
                        playerSide.overlay = pendingEffect;
                    }
                    pendingEffect = null;
                    subPhase = 7;
                    playerSide.creature.hero.hitPoints = savedHealth;
                }
                // falls through to the check of the next phase
            case 7:
                if (this.playerSide.isReady() && opponentSide.isReady()) {
                    // End-of-turn processing for the player, with the range bonus kept back when
                    // the player's own action this round was a skill.
                    int bonusHealth3 = CombatCalculator.getBonusHealth(playerSide.creature);
                    int bonusMp3 = 0;
                    if (canAct) {
                        bonusMp3 = CombatCalculator.getRangeBonus(playerSide.creature);
                    }
                    int hp3 = playerSide.creature.hero.hitPoints + bonusHealth3;
                    int mp3 = playerSide.creature.hero.magicPoints + bonusMp3;
                    int[] changes3;
                    if ((changes3 = CombatCalculator.computeSideTotals(playerSide.creature, opponentSide.creature)) != null) {
                        Vector mods3 = new Vector();
                        for (int i3 = 0; i3 < changes3.length; i3++) {
                            if (changes3[i3] != 0) {
                                hp3 += changes3[i3];
                                mods3.addElement(new StatModifier(changes3[i3], (byte) 1, false));
                            }
                        }
                        playerSide.setSpeech(null, mods3);
                        subPhase = 8;
                    }
                    if (hp3 < 0) {
                        hp3 = 0;
                    } else if (hp3 > playerSide.creature.hero.maxHitPoints) {
                        hp3 = playerSide.creature.hero.maxHitPoints;
                    }
                    if (mp3 < 0) {
                        mp3 = 0;
                    } else if (mp3 > playerSide.creature.hero.maxMagicPoints) {
                        mp3 = playerSide.creature.hero.maxMagicPoints;
                    }
                    playerSide.creature.hero.hitPoints = hp3;
                    playerSide.creature.hero.magicPoints = mp3;
                    // With no changes the round ends here; otherwise subPhase 8 finishes it after
                    // the modifiers play. Phases 11 and 12 close the battle with message 82 or 83,
                    // the same ones setExitState shows for codes 1 and 2.
                    if (changes3 == null) {
                        switch (GameState.inventory.phase) {
                            case 11:
                                game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 82), (byte) 0);
                                dispose();
                                return;
                            case 12:
                                game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 83), (byte) 0);
                                dispose();
                                return;
                            default:
                                // Next round: the round counter goes up, the recorded action is
                                // cleared, the player's cooldowns tick, and the timer restarts at
                                // subPhase 0.
                                GameState.damage++;
                                subPhase = 0;
                                GameState.inventory.clear();
                                CombatCalculator.tickCooldowns(playerSide.creature);
                                startTime = System.currentTimeMillis();
                                return;
                        }
                    }
                    return;
                }
                return;
            case 8:
                // Same round ending as subPhase 7 without changes, run once both actors are idle
                // after the player's effects have ticked.
                if (this.playerSide.isReady() && opponentSide.isReady()) {
                    CombatCalculator.tickEffects(playerSide.creature, true);
                    switch (GameState.inventory.phase) {
                        case 11:
                            game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 82), (byte) 0);
                            dispose();
                            break;
                        case 12:
                            game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 83), (byte) 0);
                            dispose();
                            break;
                        default:
                            GameState.damage++;
                            subPhase = 0;
                            GameState.inventory.clear();
                            CombatCalculator.tickCooldowns(playerSide.creature);
                            startTime = System.currentTimeMillis();
                            break;
                    }
                    // Item ids in the inventory's int list are removed from the player's items.
                    // The list is read after the switch above has run.
                    for (int i4 = 0; i4 < GameState.inventory.intCount(); i4++) {
                        int id = GameState.inventory.getInt(i4);
                        playerSide.creature.removeItemsById(id);
                    }
                    return;
                }
                return;
            case 4:
                return;
            default:
                return;
        }
    }

    /**
     * Exit handling: codes 1 and 2 store the code in GameState.mode and set subPhase -1, so the
     * screen closes after animations and a 4008 request. Code 3 only opens the escape confirmation
     * and changes no state.
     */
    private void setExitState(byte exit) {
        switch (exit) {
            case 1:
                GameState.mode = exit;
                subPhase = -1;
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 82), (byte) 0);
                return;
            case 2:
                GameState.mode = exit;
                subPhase = -1;
                playerSide.die();
                game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 83), (byte) 0);
                return;
            case 3:
                game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 15), (byte) 2);
                return;
        }
    }

    /**
     * Keys act only while it is the player's move (inventory.phase 7), the battle is running
     * (phase 2), the turn is at the choice step (subPhase 0) and the player is not stunned.
     */
    private boolean isInteractive() {
        if (GameState.inventory.phase == 7 && phase == 2 && subPhase == 0 && !CombatCalculator.hasStunEffect(playerSide.creature)) {
            return true;
        }
        return false;
    }

    /**
     * Navigation keys move the cursor and rebuild the selection; fire acts on the current slot,
     * and any other key goes to the keypad shortcuts.
     */
    public final void handleKey(int key) {
        if (!isInteractive()) {
            return;
        }
        if (FontRegistry.isLeftKey(key, false)) {
            selectedSlot--;
            if (selectedSlot < 0) {
                selectedSlot = 5;
            }
            refreshSelection();
            return;
        }
        if (FontRegistry.isRightKey(key, false)) {
            selectedSlot++;
            if (selectedSlot > 5) {
                selectedSlot = 0;
            }
            refreshSelection();
            return;
        }
        // Up and down change the row only when the target row has entries; otherwise the key is
        // ignored and nothing is rebuilt.
        if (FontRegistry.isUpKey(key, false)) {
            int prev = selectedRow - 1 < 0 ? 2 : selectedRow - 1;
            if (playerSide.creature.hasHazardOfKind((byte) prev)) {
                selectedRow--;
                if (selectedRow < 0) {
                    selectedRow = 2;
                }
                refreshSelection();
                return;
            }
            return;
        }
        if (FontRegistry.isDownKey(key, false)) {
            int next = selectedRow + 1 > 2 ? 0 : selectedRow + 1;
            if (playerSide.creature.hasHazardOfKind((byte) next)) {
                selectedRow++;
                if (selectedRow > 2) {
                    selectedRow = 0;
                }
                refreshSelection();
                return;
            }
            return;
        }
        if (FontRegistry.isFireKey(key, true)) {
            handleSelect(selectedSlot);
            return;
        }
        handleDigitKey(key);
    }

    /**
     * Keypad codes equal the characters '#', '*', '1', '3', '7' and '9', matching keyLabels. Slots
     * 0 and 5 skip refreshSelection because handleSelect handles them without a selection.
     */
    private void handleDigitKey(int key) {
        switch (key) {
            case 35:
                selectedSlot = (byte) 5;
                handleSelect(selectedSlot);
                return;
            case 42:
                selectedSlot = (byte) 4;
                refreshSelection();
                handleSelect(selectedSlot);
                return;
            case 49:
                selectedSlot = (byte) 0;
                handleSelect(selectedSlot);
                return;
            case 51:
                selectedSlot = (byte) 1;
                refreshSelection();
                handleSelect(selectedSlot);
                return;
            case 55:
                selectedSlot = (byte) 2;
                refreshSelection();
                handleSelect(selectedSlot);
                return;
            case 57:
                selectedSlot = (byte) 3;
                refreshSelection();
                handleSelect(selectedSlot);
                return;
            default:
                return;
        }
    }

    /**
     * Starts the player's action for a slot and sets subPhase 1 so updateBattle plays it out. Slot
     * 0 is also the timeout auto-attack. A refused card or skill shows a dialog and keeps subPhase
     * 0.
     */
    private void handleSelect(byte slot) {
        switch (slot) {
            case 0:
                resolveAttack(playerSide, opponentSide);
                canAct = true;
                subPhase = 1;
                return;
            case 5:
                setExitState((byte) 3);
                return;
            default:
                // A card still waiting (flagD above 0) is refused with prompt 34 and the selection
                // cleared.
                if (selectedCard != null) {
                    if (selectedCard.anim.flagD > 0) {
                        selectedCard = null;
                        game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 34), (byte) 0);
                        return;
                    }
                    applyCard(playerSide, opponentSide);
                    canAct = true;
                    subPhase = 1;
                    return;
                }
                if (selectedEntry != null) {
                    // The rank on the player's own copy of the skill, found by the description's
                    // level, blocks reuse while positive.
                    if (playerSide.creature.findHazardById(selectedEntry.level).rank > 0) {
                        selectedEntry = null;
                        game.dialog = new PopupDialog(game, GameText.confirmPrompt((byte) 35), (byte) 0);
                        return;
                    }
                    // Cost is compared against current MP. The refusal text depends on difficulty:
                    // message 6 for 1, 7 for 3, and 5 for the others.
                    int mpLeft = playerSide.creature.hero.magicPoints - selectedEntry.power;
                    String msg = GameText.combatActionText((byte) 5);
                    switch (playerSide.creature.difficulty) {
                        case 1:
                            msg = GameText.combatActionText((byte) 6);
                            break;
                        case 3:
                            msg = GameText.combatActionText((byte) 7);
                            break;
                    }
                    if (mpLeft < 0) {
                        selectedEntry = null;
                        game.dialog = new PopupDialog(game, msg, (byte) 0);
                        return;
                    }
                    // canAct false holds back the player's range bonus in subPhase 7 of this
                    // round.
                    useEntry(playerSide, opponentSide);
                    canAct = false;
                    subPhase = 1;
                }
                return;
        }
    }

    /**
     * Resolves a plain attack from a on b and records it in GameState.inventory for the other
     * side. b's HP is not changed here: the result goes to savedHealth and pendingChanges for
     * subPhase 1, while MP changes for both sides apply at once.
     */
    private void resolveAttack(HumanActor a, HumanActor b) {
        int hitVal;
        attackMode = 0;
        // Marks the recorded action as an attack, the value subPhase 5 on the other side sends to
        // replayAttack.
        GameState.inventory.subPhase = 1;
        int hitChance = CombatCalculator.computeHitChance(a.creature, b.creature);
        int critChance = CombatCalculator.computeDamage(a.creature, b.creature);
        int roll;
        // The roll is 0..999 and the two chances are per mille windows placed back to back.
        // Example: hit 700 and crit 100: roll 650 hits, 750 is a double-strength hit, and 900
        // misses.
        if ((roll = Math.abs(this.random.nextInt() % 1000)) <= hitChance) {
            a.startAttack(false);
            resultKind = 1;
            int dRaw = CombatCalculator.rollAttack(a.creature, b.creature);
            // Damage is the rolled attack plus the defender's tempo bonus and the attacker's tempo
            // penalty, both computed from the raw roll, and never below 1.
            int d = dRaw + CombatCalculator.sumTempoBonus(b.creature, dRaw) + CombatCalculator.sumTempoPenalty(a.creature, dRaw);
            if (d < 1) {
                d = 1;
            }
            // Target HP after the hit, clamped to 0..max. Example: 20 HP and 35 damage gives 0.
            hitVal = b.creature.hero.hitPoints - d;
            if (hitVal < 0) {
                hitVal = 0;
            } else if (hitVal > b.creature.hero.maxHitPoints) {
                hitVal = b.creature.hero.maxHitPoints;
            }
            savedHealth = hitVal;
            if (pendingChanges == null) {
                pendingChanges = new Vector();
            } else {
                pendingChanges.removeAllElements();
            }
            pendingChanges.addElement(new StatModifier(-d, (byte) 1, false));
            // Both sides gain MP from the damage dealt, computeHealAmount using true for the
            // attacker and false for the defender, each clamped to its own 0..max.
            int mpGain = CombatCalculator.computeHealAmount(a.creature, true, d);
            int mp = a.creature.hero.magicPoints + mpGain;
            if (mp < 0) {
                mp = 0;
            } else if (mp > a.creature.hero.maxMagicPoints) {
                mp = a.creature.hero.maxMagicPoints;
            }
            a.creature.hero.magicPoints = mp;
            int bpGain = CombatCalculator.computeHealAmount(b.creature, false, d);
            int bmp = b.creature.hero.magicPoints + bpGain;
            if (bmp < 0) {
                bmp = 0;
            } else if (bmp > b.creature.hero.maxMagicPoints) {
                bmp = b.creature.hero.maxMagicPoints;
            }
            b.creature.hero.magicPoints = bmp;
            // Recorded for the other side: startX is the damage, stance is 1 for a normal hit and
            // 2 for a critical one, and facing 3 marks a hit.
            GameState.inventory.startX = d;
            GameState.inventory.stance = 1;
            GameState.inventory.facing = 3;
        } else if (roll <= critChance + hitChance) {
            a.startAttack(true);
            resultKind = 1;
            int dRaw2 = CombatCalculator.rollAttack(a.creature, b.creature) * 2;
            int d2 = dRaw2 + CombatCalculator.sumTempoBonus(b.creature, dRaw2) + CombatCalculator.sumTempoPenalty(a.creature, dRaw2);
            if (d2 < 1) {
                d2 = 1;
            }
            hitVal = b.creature.hero.hitPoints - d2;
            if (hitVal < 0) {
                hitVal = 0;
            } else if (hitVal > b.creature.hero.maxHitPoints) {
                hitVal = b.creature.hero.maxHitPoints;
            }
            savedHealth = hitVal;
            if (pendingChanges == null) {
                pendingChanges = new Vector();
            } else {
                pendingChanges.removeAllElements();
            }
            pendingChanges.addElement(new StatModifier(-d2, (byte) 1, false));
            int mpGain2 = CombatCalculator.computeHealAmount(a.creature, true, d2);
            int mp2 = a.creature.hero.magicPoints + mpGain2;
            if (mp2 < 0) {
                mp2 = 0;
            } else if (mp2 > a.creature.hero.maxMagicPoints) {
                mp2 = a.creature.hero.maxMagicPoints;
            }
            a.creature.hero.magicPoints = mp2;
            int bpGain2 = CombatCalculator.computeHealAmount(b.creature, false, d2);
            int bmp2 = b.creature.hero.magicPoints + bpGain2;
            if (bmp2 < 0) {
                bmp2 = 0;
            } else if (bmp2 > b.creature.hero.maxMagicPoints) {
                bmp2 = b.creature.hero.maxMagicPoints;
            }
            b.creature.hero.magicPoints = bmp2;
            GameState.inventory.startX = d2;
            GameState.inventory.stance = 2;
            GameState.inventory.facing = 3;
        } else {
            a.startAttack(false);
            resultKind = 2;
            resultText = "DODGE";
            savedHealth = b.creature.hero.hitPoints;
            GameState.inventory.startX = 0;
            GameState.inventory.stance = 1;
            GameState.inventory.facing = 0;
        }
    }

    /**
     * Plays back an attack recorded by the other side: no roll is made, and only animation, target
     * HP and displayed change come from the recorded values.
     */
    private void replayAttack(HumanActor a, HumanActor b) {
        switch (GameState.inventory.facing) {
            case 2:
                a.startAttack(true);
                break;
            default:
                a.startAttack(false);
                break;
        }
        // Only stance 3 counts as a hit, dealing startX damage clamped to b's 0..max HP; any other
        // stance is shown as a dodge.
        switch (GameState.inventory.stance) {
            case 3: {
                resultKind = 1;
                int damage = GameState.inventory.startX;
                int hitVal = b.creature.hero.hitPoints - damage;
                if (hitVal < 0) {
                    hitVal = 0;
                } else if (hitVal > b.creature.hero.maxHitPoints) {
                    hitVal = b.creature.hero.maxHitPoints;
                }
                savedHealth = hitVal;
                if (pendingChanges == null) {
                    pendingChanges = new Vector();
                } else {
                    pendingChanges.removeAllElements();
                }
                pendingChanges.addElement(new StatModifier(-damage, (byte) 1, false));
                return;
            }
            default:
                resultKind = 2;
                resultText = "DODGE";
                savedHealth = b.creature.hero.hitPoints;
                return;
        }
    }

    /**
     * Plays the selected card for a: records the action as a card (inventory.subPhase 3), applies
     * its effect by anim state, counts the use, starts the waits and leaves b's HP as it is.
     */
    private void applyCard(HumanActor a, HumanActor b) {
        GameState.inventory.subPhase = 3;
        GameState.inventory.stance = 1;
        GameState.inventory.facing = 0;
        SceneObject eff;
        if ((eff = selectedCard.anim) != null) {
            a.startSwing();
            // State 1 applies a stat change and then the card's equipment effect, state 2 applies
            // only the equipment effect, and state 3 takes an item kind from a and records the
            // returned value in the inventory's int list.
            switch (eff.state) {
                case 1:
                    applyStat: {
                        // Level 11 or 15 heals HP; the rest change MP, and whether they do and how
                        // the change is shown depend on a's difficulty. Each branch records the
                        // amount in inventory.damage and an element code for applyChanges on the
                        // other side.
                        switch (eff.level) {
                            case 11:
                            case 15: {
                                // scaleByMode turns the card's amount into HP, either flat or per
                                // mille of max HP; the result is capped at max HP.
                                int hp = scaleByMode(eff.slot, eff.amount, a.creature.hero.maxHitPoints);
                                Vector mods = new Vector();
                                mods.addElement(new StatModifier(hp, (byte) 1, false));
                                a.setSpeech(null, mods);
                                GameState.inventory.damage = hp;
                                GameState.inventory.element = 4;
                                int newHp = hp + a.creature.hero.hitPoints;
                                if (newHp > a.creature.hero.maxHitPoints) {
                                    newHp = a.creature.hero.maxHitPoints;
                                }
                                a.creature.hero.hitPoints = newHp;
                                break applyStat;
                            }
                            // Difficulty 2, 4, 5 or 6 gains MP shown with type 2 (element 1).
                            // Control then leaves the inner switch and reaches the difficulty 1
                            // check below, which does not fire for these values.
                            case 12:
                            case 16:
                                switch (a.creature.difficulty) {
                                    case 2:
                                    case 4:
                                    case 5:
                                    case 6: {
                                        int mp = scaleByMode(eff.slot, eff.amount, a.creature.hero.maxMagicPoints);
                                        Vector mods2 = new Vector();
                                        mods2.addElement(new StatModifier(mp, (byte) 2, false));
                                        a.setSpeech(null, mods2);
                                        GameState.inventory.damage = mp;
                                        GameState.inventory.element = 1;
                                        int newMp = mp + a.creature.hero.magicPoints;
                                        if (newMp > a.creature.hero.maxMagicPoints) {
                                            newMp = a.creature.hero.maxMagicPoints;
                                        }
                                        a.creature.hero.magicPoints = newMp;
                                        break;
                                    }
                                    default:
                                        break;
                                }
                                break;
                            case 13:
                            case 17:
                                break;
                            // Only difficulty 1 gains here, shown with type 4 and recorded as
                            // element 3; labelled breaks skip the shared check below.
                            case 14:
                            case 18:
                                if (a.creature.difficulty == 1) {
                                    int mp2 = scaleByMode(eff.slot, eff.amount, a.creature.hero.maxMagicPoints);
                                    Vector mods3 = new Vector();
                                    mods3.addElement(new StatModifier(mp2, (byte) 4, false));
                                    a.setSpeech(null, mods3);
                                    GameState.inventory.damage = mp2;
                                    GameState.inventory.element = 3;
                                    int newMp2 = mp2 + a.creature.hero.magicPoints;
                                    if (newMp2 > a.creature.hero.maxMagicPoints) {
                                        newMp2 = a.creature.hero.maxMagicPoints;
                                    }
                                    a.creature.hero.magicPoints = newMp2;
                                }
                                break applyStat;
                            default:
                                break applyStat;
                        }
                        // codes 12/16 and 13/17 end up here
                        if (a.creature.difficulty == 1) {
                            int mp3 = scaleByMode(eff.slot, eff.amount, a.creature.hero.maxMagicPoints);
                            Vector mods4 = new Vector();
                            mods4.addElement(new StatModifier(mp3, (byte) 3, false));
                            a.setSpeech(null, mods4);
                            GameState.inventory.damage = mp3;
                            GameState.inventory.element = 2;
                            int newMp3 = mp3 + a.creature.hero.magicPoints;
                            if (newMp3 > a.creature.hero.maxMagicPoints) {
                                newMp3 = a.creature.hero.maxMagicPoints;
                            }
                            a.creature.hero.magicPoints = newMp3;
                        }
                    }
                    // Equipment effects run for state 1 after the stat part, whichever branch ran.
                    applyAssist(a, b, eff.equipmentId);
                    break;
                case 2:
                    applyAssist(a, b, eff.equipmentId);
                    break;
                case 3: {
                    int bonus = a.creature.takeItemByKind(eff.itemKind);
                    GameState.inventory.addInt(bonus);
                    break;
                }
                default:
                    break;
            }
            ItemSlot gslot;
            // A global use count per card slot id: a first use creates the entry with 1, later
            // uses add one through a byte cast, so the count stays within -128..127 (127 + 1
            // becomes -128).
            if ((gslot = GameState.findEntryById(selectedCard.slotId)) == null) {
                gslot = new ItemSlot();
                gslot.slotId = selectedCard.slotId;
                gslot.damage = 1;
                GameState.addEntry(gslot);
            } else {
                gslot.damage = (short) (byte) (gslot.damage + 1);
            }
            // One is taken from the played card's count through damageMonster.
            a.creature.damageMonster(selectedCard.slotId, 1, true);
            // Every card whose quantity equals the played card's restarts its wait: flagD is set
            // from flagE, so each of them shows as not ready until flagD falls back to 0.
            for (int i = 0; i < a.creature.monsterCount(); i++) {
                ItemSlot tcard;
                SceneObject tslot;
                if ((tslot = (tcard = a.creature.getMonster(i)).anim) != null && tcard.quantity == selectedCard.quantity) {
                    tslot.flagD = tslot.flagE;
                }
            }
            attackMode = 1;
            resultKind = 0;
            savedHealth = b.creature.hero.hitPoints;
        }
    }

    /**
     * Plays back a card recorded by the other side: inventory.element chooses which gain applies
     * and how it is shown, and inventory.damage gives the amount. This mirrors applyCard's
     * recording (4 HP with type 1; 1, 2 and 3 MP with types 2, 3 and 4). The amount is capped at
     * the maximum but not floored.
     */
    private void applyChanges(HumanActor a, HumanActor b) {
        a.startSwing();
        switch (GameState.inventory.element) {
            case 1: {
                int mpGain = GameState.inventory.damage;
                Vector mods = new Vector();
                mods.addElement(new StatModifier(mpGain, (byte) 2, false));
                a.setSpeech(null, mods);
                int newMp = mpGain + a.creature.hero.magicPoints;
                if (newMp > a.creature.hero.maxMagicPoints) {
                    newMp = a.creature.hero.maxMagicPoints;
                }
                a.creature.hero.magicPoints = newMp;
                break;
            }
            case 2: {
                int bpGain = GameState.inventory.damage;
                Vector bmods = new Vector();
                bmods.addElement(new StatModifier(bpGain, (byte) 3, false));
                a.setSpeech(null, bmods);
                int newBp = bpGain + a.creature.hero.magicPoints;
                if (newBp > a.creature.hero.maxMagicPoints) {
                    newBp = a.creature.hero.maxMagicPoints;
                }
                a.creature.hero.magicPoints = newBp;
                break;
            }
            case 3: {
                int spGain = GameState.inventory.damage;
                Vector smods = new Vector();
                smods.addElement(new StatModifier(spGain, (byte) 4, false));
                a.setSpeech(null, smods);
                int newSp = spGain + a.creature.hero.magicPoints;
                if (newSp > a.creature.hero.maxMagicPoints) {
                    newSp = a.creature.hero.maxMagicPoints;
                }
                a.creature.hero.magicPoints = newSp;
                break;
            }
            case 4: {
                int hpGain = GameState.inventory.damage;
                Vector hmods = new Vector();
                hmods.addElement(new StatModifier(hpGain, (byte) 1, false));
                a.setSpeech(null, hmods);
                int newHp = hpGain + a.creature.hero.hitPoints;
                if (newHp > a.creature.hero.maxHitPoints) {
                    newHp = a.creature.hero.maxHitPoints;
                }
                a.creature.hero.hitPoints = newHp;
                break;
            }
        }
        // Recorded item effects are added to both sides, then b's HP is kept, since a card never
        // damages directly.
        copyRecordedItems(a, b);
        attackMode = 1;
        resultKind = 0;
        savedHealth = b.creature.hero.hitPoints;
    }

    /**
     * Turns each entity recorded in GameState.inventory into a new item for the side its level
     * names (1 for a, 2 for b); other levels add to neither side. Each copy's power is passed to
     * takeItemByKind before the copy is added.
     */
    private void copyRecordedItems(HumanActor a, HumanActor b) {
        for (int i = 0; i < GameState.inventory.entityCount(); i++) {
            ItemInfo2 item;
            if ((item = GameState.inventory.getEntity(i)) != null) {
                ItemInfo2 copy;
                (copy = new ItemInfo2()).itemId = item.itemId;
                copy.icon = item.icon;
                copy.category = item.category;
                copy.power = item.power;
                copy.rarity = item.rarity;
                copy.level = item.level;
                copy.price = item.price;
                // quantity takes the recorded price, the same mapping applyAssist uses when it
                // records the entity.
                copy.quantity = item.price;
                copy.durability = item.durability;
                copy.element = item.element;
                copy.weight = item.weight;
                copy.flags = item.flags;
                copy.name = item.name;
                copy.stackable = true;
                switch (copy.level) {
                    case 1:
                        a.creature.takeItemByKind(copy.power);
                        a.creature.addItem(copy);
                        break;
                    case 2:
                        b.creature.takeItemByKind(copy.power);
                        b.creature.addItem(copy);
                        break;
                }
                // The copy is added to the session table when missing, because drawStats looks
                // item icons up by id there.
                if (game.session.findHitBox(copy.itemId) == null) {
                    game.session.addHitBox(copy);
                }
            }
        }
    }

    /**
     * Casts the selected skill. The MP cost and the skill's identity are recorded for the server
     * before the roll. Vitality 58 only removes an item kind from the caster and skips the roll.
     * Otherwise the roll works like an attack: 0 to hitChance is a hit, up to hitChance + critChance
     * is a double-strength hit, and above that is a miss.
     */
    private void useEntry(HumanActor a, HumanActor b) {
        // Recorded for the other side: the skill's level to find its description, its MP cost, and
        // its kind.
        GameState.inventory.subPhase = 2;
        GameState.inventory.startY = selectedEntry.level;
        GameState.inventory.targetId = selectedEntry.power;
        GameState.inventory.actionType = selectedEntry.kind;
        // MP is charged before the roll and floored at 0, so a miss still costs MP.
        int mpCost = a.creature.hero.magicPoints - selectedEntry.power;
        a.creature.hero.magicPoints = mpCost < 0 ? 0 : mpCost;
        Vector changes = new Vector();
        if (pendingChanges == null) {
            pendingChanges = new Vector();
        } else {
            pendingChanges.removeAllElements();
        }
        // wisdom 1 shows the overlay on the caster now; other skills hold it for the target until
        // subPhase 1.
        if (selectedEntry.rawData != null && selectedEntry.portrait != null) {
            Overlay effect = new Overlay(selectedEntry.rawData, selectedEntry.portrait);
            if (selectedEntry.wisdom == 1) {
                a.overlay = effect;
            } else {
                pendingEffect = effect;
            }
        }
        // Vitality 58 takes no roll, does not lock the skill and leaves savedHealth unchanged, so
        // the following subPhase 1 writes whatever value was left there.
        if (selectedEntry.vitality == 58) {
            a.creature.takeItemByKind(selectedEntry.elementC);
            resultKind = 0;
        } else {
            int hitChance = 0;
            int critChance = 0;
            // Agility 0 and 1 use the attack chances and agility 2 the B variants; other values
            // keep both at 0, so only a roll of exactly 0 hits.
            switch (selectedEntry.agility) {
                case 0:
                case 1:
                    hitChance = CombatCalculator.computeHitChance(a.creature, b.creature);
                    critChance = CombatCalculator.computeDamage(a.creature, b.creature);
                    break;
                case 2:
                    hitChance = CombatCalculator.computeHitChanceB(a.creature, b.creature);
                    critChance = CombatCalculator.computeDamageB(a.creature, b.creature);
                    break;
            }
            int roll;
            if ((roll = Math.abs(this.random.nextInt() % 1000)) <= hitChance) {
                a.castSpell(false);
                // Base amount: computeDamage's roll for the skill type plus rollStat on the stat
                // slotA names. With agility 0, computeDamage adds nothing. Example: rollAttack 12
                // and rollStat 5 give base 17 for agility 1.
                int base = computeDamage(a, b) + DamageRoller.rollStat(a.creature.hero, selectedEntry.slotA);
                switch (selectedEntry.agility) {
                    case 0:
                    case 1: {
                        GameState.inventory.stance = 1;
                        GameState.inventory.facing = 3;
                        resultKind = 1;
                        // Agility 0 and 1 damage the target like an attack, with tempo adjustments
                        // and a floor of 1. HP is floored at 0 but not capped.
                        int dmg = base + CombatCalculator.sumTempoBonus(b.creature, base) + CombatCalculator.sumTempoPenalty(a.creature, base);
                        if (dmg < 1) {
                            dmg = 1;
                        }
                        GameState.inventory.startX = dmg;
                        pendingChanges.addElement(new StatModifier(-dmg, (byte) 1, false));
                        int hpLeft = b.creature.hero.hitPoints - dmg;
                        savedHealth = hpLeft < 0 ? 0 : hpLeft;
                        break;
                    }
                    case 2:
                        // Agility 2 with elementA 1 heals the caster by base, shown on the caster
                        // through the local vector; elementA 2 damages the target only when base
                        // is positive, floored at 0 instead of 1. Other elementA values change
                        // nothing here.
                        switch (selectedEntry.elementA) {
                            case 1: {
                                GameState.inventory.stance = 1;
                                GameState.inventory.facing = 0;
                                resultKind = 0;
                                GameState.inventory.damage = base;
                                changes.addElement(new StatModifier(base, (byte) 1, false));
                                int newHp = a.creature.hero.hitPoints + base;
                                if (newHp > a.creature.hero.maxHitPoints) {
                                    newHp = a.creature.hero.maxHitPoints;
                                }
                                a.creature.hero.hitPoints = newHp;
                                GameState.inventory.startX = 0;
                                savedHealth = b.creature.hero.hitPoints;
                                break;
                            }
                            case 2:
                                GameState.inventory.stance = 1;
                                if (base > 0) {
                                    GameState.inventory.facing = 3;
                                    resultKind = 1;
                                    int dmg2 = base + CombatCalculator.sumTempoBonus(b.creature, base) + CombatCalculator.sumTempoPenalty(a.creature, base);
                                    if (dmg2 < 0) {
                                        dmg2 = 0;
                                    }
                                    GameState.inventory.startX = dmg2;
                                    pendingChanges.addElement(new StatModifier(-dmg2, (byte) 1, false));
                                    int hpLeft2 = b.creature.hero.hitPoints - dmg2;
                                    savedHealth = hpLeft2 < 0 ? 0 : hpLeft2;
                                    break;
                                }
                                GameState.inventory.facing = 0;
                                resultKind = 0;
                                GameState.inventory.startX = 0;
                                savedHealth = b.creature.hero.hitPoints;
                                break;
                        }
                        break;
                }
                // Extra effects of the skill are applied only on a hit or critical hit, each
                // through applyAssist, which also records it for the other side.
                for (int i = 0; i < selectedEntry.effectCount(); i++) {
                    ItemInfo2 eff;
                    if ((eff = selectedEntry.getEffect(i)) != null) {
                        applyAssist(a, b, eff.itemId);
                    }
                }
            } else if (roll <= critChance + hitChance) {
                a.castSpell(true);
                // A critical hit doubles the whole base before tempo adjustments. Example: base 17
                // becomes 34. The critical flag is set on the damage and heal modifiers.
                int base = 2 * (computeDamage(a, b) + DamageRoller.rollStat(a.creature.hero, selectedEntry.slotA));
                switch (selectedEntry.agility) {
                    case 0:
                    case 1: {
                        GameState.inventory.stance = 2;
                        GameState.inventory.facing = 3;
                        resultKind = 1;
                        int dmg = base + CombatCalculator.sumTempoBonus(b.creature, base) + CombatCalculator.sumTempoPenalty(a.creature, base);
                        if (dmg < 1) {
                            dmg = 1;
                        }
                        GameState.inventory.startX = dmg;
                        pendingChanges.addElement(new StatModifier(-dmg, (byte) 1, true));
                        int hpLeft = b.creature.hero.hitPoints - dmg;
                        savedHealth = hpLeft < 0 ? 0 : hpLeft;
                        break;
                    }
                    case 2:
                        switch (selectedEntry.elementA) {
                            case 1: {
                                GameState.inventory.stance = 2;
                                GameState.inventory.facing = 0;
                                GameState.inventory.damage = base;
                                changes.addElement(new StatModifier(base, (byte) 1, true));
                                int newHp = a.creature.hero.hitPoints + base;
                                if (newHp > a.creature.hero.maxHitPoints) {
                                    newHp = a.creature.hero.maxHitPoints;
                                }
                                a.creature.hero.hitPoints = newHp;
                                resultKind = 0;
                                savedHealth = b.creature.hero.hitPoints;
                                break;
                            }
                            case 2:
                                GameState.inventory.stance = 2;
                                if (base > 0) {
                                    GameState.inventory.facing = 3;
                                    resultKind = 1;
                                    int dmg2 = base + CombatCalculator.sumTempoBonus(b.creature, base) + CombatCalculator.sumTempoPenalty(a.creature, base);
                                    if (dmg2 < 0) {
                                        dmg2 = 0;
                                    }
                                    GameState.inventory.startX = dmg2;
                                    pendingChanges.addElement(new StatModifier(-dmg2, (byte) 1, false));
                                    int hpLeft2 = b.creature.hero.hitPoints - dmg2;
                                    savedHealth = hpLeft2 < 0 ? 0 : hpLeft2;
                                    break;
                                }
                                GameState.inventory.facing = 0;
                                resultKind = 0;
                                GameState.inventory.startX = 0;
                                savedHealth = b.creature.hero.hitPoints;
                                break;
                        }
                        break;
                }
                for (int i2 = 0; i2 < selectedEntry.effectCount(); i2++) {
                    ItemInfo2 eff;
                    if ((eff = selectedEntry.getEffect(i2)) != null) {
                        applyAssist(a, b, eff.itemId);
                    }
                }
            } else {
                // On a miss, agility 2 shows a counteraction (kind 3) and other agilities show a
                // dodge (kind 2); both leave the target's HP alone.
                a.castSpell(false);
                GameState.inventory.stance = 1;
                GameState.inventory.facing = 0;
                GameState.inventory.startX = 0;
                switch (selectedEntry.agility) {
                    case 0:
                    case 1:
                        resultText = "DODGE";
                        resultKind = 2;
                        break;
                    case 2:
                        resultKind = 3;
                        resultText = "COUNTERACTION";
                        break;
                }
                savedHealth = b.creature.hero.hitPoints;
            }
            UnitInfo2 used;
            // The caster's copy is locked and its rank set from the description's flags; a
            // positive rank blocks reuse in handleSelect and dims the icon in drawField.
            if ((used = a.creature.findHazardById(selectedEntry.level)) != null) {
                used.isLocked = true;
                used.rank = selectedEntry.flags;
            }
        }
        a.setSpeech(null, changes);
    }

    /**
     * Plays back a skill recorded by the other side: MP cost, overlay, animation and outcome come
     * from the inventory fields useEntry writes, and the description is found again by the
     * recorded level.
     */
    private void replaySkill(HumanActor a, HumanActor b) {
        int mpCost = a.creature.hero.magicPoints - GameState.inventory.targetId;
        a.creature.hero.magicPoints = mpCost < 0 ? 0 : mpCost;
        Vector changes = new Vector();
        UnitInfo2 effectInfo;
        // With no description for that level there is no overlay, and stance 4 falls back to a
        // dodge.
        if ((effectInfo = game.session.findAnimation(GameState.inventory.startY)) != null && effectInfo.rawData != null && effectInfo.portrait != null) {
            Overlay effect = new Overlay(effectInfo.rawData, effectInfo.portrait);
            if (effectInfo.wisdom == 1) {
                a.overlay = effect;
            } else {
                pendingEffect = effect;
            }
        }
        if (pendingChanges == null) {
            pendingChanges = new Vector();
        } else {
            pendingChanges.removeAllElements();
        }
        // facing 2 selects the critical cast animation; the outcome itself comes from stance
        // below.
        switch (GameState.inventory.facing) {
            case 2:
                a.castSpell(true);
                break;
            default:
                a.castSpell(false);
                break;
        }
        outcome: {
            // Stance 0 heals the caster by inventory.damage, 3 deals startX damage to the target,
            // and 4 is a miss; labelled breaks skip the HP reset that closes the block. Example:
            // stance 3 with startX 15 against 40 HP sets savedHealth to 25.
            switch (GameState.inventory.stance) {
                case 0: {
                    int heal = GameState.inventory.damage;
                    GameState.inventory.damage = heal;
                    changes.addElement(new StatModifier(heal, (byte) 1, true));
                    int newHp = a.creature.hero.hitPoints + heal;
                    if (newHp > a.creature.hero.maxHitPoints) {
                        newHp = a.creature.hero.maxHitPoints;
                    }
                    a.creature.hero.hitPoints = newHp;
                    resultKind = 0;
                    break;
                }
                case 3: {
                    int damage = GameState.inventory.startX;
                    pendingChanges.addElement(new StatModifier(-damage, (byte) 1, false));
                    savedHealth = b.creature.hero.hitPoints - damage;
                    resultKind = 1;
                    break outcome;
                }
                case 4:
                    if (effectInfo != null) {
                        switch (effectInfo.agility) {
                            case 2:
                                resultKind = 3;
                                resultText = "COUNTERACTION";
                                break;
                            default:
                                resultText = "DODGE";
                                resultKind = 2;
                                break;
                        }
                        break;
                    }
                    resultKind = 2;
                    resultText = "DODGE";
                    break;
                // Any other stance leaves resultKind, resultText and savedHealth as they were.
                default:
                    break outcome;
            }
            savedHealth = b.creature.hero.hitPoints;
        }
        // Recorded item effects go to both sides whatever the outcome, since the caster's client
        // recorded them only on a hit.
        copyRecordedItems(a, b);
        a.setSpeech(null, changes);
    }

    /**
     * Base amount for the selected skill before the stat roll: agility 1 rolls an attack, agility
     * 2 uses card damage (B form for elementA 1, the target-based form for elementA 2). Each roll
     * is floored at 1, and any other case gives 0.
     */
    private int computeDamage(HumanActor a, HumanActor b) {
        int tempDmg = 0;
        switch (selectedEntry.agility) {
            case 1: {
                int dmg = CombatCalculator.rollAttack(a.creature, b.creature);
                tempDmg = dmg < 1 ? 1 : dmg;
                break;
            }
            case 2:
                switch (selectedEntry.elementA) {
                    case 1: {
                        int dmg2 = CombatCalculator.computeCardDamageB(a.creature, selectedEntry);
                        tempDmg = dmg2 < 1 ? 1 : dmg2;
                        return tempDmg;
                    }
                    case 2: {
                        int dmg3 = CombatCalculator.computeCardDamage(a.creature, b.creature, selectedEntry);
                        tempDmg = dmg3 < 1 ? 1 : dmg3;
                        return tempDmg;
                    }
                    default:
                        return tempDmg;
                }
            default:
                break;
        }
        return tempDmg;
    }

    /**
     * Gives the item with this id, copied from the session table, to the side its level names, and
     * records the copy in the inventory so the other side gets it through copyRecordedItems.
     * Unknown ids do nothing.
     */
    private void applyAssist(HumanActor a, HumanActor b, int itemId) {
        ItemInfo2 entry;
        if ((entry = game.session.findHitBox(itemId)) != null) {
            ItemInfo2 copy;
            (copy = new ItemInfo2()).itemId = entry.itemId;
            copy.power = entry.power;
            copy.quantity = entry.price;
            copy.stackable = true;
            // A level other than 1 or 2 adds the copy to neither side, but the copy is still
            // recorded below.
            switch (entry.level) {
                case 1:
                    a.creature.takeItemByKind(entry.power);
                    a.creature.addItem(copy);
                    break;
                case 2:
                    b.creature.takeItemByKind(entry.power);
                    b.creature.addItem(copy);
                    break;
            }
            GameState.inventory.addEntity(copy);
        }
    }

    /**
     * Turns a card amount into points: mode 1 uses it as is, mode 2 takes it per mille of base,
     * and other modes give 0. Example: mode 2, value 250, base 200 gives 50.
     */
    private static int scaleByMode(byte mode, int value, int base) {
        int val = 0;
        switch (mode) {
            case 1:
                val = value;
                break;
            case 2:
                val = (base * value) / 1000;
                break;
        }
        return val;
    }

    public final void handleKeyRelease(int code) {
    }

    public final void onCommand(byte eventType) {
    }

    /**
     * Leaving the screen tears down the battle at once, without the 4008 request that subPhase -1
     * may send.
     */
    public final void onExit() {
        this.dispose();
    }

    /**
     * Restores the player for the world view: its position and facing are reset, MP is set by
     * difficulty, and HP is raised to at least 1. All battle data is cleared (the opponent, the
     * skill and effect tables), the background request is cancelled and the map goes on (state 2).
     * GameState.inventory is null afterwards.
     */
    public final void dispose() {
        GameState.locked = false;
        // Playing state 0 with the normal image stream undoes setupBattle.
        ImageSlots.loadEntry(playerSide.getPower(), playerSide.creature.animation.openStream(), playerSide.creature.animation.image);
        playerSide.setState((byte) 0);
        playerSide.setFacing(savedState);
        // MP on return depends on difficulty: 1 empties it, 3 fills it, and other values keep the
        // battle result.
        switch (playerSide.creature.difficulty) {
            case 1:
                playerSide.creature.hero.magicPoints = 0;
                break;
            case 3:
                playerSide.creature.hero.magicPoints = playerSide.creature.hero.maxMagicPoints;
                break;
        }
        if (playerSide.creature.hero.hitPoints <= 0) {
            playerSide.creature.hero.hitPoints = 1;
        }
        playerSide.creature.clearHazards();
        playerSide.creature.clearMonsters();
        playerSide.creature.clearItems();
        playerSide.creature.animation.releaseAltData();
        if (opponentSide != null) {
            opponentSide.creature.animation.releaseAltData();
        }
        game.session.releasePendingEntity();
        game.session.clearAnimations();
        game.session.clearHitBoxes();
        if (game.popup != null) {
            game.popup.resetState();
        }
        game.session.counter = 0;
        playerSide = null;
        opponentSide = null;
        GameState.loaded = false;
        // The inventory is fully reset before the shared reference is dropped; after this, code
        // that reads GameState.inventory needs a new battle to set it.
        GameState.inventory.resetFully();
        GameState.inventory = null;
        // The 4007 background task is cancelled and cleared, so the next battle's constructor
        // starts a fresh one.
        if (GameState.tertiaryScreen != null) {
            GameState.tertiaryScreen.cancel();
            GameState.tertiaryScreen = null;
        }
        game.resetState();
        game.panel = null;
        GameState.elapsed = System.currentTimeMillis();
    }

    /**
     * Losing focus makes the screen close through subPhase -1, with mode 3 so a 4008 request is
     * sent once the actors are idle. If focus returns before that, mode goes back to 0 while
     * subPhase stays -1, and dispose then runs without the request.
     */
    public final void onFocusChanged(boolean pause) {
        if (pause) {
            GameState.mode = 3;
            subPhase = -1;
            return;
        }
        GameState.mode = 0;
    }

    /**
     * Server replies by request version: 4005 brings the opponent, 4006 answers the round report,
     * 4007 is the background task, and 4008 answers the final exit request. Result 1 is success;
     * the other results close the screen with a message or are ignored.
     */
    public final void onEvent(HttpRequestTask task, byte result) {
        if (task == null) {
            return;
        }
        done:
        switch (task.version) {
            // Success takes the opponent from the session's pending entity, and phase 1 sets it up
            // on the next frame. Result 2 closes with the generic message and result 3 with
            // message 82.
            case 4005:
                switch (result) {
                    case 1:
                        opponentSide = game.session.pendingEntity;
                        phase = 1;
                        break done;
                    case 2:
                        dispose();
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        break done;
                    case 3:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 82), (byte) 0);
                        dispose();
                        break;
                }
                return;
            // Success starts waiting for the opponent's move: the recorded action is cleared,
            // inventory.phase is set to 6 and the timer restarts at subPhase 5. Result 2 leaves
            // subPhase 4 waiting.
            case 4006:
                switch (result) {
                    case 1:
                        GameState.inventory.clear();
                        GameState.inventory.phase = 6;
                        subPhase = 5;
                        startTime = System.currentTimeMillis();
                        break done;
                    case 2:
                        break done;
                    case 3:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 82), (byte) 0);
                        dispose();
                        break;
                    case 4:
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 84), (byte) 0);
                        dispose();
                        break;
                }
                return;
            // The background task closes the screen with message 84 only when inventory.phase is 9
            // or 10; in other phases its result is ignored.
            case 4007:
                switch (result) {
                    case 1:
                        switch (GameState.inventory.phase) {
                            case 9:
                                game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 84), (byte) 0);
                                dispose();
                                return;
                            case 10:
                                game.dialog = new PopupDialog(game, GameText.errorMessage((byte) 84), (byte) 0);
                                dispose();
                                break done;
                            default:
                                return;
                        }
                    default:
                        break done;
                }
            // Reply to the request sent once the exit animations finish in subPhase -1. Both
            // success and error close the screen. The error path also shows a generic message.
            case 4008:
                switch (result) {
                    case 1:
                        dispose();
                        return;
                    case 2:
                        dispose();
                        game.dialog = new PopupDialog(game, GameText.errorMessage((byte) -1), (byte) 0);
                        break;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Not ready only while the card's anim has a positive flagD; a null slot or anim counts as
     * ready.
     */
    private static boolean isCardReady(ItemSlot slot) {
        if (slot != null && slot.anim != null && slot.anim.flagD > 0) {
            return false;
        }
        return true;
    }

    /**
     * Usable unless the creature's own copy still has a positive rank or MP is below the cost.
     * Example: 8 MP against cost 10 gives false. A null entry counts as usable.
     */
    private static boolean canUseEntry(UnitInfo2 entry, BattleState creature) {
        if (entry != null && (creature.findHazardById(entry.level).rank > 0 || creature.hero.magicPoints < entry.power)) {
            return false;
        }
        return true;
    }
}
