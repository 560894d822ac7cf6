/*
 * Runs a turn-based battle between the player's actor and an opponent actor on a 240x320 canvas,
 * advanced one step per frame from paint. After onEvent gets a successful start reply, paint loads
 * the battle animations, then on every frame redraws the board, status bars and actors and calls
 * stepTurn. The subState machine in stepTurn alternates player and enemy turns, and commits HP
 * changes only once the hit and dodge animations have finished. Keys are accepted only on the
 * player's idle turn: confirmAction routes the chosen slot to resolveAttack, applyItem, applySkill
 * or the escape prompt, and these stage their results in savedHp, pendingEffects, pendingMessage
 * and pendingSkill for stepTurn to show. chooseEnemyAction picks the enemy's move from weighted
 * skill kinds, and exitBattle restores map animations, clears battle-only state and sets the next
 * panel.
 */
package unnamed;

import java.io.DataInputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MonsterBattleScreen extends Screen
{
  /**
   * Facing the player's actor had when the screen was built; beginBattle turns the actor to facing
   * 0, and exitBattle puts this facing back after a win.
   */
  private byte playerStartMode;

  /**
   * Screen phase: 0 shows only the board while waiting for the start reply, 1 loads the battle
   * animations for one frame, and 2 is the running battle. onEvent sets 1 and beginBattle sets 2.
   */
  private byte phase;

  /**
   * Step of the turn machine in stepTurn: 0 is the player's turn, 1 and 5 finish the player's and
   * the enemy's action, 2–3 and 6–7 apply periodic totals to the enemy and the player, 4 picks the
   * enemy action, -1 waits to finish, and -2 waits for the report reply.
   */
  private byte subState;

  /**
   * Selected column, 0 to 5: 0 is the attack slot, 5 the escape slot, and 1 to 4 hold the cards
   * and skills placed on the current row.
   */
  private byte cursorSlot;

  /**
   * Row of cards and skills on show, 0 to 2. It wraps at both ends and can only move to a row that
   * hasHazardOfKind accepts.
   */
  private byte cursorRow;

  /**
   * Whose turn the banner shows: stepTurn sets 0 when play returns to the player and 1 for the
   * opponent, and canAct only lets the player act while it is 0.
   */
  private byte outcome;

  /**
   * Kind of the last action: 0 plain attack, 1 card, 2 skill. Cases 1 and 5 of stepTurn call
   * endAttack on the attacker only for 0.
   */
  private byte turnType;

  /**
   * Defender's reaction to the last action: 0 none, 1 take a hit, 2 dodge, 3 counteraction after a
   * missed agility-2 skill. Cases 1 and 5 of stepTurn map 2 and 3 to the same dodge.
   */
  private byte actionKind;

  private HumanActor playerSide;

  private HumanActor opponentSide;

  /**
   * Scrolling description for the focused card or skill. updateFocus rebuilds it and drawInfo
   * draws it.
   */
  private ScrollingText popupText;

  /**
   * Card under the cursor, set by updateFocus. When it is non-null, updateFocus leaves focusItem
   * null.
   */
  private ItemSlot focusCard;

  /**
   * Skill definition under the cursor. chooseEnemyAction also sets it to the enemy's chosen skill
   * so that applySkill can read it for either side.
   */
  private UnitInfo2 focusItem;

  private Random random;

  /**
   * Key hints drawn under each slot; index k is the label of slot k and matches the digit mapping
   * in handleDigitKey.
   */
  private String[] keyLabels = { "1", "3", "7", "9", "*", "#" };

  /**
   * Whether case 6 of stepTurn adds the player's getRangeBonus to MP. confirmAction sets it true
   * after an attack or card and false after a skill.
   */
  private boolean playerFirst;

  /**
   * Whether case 2 of stepTurn adds the enemy's getRangeBonus to MP. chooseEnemyAction sets it
   * false only when the enemy used a skill.
   */
  private boolean useBonus;

  /**
   * Stat modifiers shown over the defender when stepTurn finishes an action. The vector is created
   * once and cleared for reuse by each action.
   */
  private Vector pendingEffects;

  /**
   * Text shown over the defender with pendingEffects ("DODGE" or "COUNTERACTION"). stepTurn clears
   * it after handing it over.
   */
  private String pendingMessage;

  /**
   * Skill overlay to attach to the defender once the action has played. A self-targeted skill puts
   * its overlay on the attacker at once instead.
   */
  private Overlay pendingSkill;

  /**
   * Defender's HP after the action being played. It is computed when the action resolves but
   * written to the defender only in case 1 or 5 of stepTurn, so the HP bar drops after the
   * animation.
   */
  private int savedHp;

  public MonsterBattleScreen (GameScreen disp)
  {
    super(disp);
    this.playerFirst = true;
    this.useBonus = true;
    this.turnType = 0;
    this.actionKind = 0;
    this.pendingEffects = null;
    this.pendingMessage = null;
    this.pendingSkill = null;
    // Keeps the facing from before battle, because beginBattle overwrites the field with 0.
    this.playerSide = this.game.session.mainEntity;
    this.playerStartMode = this.playerSide.facing;
    this.opponentSide = this.game.session.getMainEntity();
    // Phase 0 draws only the board until onEvent gets a successful start reply for request 4001.
    this.phase = 0;
    GameState.loaded = true;
    // GameState.damage counts rounds. stepTurn raises it by one each time play comes back to the
    // player's turn, so the first round is 1.
    GameState.damage = 1;
    // Seeded with the clock, so hit rolls and enemy choices differ from one battle to the next.
    this.random = new Random(System.currentTimeMillis());
    // Hands the session to CombatCalculator before any calculation runs; every stat call in
    // stepTurn and in the action methods goes through it.
    CombatCalculator.setTable(disp.session);
  }

  public final void paint (Graphics g)
  {
    try
      {
        // The board is drawn on every frame, so phase 0 still shows the empty frame, banner and
        // slots while the start request is pending.
        this.drawBoard(g);
        switch (this.phase)
          {
          case 1: // '\001'
            // Phase 1 draws the waiting box and then loads both battle animations. beginBattle
            // sets phase 2, so this branch runs only once.
            GameScreen.paintWaitingBox(g);
            this.beginBattle();
            return;
          case 2: // '\002'
            this.drawBoard(g);
            this.drawInfo(g);
            this.drawStats(g);
            int chY = 10 + ResourceLoader.bgLabel.getHeight() + 2
                * ResourceLoader.bgLine.getHeight()
                + (ResourceLoader.unusedImageM == null ? 137 : ResourceLoader.unusedImageM
                    .getHeight());
            // The player stands at x 80 and the opponent at x 160 on the same ground line, drawn
            // after the board so they overlay it.
            this.playerSide.paintAt(g, 80, chY, false);
            this.opponentSide.paintAt(g, 160, chY, false);
            // stepTurn runs once per painted frame. It waits for animations by returning early, so
            // the battle moves at the repaint rate.
            this.stepTurn();
          default:
          }
      }
    catch (Exception e)
      {
        // An exception in one frame is printed and dropped, and the next repaint starts again from
        // the same state.
        e.printStackTrace();
      }
  }

  private void drawBoard (Graphics g)
  {
    // Colour 0 is black; the whole 240x320 screen is cleared before the backgrounds are layered.
    g.setColor(0);
    g.fillRect(0, 0, 240, 320);
    g.drawImage(ResourceLoader.bgLabel, 0, 0, 0);
    int y = ResourceLoader.bgLabel.getHeight();
    g.drawImage(ResourceLoader.bgLine, 0, y, 0);
    // Turn banner in the 30-pixel band under the first divider, with the text centred at x 120:
    // outcome 0 shows action text 3, 1 shows 4, -1 shows 2, and any other value leaves the band
    // empty.
    switch (this.outcome)
      {
      case -1:
        FontRegistry.fontDim.drawText(g, GameText.combatActionText((byte) 2), 120, y
            + (30 - FontRegistry.fontDim.ascent) / 2, 1);
        break;
      case 0:
        FontRegistry.fontDim.drawText(g, GameText.combatActionText((byte) 3), 120, y
            + (30 - FontRegistry.fontDim.ascent) / 2, 1);
        break;
      case 1:
        FontRegistry.fontDim.drawText(g, GameText.combatActionText((byte) 4), 120, y
            + (30 - FontRegistry.fontDim.ascent) / 2, 1);
      }
    // Moves past the banner band to the second divider. The arena image below it is optional, and
    // 137 pixels are skipped without it, so the slot bar and the actors' ground line in paint stay
    // in place.
    y += ResourceLoader.bgLine.getHeight() + 30;
    g.drawImage(ResourceLoader.bgLine, 0, y, 0);
    y += ResourceLoader.bgLine.getHeight();
    if (ResourceLoader.unusedImageM != null)
      {
        g.drawImage(ResourceLoader.unusedImageM, 0, y, 0);
        y += ResourceLoader.unusedImageM.getHeight();
      }
    else
      {
        y += 137;
      }
    g.drawImage(ResourceLoader.bgLine, 0, y, 0);
    g.drawImage(ResourceLoader.bgButton, 0, 320 - ResourceLoader.bgButton.getHeight(), 0);
    y += ResourceLoader.bgLine.getHeight() + 2;
    // Six slots each half as wide as bgLabelIcon span three icon widths. The arrow column on the
    // right, whose height is its on-screen width after rotation, is reserved before centring.
    // Example: icon 60 wide, arrow 20 high gives x = (240 - 20 - 180) / 2 = 20, and slot k starts
    // at 20 + 30k.
    int x = (240 - ResourceLoader.arrowLabel.getHeight() - 3
        * ResourceLoader.bgLabelIcon.getWidth()) / 2;
    for (int slot = 0; slot < 6; slot++)
      {
        // The selected slot is drawn from the same strip with the last argument 1 and every other
        // slot with 0.
        if (this.cursorSlot == slot)
          {
            DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, x
                + slot * (ResourceLoader.bgLabelIcon.getWidth() / 2), y, 2,
                ResourceLoader.bgLabelIcon.getWidth() / 2,
                ResourceLoader.bgLabelIcon.getHeight(), 1);
          }
        else
          {
            DrawUtils.drawImageTile(g, ResourceLoader.bgLabelIcon, x
                + slot * (ResourceLoader.bgLabelIcon.getWidth() / 2), y, 2,
                ResourceLoader.bgLabelIcon.getWidth() / 2,
                ResourceLoader.bgLabelIcon.getHeight(), 0);
          }
        // Draws the skill placed in this cell. The owned entry gives the position and cooldown,
        // and the session's definition from findAnimation gives the icon and cost.
        for (int dimRect = 0; dimRect < this.playerSide.creature.hazardCount(); dimRect++)
          {
            UnitInfo2 spec;
            UnitInfo2 dimHero;
            if ((spec = this.playerSide.creature.getHazard(dimRect)) == null)
              {
                continue;
              }
            if ((dimHero = this.game.session.findAnimation(spec.level)) == null)
              {
                continue;
              }
            // Only skills whose slotC equals the current row and whose slotB equals this column
            // are drawn, so each row works as its own page of the bar.
            if (spec.slotC != this.cursorRow || slot != spec.slotB)
              {
                continue;
              }
            if (dimHero.icon == null)
              {
                continue;
              }
            // Centres the icon inside the half-width cell horizontally and vertically.
            g.drawImage(
                dimHero.icon,
                x
                    + slot * (ResourceLoader.bgLabelIcon.getWidth() / 2)
                    + (ResourceLoader.bgLabelIcon.getWidth() / 2 - dimHero.icon
                        .getWidth()) / 2,
                y
                    + (ResourceLoader.bgLabelIcon.getHeight() - dimHero.icon.getHeight())
                    / 2, 0);
            // A skill that is recharging or costs more MP than the player has is covered by
            // alphaImage, clipped to the cell inset by 4 pixels on each side.
            if (!canUseItem(dimHero, this.playerSide.creature))
              {
                g.setClip(x + slot * (ResourceLoader.bgLabelIcon.getWidth() / 2) + 4,
                    y + 4,
                    ResourceLoader.bgLabelIcon.getWidth() / 2 - 8,
                    ResourceLoader.bgLabelIcon.getHeight() - 8);
                g.drawImage(ResourceLoader.alphaImage,
                    x + slot * (ResourceLoader.bgLabelIcon.getWidth() / 2) + 4, y + 4,
                    0);
                // Puts the clip back to the full screen so later drawing is not cut to this cell.
                g.setClip(0, 0, 240, 320);
              }
            // A positive rank is the number of turns left before the skill can be used again,
            // drawn centred over its icon.
            if (spec.rank <= 0)
              {
                continue;
              }
            FontRegistry.fontTitle.drawText(g, String.valueOf(spec.rank), x + slot
                * (ResourceLoader.bgLabelIcon.getWidth() / 2)
                + ResourceLoader.bgLabelIcon.getWidth() / 4, y
                + (ResourceLoader.bgLabelIcon.getHeight() - FontRegistry.fontTitle.ascent) / 2,
                1);
          }
        // Draws the card placed in this cell; for cards the row is anim.posX and the column
        // anim.posY, and cards without anim are skipped.
        for (int bar = 0; bar < this.playerSide.creature.monsterCount(); bar++)
          {
            ItemSlot pv;
            SceneObject d;
            if ((pv = this.playerSide.creature.getMonster(bar)) == null)
              {
                continue;
              }
            if ((d = pv.anim) == null)
              {
                continue;
              }
            if (d.posX != this.cursorRow || slot != d.posY)
              {
                continue;
              }
            if (pv.icon == null)
              {
                continue;
              }
            g.drawImage(
                pv.icon,
                x
                    + slot * (ResourceLoader.bgLabelIcon.getWidth() / 2)
                    + (ResourceLoader.bgLabelIcon.getWidth() / 2 - pv.icon.getWidth())
                    / 2,
                y
                    + (ResourceLoader.bgLabelIcon.getHeight() - pv.icon.getHeight()) / 2,
                0);
            // hasNoEffect returns false while the card's flagD countdown is above 0, so a
            // recharging card is dimmed the same way as an unusable skill.
            if (!hasNoEffect(pv))
              {
                g.setClip(x + slot * (ResourceLoader.bgLabelIcon.getWidth() / 2) + 4,
                    y + 4,
                    ResourceLoader.bgLabelIcon.getWidth() / 2 - 8,
                    ResourceLoader.bgLabelIcon.getHeight() - 8);
                g.drawImage(ResourceLoader.alphaImage,
                    x + slot * (ResourceLoader.bgLabelIcon.getWidth() / 2) + 4, y + 4,
                    0);
                g.setClip(0, 0, 240, 320);
              }
            // The remaining card countdown, flagD, is drawn only while it is above 0.
            if (d.flagD <= 0)
              {
                continue;
              }
            FontRegistry.fontTitle.drawText(g, String.valueOf(d.flagD), x + slot
                * (ResourceLoader.bgLabelIcon.getWidth() / 2)
                + ResourceLoader.bgLabelIcon.getWidth() / 4, y
                + (ResourceLoader.bgLabelIcon.getHeight() - FontRegistry.fontTitle.ascent) / 2,
                1);
          }
        // Key hint at the lower right of each cell, 4 pixels in from its right edge.
        FontRegistry.fontDim.drawText(g, this.keyLabels[slot], x + (slot + 1)
            * (ResourceLoader.bgLabelIcon.getWidth() / 2) - 4, y
            + ResourceLoader.bgLabelIcon.getHeight() - 3, 40);
      }
    // The attack icon always fills slot 0 and the escape icon slot 5, drawn after the loop on top
    // of anything placed there.
    g.drawImage(ResourceLoader.iconAttack, x
        + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconAttack.getWidth())
        / 2, y + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconAttack.getHeight())
        / 2, 0);
    g.drawImage(ResourceLoader.iconEscape, x + 5
        * (ResourceLoader.bgLabelIcon.getWidth() / 2)
        + (ResourceLoader.bgLabelIcon.getWidth() / 2 - ResourceLoader.iconEscape.getWidth())
        / 2, y + (ResourceLoader.bgLabelIcon.getHeight() - ResourceLoader.iconEscape.getHeight())
        / 2, 0);
    // The up arrow, labelled "2", appears only when the row above, wrapping from 0 to 2, passes
    // hasHazardOfKind. This is the same test keyPressed uses, so the arrows show exactly the moves
    // allowed.
    byte nextRow = (byte) (this.cursorRow - 1 < 0 ? 2 : this.cursorRow - 1);
    if (this.playerSide.creature.hasHazardOfKind(nextRow))
      {
        DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 240 - ResourceLoader.arrowLabel.getHeight(),
            y, DrawUtils.ROTATE_270);
        FontRegistry.fontDim.drawText(g, "2", 240 - ResourceLoader.arrowLabel.getHeight() / 2, y
            + ResourceLoader.arrowLabel.getWidth() - FontRegistry.fontDim.ascent, 1);
      }
    // Same check for the row below, wrapping from 2 to 0, shown with the down arrow and "8".
    nextRow = (byte) (this.cursorRow + 1 > 2 ? 0 : this.cursorRow + 1);
    if (this.playerSide.creature.hasHazardOfKind(nextRow))
      {
        DrawUtils.drawImage(g, ResourceLoader.arrowLabel, 240 - ResourceLoader.arrowLabel.getHeight(),
            y + ResourceLoader.bgLabelIcon.getHeight()
                - ResourceLoader.arrowLabel.getWidth(), DrawUtils.ROTATE_90);
        FontRegistry.fontDim.drawText(g, "8", 240 - ResourceLoader.arrowLabel.getHeight() / 2, y
            + ResourceLoader.bgLabelIcon.getHeight()
            - ResourceLoader.arrowLabel.getWidth() - 2, 1);
      }
    this.game.paintSoftKeys(g, "SELECT", null, false);
  }

  private void drawInfo (Graphics g)
  {
    // Baseline of the description line, one text line above the bottom button bar.
    int textY = 320 - ResourceLoader.bgButton.getHeight() - FontRegistry.fontGold.ascent
        - FontRegistry.fontGold.descent;
    // The attack and escape slots show fixed texts 0 and 1 and ignore the focus fields, which
    // updateFocus does not refresh for these slots.
    switch (this.cursorSlot)
      {
      case 0: // '\000'
        FontRegistry.fontGold.drawText(g, GameText.combatActionText((byte) 0), 120, textY,
            1);
        return;
      case 5: // '\005'
        FontRegistry.fontGold.drawText(g, GameText.combatActionText((byte) 1), 120, textY,
            1);
        return;
      }
    // A focused card shows its title. With no subtitle the title is centred at x 120; with a
    // subtitle the title moves one line up, left-aligned at x 5 with a colon, and the subtitle
    // scrolls on the text line.
    if (this.focusCard != null)
      {
        if (!StringUtil.isBlank(this.focusCard.title))
          {
            String label = this.focusCard.title;
            if (StringUtil.isBlank(this.focusCard.subtitle))
              {
                FontRegistry.fontDim.drawText(g, label, 120, textY, 1);
              }
            else
              {
                FontRegistry.fontDim.drawText(g, label + ":", 5, textY
                    - FontRegistry.fontDim.ascent - FontRegistry.fontDim.descent, 4);
              }
          }
        // popupText is non-null here because updateFocus builds it whenever the focused card has a
        // non-blank subtitle.
        if (!StringUtil.isBlank(this.focusCard.subtitle))
          {
            this.popupText.drawScrolling(g, 5, textY, 230);
          }
      }
    else if (this.focusItem != null)
      {
        // A focused skill uses its name as the label and its title as the scrolling text,
        // following the same layout as a card.
        if (!StringUtil.isBlank(this.focusItem.name))
          {
            String label = this.focusItem.name;
            if (StringUtil.isBlank(this.focusItem.title))
              {
                FontRegistry.fontDim.drawText(g, label, 120, textY, 1);
              }
            else
              {
                FontRegistry.fontDim.drawText(g, label + ":", 5, textY
                    - FontRegistry.fontDim.ascent - FontRegistry.fontDim.descent, 4);
              }
          }
        if (this.popupText != null)
          {
            this.popupText.drawScrolling(g, 5, textY, 230);
          }
      }
  }

  private void drawStats (Graphics g)
  {
    // Left panel for the global hero in GameState.gameLoop, with a head icon chosen from the game
    // loop's current and last phase.
    g.drawImage(ResourceLoader.statusImage, 0, 0, 0);
    g.drawImage(ResourceLoader.getHeadIcon(GameState.gameLoop.phase,
        GameState.gameLoop.lastPhase), 0, 0, 0);
    // Bars are three 1-pixel rows scaled to 59 pixels. Example: 30 HP of 120 gives 30 * 59 / 120 =
    // 14 pixels.
    int hpW = GameState.gameLoop.hero.hitPoints * 59
        / GameState.gameLoop.hero.maxHitPoints;
    DrawUtils.fillRect(g, 14199692, 43, 11, hpW, 1);
    DrawUtils.fillRect(g, 16724736, 43, 12, hpW, 1);
    DrawUtils.fillRect(g, 13369395, 43, 13, hpW, 1);
    int mpW = GameState.gameLoop.hero.magicPoints * 59
        / GameState.gameLoop.hero.maxMagicPoints;
    // Difficulty 1 and 3 use one set of three MP bar colours and every other difficulty uses the
    // second set; the opponent's bars follow the same rule.
    if (GameState.gameLoop.difficulty == 1
        || GameState.gameLoop.difficulty == 3)
      {
        DrawUtils.fillRect(g, 15714443, 43, 17, mpW, 1);
        DrawUtils.fillRect(g, 16753152, 43, 18, mpW, 1);
        DrawUtils.fillRect(g, 11957250, 43, 19, mpW, 1);
      }
    else
      {
        DrawUtils.fillRect(g, 9090522, 43, 17, mpW, 1);
        DrawUtils.fillRect(g, 4031681, 43, 18, mpW, 1);
        DrawUtils.fillRect(g, 3238555, 43, 19, mpW, 1);
      }
    // The experience bar is scaled to 62 pixels against nextExperience.
    int epW = GameState.gameLoop.hero.experience * 62
        / GameState.gameLoop.hero.nextExperience;
    DrawUtils.fillRect(g, 11786635, 43, 23, epW, 1);
    DrawUtils.fillRect(g, 8503358, 43, 24, epW, 1);
    DrawUtils.fillRect(g, 6855218, 43, 25, epW, 1);
    // The panel shows the game loop's turnCounter after "LV ".
    FontRegistry.fontMono.drawText(g, "LV "
        + GameState.gameLoop.turnCounter, 45, 30, 4);
    int lx = 0;
    int ly = ResourceLoader.statusImage.getHeight();
    // The player's battle items are laid out left to right under the panel, each icon taking its
    // own width.
    for (int ic = 0; ic < this.playerSide.creature.itemCount(); ic++)
      {
        ItemInfo2 item = this.playerSide.creature.getItem(ic);
        ItemInfo2 info;
        // The icon comes from the session's item table by itemId; an entry without an icon takes
        // no space in the row.
        if ((info = this.game.session.findHitBox(item.itemId)).icon == null)
          {
            continue;
          }
        g.drawImage(info.icon, lx, ly, 0);
        lx += info.icon.getWidth();
        // lx has already moved past the icon, so a positive quantity is drawn at the icon's right
        // edge, at its bottom minus the font ascent.
        if (item.quantity <= 0)
          {
            continue;
          }
        FontRegistry.fontMono.drawText(g, String.valueOf(item.quantity), lx, ly
            + info.icon.getHeight()
            - FontRegistry.fontMono.ascent, 8);
      }
    // The opponent's panel is the same image flipped horizontally against the right edge, with its
    // logo or the default monster icon on top.
    DrawUtils.drawImage(g, ResourceLoader.statusImage, 240 - ResourceLoader.statusImage.getWidth(),
        0, DrawUtils.FLIP_HORIZONTAL);
    if (this.opponentSide.creature.logo == null)
      {
        g.drawImage(ResourceLoader.iconMonster, 240 - ResourceLoader.iconMonster.getWidth(),
            0, 0);
      }
    else
      {
        g.drawImage(this.opponentSide.creature.logo, 240 - this.opponentSide.creature.logo.getWidth(), 0, 0);
      }
    int barW;
    // A zero maximum gives a zero-width bar instead of a division by zero.
    if (this.opponentSide.creature.hero.maxHitPoints == 0)
      {
        barW = 0;
      }
    else
      {
        barW = this.opponentSide.creature.hero.hitPoints * 59
            / this.opponentSide.creature.hero.maxHitPoints;
      }
    // The opponent's bars grow leftwards from x 197, mirroring the player's bars that grow
    // rightwards from x 43.
    DrawUtils.drawLine(g, 14199692, 197, 11, 197 - barW, 11);
    DrawUtils.drawLine(g, 16724736, 197, 12, 197 - barW, 12);
    DrawUtils.drawLine(g, 13369395, 197, 13, 197 - barW, 13);
    if (this.opponentSide.creature.hero.maxMagicPoints == 0)
      {
        barW = 0;
      }
    else
      {
        barW = this.opponentSide.creature.hero.magicPoints * 59
            / this.opponentSide.creature.hero.maxMagicPoints;
      }
    if (this.opponentSide.creature.difficulty == 1
        || this.opponentSide.creature.difficulty == 3)
      {
        DrawUtils.drawLine(g, 15714443, 197, 17, 197 - barW, 17);
        DrawUtils.drawLine(g, 16753152, 197, 18, 197 - barW, 18);
        DrawUtils.drawLine(g, 11957250, 197, 19, 197 - barW, 19);
      }
    else
      {
        DrawUtils.drawLine(g, 9090522, 197, 17, 197 - barW, 17);
        DrawUtils.drawLine(g, 4031681, 197, 18, 197 - barW, 18);
        DrawUtils.drawLine(g, 3238555, 197, 19, 197 - barW, 19);
      }
    String levelText = "LV "
        + this.opponentSide.creature.turnCounter;
    // The level text is measured so that it ends at x 195, right-aligned against the mirrored
    // panel.
    FontRegistry.fontMono.drawText(g, levelText, 195
        - FontRegistry.fontMono.measureText(levelText.toCharArray()), 30, 4);
    // The opponent's items are laid out right to left from the screen edge, each moving lx left by
    // its icon width before drawing.
    lx = 240;
    ly = ResourceLoader.statusImage.getHeight();
    for (int i = 0; i < this.opponentSide.creature.itemCount(); i++)
      {
        ItemInfo2 it = this.opponentSide.creature.getItem(i);
        ItemInfo2 info;
        if ((info = this.game.session.findHitBox(it.itemId)).icon == null)
          {
            continue;
          }
        lx -= info.icon.getWidth();
        g.drawImage(info.icon, lx, ly, 0);
        if (it.quantity <= 0)
          {
            continue;
          }
        FontRegistry.fontMono.drawText(g, String.valueOf(it.quantity), lx
            + info.icon.getWidth(), ly + info.icon.getHeight()
            - FontRegistry.fontMono.ascent, 8);
      }
  }

  private void beginBattle ()
  {
    // Loads the battle (alternate) animation data and image into the image slot used by each
    // actor, then puts both into state 1.
    ImageSlots.loadEntry(this.playerSide.getPower(),
        GameState.gameLoop.animation.openAltStream(),
        GameState.gameLoop.animation.altImage);
    this.playerSide.setState((byte) 1);
    // The player is turned to facing 0 and the opponent to facing 4, both in the field and through
    // setFacing, so they face each other.
    this.playerSide.facing = 0;
    this.playerSide.setFacing((byte) 0);
    ImageSlots.loadEntry(this.opponentSide.getId(), this.game.session
        .getMainEntity().creature.animation.openAltStream(),
        this.game.session.getMainEntity().creature.animation.altImage);
    this.opponentSide.setState((byte) 1);
    this.opponentSide.facing = 4;
    this.opponentSide.setFacing((byte) 4);
    // Seeds savedHp with the opponent's current HP before any action has resolved.
    this.savedHp = this.opponentSide.creature.hero.hitPoints;
    this.phase = 2;
  }

  private void updateFocus ()
  {
    // Slots 0 and 5 need no focus, so they return before the focus fields are cleared.
    if (this.cursorSlot <= 0 || this.cursorSlot >= 5)
      {
        return;
      }
    this.focusCard = null;
    this.focusItem = null;
    ItemSlot card;
    // A card at the cursor cell takes priority over a skill at the same cell.
    if ((card = this.playerSide.creature.findMonsterAt(this.cursorSlot,
        this.cursorRow)) == null)
      {
        UnitInfo2 hazard;
        if ((hazard = this.playerSide.creature.findHazardAt(this.cursorSlot,
            this.cursorRow)) == null)
          {
            // An empty cell leaves both focus fields null, so drawInfo shows nothing for it.
            this.popupText = null;
            return;
          }
        // Stores the session's definition rather than the owned entry; confirmAction and
        // applySkill read cost and effects from it, and look up the owned entry again for the
        // cooldown.
        this.focusItem = this.game.session.findAnimation(hazard.level);
        if (!StringUtil.isBlank(this.focusItem.title))
          {
            this.popupText = new ScrollingText(FontRegistry.fontGreen,
                this.focusItem.title, 240, 320);
          }
        else
          {
            this.popupText = null;
          }
      }
    else
      {
        SceneObject effect;
        // A card without anim cannot be used and is not focused, so confirmAction ignores it.
        if ((effect = card.anim) != null)
          {
            this.focusCard = card;
            if (!StringUtil.isBlank(card.subtitle))
              {
                this.popupText = new ScrollingText(FontRegistry.fontGreen, card.subtitle,
                    240, 320);
                return;
              }
            this.popupText = null;
            return;
          }
        this.popupText = null;
      }
  }

  private void stepTurn ()
  {
    switch (this.subState)
      {
      // Reached after endBattle or a focus loss. It waits for both actors to finish their
      // animations, then either sends the result as request 4002 and parks in state -2 until
      // onEvent answers, or leaves at once when mode is 0.
      case -1:
        if (!this.playerSide.isReady() || !this.opponentSide.isReady())
          {
            return;
          }
        if (GameState.mode > 0)
          {
            this.subState = -2;
            this.game.requestServer((byte) 0, true, true,
                (short) 4002, GameState.pendingText);
            return;
          }
        this.exitBattle();
        break;
      case 0: // '\000'
        // A player who is not stunned waits here for input; canAct lets keys through only in this
        // state.
        if (!CombatCalculator.hasStunEffect(this.playerSide.creature))
          {
            break;
          }
        // A stunned player skips the turn. If the enemy is already dead the battle is won before
        // anything else.
        if (this.opponentSide.creature.hero.hitPoints <= 0)
          {
            this.endBattle((byte) 1);
            return;
          }
        this.playerSide.setSpeech("SLEEP", null);
        // computeSideTotals gives the periodic amounts for the side in the first argument. Here it
        // is the enemy, as in case 2, so a stunned player passes straight into the enemy's turn.
        int[] totals = CombatCalculator.computeSideTotals(
            this.opponentSide.creature, this.playerSide.creature);
        int hpBonus = CombatCalculator.getBonusHealth(this.opponentSide.creature);
        int mpBonus = CombatCalculator.getRangeBonus(this.opponentSide.creature);
        // HP and MP bonuses are added first and each non-zero total after them. Example: 40 HP,
        // bonus 5, totals {-12, 0, 3} gives 36, with only -12 and +3 shown over the enemy.
        int hp = this.opponentSide.creature.hero.hitPoints + hpBonus;
        int mp = this.opponentSide.creature.hero.magicPoints + mpBonus;
        // A null totals value means there are no periodic effects to show. The code then moves
        // straight to the enemy's decision; with effects it goes on to case 3 once the speech
        // finishes.
        if (totals == null)
          {
            this.outcome = 1;
            this.subState = 3;
          }
        else
          {
            Vector list = new Vector();
            for (int i = 0; i < totals.length; i++)
              {
                if (totals[i] != 0)
                  {
                    hp += totals[i];
                    list.addElement(new StatModifier(totals[i], (byte) 1, false));
                  }
              }
            this.opponentSide.setSpeech(null, list);
            this.subState = 3;
          }
        // Both values are clamped to 0 and the maximum before being stored, so a large heal cannot
        // exceed the cap and a large drain stops at 0.
        if (hp < 0)
          {
            hp = 0;
          }
        else if (hp > this.opponentSide.creature.hero.maxHitPoints)
          {
            hp = this.opponentSide.creature.hero.maxHitPoints;
          }
        if (mp < 0)
          {
            mp = 0;
          }
        else if (mp > this.opponentSide.creature.hero.maxMagicPoints)
          {
            mp = this.opponentSide.creature.hero.maxMagicPoints;
          }
        this.opponentSide.creature.hero.hitPoints = hp;
        this.opponentSide.creature.hero.magicPoints = mp;
        return;
      case 1: // '\001'
        // Waits for the player's attack, swing or cast animation to finish before the enemy
        // reacts.
        if (!this.playerSide.isReady())
          {
            break;
          }
        switch (this.turnType)
          {
          case 0:
            // Only a plain attack needs endAttack; cards and skills go straight to the defender's
            // reaction.
            this.playerSide.endAttack();
            switch (this.actionKind)
              {
              case 1:
                this.opponentSide.beHit();
                break;
              case 2:
              case 3:
                this.opponentSide.dodge();
                break;
              }
            break;
          case 1:
          case 2:
            switch (this.actionKind)
              {
              case 1:
                this.opponentSide.beHit();
                break;
              case 2:
              case 3:
                this.opponentSide.dodge();
                break;
              }
            break;
          }
        // Shows the staged message and damage numbers over the enemy, then resets the staging
        // fields so the enemy's own action starts empty.
        this.opponentSide.setSpeech(this.pendingMessage,
            this.pendingEffects);
        this.pendingMessage = null;
        if (this.pendingEffects != null)
          {
            this.pendingEffects.removeAllElements();
          }
        // A pending skill overlay goes on the enemy, which is the target of the player's action.
        if (this.pendingSkill != null)
          {
            this.opponentSide.overlay = this.pendingSkill;
          }
        this.pendingSkill = null;
        this.subState = 2;
        // Commits the enemy's HP computed when the action resolved. The state then falls through
        // into case 2 in the same call, which proceeds only if both actors are already ready.
        this.opponentSide.creature.hero.hitPoints = this.savedHp;
      case 2: // '\002'
        if (!this.playerSide.isReady() || !this.opponentSide.isReady())
          {
            break;
          }
        // Checked after the commit, so a lethal player hit ends the battle before the enemy's turn
        // starts.
        if (this.opponentSide.creature.hero.hitPoints <= 0)
          {
            this.endBattle((byte) 1);
            return;
          }
        totals = CombatCalculator.computeSideTotals(this.opponentSide.creature,
            this.playerSide.creature);
        hpBonus = CombatCalculator.getBonusHealth(this.opponentSide.creature);
        mpBonus = 0;
        // useBonus is false after the enemy used a skill, so its range bonus is skipped for that
        // turn.
        if (this.useBonus)
          {
            mpBonus = CombatCalculator.getRangeBonus(this.opponentSide.creature);
          }
        hp = this.opponentSide.creature.hero.hitPoints + hpBonus;
        mp = this.opponentSide.creature.hero.magicPoints + mpBonus;
        // With no totals the enemy goes straight to its decision in case 4; with totals, case 3
        // waits for the numbers to play first.
        if (totals == null)
          {
            this.outcome = 1;
            this.subState = 4;
          }
        else
          {
            Vector list = new Vector();
            for (int i = 0; i < totals.length; i++)
              {
                if (totals[i] != 0)
                  {
                    hp += totals[i];
                    list.addElement(new StatModifier(totals[i],
                        (byte) 1, false));
                  }
              }
            this.opponentSide.setSpeech(null, list);
            this.subState = 3;
          }
        if (hp < 0)
          {
            hp = 0;
          }
        else if (hp > this.opponentSide.creature.hero.maxHitPoints)
          {
            hp = this.opponentSide.creature.hero.maxHitPoints;
          }
        if (mp < 0)
          {
            mp = 0;
          }
        else if (mp > this.opponentSide.creature.hero.maxMagicPoints)
          {
            mp = this.opponentSide.creature.hero.maxMagicPoints;
          }
        this.opponentSide.creature.hero.hitPoints = hp;
        this.opponentSide.creature.hero.magicPoints = mp;
        return;
      case 3: // '\003'
        if (!this.playerSide.isReady() || !this.opponentSide.isReady())
          {
            break;
          }
        // Advances the enemy's timed effects once the totals have been shown. Death from them is
        // checked here before the enemy may act.
        CombatCalculator.tickEffects(this.opponentSide.creature, false);
        if (this.opponentSide.creature.hero.hitPoints <= 0)
          {
            this.endBattle((byte) 1);
            return;
          }
        this.outcome = 1;
        this.subState = 4;
        return;
      case 4: // '\004'
        // Enemy cooldowns tick before the stun check, so they also count down on a turn it loses
        // to sleep.
        CombatCalculator.tickCooldowns(this.opponentSide.creature);
        if (!CombatCalculator.hasStunEffect(this.opponentSide.creature))
          {
            // chooseEnemyAction resolves the move and stages its results; case 5 plays them once
            // the enemy's animation is done.
            this.chooseEnemyAction();
            this.subState = 5;
            return;
          }
        // A stunned enemy shows "SLEEP" and skips to the player's periodic totals in case 6.
        this.opponentSide.setSpeech("SLEEP", null);
        this.subState = 6;
        return;
      case 5: // '\005'
        // Mirror of case 1 with the roles swapped: it waits for the enemy's animation, plays the
        // player's reaction, and attaches the staged overlay to the player.
        if (!this.opponentSide.isReady())
          {
            break;
          }
        switch (this.turnType)
          {
          case 0:
            this.opponentSide.endAttack();
            switch (this.actionKind)
              {
              case 1:
                this.playerSide.beHit();
                break;
              case 2:
              case 3:
                this.playerSide.dodge();
                break;
              }
            break;
          case 1:
          case 2:
            switch (this.actionKind)
              {
              case 1:
                this.playerSide.beHit();
                break;
              case 2:
              case 3:
                this.playerSide.dodge();
                break;
              }
            break;
          }
        this.playerSide.setSpeech(this.pendingMessage,
            this.pendingEffects);
        this.pendingMessage = null;
        if (this.pendingEffects != null)
          {
            this.pendingEffects.removeAllElements();
          }
        if (this.pendingSkill != null)
          {
            this.playerSide.overlay = this.pendingSkill;
          }
        this.pendingSkill = null;
        this.subState = 6;
        // Commits the player's HP from the enemy's action and falls through into case 6 in the
        // same call.
        this.playerSide.creature.hero.hitPoints = this.savedHp;
      case 6: // '\006'
        if (!this.playerSide.isReady() || !this.opponentSide.isReady())
          {
            break;
          }
        // A player at 0 HP loses the battle before any periodic healing can apply.
        if (this.playerSide.creature.hero.hitPoints <= 0)
          {
            this.endBattle((byte) 2);
            return;
          }
        hpBonus = CombatCalculator.getBonusHealth(this.playerSide.creature);
        mpBonus = 0;
        // playerFirst is false after the player used a skill, so the player's range bonus is
        // skipped this round.
        if (this.playerFirst)
          {
            mpBonus = CombatCalculator.getRangeBonus(this.playerSide.creature);
          }
        hp = this.playerSide.creature.hero.hitPoints + hpBonus;
        mp = this.playerSide.creature.hero.magicPoints + mpBonus;
        if ((totals = CombatCalculator.computeSideTotals(
            this.playerSide.creature, this.opponentSide.creature)) == null)
          {
            // With no totals the round ends at once: the round counter rises, the banner returns
            // to the player, and the player's cooldowns tick.
            GameState.damage += 1;
            this.outcome = 0;
            this.subState = 0;
            CombatCalculator.tickCooldowns(this.playerSide.creature);
          }
        else
          {
            Vector list = new Vector();
            for (int i = 0; i < totals.length; i++)
              {
                if (totals[i] != 0)
                  {
                    hp += totals[i];
                    list.addElement(new StatModifier(totals[i],
                        (byte) 1, false));
                  }
              }
            this.playerSide.setSpeech(null, list);
            // With totals, case 7 waits for the numbers to play before ticking the player's
            // effects.
            this.subState = 7;
          }
        if (hp < 0)
          {
            hp = 0;
          }
        else if (hp > this.playerSide.creature.hero.maxHitPoints)
          {
            hp = this.playerSide.creature.hero.maxHitPoints;
          }
        if (mp < 0)
          {
            mp = 0;
          }
        else if (mp > this.playerSide.creature.hero.maxMagicPoints)
          {
            mp = this.playerSide.creature.hero.maxMagicPoints;
          }
        this.playerSide.creature.hero.hitPoints = hp;
        this.playerSide.creature.hero.magicPoints = mp;
        return;
      case 7: // '\007'
        if (!this.playerSide.isReady() || !this.opponentSide.isReady())
          {
            break;
          }
        // The player's timed effects tick after their totals have been shown, and death from them
        // is checked before a new round starts.
        CombatCalculator.tickEffects(this.playerSide.creature, false);
        if (this.playerSide.creature.hero.hitPoints <= 0)
          {
            this.endBattle((byte) 2);
            return;
          }
        // Same round end as the no-totals path of case 6.
        GameState.damage += 1;
        this.outcome = 0;
        this.subState = 0;
        CombatCalculator.tickCooldowns(this.playerSide.creature);
      }
  }

  private void endBattle (byte outcome)
  {
    // 1 is a win and 2 a loss: the result goes into GameState.mode for the report, state -1 waits
    // for the death animation, and only the losing side plays die().
    switch (outcome)
      {
      case 1: // '\001'
      case 2: // '\002'
        GameState.mode = outcome;
        this.subState = -1;
        if (outcome == 1)
          {
            this.opponentSide.die();
          }
        else
          {
            this.playerSide.die();
          }
        return;
      case 3: // '\003'
        // Escape only opens a confirmation dialog of type 2; the turn state is not changed here.
        this.game.dialog = new PopupDialog(this.game,
            GameText.confirmPrompt((byte) 15), (byte) 2);
      }
  }

  private boolean canAct (boolean forPlayer)
  {
    // No input is accepted before both battle animations are loaded in phase 2.
    if (this.phase != 2)
      {
        return false;
      }
    if (forPlayer)
      {
        // The player may act only on an idle own turn, outcome 0 and state 0, and not while
        // stunned, since case 0 then runs the skipped turn itself.
        if (this.outcome == 0 && this.subState == 0
            && !CombatCalculator.hasStunEffect(this.playerSide.creature))
          {
            return true;
          }
      }
    else if (this.outcome == 1 && this.subState == 3)
      {
        // For the opponent the same test accepts outcome 1 in state 3.
        return true;
      }
    return false;
  }

  public final void handleKey(int key) {
    // Routes every key to keyPressed.
    this.keyPressed(key);
  }

  public final void keyPressed (int code)
  {
    // Keys pressed outside the player's idle turn are dropped rather than queued.
    if (!this.canAct(true))
      {
        return;
      }
    if (FontRegistry.isLeftKey(code, false))
      {
        // Left and right move through all six slots, wrapping from 0 to 5 and back, and refresh
        // the focus for the new cell.
        this.cursorSlot -= 1;
        if (this.cursorSlot < 0)
          {
            this.cursorSlot = 5;
          }
        this.updateFocus();
      }
    else if (FontRegistry.isRightKey(code, false))
      {
        this.cursorSlot += 1;
        if (this.cursorSlot > 5)
          {
            this.cursorSlot = 0;
          }
        this.updateFocus();
      }
    else if (FontRegistry.isUpKey(code, false))
      {
        // Up and down move only when the target row passes hasHazardOfKind; otherwise the row and
        // the focus stay unchanged.
        byte nextRow = (byte) (this.cursorRow - 1 < 0 ? 2
            : this.cursorRow - 1);
        if (this.playerSide.creature.hasHazardOfKind(nextRow))
          {
            this.cursorRow -= 1;
            if (this.cursorRow < 0)
              {
                this.cursorRow = 2;
              }
            this.updateFocus();
          }
      }
    else if (FontRegistry.isDownKey(code, false))
      {
        byte nextRow = (byte) (this.cursorRow + 1 > 2 ? 0
            : this.cursorRow + 1);
        if (this.playerSide.creature.hasHazardOfKind(nextRow))
          {
            this.cursorRow += 1;
            if (this.cursorRow > 2)
              {
                this.cursorRow = 0;
              }
            this.updateFocus();
          }
      }
    else if (FontRegistry.isFireKey(code, false))
      {
        // The focus is refreshed before confirming, so the action uses the cell under the cursor
        // even if its contents changed since the cursor moved.
        this.updateFocus();
        this.confirmAction(this.cursorSlot);
      }
    else
      {
        // Any other key is treated as a keypad shortcut.
        this.handleDigitKey(code);
      }
  }

  private void handleDigitKey (int code)
  {
    // The codes are the character values of the labels in keyLabels. Each shortcut selects its
    // slot and confirms it at once, in the order 1, 3, 7, 9, * and # for slots 0 to 5.
    switch (code)
      {
      // Slots 5 and 0 need no focus, so their shortcuts skip updateFocus.
      case 35: // '#'
        this.cursorSlot = 5;
        this.confirmAction(this.cursorSlot);
        break;
      case 42: // '*'
        this.cursorSlot = 4;
        this.updateFocus();
        this.confirmAction(this.cursorSlot);
        break;
      case 49: // '1'
        this.cursorSlot = 0;
        this.confirmAction(this.cursorSlot);
        break;
      case 51: // '3'
        this.cursorSlot = 1;
        this.updateFocus();
        this.confirmAction(this.cursorSlot);
        break;
      case 55: // '7'
        this.cursorSlot = 2;
        this.updateFocus();
        this.confirmAction(this.cursorSlot);
        break;
      case 57: // '9'
        this.cursorSlot = 3;
        this.updateFocus();
        this.confirmAction(this.cursorSlot);
        break;
      }
  }

  private void confirmAction (byte action)
  {
    switch (action)
      {
      case 0: // '\000'
        // A plain attack resolves at once; stepTurn state 1 then plays it out and commits the
        // damage.
        this.resolveAttack(this.playerSide, this.opponentSide);
        this.playerFirst = true;
        this.subState = 1;
        break;
      case 5: // '\005'
        this.endBattle((byte) 3);
        break;
      default:
        // For a card or skill, focus comes from updateFocus. If both fields are null the key does
        // nothing and the turn stays open.
        if (this.focusCard != null)
          {
            // A card still counting down shows prompt 34 and keeps the turn open.
            if (this.focusCard.anim.flagD > 0)
              {
                this.game.dialog = new PopupDialog(this.game,
                    GameText.confirmPrompt((byte) 34), (byte) 0);
                return;
              }
            this.applyItem(this.playerSide, this.opponentSide);
            this.playerFirst = true;
            this.subState = 1;
          }
        else if (this.focusItem != null)
          {
            // A skill whose owned entry still has a positive rank shows prompt 35 instead of being
            // used.
            if (this.playerSide.creature.findHazardById(this.focusItem.level).rank > 0)
              {
                this.game.dialog = new PopupDialog(this.game,
                    GameText.confirmPrompt((byte) 35), (byte) 0);
                return;
              }
            // The MP check happens here, before applySkill deducts the cost. Example: 12 MP and a
            // cost of 15 leaves -3, so the no-magic text for the player's difficulty is shown.
            int left = this.playerSide.creature.hero.magicPoints
                - this.focusItem.power;
            String noMagicMsg = GameText.combatActionText((byte) 5);
            switch (this.playerSide.creature.difficulty)
              {
              case 1: // '\001'
                noMagicMsg = GameText.combatActionText((byte) 6);
                break;
              case 3: // '\003'
                noMagicMsg = GameText.combatActionText((byte) 7);
              }
            if (left < 0)
              {
                this.game.dialog = new PopupDialog(this.game,
                    noMagicMsg, (byte) 0);
                return;
              }
            this.applySkill(this.playerSide, this.opponentSide);
            // playerFirst is false only after a skill, which makes case 6 skip the player's range
            // bonus this round.
            this.playerFirst = false;
            this.subState = 1;
          }
        break;
      }
  }

  private void resolveAttack (HumanActor attacker, HumanActor defender)
  {
    this.turnType = 0;
    // Both chances are on a 0–999 scale, matched against a roll of |nextInt() % 1000|.
    int hitChance = CombatCalculator.computeHitChance(attacker.creature,
        defender.creature);
    int critChance = CombatCalculator.computeDamage(attacker.creature,
        defender.creature);
    int roll;
    // Roll up to hitChance is a normal hit, up to hitChance + critChance a double hit, and
    // anything above is a miss. Example: chances 700 and 100 make 650 a hit, 750 a critical and
    // 900 a dodge.
    if ((roll = Math.abs(this.random.nextInt() % 1000)) <= hitChance)
      {
        attacker.startAttack(false);
        this.actionKind = 1;
        // Base damage is adjusted by the defender's tempo bonus and the attacker's tempo penalty,
        // both computed from the base value, and never drops below 1.
        int dmg = CombatCalculator.rollAttack(attacker.creature, defender.creature);
        dmg += CombatCalculator.sumTempoBonus(defender.creature, dmg)
            + CombatCalculator.sumTempoPenalty(attacker.creature, dmg);
        if (dmg < 1)
          {
            dmg = 1;
          }
        // The defender's new HP is clamped and only staged in savedHp; stepTurn writes it after
        // the hit animation.
        int hp = defender.creature.hero.hitPoints - dmg;
        if (hp < 0)
          {
            hp = 0;
          }
        else if (hp > defender.creature.hero.maxHitPoints)
          {
            hp = defender.creature.hero.maxHitPoints;
          }
        this.savedHp = hp;
        // The shared vector is created on first use and cleared afterwards, so it holds only this
        // action's damage number.
        if (this.pendingEffects == null)
          {
            this.pendingEffects = new Vector();
          }
        else
          {
            this.pendingEffects.removeAllElements();
          }
        this.pendingEffects.addElement(new StatModifier(-dmg,
            (byte) 1, false));
        // Unlike HP, the MP gain from dealing and from taking damage is applied to both sides at
        // once, each clamped to 0 and its maximum.
        int mpDelta = CombatCalculator.computeHealAmount(attacker.creature, true, dmg);
        int mp = attacker.creature.hero.magicPoints + mpDelta;
        if (mp < 0)
          {
            mp = 0;
          }
        else if (mp > attacker.creature.hero.maxMagicPoints)
          {
            mp = attacker.creature.hero.maxMagicPoints;
          }
        attacker.creature.hero.magicPoints = mp;
        mpDelta = CombatCalculator.computeHealAmount(defender.creature, false, dmg);
        mp = defender.creature.hero.magicPoints + mpDelta;
        if (mp < 0)
          {
            mp = 0;
          }
        else if (mp > defender.creature.hero.maxMagicPoints)
          {
            mp = defender.creature.hero.maxMagicPoints;
          }
        defender.creature.hero.magicPoints = mp;
      }
    else if (roll <= critChance + hitChance)
      {
        // Critical branch: it plays the critical attack animation and doubles the base roll before
        // the tempo adjustments. Example: base 10 becomes 20, and +3 and -5 bring it to 18.
        attacker.startAttack(true);
        this.actionKind = 1;
        int dmg = CombatCalculator.rollAttack(attacker.creature, defender.creature) * 2;
        dmg += CombatCalculator.sumTempoBonus(defender.creature, dmg)
            + CombatCalculator.sumTempoPenalty(attacker.creature, dmg);
        if (dmg < 1)
          {
            dmg = 1;
          }
        int hp = defender.creature.hero.hitPoints - dmg;
        if (hp < 0)
          {
            hp = 0;
          }
        else if (hp > defender.creature.hero.maxHitPoints)
          {
            hp = defender.creature.hero.maxHitPoints;
          }
        this.savedHp = hp;
        if (this.pendingEffects == null)
          {
            this.pendingEffects = new Vector();
          }
        else
          {
            this.pendingEffects.removeAllElements();
          }
        this.pendingEffects.addElement(new StatModifier(-dmg,
            (byte) 1, false));
        int mpDelta = CombatCalculator.computeHealAmount(attacker.creature, true, dmg);
        int mp = attacker.creature.hero.magicPoints + mpDelta;
        if (mp < 0)
          {
            mp = 0;
          }
        else if (mp > attacker.creature.hero.maxMagicPoints)
          {
            mp = attacker.creature.hero.maxMagicPoints;
          }
        attacker.creature.hero.magicPoints = mp;
        mpDelta = CombatCalculator.computeHealAmount(defender.creature, false, dmg);
        mp = defender.creature.hero.magicPoints + mpDelta;
        if (mp < 0)
          {
            mp = 0;
          }
        else if (mp > defender.creature.hero.maxMagicPoints)
          {
            mp = defender.creature.hero.maxMagicPoints;
          }
        defender.creature.hero.magicPoints = mp;
      }
    else
      {
        // On a miss the defender dodges and "DODGE" is shown; savedHp keeps the current HP so the
        // commit in stepTurn changes nothing.
        attacker.startAttack(false);
        this.actionKind = 2;
        this.pendingMessage = "DODGE";
        this.savedHp = defender.creature.hero.hitPoints;
      }
  }

  private void applyItem (HumanActor attacker, HumanActor defender)
  {
    int total;
    SceneObject effect;
    if ((effect = this.focusCard.anim) != null)
      {
        // Every usable card plays the attacker's swing animation; what it does depends on
        // anim.state.
        attacker.startSwing();
        int gain;
        Vector eff;
        switch (effect.state)
          {
          // State 2 cards only apply the item from equipmentId.
          case 2: // '\002'
            this.applyEquipment(attacker, defender, effect.equipmentId);
            break;
          case 1: // '\001'
            // State 1 cards restore a stat by level and then also apply their equipmentId item.
            // The amount comes from scaleValue, either flat or per-mille of the maximum.
            switch (effect.level)
              {
              case 11: // '\013'
              case 15: // '\017'
                gain = scaleValue(effect.slot, effect.amount,
                    attacker.creature.hero.maxHitPoints);
                (eff = new Vector()).addElement(new StatModifier(gain, (byte) 1, false));
                attacker.setSpeech(null, eff);
                total = gain
                    + attacker.creature.hero.hitPoints;
                // HP restores are capped at the maximum but not floored.
                if (total > attacker.creature.hero.maxHitPoints)
                  {
                    total = attacker.creature.hero.maxHitPoints;
                  }
                attacker.creature.hero.hitPoints = total;
                break;
              case 12: // '\f'
              case 16: // '\020'
                // Level 12 and 16 cards restore MP with modifier kind 2 for difficulties 2, 4, 5
                // and 6; a difficulty 1 user instead gets the kind 3 restore in the case below.
                switch (attacker.creature.difficulty)
                  {
                  case 2: // '\002'
                  case 4: // '\004'
                  case 5: // '\005'
                  case 6: // '\006'
                    int mpGain = scaleValue(effect.slot, effect.amount,
                        attacker.creature.hero.maxMagicPoints);
                    (eff = new Vector()).addElement(new StatModifier(mpGain, (byte) 2, false));
                    attacker.setSpeech(null, eff);
                    total = mpGain
                        + attacker.creature.hero.magicPoints;
                    if (total > attacker.creature.hero.maxMagicPoints)
                      {
                        total = attacker.creature.hero.maxMagicPoints;
                      }
                    attacker.creature.hero.magicPoints = total;
                  }
                // falls through to the difficulty 1 restore below
              case 13: // '\r'
              case 17: // '\021'
                if (attacker.creature.difficulty == 1)
                  {
                    gain = scaleValue(effect.slot, effect.amount,
                        attacker.creature.hero.maxMagicPoints);
                    (eff = new Vector()).addElement(new StatModifier(gain, (byte) 3, false));
                    attacker.setSpeech(null, eff);
                    total = gain
                        + attacker.creature.hero.magicPoints;
                    if (total > attacker.creature.hero.maxMagicPoints)
                      {
                        total = attacker.creature.hero.maxMagicPoints;
                      }
                    attacker.creature.hero.magicPoints = total;
                  }
                break;
              case 14: // '\016'
              case 18: // '\022'
                // Level 14 and 18 cards do something only for difficulty 1 users, restoring MP
                // shown with modifier kind 4.
                if (attacker.creature.difficulty == 1)
                  {
                    gain = scaleValue(effect.slot, effect.amount,
                        attacker.creature.hero.maxMagicPoints);
                    (eff = new Vector()).addElement(new StatModifier(gain, (byte) 4, false));
                    attacker.setSpeech(null, eff);
                    total = gain
                        + attacker.creature.hero.magicPoints;
                    if (total > attacker.creature.hero.maxMagicPoints)
                      {
                        total = attacker.creature.hero.maxMagicPoints;
                      }
                    attacker.creature.hero.magicPoints = total;
                  }
                break;
              }
            this.applyEquipment(attacker, defender, effect.equipmentId);
            break;
          case 3: // '\003'
            // State 3 cards remove the attacker's item of the card's itemKind.
            attacker.creature.takeItemByKind(effect.itemKind);
            break;
          }
        ItemSlot entry;
        // Keeps a global usage count per slotId in GameState, starting at 1 and rising by 1 per
        // use, stored in a byte.
        if ((entry = GameState.findEntryById(this.focusCard.slotId)) == null)
          {
            (entry = new ItemSlot()).slotId = this.focusCard.slotId;
            entry.damage = 1;
            GameState.addEntry(entry);
          }
        else
          {
            entry.damage = (byte) (entry.damage + 1);
          }
        // Uses one charge of the card in the attacker's own card list.
        attacker.creature.damageMonster(this.focusCard.slotId,
            1, true);
        // restart the cooldown of every card of the same group
        for (int i = 0; i < attacker.creature.monsterCount(); i++)
          {
            SceneObject other;
            if ((other = (entry = attacker.creature
                .getMonster(i)).anim) == null)
              {
                continue;
              }
            // Cards count as the same group when their quantity equals the used card's quantity;
            // each such card, the used one included, restarts its countdown from flagE.
            if (entry.quantity != this.focusCard.quantity)
              {
                continue;
              }
            other.flagD = other.flagE;
          }
        // Cards cause no defender reaction, and savedHp is the defender's current HP, so the
        // commit in stepTurn leaves its HP as it is.
        this.turnType = 1;
        this.actionKind = 0;
        this.savedHp = defender.creature.hero.hitPoints;
      }
  }

  private void applySkill (HumanActor attacker, HumanActor defender)
  {
    // The cost is paid up front and floored at 0, whether or not the skill then hits.
    int left = attacker.creature.hero.magicPoints
        - this.focusItem.power;
    attacker.creature.hero.magicPoints = left < 0 ? 0 : left;
    this.turnType = 2;
    Vector selfEffects = new Vector();
    if (this.pendingEffects == null)
      {
        this.pendingEffects = new Vector();
      }
    else
      {
        this.pendingEffects.removeAllElements();
      }
    // The overlay needs both rawData and portrait. A self-targeted skill (wisdom 1) puts it on the
    // attacker now; any other holds it in pendingSkill for the defender.
    if (this.focusItem.rawData != null && this.focusItem.portrait != null)
      {
        Overlay skill = new Overlay(this.focusItem.rawData,
            this.focusItem.portrait);
        if (this.focusItem.wisdom == 1)
          {
            attacker.overlay = skill;
          }
        else
          {
            this.pendingSkill = skill;
          }
      }
    // Vitality 58 skills only remove the attacker's item of kind hitPoints. They roll nothing, the
    // defender does not react, and no cooldown is set.
    if (this.focusItem.vitality == 58)
      {
        attacker.creature.takeItemByKind(this.focusItem.hitPoints);
        this.actionKind = 0;
      }
    else
      {
        int hitChance = 0;
        int critChance = 0;
        // A self-targeted skill gets a chance of 1000, which every roll from 0 to 999 meets.
        if (this.focusItem.wisdom == 1)
          {
            hitChance = 1000;
          }
        else
          {
            // Agility 0 and 1 use the same chances as a plain attack; agility 2 uses the B
            // variants.
            switch (this.focusItem.agility)
              {
              case 0:
              case 1:
                hitChance = CombatCalculator.computeHitChance(attacker.creature,
                    defender.creature);
                critChance = CombatCalculator.computeDamage(attacker.creature,
                    defender.creature);
                break;
              case 2:
                hitChance = CombatCalculator.computeHitChanceB(attacker.creature,
                    defender.creature);
                critChance = CombatCalculator.computeDamageB(attacker.creature,
                    defender.creature);
                break;
              }
          }
        int roll;
        if ((roll = Math.abs(this.random.nextInt()
            % 1000)) <= hitChance)
          {
            attacker.castSpell(false);
            // A self-targeted hit gives no defender reaction; any other hit makes the defender
            // take the hit.
            if (this.focusItem.wisdom != 1)
              {
                this.actionKind = 1;
              }
            else
              {
                this.actionKind = 0;
              }
            // Hit value is computeDamage plus a stat roll from slotA; the tempo adjustments that
            // follow are computed on this sum.
            int dmg = this.computeDamage(attacker, defender);
            dmg += DamageRoller.rollStat(attacker.creature.hero,
                this.focusItem.slotA);
            switch (this.focusItem.agility)
              {
              case 0: // '\000'
              case 1: // '\001'
                dmg += CombatCalculator.sumTempoBonus(defender.creature, dmg)
                    + CombatCalculator.sumTempoPenalty(attacker.creature,
                        dmg);
                // The agility 0 and 1 normal hit floors at 0, so it can deal no damage, while the
                // other damage branches floor at 1.
                if (dmg < 0)
                  {
                    dmg = 0;
                  }
                this.pendingEffects.addElement(new StatModifier(-dmg,
                    (byte) 1, false));
                dmg = defender.creature.hero.hitPoints - dmg;
                this.savedHp = dmg < 0 ? 0 : dmg;
                break;
              case 2: // '\002'
                switch (this.focusItem.elementC)
                  {
                  case 1: // '\001'
                    // Agility 2 with elementC 1 heals the attacker instead. Example: 98 of 100 HP
                    // and a value of 5 gives 100, shown over the attacker, and the defender's HP
                    // is kept.
                    selfEffects.addElement(new StatModifier(dmg, (byte) 1, false));
                    dmg = attacker.creature.hero.hitPoints + dmg;
                    if (dmg > attacker.creature.hero.maxHitPoints)
                      {
                        dmg = attacker.creature.hero.maxHitPoints;
                      }
                    attacker.creature.hero.hitPoints = dmg;
                    this.actionKind = 0;
                    this.savedHp = defender.creature.hero.hitPoints;
                    break;
                  case 2: // '\002'
                    dmg += CombatCalculator.sumTempoBonus(defender.creature, dmg)
                        + CombatCalculator.sumTempoPenalty(attacker.creature,
                            dmg);
                    if (dmg < 1)
                      {
                        dmg = 1;
                      }
                    this.pendingEffects.addElement(new StatModifier(-dmg,
                        (byte) 1, false));
                    dmg = defender.creature.hero.hitPoints - dmg;
                    this.savedHp = dmg < 0 ? 0 : dmg;
                    break;
                  }
                break;
              }
            // After a hit, each extra effect of the skill is applied through applyEquipment, to
            // the attacker or the defender by the item's level.
            for (int k = 0; k < this.focusItem.effectCount(); k++)
              {
                ItemInfo2 extra;
                if ((extra = this.focusItem.getEffect(k)) != null)
                  {
                    this.applyEquipment(attacker, defender, extra.itemId);
                  }
              }
          }
        else if (roll <= critChance + hitChance)
          {
            // Critical branch: the sum of the two parts is doubled before the tempo adjustments,
            // every branch floors at 1, and the numbers are flagged true.
            attacker.castSpell(true);
            if (this.focusItem.wisdom != 1)
              {
                this.actionKind = 1;
              }
            else
              {
                this.actionKind = 0;
              }
            int dmg = (this
                .computeDamage(attacker, defender) + DamageRoller.rollStat(
                attacker.creature.hero, this.focusItem.slotA)) * 2;
            switch (this.focusItem.agility)
              {
              case 0: // '\000'
              case 1: // '\001'
                dmg += CombatCalculator.sumTempoBonus(defender.creature, dmg)
                    + CombatCalculator.sumTempoPenalty(attacker.creature,
                        dmg);
                if (dmg < 1)
                  {
                    dmg = 1;
                  }
                this.pendingEffects.addElement(new StatModifier(-dmg,
                    (byte) 1, true));
                dmg = defender.creature.hero.hitPoints - dmg;
                this.savedHp = dmg < 0 ? 0 : dmg;
                break;
              case 2: // '\002'
                switch (this.focusItem.elementC)
                  {
                  case 1: // '\001'
                    selfEffects.addElement(new StatModifier(dmg, (byte) 1, true));
                    dmg = attacker.creature.hero.hitPoints + dmg;
                    if (dmg > attacker.creature.hero.maxHitPoints)
                      {
                        dmg = attacker.creature.hero.maxHitPoints;
                      }
                    attacker.creature.hero.hitPoints = dmg;
                    this.actionKind = 0;
                    this.savedHp = defender.creature.hero.hitPoints;
                    break;
                  case 2: // '\002'
                    dmg += CombatCalculator.sumTempoBonus(defender.creature, dmg)
                        + CombatCalculator.sumTempoPenalty(attacker.creature,
                            dmg);
                    if (dmg < 1)
                      {
                        dmg = 1;
                      }
                    this.pendingEffects.addElement(new StatModifier(-dmg,
                        (byte) 1, true));
                    dmg = defender.creature.hero.hitPoints - dmg;
                    this.savedHp = dmg < 0 ? 0 : dmg;
                    break;
                  }
                break;
              }
            for (int k = 0; k < this.focusItem.effectCount(); k++)
              {
                ItemInfo2 extra;
                if ((extra = this.focusItem.getEffect(k)) != null)
                  {
                    this.applyEquipment(attacker, defender, extra.itemId);
                  }
              }
          }
        else
          {
            // A miss still plays the cast. Agility 0 and 1 are dodged; agility 2 is met with a
            // counteraction. Neither changes HP.
            attacker.castSpell(false);
            switch (this.focusItem.agility)
              {
              case 0: // '\000'
              case 1: // '\001'
                this.pendingMessage = "DODGE";
                this.actionKind = 2;
                break;
              case 2: // '\002'
                this.actionKind = 3;
                this.pendingMessage = "COUNTERACTION";
                break;
              }
            this.savedHp = defender.creature.hero.hitPoints;
          }
        UnitInfo2 used;
        // Every skill that rolled, hit or missed, starts recharging: its owned entry is locked and
        // its rank set to the skill's flags turns.
        if ((used = attacker.creature
            .findHazardById(this.focusItem.level)) != null)
          {
            used.isLocked = true;
            used.rank = this.focusItem.flags;
          }
      }
    // Attacker modifiers (heal numbers) are always shown, even when the list is empty.
    attacker.setSpeech(null, selfEffects);
  }

  private int computeDamage (HumanActor attacker, HumanActor defender)
  {
    int result = 0;
    // Agility 0 adds nothing here, so only the slotA stat roll counts toward its damage.
    switch (this.focusItem.agility)
      {
      case 1:
        int value;
        // Agility 1 damage comes from rollDefense against the defender, floored at 0.
        if ((value = CombatCalculator.rollDefense(
            defender.creature, this.focusItem)) < 0)
          {
            value = 0;
          }
        result = value;
        break;
      case 2:
        switch (this.focusItem.elementC)
          {
          case 1: // '\001'
            int heal;
            // A self-heal skill's amount is computeCardDamageB for the attacker alone, at least 1.
            if ((heal = CombatCalculator.computeCardDamageB(
                attacker.creature, this.focusItem)) < 1)
              {
                heal = 1;
              }
            result = heal;
            break;
          case 2: // '\002'
            // Damage for agility 2 with elementC 2 uses both sides' stats, at least 1.
            value = CombatCalculator.computeCardDamage(
                attacker.creature, defender.creature, this.focusItem);
            if (value < 1)
              {
                value = 1;
              }
            result = value;
            break;
          }
        break;
      }
    return result;
  }

  private void applyEquipment (HumanActor attacker, HumanActor defender, int itemId)
  {
    ItemInfo2 template;
    // An itemId missing from the session's item table is ignored.
    if ((template = this.game.session.findHitBox(itemId)) == null)
      {
        return;
      }
    ItemInfo2 copy;
    (copy = new ItemInfo2()).itemId = template.itemId;
    copy.power = template.power;
    // The new item takes its quantity from the template's price and is marked stackable.
    copy.quantity = template.price;
    copy.stackable = true;
    // Level 1 items go to the attacker and level 2 items to the defender, each after
    // takeItemByKind with the template's power, the same value copied into the new item's power.
    // Other levels add nothing.
    switch (template.level)
      {
      case 1: // '\001'
        attacker.creature.takeItemByKind(template.power);
        attacker.creature.addItem(copy);
        break;
      case 2: // '\002'
        defender.creature.takeItemByKind(template.power);
        defender.creature.addItem(copy);
      }
  }

  private static int scaleValue (byte mode, int amount, int max)
  {
    int result = 0;
    // Mode 2 is per-mille of max and mode 1 is the flat amount. Example: mode 2, amount 250 and
    // max 400 give 100; any other mode gives 0.
    switch (mode)
      {
      case 2:
        // per-mille of the maximum
        result = max * amount / 1000;
        break;
      case 1:
        result = amount;
        break;
      }
    return result;
  }

  private static boolean hasNoEffect (ItemSlot card)
  {
    // True for a missing card, a card without anim, or a finished countdown; false only while
    // flagD is above 0.
    if (card != null
        && card.anim != null && card.anim.flagD > 0)
      {
        return false;
      }
    return true;
  }

  private static boolean canUseItem (UnitInfo2 slot,
      BattleState owner)
  {
    // A null skill counts as usable. Otherwise it is unusable while its owned entry, looked up by
    // level, has a positive rank, or while the owner's MP is below its cost.
    if (slot != null
        && (owner.findHazardById(slot.level).rank > 0 || owner.hero.magicPoints < slot.power))
      {
        return false;
      }
    return true;
  }

  /**
   * Key releases are ignored; all input is handled on press in keyPressed.
   */
  public final void handleKeyRelease (int code)
  {
  }

  /**
   * Command values are ignored on this screen.
   */
  public final void onCommand (byte value)
  {
  }

  /**
   * Leaving the screen runs the full battle teardown.
   */
  public final void onExit() {
    this.exitBattle();
  }

  public final void exitBattle ()
  {
    // Reloads the player's normal animation into its image slot and returns the actor to state 0.
    ImageSlots.loadEntry(
        this.playerSide.getPower(),
        this.playerSide.creature.animation.openStream(),
        this.playerSide.creature.animation.image);
    this.playerSide.setState((byte) 0);
    // GameState.mode picks the exit: 1 after a win, 2 after a loss, and anything else, such as an
    // escape or a paused battle, takes the default path.
    switch (GameState.mode)
      {
      case 1: // '\001'
        // After a win the player keeps the facing from before battle, the enemy's map animation is
        // reloaded from the data for its phase, it registers its cells again, and a LootScreen
        // opens.
        this.playerSide.stand(this.playerStartMode);
        ImageSlots.loadEntry(this.opponentSide.getId(), new DataInputStream(this.getClass().getResourceAsStream(ResourceLoader.getMarDataPath(this.opponentSide.creature.phase))), ResourceLoader.loadMarImage(this.getClass(), this.opponentSide.creature.phase));
        this.opponentSide.setState((byte) 0);
        this.opponentSide.registerCells();
        this.game.panel = null;
        this.game.panel = new LootScreen(this.game, true);
        break;
      case 2: // '\002'
        ImageSlots.loadEntry(this.opponentSide.getId(), new DataInputStream(this.getClass().getResourceAsStream(ResourceLoader.getMarDataPath(this.opponentSide.creature.phase))), ResourceLoader.loadMarImage(this.getClass(), this.opponentSide.creature.phase));
        this.opponentSide.setState((byte) 0);
        // After a loss the enemy goes back to its targetPos and resets its stance, and no
        // follow-up panel is set.
        this.opponentSide.setPosition(this.opponentSide.targetPos);
        this.opponentSide.resetStance(true);
        this.game.panel = null;
        break;
      default:
        this.playerSide.stand((byte) 2);
        // On any other exit the player faces 2 and is moved to the spawn that area.chooseSpawn
        // picks from the origin, using the move's level and kind as x and y.
        Move move = this.game.session.area.chooseSpawn(new Point(0, 0),
            (byte) 1, (byte) 0, (short) 0);
        this.playerSide.setPosition(new Point(move.level, move.kind));
        ImageSlots.loadEntry(this.opponentSide.getId(), new DataInputStream(this.getClass().getResourceAsStream(ResourceLoader.getMarDataPath(this.opponentSide.creature.phase))), ResourceLoader.loadMarImage(this.getClass(), this.opponentSide.creature.phase));
        this.opponentSide.setState((byte) 0);
        this.opponentSide.setPosition(this.opponentSide.targetPos);
        this.opponentSide.resetStance(true);
        this.game.panel = null;
      }
    // Difficulty 1 sides leave battle with 0 MP and difficulty 3 sides with full MP; others keep
    // what they have.
    switch (this.playerSide.creature.difficulty)
      {
      case 1: // '\001'
        this.playerSide.creature.hero.magicPoints = 0;
        break;
      case 3: // '\003'
        this.playerSide.creature.hero.magicPoints = this.playerSide.creature.hero.maxMagicPoints;
      }
    // Battle-only hazards, cards and items are dropped from both sides, though the opponent keeps
    // its monster list, and the battle animation data is released.
    this.playerSide.creature.clearHazards();
    this.playerSide.creature.clearMonsters();
    this.playerSide.creature.clearItems();
    this.playerSide.creature.animation.releaseAltData();
    this.opponentSide.creature.clearHazards();
    this.opponentSide.creature.clearItems();
    this.opponentSide.creature.animation.releaseAltData();
    this.game.session.counter = 0;
    this.game.session.clearAnimations();
    this.game.session.clearHitBoxes();
    // Both actor references are dropped, so this must be the last call on the screen: paint, keys
    // and stepTurn all dereference them.
    this.playerSide = null;
    this.opponentSide = null;
    GameState.loaded = false;
    this.game.resetState();
    // Records the time the battle ended.
    GameState.elapsed = System.currentTimeMillis();
  }

  public final void onFocusChanged (boolean paused)
  {
    // Losing focus marks the battle as mode 3 and sends stepTurn to state -1, which reports it
    // once both actors are ready.
    if (paused)
      {
        GameState.mode = 3;
        this.subState = -1;
      }
    else
      {
        // Regaining focus resets mode to 0; if state -1 has not yet been processed, it then exits
        // without a report.
        GameState.mode = 0;
      }
  }

  public final void onEvent (HttpRequestTask event, byte result)
  {
    // A null request is ignored.
    if (event == null)
      {
        return;
      }
    // HttpRequestTask 4001 answers the battle start: success starts phase 1, and failure leaves with an
    // error. HttpRequestTask 4002 answers the result report sent from state -1.
    switch (event.version)
      {
      case 4001:
        switch (result)
          {
          // A successful start moves to phase 1, where paint loads the battle animations.
          case 1:
            this.phase = 1;
            return;
          // A failed start tears the battle down and shows the generic error, then falls into the
          // default return.
          case 2:
            this.exitBattle();
            this.game.dialog = new PopupDialog(this.game,
                GameText.errorMessage((byte) -1), (byte) 0);
          default:
            return;
          }
      case 4002:
        switch (result)
          {
          case 1:
            this.exitBattle();
            // After a successful report, mode 3 is reset to 0 when GameState.soundOn is false.
            if (GameState.mode == 3 && !GameState.soundOn)
              {
                GameState.mode = 0;
              }
            return;
          case 2:
            this.exitBattle();
            this.game.dialog = new PopupDialog(this.game,
                GameText.errorMessage((byte) -1), (byte) 0);
          }
      }
  }

  private void chooseEnemyAction ()
  {
    // Clears the player's focus so applySkill reads only the skill chosen here.
    this.focusCard = null;
    this.focusItem = null;
    // roll is 0 to 99 and decides between a plain attack and a skill.
    int roll = Math.abs(this.random.nextInt() % 100);
    switch (this.opponentSide.creature.difficulty)
      {
      // Difficulty 1 and 3 enemies always attack.
      case 1: // '\001'
      case 3: // '\003'
        this.resolveAttack(this.opponentSide, this.playerSide);
        this.useBonus = true;
        return;
      case 2: // '\002'
      case 4: // '\004'
      case 6: // '\006'
        // Difficulty 2, 4 and 6 enemies attack when they own no skills or on a roll below 25,
        // which is 25 of 100.
        if (this.opponentSide.creature.hazardCount() == 0 || roll < 25)
          {
            this.resolveAttack(this.opponentSide, this.playerSide);
            this.useBonus = true;
            return;
          }
        // A second roll from 0 to 99 walks the cumulative weights. Example: weights {42, 40, 9, 9}
        // and a pick of 85 pass the sums 42 and 82 and choose kind 2 at sum 91.
        int pick = Math.abs(this.random.nextInt() % 100);
        int sum = 0;
        byte[] weights = this.computeActionWeights();
        for (int kind = 0; kind < weights.length; kind++)
          {
            sum += weights[kind];
            if (pick < sum)
              {
                this.focusItem = this.findActionCard((byte) kind);
                break;
              }
          }
        // When the weights leave the pick uncovered, or no skill of the chosen kind is found, the
        // enemy attacks instead.
        if (this.focusItem == null)
          {
            this.resolveAttack(this.opponentSide, this.playerSide);
            this.useBonus = true;
            return;
          }
        // No MP check is needed here, because findActionCard returns only a skill the enemy can
        // pay for and that is not recharging.
        this.applySkill(this.opponentSide, this.playerSide);
        this.useBonus = false;
        return;
      // Difficulty 5 enemies use skills more often, attacking outright only on a roll below 10.
      case 5: // '\005'
        if (this.opponentSide.creature.hazardCount() == 0 || roll < 10)
          {
            this.resolveAttack(this.opponentSide, this.playerSide);
            this.useBonus = true;
            return;
          }
        pick = Math.abs(this.random.nextInt() % 100);
        sum = 0;
        weights = this.computeActionWeights();
        for (int kind = 0; kind < weights.length; kind++)
          {
            sum += weights[kind];
            if (pick < sum)
              {
                this.focusItem = this.findActionCard((byte) kind);
                break;
              }
          }
        if (this.focusItem == null)
          {
            this.resolveAttack(this.opponentSide, this.playerSide);
            this.useBonus = true;
            return;
          }
        this.applySkill(this.opponentSide, this.playerSide);
        this.useBonus = false;
        return;
      }
  }

  private byte[] computeActionWeights ()
  {
    // Index 0 is a damage skill, 1 a self-heal, 3 a skill with an effect item of rarity 1, and 2
    // one of rarity 2. available flags which kinds the enemy can use now.
    byte[] weights = new byte[4];
    byte[] available = new byte[4];
    for (int i = 0; i < this.opponentSide.creature.hazardCount(); i++)
      {
        UnitInfo2 owned;
        // Only skills that are ready and affordable mark their kind, the same filter as
        // findActionCard.
        if ((owned = this.opponentSide.creature.getHazard(i)).rank > 0)
          {
            continue;
          }
        UnitInfo2 info = this.game.session.findAnimation(owned.level);
        if (this.opponentSide.creature.hero.magicPoints >= info.power)
          {
            switch (info.elementB)
              {
              case 1:
                switch (info.elementC)
                  {
                  case 1:
                    available[1] = 1;
                    break;
                  case 2:
                    available[0] = 1;
                  }
                break;
              // elementB 3 skills mark a kind for each effect item's rarity, so one skill can make
              // both kind 2 and kind 3 available.
              case 3:
                for (int k = 0; k < info.effectCount(); k++)
                  {
                    ItemInfo2 entry = info.getEffect(k);
                    ItemInfo2 card = this.game.session.findHitBox(entry.itemId);
                    switch (card.rarity)
                      {
                      case 1:
                        available[3] = 1;
                        break;
                      case 2:
                        available[2] = 1;
                      }
                  }
                break;
              }
          }
      }
    // A zero maximum leaves hpPercent at 0.
    int hpPercent = 0;
    if (this.opponentSide.creature.hero.maxHitPoints > 0)
      {
        hpPercent = this.opponentSide.creature.hero.hitPoints
            * 100 / this.opponentSide.creature.hero.maxHitPoints;
      }
    int reserved = 0;
    // Healing is weighted only below half HP. It takes all 100 when it is the only kind; otherwise
    // (100 - hpPercent) / 2. Example: 20% HP gives 80 * 50 / 100 = 40.
    if (available[1] == 1)
      {
        if (hpPercent < 50)
          {
            if (available[0] == 0 && available[2] == 0 && available[3] == 0)
              {
                weights[1] = 100;
              }
            else
              {
                weights[1] = (byte) ((100 - hpPercent) * 50 / 100);
                if (weights[1] > 50)
                  {
                    weights[1] = 50;
                  }
              }
          }
        else
          {
            weights[1] = 0;
          }
      }
    else
      {
        weights[1] = 0;
      }
    // The share left after healing goes 70% to the damage kind when an effect kind also exists,
    // and all of it otherwise. Example: rest 60 gives 42.
    byte rest = (byte) (100 - weights[1]);
    if (available[0] == 1)
      {
        if (available[2] != 1 && available[3] != 1)
          {
            weights[0] = rest;
          }
        else
          {
            weights[0] = (byte) (rest * 70 / 100);
          }
      }
    else
      {
        weights[0] = 0;
      }
    // The remainder is split evenly between the two effect kinds, with kind 3 taking any odd
    // point, or goes entirely to the one that exists. Example: 18 left gives 9 and 9.
    rest = (byte) (rest - weights[0]);
    if (available[2] == 1)
      {
        if (available[3] == 1)
          {
            weights[2] = (byte) (rest / 2);
          }
        else
          {
            weights[2] = rest;
          }
      }
    else
      {
        weights[2] = 0;
      }
    // The weights add up to at most 100; if healing is the only kind and HP is at 50% or more,
    // every weight is 0 and chooseEnemyAction attacks.
    if (available[3] == 1)
      {
        weights[3] = (byte) (rest - weights[2]);
      }
    else
      {
        weights[3] = 0;
      }
    return weights;
  }

  /**
   * findActionCard returns the first skill of the given kind that is not recharging and that the
   * enemy can pay for, as counted by computeActionWeights.
   */
  private UnitInfo2 findActionCard (byte kind)
  {
    for (int i = 0; i < this.opponentSide.creature.hazardCount(); i++)
      {
        UnitInfo2 owned;
        UnitInfo2 info = this.game.session.findAnimation(
            (owned = this.opponentSide.creature.getHazard(i)).level);
        // Uses the same ready and MP filter as computeActionWeights, so a kind with positive
        // weight normally has a match here.
        if (owned.rank > 0 || this.opponentSide.creature.hero.magicPoints < info.power)
          {
            continue;
          }
        // Kind mapping as in computeActionWeights: elementB 1 with elementC 2 is kind 0 and with
        // elementC 1 is kind 1, and elementB 3 maps its effect items' rarities to kinds 3 and 2.
        switch (info.elementB)
          {
          case 1:
            switch (info.elementC)
              {
              case 1:
                break;
              case 2:
                if (kind == 0)
                  {
                    return info;
                  }
                continue;
              default:
                continue;
              }
            if (kind == 1)
              {
                return info;
              }
            break;
          case 3:
            for (int k = 0; k < info.effectCount(); k++)
              {
                ItemInfo2 entry = info.getEffect(k);
                ItemInfo2 card = this.game.session.findHitBox(entry.itemId);
                switch (card.rarity)
                  {
                  // A rarity 1 effect that does not match kind 3 falls through into the rarity 2
                  // test; only kind 2 can still match there, so the result is the same as checking
                  // rarity 2 alone.
                  case 1:
                    if (kind == 3)
                      {
                        return info;
                      }
                  case 2:
                    if (kind == 2)
                      {
                        return info;
                      }
                    break;
                  }
              }
            break;
          }
      }
    // Null when no owned skill of that kind is usable; chooseEnemyAction then falls back to a
    // plain attack.
    return null;
  }
}
