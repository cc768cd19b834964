/*
 * Holds a second array filled the same way when the class loads, turning zzbrd.zze constants into
 * case numbers 1 through 7; unmatched slots keep 0.
 */
package app.ads.ordinal;

import com.google.android.gms.internal.ads.zzbrd;

public final class ZzeOrdinalMapAlt {

    // Switch table: maps each zzbrd.zze ordinal (1-based) to a case index.
    public static final int[] ordinalIndex = new int[zzbrd.zze.values$50KLMJ33DTMIUPRFDTJMOP9FE1P6UT3FC9QMCBQ7CLN6ASJ1EHIM8JB5EDPM2PR59HKN8P949LIN8Q3FCHA6UIBEEPNMMP9R0().length];

    static {
        // The NoSuchFieldError catch applies to this one entry, so an absent constant leaves that
        // slot at 0 without stopping the remaining stores.
        try {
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
            // The last store writes case 7 at the slot one below zzfqc, so a constant of 1 would
            // land at index 0.
            ordinalIndex[zzbrd.zze.zzfqc - 1] = 7;
        } catch (NoSuchFieldError e7) {
        }
    }
}
