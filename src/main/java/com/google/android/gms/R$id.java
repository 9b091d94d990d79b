/*
 * Holds numeric identifiers for views as int constants.
 */
package com.google.android.gms;

public final class R$id {
    /**
     * As static final ints, these values are inlined into reading classes at compile time.
     */
    public static final int auto = 2131230765;
    public static final int center = 2131230775;
    public static final int none = 2131230884;
    public static final int normal = 2131230885;
    public static final int radio = 2131230899;
    public static final int text = 2131230951;
    public static final int text2 = 2131230952;
    public static final int wrap_content = 2131231015;
}
