/*
 * Lays out a scrollable detail panel for one ItemSlot, drawing rows from top to bottom while
 * cursorY tracks where the next row goes. drawItem first draws a left header column: background
 * tile, icon, bind flag, bonus text and tier. It then rewinds the cursor and draws the title and
 * detail rows in a column shifted 42 pixels right, and finally draws wrapped text blocks near the
 * left edge. Each row asks rowVisibility whether it lies above, inside or past the clip band, and
 * a right-column row past the bottom ends the pass early. scroll moves scrollOffset by one line,
 * gated by the dirty flag that drawItem clears only when it reaches the last row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// item detail view
// draws all information of one item, scrollable
public final class ItemDetailView
{
    // scroll + cache
    private int scrollOffset;
    /**
     * Vertical clip band, copied from drawItem's y and bottom arguments on every call;
     * rowVisibility tests cursorY against it.
     */
    private int clipTop;
    private int clipBottom;

    /**
     * Top of the row being laid out. It starts at clipTop plus scrollOffset and grows by each
     * row's height whether or not the row was drawn, so row positions stay stable while scrolling.
     */
    private int cursorY;
    /**
     * Set by reset and by an upward scroll, and cleared only when a drawItem pass reaches its end
     * without stopping early. scroll(false) moves down only while it is set, which stops downward
     * scrolling once the last row fits in the band.
     */
    private boolean dirty = true;


    /**
     * Title renderer built lazily on the first visible title row and reused on later frames. It
     * keeps the title and font of the item that was current when it was built, so reset() must
     * drop it when the item changes.
     */
    private ScrollingText textCache = null;


    // reset on item change
    public final void reset()
    {
        // Allows downward scrolling again, returns the view to the top (offset 0), and drops the
        // cached title so the next drawItem builds one for the new item.
        dirty = true;
        scrollOffset = 0;
        textCache = null;
    }

    // draw everything for one item
    public final void drawItem(GameScreen parent, Graphics g, ItemSlot item, int x, int y, int bottom)
    {
        // With no item nothing is drawn, and neither the clip band nor the dirty flag is touched.
        if (item == null) return;

        // Width for the wrapped tag and description blocks, equal to 240 minus twice the left
        // margin: x = 10 gives 240 - 20 = 220.
        int w = 240 - x * 2;
        ItemInfo data = item.info;

        clipTop = y;
        clipBottom = bottom;
        // With clipTop 40 and scrollOffset -24 the first row starts at 16, which is above the
        // band, so it is laid out but not drawn.
        cursorY = clipTop + scrollOffset;

        // =====================
        // HEADER DRAW (background + icon)
        // =====================

        int baseX = x;

        // The header tile is drawn only when its full height fits in the band. Later header rows
        // pass height 0, so only their top edge is tested.
        if (rowVisibility(ResourceLoader.bgBag.getHeight()) == 2)
        {
            // The slot is half as wide as the background image; that width and the image's full
            // height go to drawImageTile, and the icon is then centred in the same box.
            int iconTargetW = ResourceLoader.bgBag.getWidth() / 2;

            DrawUtils.drawImageTile(
                g,
                ResourceLoader.bgBag,
                baseX,
                cursorY,
                2,
                iconTargetW,
                ResourceLoader.bgBag.getHeight(),
                0
            );

            // center icon inside the slot
            if (item.icon != null)
            {
                // Centring offsets: a 40-pixel slot and a 24-pixel icon give ix = baseX + 8. An
                // icon wider than the slot gives a negative offset and overhangs the slot.
                int ix = baseX + (iconTargetW - item.icon.getWidth()) / 2;
                int iy = cursorY + (ResourceLoader.bgBag.getHeight() - item.icon.getHeight()) / 2;

                g.drawImage(item.icon, ix, iy, 0);
            }
        }

        // The header height plus a 2-pixel gap is added even when the tile was skipped, so the
        // header rows below keep the same place at every scroll offset.
        cursorY += ResourceLoader.bgBag.getHeight() + 2;

        // Header rows never end the pass early, unlike the right column; a header row that does
        // not fit is only skipped.
        if (item.hidden)
        {
            if (rowVisibility(0) == 2)
            {
                FontRegistry.fontWhite.drawText(g, "BIND", x, cursorY, 4);
            }

            // The line height is reserved even when the row was above the band and was not drawn.
            cursorY += FontRegistry.fontWhite.height + FontRegistry.fontWhite.leading;
        }

        if (data != null)
        {
            // The bonus row is drawn, and its height reserved, only when the formatted text is not
            // blank.
            String attack = GameText.defenseBonusText(data.defenseBonus);

            if (!StringUtil.isBlank(attack))
            {
                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontWhite.drawText(g, GameText.defenseBonusText(data.defenseBonus), x, cursorY, 4);
                }

                cursorY += FontRegistry.fontWhite.height + FontRegistry.fontWhite.leading;
            }

            // The tier row appears only for positive tiers; a zero or negative tier takes no
            // space.
            if (item.tier > 0)
            {
                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontWhite.drawText(g, "LV " + item.tier, x, cursorY, 4);
                }

                cursorY += FontRegistry.fontWhite.height + FontRegistry.fontWhite.leading;
            }
        }

        // The right column starts 42 pixels to the right of the header column.
        x += 42;

        // Rewinds the cursor so the title column starts level with the top of the header rather
        // than below it.
        cursorY = clipTop + scrollOffset;

        // =====================
        // TITLE (scroll)
        // =====================
        if (rowVisibility(0) == 2)
        {
            // lazy init
            if (textCache == null)
            {
                // Built once per item, so a changed title or stage has no effect until reset()
                // clears the cache. The usable width leaves room at the right for one label
                // image's height plus 10 pixels.
                textCache = new ScrollingText(
                                FontRegistry.fontForLevel(item.stage),
                                item.title,
                                240 - x - ResourceLoader.arrowLabel.getHeight() - 10,
                                FontRegistry.fontForLevel(item.stage).height
                            );
            }

            // draw scrolling title
            if (textCache != null)
            {
                textCache.drawScrolling(
                    g,
                    x,
                    cursorY,
                    240 - x - ResourceLoader.arrowLabel.getHeight() - 10
                );
            }
        }
        else if (rowVisibility(0) == 1)
        {
            // A title whose top is past clipBottom ends the pass with dirty still set, so a later
            // scroll(false) can move further down.
            return;
        }

        // Advances by the title font's line height even when the title was skipped for being above
        // the band.
        cursorY += FontRegistry.fontForLevel(item.stage).height + FontRegistry.fontForLevel(item.stage).leading;

        // =====================
        // BINDING LABELS
        // =====================

        switch (item.category)
        {
            // =========================
            // BIND ON PICKUP
            // =========================
            case 1:
                // Categories 1 and 2 each add one grey binding line; any other category adds
                // nothing. As with every right-column row, a row whose top is past clipBottom ends
                // the draw here.
                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontGrey.drawText(g, "BINDS WITH GET", x, cursorY, 4);
                }
                else if (rowVisibility(0) == 1)
                    return;
                cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
                break;

            // =========================
            // BIND ON EQUIP
            // =========================
            case 2:
                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontGrey.drawText(g, "BINDS WITH EQUIPPED", x, cursorY, 4);
                }
                else if (rowVisibility(0) == 1)
                    return;
                cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
                break;
        }

        // =====================
        // IDENTITY (VALUES ONLY)
        // =====================
        switch (item.kind)
        {
            // The identity line depends on kind: -1 shows the mode text, 1 the animation state, 2
            // a line chosen by the info's minValue, and 3 and 4 fixed texts. Any other kind adds
            // no line.
            case -1:

                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontGrey.drawText(g, GameText.modeText(item.mode), x, cursorY, 4);
                }
                else if (rowVisibility(0) == 1)
                    return;
                cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
                break;

            case 1:

                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontGrey.drawText(g, GameText.animKindText(item.anim.state), x, cursorY, 4);
                }
                else if (rowVisibility(0) == 1)
                    return;
                cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
                break;

            case 2:

                // For kind 2, minValue selects the sub-layout. With values 2 and 3 the line is
                // left out, taking no space, when its text is blank; value 1 always takes a line,
                // and any other value takes none.
                switch (data.minValue)
                {
                    case 1:

                        if (rowVisibility(0) == 2)
                        {
                            String prof = GameText.attackBonusText(data.attackBonus);

                            int px = x;

                            if (!StringUtil.isBlank(prof))
                            {
                                FontRegistry.fontGrey.drawText(g, prof, px, cursorY, 4);
                                // Places the damage-type text after the bonus text with a 5-pixel
                                // gap: a 30-pixel bonus drawn at x = 52 puts the type at 87.
                                px += FontRegistry.fontGrey.measure(prof.toCharArray()) + 5;
                            }

                            FontRegistry.fontGrey.drawText(g, GameText.damageTypeText(data.maxValue), px, cursorY, 4);
                        }
                        else if (rowVisibility(0) == 1)
                            return;
                        cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
                        break;

                    case 2:

                        if (!StringUtil.isBlank(GameText.statTypeText(data.maxValue)))
                        {
                            if (rowVisibility(0) == 2)
                            {
                                FontRegistry.fontGrey.drawText(g, GameText.statTypeText(data.maxValue), x, cursorY, 4);
                            }
                            else if (rowVisibility(0) == 1)
                                return;
                            cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
                        }

                        break;

                    case 3:

                        if (!StringUtil.isBlank(GameText.miscTypeText(data.maxValue)))
                        {
                            if (rowVisibility(0) == 2)
                            {
                                FontRegistry.fontGrey.drawText(g, GameText.miscTypeText(data.maxValue), x, cursorY, 4);
                            }
                            else if (rowVisibility(0) == 1)
                                return;
                            cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
                        }

                        break;
                }

                break;

            case 3:

                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontGrey.drawText(g, GameText.expKindText(), x, cursorY, 4);
                }
                else if (rowVisibility(0) == 1)
                    return;
                cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
                break;

            case 4:

                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontGrey.drawText(g, GameText.goldKindText(), x, cursorY, 4);
                }
                else if (rowVisibility(0) == 1)
                    return;
                cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
                break;
        }

        // =====================
        // META INFO
        // =====================
        if (item.quality > 0)
        {
            // The required-level line appears only for a positive level.
            if (rowVisibility(0) == 2)
            {
                FontRegistry.fontGrey.drawText(g, "REQUIRED LV:" + item.quality, x, cursorY, 4);
            }
            else if (rowVisibility(0) == 1)
                return;
            cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
        }

        // The stack line needs a count above 1, so a single item shows no stack line.
        if (item.stars > 1)
        {
            if (rowVisibility(0) == 2)
            {
                FontRegistry.fontGrey.drawText(g, "STACK:" + item.stars, x, cursorY, 4);
            }
            else if (rowVisibility(0) == 1)
                return;
            cursorY += FontRegistry.fontGrey.height + FontRegistry.fontGrey.leading;
        }

        // =====================
        // VALUE (PRICE / EXP)
        // =====================
        cursorY += 5;

        // After a 5-pixel gap, gold takes precedence over exp: when both are positive only the
        // gold line is drawn.
        if (item.gold > 0)
        {
            if (rowVisibility(0) == 2)
            {
                FontRegistry.fontDim.drawText(g, "LEMON COIN: " + item.gold, x, cursorY, 4);
            }
            else if (rowVisibility(0) == 1)
                return;
            cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
        }
        else if (item.exp > 0)
        {
            if (rowVisibility(0) == 2)
            {
                FontRegistry.fontDim.drawText(g, "VALUE:", x, cursorY, 4);
                // Coins are drawn on the same row, starting right after the measured width of the
                // label.
                GameScreen.drawCoins(g, x + DrawUtils.textWidth(FontRegistry.fontDim, "VALUE:"), cursorY, item.exp);
            }
            else if (rowVisibility(0) == 1)
                return;
            cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
        }

        // =====================
        // INTERACTION STATE
        // =====================
        if (!item.locked)
        {
            // State lines follow the negated flags: an unlocked item shows state text 0 and an
            // unselected item shows state text 1.
            if (rowVisibility(0) == 2)
            {
                FontRegistry.fontBlue.drawText(g, GameText.stateText((byte)0), x, cursorY, 4);
            }
            else if (rowVisibility(0) == 1)
                return;
            cursorY += FontRegistry.fontBlue.height + FontRegistry.fontBlue.leading;
        }

        if (!item.selected)
        {
            if (rowVisibility(0) == 2)
            {
                FontRegistry.fontBlue.drawText(g, GameText.stateText((byte)1), x, cursorY, 4);
            }
            else if (rowVisibility(0) == 1)
                return;
            cursorY += FontRegistry.fontBlue.height + FontRegistry.fontBlue.leading;
        }

        // =====================
        // DAMAGE / STAT RANGE
        // =====================
        if (item.kind == 2)
        {
            // Stat rows for kind 2 branch on minValue again: 2 shows a labelled price, 4 a slot
            // number, and 1 a base-to-bonus range; other values show none.
            switch (data.minValue)
            {
                case 2:

                    if (rowVisibility(0) == 2)
                    {
                        FontRegistry.fontDim.drawText(
                            g,
                            GameText.attributeLabel((byte)26) + ":" + data.price,
                            x,
                            cursorY,
                            4
                        );
                    }
                    else if (rowVisibility(0) == 1)
                        return;
                    cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
                    break;

                case 4:

                    if (rowVisibility(0) == 2)
                    {
                        FontRegistry.fontDim.drawText(
                            g,
                            "SLOT:" + data.rank,
                            x,
                            cursorY,
                            4
                        );
                    }
                    else if (rowVisibility(0) == 1)
                    {
                        return;
                    }
                    cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
                    break;

                case 1:

                    if (rowVisibility(0) == 2)
                    {
                        FontRegistry.fontDim.drawText(
                            g,
                            GameText.attributeLabel((byte)27) + ":" + data.baseScore + " - " + data.bonusScore,
                            x,
                            cursorY,
                            4
                        );
                    }
                    else if (rowVisibility(0) == 1)
                        return;
                    cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
                    break;
            }

            // The durability line is shown as weight over power, and only when power is positive.
            if (data.power > 0)
            {
                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontDim.drawText(g, "DURABILITY:" + data.weight + "/" + data.power, x, cursorY, 4);
                }
                else if (rowVisibility(0) == 1)
                    return;
                cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
            }

            // A non-zero amount, negative included, adds one green line holding the info's own
            // description.
            if (data.amount != 0)
            {
                if (rowVisibility(0) == 2)
                {
                    FontRegistry.fontGreen.drawText(g, data.describe(), x, cursorY, 4);
                }
                else if (rowVisibility(0) == 1)
                    return;
                cursorY += FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading;
            }

            // Each bonus line takes one row, and the loop ends the whole pass as soon as one
            // line's top is past clipBottom.
            if (data.getBonusLines() != null && !data.getBonusLines().isEmpty())
            {
                for (int i = 0; i < data.getBonusLines().size(); i++)
                {
                    if (rowVisibility(0) == 2)
                    {
                        FontRegistry.fontDim.drawText(
                            g,
                            (String)data.getBonusLines().elementAt(i),
                            x,
                            cursorY,
                            4
                        );
                    }
                    else if (rowVisibility(0) == 1)
                        return;
                    cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
                }
            }

            // =========================
            // PENALTY LINES
            // =========================
            if (data.getPenaltyLines() != null && !data.getPenaltyLines().isEmpty())
            {
                // Each penalty text is wrapped to the width from x to 6 pixels short of 240. The
                // block's height is its line count times the font's line height: three lines at 12
                // plus 2 give 42.
                for (int i = 0; i < data.getPenaltyLines().size(); i++)
                {
                    String penText = (String)data.getPenaltyLines().elementAt(i);

                    // auto wrap
                    short[][] lines = FontRegistry.fontDamage.wrap(penText, 240 - x - 6);

                    int totalHeight = lines.length * (FontRegistry.fontDamage.height + FontRegistry.fontDamage.leading);

                    // A block partly above the band is not drawn at all. One that would run past
                    // clipBottom ends the pass, so a long penalty appears only once it fits
                    // completely.
                    if (rowVisibility(totalHeight) == 2)
                    {
                        // draw the whole wrapped block at once
                        FontRegistry.fontDamage.drawParagraphTop(
                            g,
                            penText,
                            x,
                            cursorY,
                            240 - x - 6,
                            4
                        );
                    }
                    else if (rowVisibility(totalHeight) == 1)
                        return;

                    // The block height is added whether or not the block was drawn, which keeps
                    // later rows consistent.
                    cursorY += totalHeight;
                }
            }
        }

        // =====================
        // TAG (WRAP)
        // =====================
        x -= 40;

        // From here rows are drawn 40 pixels left of the right column, which is 2 pixels right of
        // the header column, and use the wide width w. A non-blank tag adds a gap, a label row and
        // the wrapped tag.
        if (!StringUtil.isBlank(item.tag))
        {
            cursorY += 5;
            if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 2)
            {
                FontRegistry.fontDim.drawText(g, "INTRODUCE", x, cursorY, 4);
            }
            else if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 1)
                return;
            cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;

            // The wrap result is used only for its line count, to reserve the block's height
            // before drawWrapped lays out the same text.
            short[][] lines = FontRegistry.fontYellow.wrap(item.tag, w);
            if (rowVisibility(lines.length * (FontRegistry.fontYellow.height + FontRegistry.fontYellow.leading)) == 2)
            {
                FontRegistry.fontYellow.drawWrapped(g, item.tag, x, cursorY, w, 4);
            }
            else if (rowVisibility(lines.length * (FontRegistry.fontYellow.height + FontRegistry.fontYellow.leading)) == 1)
                return;
            cursorY += lines.length * (FontRegistry.fontYellow.height + FontRegistry.fontYellow.leading);
        }

        // =====================
        // MAIN TEXT (DESC)
        // =====================
        switch (item.kind)
        {
            // The main text depends on kind: 1 and 4 get a USE label and 2 and 3 a DESCRIPTION
            // label. Kinds 1, 2 and 4 add the 5-pixel gap only when there is a subtitle.
            case 1:

                if (!StringUtil.isBlank(item.subtitle))
                {
                    cursorY += 5;
                    if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 2)
                    {
                        FontRegistry.fontDim.drawText(g, "USE", x, cursorY, 4);
                    }
                    else if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 1)
                        return;
                    cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
                    short[][] lines = FontRegistry.fontGreen.wrap(item.subtitle, w);
                    if (rowVisibility(lines.length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading)) == 2)
                    {
                        FontRegistry.fontGreen.drawWrapped(g, item.subtitle, x, cursorY, w, 4);
                    }
                    else if (rowVisibility(lines.length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading)) == 1)
                        return;
                    cursorY += lines.length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading);
                }

                break;

            case 2:

                // =========================
                // DESC TEXT
                // =========================
                if (!StringUtil.isBlank(item.subtitle))
                {
                    cursorY += 5;
                    // label
                    if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 2)
                    {
                        FontRegistry.fontDim.drawText(g, "DESCRIPTION", x, cursorY, 4);
                    }
                    else if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 1)
                        return;
                    cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
                    // auto wrap text
                    short[][] lines = FontRegistry.fontGreen.wrap(item.subtitle, w);
                    if (rowVisibility(lines.length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading)) == 2)
                    {
                        FontRegistry.fontGreen.drawWrapped(g, item.subtitle, x, cursorY, w, 4);
                    }
                    else if (rowVisibility(lines.length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading)) == 1)
                        return;
                    cursorY += lines.length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading);
                }

                break;

            case 4:

                if (!StringUtil.isBlank(item.subtitle))
                {
                    cursorY += 5;
                    // label
                    if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 2)
                    {
                        FontRegistry.fontDim.drawText(g, "USE:", x, cursorY, 4);
                    }
                    else if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 1)
                        return;
                    cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
                    // wrap
                    short[][] lines = FontRegistry.fontGreen.wrap(item.subtitle, w);
                    if (rowVisibility(lines.length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading)) == 2)
                    {
                        FontRegistry.fontGreen.drawWrapped(g, item.subtitle, x, cursorY, w, 4);
                    }
                    else if (rowVisibility(lines.length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading)) == 1)
                        return;
                    cursorY += lines.length * (FontRegistry.fontGreen.height + FontRegistry.fontGreen.leading);
                }

                break;

            case 3:

                // Kind 3 adds the gap even when the subtitle is blank, then may add both a
                // description block and a use block built from the frame's describe text.
                cursorY += 5;
                if (!StringUtil.isBlank(item.subtitle))
                {
                    // label
                    if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 2)
                    {
                        FontRegistry.fontDim.drawText(g, "DESCRIPTION", x, cursorY, 4);
                    }
                    else if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 1)
                        return;
                    cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
                    // content
                    short[][] lines = FontRegistry.fontYellow.wrap(item.subtitle, w);
                    if (rowVisibility(lines.length * (FontRegistry.fontYellow.height + FontRegistry.fontYellow.leading)) == 2)
                    {
                        FontRegistry.fontYellow.drawWrapped(g, item.subtitle, x, cursorY, w, 4);
                    }
                    else if (rowVisibility(lines.length * (FontRegistry.fontYellow.height + FontRegistry.fontYellow.leading)) == 1)
                        return;
                    cursorY += lines.length * (FontRegistry.fontYellow.height + FontRegistry.fontYellow.leading);
                }

                // use text
                if (!StringUtil.isBlank(item.frame.describe()))
                {
                    // USE LABEL
                    if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 2)
                    {
                        FontRegistry.fontDim.drawText(g, "USE:", x, cursorY, 4);
                    }
                    else if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 1)
                        return;
                    cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;
                    // USE CONTENT (not the subtitle)
                    short[][] lines = FontRegistry.fontYellow.getWrappedLineIndices(item.frame.describe(), w);
                    if (rowVisibility(lines.length * (FontRegistry.fontYellow.height + FontRegistry.fontYellow.leading)) == 2)
                    {
                        FontRegistry.fontYellow.drawParagraphTop(g, item.frame.describe(), x, cursorY, w, 4);
                    }
                    else if (rowVisibility(lines.length * (FontRegistry.fontYellow.height + FontRegistry.fontYellow.leading)) == 1)
                        return;
                    cursorY += lines.length * (FontRegistry.fontYellow.height + FontRegistry.fontYellow.leading);
                }

                break;
        }

        // =====================
        // REQUIREMENTS (auto-wrap)
        // =====================
        if (!StringUtil.isBlank(item.describeRequirements()))
        {
            // A non-blank requirements text is preceded by a 5-pixel gap and a label row, then
            // drawn as one wrapped block.
            cursorY += 5;

            // LABEL
            if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 2)
            {
                FontRegistry.fontDim.drawText(
                    g,
                    "CLASSES:",
                    x,
                    cursorY,
                    4
                );
            }
            else// label below the visible area: stop drawing
            if (rowVisibility(FontRegistry.fontDim.height + FontRegistry.fontDim.leading) == 1)
                return;
            cursorY += FontRegistry.fontDim.height + FontRegistry.fontDim.leading;

            // REQUIREMENTS CONTENT
            short[][] lines =
                FontRegistry.fontYellow.getWrappedLineIndices(
                    item.describeRequirements(),
                    w
                );

            // The block is drawn only when all of its lines fit below the label; otherwise it is
            // skipped if above the band, or the pass ends if it runs past the bottom.
            if (rowVisibility(lines.length * (FontRegistry.fontDim.height + FontRegistry.fontDim.leading)) == 2)
            {
                FontRegistry.fontDim.drawParagraphTop(
                    g,
                    item.describeRequirements(),
                    x,
                    cursorY,
                    w,
                    4
                );
            }
            else if (rowVisibility(lines.length * (FontRegistry.fontDim.height + FontRegistry.fontDim.leading)) == 1)
            {
                return;
            }
            cursorY += lines.length * (FontRegistry.fontDim.height + FontRegistry.fontDim.leading);
        }

        // Reached only when no row ended the pass early. Clearing dirty blocks further downward
        // scrolling until reset or an upward scroll.
        dirty = false;
    }

    // scroll logic
    public final void scroll(boolean up)
    {
        // Each step is one blue-font line: with height 12 and leading 2, the offsets go 0, -14,
        // -28 as the view scrolls down.
        if (up)
        {
            // Moving up is possible only while scrolled down, and the clamp below keeps the offset
            // from rising above 0, so the first row returns exactly to clipTop.
            if (scrollOffset < 0)
            {
                scrollOffset += FontRegistry.fontBlue.height + FontRegistry.fontBlue.leading;
                dirty = true;
            }

            if (scrollOffset > 0)
            {
                scrollOffset = 0;
            }
        }
        else
        if (!up && dirty)
        {
            // A downward step applies only while dirty is set, which means the last pass stopped
            // early or the view was reset or scrolled up since.
            scrollOffset -= FontRegistry.fontBlue.height + FontRegistry.fontBlue.leading;
        }
    }

    // 0 = above the clip area, 1 = past its bottom, 2 = visible
    private byte rowVisibility(int h) {

        // Rows above the band are laid out but not drawn. Only the top edge is tested, so a row
        // that starts above clipTop stays hidden even if its lower part would fit.
        if (cursorY < clipTop) {
            return 0;
        }

        // A row overruns when its top plus h passes clipBottom. With h = 0 only the top is tested,
        // so a single text row may reach below the band.
        if (cursorY + h > clipBottom) {
            return 1;
        }

        return 2;
    }
}
