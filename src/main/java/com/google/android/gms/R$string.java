/*
 * Holds int identifiers for string resources, resolved to text through Android's resource lookup.
 */
package com.google.android.gms;

public final class R$string {
    public static final int common_google_play_services_unknown_issue = 2131492908;
    /**
     * The s1 to s7 identifiers are consecutive values, one apart.
     */
    public static final int s1 = 2131492937;
    public static final int s2 = 2131492938;
    public static final int s3 = 2131492939;
    public static final int s4 = 2131492940;
    public static final int s5 = 2131492941;
    public static final int s6 = 2131492942;
    public static final int s7 = 2131492943;
}
