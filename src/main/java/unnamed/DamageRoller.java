/*
 * Rolls a random stat from a PlayerStats range chosen by mode. Modes 1, 4 and 5 use the roll range
 * at 100%, 250% and 150%. Modes 2 and 3 use the base range at 100% and 125%. Any other mode
 * returns 0 without rolling.
 */
package unnamed;

import java.util.Random;

public final class DamageRoller {
    public static int rollStat(PlayerStats ts, byte mode) {
        Random rng = new Random();
        int range = 0;
        switch (mode) {
            case (byte) 1:
                if ((ts.maxRoll - ts.minRoll) != 0) {
                    range = (ts.maxRoll - ts.minRoll);
                    // Adds a value from 0 to range-1 to the minimum, so minRoll 10 and maxRoll 15
                    // give 10 to 14 and maxRoll itself is never produced. When min equals max, the
                    // other branch skips the modulo, which avoids division by zero.
                    range = ts.minRoll + Math.abs(rng.nextInt() % range);
                } else {
                    range = ts.minRoll;
                }
                return range;
            case (byte) 2:
                if ((ts.maxBase - ts.minBase) != 0) {
                    range = (ts.maxBase - ts.minBase);
                    range = ts.minBase + Math.abs(rng.nextInt() % range);
                } else {
                    range = ts.minBase;
                }
                return range;
            case (byte) 3:
                if ((ts.maxBase - ts.minBase) != 0) {
                    range = (ts.maxBase - ts.minBase);
                    range = 125 * (ts.minBase + Math.abs(rng.nextInt() % range)) / 100;
                } else {
                    range = 125 * ts.minBase / 100;
                }
                return range;
            case (byte) 4:
                if ((ts.maxRoll - ts.minRoll) != 0) {
                    range = (ts.maxRoll - ts.minRoll);
                    // The multiply comes before the divide by 100, so the fraction is cut off once
                    // at the end; in mode 4 a flat minRoll of 7 gives 250*7/100 = 17.
                    range = 250 * (ts.minRoll + Math.abs(rng.nextInt() % range)) / 100;
                } else {
                    range = 250 * ts.minRoll / 100;
                }
                return range;
            case (byte) 5:
                if ((ts.maxRoll - ts.minRoll) != 0) {
                    range = (ts.maxRoll - ts.minRoll);
                    range = 150 * (ts.minRoll + Math.abs(rng.nextInt() % range)) / 100;
                } else {
                    range = 150 * ts.minRoll / 100;
                }
                return range;
            default:
                return 0;
        }
    }
}
