package unnamed;

/**
 * String checks and number formatting shared by the screens and the item texts.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /**
     * Text of only whitespace counts as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * A whitespace-only s also gives def.
     */
    public static String orDefault(String s, String def) {
        return isBlank(s) ? def : s;
    }

    /**
     * Only the ASCII digits count, so blank text, a sign, a space or a dot gives false. There is
     * no length limit, so the digits may not fit an int.
     */
    public static boolean isNumeric(String s) {
        if (isBlank(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) < '0' || s.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    // Names take only 'a-z', 'A-Z', '0-9', '.', '-' and '_'.
    public static boolean isValidName(String s) {
        // A blank name has no wrong characters: callers check blank on its own (MainMenu after this).
        if (isBlank(s)) {
            return true;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!isLetter(c) && !(c >= '0' && c <= '9') && c != '.' && c != '-' && c != '_') {
                return false;
            }
        }
        return true;
    }

    /**
     * A leading space fails, since charAt(0) is read from the untrimmed text.
     */
    public static boolean startsWithLetter(String s) {
        return !isBlank(s) && isLetter(s.charAt(0));
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    // Mode 1 is a plain number, mode 2 a percentage held in hundredths.
    public static String formatValue(byte mode, boolean signed, int value) {
        String sign = signed && value > 0 ? "+" : "";
        if (mode == 2) {
            return sign + formatPercent(value, (byte) 2, false);
        }
        return sign + value;
    }

    // value holds the percentage times 10^decimals.
    public static String formatPercent(int value, byte decimals, boolean signed) {
        StringBuffer sb = new StringBuffer();
        // The value is made positive so that / and % below give no negative parts.
        if (value < 0) {
            sb.append('-');
            value = -value;
        } else if (signed && value > 0) {
            sb.append('+');
        }
        int scale = 1;
        for (int i = 0; i < decimals; i++) {
            scale *= 10;
        }
        sb.append(value / scale);
        if (decimals > 0) {
            // Adding scale pads the fraction with leading zeros. Value 5 with 2 decimals gives
            // "105", then "05", so the result is "0.05%".
            String frac = String.valueOf(scale + value % scale);
            sb.append('.').append(frac.substring(1));
        }
        return sb.append('%').toString();
    }
}
