/*
 * Builds, once when the class loads, an int array that turns the zzbrd.zze constants into case
 * numbers 1 through 7, so a switch on those constants can look up its case here; any slot left
 * unfilled keeps the default 0.
 */
package app.ads.ordinal;

import com.google.android.gms.internal.ads.zzbrd;

public final class ZzeOrdinalMap {
    // Switch table: maps each zzbrd.zze ordinal (1-based) to a case index.
    public static final int[] ordinalIndex = new int[zzbrd.zze.values$50KLMJ33DTMIUPRFDTJMOP9FE1P6UT3FC9QMCBQ7CLN6ASJ1EHIM8JB5EDPM2PR59HKN8P949LIN8Q3FCHA6UIBEEPNMMP9R0().length];

    static {
        // Each store has its own try, so a constant missing at run time leaves only its slot at 0
        // and the later stores still run.
        try {
            // Subtracting 1 turns the 1-based constant into an array index: a constant of 3 would
            // write case 1 at index 2.
            ordinalIndex[zzbrd.zze.zzfqe - 1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            ordinalIndex[zzbrd.zze.zzfqf - 1] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            ordinalIndex[zzbrd.zze.zzfqd - 1] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            ordinalIndex[zzbrd.zze.zzfqg - 1] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            ordinalIndex[zzbrd.zze.zzfqh - 1] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            ordinalIndex[zzbrd.zze.zzfqb - 1] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            ordinalIndex[zzbrd.zze.zzfqc - 1] = 7;
        } catch (NoSuchFieldError e7) {
        }
    }
}
