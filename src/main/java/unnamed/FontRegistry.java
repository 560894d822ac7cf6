/*
 * Holds the shared BitmapFont instances as static fields and picks one of them for a game value
 * such as a level, rank, band or percentage. It also folds raw key codes into logical keys with
 * normalizeKey. The is...Key, keyToDigit and isSoftKey tests compare against those logical values.
 * The font fields are not assigned in this class, so the font pickers return null until they are
 * set.
 */
package unnamed;

public final class FontRegistry
{
    public static byte fontCode;
    public static BitmapFont fontTitle;
    public static BitmapFont fontBody;
    public static BitmapFont fontNormal;
    public static BitmapFont fontSmall;
    public static BitmapFont fontLarge;
    public static BitmapFont fontBold;
    public static BitmapFont fontMono;
    public static BitmapFont fontDamage;
    public static BitmapFont fontGold;
    public static BitmapFont fontGrey;
    public static BitmapFont fontGreen;
    public static BitmapFont fontWhite;
    public static BitmapFont fontRed;
    public static BitmapFont fontBlue;
    public static BitmapFont fontDim;
    public static BitmapFont fontYellow;
    
    static {
        FontRegistry.fontCode = 0;
    }
    
    /**
     * Adds 4 when withCompanion is set, so an ascent of 10 gives 14.
     */
    public static int fontAscent(final BitmapFont f, final boolean withCompanion) {
        if (withCompanion) {
            return f.ascent + 4;
        }
        return f.ascent;
    }
    
    // Maps raw key codes, including letter keys of QWERTY devices, to logical keys.
    public static int normalizeKey(final int keyCode) {
        // -1 to -8, 48, 35 and 42 pass through unchanged, 49 to 57 each map to themselves, and 32
        // maps to 48. The letter codes fold two or three at a time onto those values: 101 and 114
        // both become 49, 119 and 113 become -6, and 111 and 112 become -7. Every other code
        // returns -8.
        switch (keyCode) {
            case -8: {
                return -8;
            }
            case -7: {
                return -7;
            }
            case -6: {
                return -6;
            }
            case -5: {
                return -5;
            }
            case -4: {
                return -4;
            }
            case -3: {
                return -3;
            }
            case -2: {
                return -2;
            }
            case -1: {
                return -1;
            }
            case 48: {
                return 48;
            }
            case 35: {
                return 35;
            }
            case 42: {
                return 42;
            }
            case 32: {
                return 48;
            }
            case 119:
            case 113: {
                return -6;
            }
            case 111:
            case 112: {
                return -7;
            }
            case 49:
            case 101:
            case 114: {
                return 49;
            }
            case 50:
            case 116:
            case 121: {
                return 50;
            }
            case 51:
            case 105:
            case 117: {
                return 51;
            }
            case 52:
            case 100:
            case 102: {
                return 52;
            }
            case 53:
            case 103:
            case 104: {
                return 53;
            }
            case 54:
            case 106:
            case 107: {
                return 54;
            }
            case 55:
            case 99:
            case 120: {
                return 55;
            }
            case 56:
            case 98:
            case 118: {
                return 56;
            }
            case 57:
            case 109:
            case 110: {
                return 57;
            }
            default: {
                return -8;
            }
        }
    }
    
    /**
     * When valid is true only -1 counts; otherwise 50 counts as well. isDownKey, isLeftKey and
     * isRightKey follow the same rule with -2/56, -3/52 and -4/54.
     */
    public static boolean isUpKey(final int logicalKey, final boolean valid) {
        if (valid) {
            return logicalKey == -1;
        }
        return logicalKey == -1 || logicalKey == 50;
    }
    
    public static boolean isDownKey(final int logicalKey, final boolean valid) {
        if (valid) {
            return logicalKey == -2;
        }
        return logicalKey == -2 || logicalKey == 56;
    }
    
    public static boolean isLeftKey(final int logicalKey, final boolean valid) {
        if (valid) {
            return logicalKey == -3;
        }
        return logicalKey == -3 || logicalKey == 52;
    }
    
    public static boolean isRightKey(final int logicalKey, final boolean valid) {
        if (valid) {
            return logicalKey == -4;
        }
        return logicalKey == -4 || logicalKey == 54;
    }
    
    /**
     * Both -6 and -5 count, so the letter codes that normalizeKey sends to -6 also fire. With
     * valid false, 53 counts too.
     */
    public static boolean isFireKey(final int logicalKey, final boolean valid) {
        if (valid) {
            return logicalKey == -6 || logicalKey == -5;
        }
        return logicalKey == -6 || logicalKey == -5 || logicalKey == 53;
    }
    
    /**
     * Also true for the letter codes that normalizeKey maps to -7.
     */
    public static boolean isClearKey(final int logicalKey) {
        return logicalKey == -7;
    }
    
    public static boolean isStarKey(final int logicalKey) {
        return logicalKey == 42;
    }
    
    public static boolean isHashKey(final int logicalKey) {
        return logicalKey == 35;
    }
    
    public static boolean isKey1(final int logicalKey) {
        return logicalKey == 49;
    }
    
    public static boolean isKey3(final int logicalKey) {
        return logicalKey == 51;
    }
    
    /**
     * Zero-based: 49 gives 0 up to 57 giving 8, so the result can index nine entries. 48 and every
     * other value give -1.
     */
    public static byte keyToDigit(final int logicalKey) {
        switch (logicalKey) {
            case 49: {
                return 0;
            }
            case 50: {
                return 1;
            }
            case 51: {
                return 2;
            }
            case 52: {
                return 3;
            }
            case 53: {
                return 4;
            }
            case 54: {
                return 5;
            }
            case 55: {
                return 6;
            }
            case 56: {
                return 7;
            }
            case 57: {
                return 8;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * Unlike keyToDigit, this returns the face value, with 48 giving 0 and 57 giving 9; anything
     * else gives -1.
     */
    public static byte charToDigit(final int ch) {
        switch (ch) {
            case 49: {
                return 1;
            }
            case 50: {
                return 2;
            }
            case 51: {
                return 3;
            }
            case 52: {
                return 4;
            }
            case 53: {
                return 5;
            }
            case 54: {
                return 6;
            }
            case 55: {
                return 7;
            }
            case 56: {
                return 8;
            }
            case 57: {
                return 9;
            }
            case 48: {
                return 0;
            }
            default: {
                return -1;
            }
        }
    }
    
    /**
     * normalizeKey returns -8 for every unmapped code, so any unknown key also counts here.
     */
    public static boolean isSoftKey(final int logicalKey) {
        return logicalKey == -8 || logicalKey == -7;
    }
    
    /**
     * Level 2 and every value outside 1 to 5 both give fontNormal.
     */
    public static BitmapFont fontForLevel(final byte level) {
        switch (level) {
            case 1: {
                return FontRegistry.fontBody;
            }
            case 2: {
                return FontRegistry.fontNormal;
            }
            case 3: {
                return FontRegistry.fontSmall;
            }
            case 4: {
                return FontRegistry.fontLarge;
            }
            case 5: {
                return FontRegistry.fontBold;
            }
            default: {
                return FontRegistry.fontNormal;
            }
        }
    }
    
    /**
     * Ranks 0, 1 and any other unlisted value give an empty string, so the result can be appended
     * without a check.
     */
    public static String rankSuffix(final byte rank) {
        switch (rank) {
            case 2: {
                return "(ELITE)";
            }
            case 3: {
                return "(BOSS)";
            }
            case 4: {
                return "(CAPTAIN)";
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * Thresholds are tested from the top down: 6 and above red, 3 to 5 blue, -2 to 2 white, -5 to
     * -3 green, and below that grey. For example, 4 gives blue and -6 gives grey.
     */
    public static BitmapFont fontForBand(final byte colourBand) {
        if (colourBand >= 6) {
            return FontRegistry.fontRed;
        }
        if (colourBand >= 3) {
            return FontRegistry.fontBlue;
        }
        if (colourBand >= -2) {
            return FontRegistry.fontWhite;
        }
        if (colourBand >= -5) {
            return FontRegistry.fontGreen;
        }
        return FontRegistry.fontGrey;
    }
    
    /**
     * Only majorKey 1 looks at subKey: 1 gives green, 2 blue, and anything else fontDamage, the
     * same as majorKey 2. For example, (1, 3) gives fontDamage.
     */
    public static BitmapFont fontForPair(final byte majorKey, final byte subKey) {
        switch (majorKey) {
            case 1: {
                switch (subKey) {
                    case 1: {
                        return FontRegistry.fontGreen;
                    }
                    case 2: {
                        return FontRegistry.fontBlue;
                    }
                    default: {
                        return FontRegistry.fontDamage;
                    }
                }
            }
            case 2: {
                return FontRegistry.fontDamage;
            }
            case 3:
            case 4: {
                return FontRegistry.fontWhite;
            }
            default: {
                return FontRegistry.fontDim;
            }
        }
    }
    
    /**
     * Tier 1 and every unlisted value give grey.
     */
    public static BitmapFont fontForTier(final byte coverageLevel) {
        switch (coverageLevel) {
            case 1: {
                return FontRegistry.fontGrey;
            }
            case 2: {
                return FontRegistry.fontGreen;
            }
            case 3: {
                return FontRegistry.fontBlue;
            }
            default: {
                return FontRegistry.fontGrey;
            }
        }
    }
    
    /**
     * Negative rates give blue. 0 to 24 gives white, 25 to 49 yellow, 50 to 74 green, and 75 or
     * more grey.
     */
    public static BitmapFont fontForPercent(final int rate) {
        if (rate < 0) {
            return FontRegistry.fontBlue;
        }
        if (rate <= 24) {
            return FontRegistry.fontWhite;
        }
        if (rate <= 49) {
            return FontRegistry.fontYellow;
        }
        if (rate <= 74) {
            return FontRegistry.fontGreen;
        }
        return FontRegistry.fontGrey;
    }
    
    /**
     * An inactive flag gives grey whatever the rank. When active, rank 0 gives gold, and rank 1
     * and any unlisted rank give dim.
     */
    public static BitmapFont fontForFlag(final byte bossRank, final boolean active) {
        if (!active) {
            return FontRegistry.fontGrey;
        }
        switch (bossRank) {
            case 0: {
                return FontRegistry.fontGold;
            }
            case 1: {
                return FontRegistry.fontDim;
            }
            case 2: {
                return FontRegistry.fontGreen;
            }
            default: {
                return FontRegistry.fontDim;
            }
        }
    }
    
    /**
     * Uses the same boundaries as fontForRange, so bucket 0 matches grey, 1 green, 2 yellow and 3
     * blue only while both methods keep them. Example: -5 gives 0, 0 gives 1, 4 gives 2 and 5
     * gives 3.
     */
    public static byte levelBucket(final byte levelDiff) {
        if (levelDiff <= -5) {
            return 0;
        }
        if (levelDiff >= -4 && levelDiff <= 0) {
            return 1;
        }
        if (levelDiff >= 1 && levelDiff <= 4) {
            return 2;
        }
        return 3;
    }
    
    public static BitmapFont fontForRange(final byte levelDiff) {
        if (levelDiff <= -5) {
            return FontRegistry.fontGrey;
        }
        if (levelDiff >= -4 && levelDiff <= 0) {
            return FontRegistry.fontGreen;
        }
        if (levelDiff >= 1 && levelDiff <= 4) {
            return FontRegistry.fontYellow;
        }
        return FontRegistry.fontBlue;
    }
    
    /**
     * Kinds 4 and 5 share blue, and kind 1 and any unlisted kind give grey.
     */
    public static BitmapFont fontForKind(final byte kind) {
        switch (kind) {
            case 1: {
                return FontRegistry.fontGrey;
            }
            case 2: {
                return FontRegistry.fontGreen;
            }
            case 3: {
                return FontRegistry.fontYellow;
            }
            case 4: {
                return FontRegistry.fontBlue;
            }
            case 5: {
                return FontRegistry.fontBlue;
            }
            default: {
                return FontRegistry.fontGrey;
            }
        }
    }
}
