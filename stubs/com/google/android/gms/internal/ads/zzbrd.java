/*
 * Stand-in for Google Play services' obfuscated ads class zzbrd
 * (com.google.android.gms.internal.ads), which is internal to the Mobile Ads SDK and not served.
 * Only what app/ads/ordinal's switch tables read: the nested int-enum zze, its seven constants
 * (1-based ordinals) and its values array.
 */
package com.google.android.gms.internal.ads;

public final class zzbrd {

    private zzbrd() {
    }

    public static final class zze {
        public static final int zzfqb = 1;
        public static final int zzfqc = 2;
        public static final int zzfqd = 3;
        public static final int zzfqe = 4;
        public static final int zzfqf = 5;
        public static final int zzfqg = 6;
        public static final int zzfqh = 7;

        private static final int[] VALUES = {zzfqb, zzfqc, zzfqd, zzfqe, zzfqf, zzfqg, zzfqh};

        private zze() {
        }

        public static int[] values$50KLMJ33DTMIUPRFDTJMOP9FE1P6UT3FC9QMCBQ7CLN6ASJ1EHIM8JB5EDPM2PR59HKN8P949LIN8Q3FCHA6UIBEEPNMMP9R0() {
            return VALUES.clone();
        }
    }
}
