/*
 * Draws a scrollable detail view of one ItemSlot: a fixed title row and icon column, then a text
 * column of stats, flags, bonus and penalty lines and descriptions that moves with scrollOffset.
 * drawDetails lays rows out top to bottom with cursorY and asks checkVisibility about each row.
 * Rows above the window are skipped but keep their space, and the first text row that would pass
 * the bottom ends the call. The drawn flag carries that outcome to the next frame, where it shows
 * the down arrow and lets scroll move further. reset must be called when another item is shown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemDetailPainter {
    /**
     * Pixel shift of the text column, 0 or negative; scroll changes it in steps of one fontBlue
     * line, and reset returns it to 0.
     */
    private int scrollOffset;
    /**
     * Title scroller, built from item.title on the first draw after reset and reused on later
     * frames.
     */
    private ScrollingText descriptionBlock = null;
    /**
     * Top of the scrolled window: first set to top, then moved below the title rule before the
     * body is laid out.
     */
    private int clipTop;
    /**
     * Lowest y a row may reach and still be drawn.
     */
    private int clipBottom;
    /**
     * y of the next row; it advances even for skipped rows, so rows keep fixed positions as the
     * offset changes.
     */
    private int cursorY;
    // true while the details do not fit and more lines are left below
    private boolean drawn = false;

    /**
     * Call when another item is shown: clears the arrow flag and the offset, and drops the title
     * scroller so the next draw builds one for the new title.
     */
    public final void reset() {
        this.drawn = false;
        this.scrollOffset = 0;
        this.descriptionBlock = null;
    }

    /**
     * x is the left margin, mirrored on the right; top and bottom bound the view, and bottom also
     * gets a separator rule. A null item draws nothing.
     */
    public final void drawDetails(GameScreen screen, Graphics graphics, ItemSlot item, int x, int top, int bottom) {
        if(item == null) {
            return;
        }

        // Width of the text column: its left edge x + 42 is doubled and taken from 240, then 30 is
        // added; shift binds after +, so for x 10 this is 240 - 104 + 30 = 166.
        int wrapWidth = 240 - (x + 42 << 1) + 30;
        ItemInfo info = item.info;
        this.clipTop = top;
        this.clipBottom = bottom;
        this.cursorY = this.clipTop;
        // A negative offset means rows are hidden above, so an up arrow is drawn beside the title.
        if(this.scrollOffset < 0) {
            DrawUtils.drawImage(graphics, ResourceLoader.arrowSel, 240 - x - ResourceLoader.arrowSel.getHeight(), this.cursorY + FontRegistry.fontForLevel(item.stage).ascent + FontRegistry.fontForLevel(item.stage).descent + 8, DrawUtils.ROTATE_90);
        }

        // Still true from the previous frame only if that draw stopped early, so the down arrow
        // marks more rows below.
        if(this.drawn) {
            DrawUtils.drawImage(graphics, ResourceLoader.arrowSel, 240 - x - ResourceLoader.arrowSel.getHeight(), this.clipBottom - ResourceLoader.arrowSel.getWidth() - 2, DrawUtils.ROTATE_270);
        }

        // Set before the layout; every early return leaves it true, and only the end of the method
        // clears it.
        this.drawn = true;
        // Created once per reset, so showing a new item without calling reset keeps the old title.
        if(this.descriptionBlock == null) {
            this.descriptionBlock = new ScrollingText(FontRegistry.fontForLevel(item.stage), item.title, 240 - (x << 1) - 3, FontRegistry.fontForLevel(item.stage).ascent);
        }

        if(this.descriptionBlock != null) {
            this.descriptionBlock.drawScrolling(graphics, x, this.cursorY, 240 - (x << 1) - 3);
        }

        // The title row is ascent + descent high and does not scroll; a 2 px rule goes 3 px below
        // it and another at bottom.
        this.cursorY += FontRegistry.fontForLevel(item.stage).ascent + FontRegistry.fontForLevel(item.stage).descent;
        DrawUtils.fillRect(graphics, 1052680, x, this.cursorY + 3, 240 - (x << 1), 2);
        DrawUtils.fillRect(graphics, 1052680, x, bottom, 240 - (x << 1), 2);
        this.cursorY += 8;
        // The window for scrolled rows starts 8 px below the title row, under its rule.
        this.clipTop = this.cursorY;
        // The icon cell is drawn only if the whole bag image fits; the icon is centred in a
        // half-width cell, e.g. width 64 and icon 24 give an offset of (32 - 24) / 2 = 4.
        if(this.checkVisibility(ResourceLoader.bgBag.getHeight()) == 2) {
            DrawUtils.drawImageTile(graphics, ResourceLoader.bgBag, x, this.cursorY, 2, ResourceLoader.bgBag.getWidth() / 2, ResourceLoader.bgBag.getHeight(), 0);
            if(item.icon != null) {
                graphics.drawImage(item.icon, x + (ResourceLoader.bgBag.getWidth() / 2 - item.icon.getWidth()) / 2, this.cursorY + (ResourceLoader.bgBag.getHeight() - item.icon.getHeight()) / 2, 0);
            }
        }

        // The left column (icon, BIND, slot name, level) is laid out from the unscrolled top and
        // never ends the call; a row that would pass the bottom is simply not drawn.
        this.cursorY += ResourceLoader.bgBag.getHeight() + 2;
        if(item.hidden) {
            if(this.checkVisibility(0) == 2) {
                FontRegistry.fontWhite.drawText(graphics, "BIND", x, this.cursorY, 4);
            }

            this.cursorY += FontRegistry.fontWhite.lineHeight + FontRegistry.fontWhite.lineGap;
        }

        // The slot-name and LV rows need info; an item without it shows only the icon and BIND.
        if(info != null) {
            if(!StringUtil.isBlank(GameText.equipSlotName(info.defenseBonus))) {
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontWhite.drawText(graphics, GameText.equipSlotName(info.defenseBonus), x, this.cursorY, 4);
                }

                this.cursorY += FontRegistry.fontWhite.lineHeight + FontRegistry.fontWhite.lineGap;
            }

            if(item.tier > 0) {
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontWhite.drawText(graphics, "LV " + item.tier, x, this.cursorY, 4);
                }

                this.cursorY += FontRegistry.fontWhite.lineHeight + FontRegistry.fontWhite.lineGap;
            }
        }

        // the text column sits right of the icon and follows the scroll offset
        x += 42;
        // The text column restarts at the window top shifted by scrollOffset; with rows 14 px high
        // and an offset of -28, the first two rows land above clipTop and are skipped.
        this.cursorY = this.clipTop + this.scrollOffset;
        // Each row below follows one pattern: draw when it fits (2), return with drawn still true
        // when it would pass the bottom (1), skip drawing when it is above the window (0), and
        // advance cursorY in cases 0 and 2. Category 1 or 2 adds a binding row; other values add
        // none.
        switch(item.category) {
            case 1:
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontGrey.drawText(graphics, "BINDS WITH GET", x, this.cursorY, 4);
                } else if(this.checkVisibility(0) == 1) {
                    return;
                }

                this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
                break;
            case 2:
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontGrey.drawText(graphics, "BINDS WITH EQUIPPED", x, this.cursorY, 4);
                } else if(this.checkVisibility(0) == 1) {
                    return;
                }

                this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
        }

        // kind picks the type row: -1 a mode text, 1 a category name from anim.state, 2 equipment
        // by info.minValue, 3 material, 4 quest trigger; other values add no row.
        switch(item.kind) {
            case -1:
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontGrey.drawText(graphics, GameText.modeText(item.mode), x, this.cursorY, 4);
                } else if(this.checkVisibility(0) == 1) {
                    return;
                }

                this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
                break;
            case 1:
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontGrey.drawText(graphics, GameText.itemCategoryName(item.anim.state), x, this.cursorY, 4);
                } else if(this.checkVisibility(0) == 1) {
                    return;
                }

                this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
                break;
            case 2:
                switch(info.minValue) {
                    case 1:
                        if(this.checkVisibility(0) == 2) {
                            // The weapon row puts the hand text, when not blank, and then the
                            // weapon type on one line, 5 px apart.
                            String handText = GameText.weaponHandText(info.attackBonus);
                            int textX = x;
                            if(!StringUtil.isBlank(handText)) {
                                FontRegistry.fontGrey.drawText(graphics, handText, textX, this.cursorY, 4);
                                textX += FontRegistry.fontGrey.measure(handText.toCharArray()) + 5;
                            }

                            FontRegistry.fontGrey.drawText(graphics, GameText.weaponTypeName(info.maxValue), textX, this.cursorY, 4);
                        } else if(this.checkVisibility(0) == 1) {
                            return;
                        }

                        this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
                        break;
                    case 2:
                        // Armour and jewellery rows appear only when their type name is not blank,
                        // so no empty line is reserved.
                        if(!StringUtil.isBlank(GameText.armorTypeName(info.maxValue))) {
                            if(this.checkVisibility(0) == 2) {
                                FontRegistry.fontGrey.drawText(graphics, GameText.armorTypeName(info.maxValue), x, this.cursorY, 4);
                            } else if(this.checkVisibility(0) == 1) {
                                return;
                            }

                            this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
                        }
                        break;
                    case 3:
                        if(!StringUtil.isBlank(GameText.jewelryTypeName(info.maxValue))) {
                            if(this.checkVisibility(0) == 2) {
                                FontRegistry.fontGrey.drawText(graphics, GameText.jewelryTypeName(info.maxValue), x, this.cursorY, 4);
                            } else if(this.checkVisibility(0) == 1) {
                                return;
                            }

                            this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
                        }
                }
                break;
            case 3:
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontGrey.drawText(graphics, GameText.materialTypeName(), x, this.cursorY, 4);
                } else if(this.checkVisibility(0) == 1) {
                    return;
                }

                this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
                break;
            case 4:
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontGrey.drawText(graphics, GameText.questTriggerLabel(), x, this.cursorY, 4);
                } else if(this.checkVisibility(0) == 1) {
                    return;
                }

                this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
        }

        // Required level shows only above 0 and stack only above 1, so a single item has no STACK
        // row.
        if(item.quality > 0) {
            if(this.checkVisibility(0) == 2) {
                FontRegistry.fontGrey.drawText(graphics, "REQUIRED LV:" + item.quality, x, this.cursorY, 4);
            } else if(this.checkVisibility(0) == 1) {
                return;
            }

            this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
        }

        if(item.stars > 1) {
            if(this.checkVisibility(0) == 2) {
                FontRegistry.fontGrey.drawText(graphics, "STACK:" + item.stars, x, this.cursorY, 4);
            } else if(this.checkVisibility(0) == 1) {
                return;
            }

            this.cursorY += FontRegistry.fontGrey.lineHeight + FontRegistry.fontGrey.lineGap;
        }

        // 5 px gap before the price rows.
        this.cursorY += 5;
        // Gold takes precedence: an item with both gold and exp shows only the LEMON COIN row.
        if(item.gold > 0) {
            if(this.checkVisibility(0) == 2) {
                FontRegistry.fontDim.drawText(graphics, "LEMON COIN: " + item.gold, x, this.cursorY, 4);
            } else if(this.checkVisibility(0) == 1) {
                return;
            }

            this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
        } else if(item.exp > 0) {
            if(this.checkVisibility(0) == 2) {
                FontRegistry.fontDim.drawText(graphics, "VALUE:", x, this.cursorY, 4);
                // The coins start right after the measured width of "VALUE:".
                GameScreen.drawCoins(graphics, x + DrawUtils.textWidth(FontRegistry.fontDim, "VALUE:"), this.cursorY, item.exp);
            } else if(this.checkVisibility(0) == 1) {
                return;
            }

            this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
        }

        // Each cleared flag adds a row with its flag text: code 0 for locked and code 1 for
        // selected.
        if(!item.locked) {
            if(this.checkVisibility(0) == 2) {
                FontRegistry.fontBlue.drawText(graphics, GameText.itemFlagText((byte)0), x, this.cursorY, 4);
            } else if(this.checkVisibility(0) == 1) {
                return;
            }

            this.cursorY += FontRegistry.fontBlue.lineHeight + FontRegistry.fontBlue.lineGap;
        }

        if(!item.selected) {
            if(this.checkVisibility(0) == 2) {
                FontRegistry.fontBlue.drawText(graphics, GameText.itemFlagText((byte)1), x, this.cursorY, 4);
            } else if(this.checkVisibility(0) == 1) {
                return;
            }

            this.cursorY += FontRegistry.fontBlue.lineHeight + FontRegistry.fontBlue.lineGap;
        }

        // Equipment stats by minValue: 1 a base - bonus range, 2 the price under attribute 26, 4 a
        // SLOT row; other values add none.
        if(item.kind == 2) {
            switch(info.minValue) {
                case 1:
                    if(this.checkVisibility(0) == 2) {
                        FontRegistry.fontDim.drawText(graphics, GameText.attributeName((byte)27) + ":" + info.baseScore + " - " + info.bonusScore, x, this.cursorY, 4);
                    } else if(this.checkVisibility(0) == 1) {
                        return;
                    }

                    this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
                    break;
                case 2:
                    if(this.checkVisibility(0) == 2) {
                        FontRegistry.fontDim.drawText(graphics, GameText.attributeName((byte)26) + ":" + info.price, x, this.cursorY, 4);
                    } else if(this.checkVisibility(0) == 1) {
                        return;
                    }

                    this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
                    break;
                case 4:
                    if(this.checkVisibility(0) == 2) {
                        FontRegistry.fontDim.drawText(graphics, "SLOT:" + info.rank, x, this.cursorY, 4);
                    } else if(this.checkVisibility(0) == 1) {
                        return;
                    }

                    this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
            }

            // Durability shows weight over power, only when power is above 0; a nonzero amount
            // then adds a green summary from info.describe().
            if(info.power > 0) {
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontDim.drawText(graphics, "DURABILITY:" + info.weight + "/" + info.power, x, this.cursorY, 4);
                } else if(this.checkVisibility(0) == 1) {
                    return;
                }

                this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
            }

            if(info.amount != 0) {
                if(this.checkVisibility(0) == 2) {
                    FontRegistry.fontGreen.drawText(graphics, info.describe(), x, this.cursorY, 4);
                } else if(this.checkVisibility(0) == 1) {
                    return;
                }

                this.cursorY += FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap;
            }

            short[][] lines;
            // Each bonus string is wrapped to wrapWidth and tested as one block of rows ×
            // (lineHeight + lineGap), e.g. 3 rows of 12 + 2 px need 42 px. A block is drawn whole
            // or not at all, and a block whose top is above the window is skipped even if its
            // lower rows would show.
            if(info.getBonusLines() != null && !info.getBonusLines().isEmpty()) {
                for(int index = 0; index < info.getBonusLines().size(); ++index) {
                    lines = FontRegistry.fontDim.wrap((String)info.getBonusLines().elementAt(index), wrapWidth);
                    if(this.checkVisibility(lines.length * (FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap)) == 2) {
                        FontRegistry.fontDim.drawWrapped(graphics, (String)info.getBonusLines().elementAt(index), x, this.cursorY, wrapWidth, 4);
                    } else if(this.checkVisibility(lines.length * (FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap)) == 1) {
                        return;
                    }

                    this.cursorY += lines.length * (FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap);
                }
            }

            // Penalty lines follow the same block rule, drawn in fontDamage.
            if(info.getPenaltyLines() != null && !info.getPenaltyLines().isEmpty()) {
                for(int index = 0; index < info.getPenaltyLines().size(); ++index) {
                    lines = FontRegistry.fontDamage.wrap((String)info.getPenaltyLines().elementAt(index), wrapWidth);
                    if(this.checkVisibility(lines.length * (FontRegistry.fontDamage.lineHeight + FontRegistry.fontDamage.lineGap)) == 2) {
                        FontRegistry.fontDamage.drawWrapped(graphics, (String)info.getPenaltyLines().elementAt(index), x, this.cursorY, wrapWidth, 4);
                    } else if(this.checkVisibility(lines.length * (FontRegistry.fontDamage.lineHeight + FontRegistry.fontDamage.lineGap)) == 1) {
                        return;
                    }

                    this.cursorY += lines.length * (FontRegistry.fontDamage.lineHeight + FontRegistry.fontDamage.lineGap);
                }
            }
        }

        short[][] textLines;
        // Tag section: a 5 px gap, the INTRODUCE header, then the tag wrapped in yellow.
        if(!StringUtil.isBlank(item.tag)) {
            this.cursorY += 5;
            if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 2) {
                FontRegistry.fontDim.drawText(graphics, "INTRODUCE", x, this.cursorY, 4);
            } else if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 1) {
                return;
            }

            this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
            textLines = FontRegistry.fontYellow.wrap(item.tag, wrapWidth);
            if(this.checkVisibility(textLines.length * (FontRegistry.fontYellow.lineHeight + FontRegistry.fontYellow.lineGap)) == 2) {
                FontRegistry.fontYellow.drawWrapped(graphics, item.tag, x, this.cursorY, wrapWidth, 4);
            } else if(this.checkVisibility(textLines.length * (FontRegistry.fontYellow.lineHeight + FontRegistry.fontYellow.lineGap)) == 1) {
                return;
            }

            this.cursorY += textLines.length * (FontRegistry.fontYellow.lineHeight + FontRegistry.fontYellow.lineGap);
        }

        // kind picks the closing section: 1 USE, 2 DESCRIPTION and 4 USE: show the subtitle in
        // green; 3 shows the subtitle in yellow, then the frame's usage text.
        switch(item.kind) {
            case 1:
                if(!StringUtil.isBlank(item.subtitle)) {
                    this.cursorY += 5;
                    if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 2) {
                        FontRegistry.fontDim.drawText(graphics, "USE", x, this.cursorY, 4);
                    } else if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 1) {
                        return;
                    }

                    this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
                    textLines = FontRegistry.fontGreen.wrap(item.subtitle, wrapWidth);
                    if(this.checkVisibility(textLines.length * (FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap)) == 2) {
                        FontRegistry.fontGreen.drawWrapped(graphics, item.subtitle, x, this.cursorY, wrapWidth, 4);
                    } else if(this.checkVisibility(textLines.length * (FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap)) == 1) {
                        return;
                    }

                    this.cursorY += textLines.length * (FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap);
                }
                break;
            case 2:
                if(!StringUtil.isBlank(item.subtitle)) {
                    this.cursorY += 5;
                    if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 2) {
                        FontRegistry.fontDim.drawText(graphics, "DESCRIPTION", x, this.cursorY, 4);
                    } else if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 1) {
                        return;
                    }

                    this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
                    textLines = FontRegistry.fontGreen.wrap(item.subtitle, wrapWidth);
                    if(this.checkVisibility(textLines.length * (FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap)) == 2) {
                        FontRegistry.fontGreen.drawWrapped(graphics, item.subtitle, x, this.cursorY, wrapWidth, 4);
                    } else if(this.checkVisibility(textLines.length * (FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap)) == 1) {
                        return;
                    }

                    this.cursorY += textLines.length * (FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap);
                }
                break;
            case 3:
                // Kind 3 adds its 5 px gap even when the subtitle is blank.
                this.cursorY += 5;
                if(!StringUtil.isBlank(item.subtitle)) {
                    if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 2) {
                        FontRegistry.fontDim.drawText(graphics, "DESCRIPTION", x, this.cursorY, 4);
                    } else if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 1) {
                        return;
                    }

                    this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
                    textLines = FontRegistry.fontYellow.wrap(item.subtitle, wrapWidth);
                    if(this.checkVisibility(textLines.length * (FontRegistry.fontYellow.lineHeight + FontRegistry.fontYellow.lineGap)) == 2) {
                        FontRegistry.fontYellow.drawWrapped(graphics, item.subtitle, x, this.cursorY, wrapWidth, 4);
                    } else if(this.checkVisibility(textLines.length * (FontRegistry.fontYellow.lineHeight + FontRegistry.fontYellow.lineGap)) == 1) {
                        return;
                    }

                    this.cursorY += textLines.length * (FontRegistry.fontYellow.lineHeight + FontRegistry.fontYellow.lineGap);
                }

                if(!StringUtil.isBlank(item.frame.describe())) {
                    if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 2) {
                        FontRegistry.fontDim.drawText(graphics, "USE:", x, this.cursorY, 4);
                    } else if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 1) {
                        return;
                    }

                    this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
                    // The usage text is measured with getWrappedLineIndices and drawn with
                    // drawParagraphTop, so its height comes from that wrapping.
                    textLines = FontRegistry.fontYellow.getWrappedLineIndices(item.frame.describe(), wrapWidth);
                    if(this.checkVisibility(textLines.length * (FontRegistry.fontYellow.lineHeight + FontRegistry.fontYellow.lineGap)) == 2) {
                        FontRegistry.fontYellow.drawParagraphTop(graphics, item.frame.describe(), x, this.cursorY, wrapWidth, 4);
                    } else if(this.checkVisibility(textLines.length * (FontRegistry.fontYellow.lineHeight + FontRegistry.fontYellow.lineGap)) == 1) {
                        return;
                    }

                    this.cursorY += textLines.length * (FontRegistry.fontYellow.lineHeight + FontRegistry.fontYellow.lineGap);
                }
                break;
            case 4:
                if(!StringUtil.isBlank(item.subtitle)) {
                    this.cursorY += 5;
                    if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 2) {
                        FontRegistry.fontDim.drawText(graphics, "USE:", x, this.cursorY, 4);
                    } else if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 1) {
                        return;
                    }

                    this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
                    textLines = FontRegistry.fontGreen.wrap(item.subtitle, wrapWidth);
                    if(this.checkVisibility(textLines.length * (FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap)) == 2) {
                        FontRegistry.fontGreen.drawWrapped(graphics, item.subtitle, x, this.cursorY, wrapWidth, 4);
                    } else if(this.checkVisibility(textLines.length * (FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap)) == 1) {
                        return;
                    }

                    this.cursorY += textLines.length * (FontRegistry.fontGreen.lineHeight + FontRegistry.fontGreen.lineGap);
                }
        }

        // The requirements text goes under a CLASSES: header, wrapped to the same column width.
        if(!StringUtil.isBlank(item.describeRequirements())) {
            this.cursorY += 5;
            if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 2) {
                FontRegistry.fontDim.drawText(graphics, "CLASSES:", x, this.cursorY, 4);
            } else if(this.checkVisibility(FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap) == 1) {
                return;
            }

            this.cursorY += FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap;
            textLines = FontRegistry.fontYellow.wrap(item.describeRequirements(), wrapWidth);
            if(this.checkVisibility(textLines.length * (FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap)) == 2) {
                FontRegistry.fontDim.drawWrapped(graphics, item.describeRequirements(), x, this.cursorY, wrapWidth, 4);
            } else if(this.checkVisibility(textLines.length * (FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap)) == 1) {
                return;
            }

            this.cursorY += textLines.length * (FontRegistry.fontDim.lineHeight + FontRegistry.fontDim.lineGap);
        }

        // Reaching here means every row fit, so no down arrow is drawn next frame and scroll can
        // no longer move down.
        this.drawn = false;
    }

    /**
     * Moves the text column one fontBlue line at a time. Up works only while the offset is
     * negative, caps it at 0 and sets drawn so the down arrow shows. Down works only while the
     * last draw stopped early, so scrolling stops once the last row is visible.
     */
    public final void scroll(boolean up) {
        if(up) {
            if(this.scrollOffset < 0) {
                this.scrollOffset += FontRegistry.fontBlue.lineHeight + FontRegistry.fontBlue.lineGap;
                this.drawn = true;
            }

            if(this.scrollOffset > 0) {
                this.scrollOffset = 0;
            }
        } else if(!up && this.drawn) {
            this.scrollOffset -= FontRegistry.fontBlue.lineHeight + FontRegistry.fontBlue.lineGap;
        }

    }

    // 0: above the visible area, 1: runs past its bottom, 2: fits
    private byte checkVisibility(int height) {
        // A row starting exactly at clipTop counts as visible, and one ending exactly at
        // clipBottom still fits: cursorY 90, height 10 and clipBottom 100 give 2, while height 11
        // gives 1. Height 0 tests only the row's top.
        return (byte)(this.cursorY < this.clipTop?0:(this.cursorY + height > this.clipBottom?1:2));
    }

}
